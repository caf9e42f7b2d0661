/*
 * Relaunches the app in a fresh process, or shows a standby page whose button starts the manual
 * account entry. The static open path starts this activity in a new, cleared task and packs a new
 * Binder plus the caller's pid. onCreate kills that old process only on a first create, only when
 * the binder still reports alive, and only when the pid is not its own. In restart mode it waits
 * 500 ms and then starts the package's launch intent. In standby mode it stays on a
 * logo-and-button page. Either launch clears the task and finishes this activity.
 */
package com.game.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cipaishe.syrador.R;

public final class GameRestartActivity extends Activity {

    /**
     * Class name that the standby button starts with setClassName in this app's package.
     */
    public static final String MANUAL_ENTRY =
            "com.game.main.ManualAccountLogin";
    /**
     * Boolean extra key that GameActivity.onCreate reads and removes to decide whether a launch is
     * a manual account login.
     */
    public static final String MANUAL_LOGIN =
            "tc.account.manualLogin";
    private static final String OLD_PROCESS =
            "tc.restart.oldProcess";
    private static final String OLD_PID =
            "tc.restart.oldPid";
    private static final String STANDBY =
            "tc.restart.standby";

    public static void restart(Activity activity) {
        open(activity, false);
    }

    public static void showAccountStandby(Activity activity) {
        open(activity, true);
    }

    private static void open(
            Activity activity,
            boolean standby) {
        // Fails at once on the caller's thread instead of inside the posted task.
        if (activity == null) {
            throw new IllegalArgumentException("activity");
        }
        activity.runOnUiThread(() -> {
            Intent intent = new Intent(
                    activity,
                    GameRestartActivity.class);
            Bundle process = new Bundle();
            // The Binder is a liveness token: a proxy of it received in another process reports
            // isBinderAlive false once the creating process has died, so a reused pid is not
            // killed.
            process.putBinder(OLD_PROCESS, new Binder());
            process.putInt(OLD_PID, Process.myPid());
            intent.putExtras(process);
            intent.putExtra(STANDBY, standby);
            // NEW_TASK with CLEAR_TASK removes the caller's activities from the task, leaving this
            // activity alone in it.
            intent.addFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        boolean standby = intent.getBooleanExtra(STANDBY, false);
        // The page is built before the kill step, so standby mode has content even though it
        // returns early below.
        if (standby) showStandbyPage();
        int oldPid = intent.getIntExtra(OLD_PID, -1);
        Bundle process = intent.getExtras();
        IBinder oldProcess = process == null
                ? null
                : process.getBinder(OLD_PROCESS);
        // Removed so a recreated instance cannot reuse them; together with the savedInstanceState
        // check, the kill runs at most once.
        intent.removeExtra(OLD_PID);
        intent.removeExtra(OLD_PROCESS);
        // Kill the previous process only if its binder is still alive.
        if (savedInstanceState == null &&
                oldProcess != null &&
                oldProcess.isBinderAlive() &&
                oldPid > 0 &&
                oldPid != Process.myPid()) {
            Process.killProcess(oldPid);
        }
        if (standby) return;
        Intent launchIntent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        // With no launcher entry for the package there is nothing to relaunch, so the activity
        // just closes.
        if (launchIntent == null) {
            finish();
            return;
        }
        // The relaunch is skipped if the activity has started finishing or been destroyed during
        // the 500 ms wait.
        new Handler(Looper.getMainLooper()).postDelayed(
                () -> {
                    if (!isFinishing() && !isDestroyed()) {
                        launchGame(launchIntent);
                    }
                },
                500);
    }

    private void showStandbyPage() {
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setGravity(Gravity.CENTER);
        ImageView logo = new ImageView(this);
        logo.setImageResource(getApplicationInfo().icon);
        // Converts 96 dp to pixels; at density 3.0 the logo is 288 px square and the button's top
        // margin is 96 px.
        int size = Math.round(
                96 * getResources().getDisplayMetrics().density);
        page.addView(logo, size, size);
        Button start = new Button(this);
        start.setText(R.string.tc_account_start);
        LinearLayout.LayoutParams buttonLayout =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonLayout.topMargin = size / 3;
        page.addView(start, buttonLayout);
        start.setOnClickListener(view -> {
            // Disabled at once so repeated taps cannot start the entry twice before finish takes
            // effect.
            start.setEnabled(false);
            launchGame(new Intent()
                    .setClassName(this, MANUAL_ENTRY));
        });
        setContentView(page);
    }

    private void launchGame(Intent intent) {
        // Clears the task so the restart page does not stay beneath the game; finish then ends
        // this instance.
        intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
