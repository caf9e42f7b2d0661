/*
 * Stand-in for the sign-in page a third-party sign-in service shows (its app, web page or Play
 * services screen): asks whether to continue as the service's stand-in account, then answers a
 * token for that account ("service:user:nonce", which the backend stand-in verifies) or a
 * cancel. Used by the service stand-ins in stubs/.
 */
package standin;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.UUID;

public final class StandInSignInPage {
    public interface Result {
        void onToken(String token);

        void onCancel();
    }

    private StandInSignInPage() {
    }

    /** Shows the page on activity; service names the token's issuer (e.g. "google"). */
    public static void show(Activity activity, String service, String title, Result result) {
        String user = StandInAccounts.get(activity, service + "_user");
        if (user.isEmpty()) user = service + "-user";
        String account = user;
        activity.runOnUiThread(() -> {
            boolean[] answered = {false};
            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage("Continue as " + account + "?")
                    .setPositiveButton("Continue", (d, w) -> {
                        answered[0] = true;
                        result.onToken(service + ":" + account + ":" + UUID.randomUUID());
                    })
                    .setNegativeButton("Cancel", (d, w) -> {
                        answered[0] = true;
                        result.onCancel();
                    })
                    .create();
            dialog.setOnDismissListener(d -> {
                if (!answered[0]) result.onCancel();
            });
            dialog.show();
        });
    }
}
