package cn.valririo.www.android_phone_pos.activity.setting;

import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSettingActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutSettingActivity;
import cn.valririo.www.host.HostRule;

import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** Settings a person makes from the selling screen that other jobs need: printers, the scale, the work mode, polling. */
public final class SettingSteps {
    private SettingSteps() {
    }

    /** The selling screen's menu (left_iv), its Settings item. */
    public static void openSettings(HostRule host) {
        host.app.tap("left_iv");
        host.app.waitForScreen(MenuActivity.class, 3000);
        host.app.tap("Settings");
        host.app.waitForScreen(SettingActivity.class, 3000);
        host.app.waitFor(500); // the settings list drops a second tap within half a second
    }

    /** Back from Settings (which reloads the settings) to the selling screen. */
    private static void closeSettings(HostRule host) {
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);
        host.app.waitFor(500);
    }

    /** Settings → Devices → Bluetooth scale: the paired "Shop scale" picked (and tried); back in Settings. */
    public static void pickTheScale(HostRule host) {
        openSettings(host);
        host.app.tap("Devices");
        host.app.tap("bluetooth_scale_add_ll");
        host.app.tap("Shop scale");
        host.app.waitFor(500);
        assertEquals("Connected: Shop scale (Bluetooth scale)", ShadowToast.getTextOfLatestToast());
        host.app.back();
        host.app.back();
    }

    /** Settings → Kitchen printers: "Print kitchen orders on the receipt printer" unticked (it turns the back office's printers off), the back office's printer given its address; back on the selling screen. */
    public static void kitchenPrinter(HostRule host, String printer, String ip) {
        printerAddress(host, "Kitchen printers", ip, "kitchen_use_receipt_printer_cb", printer);
    }

    /** Settings → Receipt printer: the network printer's address (the stand-in writes to printer/receipt.txt); back on the selling screen. */
    public static void receiptPrinter(HostRule host, String ip) {
        printerAddress(host, "Receipt printer", ip, "receipt_ip_ll");
    }

    /** Settings → Label printer: the network printer's address (the stand-in writes to printer/label.txt); back on the selling screen. */
    public static void labelPrinter(HostRule host, String ip) {
        printerAddress(host, "Label printer", ip, "printer_ip_ll");
    }

    /** Settings → the printer's row → the rows in turn, the last its address row: the address typed; back on the selling screen. */
    private static void printerAddress(HostRule host, String printer, String ip, String... rows) {
        openSettings(host);
        host.app.tap(printer);
        for (String row : rows) host.app.tap(row);
        host.app.type("ip_et", ip);
        host.app.back();
        host.app.back();
        closeSettings(host);
    }

    /**
     * Settings → Work mode: the mode picked from its list (Client once the LAN search found the host POS); the mode's
     * boxes, when given, ticked on the work-mode screen opened again (they show once the mode is set); back on the
     * selling screen.
     */
    public static void workMode(HostRule host, String mode, String... boxes) {
        openSettings(host);
        host.app.tap("Work mode");
        host.app.tap("fun_ll");
        host.app.tap(mode);
        for (int i = 0; i < 50 && "Client".equals(mode) && ((TextView) host.app.find("host_ip_tv")).getText().length() == 0; i++) {
            host.app.waitFor(100);
        }
        if (boxes.length > 0) {
            host.app.back();
            host.app.waitFor(500); // the settings list drops a second tap within half a second
            host.app.tap("Work mode");
            for (String box : boxes) host.app.tap(box);
        }
        host.app.back();
        closeSettings(host);
    }

    /** Settings → Scale → scale barcode: searched by its first digits or not, and the format picked; back on the selling screen. */
    public static void scaleBarcode(HostRule host, String format, boolean searchByFirstDigits) {
        openSettings(host);
        host.app.tap("Scale");
        host.app.tap("scale_barcode_set_ll");
        if (searchByFirstDigits) host.app.tap("scale_barcode_search_cb");
        host.app.tap(format);
        host.app.back();
        closeSettings(host);
    }

    /** The menu's Web orders → their settings (right_tv_setting): take-out polling on; back on the web orders, which the poll brought. */
    public static void takeOutPolling(HostRule host) {
        host.app.tap("left_iv");
        host.app.waitForScreen(MenuActivity.class, 3000);
        host.app.tap("Web orders");
        host.app.waitForScreen(TakeOutActivity.class, 3000);
        host.app.waitFor(800);
        host.app.tap("right_tv_setting");
        host.app.waitForScreen(TakeOutSettingActivity.class, 3000);
        host.app.tap("takeout_setting_cb");
        host.app.back();
        host.app.waitForScreen(TakeOutActivity.class, 3000);
        host.app.waitFor(2000);
    }

    /** On the checkout screen, its settings (right_iv): the option (a box's text) switched; back at the checkout. */
    public static void checkoutOption(HostRule host, String option) {
        host.app.tap("right_iv");
        host.app.waitForScreen(CheckoutSettingActivity.class, 3000);
        host.app.tap(option);
        host.app.back();
        host.app.waitForScreen(CheckoutNewActivity.class, 3000);
        host.app.waitFor(600);
    }

    /** On the checkout screen, its settings (right_iv): "Back to the old checkout" (kept for later sales); on the old checkout screen. */
    public static void oldCheckout(HostRule host) {
        host.app.tap("right_iv");
        host.app.waitForScreen(CheckoutSettingActivity.class, 3000);
        host.app.tap("back_to_old_version_tv");
        host.app.waitForScreen(CheckoutActivity.class, 3000);
    }
}
