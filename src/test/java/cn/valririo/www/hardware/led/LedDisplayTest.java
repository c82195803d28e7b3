package cn.valririo.www.hardware.led;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductTagsActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.settings.SettingsStore;

import com.google.gson.JsonElement;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertTrue;

/** The LED customer display on its serial port shows the sale's total. */
@RunWith(RobolectricTestRunner.class)
public class LedDisplayTest {
    @Rule
    public HostRule host = new HostRule();

    @After
    public void closeTheDisplay() {
        LedHelper.clearLedDisplay();
        RamStatic.ledDisplay = null;
    }

    @Test
    public void saleTotalIsShownOnTheLedDisplay() throws Exception {
        // A shop account that sells (the master account does not).
        for (JsonElement account : host.server.table("shopAccounts")) account.getAsJsonObject().addProperty("isMaster", false);
        // The display's serial port (the serial stand-in opens the device path as a file), opened at the sign-in.
        File port = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ttyLedDisplay");
        port.createNewFile();
        SettingsStore.saveSerialLedPath(port.getPath());
        host.app.signIn("demo", "123456", "1001", "123456");

        host.app.keys("6901234567890"); // Mineral water, 2
        host.app.waitFor(500);
        host.app.keys("6901234567891"); // Orange juice, 4.5, with its ice chosen
        host.app.waitForScreen(PopProductTagsActivity.class, 3000);
        host.app.tap("Less ice");
        host.app.tap("choose_btn");
        host.app.waitForScreen(MainActivity.class, 3000);
        host.app.waitFor(500);
        String received = new String(Files.readAllBytes(port.toPath()), StandardCharsets.US_ASCII);
        // ESC Q A <digits> CR: show the number.
        assertTrue(received, received.contains("\u001bQA2\r"));
        assertTrue(received, received.endsWith("\u001bQA6.5\r"));
    }
}
