package cn.valririo.www.http.api;

import android.content.Context;

import com.android.volley.RetryPolicy;

import java.util.Map;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.http.ApiRequest;

/**
 * Requests whose answer goes to a callback instead of the bus. The answer carries the given
 * request type (getRequestType) so one callback can tell its requests apart. Requests are
 * grouped by the context given, so cancelRequests(context) drops a screen's pending requests.
 */
public class ApiClient {

    public static void post(String url, Context context, Map params, Class responseClass, Integer requestType, ApiCallback callback) {
        post(url, null, context, params, responseClass, requestType, null, null, callback);
    }

    public static void post(String url, Context context, Map params, Class responseClass, Integer requestType, String sign, ApiCallback callback) {
        post(url, null, context, params, responseClass, requestType, sign, null, callback);
    }

    public static void post(String url, Map<String, String> headers, Context context, Map params, Class responseClass, Integer requestType, RetryPolicy retryPolicy, ApiCallback callback) {
        post(url, headers, context, params, responseClass, requestType, null, retryPolicy, callback);
    }

    @SuppressWarnings("unchecked")
    private static void post(String url, Map<String, String> headers, Context context, Map params, Class responseClass, Integer requestType, String sign, RetryPolicy retryPolicy, ApiCallback callback) {
        ApiRequest request = new ApiRequest(url, params, responseClass, null, sign, callback);
        request.setRequestType(requestType);
        request.addHeaders(headers);
        request.setTag(context);
        if (retryPolicy != null) {
            request.setRetryPolicy(retryPolicy);
        }
        RequestQueue.getRequestQueue().add(request);
    }

    public static void cancelRequests(Context context) {
        RequestQueue.getRequestQueue().cancelAll(context);
    }
}
