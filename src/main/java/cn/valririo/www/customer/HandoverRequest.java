/*
 * Sends a cashier handover to the auth/pad/cashier/handover/ endpoint. Both methods copy
 * HttpConfig.defaultParams and add the cashier uid, the revolving amount and the start and end
 * datetimes. Each then queues an ApiRequest with no response type, the caller's tag unchanged and
 * the handover retry policy. The second method also attaches the cashier input amounts, but only
 * when that list has entries.
 */
package cn.valririo.www.customer;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.CashierInputAmount;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandoverRequest {
    public static void submitHandover(long cashierUid, BigDecimal revolvingAmount,
                                      String startDatetime, String endDatetime, String tag) {
        String url = HttpConfig.buildUrl("auth/pad/cashier/handover/");
        // Copying into a new HashMap leaves the shared defaultParams map untouched while the
        // request fields are added.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("cashierUid", cashierUid);
        params.put("revolvingAmount", revolvingAmount);
        params.put("startDatetime", startDatetime);
        params.put("endDatetime", endDatetime);

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.handoverRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }

    public static void submitHandoverWithAmounts(long cashierUid, BigDecimal revolvingAmount,
                                                  String startDatetime, String endDatetime,
                                                  String tag, List<CashierInputAmount> cashierInputAmounts) {
        String url = HttpConfig.buildUrl("auth/pad/cashier/handover/");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("cashierUid", cashierUid);
        params.put("revolvingAmount", revolvingAmount);
        params.put("startDatetime", startDatetime);
        params.put("endDatetime", endDatetime);
        // An empty list leaves the cashierInputAmount key out, so the request then matches what
        // submitHandover sends.
        if (ListUtil.isNotEmpty(cashierInputAmounts)) {
            params.put("cashierInputAmount", cashierInputAmounts);
        }

        ApiRequest request = new ApiRequest<>(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.handoverRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }
}
