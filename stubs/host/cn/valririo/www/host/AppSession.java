/*
 * The host's run of the app for the start command (not a test): starts the stand-in cloud server, points the app's
 * API host setting at it, launches the launcher and runs the steps read from the file named by the system property
 * "steps" (or standard input), printing the foreground screen and its texts after each step; at the end, what the
 * printers received.
 */
package cn.valririo.www.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppSession {
    private static final Charset GBK = Charset.forName("GBK");

    @Test
    public void run() throws Exception {
        CloudServer server = new CloudServer();
        server.start(0);
        HostSettings.pointAt(server);
        HostSettings.forStartCommand();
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
                        if (!driver.step(line)) System.out.println("-- unknown step (tap, type, keys, back, wait, shot, press, restart, set, push, network on|off)");
                    } catch (RuntimeException e) {
                        System.out.println("-- " + e);
                    }
                    System.out.print(driver.describe());
                }
            }
        } finally {
            server.stop();
            printed();
        }
    }

    /** What the printers received during the run (their files go with the run): each file's path and text. */
    private static void printed() throws IOException {
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        List<File> printed = new ArrayList<>();
        File[] list = new File(files, "printer").listFiles();
        if (list != null) {
            Arrays.sort(list);
            printed.addAll(Arrays.asList(list));
        }
        File serial = new File(files, "serial/ttySerialPrinter");
        if (serial.length() > 0) printed.add(serial);
        for (File f : printed) {
            System.out.println("== printed to " + f + ":");
            System.out.println(text(Files.readAllBytes(f.toPath())));
        }
    }

    /** The text of ESC/POS bytes (GBK): commands left out, a barcode shown as [barcode …], a label's end as a rule. */
    private static String text(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b == 0x1B && i + 1 < data.length) {
                i += data[i + 1] == '@' ? 1 : data[i + 1] == 'p' ? 4 : 2; // ESC @; ESC p m t1 t2; ESC x n
            } else if (b == 0x1D && i + 1 < data.length && data[i + 1] == 'k') {
                int n = i + 3 < data.length ? data[i + 3] & 0xff : 0; // GS k m n {B data (CODE128)
                String code = new String(Arrays.copyOfRange(data, Math.min(i + 6, data.length), Math.min(i + 4 + n, data.length)), GBK);
                out.writeBytes(("[barcode " + code + "]").getBytes(GBK));
                i += 3 + n;
            } else if (b == 0x1D) {
                i += 2; // GS x n
            } else if (b == 0x0C) {
                out.writeBytes("\n----\n".getBytes());
            } else if (b >= 0x20 || b == '\n') {
                out.write(b);
            }
        }
        return new String(out.toByteArray(), GBK);
    }
}
