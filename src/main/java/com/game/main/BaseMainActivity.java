/*
 * Defers the channel SDK's lifecycle until activateSdkLifecycle is called, then mirrors this
 * activity's lifecycle callbacks into DSChannelManager. onCreate only keeps the saved-state
 * bundle. Activation replays the SDK's create, start and resume steps at once. After that, each
 * override forwards to the SDK only while the active flag is set. The flag is never cleared, so
 * activation happens at most once per activity instance.
 */
package com.game.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.WindowManager;

import com.talletra.sdk.common.core.DSChannelManager;

//BaseActivity 作用是将SDK 生命周期迁移到游戏自身的Activity中

public class BaseMainActivity extends GameActivity {

    /**
     * Kept from onCreate so the deferred SDK onCreate gets the same bundle; it is null on a fresh
     * launch.
     */
    private Bundle sdkSavedInstanceState;
    private boolean sdkLifecycleActive;

    public boolean isSdkLifecycleActive() {
        return sdkLifecycleActive;
    }

    public void activateSdkLifecycle() {
        // A second call returns here, so the SDK startup callbacks are never replayed twice.
        if (sdkLifecycleActive) return;
        sdkLifecycleActive = true;
        // Called in create, start, resume order because the activity has usually passed those
        // stages already when activation runs.
        DSChannelManager.getInstance().onCreate(sdkSavedInstanceState);
        DSChannelManager.getInstance().onStart();
        DSChannelManager.getInstance().onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stops the window from being shown over the lock screen.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        sdkSavedInstanceState = savedInstanceState;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (sdkLifecycleActive) DSChannelManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //SDK强制通用
        if (sdkLifecycleActive) DSChannelManager.getInstance().onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause/resume calls run whether or not the SDK lifecycle is active.
        SyraDorXzAnalytics.onPause();
        //SDK强制通用
        if (sdkLifecycleActive) DSChannelManager.getInstance().onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SyraDorXzAnalytics.onResume();
        //SDK强制通用
        if (sdkLifecycleActive) DSChannelManager.getInstance().onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (sdkLifecycleActive) DSChannelManager.getInstance().channelOnConfigurationChanged(newConfig);
    }

    @Override
    protected void onStart() {
        super.onStart();
        //SDK强制通用
        if (sdkLifecycleActive) DSChannelManager.getInstance().onStart();
    }
    
    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //SDK强制通用
        if (sdkLifecycleActive) DSChannelManager.getInstance().onStop();
    }

    //创建实例
    @Override
    public SDKPlatform createPlatform() {
        // Subclasses provide the channel platform; this class returns null, which
        // GameActivity.onCreate stores in its platform field.
        return null;
    }

}
