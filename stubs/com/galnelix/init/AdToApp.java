// Stand-in for the ad SDK's entry point: no network, no ad is drawn. Each call logs itself and its
// arguments under "AdToApp"; isAvailableAd is true only for a type initialized before.
package com.galnelix.init;

import android.app.Activity;
import android.util.Log;

import com.galnelix.adlisteners.ATAInterstitialAdListener;
import com.galnelix.adlisteners.ATARewardedAdListener;

import java.util.HashSet;
import java.util.Set;

public class AdToApp {

    private static final Set<String> initializedTypes = new HashSet<String>();

    public static void initializeSDK(Activity activity, String adContentType) {
        Log.d("AdToApp", "initializeSDK: " + adContentType);
        initializedTypes.add(adContentType);
    }

    public static void setLogging(boolean enabled) {
        Log.d("AdToApp", "setLogging: " + enabled);
    }

    public static void showInterstitialAd(String adContentType) {
        Log.d("AdToApp", "showInterstitialAd: " + adContentType);
    }

    public static void showInterstitialAd() {
        Log.d("AdToApp", "showInterstitialAd");
    }

    public static void showRewardedAd() {
        Log.d("AdToApp", "showRewardedAd");
    }

    public static void setInterstitialAdListener(ATAInterstitialAdListener listener, Activity activity) {
        Log.d("AdToApp", "setInterstitialAdListener: " + listener);
    }

    public static void setRewardedAdListener(ATARewardedAdListener listener, Activity activity) {
        Log.d("AdToApp", "setRewardedAdListener: " + listener);
    }

    public static boolean isAvailableAd(String adContentType) {
        boolean available = initializedTypes.contains(adContentType);
        Log.d("AdToApp", "isAvailableAd: " + adContentType + " = " + available);
        return available;
    }
}
