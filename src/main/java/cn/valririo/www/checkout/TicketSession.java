/*
 * Builds, saves, prints and, where needed, uploads one checkout ticket from the shared selling
 * state in RamStatic.shared.sellingData. Callers fill the session through setters and then call
 * checkout. checkout advances the serial number, turns each product into a ticket item inside
 * buildTicket, adds pass product and shopping card payments, and saves the ticket with its items.
 * With no online step pending, checkout goes on to saveAndPrint and finishSubmit; otherwise the
 * ticket is left at sent state 12, and submit posts the saved ticket adds, finishing on an
 * accepted reply and calling releaseTicket otherwise. releaseTicket reverses the pass product
 * counts, deletes the ticket and restores the serial number that refreshSerialNo kept in the
 * static savedSn; the static helpers use no instance fields and read RamStatic and the data access
 * objects directly.
 */
package cn.valririo.www.checkout;

import android.text.TextUtils;

import cn.garravan.valririo.checkout.promotion.CashCouponRuleList;
import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ShoppingCardBasis;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncProductReminder;
import cn.garravan.valririo.sync.entity.SyncShoppingCardBasis;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.CreateCouponDao;
import cn.valririo.www.database.CustomerCache;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.PassProductCostDao;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductReminderDao;
import cn.valririo.www.database.PromotionRuleDao;
import cn.valririo.www.database.ShoppingCardBasisDao;
import cn.valririo.www.database.ShoppingCardDao;
import cn.valririo.www.database.ThirdPartyPaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketExtDao;
import cn.valririo.www.database.TicketExtPrintInfo;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.database.TicketUsedCouponDao;
import cn.valririo.www.guider.service.SaleGuiderService;
import cn.valririo.www.hardware.payment_equipment.PaymentCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentEquipment;
import cn.valririo.www.hardware.payment_equipment.ThirdPayRequest;
import cn.valririo.www.hardware.socket.DelayedTask;
import cn.valririo.www.hardware.printer.receipt.DotMatrixTicketPrint;
import cn.valririo.www.hardware.receipt.KitchenTicketTask;
import cn.valririo.www.hardware.receipt.LoadingSuccessEvent;
import cn.valririo.www.hardware.receipt.PassProductPrint;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.hardware.receipt.TicketPrintedEvent;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.manager.PriceChangeLogger;
import cn.valririo.www.helper.ProductCacheUtil;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.MatchSceneMarketingRule;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.PromotionPassProductData;
import cn.valririo.www.mo.SdkCreateCoupon;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.mo.TicketExt;
import cn.valririo.www.mo.TicketUsedCoupon;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.service.net.EventService;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.service.net.SocketSender;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.PrepaidCardCost;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketAdd;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.TicketCustomerPassProductCostPrint;

import com.android.volley.DefaultRetryPolicy;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Holds one checkout's inputs and results. Most fields are set through setters before checkout and
 * read by buildTicket, but several (customerBalance, products, remark, pointExchangeAmount) are
 * overwritten or grown during the build itself, so their values after checkout reflect that build
 * rather than what the caller set.
 */
public class TicketSession {
    /**
     * Shared selling state taken from RamStatic.shared when the session is constructed;
     * discountResult, entireDiscount, promotionCoupons, loginMember and shopping card data are
     * read from it during checkout, so it must be filled before checkout runs.
     */
    private CheckoutSession sellingData;
    private SellingManager sellingManager;
    private long sellTicketUid;
    private BigDecimal allDiscount;
    /**
     * Starts as the amount of sellingData.ticketPayment when one exists; buildTicket adds it into
     * the ticket total.
     */
    private BigDecimal cardAmount;
    /**
     * Added to the sum of all payments to give the received amount handed to the Ticket
     * constructor; zero unless the six-argument constructor supplies it.
     */
    private BigDecimal chargeMoney;
    private SdkTicketDeliveryType sdkTicketDeliveryType;
    private String externalOrderNo;
    private String localOrderNo;
    private String orderSource;
    private List<SdkRestaurantTable> restaurantTables;
    private String markNO;
    private String extraRemark;
    private BigDecimal customerRewardPoint;
    private SdkCashier loginCashier;
    private BigDecimal tagAmountSum;
    private String remark;
    private List<SdkThirdPartyPayment> thirdPartyPayments;
    /**
     * Static, so it holds the sequence value saved by the most recent refreshSerialNo call from
     * any session; releaseTicket writes it back to RamStatic.snSequence.
     */
    private static int savedSn;
    private String reservationTime;
    private String payPlatformNo;
    private int sentMode;
    private long warehouseUserId;
    private int prePay;
    private List<PrepaidCardCost> prepaidCardCosts;
    private BigDecimal changeSave;
    private PromotionRuleDao promotionRuleDao;
    /**
     * Reset at the start of buildTicket and then grown by buildTicketItem with each item's amount
     * plus its tag amount.
     */
    private BigDecimal totalAmountSum;
    private List<ShoppingCardCost> shoppingCardCosts;
    private boolean skipCoupon;
    private boolean isPreview;
    private boolean isRefund;
    private boolean isFullRefund;
    /**
     * When true, saveAndPrint queues the receipt and any pass product slips; when false, it queues
     * one loading event if some payment has code 1. Defaults to true.
     */
    private boolean useQueuePrint;
    /**
     * buildTicket replaces this with a new list holding the same products in the same order, so
     * later changes to the caller's list do not reach saveAndPrint or releaseTicket.
     */
    private List<Product> products;
    /**
     * Set by checkout and cleared by releaseTicket; while it is set, further checkout calls return
     * at once.
     */
    private boolean isSubmitting;
    private String selfServiceSuffix;
    /**
     * Uid of the ticket being built; submit uses it to find the saved ticket adds,
     * getTicketUsedCoupons stamps it on each used coupon, and checkout stamps it on the ticket
     * ext.
     */
    private long ticketUid;
    private int stockFlowType;
    /**
     * Set once per buildTicket before any item is built, so the ticket, each item's cycle product
     * and the next consumption reminder share one timestamp.
     */
    private String ticketDatetime;
    private BigDecimal shippingFee;
    private boolean skipReceipt;
    private boolean useFixedSn;
    /**
     * Ticket produced by checkout; releaseTicket does nothing while it is null.
     */
    private Ticket ticketResult;
    /**
     * Pass product slips queued by buildTicket; saveAndPrint hands them to PrintService and clears
     * the list, and checkout and releaseTicket clear it as well.
     */
    private List<PrintJob> pendingPrintRequests;
    private boolean skipKitchenPrint;
    private String webOrderNo;
    private BigDecimal amount;
    /**
     * Copied from sellingData at construction; added into the ticket total and used as the amount
     * of the pass product payment that checkout appends.
     */
    private BigDecimal passProductAmount;
    private SdkCustomer customer;
    private BigDecimal gratuity;
    private List<SdkTicketPayment> payments;
    private String warehouseUserName;
    private BigDecimal customerMoney;
    private boolean isReversed;
    private List<SdkSaleGuider> saleGuiderList;
    /**
     * Set by buildTicket when any item used a customer pass product; checkout then appends the
     * pass product payment even if its amount is zero.
     */
    private boolean hasPassProductUsed;
    private SdkGuider sdkGuider;
    private List<Long> userTicketTagUids;
    private BigDecimal serviceFee;
    /**
     * Chooses how checkout ends: true saves the ticket with sent state 12 and stops there; false
     * also inserts the ticket ext, prints and finishes. A non-zero customer point or money, a pass
     * product payment, or any payment with code 2 or 19 sets it.
     */
    private boolean pendingOnlinePay;
    private boolean isHangReceipt;
    private BigDecimal taxFee;
    private boolean skipCheckout;
    private BigDecimal rounding;
    private boolean hasSaved;
    private BigDecimal changePay;
    /**
     * buildTicket overwrites this with the amount of the first payment matching
     * RamStatic.payMethods entry 1, when such a payment exists, and passes it to the Ticket
     * constructor.
     */
    private BigDecimal customerBalance;
    private List<Long> hangOrderTempUids;
    /**
     * buildTicket adds each point exchange item's amount without tags, with no reset beforehand,
     * and subtracts the result from the ticket total.
     */
    private BigDecimal pointExchangeAmount;
    /**
     * Items made by buildTicket; checkout inserts them only after the payments are settled.
     */
    private List<SdkTicketItem> soldTicketItems;
    /**
     * When positive, buildTicket attaches a ticket-level next consumption reminder that many days
     * after the ticket time.
     */
    private int nextConsumptionDays;
    private BigDecimal surchargeAmount;
    /**
     * A non-zero value (or a non-zero customerMoney) marks a sale as pending online pay; a
     * positive value also lets discount-disabled products keep their promotion discount in
     * buildTicketItem.
     */
    private BigDecimal customerPoint;
    private BigDecimal appliedMoneyFromCustomerPoint;
    private TicketExtPrintInfo ticketExtPrintInfo;
    private TicketExt ticketExt;

    /**
     * Sets the change paid equal to the amount; discount and charge money keep the zero the
     * no-argument constructor gave them.
     */
    public TicketSession(long ticketUid, BigDecimal amount, List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = ticketUid;
        this.amount = amount;
        this.changePay = amount;
        this.payments = payments;
        this.pendingOnlinePay = false;
    }

    /**
     * Sets defaults and snapshots shared state: a copy of the logged-in cashier, the pass product
     * amount and the ticket payment amount from the selling data. RamStatic.shared, its
     * sellingData and a logged-in cashier must exist before a session is created.
     */
    public TicketSession() {
        this.isRefund = false;
        this.isFullRefund = false;
        this.isReversed = false;
        this.skipCoupon = false;
        this.skipKitchenPrint = false;
        this.amount = BigDecimal.ZERO;
        this.allDiscount = BigDecimal.ZERO;
        this.changePay = BigDecimal.ZERO;
        this.chargeMoney = BigDecimal.ZERO;
        this.customerBalance = BigDecimal.ZERO;
        this.customerPoint = BigDecimal.ZERO;
        this.customerMoney = BigDecimal.ZERO;
        this.passProductAmount = BigDecimal.ZERO;
        this.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        this.pointExchangeAmount = BigDecimal.ZERO;
        this.cardAmount = BigDecimal.ZERO;
        this.sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();
        this.markNO = "0";
        this.useQueuePrint = true;
        this.hasPassProductUsed = false;
        this.isHangReceipt = false;
        this.isPreview = false;
        this.skipCheckout = false;
        this.shoppingCardCosts = new ArrayList<>();
        this.taxFee = BigDecimal.ZERO;
        this.serviceFee = BigDecimal.ZERO;
        this.customerRewardPoint = null;
        this.pendingOnlinePay = false;
        this.selfServiceSuffix = "";
        this.payPlatformNo = "";
        this.sentMode = 0;
        this.surchargeAmount = BigDecimal.ZERO;
        this.useFixedSn = false;
        this.prePay = 0;
        this.prepaidCardCosts = new ArrayList<>();
        this.changeSave = BigDecimal.ZERO;
        this.gratuity = BigDecimal.ZERO;
        this.nextConsumptionDays = 0;
        this.promotionRuleDao = PromotionRuleDao.getInstance();
        this.totalAmountSum = BigDecimal.ZERO;
        this.tagAmountSum = BigDecimal.ZERO;
        this.pendingPrintRequests = new ArrayList<>(4);
        this.hasSaved = false;
        this.isSubmitting = false;
        this.sellingManager = RamStatic.shared;
        this.sellingData = this.sellingManager.sellingData;
        // checkout replaces this with a fresh copy before building, which matters because
        // releaseTicket sets the field to null.
        this.loginCashier = RamStatic.cashierData.getLoginCashier().deepCopy();
        this.sdkGuider = new SdkGuider(0L);
        this.saleGuiderList = new ArrayList<>();
        this.passProductAmount = this.sellingData.passProductAmount.add(BigDecimal.ZERO);
        if (this.sellingData.ticketPayment != null) {
            this.cardAmount = this.sellingData.ticketPayment.getAmount();
        }

        this.pendingOnlinePay = false;
    }

    /**
     * Appended to the self-service label that buildTicket puts in front of the remark in funMode
     * 4.
     */
    public void setSelfServiceSuffix(String suffix) {
        this.selfServiceSuffix = suffix;
    }

    /**
     * Added in parentheses to the funMode 4 self-service label when it is not empty.
     */
    public void setPayPlatformNo(String payPlatformNo) {
        this.payPlatformNo = payPlatformNo;
    }

    /**
     * buildTicket appends this in parentheses to the remark when it is not empty.
     */
    public void setExtraRemark(String extraRemark) {
        this.extraRemark = extraRemark;
    }

    /**
     * Lets the caller supply discount, change paid and charge money directly; buildTicket uses the
     * change paid for the ticket total and the charge money for the received amount.
     */
    public TicketSession(long ticketUid, BigDecimal amount, BigDecimal allDiscount, BigDecimal changePay, BigDecimal chargeMoney, List<SdkTicketPayment> payments) {
        this();
        this.ticketUid = ticketUid;
        this.amount = amount;
        this.allDiscount = allDiscount;
        this.changePay = changePay;
        this.chargeMoney = chargeMoney;
        this.payments = payments;
        Logger.log("TicketUtil uid = " + ticketUid + ", amount = " + amount + ", allDiscount = " + allDiscount + ", changePay = " + changePay + ", chargeMoney = " + chargeMoney);
        this.pendingOnlinePay = false;
    }

    public void setChangePay(BigDecimal changePay) {
        this.changePay = changePay;
    }

    public void setRefund(boolean isRefund) {
        this.isRefund = isRefund;
    }

    public void setReversed(boolean isReversed) {
        this.isReversed = isReversed;
    }

    public void setSdkTicketDeliveryType(SdkTicketDeliveryType sdkTicketDeliveryType) {
        this.sdkTicketDeliveryType = sdkTicketDeliveryType;
    }

    public void setRestaurantTables(List<SdkRestaurantTable> restaurantTables) {
        this.restaurantTables = restaurantTables;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    /**
     * buildTicket iterates this list, so it must be set before checkout; every product needs an
     * SdkProduct and a discount type list.
     */
    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public void setUseQueuePrint(boolean useQueuePrint) {
        this.useQueuePrint = useQueuePrint;
    }

    public void setHangReceipt(boolean hangReceipt) {
        this.isHangReceipt = hangReceipt;
    }

    public void setPreview(boolean preview) {
        this.isPreview = preview;
    }

    public void setSkipCheckout(boolean skipCheckout) {
        this.skipCheckout = skipCheckout;
    }

    public void setThirdPartyPayments(List<SdkThirdPartyPayment> thirdPartyPayments) {
        this.thirdPartyPayments = thirdPartyPayments;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public void setSellTicketUid(long sellTicketUid) {
        this.sellTicketUid = sellTicketUid;
    }

    public void setTaxFee(BigDecimal taxFee) {
        this.taxFee = taxFee;
    }

    public void setServiceFee(BigDecimal serviceFee) {
        this.serviceFee = serviceFee;
    }

    public void setRounding(BigDecimal rounding) {
        this.rounding = rounding;
    }

    public void setCustomerRewardPoint(BigDecimal customerRewardPoint) {
        this.customerRewardPoint = customerRewardPoint;
    }

    public void setSkipCoupon(boolean skipCoupon) {
        this.skipCoupon = skipCoupon;
    }

    public void setSkipKitchenPrint(boolean skipKitchenPrint) {
        this.skipKitchenPrint = skipKitchenPrint;
    }

    public void setUserTicketTagUids(List<Long> userTicketTagUids) {
        this.userTicketTagUids = userTicketTagUids;
    }

    /**
     * Mode 0 lets saveAndPrint run; mode 1 makes saveAndPrint return at once, moves coupon and
     * third-party payment records to finishSubmit, and gives the ticket sent state 10.
     */
    public void setSentMode(int sentMode) {
        this.sentMode = sentMode;
    }

    /**
     * When set, the serial number ends in the fixed 9999 instead of the daily sequence or a random
     * code.
     */
    public void setUseFixedSn(boolean useFixedSn) {
        this.useFixedSn = useFixedSn;
    }

    public void setReservationTime(String reservationTime) {
        this.reservationTime = reservationTime;
    }

    public void setPrePay(int prePay) {
        this.prePay = prePay;
    }

    public void setWarehouseUserName(String warehouseUserName) {
        this.warehouseUserName = warehouseUserName;
    }

    public void setStockFlowType(int stockFlowType) {
        this.stockFlowType = stockFlowType;
    }

    public void setWarehouseUserId(long warehouseUserId) {
        this.warehouseUserId = warehouseUserId;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setLocalOrderNo(String localOrderNo) {
        this.localOrderNo = localOrderNo;
    }

    public void setSkipReceipt(boolean skipReceipt) {
        this.skipReceipt = skipReceipt;
    }

    public void setShippingFee(BigDecimal shippingFee) {
        this.shippingFee = shippingFee;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public void setSaleGuiderList(List<SdkSaleGuider> saleGuiderList) {
        this.saleGuiderList = saleGuiderList;
    }

    /**
     * The first guider becomes the ticket's main guider only when the list is non-empty, while the
     * sale guider list is rebuilt from the whole list either way; an empty list therefore keeps
     * the earlier main guider.
     */
    public void setGuiderList(List<SdkGuider> guiderList) {
        if (ListUtil.isNotEmpty(guiderList)) {
            this.sdkGuider = guiderList.get(0);
        }

        this.saleGuiderList = SaleGuiderService.toSaleGuiders(guiderList);
    }

    public void setHangOrderTempUids(List<Long> hangOrderTempUids) {
        this.hangOrderTempUids = hangOrderTempUids;
    }

    /**
     * Stores a clone of the customer, which must be non-null; if cloning is refused the exception
     * is only printed and the earlier customer stays. For sales with a logged-in member, checkout
     * later overwrites the customer with a clone of sellingData.loginMember.
     */
    public void setCustomerInfo(SdkCustomer customer, BigDecimal customerBalance, BigDecimal customerPoint, BigDecimal customerMoney, BigDecimal appliedMoneyFromCustomerPoint) {
        try {
            this.customer = (SdkCustomer) customer.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        this.customerBalance = customerBalance;
        this.customerPoint = customerPoint;
        this.customerMoney = customerMoney;
        this.appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint;
        Logger.log("XXXXXXX222 customerPoint = " + customerPoint);
        Logger.log("XXXXXXX222 appliedMoneyFromCustomerPoint = " + appliedMoneyFromCustomerPoint);
    }

    public void setShoppingCardCosts(List<ShoppingCardCost> shoppingCardCosts) {
        this.shoppingCardCosts = shoppingCardCosts;
    }

    /**
     * index points into RamStatic.payMethods. Returns the position in payments of the first
     * payment of that type, or -1 when there is none.
     */
    private int findPaymentIndex(int index) {
        int size = this.payments.size();
        if (size > 0) {
            for (int i = 0; i < size; ++i) {
                SdkTicketPayment sdkTicketPayment = this.payments.get(i);
                // sameType compares against the pay method at the given index, so
                // RamStatic.payMethods needs more entries than that index.
                if (sdkTicketPayment.sameType(RamStatic.payMethods.get(index))) {
                    return i;
                }
            }
        }

        return -1;
    }

    /**
     * Converts one product into a ticket item and, as a side effect, adds its amount and tag
     * amount to totalAmountSum and tagAmountSum. It also reads customerPoint, customer and
     * ticketDatetime, so buildTicket must set those first.
     */
    private SdkTicketItem buildTicketItem(Product product, BigDecimal customerDiscount) {
        SdkProduct sdkProduct = product.getSdkProduct();
        SdkTicketItem sdkTicketItem = new SdkTicketItem(NumberUtils.generateTimestampId());
        sdkTicketItem.setBuyPrice(sdkProduct.getBuyPrice());
        sdkTicketItem.setCustomerDiscount(NumberUtils.ZERO);
        sdkTicketItem.setCustomerPrice(sdkProduct.getCustomerPrice());
        List<DiscountType> discountTypes = product.getDiscountTypes();
        Logger.log("KKKKKK name = " + sdkProduct.getName());
        Logger.log("KKKKKK discountTypes = " + discountTypes);
        Logger.log("KKKKKK product.getManualDiscount() = " + product.getManualDiscount());
        // Products without the discount-disabled flag keep their promotion discount; flagged
        // products keep it only when the session has a positive customer point, and otherwise get
        // zero.
        if (!product.getSdkProduct().isDisableDiscountProduct()) {
            sdkTicketItem.setDiscount(product.getPromotionDiscount());
        } else if (this.customerPoint != null && this.customerPoint.compareTo(BigDecimal.ZERO) > 0) {
            sdkTicketItem.setDiscount(product.getPromotionDiscount());
        } else {
            sdkTicketItem.setDiscount(NumberUtils.ZERO);
        }

        sdkTicketItem.setIsCustomerDiscount(sdkProduct.getIsCustomerDiscount());
        sdkTicketItem.setName(sdkProduct.getName());
        sdkTicketItem.setSdkProduct(sdkProduct);
        sdkTicketItem.setSellPrice(sdkProduct.getSellPrice());
        BigDecimal amount = product.getAmount();
        BigDecimal tagAmount = BigDecimal.ZERO;
        List<SdkProductAttribute> tags = product.getTags();
        // Each tag adds its attribute value times the quantity: tags 1.5 and 0.5 on quantity 2
        // give 4, and with an item amount of 20 the totals grow by 4 and by 24.
        if (tags != null && tags.size() > 0) {
            for (SdkProductAttribute attr : tags) {
                tagAmount = tagAmount.add(new BigDecimal(attr.getAttributeValue()).multiply(product.getQty()));
            }
        }

        this.tagAmountSum = this.tagAmountSum.add(tagAmount);
        this.totalAmountSum = this.totalAmountSum.add(amount).add(tagAmount);
        sdkTicketItem.setTotalAmount(amount);
        product.setAmount(amount);
        // Profit is the amount minus buy price times quantity, with tags left out: amount 20, buy
        // price 6 and quantity 2 give 8.
        sdkTicketItem.setTotalProfit(amount.subtract(sdkProduct.getBuyPrice().multiply(product.getQty())));
        long promotionRuleUid = product.getPromotionUid();
        // A non-zero promotion uid is looked up in the local rule table; when no row matches, the
        // item keeps the rule SdkTicketItem starts with. A zero uid gets an explicit rule with uid
        // 0.
        if (promotionRuleUid != 0L) {
            ArrayList<SdkPromotionRule> promotionRuleList = this.promotionRuleDao.query("uid=?", new String[]{promotionRuleUid + ""});
            if (promotionRuleList.size() > 0) {
                sdkTicketItem.setSdkPromotionRule(promotionRuleList.get(0));
            }
        } else {
            sdkTicketItem.setSdkPromotionRule(new SdkPromotionRule(0L));
        }

        sdkTicketItem.setQuantity(product.getQty());
        sdkTicketItem.setProductAttribute1(sdkProduct.getAttribute1());
        sdkTicketItem.setProductAttribute2(sdkProduct.getAttribute2());
        sdkTicketItem.setRemarks(product.getRemarks());
        sdkTicketItem.setSdkProductAttributes(product.getTags());
        // Discount types are stored on the item by their enum names.
        List<String> discountTypeStrList = new ArrayList<>();
        Iterator<DiscountType> discountTypeIterator = discountTypes.iterator();

        while (discountTypeIterator.hasNext()) {
            DiscountType discountType = discountTypeIterator.next();
            discountTypeStrList.add(discountType.name());
        }

        sdkTicketItem.setDiscountTypes(discountTypeStrList);
        sdkTicketItem.setSdkCustomerPassProductCost(product.getSdkCustomerPassProductCost());
        // The hang item uid is non-zero here because buildTicket assigns one before calling this
        // method.
        sdkTicketItem.setKitchenOrderItemUid(product.getHangItemUid());
        sdkTicketItem.setTaxFee(product.getTaxFee());
        sdkTicketItem.setServiceFee(product.getServiceFee());
        sdkTicketItem.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        sdkTicketItem.setDiscountDetails(product.getDiscountDetails());
        sdkTicketItem.setPromotionPassProductUid(product.getPromotionPassProductUid());
        sdkTicketItem.setProductionDate(sdkProduct.getProductionDate());
        sdkTicketItem.setShelfLife(sdkProduct.getShelfLife());
        sdkTicketItem.setSdkSaleGuiders(SaleGuiderService.buildSaleGuiders(product.getSdkGuiders(), product));
        sdkTicketItem.setPackageUid(product.getPackageUid());
        SyncProductReminder ticketItemNextConsumptionReminder;
        // Reminders and cycle products are added only in sell mode 1 with scale device id 5. A
        // reminder also needs a customer: the product's own reminder wins, else a local product
        // reminder rule gives a time from now plus its cycle days with remind type 1.
        if (RamStatic.shared.sellMode == 1 && SettingsLoader.scaleDeviceId == 5) {
            if (this.customer != null) {
                SdkNextConsumptionReminder nextConsumptionReminder = product.getNextConsumptionReminder();
                if (nextConsumptionReminder != null) {
                    sdkTicketItem.setTicketItemNextConsumptionReminder(nextConsumptionReminder);
                } else {
                    ticketItemNextConsumptionReminder = ProductReminderDao.getInstance().findByProductUid(product.getSdkProduct().getUid());
                    if (ticketItemNextConsumptionReminder != null) {
                        nextConsumptionReminder = new SdkNextConsumptionReminder();
                        int nextConsumptionDays = ticketItemNextConsumptionReminder.getCycleDays();
                        String nextDateTime = DateUtils.addToDate(DateUtils.getDateTimeString(), "yyyy-MM-dd HH:mm:ss", 5, nextConsumptionDays);
                        nextConsumptionReminder.setNextConsumptionTime(nextDateTime);
                        nextConsumptionReminder.setRemindType(1);
                        sdkTicketItem.setTicketItemNextConsumptionReminder(nextConsumptionReminder);
                    }
                }
            }

            // The cycle product is built from the shared ticket time even when there is no
            // customer.
            sdkTicketItem.setSdkTicketCycleProduct(sdkProduct.getSdkTicketCycleProduct(this.ticketDatetime));
        }

        sdkTicketItem.setMatchSceneMarketingRuleList(product.getMatchSceneMarketingRuleList());
        // Adds each scheduled rule whose basket holds this product's uid, skipping rules already
        // in the list as judged by MatchSceneMarketingRule.equals.
        if (this.sellingData.discountResult != null && this.sellingData.discountResult.getDiscountConfigurator() != null) {
            CashCouponRuleList cashCouponRuleList = this.sellingData.discountResult.getDiscountConfigurator().buildScheduledRules();
            if (cashCouponRuleList != null) {
                List<CashCouponRuleList.ScheduledRuleEntry> entries = cashCouponRuleList.getItems();
                long productUid = sdkProduct.getUid();

                for (CashCouponRuleList.ScheduledRuleEntry scheduledRuleEntry : entries) {
                    for (BasketItem basketItem : scheduledRuleEntry.getBasketItems()) {
                        if (basketItem.getProductUid() == productUid) {
                            MatchSceneMarketingRule matchSceneMarketingRule = new MatchSceneMarketingRule();
                            matchSceneMarketingRule.setRuleUid(scheduledRuleEntry.getTimeSchedule().getUid());
                            matchSceneMarketingRule.setRuleUserId(scheduledRuleEntry.getTimeSchedule().getUserId());
                            ArrayList<MatchSceneMarketingRule> matchSceneMarketingRules = sdkTicketItem.getMatchSceneMarketingRuleList();
                            // The product may bring no list, so one is created and attached to the
                            // item before adding.
                            if (matchSceneMarketingRules == null) {
                                matchSceneMarketingRules = new ArrayList<>(4);
                                sdkTicketItem.setMatchSceneMarketingRuleList(matchSceneMarketingRules);
                            }

                            if (!matchSceneMarketingRules.contains(matchSceneMarketingRule)) {
                                matchSceneMarketingRules.add(matchSceneMarketingRule);
                            }
                        }
                    }
                }
            }
        }

        sdkTicketItem.setProductOrderItemId(product.getProductOrderItemId());
        return sdkTicketItem;
    }

    /**
     * Whether this pass product item is a combo item that follows an item of the same package, so
     * the package's use is already counted. buildTicket and releaseTicket both use this rule.
     */
    private static boolean sharesPreviousPassProductUse(Product product, List discountTypes, String previousPackageUid) {
        return discountTypes.contains(DiscountType.PROMOTION_COMBO) && !TextUtils.isEmpty(previousPackageUid) && previousPackageUid.equals(product.getPackageUid());
    }

    /**
     * The pass product uses an item takes: 1 for a combo, otherwise the quantity truncated to int,
     * so 2.5 gives 2. buildTicket and releaseTicket both use this rule.
     */
    private static int passProductUseTimes(Product product, List discountTypes) {
        return discountTypes.contains(DiscountType.PROMOTION_COMBO) ? 1 : product.getQty().intValue();
    }

    /**
     * Builds the Ticket and its items from this session and sellingData. Besides returning the
     * ticket it writes to the database (customer pass product counts are updated, cached web order
     * customers deleted), queues pass product slips and changes several fields, so a second call
     * repeats those writes. Returns null for a non-preview sale whose discount result has no
     * basket item discounts.
     */
    private synchronized Ticket buildTicket() {
        Logger.log("createTicketDataNew = " + this.amount + ", entireDiscount = " + this.sellingData.entireDiscount);
        if (!this.isPreview && this.sellingData.discountResult != null && this.sellingData.discountResult.getBasketItemDiscounts() == null) {
            return null;
        } else {
            this.soldTicketItems = new ArrayList<>();
            BigDecimal totalProfit = BigDecimal.ZERO;
            // Entry 1 of RamStatic.payMethods selects the payment whose amount becomes
            // customerBalance; with no such payment the earlier value stays.
            int index = this.findPaymentIndex(1);
            if (index > -1) {
                SdkTicketPayment accountPayment = this.payments.get(index);
                this.customerBalance = accountPayment.getAmount().add(BigDecimal.ZERO);
            }

            BigDecimal entireDiscount = this.sellingData.entireDiscount;
            // Reset here because buildTicketItem only ever adds to these sums.
            this.totalAmountSum = BigDecimal.ZERO;
            this.tagAmountSum = BigDecimal.ZERO;
            // Set before the loop so every item's cycle product uses the same time as the ticket.
            this.ticketDatetime = DateUtils.getDateTimeString();
            List<Product> tmpProducts = new LinkedList<>();
            // Package uid of the last pass product item that consumed uses, so following combo
            // items of the same package consume none.
            String passProductUid = null;
            List<TicketCustomerPassProductCostPrint> ticketCustomerPassProductCostPrints = new ArrayList<>();

            for (Product product : this.products) {
                // Pass product counts and point exchange amounts are handled only for a customer
                // with a non-zero uid.
                if (this.customer != null && this.customer.getUid() != 0L) {
                    List discountTypes = product.getDiscountTypes();
                    if (discountTypes != null) {
                        if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                            this.hasPassProductUsed = true;
                            if (sharesPreviousPassProductUse(product, discountTypes, passProductUid)) {
                                SdkCustomerPassProductCost sdkCustomerPassProductCost = product.getSdkCustomerPassProductCost();
                                // A combo item that shares its package's use is marked with zero
                                // use times on its pass product cost.
                                sdkCustomerPassProductCost.setUseTime(0);
                                product.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
                            } else {
                                passProductUid = product.getPackageUid();
                                CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();
                                PassProductCostDao passProductCostDao = PassProductCostDao.getInstance();
                                long passProductCostUid = product.getSdkCustomerPassProductCost().getUid();
                                List<SyncCustomerPassProduct> customerPassProductList = customerPassProductDao.query("uid=?", new String[]{passProductCostUid + ""});
                                if (customerPassProductList != null && customerPassProductList.size() > 0) {
                                    SyncCustomerPassProduct customerPassProduct = customerPassProductList.get(0);
                                    // For a sale, available 5 with quantity 2 and no combo stores
                                    // 3; a refund adds the uses back, so 5 becomes 7. A combo
                                    // takes one use whatever its quantity.
                                    int useTimes = passProductUseTimes(product, discountTypes);

                                    int availableTimes = customerPassProduct.getAvailableTimes();
                                    if (!this.isRefund) {
                                        availableTimes -= useTimes;
                                    } else {
                                        availableTimes += useTimes;
                                    }

                                    customerPassProduct.setAvailableTimes(availableTimes);
                                    customerPassProductDao.update(customerPassProduct);
                                    List passProductList = passProductCostDao.query("uid=?", new String[]{customerPassProduct.getPassProductUid() + ""});
                                    if (passProductList != null && passProductList.size() > 0) {
                                        PassProduct passProduct = (PassProduct) passProductList.get(0);
                                        // With isShowUnit the count goes on the ticket's own print
                                        // list; otherwise a separate slip is queued only when
                                        // useQueuePrint is set, and saveAndPrint prints it.
                                        if (SettingsLoader.isShowUnit) {
                                            ticketCustomerPassProductCostPrints.add(new TicketCustomerPassProductCostPrint(passProduct, useTimes, availableTimes));
                                        } else if (this.useQueuePrint) {
                                            SdkCashier queueCashier = RamStatic.cashierData.getLoginCashier().deepCopy();
                                            PassProductPrint passProductPrint = new PassProductPrint(queueCashier, this.customer, passProduct, useTimes, availableTimes);
                                            this.pendingPrintRequests.add(passProductPrint);
                                        }
                                    }
                                }
                            }
                        } else if (discountTypes.contains(DiscountType.CUSTOMER_POINT_EXCHANGE_PRODUCT_DISCOUNT)) {
                            BigDecimal productTagAmount = BigDecimal.ZERO;
                            List<SdkProductAttribute> tags = product.getTags();
                            if (tags != null && tags.size() > 0) {
                                for (SdkProductAttribute attr : tags) {
                                    productTagAmount = productTagAmount.add(new BigDecimal(attr.getAttributeValue()).multiply(product.getQty()));
                                }
                            }

                            // The amount without tags is added: an amount of 30 with a tag total
                            // of 4 adds 26.
                            this.pointExchangeAmount = this.pointExchangeAmount.add(product.getAmount().subtract(productTagAmount));
                        }
                    }
                }

                // Every item gets a non-zero hang item uid before buildTicketItem copies it as the
                // kitchen order item uid.
                if (product.getHangItemUid() == 0L) {
                    product.setHangItemUid(NumberUtils.generateTimestampId());
                }

                tmpProducts.add(product);
                SdkTicketItem ticketItem = this.buildTicketItem(product, NumberUtils.ZERO);
                this.soldTicketItems.add(ticketItem);
                // Cost, buy price times quantity, is collected here and subtracted from the ticket
                // total further down.
                totalProfit = totalProfit.add(product.getSdkProduct().getBuyPrice().multiply(product.getQty()));
            }

            Logger.log("soldTicketItems.size = " + this.soldTicketItems.size());
            this.products = tmpProducts;
            SdkTicket sdkTicket = new SdkTicket(this.ticketUid);
            // Auths are cleared on the session's own cashier copy before it is attached to the
            // ticket.
            this.loginCashier.setSdkCashierAuths(new ArrayList<>());
            sdkTicket.setSdkCashier(this.loginCashier);
            if (this.customer != null) {
                sdkTicket.setSdkCustomer(this.customer);
            } else {
                Logger.log("DDDDDD BBK8888");
                SdkCustomer sdkCustomer = new SdkCustomer(0L);
                sdkCustomer.setUid(0L);
                sdkCustomer.setCreatedDate("1970-01-01 00:00:00");
                sdkTicket.setSdkCustomer(sdkCustomer);
            }

            sdkTicket.setDatetime(this.ticketDatetime);
            Logger.log("FFFFFFFF ticketDiscount = " + entireDiscount);
            sdkTicket.setDiscount(entireDiscount);
            sdkTicket.setLocked(0);
            // Refund field: 1 for a refund, 3 for a full refund, 2 for a sale in offline mode, 0
            // otherwise; isFullRefund counts only together with isRefund.
            int refund;
            if (this.isRefund) {
                refund = 1;
                if (this.isFullRefund) {
                    refund = 3;
                }
            } else if (RamStatic.isOfflineMode()) {
                refund = 2;
            } else {
                refund = 0;
            }

            sdkTicket.setRefund(refund);
            sdkTicket.setReversed(this.isReversed ? 1 : 0);
            sdkTicket.setWebOrderNo(this.webOrderNo);
            sdkTicket.setShippingFee(this.shippingFee);
            BigDecimal feesAmount = BigDecimal.ZERO;
            if (this.prepaidCardCosts != null && this.prepaidCardCosts.size() > 0) {
                for (PrepaidCardCost cost : this.prepaidCardCosts) {
                    feesAmount = feesAmount.add(cost.getAmount());
                }
            }
            // Total = change paid + pass product amount + card amount + prepaid card costs − point
            // exchange amount, for example 100 + 20 + 0 + 5 − 10 = 115.
            BigDecimal ticketAmount = this.changePay.add(this.passProductAmount).add(this.cardAmount).add(feesAmount).subtract(this.pointExchangeAmount);
            sdkTicket.setTotalAmount(ticketAmount);
            Logger.log("FFFFFFFF amount = " + this.amount + ", changePay = " + this.changePay);
            sdkTicket.setRounding(this.rounding);
            // Profit = total − cost, then minus tax (only when isShowChange is off), service fee,
            // surcharge and gratuity, each only when positive: total 115, cost 60 and service fee
            // 5 give 50.
            totalProfit = ticketAmount.subtract(totalProfit);
            if (!SettingsLoader.isShowChange && this.taxFee != null && this.taxFee.compareTo(BigDecimal.ZERO) > 0) {
                totalProfit = totalProfit.subtract(this.taxFee);
            }

            if (this.serviceFee != null && this.serviceFee.compareTo(BigDecimal.ZERO) > 0) {
                totalProfit = totalProfit.subtract(this.serviceFee);
            }

            if (this.surchargeAmount != null && this.surchargeAmount.compareTo(BigDecimal.ZERO) > 0) {
                totalProfit = totalProfit.subtract(this.surchargeAmount);
            }

            if (this.gratuity != null && this.gratuity.compareTo(BigDecimal.ZERO) > 0) {
                totalProfit = totalProfit.subtract(this.gratuity);
            }

            sdkTicket.setTotalProfit(totalProfit);
            sdkTicket.setSdkTicketDeliveryType(this.sdkTicketDeliveryType);
            // serial number: prefix followed by the daily sequence, a random code or the fixed "9999"
            DecimalFormat decimalFormat = new DecimalFormat("0000");
            String snPrefix = DateUtils.getTimestampMillis();
            // The pattern pads to at least four digits: sequence 7 gives the prefix followed by
            // 0007, while 12345 stays 12345.
            String sequence = snPrefix + decimalFormat.format(RamStatic.snSequence);
            String receiptSequence = sequence;
            // nextInt(9999) returns 0 to 9998, so a random code never equals the fixed 9999.
            if (SettingsLoader.isShowGiftCode) {
                Random random = new Random();
                int randomCode = random.nextInt(9999);
                receiptSequence = snPrefix + decimalFormat.format(randomCode);
            }

            // useFixedSn takes priority over both the daily sequence and the random code.
            if (this.useFixedSn) {
                sequence = snPrefix + "9999";
            } else {
                sequence = receiptSequence;
            }

            // A wholesale order with a web order number uses that number as its serial number
            // instead.
            if (this.orderSource != null && this.orderSource.contains("ZIYING_WHOLESALE") && !TextUtils.isEmpty(this.webOrderNo)) {
                sdkTicket.setSn(this.webOrderNo);
            } else {
                sdkTicket.setSn(sequence);
            }

            sdkTicket.setTaxFee(this.taxFee);
            sdkTicket.setServiceFee(this.serviceFee);
            sdkTicket.setGratuity(this.gratuity);
            // Delivery types are compared by reference, so only the instances returned by
            // SdkTicketDeliveryTypeEnum match; SEND or TAKE gives 1, anything else 0.
            sdkTicket.setSpendOutStore(this.sdkTicketDeliveryType != null && this.sdkTicketDeliveryType != SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType() && (this.sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.SEND.getSdkTicketDeliveryType() || this.sdkTicketDeliveryType == SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType()) ? 1 : 0);
            if (this.sellingManager.initialized) {
                sdkTicket.setPeopleNum(RamStatic.shared.sellingData.cnt);
            }

            // Items are linked to the ticket only after it is built, so all of them point at the
            // same SdkTicket.
            for (SdkTicketItem ticketItem : this.soldTicketItems) {
                ticketItem.setSdkTicket(sdkTicket);
            }

            BigDecimal customerBalance = this.customerBalance;
            BigDecimal paymentsTotal = BigDecimal.ZERO;
            for (SdkTicketPayment payment : this.payments) {
                paymentsTotal = paymentsTotal.add(payment.getAmount());
            }
            // Received amount = payment total + charge money: payments of 80 and 20 with charge
            // money 0 give 100.
            BigDecimal receivedAmount = paymentsTotal.add(this.chargeMoney);
            Logger.log("XXXXXXX333 customerPoint = " + this.customerPoint);

            // A web order with no session customer takes the first cached customer stored under
            // that order number and deletes every cached entry for it; the session's customer
            // field stays null.
            if (!TextUtils.isEmpty(this.webOrderNo) && this.customer == null) {
                List<TicketCustomer> ticketOrderCustomers = CustomerCache.getInstance().query("sn=?", new String[]{this.webOrderNo});
                Logger.log("chl", ">>>>>>>>>>>>>ticketCustomers size >>>>> " + ticketOrderCustomers.size());
                if (ticketOrderCustomers.size() > 0) {
                    SdkCustomer sdkCustomer = ticketOrderCustomers.get(0).getSdkCustomer();
                    Iterator<TicketCustomer> customerIterator = ticketOrderCustomers.iterator();

                    while (customerIterator.hasNext()) {
                        TicketCustomer ticketOrderCustomer = customerIterator.next();
                        CustomerCache.getInstance().delete(ticketOrderCustomer);
                    }

                    sdkTicket.setSdkCustomer(sdkCustomer);
                }
            }

            // Sent state is 10 for sent mode 1 and 1 otherwise; checkout may later replace it with
            // 12.
            int sentState = 1;
            if (this.sentMode == 1) {
                sentState = 10;
            }

            Logger.log("chl", "sentState ==== " + sentState);
            Ticket ticket = new Ticket(sdkTicket, receivedAmount, this.chargeMoney, customerBalance, this.customerPoint, sentState, -999);
            Logger.log("XXXXX saveTables = " + this.restaurantTables);
            ticket.setSdkRestaurantTables(this.restaurantTables);
            ticket.setMarkNO(this.markNO);
            ticket.setSdkGuider(this.sdkGuider);
            ticket.setSaleGuiderList(this.saleGuiderList);
            ticket.setAlreadyCalculatePointToMoney(1);
            ticket.setSellTicketUid(this.sellTicketUid);
            Logger.log("222 SellTicketUid = " + ticket.getSellTicketUid());
            // When not previewing and no reward point was set, it comes from the discount result,
            // falling back to zero; a preview keeps whatever was set, which may be null.
            if (!this.isPreview && this.customerRewardPoint == null) {
                if (this.sellingData.discountResult != null) {
                    this.customerRewardPoint = this.sellingData.discountResult.getCustomerRewardPoint();
                }

                Logger.log("chl", "XXXXXX customerRewardPoint = " + this.customerRewardPoint);
                if (this.customerRewardPoint == null) {
                    this.customerRewardPoint = BigDecimal.ZERO;
                }
            }

            ticket.setCustomerRewardPoint(this.customerRewardPoint);
            ticket.setAppliedMoneyFromCustomerPoint(this.appliedMoneyFromCustomerPoint);
            Logger.log("QQQQQ sdkTicketpayments set");
            // The field itself is changed: remark A with extra remark B becomes A(B).
            if (StringUtils.isNotEmpty(this.extraRemark)) {
                this.remark = (this.remark == null ? "" : this.remark) + "(" + this.extraRemark + ")";
            }

            // funMode 4 prefixes the remark with the self-service label and suffix, plus the
            // payment platform number when there is one.
            if (SettingsLoader.funMode == 4) {
                String selfServiceLabel = RequestQueue.getContext().getString(R.string.self_service) + this.selfServiceSuffix;
                if (!StringUtils.isNullOrEmpty(this.payPlatformNo)) {
                    selfServiceLabel = selfServiceLabel + "(支付平台单号:" + this.payPlatformNo + ")";
                }

                // The remark follows the label directly, with no separator.
                if (StringUtils.isNotEmpty(this.remark)) {
                    ticket.setRemark(selfServiceLabel + this.remark);
                } else {
                    ticket.setRemark(selfServiceLabel);
                }
            } else {
                ticket.setRemark(this.remark);
            }

            ticket.setUserTicketTagUids(this.userTicketTagUids);
            ticket.setSurchargeAmount(this.surchargeAmount);
            ticket.setReservationTime(this.reservationTime);
            ticket.setPrePay(this.prePay);
            ticket.setWarehouseUserName(this.warehouseUserName);
            ticket.setStockFlowType(this.stockFlowType);
            ticket.setWarehouseUserId(this.warehouseUserId);
            ticket.setChangeSave(this.changeSave);
            ticket.setExternalOrderNo(this.externalOrderNo);
            ticket.setLocalOrderNo(this.localOrderNo);
            ticket.setOrderSource(this.orderSource);
            ticket.setIsHangReceipt(this.isHangReceipt ? 1 : 0);
            // Prepaid card costs take the ticket's serial number, so this must come after setSn.
            if (this.prepaidCardCosts != null && this.prepaidCardCosts.size() > 0) {
                for (PrepaidCardCost prepaidCardCost : this.prepaidCardCosts) {
                    prepaidCardCost.setSn(sdkTicket.getSn());
                }

                ticket.setPrepaidCardCostList(this.prepaidCardCosts);
            }

            // With reservations enabled and an appointment present, this overrides the reservation
            // time set above with the first 16 characters of begin and end joined by a dash; each
            // string needs at least 16 characters.
            if (this.sellingManager.reservationEnabled && this.sellingManager.sellingData.appointment != null) {
                ticket.setPickupType(this.sellingManager.sellingData.appointment.getPickupType());
                String beginDateTime = this.sellingManager.sellingData.appointment.getBeginDateTime();
                String endDateTime = this.sellingManager.sellingData.appointment.getEndDateTime();
                if (!TextUtils.isEmpty(beginDateTime) && !TextUtils.isEmpty(endDateTime)) {
                    String reservation = beginDateTime.substring(0, 16) + "-" + endDateTime.substring(0, 16);
                    ticket.setReservationTime(reservation);
                }
            }

            ticket.setHangOrderTempUids(this.hangOrderTempUids);
            ticket.setTicketCustomerPassProductCostPrints(ticketCustomerPassProductCostPrints);
            SdkNextConsumptionReminder nextConsumptionReminder;
            // The reminder copies the final remark, so it has to be built after the remark is set.
            if (this.nextConsumptionDays > 0) {
                nextConsumptionReminder = new SdkNextConsumptionReminder();
                nextConsumptionReminder.setRemindType(0);
                String nextDateTime = DateUtils.addDaysToDateTime(this.ticketDatetime, this.nextConsumptionDays);
                nextConsumptionReminder.setNextConsumptionTime(nextDateTime);
                nextConsumptionReminder.setRemark(ticket.getRemark());
                sdkTicket.setSdkTicketNextConsumptionReminder(nextConsumptionReminder);
            }

            ticket.setTicketExtPrintInfo(this.ticketExtPrintInfo);
            return ticket;
        }
    }

    /**
     * Records receipt data, stock, coupons, third-party payments and used coupons, then queues
     * receipt and kitchen print jobs. It needs ticketResult from checkout, runs once per session
     * and only in sent mode 0; finishSubmit takes the coupon and payment steps for sent mode 1.
     */
    public void saveAndPrint() {
        if (!this.hasSaved && this.sentMode == 0) {
            this.hasSaved = true;
            // The second argument is the refund flag and the last is the promotion pass data of
            // this session's products.
            RamStatic.cashierData.saveReceiptData(false, this.isRefund, this.changePay, this.payments, this.webOrderNo, this.taxFee, this.serviceFee, buildPromotionPassData(this.products));
            ProductCacheUtil.updateProducts(this.products, !this.isRefund);
            Coupon coupon = null;
            // A generated coupon is handled only for sales that skip neither coupons nor kitchen
            // printing; discountResult must be present here.
            if (!this.isRefund && !this.skipCoupon && !this.skipKitchenPrint) {
                Coupon createdCoupon = this.sellingData.discountResult.getCoupon();
                Logger.log("GGGGGGG saveLocalOrder coupon = " + createdCoupon);
                if (createdCoupon != null) {
                    ClientDisplayEvent clientDisplayEvent;
                    SdkCreateCoupon sdkCreateCoupon;
                    // With isShowPricingAdjust the coupon goes to the client display through event
                    // 12 and is not passed to the receipt; otherwise it is stored with send state
                    // 0 and printed on the receipt.
                    if (SettingsLoader.isShowPricingAdjust) {
                        RamStatic.couponDisplay.coupon = createdCoupon;
                        RamStatic.couponDisplay.ticketUid = this.ticketResult.getSdkTicket().getUid();
                        RamStatic.couponDisplay.customerUid = this.sellingData.loginMember == null ? 0L : this.sellingData.loginMember.getUid();
                        clientDisplayEvent = new ClientDisplayEvent(12);
                        BusProvider.getInstance().post(clientDisplayEvent);
                        EventService.post(clientDisplayEvent);
                    } else {
                        sdkCreateCoupon = new SdkCreateCoupon();
                        sdkCreateCoupon.setCode(createdCoupon.getCode());
                        sdkCreateCoupon.setTicketUid(this.ticketResult.getSdkTicket().getUid());
                        sdkCreateCoupon.setCustomerUid(this.sellingData.loginMember == null ? 0L : this.sellingData.loginMember.getUid());
                        sdkCreateCoupon.setPromotionCouponUid(createdCoupon.getPromotionCoupon().getUid());
                        sdkCreateCoupon.setSendState(0);
                        CreateCouponDao.getInstance().insert(sdkCreateCoupon);
                        coupon = createdCoupon;
                    }

                    Logger.log("GGGGGGG has coupon");
                }
            }

            // Third-party payments take the ticket's serial number; status 0 is set only for
            // sales, so refunds keep their status.
            if (this.thirdPartyPayments != null && this.thirdPartyPayments.size() > 0) {
                for (SdkThirdPartyPayment payment : this.thirdPartyPayments) {
                    payment.setSn(this.ticketResult.getSdkTicket().getSn());
                    if (!this.isRefund) {
                        payment.setStatus(0);
                    }

                    ThirdPartyPaymentDao.getInstance().insertPayment(payment);
                }
            }

            CashierData.saveCashierData();
            // Used coupons, null when none were used, are attached to the ticket before the print
            // jobs below are created.
            ArrayList<TicketUsedCoupon> ticketUsedCoupons = this.getTicketUsedCoupons();
            this.ticketResult.setTicketUsedCoupons(ticketUsedCoupons);
            TicketUsedCouponDao.getInstance().insertCoupons(ticketUsedCoupons);
            PrintService printService = PrintService.getInstance();
            // Without queue printing, a single loading event is queued, and only when some payment
            // has code 1.
            if (!this.useQueuePrint) {
                for (SdkTicketPayment payment : this.payments) {
                    if (payment.getPayMethodCode() == 1) {
                        printService.addPrintJob(LoadingSuccessEvent.create());
                        break;
                    }
                }
            } else {
                // Pass product slips queued by buildTicket go out before the receipt.
                if (ListUtil.isNotEmpty(this.pendingPrintRequests)) {
                    for (PrintJob job : this.pendingPrintRequests) {
                        printService.addPrintJob(job);
                    }

                    this.pendingPrintRequests.clear();
                }

                // funMode 4 with kitchen printing sends one receipt to each printer named by
                // the product's categories.
                if (SettingsLoader.funMode == 4 && SettingsStore.isKitchenPrintEnabled()) {
                    ProductDao productDao = ProductDao.getInstance();
                    Map<Long, List<Product>> printerProductsMap = new HashMap<>();
                    for (Product product : this.products) {
                        List<SyncCate> categoryList = productDao.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                        if (categoryList.size() > 0) {
                            for (SyncCate cate : categoryList) {
                                String printerUid = cate.getPrinterUids();
                                if (printerUid != null && !printerUid.equals("")) {
                                    // Printer uids are split on commas and parsed as longs, so an
                                    // entry with spaces or letters throws; a product is added once
                                    // for each category entry that names the printer.
                                    String[] printerUids = printerUid.split(",");

                                    for (String deviceUid : printerUids) {
                                        Long deviceUidLong = Long.parseLong(deviceUid);

                                        List<Product> mapProducts = printerProductsMap.get(deviceUidLong);
                                        if (mapProducts == null) {
                                            mapProducts = new ArrayList<>(5);
                                        }

                                        mapProducts.add(product);
                                        printerProductsMap.put(deviceUidLong, mapProducts);
                                    }
                                }
                            }
                        }
                    }

                    // A printer uid gets a receipt only if a user printer with that uid exists;
                    // the first match is used and named on the receipt.
                    for (Long key : printerProductsMap.keySet()) {
                        List<Product> pProducts = printerProductsMap.get(key);
                        if (pProducts != null && pProducts.size() != 0) {
                            for (LocalUserPrinter localUserPrinter : RamStatic.userPrinters) {
                                if (localUserPrinter.getSyncUserPrinter().getUid() == key.longValue()) {
                                    PrintTicketEvent event = new PrintTicketEvent(this.ticketResult, pProducts, 0, coupon, localUserPrinter.getSyncUserPrinter().getName());
                                    printService.addPrintJob(event);
                                    break;
                                }
                            }
                        }
                    }
                } else if ("针式基础模板".equals(SettingsLoader.receiptPaperSize)) {
                    DotMatrixTicketPrint print = new DotMatrixTicketPrint(this.ticketResult, this.products);
                    printService.addPrintJob(print);
                } else {
                    PrintTicketEvent event = new PrintTicketEvent(this.ticketResult, this.products, 0, coupon);
                    printService.addPrintJob(event);
                }
            }

            // The receipt jobs above are already queued before these early returns. Kitchen
            // printing and the printed event are skipped for hang receipts, skipped receipts or
            // skipped kitchen prints, and for reversed, preview or refund tickets unless
            // isShowDiscount is on.
            if (this.isHangReceipt) {
                return;
            }

            if ((this.isReversed || this.isPreview || this.isRefund) && !SettingsLoader.isShowDiscount) {
                return;
            }

            if (this.skipReceipt) {
                return;
            }

            int orderType = 0;
            if (this.isRefund) {
                // Refunds pass order type -164133 to printKitchenOrder and print mode 1 to kitchen
                // tasks.
                orderType = -164133;
            }

            int refundFlag = this.isRefund ? 1 : 0;
            if (this.skipKitchenPrint) {
                return;
            }

            // Without network kitchen printers, products are grouped by attributes 2, 3 and 4
            // equal to y in either case; a product may join several groups but enters allProducts
            // only once.
            if (!SettingsLoader.isUseNetKitchenPrinter) {
                List<Product> allProducts = new ArrayList<>();
                List<Product> group1Products = new ArrayList<>();
                List<Product> group2Products = new ArrayList<>();
                List<Product> group3Products = new ArrayList<>();

                // For example, a product with attribute 2 and attribute 4 set to y goes into group
                // 1, group 3 and allProducts once.
                boolean addedToAll;
                for (Product product : this.products) {
                    addedToAll = false;
                    String attribute2 = product.getSdkProduct().getAttribute2();
                    if (attribute2 != null && attribute2.equalsIgnoreCase("y")) {
                        group1Products.add(product);
                        addedToAll = true;
                        allProducts.add(product);
                    }

                    String attribute3 = product.getSdkProduct().getAttribute3();
                    if (attribute3 != null && attribute3.equalsIgnoreCase("y")) {
                        group2Products.add(product);
                        if (!addedToAll) {
                            allProducts.add(product);
                            addedToAll = true;
                        }
                    }

                    String attribute4 = product.getSdkProduct().getAttribute4();
                    if (attribute4 != null && attribute4.equalsIgnoreCase("y")) {
                        group3Products.add(product);
                        if (!addedToAll) {
                            allProducts.add(product);
                        }
                    }
                }

                // Both probes start at index 1 and are re-indexed for each group, so hasPrinter
                // checks the printer configured for that index.
                DelayedTask task = new DelayedTask(KitchenTicketTask.class, 1L);
                DelayedTask kitchenOrder = new DelayedTask(KitchenOrder.class, 1L);
                if (group1Products.size() > 0) {
                    if (printService.hasPrinter(kitchenOrder)) {
                        CheckoutHelper.printKitchenOrder(this.ticketResult, group1Products, null, 1L, orderType, null, null);
                    }

                    if (printService.hasPrinter(task)) {
                        KitchenTicketTask kitchenTask = new KitchenTicketTask(this.ticketResult, group1Products, 1L);
                        kitchenTask.setPrintMode(refundFlag);
                        printService.addIndexedPrintJob(kitchenTask, 1L);
                    }
                }

                if (group2Products.size() > 0) {
                    task.setIndex(2L);
                    kitchenOrder.setIndex(2L);
                    if (printService.hasPrinter(kitchenOrder)) {
                        CheckoutHelper.printKitchenOrder(this.ticketResult, group2Products, null, 2L, orderType, null, null);
                    }

                    if (printService.hasPrinter(task)) {
                        KitchenTicketTask kitchenTask = new KitchenTicketTask(this.ticketResult, group2Products, 2L);
                        kitchenTask.setPrintMode(refundFlag);
                        printService.addIndexedPrintJob(kitchenTask, 2L);
                    }
                }

                if (group3Products.size() > 0) {
                    task.setIndex(3L);
                    kitchenOrder.setIndex(3L);
                    if (printService.hasPrinter(kitchenOrder)) {
                        CheckoutHelper.printKitchenOrder(this.ticketResult, group3Products, null, 3L, orderType, null, null);
                    }

                    if (printService.hasPrinter(task)) {
                        KitchenTicketTask kitchenTask = new KitchenTicketTask(this.ticketResult, group3Products, 3L);
                        kitchenTask.setPrintMode(refundFlag);
                        printService.addIndexedPrintJob(kitchenTask, 3L);
                    }
                }

                // allProducts is sent to index 0 after the three groups.
                if (allProducts.size() > 0) {
                    task.setIndex(0L);
                    kitchenOrder.setIndex(0L);
                    if (printService.hasPrinter(kitchenOrder)) {
                        CheckoutHelper.printKitchenOrder(this.ticketResult, allProducts, null, 0L, orderType, null, null);
                    }

                    if (printService.hasPrinter(task)) {
                        KitchenTicketTask kitchenTask = new KitchenTicketTask(this.ticketResult, allProducts, 0L);
                        kitchenTask.setPrintMode(refundFlag);
                        printService.addIndexedPrintJob(kitchenTask, 0L);
                    }
                }
            } else {
                // With network kitchen printers, products are mapped to printer uids from their
                // categories, the same way as the funMode 4 receipt path.
                ProductDao productDao = ProductDao.getInstance();
                Map<Long, List<Product>> printerProductsMap = new HashMap<>();

                for (Product product : this.products) {
                    List<SyncCate> categoryList = productDao.query("productUid=?", new String[]{"" + product.getSdkProduct().getUid()});
                    if (categoryList.size() > 0) {
                        for (SyncCate cate : categoryList) {
                            String printerUid = cate.getPrinterUids();
                            if (printerUid != null && !printerUid.equals("")) {
                                String[] printerUids = printerUid.split(",");

                                for (String deviceUid : printerUids) {
                                    Long deviceUidLong = Long.parseLong(deviceUid);
                                    List<Product> mapProducts = printerProductsMap.get(deviceUidLong);
                                    if (mapProducts == null) {
                                        mapProducts = new ArrayList<>(5);
                                    }

                                    mapProducts.add(product);
                                    printerProductsMap.put(deviceUidLong, mapProducts);
                                }
                            }
                        }
                    }
                }

                for (Long key : printerProductsMap.keySet()) {
                    List<Product> pProducts = printerProductsMap.get(key);
                    if (pProducts != null && pProducts.size() != 0) {
                        for (LocalUserPrinter localUserPrinter : RamStatic.userPrinters) {
                            if (localUserPrinter.getSyncUserPrinter().getUid() == key.longValue()) {
                                Logger.log("localUserPrinter.getDeviceType() = " + localUserPrinter.getDeviceType());
                                // Device type 0 gets an indexed kitchen task keyed by the printer
                                // uid; other device types go through printKitchenOrder.
                                if (localUserPrinter.getDeviceType() == 0) {
                                    KitchenTicketTask kitchenTask = new KitchenTicketTask(this.ticketResult, pProducts, key.longValue());
                                    kitchenTask.setPrintMode(refundFlag);
                                    printService.addIndexedPrintJob(kitchenTask, key.longValue());
                                } else {
                                    CheckoutHelper.printKitchenOrder(this.ticketResult, pProducts, null, key.longValue(), orderType, null, null);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // Reached only when kitchen printing was not skipped; queues the printed event and
            // notifies RamStatic.
            this.sendPrintTask(refundFlag);
        }
    }

    /**
     * Groups the session's promotion coupons by coupon uid for this ticket and returns null when
     * there are none. The first use of a coupon sums the discount money of every discount
     * composite naming it across all basket items, so later uses only raise the count: a coupon
     * used twice with composites of 3 and 2 gives count 2 and total 5.
     */
    private ArrayList<TicketUsedCoupon> getTicketUsedCoupons() {
        ArrayList<TicketUsedCoupon> ticketUsedCoupons = null;
        if (ListUtil.isNotEmpty(this.sellingData.promotionCoupons)) {
            ticketUsedCoupons = new ArrayList<>(this.sellingData.promotionCoupons.size());

            List<BasketItemDiscount> basketItemDiscountList = this.sellingData.discountResult.getBasketItemDiscounts();

            for (CustomerPromotionCoupon promotionCoupon : this.sellingData.promotionCoupons) {
                TicketUsedCoupon ticketUsedCoupon = new TicketUsedCoupon();
                ticketUsedCoupon.setUid(promotionCoupon.getPromotionCouponUid());
                ticketUsedCoupon.setTicketUid(ticketUid);
                // indexOf relies on TicketUsedCoupon.equals, and runs after the uid and ticket uid
                // are set.
                int index = ticketUsedCoupons.indexOf(ticketUsedCoupon);
                TicketUsedCoupon existTicketUsedCoupon;
                if (index == -1) {
                    ticketUsedCoupon.setName(promotionCoupon.getPromotionCoupon().getName());
                    ticketUsedCoupon.setCount(1);
                    BigDecimal totalDiscountPrice = BigDecimal.ZERO;
                    if (ListUtil.isNotEmpty(basketItemDiscountList)) {
                        for (BasketItemDiscount basketItemDiscount : basketItemDiscountList) {
                            List<DiscountComposite> discountCompositeList = basketItemDiscount.getDiscountComposites();
                            if (ListUtil.isNotEmpty(discountCompositeList)) {
                                for (DiscountComposite discountComposite : discountCompositeList) {
                                    Long pUid = discountComposite.getPromotionCouponUid();
                                    if (pUid != null && pUid.longValue() == promotionCoupon.getPromotionCouponUid()) {
                                        totalDiscountPrice = totalDiscountPrice.add(discountComposite.getDiscountMoney());
                                    }
                                }
                            }
                        }
                    }

                    ticketUsedCoupon.setTotalDiscountPrice(totalDiscountPrice);
                    ticketUsedCoupons.add(ticketUsedCoupon);
                } else {
                    existTicketUsedCoupon = ticketUsedCoupons.get(index);
                    existTicketUsedCoupon.setCount(existTicketUsedCoupon.getCount() + 1);
                }
            }
        }

        return ticketUsedCoupons;
    }

    /**
     * Undoes a checkout, but only when a ticket was built. It gives back the pass product uses that
     * buildTicket consumed, or takes them for refunds. It deletes the ticket and logs it with code
     * 9. It resets isSubmitting so checkout can run again. It restores the serial number and draws
     * a new external order uid.
     */
    public void releaseTicket() {
        if (this.ticketResult != null) {
            // Mirrors buildTicket with the opposite sign: a sale that took 2 of 5 uses, leaving 3,
            // is put back to 5, while a refund that added 2 has them taken away again.
            if (this.customer != null && this.customer.getUid() != 0L) {
                String passProductUid = null;
                for (Product product : this.products) {
                    List discountTypes = product.getDiscountTypes();
                    if (discountTypes != null && discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                        // Combo items that follow an item of the same package consumed no use.
                        if (sharesPreviousPassProductUse(product, discountTypes, passProductUid)) {
                            continue;
                        }

                        passProductUid = product.getPackageUid();
                        CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();
                        long passProductCostUid = product.getSdkCustomerPassProductCost().getUid();
                        List<SyncCustomerPassProduct> customerPassProductList = customerPassProductDao.query("uid=?", new String[]{passProductCostUid + ""});
                        if (ListUtil.isNotEmpty(customerPassProductList)) {
                            SyncCustomerPassProduct customerPassProduct = customerPassProductList.get(0);
                            int usedTimes = passProductUseTimes(product, discountTypes);
                            int availableTimes = customerPassProduct.getAvailableTimes();
                            if (!this.isRefund) {
                                availableTimes = availableTimes + usedTimes;
                            } else {
                                availableTimes -= usedTimes;
                            }

                            customerPassProduct.setAvailableTimes(availableTimes);
                            customerPassProductDao.update(customerPassProduct);
                        }
                    }
                }
            }

            this.pendingPrintRequests.clear();
            TicketDao ticketDao = TicketDao.getInstance();
            // The deleted ticket is logged with code 9.
            ticketDao.delete(this.ticketResult);
            PriceChangeLogger.record(this.ticketResult, 9);
            this.ticketResult = null;
            this.isSubmitting = false;
            // checkout takes a new cashier copy and, for sales with a member, a new customer
            // clone, so a released session can check out again.
            this.loginCashier = null;
            this.customer = null;
            // After buildTicket this is the list it built, so the caller's list is not cleared; a
            // later checkout on this session builds no items unless setProducts is called again.
            this.products.clear();
            // Restores the sequence saved by the most recent refreshSerialNo; the daily mark
            // number is left as it is.
            RamStatic.snSequence = savedSn;
            // A new external order uid is drawn, which triggerPaymentEquipment uses as its order
            // number.
            RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
        }
    }

    /**
     * Runs one checkout: refreshes numbering, builds the ticket, adds pass product and shopping
     * card payments, saves the ticket and items, then either stops at sent state 12 for pending
     * online pay or goes on to saveAndPrint and finishSubmit. It is synchronized, and isSubmitting
     * makes repeated calls do nothing until releaseTicket.
     */
    public synchronized void checkout() {
        if (!this.isSubmitting) {
            this.isSubmitting = true;
            this.pendingPrintRequests.clear();

            // In funMode 1 with an initialized selling manager, all hang receipts are sent for
            // deletion over the socket, each sameId once and without kitchen printing.
            if (SettingsLoader.funMode == 1 && RamStatic.shared.initialized) {
                HangOrderDel hangOrderDel = new HangOrderDel();
                hangOrderDel.setIsNotKitchenPrint(true);
                List<Long> pendingRemoveHangUids = new ArrayList<>();
                Iterator hangReceiptIterator = RamStatic.shared.hangReceipts.iterator();

                while (hangReceiptIterator.hasNext()) {
                    HangReceipt hangReceipt = (HangReceipt) hangReceiptIterator.next();
                    if (!pendingRemoveHangUids.contains(hangReceipt.getSameId())) {
                        pendingRemoveHangUids.add(Long.valueOf(hangReceipt.getSameId()));
                    }
                }

                hangOrderDel.setDeleteReceiptUids(pendingRemoveHangUids);
                SocketSender.send(hangOrderDel);
            }

            // The serial number is advanced before buildTicket reads it, and the old value is kept
            // in savedSn for releaseTicket.
            refreshSerialNo();
            // Without a dual screen the mark number wraps: with minimum 1 and maximum 999, 999
            // becomes 1.
            if (!SettingsLoader.isDualScreen) {
                ++RamStatic.dailySequence;
                if (RamStatic.dailySequence > SettingsStore.getMaxMarkNo()) {
                    RamStatic.dailySequence = SettingsStore.getMinMarkNo();
                }
            }

            this.loginCashier = RamStatic.cashierData.getLoginCashier().deepCopy();
            // For sales with a logged-in member the customer becomes a clone of that member; a
            // failed clone is only printed and the earlier customer stays.
            if (!this.isRefund && this.sellingData.loginMember != null) {
                try {
                    this.customer = (SdkCustomer) this.sellingData.loginMember.clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }

                if (this.customerPoint.compareTo(BigDecimal.ZERO) != 0 || this.customerMoney.compareTo(BigDecimal.ZERO) != 0) {
                    this.pendingOnlinePay = true;
                }
            }

            this.ticketResult = this.buildTicket();
            Logger.log("DDDDD soldTicket.profit = " + this.ticketResult.getSdkTicket().getTotalProfit());
            // Sales that used a pass product or carry a pass product amount get an appended code 4
            // payment of that amount.
            if (!this.isRefund && (this.hasPassProductUsed || this.passProductAmount != null && this.passProductAmount.compareTo(BigDecimal.ZERO) != 0)) {
                SdkTicketPayment passProductPayment = new SdkTicketPayment();
                passProductPayment.setPayMethod("次卡");
                passProductPayment.setName("次卡");
                passProductPayment.setPayMethodCode(4);
                passProductPayment.setAmount(this.passProductAmount);
                this.payments.add(passProductPayment);
                // For example, payments of cash 0 followed by the appended pass 20 drop the cash
                // entry and leave pass 20.
                if (this.payments.size() > 1) {
                    int index = -1;

                    // drop the first zero-amount payment that is not the pass card payment
                    for (int i = 0; i < this.payments.size(); ++i) {
                        SdkTicketPayment payment = this.payments.get(i);
                        if (!payment.getPayMethodCode().equals(4) && payment.getAmount().compareTo(BigDecimal.ZERO) == 0) {
                            index = i;
                            break;
                        }
                    }

                    if (index > -1) {
                        this.payments.remove(index);
                    }
                }

                this.pendingOnlinePay = true;
            }

            List<SdkTicketPayment> sdkTicketPayments = new ArrayList<>();
            BigDecimal shoppingCardAmount = BigDecimal.ZERO;
            int shoppingCardIndex = -1;

            // sdkTicketPayments holds the same objects in the same order as payments, so one index
            // serves both lists below.
            for (int i = 0; i < this.payments.size(); ++i) {
                SdkTicketPayment payment = this.payments.get(i);
                sdkTicketPayments.add(payment);
                if (payment.getPayMethodCode() == 2 || payment.getPayMethodCode() == 19) {
                    this.pendingOnlinePay = true;
                }

                if (!this.isRefund) {
                    // Unless isShowTicketTime is on, a code 2 payment's amount caps how much the
                    // shopping cards cover; with several code 2 payments, the last one decides.
                    if (!SettingsLoader.isShowTicketTime && payment.getPayMethodCode() == 2) {
                        Logger.log("xxxx sdkTicketPayment amount = " + payment.getAmount());
                        ShoppingCardResult result = calcShoppingCardCost(payment.getAmount(), this.products, false);
                        shoppingCardAmount = NumberUtils.roundByRoundingType(result.getCostAmount());
                        this.shoppingCardCosts = result.getCostList();
                        shoppingCardIndex = i;
                    }

                    // Costs are stamped with the customer and ticket uids; when no split happened
                    // they may be the ones given through setShoppingCardCosts.
                    if (this.shoppingCardCosts != null && this.customer != null) {
                        for (ShoppingCardCost cost : this.shoppingCardCosts) {
                            cost.setCustomerUid(this.customer.getUid());
                            cost.setTicketUid(this.ticketResult.getSdkTicket().getUid());
                        }
                    }
                }
            }

            this.ticketResult.setShoppingCardCostList(this.shoppingCardCosts);
            this.ticketResult.setPrepaidCardCostList(this.prepaidCardCosts);
            if (!this.isRefund) {
                // A code 2 payment of 100 with 30 covered becomes 70 plus a new code 19 payment of
                // 30; a fully covered payment is removed from both lists, and a larger cover
                // leaves it unchanged.
                if (shoppingCardAmount.compareTo(BigDecimal.ZERO) > 0) {
                    SdkTicketPayment payment = new SdkTicketPayment();
                    payment.setPayMethod("购物卡");
                    payment.setName("购物卡");
                    payment.setPayMethodCode(19);
                    payment.setAmount(shoppingCardAmount);
                    Logger.log("xxxx 购物卡 = " + shoppingCardAmount);
                    SdkTicketPayment shoppingCardPayment = this.payments.get(shoppingCardIndex);
                    BigDecimal balance = shoppingCardPayment.getAmount();
                    if (shoppingCardAmount.compareTo(balance) == 0) {
                        this.payments.remove(shoppingCardIndex);
                        sdkTicketPayments.remove(shoppingCardIndex);
                    } else if (shoppingCardAmount.compareTo(balance) < 0) {
                        shoppingCardPayment.setAmount(balance.subtract(shoppingCardAmount));
                    }

                    this.payments.add(payment);
                    sdkTicketPayments.add(payment);
                }

                // Credit = code 2 amount minus the customer's money when that money is zero or
                // more: 70 with money 50 gives 20, which is set on the ticket only when positive.
                if (this.customer != null) {
                    for (SdkTicketPayment payment : sdkTicketPayments) {
                        if (payment.getPayMethodCode() == 2) {
                            BigDecimal creditAmount = payment.getAmount();
                            BigDecimal balance = BigDecimal.ZERO;
                            if (this.customer.getMoney().compareTo(BigDecimal.ZERO) >= 0) {
                                creditAmount = creditAmount.subtract(this.customer.getMoney());
                            }

                            Logger.log("chl", "==========creditAmount ==" + creditAmount);
                            if (creditAmount.compareTo(BigDecimal.ZERO) > 0) {
                                this.ticketResult.getSdkTicket().setCreditAmount(creditAmount);
                            }
                        }
                    }
                }
            }

            this.ticketResult.setSdkTicketpayments(sdkTicketPayments);
            TicketItemDao ticketItemDao = TicketItemDao.getInstance();

            // Items are inserted before the ticket is saved, whichever branch follows.
            ticketItemDao.insertAll(this.soldTicketItems);
            TicketDao ticketDao = TicketDao.getInstance();
            // Pending online pay saves with sent state 12 and does nothing more here: no ticket
            // ext, no printing, no finishSubmit.
            if (this.pendingOnlinePay) {
                this.ticketResult.setSentState(12);
                ticketDao.save(this.ticketResult);
            } else {
                ticketDao.save(this.ticketResult);

                if (ticketExt != null) {
                    // The ext is tied to this session's ticket uid before insertion.
                    ticketExt.setTicketUid(ticketUid);
                    TicketExtDao.getInstance().insertTicketExt(ticketExt);
                }

                this.saveAndPrint();
                this.finishSubmit();
            }
        }
    }

    /**
     * Posts the ticket adds saved for ticketUid to the API root. No network or no saved adds
     * releases the ticket and reports an error. An accepted reply marks the adds and runs
     * finishSubmit; any other reply releases the ticket.
     */
    public void submit(final CheckoutCallback callback) {
        if (!NetworkUtil.isNetworkAvailable()) {
            this.releaseTicket();
            callback.error();
        } else {
            String url = HttpConfig.apiRoot;
            Map<String, Object> params = new HashMap<>();
            final List tickets = TicketDao.getInstance().queryTicketAdds(this.ticketUid);
            if (ListUtil.isEmpty(tickets)) {
                this.releaseTicket();
                callback.error();
            } else {
                ProductCacheUtil.markTickets(tickets);
                params.put("tickets", tickets);
                params.putAll(HttpConfig.defaultParams);
                // Volley retry policy: 15000 ms initial timeout, 7 retries, and a backoff
                // multiplier of 0.
                DefaultRetryPolicy defaultRetryPolicy = new DefaultRetryPolicy(15000, 7, 0.0f);
                ApiClient.post(url, null, RequestQueue.getContext(), params, null, null, defaultRetryPolicy, new ApiCallback() {
                    @Override
                    public void success(ApiRespondData data) {
                        Integer errorCode = data.getErrorCode();
                        // Success, error code 9010 or an ignorable message all count as accepted;
                        // only 9010 marks the adds with 1, the others with 0.
                        if ((errorCode != null && errorCode == 9010) || data.isSuccess() || TicketSession.isIgnorableError(data.getAllErrorMessage())) {
                            boolean isExceedLimit = errorCode != null && errorCode == 9010;
                            Iterator ticketIterator = tickets.iterator();

                            while (ticketIterator.hasNext()) {
                                SdkTicketAdd ticketAdd = (SdkTicketAdd) ticketIterator.next();
                                TicketDao.getInstance().updateAdd(ticketAdd, isExceedLimit ? 1 : 0, 0);
                            }

                            TicketSession.this.finishSubmit();
                            callback.onFinished();
                        } else {
                            TicketSession.this.releaseTicket();
                            callback.error();
                        }

                    }

                    @Override
                    public void error(ApiRespondData data) {
                        // A failed request still counts as accepted when its message is ignorable,
                        // and then the adds are marked with 0.
                        if (TicketSession.isIgnorableError(data.getAllErrorMessage())) {
                            Iterator ticketIterator = tickets.iterator();

                            while (ticketIterator.hasNext()) {
                                SdkTicketAdd ticketAdd = (SdkTicketAdd) ticketIterator.next();
                                TicketDao.getInstance().updateAdd(ticketAdd, 0, 0);
                            }

                            TicketSession.this.finishSubmit();
                            callback.onFinished();
                        } else {
                            TicketSession.this.releaseTicket();
                            callback.error();
                        }

                    }
                });
            }

        }
    }

    /**
     * True when the message is non-empty and contains one of the listed fragments; null or empty
     * gives false.
     */
    public static boolean isIgnorableError(String errorMessage) {
        return !TextUtils.isEmpty(errorMessage) && (errorMessage.equals("") || errorMessage.contains("订单重复") || errorMessage.contains("优惠券失效") || errorMessage.contains("优惠券已停用") || errorMessage.contains("优惠券号不足") || errorMessage.contains("优惠券号已经存在"));
    }

    /**
     * Completes a checkout. In sent mode 1 it records the generated coupon and third-party
     * payments, the same steps saveAndPrint takes in sent mode 0; then sales start the payment
     * terminal.
     */
    private void finishSubmit() {
        if (this.sentMode == 1) {
            // discountResult must be present in sent mode 1.
            Coupon coupon = this.sellingData.discountResult.getCoupon();
            if (coupon != null) {
                SdkCreateCoupon sdkCreateCoupon = new SdkCreateCoupon();
                sdkCreateCoupon.setCode(coupon.getCode());
                sdkCreateCoupon.setTicketUid(this.ticketResult.getSdkTicket().getUid());
                sdkCreateCoupon.setCustomerUid(this.sellingData.loginMember == null ? 0L : this.sellingData.loginMember.getUid());
                sdkCreateCoupon.setPromotionCouponUid(coupon.getPromotionCoupon().getUid());
                sdkCreateCoupon.setSendState(0);
                CreateCouponDao.getInstance().insert(sdkCreateCoupon);
            }

            if (this.thirdPartyPayments != null && this.thirdPartyPayments.size() > 0) {
                for (SdkThirdPartyPayment payment : this.thirdPartyPayments) {
                    payment.setSn(this.ticketResult.getSdkTicket().getSn());
                    if (!this.isRefund) {
                        payment.setStatus(0);
                    }

                    ThirdPartyPaymentDao.getInstance().insertPayment(payment);
                }
            }
        }

        if (!this.isRefund) {
            this.triggerPaymentEquipment(this.payments);
        }

    }

    /**
     * Saves the current sequence in savedSn, then increments it on the same day; with no stored
     * date or a new day it resets the sequence to 1 and the mark number to the minimum. Sequence
     * 41 earlier today becomes 42, while the first call on a new day gives 1.
     */
    public static synchronized void refreshSerialNo() {
        savedSn = RamStatic.snSequence;
        if (RamStatic.snDate != null && DateUtils.getDayString().equals(RamStatic.snDate)) {
            ++RamStatic.snSequence;
        } else {
            RamStatic.snSequence = 1;
            RamStatic.snDate = DateUtils.getDayString();
            RamStatic.dailySequence = SettingsStore.getMinMarkNo();
        }
    }

    /**
     * Uses the shopping cards held in RamStatic.shared.sellingData.
     */
    public static ShoppingCardResult calcShoppingCardCost(BigDecimal cardCostLimit, List<Product> products, boolean refund) {
        return calcShoppingCardCostAmount(cardCostLimit, products, RamStatic.shared.sellingData.sdkShoppingCards, refund);
    }

    /**
     * Works out how much of cardCostLimitAmount the given cards can pay, by category. Product
     * amounts are summed per category, leaving out pass product items and products without a
     * category. Each usable card covers its rule's categories in order, taking the smaller of its
     * balance and the remaining category amount, capped so the running total stops at the limit.
     * Covered amounts come off the category totals, so no amount is paid twice; the total is
     * scaled to 2 places half-even.
     */
    public static ShoppingCardResult calcShoppingCardCostAmount(BigDecimal cardCostLimitAmount, List<Product> checkoutProducts, List<SdkShoppingCard> shoppingCardList, boolean refund) {
        List<ShoppingCardCost> shoppingCardCostList = new ArrayList<>();
        Map<Long, BigDecimal> categoryAmountMap = new HashMap<>(10);

        for (Product product : checkoutProducts) {
            if (!product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                SdkProduct sdkProduct = product.getSdkProduct();
                // Falls back to the uid of the product's SdkCategory when the product's own
                // category uid is zero.
                long categoryUid = sdkProduct.getCategoryUid();
                if (categoryUid == 0L) {
                    SdkCategory sdkCategory = sdkProduct.getSdkCategory();
                    if (sdkCategory != null) {
                        categoryUid = sdkCategory.getUid();
                    } else {
                        categoryUid = 0L;
                    }
                }

                if (categoryUid != 0L) {
                    BigDecimal amount = categoryAmountMap.get(categoryUid);
                    if (amount == null) {
                        amount = product.getAmount();
                    } else {
                        amount = amount.add(product.getAmount());
                    }

                    Logger.log("XXXXXX categoryUid = " + categoryUid + ", amount = " + amount);
                    categoryAmountMap.put(categoryUid, amount);
                }
            }
        }

        BigDecimal shoppingCardCostAmount = BigDecimal.ZERO;
        if (ListUtil.isNotEmpty(shoppingCardList)) {
            ShoppingCardBasisDao shoppingCardBasisDao = ShoppingCardBasisDao.getInstance();
            String dateTime = DateUtils.getDateTimeString();

            for (SdkShoppingCard sdkShoppingCard : shoppingCardList) {
                Logger.log("sdkShoppingCard = " + sdkShoppingCard.getUid() + ", banlance = " + sdkShoppingCard.getBalance());
                BigDecimal shoppingCardBalance = sdkShoppingCard.getBalance().add(BigDecimal.ZERO);
                String startDateTime = sdkShoppingCard.getStartUseDateTime();
                String endDateTime = sdkShoppingCard.getExpireDateTime();
                // A card counts when enabled, with a positive balance, and inside its start and
                // expiry times; these compare as strings against DateUtils.getDateTimeString(), so
                // they must share its format, and an empty bound is open.
                if (sdkShoppingCard.getEnable() != 0 && sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) > 0
                        && (StringUtils.isNullOrEmpty(startDateTime) || startDateTime.compareTo(dateTime) <= 0)
                        && (StringUtils.isNullOrEmpty(endDateTime) || endDateTime.compareTo(dateTime) >= 0)) {
                    ShoppingCardDao shoppingCardRuleDao = ShoppingCardDao.getInstance();
                    List<SyncShoppingCardRule> syncShoppingCardRules = shoppingCardRuleDao.query("uid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                    // Cards whose rule is not stored locally are skipped.
                    if (syncShoppingCardRules.size() != 0) {
                        List<SyncShoppingCardBasis> shoppingCardBasises = shoppingCardBasisDao.query("shoppingCardRuleUid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                        Logger.log("shoppingCardRuleUid = " + sdkShoppingCard.getShoppingCardRuleUid() + ", shoppingCardBasises = " + shoppingCardBasises.size());
                        long shoppingCardUid = sdkShoppingCard.getUid();
                        boolean isCostLimit = false;

                        for (SyncShoppingCardBasis shoppingCardBasis : shoppingCardBasises) {
                            BigDecimal categoryAmount = categoryAmountMap.get(shoppingCardBasis.getCategoryUid());
                            if (categoryAmount != null && categoryAmount.compareTo(BigDecimal.ZERO) > 0
                                    && shoppingCardBalance.compareTo(BigDecimal.ZERO) > 0) {
                                BigDecimal costAmount;
                                // Limit 50, categories A 30 and B 40. Card 1, balance 25, rules A
                                // and B: pays 25 of A and stops at zero balance. Card 2, balance
                                // 100, rule B: 40 would bring the total to 65, so it pays 25 and
                                // marks the limit. Total 50.
                                if (shoppingCardBalance.compareTo(categoryAmount) >= 0) {
                                    costAmount = categoryAmount;
                                } else {
                                    costAmount = shoppingCardBalance;
                                }

                                Logger.log("xxxx shoppingCardCostAmount = " + shoppingCardCostAmount + ", costAmount = " + costAmount);
                                if (shoppingCardCostAmount.add(costAmount).compareTo(cardCostLimitAmount) > 0) {
                                    costAmount = cardCostLimitAmount.subtract(shoppingCardCostAmount);
                                    isCostLimit = true;
                                }

                                Logger.log("xxxx hasOverflow = " + isCostLimit);
                                boolean find = false;

                                // Costs of one card merge into a single entry, which keeps the
                                // first category's uid and the card's balance from before this
                                // calculation.
                                for (ShoppingCardCost existCost : shoppingCardCostList) {
                                    if (existCost.getUid() == shoppingCardUid) {
                                        existCost.setAmount(existCost.getAmount().add(costAmount));
                                        Logger.log("hasSame, amount = " + existCost.getAmount());
                                        find = true;
                                        break;
                                    }
                                }

                                if (!find) {
                                    ShoppingCardCost cardCost = new ShoppingCardCost();
                                    cardCost.setUid(shoppingCardUid);
                                    cardCost.setAmount(costAmount);
                                    cardCost.setCategoryUid(shoppingCardBasis.getCategoryUid());
                                    cardCost.setBalance(sdkShoppingCard.getBalance());
                                    cardCost.setExpireDateTime(sdkShoppingCard.getExpireDateTime());
                                    cardCost.setStartUseDateTime(sdkShoppingCard.getStartUseDateTime());
                                    cardCost.setName(syncShoppingCardRules.get(0).getName());
                                    shoppingCardCostList.add(cardCost);
                                }

                                categoryAmountMap.put(shoppingCardBasis.getCategoryUid(), categoryAmount.subtract(costAmount));
                                // Only a local balance shrinks; the SdkShoppingCard objects are
                                // not changed here.
                                shoppingCardBalance = shoppingCardBalance.subtract(costAmount);
                                Logger.log("xxxx shoppingCardCost uid = " + shoppingCardUid + ", amount = " + costAmount);
                                shoppingCardCostAmount = shoppingCardCostAmount.add(costAmount);
                                if (isCostLimit || shoppingCardBalance.compareTo(BigDecimal.ZERO) == 0) {
                                    break;
                                }
                            }
                        }

                        // Reaching the limit stops all remaining cards.
                        if (isCostLimit) {
                            break;
                        }
                    }
                }
            }
        }

        ShoppingCardResult result = new ShoppingCardResult();
        result.setCostAmount(shoppingCardCostAmount.setScale(2, RoundingMode.HALF_EVEN));
        result.setCostList(shoppingCardCostList);
        return result;
    }

    /**
     * Lists usable cards whose rule covers at least one category of the products, without amounts.
     * Unlike the cost calculation, pass product items count here. Each entry records the first
     * collected product category uid, whichever category matched, along with the rule's bases.
     */
    public static ArrayList<ShoppingCardCost> buildShoppingCardCosts(List<Product> checkoutProducts) {
        ArrayList<ShoppingCardCost> shoppingCardCosts = new ArrayList<>();
        List<Long> categoryUids = new ArrayList<>();

        for (Product product : checkoutProducts) {
            SdkProduct sdkProduct = product.getSdkProduct();
            long categoryUid = sdkProduct.getCategoryUid();
            if (categoryUid == 0L) {
                SdkCategory sdkCategory = sdkProduct.getSdkCategory();
                if (sdkCategory != null) {
                    categoryUid = sdkCategory.getUid();
                } else {
                    categoryUid = 0L;
                }
            }

            if (categoryUid != 0L) {
                categoryUids.add(categoryUid);
            }
        }

        List<SdkShoppingCard> sdkShoppingCards = RamStatic.shared.sellingData.sdkShoppingCards;
        if (ListUtil.isNotEmpty(sdkShoppingCards)) {
            ShoppingCardBasisDao shoppingCardBasisDao = ShoppingCardBasisDao.getInstance();
            String dateTime = DateUtils.getDateTimeString();

            for (SdkShoppingCard sdkShoppingCard : sdkShoppingCards) {
                Logger.log("sdkShoppingCard = " + sdkShoppingCard.getUid() + ", banlance = " + sdkShoppingCard.getBalance());
                String startDateTime = sdkShoppingCard.getStartUseDateTime();
                String endDateTime = sdkShoppingCard.getExpireDateTime();
                if (sdkShoppingCard.getEnable() != 0 && sdkShoppingCard.getBalance().compareTo(BigDecimal.ZERO) > 0
                        && (StringUtils.isNullOrEmpty(startDateTime) || startDateTime.compareTo(dateTime) <= 0)
                        && (StringUtils.isNullOrEmpty(endDateTime) || endDateTime.compareTo(dateTime) >= 0)) {
                    ShoppingCardDao shoppingCardRuleDao = ShoppingCardDao.getInstance();
                    List<SyncShoppingCardRule> syncShoppingCardRules = shoppingCardRuleDao.query("uid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                    if (syncShoppingCardRules.size() == 0) {
                        continue;
                    }

                    List<SyncShoppingCardBasis> shoppingCardBasiss = shoppingCardBasisDao.query("shoppingCardRuleUid=?", new String[]{sdkShoppingCard.getShoppingCardRuleUid() + ""});
                    Logger.log("shoppingCardRuleUid = " + sdkShoppingCard.getShoppingCardRuleUid() + ", shoppingCardBasises = " + shoppingCardBasiss.size());
                    boolean matchCategory = false;

                    for (SyncShoppingCardBasis shoppingCardBasis : shoppingCardBasiss) {
                        if (categoryUids.contains(shoppingCardBasis.getCategoryUid())) {
                            matchCategory = true;
                            break;
                        }
                    }

                    if (matchCategory && syncShoppingCardRules.size() > 0) {
                        ShoppingCardCost shoppingCardCost = new ShoppingCardCost();
                        shoppingCardCost.setUid(sdkShoppingCard.getUid());
                        shoppingCardCost.setCategoryUid(categoryUids.get(0));
                        shoppingCardCost.setBalance(sdkShoppingCard.getBalance());
                        shoppingCardCost.setExpireDateTime(sdkShoppingCard.getExpireDateTime());
                        shoppingCardCost.setStartUseDateTime(sdkShoppingCard.getStartUseDateTime());
                        shoppingCardCost.setShoppingCardRuleUid(sdkShoppingCard.getShoppingCardRuleUid());
                        shoppingCardCost.setShoppingCardBasiss(toShoppingCardBasisList(shoppingCardBasiss));
                        shoppingCardCost.setName(syncShoppingCardRules.get(0).getName());
                        shoppingCardCosts.add(shoppingCardCost);
                    }
                }
            }
        }

        return shoppingCardCosts;
    }

    /**
     * Null gives an empty list; only the uid and category uid are copied into each basis.
     */
    public static List<ShoppingCardBasis> toShoppingCardBasisList(List<SyncShoppingCardBasis> syncShoppingCardBasiss) {
        List<ShoppingCardBasis> shoppingCardBasises = new ArrayList<>();
        if (syncShoppingCardBasiss == null) {
            return shoppingCardBasises;
        } else {
            for (SyncShoppingCardBasis syncShoppingCardBasis : syncShoppingCardBasiss) {
                ShoppingCardBasis shoppingCardBasis = new ShoppingCardBasis();
                shoppingCardBasis.setUid(syncShoppingCardBasis.getUid());
                shoppingCardBasis.setCategoryUid(syncShoppingCardBasis.getCategoryUid());
                shoppingCardBasises.add(shoppingCardBasis);
            }

            return shoppingCardBasises;
        }
    }

    /**
     * True after checkout when the ticket was saved at sent state 12 instead of being printed.
     */
    public boolean isPendingOnlinePay() {
        return this.pendingOnlinePay;
    }

    /**
     * Maps a payment channel name, ignoring case, to a payment with a fixed method label and code:
     * Cash 6, CustomerBalance 7, AliPay or FastAliPay 8, Wxpay 17; any other channel keeps its own
     * name with code -20000. channel must be non-null.
     */
    public static SdkTicketPayment paymentFromChannel(String channel) {
        SdkTicketPayment sdkTicketPayment = new SdkTicketPayment();
        if (channel.equalsIgnoreCase("Cash")) {
            sdkTicketPayment.setPayMethod("货到付款");
            sdkTicketPayment.setPayMethodCode(6);
        } else if (channel.equalsIgnoreCase("CustomerBalance")) {
            sdkTicketPayment.setPayMethod("网店会员储值");
            sdkTicketPayment.setPayMethodCode(7);
        } else if (!channel.equalsIgnoreCase("AliPay") && !channel.equalsIgnoreCase("FastAliPay")) {
            if (channel.equalsIgnoreCase("Wxpay")) {
                sdkTicketPayment.setPayMethod("网店微信");
                sdkTicketPayment.setPayMethodCode(17);
            } else {
                sdkTicketPayment.setPayMethod(channel);
                sdkTicketPayment.setPayMethodCode(-20000);
            }
        } else {
            sdkTicketPayment.setPayMethod("网店支付宝");
            sdkTicketPayment.setPayMethodCode(8);
        }

        return sdkTicketPayment;
    }

    /**
     * Returns null for a null or empty list; otherwise one entry per product with a promotion pass
     * product uid, carrying its quantity and amount but not the uid.
     */
    public static List<PromotionPassProductData> buildPromotionPassData(List<Product> checkoutProducts) {
        if (ListUtil.isNotEmpty(checkoutProducts)) {
            List<PromotionPassProductData> promotionPassProductDatas = new ArrayList<>(checkoutProducts.size());

            for (Product checkoutProduct : checkoutProducts) {
                Logger.log("chl", ">>>>>> product promotionpassProductUid == " + checkoutProduct.getPromotionPassProductUid());
                if (checkoutProduct.getPromotionPassProductUid() != 0L) {
                    PromotionPassProductData promotionPassProductData = new PromotionPassProductData();
                    promotionPassProductData.totalQty = checkoutProduct.getQty();
                    promotionPassProductData.totalAmount = checkoutProduct.getAmount();
                    promotionPassProductDatas.add(promotionPassProductData);
                }
            }

            return promotionPassProductDatas;
        } else {
            return null;
        }
    }

    /**
     * Same as buildPromotionPassData, but reads the ticket items' quantity and total amount.
     */
    public static List<PromotionPassProductData> buildPromotionPassDataFromItems(List<SdkTicketItem> ticketItems) {
        if (!ListUtil.isNotEmpty(ticketItems)) {
            return null;
        } else {
            List<PromotionPassProductData> promotionPassProductDatas = new ArrayList<>(ticketItems.size());

            for (SdkTicketItem ticketItem : ticketItems) {
                Logger.log("chl", ">>>>>> SdkTicketItem promotionpassProductUid == " + ticketItem.getPromotionPassProductUid());
                if (ticketItem.getPromotionPassProductUid() != 0L) {
                    PromotionPassProductData promotionPassProductData = new PromotionPassProductData();
                    promotionPassProductData.totalQty = ticketItem.getQuantity();
                    promotionPassProductData.totalAmount = ticketItem.getTotalAmount();
                    promotionPassProductDatas.add(promotionPassProductData);
                }
            }

            return promotionPassProductDatas;
        }
    }

    /**
     * Starts the payment terminal for a sale paid by exactly one payment with code 1, 2 or 48. The
     * request amount is the selling data amount, not the payment's, and the order number is the
     * current external order uid. The pay method is the first customer pay method with the same
     * code and stays unset when none matches; with no terminal nothing happens.
     */
    private void triggerPaymentEquipment(List<SdkTicketPayment> payments) {
        if (!ListUtil.isEmpty(payments)) {
            PaymentEquipment paymentEquipment = RequestQueue.terminal.createPaymentEquipment(RequestQueue.getContext());
            if (paymentEquipment != null) {
                if (payments.size() == 1) {
                    SdkTicketPayment payment = payments.get(0);
                    Integer payCode = payment.getPayMethodCode();
                    if (payCode != 1 && payCode != 2 && payCode != 48) {
                        return;
                    }

                    String orderInfo = this.sellingManager.buildThirdPayOrderJson(payment.getName());
                    ThirdPayRequest request = new ThirdPayRequest();
                    request.setAmount(this.sellingData.amount);
                    request.setOrderNo("" + RamStatic.shared.externalOrderUid);

                    for (SdkCustomerPayMethod method : RamStatic.customerPayMethods) {
                        if (method.getCode().equals(payCode)) {
                            request.setPayMethod(method);
                            break;
                        }
                    }

                    request.setOrderInfo(orderInfo);
                    paymentEquipment.pay(request, new PaymentCallback() {
                    });
                }
            }
        }
    }

    /**
     * Queues the printed event at index 0 with the given print mode, then notifies RamStatic with
     * the same ticket and products.
     */
    private void sendPrintTask(int refundFlag) {
        PrintService printService = PrintService.getInstance();
        TicketPrintedEvent event = new TicketPrintedEvent(this.ticketResult, this.products, 0L);
        event.setPrintMode(refundFlag);
        printService.addPrintJob(event);
        RamStatic.notifyPrinted(this.ticketResult, this.products, refundFlag);
    }

    /**
     * Reverse of paymentFromChannel for codes 7, 8 and 17; every other code, 6 included, gives
     * Cash, and both AliPay and FastAliPay come back as AliPay.
     */
    public static String paymentCodeToName(int payCode) {
        if (payCode != 17) {
            switch (payCode) {
                case 7:
                    return "CustomerBalance";
                case 8:
                    return "AliPay";
                default:
                    return "Cash";
            }
        }
        return "Wxpay";
    }

    /**
     * Result of the shopping card calculation: the total covered, scaled to 2 places, and one cost
     * entry per card used.
     */
    public static class ShoppingCardResult {
        private BigDecimal costAmount;
        private List<ShoppingCardCost> costList;

        public ShoppingCardResult() {
        }

        public BigDecimal getCostAmount() {
            return this.costAmount;
        }

        public void setCostAmount(BigDecimal costAmount) {
            this.costAmount = costAmount;
        }

        public List<ShoppingCardCost> getCostList() {
            return this.costList;
        }

        public void setCostList(List<ShoppingCardCost> costList) {
            this.costList = costList;
        }
    }
}
