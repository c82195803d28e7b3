package cn.valririo.www.app;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.LongSparseArray;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.checkout.promotion.PointExchangeProduct;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.RoundingType;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.garravan.valririo.sync.entity.SyncCustomerPointRule;
import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncSecondScreenAD;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.garravan.valririo.sync.entity.SyncUserTicketTagGroup;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.customer.OnlinePayApi;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.BaseDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.GuiderDao;
import cn.valririo.www.database.PaymentConfigManager;
import cn.valririo.www.database.ProductCustomerPriceDao;
import cn.valririo.www.database.UserFixedPayMethodDao;
import cn.valririo.www.database.UserTicketTagDao;
import cn.valririo.www.hardware.device.StatusSource;
import cn.valririo.www.hardware.device.StubStatusSource;
import cn.valririo.www.hardware.device.StubValueSource;
import cn.valririo.www.hardware.device.ValueSource;
import cn.valririo.www.hardware.led.LedDisplay;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkHandover;
import cn.valririo.www.mo.SdkProductCheckHistory;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.ItemAttribute;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPaymentConfig;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkUser;
import cn.valririo.www.vo.SdkUserLabelPrinter;

import hardware.my_card_reader.CardReader;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The running app's state, held in static fields: the logged-in account and cashier, the selling
 * session, the tables loaded from the local database, the attached devices and the day's counters.
 * clearAll drops what belongs to the account, for a logout.
 */
public class RamStatic {

    // ---------------------------------------------------------------- account and cashier

    /** The shop account that is logged in (account, password and token). */
    public static ValririoAccount loginAccount;
    /** The account's user information from auth/user/get/info/. */
    public static SdkUser sdkUser;
    /** The cashier's shift: the logged-in cashier and the amounts taken during the shift. */
    public static CashierData cashierData;
    public static SdkHandover sdkHandover;
    /** True while a sale screen is open for a logged-in cashier. */
    public static boolean cashierLoggedIn;
    /** Cleared on logout together with the stored login. */
    public static List<SdkCashier> sessionCache = new ArrayList<>();
    /** The result of the last SettingsStore.load(). */
    public static Map<String, ?> loadedSettings;

    // ---------------------------------------------------------------- selling session

    public static SellingManager shared = new SellingManager();

    // ---------------------------------------------------------------- user options

    public static SyncUserOption userOption;
    public static SyncUserOptionExt userOptionExt;
    /** Switches from user config 175, one value per entry; null until that config is loaded. */
    public static String[] extraConfigs;
    public static RoundingType roundingType = RoundingType.NONE;
    public static SyncCustomerPointRule pointExchangeRule;

    // ---------------------------------------------------------------- pay methods

    /** Every pay method of the account, in display order. */
    public static List<SdkCustomerPayMethod> payMethods = new ArrayList<>();
    /** The pay methods that may be used for a customer recharge. */
    public static List<SdkCustomerPayMethod> customerPayMethods = new ArrayList<>();
    public static List<SdkCustomerPayMethod> customPayMethods = new ArrayList<>();
    public static List<SdkCustomerPayMethod> qrCodePayMethods = new ArrayList<>();
    public static List<SdkCustomerPayMethod> posScanPayMethods = new ArrayList<>();
    /** Codes, besides code 3, of the pay methods handled by the payment device. */
    public static List<Integer> devicePayMethodCodes = new ArrayList<>();
    public static List<Integer> erpPayMethodCodes = new ArrayList<>();
    public static List<Integer> nonCombinablePayCodes = new ArrayList<>();
    public static List<Integer> restrictedPayCodes = new ArrayList<>();

    // ---------------------------------------------------------------- tables loaded from the database

    public static List<SdkCategoryOption> categoryOptions = new ArrayList<>();
    /** Child categories by parent category uid. */
    public static Map<Long, List<SdkCategoryOption>> subCategoryOptions = new HashMap<>();
    public static Map<Long, List<SdkCategoryOption>> categoryOptionsByScope = new HashMap<>();
    /** Product count by category uid. */
    public static Map<Long, Long> categoryProductCounts = new HashMap<>();
    /** The products shown for the selected category. */
    public static List<Product> showProducts = new ArrayList<>();
    public static List<Product> checkProducts = new ArrayList<>();
    public static List<SdkProductCheckHistory> checkHistories = new ArrayList<>();
    public static List<ColorSizeProduct> colorSizeProducts = new ArrayList<>();
    public static List<DeliverBean> deliverBeans = new ArrayList<>();
    public static List<SdkGuider> sdkGuiders = new ArrayList<>();
    public static List<SdkRestaurantArea> sdkRestaurantAreas = new ArrayList<>();
    public static List<SyncProductUnit> productUnits = new ArrayList<>();
    public static List<SdkPromotionCoupon> promotionCoupons = new ArrayList<>();
    public static List<PassProduct> passProducts = new ArrayList<>();
    public static List<SyncCustomerPointExchangeAmount> pointExchangeAmounts = new ArrayList<>();
    public static List<PointExchangeProduct> pointExchangeProducts = new ArrayList<>();
    public static List<SyncProductAttributePackage> productAttributePackages = new ArrayList<>();
    public static List<SyncSecondScreenAD> secondScreenAds = new ArrayList<>();
    public static List<SyncDiscardReason> syncDiscardReasons = new ArrayList<>();
    public static List<SyncUserTicketTagGroup> userTicketTagGroups = new ArrayList<>();
    public static List<SyncUserTicketTag> userTicketTags = new ArrayList<>();
    public static List<LocalUserPrinter> userPrinters = new ArrayList<>();
    public static List<SdkUserLabelPrinter> sdkUserLabelPrinters = new ArrayList<>();
    public static List<AllianceDistributeInfo> distributeInfos = new ArrayList<>();
    /** Buy prices of the products of a stock flow-out, by product uid; null outside a flow-out. */
    public static LongSparseArray<BigDecimal> flowOutPrices;
    private static final List<ProduceProductVo> produceProducts = new ArrayList<>();

    // ---------------------------------------------------------------- hang receipts and tables

    public static List<HangReceipt> hangReceipts = new ArrayList<>();
    /** Hang receipts by their sameId. */
    public static Map<Long, List<HangReceipt>> sameIdMap = new LinkedHashMap<>();
    /** SameIds of the hang receipts on each table, by table uid. */
    public static Map<Long, List<Long>> tableUidMap = new HashMap<>();

    // ---------------------------------------------------------------- devices

    /** The attached scale or scanner; the stand-in when there is none. */
    public static ValueSource valueSource = new StubValueSource();
    /** The attached RFID reader; the stand-in when there is none. */
    public static StatusSource rfidDevice = new StubStatusSource();
    public static CardReader cardReader;
    public static int readerType;
    public static int scanDeviceType;
    public static LedDisplay ledDisplay;
    public static BluetoothSocket bluetoothSocket;
    public static Printer bluetoothPrinter;
    public static Printer bluetoothLabelPrinter;
    public static List<SdkUsbInfo> sdkUsbInfos = new ArrayList<>();
    public static List<DeviceEvent> deviceEvents = new ArrayList<>();

    // ---------------------------------------------------------------- counters of the day

    /** The day (DateUtils.getDayString) that snSequence counts for. */
    public static String snDate;
    /** The ticket serial sequence of the day; the next dual-screen mark number follows it. */
    public static int snSequence;
    /** The single-screen mark number, from the minimum to the maximum mark number. */
    public static int dailySequence;
    public static int minMarkNo;
    /** Counter of generated hang mark numbers. */
    public static int markNoCounter;
    public static MessageCounter messageCounter = new MessageCounter();
    /** The coupon created by the last sale, for the customer display. */
    public static CouponDisplay couponDisplay = new CouponDisplay();

    /**
     * Counts of pending messages shown on the main screen.
     */
    public static class MessageCounter {
        private int mMsgWebOrderCount;
        private int mMsgFlowSyncCount;
        private int mMsgSelfServiceOrderCount;

        public int getMsgWebOrderCount() {
            return mMsgWebOrderCount;
        }

        public void setmMsgWebOrderCount(int count) {
            mMsgWebOrderCount = count;
        }

        public int getMsgFlowSyncCount() {
            return mMsgFlowSyncCount;
        }

        public void setmMsgFlowSyncCount(int count) {
            mMsgFlowSyncCount = count;
        }

        public int getmMsgSelfServiceOrderCount() {
            return mMsgSelfServiceOrderCount;
        }

        public void setmMsgSelfServiceOrderCount(int count) {
            mMsgSelfServiceOrderCount = count;
        }
    }

    public static class CouponDisplay {
        public Coupon coupon;
        public long ticketUid;
        public long customerUid;
    }

    // ---------------------------------------------------------------- cashier permissions

    /**
     * True when the logged-in cashier holds the permission with this id.
     */
    public static boolean hasAuth(long authId) {
        return cashierData != null && cashierData.getLoginCashier() != null
                && cashierData.getLoginCashier().hasAuth(authId);
    }

    public static long getLoginCashierUid() {
        if (cashierData == null || cashierData.getLoginCashier() == null) {
            return 0L;
        }
        return cashierData.getLoginCashier().getUid();
    }

    public static String getEdition() {
        return "android_pos_phone_" + SettingsLoader.company;
    }

    /**
     * The part of a default stock-taking plan name that tells plans apart: the current date and
     * time.
     */
    public static String getNameSuffix() {
        return new SimpleDateFormat("yyyyMMddHHmm", Locale.getDefault()).format(new Date());
    }

    // ---------------------------------------------------------------- modes

    public static boolean isSelfServiceMode() {
        return SettingsLoader.funMode == 4;
    }

    public static boolean isScaleEnabled() {
        return SettingsLoader.isScaleEnabled || isBluetoothScaleEnabled();
    }

    /** A scale is in use once one is picked in BluetoothFinderActivity (Settings → Devices), which saves its address. */
    public static boolean isBluetoothScaleEnabled() {
        return !TextUtils.isEmpty(SettingsStore.getBluetoothScaleAddress());
    }

    public static boolean isUnitEnabled() {
        return SettingsLoader.isShowUnit;
    }

    /**
     * True for an account of the clothing and shoes industry, whose products carry colour and
     * size attributes.
     */
    public static boolean isClothingIndustry() {
        return sdkUser != null && "服装鞋帽".equals(sdkUser.getIndustry());
    }

    /**
     * True for an account whose industry names shoes (鞋), whose products also come as styles of
     * several items.
     */
    public static boolean isShoeIndustry() {
        return sdkUser != null && sdkUser.getIndustry() != null && sdkUser.getIndustry().contains("鞋");
    }

    /**
     * True for an account of the wholesale industry, whose menu offers billing, the wholesale
     * orders page and stock search.
     */
    public static boolean isWholesale() {
        return sdkUser != null && "批发行业".equals(sdkUser.getIndustry());
    }

    /**
     * True when the process was restarted and the login state held here is gone.
     */
    public static boolean isDataLost() {
        return cashierData == null;
    }

    /**
     * True when the device has no network connection.
     */
    public static boolean isOfflineMode() {
        ConnectivityManager manager = (ConnectivityManager) RequestQueue.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info == null || !info.isConnected();
    }

    // The switches below have no stored value anywhere in the app's data, so they stay off.

    public static boolean isArtNoShown() {
        return false;
    }

    // The product form's tabs (one item / colours and sizes) show for a clothing or shoe shop, as
    // the style edit checks it.
    public static boolean isBannerEnabled() {
        return isClothingIndustry();
    }

    public static boolean isBannerAllowed() {
        return isShoeIndustry();
    }

    public static boolean isCancelHidden() {
        return false;
    }

    public static boolean isCheckoutCancelled() {
        return false;
    }

    /** Credit limits are checked on the device when it is offline (the server checks them otherwise), as the older checkout does. */
    public static boolean isCreditLimitChecked() {
        return isOfflineMode();
    }

    public static boolean isDiscountDisabled() {
        return false;
    }

    public static boolean isGuiderMode() {
        return false;
    }

    public static boolean isHideTakeoutNtf() {
        return false;
    }

    public static boolean isOldProductUi() {
        return false;
    }

    public static boolean isProcessing() {
        return false;
    }

    public static boolean isRefundRestricted() {
        return false;
    }

    public static boolean isReturnSplitMode() {
        return false;
    }

    /** Self-service orders are placed on the shop's restaurant tables (matched by area and table name). */
    public static boolean isSelfOrderEnabled() {
        for (SdkRestaurantArea area : sdkRestaurantAreas) {
            if (area.getSdkRestaurantTables() != null && !area.getSdkRestaurantTables().isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSimpleMode() {
        return false;
    }

    public static boolean isStockFlowMode() {
        return false;
    }

    public static boolean isUseSecondPrice() {
        return false;
    }

    public static boolean isWeighQtyLocked() {
        return false;
    }

    public static boolean queryAllWarehouses() {
        return false;
    }

    public static boolean requiresSalable() {
        return false;
    }

    public static boolean shouldShowMenu() {
        return false;
    }

    public static boolean useCustomerCategoryDiscount() {
        return false;
    }

    public static boolean useLocalSearch() {
        return false;
    }

    public static boolean usePassProductCalMethod() {
        return false;
    }

    public static boolean useTicketTemp() {
        return false;
    }

    // ---------------------------------------------------------------- user options and pay methods

    /**
     * Makes the option current and takes the order rounding from its balance flags; the first
     * flag set wins, as in the checkout.
     */
    public static void applyUserOptions(SyncUserOption option) {
        userOption = option;
        if (option == null) {
            roundingType = RoundingType.NONE;
        } else if (option.getBalanceWipeZeroJiao() == 1) {
            roundingType = RoundingType.WIPE_ZERO_JIAO;
        } else if (option.getBalanceWipeZeroFen() == 1) {
            roundingType = RoundingType.WIPE_ZERO_FEN;
        } else if (option.getBalanceRoundingJiao() == 1) {
            roundingType = RoundingType.ROUNDING_JIAO;
        } else if (option.getBalanceRoundingFen() == 1) {
            roundingType = RoundingType.ROUNDING_FEN;
        } else if (option.getBalanceRoundingYuan() == 1) {
            roundingType = RoundingType.ROUNDING_YUAN;
        } else {
            roundingType = RoundingType.NONE;
        }
    }

    /**
     * Reloads the pay methods from the local database. The recharge methods are those marked for
     * recharge.
     */
    public static void loadPayMethods() {
        payMethods = UserFixedPayMethodDao.getInstance().queryPayMethods(null, null);
        List<SdkCustomerPayMethod> rechargeMethods = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : payMethods) {
            if (payMethod.getUseForRecharge() == 1) {
                rechargeMethods.add(payMethod);
            }
        }
        customerPayMethods = rechargeMethods;
        // The self-service pay screens show pay codes for the customer's wallet to scan (their names
        // go to clientscanpos; OnlinePayApi.createTicketPayment turns the answer back into codes 11,
        // 13, 14, 15, 16) and scan the customer's code for the methods sent to posscanclient (general
        // open pays, as the checkout sends them, and codes 78/79).
        List<SdkCustomerPayMethod> qrCodeMethods = new ArrayList<>();
        List<SdkCustomerPayMethod> posScanMethods = new ArrayList<>();
        for (SdkCustomerPayMethod payMethod : payMethods) {
            Integer code = payMethod.getCode();
            if (payMethod.getEnable() != 1 || code == null) {
                continue;
            }
            if (payMethod.isGeneralOpenPay() ? payMethod.getName().contains(".clientscanpos")
                    : Arrays.asList(11, 13, 14, 15, 16).contains(code)) {
                qrCodeMethods.add(payMethod);
            } else if (payMethod.isGeneralOpenPay() || code == 78 || code == 79) {
                posScanMethods.add(payMethod);
            }
        }
        qrCodePayMethods = qrCodeMethods;
        posScanPayMethods = posScanMethods;
    }

    /**
     * Reloads the guiders from the local database, after an entry 0 with uid 0 that the guider
     * choices treat as "no guider" (shown as R.string.null_str, as the other guider placeholders).
     */
    public static void loadGuiders() {
        String noneText = RequestQueue.getContext().getString(R.string.null_str);
        SdkGuider none = new SdkGuider(0L);
        none.setName(noneText);
        none.setJobNumber(noneText);
        List<SdkGuider> guiders = new ArrayList<>();
        guiders.add(none);
        guiders.addAll(GuiderDao.getInstance().query("enable=?", new String[]{"1"}));
        sdkGuiders = guiders;
    }

    /** Reloads the ticket tags and their groups from the local database. */
    public static void loadUserTicketTags() {
        userTicketTagGroups = UserTicketTagDao.getInstance().queryGroups();
        userTicketTags = UserTicketTagDao.getInstance().queryTags();
    }

    /**
     * Reloads the member point rule (the first row of customerpointrule) from the local database;
     * null when there is none.
     */
    public static void loadPointExchangeRule() {
        Cursor cursor = DatabaseHelper.getDatabase().rawQuery("SELECT * FROM customerpointrule", null);
        try {
            pointExchangeRule = cursor.moveToFirst() ? BaseDao.readRow(cursor, SyncCustomerPointRule.class) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The enabled pay methods, in display order: once Settings → General → Payment methods
     * (PaymentConfigActivity) saved its config, the ones it shows, in its order.
     */
    public static List<SdkCustomerPayMethod> getPayMethods(boolean isReturn, boolean isFromTakeout) {
        List<SdkCustomerPayMethod> methods = new ArrayList<>(payMethods.size());
        List<SdkPaymentConfig> configs = PaymentConfigManager.getInstance().query(null, null);
        if (!configs.isEmpty()) {
            for (SdkPaymentConfig config : configs) {
                for (SdkCustomerPayMethod payMethod : payMethods) {
                    if (config.getEnable() == 1 && payMethod.getEnable() == 1
                            && Integer.valueOf(config.getCode()).equals(payMethod.getCode())) {
                        methods.add(payMethod);
                    }
                }
            }
            return methods;
        }
        for (SdkCustomerPayMethod payMethod : payMethods) {
            if (payMethod.getEnable() == 1) {
                methods.add(payMethod);
            }
        }
        return methods;
    }

    /**
     * Adds the enabled recharge pay methods to the list.
     */
    public static void fillPayMethods(BigDecimal amount, List<SdkCustomerPayMethod> methods, boolean withoutTicket) {
        for (SdkCustomerPayMethod payMethod : customerPayMethods) {
            if (payMethod.getEnable() == 1) {
                methods.add(payMethod);
            }
        }
    }

    /**
     * The kind of a scanned payment code: "unionpay" or "other".
     */
    public static String getPayTypeCode(String code) {
        return OnlinePayApi.isUnionPayCode(code) ? "unionpay" : "other";
    }

    /**
     * The enabled pay method whose api name is the given pay type, or null.
     */
    public static SdkCustomerPayMethod getPayMethodByCode(String payType) {
        for (SdkCustomerPayMethod payMethod : payMethods) {
            if (payMethod.getEnable() == 1 && TextUtils.equals(payType, payMethod.getApiName())) {
                return payMethod;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- products

    public static BigDecimal getDefaultQty(SdkProduct sdkProduct) {
        return BigDecimal.ONE;
    }

    public static BigDecimal getQtyStep(SdkProduct sdkProduct) {
        return BigDecimal.ONE;
    }

    public static boolean checkProductValid(Product product) {
        return product.getSdkProduct() != null;
    }

    /**
     * The stored price of the product for the customer's category and the customer, or null.
     */
    public static SyncProductCustomerPrice findCustomerPrice(SdkProduct sdkProduct, SdkCustomer customer) {
        Long categoryUid = customer.getCustomerCategoryUid();
        return ProductCustomerPriceDao.getInstance().queryPrice(sdkProduct.getUid(),
                categoryUid == null ? 0L : categoryUid, customer.getUid());
    }

    public static List<ProduceProductVo> getProduceProducts() {
        return produceProducts;
    }

    /**
     * The attribute names that belong to a group (the flavours), separated by spaces, each with
     * its added price when withPrice is set and the price is not zero.
     */
    public static StringBuilder formatAttributeFlavor(List<ItemAttribute> attributes, boolean withPrice) {
        StringBuilder sb = new StringBuilder();
        if (attributes != null) {
            for (ItemAttribute attribute : attributes) {
                if (!TextUtils.isEmpty(attribute.getAttributeGroup())) {
                    appendAttribute(sb, attribute.getAttributeName(), withPrice ? attribute.getAttributeValue() : null);
                }
            }
        }
        return sb;
    }

    /**
     * The attribute names without a group (free remarks), separated by spaces.
     */
    public static StringBuilder formatAttributeRemark(List<ItemAttribute> attributes) {
        StringBuilder sb = new StringBuilder();
        if (attributes != null) {
            for (ItemAttribute attribute : attributes) {
                if (TextUtils.isEmpty(attribute.getAttributeGroup())) {
                    appendAttribute(sb, attribute.getAttributeName(), null);
                }
            }
        }
        return sb;
    }

    public static StringBuilder formatTagFlavor(List<SdkProductAttribute> tags, boolean withPrice) {
        StringBuilder sb = new StringBuilder();
        if (tags != null) {
            for (SdkProductAttribute tag : tags) {
                if (!TextUtils.isEmpty(tag.getAttributeGroup())) {
                    appendAttribute(sb, tag.getAttributeName(), withPrice ? tag.getAttributeValue() : null);
                }
            }
        }
        return sb;
    }

    public static StringBuilder formatTagRemark(List<SdkProductAttribute> tags) {
        StringBuilder sb = new StringBuilder();
        if (tags != null) {
            for (SdkProductAttribute tag : tags) {
                if (TextUtils.isEmpty(tag.getAttributeGroup())) {
                    appendAttribute(sb, tag.getAttributeName(), null);
                }
            }
        }
        return sb;
    }

    private static void appendAttribute(StringBuilder sb, String name, String price) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        if (sb.length() > 0) {
            sb.append(' ');
        }
        sb.append(name);
        if (!TextUtils.isEmpty(price) && NumberUtils.parseOrZero(price).signum() != 0) {
            sb.append('(').append(price).append(')');
        }
    }

    /**
     * Called once a ticket has been handed to the printer.
     */
    public static void notifyPrinted(Ticket ticket, List<Product> products, int printMode) {
    }

    // ---------------------------------------------------------------- logout

    /**
     * Drops the account, the cashier's shift, the selling session and the loaded tables, as on a
     * logout.
     */
    public static void clearAll() {
        loginAccount = null;
        sdkUser = null;
        cashierData = null;
        sdkHandover = null;
        cashierLoggedIn = false;
        sessionCache.clear();
        shared = new SellingManager();
        userOption = null;
        userOptionExt = null;
        extraConfigs = null;
        roundingType = RoundingType.NONE;
        pointExchangeRule = null;
        payMethods = new ArrayList<>();
        customerPayMethods = new ArrayList<>();
        qrCodePayMethods = new ArrayList<>();
        posScanPayMethods = new ArrayList<>();
        customPayMethods.clear();
        categoryOptions = new ArrayList<>();
        subCategoryOptions.clear();
        categoryOptionsByScope.clear();
        categoryProductCounts.clear();
        showProducts.clear();
        checkProducts.clear();
        checkHistories = new ArrayList<>();
        deliverBeans.clear();
        sdkGuiders = new ArrayList<>();
        userTicketTagGroups = new ArrayList<>();
        userTicketTags = new ArrayList<>();
        sdkRestaurantAreas = new ArrayList<>();
        productUnits = new ArrayList<>();
        promotionCoupons = new ArrayList<>();
        passProducts = new ArrayList<>();
        pointExchangeAmounts = new ArrayList<>();
        pointExchangeProducts = new ArrayList<>();
        productAttributePackages = new ArrayList<>();
        userPrinters = new ArrayList<>();
        sdkUserLabelPrinters = new ArrayList<>();
        flowOutPrices = null;
        produceProducts.clear();
        hangReceipts.clear();
        sameIdMap.clear();
        tableUidMap.clear();
        snDate = null;
        snSequence = 0;
        dailySequence = 0;
    }
}
