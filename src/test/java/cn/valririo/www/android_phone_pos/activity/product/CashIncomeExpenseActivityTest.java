/*
 * Checks the cash income/expense screen. Committing with no amount only raises a toast. An amount
 * keyed on the pad, an item picked from the selector and a typed remark are then committed, and
 * the app returns to the main screen. The test reads the server record, the local
 * incomeExpenseRecord row and the printed receipt.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import cn.valririo.www.android_phone_pos.activity.main.MainActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.host.HostRule;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Cash taken out of or put into the drawer, from the menu: amount, item, copies, remark. */
@RunWith(RobolectricTestRunner.class)
public class CashIncomeExpenseActivityTest {
    @Rule
    public HostRule host = new HostRule();

    @Test
    public void expenseIsSentPrintedAndKeptWithANegativeAmount() throws Exception {
        ProductSteps.signIn(host);
        ProductSteps.menu(host, R.string.cash_income_expense);
        host.app.waitForScreen(CashIncomeExpenseActivity.class, 3000);
        host.app.tap("commit_btn");
        assertEquals(ProductSteps.text(R.string.input_cash), ShadowToast.getTextOfLatestToast());

        // The keys 1, 2, dot and 5 give 12.5; as an expense it is stored as -12.5 both on the
        // server and in the local table, where the SQL result comes back as the string "-12.5".
        host.app.tap("num_1");
        host.app.tap("num_2");
        host.app.tap("num_dot");
        host.app.tap("num_5");
        host.app.tap("project_arrow");
        host.app.waitForScreen(PopCashIncomeExpenseSelectorActivity.class, 3000);
        host.app.tap("Rent");
        host.app.type("remark_tv", "March");
        host.app.tap("commit_btn");
        host.app.waitForScreen(MainActivity.class, 5000);

        JsonObject record = host.server.table("incomeExpenseRecords").get(0).getAsJsonObject();
        assertEquals(-12.5, record.get("amount").getAsDouble(), 0);
        // The record carries the picked item's uid, 61001 for the Rent entry tapped in the
        // selector.
        assertEquals(61001, record.get("typeUid").getAsLong());
        assertEquals("-12.5", ProductSteps.local("select amount from incomeExpenseRecord where remark='March'"));
        assertTrue(ProductSteps.printed("receipt").contains("Rent"));
    }
}
