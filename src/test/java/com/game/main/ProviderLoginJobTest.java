package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obrelin.base.common.BaseConstance;

import host.HostSession;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Issue 12: each provider's sign-in from doLogin, twice to the same account. */
@RunWith(RobolectricTestRunner.class)
public class ProviderLoginJobTest {
    private static String signIn(HostSession host, String channel) throws Exception {
        host.exec("doLogin cb");
        // After a first login the history page comes first
        if (HostSession.withText(host.topWindow(), "Other login methods") != null) host.exec("tap lyLoginHistory_other_Tv");
        Jobs.tapProvider(host, channel);
        host.exec("tap button1");
        String uid = Jobs.loggedInUid(host);
        assertEquals(2, host.shownWindows().size());   // the game and the floating logo
        // The account the server made for the service's user
        assertTrue(BaseConstance.userInfo.getName().startsWith(channel + "_"));
        host.exec("doLogout u1");
        return uid;
    }

    @Test
    public void eachProviderLogsInToItsAccountAndAgainToTheSameOne() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.consentAndInit();
            Set<String> uids = new HashSet<>();
            for (String channel : Jobs.PROVIDERS) {
                String uid = signIn(host, channel);
                assertEquals(channel, uid, signIn(host, channel));
                uids.add(uid);
            }
            assertEquals(Jobs.PROVIDERS.size(), uids.size());
        }
    }
}
