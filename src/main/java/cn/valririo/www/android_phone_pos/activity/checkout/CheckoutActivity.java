/*
 * Runs the checkout screen for the shared selling session in RamStatic.shared: it shows the
 * payable amount and lets the cashier change the amount, whole-order discount, coupons, points and
 * one or two payment methods through a keypad fragment. Keypad presses arrive as InputEvent bus
 * events in onKeyboardEvent, which passes them to handleInput and then recomputes firstPay,
 * secondPay and the change that updatePayUI draws. Anything that affects promotions calls
 * refreshSellingData, and onRerunPromotion reads back the recalculated sellingData.amount. An "OK"
 * input runs a chain of checks that may open another screen or dialog and then re-enter by posting
 * another "OK"; the ticket is submitted on a background thread once the chain passes.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.CheckoutKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.HangWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.InputDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.MessageDialog;
import cn.valririo.www.android_phone_pos.activity.customer.PopDeliveryChooseActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkAndMarkNoActivity;
import cn.valririo.www.android_phone_pos.activity.customer.PopRemarkInputActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.DeviceModeHelper;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.CheckoutCallback;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.customer.OnlinePayApi;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.AliPayProductItem;
import cn.valririo.www.mo.OuterCustomer;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.otto.DeviceEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.SaleEvent;
import cn.valririo.www.otto.TakeOutPayEvent;
import cn.valririo.www.service.net.EventService;
import cn.valririo.www.service.net.LogWriter;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkOnlinePayCancelResult;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkTicketDeliveryType;
import cn.valririo.www.vo.SdkTicketPayment;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.squareup.otto.Subscribe;

import deadline.statebutton.StateButton;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * Fields used below but not declared in this class, such as tag, handlerTags, resumed,
 * initialized, loading and restored, are inherited from BaseActivity.
 */
public class CheckoutActivity extends BaseActivity {
    /**
     * Both session references are set in initIntentData from RamStatic.shared; sellingData is
     * sellTicket.sellingData, so every write through sellingData changes the shared session that
     * recalculateDiscount works on.
     */
    private SellingManager sellTicket;
    private CheckoutSession sellingData;
    /**
     * Added into keyboard_fl in onCreate; lockPayViews and enablePayViews turn its keypad off and
     * on around submission.
     */
    private CheckoutKeyboardFragment keyboardFragment;
    /**
     * The order of its getSelectedPositions list decides which method is paid with firstPay (index
     * 0) and which with secondPay (index 1), both here and in submitTicket.
     */
    private PayMethodAdapter payMethodAdapter;
    /**
     * Built on the background thread in submitTicket; onLoadingEvent calls saveAndPrint on it when
     * the waitPay dialog reports callback code 1.
     */
    private TicketSession paymentRequest;
    /**
     * Holds the last loading dialog shown; the response handlers only post LoadingEvent updates
     * while it is non-null.
     */
    private LoadingDialog loadingDialog;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.original_amount_tv)
    TextView originalAmountTv;
    @Bind(R.id.discount_cursor)
    ImageView discountCursor;
    @Bind(R.id.discount_tv)
    TextView discountTv;
    @Bind(R.id.discount_ll)
    LinearLayout discountLl;
    @Bind(R.id.coupon_btn)
    TextView couponBtn;
    @Bind(R.id.coupon_tv)
    TextView couponTv;
    @Bind(R.id.coupon_ll)
    LinearLayout couponLl;
    @Bind(R.id.coupon_empty_ll)
    LinearLayout couponEmptyLl;
    @Bind(R.id.cancel_ib)
    ImageButton cancelIb;
    @Bind(R.id.coupon_discount_ll)
    LinearLayout couponDiscountLl;
    @Bind(R.id.point_dv)
    View pointDv;
    @Bind(R.id.point_ex_tv)
    TextView pointExTv;
    @Bind(R.id.point_ll)
    LinearLayout pointLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.number_tv)
    TextView numberTv;
    @Bind(R.id.outer_customer_tv)
    TextView outerCustomerTv;
    @Bind(R.id.amount_cursor)
    ImageView amountCursor;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.discount_dv)
    View discountDv;
    @Bind(R.id.coupon_discount_btn_ll)
    LinearLayout couponDiscountBtnLl;
    @Bind(R.id.discount_switch_btn)
    TextView discountSwitchBtn;
    @Bind(R.id.discount_switch_empty_ll)
    LinearLayout discountSwitchEmptyLl;
    @Bind(R.id.combine_pay_ll)
    LinearLayout combinePayLl;
    @Bind(R.id.pay_type_dv)
    View payTypeDv;
    @Bind(R.id.amount_ll)
    LinearLayout amountLl;
    @Bind(R.id.amount_symbol_tv)
    TextView amountSymbolTv;
    @Bind(R.id.real_take_ll)
    LinearLayout realTakeLl;
    @Bind(R.id.real_take_cursor)
    ImageView realTakeCursor;
    @Bind(R.id.real_take_str_tv)
    TextView realTakeStrTv;
    @Bind(R.id.real_take_symbol_tv)
    TextView realTakeSymbolTv;
    @Bind(R.id.real_take_tv)
    TextView realTakeTv;
    @Bind(R.id.second_pay_ll)
    LinearLayout secondPayLl;
    @Bind(R.id.second_pay_cursor)
    ImageView secondPayCursor;
    @Bind(R.id.second_str_tv)
    TextView secondStrTv;
    @Bind(R.id.second_pay_symbol_tv)
    TextView secondPaySymbolTv;
    @Bind(R.id.second_pay_tv)
    TextView secondPayTv;
    @Bind(R.id.change_dv)
    View changeDv;
    @Bind(R.id.change_ll)
    LinearLayout changeLl;
    @Bind(R.id.change_symbol_tv)
    TextView changeSymbolTv;
    @Bind(R.id.change_tv)
    TextView changeTv;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.check_cb)
    ImageView checkIv;
    @Bind(R.id.print_ll)
    LinearLayout printLl;
    @Bind(R.id.print_cb)
    ImageView printCb;
    @Bind(R.id.print_tv)
    TextView printTv;
    @Bind(R.id.pay_method_rv)
    RecyclerView payMethodRv;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.right_sb)
    StateButton right_sb;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.ex_money_cursor)
    ImageView exMoneyCursor;
    @Bind(R.id.ex_money_symbol_tv)
    TextView exMoneySymbolTv;
    @Bind(R.id.ex_money_tv)
    TextView exMoneyTv;
    @Bind(R.id.ex_point_tv)
    TextView exPointTv;
    @Bind(R.id.reverse_tv)
    TextView reverseTv;
    @Bind(R.id.delivery_type_tv)
    TextView deliveryTypeTv;
    /**
     * Set in calculateDiscountAmount: the part of the basket that no whole-order discount may
     * touch, such as discount-disabled products and non-discountable tag prices.
     */
    private BigDecimal cannotDiscountAmount = BigDecimal.ZERO;
    /**
     * sellingData.amount minus cannotDiscountAmount. When it is zero, handleInput refuses amount
     * and discount input, which also keeps the INPUT_AMOUNT branch from dividing by zero.
     */
    private BigDecimal canDiscountAmount = BigDecimal.ZERO;
    /**
     * Basket total when the screen opened, reset to discountAmount after a customer change;
     * updatePayUI shows it struck through whenever it differs from discountAmount.
     */
    private BigDecimal originalAmount;
    /**
     * Payable amount after promotions, rounded by roundDiscountAmount.
     */
    private BigDecimal discountAmount;
    /**
     * Whole-order discount in percent; 100 means no discount. Negative values arise when the typed
     * amount is below cannotDiscountAmount and are refused on OK.
     */
    private BigDecimal discount = NumberUtils.HUNDRED;
    /**
     * Amounts for the first and second selected payment methods; secondPay stays zero unless
     * combined payment has two methods selected.
     */
    private BigDecimal firstPay;
    private BigDecimal secondPay = BigDecimal.ZERO;
    /**
     * Amount still due; the shown code sets it to a copy of discountAmount on entry and after each
     * recalculation, and every pay split and change is measured against it.
     */
    private BigDecimal payAfterPointEx = BigDecimal.ZERO;
    private List<SdkCustomerPayMethod> payMethods = new ArrayList<>(10);
    private BigDecimal autoPayAmount;
    /**
     * True when the session's sellMode is 2; it picks the title, the payment method list, and
     * skips the member balance requirement.
     */
    private boolean isReturn;
    /**
     * Limits taken from the logged-in cashier in onCreate; after an AuthDialog approval they are
     * replaced by the approving cashier's limits before OK is replayed.
     */
    private Integer lowestDiscount;
    private BigDecimal lowestPrice;
    /**
     * Money the member's shopping cards can cover, added to the member balance in
     * checkBalanceEnough; recomputed after each recalculation when the member has cards.
     */
    private BigDecimal equivalentShoppingCardMoney = BigDecimal.ZERO;
    /**
     * Clones of the session's restaurant tables, so changes made by TicketSession do not write
     * back into the session's own list.
     */
    private List<SdkRestaurantTable> restaurantTables = new ArrayList<>();
    /**
     * Deep copies of the basket products taken in submitTicket before the background thread
     * starts.
     */
    private List<Product> originalProducts;

    private BigDecimal maxPoint = BigDecimal.ZERO;
    /**
     * Set just before submitTicket. From then on OK and the back title button either finish the
     * screen or only record clickedOk; it is cleared only when the waitPay dialog reports callback
     * code 2.
     */
    private boolean paymentLocked = false;
    /**
     * finishOnOk is set by finishPayment; clickedOk records an OK or back press made before that.
     * finishPayment closes at once when clickedOk is already true, otherwise the next OK or back
     * press closes.
     */
    private boolean finishOnOk;
    private boolean clickedOk;
    private boolean couponsApplied = false;
    /**
     * Once set, the OK chain stops launching online payment, and onKeyboardEvent accepts the
     * replayed OK even while the activity is not resumed.
     */
    private boolean onlinePayConfirmedFlag = false;
    /**
     * Chooses in resetPayState whether the recalculation goes through resetCoupon or straight to
     * refreshSellingData.
     */
    private boolean couponPending = false;
    /**
     * True means the mark number needs no more input. It starts true when the print-receipt
     * setting is off and becomes true after the remark and mark number screen returns.
     */
    private boolean markNoPending = !SettingsLoader.isPrintReceipt;
    /**
     * True means the remark needs no more input. It starts true when the weight-label setting is
     * off and becomes true after a remark screen returns; OK submits only when both flags are
     * true.
     */
    private boolean remarkPending = !SettingsLoader.isWeightLabel;
    /**
     * Set after a member is chosen or the member detail screen returns; onRerunPromotion then
     * redoes the pay method selection and resets originalAmount.
     */
    private boolean customerChanged = false;
    /**
     * Starts from RamStatic.hasAuth for a fixed permission id and gates amount and discount
     * editing; becomes true after a successful AuthDialog for the same id.
     */
    private boolean authorized = RamStatic.hasAuth(1356752344715408820L);
    private boolean pendingFlagK = false;
    /**
     * Set by a Runnable posted to payMethodRv in onCreate, so it turns true only after the first
     * layout pass; taps, hardware keys and recalculation results are ignored until then.
     */
    private boolean viewReady = false;
    /**
     * Set false in onCreate when a member is logged in, so the keypad is ignored until
     * initPointAndPayMethod has clicked the member payment method.
     */
    private boolean hasInitCustomerPay = true;
    /**
     * Coupons still to redeem; the OK chain sends the first one to the server and each success
     * removes it and sends the next.
     */
    private List<CustomerPromotionCoupon> promotionCoupons;
    /**
     * Existing comment: ticket delivery type. Null means none; the picker result may set it back
     * to null.
     */
    private SdkTicketDeliveryType sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.NULL.getSdkTicketDeliveryType();//单据配送方式
    /**
     * Points chosen on the point screen; both sellingData.roundingAdjust and sellingData.payPoint
     * are set from it.
     */
    private float usedPoint;
    /**
     * Chosen on each OK pass; startOnlinePay does nothing while onlinePayMethod is null.
     */
    private SdkCustomerPayMethod onlinePayMethod = null;
    private BigDecimal onlinePayAmount = BigDecimal.ZERO;

    /**
     * Set by selectViews; handleInput edits this view's text, whatever inputType is.
     */
    private TextView currentInputView;
    private ImageView currentCursor;

    private boolean isFromTakeout;//是否是从外卖的网络流程过来的
    /**
     * When non-empty, initTicketUid derives the ticket uid from it instead of a timestamp.
     */
    private String webOrderNo;//外部单号
    private String sourceRemark;
    private String reservationTime;
    private int stockFlowType;
    private String warehouseUserName;
    private long warehouseUserId;
    private String orderSource;
    private BigDecimal shippingFee;
    private String localOrderNo;
    private String remarks;
    private OuterCustomer outerCustomer;
    private List<SdkGuider> guiders;
    private final int INPUT_AMOUNT = 0;
    private final int INPUT_DISCOUNT = 1;
    private final int INPUT_COUPON = 2;
    private final int INPUT_FIRST_PAY = 3;
    private final int INPUT_SECOND_PAY = 4;
    private final int INPUT_CHANGE = 5;
    /**
     * Matches none of the branches in onKeyboardEvent, so updatePayUI rewrites all four pay fields
     * instead of skipping the one being typed.
     */
    private final int INPUT_AUTO_PAY = 6;//不能用于输入
    private int inputType = INPUT_FIRST_PAY;
    /**
     * When true, the next key first empties the field and starts the cursor animation, so typing
     * replaces the shown value.
     */
    private boolean firstInput = true;

    public final int NO_INDEX = -1;
    public final int FIRST_INDEX = 0;
    public final int SECOND_INDEX = 1;

    /**
     * Existing comment: 0 is credit (quota) payment, 1 is point redemption. After a customer
     * change onRerunPromotion opens the point screen when it is 1 and then sets it to -1.
     */
    private int customerTargetType = 0;//0是额度支付，1是积分抵现
    /**
     * Payment returned by the device payment screen; when non-null, submitTicket sends it as the
     * only payment.
     */
    private SdkTicketPayment lastPayment = null;
    private String markNo;
    /**
     * Result code from the device payment, copied into the ticket; reset to 0 each time the pay
     * method selection changes.
     */
    private int sentMode = 0;
    private boolean useFixedSnFlag = false;
    /**
     * Code returned by the scan screen and sent with the online payment request.
     */
    private String qrCode;
    /**
     * Overrides for the ticket payment, set only on one device model from the first third-party
     * payment.
     */
    private int payCode;
    private String payName;
    private List<SdkThirdPartyPayment> thirdPayments;
    /**
     * Set to 1 before the card-number payment request and sent with the ticket; reset to 0 after
     * checkout and on any failed response.
     */
    private int prePay = 0;

    /**
     * Member discount rate, from the member's category when present, else the member's own;
     * restored into the session whenever the member discount is enabled.
     */
    private BigDecimal customerDiscountRate = NumberUtils.HUNDRED;
    private NetWarningDialog networkErrorDialog;
    /**
     * While shown, a successful online pay response dismisses it and replays OK as confirmed.
     */
    private InputDialogFragment forceCompleteDialog;
    /**
     * Set when the member payment method is picked online without combined payment or surcharge;
     * onRerunPromotion then runs checkCustomerBalance after the recalculation.
     */
    private boolean pendingBalanceCheck = false;
    /**
     * Makes onRerunPromotion only refill the pay fields, used when a pay method change altered the
     * member discount.
     */
    private boolean needRefreshSelling = false;
    /**
     * creditAllowed is set by checkBalanceEnough when the member may go on credit;
     * creditConfirmed, once set, skips the balance check on later OK passes.
     */
    private boolean creditConfirmed = false;
    private boolean creditAllowed = false;

    /**
     * Views highlighted by selectViews, cleared on the next selection.
     */
    private List<View> selectedViews = new ArrayList<>(2);
    /**
     * Set by the right title button; the next recalculation result finishes the screen with result
     * code 1.
     */
    private boolean finishAfterRerun;
    /**
     * The first OK that needs a balance check re-fetches the member from the server; the response
     * clears this so the replayed OK goes on to the check itself.
     */
    private boolean searchCustomerNeeded = true;
    /**
     * Password prompt flags; the result for request 43 clears both and replays OK.
     */
    private boolean needCustomerAuth = false;
    private boolean needPhoneCheck = true;
    /**
     * Cleared after the device payment result so the replayed OK does not launch the device
     * payment again.
     */
    private boolean needOnlinePayCheck = true;
    /**
     * Makes the next onRerunPromotion switch to INPUT_AUTO_PAY, redraw every pay field and move
     * focus back to the first pay field.
     */
    private boolean pointUpdated = false;
    /**
     * Set when the cashier asks to wait for the network in the error dialog; onDeviceChange uses
     * it and netErrorTime to retry or give up.
     */
    private boolean netErrorShown = false;
    private long netErrorTime = 0L;
    private boolean rerunPending = false;

    /**
     * Seeds the guider list with the guider already set on the shared session, so the guider
     * button starts activated.
     */
    public CheckoutActivity() {
        if (RamStatic.shared != null && RamStatic.shared.sellingData != null && RamStatic.shared.sellingData.guider != null) {
            guiders = new ArrayList<>();
            guiders.add(RamStatic.shared.sellingData.guider);
        }
    }

    @OnClick({R.id.amount_ll, R.id.coupon_btn, R.id.discount_switch_btn, R.id.real_take_ll, R.id.second_pay_ll,
            R.id.point_ex_tv, R.id.remark_tv, R.id.guider_tv, R.id.cancel_ib, R.id.number_tv, R.id.discount_ll,
            R.id.coupon_ll, R.id.point_ll, R.id.print_ll, R.id.delivery_type_tv, R.id.coupon_empty_ll,
            R.id.discount_switch_empty_ll, R.id.outer_customer_tv})
    public void onClick(View v) {
        // Taps are dropped before the first layout pass and during a promotion recalculation, so
        // no field changes while amounts are stale.
        if (!viewReady || SellingManager.recalculating) {
            return;
        }
        switch (v.getId()) {
            case R.id.discount_switch_btn:
                switchDiscount();
                break;
            case R.id.discount_switch_empty_ll:
                switchDiscount();
                break;
            case R.id.amount_ll:
                // Without permission the AuthDialog callback sets authorized and re-clicks
                // amountLl, so this same case runs again and selects the amount field.
                if (authorized) {
                    inputType = INPUT_AMOUNT;
                    selectViews(amountTv, amountCursor);
                } else {
                    AuthDialog authDialog = AuthDialog.newInstance(1356752344715408820L);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            authorized = true;
                            amountLl.performClick();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialog.showFromActivity(this);
                }
                break;
            case R.id.real_take_ll:
                // Selecting a field only moves keypad focus; its value is parsed again on the next
                // key in onKeyboardEvent.
                inputType = INPUT_FIRST_PAY;
                selectViews(realTakeTv, realTakeCursor);
                break;
            case R.id.second_pay_ll:
                inputType = INPUT_SECOND_PAY;
                selectViews(secondPayTv, secondPayCursor);
                break;
            case R.id.discount_ll:
                inputType = INPUT_DISCOUNT;
                selectViews(discountTv, discountCursor);
                break;
            case R.id.coupon_btn:
                ActivityLauncher.openCustomerCouponSelect(this, false, null);
                break;
            case R.id.coupon_empty_ll:
                ActivityLauncher.openCustomerCouponSelect(this, false, null);
                break;
            case R.id.coupon_ll:
                ActivityLauncher.openCustomerCouponSelect(this, false, null);
                break;
            case R.id.cancel_ib:
                // Returns to plain payment input and drops both the manual discount and any
                // coupons, which triggers a recalculation.
                resetToDiscountInput();
                break;
            case R.id.point_ll:
            case R.id.point_ex_tv:
                // Without a member, a member must be picked first; customerTargetType 1 makes
                // onRerunPromotion come back to this click after the recalculation. With a member,
                // the point screen gets the points already used, the member's points and the
                // current payable amount.
                if (sellingData.loginMember == null) {
                    customerTargetType = 1;
                    ActivityLauncher.openCustomerSearch(this);
                } else {
                    ActivityLauncher.openPointExMoney(this, usedPoint, sellingData.loginMember.getPoint(), discountAmount);
                }
                break;
            case R.id.guider_tv:
                showGuiderChoose();
                break;
            case R.id.number_tv:
                // Type 1 is also sent by the OK chain when only the mark number is missing;
                // request 1030 updates remark and mark number without replaying OK.
                openRemarkAndMarkNo(1030, 1);
                break;
            case R.id.outer_customer_tv:
                ActivityLauncher.openOuterCustomer(this, outerCustomer);
                break;
            case R.id.remark_tv:
                openRemarkInput(42);
                break;
            case R.id.print_ll:
                // The toggle is read in submitTicket and saved back to the settings when it
                // differs from the stored value.
                printLl.setActivated(!printLl.isActivated());
                break;
            case R.id.delivery_type_tv: {
                Intent deliveryIntent = new Intent(this, PopDeliveryChooseActivity.class);
                // Passes the current delivery type so the picker can show it as chosen; a null
                // type is not passed.
                if (sdkTicketDeliveryType != null) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("deliveryType", sdkTicketDeliveryType);
                    deliveryIntent.putExtras(bundle);
                }
                ActivityLauncher.startForResult78(this, deliveryIntent);
                break;
            }
            default:
                break;
        }
    }

    /**
     * Shows the discount row in place of the coupon and discount buttons. Without permission, a
     * successful AuthDialog calls onClick with discountSwitchBtn, which returns here with
     * authorized true.
     */
    private void switchDiscount() {
        if (authorized) {
            inputType = INPUT_DISCOUNT;
            couponDiscountBtnLl.setVisibility(View.GONE);
            couponDiscountLl.setVisibility(View.VISIBLE);
            couponLl.setVisibility(View.GONE);
            discountDv.setVisibility(View.VISIBLE);
            discountLl.setVisibility(View.VISIBLE);
            cancelIb.setVisibility(View.VISIBLE);
            selectViews(discountTv, discountCursor);
        } else {
            AuthDialog authDialog = AuthDialog.newInstance(1356752344715408820L);
            authDialog.setCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier cashier) {
                    authorized = true;
                    onClick(discountSwitchBtn);
                }

                @Override
                public void onCancel() {
                }
            });
            authDialog.showFromActivity(this);
        }
    }

    /**
     * Coupons and the manual discount share one area: this shows the coupon row and hides the
     * discount row.
     */
    private void showCouponLayout() {
        couponDiscountBtnLl.setVisibility(View.GONE);
        couponDiscountLl.setVisibility(View.VISIBLE);

        discountLl.setVisibility(View.GONE);//隐藏折扣
        discountDv.setVisibility(View.VISIBLE);
        couponLl.setVisibility(View.VISIBLE);
        cancelIb.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Point screen result: zero points hides the point row, any value is written to
        // roundingAdjust and payPoint, and pointUpdated makes the next recalculation redraw every
        // pay field.
        if (requestCode == 17) {
            if (resultCode == RESULT_OK) {
                usedPoint = intent.getFloatExtra("usePoint", 0.0F);
                if (usedPoint > 0.0F) {
                    pointExTv.setText(R.string.point_has_ex);
                    pointExTv.setActivated(true);

                    pointDv.setVisibility(View.VISIBLE);
                    pointLl.setVisibility(View.VISIBLE);
                    exPointTv.setText(getString(R.string.point_ex, NumberUtils.formatOneDecimal(usedPoint)));
                    // Shows the money applied from points as held in the session before the
                    // recalculation below runs.
                    exMoneyTv.setText(NumberUtils.formatMoney(RamStatic.shared.sellingData.appliedMoneyFromCustomerPoint));
                } else {
                    pointExTv.setText(R.string.use_point);
                    pointExTv.setActivated(false);

                    pointDv.setVisibility(View.GONE);
                    pointLl.setVisibility(View.GONE);
                }
                sellingData.roundingAdjust = new BigDecimal(String.valueOf(usedPoint));
                sellingData.payPoint = new BigDecimal(String.valueOf(usedPoint));//使用积分抵现
                sellingData.usePointEx = 1;
                pointUpdated = true;
                refreshSellingData();
            }
        } else if (requestCode == 43) {
            // Clears both the password and the phone check and replays OK so the chain continues
            // past those prompts.
            if (resultCode == RESULT_OK) {
                needCustomerAuth = false;
                needPhoneCheck = false;
                handleInput("OK");
            }
        } else if (requestCode == 201) {
            // Coupon picker result. With coupons, payPoint is zeroed so points and coupons are not
            // used together; with none, the coupon layout is reset only if its cancel button is
            // showing.
            if (RESULT_OK == resultCode) {
                promotionCoupons = sellingData.promotionCoupons;
                inputType = INPUT_AUTO_PAY;
                if (ListUtil.isNotEmpty(promotionCoupons)) {
                    sellingData.payPoint = BigDecimal.ZERO;
                    updateCouponUI();
                    refreshSellingData();
                } else {//取消使用优惠券
                    if (cancelIb.getVisibility() == View.VISIBLE) {
                        resetToDiscountInput();
                    }
                    updateCouponUI();
                    refreshSellingData();
                }
            } else {
                // Picker cancelled: the layout is reset only when no coupons are left.
                if (ListUtil.isEmpty(promotionCoupons)) {
                    if (cancelIb.getVisibility() == View.VISIBLE) {
                        resetToDiscountInput();
                    }
                    updateCouponUI();
                }
            }
        } else if (requestCode == 27) {
            // A member was chosen: the password requirement is re-evaluated, the member is read
            // from the shared session, and its discount rate is stored before recalculating.
            if (resultCode == RESULT_OK) {
                checkCustomerPayAuth();
                updateCouponUI();
                sellingData.loginMember = RamStatic.shared.sellingData.loginMember;
                setCustomerDiscount(sellingData.loginMember);
                customerChanged = true;
                refreshSellingData();
            }
        } else if (requestCode == 28) {
            // Handled for any result code, so returning from the member detail screen always
            // re-reads coupons and recalculates.
            updateCouponUI();

            customerChanged = true;
            refreshSellingData();
        } else if (requestCode == 42 || requestCode == 1056) {
            // Remark only; request 1056 comes from the OK chain, so OK is replayed to resume it.
            if (resultCode == RESULT_OK) {
                remarks = intent.getStringExtra("remark");
                if (!StringUtils.isNullOrEmpty(remarks)) {
                    remarkTv.setActivated(true);
                } else {
                    remarkTv.setActivated(false);
                }
                remarkPending = true;
                if (requestCode == 1056) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            InputEvent eventSync = new InputEvent();
                            eventSync.setData("OK");
                            onKeyboardEvent(eventSync);
                        }
                    });
                }
            }
        } else if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                guiders = (List<SdkGuider>) intent.getSerializableExtra("sdkGuiders");
                if (ListUtil.isNotEmpty(guiders)) {
                    guiderTv.setActivated(true);
                } else {
                    guiderTv.setActivated(false);
                }
            }
        } else if (requestCode == 1030 || requestCode == 1058) {
            // Requests 1030 and 1058 both set remark and mark number and mark both as given; 1058
            // comes from the OK chain and resumes it through a post on keyboardFl.
            if (resultCode == RESULT_OK) {
                remarks = intent.getStringExtra("intent_remark");
                markNo = intent.getStringExtra("intent_markno");

                if (!StringUtils.isNullOrEmpty(remarks)) {
                    remarkTv.setActivated(true);
                } else {
                    remarkTv.setActivated(false);
                }

                markNoPending = true;
                remarkPending = true;

                if (requestCode == 1058) {
                    keyboardFl.post(new Runnable() {
                        @Override
                        public void run() {
                            InputEvent eventSync = new InputEvent();
                            eventSync.setData("OK");
                            onKeyboardEvent(eventSync);
                        }
                    });
                }
            }
        } else if (requestCode == 174) {
            if (resultCode == RESULT_OK) {
                // A null outer customer deactivates the button; the mobile number is added to the
                // remark in submitTicket.
                outerCustomer = (OuterCustomer) intent.getSerializableExtra("OUT_CUSTOMER");
                if (outerCustomer != null) {
                    outerCustomerTv.setActivated(true);
                } else {
                    outerCustomerTv.setActivated(false);
                }
            }
        } else if (requestCode == 58) {
            // Scan result: the code is kept for the request and the online payment starts with a
            // countdown of 10.
            if (resultCode == RESULT_OK) {
                qrCode = intent.getStringExtra("qrCode");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startOnlinePay(10);
                    }
                });
            }
        } else if (requestCode == 16841 && intent != null) {
            // Device payment result. A non-zero result code with OK still records the payment,
            // after showing its error or an unconfirmed warning.
            Logger.debug("resultCode = " + resultCode);
            PaymentResult payResult = (PaymentResult) intent.getSerializableExtra("payResultData");
            sentMode = payResult.getResultCode();
            if (resultCode == RESULT_OK) {
                if (sentMode == 0) {
                    sendCode(R.string.pay_success);
                } else {
                    String errorMsg = payResult.getErrorMsg();
                    if (errorMsg != null) {
                        sendMessage(errorMsg);
                    } else {
                        showMessage(getString(R.string.order_pay_unconfirm_warning));
                    }
                }
                // Records the device payment for submitTicket and replays OK; needOnlinePayCheck
                // false keeps the chain from starting the device payment again.
                lastPayment = (SdkTicketPayment) intent.getSerializableExtra("pay_type");
                needOnlinePayCheck = false;
                thirdPayments = payResult.getThirdPartyPayments();
                if (ListUtil.isNotEmpty(thirdPayments)) {
                    if ("WPOS-MINI".equals(Build.MODEL)) {
                        payCode = thirdPayments.get(0).getPayCode();
                        payName = thirdPayments.get(0).getPayName();
                    }
                    // The first third-party serial is appended to the remark, for example remark
                    // "note" with serial "123" becomes "note(123)", or just "123" when there was
                    // no remark.
                    String thirdPaySn = thirdPayments.get(0).getSn();
                    Logger.log("chl", "thirdPaySn >>> " + thirdPaySn);
                    remarks = remarks == null ? thirdPaySn : remarks + "(" + thirdPaySn + ")";
                }
                onlinePayConfirmedFlag = true;
                handleInput("OK");
            } else {
                // A failed device payment gets a new external order uid, so the next attempt does
                // not reuse the failed order id.
                sendMessage(payResult.getErrorMsg());
                RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
            }
        } else if (requestCode == 78) {
            if (intent != null) {
                // Any returned intent replaces the delivery type, including with null, which
                // deactivates the button.
                sdkTicketDeliveryType = (SdkTicketDeliveryType) intent.getSerializableExtra("deliveryType");
                Logger.log("chl", "deliveryType = " + (sdkTicketDeliveryType == null ? null : sdkTicketDeliveryType.getName()));
                if (sdkTicketDeliveryType == null) {
                    deliveryTypeTv.setActivated(false);
                } else {
                    deliveryTypeTv.setActivated(true);
                }
            }
        } else if (requestCode == 141) {
            if (resultCode == RESULT_OK) {
                // Card number result: charges firstPay to the first selected method through the
                // scan-pay call under the generalCodeCheckRequest tag, which onHttpRespond and
                // onLoadingEvent treat like an online payment. prePay 1 is sent with the ticket.
                String cardNo = intent.getStringExtra("card_no");
                Logger.log("chl", ">>>>>>>>>>" + cardNo + " -------- " + prePay);
                prePay = 1;
                SdkCustomerPayMethod customerPayMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(0));
                String requestTag = tag + "generalCodeCheckRequest";
                OnlinePayApi.posScanClientPay(RamStatic.shared.externalOrderUid, firstPay, customerPayMethod.getName(), cardNo, requestTag, ApiRequest.defaultRetryPolicy());
                addHandlerTag(requestTag);
                loadingDialog = LoadingDialog.newInstanceWithCount(requestTag, ViewHelper.getString(R.string.online_pay_ing), 3, 10);
                loadingDialog.showFromActivity(this);
            }
        }
    }

    /**
     * Offered when the member payment method is the first in the list and no member is logged in.
     * Cancel writes false to the no-longer-prompt setting; cancel, dismiss and the middle button
     * all click the second method when there is one; OK opens member search for credit payment.
     */
    private void showCustomerSettingDialog() {
        HangWarningDialog hangDialog = HangWarningDialog.newInstanceByMsgResId(R.string.customer_setting_desc);
        hangDialog.setCancelText(getString(R.string.no_longer_prompt));
        hangDialog.setMiddleText(getString(R.string.use_other_pay));
        hangDialog.setOkText(getString(R.string.set_now));
        hangDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
                SettingsStore.setNoLongerPrompt(false);
                if (payMethods.size() > 1) {
                    payMethodRv.findViewHolderForAdapterPosition(1).itemView.performClick();
                }
            }

            @Override
            public void onResult(Intent data) {
                customerTargetType = 0;
                ActivityLauncher.openCustomerSearch(CheckoutActivity.this);
            }

            @Override
            public void onDismissed() {
                if (payMethods.size() > 1) {
                    payMethodRv.findViewHolderForAdapterPosition(1).itemView.performClick();
                }
            }
        });
        // Second callback for the middle button, set separately from the DialogCallback above.
        hangDialog.setCallback(new HangWarningDialog.MiddleClickListener() {
            @Override
            public void onMiddleClick() {
                if (payMethods.size() > 1) {
                    payMethodRv.findViewHolderForAdapterPosition(1).itemView.performClick();
                }
            }
        });
        hangDialog.showFromActivity(this);
    }

    private void openRemarkInput(int requestCode) {
        Intent it = new Intent(CheckoutActivity.this, PopRemarkInputActivity.class);
        it.putExtra("remark", remarks);
        startActivityForResult(it, requestCode);
    }

    /**
     * Type 0 asks for remark and mark number, type 1 is sent when only the mark number is needed,
     * as from the number button and the OK chain.
     */
    private void openRemarkAndMarkNo(int requestCode, int type) {
        Intent it = new Intent(this, PopRemarkAndMarkNoActivity.class);
        it.putExtra("intent_type", type).putExtra("intent_remark", remarks).putExtra("intent_markno", markNo);
        startActivityForResult(it, requestCode);
    }

    private void openCustomerDetail() {
        Intent intent = new Intent(this, CustomerDetailActivityNew.class);
        intent.putExtra("target", 1);
        // Opened from the balance dialogs; its result is handled as request 28, whatever the
        // result code.
        ActivityLauncher.startForResult28(this, intent);
    }

    private void initPayMethods() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        payMethodRv.setLayoutManager(layoutManager);
        payMethodRv.setHasFixedSize(true);
        // The list depends on return mode and takeout origin, so isReturn and isFromTakeout must
        // be set before this runs.
        payMethods = RamStatic.getPayMethods(isReturn, isFromTakeout);
        payMethodAdapter = new PayMethodAdapter(payMethods, new PayMethodAdapter.SelectionCallback() {
            // 选择前已选中的支付方式数量
            private int lastSelectedCount = 1;

            @Override
            public boolean onBeforeSelect(int position) {
                // Resets the device result code so it does not carry over to a newly chosen
                // method.
                sentMode = 0;
                // Member checks apply only in function modes 0 and 1. Picking the method with code
                // 2 without a member opens member search, or the setting dialog when it is the
                // first method and the prompt is on.
                if (SettingsLoader.funMode == 0 || SettingsLoader.funMode == 1) {
                    lastSelectedCount = payMethodAdapter.getSelectedPositions().size();
                    pendingBalanceCheck = false;
                    if (payMethods.get(position).getCode() == 2) {
                        if (sellingData.loginMember == null) {
                            if (position == 0 && SettingsStore.isPromptCustomerSetting()) {
                                showCustomerSettingDialog();
                            } else {
                                customerTargetType = 0;
                                ActivityLauncher.openCustomerSearch(CheckoutActivity.this);
                            }
                        } else if (!RamStatic.isOfflineMode() && !combinePayLl.isActivated()
                                && !payMethods.get(position).hasSurcharge()) {
                            // The balance is checked after the recalculation, not here, because
                            // the amount may still change with the member discount.
                            pendingBalanceCheck = true;
                        }
                    }
                }
                // Always allows the selection; the checks only start side flows.
                return true;
            }

            @Override
            public boolean onAfterSelect(int position) {
                // Combined mode with one method: a "0" key sent as second pay makes
                // onKeyboardEvent, which sees one selection, set secondPay to zero and firstPay to
                // the whole amount due; focus then returns to the first field.
                if (combinePayLl.isActivated()) {
                    List<Integer> selectedPositions = payMethodAdapter.getSelectedPositions();
                    if (selectedPositions.size() == 1) {
                        SdkCustomerPayMethod payMethod = payMethods.get(selectedPositions.get(0));
                        realTakeStrTv.setText(payMethod.getDisplayName());
                        inputType = INPUT_SECOND_PAY;
                        firstInput = true;
                        InputEvent inputEvent = new InputEvent();
                        inputEvent.setType(4);
                        inputEvent.setData("0");
                        onKeyboardEvent(inputEvent);
                        secondPayLl.setVisibility(View.GONE);
                        realTakeLl.performClick();
                    } else if (selectedPositions.size() == 2) {
                        SdkCustomerPayMethod payMethod1 = payMethods.get(selectedPositions.get(0));
                        realTakeStrTv.setText(payMethod1.getDisplayName());
                        SdkCustomerPayMethod payMethod2 = payMethods.get(selectedPositions.get(1));
                        secondStrTv.setText(payMethod2.getDisplayName());
                        secondPayLl.setVisibility(View.VISIBLE);
                        // Two selected before and after means one method replaced another, so the
                        // amounts swap to follow the new order.
                        if (lastSelectedCount == 2) {
                            BigDecimal temp = firstPay.add(BigDecimal.ZERO);
                            firstPay = secondPay;
                            secondPay = temp;
                        }
                        BigDecimal change = NumberUtils.parseOrZero(changeTv.getText().toString());
                        // A shortfall moves to the second method: due 100 with firstPay 60 shows
                        // change -40, so secondPay becomes 40.
                        if (change.signum() == -1) {
                            secondPay = change.abs();
                            updatePayUI();
                        } else if (payMethod1.getCode() == 1) {
                            firstPay = BigDecimal.ZERO;
                            secondPay = payAfterPointEx.add(BigDecimal.ZERO);
                            inputType = INPUT_AUTO_PAY;
                            updatePayUI();
                            realTakeLl.performClick();
                        } else if (payMethod2.getCode() == 1) {
                            firstPay = payAfterPointEx.add(BigDecimal.ZERO);
                            secondPay = BigDecimal.ZERO;
                            inputType = INPUT_AUTO_PAY;
                            updatePayUI();
                            secondPayLl.performClick();
                        } else {
                            Logger.debug("firstPay = " + firstPay + ", payAfterPointEx = " + payAfterPointEx);
                            // Neither is code 1: the first keeps its amount up to the due and the
                            // second takes the rest, e.g. due 100, firstPay 30 gives secondPay 70;
                            // firstPay 120 becomes 100 and secondPay 0.
                            if (firstPay.compareTo(payAfterPointEx) > 0) {
                                firstPay = payAfterPointEx.add(BigDecimal.ZERO);
                                secondPay = BigDecimal.ZERO;
                            } else {
                                secondPay = payAfterPointEx.subtract(firstPay);
                            }
                            Logger.debug("secondPay = " + secondPay);
                            inputType = INPUT_AUTO_PAY;
                            updatePayUI();
                            secondPayLl.performClick();
                        }
                    }
                    // The member discount may depend on which methods are chosen, so a
                    // recalculation runs with needRefreshSelling, which makes onRerunPromotion
                    // only refill the pay fields.
                    if (updateCustomerDiscount()) {
                        needRefreshSelling = true;
                        refreshSellingData();
                    }
                } else {
                    // Single mode: the whole amount due goes to the chosen method and the change
                    // is reset to 0.
                    firstPay = payAfterPointEx.add(BigDecimal.ZERO);
                    Logger.debug("payAfterPointEx = " + payAfterPointEx);
                    secondPay = BigDecimal.ZERO;
                    realTakeTv.setText(NumberUtils.formatMoney(payAfterPointEx));
                    changeTv.setText("0");
                    SdkCustomerPayMethod payMethod = payMethods.get(position);
                    realTakeStrTv.setText(payMethod.getDisplayName());
                    if (updateCustomerDiscount()) {
                        needRefreshSelling = true;
                        refreshSellingData();
                    }
                }
                return true;
            }
        });
        payMethodAdapter.setListener(new PayMethodAdapter.PayMethodListener() {
            @Override
            public void onSpecialMethodSelected() {
                Logger.debug("onlinePayEnter");
                // Combined payment is disabled while a special method is selected and enabled
                // again for a plain one.
                combinePayLl.setEnabled(false);
            }

            @Override
            public void onPlainMethodSelected() {
                Logger.debug("onlinePayExit");
                combinePayLl.setEnabled(true);
            }
        });
        payMethodRv.setAdapter(payMethodAdapter);
        com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration divider = new com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration.Builder(this).margin(5, 5).colorResId(R.color.checkout_pay_type_divider).size(1).build();
        payMethodRv.addItemDecoration(divider);
        combinePayLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean activated = combinePayLl.isActivated();
                Logger.debug("combinePayCb setOnClickListener isChecked = " + activated);
                // Turning combined on shows the second row and focuses the first amount; turning
                // it off gives the whole amount back to the first method in INPUT_AUTO_PAY so all
                // fields redraw.
                if (!activated) {
                    combinePayLl.setActivated(true);
                    payMethodAdapter.setCombinePay(true);
                    payTypeDv.setVisibility(View.VISIBLE);
                    secondPayLl.setVisibility(View.VISIBLE);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            realTakeStrTv.setText(payMethods.get(payMethodAdapter.getSelectedPositions().get(0)).getDisplayName());
                            realTakeTv.setText(NumberUtils.formatMoney(firstPay));
                            realTakeLl.performClick();
                        }
                    });
                } else {
                    combinePayLl.setActivated(false);
                    payMethodAdapter.setCombinePay(false);
                    payTypeDv.setVisibility(View.GONE);
                    secondPayLl.setVisibility(View.GONE);
                    realTakeStrTv.setText(payMethods.get(payMethodAdapter.getSelectedPositions().get(0)).getDisplayName());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            realTakeLl.performClick();
                        }
                    });
                    firstPay = payAfterPointEx;
                    secondPay = BigDecimal.ZERO;
                    inputType = INPUT_AUTO_PAY;
                    updatePayUI();
                }
                if (updateCustomerDiscount()) {
                    needRefreshSelling = true;
                    refreshSellingData();
                }
            }
        });
    }

    /**
     * Clears the previous highlight and resets any cursor animation to its first frame, then
     * highlights the given views. A TextView becomes the keypad target and an ImageView tagged
     * "cursor" becomes currentCursor, whose animation waits for the first key. firstInput is set
     * so the next key replaces the value.
     */
    private void selectViews(View... currentViews) {
        if (selectedViews.size() > 0) {
            for (View selectedView : selectedViews) {
                selectedView.setSelected(false);
                selectedView.setActivated(false);
                String viewTag = (String) selectedView.getTag();
                Logger.debug("dis select view tag = " + viewTag);
                if (selectedView instanceof ImageView && (viewTag != null && viewTag.equals("cursor"))) {
                    Drawable drawable = ((ImageView) selectedView).getBackground();
                    if (drawable instanceof AnimationDrawable) {
                        Logger.debug("setSelectedViews 111 stop");
                        AnimationDrawable animation = (AnimationDrawable) drawable;
                        animation.stop();
                        animation.selectDrawable(0);
                    }
                }
            }
            selectedViews.clear();
            currentInputView = null;
        }
        if (currentViews == null) {
            return;
        }
        for (View currentView : currentViews) {
            currentView.setSelected(true);
            currentView.setActivated(true);
            selectedViews.add(currentView);
            if (currentView instanceof TextView) {
                currentInputView = (TextView) currentView;
            }
            String viewTag = (String) currentView.getTag();
            Logger.debug("select view tag = " + viewTag);
            if (currentView instanceof ImageView && (viewTag != null && viewTag.equals("cursor"))) {
                currentCursor = (ImageView) currentView;
                Drawable drawable = currentCursor.getBackground();
                if (drawable instanceof AnimationDrawable) {
                    Logger.debug("setSelectedViews 222 stop");
                    AnimationDrawable animation = (AnimationDrawable) drawable;
                    animation.stop();
                    animation.selectDrawable(0);
                }
            }
        }
        firstInput = true;
    }

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        Logger.debug("onKeyboardEvent isActive = " + resumed);
        Logger.log("chl", "onKeyboardEvent hasInitCustomerPay===+" + hasInitCustomerPay);
        Logger.log("chl", "onKeyboardEvent hasIninted===+" + initialized);
        // While another screen is on top, only input after a confirmed online payment passes,
        // which lets a replayed OK run; every key is dropped during a recalculation.
        if (!(onlinePayConfirmedFlag || resumed) || SellingManager.recalculating) {
            return;
        }
        // Keys wait until the base init has run and, with a member, until initPointAndPayMethod
        // has selected the member method.
        if (!initialized || !hasInitCustomerPay) {
            return;
        }
        String inputText = event.getData();
        Logger.debug("onKeyboardEvent = " + inputText);
        // False means the key was refused or was an OK, so no amounts are recomputed.
        boolean handled = handleInput(inputText);
        if (!handled) {
            return;
        }

        if (inputType == INPUT_AMOUNT) {
            discountAmount = NumberUtils.parseOrZero(currentInputView.getText().toString());
            // Derives the discount from the typed amount: with cannotDiscountAmount 20 and
            // canDiscountAmount 80, typing 84 gives (84 - 20) * 100 / 80 = 80. The fixed price
            // goes to the session with entireDiscount 100 and points are dropped before
            // recalculating.
            discount = discountAmount.subtract(cannotDiscountAmount).multiply(NumberUtils.HUNDRED).divide(canDiscountAmount, 9, RoundingMode.HALF_EVEN);
            sellingData.entireDiscount = NumberUtils.HUNDRED;
            sellingData.entirePrice = discountAmount;
            sellingData.payPoint = BigDecimal.ZERO;
            refreshSellingData();
        }

        if (inputType == INPUT_DISCOUNT) {
            // A field that does not parse counts as 100. entirePrice is cleared so the percentage,
            // not a fixed price, drives the recalculation.
            discount = NumberUtils.parseDecimal(discountTv.getText().toString(), NumberUtils.HUNDRED);
            discount = NumberUtils.normalize(discount);
            sellingData.entirePrice = null;
            sellingData.entireDiscount = discount;
            sellingData.payPoint = BigDecimal.ZERO;
            refreshSellingData();
        }

        if (inputType == INPUT_FIRST_PAY) {
            Logger.debug("payAfterPointEx = " + payAfterPointEx);
            firstPay = NumberUtils.parseOrZero(currentInputView.getText().toString());
            // Only the code 1 method may take more than is due. For any other, due 100 and typed
            // 150 becomes 100 and the field is rewritten.
            if (firstPay.compareTo(payAfterPointEx) > 0
                    && payMethods.get(payMethodAdapter.getSelectedPositions().get(0)).getCode() != 1) {
                firstPay = payAfterPointEx;
                currentInputView.setText(NumberUtils.formatMoney(firstPay));
            }
            // With two methods, the second covers whatever the first leaves: due 100, first 30,
            // second 70.
            if (combinePayLl.isActivated() && payMethodAdapter.getSelectedPositions().size() > 1
                    && firstPay.compareTo(payAfterPointEx) < 0) {
                secondPay = payAfterPointEx.subtract(firstPay);
            } else {
                secondPay = BigDecimal.ZERO;
            }
            updatePayUI();
        }

        if (inputType == INPUT_SECOND_PAY) {
            if (payMethodAdapter.getSelectedPositions().size() == 2) {
                secondPay = NumberUtils.parseOrZero(currentInputView.getText().toString());
                // Second amount above the due is capped and the first gets the rest: due 100,
                // second 30, first 70; second 130 becomes 100 and first 0.
                if (secondPay.compareTo(payAfterPointEx) > 0) {
                    secondPay = payAfterPointEx;
                    firstPay = payAfterPointEx.subtract(secondPay);
                    currentInputView.setText(NumberUtils.formatMoney(secondPay));
                } else {
                    firstPay = payAfterPointEx.subtract(secondPay);
                }
            } else {
                secondPay = BigDecimal.ZERO;
                firstPay = payAfterPointEx.add(BigDecimal.ZERO);
            }
            updatePayUI();
        }
    }

    /**
     * Applies one key to currentInputView, or runs the OK chain. Returns true after a key changed
     * the field, and in a few OK cases that wait on another step; false when the key was refused
     * or the OK chain stopped, submitted or handed off.
     */
    private boolean handleInput(String inputText) {
        Logger.debug("inputText = " + inputText);
        if (currentInputView == null) {
            return false;
        }

        // A basket with nothing discountable refuses amount and discount input, including OK while
        // those fields have focus.
        if (canDiscountAmount.compareTo(BigDecimal.ZERO) == 0) {
            if (inputType == INPUT_AMOUNT) {
                sendCode(R.string.order_can_not_change_amount);
                return false;
            }
            if (inputType == INPUT_DISCOUNT) {
                sendCode(R.string.order_can_not_change_amount);
                return false;
            }
        }

        if (inputText.equals("OK")) {
            // After submission, OK closes the screen only once finishPayment has run; before that
            // it records clickedOk so finishPayment closes it.
            if (paymentLocked) {
                if (finishOnOk) {
                    setResult(RESULT_OK);
                    finish();

                    postTakeOutPayEvent();
                } else {
                    clickedOk = true;
                }
                return false;
            }

            // 未设置整单折扣时，取优惠结果中的整单折扣
            BigDecimal checkDiscount = discount;
            // With no manual discount, the first ENTIRE_DISCOUNT composite other than 100 from the
            // promotion result is checked instead; the labelled break leaves both loops at the
            // first match.
            if (checkDiscount.compareTo(NumberUtils.HUNDRED) == 0 && sellingData.discountResult != null) {
                List<BasketItemDiscount> basketItemDiscounts = sellingData.discountResult.getBasketItemDiscounts();
                if (basketItemDiscounts != null && ListUtil.isNotEmpty(basketItemDiscounts)) {
                    findEntireDiscount:
                    for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {
                        List<DiscountComposite> discountComposites = basketItemDiscount.getDiscountComposites();
                        if (ListUtil.isNotEmpty(discountComposites)) {
                            for (DiscountComposite discountComposite : discountComposites) {
                                if (discountComposite != null
                                        && discountComposite.getDiscount().compareTo(NumberUtils.HUNDRED) != 0
                                        && discountComposite.getDiscountType() == DiscountType.ENTIRE_DISCOUNT) {
                                    checkDiscount = discountComposite.getDiscount();
                                    break findEntireDiscount;
                                }
                            }
                        }
                    }
                }
            }

            // Below the cashier's floor, e.g. floor 90 and discount 85, a manager must approve.
            // The approver's floor replaces lowestDiscount and OK is replayed, so a floor still
            // too high asks again.
            if (lowestDiscount != null && new BigDecimal(lowestDiscount).compareTo(checkDiscount) > 0) {
                sendMessage(getString(R.string.lowest_discount_warning, "" + lowestDiscount, NumberUtils.formatMoney(NumberUtils.normalize(checkDiscount))));
                AuthDialog authDialog = AuthDialog.newInstance(222222L);
                authDialog.setThresholdAmount(checkDiscount);
                authDialog.setCallback(new AuthDialog.AuthCallback() {
                    @Override
                    public void onAuthorized(SdkCashier cashier) {
                        lowestDiscount = cashier.getLowestDiscount();

                        InputEvent eventSync = new InputEvent();
                        eventSync.setData("OK");
                        onKeyboardEvent(eventSync);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                authDialog.showFromActivity(this);
                return false;
            }

            if (sellingData.entirePrice != null && lowestPrice != null) {
                // With a fixed price, the reduction is original minus price: original 100, price
                // 70 gives 30, which exceeds a lowestPrice of 20 and needs approval in the same
                // way.
                BigDecimal currentDiscountAmount = originalAmount.subtract(sellingData.entirePrice);
                if (lowestPrice.compareTo(currentDiscountAmount) < 0) {
                    sendMessage(getString(R.string.lowest_price_warning, NumberUtils.formatMoney(lowestPrice), NumberUtils.formatMoney(currentDiscountAmount)));
                    AuthDialog authDialog = AuthDialog.newInstance(222223L);
                    authDialog.setThresholdAmount(currentDiscountAmount);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            lowestPrice = cashier.getLowestPrice();

                            InputEvent eventSync = new InputEvent();
                            eventSync.setData("OK");
                            onKeyboardEvent(eventSync);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    authDialog.showFromActivity(this);
                    return false;
                }
            }

            List<Integer> selectedIdxes = payMethodAdapter.getSelectedPositions();
            for (Integer index : selectedIdxes) {
                // The method with code 2 needs a member; without one, member search opens and OK
                // stops.
                if (payMethods.get(index).getCode() == 2 && RamStatic.shared.sellingData.loginMember == null) {
                    ActivityLauncher.openCustomerSearch(this);
                    return false;
                }
            }

            // A negative discount comes from typing an amount below cannotDiscountAmount, which
            // the message gives as the minimum.
            if (discount.compareTo(BigDecimal.ZERO) < 0) {
                sendMessage(ViewHelper.getString(R.string.order_can_not_less_than) + NumberUtils.formatMoney(cannotDiscountAmount));
                return false;
            }

            BigDecimal changeMoney = NumberUtils.parseOrZero(changeTv.getText().toString());
            // Negative change means less was tendered than is due.
            if (changeMoney.signum() == -1) {
                sendCode(R.string.ticket_money_less);
                return false;
            }

            // Payment checks run only when remark and mark number need no more input; otherwise
            // the final branches open the missing screens.
            if (remarkPending && markNoPending) {
                BigDecimal needBalance = BigDecimal.ZERO;
                boolean needCheckBalance = false;
                boolean hasPaidByLoginMember = false;
                // Finds the first selected code 2 method with a positive amount at position 0 or
                // 1; its amount becomes the balance needed.
                for (int i = 0; i < selectedIdxes.size(); i++) {
                    Integer index = selectedIdxes.get(i);
                    SdkCustomerPayMethod payMethod = payMethods.get(index);
                    if (payMethod.getCode() == 2) {
                        if (i == FIRST_INDEX && firstPay.compareTo(BigDecimal.ZERO) > 0) {
                            needCheckBalance = true;
                            needBalance = firstPay.add(BigDecimal.ZERO);
                            hasPaidByLoginMember = true;
                            break;
                        } else if (i == SECOND_INDEX && secondPay.compareTo(BigDecimal.ZERO) > 0) {
                            needCheckBalance = true;
                            needBalance = secondPay.add(BigDecimal.ZERO);
                            hasPaidByLoginMember = true;
                            break;
                        }
                    }
                }

                if (!needCheckBalance) {
                    // A product with a pass-product member discount also needs the member
                    // refreshed, even when no balance is spent, in which case needBalance stays
                    // zero.
                    for (Product product : sellingData.resultPlus) {
                        if (product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                            needCheckBalance = true;
                        }
                    }
                }

                // The first such OK re-fetches the member; the response stores the fresh member,
                // clears searchCustomerNeeded and replays OK.
                if (!isReturn && needCheckBalance && searchCustomerNeeded) {//需要验证余额,且没有刷新或者重新选择过会员
                    showLoadingRes(R.string.customer_refrush);
                    String requestTag = tag + "searchCustomers";
                    CustomerUtils.queryCustomerByUid("" + sellingData.loginMember.getUid(), requestTag);
                    addHandlerTag(requestTag);
                    return true;
                }

                if (needCheckBalance && needBalance.compareTo(BigDecimal.ZERO) > 0) {//需要验证余额
                    // When the balance falls short, the dialog's cancel goes on credit if allowed
                    // by confirming and replaying OK, and its OK opens the member detail screen.
                    if (!creditConfirmed && !checkBalanceEnough(needBalance, new BaseDialogFragment.DialogCallback() {
                        @Override
                        public void onCancelled() {
                            if (creditAllowed) {
                                creditConfirmed = true;
                                InputEvent eventSync = new InputEvent();
                                eventSync.setData("OK");
                                onKeyboardEvent(eventSync);
                            }
                        }

                        @Override
                        public void onResult(Intent data) {
                            openCustomerDetail();
                        }

                        @Override
                        public void onDismissed() {
                        }
                    })) {
                        return false;
                    }
                }

                // Offline, the method with code -600 needs a member with credit 1 and arrears plus
                // firstPay within the limit: arrears 300, firstPay 150, limit 500 passes; limit
                // 400 shows the notice.
                if (RamStatic.isOfflineMode() && sellingData.loginMember != null) {
                    for (Integer index : payMethodAdapter.getSelectedPositions()) {
                        SdkCustomerPayMethod payMethod = payMethods.get(index);
                        int payCode = payMethod.getCode();
                        if (payCode == -600) {//挂账
                            if (sellingData.loginMember.getCredit() == 1) {
                                BigDecimal needRemain = BigDecimal.ZERO;
                                if (sellingData.loginMember.getAmountInArrear() != null) {
                                    needRemain = needRemain.add(sellingData.loginMember.getAmountInArrear());
                                }
                                needRemain = needRemain.add(firstPay);
                                if (sellingData.loginMember.getCreditLimit() != null
                                        && sellingData.loginMember.getCreditLimit().compareTo(needRemain) >= 0) {
                                    continue;
                                }
                                sendMessage(getString(R.string.hanging_credit_notice, NumberUtils.formatMoney(sellingData.loginMember.getCreditLimit()), NumberUtils.formatMoney(sellingData.loginMember.getAmountInArrear())));
                                return false;
                            }
                            sendMessage(getString(R.string.hang_not_allowed));
                            return false;
                        }
                    }
                }

                // Member password is asked when required and a balance is involved; a fast repeat
                // click is swallowed. Request 43 returns here with both prompts cleared.
                if (needCustomerAuth && needCheckBalance) {
                    if (KeyboardUtil.isFastClick()) {
                        return true;
                    }
                    ActivityLauncher.openCustomerPassword(CheckoutActivity.this, sellingData.loginMember);
                    return true;
                }

                // Phone check is asked for a logged-in member who is not paying from the balance.
                if (SettingsLoader.isShowPhone && needPhoneCheck && !hasPaidByLoginMember && sellingData.loginMember != null) {
                    if (KeyboardUtil.isFastClick()) {
                        return true;
                    }
                    ActivityLauncher.openCustomerPassword(CheckoutActivity.this, sellingData.loginMember);
                    return true;
                }

                if (needOnlinePayCheck) {
                    for (int i = 0; i < selectedIdxes.size(); i++) {
                        Integer index = selectedIdxes.get(i);
                        SdkCustomerPayMethod payMethod = payMethods.get(index);
                        Integer payCode = payMethod.getCode();
                        // Device and code 3 payments leave through CheckoutPayLauncher with the
                        // amount of that method's position; order info JSON is built only for one
                        // specific company setting. The chain stops here either way and resumes
                        // from the device result.
                        if ((payCode == 3 || RamStatic.devicePayMethodCodes.contains(payCode)) && PosConstants.flagSl) {
                            if (checkLoginOrPrompt()) {
                                BigDecimal payAmount = i == FIRST_INDEX ? firstPay : secondPay;

                                //构建参数orderInfo
                                String orderInfo = null;
                                if (SettingsLoader.company.equals("landiERP")) {
                                    orderInfo = buildThirdPayOrderInfo(payMethod);
                                    Logger.log("chl", "orderInfo = " + orderInfo);
                                }

                                CheckoutPayLauncher.startPayment(this, RamStatic.shared.externalOrderUid, payAmount, payMethod, remarks, orderInfo, 16842);
                            }
                            return false;
                        }
                    }
                }

                // Cleared on each pass so a method from an earlier selection is not paid online.
                onlinePayMethod = null;
                onlinePayAmount = BigDecimal.ZERO;

                // With two methods the first combinable one is paid online with its own amount;
                // with one, only the listed codes or a general open-pay method are.
                if (selectedIdxes.size() == 2) {
                    SdkCustomerPayMethod payMethod1 = payMethods.get(selectedIdxes.get(FIRST_INDEX));
                    SdkCustomerPayMethod payMethod2 = payMethods.get(selectedIdxes.get(SECOND_INDEX));
                    if (payMethodAdapter.isCombinable(payMethod1)) {
                        onlinePayMethod = payMethod1;
                        onlinePayAmount = onlinePayAmount.add(firstPay);
                    } else if (payMethodAdapter.isCombinable(payMethod2)) {
                        onlinePayMethod = payMethod2;
                        onlinePayAmount = onlinePayAmount.add(secondPay);
                    }
                } else if (selectedIdxes.size() == 1) {
                    SdkCustomerPayMethod payMethod = payMethods.get(payMethodAdapter.getSelectedPositions().get(FIRST_INDEX));
                    if (payMethod.getCode() == 11
                            || payMethod.getCode() == 13
                            || payMethod.getCode() == 15
                            || payMethod.getCode() == -10000
                            || payMethod.getCode() == 14 || payMethod.getCode() == 12
                            || payMethod.getCode() == 16 || payMethod.getCode() == -10004
                            || payMethod.isGeneralOpenPay()) {
                        onlinePayMethod = payMethod;
                        onlinePayAmount = firstPay;
                    }
                }

                Logger.log("chl", "onlinePayAmount >>>>> " + onlinePayAmount);
                // Online payment starts only until it has been confirmed; a zero or negative due
                // is refused. With network, a card is swiped or the device action is dispatched,
                // and the chain waits for that result.
                if (onlinePayMethod != null && !onlinePayConfirmedFlag) {
                    if (payAfterPointEx.compareTo(BigDecimal.ZERO) <= 0) {
                        sendCode(R.string.online_pay_more_than_zero);
                        return false;
                    }
                    if (NetworkUtil.isNetworkAvailable()) {
                        if (onlinePayMethod.needSwipingCard()) {
                            ActivityLauncher.openSwipingCard(this);
                        } else {
                            DeviceModeHelper.dispatchDeviceAction(this, 1);
                        }
                    } else {
                        NetWarningDialog.newInstance().showFromActivity(this);
                    }
                    return false;
                }

                // Coupons are redeemed before submission: already used ones are filtered out and
                // the first is sent. While not resumed, the call is delayed 30 ms.
                promotionCoupons = SellingManager.filterUsedCoupons(promotionCoupons);
                if (ListUtil.isNotEmpty(promotionCoupons)) {
                    if (!resumed) {
                        couponTv.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                useCoupon(promotionCoupons.get(FIRST_INDEX));
                            }
                        }, 30L);
                    } else {
                        useCoupon(promotionCoupons.get(FIRST_INDEX));
                    }
                    return false;
                }

                // Locked before submission so a second OK or a back press cannot submit again.
                paymentLocked = true;

                lockPayViews();

                submitTicket(lastPayment);
            } else if (!remarkPending && !markNoPending) {//需要标签号和备注
                openRemarkAndMarkNo(1058, 0);
            } else if (!markNoPending) {//只需要标签号
                openRemarkAndMarkNo(1058, 1);
            } else if (!remarkPending) {//只需要备注
                openRemarkInput(1056);
            }
            return false;
        }

        // In function modes 3 and 4 the first payment field accepts no typing.
        if ((SettingsLoader.funMode == 3 || SettingsLoader.funMode == 4) && inputType == INPUT_FIRST_PAY) {
            return false;
        }

        // In single mode only the code 1 method's amount can be typed.
        if (!combinePayLl.isActivated() && inputType == INPUT_FIRST_PAY) {
            Integer index = payMethodAdapter.getSelectedPositions().get(0);
            SdkCustomerPayMethod payMethod = payMethods.get(index);
            if (payMethod.getCode() != 1) {
                sendCode(R.string.no_cash_pay_can_not_change);
                return false;
            }
        }

        // The first key after selection empties the field and starts the cursor blinking.
        if (firstInput) {
            Logger.debug("firstInput");
            currentInputView.setText("");
            firstInput = false;
            currentInputView.setSelected(false);
            if (currentCursor != null) {
                Logger.debug("firstInput 222");
                Drawable drawable = currentCursor.getBackground();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable animation = (AnimationDrawable) drawable;
                    animation.start();
                }
            }
        }

        // DEL drops one character, ALL_DEL empties, anything else is appended: "12" then "5" gives
        // "125".
        if (inputText.equals("DEL")) {
            if (currentInputView.length() > 0) {
                currentInputView.setText(currentInputView.getText().subSequence(0, currentInputView.length() - 1));
            }
        } else if (inputText.equals("ALL_DEL")) {
            currentInputView.setText("");
        } else {
            String text = currentInputView.getText() + inputText;
            Logger.debug("inputText = " + text);
            currentInputView.setText(text);
        }

        // Typing into the coupon input drops the chosen coupons and recalculates without clearing
        // the coupon text.
        if (inputType == INPUT_COUPON && ListUtil.isNotEmpty(promotionCoupons)) {
            resetCoupon(false);
        }

        return true;
    }

    /**
     * Without an explicit amount the need depends on the mode: combined with one method, the due
     * minus firstPay; two methods, firstPay; single, the whole due. Returns true when the balance
     * covers it or on a return, otherwise shows the recharge dialog and returns false.
     */
    private boolean checkBalanceEnough(BigDecimal balanceObtained, BaseDialogFragment.DialogCallback callback) {
        Logger.debug("equivalentShoppingCardMoney = " + equivalentShoppingCardMoney);
        BigDecimal needBalance;
        if (balanceObtained != null) {
            needBalance = balanceObtained;
        } else {
            needBalance = BigDecimal.ZERO;
            List<Integer> selectedIdxs = payMethodAdapter.getSelectedPositions();
            if (combinePayLl.isActivated()) {
                if (selectedIdxs.size() == 1) {
                    needBalance = payAfterPointEx.subtract(firstPay);
                } else if (selectedIdxs.size() == 2) {
                    needBalance = firstPay.add(BigDecimal.ZERO);
                }
            } else {
                needBalance = payAfterPointEx.add(BigDecimal.ZERO);
            }
        }
        Logger.debug("needBalance = " + needBalance);
        BigDecimal balance = sellingData.loginMember.getMoney();
        BigDecimal realBalance;
        // A negative balance is not counted: balance 50 and cards 20 cover 70, but balance -10 and
        // cards 20 cover only 20.
        if (balance.compareTo(BigDecimal.ZERO) > 0) {
            realBalance = balance.add(equivalentShoppingCardMoney);
        } else {
            realBalance = equivalentShoppingCardMoney.add(BigDecimal.ZERO);//余额为负中，待充值需排除负的余额
        }
        Logger.debug("realBalance = " + realBalance);
        if (isReturn || needBalance.compareTo(realBalance) <= 0) {
            return true;
        } else {
            // The shortfall then includes the negative balance: need 30, cards 20, balance -10
            // gives 20 + (-10) = 10 covered and a recharge of 20.
            if (balance.compareTo(BigDecimal.ZERO) <= 0) {
                realBalance = realBalance.add(balance);//补上负的差额
            }
            BigDecimal rechargeAmount = needBalance.subtract(realBalance);
            Logger.debug("rechargeAmount = " + rechargeAmount);
            StringBuilder builder = new StringBuilder(16);
            builder.append(ViewHelper.getString(R.string.customer_balance_need_recharge, CurrencyConfig.currencySymbol + NumberUtils.formatMoney(rechargeAmount)));
            creditAllowed = sellingData.loginMember.getCredit() == 1;
            if (creditAllowed) {
                BigDecimal creditLimit = sellingData.loginMember.getCreditLimit();
                // Credit is refused when the limit still falls short: with the figures above and
                // limit 15, 30 exceeds 10 + 15; the remaining credit shown is 15 + (-10) = 5.
                if (creditLimit != null && needBalance.compareTo(realBalance.add(creditLimit)) > 0) {
                    BigDecimal remainCredit = balance.compareTo(BigDecimal.ZERO) < 0 ? creditLimit.add(balance) : creditLimit;//补上负的额度
                    builder.append("，\n");
                    builder.append(ViewHelper.getString(R.string.credit_limit_not_enough, NumberUtils.formatMoney(creditLimit), NumberUtils.formatMoney(remainCredit)));
                    creditAllowed = false;
                }
            }

            MessageDialog messageDialog = MessageDialog.newMessageInstance(builder.toString());
            messageDialog.setShowCredit(creditAllowed);
            messageDialog.setCallback(callback);
            messageDialog.showFromActivity(this);
        }
        return false;
    }

    /**
     * Freezes every input during submission; enablePayViews mirrors it when the pending payment
     * fails.
     */
    private void lockPayViews() {
        keyboardFragment.disableKeypad();
        payMethodRv.setEnabled(false);
        payMethodAdapter.setAllEnabled(false);
        couponBtn.setEnabled(false);
        discountSwitchBtn.setEnabled(false);
        combinePayLl.setEnabled(false);
        combinePayLl.setClickable(false);
        amountLl.setEnabled(false);
        realTakeLl.setEnabled(false);
        secondPayLl.setEnabled(false);
        pointExTv.setEnabled(false);
        remarkTv.setEnabled(false);
        guiderTv.setEnabled(false);
        numberTv.setEnabled(false);
    }

    private void enablePayViews() {
        keyboardFragment.enableKeypad();
        payMethodRv.setEnabled(true);
        payMethodAdapter.setAllEnabled(true);
        couponBtn.setEnabled(true);
        discountSwitchBtn.setEnabled(true);
        combinePayLl.setEnabled(true);
        combinePayLl.setClickable(true);
        amountLl.setEnabled(true);
        realTakeLl.setEnabled(true);
        secondPayLl.setEnabled(true);
        pointExTv.setEnabled(true);
        remarkTv.setEnabled(true);
        guiderTv.setEnabled(true);
        numberTv.setEnabled(true);
    }

    private void updatePayUI() {
        Logger.debug("updatePayUI originalAmount = " + originalAmount);
        Logger.debug("updatePayUI discountAmount = " + discountAmount);
        Logger.debug("updatePayUI discount = " + discount);
        Logger.debug("updatePayUI firstPay = " + firstPay);
        Logger.debug("updatePayUI secondPay = " + secondPay);
        Logger.debug("updatePayUI inputType = " + inputType);

        // The original total is struck through only when it differs from the payable amount.
        if (originalAmount.compareTo(discountAmount) != 0) {
            originalAmountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatMoney(originalAmount));
            originalAmountTv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//中划线
            originalAmountTv.setVisibility(View.VISIBLE);
        } else {
            originalAmountTv.setText("");
            originalAmountTv.setVisibility(View.GONE);
        }

        if (payMethodAdapter.getSelectedPositions().size() == 1) {
            secondPayLl.setVisibility(View.GONE);
        } else {
            secondPayLl.setVisibility(View.VISIBLE);
        }

        // The field being typed is not rewritten, so the cashier's partial input stays as typed.
        if (inputType != INPUT_AMOUNT) {
            amountTv.setText(NumberUtils.formatMoney(discountAmount));
        }

        if (inputType != INPUT_DISCOUNT) {
            discountTv.setText(NumberUtils.formatDecimal(NumberUtils.normalize(discount), "0", 2));
        }

        if (inputType != INPUT_FIRST_PAY) {
            Logger.debug("updatePayUI 111 firstPay = " + firstPay);
            realTakeTv.setText(NumberUtils.formatMoney(firstPay));
        }

        if (inputType != INPUT_SECOND_PAY) {
            Logger.debug("updatePayUI 111 secondPay = " + secondPay);
            secondPayTv.setText(NumberUtils.formatMoney(secondPay));
        }

        BigDecimal realTake = firstPay;
        if (combinePayLl.isActivated()) {
            realTake = firstPay.add(secondPay);
        }
        Logger.debug("realTake = " + realTake);
        // Change is what was paid minus the due: single 120 against 100 gives 20; combined 30 + 50
        // against 100 gives -20.
        BigDecimal change = realTake.subtract(payAfterPointEx);
        changeTv.setText(NumberUtils.formatMoney(change));
    }

    /**
     * Offline closes as cancelled at once. A takeout order may not leave before payment. An
     * unsubmitted sale without the initialized flag resets its discounts and closes as cancelled;
     * otherwise closes with OK.
     */
    private void exitCheckout() {
        CheckoutHelper.onExit();
        if (RamStatic.isOfflineMode()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        if (isFromTakeout && !paymentLocked) {
            sendCode(R.string.takeout_order_checkout_back_tip);
            return;
        }

        if (!sellTicket.initialized && !paymentLocked) {
            resetPayState();
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    /**
     * Clears discounts, rounding, points, coupons and the fixed price, and restores the member
     * discount when a member is logged in. Either branch ends in a recalculation.
     */
    private void resetPayState() {
        sellingData.entireDiscount = NumberUtils.HUNDRED;
        sellingData.roundingAdjust = BigDecimal.ZERO;
        sellingData.payPoint = BigDecimal.ZERO;
        promotionCoupons = null;
        sellingData.promotionCoupons = null;
        sellingData.entirePrice = null;
        if (sellingData.loginMember != null) {
            setCustomerDiscountRate(customerDiscountRate);
            setCustomerFlag(true);
        }
        if (couponPending) {
            resetCoupon(true);
        } else {
            refreshSellingData();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance skips setup.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_checkout);
        ButterKnife.bind(this);
        registerBus();

        // Must run before the lines below: it sets sellTicket, sellingData and the amounts they
        // read.
        initIntentData();

        keyboardFragment = new CheckoutKeyboardFragment();
        getFragmentManager().beginTransaction().
                add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).
                commit();

        isReturn = sellTicket.sellMode == 2;
        if (isReturn) {
            titleTv.setText(R.string.return_goods);
        } else {
            titleTv.setText(R.string.check_out);
        }

        originalAmountTv.getPaint().setAntiAlias(true);
        initMarkNo();
        // Tables on the sale activate the number button with a table label; otherwise a mark
        // number other than "0" activates it.
        if (ListUtil.isNotEmpty(sellingData.sdkRestaurantTables)) {
            numberTv.setActivated(true);
            numberTv.setText(R.string.hang_type_table);
        } else if (!StringUtils.isNullOrEmpty(markNo) && !markNo.equals("0")) {
            numberTv.setActivated(true);
        } else {
            numberTv.setActivated(false);
        }
        numberTv.setVisibility(SettingsLoader.isShowLabelCode ? View.VISIBLE : View.GONE);

        if (ListUtil.isNotEmpty(guiders)) {
            guiderTv.setActivated(true);
        } else {
            guiderTv.setActivated(false);
        }

        // With delivery enabled and not a takeout order, the delivery type defaults to CURRENT,
        // replacing any type from the intent.
        if (SettingsStore.isDeliveryEnabled() && !isFromTakeout) {
            deliveryTypeTv.setVisibility(View.VISIBLE);
            deliveryTypeTv.setActivated(true);
            sdkTicketDeliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
        } else {
            deliveryTypeTv.setVisibility(View.GONE);
        }

        initPayMethods();

        printLl.setActivated(SettingsLoader.isUseScanner);
        lowestDiscount = RamStatic.cashierData.getLoginCashier().getLowestDiscount();
        lowestPrice = RamStatic.cashierData.getLoginCashier().getLowestPrice();

        if (SettingsLoader.isShowPrice) {
            outerCustomerTv.setVisibility(View.VISIBLE);
        } else {
            outerCustomerTv.setVisibility(View.GONE);
        }

        // viewReady turns true only after this post runs, once the first layout pass is done.
        payMethodRv.post(new Runnable() {
            @Override
            public void run() {
                viewReady = true;
            }
        });
        if (SettingsLoader.isDeviceCheck && ListUtil.isNotEmpty(guiders)) {
            showGuiderChoose();
        }

        // With a member, the keypad waits until initPointAndPayMethod has selected the member
        // payment method.
        if (sellingData.loginMember != null) {
            hasInitCustomerPay = false;
        }

        if (!KeyboardUtil.isSettingAllowed()) {
            right_sb.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTitleRightClick(View view) {
        // Takeout orders may not leave before payment. Otherwise the refresh flags are set and
        // resetPayState recalculates; the recalculation result then finishes with result code 1.
        if (isFromTakeout && !paymentLocked) {
            sendCode(R.string.takeout_order_checkout_back_tip);
            return;
        }
        SettingsStore.setNeedRefresh(true);
        SettingsLoader.needRefresh = true;
        finishAfterRerun = true;
        resetPayState();
    }

    /**
     * Offline the previous values are kept, zero at first, so amount and discount input stay
     * refused. Discount-disabled products without a pass-product discount count in full; otherwise
     * only tag prices that do not take discounts, times quantity: tag price 2, quantity 3 adds 6.
     */
    public void calculateDiscountAmount() {
        if (RamStatic.isOfflineMode()) {
            return;
        }
        Logger.debug("KKKKK caculateAmountAboutDiscount");
        cannotDiscountAmount = BigDecimal.ZERO;
        canDiscountAmount = BigDecimal.ZERO;

        for (Product product : sellingData.resultPlus) {
            if ((!product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) && product.getSdkProduct().isDisableDiscountProduct()) {
                Logger.debug("KKKKKK product = " + product.getSdkProduct().getName() + ", amount = " + product.getAmount());
                cannotDiscountAmount = cannotDiscountAmount.add(product.getAmount());
            } else {
                List<SdkProductAttribute> tags = product.getTags();
                if (ListUtil.isNotEmpty(tags)) {
                    BigDecimal allTagPrice = BigDecimal.ZERO;
                    for (SdkProductAttribute attribute : tags) {
                        BigDecimal tagPrice = NumberUtils.parseOrZero(attribute.getAttributeValue());
                        if (tagPrice.compareTo(BigDecimal.ZERO) != 0 && !attribute.enjoyDiscount()) {
                            allTagPrice = allTagPrice.add(tagPrice.multiply(product.getQty()));
                        }
                    }
                    Logger.debug("allTagPrice = " + allTagPrice);
                    cannotDiscountAmount = cannotDiscountAmount.add(allTagPrice);
                }
            }
        }

        // Unless the delivery fee is shown, the service fee and additional rate money are also
        // kept out of any discount.
        if (!SettingsLoader.isShowDeliveryFee && sellingData.discountResult != null) {
            BigDecimal serviceFee = sellingData.discountResult.getServiceFee();
            cannotDiscountAmount = cannotDiscountAmount.add(serviceFee).add(sellingData.discountResult.getAdditionalRateMoney(null));
        }

        canDiscountAmount = sellingData.amount.subtract(cannotDiscountAmount);//可优惠的金额
        Logger.debug("KKKKKK cannotDiscountAmount = " + cannotDiscountAmount + ", canDiscountAmount = " + canDiscountAmount);
    }

    /**
     * The first enabled option wins. For 12.78: getBalanceWipeZeroJiao gives 12,
     * getBalanceWipeZeroFen 12.7, getBalanceRoundingJiao 12.8, getBalanceRoundingFen 12.78,
     * getBalanceRoundingYuan 13; with none set it is rounded half up to 2 places.
     */
    private void roundDiscountAmount() {
        if (RamStatic.userOption != null) {
            if (RamStatic.userOption.getBalanceWipeZeroJiao() == 1) {
                discountAmount = discountAmount.setScale(0, RoundingMode.DOWN);
            } else if (RamStatic.userOption.getBalanceWipeZeroFen() == 1) {
                discountAmount = discountAmount.setScale(1, RoundingMode.DOWN);
            } else if (RamStatic.userOption.getBalanceRoundingJiao() == 1) {
                Logger.debug("AAAAAAAAA");
                discountAmount = discountAmount.setScale(1, RoundingMode.HALF_UP);
            } else if (RamStatic.userOption.getBalanceRoundingFen() == 1) {
                Logger.debug("BBBBBBBBB");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);
            } else if (RamStatic.userOption.getBalanceRoundingYuan() == 1) {
                discountAmount = discountAmount.setScale(0, RoundingMode.HALF_UP);
            } else {
                Logger.debug("CCCCCCCCC");
                discountAmount = discountAmount.setScale(2, RoundingMode.HALF_UP);
            }
            Logger.debug("changePayAuto = " + autoPayAmount);
        } else {
            autoPayAmount = originalAmount.add(BigDecimal.ZERO);
        }
    }

    private void checkCustomerPayAuth() {
        // Password is required when the option is on and the member has a non-empty password.
        if (RamStatic.userOption.getCustomerPayAuth() == 1 && sellingData.loginMember != null && !StringUtils.isNullOrEmpty(sellingData.loginMember.getPassword())) {
            needCustomerAuth = true;
        }
    }

    /**
     * Reads the takeout extras, sets the ticket uid, then seeds the amounts: originalAmount is the
     * basket total, and discountAmount, payAfterPointEx and firstPay are its rounded value.
     */
    private void initIntentData() {
        if (getIntent() != null) {
            isFromTakeout = getIntent().getBooleanExtra("isFromTakeout", false);
            webOrderNo = getIntent().getStringExtra("webOrderNo");
            sourceRemark = getIntent().getStringExtra("sourceRemark");
            reservationTime = getIntent().getStringExtra("webReservationTime");
            stockFlowType = getIntent().getIntExtra("stockFlowType", 1);
            warehouseUserName = getIntent().getStringExtra("warehouseUserName");
            warehouseUserId = getIntent().getLongExtra("warehouseUserId", 0L);
            orderSource = getIntent().getStringExtra("orderSource");
            shippingFee = (BigDecimal) getIntent().getSerializableExtra("shippingFee");

            SdkTicketDeliveryType webDeliveryType = (SdkTicketDeliveryType) getIntent().getSerializableExtra("webDeliveryType");
            // A delivery type from the web order replaces the default NULL type.
            if (webDeliveryType != null) {
                sdkTicketDeliveryType = webDeliveryType;
            }

            if (isFromTakeout) {
                couponDiscountBtnLl.setVisibility(View.GONE);
            }
        }

        initTicketUid();

        sellTicket = RamStatic.shared;
        sellingData = sellTicket.sellingData;
        calculateDiscountAmount();

        originalAmount = sellingData.amount.add(BigDecimal.ZERO);
        discountAmount = originalAmount.add(BigDecimal.ZERO);
        roundDiscountAmount();
        payAfterPointEx = discountAmount.add(BigDecimal.ZERO);

        discount = NumberUtils.HUNDRED;
        firstPay = discountAmount.add(BigDecimal.ZERO);
        secondPay = BigDecimal.ZERO;

        //登录用户
        if (sellingData.loginMember != null) {
            setCustomerDiscount(sellingData.loginMember);
            maxPoint = sellingData.loginMember.getPoint();
        }

        if (sellingData.loginMember != null && ListUtil.isNotEmpty(sellingData.sdkShoppingCards)) {
            equivalentShoppingCardMoney = TicketSession.calcShoppingCardCost(payAfterPointEx, sellingData.resultPlus, true).getCostAmount();
        }

        setCurrencySymbol(CurrencyConfig.currencySymbol);
        updateCouponUI();

        restaurantTables.clear();
        if (ListUtil.isNotEmpty(sellingData.sdkRestaurantTables)) {
            for (SdkRestaurantTable table : sellingData.sdkRestaurantTables) {
                // A table that cannot be cloned is added as is.
                try {
                    restaurantTables.add((SdkRestaurantTable) table.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    restaurantTables.add(table);
                }
            }
        }
        checkCustomerPayAuth();
        Logger.debug("initData firstPay = " + firstPay);
        Logger.debug("initData maxPoint = " + maxPoint);
    }

    /**
     * A web order gets a uid derived from its number; otherwise a new timestamp id. Called again
     * after a failed online payment so the retry uses a fresh uid.
     */
    private void initTicketUid() {
        if (!TextUtils.isEmpty(webOrderNo)) {
            RamStatic.shared.externalOrderUid = OrderHelper.getWebOrderTicketUid(webOrderNo);
        } else {
            RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
        }
        Logger.debug("onCreateView preTicketUid = " + RamStatic.shared.externalOrderUid);
    }

    private void updateCouponUI() {
        // Always re-reads coupons from the session; with coupons it shows their count and the
        // coupon layout.
        promotionCoupons = sellingData.promotionCoupons;
        if (ListUtil.isNotEmpty(promotionCoupons)) {
            int size = promotionCoupons.size();
            couponTv.setText(getString(R.string.coupon_use_num, size));
            showCouponLayout();
        } else {
            couponTv.setText("");
        }
    }

    /**
     * Focus returns to the first pay field before the discount is cleared and the coupons are
     * dropped; resetCoupon then recalculates.
     */
    private void resetToDiscountInput() {
        inputType = INPUT_FIRST_PAY;

        couponDiscountLl.setVisibility(View.GONE);

        discountLl.setVisibility(View.GONE);//隐藏折扣
        couponLl.setVisibility(View.GONE);

        discountDv.setVisibility(View.GONE);
        cancelIb.setVisibility(View.GONE);
        couponDiscountBtnLl.setVisibility(View.VISIBLE);
        selectViews(realTakeTv, realTakeCursor);

        clearDiscountInput();
        resetCoupon(true);
    }

    private void initPointAndPayMethod() {
        // Focus goes to the first pay field and any used points are dropped.
        realTakeLl.performClick();

        usedPoint = 0.0F;
        sellingData.appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
        pointExTv.setVisibility(View.GONE);
        // The point button shows only in sale mode with point exchange enabled with type 1, a
        // positive exchange amount or exchange products, and a member with positive points.
        if (!isReturn && RamStatic.pointExchangeRule != null
                && RamStatic.pointExchangeRule.getEnablePointExchange() == 1
                && RamStatic.pointExchangeRule.getPointExchangeType() == 1
                && (RamStatic.pointExchangeRule.getPointExchangeAmount().compareTo(BigDecimal.ZERO) > 0 || ListUtil.isNotEmpty(RamStatic.pointExchangeProducts))
                && sellingData.loginMember != null && sellingData.loginMember.getPoint().signum() > 0) {
            pointExTv.setVisibility(View.VISIBLE);
        } else {
            pointExTv.setVisibility(View.GONE);
        }
        // An existing ticket reselects the method of its first payment after scrolling, waiting
        // 150 ms for the view, and locks the method list.
        if (sellTicket.sellTicketUid != 0L) {
            SdkTicketPayment ticketPayment = sellTicket.ticketPayments.get(0);
            for (int i = 0; i < payMethods.size(); i++) {
                if (payMethods.get(i).getCode().equals(ticketPayment.getPayMethodCode())) {
                    payMethodRv.smoothScrollToPosition(i);
                    final int matchedPosition = i;
                    payMethodRv.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            payMethodRv.findViewHolderForAdapterPosition(matchedPosition).itemView.performClick();
                        }
                    }, 150L);
                    break;
                }
            }
            payMethodRv.setEnabled(false);
            combinePayLl.setActivated(false);
            hasInitCustomerPay = true;
            return;
        }

        if (sellingData.loginMember != null) {
            // For a takeout order without setting access, the first method is selected even with a
            // member.
            if (!KeyboardUtil.isSettingAllowed() && isFromTakeout) {
                hasInitCustomerPay = true;
                payMethodRv.findViewHolderForAdapterPosition(0).itemView.performClick();
                return;
            }
            int customerPayIndex = -1;
            for (int i = 0; i < payMethods.size(); i++) {
                if (payMethods.get(i).getCode() == 2) {
                    customerPayIndex = i;
                    break;
                }
            }

            if (customerPayIndex > -1) {
                final int finalCustomerPayIndex = customerPayIndex;
                payMethodRv.smoothScrollToPosition(customerPayIndex);
                // The member method's view may not be laid out yet; the Runnable scrolls and
                // retries every 150 ms until it exists, then selects it and lets the keypad work.
                payMethodRv.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (payMethodRv != null) {
                            RecyclerView.ViewHolder holder = payMethodRv.findViewHolderForAdapterPosition(finalCustomerPayIndex);
                            if (holder == null) {
                                payMethodRv.scrollToPosition(finalCustomerPayIndex);
                                payMethodRv.postDelayed(this, 150L);
                                return;
                            }
                            holder.itemView.performClick();
                            Logger.log("chl", "*********hasInitCustomerPay===+" + hasInitCustomerPay);
                            hasInitCustomerPay = true;
                        }
                    }
                }, 150L);
            } else {
                payMethodRv.findViewHolderForAdapterPosition(0).itemView.performClick();
                hasInitCustomerPay = true;
            }
        } else {
            payMethodRv.findViewHolderForAdapterPosition(0).itemView.performClick();
        }
    }

    private void setCurrencySymbol(String currencySymbol) {
        amountSymbolTv.setText(currencySymbol);
        realTakeSymbolTv.setText(currencySymbol);
        secondPaySymbolTv.setText(currencySymbol);
        changeSymbolTv.setText(currencySymbol);
        exMoneySymbolTv.setText(currencySymbol);
    }

    /**
     * Writes all fields from the current amounts; the first pay field shows firstPay plus
     * secondPay and the change starts at 0.
     */
    private void setPayData() {
        Logger.debug("setPayData firstPay = " + firstPay);
        amountTv.setText(NumberUtils.formatMoney(discountAmount));
        realTakeTv.setText(NumberUtils.formatMoney(firstPay.add(secondPay)));
        secondPayTv.setText(NumberUtils.formatMoney(secondPay));
        discountTv.setText(NumberUtils.formatMoney(NumberUtils.normalize(discount)));
        changeTv.setText(NumberUtils.formatMoney(BigDecimal.ZERO));
    }

    private void refreshSellingData() {
        // Takeout orders keep their amounts, so nothing is recalculated; otherwise a loading
        // dialog shows until onRerunPromotion reads sellingData.amount again.
        if (isFromTakeout) {
            return;
        }
        showLoadingDefault();
        sellTicket.recalculateDiscount();
    }

    @Override
    protected boolean shouldInit() {
        // Selects the payment method and fills the fields before the base class finishes its init.
        initPointAndPayMethod();

        setPayData();

        return super.shouldInit();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onTitleLeftClick(View v) {
        // After submission, back behaves like OK: close if done, else remember the press.
        if (paymentLocked) {
            if (finishOnOk) {
                setResult(RESULT_OK);
                finish();
            } else {
                clickedOk = true;
            }

            return;
        }
        exitCheckout();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        com.a.a.a.b_2.Uw().e(event);
        return super.dispatchTouchEvent(event);
    }

    private void postTakeOutPayEvent() {
        TakeOutPayEvent takeOutPayEvent = new TakeOutPayEvent();
        BusProvider.getInstance().post(takeOutPayEvent);
    }

    /**
     * Only responses whose tag was registered with addHandlerTag are handled.
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String respondTag = apiRespondData.getTag();
        Logger.debug("PayFragment respondTag = " + respondTag);

        if (!handlerTags.contains(respondTag)) {
            return;
        }
        Logger.debug("data.isSuccess() = " + apiRespondData.isSuccess());
        hideLoading();

        if (apiRespondData.isSuccess()) {
            // Each redeemed coupon is removed and the next sent; when none are left OK is replayed
            // to continue.
            if (respondTag.equals(tag + "use_coupon")) {
                if (promotionCoupons.size() > 0) {
                    promotionCoupons.remove(FIRST_INDEX);
                }

                if (promotionCoupons.size() > 0) {
                    useCoupon(promotionCoupons.get(FIRST_INDEX));
                } else {
                    couponPending = false;
                    couponsApplied = true;
                    handleInput("OK");
                }
            } else if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                if (apiRespondData.getResult() != null) {
                    LogWriter.getInstance().log("在线支付返回成功：" + JsonUtil.getInstance().toJson(apiRespondData.getResult()));
                } else {
                    LogWriter.getInstance().log("在线支付返回成功：" + apiRespondData.getRaw());
                }
                // A success while the force complete dialog is open dismisses it and replays OK as
                // confirmed.
                if (forceCompleteDialog != null && forceCompleteDialog.isAdded()) {
                    Logger.log("chl", "forceCheckoutDialog isAdd >>> " + forceCompleteDialog.isAdded());
                    forceCompleteDialog.dismissAllowingStateLoss();
                    onlinePayConfirmedFlag = true;
                    InputEvent eventSync = new InputEvent();
                    eventSync.setData("OK");
                    onKeyboardEvent(eventSync);
                    return;
                }
                // Otherwise the online pay dialog is told of success with status 1; onLoadingEvent
                // reacts to the dialog's own event for the same tag.
                if (loadingDialog != null) {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(1);
                    event.setMsg(ViewHelper.getString(R.string.pay_success));
                    BusProvider.getInstance().post(event);
                }
            } else if (respondTag.equals(tag + "waitOnlinePayStatus")) {
                return;
            } else if (respondTag.equals(tag + "searchCustomers")) {
                hideLoading();
                SdkCustomer sdkCustomer = (SdkCustomer) apiRespondData.getResult();
                if (sdkCustomer == null) {
                    hideLoading();
                    sendCode(R.string.search_no_customers);
                } else {
                    // The fresh member replaces the session's member and OK is replayed, now with
                    // searchCustomerNeeded false.
                    sellingData.loginMember = sdkCustomer;
                    searchCustomerNeeded = false;
                    setCustomerDiscount(sellingData.loginMember);
                    InputEvent eventSync = new InputEvent();
                    eventSync.setData("OK");
                    onKeyboardEvent(eventSync);
                }
            } else if (respondTag.equals(tag + "onlinePayCancel")) {
                handlerTags.remove(respondTag);
                SdkOnlinePayCancelResult cancelResult = (SdkOnlinePayCancelResult) apiRespondData.getResult();
                Logger.debug("cancelResult = " + cancelResult);
                if (cancelResult != null) {
                    LogWriter.getInstance().log("取消支付的结果：" + JsonUtil.getInstance().toJson(cancelResult));
                    // An order that turns out paid gets status 3 with the already paid message;
                    // otherwise, or with no result, status 1 with the cancelled message.
                    if (cancelResult.isPayed()) {
                        if (loadingDialog != null) {
                            LoadingEvent event = new LoadingEvent();
                            event.setTag(respondTag);
                            event.setStatus(3);
                            event.setMsg(ViewHelper.getString(R.string.pay_success_already));
                            BusProvider.getInstance().post(event);
                        }
                    } else {
                        if (loadingDialog != null) {
                            LoadingEvent event = new LoadingEvent();
                            event.setTag(respondTag);
                            event.setStatus(1);
                            event.setMsg(ViewHelper.getString(R.string.pay_cancel_already));
                            BusProvider.getInstance().post(event);
                        }
                    }
                } else {
                    LogWriter.getInstance().log("取消支付的结果：" + getString(R.string.pay_cancel_already));
                    if (loadingDialog != null) {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(respondTag);
                        event.setStatus(1);
                        event.setMsg(getString(R.string.pay_cancel_already));
                        BusProvider.getInstance().post(event);
                    }
                }
            }
        } else {
            // Any failure drops the prePay mark.
            prePay = 0;
            VolleyError volleyError = apiRespondData.getVolleyError();
            Logger.debug("volleyError = " + volleyError);
            if (volleyError != null) {
                // A network failure of an online payment gets a new ticket uid so the retry does
                // not reuse it.
                if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                    LogWriter.getInstance().log("在线支付返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", VolleyError");
                    initTicketUid();
                }

                if (respondTag.equals(tag + "waitOnlinePayStatus")) {
                    if (loadingDialog != null) {
                        loadingDialog.dismissAllowingStateLoss();
                    }
                    // A timeout while waiting for the online pay status asks again; another error
                    // posts ClientDisplayEvent 6 to the bus and to EventService.
                    if (volleyError.getClass() == TimeoutError.class) {
                        String handlerTag = tag + "waitOnlinePayStatus";
                        OnlinePayApi.waitOnlinePayStatus(localOrderNo, handlerTag);
                        addHandlerTag(handlerTag);
                    } else {
                        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(6);
                        BusProvider.getInstance().post(clientDisplayEvent);
                        EventService.post(clientDisplayEvent);
                    }
                    return;
                }
                Logger.debug("loadingDialog dismiss");
                hideLoading();
                if (loadingDialog != null) {
                    loadingDialog.dismissAllowingStateLoss();
                }

                if (respondTag.equals(tag + "use_coupon")) {
                    // A failed coupon after online payment is confirmed drops all coupons and
                    // continues; before that, the coupons are reset.
                    if (onlinePayConfirmedFlag) {
                        couponTv.setText("");
                        promotionCoupons = null;
                        sellingData.promotionCoupons = null;
                        InputEvent eventSync = new InputEvent();
                        eventSync.setData("OK");
                        onKeyboardEvent(eventSync);
                        return;
                    }
                    resetCoupon(true);
                }

                // Visible: an online payment failure shows the retrying network dialog, other
                // failures a plain one; hidden: a short message.
                if (resumed) {
                    if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                        showNetErrorDialog();
                    } else {
                        NetWarningDialog.newInstance().showFromActivity(this);
                    }
                } else {
                    sendCode(R.string.net_error_warning);
                }
            } else {
                // A server-side error: online pay and cancel requests report status 2 to their
                // dialog; others show the error text.
                handlerTags.remove(respondTag);
                if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "onlinePayCancel") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                    if (respondTag.equals(tag + "onlinePay") || respondTag.equals(tag + "generalCodeCheckRequest")) {
                        LogWriter.getInstance().log("在线支付返回失败：ticketUid: " + RamStatic.shared.externalOrderUid + ", " + apiRespondData.getAllErrorMessage());
                        initTicketUid();
                    }
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(respondTag);
                    event.setStatus(2);
                    event.setMsg(apiRespondData.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                } else {
                    sendMessage(apiRespondData.getAllErrorMessage());
                    if (respondTag.equals(tag + "use_coupon")) {
                        if (onlinePayConfirmedFlag) {
                            couponTv.setText("");
                            promotionCoupons = null;
                            sellingData.promotionCoupons = null;
                            InputEvent eventSync = new InputEvent();
                            eventSync.setData("OK");
                            onKeyboardEvent(eventSync);
                            return;
                        }
                        resetCoupon(true);
                    } else if (respondTag.equals(tag + "waitOnlinePayStatus")) {
                        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(6);
                        BusProvider.getInstance().post(clientDisplayEvent);
                        EventService.post(clientDisplayEvent);
                    } else if (respondTag.equals(tag + "searchCustomers")) {
                        hideLoading();
                    }
                }
            }
        }
    }

    /**
     * clearText also sets pointUpdated so the recalculation redraws every pay field. SaleEvent
     * type 3 is posted before the recalculation starts.
     */
    private void resetCoupon(boolean clearText) {
        Logger.debug("resetCoupon");
        couponPending = false;
        if (clearText) {
            pointUpdated = true;
            couponTv.setText("");
        }
        promotionCoupons = null;
        sellingData.promotionCoupons = null;
        sellingData.payPoint = BigDecimal.ZERO;
        SaleEvent eventSync = new SaleEvent();
        eventSync.setType(3);
        BusProvider.getInstance().post(eventSync);
        refreshSellingData();
    }

    @Subscribe
    public void onLoadingEvent(final LoadingEvent event) {
        final String eventTag = event.getTag();
        Logger.debug("CheckoutActivity onLoadingEvent = " + event);

        // Callback 1 saves and prints the ticket and finishes; callback 2 unlocks the screen for
        // another try.
        if (eventTag.equals(tag + "waitPay")) {
            if (event.getCallBackCode() == 1) {
                paymentRequest.saveAndPrint();
                finishPayment();
            } else if (event.getCallBackCode() == 2) {
                paymentLocked = false;
                enablePayViews();
            }
        } else if (eventTag.equals(tag + "onlinePay") || eventTag.equals(tag + "generalCodeCheckRequest")) {
            // Callback 1 confirms the online payment and replays OK; action 3 retries with
            // countdown 10 when visible, else closes as cancelled; action 5 opens the force
            // complete dialog.
            if (event.getCallBackCode() == 1) {
                onlinePayConfirmedFlag = true;
                InputEvent eventSync = new InputEvent();
                eventSync.setData("OK");
                onKeyboardEvent(eventSync);
            } else if (event.getActionCode() == 3) {
                if (resumed) {
                    startOnlinePay(10);
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            } else if (event.getActionCode() == 5) {
                showForceCompleteDialog(eventTag);
            } else if (event.getActionCode() == 1) {
                WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.online_cancel_warning);
                warningDialog.setCloseVisible(false);
                warningDialog.setCancelText(getString(R.string.online_pay_cancel));
                warningDialog.setOkText(getString(R.string.online_pay_continue));
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancelled() {
                        RequestQueue.getRequestQueue().cancelAll(eventTag);
                        handlerTags.remove(eventTag);

                        loadingDialog = LoadingDialog.newInstanceWithMsg(tag + "onlinePayCancel", ViewHelper.getString(R.string.cancel));
                        loadingDialog.showFromActivity(CheckoutActivity.this);
                        OnlinePayApi.cancelOnlinePayment("" + RamStatic.shared.externalOrderUid, null, tag);
                        addHandlerTag(tag + "onlinePayCancel");
                        LogWriter.getInstance().log("手动取消支付：" + RamStatic.shared.externalOrderUid);
                    }

                    @Override
                    public void onResult(Intent data) {
                        RequestQueue.getRequestQueue().cancelAll(eventTag);
                        handlerTags.remove(eventTag);
                        startOnlinePay(0);
                    }

                    @Override
                    public void onDismissed() {
                    }
                });

                warningDialog.showFromActivity(this);
            }
        } else if (eventTag.equals(tag + "onlinePayCancel")) {
            Logger.debug("TAG_ONLINE_PAY_CANCEL = " + event);
            int eventCode = event.getCallBackCode();
            // Code 1 gets a new ticket uid, code 2 retries payment with countdown 10, code 4
            // confirms and replays OK.
            if (eventCode == 1) {
                RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
            } else if (eventCode == 2) {
                startOnlinePay(10);
            } else if (eventCode == 4) {
                onlinePayConfirmedFlag = true;
                InputEvent eventSync = new InputEvent();
                eventSync.setData("OK");
                onKeyboardEvent(eventSync);
            }
        }
    }

    private void showNetErrorDialog() {
        // At most one network dialog is shown. Cancel and dismiss retry payment; OK cancels every
        // pending request, records when it happened and waits for a network event.
        if (networkErrorDialog == null || !networkErrorDialog.isAdded()) {
            netErrorShown = false;
            networkErrorDialog = NetWarningDialog.newInstance();
            networkErrorDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onCancelled() {
                    startOnlinePay(10);
                }

                @Override
                public void onResult(Intent data) {
                    for (String handlerTag : handlerTags) {
                        Logger.debug("showNetError tag = " + handlerTag);
                        RequestQueue.getRequestQueue().cancelAll(handlerTag);
                    }
                    handlerTags.clear();
                    netErrorShown = true;
                    netErrorTime = System.currentTimeMillis();
                    networkErrorDialog.dismiss();
                    showLoadingRes(R.string.checking_network);
                }

                @Override
                public void onDismissed() {
                    startOnlinePay(10);
                }
            });
            networkErrorDialog.showFromActivity(this);
        }
    }

    @Subscribe
    public void onDeviceChange(DeviceEvent event) {
        Logger.debug("onDeviceChange event = " + event);
        // Device 5 events: type 1 retries payment when waiting; any other type gives up once
        // 300000 ms (5 minutes) have passed since waiting began, and shows the network dialog
        // again.
        if (event.getDevice() == 5) {
            final int eventType = event.getType();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!resumed) {
                        return;
                    }
                    if (eventType == 1) {
                        if (netErrorShown) {
                            hideLoading();
                            netErrorShown = false;
                            startOnlinePay(10);
                        }
                    } else {
                        if (netErrorShown && System.currentTimeMillis() - netErrorTime > 300000L) {
                            hideLoading();
                            sendCode(R.string.online_pay_fail);
                            if (resumed) {
                                showNetErrorDialog();
                            }
                        }
                    }
                }
            });
        }
    }

    @Subscribe
    public void onRerunPromotion(RefreshEvent event) {
        Logger.debug("CheckoutActivity onRerunPromotion type = " + event.getType());
        // Only type 19 is handled, and only while visible; otherwise rerunPending is set.
        if (viewReady && event.getType() == 19 && resumed && !isFinishing()) {
            hideLoading();
            if (finishAfterRerun) {
                finishAfterRerun = false;
                setResult(1, getIntent());
                finish();
            }
            Logger.debug("onRerunPromotion sellingData.amount = " + sellingData.amount);
            // The recalculated total becomes the new due, rounded, with the whole amount on the
            // first method.
            discountAmount = sellingData.amount;
            roundDiscountAmount();
            Logger.debug("onRerunPromotion discountAmount = " + discountAmount);
            payAfterPointEx = discountAmount.add(BigDecimal.ZERO);
            firstPay = discountAmount.add(BigDecimal.ZERO);
            secondPay = BigDecimal.ZERO;
            Logger.debug("onRerunPromotion firstPay = " + firstPay);

            if (sellingData.loginMember != null && ListUtil.isNotEmpty(sellingData.sdkShoppingCards)) {
                equivalentShoppingCardMoney = TicketSession.calcShoppingCardCost(payAfterPointEx, sellingData.resultPlus, true).getCostAmount();
            }
            Logger.debug("onRerunPromotion equivalentShoppingCardMoney = " + equivalentShoppingCardMoney);
            Logger.debug("onRerunPromotion appliedMoneyFromCustomerPoint = " + sellingData.appliedMoneyFromCustomerPoint);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A new member reselects the pay method and, for point redemption, reopens the
                    // point screen.
                    if (customerChanged) {//选择了新的用户
                        customerChanged = false;
                        originalAmount = discountAmount.add(BigDecimal.ZERO);
                        initPointAndPayMethod();
                        setPayData();

                        Logger.debug("customerTargetType = " + customerTargetType);
                        if (customerTargetType == 1) {
                            onClick(pointExTv);
                        }
                        customerTargetType = -1;
                        return;
                    } else if (needRefreshSelling) {
                        needRefreshSelling = false;
                        setPayData();

                        if (pendingBalanceCheck) {
                            checkCustomerBalance();
                        }

                        return;
                    }

                    // After a points or coupon change every field is redrawn and focus returns to
                    // the first pay field.
                    if (pointUpdated) {
                        inputType = INPUT_AUTO_PAY;
                    }
                    updatePayUI();

                    if (pointUpdated) {
                        pointUpdated = false;

                        if (combinePayLl.isActivated()) {
                            realTakeTv.performClick();
                            Logger.debug("payMethod1Ll.performClick()");
                        } else {
                            realTakeLl.performClick();
                            Logger.debug("realTakeLl.performClick()");
                        }
                    }

                    Logger.debug("appliedMoneyFromCustomerPoint = " + sellingData.appliedMoneyFromCustomerPoint);
                    if (sellingData.appliedMoneyFromCustomerPoint.compareTo(BigDecimal.ZERO) > 0) {
                        pointExTv.setActivated(true);
                    } else {
                        pointExTv.setActivated(false);
                    }

                    // Coupons the promotion result did not use are removed with a message; if none
                    // were used, all are dropped and the coupon layout is reset.
                    if (ListUtil.isNotEmpty(promotionCoupons) && sellingData.discountResult != null) {
                        List<String> couponCodes = sellingData.discountResult.getUsedCouponCodes();
                        if (ListUtil.isNotEmpty(couponCodes)) {
                            Iterator<CustomerPromotionCoupon> iterator = promotionCoupons.iterator();
                            while (iterator.hasNext()) {
                                CustomerPromotionCoupon promotionCoupon = iterator.next();
                                if (!couponCodes.contains(promotionCoupon.getCode())) {
                                    couponPending = false;
                                    sendMessage(getString(R.string.coupon_can_not_use, promotionCoupon.getCode()));
                                    iterator.remove();
                                    sellingData.promotionCoupons.remove(promotionCoupon);
                                    int size = sellingData.promotionCoupons.size();
                                    couponTv.setText(getString(R.string.coupon_use_num, size));
                                }
                            }
                        } else {
                            Iterator<CustomerPromotionCoupon> iterator = promotionCoupons.iterator();
                            while (iterator.hasNext()) {
                                CustomerPromotionCoupon promotionCoupon = iterator.next();
                                couponPending = false;
                                sendMessage(getString(R.string.coupon_can_not_use, promotionCoupon.getCode()));
                                promotionCoupons = null;
                                sellingData.promotionCoupons = null;
                            }
                            updateCouponUI();
                            couponDiscountLl.setVisibility(View.GONE);
                            couponLl.setVisibility(View.GONE);
                            cancelIb.setVisibility(View.GONE);
                            couponDiscountBtnLl.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
        } else {
            rerunPending = true;
        }
    }

    private void setCustomerDiscount(SdkCustomer loginMember) {
        if (loginMember != null) {
            if (loginMember.getSdkCustomerCategory() != null) {
                // The category discount is used when the member has a category.
                customerDiscountRate = loginMember.getSdkCustomerCategory().getDiscount();
            } else {
                customerDiscountRate = loginMember.getDiscount();
            }
        }
    }

    /**
     * The countdown goes to the loading dialog. General open-pay methods use the scan-pay call
     * under the generalCodeCheckRequest tag; all others go through payOnline.
     */
    private void startOnlinePay(int countDown) {
        if (onlinePayMethod != null) {
            Logger.log("chl", "startOnlinePay name = >>> " + onlinePayMethod.getName());
            if (onlinePayMethod.isGeneralOpenPay()) {
                String requestTag = tag + "generalCodeCheckRequest";
                OnlinePayApi.posScanClientPay(RamStatic.shared.externalOrderUid, onlinePayAmount, onlinePayMethod.getName(), qrCode, requestTag, ApiRequest.defaultRetryPolicy());
                addHandlerTag(requestTag);
                loadingDialog = LoadingDialog.newInstanceWithCount(requestTag, ViewHelper.getString(R.string.online_pay_ing), 3, countDown);
                loadingDialog.showFromActivity(this);
            } else {
                payOnline(RamStatic.shared.externalOrderUid, qrCode, onlinePayAmount, onlinePayMethod, countDown);
            }
        }
    }

    public void payOnline(long externalOrderUid, String qrCode, BigDecimal orderAmount, SdkCustomerPayMethod sdkCustomerPayMethod, int countDown) {
        int code = sdkCustomerPayMethod.getCode();
        String method = sdkCustomerPayMethod.getName();
        String requestTag = tag + "onlinePay";
        // Codes 79 and 78 take the scan route with the scan retry policy. Other codes go to the
        // PayOnline endpoint; code 11 also sends product items, and codes 11 and 13 use the
        // default retry policy while the rest use the long one.
        if (code == 79 || code == 78) {
            OnlinePayApi.posScanClientPay(externalOrderUid, orderAmount, method, qrCode, requestTag, ApiRequest.retryPolicyForScanPay());
            addHandlerTag(requestTag);
        } else {
            String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/payment/PayOnline/");
            // The defaults are copied so the added keys do not change HttpConfig.defaultParams;
            // the amount is sent as a plain string, so 1E+1 becomes "10".
            Map<String, Object> parameters = new HashMap<>(HttpConfig.defaultParams);
            parameters.put("ticketUid", externalOrderUid);
            parameters.put("code", qrCode);
            parameters.put("totalAmount", orderAmount.toPlainString());
            parameters.put("paymethodCode", code);
            if (code == 11) {//添加参数
                List<AliPayProductItem> aliPayProductItems = OnlinePayApi.toAliPayProductItems(sellingData.resultPlus);
                if (ListUtil.isNotEmpty(aliPayProductItems)) {
                    parameters.put("products", aliPayProductItems);
                }
            }
            ApiRequest request = new ApiRequest<>(url, parameters, null, requestTag);

            if (code == 11 || code == 13) {
                request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
            } else {
                request.setRetryPolicy(ApiRequest.longRetryPolicy());
            }

            RequestQueue.getRequestQueue().add(request);
            addHandlerTag(requestTag);
            LogWriter.getInstance().log("在线支付PayOnline：" + JsonUtil.getInstance().toJson(parameters));
        }

        // Both routes use the onlinePay tag, so onLoadingEvent handles the dialog the same way.
        loadingDialog = LoadingDialog.newInstanceWithCount(tag + "onlinePay", ViewHelper.getString(R.string.online_pay_ing), 3, countDown);
        loadingDialog.showFromActivity(this);
    }

    /**
     * Marks the sale done and closes at once when OK was already pressed or the keep-window option
     * is 0; otherwise the next OK or back press closes.
     */
    private void finishPayment() {
        CheckoutHelper.reset();
        finishOnOk = true;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug("hasClickedOK = " + clickedOk);
                Logger.debug("getBalanceKeepWindow = " + RamStatic.userOption.getBalanceKeepWindow());
                if (clickedOk || RamStatic.userOption.getBalanceKeepWindow() == 0) {
                    setResult(RESULT_OK);
                    finish();

                    postTakeOutPayEvent();
                }
            }
        });
    }

    private void submitTicket(final SdkTicketPayment selectedPayment) {
        //深拷贝
        originalProducts = new ArrayList<>(sellingData.resultPlus.size());
        for (Product temp : sellingData.resultPlus) {
            originalProducts.add(temp.deepCopy());
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                BigDecimal change = NumberUtils.parseOrZero(changeTv.getText().toString());
                List<SdkTicketPayment> ticketPayments = new ArrayList<>(2);
                if (selectedPayment == null) {
                    List<Integer> positionList = payMethodAdapter.getSelectedPositions();
                    for (int i = 0; i < positionList.size(); i++) {
                        if (positionList.get(i) != null) {
                            SdkCustomerPayMethod customerPayMethod = payMethods.get(positionList.get(i));
                            SdkTicketPayment ticketPayment = new SdkTicketPayment();
                            ticketPayment.setPayMethod(customerPayMethod.getApiName());
                            ticketPayment.setName(customerPayMethod.getName());
                            if ("WPOS-MINI".equals(Build.MODEL) && payName != null) {
                                ticketPayment.setPayMethodCode(payCode);
                                ticketPayment.setPayMethod(payName);
                            } else {
                                ticketPayment.setPayMethodCode(customerPayMethod.getCode());
                            }

                            BigDecimal payAmount = i == FIRST_INDEX ? firstPay : secondPay;
                            // Change comes off the code 1 method: firstPay 120 with change 20
                            // records 100.
                            if (customerPayMethod.getCode() == 1) {
                                payAmount = payAmount.subtract(change);
                            }
                            ticketPayment.setAmount(payAmount);
                            ticketPayments.add(ticketPayment);
                        }
                    }
                } else {
                    ticketPayments.add(selectedPayment);
                }

                // With no payment, a zero payment of the first global method is sent.
                if (ticketPayments.size() == 0) {
                    SdkCustomerPayMethod customerPayMethod = RamStatic.payMethods.get(0);
                    SdkTicketPayment ticketPayment = new SdkTicketPayment();
                    ticketPayment.setPayMethod(customerPayMethod.getName());
                    ticketPayment.setPayMethodCode(customerPayMethod.getCode());
                    ticketPayment.setAmount(BigDecimal.ZERO);
                    ticketPayments.add(ticketPayment);
                }

                paymentRequest = new TicketSession(RamStatic.shared.externalOrderUid, originalAmount, canDiscountAmount, discountAmount, change, ticketPayments);
                paymentRequest.setRefund(isReturn);//退款
                paymentRequest.setReversed(false);
                paymentRequest.setProducts(originalProducts);
                paymentRequest.setThirdPartyPayments(thirdPayments);
                paymentRequest.setSkipKitchenPrint(isFromTakeout);
                paymentRequest.setWebOrderNo(webOrderNo);
                paymentRequest.setReservationTime(reservationTime);
                if (ListUtil.isNotEmpty(ticketPayments) && ticketPayments.size() == 1
                        && OnlinePayApi.isLandiErpPayMethod(ticketPayments.get(0).getPayMethodCode())) {
                    paymentRequest.setChangePay(ticketPayments.get(0).getAmount());
                }

                if (sellingData.loginMember != null) {
                    SdkCustomer customer;
                    try {
                        // A member that cannot be cloned is left out of the ticket.
                        customer = (SdkCustomer) sellingData.loginMember.clone();
                    } catch (CloneNotSupportedException e) {
                        e.printStackTrace();
                        customer = null;
                    }
                    if (customer != null) {
                        BigDecimal roundingAdjust = sellingData.roundingAdjust.add(BigDecimal.ZERO);
                        BigDecimal appliedMoneyFromCustomerPoint = sellingData.appliedMoneyFromCustomerPoint.add(BigDecimal.ZERO);
                        paymentRequest.setCustomerInfo(customer, BigDecimal.ZERO, roundingAdjust, BigDecimal.ZERO, appliedMoneyFromCustomerPoint);
                    }
                }

                paymentRequest.setRestaurantTables(restaurantTables);
                paymentRequest.setGuiderList(guiders);
                paymentRequest.setSdkTicketDeliveryType(sdkTicketDeliveryType);
                // The mark number sent is the start number followed by markNo.
                String markNoText = SettingsLoader.startNumber + markNo;
                Logger.log("chl", "markNOStr == " + markNoText);
                if (markNoText.equals("")) {
                    markNoText = "0";
                }
                paymentRequest.setMarkNO(markNoText);

                boolean queuePrint = printLl.isActivated();
                if (SettingsLoader.isUseScanner != queuePrint) {
                    SettingsStore.setUseScanner(queuePrint);
                    SettingsLoader.isUseScanner = queuePrint;
                }
                paymentRequest.setUseQueuePrint(queuePrint);
                paymentRequest.setHangReceipt(sellTicket.initialized);
                paymentRequest.setSkipCheckout(sellTicket.fromTicket);
                paymentRequest.setSkipReceipt(sellTicket.isHangTicket);

                String finalRemarks;
                // The source remark comes first with two spaces before the cashier remark, then
                // the outer customer's mobile in brackets.
                if (!TextUtils.isEmpty(sourceRemark)) {
                    finalRemarks = sourceRemark + (remarks == null ? "" : "  " + remarks);
                } else {
                    finalRemarks = remarks;
                }
                if (outerCustomer != null) {
                    if (finalRemarks != null) {
                        finalRemarks += "[" + outerCustomer.getMobile() + "]";
                    } else {
                        finalRemarks = "[" + outerCustomer.getMobile() + "]";
                    }
                }
                paymentRequest.setRemark(finalRemarks);
                paymentRequest.setSellTicketUid(sellTicket.sellTicketUid);

                if (sellingData.discountResult != null) {
                    paymentRequest.setTaxFee(sellingData.discountResult.getTaxFee());
                    paymentRequest.setServiceFee(sellingData.discountResult.getServiceFee());
                    paymentRequest.setRounding(sellingData.discountResult.getRounding());
                }
                paymentRequest.setSentMode(sentMode);
                paymentRequest.setUseFixedSn(useFixedSnFlag);
                paymentRequest.setPrePay(prePay);

                paymentRequest.setStockFlowType(stockFlowType);
                paymentRequest.setWarehouseUserName(warehouseUserName);
                paymentRequest.setWarehouseUserId(warehouseUserId);
                paymentRequest.setOrderSource(orderSource);
                paymentRequest.setShippingFee(shippingFee);
                paymentRequest.checkout();
                prePay = 0;
                // A pending online payment shows a waiting dialog; submit's callbacks post waitPay
                // status 1 or 2, and onLoadingEvent finishes or unlocks. Otherwise the sale
                // finishes at once.
                if (paymentRequest.isPendingOnlinePay()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadingDialog = LoadingDialog.newInstanceWithMsg(tag + "waitPay", getString(isReturn ? R.string.refunding : R.string.paying));
                            loadingDialog.showFromActivity(CheckoutActivity.this);
                        }
                    });
                    paymentRequest.submit(new CheckoutCallback() {
                        @Override
                        public void onFinished() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        LoadingEvent event = new LoadingEvent();
                                        event.setTag(tag + "waitPay");
                                        event.setStatus(1);
                                        event.setMsg(ViewHelper.getString(R.string.pay_success));
                                        BusProvider.getInstance().post(event);
                                    }
                                }
                            });
                        }

                        @Override
                        public void error() {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (loadingDialog != null) {
                                        LoadingEvent event = new LoadingEvent();
                                        event.setTag(tag + "waitPay");
                                        event.setStatus(2);
                                        event.setMsg(ViewHelper.getString(NetworkUtil.isNetworkAvailable() ? R.string.pay_fail : R.string.net_error_warning));
                                        BusProvider.getInstance().post(event);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    finishPayment();
                }
            }
        };
        new Thread(runnable).start();
    }

    private void showMessage(String message) {
        WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(message);
        warningDialog.setSingleButton(true);
        warningDialog.showFromActivity(this);
    }

    /**
     * The cashier enters the trade number; OK puts it in the remark, confirms and replays OK,
     * while cancel or dismiss stops the request and restarts payment with countdown 0.
     */
    private void showForceCompleteDialog(final String eventTag) {
        forceCompleteDialog = new InputDialogFragment();
        forceCompleteDialog.setTitle(getString(R.string.history_order_pay_input_trade_no));
        forceCompleteDialog.setEmptyMessage(getString(R.string.history_order_pay_input_trade_no_warning));
        forceCompleteDialog.setHint(getString(R.string.history_order_pay_force_complete_confirm_warning));
        forceCompleteDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
                RequestQueue.getRequestQueue().cancelAll(eventTag);
                handlerTags.remove(eventTag);
                startOnlinePay(0);
            }

            @Override
            public void onResult(Intent data) {
                if (data != null) {
                    sendCode(R.string.pay_success);
                    String thirdSn = data.getStringExtra("input_result");
                    remarks = getString(R.string.history_order_pay_force_completed_remark, thirdSn);
                    onlinePayConfirmedFlag = true;
                    InputEvent eventSync = new InputEvent();
                    eventSync.setData("OK");
                    onKeyboardEvent(eventSync);
                }
            }

            @Override
            public void onDismissed() {
                RequestQueue.getRequestQueue().cancelAll(eventTag);
                handlerTags.remove(eventTag);
                startOnlinePay(0);
            }
        });
        forceCompleteDialog.showFromActivity(this);
    }

    private void showGuiderChoose() {
        Intent intent = new Intent(this, GuiderChooseActivity.class);
        intent.putExtra("sdkGuiders", (Serializable) guiders);
        intent.putExtra("singleSelect", false);
        ActivityLauncher.startForResult41(this, intent);
    }

    /**
     * A modeFlag other than "0" is used as the mark number. With a dual screen, the number is
     * today's sequence plus 1 (1 on a new day), formatted "00" in function mode 4 and "0000"
     * otherwise; example: sequence 41 gives "0042". Otherwise the saved number is used, or the
     * fixed one when the date matches today.
     */
    private void initMarkNo() {
        // A null or "0" modeFlag is treated the same and falls through to the numbering below.
        if (sellingData.modeFlag != null && !sellingData.modeFlag.equals("0")) {
            markNo = sellingData.modeFlag;
            Logger.log("chl", "markNo == " + markNo);
        } else {
            String showMarkNo;
            if (SettingsLoader.isDualScreen) {
                long index = 1L;
                if (RamStatic.snDate != null && DateUtils.getDayString().equals(RamStatic.snDate)) {
                    index = RamStatic.snSequence + 1;
                }

                if (SettingsLoader.funMode == 4) {
                    DecimalFormat df = new DecimalFormat("00");
                    showMarkNo = df.format(index);
                } else {
                    DecimalFormat df = new DecimalFormat("0000");
                    showMarkNo = df.format(index);
                }
            } else {
                int savedMarkNo = SettingsStore.getMinMarkNo();

                showMarkNo = savedMarkNo + "";

                if (RamStatic.snDate != null && DateUtils.getDayString().equals(RamStatic.snDate)) {
                    showMarkNo = (long) RamStatic.dailySequence + "";
                }
            }
            markNo = showMarkNo;
            Logger.log("chl", "phone showMarkNo >> " + showMarkNo);
        }
    }

    /**
     * Builds JSON with the totals, one payment of the whole amount and every product. A
     * CUSTOMER_DISCOUNT detail sets the member discount with ratio 1; any other detail overwrites
     * the plain discount, so the last one wins.
     */
    private String buildThirdPayOrderInfo(SdkCustomerPayMethod sdkCustomerPayMethod) {
        ThirdPayOrderInfo thirdPayOrderInfo = new ThirdPayOrderInfo();
        thirdPayOrderInfo.setTicketStoreAppIdOrAccount(RamStatic.loginAccount.getAccount());
        thirdPayOrderInfo.setDateTime(DateUtils.getDateTimeString());
        thirdPayOrderInfo.setTotalAmount(sellingData.amount);
        thirdPayOrderInfo.setExternalOrderNo("" + RamStatic.shared.externalOrderUid);
        if (sellingData.discountResult != null) {
            thirdPayOrderInfo.setRounding(sellingData.discountResult.getRounding());
        }
        thirdPayOrderInfo.setTicketType("SELL");
        thirdPayOrderInfo.setDiscount(sellingData.entireDiscount);

        List<ThirdPayOrderInfo.ThirdPayment> payments = new ArrayList<>(1);
        ThirdPayOrderInfo.ThirdPayment payment = thirdPayOrderInfo.new ThirdPayment();
        payment.setAmount(sellingData.amount);
        payment.setName(sdkCustomerPayMethod.getName());
        payments.add(payment);
        thirdPayOrderInfo.setThirdPayments(payments);

        List<ThirdPayOrderInfo.ThirdProductItem> thirdProductItems = new ArrayList<>(sellingData.resultPlus.size());
        for (Product product : sellingData.resultPlus) {
            SdkProduct sdkProduct = product.getSdkProduct();
            ThirdPayOrderInfo.ThirdProductItem thirdProductItem = thirdPayOrderInfo.new ThirdProductItem();
            thirdProductItem.setName(sdkProduct.getName());
            thirdProductItem.setSellPrice(sdkProduct.getSellPrice());
            thirdProductItem.setQuantity(product.getQty());
            List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
            if (ListUtil.isNotEmpty(discountDetails)) {
                for (SdkDiscountDetail discountDetail : discountDetails) {
                    if (discountDetail.getDiscountType().equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
                        thirdProductItem.setCustomerDiscount(discountDetail.getDiscountRate());
                        thirdProductItem.setCustomerDiscountRatio(BigDecimal.ONE);
                    } else {
                        thirdProductItem.setDiscount(discountDetail.getDiscountRate());
                    }
                }
            }

            thirdProductItem.setTotalAmount(product.getAmount());
            thirdProductItem.setProductUid(sdkProduct.getUid());

            List<SdkProductAttribute> tags = product.getTags();
            if (ListUtil.isNotEmpty(tags)) {
                List<ThirdPayOrderInfo.ThirdProductItem.Attribute> productAttributes = new ArrayList<>(tags.size());
                for (SdkProductAttribute attribute : tags) {
                    ThirdPayOrderInfo.ThirdProductItem.Attribute productAttribute = thirdProductItem.new Attribute();
                    productAttribute.setAttributeName(attribute.getAttributeName());
                    productAttribute.setAttributeValue(attribute.getAttributeValue());
                    productAttributes.add(productAttribute);
                }
                thirdProductItem.setAttributes(productAttributes);
            }
            thirdProductItems.add(thirdProductItem);
        }
        thirdPayOrderInfo.setThirdProductItems(thirdProductItems);
        return JsonUtil.getInstance().toJson(thirdPayOrderInfo);
    }

    private void setCustomerDiscountRate(BigDecimal discountRate) {
        RamStatic.shared.sellingData.customerDiscount = discountRate;
    }

    // 按所选支付方式设置会员折扣，无会员时返回false
    private boolean updateCustomerDiscount() {
        // With the balance-only setting, the member discount applies only when the sole method has
        // code 2; otherwise the rate is 100 and the flag is off. Returns true whenever a member is
        // logged in.
        if (sellingData.loginMember != null) {
            if (SettingsLoader.customerDiscountOnlyBalancePay) {
                List<SdkCustomerPayMethod> selectedMethods = new ArrayList<>(2);
                for (Integer index : payMethodAdapter.getSelectedPositions()) {
                    selectedMethods.add(payMethods.get(index));
                }
                if (selectedMethods.size() == 1 && selectedMethods.get(0).getCode().equals(2)) {
                    setCustomerDiscountRate(customerDiscountRate);
                    setCustomerFlag(true);
                    return true;
                }
                setCustomerDiscountRate(NumberUtils.HUNDRED);
                setCustomerFlag(false);
                return true;
            }
            setCustomerDiscountRate(customerDiscountRate);
            setCustomerFlag(true);
            return true;
        }
        return false;
    }

    private void checkCustomerBalance() {
        // Checks the balance right after the member method is picked; cancel sets creditConfirmed
        // when credit is allowed, so later OK passes skip the check.
        checkBalanceEnough(null, new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
                creditConfirmed = creditAllowed;
            }

            @Override
            public void onResult(Intent data) {
                openCustomerDetail();
            }

            @Override
            public void onDismissed() {
            }
        });
    }

    private void setCustomerFlag(boolean useCustomerDiscount) {
        RamStatic.shared.sellingData.customerPriceEnabled = useCustomerDiscount;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is swallowed while loading, before layout or during a recalculation.
        if (loading || !viewReady || SellingManager.recalculating) {
            return true;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitCheckout();
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearDiscountInput() {
        // Runs the discount branch of onKeyboardEvent with an empty key, so discountTv's 100 is
        // sent as the whole-order discount, then restores the input type. pointUpdated makes the
        // recalculation redraw every field.
        pointUpdated = true;
        int inputTypeTemp = inputType;
        inputType = INPUT_DISCOUNT;
        firstInput = false;
        discountTv.setText(NumberUtils.formatMoney(NumberUtils.normalize(NumberUtils.HUNDRED)));
        InputEvent inputEvent = new InputEvent();
        inputEvent.setData("");
        onKeyboardEvent(inputEvent);
        inputType = inputTypeTemp;
        firstInput = true;
    }

    private void useCoupon(CustomerPromotionCoupon coupon) {
        showLoadingDefault();
        String url = HttpConfig.buildUrl("auth/promotioncouponcode/use/");
        Map<String, Object> parameters = new HashMap<>(HttpConfig.defaultParams);
        parameters.put("code", coupon.getCode());
        // Without a member the customer uid is 0; the response returns under the use_coupon tag.
        parameters.put("customerUid", sellingData.loginMember == null ? 0L : sellingData.loginMember.getUid());
        parameters.put("ticketUid", RamStatic.shared.externalOrderUid);
        parameters.put("promotionCouponUid", coupon.getPromotionCouponUid());

        String handleTag = tag + "use_coupon";
        ApiRequest request = new ApiRequest<>(url, parameters, null, handleTag);
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(handleTag);
    }
}
