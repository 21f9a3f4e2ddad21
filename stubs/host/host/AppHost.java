/*
 * The start command's host: starts the backend stand-in, then has Robolectric launch the manifest's
 * launcher activity the way the system would, runs the app until the splash has moved on, prints
 * which activity shows and its texts, and writes a screenshot of it (target/start.png, or the path
 * in the system property host.screenshot).
 */
package host;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    public static void main(String[] args) throws Exception {
        BackendProcess.ensureStarted();
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host host = new Host();
        String splash = host.launch().getClass().getName();
        host.runUntil(() -> !host.top().getClass().getName().equals(splash), 15000);
        host.run(1500);
        System.out.println("Showing: " + host.top().getClass().getName());
        for (String text : host.texts()) {
            System.out.println("  " + text);
        }
        String png = System.getProperty("host.screenshot", "target/start.png");
        host.screenshot(png);
        System.out.println("Screenshot: " + png);
    }
}
