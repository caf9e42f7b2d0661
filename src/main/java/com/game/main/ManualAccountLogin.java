/*
 * Entry the standby page's button starts (GameRestartActivity.MANUAL_ENTRY). It opens the
 * package's launcher activity in a new, cleared task with GameRestartActivity.MANUAL_LOGIN set, so
 * the game skips its splash and reports a manual account login, then closes.
 */
package com.game.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public final class ManualAccountLogin extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launchIntent != null) {
            launchIntent.putExtra(GameRestartActivity.MANUAL_LOGIN, true);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(launchIntent);
        }
        finish();
    }
}
