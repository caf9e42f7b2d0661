/*
 * Stand-in for Google Play Games sign-in (PlayGames of play-services-games-v2, not served; it
 * needs Google Play services and the Play Games profile on the device). This shows the stand-in
 * sign-in page and answers a server auth code for the google_play_user account, or a cancel.
 */
package com.google.android.gms.games;

import android.app.Activity;

import standin.StandInSignInPage;

public final class PlayGames {
    private PlayGames() {
    }

    public static void signIn(Activity activity, StandInSignInPage.Result result) {
        StandInSignInPage.show(activity, "google_play", "Sign in to Play Games", result);
    }
}
