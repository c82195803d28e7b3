package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.webkit.WebView;

import cn.valririo.www.host.HostRule;
import cn.valririo.www.settings.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wholesale orders page from the menu: served by the stand-in, its Print link prints the order on the receipt printer. */
@RunWith(RobolectricTestRunner.class)
public class WebOrderH5Test {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void orderPageListsTheShopsOrdersAndItsPrintLinkPrints() throws Exception {
        SettingsStore.saveReceiptIp("127.0.0.1");
        host.app.signIn("demo_wholesale", "123456", "1001", "123456");
        host.app.tap("left_iv");
        host.app.tap("Wholesale orders");
        host.app.waitForScreen(WebOrderH5Activity.class, 3000);
        host.app.waitFor(1000);

        // The page the web view was sent to, read as the web view reads it.
        WebView web = (WebView) host.app.find("webview");
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(page.contains("20240110300010001"));
        assertTrue(page.contains("Corner Shop"));

        // A tap on Print: the web view hands the link to the screen's page handler.
        Matcher print = Pattern.compile("href=\"(localcall::_0_::print::_1_::[^\"]+)\"").matcher(page);
        assertTrue(print.find());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, print.group(1));
        host.app.waitFor(2000);
        File receipt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/receipt.txt");
        String printed = receipt.exists() ? new String(Files.readAllBytes(receipt.toPath()), Charset.forName("GBK")) : "";
        assertTrue(printed, printed.contains("Rice 10 kg"));
        assertTrue(printed.contains("Cooking oil 5 L"));
    }
}
