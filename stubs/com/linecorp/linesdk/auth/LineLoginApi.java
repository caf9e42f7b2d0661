/*
 * Stand-in for LINE Login (LineLoginApi of the LINE SDK, not served): signing in needs the LINE
 * app or LINE's web login. This shows the stand-in sign-in page and answers an access token for
 * the line_user account, or a cancel.
 */
package com.linecorp.linesdk.auth;

import android.app.Activity;

import standin.StandInSignInPage;

public final class LineLoginApi {
    private LineLoginApi() {
    }

    public static void login(Activity activity, StandInSignInPage.Result result) {
        StandInSignInPage.show(activity, "line", "Log in with LINE", result);
    }
}
