/*
 * Checks the four printer setups under Settings, the label size checks, the return-notice editor
 * and the receipt template's width. Each network printer writes to a file named after its address
 * under the app's files directory, and printed reads that file back as GBK text. testPrintAt types
 * an address and taps the test button. openFromSettings first waits out the settings list's guard
 * against a quick second tap. The main test sets up all four printers and leaves Settings. It then
 * checks that each file holds a test page with its address, that PrintService has printers for
 * receipts, the Hot kitchen and labels, and that SettingsStore kept the typed values.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps;
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.receipt.KitchenTicketTask;
import cn.valririo.www.hardware.receipt.LabelPrintJob;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.settings.SettingsStore;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Receipt, kitchen, table-receipt and label printers: set up, test-printed, and used once the settings are left. */
@RunWith(RobolectricTestRunner.class)
public class PrinterSettingTest {
    @Rule
    public HostRule host = new HostRule();

    /** What the printer stand-in received for a network printer. */
    private static String printed(String ip) throws Exception {
        // The file name is the address plus .txt, for example printer/127.0.0.11.txt.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/" + ip + ".txt");
        // Decoded as GBK, so the Chinese test page text compares equal to the literals below.
        return new String(Files.readAllBytes(file.toPath()), Charset.forName("GBK"));
    }

    /** Types the printer's address on the address screen and prints a test page. */
    private void testPrintAt(String ip) {
        // Must be called on an address screen, where ip_et is.
        host.app.type("ip_et", ip);
        host.app.tap("test_btn");
    }

    private void openFromSettings(String row) {
        host.app.waitFor(500); // the settings list drops a second tap within half a second
        host.app.tap(row);
    }

    @Test
    public void printersAreTestPrintedAndUsedAfterTheSettings() throws Exception {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.openSettings(host);

        openFromSettings("Receipt printer");
        host.app.tap("receipt_ip_ll");
        // Each printer gets its own loopback address, so its output lands in its own file.
        testPrintAt("127.0.0.11");
        // A second test print right after the first is refused because of the 10-second wait.
        host.app.tap("test_btn");
        assertEquals("Wait 10 seconds between test prints", ShadowToast.getTextOfLatestToast());
        host.app.back();
        // Two copies are picked here and read back later as receiptCopies.
        host.app.tap("print_cnt_ll");
        host.app.tap("2");
        host.app.back();

        openFromSettings("Kitchen printers");
        host.app.tap("kitchen_use_receipt_printer_cb");
        host.app.tap("Hot kitchen"); // a printer of the back office (synced)
        // This is the Hot kitchen's address, checked later through its kitchen printer.
        testPrintAt("127.0.0.12");
        host.app.back();
        host.app.back();

        openFromSettings("Table receipt printer");
        host.app.tap("table_use_receipt_printer_cb");
        host.app.tap("table_ip_ll");
        testPrintAt("127.0.0.13");
        host.app.back();
        host.app.back();

        openFromSettings("Label printer");
        host.app.tap("printer_ip_ll");
        testPrintAt("127.0.0.14");
        host.app.back();
        host.app.tap("size_ll");
        host.app.type("width_et", "50");
        // An empty height keeps the size screen open and shows a toast.
        host.app.type("height_et", "");
        host.app.back();
        assertEquals("Enter the label height", ShadowToast.getTextOfLatestToast());
        // Only the height needs fixing; the width of 50 typed earlier is kept.
        host.app.type("height_et", "40");
        host.app.back();
        host.app.back();

        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        // Each file must hold the test page heading and its own address.
        for (String ip : new String[]{"127.0.0.11", "127.0.0.12", "127.0.0.13", "127.0.0.14"}) {
            String page = printed(ip);
            assertTrue(page, page.contains("打印测试") && page.contains(ip));
        }

        // Leaving the settings rebuilt the printers from them: receipts, the Hot kitchen's orders and labels.
        PrintService printService = PrintService.getInstance();
        // Receipt and label printers are looked up with key 0, and the kitchen printer with the
        // kitchen's key.
        assertTrue(printService.hasPrinter(PrintTicketEvent.class, 0));
        assertTrue(printService.hasPrinter(KitchenTicketTask.class, 3001));
        assertTrue(printService.hasPrinter(LabelPrintJob.class, 0));
        assertEquals(2, SettingsLoader.receiptCopies); // receipt copies
        assertEquals("127.0.0.13", SettingsStore.getTableReceiptIp());
        assertEquals(50, SettingsStore.getLabelWidth());
        assertEquals(40, SettingsStore.getLabelHeight());
    }

    @Test
    public void labelSizeWithAZeroWidthStaysOpenToBeCorrected() {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.openSettings(host);
        openFromSettings("Label printer");
        host.app.tap("size_ll");
        // A zero width with a valid height is refused on back.
        host.app.type("width_et", "0");
        host.app.type("height_et", "30");
        host.app.back();
        assertEquals("The width cannot be 0", ShadowToast.getTextOfLatestToast());
        // Only the width is corrected; the height of 30 stayed on screen and is saved with it.
        host.app.type("width_et", "60");
        host.app.back();
        assertEquals(60, SettingsStore.getLabelWidth());
        assertEquals(30, SettingsStore.getLabelHeight());
    }

    @Test
    public void returnNoticeEditorLeftByATapOutsideKeepsTheFieldsScreen() {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.openSettings(host);
        openFromSettings("Receipt printer");
        host.app.tap("Receipt template");
        host.app.tap("针式基础模板");
        host.app.tap("pin_print_ll");
        View row = (View) host.app.find("Return and exchange notice").getParent();
        // Ticking the notice's box opens the text editor for that notice.
        row.findViewById(R.id.pint_item_cb).performClick();
        host.app.settle();
        assertTrue(host.app.current() instanceof CommRemarkInputActivity);
        host.app.current().getWindow().getDecorView().performClick(); // a tap beside the editor closes it
        host.app.settle();
        assertTrue(host.app.current() instanceof PinPrintSettingActivity);
        assertTrue(((BaseActivity) host.app.current()).isActive()); // back in front, not stopped by a crash
    }

    @Test
    public void receiptTemplateSetsTheBuiltInPrintersWidth() throws Exception {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.openSettings(host);
        openFromSettings("Receipt printer");
        host.app.tap("Receipt template");
        // The 80mm template is picked, and the two backs leave the printer screen and Settings.
        host.app.tap("80mm");
        host.app.back();
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(500);

        host.app.tap("Drinks");
        host.app.tap("Mineral water");
        CheckoutSteps.toCheckout(host);
        // The receipt option is ticked at checkout so the built-in printer gets this sale.
        SettingSteps.checkoutOption(host, "Print the receipt");
        CheckoutSteps.payInCashAndFinish(host);

        // The built-in printer's output is read from this serial file.
        File serial = new File(RuntimeEnvironment.getApplication().getFilesDir(), "serial/ttySerialPrinter");
        String receipt = new String(Files.readAllBytes(serial.toPath()), Charset.forName("GBK"));
        // new char[47] holds 47 NUL characters, which the replace turns into 47 dashes, the rule
        // width the 80mm template must produce.
        assertTrue(receipt, receipt.contains(new String(new char[47]).replace('\0', '-')));
    }
}
