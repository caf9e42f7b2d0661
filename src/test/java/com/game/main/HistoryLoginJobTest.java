package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import host.HostSession;

/**
 * Issue 6: a second doLogin logs in from the history with the stored token; an entry the server
 * refuses (the account was cancelled in the user center) is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryLoginJobTest {

    private static View withText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the list row that shows this text (rows share their ids). */
    private static void tapRow(HostSession host, String text) throws Exception {
        View view = withText(host.topWindow(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        host.settle();
    }

    private static void enterFromHistory(HostSession host) throws Exception {
        assertEquals("WeChat", ((TextView) host.find("tv_record_account")).getText().toString());
        host.exec("wait 1000");   // the button ignores a second tap within 800 ms
        host.exec("tap lyLoginHistory_loginTv");
    }

    @Test
    public void historyLogsInWithTheTokenAndDropsARefusedEntry() throws Exception {
        try (HostSession host = new HostSession(System.out)) {
            host.exec("config config_enable_account_cancellation 1");
            host.consentAndInit();
            host.exec("doLogin cb");
            ViewGroup types = (ViewGroup) host.find("ll_login_type");
            types.getChildAt(types.getChildCount() - 1).performClick();   // WeChat: a login kept by token
            host.settle();
            host.exec("tap button1");
            String first = AccountLoginJobTest.session();
            host.exec("doLogin cb");
            enterFromHistory(host);
            String second = AccountLoginJobTest.session();
            assertNotEquals(first, second);

            host.exec("showUserCenter u1");
            tapRow(host, "Account security");
            tapRow(host, "Account cancellation");
            host.exec("tap lyCenter_cancelConfirm_tv");
            assertEquals("COMMAND", HostSession.lastMessage("OnLogout"));
            host.exec("doLogin cb");
            enterFromHistory(host);
            assertEquals("token invalid, please log in again", String.valueOf(HostSession.toastText()));
            assertEquals(second, HostSession.lastMessage("OnLogin"));
            host.exec("tap lyLoginHistory_closeIv");
            host.exec("doLogin cb");
            host.find("ds_login_account_input_account_et");   // no history left: the account screen asks
        }
    }
}
