/*
 * Static helpers that open the app's POS screens, mostly through startActivityForResult, with
 * either a fixed request code or one the caller supplies. Most helpers first check
 * KeyboardUtil.isFastClick and return silently on a repeated tap, so the caller gets no screen and
 * no result. The payment helpers attach a delivery type only when delivery is enabled in settings
 * and one is given. The NETS and QR-code paths also replace the shared external order uid before
 * launching. The combo list reaches its screen through RamStatic.shared.sellingData rather than as
 * an intent extra.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.valririo.www.android_phone_pos.activity.comm.DoubleButtonWarningDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.Product;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import java.math.BigDecimal;
import java.util.List;

public class HysActivityLauncher {

    /**
     * The context must be an Activity, because it is cast for startActivityForResult; the result
     * arrives in that activity's onActivityResult with request code 2013.
     */
    public static void startTableNoInput(Context context) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        Intent intent = new Intent(context, HysTableNoInputActivity.class);
        ((Activity) context).startActivityForResult(intent, 2013);
    }

    /**
     * There is no fast-click check here, so every call opens the screen; the result comes back
     * with request code 2001.
     */
    public static void startPayFail(Context context) {
        Intent intent = new Intent(context, HysPayFailActivity.class);
        ((Activity) context).startActivityForResult(intent, 2001);
    }

    public static void startPaySuccess(Context context) {
        Intent intent = new Intent(context, HysPaySuccessActivity.class);
        ((Activity) context).startActivityForResult(intent, 2002);
    }

    /**
     * The request code comes from the caller, unlike the fixed codes used by most other helpers;
     * both positions travel as int extras next to the product.
     */
    public static void startPopProductTags(Context context, Product product, int group_position, int position, int requestCode) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        Intent intent = new Intent(context, HysPopProductTagsActivity.class);
        intent.putExtra("product", product);
        intent.putExtra("group_position", group_position);
        intent.putExtra("position", position);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    public static void startRecommend(Context context) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }
        Intent intent = new Intent(context, HysRecommendActivity.class);
        ((Activity) context).startActivityForResult(intent, 2005);
    }

    /**
     * The min and max prices and maxComboPosition go in as extras, and the result returns with
     * request code 2003.
     */
    public static void startComboSelect(Context context, String groupImgPath, String groupName, List<SdkPromotionCombo> promotionCombos, BigDecimal minComboPrice, BigDecimal maxComboPrice, int maxComboPosition) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        Intent intent = new Intent(context, HysComboSelectActivity.class);
        intent.putExtra("groupName", groupName);
        intent.putExtra("groupImgPath", groupImgPath);
        intent.putExtra("minComboPrice", minComboPrice);
        intent.putExtra("maxComboPrice", maxComboPrice);
        intent.putExtra("maxComboPosition", maxComboPosition);
        // The combo list is not put in the intent; it overwrites any previous list in the shared
        // selling data before the activity is launched.
        RamStatic.shared.sellingData.promotionCombos = promotionCombos;
        ((Activity) context).startActivityForResult(intent, 2003);
    }

    public static void startPayChoose(Context context, int requestCode, String payMethod) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        Intent intent = new Intent(context, HysPayChooseActivity.class);
        intent.putExtra("HysPayChooseActivityTag", payMethod);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Opens by the implicit action "hysCustomerPayActivity.show" with the default category, so the
     * activity declaring that intent filter handles it; tag serves both as the request code and as
     * the "tag" extra.
     */
    public static void startCustomerPayByTag(Context context, int tag) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        Intent intent = new Intent("hysCustomerPayActivity.show");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("tag", tag);
        ((Activity) context).startActivityForResult(intent, tag);
    }

    /**
     * Uses the same implicit action as startCustomerPayByTag, but here tag is only the request
     * code, not an extra; the bundle stays empty when delivery is off or deliveryType is null.
     */
    public static void startCustomerPay(Context context, SdkTicketDeliveryType deliveryType, int tag) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        Intent intent = new Intent("hysCustomerPayActivity.show");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Bundle bundle = new Bundle();

        if (SettingsStore.isDeliveryEnabled() && deliveryType != null) {
            bundle.putSerializable("deliveryType", deliveryType);
        }

        intent.putExtras(bundle);
        ((Activity) context).startActivityForResult(intent, tag);
    }

    /**
     * Launched without a request code, so no result comes back, and the context is used without a
     * cast to Activity.
     */
    public static void startNewAd(Context context) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        Intent intent = new Intent(context, HysNewADActivity.class);
        context.startActivity(intent);
    }

    /**
     * choosePaymentType is always written, even when null, unlike in startPayQrcode; the result
     * returns with request code 2010.
     */
    public static void startNetsPay(Context context, SdkTicketDeliveryType deliveryType, String choosePaymentType) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        Intent intent = new Intent(context, HysNetsPayActivity.class);
        Bundle bundle = new Bundle();

        if (SettingsStore.isDeliveryEnabled() && deliveryType !=null) {
            bundle.putSerializable("deliveryType", deliveryType);
        }

        bundle.putString("choosePaymentType", choosePaymentType);
        intent.putExtras(bundle);
        // A new timestamp-based id replaces the shared external order uid on each launch, so a
        // retried payment does not carry the id of an earlier attempt.
        RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
        ((Activity) context).startActivityForResult(intent, 2010);
    }

    /**
     * For a matching account, shows a two-button dialog first and continues to startPayQrcode only
     * on the positive button; other accounts go straight there.
     */
    public static void startPayQrcodeWithConfirm(final Context context, final SdkTicketDeliveryType deliveryType, final String choosePaymentType) {
        if (KeyboardUtil.isFastClick()) {
            return;
        }

        // 指定账号付款前需先确认金额
        if (RamStatic.loginAccount.getAccount().contains("12300000000")) {
            // The message is built from CurrencyConfig.currencySymbol followed by
            // NumberUtils.formatDefault of the current selling amount.
            final DoubleButtonWarningDialog dialog = DoubleButtonWarningDialog.newInstanceWithMsg(context.getString(R.string.hys_singapore_confirm, CurrencyConfig.currencySymbol + NumberUtils.formatDefault(RamStatic.shared.sellingData.amount)));

            dialog.setNegText(context.getString(R.string.alertDialog_cancel));
            dialog.setPosText(context.getString(R.string.alertDialog_ok));
            dialog.setNegTextColor(context.getResources().getColor(R.color.hys_black));

            // Only onResult proceeds; cancelling or dismissing leaves the payment unstarted and
            // returns nothing to the caller.
            dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    startPayQrcode(context, deliveryType, choosePaymentType);
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onDismissed() {

                }
            });
            // On this path the context must be a BaseActivity, not just any Activity, because of
            // this cast.
            dialog.showFromActivity((BaseActivity)context);
        } else {
            startPayQrcode(context, deliveryType, choosePaymentType);
        }
    }

    /**
     * Has no fast-click check of its own; the guard sits in startPayQrcodeWithConfirm, which calls
     * this either directly or from the dialog callback.
     */
    public static void startPayQrcode(Context context, SdkTicketDeliveryType deliveryType, String choosePaymentType) {
        Intent intent = new Intent(context, HysNewPayQrcodeActivity.class);
        Bundle bundle = new Bundle();

        if (SettingsStore.isDeliveryEnabled() && deliveryType != null) {
            bundle.putSerializable("deliveryType", deliveryType);
        }

        if (choosePaymentType != null) {
            bundle.putString("choosePaymentType", choosePaymentType);
        }

        intent.putExtras(bundle);
        // A fresh order uid is set on every launch, and the result returns with request code 2004.
        RamStatic.shared.externalOrderUid = NumberUtils.generateTimestampId();
        ((Activity) context).startActivityForResult(intent, 2004);
    }
}
