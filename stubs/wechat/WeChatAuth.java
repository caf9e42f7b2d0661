/*
 * Stand-in for WeChat sign-in (an OpenSDK SendAuth request answered by the WeChat app, which is
 * not on this machine). This shows the stand-in authorization page and answers an auth code for
 * the wx_user account, or a cancel.
 */
package wechat;

import android.app.Activity;

import standin.StandInSignInPage;

public final class WeChatAuth {
    private WeChatAuth() {
    }

    public static void authorize(Activity activity, StandInSignInPage.Result result) {
        StandInSignInPage.show(activity, "wx", "WeChat authorization", result);
    }
}
