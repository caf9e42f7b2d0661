/*
 * Stand-in for the AIHelp support SDK (net.aihelp.init.AIHelpSupport), which no registry serves.
 * It keeps the SDK's state here: initialize reports INITIALIZATION to the registered listener from
 * a background thread (as the SDK does), login/updateUserInfo/logout keep the current user, and
 * show opens a plain support screen for an entrance id on the Unity activity.
 */
package net.aihelp.init;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.unity3d.player.UnityPlayer;

import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;

import java.util.EnumMap;
import java.util.Map;

public final class AIHelpSupport {
    private static final Map<EventType, AsyncEventListener> listeners = new EnumMap<>(EventType.class);
    private static boolean initialized;
    /** The logged-in user id, or null; and the user's data. */
    public static String userId;
    public static UserConfig userConfig;
    /** The entrance id last shown, or null. */
    public static String shownEntrance;

    private AIHelpSupport() {}

    public static synchronized void registerAsyncEventListener(EventType type, AsyncEventListener listener) {
        listeners.put(type, listener);
    }

    public static void initialize(Context context, String domain, String appId, String language) {
        final boolean ok = context != null && domain != null && !domain.isEmpty()
            && appId != null && !appId.isEmpty();
        initialized = ok;
        final AsyncEventListener listener;
        synchronized (AIHelpSupport.class) { listener = listeners.get(EventType.INITIALIZATION); }
        if (listener == null) return;
        new Thread(() -> listener.onAsyncEventReceived("{\"isSuccess\":" + ok + "}", data -> { }),
            "aihelp-init").start();
    }

    public static void login(LoginConfig config) {
        userId = config.userId;
        userConfig = config.userConfig;
    }

    public static void updateUserInfo(UserConfig config) {
        userConfig = config;
    }

    public static void logout() {
        userId = null;
        userConfig = null;
    }

    public static boolean show(String entranceId) {
        Activity activity = UnityPlayer.currentActivity;
        if (!initialized || activity == null) return false;
        shownEntrance = entranceId;
        String name = userConfig != null ? userConfig.userName : "";
        new AlertDialog.Builder(activity)
            .setTitle("Support " + entranceId)
            .setMessage(userId == null ? "Not signed in" : "Signed in as " + name + " (" + userId + ")")
            .setPositiveButton(android.R.string.ok, null)
            .show();
        return true;
    }
}
