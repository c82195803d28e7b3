/*
 * Runs the wholesale billing screen, or the goods-return screen when it is started with isRefund.
 * Before products are added, the user picks the warehouse, the outbound way, the guider and the
 * customer here, and these are then handed to the wholesale product screen. The sale itself lives
 * in the shared RamStatic.shared.sellingData: onCreate reads it, onActivityResult updates it from
 * child-screen results, and exitBilling clears it. Taps go through onViewClicked to child
 * activities started via ActivityLauncher, and their results return by request code to refresh the
 * labels. The summary line is redrawn whenever a CaculateEvent arrives on the bus that onCreate
 * registers.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.customer.CustomerDetailActivityNew;
import cn.valririo.www.android_phone_pos.activity.customer.GuiderChooseActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment.DialogCallback;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;

import com.squareup.otto.Subscribe;

import java.util.List;

import me.grantland.widget.AutofitTextView;

public class BillingActivity extends BaseActivity {

    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.customer_tv)
    TextView customerTv;
    @Bind(R.id.customer_ll)
    LinearLayout customerLl;
    @Bind(R.id.warehouse_tv)
    TextView warehouseTv;
    @Bind(R.id.warehouse_ll)
    LinearLayout warehouseLl;
    @Bind(R.id.outbound_tv)
    TextView outboundTv;
    @Bind(R.id.outbound_ll)
    LinearLayout outboundLl;
    @Bind(R.id.product_add_tv)
    TextView productAddTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.tv_num_and_amount)
    TextView tvNumAndAmount;
    @Bind(R.id.guider_ll)
    LinearLayout guiderLl;
    @Bind(R.id.guider_tv)
    TextView guiderTv;
    @Bind(R.id.outbound_line)
    View outboundLine;

    /**
     * The warehouse used for the sale. It starts as the logged-in user with a default-warehouse
     * label, and is replaced by a reopened ticket's warehouse or by the warehouse selector's
     * result.
     */
    private RepertoryUser warehouseUser;
    /**
     * 0 means normal billing and any other value means picking; the same number is the selected
     * index handed to the single-item selector over outboundWays.
     */
    private int outboundWay = 0;
    /**
     * Never null once onCreate finishes, because a missing guider is replaced by a placeholder
     * with uid 0 and the null_str name and job number.
     */
    private SdkGuider guider;
    /**
     * Read once from the isRefund extra, where a missing extra means false. In refund mode the
     * outbound row is hidden and the picking-specific customer check in product add is skipped.
     */
    private boolean refundMode = false;
    private String[] outboundWays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        ButterKnife.bind(this);
        registerBus();

        Intent intentGet = getIntent();
        refundMode = intentGet.getBooleanExtra("isRefund", false);

        // The warehouse setup is identical in both modes; only the visibility of the outbound row
        // and its divider, and the title, depend on refundMode.
        if (refundMode) {
            warehouseUser = new RepertoryUser(RamStatic.sdkUser);
            warehouseUser.setCompany(getString(R.string.default_warehouse) + "(" + RamStatic.sdkUser.getCompany() + ")");

            outboundLl.setVisibility(View.GONE);
            outboundLine.setVisibility(View.GONE);
            titleTv.setText(R.string.menu_product_back);
        } else {
            warehouseUser = new RepertoryUser(RamStatic.sdkUser);
            warehouseUser.setCompany(getString(R.string.default_warehouse) + "(" + RamStatic.sdkUser.getCompany() + ")");

            outboundLl.setVisibility(View.VISIBLE);
            outboundLine.setVisibility(View.VISIBLE);
            titleTv.setText(R.string.billing);
        }

        warehouseTv.setText(warehouseUser.getCompany());

        outboundWays = getResources().getStringArray(R.array.outbound_way);

        // cashier permission for choosing the outbound way
        if (!RamStatic.cashierData.getLoginCashier().hasAuth(1393235742745002815L)) {
            outboundWay = 1;
        } else {
            outboundWay = 0;
        }

        // Preselects the guider whose job number equals the logged-in cashier's, taking the first
        // match. guider stays unset when there is no cashier, the guider list is null or empty, or
        // nothing matches.
        SdkCashier loginCashier = RamStatic.cashierData.getLoginCashier();
        if (loginCashier != null) {
            String jobNumber = loginCashier.getJobNumber();
            if (RamStatic.sdkGuiders != null && RamStatic.sdkGuiders.size() > 0) {
                for (SdkGuider sdkGuider : RamStatic.sdkGuiders) {
                    if (sdkGuider.getJobNumber().equals(jobNumber)) {
                        guider = sdkGuider;
                        break;
                    }
                }
            }
        }

        // Reopening a saved ticket restores its sale. The flag is cleared first so that a later
        // create starts fresh. stockFlowType 1 maps back to outboundWay 0 and any other value to
        // 1, and the ticket's warehouse, guider and customer override the defaults chosen above.
        if (RamStatic.shared.fromTicket) {
            RamStatic.shared.fromTicket = false;

            outboundWay = (RamStatic.shared.sellingData.stockFlowType == 1) ? 0 : 1;

            warehouseUser = new RepertoryUser();
            warehouseUser.setCompany(RamStatic.shared.sellingData.warehouseUserName);
            warehouseUser.setUserId(RamStatic.shared.sellingData.warehouseUserId);
            warehouseTv.setText(warehouseUser.getCompany());

            guider = RamStatic.shared.sellingData.guider;

            if (RamStatic.shared.sellingData.loginMember != null) {
                customerTv.setText(RamStatic.shared.sellingData.loginMember.getName() + " "
                        + RamStatic.shared.sellingData.loginMember.getTel());
            }
        }

        // Also covers a reopened ticket whose saved guider is null.
        if (guider == null) {
            guider = new SdkGuider(0L);
            guider.setName(getString(R.string.null_str));
            guider.setJobNumber(getString(R.string.null_str));
        }

        guiderTv.setText(guider.getName());

        // The labels are drawn only after every source of outboundWay and of the sale data has
        // been applied.
        refreshOutboundWay();
        refreshNumAndAmount();

        // remove the placeholder categories with uids -998 and -997
        if (ListUtil.isNotEmpty(RamStatic.categoryOptions)) {
            // Walking from the end keeps the remaining indexes valid while removing. For example,
            // with size 3 and matches at 0 and 2, it removes index 2 and then index 0 without
            // skipping an entry.
            for (int i = RamStatic.categoryOptions.size() - 1; i >= 0; i--) {
                if (RamStatic.categoryOptions.get(i).getSdkCategory().getUid() == -998
                        || RamStatic.categoryOptions.get(i).getSdkCategory().getUid() == -997) {
                    RamStatic.categoryOptions.remove(i);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Asks for confirmation only when resultPlus has entries. Confirming clears the sale and
     * leaves, while cancelling or dismissing does nothing and keeps the screen open; with no
     * entries it leaves at once.
     */
    private void confirmExit() {
        if (RamStatic.shared.sellingData.resultPlus.size() > 0) {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.billing_back);
            warningDialog.setCallback(new DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    exitBilling();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onDismissed() {

                }
            });
            warningDialog.showFromActivity(this);
        } else {
            exitBilling();
        }
    }

    private void exitBilling() {
        // clearSelling(true) resets the shared sale before finish, so the next billing screen does
        // not inherit this one's products or customer.
        RamStatic.shared.clearSelling(true);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result for request 27 or 28 may have changed the customer. With a member set, pending
        // point-exchange and pass-product prompts are started and the label shows name and phone;
        // with no member the label returns to the choose-customer prompt. Discounts are
        // recalculated in both cases.
        if ((requestCode == 27
                || requestCode == 28)
                && resultCode == RESULT_OK) {
            if (RamStatic.shared.sellingData.loginMember != null) {
                checkSpecialProducts();
                customerTv.setText(RamStatic.shared.sellingData.loginMember.getName() + " " + RamStatic.shared.sellingData.loginMember.getTel());
            } else {
                customerTv.setText(getString(R.string.wholesale_choose_customer));
            }
            RamStatic.shared.recalculateDiscount();
        }

        if (requestCode == 144) {
            // Request 144 ends billing on either result code 1 or RESULT_OK, and both clear the
            // sale.
            if (resultCode == 1 || resultCode == RESULT_OK) {
                exitBilling();
            }
        }

        // Choosing a warehouse other than the user's own forces picking (1), which matches the
        // outbound-click rule that blocks the selector for such warehouses.
        if (requestCode == 143) {
            if (resultCode == RESULT_OK) {
                warehouseUser = (RepertoryUser) data.getSerializableExtra("selected_user");
                warehouseTv.setText(warehouseUser.getCompany());

                if (warehouseUser.getUserId() != RamStatic.sdkUser.getId()) {
                    outboundWay = 1;
                    refreshOutboundWay();
                }
            }
        }

        if (requestCode == 75) {
            if (resultCode == RESULT_OK) {
                // The selector returns the chosen index in defaultPosition, and 0 (normal billing)
                // is used when the extra is absent.
                outboundWay = data.getIntExtra("defaultPosition", 0);
                refreshOutboundWay();
            }
        }

        // A missing guider, or one with uid 0 (the "none" choice), is replaced by the placeholder
        // so that guider stays non-null for the launch in product add.
        if (requestCode == 41) {
            if (resultCode == RESULT_OK) {
                guider = (SdkGuider) data.getSerializableExtra("singleGuider");
                if (guider != null && guider.getUid() != 0) {
                    guiderTv.setText(guider.getName());
                } else {
                    guider = new SdkGuider(0L);
                    guider.setName(getString(R.string.null_str));
                    guider.setJobNumber(getString(R.string.null_str));

                    guiderTv.setText(getString(R.string.null_str));
                }
            }
        }
    }

    private void refreshOutboundWay() {
        // Only 0 shows normal billing; 1 and every other value show picking.
        outboundTv.setText(getString(outboundWay == 0 ? R.string.normal_billing : R.string.picking_billing));
    }

    private void refreshNumAndAmount() {
        StringBuilder sb = new StringBuilder();
        // Both values are formatted with NumberUtils.formatDefault, and only the amount gets the
        // configured currency symbol as a prefix.
        sb.append(getString(R.string.billing_notice_num_and_amount, NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount), CurrencyConfig.currencySymbol + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount)));

        tvNumAndAmount.setText(sb.toString());
    }

    @Subscribe
    public void onCaculateEvent(CaculateEvent caculateEvent) {
        Logger.debug("MainActivity onCaculateEvent");

        refreshNumAndAmount();
    }

    /**
     * Walks the sale's products and raises at most one prompt per call, returning true when it
     * does. A value of 0 in usePointEx or usePassProductOption means the question is still
     * undecided. Each dialog answer sets the flag to 1 (accept) or -1 (decline or dismiss),
     * recalculates discounts and calls this method again, so the next undecided question is asked.
     * Because the flag is no longer 0, a question is not asked twice, and the chain stops when no
     * product needs a prompt.
     */
    public boolean checkSpecialProducts() {
        for (Product product : RamStatic.shared.sellingData.products) {
            SdkProduct sdkProduct = product.getSdkProduct();
            if (RamStatic.shared.sellingData.usePointEx == 0 && RamStatic.shared.canExchangeByPoint(sdkProduct)) {
                WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.confirm_use_ex_product);
                warningDialog.setCallback(new DialogCallback() {
                    @Override
                    public void onCancelled() {
                        RamStatic.shared.sellingData.usePointEx = -1;
                        RamStatic.shared.recalculateDiscount();
                        checkSpecialProducts();
                    }

                    @Override
                    public void onResult(Intent data) {
                        RamStatic.shared.sellingData.usePointEx = 1;
                        RamStatic.shared.recalculateDiscount();
                        checkSpecialProducts();
                    }

                    @Override
                    public void onDismissed() {
                        RamStatic.shared.sellingData.usePointEx = -1;
                        RamStatic.shared.recalculateDiscount();
                        checkSpecialProducts();
                    }
                });
                warningDialog.showFromActivity(this);
                return true;
            } else if (RamStatic.shared.sellingData.usePassProductOption == 0) {
                // Looks up the pass products usable for this product. Accepting adds them to the
                // customer's pass products; cancelling or dismissing clears the customer's
                // pass-product uids.
                List passProducts = RamStatic.shared.getUsablePassProducts(sdkProduct);
                if (ListUtil.isNotEmpty(passProducts)) {
                    WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.confirm_use_pass_product);
                    warningDialog.setCallback(new DialogCallback() {
                        @Override
                        public void onCancelled() {
                            RamStatic.shared.sellingData.usePassProductOption = -1;
                            RamStatic.shared.clearCustomerPassProductUids();
                            RamStatic.shared.recalculateDiscount();
                            checkSpecialProducts();
                        }

                        @Override
                        public void onResult(Intent data) {
                            RamStatic.shared.sellingData.usePassProductOption = 1;
                            RamStatic.shared.addCustomerPassProducts(passProducts);
                            RamStatic.shared.recalculateDiscount();
                            checkSpecialProducts();
                        }


                        @Override
                        public void onDismissed() {
                            RamStatic.shared.sellingData.usePassProductOption = -1;
                            RamStatic.shared.clearCustomerPassProductUids();
                            RamStatic.shared.recalculateDiscount();
                            checkSpecialProducts();
                        }
                    });
                    warningDialog.showFromActivity(this);
                    return true;
                }
            }
        }

        return false;
    }

    @OnClick({R.id.guider_ll, R.id.customer_ll, R.id.warehouse_ll, R.id.outbound_ll, R.id.product_add_tv, R.id.left_iv})
    public void onViewClicked(View view) {
        // Each case either starts a child screen, whose result comes back through
        // onActivityResult, or shows a message and stays.
        switch (view.getId()) {
            case R.id.guider_ll:
                Intent intent = new Intent(this, GuiderChooseActivity.class);
                // Passes the current guider, which may be the uid 0 placeholder, so the chooser
                // opens in single-select mode with it as the starting choice.
                intent.putExtra("singleGuider", guider);
                intent.putExtra("singleSelect", true);
                ActivityLauncher.startForResult41(this, intent);
                break;
            case R.id.left_iv:
                confirmExit();
                break;
            case R.id.customer_ll:
                // With a member already chosen, its detail screen opens under request 28;
                // otherwise the customer search opens.
                if (RamStatic.shared.sellingData.loginMember != null) {
                    Intent intentCustomer = new Intent(this, CustomerDetailActivityNew.class);
                    intentCustomer.putExtra("sdkCustomer", RamStatic.shared.sellingData.loginMember);
                    ActivityLauncher.startForResult28(this, intentCustomer);
                } else {
                    ActivityLauncher.openCustomerSearch(this);
                }
                break;
            case R.id.warehouse_ll:
                ActivityLauncher.openWareHouseSelector(warehouseUser, this);
                break;
            case R.id.outbound_ll:
                // Two guards run before the outbound selector. Cashiers without the permission,
                // and warehouses other than the user's own, both stay on picking and get a message
                // instead of the selector.
                if (!RamStatic.cashierData.getLoginCashier().hasAuth(1393235742745002815L)) {
                    sendCode(R.string.just_warehouse_distribution);
                    return;
                }

                if (warehouseUser.getUserId() != RamStatic.sdkUser.getId()) {
                    sendCode(R.string.not_default_warehouse_just_picking);
                    return;
                }

                ActivityLauncher.openSingleItemSelector(this, getString(R.string.outbound_way), outboundWays, outboundWay);
                break;
            case R.id.product_add_tv:
                // 1: normal billing, 2: picking
                int stockFlowType = (outboundWay == 0) ? 1 : 2;
                // In non-refund picking the missing-customer check gives its own message. The next
                // check then stops every mode without a member, so a customer is always required
                // before products are added.
                if (!refundMode && stockFlowType == 2 && RamStatic.shared.sellingData.loginMember == null) {
                    sendCode(R.string.customer_must_choose);
                    return;
                }


                if (RamStatic.shared.sellingData.loginMember == null) {
                    sendCode(R.string.wholesale_choose_customer);
                    return;
                }

                // The warehouse is stored in the static SellingManager.currentRepertoryUser before
                // launching, because openWholeSale receives only stockFlowType, the guider and
                // refundMode.
                SellingManager.currentRepertoryUser = warehouseUser;
                ActivityLauncher.openWholeSale(this, stockFlowType, guider, refundMode);
                break;
        }
    }
}
