/*
 * Holds the app's runtime settings as public static fields and fills them from SettingsStore and
 * from local database tables. loadSettings is the main entry point: it reads stored preferences,
 * loads ticket and label templates, applies per-user config rows through loadUserConfigs and
 * finishes by resetting the LED display, all in a fixed order because later steps read values set
 * by earlier ones. resetSettings goes the other way: it writes default values back into
 * SettingsStore, clears account tables and changes only a few in-memory fields, so most statics
 * keep their old values until loadSettings runs again. The two stop methods shut down polling and
 * system services. The fields are plain statics with no locking, so readers see whatever the most
 * recent load or reset wrote.
 */
package cn.valririo.www.app;

import android.content.Context;

import cn.garravan.valririo.sync.entity.SyncUserConfig;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.garravan.valririo.sync.entity.SyncUserOptionExt;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.database.DataManager;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.LabelPrintTemplateDao;
import cn.valririo.www.database.PackageLabelModeDao;
import cn.valririo.www.database.ProductAttributePackageDao;
import cn.valririo.www.database.SecondScreenADDao;
import cn.valririo.www.database.UserConfigDao;
import cn.valririo.www.database.UserOptionDao;
import cn.valririo.www.database.UserOptionExtDao;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.faceDetect.FaceController;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.push.PushClient;
import cn.valririo.www.push.PushPoller;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.TakeOutPollingService;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.DeliverBean;
import cn.valririo.www.vo.PackageLabelMode;
import cn.valririo.www.vo.SdkConfiguration;
import cn.valririo.www.vo.SdkLabelPrintingTemplate;
import cn.valririo.www.vo.SdkUserOption;

import hardware.serial.SerialPortFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance state; every member is static and is read and written directly by other classes.
 */
public class SettingsLoader {
    /**
     * Defaults to true until loadSettings replaces it with the stored queue flag.
     */
    public static boolean isQueueEnabled = true;
    /**
     * Set to false at the start of every loadUserConfigs run and becomes true only when a config
     * row of type 601 has the value "1".
     */
    public static boolean isPointRuleV2;

    /**
     * Equals the stored receipt print-times plus one, so a stored 0 gives one copy and a stored 2
     * gives three.
     */
    public static int receiptCopies = 1;
    public static boolean isFreeMode;
    public static boolean isPrintReceipt;
    public static boolean isCheckoutEnabled;
    public static boolean isNoDwdhEnabled;
    public static boolean isWeightLabel;
    public static boolean isNoInputEnabled;
    public static boolean isHostPrintClient;
    public static boolean isFaceCheck;
    public static boolean isDeviceCheck;
    /**
     * Copied from SettingsStore.getCheckMode in loadSettings and logged right after.
     */
    public static int checkMode;
    public static boolean isScaleEnabled;
    /**
     * Defaults to true. resetSettings stores true, and loadExtraFlags reads it back from the
     * store.
     */
    public static boolean isDualScreen = true;
    public static boolean isUseNetKitchenPrinter;
    public static boolean isScaleAccurateSearch;
    public static boolean isScaleUnitExchange;
    public static boolean isScaleContinueMode;
    public static int scaleType;
    public static boolean isUseScaleAutoZero;
    public static boolean isUseScanner;
    /**
     * Copied from the store late in loadSettings. The W58 table decision reads
     * SettingsStore.getTableUseType directly, so it does not depend on this field already being
     * set.
     */
    public static int tableUseType;

    public static int scaleUnitIndex;
    public static int showScaleUnitIndex;
    public static int scanType;

    public static String company = "ExampleCo";
    /**
     * Read from the store in loadSettings and passed as the format argument of the
     * wx_queue_qrcode_url string resource to build queueQrcodeUrl.
     */
    public static String domain;

    /**
     * loadTicketTemplates fills the three ticket templates from the first user-option row and
     * replaces each one that is null or empty with a built-in default whose separators get wider
     * from the plain field to the 80 and 110 fields.
     */
    public static String ticketTemplate;
    public static String ticketTemplate80;
    public static String ticketTemplate110;
    /**
     * The kitchen and chit template fields are copied straight from the user-option row and get no
     * built-in fallback. When no row is available they keep whatever value they had before.
     */
    public static String kitchenTemplateText;
    public static String kitchenPrinterTemplate80;
    public static String chitTemplateText;
    public static String chitPrinterTemplate80;
    /**
     * loadPreTicketTemplates fills the pre-ticket fields from the first extended user-option row,
     * falling back to built-in defaults.
     */
    public static String preTicketPrinterTemplate;
    public static String preTicketPrinterTemplate80;
    // 标签模板
    public static SdkLabelPrintingTemplate labelTemplateDefault1;
    public static SdkLabelPrintingTemplate labelTemplateDefault0;
    public static SdkLabelPrintingTemplate labelTemplateDefault2;

    /**
     * The delivery defaults break lines with "\n" alone, while the ticket and pre-ticket defaults
     * use "\r\n".
     */
    public static String deliveryPrinterTemplate;
    public static String deliveryPrinterTemplate80;

    public static boolean isCustomerDisplay;
    public static boolean isShowMemberInfo = true;
    /**
     * True when the table-use type is 0 and the receipt paper size is exactly "58mm", otherwise
     * the separately stored flag. resetSettings clears it in memory only.
     */
    public static boolean isW58Table;
    /**
     * Equals the stored table print-times plus one, in the same way as receiptCopies.
     */
    public static int tableCount = 1;
    public static boolean isShowPrepay;
    /**
     * When the receipt printer mode is 0 this follows the receipt paper size, otherwise it comes
     * from its own stored flag.
     */
    public static boolean isW58Kitchen;
    public static boolean isShowSerial = true;
    public static boolean isShowBarcode = true;
    public static boolean isShowQueue = true;
    public static boolean isShowTable = true;
    public static boolean isShowScale = true;
    public static boolean isShowDiscount;
    /**
     * Set only from the stored fun-mode index in loadSettings, where settings indices are remapped
     * to mode values instead of copied.
     */
    public static int funMode;
    public static boolean isAutoCut;
    public static boolean isUsePointRuler;
    public static boolean isNeedInputCnt = true;
    public static boolean isShowPromotion;
    public static boolean isShowSpecialOffer;
    public static boolean isShowRemark = true;
    public static boolean isShowUnit = true;
    /**
     * While true, resetSettings also clears the stored ticket, kitchen, chit, pre-ticket and
     * delivery templates and resets the template index and version.
     */
    public static boolean isResetTemplates = true;
    /**
     * Replaced on every loadSettings by the value from KeyboardUtil.getLanguage, so the default
     * holds only until the first load.
     */
    public static String languageCode = "zh_CN";
    public static String printerTemplateA;
    public static String printerTemplateB;
    /**
     * loadDispatchDomains returns immediately unless this is true, leaving HttpConfig's area
     * domain configs untouched.
     */
    public static boolean isUseDispatch;

    public static boolean isShowTicketCode = true;
    public static boolean isShowOrderNo;
    /**
     * Compared with the literal "58mm" to derive isW58Kitchen and isW58Table. Any other stored
     * value makes both derived flags false in the modes that follow the paper size.
     */
    public static String receiptPaperSize = "58mm";
    // 标签
    public static boolean isAutoPrintLabel;
    public static boolean isAutoPrintKitchen;
    /**
     * Equals the stored column index plus two, so index 0 gives 2 columns and index 1 gives 3.
     */
    public static int labelColumnCount = 2;
    public static boolean isShowLogo;
    public static boolean isShowMemberCard;
    public static boolean isShowPayMethod;
    public static boolean isShowChange;
    public static boolean isShowCustomer;
    public static boolean isShowOrderDetail;
    public static boolean isShowDeposit;
    public static boolean isShowPoints;
    public static boolean isShowTotal = true;
    public static boolean isShowPayAmount = true;
    public static boolean isShowChangeDue = true;
    public static boolean isShowReceivable = true;
    public static boolean isShowRemarkLine;
    public static boolean isShowTableNo;
    public static boolean isShowTicketTime;
    /**
     * Parsed from config type 565 with NumberUtils.parseOrZero. loadUserConfigs does not reset it,
     * so without a 565 row it keeps its previous value, null at first.
     */
    public static BigDecimal pointRate;
    /**
     * Taken as-is from config type 1004. Like pointRate, it is not reset before the config loop.
     */
    public static String scaleUnitText;
    public static boolean isUseNewPointRuler;
    public static int printCopies;
    /**
     * The three serial device paths are only defaults here. resetSettings writes them into the
     * store as the reset values.
     */
    public static String serialPrinterPath = "/dev/ttySerialPrinter";
    public static String serialLedPath = "/dev/ttySerialLedDisplay";
    public static String serialScalePath = "/dev/ttySerialScale";
    public static String defaultCardNo = "0";
    // 商品标签
    public static boolean isShowLabelName;
    public static boolean isShowLabelPrice;
    public static boolean isShowLabelCode;
    public static boolean isShowLabelSpec;
    public static boolean isShowLabelDate;

    public static int labelType;
    /**
     * The label size defaults 40, 30 and 2 match the values resetSettings saves, so a fresh and a
     * reset install agree before loadSettings reads the store.
     */
    public static int labelWidth = 40;
    public static int labelHeight = 30;
    public static int labelGap = 2;
    public static boolean isLabelPrintBarcode;
    public static boolean isLabelPrintDatetime;
    public static int labelOffsetX;
    public static int labelOffsetY;
    public static int labelSpeed;
    public static boolean isLabelPrintShelfLife;
    public static boolean isLabelPrintDeliveryType;
    public static boolean isLabelPrintEnd = true;
    public static boolean isLabelPrintDaySeq;
    public static int labelDensity;
    public static int labelFontSize;
    public static boolean isLabelCenter = true;
    public static boolean isLabelWrap;
    public static boolean isLabelPrintable;

    public static String startNumber;

    public static boolean isAutoLabelPrint;
    public static boolean isManualLabelPrint;
    public static boolean isShowSalesman;
    public static boolean isMultiGuider;
    public static boolean isShowPrice;
    public static boolean isShowNetWeight;
    public static boolean isShowProductCode = true;
    public static boolean isShowProductName = true;
    public static int queueNumberLength;
    public static boolean isShowCashier;
    public static boolean isShowShop;
    public static boolean isShowPhone;
    public static String queueQrcodeUrl;
    public static boolean isSerialEnabled;
    public static boolean isShowLabelSerial;
    public static boolean isShowMemo;
    public static boolean isShowTaxNo;
    public static boolean isShowAddress;
    public static boolean isShowBalance = true;
    public static boolean isShowWeightLine = true;
    public static String[] scaleTypes;

    /**
     * Reset to null on each loadSettings and set only when the stored package-label index is above
     * -1 and a row with that index_ exists. The first matching row wins.
     */
    public static PackageLabelMode packageLabelMode;

    public static boolean isUseCashBox;
    public static boolean isUseTicketBox;
    public static boolean isShowServiceFee;
    /**
     * Restored to 500 at the start of every loadUserConfigs, then overwritten by config type 602.
     * A non-numeric 602 value falls back to 500 again, for example "abc" gives 500.
     */
    public static int queueLimit = 500;
    public static boolean isShowPackingFee;
    public static boolean isShowDelivery;

    /**
     * 电子秤设置
     */
    public static String printerIp = "";
    public static String scalePortConfig = "";
    public static String bluetoothScaleAddress = "";
    public static int scaleBaud;
    public static int serverPort = 2222;
    /**
     * Starts at -1 and is replaced in loadSettings by the stored scale device id.
     */
    public static int scaleDeviceId = -1;
    public static int scaleUnitMode = 1;

    public static boolean[] pricingFlags;
    public static String labelTail;
    public static int scanMode;
    public static boolean isShowPricingDetail;
    public static boolean isChildStore;
    public static boolean isShowPricingTax;
    public static boolean isShowPricingDiscount;
    public static boolean isShowPricingSummary;
    public static boolean isShowPricingAdjust;
    /**
     * Default 100 matches the value resetSettings stores for the maximum item count.
     */
    public static int maxItemCount = 100;

    public static boolean isLabelReversePrint;
    public static boolean isShowOrderRemark;
    public static boolean isShowOrderTax = true;
    /**
     * Raw text of config type 159 with default "0". It is kept as a string and not parsed here.
     */
    public static String deliveryFeeConfig = "0";
    public static boolean isShowDeliveryFee = true;
    /**
     * Raw text of config type 123 with default "0", reset on every loadUserConfigs.
     */
    public static String pointsConfig = "0";
    public static boolean isShowBatchNo;
    public static boolean isShowSpecialPrice = true;
    public static boolean isShowDiscountRate;
    public static boolean isShowVipPrice;
    public static boolean isShowMemberPrice;

    public static boolean isShowStockOut;
    public static boolean isShowPosPrice;

    public static boolean isShowRefund;
    public static int printWidthA;
    public static int printWidthB;

    public static boolean isShowRetailCode;
    public static boolean isShowWholesaleCode;
    public static boolean isShowGiftCode;
    public static boolean isShowExpireDate;
    public static int printerStyle;

    /**
     * Boxed so that null can mean "no type-197 row or an unparsable value". loadConfig197 is the
     * only method here that sets it.
     */
    public static Integer queueLimitOverride;
    public static boolean isShowTokenInfo;
    public static boolean isShowOperator = true;
    public static boolean isShowAudit;
    public static boolean isShowSignature;
    public static boolean isShowSeal;
    public static boolean isShowBarcodeText;
    public static boolean isShowQrcode;
    public static boolean isShowWatermark;
    public static boolean isShowFooter;
    public static boolean isShowHeader;

    public static boolean isHysMode;
    public static boolean isPendingPay;
    public static int loginMode;
    public static boolean needRefresh;
    /**
     * The scale barcode pattern, one of ProductConverter.getScalePatterns().
     */
    public static String scaleBarcodePattern;
    public static boolean convertScaleUnit;
    public static int scaleModel;
    public static boolean qtyEditable = true;
    public static boolean customerDiscountOnlyBalancePay;
    public static boolean multiGuider;
    public static boolean onlinePayByApi;
    public static boolean ruleRechargeOnly;
    public static boolean saveHangOrderToServer;
    public static boolean wxOnlinePay;
    public static boolean allowEditCustomer = true;
    public static boolean isPayWithProducts;

    /**
     * Stops the polling services first and then the system service instance. An exception from
     * stopping the system service is logged and not rethrown, so callers continue.
     */
    public static void stopBackgroundServices() {
        RequestQueue.getContext();

        stopPollingServices();

        try {
            // A null instance is skipped, so calling this when no system service instance exists
            // does nothing beyond the polling shutdown.
            if (SystemService.getInstance() != null) {
                SystemService.getInstance().stopSelf();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Always stops take-out polling, then stops at most one push mechanism. If both push flags are
     * enabled, only the push client is stopped because its branch is checked first.
     */
    public static void stopPollingServices() {
        TakeOutPollingService.stopService(RequestQueue.getContext());
        if (SettingsStore.isPushClientEnabled()) {
            PushClient.getInstance().stop();
        } else if (SettingsStore.isPushPollerEnabled()) {
            PushPoller.getInstance().stop();
        }
    }

    /**
     * Writes factory values into SettingsStore, clears account tables and re-initialises request
     * defaults. Apart from the few fields assigned directly here, the static fields keep their old
     * values until loadSettings is called again.
     */
    public static void resetSettings() {
        SettingsStore.saveNeedInit(true);
        SettingsStore.saveAccount(null);
        SettingsStore.saveAccountPassword("");
        SettingsStore.saveCashierJobNumber("");
        SettingsStore.saveCashierPassword("");
        SettingsStore.clearLoginInfo();
        SettingsStore.saveSyncVersion(0);
        SettingsStore.saveProductVersion(0);
        SettingsStore.saveStoreName("");
        SettingsStore.saveStoreAddress("");
        SettingsStore.saveTicketHeader("");
        SettingsStore.saveTicketFooter("");
        SettingsStore.saveTicketRemark("");
        SettingsStore.saveKitchenHeader("");
        SettingsStore.saveKitchenFooter("");
        SettingsStore.saveShowTicketCode(true);
        SettingsStore.clearPrinterSettings();
        SettingsStore.saveAutoLogin(false);
        SettingsStore.saveLoginCashier(null);
        SettingsStore.saveReceiptPaperIndex(0);
        SettingsStore.saveLedIp("");
        SettingsStore.saveReceiptIp("");
        // The scale code written here is the same "9315" that ensureDefaultScale stores when the
        // code is empty.
        SettingsStore.saveNetPrinterPort("9315");
        SettingsStore.saveScaleCode("9315");
        SettingsStore.saveKitchenPrinterIp("");
        SettingsStore.saveKitchenPrinterPort("9602");
        SettingsStore.saveLabelPrinterIndex("-1");
        SettingsStore.saveUseLabelPrinter(false);
        SettingsStore.saveLabelPrinterIp("");
        SettingsStore.saveLabelPrinterPort("8899");
        // The null is cast so that the SdkUserOption overload of saveUserOption is chosen. The
        // later null casts for SdkUsbInfo, SdkConfiguration and String[] serve the same purpose.
        SettingsStore.saveUserOption((SdkUserOption) null);
        SettingsStore.saveBtPrinterAddress("");
        SettingsStore.saveBtEnable(false);
        SettingsStore.saveBtPrinterName("");
        SettingsStore.saveBtEnable(false);
        // These derived flags are not reloaded from any single store key, so they are reset in
        // memory directly.
        isShowTicketCode = true;
        isW58Kitchen = false;
        isW58Table = false;
        SettingsStore.clearKitchenPrinters();
        SettingsStore.putString("clerk_serial", "0");
        SettingsStore.putString("clerk_last", "");
        SettingsStore.saveUsbInfo((SdkUsbInfo) null);
        SettingsStore.saveUseUsbPrinter(false);
        SettingsStore.saveUseSerialPrinter(false);
        SettingsStore.saveAutoOpenCashDrawer(true);
        SettingsStore.saveLabelPrintMode(2);
        SettingsStore.saveLabelWidth(40);
        SettingsStore.saveLabelHeight(30);
        SettingsStore.saveLabelGap(2);
        SettingsStore.saveLabelShowName(true);
        SettingsStore.saveLabelTemplate("");
        SettingsStore.saveLabelShowPrice(true);
        SettingsStore.saveLabelShowBarcode(true);
        SettingsStore.saveLabelShowDate(true);
        SettingsStore.setLabelPrintBarcode(false);
        SettingsStore.saveLabelDirection(0);
        SettingsStore.setLabelPrintEnd(true);
        SettingsStore.saveLabelSpeed(0);
        SettingsStore.saveLabelOffsetX(0);
        SettingsStore.saveLabelOffsetY(0);
        SettingsStore.saveLabelFontSize(28);
        SettingsStore.clearLabelSettings();
        SettingsStore.saveKitchenAutoPrint(true);
        SettingsStore.setHostPrintClient(false);
        SettingsStore.saveAutoCut(false);
        SettingsStore.saveShowTax(false);
        SettingsStore.saveUseCustomerDisplay(true);
        SettingsStore.saveUseScale(false);
        SettingsStore.saveSerialPrinterPath(serialPrinterPath);
        SettingsStore.saveSerialLedPath(serialLedPath);
        SettingsStore.saveSerialScalePath(serialScalePath);
        SettingsStore.saveScaleTypeIndex(0);
        SettingsStore.clearScaleSettings();
        SettingsStore.clearStoreSettings();
        // The expire date and the service expire date are both set to the same far-future
        // timestamp.
        SettingsStore.saveExpireDate("3099-01-01 00:00:00");
        SettingsStore.saveConfiguration((SdkConfiguration) null);
        SettingsStore.saveFaceCheck(false);
        SettingsStore.clearPricingSettings();
        SettingsStore.saveDomain("");
        SettingsStore.saveTicketCopies(1);
        SettingsStore.saveKitchenCopies(1);
        SettingsStore.saveShowPromotion(false);
        SettingsStore.setScaleContinueMode(false);
        SettingsStore.saveShowSerial(false);
        SettingsStore.saveMaxItemCount(100);
        SettingsStore.saveUseCashBox(false);

        SettingsStore.setUseTicketBox(false);

        // Area domain configs are cleared before the account tables are wiped and request defaults
        // restored. This keeps the later loadDispatchDomains from reapplying stale domains.
        SettingsStore.clearAreaDomainConfigs();
        DatabaseHelper.clearAccountTables();
        RequestQueue.initDefaults();

        SettingsStore.saveGuideName("");
        SettingsStore.setLabelReversePrint(false);
        SettingsStore.saveShowOrderRemark(false);
        SettingsStore.saveShowPricingDetail(false);
        SettingsStore.saveChildStore(false);
        SettingsStore.saveShowPricingTax(false);
        SettingsStore.saveShowOrderTax(true);
        SettingsStore.saveShowTotal(true);
        SettingsStore.saveShowPayAmount(true);
        SettingsStore.saveShowChangeDue(true);
        SettingsStore.saveShowReceivable(true);
        SettingsStore.saveShowBalance(true);
        SettingsStore.saveShowSalesman(false);

        isShowOrderDetail = false;
        isShowDeposit = false;
        isShowPoints = false;
        SettingsStore.saveShowMemo(false);
        SettingsStore.saveMemoLines(0);
        SettingsStore.saveShowTaxNo(false);
        SettingsStore.saveTaxNoLines(0);
        SettingsStore.saveShowAddress(false);
        isShowRemarkLine = false;

        SettingsStore.setStartNumber("");
        SettingsStore.saveScanMode(1);
        SettingsStore.saveDualScreen(true);
        SettingsStore.saveScaleAutoZero(true);
        SettingsStore.setUseScanner(false);
        SettingsStore.setScaleUnitExchange(false);
        SettingsStore.setScaleUnitIndex(0);
        SettingsStore.setShowScaleUnitIndex(0);
        SettingsStore.saveShowLabelCode(false);
        SettingsStore.saveShowWeightLine(true);
        SettingsStore.saveShowLabelSerial(false);
        SettingsStore.saveScaleTypes((String[]) null);
        SettingsStore.savePackageLabelIndex(-1);
        SettingsStore.saveShowSpecialOffer(false);
        SettingsStore.saveShowSpecialPrice(true);
        SettingsStore.saveShowServiceFee(false);
        SettingsStore.saveShowPackingFee(false);
        SettingsStore.saveShowDelivery(false);

        // Drops the face config and swaps in a fresh empty group list instead of clearing the old
        // one, so any holder of the old list reference keeps its contents.
        FaceController.faceConfigModel = null;
        FaceController.group_ids = new ArrayList<>();

        if (isResetTemplates) {
            SettingsStore.saveTemplateIndex(2);
            SettingsStore.saveTicketTemplate(null);
            SettingsStore.saveKitchenTemplate(null);
            SettingsStore.saveChitTemplate(null);
            SettingsStore.savePreTicketTemplate(null);
            SettingsStore.saveUseTicketTemplate(true);
            SettingsStore.saveUseKitchenTemplate(true);
            SettingsStore.saveUseChitTemplate(true);
            // A template version of -1 is stored together with the null templates.
            SettingsStore.saveTemplateVersion(-1);
            SettingsStore.saveDeliveryTemplate(null);
            SettingsStore.saveCustomTemplate(false);
        }

        SettingsStore.saveShowLogo(false);
        SettingsStore.saveLogoSize(0);
        SettingsStore.clearPackageLabelModes();
        SettingsStore.saveAutoLabelPrint(false);
        // Only the type-0 and type-2 label template fields are nulled here. loadLabelTemplates
        // recomputes all three on the next load.
        SettingsLoader.labelTemplateDefault0 = null;
        SettingsLoader.labelTemplateDefault2 = null;
        SettingsLoader.isShowLabelSerial = false;
        SettingsStore.saveServiceExpireDate("3099-01-01 00:00:00");
        SettingsStore.saveShowPosPrice(false);
        SettingsStore.saveShowMemberPrice(false);
        SettingsStore.saveShowDiscountRate(false);
        SettingsStore.savePrinterIp("");
        SettingsStore.saveScalePortConfig("");
        SettingsStore.saveScalePort("");
        SettingsStore.saveShowBatchNo(false);
        SettingsStore.saveFaceDetectMode(0);
        SettingsStore.saveScaleBarcodePrefix("382460");
        SettingsStore.savePrinterStyle(0);

        //默认参数设置
        printerStyle = 0;
    }

    /**
     * 从数据库读取用户配置
     */
    public static void loadUserConfigs() {
        //默认参数设置
        isShowTotal = true;
        // Only the fields listed here are reset on each call. Fields set by other cases, such as
        // isShowMemberCard or isShowCustomer, keep their previous values when their config row
        // disappears.
        isShowPayAmount = true;
        isShowChangeDue = true;
        isShowReceivable = true;
        deliveryFeeConfig = "0";
        isShowDeliveryFee = true;
        pointsConfig = "0";
        isMultiGuider = false;
        isShowPrice = false;
        isShowNetWeight = false;
        isShowProductCode = true;
        isShowOrderDetail = false;
        isShowCashier = false;
        isShowShop = false;
        isShowProductName = true;
        isShowPhone = false;
        isShowLabelSerial = false;
        isShowTableNo = false;
        isPointRuleV2 = false;
        queueLimit = 500;
        isShowTicketTime = false;
        isShowPosPrice = false;
        isUseNewPointRuler = false;

        // Rebuilds the delivery-method list so it always starts with the entry for code 0. Config
        // type 146 can append more.
        RamStatic.deliverBeans.clear();
        RamStatic.deliverBeans.add(new DeliverBean(OrderHelper.getDeliverName(0), 0));

        // Null selection and arguments query every config row. An empty result returns early,
        // leaving only the defaults above and the single code-0 delivery entry.
        List<SyncUserConfig> userConfigs = UserConfigDao.getInstance().queryUserConfigs(null, null);
        if (!ListUtil.isNotEmpty(userConfigs)) {
            return;
        }
        // Rows are applied in query order, so a later row of the same type overwrites an earlier
        // one. Cases 169 and the 113 group only ever set true, so a later "0" row cannot turn them
        // off.
        for (SyncUserConfig syncUserConfig : userConfigs) {
            String configValue = syncUserConfig.getConfigValue();
            // Most cases treat "1" as on. Types 151 and 128 are inverted and treat "0" as on.
            switch (syncUserConfig.getConfigTypeNumber()) {
                case 1004:
                    scaleUnitText = configValue;
                    break;

                case 601:
                    isPointRuleV2 = configValue.equals("1");
                    break;
                case 148:
                    isShowChangeDue = configValue.equals("1");
                    break;
                case 147:
                    isShowTableNo = configValue.equals("1");
                    break;
                case 161:
                    isUseNewPointRuler = configValue.equals("1");
                    break;
                case 120:
                    isShowPayAmount = configValue.equals("1");
                    break;
                case 101:
                    isShowMemberCard = configValue.equals("1");
                    break;
                case 102:
                    isShowTotal = configValue.equals("1");
                    break;
                case 163:
                    isShowProductCode = configValue.equals("1");
                    break;
                case 169:
                    // Uses a string comparison against "0": "1" or "5" enables the price, "0" does
                    // not, and "-1" does not either because '-' sorts before '0'.
                    if (StringUtils.isNotEmpty(configValue) && configValue.compareTo("0") > 0) {
                        isShowPrice = true;
                    }
                    break;
                case 150:
                    isMultiGuider = configValue.equals("1");
                    break;
                case 139:
                    isShowNetWeight = configValue.equals("1");
                    break;
                case 122:
                    isShowPhone = configValue.equals("1");
                    break;
                case 106:
                    isShowCashier = configValue.equals("1");
                    break;
                case 602:
                    // Reparses the same value that configValue already holds. A parse failure
                    // restores the 500 default and prints the stack trace.
                    try {
                        queueLimit = Integer.parseInt(syncUserConfig.getConfigValue());
                    } catch (NumberFormatException e) {
                        queueLimit = 500;
                        e.printStackTrace();
                    }
                    break;
                case 123:
                    pointsConfig = configValue;
                    break;
                case 151:
                    // Inverted: the delivery fee is shown when the value is "0" and hidden for
                    // "1".
                    isShowDeliveryFee = configValue.equals("0");
                    break;
                case 159:
                    deliveryFeeConfig = configValue;
                    break;
                case 130:
                    isShowCustomer = configValue.equals("1");
                    break;
                case 181:
                    isShowProductName = configValue.equals("1");
                    break;

                // Any of these six types with value "1" turns on the order detail. Only type 208
                // additionally turns on the POS price.
                case 113:
                case 114:
                case 115:
                case 171:
                case 501:
                case 208:
                    if (configValue.equals("1")) {
                        isShowOrderDetail = true;
                        if (syncUserConfig.getConfigTypeNumber() == 208) {
                            isShowPosPrice = true;
                        }
                    }
                    break;

                case 117:
                    isShowDeposit = configValue.equals("1");
                    break;
                case 126:
                    isShowPoints = configValue.equals("1");
                    break;
                case 567:
                    isShowStockOut = configValue.equals("1");
                    break;
                case 128:
                    // Inverted like type 151: "0" shows the receivable amount.
                    isShowReceivable = configValue.equals("0");
                    break;
                case 506:
                    isShowRemarkLine = configValue.equals("1");
                    break;
                case 132:
                    isShowPayMethod = configValue.equals("1");
                    break;
                case 133:
                    isShowChange = configValue.equals("1");
                    break;
                case 174:
                    // Checks only the last character, so both "1" and "01" enable the ticket time.
                    isShowTicketTime = configValue.endsWith("1");
                    break;
                case 175:
                    // Splits the value on commas into the extra config array. An empty value
                    // leaves the previous array in place.
                    if (StringUtils.isNotEmpty(configValue)) {
                        RamStatic.extraConfigs = configValue.split(",");
                    }
                    break;
                case 820:
                    isShowRetailCode = configValue.equals("1");
                    break;

                case 822:
                    isShowWholesaleCode = configValue.equals("1");
                    break;
                case 823:
                    isShowGiftCode = configValue.equals("1");
                    break;

                case 565:
                    pointRate = NumberUtils.parseOrZero(configValue);
                    break;
                case 137:
                    isShowLabelSerial = configValue.equals("1");
                    break;
                case 185:
                    isShowShop = configValue.equals("1");
                    break;
                case 146:
                    // Each comma-separated code is parsed as an int and codes equal to 0 are
                    // skipped because entry 0 already exists. For example "0,2,5" adds entries 2
                    // and 5 after the initial 0. A non-numeric code throws NumberFormatException,
                    // which this method does not catch.
                    if (StringUtils.isNotEmpty(configValue)) {
                        String[] attrCodes = configValue.split(",");
                        for (String attrCodeStr : attrCodes) {
                            int attrCode = Integer.parseInt(attrCodeStr);
                            if (attrCode != 0) {
                                RamStatic.deliverBeans.add(new DeliverBean(OrderHelper.getDeliverName(attrCode), attrCode));
                            }
                        }
                    }
                    break;
            }
        }

        Logger.debug("chl", "useNewPointRuler >>> " + isUseNewPointRuler);
    }

    /**
     * Clears the override first so that a removed row does not leave an old value behind. Only the
     * first type-197 row is parsed, and a parse failure leaves the override null.
     */
    public static void loadConfig197() {
        queueLimitOverride = null;
        List<SyncUserConfig> configs = UserConfigDao.getInstance().queryUserConfigs("configTypeNumber=?", new String[]{"197"});
        if (ListUtil.isNotEmpty(configs)) {
            try {
                queueLimitOverride = Integer.parseInt(configs.get(0).getConfigValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The order matters. ensureDefaultScale runs before anything reads the scale code,
     * loadTicketTemplates sets RamStatic.userOption before applyUserOptions uses it, and
     * loadDispatchDomains depends on isUseDispatch. loadUserConfigs runs midway, and no later step
     * here writes a field it sets.
     */
    public static void loadSettings() {
        ensureDefaultScale();

        Context context = RequestQueue.getContext();
        languageCode = KeyboardUtil.getLanguage();

        // Index 0 uses the symbol from KeyboardUtil for the context. Any other index picks from
        // the currency_symbol string array resource.
        int settingCurrencyIndex = SettingsStore.getCurrencySymbolIndex();
        if (settingCurrencyIndex == 0) {
            CurrencyConfig.currencySymbol = KeyboardUtil.getCurrencySymbol(context);
        } else {
            String[] currencySymbols = context.getResources().getStringArray(R.array.currency_symbol);
            CurrencyConfig.currencySymbol = currencySymbols[settingCurrencyIndex];
        }
        // 设置项序号与打印方式取值不是一一对应的
        int settingFunModeIndex = SettingsStore.getFunMode();
        // The mapping is 0→0, 1→1, 2→3, 3→4 and 4→2, so index 2 yields mode 3. An index outside
        // 0–4 leaves funMode at its previous value.
        if (settingFunModeIndex == 0) {
            funMode = 0;
        } else if (settingFunModeIndex == 1) {
            funMode = 1;
        } else if (settingFunModeIndex == 2) {
            funMode = 3;
        } else if (settingFunModeIndex == 3) {
            funMode = 4;
        } else if (settingFunModeIndex == 4) {
            funMode = 2;
        }
        isHostPrintClient = SettingsStore.isHostPrintClient();
        isPendingPay = SettingsStore.isPendingPay();

        loadTicketTemplates();
        // Runs after loadTicketTemplates so that it receives the user option just read from the
        // database, or the previously held one when the table is empty.
        RamStatic.applyUserOptions(RamStatic.userOption);
        RamStatic.loadPayMethods();
        RamStatic.loadGuiders();
        RamStatic.secondScreenAds = SecondScreenADDao.getInstance().query(null, null);
        RamStatic.loadUserTicketTags();
        RamStatic.loadPointExchangeRule();
        loadPreTicketTemplates();

        isShowTicketCode = SettingsStore.isShowTicketCode();
        receiptPaperSize = SettingsStore.getReceiptPaperSize();
        // Receipt printer mode 0 ties kitchen width to the receipt paper. Table-use type 0 below
        // does the same for tables.
        if (SettingsStore.getReceiptPrinterMode() == 0) {
            isW58Kitchen = receiptPaperSize.equals("58mm");
        } else {
            isW58Kitchen = SettingsStore.isW58Kitchen();
        }
        Logger.info("XXXX isW58Kichen = " + isW58Kitchen);

        if (SettingsStore.getTableUseType() == 0) {
            isW58Table = receiptPaperSize.equals("58mm");
        } else {
            isW58Table = SettingsStore.isW58Table();
        }
        isShowDelivery = SettingsStore.isShowDelivery();

        Logger.info("XXXX isW58Table = " + isW58Table);
        isShowMemberInfo = SettingsStore.isShowMemberInfo();
        isShowQueue = SettingsStore.isShowQueue();
        isShowTable = SettingsStore.isShowTable();
        // Stored print-times count extra copies, hence the plus one, for example a stored 1 gives
        // two receipts.
        receiptCopies = SettingsStore.getReceiptPrintTimes() + 1;
        isShowDiscount = SettingsStore.isShowDiscount();
        tableCount = SettingsStore.getTablePrintTimes() + 1;
        isNeedInputCnt = SettingsStore.isNeedInputCnt();
        isShowPromotion = SettingsStore.isShowPromotion();

        labelWidth = SettingsStore.getLabelWidth();
        labelHeight = SettingsStore.getLabelHeight();
        labelGap = SettingsStore.getLabelGap();
        isLabelPrintBarcode = SettingsStore.isLabelPrintBarcode();
        isLabelPrintDatetime = SettingsStore.isLabelPrintDatetime();
        isLabelPrintShelfLife = SettingsStore.isLabelPrintShelfLife();
        isLabelPrintDeliveryType = SettingsStore.isLabelPrintDeliveryType();
        isLabelPrintEnd = SettingsStore.isLabelPrintEnd();
        isLabelPrintDaySeq = SettingsStore.isLabelPrintDaySeq();
        Logger.info("ManagerComm.fun = " + funMode);
        isLabelWrap = SettingsStore.isLabelWrap();
        labelDensity = SettingsStore.getLabelDensity();
        isShowSerial = SettingsStore.isShowSerial();

        scaleType = SettingsStore.getScaleType();
        printerIp = SettingsStore.getPrinterIp();
        scalePortConfig = SettingsStore.getScalePortConfig();
        bluetoothScaleAddress = SettingsStore.getBluetoothScaleAddress();
        // The stored scale barcode index selects from the scale barcode patterns and must stay within
        // their bounds.
        scaleBarcodePattern = ProductConverter.getScalePatterns()[SettingsStore.getScaleBarcodeIndex()];
        Logger.info("XXXXXX scalePort = " + bluetoothScaleAddress);

        isShowScale = SettingsStore.isShowScale();
        isShowOrderNo = SettingsStore.isShowOrderNo();
        isUseNetKitchenPrinter = SettingsStore.getUseNetKitchenPrinter();
        isShowPrepay = SettingsStore.isShowPrepay();
        isNoDwdhEnabled = SettingsStore.isNoDwdhEnabled();
        isCheckoutEnabled = SettingsStore.isCheckoutEnabled();
        printCopies = SettingsStore.getPrintCopies();
        isFreeMode = SettingsStore.isFreeMode();
        isNoInputEnabled = SettingsStore.isNoInputEnabled();
        isAutoPrintLabel = SettingsStore.isAutoPrintLabel();
        isAutoPrintKitchen = SettingsStore.isAutoPrintKitchen();
        labelType = SettingsStore.getLabelType();
        labelOffsetX = SettingsStore.getLabelOffsetX();
        labelOffsetY = SettingsStore.getLabelOffsetY();
        labelSpeed = SettingsStore.getLabelSpeed();
        // A stored column index of 0 gives two label columns, matching the field default.
        labelColumnCount = SettingsStore.getLabelColumnIndex() + 2;
        isCustomerDisplay = SettingsStore.isCustomerDisplay();

        isAutoLabelPrint = SettingsStore.isAutoLabelPrint();
        isManualLabelPrint = SettingsStore.isManualLabelPrint();

        isShowBarcode = SettingsStore.isShowBarcode();

        loadExtraFlags();

        isUseScaleAutoZero = SettingsStore.isUseScaleAutoZero();
        scaleDeviceId = SettingsStore.getScaleDeviceId();
        scaleUnitMode = SettingsStore.getScaleUnitMode();
        tableUseType = SettingsStore.getTableUseType();
        isFaceCheck = SettingsStore.isFaceCheck();
        // Resets and applies the database config rows here. The fields it sets, such as
        // isShowPosPrice and queueLimit, are not touched again later in this method.
        loadUserConfigs();
        pricingFlags = SettingsStore.getPricingFlags();
        labelTail = SettingsStore.getLabelTail();
        checkMode = SettingsStore.getCheckMode();
        scanMode = SettingsStore.getScanMode();
        Logger.info("checkMode = " + checkMode);

        isShowPricingDetail = SettingsStore.isShowPricingDetail();
        isChildStore = SettingsStore.isChildStore();
        isShowPricingTax = SettingsStore.isShowPricingTax();
        isShowPricingDiscount = SettingsStore.isShowPricingDiscount();
        isShowPricingAdjust = SettingsStore.isShowPricingAdjust();
        maxItemCount = SettingsStore.getMaxItemCount();
        isLabelReversePrint = SettingsStore.isLabelReversePrint();
        isShowOrderRemark = SettingsStore.isShowOrderRemark();
        isShowOrderTax = SettingsStore.isShowOrderTax();
        isScaleAccurateSearch = SettingsStore.getScaleBarcodeSearch();
        domain = SettingsStore.getDomain();
        // The domain just read is formatted into the queue QR code URL, so an empty domain yields
        // the resource pattern with an empty substitution.
        queueQrcodeUrl = RequestQueue.getContext().getString(R.string.wx_queue_qrcode_url, domain);

        Logger.debug("chl", "isScaleAccurateSearch === " + isScaleAccurateSearch);
        isScaleContinueMode = SettingsStore.isScaleContinueMode();
        isSerialEnabled = SettingsStore.isSerialEnabled();
        isScaleUnitExchange = SettingsStore.isScaleUnitExchange();
        scaleUnitIndex = SettingsStore.getScaleUnitIndex();
        showScaleUnitIndex = SettingsStore.getShowScaleUnitIndex();

        isShowMemo = SettingsStore.isShowMemo();
        isShowBalance = SettingsStore.isShowBalance();
        isQueueEnabled = SettingsStore.isQueueEnabled();
        isShowWeightLine = SettingsStore.isShowWeightLine();
        isDeviceCheck = SettingsStore.isDeviceCheck();

        scaleTypes = SettingsStore.getScaleTypes();
        // Cleared before the lookup so that a missing row or an index of -1 or less leaves no
        // stale mode.
        packageLabelMode = null;
        int packageLabelIndex = SettingsStore.getPackageLabelIndex();
        if (packageLabelIndex > -1) {
            ArrayList<PackageLabelMode> packageLabelModes = PackageLabelModeDao.getInstance().queryPackageLabelModes("index_=?", new String[]{String.valueOf(packageLabelIndex)});
            if (ListUtil.isNotEmpty(packageLabelModes)) {
                packageLabelMode = packageLabelModes.get(0);
            }
        }

        loadDispatchDomains();

        scanType = SettingsStore.getScanType();
        Logger.info("scanType = " + scanType);

        isUseScanner = SettingsStore.isUseScanner();
        // Stores the channel code "1001" only when none is set, so an existing code is never
        // overwritten here.
        if (StringUtils.isNullOrEmpty(SettingsStore.getChannelCode())) {
            // 提供默认值
            SettingsStore.saveChannelCode("1001");
        }
        loadLabelTemplates();
        // Printers and attribute packages are reloaded from the database on every call, replacing
        // the previous lists.
        RamStatic.userPrinters = DataManager.getInstance().queryUserPrinters();
        RamStatic.productAttributePackages = ProductAttributePackageDao.getInstance().queryPackages(null, null);

        isShowSalesman = SettingsStore.isShowSalesman();
        queueNumberLength = SettingsStore.getQueueNumberLength();
        isShowTaxNo = SettingsStore.isShowTaxNo();
        isShowAddress = SettingsStore.isShowAddress();
        isShowServiceFee = SettingsStore.isShowServiceFee();
        isShowPackingFee = SettingsStore.isShowPackingFee();

        isShowMemberPrice = SettingsStore.isShowMemberPrice();
        // Sets the face photo count from the stored detect mode before the remaining display flags
        // are read.
        applyFaceDetectCount();
        isShowSpecialPrice = SettingsStore.isShowSpecialPrice();

        isShowDiscountRate = SettingsStore.isShowDiscountRate();
        printWidthA = SettingsStore.getPrintWidthA();
        printWidthB = SettingsStore.getPrintWidthB();
        printerStyle = SettingsStore.getPrinterStyle();

        loadMiscFlags();

        // Clears the LED display and then stores the serial device returned by SerialPortFactory
        // as the LED display handle.
        LedHelper.clearLedDisplay();
        RamStatic.ledDisplay = SerialPortFactory.getSerialDevice();
    }

    /**
     * Maps the stored detect mode to a photo count: 0 gives 0, 1 gives 3, 2 gives 5, and any other
     * mode keeps the initial 3.
     */
    private static void applyFaceDetectCount() {
        int detectMode = SettingsStore.getFaceDetectMode();
        int count = 3;
        switch (detectMode) {
            case 0:
                count = 0;
                break;
            case 1:
                count = 3;
                break;
            case 2:
                count = 5;
                break;
        }

        FaceController.DETECT_PHOTO_CNT = count;
    }

    /**
     * 从数据库的UserOption表里面读取小票模板数据
     */
    public static void loadTicketTemplates() {
        // Takes the first user-option row. When the query returns no rows, RamStatic.userOption
        // keeps its earlier value, and the templates are copied from that earlier object if it is
        // not null.
        List<SyncUserOption> syncUserOptions = UserOptionDao.getInstance().queryUserOptions(null, null);
        if (syncUserOptions.size() > 0) {
            RamStatic.userOption = syncUserOptions.get(0);
        }
        // With no user option at all, the else branch assigns the three default ticket templates
        // unconditionally, while the kitchen and chit fields stay unchanged.
        if (RamStatic.userOption != null) {
            ticketTemplate = RamStatic.userOption.getTicketPrinterTemplate();
            ticketTemplate80 = RamStatic.userOption.getTicketPrinterTemplate80();
            ticketTemplate110 = RamStatic.userOption.getTicketPrinterTemplate110();
            kitchenTemplateText = RamStatic.userOption.getKitchenPrinterTemplate();
            kitchenPrinterTemplate80 = RamStatic.userOption.getKitchenPrinterTemplate80();
            chitTemplateText = RamStatic.userOption.getChitPrinterTemplate();
            chitPrinterTemplate80 = RamStatic.userOption.getChitPrinterTemplate80();

            // 如果小票模板为空, 设置为默认模板
            if (StringUtils.isNullOrEmpty(ticketTemplate)) {
                // This default is the same text the else branch assigns, so a missing option row
                // and an empty field produce the same template. Change both copies together.
                ticketTemplate = "[[          #{店名}]]\r\n"
                        + "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n"
                        + "牌号：#{牌号} 点送方式：#{点送方式}\r\n"
                        + "单号：#{单据号}\r\n"
                        + "时间：#{下单时间}\r\n"
                        + "--------------------------------\r\n"
                        + "商品名称      折后价  数量  小计\r\n"
                        + "#item\r\n"
                        + "#{商品名称}  #{折后价} #{数量} #{小计}\r\n"
                        + "#item\r\n"
                        + "--------------------------------\r\n"
                        + "原价：#{总计}      总数：#{总数}\r\n"
                        + "现价：#{应收}      支付：#{支付方式}\r\n"
                        + "实收：#{实收}      找零：#{找零}\r\n"
                        + "--------------------------------\r\n"
                        + "#{会员姓名} #{会员号}\r\n"
                        + "#{余额} #{积分}\r\n"
                        + "[[          欢迎光临]]\r\n";
            }
            // Same default as the else-branch ticketTemplate80. Keep the two copies identical.
            if (StringUtils.isNullOrEmpty(ticketTemplate80)) {
                ticketTemplate80 = "[[                #{店名}]]\r\n"
                        + "\r\n"
                        + "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n"
                        + "单号：#{单据号}\r\n"
                        + "牌号：#{牌号}  点送方式：#{点送方式}\r\n"
                        + "时间：#{下单时间}\r\n"
                        + "-----------------------------------------------\r\n"
                        + "商品名称          原价   折后价  数量  小计\r\n"
                        + "#item\r\n"
                        + "#{商品名称}  #{单价} #{折后价}  #{数量} #{小计}\r\n"
                        + "#item\r\n"
                        + "-----------------------------------------------\r\n"
                        + "原价：#{总计}                 总数：#{总数}\r\n"
                        + "现价：#{应收}                 支付：#{支付方式}\r\n"
                        + "实收：#{实收}                 找零：#{找零}\r\n"
                        + "-----------------------------------------------\r\n"
                        + "#{会员姓名} #{会员号}\r\n"
                        + "#{余额}               #{积分}\r\n"
                        + "[[                  欢迎光临]]\r\n";
            }
            // Same default as the else-branch ticketTemplate110. Keep the two copies identical.
            if (StringUtils.isNullOrEmpty(ticketTemplate110)) {
                ticketTemplate110 = "[[                       #{店名}]]\r\n"
                        + "单号：#{单据号}      日期：#{下单时间}\r\n"
                        + "开单人：#{收银员姓名}(#{收银员工号})               导购：#{导购员}\r\n"
                        + "#{客户姓名}\r\n"
                        + "#{会员电话}\r\n"
                        + "#{积分}\r\n"
                        + "#{欠款金额}\r\n"
                        + "#{预付款余额}\r\n"
                        + "----------------------------------------------------------------\r\n"
                        + "商品名称        货号        描述      单价      数量      小计\r\n"
                        + "#item\r\n"
                        + "#{商品名称}（#{条码})    #{颜色尺码}     #{折后价}    #{数量}    #{小计}\r\n"
                        + "#item\r\n"
                        + "----------------------------------------------------------------\r\n"
                        + "应收：#{应收}                            总数：#{总数}\r\n"
                        + "实收：#{实收}    找零：#{找零}          支付：#{支付方式}\r\n"
                        + "----------------------------------------------------------------\r\n"
                        + "地址：#{店址}\r\n"
                        + "----------------------------------------------------------------\r\n"
                        + "退换货说明：如有数量或价格有误，请在收到货后三天内与本店联系，\r\n"
                        + "否则概不负责；包装完好，不脏不影响二次销售的，可凭本单在7个日内\r\b调换，感谢您的支持与配合！\r\n"
                        + "----------------------------------------------------------------\r\n"
                        + "全国技术支持：400-000-0000                            示例软件\r\n"
                        + "----------------------------------------------------------------\r\n";
            }
        } else {
            // 如果小票模板为空, 设置为默认模板
            ticketTemplate = "[[          #{店名}]]\r\n"
                    + "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n"
                    + "牌号：#{牌号} 点送方式：#{点送方式}\r\n"
                    + "单号：#{单据号}\r\n"
                    + "时间：#{下单时间}\r\n"
                    + "--------------------------------\r\n"
                    + "商品名称      折后价  数量  小计\r\n"
                    + "#item\r\n"
                    + "#{商品名称}  #{折后价} #{数量} #{小计}\r\n"
                    + "#item\r\n"
                    + "--------------------------------\r\n"
                    + "原价：#{总计}      总数：#{总数}\r\n"
                    + "现价：#{应收}      支付：#{支付方式}\r\n"
                    + "实收：#{实收}      找零：#{找零}\r\n"
                    + "--------------------------------\r\n"
                    + "#{会员姓名} #{会员号}\r\n"
                    + "#{余额} #{积分}\r\n"
                    + "[[          欢迎光临]]\r\n";
            // Assigned without checking for an earlier value, since there is no option object to
            // copy from in this branch.
            ticketTemplate80 = "[[                #{店名}]]\r\n"
                    + "\r\n"
                    + "收银：#{收银员姓名}(#{收银员工号})  导购：#{导购员}\r\n"
                    + "单号：#{单据号}\r\n"
                    + "牌号：#{牌号}  点送方式：#{点送方式}\r\n"
                    + "时间：#{下单时间}\r\n"
                    + "-----------------------------------------------\r\n"
                    + "商品名称          原价   折后价  数量  小计\r\n"
                    + "#item\r\n"
                    + "#{商品名称}  #{单价} #{折后价}  #{数量} #{小计}\r\n"
                    + "#item\r\n"
                    + "-----------------------------------------------\r\n"
                    + "原价：#{总计}                 总数：#{总数}\r\n"
                    + "现价：#{应收}                 支付：#{支付方式}\r\n"
                    + "实收：#{实收}                 找零：#{找零}\r\n"
                    + "-----------------------------------------------\r\n"
                    + "#{会员姓名} #{会员号}\r\n"
                    + "#{余额}               #{积分}\r\n"
                    + "[[                  欢迎光临]]\r\n";
            // The widest default. It includes store address and phone placeholder lines that the
            // narrower defaults do not have.
            ticketTemplate110 = "[[                       #{店名}]]\r\n"
                    + "单号：#{单据号}      日期：#{下单时间}\r\n"
                    + "开单人：#{收银员姓名}(#{收银员工号})               导购：#{导购员}\r\n"
                    + "#{客户姓名}\r\n"
                    + "#{会员电话}\r\n"
                    + "#{积分}\r\n"
                    + "#{欠款金额}\r\n"
                    + "#{预付款余额}\r\n"
                    + "----------------------------------------------------------------\r\n"
                    + "商品名称        货号        描述      单价      数量      小计\r\n"
                    + "#item\r\n"
                    + "#{商品名称}（#{条码})    #{颜色尺码}     #{折后价}    #{数量}    #{小计}\r\n"
                    + "#item\r\n"
                    + "----------------------------------------------------------------\r\n"
                    + "应收：#{应收}                            总数：#{总数}\r\n"
                    + "实收：#{实收}    找零：#{找零}          支付：#{支付方式}\r\n"
                    + "----------------------------------------------------------------\r\n"
                    + "地址：#{店址}\r\n"
                    + "----------------------------------------------------------------\r\n"
                    + "退换货说明：如有数量或价格有误，请在收到货后三天内与本店联系，\r\n"
                    + "否则概不负责；包装完好，不脏不影响二次销售的，可凭本单在7个日内\r\b调换，感谢您的支持与配合！\r\n"
                    + "----------------------------------------------------------------\r\n"
                    + "全国技术支持：400-000-0000                            示例软件\r\n"
                    + "----------------------------------------------------------------\r\n";
        }
    }

    /**
     * Unlike loadTicketTemplates, the extended option is replaced and read only when a row exists.
     * With no rows, all four templates get defaults even if RamStatic.userOptionExt still holds an
     * older object.
     */
    public static void loadPreTicketTemplates() {
        List<SyncUserOptionExt> syncUserOptionExts = UserOptionExtDao.getInstance().queryUserOptionExts(null, null);
        if (syncUserOptionExts.size() > 0) {
            RamStatic.userOptionExt = syncUserOptionExts.get(0);
            preTicketPrinterTemplate = RamStatic.userOptionExt.getPreTicketPrinterTemplate();
            preTicketPrinterTemplate80 = RamStatic.userOptionExt.getPreTicketPrinterTemplate80();
            deliveryPrinterTemplate = RamStatic.userOptionExt.getDeliveryPrinterTemplate();
            deliveryPrinterTemplate80 = RamStatic.userOptionExt.getDeliveryPrinterTemplate80();
            // 如果模板为空, 设置为默认模板
            if (StringUtils.isNullOrEmpty(preTicketPrinterTemplate)) {
                // Identical to the default in the else branch below, so changes must be made in
                // both places.
                preTicketPrinterTemplate = "   [[ #{店名}]]\r\n"
                        + "牌号：[%#{牌号}%]  人数：#{人数}\r\n"
                        + "--------------------------------\r\n"
                        + "商品名称     单价  数量   小计\r\n"
                        + "#item\r\n"
                        + "#{商品名称} #{单价}  #{数量} #{小计}\r\n"
                        + "#{备注}\r\n"
                        + "#item\r\n"
                        + "--------------------------------\r\n"
                        + "原价：#{总计}      总数：#{总数}\r\n"
                        + "现价：#{应收}      \r\n"
                        + "--------------------------------\r\n"
                        + "打印时间：#{打印时间}";
            }
            if (StringUtils.isNullOrEmpty(preTicketPrinterTemplate80)) {
                preTicketPrinterTemplate80 = "     [[ #{店名}]]\r\n"
                        + "牌号：[%#{牌号}%]           人数：#{人数}\r\n"
                        + "-----------------------------------------------\r\n"
                        + "商品名称            单价    数量      小计\r\n"
                        + "#item\r\n"
                        + "#{商品名称}        #{单价}    #{数量}     #{小计}\r\n"
                        + "#{备注}\r\n"
                        + "#item\r\n"
                        + "----------------------------------------------\r\n"
                        + "原价：#{总计}      总数：#{总数}\r\n"
                        + "现价：#{应收}                                  \r\n"
                        + "-----------------------------------------------\r\n"
                        + "打印时间：#{打印时间}";
            }
            if (StringUtils.isNullOrEmpty(deliveryPrinterTemplate)) {
                // Both delivery defaults have the same text. Only their target fields differ.
                deliveryPrinterTemplate = "     [[ #{店名}]]\n"
                        + "#{外卖平台}\n"
                        + "#{派单序号}\n"
                        + "收银员：#{收银员}\n"
                        + "流水号：#{流水号}\n"
                        + "#{外卖单号}\n"
                        + "打印时间：#{打印时间}\n"
                        + "#{商品信息}\n"
                        + "#{打包费}\n"
                        + "#{配送费}\n"
                        + "#{商家优惠}\n"
                        + "#{平台优惠}\n"
                        + "#{其他费用}\n"
                        + "#{积分抵扣}\n"
                        + "实付金额：[[#{合计金额=总金额}]]\n"
                        + "总数量：#{总数量}\n"
                        + "付款方式：[[#{付款方式}]]\n"
                        + "#{分割线}\n"
                        + "#{送达时间}\n"
                        + "#{备注}\n"
                        + "收货人：[%#{收货人}%]\n"
                        + "[%#{客户电话}%]\n"
                        + "[%#{客户地址}%]\n";
            }
            if (StringUtils.isNullOrEmpty(deliveryPrinterTemplate80)) {
                deliveryPrinterTemplate80 = "     [[ #{店名}]]\n"
                        + "#{外卖平台}\n"
                        + "#{派单序号}\n"
                        + "收银员：#{收银员}\n"
                        + "流水号：#{流水号}\n"
                        + "#{外卖单号}\n"
                        + "打印时间：#{打印时间}\n"
                        + "#{商品信息}\n"
                        + "#{打包费}\n"
                        + "#{配送费}\n"
                        + "#{商家优惠}\n"
                        + "#{平台优惠}\n"
                        + "#{其他费用}\n"
                        + "#{积分抵扣}\n"
                        + "实付金额：[[#{合计金额=总金额}]]\n"
                        + "总数量：#{总数量}\n"
                        + "付款方式：[[#{付款方式}]]\n"
                        + "#{分割线}\n"
                        + "#{送达时间}\n"
                        + "#{备注}\n"
                        + "收货人：[%#{收货人}%]\n"
                        + "[%#{客户电话}%]\n"
                        + "[%#{客户地址}%]\n";
            }
        } else {
            // Used when the extended option table has no rows. All four templates are overwritten
            // with the built-in defaults.
            preTicketPrinterTemplate = "   [[ #{店名}]]\r\n"
                    + "牌号：[%#{牌号}%]  人数：#{人数}\r\n"
                    + "--------------------------------\r\n"
                    + "商品名称     单价  数量   小计\r\n"
                    + "#item\r\n"
                    + "#{商品名称} #{单价}  #{数量} #{小计}\r\n"
                    + "#{备注}\r\n"
                    + "#item\r\n"
                    + "--------------------------------\r\n"
                    + "原价：#{总计}      总数：#{总数}\r\n"
                    + "现价：#{应收}      \r\n"
                    + "--------------------------------\r\n"
                    + "打印时间：#{打印时间}";
            preTicketPrinterTemplate80 = "     [[ #{店名}]]\r\n"
                    + "牌号：[%#{牌号}%]           人数：#{人数}\r\n"
                    + "-----------------------------------------------\r\n"
                    + "商品名称            单价    数量      小计\r\n"
                    + "#item\r\n"
                    + "#{商品名称}        #{单价}    #{数量}     #{小计}\r\n"
                    + "#{备注}\r\n"
                    + "#item\r\n"
                    + "----------------------------------------------\r\n"
                    + "原价：#{总计}      总数：#{总数}\r\n"
                    + "现价：#{应收}                                  \r\n"
                    + "-----------------------------------------------\r\n"
                    + "打印时间：#{打印时间}";
            deliveryPrinterTemplate = "     [[ #{店名}]]\n"
                    + "#{外卖平台}\n"
                    + "#{派单序号}\n"
                    + "收银员：#{收银员}\n"
                    + "流水号：#{流水号}\n"
                    + "#{外卖单号}\n"
                    + "打印时间：#{打印时间}\n"
                    + "#{商品信息}\n"
                    + "#{打包费}\n"
                    + "#{配送费}\n"
                    + "#{商家优惠}\n"
                    + "#{平台优惠}\n"
                    + "#{其他费用}\n"
                    + "#{积分抵扣}\n"
                    + "实付金额：[[#{合计金额=总金额}]]\n"
                    + "总数量：#{总数量}\n"
                    + "付款方式：[[#{付款方式}]]\n"
                    + "#{分割线}\n"
                    + "#{送达时间}\n"
                    + "#{备注}\n"
                    + "收货人：[%#{收货人}%]\n"
                    + "[%#{客户电话}%]\n"
                    + "[%#{客户地址}%]\n";
            deliveryPrinterTemplate80 = "     [[ #{店名}]]\n"
                    + "#{外卖平台}\n"
                    + "#{派单序号}\n"
                    + "收银员：#{收银员}\n"
                    + "流水号：#{流水号}\n"
                    + "#{外卖单号}\n"
                    + "打印时间：#{打印时间}\n"
                    + "#{商品信息}\n"
                    + "#{打包费}\n"
                    + "#{配送费}\n"
                    + "#{商家优惠}\n"
                    + "#{平台优惠}\n"
                    + "#{其他费用}\n"
                    + "#{积分抵扣}\n"
                    + "实付金额：[[#{合计金额=总金额}]]\n"
                    + "总数量：#{总数量}\n"
                    + "付款方式：[[#{付款方式}]]\n"
                    + "#{分割线}\n"
                    + "#{送达时间}\n"
                    + "#{备注}\n"
                    + "收货人：[%#{收货人}%]\n"
                    + "[%#{客户电话}%]\n"
                    + "[%#{客户地址}%]\n";
        }
    }

    /**
     * 读取设置中的一些标记位
     */
    public static void loadExtraFlags() {
        // Called from loadSettings between the label flags and the scale settings. It is public,
        // so this subset can be refreshed without a full load.
        isScaleEnabled = SettingsStore.isScaleEnabled();
        isShowSpecialOffer = SettingsStore.isShowSpecialOffer();
        isShowLabelName = SettingsStore.isShowLabelName();
        isShowLabelPrice = SettingsStore.isShowLabelPrice();
        isShowLabelCode = SettingsStore.isShowLabelCode();
        isPrintReceipt = SettingsStore.isPrintReceipt();
        isWeightLabel = SettingsStore.isWeightLabel();
        isShowLogo = SettingsStore.isShowLogo();

        isDualScreen = SettingsStore.isDualScreen();
        startNumber = SettingsStore.getStartNumber();

        isUseCashBox = SettingsStore.isUseCashBox();
        isUseTicketBox = SettingsStore.isUseTicketBox();
        isShowBatchNo = SettingsStore.isShowBatchNo();
    }

    /**
     * Does nothing unless isUseDispatch is true, and passes the stored configs to HttpConfig only
     * when the list is not empty. An empty list leaves HttpConfig's current domains in place.
     */
    public static void loadDispatchDomains() {
        Logger.info("isUseDispatch = " + isUseDispatch);
        if (!isUseDispatch) {
            return;
        }

        List areaDomainConfigs = SettingsStore.getAreaDomainConfigs();
        if (ListUtil.isNotEmpty(areaDomainConfigs)) {
            Logger.info("GGGGGG areaDomainConfigs:" + areaDomainConfigs);
            HttpConfig.setAreaDomainConfigs(areaDomainConfigs);
        }
    }

    /**
     * Clears all three defaults first so that a deleted template does not linger. For each label
     * type it prefers rows with isDefault=1, falls back to any row of that type and takes the
     * first row returned. For example, with no default type-0 row but two type-0 rows, the first
     * of those two is used.
     */
    public static void loadLabelTemplates() {
        labelTemplateDefault1 = null;
        labelTemplateDefault0 = null;
        labelTemplateDefault2 = null;

        // 使用标签设置里面默认的模板
        List templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=1 AND isDefault=1", null);
        if (templates.size() == 0) {
            templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=1", null);
        }
        if (templates.size() > 0) {
            labelTemplateDefault1 = (SdkLabelPrintingTemplate) templates.get(0);
        }

        templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=0 AND isDefault=1", null);
        if (templates.size() == 0) {
            templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=0", null);
        }
        if (templates.size() > 0) {
            labelTemplateDefault0 = (SdkLabelPrintingTemplate) templates.get(0);
        }

        templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=2 AND isDefault=1", null);
        if (templates.size() == 0) {
            templates = LabelPrintTemplateDao.getInstance().queryTemplates("labelType=2", null);
        }
        if (templates.size() > 0) {
            labelTemplateDefault2 = (SdkLabelPrintingTemplate) templates.get(0);
        }

    }

    /**
     * Does nothing when no account is logged in. Otherwise it nulls the token on the in-memory
     * account object only.
     */
    public static void clearValririoToken() {
        if (RamStatic.loginAccount != null) {
            RamStatic.loginAccount.setValririoTocken(null);
            Logger.debug("chl", "===========tokenUpdate==============");
        }
    }

    /**
     * Writes the scale code "9315" when the stored code is null or empty, matching the value
     * resetSettings stores.
     */
    private static void ensureDefaultScale() {
        String scaleName = SettingsStore.getScaleCode();
        if (StringUtils.isNullOrEmpty(scaleName)) {
            SettingsStore.saveScaleCode("9315");
        }
    }

    /**
     * Any port index other than 0 turns off scale auto-zero in the store. The in-memory
     * isUseScaleAutoZero changes only on the next loadSettings.
     */
    public static void resetScaleWhenNeeded() {
        int portIndex = SettingsStore.getScalePortIndex();
        if (portIndex != 0) {
            SettingsStore.saveScaleAutoZero(false);
        }
    }

    /**
     * Runs as the last flag loader in loadSettings, just before the LED reset, and also sets the
     * two coupon flags declared below.
     */
    public static void loadMiscFlags() {
        isShowTokenInfo = SettingsStore.isShowTokenInfo();
        isShowOperator = SettingsStore.isShowOperator();
        isShowAudit = SettingsStore.isShowAudit();
        isShowSignature = SettingsStore.isShowSignature();
        isShowSeal = SettingsStore.isShowSeal();
        isShowBarcodeText = SettingsStore.isShowBarcodeText();
        isShowQrcode = SettingsStore.isShowQrcode();
        isShowWatermark = SettingsStore.isShowWatermark();
        isShowFooter = SettingsStore.isShowFooter();
        isShowHeader = SettingsStore.isShowHeader();
        isShowCouponDetail = SettingsStore.isShowCouponDetail();
        isShowCouponTotal = SettingsStore.isShowCouponTotal();
    }

    /**
     * Declared after the methods, but as static fields they still start as false until
     * loadMiscFlags sets them.
     */
    public static boolean isShowCouponDetail;
    public static boolean isShowCouponTotal;

}
