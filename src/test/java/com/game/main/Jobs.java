package com.game.main;

import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

import backend.UnionRoutes;
import host.HostSession;

/** Steps the issue-8 job tests share. */
final class Jobs {
    static final String PAY = "doPay {\"amount\":\"6\",\"orderId\":\"o1\",\"userId\":\"r1\",\"productName\":\"gems\",\"productId\":\"p1\"}";

    private Jobs() {
    }

    /** Taps the account page's guest icon: the first of its login-type icons (they have no ids). */
    static void tapGuest(HostSession host) throws Exception {
        ((ViewGroup) host.find("ll_login_type")).getChildAt(0).performClick();
        until(host, () -> shown(host, "tv_guest_id"));
    }

    /** Password login on the account page. */
    static void login(HostSession host, String user, String password) throws Exception {
        host.exec("doLogin cb");
        host.exec("type ds_login_account_input_account_et " + user);
        host.exec("type ds_login_account_input_pwd_et " + password);
        host.exec("tap ds_login_account_tv");
    }

    /** Lets real time pass (the play timers run on their own threads) until done, at most 20 s. */
    static void until(HostSession host, BooleanSupplier done) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
            host.settle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** An 18-character ID number of someone born in that year. */
    static String idNumber(int bornYear) {
        return "110101" + bornYear + "0101001X";
    }

    /** A minors' play window around the present time on the union stand-in. */
    static void playWindow(UnionRoutes union, int fromHours, int toHours) {
        Calendar now = Calendar.getInstance();
        union.banStart = String.format("%02d:%02d", (now.get(Calendar.HOUR_OF_DAY) + fromHours + 24) % 24, now.get(Calendar.MINUTE));
        union.banEnd = String.format("%02d:%02d", (now.get(Calendar.HOUR_OF_DAY) + toHours + 24) % 24, now.get(Calendar.MINUTE));
    }

    /** The message of the top dialog, or "". */
    static String dialogMessage(HostSession host) {
        try {
            return ((TextView) host.find("message")).getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Waits for the view with that id name (replies come on other threads). */
    static void await(HostSession host, String id) throws Exception {
        until(host, () -> shown(host, id));
    }

    /** Waits for an OnLogin and returns it. */
    static String onLogin(HostSession host) throws Exception {
        until(host, () -> HostSession.lastMessage("OnLogin") != null);
        return HostSession.lastMessage("OnLogin");
    }

    static boolean shown(HostSession host, String id) {
        try {
            host.find(id);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
