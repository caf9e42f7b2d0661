/*
 * Stand-in for X sign-in (TwitterAuthClient of Twitter Kit, discontinued and not served; X
 * sign-in is an OAuth authorization in X's app or web page). This shows the stand-in sign-in page
 * and answers an access token for the x_user account, or a cancel.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;

import standin.StandInSignInPage;

public class TwitterAuthClient {
    public void authorize(Activity activity, StandInSignInPage.Result result) {
        StandInSignInPage.show(activity, "x", "Sign in with X", result);
    }
}
