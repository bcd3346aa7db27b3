/*
 * Places ad banner containers over a Unity activity and controls them afterwards. The public show
 * methods turn a pixel offset or a pair of gravity names, plus an optional dp size, into
 * FrameLayout parameters and hand them to the private showBanner, which builds a BannerAdContainer
 * on the UI thread and adds it to the window. Each container is tagged with BannerViewTag, and the
 * listener, reload, refresh and remove methods find live banners again by searching the decor view
 * for that tag. The static listener and refresh interval are shared: they are pushed to banners
 * already on screen and given to every banner created afterwards.
 */
package com.galnelix.adtoappunitywrapper;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.galnelix.adbanner.BannerAdContainer;
import com.galnelix.adlisteners.ATABannerListener;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

class AdToAppBannerProvider {

    /**
     * Tag placed on each container by the private showBanner; every lookup compares view tags to
     * it with equals.
     */
    private static final String BannerViewTag = "adToApp:banner";
    /**
     * Last listener passed to setBannerListeners; while it is still null, new banners get no
     * listener at all.
     */
    private static ATABannerListener bannerListener;
    /**
     * Refresh interval handed to each new banner; 30 until setBannerRefreshInterval replaces it
     * with a truncated value.
     */
    private static int refreshInterval = 30;

    /**
     * Full-width banner whose top edge sits y pixels below the top of the content frame; x and y
     * are raw pixel margins, unlike the dp sizes elsewhere, and a negative value only logs and
     * shows nothing.
     */
    public static void showBanner(final Activity activity, final int x, final int y) {
        AdToAppUnity.LogDebugMessage("showBanner x=" + x + " y=" + y);
        if (validatePosition(x, y)) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.TOP;
            layoutParams.topMargin = y;
            layoutParams.leftMargin = x;

            showBanner(activity, layoutParams);
        }
    }

    public static void showBanner(final Activity activity, final int x, final int y, final int width, final int height) {
        AdToAppUnity.LogDebugMessage("showBanner x=" + x + " y=" + y + " width=" + width + " height=" + height);

        final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();

        boolean sizeValid = validateSize(width, height);
        // position is only validated once the size is valid
        boolean positionValid = sizeValid && validatePosition(x, y);
        if (sizeValid && positionValid) {
            // Sizes are in dp and scaled by density while x and y are pixels: width 320 at density
            // 2.0 is 640 px, so with x=500 on a 1080 px wide display 500+640=1140 exceeds the
            // width and the banner is rejected with a log message only.
            if (x + Math.round(width * displayMetrics.density) > displayMetrics.widthPixels) {
                AdToAppUnity.LogDebugMessage("banner width must not exceed the activity's display width");
                return;
            } else if (y + Math.round(height * displayMetrics.density) > displayMetrics.heightPixels) {
                AdToAppUnity.LogDebugMessage("banner height must not exceed the activity's display height");
                return;
            }

            // Sized to the exact scaled pixel dimensions, so the banner does not stretch across
            // the screen as in the three-argument overload.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(width * displayMetrics.density), Math.round(height * displayMetrics.density));
            layoutParams.gravity = Gravity.TOP;
            layoutParams.topMargin = y;
            layoutParams.leftMargin = x;

            showBanner(activity, layoutParams);
        }
    }

    /**
     * Both strings must be names accepted by parseGravityString; ORing them picks a corner or
     * edge, e.g. LEFT with BOTTOM pins a wrap-content banner to the bottom-left of the content
     * frame. An unknown name throws rather than logging.
     */
    public static void showBannerAtPosition(final Activity activity, final String positionX, final String positionY) {
        AdToAppUnity.LogDebugMessage("showBannerAtPosition positionX=" + positionX + " positionY=" + positionY);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = parseGravityString(positionX) | parseGravityString(positionY);

        showBanner(activity, layoutParams);
    }

    /**
     * A size outside the three supported ones logs and shows nothing, and the gravity names are
     * only parsed once the size has passed.
     */
    public static void showBannerAtPosition(final Activity activity, final String positionX, final String positionY, final int width, final int height) {
        AdToAppUnity.LogDebugMessage("showBannerAtPosition positionX=" + positionX + " positionY=" + positionY + " width= " + width + " height=" + height);

        if (validateSize(width, height)) {
            final DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(Math.round(width * displayMetrics.density), Math.round(height * displayMetrics.density));
            layoutParams.gravity = parseGravityString(positionX) | parseGravityString(positionY);

            showBanner(activity, layoutParams);
        }
    }

    /**
     * The listener is stored before the task is posted, so banners created later pick it up in the
     * private showBanner while the task updates those already on screen.
     * UnityPlayer.currentActivity must be non-null here.
     */
    public static void setBannerListeners(ATABannerListener bannerListeners) {
        bannerListener = bannerListeners;
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
                ArrayList<View> views = getViewsByTag(view, BannerViewTag);
                for (int i = 0; i < views.size(); i++) {
                    BannerAdContainer bannerView = (BannerAdContainer) views.get(i);
                    bannerView.setBannerAdListener(bannerListener);
                }
            }
        });
    }

    /**
     * Searches the given activity's window but posts to UnityPlayer.currentActivity's UI thread;
     * each banner is detached from whatever parent holds it. The stored listener and refresh
     * interval stay in place for banners shown afterwards.
     */
    public static void removeAllBanners(final Activity activity) {
        AdToAppUnity.LogDebugMessage("removeAllBanners");

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
                ArrayList<View> views = getViewsByTag(view, BannerViewTag);
                for (int i = 0; i < views.size(); i++) {
                    View bannerView = views.get(i);
                    ViewGroup vg = (ViewGroup) bannerView.getParent();
                    vg.removeView(bannerView);

                    AdToAppUnity.LogDebugMessage("banner has been removed");
                }
            }
        });
    }

    /**
     * Asks every banner currently in the window to load its next ad; with none shown, nothing
     * happens.
     */
    public static void loadNextBanner() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
                ArrayList<View> views = getViewsByTag(view, BannerViewTag);
                for (int i = 0; i < views.size(); i++) {
                    BannerAdContainer bannerView = (BannerAdContainer) views.get(i);
                    bannerView.loadNextAd();
                }
            }
        });
    }

    public static void setBannerRefreshInterval(final double refreshInterval) {
        // The cast truncates toward zero, e.g. 45.9 becomes 45. Storing it first means both the
        // posted task and later banners read the new value.
        AdToAppBannerProvider.refreshInterval = (int) refreshInterval;

        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ViewGroup view = (ViewGroup) activity.getWindow().getDecorView();
                ArrayList<View> views = getViewsByTag(view, BannerViewTag);
                for (int i = 0; i < views.size(); i++) {
                    BannerAdContainer bannerView = (BannerAdContainer) views.get(i);
                    bannerView.setRefreshInterval(AdToAppBannerProvider.refreshInterval);
                }
            }
        });
    }

    /**
     * Every public show path ends here; each call adds another container without checking for
     * banners already shown, so two calls leave two banners in the window.
     */
    private static void showBanner(final Activity activity, final ViewGroup.LayoutParams layoutParams) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                BannerAdContainer bannerContainer = new BannerAdContainer(UnityPlayer.currentActivity);
                if (bannerListener != null) {
                    bannerContainer.setBannerAdListener(bannerListener);
                }
                bannerContainer.setRefreshInterval(refreshInterval);
                bannerContainer.setLayoutParams(layoutParams);
                bannerContainer.setGravity(Gravity.BOTTOM);
                bannerContainer.setOrientation(android.widget.LinearLayout.VERTICAL);
                bannerContainer.setTag(BannerViewTag);

                activity.getWindow().addContentView(bannerContainer, layoutParams);
                AdToAppUnity.LogDebugMessage("banner initialized");
            }
        });
    }

    /**
     * Zero is valid; only negative coordinates are rejected.
     */
    private static boolean validatePosition(int x, int y) {
        boolean isValid = true;

        if (x < 0 || y < 0) {
            isValid = false;
            AdToAppUnity.LogDebugMessage("x and y must be non-negative numbers");
        }

        return isValid;
    }

    private static boolean validateSize(int width, int height) {
        // Only these three dp sizes pass; anything else returns false, the log message telling
        // unsupported positive sizes apart from zero or negative ones.
        if ((width == 320 && height == 50) ||
                (width == 768 && height == 90) ||
                (width == 320 && height == 250)) {
            return true;
        }
        if (width > 0 && height > 0) {
            AdToAppUnity.LogDebugMessage(String.format("width %s and height %s are not supported", width, height));
        } else {
            AdToAppUnity.LogDebugMessage("width and height must be positive numbers");
        }

        return false;
    }

    /**
     * Maps a gravity name, ignoring case, to its Gravity constant. A null, which
     * AdToAppUnity.parsePosition returns for an unknown position code, throws
     * NullPointerException; any other unrecognised name throws IllegalArgumentException.
     */
    private static int parseGravityString(String gravity) {

        if (gravity == null) {
            throw new NullPointerException("gravity must not be null");
        } else if (gravity.toUpperCase().equals("TOP"))
            return Gravity.TOP;
        else if (gravity.toUpperCase().equals("CENTER_VERTICAL"))
            return Gravity.CENTER_VERTICAL;
        else if (gravity.toUpperCase().equals("BOTTOM"))
            return Gravity.BOTTOM;
        else if (gravity.toUpperCase().equals("LEFT"))
            return Gravity.LEFT;
        else if (gravity.toUpperCase().equals("CENTER_HORIZONTAL"))
            return Gravity.CENTER_HORIZONTAL;
        else if (gravity.toUpperCase().equals("RIGHT"))
            return Gravity.RIGHT;
        else throw new IllegalArgumentException("specified gravity isn't supported");
    }

    /**
     * Depth-first search below root, whose own tag is not checked. A child group's matching
     * descendants are added before the child itself, so nested matches come first; the list is
     * empty when nothing matches.
     */
    private static ArrayList<View> getViewsByTag(ViewGroup root, String tag) {
        ArrayList<View> views = new ArrayList<View>();

        final int childCount = root.getChildCount();

        for (int i = 0; i < childCount; i++) {
            final View child = root.getChildAt(i);

            if (child instanceof ViewGroup) {
                views.addAll(getViewsByTag((ViewGroup) child, tag));
            }

            final Object tagObj = child.getTag();
            if (tagObj != null && tagObj.equals(tag)) {
                views.add(child);
            }

        }

        return views;
    }
}
