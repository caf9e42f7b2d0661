/*
 * Part of the start command (a stand-in for the Android device): the Robolectric sandbox in which
 * HostSession runs the app. Started by Start through JUnit; it is not one of the tests.
 */
package host;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {
    @Test
    public void run() throws Exception {
        String script = System.getProperty("host.script");
        try (HostSession session = new HostSession(System.out);
             BufferedReader input = new BufferedReader(script != null ? new FileReader(script)
                 : new InputStreamReader(System.in))) {
            String line;
            while ((line = input.readLine()) != null) {
                session.exec(line);
            }
        }
    }
}
