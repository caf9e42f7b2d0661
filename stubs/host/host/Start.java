/*
 * The start command's entry (a stand-in for the Android device and the Unity engine): runs the
 * app's launcher activity under Robolectric as the Android host, with the backend stand-in, and
 * reads commands one per line from the file named as its argument, or from standard input. See
 * HostSession for the commands.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;


public final class Start {
    private Start() {}

    public static void main(String[] args) {
        // HostRun runs in Robolectric's own class loader, so the script is handed over by name.
        if (args.length > 0) System.setProperty("host.script", args[0]);
        Result result = new JUnitCore().run(HostRun.class);
        result.getFailures().forEach(failure -> System.out.println("host: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
