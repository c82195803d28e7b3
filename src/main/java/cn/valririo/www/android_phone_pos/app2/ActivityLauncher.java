/*
 * Gathers the app's screen transitions into static helpers. Each helper builds an Intent, puts
 * extras under fixed string keys, and either starts the target plainly or starts it with a numeric
 * request code so the caller's onActivityResult can recognise the reply. Most helpers take a
 * Context and cast it to Activity, so they must be called from an Activity. A few take an
 * Activity, a support Fragment, a platform Fragment or a BaseFragment directly, and those receive
 * the reply themselves. Several helpers gate the launch first: a fast-click guard, a store
 * permission flag, a payment-method count, an empty cart, or an authorization dialog. Some request
 * codes are reused by more than one helper, and the combo selector hands its list over through
 * shared static selling data rather than through the Intent.
 */
package cn.valririo.www.android_phone_pos.app2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCategoryStockTakingStatistics;
import cn.garravan.valririo.sync.entity.SyncProductBatch;
import cn.garravan.valririo.sync.entity.SyncProductUnit;
import cn.garravan.valririo.sync.entity.SyncStockTakingPlan;
import cn.garravan.valririo.sync.entity.SyncUserTicketTag;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.PopOuterCustomerActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.PopPointExMoneyActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.PopQuickShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.PopShoppingCarListActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.SwipingCardActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutCodeInputActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutGuideActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutQrCodeActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutScannerActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CheckoutSettingActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.CustomerSearchNewActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutDiscount;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutLabel;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopCheckoutRemark;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopGuiderChooseActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPayInputActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopPointExMoneyActivityNew;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopRemarkQuickInputEdit;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.PopShoppingCardChooseActivity;
import cn.valririo.www.android_phone_pos.activity.checkout.newDesign.RemarkQuickInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CategoryNameInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.CommConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.comm.PopupDatePickerActivity;
import cn.valririo.www.android_phone_pos.activity.comm.QrCodeActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BackPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BuyPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.BuyShoppingCardActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerAddActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerCouponInvalidActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerCouponSelectActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerEditActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerHistoryOrderDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerHistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerHistoryPage;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerRechargeActivity;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerTagEditActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PayTypeChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopBackPassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopCouponDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopCustomerPasswordActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopPassProductInputActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopPayInfoActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.customer.ShoppingCardActivity;
import cn.valririo.www.android_phone_pos.activity.customer.ShoppingCardPayActivity;
import cn.valririo.www.android_phone_pos.activity.customer.UsePassProductActivity;
import cn.valririo.www.android_phone_pos.activity.customer.gift_bag.BuyGiftPackageActivity;
import cn.valririo.www.android_phone_pos.activity.customer.gift_bag.PopGiftPackageDetailActivity;
import cn.valririo.www.android_phone_pos.activity.customer.point_mall.PointMallMainActivity;
import cn.valririo.www.android_phone_pos.activity.customer.point_mall.PointSearchActivity;
import cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductExpiredOrUsedActivity;
import cn.valririo.www.android_phone_pos.activity.customer.v2.CustomerPassProductUsageActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangGetActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableGetActivity;
import cn.valririo.www.android_phone_pos.activity.hang.HangTableSearchActivity;
import cn.valririo.www.android_phone_pos.activity.hang.PopHangProductOperateActivity;
import cn.valririo.www.android_phone_pos.activity.hang.PopMarkNoCommitActivity;
import cn.valririo.www.android_phone_pos.activity.hang.PopTableCommitActivity;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderDetailActivity;
import cn.valririo.www.android_phone_pos.activity.history.HistoryOrderListActivity;
import cn.valririo.www.android_phone_pos.activity.history.RefundProductActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.AccountLoginQuickActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.CashierLoginActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.IndustryActivity;
import cn.valririo.www.android_phone_pos.activity.loginout.Regist1Activity;
import cn.valririo.www.android_phone_pos.activity.loginout.Regist2Activity;
import cn.valririo.www.android_phone_pos.activity.loginout.SplashWebActivity;
import cn.valririo.www.android_phone_pos.activity.main.ComboSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.CurrentPriceActivity;
import cn.valririo.www.android_phone_pos.activity.main.MenuActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopBlindHandover;
import cn.valririo.www.android_phone_pos.activity.main.PopNetWarning;
import cn.valririo.www.android_phone_pos.activity.main.PopNoCodeProduct;
import cn.valririo.www.android_phone_pos.activity.main.PopPresetProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductDiscountActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopProductTagsActivity;
import cn.valririo.www.android_phone_pos.activity.main.PopRefundModeActivity;
import cn.valririo.www.android_phone_pos.activity.main.UploadPictureActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.batch.CheckBatchProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.batch.PopBatchAddSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.batch.PopBatchEditSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckCtgRangeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckProgressActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.CtgCheckSummaryProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.PopHasSubCtgActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.PopProductNotInScope;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.PopSubCtgRangeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck.PopProductHasChecked;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.CheckCtgProductActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck.PopMultiCheckSubCategoryActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckDataGetActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckModeSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.CheckProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckAdjustAffirm;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckCommit;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckExit;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.PopCheckInfo;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectCreateActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.ProjectJoinActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode.CheckingModeActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupCheckCtgSelectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupJoinOrCreateActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.GroupPprojectCreateConfirmActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck.SubCommittedProjectActivity;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity;
import cn.valririo.www.android_phone_pos.activity.produce.PopProduceQtyActivity;
import cn.valririo.www.android_phone_pos.activity.produce.ProduceAddProductActivity;
import cn.valririo.www.android_phone_pos.activity.produce.ProduceMainActivity;
import cn.valririo.www.android_phone_pos.activity.produce.ProducerCtgProductActivity;
import cn.valririo.www.android_phone_pos.activity.produce.ProducerSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.CashIncomeExpenseActivity;
import cn.valririo.www.android_phone_pos.activity.product.CheckProductListActivity;
import cn.valririo.www.android_phone_pos.activity.product.CheckZeroProductListActivity;
import cn.valririo.www.android_phone_pos.activity.product.DiscardProductListActivity;
import cn.valririo.www.android_phone_pos.activity.product.EditProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowListActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowListNewActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowScanSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSupplierSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSupplierSettingActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSyncDetialActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowSyncListActivity;
import cn.valririo.www.android_phone_pos.activity.product.FlowTransferScanSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintMainActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintProductSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintStockFlowListActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintTemplateSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.LabelPrintingActivity;
import cn.valririo.www.android_phone_pos.activity.product.MultiProductEditActivity;
import cn.valririo.www.android_phone_pos.activity.product.OrderGoodsActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopAdvanceCheckActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopCashIncomeExpenseSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopCategorySelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopColorSelector;
import cn.valririo.www.android_phone_pos.activity.product.PopColorSizeBatchEditActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopFlowSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopFlowSupplierSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopIsCaseProduct;
import cn.valririo.www.android_phone_pos.activity.product.PopLabelTailInputActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductDiscardActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductGiftActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopProductLabelSettingActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopUnitSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.PopupLabelTemplateSelectActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductAddActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductAddNewActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductColorSizeSettingActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductSearchActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductStockAndPriceSettingActivity;
import cn.valririo.www.android_phone_pos.activity.product.ProductUnitActivity;
import cn.valririo.www.android_phone_pos.activity.product.SelectDateTimeActivity;
import cn.valririo.www.android_phone_pos.activity.product.SingleProductEditActivity;
import cn.valririo.www.android_phone_pos.activity.product.StoreSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.service.ServingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.AboutActivity;
import cn.valririo.www.android_phone_pos.activity.setting.AccountActivity;
import cn.valririo.www.android_phone_pos.activity.setting.AdActivity;
import cn.valririo.www.android_phone_pos.activity.setting.CardReadTypeActivity;
import cn.valririo.www.android_phone_pos.activity.setting.DevicesActivty;
import cn.valririo.www.android_phone_pos.activity.setting.FunActivity;
import cn.valririo.www.android_phone_pos.activity.setting.FunListActivity;
import cn.valririo.www.android_phone_pos.activity.setting.GeneralActivity;
import cn.valririo.www.android_phone_pos.activity.setting.IpInputActivity;
import cn.valririo.www.android_phone_pos.activity.setting.KitchenIpInputActivity;
import cn.valririo.www.android_phone_pos.activity.setting.KitchenPrinterActivity;
import cn.valririo.www.android_phone_pos.activity.setting.LabelPrinterActivity;
import cn.valririo.www.android_phone_pos.activity.setting.LabelPrinterFormatActivity;
import cn.valririo.www.android_phone_pos.activity.setting.LabelPrinterSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.MarkStartNumActivity;
import cn.valririo.www.android_phone_pos.activity.setting.OrderSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PaymentConfigActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PinPrintSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PopManualSyncActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PopPromotionHideChooseActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PopSingleItemButtonSelectActivity;
import cn.valririo.www.android_phone_pos.activity.setting.PopSingleItemSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.setting.ReceiptLabelTemplateActivity;
import cn.valririo.www.android_phone_pos.activity.setting.ReceiptPrinterActivity;
import cn.valririo.www.android_phone_pos.activity.setting.ScaleBarcodeTypeActivity;
import cn.valririo.www.android_phone_pos.activity.setting.ScaleSettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.SettingActivity;
import cn.valririo.www.android_phone_pos.activity.setting.TableReceiptPrinterActivity;
import cn.valririo.www.android_phone_pos.activity.setting.TyroPairTerminalActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.DeliverDetailActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.SelfOrderGetActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutDetailActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.TakeOutSettingActivity;
import cn.valririo.www.android_phone_pos.activity.weborder.WebOrderScanSearchActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.BillingActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.BrotherStockListActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WareHouseSelectorActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WebOrderH5Activity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleScanSeachActivity;
import cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleStockSearchActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.verification.CouponVerificationActivity;
import cn.valririo.www.android_phone_pos.verification.PopScanBuyTypeActivity;
import cn.valririo.www.android_phone_pos.verification.ScanBuyActivity;
import cn.valririo.www.android_phone_pos.verification.ScanBuySuccessActivity;
import cn.valririo.www.android_phone_pos.verification.TuanGouVerificationActivity;
import cn.valririo.www.android_phone_pos.verification.VerificationActivity;
import cn.valririo.www.android_phone_pos.verification.VerificationSettingActivity;
import cn.valririo.www.android_phone_pos.verification.WebOrderVerificationActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.device.StubValueSource;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerCouponStatus;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGiftPackage;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductColorSize;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkStockFlowDetail;
import cn.valririo.www.vo.SdkSupplier;
import cn.valririo.www.vo.SdkSync;
import cn.valririo.www.vo.SdkSyncIncomeExpenseStyle;
import cn.valririo.www.vo.ShoppingCardCost;
import cn.valririo.www.vo.SingleItemSelectBean;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Activity 启动辅助入口 — 集中管理 startActivity / startActivityForResult 调用。
 */
public class ActivityLauncher {

    // -----------------------------------------------------------------
    // 普通 startActivity 场景
    // -----------------------------------------------------------------

    public static void startPlainIntent(Context ctx, Intent i) {
        // Forwards the caller's Intent untouched and asks for no reply. When ctx is not an
        // Activity, the platform requires FLAG_ACTIVITY_NEW_TASK on the Intent, so an Application
        // or Service caller has to set that flag before calling.
        ctx.startActivity(i);
    }

    /**
     * Has the same body as startPlainIntent: a direct startActivity with no request code and no
     * change to the Intent, so the caller gets no onActivityResult callback.
     */
    public static void startPlainIntentAlt(Context ctx, Intent i) {
        ctx.startActivity(i);
    }

    // -----------------------------------------------------------------
    // 登录 / 注册 / 主页面流
    // -----------------------------------------------------------------

    public static void openSplashWeb(Context ctx, String url) {
        // The web splash screen gets its address under the extra key "url". A null url is still
        // put, so the receiver would read null rather than a missing key.
        Intent i = new Intent(ctx, SplashWebActivity.class);
        i.putExtra("url", url);
        ctx.startActivity(i);
    }

    /**
     * Plain start with no extras and no reply; the new-task flag rule for non-Activity contexts
     * applies here as well.
     */
    public static void openAccountLogin(Context ctx) {
        ctx.startActivity(new Intent(ctx, AccountLoginActivity.class));
    }

    /**
     * ctx is cast to Activity so the registration screen can answer under request code 3. An
     * Application or Service Context throws ClassCastException before anything starts.
     */
    public static void openRegist1(Context ctx) {
        Intent i = new Intent(ctx, Regist1Activity.class);
        ((Activity) ctx).startActivityForResult(i, 3);
    }

    /**
     * The second registration step receives account, password and tel as String extras under
     * exactly those keys, and it replies under request code 4 to the Activity that ctx must be.
     */
    public static void openRegist2(Context ctx, String account, String password, String tel) {
        Intent i = new Intent(ctx, Regist2Activity.class);
        i.putExtra("account", account);
        i.putExtra("password", password);
        i.putExtra("tel", tel);
        ((Activity) ctx).startActivityForResult(i, 4);
    }

    /**
     * Cashier login opens with no extras, and no result is expected back.
     */
    public static void openCashierLogin(Context ctx) {
        ctx.startActivity(new Intent(ctx, CashierLoginActivity.class));
    }

    /**
     * The hand-over screen answers under request code 6, so the calling Activity's
     * onActivityResult must watch for that value.
     */
    public static void openHandover(Context ctx) {
        Intent i = new Intent(ctx, HandoverActivity.class);
        ((Activity) ctx).startActivityForResult(i, 6);
    }

    /**
     * The menu screen answers under request code 7, so ctx must be an Activity for the cast.
     */
    public static void openMenu(Context ctx) {
        Intent i = new Intent(ctx, MenuActivity.class);
        ((Activity) ctx).startActivityForResult(i, 7);
    }

    // -----------------------------------------------------------------
    // 套餐 / 货品 / 促销 相关
    // -----------------------------------------------------------------

    public static void openPopProductSelect(Context ctx, Intent i) {
        // When KeyboardUtil reports a fast click for the key "PopProductSelect", the method
        // returns at once and nothing opens, so a quick double tap yields one screen instead of
        // two. The caller supplies the whole Intent, including its target, and only the request
        // code 8 is added here.
        if (KeyboardUtil.isFastClick("PopProductSelect")) return;
        ((Activity) ctx).startActivityForResult(i, 8);
    }

    /**
     * The caller builds the complete Intent (target and extras) and this wrapper only fixes
     * request code 9 and the Activity cast. The other numbered startForResult helpers below mostly
     * share this shape.
     */
    public static void startForResult9(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 9);
    }

    /**
     * The title is stored under "groupName", and the price bounds and the position go under their
     * own keys. The combo list itself is not put into the Intent; it travels through shared static
     * data set further down.
     */
    public static void openComboSelect(Context ctx, String title, List<SdkPromotionCombo> combos, BigDecimal minComboPrice, BigDecimal maxComboPrice, int maxComboPosition) {
        Intent intent = new Intent(ctx, ComboSelectActivity.class);
        intent.putExtra("groupName", title);
        intent.putExtra("minComboPrice", minComboPrice);
        intent.putExtra("maxComboPrice", maxComboPrice);
        intent.putExtra("maxComboPosition", maxComboPosition);
        // The two instanceof checks are independent. Launched from UsePassProductActivity, the
        // choose-button text comes from R.string.use_pass_product. Launched from
        // PassProductActivity, "passProductSelect" is set to 1. From any other screen, neither
        // extra is present.
        if (ctx instanceof UsePassProductActivity) {
            intent.putExtra("chooseBtnStr", ctx.getString(R.string.use_pass_product));
        }
        if (ctx instanceof PassProductActivity) {
            intent.putExtra("passProductSelect", 1);
        }
        // The selector reads the combos from RamStatic.shared.sellingData.promotionCombos. Each
        // call replaces whatever list an earlier selection left there, and the reply arrives under
        // request code 10.
        RamStatic.shared.sellingData.promotionCombos = combos;
        ((Activity) ctx).startActivityForResult(intent, 10);
    }

    /**
     * The product is passed under "sdkProduct" so the current-price screen knows which item it is
     * pricing; its reply uses request code 11.
     */
    public static void openCurrentPrice(Context ctx, SdkProduct sdkProduct) {
        Intent intent = new Intent(ctx, CurrentPriceActivity.class);
        intent.putExtra("sdkProduct", sdkProduct);
        ((Activity) ctx).startActivityForResult(intent, 11);
    }

    /**
     * The no-code product dialog opens without extras and answers under request code 12; ctx must
     * be an Activity.
     */
    public static void openNoCodeProduct(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, PopNoCodeProduct.class), 12);
    }

    /**
     * One product is handed to the discount dialog under "product", and the edited result comes
     * back under request code 13.
     */
    public static void openProductDiscount(Context ctx, Product product) {
        Intent intent = new Intent(ctx, PopProductDiscountActivity.class);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 13);
    }

    public static void openProductTags(Context ctx, Product product) {
        // This uses the same fast-click guard as openPopProductSelect but with its own key,
        // "showPopProductTags"; when the guard trips, the method returns without opening anything.
        if (KeyboardUtil.isFastClick("showPopProductTags")) return;
        // The tag dialog receives the product under "product" and replies under request code 14.
        Intent intent = new Intent(ctx, PopProductTagsActivity.class);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 14);
    }

    /**
     * Starts a caller-built Intent with request code 15; ctx must be an Activity.
     */
    public static void startForResult15(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 15);
    }

    public static void openPayMethodResult(Context ctx, Intent i) {
        // This is the gate for payment screens. RamStatic.getPayMethods gets a flag that is true
        // only when sellMode is exactly 2, plus the Intent's "isFromTakeout" boolean, which
        // defaults to false when absent. Example: with sellMode 2 and no extra, the call is
        // getPayMethods(true, false), and the screen opens on request code 16 only if that list
        // has at least one entry.
        if (RamStatic.getPayMethods(RamStatic.shared.sellMode == 2, i.getBooleanExtra("isFromTakeout", false)).size() > 0) {
            ((Activity) ctx).startActivityForResult(i, 16);
        } else {
            // With no payment method available, the payment_null_toast string is sent through
            // RequestQueue instead. The caller then gets no onActivityResult for request code 16,
            // so it must not wait for one.
            RequestQueue.getInstance().sendCode(R.string.payment_null_toast);
        }
    }

    /**
     * The float usePoint and the two BigDecimal limits go under "usePoint", "maxPoint" and
     * "maxMoney". The reply uses request code 17, which openPointExMoneyNew also uses with the
     * same keys.
     */
    public static void openPointExMoney(Context ctx, float usePoint, BigDecimal point, BigDecimal money) {
        Intent intent = new Intent(ctx, PopPointExMoneyActivity.class);
        intent.putExtra("usePoint", usePoint);
        intent.putExtra("maxPoint", point);
        intent.putExtra("maxMoney", money);
        ((Activity) ctx).startActivityForResult(intent, 17);
    }

    /**
     * Starts a caller-built Intent with request code 18; the target class comes entirely from the
     * caller.
     */
    public static void startForResult18(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 18);
    }

    // -----------------------------------------------------------------
    // 商品 / 分类 相关 (19-28)
    // -----------------------------------------------------------------

    public static void openProductSearch(Context ctx, long categoryUid, int target) {
        // The search is limited to a category by putting categoryUid under "underCategory", and
        // target is echoed under "target". Results return on request code 19.
        Intent intent = new Intent(ctx, ProductSearchActivity.class);
        intent.putExtra("underCategory", categoryUid);
        intent.putExtra("target", target);
        ((Activity) ctx).startActivityForResult(intent, 19);
    }

    public static void openProductAdd(Context ctx, String barcode) {
        // When SettingsLoader.isShowProductCode is false, the store_has_no_add_product_auth string
        // is sent and the method returns, so no screen opens and no result follows.
        if (!SettingsLoader.isShowProductCode) {
            RequestQueue.getInstance().sendCode(R.string.store_has_no_add_product_auth);
            return;
        }
        // The Intent is created without a component because the add screen is chosen below with
        // setClass.
        Intent intent = new Intent();
        // The old product UI opens ProductAddActivity and ignores barcode entirely. The new UI
        // opens ProductAddNewActivity and attaches the barcode only when it is non-null, so a null
        // barcode leaves the extra absent rather than null. Both paths answer on request code 20.
        if (RamStatic.isOldProductUi()) {
            intent.setClass(ctx, ProductAddActivity.class);
        } else {
            intent.setClass(ctx, ProductAddNewActivity.class);
            if (barcode != null) {
                intent.putExtra("barcode", barcode);
            }
        }
        ((Activity) ctx).startActivityForResult(intent, 20);
    }

    /**
     * Starts a caller-built Intent with request code 21.
     */
    public static void startForResult21(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 21);
    }

    /**
     * Starts a caller-built Intent with request code 22.
     */
    public static void startForResult22(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 22);
    }

    /**
     * The category's uid goes under "categoryUid" so the check list shows that category; the reply
     * uses request code 23.
     */
    public static void openCheckProductList(Context ctx, long catUid) {
        Intent intent = new Intent(ctx, CheckProductListActivity.class);
        intent.putExtra("categoryUid", catUid);
        ((Activity) ctx).startActivityForResult(intent, 23);
    }

    /**
     * Starts a caller-built Intent with request code 25.
     */
    public static void startForResult25(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 25);
    }

    /**
     * Starts a caller-built Intent with request code 26.
     */
    public static void startForResult26(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 26);
    }

    /**
     * The new-design customer search opens without extras and answers on request code 27.
     */
    public static void openCustomerSearch(Context ctx) {
        Intent intent = new Intent(ctx, CustomerSearchNewActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 27);
    }

    /**
     * Starts a caller-built Intent with request code 28.
     */
    public static void startForResult28(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 28);
    }

    // -----------------------------------------------------------------
    // 客户相关 (29-31)
    // -----------------------------------------------------------------

    public static void openCustomerAdd(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, CustomerAddActivity.class), 29);
    }

    /**
     * The customer being edited travels under "sdkCustomer", and the edit result comes back on
     * request code 30.
     */
    public static void openCustomerEdit(Context ctx, SdkCustomer customer) {
        Intent intent = new Intent(ctx, CustomerEditActivity.class);
        intent.putExtra("sdkCustomer", customer);
        ((Activity) ctx).startActivityForResult(intent, 30);
    }

    /**
     * This is the recharge mode of CustomerRechargeActivity. The card list is cast to Serializable
     * so putExtra picks its Serializable overload under "shoppingCard". If the runtime list class
     * does not implement Serializable, the cast throws ClassCastException. The reply uses request
     * code 31.
     */
    public static void openCustomerRecharge(Context ctx, SdkCustomer customer, List<SdkShoppingCard> cards) {
        Intent intent = new Intent(ctx, CustomerRechargeActivity.class);
        intent.putExtra("sdkCustomer", customer);
        intent.putExtra("shoppingCard", (Serializable) cards);
        ((Activity) ctx).startActivityForResult(intent, 31);
    }

    /**
     * This reaches the same activity and the same request code 31 as openCustomerRecharge, but it
     * puts the amount string under "refundMoney" and no card list. The receiving screen tells the
     * two modes apart by these extras, and the caller cannot tell them apart by request code
     * alone.
     */
    public static void openCustomerRefund(Context ctx, SdkCustomer customer, String amount) {
        Intent intent = new Intent(ctx, CustomerRechargeActivity.class);
        intent.putExtra("sdkCustomer", customer);
        intent.putExtra("refundMoney", amount);
        ((Activity) ctx).startActivityForResult(intent, 31);
    }

    // -----------------------------------------------------------------
    // 卡包/次卡 (32-38)
    // -----------------------------------------------------------------

    public static void openBuyPassProduct(Context ctx, SdkCustomer customer) {
        // The customer buying a pass product is passed under "sdkCustomer"; the purchase result
        // comes back on request code 32.
        Intent intent = new Intent(ctx, BuyPassProductActivity.class);
        intent.putExtra("sdkCustomer", customer);
        ((Activity) ctx).startActivityForResult(intent, 32);
    }

    /**
     * Starts a caller-built Intent with request code 33.
     */
    public static void startForResult33(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 33);
    }

    /**
     * Both the checked pass product ("passProduct") and its owner ("sdkCustomer") are passed; the
     * reply uses request code 34.
     */
    public static void openUsePassProduct(Context ctx, CheckedPassProduct passProduct, SdkCustomer customer) {
        Intent intent = new Intent(ctx, UsePassProductActivity.class);
        intent.putExtra("passProduct", passProduct);
        intent.putExtra("sdkCustomer", customer);
        ((Activity) ctx).startActivityForResult(intent, 34);
    }

    /**
     * The pass-product list is cast to Serializable for "passProducts", and a non-Serializable
     * list class throws ClassCastException here. The reply uses request code 35.
     */
    public static void openBackPassProduct(Context ctx, SdkCustomer customer, List<CheckedPassProduct> list) {
        Intent intent = new Intent(ctx, BackPassProductActivity.class);
        intent.putExtra("sdkCustomer", customer);
        intent.putExtra("passProducts", (Serializable) list);
        ((Activity) ctx).startActivityForResult(intent, 35);
    }

    /**
     * This takes the promotion PassProduct type, not CheckedPassProduct, under "passProduct"; the
     * reply uses request code 36.
     */
    public static void openPopBackPassProduct(Context ctx, PassProduct passProduct) {
        Intent intent = new Intent(ctx, PopBackPassProductActivity.class);
        intent.putExtra("passProduct", passProduct);
        ((Activity) ctx).startActivityForResult(intent, 36);
    }

    /**
     * The customer buying a shopping card goes under "sdkCustomer", and the result comes back on
     * request code 37.
     */
    public static void openBuyShoppingCard(Context ctx, SdkCustomer customer) {
        Intent intent = new Intent(ctx, BuyShoppingCardActivity.class);
        intent.putExtra("sdkCustomer", customer);
        ((Activity) ctx).startActivityForResult(intent, 37);
    }

    /**
     * Cards go under the plural key "shoppingCards", unlike the singular "shoppingCard" used by
     * openCustomerRecharge. The Serializable cast rule applies, and the reply uses request code
     * 38.
     */
    public static void openShoppingCard(Context ctx, SdkCustomer customer, List<SdkShoppingCard> list) {
        Intent intent = new Intent(ctx, ShoppingCardActivity.class);
        intent.putExtra("shoppingCards", (Serializable) list);
        intent.putExtra("sdkCustomer", customer);
        ((Activity) ctx).startActivityForResult(intent, 38);
    }

    // -----------------------------------------------------------------
    // 备注 / 导购 / 付款 (39-45)
    // -----------------------------------------------------------------

    public static void openPayInfo(Context ctx, BigDecimal money, int orderFrom, boolean multiPayment, List<SdkGuider> sdkGuiders) {
        // orderFrom is stored under "type", the amount under "amount", and multiPayment under the
        // key "singleSelect". The previous guiders are cast to Serializable for "lastGuiders". The
        // reply uses request code 39.
        Intent intent = new Intent(ctx, PopPayInfoActivity.class);
        intent.putExtra("type", orderFrom);
        intent.putExtra("amount", money);
        intent.putExtra("singleSelect", multiPayment);
        intent.putExtra("lastGuiders", (Serializable) sdkGuiders);
        ((Activity) ctx).startActivityForResult(intent, 39);
    }

    /**
     * index travels under "type" and the pay method under "payType", next to the amount; the
     * choice comes back on request code 40.
     */
    public static void openPayTypeChoose(Context ctx, BigDecimal money, SdkCustomerPayMethod payMethod, int index) {
        Intent intent = new Intent(ctx, PayTypeChooseActivity.class);
        intent.putExtra("type", index);
        intent.putExtra("payType", payMethod);
        intent.putExtra("amount", money);
        ((Activity) ctx).startActivityForResult(intent, 40);
    }

    /**
     * Starts a caller-built Intent with request code 41. openGuiderChoose also replies on 41, so
     * the caller sees that value from either screen.
     */
    public static void startForResult41(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 41);
    }

    public static void openRemarkInput(Context ctx, String result) {
        // This delegates with remark type 10, so openRemarkInput(ctx, r) and
        // openRemarkInputWithType(ctx, r, 10) produce identical launches.
        openRemarkInputWithType(ctx, result, 10);
    }

    public static void openRemarkInputWithType(Context ctx, String result, int remarkType) {
        // The current text goes under "remark" and its kind under "remark_type". The reply uses
        // request code 42, which openCheckoutRemark also uses.
        Intent intent = new Intent(ctx, PopRemarkInputActivity.class);
        intent.putExtra("remark", result);
        intent.putExtra("remark_type", remarkType);
        ((Activity) ctx).startActivityForResult(intent, 42);
    }

    public static void openCustomerPassword(Context ctx, SdkCustomer customer) {
        // The password dialog receives the customer under "sdkCustomer" and answers on request
        // code 43.
        Intent intent = new Intent(ctx, PopCustomerPasswordActivity.class);
        intent.putExtra("sdkCustomer", customer);
        ((Activity) ctx).startActivityForResult(intent, 43);
    }

    public static void openCustomerCategory(Context ctx, SdkCustomerCategory initCustomerCategory, SdkCustomerCategory[] sdkCustomerCategoryArray) {
        // The preselected category and the full array of choices travel under "category" and
        // "customerCategories"; the pick returns on request code 44.
        Intent intent = new Intent(ctx, CustomerCategoryActivity.class);
        intent.putExtra("category", initCustomerCategory);
        intent.putExtra("customerCategories", sdkCustomerCategoryArray);
        ((Activity) ctx).startActivityForResult(intent, 44);
    }

    public static void openCustomerTagEdit(Context ctx, SdkCustomer customer, List<CustomerTagMapping> tagMappings) {
        // Tag mappings are cast to Serializable under "customerTags" next to the customer, so the
        // list class must be Serializable. The reply uses request code 45.
        Intent intent = new Intent(ctx, CustomerTagEditActivity.class);
        intent.putExtra("sdkCustomer", customer);
        intent.putExtra("customerTags", (Serializable) tagMappings);
        ((Activity) ctx).startActivityForResult(intent, 45);
    }

    // -----------------------------------------------------------------
    // 挂单/服务/历史 (47-57)
    // -----------------------------------------------------------------

    public static void startForResult47(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 47);
    }

    /**
     * Starts a caller-built Intent with request code 48; openTableCommit routes through here.
     */
    public static void startForResult48(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 48);
    }

    /**
     * Starts a caller-built Intent with request code 49; both openTableOrMarkNo (no-area branch)
     * and openMarkNoCommit route through here.
     */
    public static void startForResult49(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 49);
    }

    /**
     * The held-table picker opens without extras and answers on request code 50.
     */
    public static void openHangTableGet(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, HangTableGetActivity.class), 50);
    }

    /**
     * The held-order picker opens without extras and answers on request code 51.
     */
    public static void openHangGet(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, HangGetActivity.class), 51);
    }

    /**
     * Starts a caller-built Intent with request code 52.
     */
    public static void startForResult52(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 52);
    }

    /**
     * The held-table search answers on request code 53; ctx must be an Activity.
     */
    public static void openHangTableSearch(Context ctx) {
        Intent intent = new Intent(ctx, HangTableSearchActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 53);
    }

    public static void openHangProductOperate(Context ctx, HangReceipt selectReceipt, Product product) {
        // Both the held receipt ("selectReceipt") and the product inside it ("product") are needed
        // by the operate dialog; the reply uses request code 54.
        Intent intent = new Intent(ctx, PopHangProductOperateActivity.class);
        intent.putExtra("selectReceipt", selectReceipt);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 54);
    }

    /**
     * The serving screen opens without extras and answers on request code 55.
     */
    public static void openServing(Context ctx) {
        Intent intent = new Intent(ctx, ServingActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 55);
    }

    /**
     * The history list answers on request code 56, the same value openHistoryOrderDetail uses, so
     * the caller sees 56 from either screen.
     */
    public static void openHistoryOrderList(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, HistoryOrderListActivity.class), 56);
    }

    public static void openHistoryOrderDetail(Context ctx, long ticketUid) {
        // The ticket is identified by the primitive long uid under "uid"; the reply shares request
        // code 56 with the list screen.
        Intent intent = new Intent(ctx, HistoryOrderDetailActivity.class);
        intent.putExtra("uid", ticketUid);
        ((Activity) ctx).startActivityForResult(intent, 56);
    }

    public static void openRefundProduct(Context ctx, Ticket ticket, BigDecimal allRefundedAmount) {
        // The ticket and the amount already refunded go under "ticket" and "allRefundedAmount", so
        // the refund screen can work out what is still refundable. The reply uses request code 57.
        Intent intent = new Intent(ctx, RefundProductActivity.class);
        intent.putExtra("ticket", ticket);
        intent.putExtra("allRefundedAmount", allRefundedAmount);
        ((Activity) ctx).startActivityForResult(intent, 57);
    }

    // -----------------------------------------------------------------
    // 扫码 / 设置 / 打印 (58-72)
    // -----------------------------------------------------------------

    public static void openQrCode(Context ctx, int QrCodeType) {
        // The QR screen's mode goes under "type". The reply uses request code 58, the same value
        // sendInnerScanPay uses.
        Intent intent = new Intent(ctx, QrCodeActivity.class);
        intent.putExtra("type", QrCodeType);
        ((Activity) ctx).startActivityForResult(intent, 58);
    }

    /**
     * The settings screen answers on request code 59.
     */
    public static void openSetting(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, SettingActivity.class), 59);
    }

    /**
     * General settings start plainly and return no result.
     */
    public static void openGeneralSetting(Context ctx) {
        ctx.startActivity(new Intent(ctx, GeneralActivity.class));
    }

    /**
     * The ad screen starts plainly and returns no result.
     */
    public static void openAd(Context ctx) {
        ctx.startActivity(new Intent(ctx, AdActivity.class));
    }

    /**
     * This screen replies under request code 1053, so the caller must match on that exact value.
     */
    public static void openFun(Context ctx) {
        Intent intent = new Intent(ctx, FunActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 1053);
    }

    /**
     * The function list answers on request code 63.
     */
    public static void openFunList(Context ctx) {
        Intent intent = new Intent(ctx, FunListActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 63);
    }

    /**
     * Receipt printer settings start plainly and return no result.
     */
    public static void openReceiptPrinter(Context ctx) {
        ctx.startActivity(new Intent(ctx, ReceiptPrinterActivity.class));
    }

    public static void openIpInput(Context ctx, long uid, String ip, String name, int deviceType) {
        // ip, name, deviceType and the primitive uid go under keys with those same names, so the
        // IP screen can edit an existing device; the reply uses request code 65.
        Intent intent = new Intent(ctx, IpInputActivity.class);
        intent.putExtra("ip", ip);
        intent.putExtra("name", name);
        intent.putExtra("deviceType", deviceType);
        intent.putExtra("uid", uid);
        ((Activity) ctx).startActivityForResult(intent, 65);
    }

    public static void openKitchenPrinter(Context ctx) {
        // Kitchen printer settings start plainly and return no result.
        ctx.startActivity(new Intent(ctx, KitchenPrinterActivity.class));
    }

    public static void openKitchenIpInput(Context ctx, Long uid, String ip, boolean isUseDsp, String name) {
        // uid is a boxed Long, so Java resolves putExtra to its Serializable overload and a null
        // uid is stored without unboxing. The DSP flag uses the hyphenated key "use-dsp", and the
        // reply comes back under request code 52795.
        Intent intent = new Intent(ctx, KitchenIpInputActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("ip", ip);
        intent.putExtra("use-dsp", isUseDsp);
        intent.putExtra("name", name);
        ((Activity) ctx).startActivityForResult(intent, 52795);
    }

    /**
     * The table receipt printer screen answers on request code 68.
     */
    public static void openTableReceiptPrinter(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, TableReceiptPrinterActivity.class), 68);
    }

    /**
     * The label printer setting screen answers on request code 69.
     */
    public static void openLabelPrinterSetting(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, LabelPrinterSettingActivity.class), 69);
    }

    /**
     * The label format screen answers on request code 70.
     */
    public static void openLabelPrinterFormat(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, LabelPrinterFormatActivity.class), 70);
    }

    /**
     * The label printer screen answers on request code 71.
     */
    public static void openLabelPrinter(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, LabelPrinterActivity.class), 71);
    }

    /**
     * The account screen answers on request code 72.
     */
    public static void openAccount(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, AccountActivity.class), 72);
    }

    /**
     * The about screen starts plainly and returns no result.
     */
    public static void openAbout(Context ctx) {
        ctx.startActivity(new Intent(ctx, AboutActivity.class));
    }

    // -----------------------------------------------------------------
    // 其它单独条目/对话框 (75-112)
    // -----------------------------------------------------------------

    public static void openSingleItemSelector(Context ctx, String title, String[] values, int selCode) {
        // The title, the array of choices and the preselected index (under "defaultPosition")
        // build the single-choice list; the chosen item returns on request code 75.
        Intent intent = new Intent(ctx, PopSingleItemSelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("values", values);
        intent.putExtra("defaultPosition", selCode);
        ((Activity) ctx).startActivityForResult(intent, 75);
    }

    /**
     * The devices screen starts plainly and returns no result.
     */
    public static void openDevices(Context ctx) {
        ctx.startActivity(new Intent(ctx, DevicesActivty.class));
    }

    /**
     * Order settings start plainly and return no result.
     */
    public static void openOrderSetting(Context ctx) {
        ctx.startActivity(new Intent(ctx, OrderSettingActivity.class));
    }

    /**
     * Starts a caller-built Intent with request code 78.
     */
    public static void startForResult78(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 78);
    }

    /**
     * Starts a caller-built Intent with request code 79.
     */
    public static void startForResult79(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 79);
    }

    public static void startFragmentForResult80(Fragment fragment, Intent i) {
        // This takes the support-library Fragment, so the reply for request code 80 reaches that
        // fragment's onActivityResult rather than only its host Activity's.
        fragment.startActivityForResult(i, 80);
    }

    public static void openPaymentConfig(Context ctx) {
        // Payment configuration answers on request code 81.
        Intent intent = new Intent(ctx, PaymentConfigActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 81);
    }

    /**
     * Starts a caller-built Intent with request code 82.
     */
    public static void startForResult82(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 82);
    }

    /**
     * Starts a caller-built Intent with request code 83.
     */
    public static void startForResult83(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 83);
    }

    /**
     * Starts a caller-built Intent with request code 84.
     */
    public static void startForResult84(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 84);
    }

    public static void openProductLabelSetting(Context ctx) {
        // The label setting dialog answers on request code 85.
        Intent intent = new Intent(ctx, PopProductLabelSettingActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 85);
    }

    public static void openLabelTailInput(Context ctx) {
        // The label tail input answers on request code 86.
        Intent intent = new Intent(ctx, PopLabelTailInputActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 86);
    }

    /**
     * The take-out list answers on request code 87.
     */
    public static void openTakeOut(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, TakeOutActivity.class), 87);
    }

    public static void openTakeOutSelector(Context ctx, OrderSource orderSource, OrderState orderState) {
        // The current filter (source and state) is passed under "source" and "state" so the
        // selector can preselect it; the new filter returns on request code 88.
        Intent intent = new Intent(ctx, TakeOutSelectorActivity.class);
        intent.putExtra("source", orderSource);
        intent.putExtra("state", orderState);
        ((Activity) ctx).startActivityForResult(intent, 88);
    }

    public static void openTakeOutSetting(Context ctx) {
        // Take-out settings start plainly and return no result.
        ctx.startActivity(new Intent(ctx, TakeOutSettingActivity.class));
    }

    public static void openTakeOutDetail(Context ctx, ProductOrderAndItems productOrderAndItems) {
        // The detail screen receives a take-out order under "args_order". It shares request code
        // 90 with openTakeOutDetailFromHang.
        Intent intent = new Intent(ctx, TakeOutDetailActivity.class);
        intent.putExtra("args_order", productOrderAndItems);
        ((Activity) ctx).startActivityForResult(intent, 90);
    }

    public static void openTakeOutDetailFromHang(Context ctx, HangReceipt hangReceipt) {
        // This opens the same screen with the same request code 90 as openTakeOutDetail, but feeds
        // it a held receipt under "args_hang_receipt". Each launch sets only one of the two keys,
        // so the receiver knows its source by which key is present.
        Intent intent = new Intent(ctx, TakeOutDetailActivity.class);
        intent.putExtra("args_hang_receipt", hangReceipt);
        ((Activity) ctx).startActivityForResult(intent, 90);
    }

    public static void openShoppingCarList(Context ctx) {
        // The shopping-cart list dialog answers on request code 91.
        Intent intent = new Intent(ctx, PopShoppingCarListActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 91);
    }

    public static void openCheckZeroProductList(Context ctx) {
        // The zero-stock check list answers on request code 92.
        Intent intent = new Intent(ctx, CheckZeroProductListActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 92);
    }

    /**
     * The order-goods screen answers on request code 93.
     */
    public static void openOrderGoods(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, OrderGoodsActivity.class), 93);
    }

    public static void openBlindHandover(Context ctx) {
        // The blind hand-over dialog answers on request code 94.
        Intent intent = new Intent(ctx, PopBlindHandover.class);
        ((Activity) ctx).startActivityForResult(intent, 94);
    }

    public static void openAccountLoginQuick(Context ctx) {
        // The quick account login answers on request code 95.
        Intent intent = new Intent(ctx, AccountLoginQuickActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 95);
    }

    /**
     * Starts a caller-built Intent with request code 97.
     */
    public static void startForResult97(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 97);
    }

    public static void openCheckCtgProduct(Activity ctx, int from, SdkCategoryOption ctgOption, SyncStockTakingPlan plan) {
        // ctx is already typed as Activity, so no cast can fail here. The values from, ctgOption
        // and plan go under "from", "ctgOption" and "plan", and the reply uses request code 98.
        Intent intent = new Intent(ctx, CheckCtgProductActivity.class);
        intent.putExtra("from", from);
        intent.putExtra("ctgOption", ctgOption);
        intent.putExtra("plan", plan);
        ctx.startActivityForResult(intent, 98);
    }

    public static void openMultiCheck(Context ctx, Product product, int position, SyncProductBatch batch, int from) {
        // The batch object is put under the key "productBatchUid" and may be null. The request
        // code is read from PopMultiCheckActivity's Kotlin companion object rather than written
        // here, so the caller must compare results against that same getter.
        Intent intent = new Intent(ctx, PopMultiCheckActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("position", position);
        intent.putExtra("productBatchUid", batch);
        intent.putExtra("from", from);
        ((Activity) ctx).startActivityForResult(intent, PopMultiCheckActivity.Companion.getRequestCode());
    }

    public static void openMultiCheckWithBatchNull(Context ctx, Product product, int position, int from) {
        // Fixes the batch to null and forwards the other arguments unchanged.
        openMultiCheck(ctx, product, position, null, from);
    }

    public static void openMultiCheckSimple(Context ctx, Product product, int from) {
        // This chains through openMultiCheckWithBatchNull, so the final Intent carries position
        // -1, a null batch and the given from.
        openMultiCheckWithBatchNull(ctx, product, -1, from);
    }

    public static void openMultiCheckSubCategory(Context ctx, List<SdkCategoryOption> ctgOptions, int from) {
        // The sub-category list is cast to Serializable under "categories", and "defaultPosition"
        // is always 0, so the first entry starts selected. The reply uses request code 104.
        Intent intent = new Intent(ctx, PopMultiCheckSubCategoryActivity.class);
        intent.putExtra("categories", (Serializable) ctgOptions);
        intent.putExtra("defaultPosition", 0);
        intent.putExtra("from", from);
        ((Activity) ctx).startActivityForResult(intent, 104);
    }

    /**
     * The flow sync list answers on request code 105.
     */
    public static void openFlowSyncList(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, FlowSyncListActivity.class), 105);
    }

    public static void openFlowSyncDetail(Context ctx, SdkSync sdkSync) {
        Intent intent = new Intent(ctx, FlowSyncDetialActivity.class);
        // sdkSync is nested in its own Bundle, which is stored as the extra "mybundle". The
        // receiver has to take that Bundle first and read "sdkSync" from it, not from the Intent's
        // top-level extras.
        Bundle bundle = new Bundle();
        bundle.putSerializable("sdkSync", sdkSync);
        intent.putExtra("mybundle", bundle);
        ((Activity) ctx).startActivityForResult(intent, 106);
    }

    /**
     * Starts a caller-built Intent with request code 107.
     */
    public static void startForResult107(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 107);
    }

    public static void openProductDiscard(Context ctx, Product product) {
        // The product to discard goes under "product", and the outcome returns on request code
        // 108.
        Intent intent = new Intent(ctx, PopProductDiscardActivity.class);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 108);
    }

    /**
     * The discard list answers on request code 109.
     */
    public static void openDiscardProductList(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, DiscardProductListActivity.class), 109);
    }

    /**
     * The flow list answers on request code 110.
     */
    public static void openFlowList(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, FlowListActivity.class), 110);
    }

    public static void openStoreSelector(Context ctx) {
        // The store selector answers on request code 111.
        Intent intent = new Intent(ctx, StoreSelectorActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 111);
    }

    public static void openAdvanceCheck(Context ctx) {
        // The advance-check dialog answers on request code 112.
        Intent intent = new Intent(ctx, PopAdvanceCheckActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 112);
    }

    public static void openCustomerHistoryOrderList(Context ctx, SdkCustomer customer) {
        // The customer goes under "customer" and the list starts plainly, with no reply; from a
        // non-Activity context the new-task flag rule applies.
        Intent intent = new Intent(ctx, CustomerHistoryOrderListActivity.class);
        intent.putExtra("customer", customer);
        ctx.startActivity(intent);
    }

    public static void openCustomerHistoryOrderDetail(Context ctx, SdkCustomer customer, CustomerHistoryPage.HistoryTicket historyTicket) {
        // The detail screen starts plainly, with no reply, and is addressed by customer, ticket sn
        // and user id.
        Intent intent = new Intent(ctx, CustomerHistoryOrderDetailActivity.class);
        intent.putExtra("customer", customer);
        // historyTicket must be non-null, because getSn and getUserId are called on it here.
        intent.putExtra("sn", historyTicket.getSn());
        intent.putExtra("ticketUserId", Long.valueOf(historyTicket.getUserId()));
        ctx.startActivity(intent);
    }

    // -----------------------------------------------------------------
    // 其它
    // -----------------------------------------------------------------

    public static void sendInnerScanPay(Context ctx, int OrderFrom) {
        Intent intent = new Intent();
        intent.setAction("cn.valririo.www.innerScanPay");
        // OrderFrom goes under "type". The reply uses request code 58, the same value openQrCode
        // uses, so the caller handles both under one code.
        intent.putExtra("type", OrderFrom);
        ((Activity) ctx).startActivityForResult(intent, 58);
    }

    public static void openCategoryNameInput(Context ctx, Long parentUid) {
        // parentUid is a boxed Long and goes through the Serializable overload, so a null parent
        // is stored as null. The reply uses request code 118.
        Intent intent = new Intent(ctx, CategoryNameInputActivity.class);
        intent.putExtra("parentUid", parentUid);
        ((Activity) ctx).startActivityForResult(intent, 118);
    }

    public static void openCashIncomeExpense(Context ctx) {
        // The cash income/expense screen answers on request code 228.
        Intent intent = new Intent(ctx, CashIncomeExpenseActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 228);
    }

    public static void openIncomeExpenseSelector(Context ctx, SdkSyncIncomeExpenseStyle selectedStyle) {
        // The current style is passed under "selectedStyle" so the selector can mark it; the pick
        // returns on request code 119.
        Intent intent = new Intent(ctx, PopCashIncomeExpenseSelectorActivity.class);
        intent.putExtra("selectedStyle", selectedStyle);
        ((Activity) ctx).startActivityForResult(intent, 119);
    }

    public static void openShoppingCardPay(Context ctx, SdkCustomer sdkCustomer, String name, List<SdkCategory> categories, SdkShoppingCard sdkShoppingCard) {
        Intent intent = new Intent(ctx, ShoppingCardPayActivity.class);
        // All four values travel inside one Bundle, which is stored under "bundlename". The
        // receiver must fetch that Bundle before reading "customer", "name", "categoryUid" or
        // "sdkShoppingCard".
        Bundle bundle = new Bundle();
        bundle.putSerializable("customer", sdkCustomer);
        bundle.putString("name", name);
        // The category list is stored under the key "categoryUid" and cast to Serializable, so a
        // non-Serializable list class throws ClassCastException before launch.
        bundle.putSerializable("categoryUid", (Serializable) categories);
        bundle.putSerializable("sdkShoppingCard", sdkShoppingCard);
        intent.putExtra("bundlename", bundle);
        ((Activity) ctx).startActivityForResult(intent, 120);
    }

    public static void openPromotionHideChoose(Context ctx) {
        // The promotion-hide chooser starts plainly and returns no result.
        ctx.startActivity(new Intent(ctx, PopPromotionHideChooseActivity.class));
    }

    public static void openProductNotInScope(Context ctx, Product product) {
        // The product outside the checking scope goes under "product", and the decision returns on
        // request code 127.
        Intent intent = new Intent(ctx, PopProductNotInScope.class);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 127);
    }

    public static void openCtgCheckRange(Context ctx, SyncStockTakingPlan plan, List<SdkCategoryOption> categoryOptions, int from) {
        // The plan, the category list (cast to Serializable under "subprojectCategories") and from
        // configure the range screen; the reply uses request code 128.
        Intent intent = new Intent(ctx, CtgCheckCtgRangeActivity.class);
        intent.putExtra("plan", plan);
        intent.putExtra("subprojectCategories", (Serializable) categoryOptions);
        intent.putExtra("from", from);
        ((Activity) ctx).startActivityForResult(intent, 128);
    }

    public static void openCtgCheckProgress(Context ctx, SyncStockTakingPlan plan) {
        // The plan goes under "plan" so the progress screen can load it; the reply uses request
        // code 129.
        Intent intent = new Intent(ctx, CtgCheckProgressActivity.class);
        intent.putExtra("plan", plan);
        ((Activity) ctx).startActivityForResult(intent, 129);
    }

    public static void openSubCtgRange(Context ctx, SyncCategoryStockTakingStatistics statistics, SyncStockTakingPlan plan, int from) {
        // The statistics row, its plan and from go under "stockTakingStatistics", "plan" and
        // "from"; the reply uses request code 130.
        Intent intent = new Intent(ctx, PopSubCtgRangeActivity.class);
        intent.putExtra("stockTakingStatistics", statistics);
        intent.putExtra("plan", plan);
        intent.putExtra("from", from);
        ((Activity) ctx).startActivityForResult(intent, 130);
    }

    public static void openCtgCheckSummary(Context ctx, int summaryType) {
        // summaryType selects which summary to show; the reply uses request code 131.
        Intent intent = new Intent(ctx, CtgCheckSummaryProductActivity.class);
        intent.putExtra("summaryType", summaryType);
        ((Activity) ctx).startActivityForResult(intent, 131);
    }

    public static void openHasSubCtg(Context ctx, SdkCategoryOption categoryOption, List<SdkCategoryOption> categoryOptions) {
        // The parent goes under "parentCategory" and its children, cast to Serializable, under
        // "subcategories"; the reply uses request code 133.
        Intent intent = new Intent(ctx, PopHasSubCtgActivity.class);
        intent.putExtra("parentCategory", categoryOption);
        intent.putExtra("subcategories", (Serializable) categoryOptions);
        ((Activity) ctx).startActivityForResult(intent, 133);
    }

    public static void openIsCaseProduct(Context ctx, Product product) {
        // The product goes under "product", and the case-product answer returns on request code
        // 134.
        Intent intent = new Intent(ctx, PopIsCaseProduct.class);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 134);
    }

    public static void startActivityForResult135(Activity ctx, Intent i) {
        // ctx is typed as Activity, so the caller-built Intent starts with request code 135 and no
        // cast.
        ctx.startActivityForResult(i, 135);
    }

    public static void openProductHasChecked(Context ctx, Product product) {
        // The already-checked product goes under "product", and the choice returns on request code
        // 137.
        Intent intent = new Intent(ctx, PopProductHasChecked.class);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 137);
    }

    public static void openPinPrintSetting(Context ctx) {
        // Pin print settings answer on request code 140.
        Intent intent = new Intent(ctx, PinPrintSettingActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 140);
    }

    public static void openSwipingCard(Activity ctx) {
        // ctx is typed as Activity; the card-swipe screen answers on request code 141.
        ctx.startActivityForResult(new Intent(ctx, SwipingCardActivity.class), 141);
    }

    public static void openBilling(Context ctx, boolean isRefund) {
        // isRefund switches the billing screen between sale and refund; the reply uses request
        // code 142.
        Intent intent = new Intent(ctx, BillingActivity.class);
        intent.putExtra("isRefund", isRefund);
        ((Activity) ctx).startActivityForResult(intent, 142);
    }

    public static void openWareHouseSelector(RepertoryUser selectedUser, Context ctx) {
        // This helper takes the selected user first and ctx second, unlike the others. The user
        // goes under "selected_user", and the reply uses request code 143.
        Intent intent = new Intent(ctx, WareHouseSelectorActivity.class);
        intent.putExtra("selected_user", selectedUser);
        ((Activity) ctx).startActivityForResult(intent, 143);
    }

    public static void openWholeSale(Context ctx, int stockFlowType, SdkGuider selectedGuider, boolean isRefund) {
        // stockFlowType, the chosen guider and isRefund set up the wholesale screen; the reply
        // uses request code 144.
        Intent intent = new Intent(ctx, WholeSaleActivity.class);
        intent.putExtra("stockFlowType", stockFlowType);
        intent.putExtra("selectedGuider", selectedGuider);
        intent.putExtra("isRefund", isRefund);
        ((Activity) ctx).startActivityForResult(intent, 144);
    }

    public static void openProductUnit(Context ctx, SyncProductUnit sdkProductUnits) {
        // The current unit goes under "unit", and the edited unit returns on request code 145.
        Intent intent = new Intent(ctx, ProductUnitActivity.class);
        intent.putExtra("unit", sdkProductUnits);
        ((Activity) ctx).startActivityForResult(intent, 145);
    }

    public static void openWholeSaleScanSearch(Context ctx, String remark, String internalRemark, int stockFlowType, SdkGuider selectedGuider, boolean isRefund) {
        // This carries the same three wholesale extras as openWholeSale, plus the remark and the
        // internal remark; the reply uses request code 146.
        Intent intent = new Intent(ctx, WholeSaleScanSeachActivity.class);
        intent.putExtra("stockFlowType", stockFlowType);
        intent.putExtra("selectedGuider", selectedGuider);
        intent.putExtra("isRefund", isRefund);
        intent.putExtra("remark", remark);
        intent.putExtra("internalRemark", internalRemark);
        ((Activity) ctx).startActivityForResult(intent, 146);
    }

    public static void openWebOrderH5(Context ctx, String orderNo) {
        // The order number goes under "orderNo" for the web page; the reply uses request code 147.
        Intent intent = new Intent(ctx, WebOrderH5Activity.class);
        intent.putExtra("orderNo", orderNo);
        ((Activity) ctx).startActivityForResult(intent, 147);
    }

    /**
     * The verification hub answers on request code 148.
     */
    public static void openVerification(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, VerificationActivity.class), 148);
    }

    public static void openWebOrderVerification(Context ctx, String code) {
        // The scanned code goes under "code". Request code 149 is shared with
        // openTuanGouVerification, which uses the same key.
        Intent intent = new Intent(ctx, WebOrderVerificationActivity.class);
        intent.putExtra("code", code);
        ((Activity) ctx).startActivityForResult(intent, 149);
    }

    public static void openTuanGouVerification(Context ctx, String code) {
        // This uses the same request code 149 and key "code" as openWebOrderVerification but opens
        // a different verification screen.
        Intent intent = new Intent(ctx, TuanGouVerificationActivity.class);
        intent.putExtra("code", code);
        ((Activity) ctx).startActivityForResult(intent, 149);
    }

    public static void openScanBuy(Context ctx, boolean useCamera) {
        // useCamera tells the scan-buy screen which input to use; the reply uses request code 151.
        Intent intent = new Intent(ctx, ScanBuyActivity.class);
        intent.putExtra("useCamera", useCamera);
        ((Activity) ctx).startActivityForResult(intent, 151);
    }

    /**
     * The scan-buy success screen answers on request code 152.
     */
    public static void openScanBuySuccess(Context ctx) {
        ((Activity) ctx).startActivityForResult(new Intent(ctx, ScanBuySuccessActivity.class), 152);
    }

    public static void openBrotherStockList(Context ctx, Product product) {
        // The product goes under "product" so sibling-store stock can be listed; the reply uses
        // request code 153.
        Intent intent = new Intent(ctx, BrotherStockListActivity.class);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 153);
    }

    public static void openCouponVerification(Context ctx, String code) {
        // The coupon code goes under "code", and the verification result returns on request code
        // 154.
        Intent intent = new Intent(ctx, CouponVerificationActivity.class);
        intent.putExtra("code", code);
        ((Activity) ctx).startActivityForResult(intent, 154);
    }

    public static void openScaleBarcodeType(Context ctx, int defaultPosition) {
        // The preselected barcode type index goes under "defaultPosition"; the reply uses request
        // code 155.
        Intent intent = new Intent(ctx, ScaleBarcodeTypeActivity.class);
        intent.putExtra("defaultPosition", defaultPosition);
        ((Activity) ctx).startActivityForResult(intent, 155);
    }

    /**
     * The receipt label template screen answers on request code 156.
     */
    public static void openReceiptLabelTemplate(Context ctx) {
        Intent intent = new Intent(ctx, ReceiptLabelTemplateActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 156);
    }

    /**
     * The wholesale stock search answers on request code 157.
     */
    public static void openWholeSaleStockSearch(Context ctx) {
        Intent intent = new Intent(ctx, WholeSaleStockSearchActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 157);
    }

    /**
     * The label print main screen answers on request code 158, the same value
     * openLabelTemplateSelect uses.
     */
    public static void openLabelPrintMain(Context ctx) {
        Intent intent = new Intent(ctx, LabelPrintMainActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 158);
    }

    public static void openLabelTemplateSelect(Context ctx, int target, ArrayList<String> templateList, int positionSelected) {
        // The template names go through putStringArrayListExtra, and the current choice goes under
        // "positionSelected". The reply uses request code 158, shared with openLabelPrintMain.
        Intent intent = new Intent(ctx, PopupLabelTemplateSelectActivity.class);
        intent.putExtra("target", target);
        intent.putStringArrayListExtra("templateList", templateList);
        intent.putExtra("positionSelected", positionSelected);
        ((Activity) ctx).startActivityForResult(intent, 158);
    }

    /**
     * The label printing screen answers on request code 159.
     */
    public static void openLabelPrinting(Context ctx) {
        Intent intent = new Intent(ctx, LabelPrintingActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 159);
    }

    public static void openDatePicker(Context ctx, int target, String title, Calendar calendar) {
        // target is echoed back so the caller knows which date field was picked. The Calendar is
        // put as a Serializable under "calendar", and the reply uses request code 160.
        Intent intent = new Intent(ctx, PopupDatePickerActivity.class);
        intent.putExtra("target", target);
        intent.putExtra("title", title);
        intent.putExtra("calendar", calendar);
        ((Activity) ctx).startActivityForResult(intent, 160);
    }

    /**
     * The date-time selector starts plainly and returns no result.
     */
    public static void openSelectDateTime(Context ctx) {
        ctx.startActivity(new Intent(ctx, SelectDateTimeActivity.class));
    }

    /**
     * The stock-flow list for labels starts plainly and returns no result.
     */
    public static void openLabelPrintStockFlowList(Context ctx) {
        ctx.startActivity(new Intent(ctx, LabelPrintStockFlowListActivity.class));
    }

    public static void openLabelPrintProductSelect(Context ctx, int intentType, SdkCategoryOption productCategory) {
        // This is the first of three entry points into LabelPrintProductSelectActivity on request
        // code 161. Each one sets "intentType", and this one adds a category under
        // "productCategory".
        Intent intent = new Intent(ctx, LabelPrintProductSelectActivity.class);
        intent.putExtra("intentType", intentType);
        intent.putExtra("productCategory", productCategory);
        ((Activity) ctx).startActivityForResult(intent, 161);
    }

    public static void openLabelPrintProductSelectByTime(Context ctx, int intentType, String startTime, String endTime) {
        // This variant selects by time range, passing startTime and endTime as plain strings, and
        // shares request code 161.
        Intent intent = new Intent(ctx, LabelPrintProductSelectActivity.class);
        intent.putExtra("intentType", intentType);
        intent.putExtra("startTime", startTime);
        intent.putExtra("endTime", endTime);
        ((Activity) ctx).startActivityForResult(intent, 161);
    }

    public static void openLabelPrintProductSelectByDetail(Context ctx, int intentType, SdkStockFlowDetail sdkStockFlowDetail) {
        // This variant selects by a stock-flow detail under "stockFlowDetail" and shares request
        // code 161.
        Intent intent = new Intent(ctx, LabelPrintProductSelectActivity.class);
        intent.putExtra("intentType", intentType);
        intent.putExtra("stockFlowDetail", sdkStockFlowDetail);
        ((Activity) ctx).startActivityForResult(intent, 161);
    }

    /**
     * args_show_qty goes under a key with the same name; the reply uses request code 162.
     */
    public static void openLabelPrintTemplateSelect(Context ctx, boolean args_show_qty) {
        Intent intent = new Intent(ctx, LabelPrintTemplateSelectActivity.class);
        intent.putExtra("args_show_qty", args_show_qty);
        ((Activity) ctx).startActivityForResult(intent, 162);
    }

    public static void openFlowSupplierSetting(Context ctx, int fromMain) {
        // fromMain goes under "fromMain"; the supplier setting screen answers on request code 163.
        Intent intent = new Intent(ctx, FlowSupplierSettingActivity.class);
        intent.putExtra("fromMain", fromMain);
        ((Activity) ctx).startActivityForResult(intent, 163);
    }

    public static void openFlowListNew(Context ctx, int typeSupplier, SdkSupplier sdkSupplier) {
        // The supplier is attached only when non-null, so without one the "supplier" key is
        // absent. typeSupplier is always set, and the reply uses request code 164.
        Intent intent = new Intent(ctx, FlowListNewActivity.class);
        intent.putExtra("typeSupplier", typeSupplier);
        if (sdkSupplier != null) {
            intent.putExtra("supplier", sdkSupplier);
        }
        ((Activity) ctx).startActivityForResult(intent, 164);
    }

    public static void openFlowScanSearch(Context ctx, int typeSupplier) {
        // typeSupplier goes under "typeSupplier"; the scan search answers on request code 165.
        Intent intent = new Intent(ctx, FlowScanSearchActivity.class);
        intent.putExtra("typeSupplier", typeSupplier);
        ((Activity) ctx).startActivityForResult(intent, 165);
    }

    public static void openPopFlowSearch(Context ctx, int typeSupplier) {
        // typeSupplier goes under "typeSupplier"; the pop-up flow search answers on request code
        // 166.
        Intent intent = new Intent(ctx, PopFlowSearchActivity.class);
        intent.putExtra("typeSupplier", typeSupplier);
        ((Activity) ctx).startActivityForResult(intent, 166);
    }

    public static void openFlowSupplierSelect(Context ctx, int fromMain) {
        // fromMain goes under "fromMain"; the supplier selector answers on request code 168.
        Intent intent = new Intent(ctx, FlowSupplierSelectActivity.class);
        intent.putExtra("fromMain", fromMain);
        ((Activity) ctx).startActivityForResult(intent, 168);
    }

    public static void openPopFlowSupplierSelect(Context ctx, SdkSupplier sdkSupplier) {
        // The current supplier goes under "supplier" so it can be preselected; the reply uses
        // request code 169.
        Intent intent = new Intent(ctx, PopFlowSupplierSelectActivity.class);
        intent.putExtra("supplier", sdkSupplier);
        ((Activity) ctx).startActivityForResult(intent, 169);
    }

    public static void openPresetProductSelect(Context ctx, String preBarcode) {
        // The barcode prefix goes under "preBarcode"; the chosen preset product returns on request
        // code 170.
        Intent intent = new Intent(ctx, PopPresetProductSelectActivity.class);
        intent.putExtra("preBarcode", preBarcode);
        ((Activity) ctx).startActivityForResult(intent, 170);
    }

    public static void openRefundMode(Context ctx) {
        // The refund-mode dialog answers on request code 171.
        Intent intent = new Intent(ctx, PopRefundModeActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 171);
    }

    public static void startForResult172(Context ctx, Intent i) {
        // Unlike the other numbered helpers, this one overwrites the caller's target with
        // UploadPictureActivity and keeps the caller's extras and flags; the reply uses request
        // code 172.
        i.setClass(ctx, UploadPictureActivity.class);
        ((Activity) ctx).startActivityForResult(i, 172);
    }

    public static void openProductGift(Context ctx, Product product) {
        // The product goes under "product" for the gift dialog; the reply uses request code 173.
        Intent intent = new Intent(ctx, PopProductGiftActivity.class);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 173);
    }

    public static void openTableOrMarkNo(Context ctx, String remark) {
        // When ListUtil reports the selling cart resultPlus as empty, the car_empty string is sent
        // and nothing opens.
        if (!ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
            RequestQueue.getInstance().sendCode(R.string.car_empty);
            return;
        }
        // 如果有区域就选座位
        if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)) {
            // With restaurant areas present, a table is chosen through HangTableActivity on
            // request code 47. Without areas, the mark-number dialog opens on request code 49.
            // Both branches pass the remark.
            Intent intent = new Intent(ctx, HangTableActivity.class);
            intent.putExtra("remark", remark);
            startForResult47(ctx, intent);
        } else {
            Intent intent = new Intent(ctx, PopMarkNoCommitActivity.class);
            intent.putExtra("remark", remark);
            startForResult49(ctx, intent);
        }
    }

    public static void openTableCommit(Context ctx, List<SdkRestaurantTable> args_tables, boolean wait) {
        // "isAdd" is always true from this helper, the table list is cast to Serializable, and the
        // reply comes through startForResult48 on request code 48.
        Intent intent = new Intent(ctx, PopTableCommitActivity.class);
        intent.putExtra("tables", (Serializable) args_tables);
        intent.putExtra("isAdd", true);
        intent.putExtra("wait", wait);
        startForResult48(ctx, intent);
    }

    public static void openMarkNoCommit(Context ctx, String markNo, String remark) {
        // This opens the same target with the same request code 49 as the no-area branch of
        // openTableOrMarkNo, but it also passes markNo.
        Intent intent = new Intent(ctx, PopMarkNoCommitActivity.class);
        intent.putExtra("markNo", markNo);
        intent.putExtra("remark", remark);
        startForResult49(ctx, intent);
    }

    /**
     * 打开收银页面 (Legacy / NewCheckout)
     */
    public static void openCheckout(BaseActivity activity) {
        // The new checkout screen needs all three conditions: isPendingPay on, KeyboardUtil
        // reporting support, and the new product UI. If any one fails, the legacy CheckoutActivity
        // is used instead. Both branches end on request code 16, and both first check that at
        // least one payment method exists.
        if (SettingsLoader.isPendingPay && KeyboardUtil.isNewCheckoutSupported() && !RamStatic.isOldProductUi()) {
            Intent intent = new Intent(activity, CheckoutNewActivity.class);
            startCheckoutResult16(activity, intent);
        } else {
            Intent intent = new Intent(activity, CheckoutActivity.class);
            openPayMethodResult(activity, intent);
        }
    }

    /**
     * This makes the same choice as openCheckout but reuses the caller's Intent. setClass replaces
     * any component and keeps the extras, so an "isFromTakeout" extra set by the caller changes
     * which payment methods the gate counts.
     */
    public static void openCheckoutWithIntent(BaseActivity activity, Intent intent) {
        if (SettingsLoader.isPendingPay && KeyboardUtil.isNewCheckoutSupported() && !RamStatic.isOldProductUi()) {
            intent.setClass(activity, CheckoutNewActivity.class);
            startCheckoutResult16(activity, intent);
        } else {
            intent.setClass(activity, CheckoutActivity.class);
            openPayMethodResult(activity, intent);
        }
    }

    public static void openCheckoutAuthorized(final BaseActivity activity) {
        // Authorization is skipped when RamStatic.shared.authSkipped is true or the logged-in
        // cashier's getAuthFrontend() equals 1; otherwise a dialog must approve first. Because of
        // short-circuit evaluation, getLoginCashier() is reached only when authSkipped is false.
        if (!RamStatic.shared.authSkipped && RamStatic.cashierData.getLoginCashier().getAuthFrontend() != 1) {
            AuthDialog authDialog = AuthDialog.newInstance(222221L);
            // On approval the callback runs openCheckout with the captured activity and ignores
            // the operator argument. Cancelling does nothing, so the checkout never opens and no
            // result follows.
            authDialog.setCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier operator) {
                    openCheckout(activity);
                }

                @Override
                public void onCancel() {
                }
            });
            // Only the dialog is shown at this point; the choice between the new and legacy
            // checkout happens later, inside onAuthorized.
            authDialog.showFromActivity(activity);
        } else {
            // This is the direct path when no authorization is needed; it goes straight into the
            // screen choice in openCheckout.
            openCheckout(activity);
        }
    }

    public static void startCheckoutResult16(Context ctx, Intent i) {
        // This applies the same payment-method gate as openPayMethodResult on request code 16.
        // openCheckout and openCheckoutWithIntent use it for the CheckoutNewActivity branch.
        if (RamStatic.getPayMethods(RamStatic.shared.sellMode == 2, i.getBooleanExtra("isFromTakeout", false)).size() > 0) {
            ((Activity) ctx).startActivityForResult(i, 16);
        } else {
            RequestQueue.getInstance().sendCode(R.string.payment_null_toast);
        }
    }

    // -----------------------------------------------------------------
    // 其它 (174-185)
    // -----------------------------------------------------------------

    public static void openOuterCustomer(Context ctx, OuterCustomer outCustomer) {
        Intent intent = new Intent(ctx, PopOuterCustomerActivity.class);
        // The outer customer goes under the upper-case key "OUT_CUSTOMER"; the reply uses request
        // code 174.
        intent.putExtra("OUT_CUSTOMER", outCustomer);
        ((Activity) ctx).startActivityForResult(intent, 174);
    }

    public static void openScanBuyType(Context ctx) {
        // The scan-buy type dialog answers on request code 175.
        Intent intent = new Intent(ctx, PopScanBuyTypeActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 175);
    }

    public static void openQuickShoppingCarList(Context ctx) {
        // The quick shopping-cart list answers on request code 176.
        Intent intent = new Intent(ctx, PopQuickShoppingCarListActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 176);
    }

    public static void openCategorySelect(Context ctx, SdkCategoryOption categoryOption) {
        Intent intent = new Intent(ctx, PopCategorySelectActivity.class);
        // The current category is attached only when non-null, so with nothing selected the
        // "categorySelected" key is absent. The reply uses request code 177.
        if (categoryOption != null) {
            intent.putExtra("categorySelected", categoryOption);
        }
        ((Activity) ctx).startActivityForResult(intent, 177);
    }

    public static void openColorSizeSettingFromFragment(Context ctx, android.app.Fragment fragment, int intentType, ArrayList<SdkProductColorSize> intentSelected) {
        // In this platform android.app.Fragment variant, ctx only builds the component and the
        // fragment receives the reply on request code 178. The ArrayList goes through putExtra's
        // Serializable overload, so its elements must be serializable.
        Intent intent = new Intent(ctx, ProductColorSizeSettingActivity.class);
        intent.putExtra("intentType", intentType);
        intent.putExtra("intentSelected", intentSelected);
        fragment.startActivityForResult(intent, 178);
    }

    public static void openColorSizeSetting(Context ctx, int intentType, ArrayList<SdkProductColorSize> intentSelected) {
        // This Activity variant opens the same screen with the same extras and request code 178 as
        // the fragment version.
        Intent intent = new Intent(ctx, ProductColorSizeSettingActivity.class);
        intent.putExtra("intentType", intentType);
        intent.putExtra("intentSelected", intentSelected);
        ((Activity) ctx).startActivityForResult(intent, 178);
    }

    public static void openStockAndPriceSettingFromFragment(Context ctx, android.app.Fragment fragment, int intentTypeSetting, ArrayList<SdkProductColorSize> colorSelected, ArrayList<SdkProductColorSize> sizeSelected) {
        // In this fragment variant, a color or size list is attached only when ListUtil.isNotEmpty
        // accepts it; otherwise its key is absent. The reply goes to the fragment on request code
        // 179.
        Intent intent = new Intent(ctx, ProductStockAndPriceSettingActivity.class);
        intent.putExtra("intentTypeSetting", intentTypeSetting);
        if (ListUtil.isNotEmpty(colorSelected)) {
            intent.putExtra("colorSelected", colorSelected);
        }
        if (ListUtil.isNotEmpty(sizeSelected)) {
            intent.putExtra("sizeSelected", sizeSelected);
        }
        fragment.startActivityForResult(intent, 179);
    }

    public static void openStockAndPriceSetting(Context ctx, int intentTypeSetting, ArrayList<SdkProductColorSize> colorSelected, ArrayList<SdkProductColorSize> sizeSelected) {
        // This Activity variant follows the same attach-only-if-not-empty rule and uses request
        // code 179.
        Intent intent = new Intent(ctx, ProductStockAndPriceSettingActivity.class);
        intent.putExtra("intentTypeSetting", intentTypeSetting);
        if (ListUtil.isNotEmpty(colorSelected)) {
            intent.putExtra("colorSelected", colorSelected);
        }
        if (ListUtil.isNotEmpty(sizeSelected)) {
            intent.putExtra("sizeSelected", sizeSelected);
        }
        ((Activity) ctx).startActivityForResult(intent, 179);
    }

    public static void openColorSizeBatchEdit(Context ctx, int intentTypeSetting, ArrayList<SdkProductColorSize> colorSelected, ArrayList<SdkProductColorSize> sizeSelected, int position) {
        // Unlike the two setting screens, both lists are always put here, even when empty,
        // together with the row position. The reply uses request code 180.
        Intent intent = new Intent(ctx, PopColorSizeBatchEditActivity.class);
        intent.putExtra("intentTypeSetting", intentTypeSetting);
        intent.putExtra("colorSelected", colorSelected);
        intent.putExtra("sizeSelected", sizeSelected);
        intent.putExtra("position", position);
        ((Activity) ctx).startActivityForResult(intent, 180);
    }

    public static void openColorSelector(Context ctx, int intentType, ArrayList<SdkProductColorSize> intentData, SdkProductColorSize intentSelected) {
        // The full choice list goes under "intentData" and the current pick under
        // "intentSelected"; the reply uses request code 181.
        Intent intent = new Intent(ctx, PopColorSelector.class);
        intent.putExtra("intentType", intentType);
        intent.putExtra("intentData", intentData);
        intent.putExtra("intentSelected", intentSelected);
        ((Activity) ctx).startActivityForResult(intent, 181);
    }

    public static void openEditProductSelect(Context ctx, SdkCategoryOption categoryOption) {
        // The category goes under "productCategory"; the edit selector answers on request code
        // 182.
        Intent intent = new Intent(ctx, EditProductSelectActivity.class);
        intent.putExtra("productCategory", categoryOption);
        ((Activity) ctx).startActivityForResult(intent, 182);
    }

    public static void openSingleProductEdit(Context ctx, Product product) {
        // The product goes under "product" for single editing; the reply uses request code 183.
        Intent intent = new Intent(ctx, SingleProductEditActivity.class);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 183);
    }

    public static void openMultiProductEdit(Context ctx, Product product) {
        // The product goes under "product" for multi editing; the reply uses request code 184.
        Intent intent = new Intent(ctx, MultiProductEditActivity.class);
        intent.putExtra("product", product);
        ((Activity) ctx).startActivityForResult(intent, 184);
    }

    public static void openWebOrderScanSearch(Context ctx) {
        // The web-order scan search answers on request code 185, the same number openProjectCreate
        // uses.
        Intent intent = new Intent(ctx, WebOrderScanSearchActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 185);
    }

    // -----------------------------------------------------------------
    // 盘点 等 (185-203)
    // -----------------------------------------------------------------

    public static void openProjectCreate(Activity ctx, int planType, String args_plan_name) {
        // The plan type goes under "planType" and the name under the upper-case key "PLAN_NAME";
        // the name is null when called through openProjectCreateDefault. The reply uses request
        // code 185, shared with openWebOrderScanSearch.
        Intent intent = new Intent(ctx, ProjectCreateActivity.class);
        intent.putExtra("planType", planType);
        intent.putExtra("PLAN_NAME", args_plan_name);
        ctx.startActivityForResult(intent, 185);
    }

    public static void openProjectCreateDefault(Activity ctx, int planType) {
        // Passes a null plan name, so "PLAN_NAME" is present but null.
        openProjectCreate(ctx, planType, null);
    }

    public static void openGroupProjectCreateConfirm(Activity ctx, List<SdkCategoryOption> categoryOptions, String args_plan_name) {
        // The category list is cast to Serializable under "subprojectCategories" with the plan
        // name; the reply uses request code 186.
        Intent intent = new Intent(ctx, GroupPprojectCreateConfirmActivity.class);
        intent.putExtra("subprojectCategories", (Serializable) categoryOptions);
        intent.putExtra("PLAN_NAME", args_plan_name);
        ctx.startActivityForResult(intent, 186);
    }

    public static void openGroupCheckCtgSelect(Activity ctx, String args_plan_name) {
        // Only the plan name is passed; the category selector answers on request code 187.
        Intent intent = new Intent(ctx, GroupCheckCtgSelectActivity.class);
        intent.putExtra("PLAN_NAME", args_plan_name);
        ctx.startActivityForResult(intent, 187);
    }

    public static void openProgress(Activity ctx, SyncStockTakingPlan plan, boolean args_check_after_join) {
        // The plan and the "CHECK_AFTER_JOIN" flag go to the progress screen; the reply uses
        // request code 188.
        Intent intent = new Intent(ctx, ProgressActivity.class);
        intent.putExtra("plan", plan);
        intent.putExtra("CHECK_AFTER_JOIN", args_check_after_join);
        ctx.startActivityForResult(intent, 188);
    }

    public static void openProgressDefault(Activity ctx, SyncStockTakingPlan plan) {
        // Calls openProgress with the check-after-join flag set to false.
        openProgress(ctx, plan, false);
    }

    public static void openProjectJoin(Activity ctx, SyncStockTakingPlan plan, boolean args_cashier_joined) {
        // The plan and the "INTENT_CASHIER_HAS_JOINED" flag go to the join screen; the reply uses
        // request code 189.
        Intent intent = new Intent(ctx, ProjectJoinActivity.class);
        intent.putExtra("plan", plan);
        intent.putExtra("INTENT_CASHIER_HAS_JOINED", args_cashier_joined);
        ctx.startActivityForResult(intent, 189);
    }

    public static void openProjectJoinDefault(Activity ctx, SyncStockTakingPlan plan) {
        // Calls openProjectJoin with the cashier-joined flag set to false.
        openProjectJoin(ctx, plan, false);
    }

    public static void openCheckModeSelect(Activity ctx) {
        // The check-mode selector answers on request code 190.
        ctx.startActivityForResult(new Intent(ctx, CheckModeSelectActivity.class), 190);
    }

    public static void openGroupJoinOrCreate(Activity ctx) {
        // The group join-or-create screen answers on request code 191.
        ctx.startActivityForResult(new Intent(ctx, GroupJoinOrCreateActivity.class), 191);
    }

    public static void openCheckingMode(Activity ctx, int intentFrom, SyncStockTakingPlan plan) {
        // intentFrom is stored under "from" with the plan; the checking-mode screen answers on
        // request code 192.
        Intent intent = new Intent(ctx, CheckingModeActivity.class);
        intent.putExtra("from", intentFrom);
        intent.putExtra("plan", plan);
        ctx.startActivityForResult(intent, 192);
    }

    public static void openCheckExit(Activity ctx) {
        // The exit confirmation answers on request code 193.
        ctx.startActivityForResult(new Intent(ctx, PopCheckExit.class), 193);
    }

    /**
     * The check data screen answers on request code 194.
     */
    public static void openCheckDataGet(Activity ctx) {
        ctx.startActivityForResult(new Intent(ctx, CheckDataGetActivity.class), 194);
    }

    public static void openCheckCommit(Activity ctx, String message) {
        // The message goes under "msg"; the reply uses request code 195, which the fragment
        // variant also uses.
        Intent intent = new Intent(ctx, PopCheckCommit.class);
        intent.putExtra("msg", message);
        ctx.startActivityForResult(intent, 195);
    }

    public static void openCheckCommitFromFragment(android.app.Fragment fragment, String message) {
        // The fragment must be attached, because getActivity() supplies the package context for
        // the component and a null return makes the Intent constructor fail. The reply goes to the
        // fragment on request code 195.
        Intent intent = new Intent(fragment.getActivity(), PopCheckCommit.class);
        intent.putExtra("msg", message);
        fragment.startActivityForResult(intent, 195);
    }

    public static void openSubCommittedProject(BaseFragment fragment, SyncStockTakingPlan plan) {
        // This has the same attachment requirement. The plan goes under "projectPlan" rather than
        // "plan", and the reply uses request code 196.
        Intent intent = new Intent(fragment.getActivity(), SubCommittedProjectActivity.class);
        intent.putExtra("projectPlan", plan);
        fragment.startActivityForResult(intent, 196);
    }

    public static void openCheckInfo(Activity ctx, SyncStockTakingPlan plan) {
        // The plan goes under "plan" for the info dialog; the reply uses request code 197.
        Intent intent = new Intent(ctx, PopCheckInfo.class);
        intent.putExtra("plan", plan);
        ctx.startActivityForResult(intent, 197);
    }

    public static void openCheckProductSearch(Activity ctx, int from) {
        // from goes under "from"; the check product search answers on request code 198.
        Intent intent = new Intent(ctx, CheckProductSearchActivity.class);
        intent.putExtra("from", from);
        ctx.startActivityForResult(intent, 198);
    }

    public static void openNetWarning(Context ctx) {
        // The network warning dialog answers on request code 199.
        Intent intent = new Intent(ctx, PopNetWarning.class);
        ((Activity) ctx).startActivityForResult(intent, 199);
    }

    public static void openVerificationSetting(Context ctx) {
        // The verification settings answer on request code 200.
        Intent intent = new Intent(ctx, VerificationSettingActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 200);
    }

    public static void openCustomerCouponSelect(Context ctx, boolean fromCustomerCenter, List<CustomerCoupon> customerCoupons) {
        Intent intent = new Intent(ctx, CustomerCouponSelectActivity.class);
        // The boolean is converted to the int 1 or 0, so the receiver must read
        // "fromCustomerCenter" as an int, not a boolean.
        intent.putExtra("fromCustomerCenter", fromCustomerCenter ? 1 : 0);
        // The coupon list is cast to Serializable under "customerCoupons"; the selection returns
        // on request code 201.
        intent.putExtra("customerCoupons", (Serializable) customerCoupons);
        ((Activity) ctx).startActivityForResult(intent, 201);
    }

    public static void openCouponDetail(Context ctx, CustomerPromotionCoupon coupon, CustomerCouponStatus couponStatus) {
        Intent intent = new Intent(ctx, PopCouponDetailActivity.class);
        // The coupon and its status go under "args_coupon" and "args_coupon_status"; the reply
        // uses request code 202.
        intent.putExtra("args_coupon", coupon);
        intent.putExtra("args_coupon_status", couponStatus);
        ((Activity) ctx).startActivityForResult(intent, 202);
    }

    public static void openPopUnitSelect(Context ctx, SyncProductUnit unit) {
        // The current unit goes under "args_select_unit"; the chosen unit returns on request code
        // 203.
        Intent intent = new Intent(ctx, PopUnitSelectActivity.class);
        intent.putExtra("args_select_unit", unit);
        ((Activity) ctx).startActivityForResult(intent, 203);
    }

    // -----------------------------------------------------------------
    // 其它 (206-245)
    // -----------------------------------------------------------------

    public static void openFlowTransferScanSearch(Context ctx) {
        // The transfer scan search answers on request code 206.
        Intent intent = new Intent(ctx, FlowTransferScanSearchActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 206);
    }

    /**
     * Starts a caller-built Intent with request code 207.
     */
    public static void startForResult207(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 207);
    }

    public static void openProduceMain(Context ctx) {
        // The produce main screen answers on request code 208.
        Intent intent = new Intent(ctx, ProduceMainActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 208);
    }

    public static void openProducerSelect(Context ctx) {
        // The producer selector answers on request code 209.
        Intent intent = new Intent(ctx, ProducerSelectActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 209);
    }

    public static void openProduceAddProduct(Context ctx, List<Long> produceProducts) {
        // The product uid list is cast to Serializable under "produceProducts"; the reply uses
        // request code 210.
        Intent intent = new Intent(ctx, ProduceAddProductActivity.class);
        intent.putExtra("produceProducts", (Serializable) produceProducts);
        ((Activity) ctx).startActivityForResult(intent, 210);
    }

    public static void openProducerCtgProduct(Context ctx, String name, List<SdkProduct> products) {
        Intent intent = new Intent(ctx, ProducerCtgProductActivity.class);
        // Both extra keys come from constants on ProducerCtgProductActivity, so sender and
        // receiver share one definition. The product list is cast to Serializable, and the reply
        // uses request code 211.
        intent.putExtra(ProducerCtgProductActivity.EXTRA_CTG_NAME, name);
        intent.putExtra(ProducerCtgProductActivity.EXTRA_PRODUCTS, (Serializable) products);
        ((Activity) ctx).startActivityForResult(intent, 211);
    }

    public static void openProduceQty(Context ctx, int position) {
        Intent intent = new Intent(ctx, PopProduceQtyActivity.class);
        // The row position goes under the key constant from PopProduceQtyActivity; the quantity
        // returns on request code 212.
        intent.putExtra(PopProduceQtyActivity.producePositionExtra, position);
        ((Activity) ctx).startActivityForResult(intent, 212);
    }

    public static void openManualSync(Context ctx) {
        // The manual sync dialog answers on request code 213.
        Intent intent = new Intent(ctx, PopManualSyncActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 213);
    }

    public static void openCardReadType(Context ctx) {
        // The request code comes from CardReadTypeActivity.cardReadRequestCode, so the caller must
        // compare results against that same constant.
        Intent intent = new Intent(ctx, CardReadTypeActivity.class);
        ((Activity) ctx).startActivityForResult(intent, CardReadTypeActivity.cardReadRequestCode);
    }

    public static void openSingleItemButtonSelect(Context ctx, String title, ArrayList<SingleItemSelectBean> values, int defaultPosition, String btnText) {
        // The title, the bean list (through the Serializable overload), the default index and the
        // button text build the dialog; the reply uses request code 215.
        Intent intent = new Intent(ctx, PopSingleItemButtonSelectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("values", values);
        intent.putExtra("defaultPosition", defaultPosition);
        intent.putExtra("btnText", btnText);
        ((Activity) ctx).startActivityForResult(intent, 215);
    }

    public static void openDeliverDetail(Context ctx, ProductOrderAndItems deliverEntity) {
        Intent intent = new Intent(ctx, DeliverDetailActivity.class);
        // Both the extra key and the request code are constants on DeliverDetailActivity, so
        // sender and receiver stay in step.
        intent.putExtra(DeliverDetailActivity.EXTRA_DELIVER_ENTITY, deliverEntity);
        ((Activity) ctx).startActivityForResult(intent, DeliverDetailActivity.requestCodeDeliver);
    }

    public static void openCommConfirm(Context ctx, String title, String msg, int position) {
        // The title, message and position go under "title", "msg" and "position". The reply uses
        // request code 217, which openPayInput also uses.
        Intent intent = new Intent(ctx, CommConfirmActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.putExtra("position", position);
        ((Activity) ctx).startActivityForResult(intent, 217);
    }

    public static void openPayInput(Context ctx, SdkCustomerPayMethod payMethod, BigDecimal amount, BigDecimal allReceivable) {
        // The pay method and its amount are passed, and allReceivable goes under "restAmount". The
        // reply shares request code 217 with openCommConfirm.
        Intent intent = new Intent(ctx, PopPayInputActivity.class);
        intent.putExtra("payMethod", payMethod);
        intent.putExtra("amount", amount);
        intent.putExtra("restAmount", allReceivable);
        ((Activity) ctx).startActivityForResult(intent, 217);
    }

    public static void openCheckoutDiscount(Context ctx, BigDecimal discount) {
        // The current discount goes under "discount"; the new value returns on request code 218.
        Intent intent = new Intent(ctx, PopCheckoutDiscount.class);
        intent.putExtra("discount", discount);
        ((Activity) ctx).startActivityForResult(intent, 218);
    }

    public static void openGuiderChoose(Context ctx, List<SdkGuider> sdkGuiders, boolean singleSelect, int target) {
        // The guider list is cast to Serializable, and singleSelect and target are echoed. The
        // reply uses request code 41, the same value startForResult41 launches with.
        Intent intent = new Intent(ctx, PopGuiderChooseActivity.class);
        intent.putExtra("sdkGuiders", (Serializable) sdkGuiders);
        intent.putExtra("singleSelect", singleSelect);
        intent.putExtra("target", target);
        ((Activity) ctx).startActivityForResult(intent, 41);
    }

    public static void openCheckoutRemark(Context ctx, String remark) {
        // The new-design remark dialog replies on request code 42, the same as
        // openRemarkInputWithType, under the same "remark" key.
        Intent intent = new Intent(ctx, PopCheckoutRemark.class);
        intent.putExtra("remark", remark);
        ((Activity) ctx).startActivityForResult(intent, 42);
    }

    public static void openCheckoutSetting(Context ctx) {
        // The checkout settings answer on request code 219.
        Intent intent = new Intent(ctx, CheckoutSettingActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 219);
    }

    public static void openCheckoutQrCode(Context ctx, SdkCustomerPayMethod payMethod, BigDecimal amount, boolean autoSubmit) {
        // autoSubmit is stored under the key "canChange" next to the pay method and amount; the QR
        // screen answers on request code 220.
        Intent intent = new Intent(ctx, CheckoutQrCodeActivity.class);
        intent.putExtra("payMethod", payMethod);
        intent.putExtra("amount", amount);
        intent.putExtra("canChange", autoSubmit);
        ((Activity) ctx).startActivityForResult(intent, 220);
    }

    public static void openCheckoutScanner(Context ctx, SdkCustomerPayMethod payMethod, BigDecimal amount, boolean autoSubmit) {
        // This sends the same three extras as openCheckoutQrCode but targets the scanner screen on
        // request code 221.
        Intent intent = new Intent(ctx, CheckoutScannerActivity.class);
        intent.putExtra("payMethod", payMethod);
        intent.putExtra("amount", amount);
        intent.putExtra("canChange", autoSubmit);
        ((Activity) ctx).startActivityForResult(intent, 221);
    }

    /**
     * 根据扫码设备打开对应的扫码页面
     */
    public static void openCheckoutByDevice(Context ctx, SdkCustomerPayMethod payMethod, BigDecimal amount, boolean autoSubmit) {
        // When RamStatic.valueSource is a StubValueSource, the QR-code screen opens on request
        // code 220. Any other source takes the scanner branch on request code 221, and so does a
        // null valueSource, because instanceof is false for null.
        if (RamStatic.valueSource instanceof StubValueSource) {
            openCheckoutQrCode(ctx, payMethod, amount, autoSubmit);
        } else {
            openCheckoutScanner(ctx, payMethod, amount, autoSubmit);
        }
    }

    public static void openCheckoutCodeInput(Context ctx) {
        // The code input screen answers on request code 222.
        Intent intent = new Intent(ctx, CheckoutCodeInputActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 222);
    }

    public static void openRemarkQuickInput(Context ctx) {
        // The quick remark list answers on request code 223.
        Intent intent = new Intent(ctx, RemarkQuickInputActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 223);
    }

    public static void openRemarkQuickInputEdit(Context ctx, int position) {
        // The row to edit goes under "position"; the reply uses request code 224.
        Intent intent = new Intent(ctx, PopRemarkQuickInputEdit.class);
        intent.putExtra("position", position);
        ((Activity) ctx).startActivityForResult(intent, 224);
    }

    public static void openPointExMoneyNew(Context ctx, float usePoint, BigDecimal maxPoint, BigDecimal maxMoney) {
        // This is the new-design twin of openPointExMoney, with the same three keys and the same
        // request code 17 but a different target screen.
        Intent intent = new Intent(ctx, PopPointExMoneyActivityNew.class);
        intent.putExtra("usePoint", usePoint);
        intent.putExtra("maxPoint", maxPoint);
        intent.putExtra("maxMoney", maxMoney);
        ((Activity) ctx).startActivityForResult(intent, 17);
    }

    public static void openCheckoutLabel(Context ctx, ArrayList<SyncUserTicketTag> userTicketTagList, int target) {
        // The tag ArrayList goes through putExtra's Serializable overload, and target is echoed.
        // The reply uses request code 225.
        Intent intent = new Intent(ctx, PopCheckoutLabel.class);
        intent.putExtra("userTicketTagList", userTicketTagList);
        intent.putExtra("target", target);
        ((Activity) ctx).startActivityForResult(intent, 225);
    }

    public static void openCheckoutGuide(Context ctx) {
        // The checkout guide answers on request code 226.
        Intent intent = new Intent(ctx, CheckoutGuideActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 226);
    }

    public static void openIndustry(Context ctx) {
        // The industry screen answers on request code 227.
        Intent intent = new Intent(ctx, IndustryActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 227);
    }

    /**
     * Starts a caller-built Intent with request code 229.
     */
    public static void startForResult229(Context ctx, Intent i) {
        ((Activity) ctx).startActivityForResult(i, 229);
    }

    public static void openTyroPairTerminal(Context ctx, int args_type) {
        // args_type goes under a key with the same name; the terminal pairing screen answers on
        // request code 230.
        Intent intent = new Intent(ctx, TyroPairTerminalActivity.class);
        intent.putExtra("args_type", args_type);
        ((Activity) ctx).startActivityForResult(intent, 230);
    }

    public static void openPassProductInput(Context ctx, int defaultRefundTimes) {
        // defaultRefundTimes goes under "refundTimes" as the starting value; the reply uses
        // request code 231.
        Intent intent = new Intent(ctx, PopPassProductInputActivity.class);
        intent.putExtra("refundTimes", defaultRefundTimes);
        ((Activity) ctx).startActivityForResult(intent, 231);
    }

    public static void openPassProductExpiredOrUsed(Context ctx, int args_type, List<CheckedPassProduct> args_pass_products) {
        // This starts plainly with no reply. The list is cast to Serializable under
        // "passProducts", and the type goes under "passProductsType".
        Intent intent = new Intent(ctx, CustomerPassProductExpiredOrUsedActivity.class);
        intent.putExtra("passProductsType", args_type);
        intent.putExtra("passProducts", (Serializable) args_pass_products);
        ctx.startActivity(intent);
    }

    public static void openPassProductUsage(Context ctx, Long ticketUid, boolean showUseBtn) {
        Intent intent = new Intent(ctx, CustomerPassProductUsageActivity.class);
        // The boxed ticketUid is stored under the key "passProducts", the same key name the
        // expired/used screen uses for a list. Because it goes through the Serializable overload,
        // a null is stored as null. The reply uses request code 232.
        intent.putExtra("passProducts", ticketUid);
        intent.putExtra("showUseBtn", showUseBtn);
        ((Activity) ctx).startActivityForResult(intent, 232);
    }

    public static void openShoppingCardChoose(Context ctx, List<ShoppingCardCost> shoppingCardList, ShoppingCardCost shoppingCardSelect) {
        // The card list is cast to Serializable, and the current choice goes under
        // "shoppingCardSelect"; the reply uses request code 233.
        Intent intent = new Intent(ctx, PopShoppingCardChooseActivity.class);
        intent.putExtra("shoppingCardList", (Serializable) shoppingCardList);
        intent.putExtra("shoppingCardSelect", shoppingCardSelect);
        ((Activity) ctx).startActivityForResult(intent, 233);
    }

    public static void openMarkStartNum(Context ctx, String offset) {
        // The Intent comes from MarkStartNumActivity.createIntent, so the extra layout is set by
        // that factory; the reply uses request code 234.
        Intent intent = MarkStartNumActivity.createIntent(ctx, offset);
        ((Activity) ctx).startActivityForResult(intent, 234);
    }

    public static void openCustomerCouponInvalid(Context ctx) {
        // The invalid-coupon list starts plainly and returns no result.
        ctx.startActivity(new Intent(ctx, CustomerCouponInvalidActivity.class));
    }

    public static void openPointMallMain(Context ctx, BigDecimal point) {
        Intent intent = new Intent(ctx, PointMallMainActivity.class);
        // The customer's point balance goes under "point"; the point mall answers on request code
        // 235.
        intent.putExtra("point", point);
        ((Activity) ctx).startActivityForResult(intent, 235);
    }

    public static void openPointSearch(Context ctx, BigDecimal point, boolean editState) {
        Intent intent = new Intent(ctx, PointSearchActivity.class);
        intent.putExtra("point", point);
        // editState is stored under the key "productMode" next to the point balance; the reply
        // uses request code 236.
        intent.putExtra("productMode", editState);
        ((Activity) ctx).startActivityForResult(intent, 236);
    }

    public static void openBatchAddSelector(Context ctx, SdkProduct sdkProduct, int from) {
        // The product and from go to the batch-add selector; the reply uses request code 238.
        Intent intent = new Intent(ctx, PopBatchAddSelectorActivity.class);
        intent.putExtra("sdkProduct", sdkProduct);
        intent.putExtra("from", from);
        ((Activity) ctx).startActivityForResult(intent, 238);
    }

    public static void openBatchEditSelector(Context ctx, SdkProduct sdkProduct, int from) {
        // The product and from go to the batch-edit selector; the reply uses request code 239.
        Intent intent = new Intent(ctx, PopBatchEditSelectorActivity.class);
        intent.putExtra("sdkProduct", sdkProduct);
        intent.putExtra("from", from);
        ((Activity) ctx).startActivityForResult(intent, 239);
    }

    public static void openCheckBatchProduct(Context ctx, long productUid, int from) {
        // The primitive productUid and from go to the batch check screen; the reply uses request
        // code 240.
        Intent intent = new Intent(ctx, CheckBatchProductActivity.class);
        intent.putExtra("productUid", productUid);
        intent.putExtra("from", from);
        ((Activity) ctx).startActivityForResult(intent, 240);
    }

    public static void openBuyGiftPackage(Context ctx, SdkCustomer customer) {
        // The customer goes under "sdkCustomer"; the gift package purchase answers on request code
        // 241.
        Intent intent = new Intent(ctx, BuyGiftPackageActivity.class);
        intent.putExtra("sdkCustomer", customer);
        ((Activity) ctx).startActivityForResult(intent, 241);
    }

    public static void openGiftPackageDetail(Context ctx, SdkGiftPackage giftPackage) {
        Intent intent = new Intent(ctx, PopGiftPackageDetailActivity.class);
        // The package goes under the key "SdkGiftPackage", spelled like its class name; the reply
        // uses request code 242.
        intent.putExtra("SdkGiftPackage", giftPackage);
        ((Activity) ctx).startActivityForResult(intent, 242);
    }

    public static void openScaleSetting(Context ctx) {
        // Scale settings start plainly and return no result.
        ctx.startActivity(new Intent(ctx, ScaleSettingActivity.class));
    }

    public static void openSelfOrderGet(Context ctx) {
        // The self-order screen answers on request code 244.
        Intent intent = new Intent(ctx, SelfOrderGetActivity.class);
        ((Activity) ctx).startActivityForResult(intent, 244);
    }

    public static void openCheckAdjustAffirm(android.app.Fragment fragment) {
        // This takes a platform Fragment that must be attached, because getActivity() supplies the
        // Intent's context. The confirmation reply reaches the fragment on request code 245.
        fragment.startActivityForResult(new Intent(fragment.getActivity(), PopCheckAdjustAffirm.class), 245);
    }
}
