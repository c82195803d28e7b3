/*
 * Tests CustomerUtils on member data: sorting held coupons into usable, not-yet-usable and
 * expired, and ordering shopping cards and pass products. Coupon templates go into the static
 * RamStatic.promotionCoupons, and held coupons point at them through promotionCouponUid.
 * Templates, coupons and cards are built from JSON strings, so only the fields under test are set.
 * tearDown empties the static template list and the user.
 */
package cn.valririo.www.customer;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkUser;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The member rules CustomerUtils holds: which coupons are usable, and the order of cards and passes. */
@RunWith(RobolectricTestRunner.class)
public class CustomerUtilsTest {
    /**
     * Gson's fromJson reads leniently, which lets the JSON built below use bare keys and single
     * quotes.
     */
    private static final Gson GSON = new Gson();

    @After
    public void tearDown() {
        RamStatic.promotionCoupons = new ArrayList<>();
        RamStatic.sdkUser = null;
    }

    /**
     * The daily window is added only when from is given, and to is written with it.
     */
    private static SdkPromotionCoupon template(long uid, String start, String end, String from, String to) {
        return GSON.fromJson("{uid:" + uid + ",name:'T" + uid + "',startDate:'" + start + "',endDate:'" + end + "'"
                + (from == null ? "" : ",avaliableBeginTime:'" + from + "',avaliableEndTime:'" + to + "'") + "}", SdkPromotionCoupon.class);
    }

    private static CustomerCoupon coupon(String code, long template, String start, String expired) {
        return GSON.fromJson("{code:'" + code + "',promotionCouponUid:" + template
                + (start == null ? "" : ",startDate:'" + start + "'") + (expired == null ? "" : ",expiredDate:'" + expired + "'") + "}", CustomerCoupon.class);
    }

    private static List<String> codes(List<CustomerPromotionCoupon> coupons) {
        List<String> codes = new ArrayList<>();
        for (CustomerPromotionCoupon c : coupons) codes.add(c.getCode());
        return codes;
    }

    @Test
    public void couponsAreSortedIntoUsableNotYetUsableAndExpired() {
        // A daily window that does not hold the present time.
        String from = LocalTime.now().getHour() < 12 ? "13:00:00" : "01:00:00";
        String to = LocalTime.now().getHour() < 12 ? "14:00:00" : "02:00:00";
        // Template 1 is open. Template 2 has a daily window from 23:59:59 to 23:59:58, one that
        // runs over midnight, and ends before template 1. Template 3 has not started, template 4
        // has the window set above, and template 5 has already ended.
        RamStatic.promotionCoupons = new ArrayList<>(Arrays.asList(
                template(1, "2024-01-01 00:00:00", "2099-01-01 00:00:00.0", null, null),
                template(2, "2024-01-01 00:00:00", "2098-01-01 00:00:00.0", "23:59:59", "23:59:58"),
                template(3, "2097-01-01 00:00:00", "2099-01-01 00:00:00.0", null, null),
                template(4, "2024-01-01 00:00:00", "2099-01-01 00:00:00.0", from, to),
                template(5, "2024-01-01 00:00:00", "2020-01-01 00:00:00.0", null, null)));
        // Each code names its case. The last points at template uid 9, which is not among the
        // templates.
        List<CustomerCoupon> held = new ArrayList<>(Arrays.asList(
                coupon("usable", 1, "2024-02-01 00:00:00", null),
                coupon("ownExpiry", 1, null, "2021-01-01 00:00:00"),
                coupon("notStarted", 1, "2096-01-01 00:00:00", null),
                coupon("templateNotStarted", 3, "2024-02-01 00:00:00", null),
                coupon("outsideTheHours", 4, null, null),
                coupon("templateEnded", 5, null, null),
                coupon("overnightHours", 2, null, null),
                coupon("unknownTemplate", 9, null, null)));
        List<CustomerPromotionCoupon> notYet = new ArrayList<>();
        List<CustomerPromotionCoupon> expired = new ArrayList<>();

        // Counting leaves the held list as it is.
        assertEquals(2, (int) CustomerUtils.countValidCoupons(held));
        assertEquals(8, held.size());

        // Seven coupons land in the three lists. The unknown-template coupon appears in none of
        // them.
        List<CustomerPromotionCoupon> usable = CustomerUtils.classifyCoupons(held, notYet, expired);
        // The usable ones, earliest template end first; the held list keeps only them.
        assertEquals(Arrays.asList("overnightHours", "usable"), codes(usable));
        assertEquals(2, held.size());
        // Same end date: the one whose daily hours end earlier comes first.
        assertEquals(Arrays.asList("outsideTheHours", "notStarted", "templateNotStarted"), codes(notYet));
        // templateEnded comes first, which matches template 5 ending before template 1.
        assertEquals(Arrays.asList("templateEnded", "ownExpiry"), codes(expired));
    }

    private static SdkShoppingCard card(long uid, int enable, String balance, String start, String expire) {
        return GSON.fromJson("{uid:" + uid + ",enable:" + enable + ",balance:" + balance
                + (start == null ? "" : ",startUseDateTime:'" + start + "'") + (expire == null ? "" : ",expireDateTime:'" + expire + "'") + "}", SdkShoppingCard.class);
    }

    @Test
    public void usableCardsComeFirstByExpiryThenTheUnusableAsTheyWere() {
        RamStatic.sdkUser = GSON.fromJson("{userId:1}", SdkUser.class);
        // The expected order puts the usable cards by expiry: 6, then 3, then 1, which has no
        // expiry. The unusable follow as given: 2 is disabled, 4 has a zero balance, 5 has not
        // started and 7 has expired.
        List<SdkShoppingCard> cards = new ArrayList<>(Arrays.asList(
                card(1, 1, "10", null, null),
                card(2, 0, "10", null, "2099-01-01 00:00:00"),
                card(3, 1, "10", null, "2099-06-01 00:00:00"),
                card(4, 1, "0", null, "2099-01-01 00:00:00"),
                card(5, 1, "10", "2098-01-01 00:00:00", "2099-01-01 00:00:00"),
                card(6, 1, "10", null, "2098-01-01 00:00:00"),
                card(7, 1, "10", null, "2020-01-01 00:00:00")));
        CustomerUtils.sortShoppingCards(cards);
        List<Long> order = new ArrayList<>();
        for (SdkShoppingCard c : cards) order.add(c.getUid());
        assertEquals(Arrays.asList(6L, 3L, 1L, 2L, 4L, 5L, 7L), order);
    }

    /**
     * The expire argument is stored with setLabel, and limitType with setUsageLimitType.
     */
    private static PassProduct pass(long uid, int enable, int times, String expire, int limitType) {
        PassProduct p = new PassProduct();
        p.setCustomerPassProductUid(uid);
        p.setEnable(enable);
        p.setAvailableTimes(times);
        p.setLabel(expire);
        p.setUsageLimitType(limitType);
        return p;
    }

    @Test
    public void usablePassesComeFirstWithoutExpiryFirstAndOnlyTheirLimitedOnesAreChecked() {
        // The usable passes come first: 3, with no expiry, then 5 before 1 by expiry. Then come 2
        // with no times left, 4 disabled and 6 expired, as given.
        List<PassProduct> passes = new ArrayList<>(Arrays.asList(
                pass(1, 1, 5, "2099-01-01 00:00:00", 1),
                pass(2, 1, 0, null, 1),
                pass(3, 1, 5, null, 0),
                pass(4, 0, 5, null, 1),
                pass(5, 1, 5, "2098-01-01 00:00:00", 2),
                pass(6, 1, 5, "2020-01-01 00:00:00", 1)));
        CustomerUtils.sortPassProducts(passes);
        List<Long> order = new ArrayList<>();
        for (PassProduct p : passes) order.add(p.getCustomerPassProductUid());
        assertEquals(Arrays.asList(3L, 5L, 1L, 2L, 4L, 6L), order);

        // Passes with a usage limit, up to the first unusable one.
        assertEquals(Arrays.asList(5L, 1L), CustomerUtils.collectLimitedPassProductUids(passes));
        // This list is not sorted. Its unusable pass 7 comes first, so collection stops before the
        // limited pass 8 and the result is empty.
        assertTrue(CustomerUtils.collectLimitedPassProductUids(Arrays.asList(pass(7, 1, 0, null, 1), pass(8, 1, 5, null, 1))).isEmpty());
    }
}
