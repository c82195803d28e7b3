/*
 * Shows the confirmation popup for the current sale: the total, an optional eat-in/take-out
 * switch, a horizontal strip of recommended products, and a button that starts payment. Most state
 * lives in RamStatic.shared. Choosing take-out adds a synthetic fee product to
 * sellingData.products, switching back or closing removes it, and recalculateDiscount runs after
 * each change. The total text is refreshed from sellingData.amount when a calculation event
 * arrives on the bus. onClick launches one of several payment screens by request code, and
 * onActivityResult sends each returned code and result on to the next screen, to a result for the
 * caller, or to finishing.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.PosConstants;
import cn.valririo.www.android_phone_pos.activity.checkout.CheckoutPayLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newHys.adapter.MainProductAdapter2;
import cn.valririo.www.android_phone_pos.view.SpaceItemDecoration;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.hardware.payment_equipment.PaymentResult;
import cn.valririo.www.log.Logger;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkTicketDeliveryTypeEnum;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class HysRecommendActivity extends BaseSlideActivity {

    @Bind(R.id.close_tv)
    TextView close_tv;
    @Bind(R.id.tv_total_amount)
    TextView amountTv;
    @Bind(R.id.choose_tv)
    TextView chooseTv;
    @Bind(R.id.tv_delivery)
    TextView tvDelivery;
    @Bind(R.id.ll_delivery)
    LinearLayout llDelivery;
    @Bind(R.id.cb_delivery_type)
    CheckBox deliveryTypeCb;
    @Bind(R.id.recommend_rv)
    RecyclerView recommendRv;
    @Bind(R.id.tv_delivery_type_left)
    TextView deliveryLeftTv;
    @Bind(R.id.tv_delivery_type_right)
    TextView deliveryRightTv;
    @Bind(R.id.tv_recommend)
    TextView recommendTv;
    @Bind(R.id.tv_takeout_cost)
    TextView takeOutCost;
    @Bind(R.id.ll_recommend)
    LinearLayout llRecommend;
    @Bind(R.id.ll_dinner)
    LinearLayout llDinner;
    @Bind(R.id.delivery_fl)
    FrameLayout deliveryFl;

    /**
     * Delivery type passed to every payment launch; it starts as the CURRENT type and only the
     * checkbox listener switches it to TAKE and back.
     */
    private SdkTicketDeliveryType deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
    private MainProductAdapter2 recommendAdapter;
    /**
     * Configured take-out fee read in onCreate; zero or less disables the fee product, the fee
     * text and the fee note in the total.
     */
    private double takeOutFee;
    /**
     * When false, onCreate attaches no delivery listeners, so deliveryType stays CURRENT for the
     * whole screen.
     */
    private boolean dinnerMode;

    private static List<Product> cachedProducts = new ArrayList<>();
    public static String packageFeeKey = "PACKAGEFEE";
    // Uid of the synthetic product that carries the take-out fee
    public static long deliveryFeeUid = 123123123L;
    /**
     * Static, so it outlives the instance that built it; it is set only when a positive fee is
     * configured, and removeDeliveryFee does nothing while it is still null.
     */
    public static Product deliveryFeeProduct;
    private String payMethodName = null;
    /**
     * Filled only by hasMultiplePayMethods; the name lookups used for choose-screen results search
     * this list, so they see whatever the last call left in it.
     */
    private List<String> payMethodNames = new ArrayList<>(RamStatic.customerPayMethods.size());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hys_pop2);

        ButterKnife.bind(this);

        registerBus();

        ThemeColors.applyGradientBackground(this, chooseTv);

        takeOutCost.setVisibility(View.GONE);
        // Clears a fee product left in the shared sale, for example by an earlier instance, before
        // the fee is rebuilt; it matches by uid and does nothing while deliveryFeeProduct is still
        // null.
        removeDeliveryFee();

        dinnerMode = SettingsStore.isDinnerModeEnabled();

        cachedProducts.clear();
        // The setting must parse as a number, otherwise parseDouble throws and the screen fails to
        // open. With a fee of 5, the product below gets sell and buy price 5 and quantity one, so
        // it stands for one unit of the fee.
        takeOutFee = Double.parseDouble(SettingsStore.getDeliveryAmount());
        if (takeOutFee > 0) {
            SdkProduct sdkProduct = new SdkProduct(deliveryFeeUid);
            sdkProduct.setSellPrice(BigDecimal.valueOf(takeOutFee));
            sdkProduct.setBuyPrice(BigDecimal.valueOf(takeOutFee));
            sdkProduct.setName(getString(R.string.hys_delivery_hint));
            sdkProduct.setBarcode("");
            sdkProduct.setIsPoint(0);
            sdkProduct.setStock(BigDecimal.ONE);
            deliveryFeeProduct = new Product(sdkProduct, BigDecimal.ONE);
        }

        // Runs before any listener exists, so it shows the plain total unless the checkbox is
        // already checked.
        updateAmountText();

        ThemeColors.applyDeliveryTypeIcons(this, deliveryLeftTv, deliveryRightTv);
        // Eat-in, the left label, is the starting choice, which matches the default deliveryType.
        if (dinnerMode) {
            llDinner.setVisibility(View.VISIBLE);
            deliveryLeftTv.setActivated(true);
            deliveryRightTv.setActivated(false);
            deliveryLeftTv.setTextColor(ThemeColors.startColor);
            // The checkbox holds the choice, with checked meaning take-out. Both labels and the
            // frame only set or toggle it, so every side effect of a change runs in this one
            // listener.
            deliveryTypeCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        deliveryLeftTv.setActivated(false);
                        deliveryLeftTv.setTextColor(getResources().getColor(R.color.hys_black));
                        deliveryRightTv.setActivated(true);
                        deliveryRightTv.setTextColor(ThemeColors.startColor);
                        deliveryType = SdkTicketDeliveryTypeEnum.TAKE.getSdkTicketDeliveryType();
                        if (takeOutFee > 0) {
                            takeOutCost.setVisibility(View.VISIBLE);
                            String html = getString(R.string.hys_delivery_hint) + "<br />" + redFontHtml(takeOutFee + "") + getString(R.string.hys_delivery_hint2);
                            takeOutCost.setText(Html.fromHtml(html));
                            // The contains check keeps a repeated check from adding the fee twice,
                            // while removal elsewhere matches by uid instead.
                            if (!RamStatic.shared.sellingData.products.contains(deliveryFeeProduct)) {
                                RamStatic.shared.sellingData.products.add(deliveryFeeProduct);
                                RamStatic.shared.recalculateDiscount();
                            }
                        } else {
                            takeOutCost.setVisibility(View.GONE);
                            removeDeliveryFee();
                        }
                    } else {
                        takeOutCost.setVisibility(View.GONE);
                        removeDeliveryFee();
                        deliveryLeftTv.setActivated(true);
                        deliveryLeftTv.setTextColor(ThemeColors.startColor);
                        deliveryRightTv.setActivated(false);
                        deliveryRightTv.setTextColor(getResources().getColor(R.color.hys_black));
                        deliveryType = SdkTicketDeliveryTypeEnum.CURRENT.getSdkTicketDeliveryType();
                    }
                }
            });
            deliveryLeftTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deliveryTypeCb.setChecked(false);
                }
            });
            deliveryRightTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deliveryTypeCb.setChecked(true);
                }
            });
            deliveryFl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    deliveryTypeCb.setChecked(!deliveryTypeCb.isChecked());
                }
            });
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recommendRv.setHasFixedSize(true);
        recommendRv.setLayoutManager(layoutManager);

        recommendRv.addItemDecoration(new SpaceItemDecoration(0, ViewHelper.getDimen(R.dimen.hys_combo_space)));

        // The strip appears only when there are merged products; otherwise recommendAdapter stays
        // null.
        if (RamStatic.shared.mergedProducts != null && RamStatic.shared.mergedProducts.size() > 0) {
            llRecommend.setVisibility(View.VISIBLE);
            // -1 is MATCH_PARENT, so the strip spans the row unless the count is 1, 2 or 3, each
            // of which picks a fixed width; with four or more items the width stays full.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, ViewHelper.getDimen(R.dimen.recommend_rv_height));

            if (RamStatic.shared.mergedProducts.size() == 1) {
                params.width = ViewHelper.getDimen(R.dimen.recommend_rv_width_1);
            } else if (RamStatic.shared.mergedProducts.size() == 2) {
                params.width = ViewHelper.getDimen(R.dimen.recommend_rv_width_2);
            } else if (RamStatic.shared.mergedProducts.size() == 3) {
                params.width = ViewHelper.getDimen(R.dimen.recommend_rv_width_3);
            }

            params.setMargins(0, ViewHelper.getDimen(R.dimen.recommend_rv_margin), 0, ViewHelper.getDimen(R.dimen.recommend_rv_margin));
            recommendRv.setLayoutParams(params);
            // Every recommended item starts at quantity zero. The adapter gets the same list
            // object, so these changes and later ones are visible through
            // RamStatic.shared.mergedProducts.
            for (int i = 0; i < RamStatic.shared.mergedProducts.size(); i++) {
                RamStatic.shared.mergedProducts.get(i).setQty(BigDecimal.ZERO);
            }

            recommendAdapter = new MainProductAdapter2(this, RamStatic.shared.mergedProducts);
            recommendRv.setAdapter(recommendAdapter);
        }
    }

    /**
     * Builds the total from the shared sale amount. With a positive fee and take-out checked, a
     * note with the fee is added in parentheses and the whole string is parsed as HTML; otherwise
     * plain text is set.
     */
    private void updateAmountText() {
        if (takeOutFee > 0 && deliveryTypeCb.isChecked()) {
            String amountText = CurrencyConfig.currencySymbol + NumberUtils.formatAmount(RamStatic.shared.sellingData.amount);
            String feeNote = "(" + getResources().getString(R.string.hys_contain_takeout) + takeOutFee + getResources().getString(R.string.hys_delivery_hint2) + ")";
            amountTv.setText(Html.fromHtml(amountText + grayFontHtml(feeNote)));
        } else {
            amountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatAmount(RamStatic.shared.sellingData.amount));
        }
    }

    /**
     * Removes the first product whose uid equals deliveryFeeUid and recalculates discounts,
     * returning true. It returns false when nothing matched or deliveryFeeProduct was never built.
     * Returning right after the removal keeps the cached size from being used on the shortened
     * list.
     */
    public boolean removeDeliveryFee() {
        if (deliveryFeeProduct == null) {
            return false;
        }

        for (int i = 0, size = RamStatic.shared.sellingData.products.size(); i < size; i++) {
            if (RamStatic.shared.sellingData.products.get(i).getSdkProduct().getUid() == deliveryFeeUid) {
                RamStatic.shared.sellingData.products.remove(i);
                RamStatic.shared.recalculateDiscount();
                return true;
            }
        }

        return false;
    }

    private String redFontHtml(String text) {
        return "&nbsp" + "<font color=\"#f44335\">" + text + "&nbsp" + "</font>";
    }

    private String grayFontHtml(String text) {
        return "&nbsp" + "<font color=\"#333333\">" + text + "&nbsp" + "</font>";
    }

    /**
     * Otto handler: when the sell mode is not 3 and the event carries a non-null resultPlus, the
     * total text is refreshed; otherwise the event is only logged.
     */
    @Subscribe
    public void onCaculateEvent(CaculateEvent event) {
        Logger.debug("HysRecommendActivity onCaculateEvent");
        if (RamStatic.shared.sellMode != 3) {
            List resultPlus = event.getResultPlus();
            Logger.debug("resultPlus = " + resultPlus);
            if (resultPlus != null) {
                updateAmountText();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For request 2004, success opens the success screen, cancel passes RESULT_CANCELED to
        // this screen's caller and closes, and -212 opens the failure screen; other result codes
        // do nothing.
        if (requestCode == 2004) {
            if (resultCode == RESULT_OK) {
                HysActivityLauncher.startPaySuccess(this);
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
                finish();
            } else if (resultCode == -212) {
                HysActivityLauncher.startPayFail(this);
            }
        }
        // Any result for 2002 closes this screen with RESULT_OK, whatever the result code.
        if (requestCode == 2002) {
            setResult(RESULT_OK);
            finish();
        } else if (requestCode == 2001) {
            if (resultCode == RESULT_CANCELED) {
                if (SettingsStore.isNetsEnabled()) {
                    HysActivityLauncher.startPayChoose(this, 2008, "nets");
                } else {
                    HysActivityLauncher.startPayQrcodeWithConfirm(this, deliveryType, payMethodName);
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        // Result codes from the choose screen pick the path. -31 and -21 look up a name in
        // payMethodNames, and if hasMultiplePayMethods has not filled it or nothing matches, an
        // error message is shown instead of the QR screen. -41 and -51 call startNetsPay with two
        // different channel strings, and -71 starts customer pay under request 2009.
        if (requestCode == 2008) {
            if (resultCode == -31) {
                this.payMethodName = findAliPayName();
                if (payMethodName != null)
                    HysActivityLauncher.startPayQrcodeWithConfirm(this, deliveryType, payMethodName);
                else
                    sendMessage(getString(R.string.hys_tv_pay_setting_error));
            } else if (resultCode == -21) {
                this.payMethodName = findWeChatPayName();
                if (payMethodName != null)
                    HysActivityLauncher.startPayQrcodeWithConfirm(this, deliveryType, payMethodName);
                else
                    sendMessage(getString(R.string.hys_tv_pay_setting_error));
            } else if (resultCode == -41) {
                HysActivityLauncher.startNetsPay(this, deliveryType, "nets");
            } else if (resultCode == -51) {
                HysActivityLauncher.startNetsPay(this, deliveryType, "nets_flash");
            } else if (resultCode == -71) {
                HysActivityLauncher.startCustomerPay(this, deliveryType, 2009);
            }
        }

        // 2010 and 2009 only handle outcomes: success opens the success screen, and for 2010 -212
        // opens the failure screen; a cancel leaves this screen open.
        if (requestCode == 2010) {
            if (resultCode == RESULT_OK) {
                HysActivityLauncher.startPaySuccess(this);
            } else if (resultCode == -212) {
                HysActivityLauncher.startPayFail(this);
            }
        }

        if (requestCode == 2009) {
            if (resultCode == RESULT_OK) {
                HysActivityLauncher.startPaySuccess(this);
            }
        }

        if (requestCode == 2006) {
            if (resultCode == RESULT_OK) {
                // Only reached after 2006, which needs recommendAdapter. That adapter exists only
                // when mergedProducts was non-empty. A position of -1 means the extra was missing.
                Product product = (Product) data.getSerializableExtra("product");
                int position = data.getIntExtra("position", -1);
                if (position != -1 && product != null) {
                    product.setQty(BigDecimal.ONE);
                    RamStatic.shared.addProduct(product);
                    recommendAdapter.getProducts().set(position, product);
                    recommendAdapter.notifyItemChanged(position);
                }
            }
        }

        // On success the sale is recorded with the current delivery type before the success screen
        // opens; other results that carry data show the error message from the PaymentResult
        // extra.
        if (requestCode == 16841) {
            Logger.debug("resultCode = " + resultCode);
            if (resultCode == RESULT_OK) {
                HysNewPayQrcodeActivity.checkoutTerminalSale(data, deliveryType);
                HysActivityLauncher.startPaySuccess(this);
            } else if (data != null) {
                PaymentResult result = (PaymentResult) data.getSerializableExtra("payResultData");
                sendMessage(result.getErrorMsg());
            }
            return;
        }
    }

    /**
     * A tap on choose is ignored while the shared sale is recalculating. Otherwise the first
     * matching branch wins: the flagSl path first, then the choose screen when that setting is on,
     * then the normal choose screen, else the QR screen with no method name. hasMultiplePayMethods
     * runs only when payment types are enabled, because && short-circuits, so payMethodNames is
     * refilled only then.
     */
    @OnClick({R.id.choose_tv, R.id.close_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_tv:
                if (RamStatic.shared.recalculating) {
                    return;
                }
                if (PosConstants.flagSl) {
                    // Assumes the terminal lists at least one pay method, since get(0) on an empty
                    // list throws; a fresh external order uid is made for each tap.
                    SdkCustomerPayMethod payMethod = RequestQueue.terminal.getPayMethods().get(0);
                    RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
                    CheckoutPayLauncher.startPaymentWithDelivery(this, RamStatic.shared.externalOrderUid, RamStatic.shared.sellingData.amount, payMethod, null, null, 16842, deliveryType);
                } else if (SettingsStore.isNetsEnabled()) {
                    HysActivityLauncher.startPayChoose(this, 2008, "nets");
                } else if (SettingsStore.isPaymentTypeEnabled() && hasMultiplePayMethods()) {
                    HysActivityLauncher.startPayChoose(this, 2008, "normal");
                } else {
                    HysActivityLauncher.startPayQrcodeWithConfirm(this, deliveryType, null);
                }
                break;
            case R.id.close_tv:
                // The fee product is removed from the shared sale before closing, so the sale does
                // not keep the fee after the popup closes.
                removeDeliveryFee();
                finish();
                break;
        }
    }

    /**
     * Refills payMethodNames from RamStatic.customerPayMethods on each call, so names never pile
     * up across calls, and returns true only for two or more names.
     */
    private boolean hasMultiplePayMethods() {
        payMethodNames.clear();
        for (int i = 0; i < RamStatic.customerPayMethods.size(); i++) {
            String payName = RamStatic.customerPayMethods.get(i).getName();
            Logger.debug("payName....." + payName);
            payMethodNames.add(payName);
        }

        return payMethodNames.size() > 1;
    }

    /**
     * Returns the first name that contains either of two fixed substrings, or null when none
     * matches or the list is empty; findAliPayName works the same way with its own pair.
     */
    private String findWeChatPayName() {
        for (int i = 0; i < payMethodNames.size(); i++) {
            String name = payMethodNames.get(i);
            if (name.contains("微信") || name.contains("WxPay")) {
                return name;
            }
        }
        return null;
    }

    private String findAliPayName() {
        for (int i = 0; i < payMethodNames.size(); i++) {
            String name = payMethodNames.get(i);
            if (name.contains("支付宝") || name.contains("AliPay")) {
                return name;
            }
        }
        return null;
    }
}
