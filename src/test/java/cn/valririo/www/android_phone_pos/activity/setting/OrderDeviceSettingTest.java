package cn.valririo.www.android_phone_pos.activity.setting;

import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.nfc.Tag;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.CheckBox;

import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.app2.NfcCardHelper;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.host.HostRule;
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
import static org.robolectric.Shadows.shadowOf;

/** Order numbering (with its range check) and the devices: a USB receipt printer and the member card reading. */
@RunWith(RobolectricTestRunner.class)
public class OrderDeviceSettingTest {
    @Rule
    public HostRule host = new HostRule();

    /** A USB receipt printer (printer-class interface) plugged in, the app allowed to use it. */
    private static void plugInUsbPrinter() throws Exception {
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        printerInterface.setEndpoints(new Parcelable[0]);
        UsbConfiguration configuration = new UsbConfiguration(1, "default", 0, 0);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 1208, 514, 0, 0, 0, "Printer maker", "Receipt printer",
                "1.0", new UsbConfiguration[]{configuration}, "P1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "P1";
                    }
                });
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(device, true);
    }

    @Test
    public void orderNumbersUsbPrinterAndCardReading() throws Exception {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.openSettings(host);

        host.app.tap("Orders");
        host.app.tap("min_markno_ll");
        host.app.type("markno_et", "5");
        host.app.back();
        host.app.tap("max_markno_ll");
        host.app.type("markno_et", "5");
        host.app.back();
        // The largest number must stay above the smallest.
        assertTrue(host.app.current() instanceof MarkNoSettingActivity);
        assertEquals("Largest mark number: the smallest number must stay below the largest", ShadowToast.getTextOfLatestToast());
        host.app.type("markno_et", "50");
        host.app.back();
        host.app.back();

        plugInUsbPrinter();
        host.app.waitFor(500); // the settings list drops a second tap within half a second
        host.app.tap("Devices");
        host.app.tap("receipt_printer_add_ll");
        host.app.tap("/dev/bus/usb/001/002");
        assertEquals("Printer connected", ShadowToast.getTextOfLatestToast());
        host.app.tap("test_btn");
        host.app.back();
        assertTrue(host.app.texts().contains("Added"));

        host.app.tap("card_read_type_ll");
        host.app.tap("card_read_type_ll");
        host.app.tap("Card id");
        host.app.back();
        assertTrue(host.app.texts().contains("Card id"));
        host.app.back();
        host.app.back();
        host.app.waitForScreen(MainActivity.class, 5000);

        assertEquals(1, RamStatic.sdkUsbInfos.size());

        // A new day's order numbers start at the smallest mark number.
        RamStatic.snDate = null;
        TicketSession.refreshSerialNo();
        assertEquals(5, RamStatic.dailySequence);

        // A member card is read by its id (hex), no longer from an M1 sector.
        Tag card = Tag.createMockTag(new byte[]{0x12, 0x34, (byte) 0xAB}, new int[]{TagTechnology.NFC_A}, new Bundle[]{new Bundle()}, 0L);
        assertEquals("1234ab", NfcCardHelper.readCardData(card));

        // The USB printer printed its test page, and now prints the receipts: the shift report at the handover.
        host.app.back();
        host.app.waitForScreen(HandoverActivity.class, 3000);
        host.app.tap("ok_btn");
        host.app.waitForScreen(CashierLoginActivity.class, 8000);
        host.app.waitFor(1000);
        File usbPrinter = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/usb-1208-514.txt");
        String printed = new String(Files.readAllBytes(usbPrinter.toPath()), Charset.forName("GBK"));
        assertTrue(printed.contains("打印测试"));
        assertTrue(printed.contains("交班对账单"));
    }

    @Test
    public void hungOrdersWaitStaysTickedWhenOrdersAreOpenedAgain() {
        host.app.signIn("demo", "123456", "1001", "123456");
        SettingSteps.openSettings(host);
        host.app.back(); // leaving Settings reloads them: the hang-wait row shows from now on
        host.app.waitForScreen(MainActivity.class, 5000);
        SettingSteps.openSettings(host);
        host.app.tap("Orders");
        host.app.tap("hang_wait_cb");
        host.app.back();
        host.app.waitFor(500); // the settings list drops a second tap within half a second
        host.app.tap("Orders");
        assertTrue(((CheckBox) host.app.find("hang_wait_cb")).isChecked());
        host.app.back();
        assertTrue(SettingsStore.isShowMemo());
    }
}
