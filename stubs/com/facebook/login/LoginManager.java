/*
 * Stand-in for Facebook Login (LoginManager of facebook-login). The library is served, but
 * signing in needs the Facebook app or Facebook's web login: this shows the stand-in sign-in page
 * and answers an access token for the facebook_user account, or a cancel.
 */
package com.facebook.login;

import android.app.Activity;

import standin.StandInSignInPage;

public final class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logIn(Activity activity, StandInSignInPage.Result result) {
        StandInSignInPage.show(activity, "facebook", "Continue with Facebook", result);
    }
}
