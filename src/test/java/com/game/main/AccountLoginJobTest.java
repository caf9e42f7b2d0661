package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.unity3d.player.UnityPlayer;

import host.HostSession;

/** Issue 6: doLogin → account and password → OnLogin success; the game's follow-up calls are accepted. */
@RunWith(RobolectricTestRunner.class)
public class AccountLoginJobTest {

    /** Starts the app and logs in on the account screen, as the player does. */
    static HostSession logIn(HostSession host, String user, String password) throws Exception {
        host.exec("account " + user + " " + password);
        host.consentAndInit();
        host.exec("doLogin cb");
        host.exec("type ds_login_account_input_account_et " + user);
        host.exec("type ds_login_account_input_pwd_et " + password);
        host.exec("tap ds_login_account_tv");
        return host;
    }

    static String session() {
        String login = HostSession.lastMessage("OnLogin");
        assertTrue(login, login.matches("\\{\"msg\":\"success\",\"content\":\"[^\"]+\"}"));
        return login;
    }

    @Test
    public void accountAndPasswordReachTheGame() throws Exception {
        try (HostSession host = logIn(new HostSession(System.out), "alice", "secret1")) {
            session();
            int sent = UnityPlayer.messages.size();
            host.exec("doLoginSuccess s1|tok|100001");
            host.exec("doReportUserInfo {\"roleId\":\"r1\",\"roleName\":\"Ann\",\"serverId\":\"s1\",\"roleLevel\":\"3\"}");
            assertEquals(sent, UnityPlayer.messages.size());
        }
    }
}
