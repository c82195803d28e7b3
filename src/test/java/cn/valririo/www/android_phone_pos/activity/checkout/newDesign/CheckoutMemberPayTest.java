package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.valririo.www.android_phone_pos.activity.customer.PopCustomerPasswordActivity;
import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonArray;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.row;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.slowTap;
import static cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSteps.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Paying from a member's account: the member is found by phone or by member code, the sale is
 * uploaded and the server takes the money, points or card balance off the member.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckoutMemberPayTest {
    private static final String ALICE_CODE = "MEMBERCODE-50001-7F3A9C21D4E8B6A0F1C2D3E4B5A69788";

    @Rule
    public HostRule host = new HostRule();

    /** Alice's passes would pay for both drinks by themselves (a member's passes are matched to her sale). */
    @Before
    public void withoutPasses() {
        JsonArray passes = host.server.table("customerPassProducts");
        for (int i = passes.size() - 1; i >= 0; i--) {
            if ("50001".equals(passes.get(i).getAsJsonObject().get("customerUid").getAsString())) {
                passes.remove(i);
            }
        }
    }

    @Test
    public void balanceOfMemberFoundByPhone() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "Member balance");
        host.app.type("keyword_et", "13900000001");
        slowTap(host, "ok_btn");
        host.app.waitForScreen(PopPayInputActivity.class, 3000);
        assertEquals("5.85", field("input_tv")); // the member's 90 % discount
        host.app.tap("ok_btn");
        finish();
        assertEquals(0, new BigDecimal("194.15").compareTo(row(host, "customers", "uid", "50001").get("money").getAsBigDecimal()));
        assertEquals("50001", row(host, "uploadedTickets", "customerUid", "50001").get("customerUid").getAsString());
    }

    /** The shop asks members for their pay password: Frank's balance pays only once his password is given. */
    @Test
    public void balanceOfMemberWithAPasswordNeedsIt() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "Member balance");
        host.app.type("keyword_et", "13900000006");
        slowTap(host, "ok_btn");
        host.app.waitForScreen(PopPayInputActivity.class, 3000);
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        // The tap has the member loaded again, then asks the password.
        slowTap(host, "finish_btn");
        host.app.waitForScreen(PopCustomerPasswordActivity.class, 3000);
        host.app.type("password_tv", "8888");
        host.app.tap("ok_btn");
        host.app.waitForScreen(MainActivity.class, 8000);
        assertEquals(0, new BigDecimal("93.5").compareTo(row(host, "customers", "uid", "50006").get("money").getAsBigDecimal()));
    }

    /** Bob buys on credit but owes 30 already: paying by his balance asks for a recharge. */
    @Test
    public void balanceOfCreditMemberShortOfMoneyAsksForARecharge() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "Member balance");
        host.app.type("keyword_et", "13900000002");
        slowTap(host, "ok_btn");
        host.app.waitFor(1000);
        assertTrue(host.app.texts().toString(), host.app.texts().toString().contains("Balance too low, recharge"));
    }

    @Test
    public void pointsOfMemberFoundByMemberCode() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "combine_pay_ll");
        slowTap(host, "Points");
        host.app.type("keyword_et", ALICE_CODE);
        slowTap(host, "ok_btn");
        host.app.waitForScreen(PopPointExMoneyActivityNew.class, 3000);
        host.app.type("point_et", "2000");
        assertEquals("At most 585.0 points", toast());
        host.app.type("point_et", "300");
        CheckoutSteps.calculated(host);
        host.app.tap("ok_btn");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        assertTrue(host.app.texts().toString(), host.app.texts().contains("2.85"));
        slowTap(host, "Cash");
        host.app.tap("ok_btn");
        finish();
        assertEquals(1200, row(host, "customers", "uid", "50001").get("point").getAsInt());
    }

    @Test
    public void shoppingCardChosenFromTwo() {
        CheckoutSteps.openCheckout(host);
        slowTap(host, "customer_ll");
        host.app.type("keyword_et", "13900000001");
        slowTap(host, "ok_btn");
        host.app.waitForScreen(PopPayInputActivity.class, 3000);
        host.app.back(); // logging in offers the balance; the card pays instead
        slowTap(host, "Shopping card");
        host.app.waitForScreen(PopShoppingCardChooseActivity.class, 2000);
        host.app.tap("100");
        host.app.waitForScreen(CheckoutNewActivity.class, 2000);
        finish();
        // The upload names the card chosen: the amount comes off it, her other card (3) keeps its balance.
        assertEquals(0, new BigDecimal("94.15").compareTo(row(host, "customerShoppingCards", "uid", "61001").get("balance").getAsBigDecimal()));
        assertEquals(0, new BigDecimal(3).compareTo(row(host, "customerShoppingCards", "uid", "61002").get("balance").getAsBigDecimal()));
        assertEquals(0, new BigDecimal(200).compareTo(row(host, "customers", "uid", "50001").get("money").getAsBigDecimal()));
    }

    private void finish() {
        slowTap(host, "finish_btn");
        host.app.waitForScreen(MainActivity.class, 8000);
    }

    private String field(String id) {
        return ((android.widget.TextView) host.app.find(id)).getText().toString();
    }
}
