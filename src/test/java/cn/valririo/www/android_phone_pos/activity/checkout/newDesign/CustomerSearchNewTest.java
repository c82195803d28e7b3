package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.android_phone_pos.activity.comm.QrCodeActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.host.HostRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Member search from the selling screen's member icon: by member code, card number, phone or name. */
@RunWith(RobolectricTestRunner.class)
public class CustomerSearchNewTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void memberCodeFindsTheMemberWhoIsChosenForTheSale() {
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("right_iv");
        host.app.waitFor(1000);
        host.app.type("keyword_et", "MEMBERCODE-50001-7F3A9C21D4E8B6A0F1C2D3E4B5A69788");
        host.app.keys("");
        host.app.waitForScreen(MainActivity.class, 5000);
        assertEquals(50001L, RamStatic.shared.sellingData.loginMember.getUid());
        assertTrue(host.server.log.stream().anyMatch(l -> l.startsWith("pos/v1/customer/validateqrcode")));
    }

    @Test
    public void emptyUnknownDisabledAndExpiredAreRefused() {
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("right_iv");
        host.app.keys("");
        assertEquals("Enter a phone, card number or name first", ShadowToast.getTextOfLatestToast());

        host.app.type("keyword_et", "13999999999");
        host.app.keys("");
        host.app.waitFor(500);
        assertEquals("No member found", ShadowToast.getTextOfLatestToast());

        // Dave's card number: the one match has expired, so he is not opened.
        host.app.type("keyword_et", "C0004");
        host.app.keys("");
        host.app.waitFor(500);
        assertEquals("This member has expired", ShadowToast.getTextOfLatestToast());

        host.app.type("keyword_et", "a");
        host.app.keys("");
        host.app.waitFor(1000);
        host.app.tap("Carol Zhang");
        assertEquals("This member is disabled", ShadowToast.getTextOfLatestToast());
        assertTrue(host.app.current() instanceof CustomerSearchNewActivity);
        assertNull(RamStatic.shared.sellingData.loginMember);
    }

    @Test
    public void scannerIconOpensTheCameraScanScreen() {
        host.app.signIn("demo", "123456", "1001", "123456");
        host.app.tap("right_iv");
        host.app.waitForScreen(CustomerSearchNewActivity.class, 3000);
        host.app.tap("right_iv");
        host.app.waitForScreen(QrCodeActivity.class, 3000);
        assertTrue(host.app.texts().contains("Scan a QR code"));
        host.app.back();
        host.app.waitForScreen(CustomerSearchNewActivity.class, 3000);
    }
}
