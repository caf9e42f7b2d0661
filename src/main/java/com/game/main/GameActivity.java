/*
 * Acts as the activity that Unity's native bridge calls into. Requests such as doSDKInit, doLogin
 * and doPay go to the SDKPlatform that the subclass builds in onCreate through createPlatform. The
 * activity also owns the native splash overlay: it is attached on a normal start, gets pause,
 * resume and destroy, blocks the back key while active, and is told when the first AOT screen
 * shows. A one-shot manual-login marker is read from the launch intent before Unity starts and
 * handed out once through consumeManualAccountLogin.
 */
package com.game.main;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.syrador.official.splash.SyraDorNativeSplashOverlay;
import com.syrador.official.support.SyraDorAIHelp;
import com.syrador.official.update.SyraDorAppUpdateBridge;
import com.unity3d.player.UnityPlayerActivity;

public  abstract class GameActivity extends UnityPlayerActivity {

    public static String TAG = "GameActivity";

    public  SDKPlatform platform;
    // 游戏的GameObject
    protected  static final String objectName = "SDKMain";

    //获取渠道
    public String getchannelName(String str) {
        // Ignores its argument and always returns the SDKPlatform constant.
        return SDKPlatform.channelName;
    }

    private SyraDorNativeSplashOverlay nativeSplashOverlay;
    /**
     * Set only in onCreate; it is true only for a fresh launch whose intent carried the
     * MANUAL_LOGIN extra.
     */
    private boolean manualAccountLogin;

    /**
     * synchronized so the read and the clear happen together across threads; the first caller gets
     * the stored value and every later call gets false.
     */
    public synchronized boolean consumeManualAccountLogin() {
        boolean value = manualAccountLogin;
        manualAccountLogin = false;
        return value;
    }

    public boolean isNativeSplashActive() {
        return nativeSplashOverlay != null && nativeSplashOverlay.isActive();
    }

    public void notifyAotFirstScreenVisible() {
        // The overlay is touched only on the UI thread; the null check is inside the posted task
        // because onDestroy may clear the field before the task runs.
        runOnUiThread(() -> {
            if (nativeSplashOverlay != null) nativeSplashOverlay.notifyAotFirstScreenVisible();
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read and clear the manual-login marker before Unity starts.
        manualAccountLogin = savedInstanceState == null
                && (getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) == 0
                && getIntent().getBooleanExtra(GameRestartActivity.MANUAL_LOGIN, false);
        // Removed from the intent so a later onCreate on the same intent does not count as manual
        // again; the savedInstanceState and FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY checks above also
        // exclude restored launches and launches from recents.
        getIntent().removeExtra(GameRestartActivity.MANUAL_LOGIN);
        super.onCreate(savedInstanceState);
        // The native splash is skipped on manual account login.
        if (!manualAccountLogin) {
            nativeSplashOverlay = SyraDorNativeSplashOverlay.attachAndPlay(this);
        }
        // platform is null until this line; doSDKInit, requestPrivacyConsent and onActivityResult
        // check for null, while the other bridge methods expect a platform to exist.
        platform = createPlatform();
        SyraDorAIHelp.initialize(this);

    }

    public void doSDKInit(String res) {
        Log.e(TAG, "GameActivity doSDKInit calling....");
        // Unity native bridge messages can arrive away from UI thread.
        runOnUiThread(()->{
            // Init goes ahead only after privacy consent; otherwise Unity gets an OnInit failure
            // with code -1 (if a platform exists) and no SDK init happens.
            if (platform == null || !platform.isPrivacyAccepted()) {
                if (platform != null) platform.notifyInitResult(false, -1);
                return;
            }
            platform.doInit();
        });
    }

    public void requestPrivacyConsent(String policyVersion) {
        // Unity native bridge messages can arrive away from UI thread.
        runOnUiThread(()->{
            if (platform != null) platform.requestPrivacyConsent(policyVersion);
        });
    }
    // 用户登录
    public void doLogin(String callbackName) {
        // Unity native bridge messages can arrive away from UI thread.
        runOnUiThread(()-> platform.SDKLogin(callbackName));
    }

    //登录成功事件
    public void doLoginSuccess(String sid,String sessionToken,String userid) {
        // Runs on the caller's thread, unlike login and pay; the arguments map by position to
        // loginSuccess's serverId, userId and roleId parameters.
        platform.loginSuccess(sid,sessionToken,userid);
    }

    // 支付
    public void doPay(String data) {
        runOnUiThread(()-> platform.doPay(data));
    }

    //上报扩展信息
    public void doReportUserInfo(String userInfo){
        platform.doReportUserInfo(userInfo);
    }

    //渠道扩展方法
    public void doExtensionFunc(String funcName,String value) {
        platform.doExtensionFunc(funcName,value);
    }

    //渠道中心
    public void showUserCenter(String userId) {
        platform.showUserCenter(userId);
    }

    //渠道登出
    public void doLogout(String userId){platform.doLogout(userId);}

    //渠道退出
    public void doExit(String userId) {
        Log.e(TAG, "doExit calling..");
        platform.doExit("");
    }

    //启动画面播放时屏蔽返回键
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only BACK is swallowed, and only while the overlay reports itself active; returning true
        // consumes the event so Unity never receives it.
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK && isNativeSplashActive()) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onPause() {
        // The overlay is paused before Unity's onPause and resumed after Unity's onResume, so its
        // active time sits inside the player's.
        if (nativeSplashOverlay != null) nativeSplashOverlay.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (nativeSplashOverlay != null) nativeSplashOverlay.onResume();
    }

    @Override
    protected void onDestroy() {
        // Released before super.onDestroy, and the field is nulled so isNativeSplashActive and any
        // queued first-screen tasks see no overlay afterwards.
        if (nativeSplashOverlay != null) {
            nativeSplashOverlay.onDestroy();
            nativeSplashOverlay = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The update bridge always sees the result first; the platform also receives it when one
        // was created.
        SyraDorAppUpdateBridge.onActivityResult(this, requestCode, resultCode, data);
        if (platform != null) platform.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        platform.onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public abstract SDKPlatform createPlatform();
}
