/*
 * Gates the AIHelp support SDK behind a stored privacy consent and tracks its lifecycle in a
 * single state value. initialize checks consent, moves to the main thread, registers an
 * initialization listener and starts the SDK, and the listener then moves the state to READY or
 * FAILED. The login, updateNickname and logout calls only record the requested identity under
 * identityLock and bump a revision counter. flushPendingLogin later applies that identity to the
 * SDK on the UI thread once the state is READY, and open re-applies it and shows support only when
 * the SDK session matches the request.
 */
package com.syrador.official.support;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import net.aihelp.config.LoginConfig;
import net.aihelp.config.UserConfig;
import net.aihelp.event.Acknowledgment;
import net.aihelp.event.AsyncEventListener;
import net.aihelp.event.EventType;
import net.aihelp.init.AIHelpSupport;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps AIHelp behind the game's own privacy consent so it never initializes,
 * logs in, or displays anything before the player accepts the policy.
 */
public final class SyraDorAIHelp {
    private static final String TAG = "TCAIHelp";
    /**
     * Lifecycle values returned by initialize and getState; only READY allows SDK login, logout or
     * show.
     */
    private static final int DISABLED = 0, CONSENT_REQUIRED = 1, INITIALIZING = 2, READY = 3, FAILED = 4;
    /**
     * Volatile so the public calls, which read it outside any lock, see changes made on the UI
     * thread.
     */
    private static volatile int state = DISABLED;
    /**
     * pendingIdentity is what callers last requested; activeIdentity is what was last applied to
     * the SDK without an exception. Both are guarded by identityLock.
     */
    private static SupportIdentity pendingIdentity, activeIdentity;
    /**
     * Incremented on every identity change so a queued logout can tell that a newer request
     * arrived after it.
     */
    private static long identityRevision;
    private static final Object identityLock = new Object();

    /**
     * Maps null to an empty string, so identity fields are never null and can be compared with
     * equals.
     */
    private static String clean(String value) { return value == null ? "" : value.trim(); }

    private SyraDorAIHelp() {}

    /**
     * Consent requires both the agree flag to equal 1 and a stored policy version, the one that
     * SyraDorPrivacyConsentDialog.saveConsent recorded; a null context counts as no consent.
     */
    private static boolean hasConsent(Context context) {
        if (context == null) return false;
        SharedPreferences preferences = context.getApplicationContext()
            .getSharedPreferences("__privacy__", Context.MODE_PRIVATE);
        return preferences.getInt("__privacy_agree__", 0) == 1
            && !preferences.getString("__privacy_policy_version__", "").isEmpty();
    }

    public static boolean isConfigured() { return true; }

    public static synchronized int initialize(final Activity activity) {
        if (!isConfigured()) { state = DISABLED; return state; }
        // Consent is checked before the READY shortcut, so a revoked consent sets the state to
        // CONSENT_REQUIRED even after a successful start.
        if (!hasConsent(activity)) { state = CONSENT_REQUIRED; return state; }
        if (state == READY || state == INITIALIZING) return state;
        if (activity == null) return CONSENT_REQUIRED;
        // Off the main thread, the call reposts itself to the UI thread and reports INITIALIZING
        // without changing the state.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread(() -> initialize(activity));
            return INITIALIZING;
        }
        try {
            state = INITIALIZING;
            // The listener is registered before initialize is called so the SDK's completion event
            // cannot be missed.
            AIHelpSupport.registerAsyncEventListener(EventType.INITIALIZATION, new AsyncEventListener() {
                @Override
                public void onAsyncEventReceived(String eventData, Acknowledgment acknowledgment) {
                    boolean ready = false;
                    // A missing, unparsable or false isSuccess flag counts as failure.
                    try { ready = new JSONObject(eventData).optBoolean("isSuccess", false); }
                    catch (Exception ignored) {}
                    final boolean result = ready;
                    activity.runOnUiThread(() -> {
                        state = result ? READY : FAILED;
                        Log.i(TAG, "initialization " + (result ? "ready" : "failed"));
                        // Applies any login that callers recorded while the SDK was still
                        // INITIALIZING.
                        if (result) flushPendingLogin();
                    });
                }
            });
            AIHelpSupport.initialize(activity.getApplicationContext(),
                "support-domain.example",
                "YOUR_AIHELP_APP_ID", "zh-CN");
        } catch (RuntimeException | LinkageError error) {
            state = FAILED;
            Log.e(TAG, "initialize failed: " + error.getClass().getSimpleName());
        }
        return state;
    }

    public static int getState() { return state; }

    public static boolean login(String localUniqueId) {
        return login(localUniqueId, "", "");
    }

    public static boolean login(String localUniqueId, String channelId, String openId) {
        if (!isConfigured() || localUniqueId == null || localUniqueId.trim().isEmpty()) return false;
        int currentState = state;
        // Logins are accepted during INITIALIZING and stored, then applied once the listener
        // reports READY.
        if (currentState != READY && currentState != INITIALIZING) return false;
        final String playerId = clean(localUniqueId);
        synchronized (identityLock) {
            // Keep the known nickname when the same player logs in again.
            String nickname = pendingIdentity != null && playerId.equals(pendingIdentity.playerId)
                ? pendingIdentity.nickname : "";
            pendingIdentity = new SupportIdentity(
                playerId, channelId, openId, nickname);
            ++identityRevision;
        }
        onUiThread(SyraDorAIHelp::flushPendingLogin);
        return true;
    }

    /**
     * The given nickname replaces any earlier one; the SupportIdentity constructor trims all
     * fields.
     */
    public static boolean login(String localUniqueId, String channelId, String openId,
        String nickname) {
        if (!isConfigured() || localUniqueId == null || localUniqueId.trim().isEmpty()) return false;
        int currentState = state;
        if (currentState != READY && currentState != INITIALIZING) return false;
        synchronized (identityLock) {
            pendingIdentity = new SupportIdentity(
                localUniqueId, channelId, openId, nickname);
            ++identityRevision;
        }
        onUiThread(SyraDorAIHelp::flushPendingLogin);
        return true;
    }

    public static boolean updateNickname(String localUniqueId, String nickname) {
        if (!isConfigured() || localUniqueId == null || localUniqueId.trim().isEmpty()) return false;
        int currentState = state;
        if (currentState != READY && currentState != INITIALIZING) return false;
        final String playerId = clean(localUniqueId);
        final String displayName = clean(nickname);
        if (displayName.isEmpty()) return false;
        synchronized (identityLock) {
            // Only renames the player already requested; it returns false when no login is pending
            // or the ids differ.
            if (pendingIdentity == null || !playerId.equals(pendingIdentity.playerId)) return false;
            pendingIdentity = new SupportIdentity(
                pendingIdentity.playerId, pendingIdentity.channelUid,
                pendingIdentity.openid, displayName);
            ++identityRevision;
        }
        onUiThread(SyraDorAIHelp::flushPendingLogin);
        return true;
    }

    /**
     * If the player is unchanged, the user info is updated in place; otherwise any previous SDK
     * user is logged out first and the new one is logged in. activeIdentity is set only when no
     * exception occurs, so a failed attempt is retried on the next flush.
     */
    private static void flushPendingLogin() {
        synchronized (identityLock) {
        if (state != READY || pendingIdentity == null) return;
        SupportIdentity identity = pendingIdentity;
        // Skips the SDK when nothing has changed since the last successful flush.
        if (identity.matches(activeIdentity)) return;
        try {
            UserConfig config = identity.userConfig();
            if (activeIdentity != null && identity.playerId.equals(activeIdentity.playerId)) {
                AIHelpSupport.updateUserInfo(config);
            } else {
                if (activeIdentity != null) {
                    AIHelpSupport.logout();
                    activeIdentity = null;
                }
                AIHelpSupport.login(new LoginConfig.Builder()
                    .setUserId(identity.playerId).setUserConfig(config).build());
            }
            activeIdentity = identity;
        } catch (RuntimeException | LinkageError | JSONException error) {
            Log.e(TAG, "login failed: " + error.getClass().getSimpleName());
        }
        }
    }

    public static void logout() {
        final long revision;
        synchronized (identityLock) {
            pendingIdentity = null;
            // The revision is captured here; for example, if a login moves the counter from 5 to 6
            // before the queued task runs, the task sees 6 != 5 and skips the SDK logout.
            revision = ++identityRevision;
        }
        onUiThread(() -> {
            synchronized (identityLock) {
            if (revision != identityRevision || state != READY) return;
            try { AIHelpSupport.logout(); activeIdentity = null; }
            catch (RuntimeException | LinkageError error) {
                Log.e(TAG, "logout failed: " + error.getClass().getSimpleName());
            }
            }
        });
    }

    /**
     * Returning true only means the request was queued, not that the support view appeared.
     */
    public static boolean open() {
        if (!isConfigured() || state != READY) return false;
        onUiThread(() -> {
            synchronized (identityLock) {
                // Re-apply the pending identity at click time before showing.
                flushPendingLogin();
                SupportIdentity identity = pendingIdentity;
                // Support is shown only when the SDK session equals the current request, which
                // excludes a logged-out or failed identity.
                if (identity == null || !identity.matches(activeIdentity)) {
                    Log.w(TAG, "show rejected: support identity unavailable");
                    return;
                }
                try {
                    if (!AIHelpSupport.show("E001")) Log.w(TAG, "show rejected");
                } catch (RuntimeException | LinkageError error) {
                    Log.e(TAG, "show failed: " + error.getClass().getSimpleName());
                }
            }
        });
        return true;
    }

    private static void onUiThread(Runnable action) {
        Activity activity = UnityPlayer.currentActivity;
        // With no current Unity activity, the action is dropped without a log message.
        if (activity != null) activity.runOnUiThread(action);
    }

    private static final class SupportIdentity {
        final String playerId, channelUid, openid, nickname;

        SupportIdentity(String playerId, String channelUid, String openid, String nickname) {
            this.playerId = clean(playerId);
            this.channelUid = clean(channelUid);
            this.openid = clean(openid);
            this.nickname = clean(nickname);
        }

        /**
         * All four trimmed fields must be equal; null never matches.
         */
        boolean matches(SupportIdentity other) {
            return other != null && playerId.equals(other.playerId)
                && channelUid.equals(other.channelUid)
                && openid.equals(other.openid)
                && nickname.equals(other.nickname);
        }

        UserConfig userConfig() throws JSONException {
            String custom = new JSONObject()
                .put("openid", openid).put("channelUid", channelUid).toString();
            // The display name falls back from nickname to channelUid to playerId; for example, an
            // empty nickname with channelUid "c9" shows "c9".
            String displayName = !nickname.isEmpty() ? nickname
                : (!channelUid.isEmpty() ? channelUid : playerId);
            return new UserConfig.Builder().setUserName(displayName)
                .setCustomData(custom).build();
        }
    }
}
