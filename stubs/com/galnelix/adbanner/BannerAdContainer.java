// Stand-in for the ad SDK's banner view: it draws nothing and logs each call under "AdToApp".
package com.galnelix.adbanner;

import android.content.Context;
import android.util.Log;
import android.widget.LinearLayout;

import com.galnelix.adlisteners.ATABannerListener;

public class BannerAdContainer extends LinearLayout {

    public BannerAdContainer(Context context) {
        super(context);
    }

    public void setBannerAdListener(ATABannerListener listener) {
        Log.d("AdToApp", "setBannerAdListener: " + listener);
    }

    public void setRefreshInterval(int seconds) {
        Log.d("AdToApp", "setRefreshInterval: " + seconds);
    }

    public void loadNextAd() {
        Log.d("AdToApp", "loadNextAd");
    }
}
