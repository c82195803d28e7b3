package cn.valririo.www.http.vo;

import com.android.volley.VolleyError;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;

/**
 * One answer of the server, as a screen receives it (on the bus, or through an ApiCallback).
 * The server answers with JSON: {"status":"success"|"error", "messages":[...], "errorCode":n,
 * "message":..., "result":...}; result is parsed into the class given with the request. raw is
 * the whole body; requestJsonStr is what was sent (the JSON body, or the path of an uploaded file).
 * tag is the tag the request was made with; requestType is the number given to ApiClient.
 * volleyError is set when the request failed on the network or with an HTTP error status.
 */
public class ApiRespondData<T> {
    private String status;
    private String[] messages;
    private String message;
    private Integer errorCode;
    private T result;
    private String tag;
    private Integer requestType;
    private String raw;
    private String requestJsonStr;
    private VolleyError volleyError;

    public boolean isSuccess() {
        return "success".equals(status);
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String[] getMessages() {
        return messages == null ? new String[0] : messages;
    }

    public void setMessages(String[] messages) {
        this.messages = messages;
    }

    /**
     * The server's messages joined by line breaks. A failure without any message gives the
     * network error text.
     */
    public String getAllErrorMessage() {
        StringBuilder sb = new StringBuilder();
        for (String message : getMessages()) {
            if (message == null || message.length() == 0) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('\n');
            }
            sb.append(message);
        }
        if (sb.length() == 0 && volleyError != null) {
            return RequestQueue.getContext().getString(R.string.net_error);
        }
        return sb.toString();
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Integer getRequestType() {
        return requestType;
    }

    public void setRequestType(Integer requestType) {
        this.requestType = requestType;
    }

    public String getRaw() {
        return raw;
    }

    public void setRaw(String raw) {
        this.raw = raw;
    }

    public String getRequestJsonStr() {
        return requestJsonStr;
    }

    public void setRequestJsonStr(String requestJsonStr) {
        this.requestJsonStr = requestJsonStr;
    }

    public VolleyError getVolleyError() {
        return volleyError;
    }

    public void setVolleyError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    @Override
    public String toString() {
        return "ApiRespondData{tag=" + tag + ", status=" + status + ", raw=" + raw + "}";
    }
}
