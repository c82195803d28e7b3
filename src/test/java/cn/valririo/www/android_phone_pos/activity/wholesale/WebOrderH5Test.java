package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.webkit.WebView;

import cn.valririo.www.host.HostRule;
import cn.valririo.www.settings.SettingsStore;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wholesale orders page from the menu, served by the stand-in: its Print link prints the order, its Pay link checks it out. */
@RunWith(RobolectricTestRunner.class)
public class WebOrderH5Test {
    @Rule
    public HostRule host = new HostRule();

    /** From sign-in to the wholesale orders page; the page the web view was sent to, read as the web view reads it. */
    private String openOrderPage() throws Exception {
        host.app.signIn("demo_wholesale", "123456", "1001", "123456");
        host.app.tap("left_iv");
        host.app.tap("Wholesale orders");
        host.app.waitForScreen(WebOrderH5Activity.class, 3000);
        host.app.waitFor(1000);
        try (InputStream in = new URL(shadowOf((WebView) host.app.find("webview")).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A tap on the page's link for the action: the web view hands the link to the screen's page handler. */
    private void tapLink(String page, String action) {
        Matcher link = Pattern.compile("href=\"(localcall::_0_::" + action + "::_1_::[^\"]+)\"").matcher(page);
        assertTrue(link.find());
        WebView web = (WebView) host.app.find("webview");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        host.app.waitFor(2000);
    }

    @Test
    public void orderPageListsTheShopsOrdersAndItsPrintLinkPrints() throws Exception {
        // A network receipt printer (the stand-in writes to a file); the wholesale shop's menu has no Settings to set it.
        SettingsStore.saveReceiptIp("127.0.0.1");
        String page = openOrderPage();
        assertTrue(page.contains("20240110300010001"));
        assertTrue(page.contains("Corner Shop"));
        tapLink(page, "print");
        File receipt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/receipt.txt");
        String printed = receipt.exists() ? new String(Files.readAllBytes(receipt.toPath()), Charset.forName("GBK")) : "";
        assertTrue(printed, printed.contains("Rice 10 kg"));
        assertTrue(printed.contains("Cooking oil 5 L"));
    }

    @Test
    public void payLinkChecksTheOrderOutAndCompletesIt() throws Exception {
        tapLink(openOrderPage(), "goPay");
        // Pay opens the checkout with the order's goods and customer; paid in cash, the order is completed.
        host.app.tap("i_known_sb2");
        assertTrue(host.app.texts().contains("Corner Shop"));
        assertTrue(host.app.texts().contains("175"));
        host.app.tap("Cash");
        host.app.tap("ok_btn");
        host.app.waitFor(600);
        host.app.tap("finish_btn");
        host.app.waitForScreen(WebOrderH5Activity.class, 5000);
        host.app.waitFor(1500);
        for (JsonElement e : host.server.table("webOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (o.get("orderNo").getAsString().equals("20240110300010001")) assertEquals(4, o.get("state").getAsInt());
        }
        assertTrue(host.server.log.stream().anyMatch(l -> l.startsWith("pos/v1_02/order/complete")));
    }
}
