package com.game.main;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.unity3d.player.UnityPlayer;

import host.HostSession;

/** Issue 6: doLogin → account and password → OnLogin success; the game's follow-up calls are accepted. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginJobTest {

    @Test
    public void accountAndPasswordReachTheGame() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            Jobs.login(host);
            Jobs.session();
            // The game is left with its own window and the floating logo: the loading spinner closed.
            assertEquals(2, host.shownWindows().size());
            int sent = UnityPlayer.messages.size();
            host.exec("doLoginSuccess s1|tok|100001");
            host.exec("doReportUserInfo {\"roleId\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"s1\",\"roleLevel\":\"3\"}");
            assertEquals(sent, UnityPlayer.messages.size());
        }
    }
}
