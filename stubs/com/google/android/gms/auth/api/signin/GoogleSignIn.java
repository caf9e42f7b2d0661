/*
 * Stand-in for Google Sign-In (GoogleSignIn of play-services-auth). The library is served, but
 * signing in needs Google Play services and a Google account on the device: this shows the
 * stand-in sign-in page and answers an ID token for the google_user account, or a cancel.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;

import standin.StandInSignInPage;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static void signIn(Activity activity, StandInSignInPage.Result result) {
        StandInSignInPage.show(activity, "google", "Sign in with Google", result);
    }
}
