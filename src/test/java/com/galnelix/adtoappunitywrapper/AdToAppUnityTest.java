/*
 * Calls AdToAppUnity's static methods against a Robolectric activity and checks the results in two
 * ways: it finds banner views in the window's content frame by their tag, and it reads log lines
 * back from ShadowLog under the SDK stub's tag and the wrapper's tag. Before each test, setUp
 * builds a fresh activity and registers it as UnityPlayer.currentActivity. The first group of
 * tests checks one call each. The second group pins down the parsing and validation rules:
 * lower-case type names, the mapping from rewarded to the reward key, size strings like 320x50,
 * position codes like 1;2, density scaling, and the exceptions that malformed input raises.
 */
package com.galnelix.adtoappunitywrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnelix.adlisteners.ATABannerListener;
import com.galnelix.adlisteners.ATAInterstitialAdListener;
import com.galnelix.adlisteners.ATARewardedAdListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Calls AdToAppUnity as Unity does and reads the banners in the window and the log lines. */
@RunWith(RobolectricTestRunner.class)
public class AdToAppUnityTest {

    /**
     * A fresh activity is built per test in setUp; banners() and onlyBanner() look for banners in
     * this activity's content frame.
     */
    private Activity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so its window and content
        // frame exist before banners are added to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Mirrors Unity's player, which sets this static field; the tests also pass the same
        // activity explicitly.
        UnityPlayer.currentActivity = activity;
    }

    // --- one test a job ---

    @Test
    public void initializeSDKInitializesTheNamedType() {
        AdToAppUnity.initializeSDK(activity, "image");
        // The exact one-item list shows that the type name reaches the SDK once and unchanged.
        assertEquals(Arrays.asList("initializeSDK: image"), sdkLog("initializeSDK"));
    }

    @Test
    public void setLoggingHandsTheFlagToTheSDK() {
        AdToAppUnity.setLogging(false);
        assertEquals(Arrays.asList("setLogging: false"), sdkLog("setLogging"));
    }

    @Test
    public void showInterstitialAdShowsTheNamedType() {
        AdToAppUnity.showInterstitialAd("image");
        AdToAppUnity.showInterstitialAd("video");
        AdToAppUnity.showInterstitialAd("rewarded");
        // The rewarded type is expected to go to the SDK's rewarded show rather than an
        // interstitial show; the prefix show catches both kinds of call.
        assertEquals(Arrays.asList("showInterstitialAd: image", "showInterstitialAd: video", "showRewardedAd"), sdkLog("show"));
    }

    @Test
    public void showInterstitialAdShowsAnyInterstitial() {
        AdToAppUnity.showInterstitialAd();
        assertEquals(Arrays.asList("showInterstitialAd"), sdkLog("show"));
    }

    @Test
    public void setInterstitialAdListenersHandsTheListenerOn() {
        ATAInterstitialAdListener listener = new ATAInterstitialAdListener() { };
        AdToAppUnity.setInterstitialAdListeners(listener, activity);
        // The anonymous listener's default toString is hash-based, so matching it ties the log
        // line to this listener object.
        assertEquals(Arrays.asList("setInterstitialAdListener: " + listener), sdkLog("set"));
    }

    @Test
    public void showRewardedAdShowsARewardedAd() {
        AdToAppUnity.showRewardedAd();
        assertEquals(Arrays.asList("showRewardedAd"), sdkLog("show"));
    }

    @Test
    public void setRewardedAdListenersHandsTheListenerOn() {
        ATARewardedAdListener listener = new ATARewardedAdListener() { };
        AdToAppUnity.setRewardedAdListeners(listener, activity);
        assertEquals(Arrays.asList("setRewardedAdListener: " + listener), sdkLog("set"));
    }

    @Test
    public void getVersionGivesTheWrappersVersion() {
        assertEquals("3.5.2", AdToAppUnity.getVersion());
    }

    @Test
    public void availabilityAsksWithTheInitializedKeys() {
        // These keys are what the availability calls below ask about; the expected log shows that
        // isRewardedAvailable asks with reward, not rewarded.
        AdToAppUnity.initializeSDK(activity, "interstitial,image,video,rewarded");
        assertTrue(AdToAppUnity.isInterstitialAvailable());
        assertTrue(AdToAppUnity.isImageInterstitialAvailable());
        assertTrue(AdToAppUnity.isVideoInterstitialAvailable());
        assertTrue(AdToAppUnity.isRewardedAvailable());
        assertEquals(Arrays.asList("isAvailableAd: interstitial = true", "isAvailableAd: image = true",
                "isAvailableAd: video = true", "isAvailableAd: reward = true"), sdkLog("isAvailableAd"));
    }

    @Test
    public void showBannerPlacesAFullWidthBannerAtTheMargins() {
        AdToAppUnity.showBanner(activity, 10, 20);
        FrameLayout.LayoutParams params = onlyBanner();
        // Without a size, the banner spans the full width, wraps its content, and is placed from
        // the top by the x and y margins.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.height);
        assertEquals(10, params.leftMargin);
        assertEquals(20, params.topMargin);
        assertEquals(Gravity.TOP, params.gravity);
    }

    @Test
    public void showBannerWithSizePlacesABannerOfThatSize() {
        AdToAppUnity.showBanner(activity, 0, 30, "320x250");
        FrameLayout.LayoutParams params = onlyBanner();
        // At Robolectric's default mdpi density the parsed size comes through unscaled; compare
        // the xhdpi test below.
        assertEquals(320, params.width);
        assertEquals(250, params.height);
        assertEquals(30, params.topMargin);
    }

    @Test
    public void showBannerAtPositionPlacesTheBannerByGravityCodes() {
        AdToAppUnity.showBannerAtPosition(activity, "1;2");
        // The part before the semicolon is the horizontal code and the part after is the vertical
        // one; 1 gives CENTER_HORIZONTAL and 2 gives BOTTOM, and the two are combined with a
        // bitwise or.
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, onlyBanner().gravity);
        assertTrue(wrapperLog().contains("showBannerAtPosition positionX=CENTER_HORIZONTAL positionY=BOTTOM"));
    }

    @Test
    public void showBannerAtPositionWithSizePlacesASizedBanner() {
        AdToAppUnity.showBannerAtPosition(activity, "2;0", "320x50");
        FrameLayout.LayoutParams params = onlyBanner();
        // Here horizontal code 2 gives RIGHT and vertical code 0 gives TOP.
        assertEquals(Gravity.RIGHT | Gravity.TOP, params.gravity);
        assertEquals(320, params.width);
        assertEquals(50, params.height);
    }

    @Test
    public void setBannerListenersReachesTheBannersOnScreen() {
        AdToAppUnity.showBanner(activity, 0, 0);
        // Drops the log lines made while the banner was created, so only the call caused by
        // setBannerListeners is counted.
        ShadowLog.clear();
        ATABannerListener listener = new ATABannerListener() { };
        AdToAppUnity.setBannerListeners(listener);
        assertEquals(Arrays.asList("setBannerAdListener: " + listener), sdkLog("setBannerAdListener"));
    }

    @Test
    public void removeAllBannersRemovesEveryBanner() {
        AdToAppUnity.showBanner(activity, 0, 0);
        AdToAppUnity.showBannerAtPosition(activity, "0;0", "320x50");
        AdToAppUnity.removeAllBanners(activity);
        // Banners from both show calls, sized or not, are expected to be removed.
        assertEquals(0, banners().size());
    }

    @Test
    public void loadNextBannerLoadsEveryBanner() {
        AdToAppUnity.showBanner(activity, 0, 0);
        AdToAppUnity.showBanner(activity, 0, 100);
        AdToAppUnity.loadNextBanner();
        // One loadNextAd line is expected per banner on screen, so two banners give two lines.
        assertEquals(Arrays.asList("loadNextAd", "loadNextAd"), sdkLog("loadNextAd"));
    }

    @Test
    public void setBannerRefreshIntervalReachesTheBannersOnScreen() {
        AdToAppUnity.showBanner(activity, 0, 0);
        ShadowLog.clear();
        AdToAppUnity.setBannerRefreshInterval(20);
        // Because the log was cleared after the banner was made, only the call from
        // setBannerRefreshInterval is counted.
        assertEquals(Arrays.asList("setRefreshInterval: 20"), sdkLog("setRefreshInterval"));
    }

    @Test
    public void logDebugMessageLogsUnderTheWrappersTag() {
        AdToAppUnity.LogDebugMessage("hello");
        // wrapperLog returns every line under the wrapper's tag, so this one-item list means the
        // message is logged as given and nothing else is logged.
        assertEquals(Arrays.asList("hello"), wrapperLog());
    }

    // --- the rules the jobs rest on ---

    @Test
    public void initializeSDKMatchesTypesByLowerCaseNameAndMapsRewarded() {
        // Type names match case-sensitively, so the upper-case IMAGE leads to no initializeSDK
        // call at all.
        AdToAppUnity.initializeSDK(activity, "IMAGE");
        assertEquals(Arrays.asList(), sdkLog("initializeSDK"));
        AdToAppUnity.initializeSDK(activity, "video,rewarded");
        // rewarded is handed on as reward, and the expected order, reward before video, differs
        // from the order in the argument.
        assertEquals(Arrays.asList("initializeSDK: reward", "initializeSDK: video"), sdkLog("initializeSDK"));
        assertTrue(AdToAppUnity.isRewardedAvailable());
    }

    @Test
    public void showInterstitialAdShowsNothingForOtherTypes() {
        AdToAppUnity.showInterstitialAd("interstitial");
        // Although interstitial is accepted by initializeSDK, as a show type it leads to no show
        // call.
        assertEquals(Arrays.asList(), sdkLog("show"));
    }

    /**
     * Null is not handled; it is expected to surface as NullPointerException from the wrapper.
     */
    @Test(expected = NullPointerException.class)
    public void initializeSDKRejectsNull() {
        AdToAppUnity.initializeSDK(activity, null);
    }

    @Test(expected = NullPointerException.class)
    public void showInterstitialAdRejectsNull() {
        AdToAppUnity.showInterstitialAd(null);
    }

    @Test
    public void bannersOfOtherSizesOrNegativePositionsAreRejected() {
        // None of these five calls should add a banner: 320x90 is not a supported size, 0x50 fails
        // the positive-size check, and a negative x or y fails the position check, with or without
        // a size.
        AdToAppUnity.showBanner(activity, 0, 0, "320x90");
        AdToAppUnity.showBanner(activity, 0, 0, "0x50");
        AdToAppUnity.showBannerAtPosition(activity, "0;0", "320x90");
        AdToAppUnity.showBanner(activity, -1, 0);
        AdToAppUnity.showBanner(activity, 0, -1, "320x50");
        assertEquals(0, banners().size());
        assertTrue(wrapperLog().contains("width 320 and height 90 are not supported"));
        assertTrue(wrapperLog().contains("width and height must be positive numbers"));
        assertTrue(wrapperLog().contains("x and y must be non-negative numbers"));
    }

    @Test
    @Config(qualifiers = "w400dp-h800dp-xhdpi")
    public void bannerSizeScalesWithDensityAndMustFitTheDisplay() {
        // A width of 768 scales to 1536 pixels, past the 800-pixel screen width, so this banner is
        // refused.
        AdToAppUnity.showBanner(activity, 0, 0, "768x90");
        // At 320x250 the banner is 250dp tall, which alone fits the 800dp height, so the y of 1200
        // must count toward the height check.
        AdToAppUnity.showBanner(activity, 0, 1200, "320x250");
        assertEquals(0, banners().size());
        assertTrue(wrapperLog().contains("banner width must not exceed the activity's display width"));
        assertTrue(wrapperLog().contains("banner height must not exceed the activity's display height"));

        AdToAppUnity.showBanner(activity, 0, 0, "320x50");
        FrameLayout.LayoutParams params = onlyBanner();
        // 320x50 is scaled by the density: 320 times 2 is 640 pixels and 50 times 2 is 100.
        assertEquals(640, params.width);
        assertEquals(100, params.height);
    }

    @Test(expected = NumberFormatException.class)
    public void bannerSizeNeedsALowerCaseX() {
        // The size is split on a lower-case x, so 320X50 stays in one piece and fails to parse as
        // a number.
        AdToAppUnity.showBanner(activity, 0, 0, "320X50");
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void bannerPositionNeedsASemicolon() {
        // Without a semicolon the split yields one part, so reading the vertical code runs past
        // the end of the array.
        AdToAppUnity.showBannerAtPosition(activity, "12");
    }

    @Test(expected = NullPointerException.class)
    public void unknownPositionCodeThrows() {
        // Horizontal code 3 has no gravity, and the lookup is expected to fail with
        // NullPointerException rather than log a message.
        AdToAppUnity.showBannerAtPosition(activity, "3;0");
    }

    @Test
    public void listenerAndRefreshIntervalSetBeforeReachLaterBanners() {
        ATABannerListener listener = new ATABannerListener() { };
        AdToAppUnity.setBannerListeners(listener);
        // 45.9 is truncated, not rounded, to 45 seconds.
        AdToAppUnity.setBannerRefreshInterval(45.9);
        AdToAppUnity.showBanner(activity, 0, 0);
        // Both values were stored before any banner existed and are expected to be applied when
        // showBanner creates one; the prefix set catches both calls.
        assertEquals(Arrays.asList("setBannerAdListener: " + listener, "setRefreshInterval: 45"), sdkLog("set"));
    }

    /**
     * Only direct children of the content frame tagged adToApp:banner count, so other views in the
     * window are ignored.
     */
    private List<View> banners() {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        List<View> banners = new ArrayList<View>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if ("adToApp:banner".equals(content.getChildAt(i).getTag())) {
                banners.add(content.getChildAt(i));
            }
        }
        return banners;
    }

    private FrameLayout.LayoutParams onlyBanner() {
        // Fails unless exactly one banner is present, then returns its params as
        // FrameLayout.LayoutParams, which hold the gravity and margins the tests check.
        assertEquals(1, banners().size());
        return (FrameLayout.LayoutParams) banners().get(0).getLayoutParams();
    }

    /**
     * Keeps messages under the SDK stub's AdToApp tag that start with the prefix, in logged order;
     * a prefix matches every call name it begins, so set covers all the setters.
     */
    private static List<String> sdkLog(String prefix) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdToApp")) {
            if (item.msg.startsWith(prefix)) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    /**
     * Unlike sdkLog this applies no filter and keeps every message under the wrapper's own tag, so
     * most tests search it with contains.
     */
    private static List<String> wrapperLog() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AdToAppUnityWrapper")) {
            messages.add(item.msg);
        }
        return messages;
    }
}
