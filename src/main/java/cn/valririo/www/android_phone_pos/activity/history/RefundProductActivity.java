/*
 * Lets a cashier choose how many units of each item on a past sale to return, then builds and
 * checks out a refund ticket for them. onCreate loads the sale's items and starts parallel lists
 * of chosen quantities and amounts at the full sold values. The list adapter and its edit screen
 * change those values, and updateTotals reprices them through calculateRefund in preview mode. The
 * checkout button opens a dialog chosen by the original payment method. That dialog may first
 * reverse the payment online or on a device, or fall back to cash, and then calls startRefund.
 * startRefund reloads the customer when there is one and ends in calculateRefund, which checks out
 * the refund ticket and either finishes the screen or waits for a pending online payment event.
 */
package cn.valririo.www.android_phone_pos.activity.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutPayLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.product.PopProductCheckActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.CheckoutCallback;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.checkout.TicketSession;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.customer.OnlinePayApi;
import cn.valririo.www.customer.RefundApi;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.database.ThirdPartyPaymentDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.database.TicketItemDao;
import cn.valririo.www.hardware.payment_equipment.PaymentEquipment;
import cn.valririo.www.hardware.payment_equipment.PaymentRequest;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.PaymentAccountNames;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.ShoppingCardCost;

import com.android.volley.toolbox.NetworkImageView;
import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class RefundProductActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.checkout_btn)
    TextView checkoutBtn;
    @Bind(R.id.car_info_ll)
    LinearLayout carInfoLl;

    /**
     * The sale being refunded, passed in as the "ticket" extra; it must have at least one payment,
     * since mainPayment is read from it.
     */
    private Ticket ticket;
    private SdkTicket sdkTicket;
    /**
     * Items of the sale read from the database; index i here matches index i in itemQtys,
     * itemAmounts and the adapter rows.
     */
    private List<SdkTicketItem> ticketItems;
    private TicketSession ticketUtil;
    /**
     * Stays null unless the matching order has payType 2; it is passed to the online reversal
     * calls.
     */
    private String webOrderNo = null;
    private SdkCustomer sdkCustomer;
    /**
     * Quantity of each item chosen for return, kept between 0 and the sold quantity by the +/-
     * buttons; a zero leaves the item out of the refund.
     */
    private List<BigDecimal> itemQtys;
    /**
     * Prorated amount for each chosen quantity, updated together with itemQtys.
     */
    private List<BigDecimal> itemAmounts;
    private ProductAdapter productAdapter;
    private LoadingDialog loadingDialog;
    /**
     * Row whose quantity is being edited in the pop-up screen; -1 means none, and onActivityResult
     * ignores edit results when this is out of range.
     */
    public int selectedPosition = -1;
    /**
     * Filled from a device refund result and handed to the TicketSession; null until such a result
     * returns.
     */
    private List<SdkThirdPartyPayment> thirdPartyPayments;

    /**
     * Total already refunded on this sale, taken from the intent; when null, nothing is subtracted
     * in the proportional online refund.
     */
    private BigDecimal allRefundedAmount;
    /**
     * First payment of the sale; its method code picks the refund dialog and whether the
     * proportional online refund rule applies.
     */
    private SdkTicketPayment mainPayment;
    /**
     * Cash choice kept for the refund that runs after the customer reload.
     */
    private boolean refundByCash;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refund_product);
        ButterKnife.bind(this);
        registerBus();

        ticket = (Ticket) getIntent().getSerializableExtra("ticket");
        allRefundedAmount = (BigDecimal) getIntent().getSerializableExtra("allRefundedAmount");
        // Items are loaded from the database by ticket uid rather than taken from the passed
        // ticket object.
        ticketItems = TicketItemDao.getInstance().queryByTicketUid(ticket.getSdkTicket().getUid());

        sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        mainPayment = ticket.getSdkTicketpayments().get(0);

        sdkTicket = ticket.getSdkTicket();

        titleTv.setText(R.string.return_goods);

        // Every item starts fully selected, at its sold quantity and full total, so pressing
        // checkout straight away refunds the whole sale.
        itemQtys = new ArrayList<>(ticketItems.size());
        itemAmounts = new ArrayList<>(ticketItems.size());

        for (int i = 0; i < ticketItems.size(); i++) {
            SdkTicketItem ticketItem = ticketItems.get(i);
            itemQtys.add(ticketItem.getQuantity());
            itemAmounts.add(ticketItem.getTotalAmount());
        }

        // With no items there is nothing to return, so the user is told and the screen closes.
        if (ListUtil.isEmpty(ticketItems)) {
            sendCode(R.string.no_refund_products);
            finish();
        }

        // A new timestamp id becomes the uid of the refund ticket and the ticket uid on its
        // shopping card costs; it is also passed to CheckoutPayLauncher for device refunds.
        RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
        // Looks up the linked order by web order number so its order source can be copied onto the
        // ticket.
        ProductOrderAndItems productOrderAndItems = OrderDataManager.getInstance().queryByOrderNo(sdkTicket.getWebOrderNo());
        if (productOrderAndItems != null) {
            ticket.setOrderSource(productOrderAndItems.getOrderSource());
        }
        // A web order number is kept only for payType 2; when the order has none, its local order
        // number is used instead.
        if (productOrderAndItems != null && productOrderAndItems.getPayType() == 2) {
            webOrderNo = productOrderAndItems.getWebOrderNo();
            if (webOrderNo == null) {
                webOrderNo = productOrderAndItems.getOrderNo();
            }
        }
    }

    /**
     * Quantity is the plain sum of chosen quantities, so chosen 2 and 1 give 3. The amount comes
     * from calculateRefund in preview mode, so it already includes returned fees, the rounding
     * share and any proportional online-payment rule; with no items it stays zero.
     */
    private void updateTotals() {
        BigDecimal qty = BigDecimal.ZERO;
        BigDecimal amount = BigDecimal.ZERO;
        for (int i = 0; i < ticketItems.size(); i++) {
            qty = qty.add(itemQtys.get(i));
            amount = calculateRefund(false, true);
        }

        amountTv.setText(getString(R.string.shopping_car_amount, CurrencyConfig.currencySymbol + NumberUtils.formatDefault(amount)));
        qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.formatDefault(qty)));
    }

    /**
     * The adapter and totals are set up here because both read ticketItems and itemQtys, which
     * onCreate has already filled.
     */
    @Override
    protected boolean shouldInit() {
        productAdapter = new ProductAdapter();
        productLs.setAdapter(productAdapter);
        updateTotals();
        return super.shouldInit();
    }

    /**
     * Computes the refund amount for the chosen quantities and, unless isJustCalculate is true,
     * also builds, checks out and completes the refund ticket. isCash replaces the original
     * payment with a new cash payment. Even in preview mode, each item with a positive chosen
     * quantity gets hasRefund set. Returns the refund amount including returned tax, service fee
     * and the rounding share.
     */
    private synchronized BigDecimal calculateRefund(boolean isCash, boolean isJustCalculate) {
        // Holds clones of the chosen items, rescaled to the chosen quantity, which make up the
        // refund ticket; the originals in ticketItems keep their sold values.
        List<SdkTicketItem> currentTicketItems = new ArrayList<>();
        //本次退款金额
        BigDecimal refundAmount = BigDecimal.ZERO;
        //本次退款毛利
        BigDecimal refundProfit = BigDecimal.ZERO;
        // Sum of every item's oldTotalAmount, whether chosen or not; it is the divisor for the
        // proportional online refund below, so it must be non-zero when that rule applies.
        BigDecimal allCanRefundAmount = BigDecimal.ZERO;
        for (int i = 0, size = ticketItems.size(); i < size; i++) {
            SdkTicketItem ticketItem = ticketItems.get(i);

            allCanRefundAmount = allCanRefundAmount.add(ticketItem.getOldTotalAmount());

            BigDecimal itemQty = itemQtys.get(i);
            if (itemQty != null && itemQty.compareTo(BigDecimal.ZERO) > 0) {
                ticketItem.setHasRefund(true);
                try {
                    // The clone is edited so the original item's totals stay intact for later
                    // recalculation; if cloning fails, the item is skipped and adds nothing.
                    SdkTicketItem currentSdkTicketItem = (SdkTicketItem) ticketItem.clone();
                    BigDecimal oldQty = ticketItem.getQuantity();
                    BigDecimal amount = ticketItem.getTotalAmount();
                    BigDecimal profit = ticketItem.getTotalProfit();
                    //item中的税费
                    BigDecimal taxFee = ticketItem.getTaxFee();
                    BigDecimal serviceFee = ticketItem.getServiceFee();

                    currentSdkTicketItem.setOldQty(oldQty);
                    // Partial returns scale amount, profit, tax and service fee by itemQty /
                    // oldQty at 9 places. Example: 3 sold for 30 with 2 returned gives 30 × 2 / 3
                    // = 20. A full return keeps the stored values unchanged.
                    if (oldQty.compareTo(itemQty) != 0) {
                        currentSdkTicketItem.setQuantity(itemQty);
                        amount = amount.multiply(itemQty).divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);
                        profit = profit.multiply(itemQty).divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);
                        // Null or zero fees are left as they are rather than scaled.
                        if (taxFee != null && taxFee.compareTo(BigDecimal.ZERO) != 0) {
                            taxFee = taxFee.multiply(itemQty).divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);
                        }
                        if (serviceFee != null && serviceFee.compareTo(BigDecimal.ZERO) != 0) {
                            serviceFee = serviceFee.multiply(itemQty).divide(oldQty, 9, BigDecimal.ROUND_HALF_UP);
                        }
                    }

                    currentSdkTicketItem.setTotalAmount(amount);
                    currentSdkTicketItem.setTotalProfit(profit);
                    currentSdkTicketItem.setTaxFee(taxFee);
                    currentSdkTicketItem.setServiceFee(serviceFee);
                    refundAmount = refundAmount.add(currentSdkTicketItem.getTotalAmount());
                    refundProfit = refundProfit.add(currentSdkTicketItem.getTotalProfit());

                    currentTicketItems.add(currentSdkTicketItem);
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
            }
        }

        // This local sdkTicket shadows the field; both hold the sale's ticket.
        SdkTicket sdkTicket = ticket.getSdkTicket();
        BigDecimal allTotalAmount = sdkTicket.getTotalAmount();
        BigDecimal ticketTaxFee = sdkTicket.getTaxFee();
        BigDecimal ticketServiceFee = sdkTicket.getServiceFee();
        // Ticket rounding is negated, so a rounding of -0.4 becomes 0.4 here; backRounding is
        // negated back before it goes on the refund ticket.
        BigDecimal rounding = sdkTicket.getRounding().negate();

        //计算返回的税费和服务费
        BigDecimal backTaxFee = BigDecimal.ZERO;
        BigDecimal backServiceFee = BigDecimal.ZERO;
        BigDecimal backRounding = BigDecimal.ZERO;

        BigDecimal rewardPoint = ticket.getCustomerRewardPoint();
        BigDecimal rewardAmount = BigDecimal.ZERO;

        Map<Long, BigDecimal> ctgAmountMap = new HashMap<>(10);

        // allTotalAmount becomes the goods-only total. Tax is removed only when isShowChange is
        // off, while service fee and rounding are removed whenever they are non-zero. Example:
        // total 100 with rounding -0.4 and no fees gives 100 - 0.4 = 99.6.
        if (!SettingsLoader.isShowChange) {
            if (ticketTaxFee != null && ticketTaxFee.compareTo(BigDecimal.ZERO) != 0) {
                allTotalAmount = allTotalAmount.subtract(ticketTaxFee);
            }
        }

        if (ticketServiceFee != null && ticketServiceFee.compareTo(BigDecimal.ZERO) != 0) {
            allTotalAmount = allTotalAmount.subtract(ticketServiceFee);
        }

        if (rounding != null && rounding.compareTo(BigDecimal.ZERO) != 0) {
            allTotalAmount = allTotalAmount.subtract(rounding);
        }

        // Fees and the rounding share are returned only when the goods-only total is positive,
        // which also keeps the rounding division off a zero divisor.
        if (allTotalAmount.compareTo(BigDecimal.ZERO) > 0) {
            //计算总税费
            if (ticketTaxFee != null && ticketTaxFee.compareTo(BigDecimal.ZERO) != 0) {
                // Returned tax is the sum of the chosen clones' already prorated tax fees, counted
                // only when the sale itself carried tax.
                for (SdkTicketItem ticketItem : currentTicketItems) {
                    backTaxFee = backTaxFee.add(ticketItem.getTaxFee());
                }
            }

            //计算总的服务费
            if (ticketServiceFee != null && ticketServiceFee.compareTo(BigDecimal.ZERO) != 0) {
                for (SdkTicketItem ticketItem : currentTicketItems) {
                    backServiceFee = backServiceFee.add(ticketItem.getServiceFee());
                }
            }

            BigDecimal taxFeeRate = RamStatic.userOption.getTaxFeeRate();
            BigDecimal serviceFeeTax = BigDecimal.ZERO;
            // Service fee tax is backServiceFee × taxFeeRate / NumberUtils.HUNDRED at 5
            // places, half-even. It only applies when isShowPayMethod is on and both values are
            // non-zero.
            if (SettingsLoader.isShowPayMethod && backServiceFee != null && backServiceFee.compareTo(BigDecimal.ZERO) != 0 && taxFeeRate != null && taxFeeRate.compareTo(BigDecimal.ZERO) != 0) {
                serviceFeeTax = backServiceFee.multiply(taxFeeRate).divide(NumberUtils.HUNDRED, 5, BigDecimal.ROUND_HALF_EVEN);
            }
            // Example: a returned service fee of 10 at a rate of 6 adds 10 × 6 / 100 = 0.6 to the
            // returned tax.
            backTaxFee = backTaxFee.add(serviceFeeTax);

            // Example: rounding 0.4, goods total 99.6 and refund 49.8 give 0.4 × 49.8 / 99.6 = 0.2
            // at 5 places.
            if (rounding != null && rounding.compareTo(BigDecimal.ZERO) != 0) {
                //按退款金额占比分摊舍零
                backRounding = rounding.multiply(refundAmount).divide(allTotalAmount, 5, BigDecimal.ROUND_HALF_UP);
            }
        }

        Logger.debug("rounding = " + rounding + ",backRounding = " + backRounding);

        // Returned tax is added only when isShowChange is off, the same case in which tax was
        // removed from the goods total above; service fee and the rounding share are always added.
        if (!SettingsLoader.isShowChange && backTaxFee != null && backTaxFee.compareTo(BigDecimal.ZERO) != 0) {

            refundAmount = refundAmount.add(backTaxFee);

        }
        //服务费都要加
        if (backServiceFee != null && backServiceFee.compareTo(BigDecimal.ZERO) != 0) {
            refundAmount = refundAmount.add(backServiceFee);
        }

        if (backRounding != null && backRounding.compareTo(BigDecimal.ZERO) != 0) {
            refundAmount = refundAmount.add(backRounding);
        }

        // For the two online methods tested here, the refund is scaled by the share still
        // unrefunded: refund × (ticket total - already refunded) / sum of oldTotalAmount, at 2
        // places. Example: 20 × (100 - 30) / 100 = 14.00.
        if (OnlinePayApi.isLandiErpPayMethod(mainPayment.getPayMethodCode())
                || OnlinePayApi.isFuiouPayMethod(mainPayment.getPayMethodCode())) {

            //单据总额减去已退款金额
            BigDecimal remainAmount = sdkTicket.getTotalAmount();
            if (allRefundedAmount != null) {
                remainAmount = remainAmount.subtract(allRefundedAmount);
            }
            refundAmount = refundAmount.multiply(remainAmount).divide(allCanRefundAmount, 2, BigDecimal.ROUND_HALF_UP);

            //最少退0.01
            if (OnlinePayApi.isFuiouPayMethod(mainPayment.getPayMethodCode())) {
                if (refundAmount.compareTo(new BigDecimal("0.01")) < 0) {
                    refundAmount = new BigDecimal("0.01");
                }
            }
        }

        // Preview mode stops here, before anything is saved or sent.
        if (isJustCalculate) {
            return refundAmount;
        }

        List<SdkTicketPayment> sdkTicketpayments = new ArrayList<>();
        SdkTicketPayment sdkTicketPayment;
        // A cash refund gets a new payment with method code 1; otherwise the sale's first payment
        // object is reused and its amount is overwritten with the refund.
        if (isCash) {
            sdkTicketPayment = new SdkTicketPayment();
            sdkTicketPayment.setPayMethod(getString(R.string.refund_product_cash));
            sdkTicketPayment.setName(getString(R.string.refund_product_cash));
            sdkTicketPayment.setPayMethodCode(1);
        } else {
            sdkTicketPayment = ticket.getSdkTicketpayments().get(0);
        }
        sdkTicketPayment.setAmount(refundAmount);
        sdkTicketpayments.add(sdkTicketPayment);

        BigDecimal tempPayAmount = BigDecimal.ZERO;
        //次卡、赊账支付不计入支付金额
        String payMethodName = sdkTicketPayment.getPayMethod();
        if (!payMethodName.equals("\u6b21\u5361") && !payMethodName.equals("\u8d4a\u8d26")) {
            tempPayAmount = sdkTicketPayment.getAmount();
        }


        //此次所有次卡抵扣的总金额
        BigDecimal customerCardAmount = BigDecimal.ZERO;
        // Each chosen item is persisted as refunded. Pass-product and category amounts are
        // gathered only when the sale has a customer with a non-zero uid, while reward amounts are
        // gathered whenever the sale earned points.
        for (SdkTicketItem item : currentTicketItems) {
            item.setHasRefund(true);
            TicketItemDao.getInstance().updateRefund(item);
            //获取次卡抵扣的信息
            if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
                CustomerPassProductDao cpdao = CustomerPassProductDao.getInstance();
                //是否含有次卡抵扣
                List<String> discountTypes = item.getDiscountTypes();
                if (discountTypes != null && discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                    //次卡退款
                    customerCardAmount = customerCardAmount.add(item.getTotalAmount());
                    SdkCustomerPassProductCost sdkCustomerPassProductCost = item.getSdkCustomerPassProductCost();
                    // The item's pass cost is replaced by one carrying the pass uid and a use
                    // count equal to the returned quantity truncated to an int, so 2.5 gives 2; if
                    // the pass is not found locally, the original cost object stays.
                    List<SyncCustomerPassProduct> cpList = cpdao.query("uid=?", new String[]{sdkCustomerPassProductCost.getUid() + ""});
                    if (ListUtil.isNotEmpty(cpList)) {
                        SyncCustomerPassProduct cp = cpList.get(0);
                        sdkCustomerPassProductCost = new SdkCustomerPassProductCost();
                        sdkCustomerPassProductCost.setUid(cp.getUid());
                        sdkCustomerPassProductCost.setUseTime(item.getQuantity().intValue());
                        Logger.debug("SdkCustomerPassProductCost = " + sdkCustomerPassProductCost.getUseTime());
                        item.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
                    }
                }

                SdkProduct sdkProduct = item.getSdkProduct();
                // Category uid falls back from the product's categoryUid to its category object's
                // uid; when both are missing it becomes 0 and the item adds to no category.
                Long itemCategoryUid = sdkProduct.getCategoryUid();
                if (itemCategoryUid == null || itemCategoryUid == 0) {
                    if (sdkProduct.getSdkCategory() == null) {
                        itemCategoryUid = 0L;
                    } else {
                        itemCategoryUid = sdkProduct.getSdkCategory().getUid();
                    }
                }
                if (itemCategoryUid != null && itemCategoryUid != 0) {
                    // ctgAmountMap sums returned amounts per category and is the pool the shopping
                    // card costs draw from below.
                    BigDecimal ctgAmount = ctgAmountMap.get(itemCategoryUid);
                    if (ctgAmount == null) {
                        ctgAmount = item.getTotalAmount();
                    } else {
                        ctgAmount = ctgAmount.add(item.getTotalAmount());
                    }
                    Logger.debug("XXXXXX categoryUid = " + itemCategoryUid + ", ctgAmount = " + ctgAmount);
                    ctgAmountMap.put(itemCategoryUid, ctgAmount);
                }
            }

            //累计可积分商品的退款金额
            if (rewardPoint != null && rewardPoint.compareTo(BigDecimal.ZERO) > 0) {
                // A null isPoint counts as point-eligible, the same as 1.
                Integer isPoint = item.getSdkProduct().getIsPoint();
                if (isPoint == null || isPoint == 1) {
                    rewardAmount = rewardAmount.add(item.getTotalAmount());
                }
            }
        }

        // Points are returned in proportion to point-eligible amounts: eligible refunded amount ×
        // sale points / eligible amount of all sale items, at 9 places. Example: 20 of 100 with 50
        // points gives 10. When no eligible amount is refunded, the points become zero.
        if (rewardAmount.compareTo(BigDecimal.ZERO) > 0) {
            BigDecimal allRewardAmount = BigDecimal.ZERO;
            for (SdkTicketItem item : ticketItems) {
                Integer isPoint = item.getSdkProduct().getIsPoint();
                if (isPoint == null || isPoint == 1) {
                    allRewardAmount = allRewardAmount.add(item.getTotalAmount());
                }
            }

            rewardPoint = rewardAmount.multiply(rewardPoint).divide(allRewardAmount, 9, BigDecimal.ROUND_HALF_UP);
        } else if (rewardPoint != null) {
            rewardPoint = BigDecimal.ZERO;
        }

        // Shared selling data receives this refund's pass-product amount, which is zero when no
        // pass discount applied.
        RamStatic.shared.sellingData.passProductAmount = customerCardAmount;

        List<ShoppingCardCost> oldShoppingCardCosts = ticket.getShoppingCardCostList();

        Logger.debug("oldShoppingCardCosts = " + oldShoppingCardCosts);

        List<ShoppingCardCost> currentShoppingCardCosts = new ArrayList<>();
        // Each original shopping card cost whose category still has returned amount yields a new
        // cost, capped at the original cost and taken out of the category pool. Example: pool 30
        // with card A at 20 and card B at 15 gives A 20, leaving 10, then B 10.
        if (ListUtil.isNotEmpty(oldShoppingCardCosts)) {
            BigDecimal tmpBd;

            // Earlier refunds of this sale that are not reversed; their card costs are added back
            // to the balances below.
            List<Ticket> relatedTicket = TicketDao.getInstance().query("sellTicketUid=? AND reversed=0", new String[]{sdkTicket.getUid() + ""});

            for (ShoppingCardCost oldShoppingCardCost : oldShoppingCardCosts) {
                Logger.debug("XXXXXX oldShoppingCardCost.getCategoryUid() = " + oldShoppingCardCost.getCategoryUid());

                BigDecimal ctgAmount = ctgAmountMap.get(oldShoppingCardCost.getCategoryUid());
                Logger.debug("XXXXXX ctgAmount = " + ctgAmount);
                if (ctgAmount != null && ctgAmount.compareTo(BigDecimal.ZERO) > 0) {
                    ShoppingCardCost newShoppingCardCost = new ShoppingCardCost();
                    newShoppingCardCost.setCategoryUid(oldShoppingCardCost.getCategoryUid());
                    newShoppingCardCost.setCustomerUid(oldShoppingCardCost.getCustomerUid());
                    newShoppingCardCost.setUid(oldShoppingCardCost.getUid());
                    newShoppingCardCost.setTicketUid(RamStatic.shared.externalOrderUid);
                    newShoppingCardCost.setBalance(oldShoppingCardCost.getBalance());
                    newShoppingCardCost.setStartUseDateTime(oldShoppingCardCost.getStartUseDateTime());
                    newShoppingCardCost.setExpireDateTime(oldShoppingCardCost.getExpireDateTime());
                    newShoppingCardCost.setName(oldShoppingCardCost.getName());
                    if (ctgAmount.compareTo(oldShoppingCardCost.getAmount()) <= 0) {
                        newShoppingCardCost.setAmount(ctgAmount);
                    } else {
                        newShoppingCardCost.setAmount(oldShoppingCardCost.getAmount());
                    }

                    currentShoppingCardCosts.add(newShoppingCardCost);

                    tmpBd = ctgAmount.subtract(newShoppingCardCost.getAmount());
                    ctgAmountMap.put(oldShoppingCardCost.getCategoryUid(), tmpBd);
                }
            }

            //检测期初余额
            boolean balanceChanged = true;


            // Balances are adjusted only when every new cost has a balance; a single null balance
            // skips the whole adjustment.
            for (ShoppingCardCost ctgCost : currentShoppingCardCosts) {
                if (ctgCost.getBalance() == null) {
                    balanceChanged = false;
                    break;
                }
            }

            // Each new cost's balance is lowered by every amount the original sale took from the
            // same card uid, then raised by what the non-reversed earlier refunds of this sale
            // took from it.
            if (balanceChanged && ListUtil.isNotEmpty(currentShoppingCardCosts)) {
                for (ShoppingCardCost ctgCost : currentShoppingCardCosts) {
                    BigDecimal ctgAmount = BigDecimal.ZERO;
                    //扣去原单
                    for (ShoppingCardCost oldCost : oldShoppingCardCosts) {
                        if (ctgCost.getUid() == oldCost.getUid()) {
                            ctgAmount = ctgAmount.add(oldCost.getAmount());
                        }
                    }

                    ctgCost.setBalance(ctgCost.getBalance().subtract(ctgAmount));
                }

                if (ListUtil.isNotEmpty(relatedTicket)) {
                    //加回已退货单据的抵扣
                    for (Ticket t1 : relatedTicket) {
                        List<ShoppingCardCost> scCosts = t1.getShoppingCardCostList();
                        for (ShoppingCardCost ctgCost : currentShoppingCardCosts) {
                            BigDecimal ctgAmount = BigDecimal.ZERO;
                            for (ShoppingCardCost cost : scCosts) {
                                if (ctgCost.getUid() == cost.getUid()) {
                                    ctgAmount = ctgAmount.add(cost.getAmount());
                                }
                            }

                            ctgCost.setBalance(ctgCost.getBalance().add(ctgAmount));
                        }
                    }
                }
            }

        }

        // The refund ticket is built under the shared externalOrderUid with the single refund
        // payment, and tempPayAmount is its paid amount.
        ticketUtil = new TicketSession(RamStatic.shared.externalOrderUid, tempPayAmount, sdkTicketpayments);

        Logger.debug("dev", "refundProductActivity ticketUtil === " + ticketUtil);
        ticketUtil.setUseQueuePrint(true);

        ticketUtil.setMarkNO(ticket.getMarkNO());
        ticketUtil.setRestaurantTables(ticket.getSdkRestaurantTables());
        ticketUtil.setSdkTicketDeliveryType(ticket.getSdkTicket().getSdkTicketDeliveryType());
        ticketUtil.setSellTicketUid(ticket.getSdkTicket().getUid());
        ticketUtil.setTaxFee(backTaxFee);
        ticketUtil.setServiceFee(backServiceFee);
        ticketUtil.setCustomerRewardPoint(rewardPoint);
        // backRounding is negated back to the sign the sale's rounding used.
        if (backRounding != null) {
            ticketUtil.setRounding(backRounding.negate());
        }
        // The customer is attached with all four amount arguments set to zero.
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            ticketUtil.setCustomerInfo(sdkCustomer, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO, BigDecimal.ZERO);
        }

        // The clones are converted to products, so the refund ticket holds only the chosen
        // quantities and prorated amounts.
        List<Product> products = new ArrayList<>();
        for (int i = 0; i < currentTicketItems.size(); i++) {
            products.add(SellingManager.convertTicketItem(currentTicketItems.get(i)));
        }
        ticketUtil.setProducts(products);
        ticketUtil.setRefund(true);
        ticketUtil.setPreview(true);
        Logger.debug("XXXXXX currentShoppingCardCosts = " + currentShoppingCardCosts);
        ticketUtil.setShoppingCardCosts(currentShoppingCardCosts);
        ticketUtil.setRemark(ticket.getRemark());
        ticketUtil.setSdkGuider(ticket.getSdkGuider());
        ticketUtil.setSaleGuiderList(ticket.getSaleGuiderList());
        ticketUtil.setStockFlowType(ticket.getStockFlowType());
        ticketUtil.setWarehouseUserId(ticket.getWarehouseUserId());
        ticketUtil.setThirdPartyPayments(thirdPartyPayments);

        ticket.setCustomerPoint(null);
        ticketUtil.setOrderSource(ticket.getOrderSource());
        ticketUtil.setWebOrderNo(sdkTicket.getWebOrderNo());

        // checkout runs before the device refund request, and isPendingOnlinePay is read after
        // both.
        ticketUtil.checkout();
        refundThirdPartyPayment(isCash, sdkTicketpayments, ticket.getSdkTicket().getSn());

        // With an online payment pending, a loading dialog tagged waitPay is shown. submit's
        // callback posts a LoadingEvent with that tag, through runOnUiThread: status 1 on finish
        // and 2 on error. onLoadingEvent then saves the ticket or cancels.
        if (ticketUtil.isPendingOnlinePay()) {
            loadingDialog = LoadingDialog.newInstanceWithMsg(tag + "waitPay", getString(R.string.refunding));
            loadingDialog.showFromActivity(RefundProductActivity.this);
            ticketUtil.submit(new CheckoutCallback() {
                @Override
                public void onFinished() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (loadingDialog != null) {
                                LoadingEvent loadingEvent = new LoadingEvent();
                                loadingEvent.setTag(tag + "waitPay");
                                loadingEvent.setStatus(1);
                                loadingEvent.setMsg(getString(R.string.pay_success));
                                BusProvider.getInstance().post(loadingEvent);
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
                                LoadingEvent loadingEvent = new LoadingEvent();
                                loadingEvent.setTag(tag + "waitPay");
                                loadingEvent.setStatus(2);
                                loadingEvent.setMsg(getString(R.string.pay_fail));
                                BusProvider.getInstance().post(loadingEvent);
                            }
                        }
                    });
                }
            });

        } else {
            // Without a pending online payment the refund is complete: the logged-in member is
            // cleared and the screen closes with RESULT_OK.
            RamStatic.shared.sellingData.loginMember = null;
            setResult(RESULT_OK);
            finish();
        }

        return refundAmount;
    }

    /**
     * Requests the customer by uid under a tag ending in searchCustomers and registers that tag,
     * so onHttpResponse accepts the reply and continues the refund.
     */
    private void searchCustomer(SdkCustomer sdkCustomer) {
        showLoadingDefault();
        String tag = this.tag + "searchCustomers";
        CustomerUtils.queryCustomerByUid(sdkCustomer.getUid() + "", tag);
        addHandlerTag(tag);
    }

    /**
     * Ignores responses whose tag was not registered through addHandlerTag. A customer reply
     * replaces sdkCustomer with the result, or with null if none came back, then runs the refund
     * with the cash choice saved by startRefund. A successful orderReverse or generalPayReverse
     * reply reports success and refunds through the original payment. Failures show the server
     * message, or a network warning dialog when the screen is resumed and a toast when it is not.
     */
    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        if (!handlerTags.contains(apiRespondData.getTag())) {
            return;
        }

        hideLoading();

        if (apiRespondData.isSuccess()) {
            if (apiRespondData.getTag().equals(tag + "searchCustomers")) {
                sdkCustomer = null;
                SdkCustomer result = (SdkCustomer) apiRespondData.getResult();
                if (result != null) {
                    sdkCustomer = result;
                }

                calculateRefund(refundByCash, false);
            } else if (apiRespondData.getTag().contains("orderReverse") || apiRespondData.getTag().contains("generalPayReverse")) {
                sendCode(R.string.refund_success);
                startRefund(false);
            }
        } else {
            if (apiRespondData.getVolleyError() == null) {
                sendMessage(apiRespondData.getAllErrorMessage());
            } else {
                if (resumed) {
                    NetWarningDialog.newInstance().showFromActivity(RefundProductActivity.this);
                } else {
                    sendCode(R.string.net_error_warning);
                }
            }
        }
    }

    /**
     * Refuses checkout when every chosen quantity is zero or null; otherwise it opens the refund
     * dialog.
     */
    @OnClick(R.id.checkout_btn)
    public void onClick() {
        boolean haveItem = false;
        for (BigDecimal itemQty : itemQtys) {
            if (itemQty != null && itemQty.compareTo(BigDecimal.ZERO) > 0) {
                haveItem = true;
                break;
            }
        }

        if (!haveItem) {
            sendCode(R.string.return_null_error);
        } else {

            showRefundDialog();
        }
    }

    /**
     * refundByCash is saved because, with a customer, the refund continues later in onHttpResponse
     * after the customer reload; without one, calculateRefund runs at once.
     */
    private void startRefund(boolean isCash) {
        refundByCash = isCash;
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            searchCustomer(sdkCustomer);
        } else {
            calculateRefund(isCash, false);
        }
    }

    /**
     * The preview amount is computed once and captured by the dialog callbacks, so quantity
     * changes made afterwards do not alter what they send. The sale's first payment decides how
     * the money goes back.
     */
    private void showRefundDialog() {
        final BigDecimal refundAmount = calculateRefund(false, true);
        Logger.debug("dev", "====退货金额===" + NumberUtils.formatDefault(refundAmount));
        final int paymentCode = mainPayment.getPayMethodCode();
        final String payMethodName = PaymentAccountNames.getAccountName(mainPayment);

        // For these method codes, OK asks the server to reverse the payment for the preview amount
        // under an orderReverse tag, and cancel refunds in cash.
        if (paymentCode == 11
                || paymentCode == 13
                || paymentCode == 15
                || paymentCode == -10000
                || paymentCode == 14
                || paymentCode == 17
                || paymentCode == 8) {

            WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(getString(R.string.refund_product_back_paymeth, payMethodName));
            warningDialog.setCancelText(getString(R.string.refund_product_by_cash));
            warningDialog.setOkText(getString(R.string.refund_product_ok));
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    String tag = RefundProductActivity.this.tag + "orderReverse";
                    RefundApi.refundByTicketPayment(null, webOrderNo,
                            sdkTicket.getUid(),
                            mainPayment,
                            refundAmount, tag);
                    addHandlerTag(tag);
                    showLoadingDefault();
                }

                @Override
                public void onCancelled() {
                    startRefund(true);
                }

                @Override
                public void onDismissed() {
                }
            });
            warningDialog.showFromActivity(RefundProductActivity.this);
        } else if (mainPayment.isGeneralOpenPay()) {
            if (refundAmount.compareTo(mainPayment.getAmount()) < 0) {
                WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(getString(R.string.refund_product_not_arrow_online));
                warningDialog.setOkText(getString(R.string.refund_product_cash));
                warningDialog.setSingleButton(true);
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        startRefund(true);
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                warningDialog.showFromActivity(RefundProductActivity.this);
            } else {
                WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(getString(R.string.refund_product_back_paymeth, payMethodName));
                warningDialog.setCancelText(getString(R.string.refund_product_by_cash));
                warningDialog.setOkText(getString(R.string.refund_product_ok));
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onCancelled() {
                        startRefund(true);
                    }

                    @Override
                    public void onResult(Intent data) {
                        String tag = RefundProductActivity.this.tag + "generalPayReverse";
                        RefundApi.refundByCode(sdkTicket.getLakalaOrderNo(),
                                webOrderNo,
                                sdkTicket.getUid(), paymentCode,
                                sdkTicket.getTotalAmount(), tag);
                        addHandlerTag(tag);
                        showLoadingDefault();
                    }

                    @Override
                    public void onDismissed() {
                    }
                });
                warningDialog.showFromActivity(RefundProductActivity.this);

            }
        } else if (((paymentCode == 3 && !SettingsLoader.company.equals("sunmi")) || RamStatic.devicePayMethodCodes.contains(paymentCode)) && PosConstants.flagSl) {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(getString(R.string.refund_product_back_paymeth, payMethodName));
            warningDialog.setCancelText(getString(R.string.refund_product_cash));
            warningDialog.setOkText(getString(R.string.refund_product_ok));
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onCancelled() {
                    startRefund(true);
                }

                @Override
                public void onResult(Intent data) {
                    CheckoutPayLauncher.startRefund(RefundProductActivity.this, ticket.getSdkTicket().getSn(),
                            RamStatic.shared.externalOrderUid, refundAmount, paymentCode);
                }

                @Override
                public void onDismissed() {
                }
            });

            warningDialog.showFromActivity(RefundProductActivity.this);
        } else {
            // Any other payment method is refunded straight back through the original payment.
            startRefund(false);
        }
    }

    /**
     * Clears the logged-in member and closes with RESULT_OK, run on the UI thread.
     */
    private void finishWithSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RamStatic.shared.sellingData.loginMember = null;
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    /**
     * Events arriving while the screen is not resumed are dropped. For the waitPay tag, code 1
     * saves and prints the refund ticket and finishes with success, code 2 finishes cancelled, and
     * any other code does nothing.
     */
    @Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        if (!resumed) {
            return;
        }

        if (loadingEvent.getTag().equals(tag + "waitPay")) {
            if (loadingEvent.getCallBackCode() == 1) {
                ticketUtil.saveAndPrint();
                finishWithSuccess();
            } else if (loadingEvent.getCallBackCode() == 2) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 22 carries the edited product; its quantity replaces the selected row's
        // choice, capped at the sold quantity, with the amount prorated as in updateItemQty.
        // Example: 3 sold for 30 with 1 entered gives 10, and 5 entered gives 3 and 30.
        if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal qty = product.getQty();
                if (selectedPosition > -1 && selectedPosition < ticketItems.size()) {
                    SdkTicketItem ticketItem = ticketItems.get(selectedPosition);
                    BigDecimal avgAmount = ticketItem.getTotalAmount();
                    if (qty.compareTo(ticketItem.getQuantity()) < 0) {
                        itemQtys.set(selectedPosition, qty);
                        BigDecimal itemAmount = avgAmount.multiply(qty).divide(ticketItem.getQuantity(), 9, BigDecimal.ROUND_HALF_UP);
                        itemAmounts.set(selectedPosition, itemAmount);
                    } else {
                        itemQtys.set(selectedPosition, ticketItem.getQuantity());
                        itemAmounts.set(selectedPosition, avgAmount);
                    }

                    productAdapter.notifyDataSetChanged();
                    updateTotals();
                }
            }
        } else if (requestCode == 16841) {
            PaymentResult payResult = data == null ? null : (PaymentResult) data.getSerializableExtra("payResultData");
            if (resultCode == RESULT_OK) {
                thirdPartyPayments = payResult == null ? null : payResult.getThirdPartyPayments();
                sendCode(R.string.refund_success);
                startRefund(false);
            } else if (payResult != null) {
                sendMessage(payResult.getErrorMsg());
            }
        }
    }

    /**
     * 使用第三方支付设备进行退款操作
     */
    private void refundThirdPartyPayment(boolean isCash, List<SdkTicketPayment> sdkTicketpayments, String ticketSn) {
        if (ListUtil.isEmpty(sdkTicketpayments)) {
            return;
        }

        PaymentEquipment paymentEquipment = RequestQueue.terminal.createPaymentEquipment(RequestQueue.getContext());
        // Runs only when the terminal provides payment equipment and there is exactly one payment.
        if (paymentEquipment == null || sdkTicketpayments.size() != 1) {
            return;
        }

        SdkTicketPayment tp = sdkTicketpayments.get(0);
        int payMethodCode = tp.getPayMethodCode();

        // Only method codes 1 and 2 go to the device, which includes the code-1 cash refund, and
        // only if the sale has recorded third-party payments under its sn. The first record
        // supplies payUid and reserve1, the sale uid goes in reserve2, and the cash flag is passed
        // along.
        if (payMethodCode == 1 || payMethodCode == 2) {
            List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance().queryPayments("sn=?", new String[]{ticketSn});
            //需要设备退款
            if (thirdPartyPayments.size() > 0) {
                PaymentRequest request = new PaymentRequest();
                request.setPayMethodCode(payMethodCode);
                request.setAmount(tp.getAmount());
                request.setPayUid(thirdPartyPayments.get(0).getPayUid());
                request.setPackageName(KeyboardUtil.getPackageName());
                request.setThirdPartyPayments(thirdPartyPayments);
                request.setReserve1(thirdPartyPayments.get(0).getReserve1());
                request.setReserve2(sdkTicket.getUid() + "");
                request.setCashRefund(isCash);
                paymentEquipment.execute(request, null);
            }
        }
    }

    /**
     * Rows mirror ticketItems by index and show the chosen quantity from itemQtys; +/- and edit
     * taps update itemQtys and itemAmounts and then refresh the totals.
     */
    class ProductAdapter extends BaseAdapter {
        /**
         * These values are stored under R.id.tag_type on each row control, so the shared listener
         * can tell which action was tapped.
         */
        final int TYPE_SUBTRACT = -1;
        final int TYPE_EDIT = 0;
        final int TYPE_ADD = 1;

        /**
         * Position and type are read from the view tags set in bindData; a view missing either tag
         * is ignored.
         */
        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Integer position = (Integer) v.getTag(R.id.tag_position);
                if (position == null) {
                    return;
                }

                Integer type = (Integer) v.getTag(R.id.tag_type);
                if (type == null) {
                    return;
                }

                SdkTicketItem sdkTicketItem = ticketItems.get(position);
                // Edit stores the row in selectedPosition so onActivityResult knows which item the
                // returned quantity belongs to.
                if (type == TYPE_EDIT) {
                    //进入编辑页
                    selectedPosition = position;
                    Intent intent = new Intent(RefundProductActivity.this, PopProductCheckActivity.class);
                    intent.putExtra("product", SellingManager.convertTicketItem(sdkTicketItem));
                    intent.putExtra("tag_from", "RefundProduct");
                    ActivityLauncher.startForResult22(RefundProductActivity.this, intent);
                } else {
                    BigDecimal qty = itemQtys.get(position);
                    if (type == TYPE_SUBTRACT) {
                        // Subtract works only from 1 up, so the quantity never drops below 0.
                        if (qty.compareTo(BigDecimal.ONE) >= 0) {
                            qty = qty.subtract(BigDecimal.ONE);
                            updateItemQty(sdkTicketItem, position, qty);
                        }
                    } else if (type == TYPE_ADD) {
                        // Add works only while the quantity is at most sold - 1, so it never
                        // passes the sold quantity. Example: 3 sold and 3 chosen fails 3 ≤ 2, and
                        // nothing changes.
                        if (qty.compareTo(sdkTicketItem.getQuantity().subtract(BigDecimal.ONE)) <= 0) {
                            qty = qty.add(BigDecimal.ONE);
                            updateItemQty(sdkTicketItem, position, qty);
                        }
                    }
                    Logger.debug("ProduceAdapter position = " + position + ", qty = " + qty);

                    notifyDataSetChanged();
                    updateTotals();
                }
            }
        };

        private LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            return ticketItems.size();
        }

        @Override
        public Object getItem(int i) {
            return ticketItems.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * The holder is kept in the row's tag. bindData runs only when the holder last showed a
         * different position, but the quantity text is set every time because +/- change it
         * without rebinding.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = inflater.inflate(R.layout.adapter_refund_product, viewGroup, false);
            }

            ViewHolder vh = (ViewHolder) view.getTag();
            if (vh == null) {
                vh = new ViewHolder(view);
            }

            if (vh.position != i) {
                vh.bindData(i);
            }

            BigDecimal qty = itemQtys.get(i);
            vh.qtyEt.setText(NumberUtils.formatDefault(qty));

            view.setTag(vh);
            return view;
        }

        class ViewHolder {
            @Bind(R.id.img)
            NetworkImageView img;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.price_tv)
            TextView priceTv;
            @Bind(R.id.subtract_iv)
            ImageView subtractIv;
            @Bind(R.id.qty_et)
            EditText qtyEt;
            @Bind(R.id.add_iv)
            ImageView addIv;
            @Bind(R.id.qty_ll)
            LinearLayout qtyLl;
            @Bind(R.id.discount_tv)
            TextView discountTv;
            @Bind(R.id.attrs_tv)
            TextView attrsTv;
            @Bind(R.id.group_product_ls)
            NonScrollListView groupProductLs;
            @Bind(R.id.ext_ll)
            LinearLayout extLl;
            @Bind(R.id.qty_tv)
            TextView qtyTv;
            /**
             * Starting at -1 makes the first getView always bind.
             */
            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            /**
             * Among the cover images for the product's barcode, the last one with a non-empty path
             * wins. The image tag holds the path last loaded, so the same path is not requested
             * again; with no usable path, the image is cleared to its default background.
             */
            private void loadCoverImage(SdkProduct product) {
                SdkProductImage coverImage = null;

                List<SdkProductImage> sdkProductImageList = ProductImageDao.getInstance().query("barcode=? AND isCover=?", new String[]{product.getBarcode(), "1"});
                if (sdkProductImageList.size() > 0) {
                    for (SdkProductImage pImage : sdkProductImageList) {
                        if (pImage.getPath() != null && !pImage.getPath().equals("")) {
                            pImage.setPath(ImagePathUtil.normalizePath(pImage.getPath()));
                            coverImage = pImage;
                        }
                    }
                }

                String tag = (String) img.getTag();
                img.setDefaultImageResId(ViewHelper.getProductBgSmall());
                img.setErrorImageResId(ViewHelper.getProductBgSmall());

                if (StringUtils.isNullOrEmpty(coverImage != null ? coverImage.getPath() : null)) {
                    img.setImageUrl(null, RequestQueue.getImageLoader());
                    img.setTag(null);
                } else if (StringUtils.isNullOrEmpty(tag) || !tag.equals(coverImage.getPath())) {
                    String url = HttpConfig.getImageBaseUrl() + coverImage.getPath();
                    img.setImageUrl(url, RequestQueue.getImageLoader());
                    img.setTag(coverImage.getPath());
                }
            }

            /**
             * Unit price is sold total / sold quantity at 9 places, for example 30 / 3 = 10, so it
             * does not depend on the chosen quantity. The row controls get position and type tags
             * for the shared listener.
             */
            void bindData(int i) {
                SdkTicketItem ticketItem = ticketItems.get(i);
                loadCoverImage(ticketItem.getSdkProduct());
                nameTv.setText(ticketItem.getName());

                BigDecimal amount = ticketItem.getTotalAmount();
                BigDecimal qty = ticketItem.getQuantity();
                BigDecimal price = amount.divide(qty, 9, BigDecimal.ROUND_HALF_UP);
                priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(price));
                qtyTv.setText(getString(R.string.shopping_car_qty, NumberUtils.formatDefault(qty)));

                subtractIv.setTag(R.id.tag_position, i);
                subtractIv.setTag(R.id.tag_type, TYPE_SUBTRACT);
                subtractIv.setOnClickListener(itemClickListener);

                addIv.setTag(R.id.tag_position, i);
                addIv.setTag(R.id.tag_type, TYPE_ADD);
                addIv.setOnClickListener(itemClickListener);

                qtyEt.setTag(R.id.tag_position, i);
                qtyEt.setTag(R.id.tag_type, TYPE_EDIT);
                qtyEt.setOnClickListener(itemClickListener);

                // Each attribute shows its name and, in parentheses, its value with a plus sign
                // when positive and nothing when zero; entries are comma-joined and preceded by
                // the remarks when present. With neither remarks nor attributes, the line is
                // hidden.
                BigDecimal attrTotal = BigDecimal.ZERO;
                String remarks = ticketItem.getRemarks();
                List<SdkProductAttribute> sdkProductAttributes = ticketItem.getSdkProductAttributes();
                if (StringUtils.isNullOrEmpty(remarks) && !ListUtil.isNotEmpty(sdkProductAttributes)) {
                    attrsTv.setText("");
                    attrsTv.setVisibility(View.GONE);
                } else {
                    StringBuffer attrsSb = new StringBuffer(20);
                    if (ListUtil.isNotEmpty(sdkProductAttributes)) {
                        int len = sdkProductAttributes.size();
                        for (int j = 0; j < len; j++) {
                            SdkProductAttribute pAttribute = sdkProductAttributes.get(j);
                            // Each attribute value must parse as a decimal, or the BigDecimal
                            // constructor throws NumberFormatException.
                            BigDecimal av = new BigDecimal(pAttribute.getAttributeValue());
                            attrTotal = attrTotal.add(av);
                            String pre = "";
                            if (av.signum() == 1) {
                                pre = "(+" + NumberUtils.formatDefault(av) + ")";
                            } else if (av.signum() == -1) {
                                pre = "(" + NumberUtils.formatDefault(av) + ")";
                            }

                            attrsSb.append(pAttribute.getAttributeName() + pre);

                            if (j != len - 1) {
                                attrsSb.append(",");
                            }
                        }
                    }

                    String attrStr = (StringUtils.isNullOrEmpty(remarks) ? "" : (remarks + ", ")) + attrsSb;
                    attrsTv.setText(attrStr);
                    attrsTv.setVisibility(View.VISIBLE);
                }

                BigDecimal itemAttrsTotal = attrTotal.multiply(ticketItem.getQuantity());
                BigDecimal afterAmount = ticketItem.getTotalAmount().add(itemAttrsTotal);

                // Recording the position lets getView skip rebinding this row.
                this.position = i;
            }
        }


        /**
         * A quantity below the sold quantity gets a prorated amount, total × qty / sold at 9
         * places, so 30 × 1 / 3 = 10. Anything at or above the sold quantity is clamped to the
         * sold quantity and the full total.
         */
        private void updateItemQty(SdkTicketItem ticketItem, int position, BigDecimal qty) {
            List<SdkProductAttribute> sdkProductAttributes = ticketItem.getSdkProductAttributes();
            BigDecimal avgAmount = ticketItem.getTotalAmount();

            if (qty.compareTo(ticketItem.getQuantity()) < 0) {
                itemQtys.set(position, qty);
                BigDecimal itemAmount = avgAmount.multiply(qty).divide(ticketItem.getQuantity(), 9, BigDecimal.ROUND_HALF_UP);

                itemAmounts.set(position, itemAmount);
            } else {
                itemQtys.set(position, ticketItem.getQuantity());
                itemAmounts.set(position, avgAmount);
            }

        }
    }

}
