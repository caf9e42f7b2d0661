package com.game.main;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import backend.AccountRoutes;
import host.HostSession;

/** Steps the job tests share: a login through the login screen, taps by shown text. */
final class CenterPaySteps {
    private CenterPaySteps() {
    }

    /** Consent, init and alice's login through the login screen; returns her uid. */
    static String login(HostSession host) throws Exception {
        String uid = AccountRoutes.of(host.backend).createAccount("alice", "secret1").uid;
        host.consentAndInit();
        host.exec("doLogin cb");
        host.exec("type ds_login_account_input_account_et alice");
        host.exec("type ds_login_account_input_pwd_et secret1");
        host.exec("tap ds_login_account_tv");
        assertTrue(HostSession.lastMessage("OnLogin").startsWith("{\"msg\":\"success\""));
        return uid;
    }

    /** Taps the clickable view holding the shown text in the top window. */
    static void tapText(HostSession host, String text) throws Exception {
        View view = withText(host.topWindow(), text);
        while (!view.isClickable()) view = (View) view.getParent();
        view.performClick();
        host.settle();
    }

    private static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

}
