/*
 * The start command's entry (a stand-in for the Android device and the Unity engine): runs the
 * app's launcher activity under Robolectric as the Android host, with the backend stand-in, and
 * reads commands one per line from the file named as its argument, or from standard input. See
 * HostSession for the commands.
 */
package host;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class Start {
    static BufferedReader input;

    private Start() {}

    public static void main(String[] args) throws IOException {
        input = args.length > 0 ? new BufferedReader(new FileReader(args[0]))
            : new BufferedReader(new InputStreamReader(System.in));
        Result result = new JUnitCore().run(HostRun.class);
        result.getFailures().forEach(failure -> System.out.println("host: " + failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
