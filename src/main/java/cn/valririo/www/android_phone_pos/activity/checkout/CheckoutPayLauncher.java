/*
 * Builds the Intents that hand payment, delivery-typed payment, reverse, query, refund, void and
 * reprint requests to ExtPayActivity. Every one is started with the same request code, 16841, and
 * the kind of operation travels in the "operation" extra. Reverse, query and refund first look up
 * stored third-party payment records for the given sn with status "0"; reprint looks them up by sn
 * alone. In each of these four, the first record supplies payUid and the two reserve fields, and
 * the whole list is attached to the request. When no record matches, nothing is started, except in
 * refund, which shows a warning instead.
 */
package cn.valririo.www.android_phone_pos.activity.checkout;

import android.app.Activity;
import android.content.Intent;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.ThirdPartyPaymentDao;
import cn.valririo.www.hardware.payment_equipment.ThirdPayRequest;
import cn.valririo.www.hardware.payment_equipment.ThirdQueryRequest;
import cn.valririo.www.hardware.payment_equipment.ThirdRefundRequest;
import cn.valririo.www.hardware.payment_equipment.ThirdReprintRequest;
import cn.valririo.www.hardware.payment_equipment.ThirdReverseRequest;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.SdkThirdPartyPayment;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkTicketDeliveryType;

import hardware.my_payment_equipment.ExtPayActivity;

import java.math.BigDecimal;
import java.util.List;

/**
 * 封装第三方支付 Intent 构建及启动逻辑。
 */
public class CheckoutPayLauncher {

    /**
     * 发起第三方支付请求
     */
    public static void startPayment(BaseActivity activity, long orderId, BigDecimal amount,
                                    SdkCustomerPayMethod payMethod, String orderDescription,
                                    String extraInfo, int requestCode) {
        // The caller's requestCode reaches ExtPayActivity only as the "operation" extra. The
        // result arrives under the fixed request code 16841, so it does not tell the caller which
        // operation was run.
        ThirdPayRequest payData = new ThirdPayRequest();
        payData.setAmount(amount);
        Logger.debug("payData.amount = " + payData.getAmount());
        // The long order id becomes a String by concatenation, so 12345 becomes "12345".
        payData.setOrderNo("" + orderId);
        payData.setPayMethod(payMethod);
        // Only a null description is replaced by the fixed default text; an empty string is passed
        // on as it is.
        payData.setDescription(orderDescription == null ? "示例移动收银" : orderDescription);
        payData.setOrderInfo(extraInfo);

        Intent intent = new Intent(activity, ExtPayActivity.class);
        intent.putExtra("payData", payData);
        intent.putExtra("operation", requestCode);
        activity.startActivityForResult(intent, 16841);
    }

    /**
     * 发起第三方支付请求（含配送单类型）
     */
    public static void startPaymentWithDelivery(BaseActivity activity, long orderId, BigDecimal amount,
                                                 SdkCustomerPayMethod payMethod, String orderDescription,
                                                 String extraInfo, int requestCode,
                                                 SdkTicketDeliveryType deliveryType) {
        // This matches startPayment field for field, so a change to one should be made to both.
        // Its only difference is the extra delivery type.
        ThirdPayRequest payData = new ThirdPayRequest();
        payData.setAmount(amount);
        Logger.debug("payData.amount = " + payData.getAmount());
        payData.setOrderNo("" + orderId);
        payData.setPayMethod(payMethod);
        payData.setDescription(orderDescription == null ? "示例移动收银" : orderDescription);
        payData.setOrderInfo(extraInfo);

        Intent intent = new Intent(activity, ExtPayActivity.class);
        intent.putExtra("payData", payData);
        intent.putExtra("operation", requestCode);
        intent.putExtra("sdkTicketDeliveryType", deliveryType);
        activity.startActivityForResult(intent, 16841);
    }

    /**
     * 发起第三方冲正请求
     */
    public static void startReverse(BaseActivity activity, String sn, long orderId,
                                    BigDecimal amount, int reverseType) {
        Logger.debug("startReverse");
        // This selects the records for this sn whose status is "0". The size check below treats an
        // empty list as having nothing to reverse.
        List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance()
                .queryPayments("sn=? AND status=?", new String[]{sn, "0"});
        Logger.debug("thirdPartyPayments = " + thirdPartyPayments);

        // With no matching record the method returns silently, with no Intent and no message.
        if (thirdPartyPayments.size() > 0) {
            Intent intent = new Intent(activity, ExtPayActivity.class);
            ThirdReverseRequest reverseData = new ThirdReverseRequest();
            reverseData.setOrderNo("" + orderId);
            reverseData.setAmount(amount);
            reverseData.setPayUid(thirdPartyPayments.get(0).getPayUid());
            reverseData.setPackageName(KeyboardUtil.getPackageName());
            // This changes the first record inside the list that is attached just below, so
            // reverseType reaches the receiver twice: as the "reverseType" extra and inside that
            // record.
            thirdPartyPayments.get(0).setPayCode(reverseType);
            reverseData.setThirdPartyPayments(thirdPartyPayments);
            reverseData.setReserve1(thirdPartyPayments.get(0).getReserve1());
            reverseData.setReserve2(thirdPartyPayments.get(0).getReserve2());
            intent.putExtra("reverseData", reverseData);
            intent.putExtra("reverseType", reverseType);
            // Operation 16843 marks the request as a reverse. The outer request code stays 16841,
            // as for every launch here.
            intent.putExtra("operation", 16843);
            activity.startActivityForResult(intent, 16841);
        }
    }

    /**
     * 发起第三方查询请求
     */
    public static void startQuery(BaseActivity activity, String sn, long orderId) {
        // This uses the same sn and status "0" filter as reverse and refund. A query carries no
        // amount and no type.
        List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance()
                .queryPayments("sn=? AND status=?", new String[]{sn, "0"});

        if (thirdPartyPayments.size() > 0) {
            Intent intent = new Intent(activity, ExtPayActivity.class);
            ThirdQueryRequest queryData = new ThirdQueryRequest();
            queryData.setPayUid(thirdPartyPayments.get(0).getPayUid());
            Logger.debug("chl", "pauUId === " + thirdPartyPayments.get(0).getPayUid());
            queryData.setPackageName(KeyboardUtil.getPackageName());
            queryData.setOrderNo("" + orderId);
            queryData.setThirdPartyPayments(thirdPartyPayments);
            queryData.setReserve1(thirdPartyPayments.get(0).getReserve1());
            queryData.setReserve2(thirdPartyPayments.get(0).getReserve2());
            intent.putExtra("queryData", queryData);
            // Operation 16844 marks the request as a query.
            intent.putExtra("operation", 16844);
            activity.startActivityForResult(intent, 16841);
        }
    }

    /**
     * 发起第三方退款请求
     */
    public static void startRefund(Activity activity, String sn, long orderId,
                                   BigDecimal amount, int refundType) {
        Logger.debug("startRefund");
        // The activity is typed as Activity, but when no record matches, the else branch casts it
        // to BaseActivity to send the warning. A caller must therefore pass a BaseActivity, or an
        // empty lookup throws ClassCastException.
        List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance()
                .queryPayments("sn=? AND status=?", new String[]{sn, "0"});
        Logger.debug("thirdPartyPayments = " + thirdPartyPayments);

        if (thirdPartyPayments.size() > 0) {
            Intent intent = new Intent(activity, ExtPayActivity.class);
            ThirdRefundRequest refundData = new ThirdRefundRequest();
            refundData.setOrderNo("" + orderId);
            refundData.setAmount(amount);
            refundData.setPayUid(thirdPartyPayments.get(0).getPayUid());
            refundData.setPackageName(KeyboardUtil.getPackageName());
            // As in startReverse, the refund type is written into the first record and is also
            // sent separately as the "refundType" extra.
            thirdPartyPayments.get(0).setPayCode(refundType);
            refundData.setThirdPartyPayments(thirdPartyPayments);
            refundData.setReserve1(thirdPartyPayments.get(0).getReserve1());
            refundData.setReserve2(thirdPartyPayments.get(0).getReserve2());
            intent.putExtra("refundData", refundData);
            intent.putExtra("refundType", refundType);
            // Operation 16846 marks the request as a refund.
            intent.putExtra("operation", 16846);
            activity.startActivityForResult(intent, 16841);
        } else {
            ((BaseActivity) activity).sendMessage(ViewHelper.getString(R.string.online_refund_again_warn));
        }
    }

    /**
     * 发起第三方作废请求
     */
    public static void startVoid(Activity activity) {
        // Void does no record lookup and sends no order, sn or amount; only operation 16847 is
        // sent.
        Intent intent = new Intent(activity, ExtPayActivity.class);
        intent.putExtra("operation", 16847);
        activity.startActivityForResult(intent, 16841);
    }

    /**
     * 发起第三方重打请求
     */
    public static void startReprint(Activity activity, String sn, long orderId, int reprintType) {
        // Unlike the other lookups, this one does not filter on status, so records with any status
        // for this sn are attached.
        List<SdkThirdPartyPayment> thirdPartyPayments = ThirdPartyPaymentDao.getInstance()
                .queryPayments("sn=?", new String[]{sn});
        Logger.debug("thirdPartyPayments = " + thirdPartyPayments);

        if (thirdPartyPayments.size() > 0) {
            Intent intent = new Intent(activity, ExtPayActivity.class);
            ThirdReprintRequest reprintData = new ThirdReprintRequest();
            reprintData.setOrderNo("" + orderId);
            reprintData.setPayUid(thirdPartyPayments.get(0).getPayUid());
            reprintData.setPackageName(KeyboardUtil.getPackageName());
            reprintData.setThirdPartyPayments(thirdPartyPayments);
            reprintData.setReserve1(thirdPartyPayments.get(0).getReserve1());
            reprintData.setReserve2(thirdPartyPayments.get(0).getReserve2());
            intent.putExtra("reprintData", reprintData);
            intent.putExtra("reprintType", reprintType);
            // Operation 16848 marks the request as a reprint. No amount is set on the request.
            intent.putExtra("operation", 16848);
            activity.startActivityForResult(intent, 16841);
        }
    }
}
