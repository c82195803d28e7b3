/*
 * Carries one POST through volley. Headers merge the shared requestHeaders, this request's own
 * headers and the signature, with later ones winning, and the body is the params serialized to
 * JSON. The answer body, or an error's body, goes through the same parse into ApiRespondData. The
 * result is delivered once, either to the callback or to the bus. A set of static retry policy
 * factories closes the class, with the default policy applied in the constructor.
 */
package cn.valririo.www.http;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.JsonUtil;

/**
 * A JSON POST to the server. The params go as the JSON body; a signature, when given, goes in
 * the X-Signature header (see Encryptor.sign). The answer is parsed into an ApiRespondData whose
 * result has the given class, tagged with the request's tag, and then either handed to the
 * callback or posted on the bus, where screens pick it up in their @Subscribe
 * onHttpRespond(ApiRespondData) by its tag. The tag is also the volley tag, so
 * RequestQueue.getRequestQueue().cancelAll(tag) cancels it.
 */
public class ApiRequest<T> extends Request<ApiRespondData<T>> {
    private static final String SIGN_HEADER = "X-Signature";

    /**
     * Headers sent with every request.
     */
    public static Map<String, String> requestHeaders = new HashMap<>();

    private final Map params;
    private final Class<T> responseClass;
    private final String tag;
    private final String sign;
    private final ApiCallback callback;
    private final Map<String, String> headers = new HashMap<>();
    /**
     * Copied into every answer so that subscribers can tell requests apart; null when never set.
     */
    private Integer requestType;
    private Priority priority = Priority.NORMAL;

    public ApiRequest(String url, Map params, Class<T> responseClass, String tag) {
        // The cast picks the String-signature constructor, because a bare null would fit both the
        // String and the ApiCallback overloads.
        this(url, params, responseClass, tag, (String) null, null);
    }

    public ApiRequest(String url, Map params, Class<T> responseClass, String tag, String sign) {
        this(url, params, responseClass, tag, sign, null);
    }

    public ApiRequest(String url, Map params, Class<T> responseClass, String tag, ApiCallback callback) {
        this(url, params, responseClass, tag, null, callback);
    }

    public ApiRequest(String url, Map params, Class<T> responseClass, String tag, String sign, ApiCallback callback) {
        // No volley error listener is given, because errors are handled in the deliverError
        // override.
        super(Method.POST, url, null);
        this.params = params;
        this.responseClass = responseClass;
        this.tag = tag;
        this.sign = sign;
        this.callback = callback;
        setTag(tag);
        // Responses are never cached. The default policy waits 15 seconds and does not retry.
        setShouldCache(false);
        setRetryPolicy(defaultRetryPolicy());
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    /**
     * Later calls overwrite earlier values for the same header name.
     */
    public void addHeaders(Map<String, String> extra) {
        if (extra != null) {
            headers.putAll(extra);
        }
    }

    /**
     * 0 keeps the normal priority; 1, 2 and 3 are volley's LOW, HIGH and IMMEDIATE.
     */
    public void setPriority(int priority) {
        // For example, setPriority(2) gives HIGH, and any value outside 1 to 3, including negative
        // values, gives NORMAL.
        switch (priority) {
            case 1:
                this.priority = Priority.LOW;
                break;
            case 2:
                this.priority = Priority.HIGH;
                break;
            case 3:
                this.priority = Priority.IMMEDIATE;
                break;
            default:
                this.priority = Priority.NORMAL;
        }
    }

    @Override
    public Priority getPriority() {
        return priority;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Entries are added shared first, then this request's own, then the signature, so the
        // signature overrides any X-Signature set elsewhere.
        Map<String, String> all = new HashMap<>(requestHeaders);
        all.putAll(headers);
        if (sign != null) {
            all.put(SIGN_HEADER, sign);
        }
        return all;
    }

    @Override
    public String getBodyContentType() {
        return "application/json; charset=utf-8";
    }

    /**
     * The same serialization the callers sign, so the signature matches the bytes sent.
     */
    @Override
    public byte[] getBody() throws AuthFailureError {
        return requestText().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * What the answer reports as requestJsonStr: the JSON body.
     */
    protected String requestText() {
        // Null params are serialized as an empty map rather than as null.
        Object body = params == null ? new HashMap<>(0) : params;
        return JsonUtil.getInstance().toJson(body);
    }

    @Override
    protected Response<ApiRespondData<T>> parseNetworkResponse(NetworkResponse response) {
        // The body is decoded as UTF-8 whatever charset the response declares.
        String raw = new String(response.data, StandardCharsets.UTF_8);
        try {
            // The null cache entry matches the disabled caching.
            return Response.success(parse(raw), null);
        } catch (RuntimeException e) {
            Logger.error(e);
            return Response.error(new VolleyError(e));
        }
    }

    private ApiRespondData<T> parse(String raw) {
        ApiRespondData<T> data = newData();
        data.setRaw(raw);
        // An empty body, or JSON that is not an object, yields data holding only the raw text,
        // tag, type and request text, with status left null.
        JsonElement root = raw.length() == 0 ? null : JsonParser.parseString(raw);
        if (root == null || !root.isJsonObject()) {
            return data;
        }
        JsonObject json = root.getAsJsonObject();
        data.setStatus(text(json.get("status")));
        // A messages array takes precedence; otherwise a single message field becomes a
        // one-element array. message is set separately either way. For example,
        // {"status":"ok","message":"done"} gives messages ["done"] and message "done".
        JsonElement messages = json.get("messages");
        if (messages != null && messages.isJsonArray()) {
            JsonArray array = messages.getAsJsonArray();
            String[] texts = new String[array.size()];
            for (int i = 0; i < texts.length; i++) {
                texts[i] = text(array.get(i));
            }
            data.setMessages(texts);
        } else if (json.has("message")) {
            data.setMessages(new String[]{text(json.get("message"))});
        }
        data.setMessage(text(json.get("message")));
        JsonElement errorCode = json.get("errorCode");
        // errorCode is read only when it is a primitive. A non-numeric string throws in getAsInt
        // and fails the whole parse.
        if (errorCode != null && errorCode.isJsonPrimitive()) {
            data.setErrorCode(errorCode.getAsInt());
        }
        JsonElement result = json.get("result");
        // result stays unset when no class is given, when the key is missing, or when it is JSON
        // null.
        if (responseClass != null && result != null && !result.isJsonNull()) {
            data.setResult(parseResult(result));
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private T parseResult(JsonElement result) {
        // For String results, a primitive gives its text and an object or array gives its JSON
        // text; for example, {"a":1} gives the string {"a":1}.
        if (responseClass == String.class) {
            return (T) (result.isJsonPrimitive() ? result.getAsString() : result.toString());
        }
        return JsonUtil.getInstance().fromJson(result.toString(), responseClass);
    }

    private static String text(JsonElement element) {
        // Returns null for a missing element or JSON null, and the element's string form
        // otherwise.
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private ApiRespondData<T> newData() {
        ApiRespondData<T> data = new ApiRespondData<>();
        data.setTag(tag);
        data.setRequestType(requestType);
        // The request text is serialized again for each answer object.
        data.setRequestJsonStr(requestText());
        return data;
    }

    @Override
    protected void deliverResponse(ApiRespondData<T> data) {
        // The callback takes precedence; the bus is used only when there is no callback, never
        // both.
        if (callback != null) {
            callback.success(data);
        } else {
            BusProvider.getInstance().post(data);
        }
    }

    /**
     * An HTTP error status with a JSON body keeps what the server said (messages, errorCode).
     */
    @Override
    public void deliverError(VolleyError error) {
        ApiRespondData<T> data;
        NetworkResponse response = error.networkResponse;
        // An error body is parsed like a success body. If that parse fails, only the raw text is
        // kept.
        if (response != null && response.data != null && response.data.length > 0) {
            try {
                data = parse(new String(response.data, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                data = newData();
                data.setRaw(new String(response.data, StandardCharsets.UTF_8));
            }
        } else {
            data = newData();
        }
        // "error" is filled in only when the server gave no status, so a server-supplied status is
        // kept.
        if (data.getStatus() == null) {
            data.setStatus("error");
        }
        // The VolleyError is attached so that receivers can inspect its network response or cause.
        data.setVolleyError(error);
        Logger.info("http", "request failed: " + getUrl() + " " + error);
        if (callback != null) {
            callback.error(data);
        } else {
            BusProvider.getInstance().post(data);
        }
    }

    // Retry policies: timeout in ms, number of retries, backoff multiplier.

    public static DefaultRetryPolicy defaultRetryPolicy() {
        // No retry, so the POST is sent once, with a 15 second timeout.
        return new DefaultRetryPolicy(15000, 0, 1f);
    }

    public static DefaultRetryPolicy getQueryRetryPolicy() {
        return new DefaultRetryPolicy(10000, 1, 1f);
    }

    public static DefaultRetryPolicy getDetailRetryPolicy() {
        return new DefaultRetryPolicy(10000, 1, 1f);
    }

    public static DefaultRetryPolicy stockQueryRetryPolicy() {
        return new DefaultRetryPolicy(30000, 1, 1f);
    }

    public static DefaultRetryPolicy buyPriceRetryPolicy() {
        return new DefaultRetryPolicy(10000, 1, 1f);
    }

    public static DefaultRetryPolicy completePlanRetryPolicy() {
        return new DefaultRetryPolicy(60000, 0, 1f);
    }

    public static DefaultRetryPolicy handoverRetryPolicy() {
        return new DefaultRetryPolicy(30000, 0, 1f);
    }

    public static DefaultRetryPolicy refundRetryPolicy() {
        return new DefaultRetryPolicy(60000, 0, 1f);
    }

    public static DefaultRetryPolicy onlineCancelRetryPolicy() {
        return new DefaultRetryPolicy(30000, 0, 1f);
    }

    public static DefaultRetryPolicy payRetryPolicy() {
        return new DefaultRetryPolicy(60000, 0, 1f);
    }

    public static DefaultRetryPolicy waitRetryPolicy() {
        return new DefaultRetryPolicy(60000, 0, 1f);
    }

    public static DefaultRetryPolicy retryPolicyForScanPay() {
        return new DefaultRetryPolicy(60000, 0, 1f);
    }

    public static DefaultRetryPolicy retryPolicyForRecharge() {
        return new DefaultRetryPolicy(30000, 0, 1f);
    }

    public static DefaultRetryPolicy retryPolicyForOnlinePay() {
        return new DefaultRetryPolicy(60000, 0, 1f);
    }

    public static DefaultRetryPolicy onlinePayPolicyVeryQuick() {
        return new DefaultRetryPolicy(5000, 0, 1f);
    }

    public static DefaultRetryPolicy longRetryPolicy() {
        return new DefaultRetryPolicy(90000, 0, 1f);
    }

    public static DefaultRetryPolicy retryPolicy60sRetry2() {
        // Two retries allow up to three attempts of the same POST.
        return new DefaultRetryPolicy(60000, 2, 1f);
    }

    public static DefaultRetryPolicy retryPolicy30sRetry5() {
        // Five retries allow up to six attempts. Volley grows the timeout by the timeout times the
        // multiplier on each retry, so with 1f it doubles: 30 s, 60 s, 120 s and so on.
        return new DefaultRetryPolicy(30000, 5, 1f);
    }

    public static DefaultRetryPolicy retryPolicy10sRetry17() {
        // Seventeen retries allow up to eighteen attempts, and the timeout doubles on each one.
        return new DefaultRetryPolicy(10000, 17, 1f);
    }
}
