/*
 * Stand-in for what the sign-in stand-ins (stubs/) would learn from the device and the services:
 * this machine's phone number (the carrier SIM) and the account each third-party service is
 * signed in with. Read from assets/standin_accounts.properties; a system property
 * "standin.KEY" overrides a key (the start command and tests).
 */
package standin;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

public final class StandInAccounts {
    private static final String FILE = "standin_accounts.properties";

    private StandInAccounts() {
    }

    /** The value for key, or "" when neither the property nor the file sets it. */
    public static String get(Context context, String key) {
        String value = System.getProperty("standin." + key);
        if (value == null && context != null) {
            Properties props = new Properties();
            try (InputStream in = context.getApplicationContext().getAssets().open(FILE)) {
                props.load(in);
            } catch (Exception ignored) {
                // no settings file: nothing set
            }
            value = props.getProperty(key);
        }
        return value == null ? "" : value.trim();
    }
}
