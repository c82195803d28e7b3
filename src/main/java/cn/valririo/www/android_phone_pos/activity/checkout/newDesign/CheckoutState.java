/*
 * Static store for the checkout in progress, shared by whatever screens read and write it. It
 * holds amounts, the discount, the payment amount per method, coupons, flags, and the current
 * SellingManager and CheckoutSession. Most members are plain static getters and setters.
 * applyDiscount and reset also write into the CheckoutSession, and setTicketUid writes into the
 * SellingManager, so those objects must be set first. The static initializer gives only some
 * fields defaults at class load, reset() restores the full set between checkouts, and isFullyPaid
 * checks the payment total against discountAmount.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import android.text.TextUtils;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomerPayMethod;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public final class CheckoutState {
    private static SellingManager sellingManager;
    private static CheckoutSession checkoutSession;
    private static boolean refund;
    /**
     * originalAmount, originalProductAmount, finalAmount and discountAmount are public, so code
     * can write them directly as well as through setters; finalAmount has a setter but no getter.
     */
    public static BigDecimal originalAmount;
    public static BigDecimal originalProductAmount;
    public static BigDecimal finalAmount;
    /**
     * Set to NumberUtils.HUNDRED at class load and by reset(). applyDiscount stores a normalized
     * value here and copies it into the session's entireDiscount.
     */
    private static BigDecimal discount;
    public static BigDecimal discountAmount;
    private static BigDecimal cashAmount;
    private static BigDecimal cardAmount;
    /**
     * Amount recorded per customer pay method, kept in insertion order. There is no setter, so
     * callers change the live map returned by getPayAmounts(). reset() replaces it with a new map
     * instead of clearing it, so a map fetched before a reset keeps its old entries.
     */
    private static LinkedHashMap<SdkCustomerPayMethod, BigDecimal> payAmounts;
    private static List<CustomerPromotionCoupon> promotionCoupons;
    private static BigDecimal pointAmount;
    private static boolean allowModify;
    private static boolean couponApplied;
    private static boolean cardApplied;
    /**
     * Backs both setTicketTagChecking and isPayPrepared: whatever the first stores, the second
     * returns.
     */
    private static boolean reservedFlag;
    private static boolean showHint;
    private static boolean quickPay;
    private static Integer selectedId;
    private static BigDecimal payableAmount;
    private static SdkCustomerPayMethod selectedPayMethod;
    private static BigDecimal onlinePayAmount;
    private static List<Product> products;
    private static List<? extends SdkThirdPartyPayment> thirdPartyPayments;
    private static TicketSession ticketSession;
    private static boolean paying;
    private static boolean orderPaid;
    private static boolean processing;
    /**
     * lowestDiscount and lowestPrice are not touched by reset(), so these limits carry over
     * between checkouts like sellingManager does.
     */
    private static Integer lowestDiscount;
    private static BigDecimal lowestPrice;

    public static final void setSellingManager(SellingManager manager) {
        CheckoutState.sellingManager = manager;
    }

    public static final SellingManager getSellingManager() {
        return CheckoutState.sellingManager;
    }

    public static final void setCheckoutSession(CheckoutSession session) {
        CheckoutState.checkoutSession = session;
    }

    public static final CheckoutSession getCheckoutSession() {
        return CheckoutState.checkoutSession;
    }

    public static final void setRefund(boolean value) {
        refund = value;
    }

    public static final boolean isRefund() {
        return refund;
    }

    public static final BigDecimal getCashAmount() {
        return CheckoutState.cashAmount;
    }

    public static final void setCashAmount(BigDecimal amount) {
        CheckoutState.cashAmount = amount;
    }

    public static final BigDecimal getCardAmount() {
        return CheckoutState.cardAmount;
    }

    public static final void setCardAmount(BigDecimal amount) {
        CheckoutState.cardAmount = amount;
    }

    public static final BigDecimal getOriginalAmount() {
        return originalAmount;
    }

    public static final void setOriginalAmount(BigDecimal amount) {
        originalAmount = amount;
    }

    public static final BigDecimal getOriginalProductAmount() {
        return originalProductAmount;
    }

    public static final void setOriginalProductAmount(BigDecimal amount) {
        originalProductAmount = amount;
    }

    public static final void setFinalAmount(BigDecimal amount) {
        finalAmount = amount;
    }

    public static final BigDecimal getDiscount() {
        return discount;
    }

    public static final void setDiscount(BigDecimal value) {
        discount = value;
    }

    public static final BigDecimal getDiscountAmount() {
        return discountAmount;
    }

    public static final void setDiscountAmount(BigDecimal amount) {
        discountAmount = amount;
    }

    public static final LinkedHashMap<SdkCustomerPayMethod, BigDecimal> getPayAmounts() {
        return payAmounts;
    }

    public static final List<CustomerPromotionCoupon> getPromotionCoupons() {
        return promotionCoupons;
    }

    public static final void setPromotionCoupons(List<CustomerPromotionCoupon> coupons) {
        promotionCoupons = coupons;
    }

    public static final BigDecimal getPointAmount() {
        return pointAmount;
    }

    public static final void setPointAmount(BigDecimal amount) {
        pointAmount = amount;
    }

    public static final void setAllowModify(boolean value) {
        allowModify = value;
    }

    public static final boolean isAllowModify() {
        return allowModify;
    }

    public static final void setCouponApplied(boolean value) {
        couponApplied = value;
    }

    public static final boolean isCouponApplied() {
        return couponApplied;
    }

    public static final void setCardApplied(boolean value) {
        cardApplied = value;
    }

    public static final boolean isCardApplied() {
        return cardApplied;
    }

    /** Set once the payment terminal took the card part; the online part keeps its own flag (cardApplied). */
    public static final void setOrderPaid(boolean value) {
        orderPaid = value;
    }

    public static final void setShowHint(boolean value) {
        showHint = value;
    }

    public static final void setQuickPay(boolean value) {
        quickPay = value;
    }

    public static final boolean isQuickPay() {
        return quickPay;
    }

    public static final Integer getSelectedId() {
        return selectedId;
    }

    public static final void setSelectedId(Integer id) {
        selectedId = id;
    }

    public static final BigDecimal getPayableAmount() {
        return payableAmount;
    }

    public static final void setPayableAmount(BigDecimal amount) {
        payableAmount = amount;
    }

    public static final void setSelectedPayMethod(SdkCustomerPayMethod payMethod) {
        selectedPayMethod = payMethod;
    }

    public static final SdkCustomerPayMethod getSelectedPayMethod() {
        return selectedPayMethod;
    }

    public static final BigDecimal getOnlinePayAmount() {
        return onlinePayAmount;
    }

    public static final void setOnlinePayAmount(BigDecimal amount) {
        onlinePayAmount = amount;
    }

    public static final void setProducts(List<Product> list) {
        products = list;
    }

    public static final List<Product> getProducts() {
        return products;
    }

    public static final void setThirdPartyPayments(List<? extends SdkThirdPartyPayment> list) {
        thirdPartyPayments = list;
    }

    public static final List<SdkThirdPartyPayment> getThirdPartyPayments() {
        return (List<SdkThirdPartyPayment>) thirdPartyPayments;
    }

    public static final void setTicketSession(TicketSession session) {
        ticketSession = session;
    }

    public static final TicketSession getTicketSession() {
        return ticketSession;
    }

    public static final void setPaying(boolean value) {
        paying = value;
    }

    public static final boolean isPaying() {
        return paying;
    }

    public static final void setProcessing(boolean value) {
        processing = value;
    }

    public static final boolean isProcessing() {
        return processing;
    }

    /**
     * Lowest whole-order discount (percent) the cashier may give without authorization; null
     * means no limit.
     */
    public static final Integer getLowestDiscount() {
        return lowestDiscount;
    }

    public static final void setLowestDiscount(Integer value) {
        lowestDiscount = value;
    }

    /**
     * Largest amount the cashier may take off the order without authorization; null means no
     * limit.
     */
    public static final BigDecimal getLowestPrice() {
        return lowestPrice;
    }

    public static final void setLowestPrice(BigDecimal value) {
        lowestPrice = value;
    }

    /**
     * False while a required ticket tag group has no tag on the order. Cleared by reset().
     */
    public static final void setTicketTagChecking(boolean value) {
        reservedFlag = value;
    }

    public static final boolean isPayPrepared() {
        return reservedFlag;
    }

    /**
     * True when the recorded pay amounts together cover the discounted amount.
     */
    public static final boolean isFullyPaid() {
        // Worked case: entries of 30.00 and 20.00 sum to 50.00. compareTo ignores scale, so the
        // result is true against a discountAmount of 50 and false against 50.01. An empty map sums
        // to zero. discountAmount and every map value must be non-null, and discountAmount stays
        // null until setDiscountAmount or reset() runs.
        BigDecimal paid = BigDecimal.ZERO;
        for (BigDecimal amount : payAmounts.values()) {
            paid = paid.add(amount);
        }
        return paid.compareTo(discountAmount) >= 0;
    }

    public static final void applyDiscount(BigDecimal targetDiscount) {
        // Needs checkoutSession to be set. Setting entireDiscount also clears the session's
        // entirePrice and zeroes payPoint, so an earlier whole-order price or point amount does
        // not remain alongside the new discount.
        discount = NumberUtils.normalize(targetDiscount);
        checkoutSession.entirePrice = (BigDecimal)null;
        checkoutSession.entireDiscount = discount;
        checkoutSession.payPoint = BigDecimal.ZERO;
    }

    /**
     * Requires checkoutSession to be set. sellingManager and checkoutSession are not touched, so
     * they carry over into the next checkout.
     */
    public static final void reset() {
        refund = false;
        cashAmount = BigDecimal.ZERO;
        cardAmount = BigDecimal.ZERO;
        originalAmount = BigDecimal.ZERO;
        originalProductAmount = BigDecimal.ZERO;
        finalAmount = BigDecimal.ZERO;
        discount = NumberUtils.HUNDRED;
        // Only entirePrice and surcharge are cleared on the session; entireDiscount and payPoint
        // keep whatever applyDiscount last wrote.
        checkoutSession.entirePrice = (BigDecimal)null;
        checkoutSession.surcharge = BigDecimal.ZERO;
        discountAmount = BigDecimal.ZERO;
        payAmounts = new LinkedHashMap<>();
        promotionCoupons = (List<CustomerPromotionCoupon>)(new ArrayList<CustomerPromotionCoupon>());
        pointAmount = BigDecimal.ZERO;
        allowModify = true;
        couponApplied = false;
        cardApplied = false;
        // isPayPrepared() is false after every reset until setTicketTagChecking(true) is called.
        reservedFlag = false;
        // Read from SettingsLoader on each reset, so a change to isPrintReceipt takes effect at
        // the next checkout.
        showHint = !SettingsLoader.isPrintReceipt;
        quickPay = true;
        selectedId = (Integer)null;
        payableAmount = (BigDecimal)null;
        selectedPayMethod = (SdkCustomerPayMethod)null;
        onlinePayAmount = BigDecimal.ZERO;
        // products, thirdPartyPayments and ticketSession are null after a reset, so readers must
        // handle null until their setters run.
        products = null;
        thirdPartyPayments = null;
        ticketSession = (TicketSession)null;
        paying = false;
        orderPaid = false;
        processing = false;
    }

    public static final void setTicketUid(String webOrderNo) {
        // TextUtils.isEmpty is true for both null and an empty string, so either one falls back to
        // a new timestamp id. A non-empty web order number is mapped through OrderHelper instead,
        // and sellingManager must already be set.
        if(!TextUtils.isEmpty((CharSequence)webOrderNo)) {
            sellingManager.externalOrderUid = OrderHelper.getWebOrderTicketUid(webOrderNo);
        } else {
            sellingManager.externalOrderUid = NumberUtils.generateTimestampId();
        }

        // Logs the sellingManager field set above.
        Logger.log("onCreateView preTicketUid = " + sellingManager.externalOrderUid);
    }

    static {
        // originalAmount, originalProductAmount, finalAmount and discountAmount get no default
        // here and stay null until reset() or their setters run. Unlike reset(), this block leaves
        // checkoutSession alone.
        cashAmount = BigDecimal.ZERO;
        cardAmount = BigDecimal.ZERO;
        discount = NumberUtils.HUNDRED;
        payAmounts = new LinkedHashMap<>();
        promotionCoupons = (List<CustomerPromotionCoupon>)(new ArrayList<CustomerPromotionCoupon>());
        pointAmount = BigDecimal.ZERO;
        showHint = !SettingsLoader.isPrintReceipt;
        allowModify = true;
        quickPay = true;
        onlinePayAmount = BigDecimal.ZERO;
    }
}
