/*
 * Stand-in for the Unity player's activity (com.unity3d.player.UnityPlayerActivity). It draws no
 * engine frame; it only makes itself UnityPlayer.currentActivity, as the real player does.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UnityPlayer.currentActivity = this;
    }

    @Override
    protected void onDestroy() {
        if (UnityPlayer.currentActivity == this) UnityPlayer.currentActivity = null;
        super.onDestroy();
    }
}
