/*
 * Queues two product-side API requests under HttpConfig.apiRoot. The first is a paged stock-flow
 * query whose response is parsed as an SdkStockFlowDetail array and tagged with the caller's tag.
 * The second is a buy-price lookup for an array of product uids. It parses ProductFlowOutPrice
 * arrays, hands the given ApiCallback to ApiRequest and applies the buy-price retry policy.
 */
package cn.valririo.www.customer;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.mo.ProductFlowOutPrice;
import cn.valririo.www.vo.SdkStockFlowDetail;

import java.util.HashMap;
import java.util.Map;

public class StockFlowRequest {
    public static void queryStockFlowPages(int startOfSet, int pageSize, String startTime,
                                           String excludeEndTime, String tag) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/stockFlow/queryStockFlowPages");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("startOfSet", startOfSet);
        // The page size goes out under the key defaultPageSize rather than pageSize, and
        // startOfSet is passed through unchanged.
        params.put("defaultPageSize", pageSize);
        params.put("startTime", startTime);
        params.put("excludeEndTime", excludeEndTime);

        ApiRequest request = new ApiRequest<>(url, params, SdkStockFlowDetail[].class, tag);
        RequestQueue.getRequestQueue().add(request);
    }

    public static void queryBuyPrice(Long[] productUids, ApiCallback callback) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/queryBuyPrice");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("productUids", productUids);

        // The tag is fixed to queryBuyPrice instead of coming from the caller, so every buy-price
        // request carries the same tag.
        ApiRequest request = new ApiRequest<>(url, params, ProductFlowOutPrice[].class,
                "queryBuyPrice", callback);
        request.setRetryPolicy(ApiRequest.buyPriceRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
    }
}
