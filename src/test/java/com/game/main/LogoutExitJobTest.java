/*
 * Logs alice in, then logs her out, and checks that the next doLogin shows her history entry
 * without sending anything to Unity. It then closes that page and runs doExit under a
 * SecurityManager whose checkExit throws ExitRefused. The status passed to System.exit is
 * recovered from that exception, and the activity must be finishing.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import java.security.Permission;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.unity3d.player.UnityPlayer;

import host.HostSession;

/** Issue 6: doLogout → OnLogout and the next doLogin asks again; doExit → the exit callback. */
@RunWith(RobolectricTestRunner.class)
public class LogoutExitJobTest {

    /** Refuses System.exit so the test JVM lives on, keeping the status asked for. */
    static final class ExitRefused extends SecurityException {
        /**
         * The code passed to System.exit, read back after the refused call unwinds.
         */
        final int status;

        ExitRefused(int status) {
            this.status = status;
        }
    }

    @Test
    public void logoutAsksAgainAndExitEndsTheGame() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            Jobs.login(host);
            host.exec("doLogout 100001");
            assertEquals("COMMAND", HostSession.lastMessage("OnLogout"));
            // The message count taken here must be unchanged after doLogin, proving that opening
            // the history page sends the game nothing.
            int sent = UnityPlayer.messages.size();
            host.exec("doLogin cb");
            assertEquals("alice", ((TextView) host.find("tv_record_account")).getText().toString());
            assertEquals(sent, UnityPlayer.messages.size());
            host.exec("tap lyLoginHistory_closeIv");

            // -1 remains if no exit was attempted, which fails the later check for status 0.
            int status = -1;
            // checkPermission is left empty so other permission checks, including removing this
            // manager later, pass; only checkExit throws.
            System.setSecurityManager(new SecurityManager() {
                @Override public void checkPermission(Permission perm) { }
                @Override public void checkExit(int code) { throw new ExitRefused(code); }
            });
            try {
                host.exec("doExit 100001");
            } catch (java.lang.reflect.InvocationTargetException e) {
                status = ((ExitRefused) e.getCause()).status;
            } finally {
                // The manager is removed in finally, whatever happened, so later code in this JVM
                // can exit normally.
                System.setSecurityManager(null);
            }
            assertEquals(0, status);
            assertTrue(host.activity.isFinishing());
        }
    }
}
