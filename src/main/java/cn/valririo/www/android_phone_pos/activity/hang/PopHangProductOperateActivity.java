/*
 * Lets the cashier edit one product line of a hang receipt. The receipt and product arrive as
 * intent extras, and the screen shows the product's name, quantity, amount and served status. A
 * number keyboard fragment writes into the quantity or amount text, and its action key calls
 * commit. commit checks the input, derives a manual discount percentage, can require an
 * authorization when that discount is below the cashier's lowest, and returns the changed product
 * with RESULT_OK. The cancel path returns the product with quantity zero, and the ok path prints a
 * copy of the receipt holding only this product. Tables shared in RamStatic get a new service
 * state on the ok path and on a committed change.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.manager.PriceChangeLogger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkRestaurantArea;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PopHangProductOperateActivity extends BaseSlideActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.qty_tv)
    TextView qtyTv;
    @Bind(R.id.qty_ll)
    LinearLayout qtyLl;
    @Bind(R.id.amount_tv)
    TextView amountTv;
    @Bind(R.id.subtotal_ll)
    LinearLayout subtotalLl;
    @Bind(R.id.status_tv)
    TextView statusTv;
    @Bind(R.id.status_ll)
    LinearLayout statusLl;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.double_btn_ll)
    LinearLayout doubleBtnLl;

    private NumberKeyboardFragment keyboardFragment;
    private HangReceipt hangReceipt;
    private Product selectedProduct;
    /**
     * Snapshots from onCreate, used only by the price change log in commit.
     */
    private BigDecimal originalAmount;
    private BigDecimal originalQty;
    /**
     * Set by commit from the text fields before the change check, so they hold the last attempted
     * values.
     */
    private BigDecimal newAmount;
    private BigDecimal newQty;
    /**
     * Starts as the logged-in cashier's limit. onCreate can lower it, and a successful discount
     * authorization replaces it with the authorizing cashier's limit.
     */
    private Integer lowestDiscount;

    /**
     * Both rights are read once when the activity is built. operateAuthorized becomes true after a
     * successful authorization and stays true for this screen, but subtotalAuthorized is not
     * changed by its auth callback, so without the right each tap on subtotal_ll opens the dialog
     * again.
     */
    private boolean subtotalAuthorized = RamStatic.hasAuth(1356752322002306705L);
    private boolean operateAuthorized = RamStatic.hasAuth(1383290484018525230L);

    /**
     * Kept as a field because the quantity text watcher needs its sell price after onCreate
     * returns.
     */
    SdkProduct sdkProduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restored is true, onCreate returns before the layout, binding and extras are set
        // up, so none of the fields below are set on that path.
        if (restored) {
            return;
        }

        setContentView(R.layout.dialog_hang_item_operation);

        // Binding must come before any bound view is used below.
        ButterKnife.bind(this);

        // Both extras must be present: a missing product extra fails at the next line when its
        // amount is read.
        hangReceipt = (HangReceipt) this.getIntent().getSerializableExtra("selectReceipt");
        selectedProduct = (Product) this.getIntent().getSerializableExtra("product");
        originalAmount = selectedProduct.getAmount();
        originalQty = selectedProduct.getQty();

        titleTv.setText(selectedProduct.getSdkProduct().getName());
        qtyTv.setText(NumberUtils.formatDefault(selectedProduct.getQty()));
        amountTv.setText(NumberUtils.formatDefault(selectedProduct.getAmount()));
        Integer flag = selectedProduct.getFlag();

        // A product flag of 1 is shown as served and disables the status text and both buttons.
        // The okBtn block below can enable okBtn again.
        if (flag != null && flag == 1) {
            statusTv.setText(R.string.kitchenServed);
            statusTv.setEnabled(false);
            cancelBtn.setEnabled(false);
            okBtn.setEnabled(false);
        } else {
            statusTv.setText(R.string.kitchenNotServing);
            statusLl.setEnabled(true);
            cancelBtn.setEnabled(true);
            okBtn.setEnabled(true);
        }

        sdkProduct = selectedProduct.getSdkProduct();

        // These attributes, together with the settings, decide okBtn and override the state set
        // from the served flag above. okBtn is on only if funMode is not 1, the network kitchen printer is used or one
        // of these attributes is "y", the product exists locally when that printer is used, and the
        // receipt flag is not 5.
        String attribute2 = sdkProduct.getAttribute2();
        String attribute3 = sdkProduct.getAttribute3();
        String attribute4 = sdkProduct.getAttribute4();

        //商品是否存在于本地
        if (SettingsLoader.funMode != 1
                && (SettingsLoader.isUseNetKitchenPrinter
                || (attribute2 != null && attribute2.equalsIgnoreCase("y"))
                || (attribute3 != null && attribute3.equalsIgnoreCase("y"))
                || (attribute4 != null && attribute4.equalsIgnoreCase("y")))
                && (!SettingsLoader.isUseNetKitchenPrinter
                || ProductDao.getInstance().count("productUid=?", new String[]{sdkProduct.getUid() + ""}) != 0)
                && hangReceipt.getFlag() != 5) {
            okBtn.setEnabled(true);
        } else {
            okBtn.setEnabled(false);
        }

        // Any change to the quantity text, typed or set by code, recomputes the amount as quantity
        // times sell price. This overwrites an amount typed earlier. For example, "3" at a price
        // of 2.50 gives 7.50 before formatting, and text that does not parse counts as zero.
        qtyTv.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                BigDecimal qty = NumberUtils.parseOrZero(s.toString());
                BigDecimal amount = qty.multiply(sdkProduct.getSellPrice());
                amountTv.setText(NumberUtils.formatDefault(amount));
            }
        });

        // The fragment is placed in keyboard_fl, and its listener commits for every key action it
        // reports.
        keyboardFragment = NumberKeyboardFragment.newInstance();
        keyboardFragment.setInputType(0);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName());
        transaction.commit();
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String action) {
                commit();
            }
        });

        // Products with a groupUid above zero start on the amount field. qty_ll refuses to switch
        // them to quantity, so only their amount can be edited.
        if (selectedProduct.getGroupUid() > 0) {
            keyboardFragment.setInputView(amountTv);
        } else {
            keyboardFragment.setInputView(qtyTv);
        }

        BigDecimal manualDiscount = selectedProduct.getManualDiscount();
        lowestDiscount = RamStatic.cashierData.getLoginCashier().getLowestDiscount();
        // keep the existing manual discount above the cashier's lowest allowed discount
        if (lowestDiscount != null && (new BigDecimal(lowestDiscount).compareTo(manualDiscount)) > 0) {
            // Half a point is taken off and the result truncated. For example, with a lowest
            // discount of 90 and a manual discount of 85.3, the new limit is 84, so the existing
            // discount passes the check in commit.
            BigDecimal c = manualDiscount.subtract(new BigDecimal("0.5"));
            lowestDiscount = c.intValue();
        }
    }

    /**
     * One handler serves all six clickable views. Auth callbacks call it again, or click the
     * button, once the right has been granted.
     */
    @OnClick({R.id.close_ib, R.id.qty_ll, R.id.subtotal_ll, R.id.status_ll, R.id.cancel_btn, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                onTitleLeftClick(null);
                break;
            case R.id.qty_ll:
                if (selectedProduct.getGroupUid() > 0) {
                    sendCode(R.string.combo_product_forbid_change_qty);
                    return;
                }

                // Without the right, a successful authorization sets the flag and calls
                // onClick(qtyLl) again, so the normal branch moves the keyboard to the quantity
                // field before the dialog closes.
                if (operateAuthorized) {
                    keyboardFragment.setInputView(qtyTv);
                } else {
                    final AuthDialog authDialog = AuthDialog.newInstance(1383290484018525230L);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            operateAuthorized = true;
                            onClick(qtyLl);
                            authDialog.dismiss();
                        }

                        @Override
                        public void onCancel() {
                            authDialog.dismiss();
                        }
                    });
                    authDialog.showFromActivity(PopHangProductOperateActivity.this);
                }
                break;
            case R.id.subtotal_ll:
                if (subtotalAuthorized) {
                    showAmountKeyboard();
                } else {
                    final AuthDialog authDialog = AuthDialog.newInstance(1356752322002306705L);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            showAmountKeyboard();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    authDialog.showFromActivity(PopHangProductOperateActivity.this);
                }
                break;
            case R.id.status_ll:
                // A receipt flag of 5 blocks the toggle. Only the text changes here, and commit
                // later reads this text to decide the product flag.
                if (hangReceipt.getFlag() == 5) {
                    sendCode(R.string.hang_wait_can_not_change);
                    return;
                }
                if (statusTv.getText().equals(ViewHelper.getString(R.string.kitchenServed))) {
                    statusTv.setText(R.string.kitchenNotServing);
                } else {
                    statusTv.setText(R.string.kitchenServed);
                }
                break;
            case R.id.cancel_btn:
                removeItem();
                break;
            case R.id.ok_btn:
                // Tables of this receipt are matched by equals against every area's tables, and
                // each match is set to service state 3.
                List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
                Logger.debug("sdkRestaurantTables = " + sdkRestaurantTables);
                if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)
                        && ListUtil.isNotEmpty(sdkRestaurantTables)) {
                    for (SdkRestaurantTable tn : sdkRestaurantTables) {
                        for (SdkRestaurantArea sdkRestaurantArea : RamStatic.sdkRestaurantAreas) {
                            for (SdkRestaurantTable rt : sdkRestaurantArea.getSdkRestaurantTables()) {
                                if (tn.equals(rt)) {
                                    rt.setServiceState(3);
                                }
                            }
                        }
                    }
                }

                Logger.debug("sdkRestaurantTables = " + sdkRestaurantTables);

                // The flag is set on the shared product object, and the screen then closes without
                // setting a result.
                selectedProduct.setFlag(2);

                // The printed copy holds only this product, with status 3. The receipt in
                // hangReceipt keeps its own product list.
                HangReceipt copy = hangReceipt.deepCloneWithoutProducts();
                List<Product> prods = new ArrayList<>();
                prods.add(selectedProduct);
                copy.setProducts(prods);
                copy.setStatus(3);

                CheckoutHelper.printHangReceipt(copy, false, false);
                onTitleLeftClick(null);
                break;
        }
    }

    /**
     * Runs on each keyboard action and again after a discount authorization. It either shows a
     * message and returns, opens an auth dialog, or writes the new values into selectedProduct and
     * finishes with the product as result. The checks run in order: empty quantity, zero quantity,
     * empty amount, amount "0", quantity above the current one, then the lowest discount.
     */
    private void commit() {
        String qty = qtyTv.getText().toString().trim();

        Logger.debug("QQQQQ qty = " + qty);

        if (StringUtils.isNullOrEmpty(qty)) {
            sendCode(R.string.input_null);
            return;
        }

        // Any quantity text that parses to zero is rejected here.
        if (NumberUtils.parseOrZero(qty).compareTo(BigDecimal.ZERO) == 0) {
            sendCode(R.string.can_not_input_0);
            return;
        }

        newQty = NumberUtils.parseOrZero(qty);
        String amountStr = amountTv.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(amountStr)) {
            sendCode(R.string.input_null);
            return;
        }
        if (amountStr.equals("0")) {
            sendCode(R.string.can_not_input_0);
            return;
        }

        newAmount = NumberUtils.parseOrZero(amountStr);
        // The quantity can only be kept or lowered. For example, with a line quantity of 3,
        // entering 4 is rejected.
        if (newQty.compareTo(selectedProduct.getQty()) > 0) {
            sendCode(R.string.mdf_hang_item_qty_can_not_larger);
            return;
        }

        amountStr = amountTv.getText().toString().trim();
        BigDecimal amount = NumberUtils.parseOrZero(amountStr);

        // If the shown amount equals the stored amount after rounding, the unrounded stored amount
        // is kept. For example, with a stored 10.004 that rounds to 10.00, leaving 10.00 unchanged
        // does not count as a change.
        if (amount.compareTo(NumberUtils.roundByRoundingType(selectedProduct.getAmount())) == 0) {
            amount = selectedProduct.getAmount();
        }

        // 计算折扣
        BigDecimal productPrice = selectedProduct.getSdkProduct().getSellPrice();
        BigDecimal manualDiscount = selectedProduct.getManualDiscount();

        Logger.debug("0000 sellPrice = " + productPrice);
        Logger.debug("0000 amount = " + selectedProduct.getAmount());

        // The discount is only derived for products with a groupUid of zero and a non-zero price.
        // Otherwise the product's current manual discount is kept.
        if (productPrice.compareTo(BigDecimal.ZERO) != 0 && selectedProduct.getGroupUid() == 0) {
            // The discount is amount times 100 divided by price times quantity, to 9 decimals. For
            // example, an amount of 8 for 2 items at 5 gives 80. A result equal to the promotion
            // discount is treated as 100, which means no manual discount.
            manualDiscount = amount.multiply(NumberUtils.HUNDRED).divide(productPrice.multiply(newQty), 9, BigDecimal.ROUND_HALF_UP);
            Logger.debug("0000 manualDiscount = " + manualDiscount);
            Logger.debug("0000 selectProduct.getPromotionDiscount() = " + selectedProduct.getPromotionDiscount());
            if (manualDiscount.compareTo(selectedProduct.getPromotionDiscount()) == 0) {
                manualDiscount = NumberUtils.HUNDRED;
            }
        }

        Logger.debug("mamualDiscount = " + manualDiscount);

        // Below the limit, a warning is shown and authorization is asked with the derived discount
        // as threshold. On success the authorizing cashier's limit replaces lowestDiscount and
        // commit runs again on the current text. A null limit from that cashier lets the check
        // pass.
        if (lowestDiscount != null && (new BigDecimal(lowestDiscount).compareTo(manualDiscount)) > 0) {
            sendMessage(getString(R.string.lowest_discount_warning, lowestDiscount + "", NumberUtils.formatDefault(manualDiscount)));
            final AuthDialog authDialog = AuthDialog.newInstance(222222L);
            authDialog.setThresholdAmount(manualDiscount);
            authDialog.setCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier cashier) {
                    lowestDiscount = cashier.getLowestDiscount();
                    commit();
                }

                @Override
                public void onCancel() {

                }
            });
            authDialog.showFromActivity(PopHangProductOperateActivity.this);
            return;
        }

        // These setters run before the change check, so selectedProduct carries the new discount
        // even when nothing below is returned. A non-100 value replaces the discount types with
        // the single item manual type, and 100 clears them.
        if (manualDiscount.compareTo(NumberUtils.HUNDRED) != 0) {
            selectedProduct.setManualDiscount(manualDiscount);
            List<DiscountType> discountTypes = new ArrayList<>(1);
            discountTypes.add(DiscountType.ITEM_MANUAL_DISCOUNT);
            selectedProduct.setDiscountTypes(discountTypes);
        } else {
            selectedProduct.setManualDiscount(NumberUtils.HUNDRED);
            selectedProduct.setDiscountTypes(new ArrayList<DiscountType>(0));
        }

        int flag = 0;

        Logger.debug("000 PopProductHandleFragment.flag = " + selectedProduct.getFlag());

        // The served text gives flag 1, and any other text gives 0.
        if (statusTv.getText().toString().equals(ViewHelper.getString(R.string.kitchenServed))) {
            flag = 1;
        }

        Logger.debug("111 PopProductHandleFragment.flag = " + flag);

        // A stored null flag counts as 0. If quantity, amount and flag are all unchanged, nothing
        // is written and the screen stays open.
        if (newQty.compareTo(selectedProduct.getQty()) != 0
                || amount.compareTo(selectedProduct.getAmount()) != 0
                || flag != (selectedProduct.getFlag() == null ? 0 : selectedProduct.getFlag())) {
            selectedProduct.setQty(newQty);
            selectedProduct.setAmount(amount);
            selectedProduct.setFlag(flag);

            List<SdkRestaurantTable> sdkRestaurantTables = hangReceipt.getSdkRestaurantTables();
            Logger.debug("sdkRestaurantTables = " + sdkRestaurantTables);

            // whether any receipt on these tables still holds a product with flag 2
            boolean haveHang = false;

            // Each table maps to same-ids through tableUidMap, each same-id maps to receipts
            // through sameIdMap, and the first product with flag 2 ends the search. The breaks
            // unwind each nesting level in turn.
            if (ListUtil.isNotEmpty(sdkRestaurantTables)) {
                for (SdkRestaurantTable s : sdkRestaurantTables) {
                    List<Long> sameIds = RamStatic.tableUidMap.get(s.getUid());

                    if (ListUtil.isNotEmpty(sameIds)) {
                        for (Long sameId : sameIds) {
                            List<HangReceipt> hangReceipts = RamStatic.sameIdMap.get(sameId);
                            if (ListUtil.isNotEmpty(hangReceipts)) {
                                for (HangReceipt h : hangReceipts) {
                                    List<Product> products = h.getProducts();
                                    if (ListUtil.isNotEmpty(products)) {
                                        for (Product p : products) {
                                            if (p.getFlag() != null && p.getFlag() == 2) {
                                                haveHang = true;
                                                break;
                                            }
                                        }
                                    }

                                    if (haveHang) {
                                        break;
                                    }
                                }
                            }

                            if (haveHang) {
                                break;
                            }
                        }
                    }

                    if (haveHang) {
                        break;
                    }
                }
            }

            if (ListUtil.isNotEmpty(RamStatic.sdkRestaurantAreas)
                    && ListUtil.isNotEmpty(sdkRestaurantTables)) {
                for (SdkRestaurantTable tn : sdkRestaurantTables) {
                    for (SdkRestaurantArea sdkRestaurantArea : RamStatic.sdkRestaurantAreas) {
                        for (SdkRestaurantTable rt : sdkRestaurantArea.getSdkRestaurantTables()) {
                            if (tn.equals(rt)) {
                                // Matching tables become state 3 if a flag-2 product was found,
                                // and 2 otherwise.
                                rt.setServiceState(haveHang ? 3 : 2);
                            }
                        }
                    }
                }
            }

            // newAmount is the parsed text from before the rounding substitution, so the log can
            // differ from the amount stored in the product.
            PriceChangeLogger.logHangOperation(2, hangReceipt, selectedProduct, originalQty, newQty, originalAmount, newAmount);

            Intent data = new Intent();
            data.putExtra("product", selectedProduct);
            this.setResult(RESULT_OK, data);
            finish();
        }
    }

    private void showAmountKeyboard() {
        keyboardFragment.setInputView(amountTv);
    }

    /**
     * Without the right, a successful authorization sets the flag and clicks the cancel button
     * again. That click comes back here and shows the confirmation, and on confirm the product is
     * returned with quantity zero.
     */
    private void removeItem() {

        if (operateAuthorized) {
            final WarningDialog warningDialog = WarningDialog.newInstanceWithResTitle(R.string.warning, R.string.hang_item_delete_hint);
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    selectedProduct.setQty(BigDecimal.ZERO);
                    Intent data1 = new Intent();
                    data1.putExtra("product", selectedProduct);
                    PopHangProductOperateActivity.this.setResult(RESULT_OK, data1);
                    finish();
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onDismissed() {

                }
            });
            warningDialog.showFromActivity(PopHangProductOperateActivity.this);
        } else {
            Logger.debug("removeListItem");
            final AuthDialog authDialog = AuthDialog.newInstance(1383290484018525230L);
            authDialog.setCallback(new AuthDialog.AuthCallback() {
                @Override
                public void onAuthorized(SdkCashier cashier) {
                    operateAuthorized = true;
                    cancelBtn.performClick();
                }

                @Override
                public void onCancel() {
                    authDialog.dismiss();
                }
            });
            authDialog.showFromActivity(PopHangProductOperateActivity.this);
        }
    }
}
