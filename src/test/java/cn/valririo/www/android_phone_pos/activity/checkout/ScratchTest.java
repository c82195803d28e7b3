package cn.valririo.www.android_phone_pos.activity.checkout;

import android.preference.PreferenceManager;

import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScratchTest {
    @Rule
    public HostRule host = new HostRule();

    void step(String what) {
        String[] p = what.split(" ", 3);
        String rest = what.indexOf(' ') > 0 ? what.substring(what.indexOf(' ') + 1) : "";
        try {
            switch (p[0]) {
                case "tap": host.app.tap(rest); break;
                case "type": host.app.type(p[1], p[2]); break;
                case "wait": host.app.waitFor(Long.parseLong(p[1])); break;
                case "back": host.app.back(); break;
                case "keys": host.app.keys(p[1]); break;
            }
        } catch (RuntimeException e) {
            System.out.println("STEP " + what + " FAILED " + e);
        }
        host.app.waitFor(300);
        System.out.println("STEP " + what + " -> " + host.app.current().getClass().getSimpleName() + " " + host.app.texts());
    }

    @Test
    public void run() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("receipt_ip", "receipt").putBoolean("use_scanner", true).putBoolean("pending_pay", Boolean.parseBoolean(System.getProperty("newco", "false"))).commit();
        host.app.signIn("demo", "123456", "1001", "123456");
        for (String s : new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("/tmp/co/scratch.txt"))).split("\n")) {
            if (!s.trim().isEmpty()) step(s.trim());
        }
    }
}
