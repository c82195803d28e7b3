/*
 * Maps the pay status in an online-payment query result to a reaction chosen by the caller's type.
 * With type 0, a pending payment is queried again after a delay and a success calls onPayFinished.
 * With type 1, each status becomes a loading event on the bus. With type 2, only a pending status
 * does anything, through onPayPending. Subclasses supply the query and the finish hook. Events are
 * posted only while loadingView is set.
 */
package cn.valririo.www.android_phone_pos.activity;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.OnlinePayApi;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.vo.SdkOnlinePayResult;

public abstract class OnlinePayStatusHandler {
    private BaseActivity baseActivity;
    /**
     * Only its null state is read here: each post method does nothing while it is null.
     */
    public LoadingDialog loadingView;
    /**
     * Starts true and is set false just before the delayed re-query runs; nothing here sets it
     * back to true.
     */
    public boolean pollEnabled = true;

    public OnlinePayStatusHandler(BaseActivity baseActivity) {
        this.baseActivity = baseActivity;
    }

    /**
     * Called only for status 3 with type 0.
     */
    public abstract void onPayFinished(String tag);

    /**
     * Empty unless overridden; called only for status 2 with type 2.
     */
    public void onPayPending(String tag) {

    }

    /**
     * Called again by the delayed task when status 2 comes back with type 0.
     */
    public abstract void queryPayResult(final String tag);

    /**
     * With point rule V2 the record is cancelled by payment id and pay method code. Otherwise only
     * the payment id is sent, as a string.
     */
    public void cancelOnlinePayment(long sdkOnlinePaymentId, Integer payMethodCode) {
        if (SettingsLoader.isPointRuleV2) {
            OnlinePayApi.cancelPaymentRecord(null, sdkOnlinePaymentId, payMethodCode, baseActivity.getTag());
        } else {
            //撤销第三方支付订单
            OnlinePayApi.cancelOnlinePayment(sdkOnlinePaymentId + "", null, baseActivity.getTag());
        }
    }

    /**
     * The result must be an SdkOnlinePayResult, or the cast throws ClassCastException. Type values
     * other than 0, 1 and 2 post nothing and call no hook for any status.
     */
    public void handlePayStatus(ApiRespondData apiRespondData, final String tag, int type) {
        SdkOnlinePayResult onlinePayResult = (SdkOnlinePayResult) apiRespondData.getResult();
        int payStatus = onlinePayResult.getPayStatus();
        switch (payStatus) {
            case 2://待支付
                if (type == 0) {//等待一段时间再查询
                    // Runs on the UI thread after SettingsLoader.queueLimit milliseconds. Each
                    // pending answer schedules one more query, so polling goes on until the status
                    // changes.
                    baseActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //query for result!
                            pollEnabled = false;
                            queryPayResult(tag);
                        }
                    }, SettingsLoader.queueLimit);
                } else if (type == 1) {
                    postErrorEvent(tag, "该单据状态出错");
                } else if (type == 2) {
                    onPayPending(tag);
                }
                break;
            case 3://支付成功
                if (type == 0) {
                    onPayFinished(tag);
                } else if (type == 1) {
                    postSuccessEvent(tag, ViewHelper.getString(R.string.pay_success_already));
                }
                break;
            // Statuses 4 and 6 share one branch and differ only in the message; type 2 gets no
            // reaction for either.
            case 4://订单关闭
            case 6://订单退款
                if (type == 0 || type == 1) {
                    if (payStatus == 6) {
                        postErrorEvent(tag, "该单据已经退款");
                    } else {
                        postErrorEvent(tag, "该单据已经关闭");
                    }
                }
                break;
            case 5://订单取消
                if (type == 0) {
                    postErrorEvent(tag, "该单据已经取消");
                } else if (type == 1) {
                    postResourceEvent(tag, R.string.void_payment_successful);
                }
                break;
            // Catches every status outside 2 to 6, such as 1 or 7.
            default:
                if (type == 0) {
                    postErrorEvent(tag, baseActivity.getString(R.string.online_pay_fail));
                } else if (type == 1) {
                    postErrorEvent(tag, "该单据取消失败");
                }
        }
    }

    /**
     * The three post methods differ only in LoadingEvent status (2 here, 1 for a resource string,
     * 3 for success) and in where the message comes from.
     */
    public void postErrorEvent(String tag, String message) {
        if (loadingView != null) {
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(tag);
            loadingEvent.setStatus(2);
            loadingEvent.setMsg(message);
            BusProvider.getInstance().post(loadingEvent);
        }
    }

    public void postResourceEvent(String tag, int resourceId) {
        if (loadingView != null) {
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(tag);
            loadingEvent.setStatus(1);
            loadingEvent.setMsg(ViewHelper.getString(resourceId));
            BusProvider.getInstance().post(loadingEvent);
        }
    }

    public void postSuccessEvent(String tag, String message) {
        if (loadingView != null) {
            LoadingEvent loadingEvent = new LoadingEvent();
            loadingEvent.setTag(tag);
            loadingEvent.setStatus(3);
            loadingEvent.setMsg(message);
            BusProvider.getInstance().post(loadingEvent);
        }
    }
}
