/*
 * Checks the sale's discount engine against promotion rows written straight into the local
 * database. setUp clears the promotion tables and resets the static RamStatic state: user 1,
 * default shop options and a fresh SellingManager with recalculation switched off. Each test
 * therefore adds products with sell() and runs calculateDiscount(true) itself. rule() writes a
 * promotionrule header whose window is counted in days from now, and row() writes the detail rows
 * for each rule type. Results are read from discountResult and from lines(), which rebuilds the
 * lines as the selling list groups them. tearDown puts the static state back for the next test.
 */
package cn.valririo.www.checkout;

import android.content.ContentValues;

import com.tencent.wcdb.database.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkUser;

import static org.junit.Assert.assertEquals;

/**
 * The sale's discount: promotion rules as the sync writes them into the local tables, products put into the sale,
 * and the discount engine run the way the selling screen runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class PromotionDiscountTest {
    /**
     * The promotion tables used here are emptied before every test, since rows written by one test
     * would otherwise still be in the database for the next.
     */
    private static final String[] TABLES = {"promotionrule", "promotionproductdiscount", "promotionCashBack",
            "promotionsecondproducthalfpricegroup", "PromotionProductSelectionRuleItem"};
    /**
     * One day in milliseconds. The long literal keeps startDays * DAY in long arithmetic, so
     * offsets of many days cannot overflow int.
     */
    private static final long DAY = 24L * 3600 * 1000;
    private SQLiteDatabase db;

    @Before
    public void setUp() {
        db = DatabaseHelper.getDatabase();
        for (String table : TABLES) {
            db.delete(table, null, null);
        }
        // The rule rows below are written with the same userId 1.
        RamStatic.sdkUser = JsonUtil.getInstance().fromJson("{\"userId\":1}", SdkUser.class);
        RamStatic.applyUserOptions(new SyncUserOption());
        RamStatic.shared = new SellingManager();
        // Recalculation is switched off, so the discount is worked out only where a test calls
        // calculateDiscount(true).
        RamStatic.shared.setRecalcEnabled(false);
    }

    /** The app's state is static and outlives the test: leave no shop options or sale behind. */
    @After
    public void tearDown() {
        // Null options undo whatever options a test applied, such as the rounding options in the
        // last test.
        RamStatic.applyUserOptions(null);
        RamStatic.sdkUser = null;
        RamStatic.shared = new SellingManager();
    }

    @Test
    public void productDiscountRuleLowersItsLine() {
        // Rule 11 runs from yesterday to thirty days ahead. The rate 80 on product 1 makes two
        // teas at 10 come to 2 × 10 × 0.8 = 16, the cake stays at 5, and the total is 16 + 5 = 21.
        rule(11, "promotionproductdiscount", -1, 30);
        row("promotionproductdiscount", "uid", 1101, "promotionRuleUid", 11, "productUid", 1, "discount", "80", "discountType", 1);

        sell(product(1, "Tea", "10"), "2");
        sell(product(2, "Cake", "5"), "1");
        RamStatic.shared.calculateDiscount(true);

        List<Product> lines = lines();
        assertEquals(2, lines.size());
        assertMoney("16", lines.get(0).getAmount());
        assertMoney("5", lines.get(1).getAmount());
        assertMoney("21", RamStatic.shared.sellingData.discountResult.getFinalMoney());
    }

    @Test
    public void ruleAppliesOnlyInsideItsTimeWindow() {
        // Rule 21 ended yesterday and rule 22 starts tomorrow, so tea and cake keep 10 each. Only
        // the milk, under rule 23, is halved: 10 + 10 + 5 = 25.
        rule(21, "promotionproductdiscount", -10, -1);
        row("promotionproductdiscount", "uid", 2101, "promotionRuleUid", 21, "productUid", 1, "discount", "50", "discountType", 1);
        rule(22, "promotionproductdiscount", 1, 10);
        row("promotionproductdiscount", "uid", 2201, "promotionRuleUid", 22, "productUid", 2, "discount", "50", "discountType", 1);
        // Its last day: the rule ends tonight.
        long now = System.currentTimeMillis();
        // The end is today's yyyy-MM-dd part plus 23:59:59, so the window still holds whatever the
        // present time of day.
        row("promotionrule", "uid", 23, "userId", 1, "name", "Rule 23", "type", "promotionproductdiscount", "enable", 1,
                "startDatetime", time(now - 10 * DAY), "endDatetime", time(now).substring(0, 10) + " 23:59:59");
        row("promotionproductdiscount", "uid", 2301, "promotionRuleUid", 23, "productUid", 3, "discount", "50", "discountType", 1);

        sell(product(1, "Tea", "10"), "1");
        sell(product(2, "Cake", "10"), "1");
        sell(product(3, "Milk", "10"), "1");
        RamStatic.shared.calculateDiscount(true);

        List<Product> lines = lines();
        assertMoney("10", lines.get(0).getAmount());
        assertMoney("10", lines.get(1).getAmount());
        assertMoney("5", lines.get(2).getAmount());
        assertMoney("25", RamStatic.shared.sellingData.discountResult.getFinalMoney());
    }

    @Test
    public void cashBackNeedsItsThresholdAndTakesTheHighestTierReached() {
        rule(31, "promotioncashback", -1, 30);
        row("promotionCashBack", "uid", 3101, "promotionRuleUid", 31, "requireAmount", "50", "backAmount", "5");
        row("promotionCashBack", "uid", 3102, "promotionRuleUid", 31, "requireAmount", "100", "backAmount", "15");

        // 40 is below every tier, 60 reaches the 50 tier, 120 the 100 tier (not the 50 tier twice or first).
        sell(product(1, "Tea", "20"), "2");
        RamStatic.shared.calculateDiscount(true);
        assertMoney("40", RamStatic.shared.sellingData.discountResult.getFinalMoney());

        // The sale keeps its lines between calls, so a third tea makes 60 and the 50 tier takes 5
        // off, giving 55.
        sell(product(1, "Tea", "20"), "1");
        RamStatic.shared.calculateDiscount(true);
        assertMoney("55", RamStatic.shared.sellingData.discountResult.getFinalMoney());

        // The cake brings the sale to 120. The 100 tier takes off 15 and nothing more, giving 105.
        sell(product(2, "Cake", "60"), "1");
        RamStatic.shared.calculateDiscount(true);
        assertMoney("105", RamStatic.shared.sellingData.discountResult.getFinalMoney());
    }

    @Test
    public void twoRulesOnOneProductGiveOneDiscount() {
        rule(41, "promotionproductdiscount", -1, 30);
        row("promotionproductdiscount", "uid", 4101, "promotionRuleUid", 41, "productUid", 1, "discount", "80", "discountType", 1);
        rule(42, "promotionproductdiscount", -1, 30);
        row("promotionproductdiscount", "uid", 4201, "promotionRuleUid", 42, "productUid", 1, "discount", "90", "discountType", 1);

        sell(product(1, "Tea", "20"), "1");
        RamStatic.shared.calculateDiscount(true);

        // The engine tries the rules by their discount rate, highest first: rule 42 takes the tea, rule 41 finds
        // nothing left to discount.
        List<Product> lines = lines();
        // The tea stays one line and is not split between the two rules.
        assertEquals(1, lines.size());
        // Rate 90 on 20 gives 18, and the line records rule 42 as its promotion.
        assertMoney("18", lines.get(0).getAmount());
        assertEquals(42L, lines.get(0).getPromotionUid());
    }

    @Test
    public void secondItemHalfPriceRuleDefinedByProductSelection() {
        // No product list: the products come from product selection rule 601, which takes the tea only.
        rule(51, "promotionsecondproducthalfprice", -1, 30);
        // The group has a second-item rate of 50 and no product rows of its own. Its products come
        // only through the selection rule uid, and the item row with IncludeType 1 adds product 1.
        row("promotionsecondproducthalfpricegroup", "uid", 5101, "userId", 1, "promotionRuleUid", 51,
                "secondProductDiscount", "50", "promotionProductSelectionRuleUid", 601);
        row("PromotionProductSelectionRuleItem", "uid", 6011, "userId", 1, "productSelectionRuleUid", 601,
                "EntityType", "product", "EntityKey", 1, "IncludeType", 1);

        sell(product(1, "Tea", "10"), "2");
        sell(product(2, "Cake", "5"), "1");
        RamStatic.shared.calculateDiscount(true);

        // The second tea is half price; the cake is not in the selection.
        assertMoney("20", RamStatic.shared.sellingData.discountResult.getFinalMoney());
    }

    @Test
    public void orderTotalIsRoundedAsTheShopSets() {
        // balanceWipeZeroJiao drops the fraction: 10.55 becomes 10.
        RamStatic.applyUserOptions(JsonUtil.getInstance().fromJson("{\"balanceWipeZeroJiao\":1}", SyncUserOption.class));
        sell(product(1, "Tea", "10.55"), "1");
        RamStatic.shared.calculateDiscount(true);
        assertMoney("10", RamStatic.shared.sellingData.discountResult.getFinalMoney());

        RamStatic.applyUserOptions(JsonUtil.getInstance().fromJson("{\"balanceRoundingJiao\":1}", SyncUserOption.class));
        // The same sale recalculated under balanceRoundingJiao instead rounds 10.55 to 10.6, so
        // the new options replace the old ones.
        RamStatic.shared.calculateDiscount(true);
        assertMoney("10.6", RamStatic.shared.sellingData.discountResult.getFinalMoney());
    }

    // ---------------------------------------------------------------- helpers

    private void rule(long uid, String type, int startDays, int endDays) {
        // startDays and endDays count days from now, negative for the past. forRShop 1 and
        // forCustomer 0 are written as shown.
        long now = System.currentTimeMillis();
        row("promotionrule", "uid", uid, "userId", 1, "name", "Rule " + uid, "type", type, "enable", 1,
                "startDatetime", time(now + startDays * DAY), "endDatetime", time(now + endDays * DAY),
                "forRShop", 1, "forCustomer", 0);
    }

    /** One row written as FirstApiSync writes a synced row: column by column, replace. */
    private void row(String table, Object... columnsAndValues) {
        // Arguments alternate column name and value, and an odd count runs past the array's end.
        // Every value is stored as text through String.valueOf, numbers included.
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        // replace inserts the row, or overwrites any row that clashes on a unique key.
        db.replace(table, null, values);
    }

    private static String time(long millis) {
        // Formats in the JVM's default time zone, so each window is counted from local time.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    private static SdkProduct product(long uid, String name, String price) {
        SdkProduct product = new SdkProduct(uid);
        product.setName(name);
        product.setSellPrice(new BigDecimal(price));
        return product;
    }

    private static void sell(SdkProduct product, String qty) {
        // The quantity is parsed from a string, so it is an exact BigDecimal.
        RamStatic.shared.addProduct(new Product(product, new BigDecimal(qty)));
    }

    /** The sale's lines as the selling list shows them, built from the discount result. */
    private static List<Product> lines() {
        // A group with a main product counts as one line. Otherwise each of its products is a line
        // of its own.
        List<Product> lines = new ArrayList<>();
        for (GroupProduct group : SellingManager.buildGroupProducts(RamStatic.shared.sellingData.discountResult,
                RamStatic.shared.sellingData.products)) {
            if (group.getMainProduct() != null) {
                lines.add(group.getMainProduct());
            } else {
                lines.addAll(group.getGroupProducts());
            }
        }
        return lines;
    }

    private static void assertMoney(String expected, BigDecimal actual) {
        // compareTo ignores scale, so "16" matches 16.00. The message shows both values if they
        // differ.
        assertEquals(expected + " vs " + actual, 0, new BigDecimal(expected).compareTo(actual));
    }
}
