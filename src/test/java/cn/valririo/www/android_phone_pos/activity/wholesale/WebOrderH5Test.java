package cn.valririo.www.android_phone_pos.activity.wholesale;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The wholesale orders page from the menu, served by the stand-in: its Print link prints the order, its Pay link checks it out, its Close link closes it. */
@RunWith(RobolectricTestRunner.class)
public class WebOrderH5Test {
    @Rule
    public HostRule host = new HostRule();

    private void signIn() {
        host.app.signIn("demo_wholesale", "123456", "1001", "123456");
    }

    /** From the selling screen to the wholesale orders page; the page as the start command shows it (its texts and links). */
    private String openOrderPage() {
        host.app.tap("left_iv");
        host.app.tap("Wholesale orders");
        host.app.waitForScreen(WebOrderH5Activity.class, 3000);
        host.app.waitFor(1000);
        return host.app.describe();
    }

    /** A tap on the page's link, the start command's step: the web view hands the link to the screen's page handler. */
    private void tapLink(String link) throws Exception {
        assertTrue(host.app.step("tap " + link));
        host.app.waitFor(2000);
    }

    @Test
    public void orderPageListsTheShopsOrdersAndItsPrintLinkPrints() throws Exception {
        // A network receipt printer (the stand-in writes to a file), set in the wholesale shop's Settings.
        signIn();
        SettingSteps.receiptPrinter(host, "127.0.0.1");
        String page = openOrderPage();
        assertTrue(page.contains("20240110300010001"));
        assertTrue(page.contains("Corner Shop"));
        assertTrue(page.contains("links: [Print, Pay, Close]"));
        tapLink("Print");
        File receipt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/receipt.txt");
        String printed = receipt.exists() ? new String(Files.readAllBytes(receipt.toPath()), Charset.forName("GBK")) : "";
        assertTrue(printed, printed.contains("Rice 10 kg"));
        assertTrue(printed.contains("Cooking oil 5 L"));
    }

    @Test
    public void closeLinkClosesThePage() throws Exception {
        signIn();
        openOrderPage();
        tapLink("Close");
        host.app.waitForScreen(MainActivity.class, 2000);
    }

    @Test
    public void payLinkChecksTheOrderOutCompletesItAndEndsTheSale() throws Exception {
        signIn();
        openOrderPage();
        tapLink("Pay");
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
        // Closed, the page leaves the selling screen without the paid order as its sale: the menu opens.
        tapLink("Close");
        host.app.waitForScreen(MainActivity.class, 2000);
        host.app.tap("left_iv");
        host.app.waitForScreen(MenuActivity.class, 2000);
    }
}
