/*
 * The host's run of the app for the start command (not a test): starts the stand-in cloud server, points the app's
 * API host setting at it, launches the launcher and runs the steps read from the file named by the system property
 * "steps" (or standard input), printing the foreground screen and its texts after each step.
 */
package cn.valririo.www.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {

    @Test
    public void run() throws Exception {
        CloudServer server = new CloudServer();
        server.start(0);
        HostSettings.pointAt(server);
        AppDriver driver = new AppDriver();
        try {
            driver.launch();
            driver.waitFor(1500);
            System.out.print(driver.describe());
            String file = System.getProperty("steps", "");
            try (BufferedReader in = new BufferedReader(file.isEmpty() ? new InputStreamReader(System.in) : new FileReader(file))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
                    System.out.println("> " + line.trim());
                    try {
                        if (!driver.step(line)) System.out.println("-- unknown step (tap, type, keys, back, wait, shot)");
                    } catch (RuntimeException e) {
                        System.out.println("-- " + e);
                    }
                    System.out.print(driver.describe());
                }
            }
        } finally {
            server.stop();
        }
    }
}
