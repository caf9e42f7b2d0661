/*
 * Tests GameRestartActivity's two openers from a bare Activity on the game's side. restart kills
 * the process it was opened from and relaunches the package's launcher after a delay. Account
 * standby waits for a Start button that goes through ManualAccountLogin to the launcher. setUp
 * gives the package a MAIN/LAUNCHER activity for those launches to target. opened() runs an opener
 * and checks that it started GameRestartActivity in a new, cleared task.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameRestartActivityTest {
    /**
     * Flags are compared after masking with this pair, so any other flags the code adds do not
     * fail the checks.
     */
    private static final int NEW_CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
    private Activity game;
    private ComponentName launcher;

    @Before
    public void setUp() {
        // The shadow of this plain activity records the activities it starts, which is how
        // opened() reads the opener's intent.
        game = Robolectric.buildActivity(Activity.class).setup().get();
        // The launcher activity comes with another issue; a stand-in entry gives the package one.
        launcher = new ComponentName(game, "com.game.main.Launcher");
        ShadowPackageManager packages = shadowOf(game.getPackageManager());
        packages.addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // With the category added, the filter matches MAIN plus LAUNCHER, and every relaunch in
        // these tests is expected to target this component.
        packages.addIntentFilterForActivity(launcher, filter);
    }

    /** Runs the opener on the game's side and returns the page it started. */
    private Intent opened(boolean standby) {
        if (standby) GameRestartActivity.showAccountStandby(game);
        else GameRestartActivity.restart(game);
        // getNextStartedActivity removes the intent it returns, so each later call sees only
        // activities started after it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GameRestartActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(NEW_CLEAR_TASK, intent.getFlags() & NEW_CLEAR_TASK);
        return intent;
    }

    @Test
    public void restartKillsOldProcessThenLaunchesGame() {
        // The game side runs as pid 4100, and the page is built under 4200, so the kill check
        // proves the page killed the pid it was opened from, not its own.
        ShadowProcess.setPid(4100);
        Intent intent = opened(false);
        // The page runs in its own process (":restart").
        ShadowProcess.setPid(4200);
        GameRestartActivity page = Robolectric.buildActivity(GameRestartActivity.class, intent).setup().get();
        assertTrue(ShadowProcess.wasKilled(4100));
        // Nothing has been launched at creation: the relaunch waits on the main looper, which the
        // next step advances by 500 ms.
        assertNull(shadowOf(page).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Intent launch = shadowOf(page).getNextStartedActivity();
        assertEquals(launcher, launch.getComponent());
        assertEquals(NEW_CLEAR_TASK, launch.getFlags() & NEW_CLEAR_TASK);
        assertTrue(page.isFinishing());
    }

    @Test
    public void standbyButtonStartsManualLoginWhichLaunchesGame() {
        GameRestartActivity page = Robolectric.buildActivity(GameRestartActivity.class, opened(true)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(shadowOf(page).getNextStartedActivity());
        assertFalse(page.isFinishing());
        // The page's views are built in code: a LinearLayout under the content view holding an
        // image and then the Start button, found here by index.
        LinearLayout root = (LinearLayout) ((android.view.ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(root.getChildAt(0) instanceof ImageView);
        Button start = (Button) root.getChildAt(1);
        assertEquals("Start", start.getText().toString());

        start.performClick();
        // Right after the click the button is disabled and the page is finishing.
        assertFalse(start.isEnabled());
        assertTrue(page.isFinishing());
        Intent manual = shadowOf(page).getNextStartedActivity();
        assertEquals(ManualAccountLogin.class.getName(), manual.getComponent().getClassName());
        assertEquals(NEW_CLEAR_TASK, manual.getFlags() & NEW_CLEAR_TASK);

        // Only create is run, because ManualAccountLogin starts the launch and finishes within it;
        // the launch carries MANUAL_LOGIN set to true.
        ManualAccountLogin entry = Robolectric.buildActivity(ManualAccountLogin.class, manual).create().get();
        Intent launch = shadowOf(entry).getNextStartedActivity();
        assertEquals(launcher, launch.getComponent());
        assertTrue(launch.getBooleanExtra(GameRestartActivity.MANUAL_LOGIN, false));
        assertEquals(NEW_CLEAR_TASK, launch.getFlags() & NEW_CLEAR_TASK);
        assertTrue(entry.isFinishing());
    }
}
