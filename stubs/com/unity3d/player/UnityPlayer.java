// Stand-in for Unity's player: the engine is not rebuilt. The host sets currentActivity.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayer {
    public static Activity currentActivity;
}
