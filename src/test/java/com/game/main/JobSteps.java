package com.game.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.UnionRoutes;
import host.HostSession;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/** Steps of the job tests that the start command's commands don't name. */
final class JobSteps {
    /** The provider icons of the login screen after the guest one, in its order. */
    static final List<String> PROVIDERS = Arrays.asList("google", "facebook", "x", "line", "google_play", "wx");

    private JobSteps() {
    }

    /** Taps the provider's icon on the login screen (the icons have no id names). */
    static void tapProvider(HostSession host, String channel) throws Exception {
        ((ViewGroup) host.find("ll_login_type")).getChildAt(1 + PROVIDERS.indexOf(channel)).performClick();
        host.settle();
    }

    /** Taps the list row showing that text (rows share their id names). */
    static void tapRow(HostSession host, String text) throws Exception {
        View view = withText(host.topWindow(), text);
        if (view == null) throw new IllegalArgumentException("no row " + text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
        host.settle();
    }

    static View withText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The account uid of the last OnLogin, which must be a success. */
    static String loggedInUid(HostSession host) throws Exception {
        JSONObject login = new JSONObject(HostSession.lastMessage("OnLogin"));
        assertEquals("success", login.getString("msg"));
        return UnionRoutes.of(host.backend).sessions.get(login.getString("content")).substring("oid_".length());
    }
}
