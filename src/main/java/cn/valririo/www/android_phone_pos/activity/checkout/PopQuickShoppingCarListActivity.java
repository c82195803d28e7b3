/*
 * Shows the current sale's cart in a pop-up over the checkout screen and hands the outcome back to
 * the opening activity as an activity result. All cart data comes from the shared state in
 * RamStatic.shared. onCreate binds views, registers on the event bus, wires list taps to the
 * product-detail or combo-select screens, picks the bottom buttons from sell mode and function
 * mode, and fills in the totals. A type-19 RefreshEvent rebuilds the list and totals, and edits
 * from the detail screen come back through onActivityResult and are written into RamStatic.shared.
 * The closing paths set distinct result codes: RESULT_CANCELED, RESULT_OK, 1 or 998.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.ProductDetailActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.PromotionComboGroupDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkPromotionComboGroup;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.List;

/**
 * checkoutWithCart, sendCode, registerBus and applyImmersiveMode are not declared here; they come
 * through HangCheckoutBase.
 */
public class PopQuickShoppingCarListActivity extends HangCheckoutBase {
    @Bind(R.id.empty_ll)
    LinearLayout emptyLl;
    @Bind(R.id.clear_tv)
    TextView clearTv;
    @Bind(R.id.data_ls)
    ListView dataLs;
    @Bind(R.id.quick_currency_tv)
    TextView quickCurrencyTv;
    @Bind(R.id.quick_amount_tv)
    TextView quickAmountTv;
    @Bind(R.id.hang_tv)
    TextView hangTv;
    @Bind(R.id.checkout_tv)
    TextView checkoutTv;
    @Bind(R.id.quick_bottom_rl)
    RelativeLayout quickBottomRl;
    @Bind(R.id.quick_qty_tv)
    TextView quickQtyTv;
    @Bind(R.id.car_rl)
    RelativeLayout carRl;
    @Bind(R.id.quick_checkout_rl)
    RelativeLayout quickCheckoutRl;
    protected boolean quickMode = false;
    protected String remark;
    /**
     * Replaced, not updated, on each type-19 RefreshEvent; the item-click listener reads it at tap
     * time, so a tap always uses the groups of the adapter currently shown.
     */
    private QuickProductAdapter quickAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_quick_shopping_car);
        ButterKnife.bind(this);
        // Bus registration lets onCaculateEvent, onHangEvent and onLoadingEvent receive events
        // posted after this point.
        registerBus();

        // The symbol has its own view; quickAmountTv receives only the formatted number in
        // refreshAmounts.
        quickCurrencyTv.setText(CurrencyConfig.currencySymbol);

        dataLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List<GroupProduct> groupProducts = quickAdapter.getGroupProducts();
                // Ignores taps that do not map to a cart group: with 3 groups, position 3 gives 3
                // > 2 and returns, and a list that ListUtil.isEmpty reports empty also returns.
                if (ListUtil.isEmpty(groupProducts) || position > groupProducts.size() - 1) {
                    return;
                }

                GroupProduct groupProduct = groupProducts.get(position);
                // A group with a main product is a single item and opens the detail screen; the
                // request-code-9 branch of onActivityResult reads position, groupPosition and
                // product back to apply the edit.
                Product product = groupProduct.getMainProduct();
                if (product != null) {
                    Intent intent = new Intent(PopQuickShoppingCarListActivity.this, ProductDetailActivity.class);
                    intent.putExtra("position", position);
                    intent.putExtra("product", product);
                    intent.putExtra("from", 1);
                    ActivityLauncher.startForResult9(PopQuickShoppingCarListActivity.this, intent);
                } else if (groupProduct.getGroupType().equals("PROMOTION_COMBO")) {
                    Long groupUid = groupProduct.getGroupUid();
                    SdkPromotionComboGroup comboGroup = null;

                    // Linear search of the cached combo groups for the tapped group's uid; the
                    // first match wins, and an unknown uid leaves comboGroup null.
                    for (SdkPromotionComboGroup sdkPromotionComboGroup : RamStatic.shared.comboGroups) {
                        if (sdkPromotionComboGroup.getUid() == groupUid.longValue()) {
                            comboGroup = sdkPromotionComboGroup;
                            break;
                        }
                    }

                    if (comboGroup == null) {
                        sendCode(R.string.combo_not_exist);
                        return;
                    }

                    // Loads every combo group stored under the same promotion rule uid, so the
                    // selection screen gets all of the rule's groups, not just the tapped one.
                    List comboGroupList = PromotionComboGroupDao.getInstance().query("promotionRuleUid=?", new String[]{comboGroup.getSdkPromotionRule().getUid() + ""});
                    if (comboGroupList.size() == 0) {
                        sendCode(R.string.combo_product_not_exist);
                        return;
                    }
                    Logger.debug("comboGroup = " + comboGroup);
                    // Replaces the shared comboGroups with this rule's groups before opening the
                    // selector, so later searches of that list, including the loop above on the
                    // next tap, see only these groups.
                    RamStatic.shared.comboGroups = comboGroupList;
                    ActivityLauncher.openComboSelect(PopQuickShoppingCarListActivity.this, comboGroup.getComboName(), comboGroupList, comboGroup.getComboPrice(), comboGroup.getComboPriceMax(), position);
                }
            }
        });

        quickAdapter = new QuickProductAdapter(this);
        dataLs.setAdapter(quickAdapter);

        // Mode 6 hides the hang button and relabels checkout as hang_add. Otherwise, a nonzero
        // function mode without isCheckoutEnabled also hides hang and relabels checkout as hang. Only
        // function mode 0 or isCheckoutEnabled keeps both buttons.
        switch (RamStatic.shared.sellMode) {
            case 6:
                hangTv.setVisibility(View.GONE);
                checkoutTv.setText(R.string.hang_add);
                break;
            default:
                if (SettingsLoader.funMode != 0 && !SettingsLoader.isCheckoutEnabled) {
                    hangTv.setVisibility(View.GONE);
                    checkoutTv.setText(R.string.hang);
                } else {
                    hangTv.setVisibility(View.VISIBLE);
                    checkoutTv.setText(R.string.quick_checkout);
                }
                break;
        }

        // Totals are filled once at start; after that only a type-19 RefreshEvent redraws them.
        refreshAmounts();
    }

    // 更新总金额信息
    private void refreshAmounts() {
        quickAmountTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.amount));
        quickQtyTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount));
        // The badge and the selected state of carRl follow paidAmount: a value of 3 shows the
        // badge and selects the cart, while 0 or less hides the badge and deselects it.
        if (RamStatic.shared.sellingData.paidAmount.compareTo(BigDecimal.ZERO) > 0) {
            quickQtyTv.setText(NumberUtils.formatDefault(RamStatic.shared.sellingData.paidAmount));
            quickQtyTv.setVisibility(View.VISIBLE);
            carRl.setSelected(true);
        } else {
            quickQtyTv.setVisibility(View.GONE);
            carRl.setSelected(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In function mode 4 immersive mode is reapplied on every resume, including when returning
        // from the detail or combo screens.
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();

        // Because the transition is applied inside finish, every close plays the slide-down
        // animation, including closes started from dialog callbacks.
        overridePendingTransition(R.anim.slide_top_to_bottom, R.anim.slide_top_out_bottom);
    }

    @Subscribe
    public void onCaculateEvent(RefreshEvent event) {
        // Type 19 is the only RefreshEvent handled; a new adapter is built and set instead of
        // notifying the old one, and then the totals are redrawn.
        if (event.getType() == 19) {
            Logger.debug("onCaculateEvent show");
            quickAdapter = new QuickProductAdapter(this);
            dataLs.setAdapter(quickAdapter);
            refreshAmounts();
        }
    }

    @Subscribe
    @Override
    public void onHangEvent(HangEvent event) {
        super.onHangEvent(event);
    }

    @Subscribe
    @Override
    public void onLoadingEvent(LoadingEvent event) {
        super.onLoadingEvent(event);
    }

    @OnClick({R.id.empty_ll, R.id.hang_tv, R.id.clear_tv, R.id.checkout_tv, R.id.car_rl})
    public void onClick(View view) {
        // Two guards apply. KeyboardUtil.isFastClick drops rapid repeat taps, and isFinishing
        // drops taps that arrive after a close has begun, such as a second tap during the exit
        // animation.
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        if (isFinishing()) {
            return;
        }

        switch (view.getId()) {
            case R.id.empty_ll:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.clear_tv:
                showClearConfirm();
                break;
            case R.id.checkout_tv:
                // When needsCustomerSelection returns true it has already shown its dialog, whose
                // callbacks decide how the pop-up closes, so checkout stops here.
                if (needsCustomerSelection()) {
                    break;
                }
                checkoutWithCart();
                break;
            case R.id.hang_tv:
                ActivityLauncher.openTableOrMarkNo(this, remark);
                break;
            // Tapping the cart bar closes the pop-up the same way as tapping the empty area, with
            // RESULT_CANCELED.
            case R.id.car_rl:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
        }
    }

    /**
     * Overrides HangCheckoutBase's reloadCheckout; here reloading means reporting RESULT_OK to the
     * opening activity and closing.
     */
    @Override
    public void reloadCheckout() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9, the product-detail edit, is handled; other codes get only the base
        // class handling.
        switch (requestCode) {
            case 9:
                if (resultCode == Activity.RESULT_OK) {
                    Product product = (Product) data.getSerializableExtra("product");
                    // A value of -1 means the extra was absent; groupPosition -1 selects the
                    // plain-product path below.
                    int position = data.getIntExtra("position", -1);
                    int groupPosition = data.getIntExtra("groupPosition", -1);
                    // Quantity decides between update and removal. Qty 2 with groupPosition -1
                    // writes the product at position, while qty 0 with groupPosition 1 removes
                    // entry position from group 1.
                    if (product.getQty().compareTo(BigDecimal.ZERO) > 0) {
                        if (groupPosition > -1) {
                            RamStatic.shared.updateGroupProductAt(product, groupPosition, position);
                        } else {
                            RamStatic.shared.setProductAt(product, position);
                        }
                    } else {
                        if (groupPosition > -1) {
                            RamStatic.shared.removeGroupProduct(groupPosition, position);
                        } else {
                            RamStatic.shared.removeProductAt(position);
                        }
                    }
                }
                break;

        }
    }

    // 显示清空的对话框
    private void showClearConfirm() {
        String msg = getString(R.string.clear_product_warning);
        String cancel = getString(R.string.cancel);
        String ok = getString(R.string.ok);

        // With a member logged in, the dialog names the member and its buttons become
        // continue-to-consume and exit-the-member instead of a plain clear prompt.
        if (RamStatic.shared.sellingData.loginMember != null) {
            msg = getString(R.string.clear_shopping_car_warning, RamStatic.shared.sellingData.loginMember.getName());
            cancel = getString(R.string.continue_to_consume);
            ok = getString(R.string.exit_the_member);
        }
        WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(msg);
        warningDialog.setCancelText(cancel);
        warningDialog.setOkText(ok);
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent data) {
                // OK reports RESULT_OK in both dialog variants; this class does not clear
                // RamStatic.shared itself.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onCancelled() {
                // 已登录会员时继续消费
                if (RamStatic.shared.sellingData.loginMember != null) {
                    // Result code 1 separates continuing with the member from a plain close;
                    // without a member, cancelling only closes the dialog.
                    setResult(1);
                    finish();
                }
            }

            @Override
            public void onDismissed() {

            }
        });
        warningDialog.showFromActivity(this);
    }

    // 是否需要提示收银员设置会员的对话框
    public boolean needsCustomerSelection() {
        // Blocking applies only when the cart has a pass-product promotion and no member is logged
        // in; with a member the flag is reset to false and checkout goes ahead.
        boolean blocked = RamStatic.shared.hasPassProductPromotion();
        if (blocked) {
            if (RamStatic.shared.sellingData.loginMember == null) {
                WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.passproduct_customer_set_title, R.string.passproduct_customer_set_desc);
                warningDialog.setOkText(getString(R.string.set_now));
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // 998 is the result for choosing set-now, telling the opening activity a
                        // customer must be set before checkout.
                        setResult(998);
                        finish();
                    }

                    @Override
                    public void onCancelled() {
                        // Cancel and dismiss behave the same. With canCheckoutWithoutCustomer the
                        // pop-up closes with RESULT_OK; otherwise it stays open and checkout does
                        // not run.
                        if (RamStatic.shared.canCheckoutWithoutCustomer) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }

                    @Override
                    public void onDismissed() {
                        if (RamStatic.shared.canCheckoutWithoutCustomer) {
                            setResult(Activity.RESULT_OK);
                            finish();
                        }
                    }
                });

                warningDialog.showFromActivity(this);
            } else {
                blocked = false;
            }
        }
        // true means a dialog is showing and the caller must not continue checkout.
        return blocked;
    }
}
