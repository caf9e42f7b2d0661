package com.game.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import com.unity3d.player.UnityPlayer;

import backend.AccountRoutes;
import backend.UnionRoutes;
import host.HostSession;

/** Steps the job tests share (and PlayTimerTest's play window). */
public final class Jobs {
    static final String PAY = "doPay {\"amount\":\"6\",\"orderId\":\"o1\",\"userId\":\"r1\",\"productName\":\"gems\",\"productId\":\"p1\"}";
    /** The provider icons of the login screen after the guest one, in its order. */
    static final List<String> PROVIDERS = Arrays.asList("google", "facebook", "x", "line", "google_play", "wx");

    private Jobs() {
    }

    /** Taps the account page's guest icon: the first of its login-type icons (they have no ids). */
    static void tapGuest(HostSession host) throws Exception {
        host.exec("tap ll_login_type 0");
        host.find("tv_guest_id");
    }

    /** Enters the game as a new device guest from the login page; returns the guest's uid. */
    static String guestLogin(HostSession host) throws Exception {
        host.exec("doLogin cb");
        tapGuest(host);
        host.exec("tap join_game");
        return uidOfNextLogin(host);
    }

    /**
     * Sets the upgrade's password and finishes it: the guest's own account logs in. Then logs out
     * and opens the account page from the login page's saved entry.
     */
    static void finishUpgrade(HostSession host, String guestUid, String password) throws Exception {
        host.exec("type ilong_reg_pwd " + password);
        host.exec("type ilong_reg_pwd_check " + password);
        clearMessages();
        host.exec("tap ilong_onkey_regist_finished");
        assertEquals(guestUid, uidOfNextLogin(host));
        host.exec("doLogout u1");
        clearMessages();
        host.exec("doLogin cb");
        host.exec("tap lyLoginHistory_other_Tv");
    }

    /** Cancels the logged-in account in the user center, which logs it out. */
    static void cancelAccount(HostSession host) throws Exception {
        host.exec("showUserCenter u1");
        host.exec("taptext Account security");
        host.exec("taptext Account cancellation");
        host.exec("tap lyCenter_cancelConfirm_tv");
        assertEquals("COMMAND", HostSession.lastMessage("OnLogout"));
    }

    /** Taps the provider's icon on the login screen (the icons have no id names). */
    static void tapProvider(HostSession host, String channel) throws Exception {
        host.exec("tap ll_login_type " + (1 + PROVIDERS.indexOf(channel)));
    }

    /** Consent, init and alice's login through the login screen; returns her uid. */
    static String login(HostSession host) throws Exception {
        String uid = AccountRoutes.of(host.backend).createAccount("alice", "secret1").uid;
        host.consentAndInit();
        login(host, "alice", "secret1");
        assertTrue(HostSession.lastMessage("OnLogin").startsWith("{\"msg\":\"success\""));
        return uid;
    }

    /** Password login on the account page. */
    static void login(HostSession host, String user, String password) throws Exception {
        host.exec("doLogin cb");
        enter(host, user, password);
    }

    /** Types the account and password on the shown account page and taps enter. */
    static void enter(HostSession host, String user, String password) throws Exception {
        host.exec("type ds_login_account_input_account_et " + user);
        host.exec("type ds_login_account_input_pwd_et " + password);
        host.exec("tap ds_login_account_tv");
    }

    /** The last OnLogin, which must be a success with a session. */
    static String session() {
        String login = HostSession.lastMessage("OnLogin");
        assertTrue(login, login.matches("\\{\"msg\":\"success\",\"content\":\"[^\"]+\"}"));
        return login;
    }

    /** The account uid of the last OnLogin, which must be a success. */
    static String loggedInUid(HostSession host) throws Exception {
        JSONObject login = new JSONObject(HostSession.lastMessage("OnLogin"));
        assertEquals("success", login.getString("msg"));
        return UnionRoutes.of(host.backend).sessions.get(login.getString("content")).substring("oid_".length());
    }

    /** Waits for the next OnLogin and returns its account uid. */
    static String uidOfNextLogin(HostSession host) throws Exception {
        onLogin(host);
        return loggedInUid(host);
    }

    /** Forgets the messages sent to Unity so far. */
    static void clearMessages() {
        synchronized (UnityPlayer.messages) { UnityPlayer.messages.clear(); }
    }

    /**
     * The old password is refused, then the new one logs in, each typed on the account page that
     * {@code open} leads to from the login page shown (the refused page closes, so the game asks
     * again and the saved entry's page offers the other logins).
     */
    static void oldRefusedNewAccepted(HostSession host, String user, String oldPwd, String newPwd, String... open)
            throws Exception {
        for (String step : open) host.exec(step);
        enter(host, user, oldPwd);
        assertEquals("wrong password", HostSession.toastText().toString());
        assertNull(HostSession.lastMessage("OnLogin"));
        host.exec("doLogin cb");
        host.exec("tap lyLoginHistory_other_Tv");
        for (String step : open) host.exec(step);
        enter(host, user, newPwd);
        assertTrue(HostSession.lastMessage("OnLogin").startsWith("{\"msg\":\"success\""));
    }


    /** The shown texts under the view. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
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
    public static void playWindow(UnionRoutes union, int fromHours, int toHours) {
        union.banStart = clock(fromHours);
        union.banEnd = clock(toHours);
    }

    /** The time of day (HH:mm) that many hours from now. */
    static String clock(int hours) {
        Calendar now = Calendar.getInstance();
        return String.format("%02d:%02d", (now.get(Calendar.HOUR_OF_DAY) + hours + 24) % 24, now.get(Calendar.MINUTE));
    }

    /** The message of the top dialog, or "". */
    static String dialogMessage(HostSession host) {
        try {
            View message = host.shownView("message");
            return message == null ? "" : ((TextView) message).getText().toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** Waits for an OnLogin and returns it. */
    static String onLogin(HostSession host) throws Exception {
        until(host, () -> HostSession.lastMessage("OnLogin") != null);
        return HostSession.lastMessage("OnLogin");
    }

    static boolean shown(HostSession host, String id) {
        try {
            return host.shownView(id) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
