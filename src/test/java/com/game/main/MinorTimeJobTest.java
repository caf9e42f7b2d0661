/*
 * Drives a forced real-name login from start to finish through the host session. Server settings
 * turn on real-name checks and give minors a few seconds of play. A password login opens the
 * real-name page, where two incomplete entries are refused with the invalid-ID toast and a minor's
 * valid ID then logs in. The test polls until the anti-addiction dialog shows zero time left and
 * confirms it, which logs the player out with reason NO_TIME.
 */
package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.time.Year;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/** Issue 8: forced real name; a minor by that record plays on a countdown and is logged out at zero. */
@RunWith(RobolectricTestRunner.class)
public class MinorTimeJobTest {
    @Test
    public void realNamePageChecksTheIdThenAMinorIsLoggedOutAtZero() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.exec("config force_realname 1");
            // Three seconds of daily play for a minor keeps the wait for the zero countdown short.
            host.exec("union minorDailySeconds 3");
            host.exec("union tips 2");
            host.exec("union interval 1");
            host.exec("union banStart " + Jobs.clock(-1));
            host.exec("union banEnd " + Jobs.clock(1));
            host.exec("account kid secret2");
            host.consentAndInit();
            Jobs.login(host, "kid", "secret2");
            // A first visit asks for the name; the retry text is for a record that failed.
            assertEquals(host.activity.getString(com.obrelin.login.R.string.login_ui_real_name_tips),
                ((android.widget.TextView) host.find("lyRealName_tips_tv")).getText().toString());
            String invalid = host.activity.getString(com.obrelin.login.R.string.login_ui_id_card_invalid);
            host.exec("type lyRealName_name_et Kid");
            host.exec("tap lyRealName_submit_tv");
            assertEquals(invalid, HostSession.toastText().toString());
            // A partial ID number, with the name already filled in, still gets the same invalid
            // toast as the empty field before it.
            host.exec("type lyRealName_idCard_et 1101011990");
            host.exec("tap lyRealName_submit_tv");
            assertEquals(invalid, HostSession.toastText().toString());
            // Jobs.idNumber builds the number from a year twelve years before now, and the record
            // is taken as a minor's.
            host.exec("type lyRealName_idCard_et " + Jobs.idNumber(Year.now().getValue() - 12));
            host.exec("tap lyRealName_submit_tv");
            assertTrue(Jobs.onLogin(host).startsWith("{\"msg\":\"success\""));
            // The dialog text at zero is this resource with its XX placeholder set to 0, and
            // Jobs.until polls until the shown dialog message matches it.
            String over = host.activity.getString(com.talletra.sdk.common.R.string.antiaddiction_timeLeft).replace("XX", "0");
            Jobs.until(host, () -> over.equals(Jobs.dialogMessage(host)));
            host.exec("tap button1");
            assertEquals("NO_TIME", HostSession.lastMessage("OnLogout"));
        }
    }
}
