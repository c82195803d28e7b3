package cn.valririo.www.vo;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Objects;

/**
 * A payment method the store accepts. name is the method's unique identifier (for example
 * "pospalopenpay.abc.def" for a general open payment), displayName and showName are what the till
 * shows.
 */
public class SdkCustomerPayMethod implements Serializable {

    private long uid;
    private Integer code;
    private String name;
    private String displayName;
    private String showName;
    private String apiName;
    private int enable;
    private int showInClient;
    private int useForRecharge;
    private int orderNum;
    private BigDecimal surcharge;
    private String datetime;

    public void setUid(long uid) {
        this.uid = uid;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The name shown for the method; a method read from the local table (which has only name) shows its name, but
     * the in-store Alipay (11) and WeChat Pay (13), named by their identifiers, show their labels.
     */
    public String getDisplayName() {
        if (displayName == null && code != null
                && (code == 11 && "alipayInStore".equals(name) || code == 13 && "wxpayInStore".equals(name))) {
            return RequestQueue.getInstance().getString(code == 11 ? R.string.hys_tv_alipay : R.string.hys_tv_weixin);
        }
        return displayName != null ? displayName : name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getShowName() {
        return showName;
    }

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setShowInClient(int showInClient) {
        this.showInClient = showInClient;
    }

    public int getUseForRecharge() {
        return useForRecharge;
    }

    public void setUseForRecharge(int useForRecharge) {
        this.useForRecharge = useForRecharge;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public BigDecimal getSurcharge() {
        return surcharge;
    }

    public void setSurcharge(BigDecimal surcharge) {
        this.surcharge = surcharge;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public boolean hasSurcharge() {
        return surcharge != null && surcharge.signum() != 0;
    }

    /**
     * A general open payment: its identifying name starts with "pospalopenpay".
     */
    public boolean isGeneralOpenPay() {
        return name != null && name.startsWith("pospalopenpay");
    }

    /**
     * Paid by the customer's own wallet app: Alipay (11, 15), WeChat Pay (13, 14), JD Pay (16), Alipay
     * face pay (-10000), or a general open payment.
     */
    public boolean isOnlinePay() {
        if (code == null) {
            return isGeneralOpenPay();
        }

        int c = code;
        return c == 11 || c == 13 || c == 14 || c == 15 || c == 16 || c == -10000 || isGeneralOpenPay();
    }

    /**
     * WeChat face pay: identified by the name "wxfacepay".
     */
    public boolean isWxFacePay() {
        return "wxfacepay".equals(name);
    }

    /**
     * Bank card payment that needs the card swiped at a card reader: identified by a name ending in
     * "swipecard".
     */
    public boolean needSwipingCard() {
        return name != null && name.endsWith("swipecard");
    }

    /**
     * Scan payment through AllinPay: identified by the name prefix "allinpay".
     */
    public boolean isAllinPayScan() {
        return name != null && name.startsWith("allinpay");
    }

    /**
     * Scan payment through UMP: identified by the name prefix "umppay".
     */
    public boolean isUmpPayScan() {
        return name != null && name.startsWith("umppay");
    }

    /**
     * Scan payment through Suixingfu: identified by the name prefix "sxfpay".
     */
    public boolean isSxfPayScan() {
        return name != null && name.startsWith("sxfpay");
    }

    /**
     * Scan payment through HuiFu: identified by the name prefix "huifupay".
     */
    public boolean isHuiFuPayScan() {
        return name != null && name.startsWith("huifupay");
    }

    /**
     * OCBC card sale: identified by the name "ocbc.sale".
     */
    public boolean isOCBCSale() {
        return "ocbc.sale".equals(name);
    }

    /**
     * OCBC scan payment: identified by the name "ocbc.scan".
     */
    public boolean isOCBCScan() {
        return "ocbc.scan".equals(name);
    }

    /**
     * A copy of a method (one handed back by a pay screen) is the same method: the checkout's pay
     * amounts are keyed by method.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof SdkCustomerPayMethod && Objects.equals(code, ((SdkCustomerPayMethod) o).code)
                && Objects.equals(name, ((SdkCustomerPayMethod) o).name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, name);
    }
}
