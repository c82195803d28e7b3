/*
 * Tests the end of a shift, entered with Back from the selling screen after openHandover signs in
 * cashier 1001 and sets a network receipt printer. The tests compare the server's handovers table
 * with the last local shift from CashierDataDao, and read the printed receipt from the app's files
 * directory. A 400 answer keeps the shift open. A throwing handler closes the shift locally with
 * status 0 and sends nothing. A cashier with blind handover types the counted cash instead.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import cn.valririo.www.android_phone_pos.activity.main.PopBlindHandover;
import cn.valririo.www.android_phone_pos.activity.setting.SettingSteps;
import cn.valririo.www.database.CashierDataDao;
import cn.valririo.www.host.CloudServer;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.SdkHandover;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** End of shift: Back on the selling screen opens the handover, which is sent, saved and printed. */
@RunWith(RobolectricTestRunner.class)
public class HandoverTest {
    @Rule
    public HostRule host = new HostRule();

    private void openHandover() {
        host.app.signIn("demo", "123456", "1001", "123456");
        // A network receipt printer is set up (the printer stand-in writes what it gets to a file).
        SettingSteps.receiptPrinter(host, "127.0.0.1");
        host.app.back();
        host.app.waitForScreen(HandoverActivity.class, 3000);
        assertTrue(host.app.texts().contains("Boss(1001)"));
    }

    private SdkHandover lastShift() {
        // Takes the last stored shift as the current one; with none stored, get(-1) throws.
        List<SdkHandover> shifts = CashierDataDao.getInstance().query(null, null);
        return shifts.get(shifts.size() - 1);
    }

    @Test
    public void shiftIsHandedOverAndItsReportPrinted() throws Exception {
        openHandover();
        host.app.tap("ok_btn");
        host.app.waitForScreen(CashierLoginActivity.class, 8000);

        assertEquals(1, host.server.table("handovers").size());
        JsonObject sent = host.server.table("handovers").get(0).getAsJsonObject();
        assertEquals(1001001L, sent.get("cashierUid").getAsLong());
        SdkHandover shift = lastShift();
        // The sent start and end times equal the stored shift's, and the accepted handover leaves
        // the shift with status 1.
        assertEquals(sent.get("startDatetime").getAsString(), shift.getStartDatetime());
        assertEquals(sent.get("endDatetime").getAsString(), shift.getEndDatetime());
        assertEquals(1, shift.getStatus());

        host.app.waitFor(1000);
        // After a one-second wait for the print, the file is decoded as GBK so that the heading
        // and the start-time line can be matched as text.
        File receipt = new File(RuntimeEnvironment.getApplication().getFilesDir(), "printer/receipt.txt");
        String printed = new String(Files.readAllBytes(receipt.toPath()), Charset.forName("GBK"));
        assertTrue(printed.contains("交班对账单"));
        assertTrue(printed.contains("Boss(1001)"));
        assertTrue(printed, printed.contains("上班时间：" + shift.getStartDatetime()));
    }

    @Test
    public void refusedHandoverKeepsTheShiftAndAServerFailureClosesItOffline() {
        openHandover();
        // An ApiError carries status 400 and a message; the app shows the message and stays on the
        // handover screen, and the shift's end time stays null.
        host.server.on("auth/pad/cashier/handover", call -> {
            throw new CloudServer.ApiError(400, "The shift is already closed");
        });
        host.app.tap("ok_btn");
        host.app.waitFor(300);
        assertTrue(host.app.texts().contains("The shift is already closed"));
        host.app.waitFor(2500);
        assertTrue(host.app.current() instanceof HandoverActivity);
        // A refused handover leaves the shift open, with no end time stored.
        assertEquals(null, lastShift().getEndDatetime());

        // A non-API exception leads to an offline close: the shift gets an end time and status 0,
        // and the handovers table stays empty.
        host.server.on("auth/pad/cashier/handover", call -> {
            throw new IllegalStateException("handover service down");
        });
        host.app.tap("ok_btn");
        host.app.waitForScreen(CashierLoginActivity.class, 8000);
        assertFalse(lastShift().getEndDatetime() == null);
        assertEquals(0, lastShift().getStatus());
        assertEquals(0, host.server.table("handovers").size());
    }

    @Test
    public void cashierWithBlindHandoverHandsOverTheCountedCash() {
        host.app.signIn("demo", "123456", "1003", "333333");
        host.app.back();
        host.app.waitForScreen(PopBlindHandover.class, 3000);
        host.app.tap("num_1");
        host.app.tap("num_5");
        // The keys 1, 5 and 0 enter 150, which is sent as the amount for payMethodCode 1 in
        // cashierInputAmount.
        host.app.tap("num_0");
        host.app.tap("ok_btn");
        host.app.waitForScreen(CashierLoginActivity.class, 8000);
        JsonObject sent = host.server.table("handovers").get(0).getAsJsonObject();
        assertEquals(1001003L, sent.get("cashierUid").getAsLong());
        JsonObject counted = sent.getAsJsonArray("cashierInputAmount").get(0).getAsJsonObject();
        assertEquals(1, counted.get("payMethodCode").getAsInt());
        assertEquals(150, counted.get("amount").getAsInt());
    }
}
