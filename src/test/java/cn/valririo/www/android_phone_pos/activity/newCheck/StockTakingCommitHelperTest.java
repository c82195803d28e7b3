/*
 * Each test seeds plan 700001 with one participant, 5001, on the host server, signs in as a
 * cashier, and goes through the progress screen into counting mode. The first test counts one
 * product by barcode and commits. The signed-in boss's own job number is refused as the
 * authoriser, and cashier 1002 is accepted. It then checks the server's single item, the
 * participant's status and the emptied local product_check table. The second test writes 501
 * counts straight into the local table and checks the order and page sizes of the commit requests.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckCommit;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.host.HostRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.vo.SdkProduct;

import static org.junit.Assert.assertEquals;

/**
 * Committing counts: a cashier carrying the commit authority needs another cashier's authorisation,
 * and more than 500 counts go up in pages after the earlier ones are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class StockTakingCommitHelperTest {
    @Rule
    public HostRule host = new HostRule();

    /**
     * Creates the plan and its participant for the given cashier uid, then signs in and enters
     * counting mode. It returns the participant object from the plan, whose status the tests read
     * after the commit.
     */
    private JsonObject startCounting(String jobNumber, String password, long cashierUid) {
        JsonObject plan = StockTakingData.plan(host.server, 700001, null, 1, 1, StockTakingData.BOSS);
        StockTakingData.participant(plan, 5001, cashierUid, 1);
        host.app.signIn("demo", "123456", jobNumber, password);
        StockTakingData.open(host);
        if (cashierUid != StockTakingData.BOSS) {
            // The menu's entry needs the stock-taking right: the boss authorises.
            host.app.type("job_number_tv", "1001");
            host.app.type("password_tv", "123456");
            host.app.tap("ok_btn");
        }
        host.app.waitForScreen(ProgressActivity.class, 10000);
        host.app.tap("Go on counting");
        host.app.waitForScreen(CheckingModeActivity.class, 3000);
        return plan.getAsJsonArray("participants").get(0).getAsJsonObject();
    }

    @Test
    public void commitNeedsAnotherCashiersAuthorisation() {
        JsonObject participant = startCounting("1001", "123456", StockTakingData.BOSS);
        host.app.keys("6901234567890");
        StockTakingData.enterQty(host.app, "6");

        // The confirmation comes first, and then the authorisation fields ask for another cashier.
        host.app.tap("commit_tv");
        host.app.tap("ok_btn");
        // The boss carries the authority himself, so he cannot authorise the commit.
        host.app.type("job_number_tv", "1001");
        host.app.type("password_tv", "123456");
        host.app.tap("ok_btn");
        assertEquals("This cashier has no permission for that", ShadowToast.getTextOfLatestToast());
        // Job number 1002 is the clerk's, the credentials the second test signs in with. Accepting
        // them opens the commit pop-up.
        host.app.type("job_number_tv", "1002");
        host.app.type("password_tv", "222222");
        host.app.tap("ok_btn");
        host.app.waitForScreen(PopCheckCommit.class, 2000);
        host.app.tap("Commit");
        host.app.waitForScreen(ProgressActivity.class, 8000);

        // The one scanned product, 10001, went up with its counted quantity of 6.
        assertEquals(1, host.server.table("stockTakingItems").size());
        JsonObject item = host.server.table("stockTakingItems").get(0).getAsJsonObject();
        assertEquals(10001, item.get("productUid").getAsLong());
        assertEquals(6, item.get("takingStock").getAsInt());
        assertEquals(15, participant.get("status").getAsInt());
        // After a successful commit the local product_check table holds no rows.
        assertEquals(0, DatabaseHelper.countRows("product_check", null, null));
    }

    @Test
    public void commitsMoreThan500CountsInPages() {
        JsonObject participant = startCounting("1002", "222222", StockTakingData.CLERK);
        host.app.tap("commit_tv");
        // With nothing counted, the commit is refused with a toast and no request is sent.
        assertEquals("Please count a product first", ShadowToast.getTextOfLatestToast());

        // 501 products counted on this device.
        SdkProduct product = ProductDb.getInstance().getEnabledProductByUid(10001);
        // The same SdkProduct is reused with uids 900001 to 900501. Each replace carries a
        // different product uid for plan 700001 and participant 5001.
        for (int i = 1; i <= 501; i++) {
            product.setUid(900000 + i);
            StockTakingCheckDao.getInstance().replace(new Product(product, BigDecimal.ONE).productConvert2Ck(700001L, 5001L));
        }
        // Clearing the log leaves only the commit's requests for the check below.
        host.server.log.clear();
        host.app.tap("commit_tv");
        host.app.waitForScreen(PopCheckCommit.class, 2000);
        host.app.tap("Commit");
        host.app.waitForScreen(ProgressActivity.class, 10000);

        List<String> calls = new ArrayList<>();
        // Each log line is the request path, a space, then the JSON body. Every stockTaking path
        // except queryUnCompletePlan is reduced to its endpoint name. When the body has a
        // stockItems array, the name is followed by the array's size and the multipleSubmissions
        // value.
        for (String line : host.server.log) {
            String path = line.split(" ")[0];
            if (path.contains("stockTaking/") && !path.endsWith("queryUnCompletePlan")) {
                JsonObject body = com.google.gson.JsonParser.parseString(line.substring(path.length() + 1)).getAsJsonObject();
                int rows = body.has("stockItems") ? body.getAsJsonArray("stockItems").size() : 0;
                calls.add(path.substring(path.lastIndexOf('/') + 1) + (body.has("stockItems") ? " " + rows + " more=" + body.get("multipleSubmissions") : ""));
            }
        }
        // The 501 rows go up as pages of 500 and 1, both flagged more=1. The earlier data are
        // deleted first, and the participant is marked as committed last.
        assertEquals("[delExistsStockTakingData, commitStockTakingData 500 more=1, commitStockTakingData 1 more=1, updateParticipantToCommitStatus]", calls.toString());
        int mine = 0;
        for (JsonElement e : host.server.table("stockTakingItems")) {
            // Only rows for participant 5001 are counted, so rows from any other participant do
            // not affect the total.
            mine += e.getAsJsonObject().get("participantUid").getAsLong() == 5001 ? 1 : 0;
        }
        assertEquals(501, mine);
        // Status 15, the same value as after the single-item commit.
        assertEquals(15, participant.get("status").getAsInt());
    }
}
