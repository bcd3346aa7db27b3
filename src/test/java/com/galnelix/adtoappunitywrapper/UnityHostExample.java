/*
 * Runs the wrapper the way a Unity game's script would, printing results rather than asserting
 * them. It registers an activity as the player's currentActivity, initializes three ad types and
 * prints their availability. It then shows two banners, sets the refresh interval, loads the next
 * ad, shows an image interstitial and a rewarded ad, and finally removes the banners.
 */
package com.galnelix.adtoappunitywrapper;

import android.app.Activity;
import android.view.ViewGroup;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays Unity's part: sets UnityPlayer.currentActivity as Unity's player does, then makes the calls
 * that a game's script would. Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playAsUnity() {
        // Streams ShadowLog to standard output, so the log lines from the SDK stub and the wrapper
        // print in step with the println results.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;

        AdToAppUnity.initializeSDK(activity, "image,video,rewarded");
        System.out.println("version " + AdToAppUnity.getVersion());
        System.out.println("image available " + AdToAppUnity.isImageInterstitialAvailable());
        System.out.println("video available " + AdToAppUnity.isVideoInterstitialAvailable());
        System.out.println("rewarded available " + AdToAppUnity.isRewardedAvailable());
        System.out.println("interstitial available " + AdToAppUnity.isInterstitialAvailable());

        AdToAppUnity.showBanner(activity, 0, 0);
        // Horizontal code 1 and vertical code 2 place this 320x50 banner centered at the bottom,
        // alongside the full-width banner at the top-left.
        AdToAppUnity.showBannerAtPosition(activity, "1;2", "320x50");
        AdToAppUnity.setBannerRefreshInterval(60);
        AdToAppUnity.loadNextBanner();
        System.out.println("banners shown: " + bannerCount(activity));

        AdToAppUnity.showInterstitialAd(AdToAppUnity.IMAGE);
        AdToAppUnity.showRewardedAd();

        AdToAppUnity.removeAllBanners(activity);
        System.out.println("banners after removeAllBanners: " + bannerCount(activity));
    }

    private static int bannerCount(Activity activity) {
        // addContentView puts the banners into the window's content frame
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        int count = 0;
        for (int i = 0; i < content.getChildCount(); i++) {
            if ("adToApp:banner".equals(content.getChildAt(i).getTag())) {
                count++;
            }
        }
        return count;
    }
}
