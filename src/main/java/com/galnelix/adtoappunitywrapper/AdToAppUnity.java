/*
 * Static entry points called from Unity that forward ad requests to the AdToApp SDK and banner
 * requests to AdToAppBannerProvider. Content types arrive as strings: initialisation matches them
 * by substring, interstitial display by exact value. Banner sizes and positions arrive as compact
 * strings that the private parsers split into numbers or gravity names before the provider
 * validates them. SDK display and listener calls are posted to UnityPlayer.currentActivity's UI
 * thread, while availability checks and initialisation run on the caller's thread.
 */
package com.galnelix.adtoappunitywrapper;

import android.app.Activity;
import android.util.Log;
import android.util.Pair;

import com.galnelix.adlisteners.ATABannerListener;
import com.galnelix.adlisteners.ATAInterstitialAdListener;
import com.galnelix.adlisteners.ATARewardedAdListener;
import com.galnelix.init.AdToApp;
import com.unity3d.player.UnityPlayer;

public class AdToAppUnity {

    //Content types
    public static final String IMAGE = "image";
    public static final String VIDEO = "video";
    /**
     * The wrapper's name for this type; the SDK calls below use "reward" for the same thing.
     */
    public static final String REWARDED = "rewarded";
    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER = "banner";
    public static final String NATIVE = "native";

    /**
     * Gates LogDebugMessage only; nothing in this class changes it, and setLogging does not touch
     * it.
     */
    private static boolean _debugLog = true;

    //region ATAInterstitial methods
    public static void initializeSDK(final Activity activity, final String adContentType) {
        if (adContentType == null)
            throw new NullPointerException("adContentType cannot be null");

        LogDebugMessage("initializeSDK: " + adContentType);

        // Each type found as a substring triggers its own SDK initialisation, in the fixed order
        // reward, image, video, interstitial, so "image,video" initialises two types and an empty
        // string none. Matching is case-sensitive because only the constants, not the input, are
        // lower-cased.
        if (adContentType.contains(REWARDED.toLowerCase())) {
            AdToApp
                    .initializeSDK(activity, "reward");
            LogDebugMessage("initializing " + REWARDED.toUpperCase() + " content type");
        }

        if (adContentType.contains(IMAGE.toLowerCase())) {
            AdToApp
                    .initializeSDK(activity, "image");
            LogDebugMessage("initializing " + IMAGE.toUpperCase() + " content type");
        }

        if (adContentType.contains(VIDEO.toLowerCase())) {
            AdToApp
                    .initializeSDK(activity, "video");
            LogDebugMessage("initializing " + VIDEO.toUpperCase() + " content type");
        }

        if (adContentType.contains(INTERSTITIAL.toLowerCase())) {
            AdToApp
                    .initializeSDK(activity, "interstitial");
            LogDebugMessage("initializing " + INTERSTITIAL.toUpperCase() + " content type");
        }
    }

    public static void setLogging(boolean enabled) {
        LogDebugMessage("setLogging: " + enabled);
        AdToApp.setLogging(enabled);
    }

    public static void showInterstitialAd(final String adContentType) {
        LogDebugMessage("showInterstitialAd: " + adContentType);

        // Checked before posting, so a null fails on the calling thread rather than inside the
        // UI-thread task.
        if (adContentType == null)
            throw new NullPointerException("adContentType cannot be null");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exact, case-sensitive matches only: "rewarded" goes to the rewarded ad, while
                // "interstitial" or any other value shows nothing.
                if (adContentType.equals(IMAGE)) {
                    AdToApp.showInterstitialAd("image");
                }
                if (adContentType.equals(VIDEO)) {
                    AdToApp.showInterstitialAd("video");
                }
                if (adContentType.equals(REWARDED)) {
                    AdToApp.showRewardedAd();
                }
            }
        });
    }

    public static void showInterstitialAd() {
        LogDebugMessage("showInterstitialAd");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdToApp.showInterstitialAd();
            }
        });
    }

    public static void setInterstitialAdListeners(final ATAInterstitialAdListener interstitialAdListener, final Activity context) {
        LogDebugMessage("setInterstitialAdListeners");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdToApp.setInterstitialAdListener(interstitialAdListener, context);
            }
        });
    }
    //endregion

    //region ATARewarded methods
    public static void showRewardedAd() {
        LogDebugMessage("showRewardedAd");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdToApp.showRewardedAd();
            }
        });
    }

    public static void setRewardedAdListeners(final ATARewardedAdListener rewardedAdListener, final Activity context) {
        LogDebugMessage("setRewardedAdListeners");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AdToApp.setRewardedAdListener(rewardedAdListener, context);
            }
        });
    }
    //endregion

    //region utils
    public static String getVersion() {
        return "3.5.2";
    }

    /**
     * Availability queries call the SDK directly on the caller's thread with the SDK's own type
     * names, e.g. "reward" for rewarded.
     */
    public static boolean isInterstitialAvailable() {
        return AdToApp.isAvailableAd("interstitial");
    }

    public static boolean isImageInterstitialAvailable() {
        return AdToApp.isAvailableAd("image");
    }

    public static boolean isVideoInterstitialAvailable() {
        return AdToApp.isAvailableAd("video");
    }

    public static boolean isRewardedAvailable() {
        return AdToApp.isAvailableAd("reward");
    }
    //endregion

    //region banner methods
    public static void showBanner(final Activity activity, final int x, final int y) {
        AdToAppBannerProvider.showBanner(activity, x, y);
    }

    public static void showBanner(final Activity activity, final int x, final int y, final String bannerSize) {
        // A malformed size string throws here, while a well-formed but unsupported size only logs
        // inside the provider.
        Pair<Integer, Integer> parsedBannerSize = parseBannerSize(bannerSize);
        AdToAppBannerProvider.showBanner(activity, x, y, parsedBannerSize.first, parsedBannerSize.second);
    }

    public static void showBannerAtPosition(final Activity activity, final String bannerPosition) {
        Pair<String, String> parsedPosition = parsePosition(bannerPosition);
        AdToAppBannerProvider.showBannerAtPosition(activity, parsedPosition.first, parsedPosition.second);
    }

    public static void showBannerAtPosition(final Activity activity, final String bannerPosition, final String bannerSize) {
        Pair<Integer, Integer> parsedBannerSize = parseBannerSize(bannerSize);
        Pair<String, String> parsedPosition = parsePosition(bannerPosition);

        AdToAppBannerProvider.showBannerAtPosition(activity, parsedPosition.first, parsedPosition.second, parsedBannerSize.first, parsedBannerSize.second);
    }

    public static void setBannerListeners(final ATABannerListener bannerListeners) {
        AdToAppBannerProvider.setBannerListeners(bannerListeners);
    }

    public static void removeAllBanners(final Activity activity) {
        AdToAppBannerProvider.removeAllBanners(activity);
    }

    public static void loadNextBanner() {
        AdToAppBannerProvider.loadNextBanner();
    }

    public static void setBannerRefreshInterval(final double refreshInterval) {
        AdToAppBannerProvider.setBannerRefreshInterval(refreshInterval);
    }
    //endregion

    public static void LogDebugMessage(String message) {
        if (_debugLog) {
            Log.d("AdToAppUnityWrapper", message);
        }
    }

    private static Pair<Integer, Integer> parseBannerSize(final String bannerSize) {
        // Expects width and height joined by a lower-case x: "320x50" gives (320, 50). Without an
        // x the second index throws ArrayIndexOutOfBoundsException, and non-numeric parts throw
        // NumberFormatException.
        String[] sizes = bannerSize.split("x");
        int width = Integer.parseInt(sizes[0]);
        int height = Integer.parseInt(sizes[1]);

        return Pair.create(width, height);
    }

    private static Pair<String, String> parsePosition(final String bannerPosition) {
        // Expects horizontal and vertical codes separated by a semicolon and reads only the first
        // character of each part: "0;2" gives LEFT and BOTTOM, "1;1" centres both ways. A missing
        // semicolon or an empty part throws.
        String[] parsedBannerPosition = bannerPosition.split(";");
        char positionY = parsedBannerPosition[1].charAt(0);
        char positionX = parsedBannerPosition[0].charAt(0);

        String verticalGravity = null;
        String horizontalGravity = null;

        // an unknown code in either part yields no position at all
        switch (positionY) {
            case '0':
                verticalGravity = "TOP";
                break;
            case '1':
                verticalGravity = "CENTER_VERTICAL";
                break;
            case '2':
                verticalGravity = "BOTTOM";
                break;
            default:
                return Pair.<String, String>create(null, null);
        }

        switch (positionX) {
            case '0':
                horizontalGravity = "LEFT";
                break;
            case '1':
                horizontalGravity = "CENTER_HORIZONTAL";
                break;
            case '2':
                horizontalGravity = "RIGHT";
                break;
            default:
                return Pair.<String, String>create(null, null);
        }
        // Horizontal comes first to match the provider's positionX, positionY parameter order.
        return Pair.create(horizontalGravity, verticalGravity);
    }
}
