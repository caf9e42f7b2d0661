package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import host.HostSession;

/** Steps the forgotten-password tests share. */
final class PasswordLogins {
    private PasswordLogins() {}

    /**
     * The old password is refused, then the new one logs in, each typed on the account page that
     * {@code open} leads to from the login page shown (the refused page closes, so the game asks
     * again and the saved entry's page offers the other logins).
     */
    static void oldRefusedNewAccepted(HostSession host, String user, String oldPwd, String newPwd, String... open)
            throws Exception {
        for (String step : open) host.exec(step);
        host.exec("type ds_login_account_input_account_et " + user);
        host.exec("type ds_login_account_input_pwd_et " + oldPwd);
        host.exec("tap ds_login_account_tv");
        assertEquals("wrong password", HostSession.toastText().toString());
        assertNull(HostSession.lastMessage("OnLogin"));
        host.exec("doLogin cb");
        host.exec("tap lyLoginHistory_other_Tv");
        for (String step : open) host.exec(step);
        host.exec("type ds_login_account_input_account_et " + user);
        host.exec("type ds_login_account_input_pwd_et " + newPwd);
        host.exec("tap ds_login_account_tv");
        assertTrue(HostSession.lastMessage("OnLogin").startsWith("{\"msg\":\"success\""));
    }

    /** Taps the hub's way label with this text (the labels are built in code, without ids). */
    static void tapWay(HostSession host, int label) throws Exception {
        ViewGroup row = (ViewGroup) host.find("lyForgetPWDMain_type_ll");
        String text = host.activity.getString(label);
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) child.performClick();
        }
        host.settle();
    }
}
