/*
 * Part of the start command (a stand-in for the Android device): the Robolectric sandbox in which
 * HostSession runs the app. Started by Start through JUnit; it is not one of the tests.
 */
package host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRun {
    @Test
    public void run() throws Exception {
        try (HostSession session = new HostSession(System.out)) {
            String line;
            while ((line = Start.input.readLine()) != null) {
                session.exec(line);
            }
        }
    }
}
