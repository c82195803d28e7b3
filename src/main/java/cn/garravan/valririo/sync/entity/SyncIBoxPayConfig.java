/*
 * Holds one payment configuration as a userId and seven string settings, each with a getter and
 * setter that store and return the value unchanged, with no validation, trimming or defaulting, so
 * a null or empty string passes through as given.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (IBoxPayConfig); only the fields the app reads or writes.
 */
public class SyncIBoxPayConfig extends Entity {
    /**
     * Primitive int, so a record whose userId was never set reads back as 0 rather than null.
     */
    private int userId;
    private String appCode;
    private String tpfUrl;
    private String apiKey;
    /**
     * md5key and md5 are separate fields with separate accessors; setting one leaves the other
     * untouched.
     */
    private String md5key;
    private String callbackUrl;
    private String merchantNo;
    private String md5;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getTpfUrl() {
        return tpfUrl;
    }

    public void setTpfUrl(String tpfUrl) {
        this.tpfUrl = tpfUrl;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getMd5key() {
        return md5key;
    }

    public void setMd5key(String md5key) {
        this.md5key = md5key;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public String getMerchantNo() {
        return merchantNo;
    }

    public void setMerchantNo(String merchantNo) {
        this.merchantNo = merchantNo;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
