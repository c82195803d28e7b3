/*
 * Carries a parked receipt with its header values, member, guider, tables and promotion data, and
 * nearly every field is a plain getter and setter pair. The constructor fills only the uid, time,
 * mark number, products, member and tables; every other field starts at its Java default (0, false
 * or null) until its setter runs. deepCloneWithoutProducts is the one method with logic: it makes
 * a shallow clone, drops the product list from it, deep-copies the rest through SerializeUtils and
 * then gives the copy a fresh empty list.
 */
package cn.valririo.www.mo;

import cn.valririo.www.checkout.ExpectedPromotion;
import cn.valririo.www.util.SerializeUtils;
import cn.valririo.www.vo.CustomerPromotionInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkRestaurantTable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A hung (parked) receipt: its products, tables, member, guider and amount. Receipts with the same sameId
 * form one group (one table's order). flag 5 marks a receipt sent from self-ordering; payFlag above 0 means
 * it has been paid; status tells the hang host what happened to it.
 */
public class HangReceipt implements Serializable, Cloneable {
    private long uid;
    /**
     * Reads 0 until setSameId is called.
     */
    private long sameId;
    private String markNO;
    /**
     * Kept as text; nothing in this class parses it.
     */
    private String datetime;
    private List<Product> products;
    private SdkCustomer sdkCustomer;
    private List<SdkRestaurantTable> sdkRestaurantTables;
    /**
     * Null until setAmount is called; the constructor does not derive it from the products.
     */
    private BigDecimal amount;
    private int cnt;
    private BigDecimal discount;
    /**
     * Boxed Integer, so it is null rather than 0 when unset, and unboxing it then, as a comparison
     * with the int 5 does, throws NullPointerException.
     */
    private Integer flag;
    /**
     * Plain int, so a receipt whose payFlag was never set reads 0, which is not above 0 and so
     * counts as unpaid.
     */
    private int payFlag;
    private String paymentInfo;
    private String remark;
    private SdkGuider sdkGuider;
    private String showName;
    private String webOrderNo;
    private int status;
    private long cashierUid;
    /**
     * Boxed like flag, so it is null when unset and must be checked before unboxing.
     */
    private Integer deliverType;
    private CustomerPromotionInfo customerPromotionInfo;
    /**
     * Null until setExpectPromotions is called.
     */
    private List<ExpectedPromotion> expectPromotions;

    /**
     * Stores the product list and the other references as given, so the receipt and the caller
     * share the same list and objects.
     */
    public HangReceipt(long uid, String datetime, String markNO, List<Product> products, SdkCustomer sdkCustomer,
                       List<SdkRestaurantTable> sdkRestaurantTables) {
        this.uid = uid;
        this.datetime = datetime;
        this.markNO = markNO;
        this.products = products;
        this.sdkCustomer = sdkCustomer;
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getSameId() {
        return sameId;
    }

    public void setSameId(long sameId) {
        this.sameId = sameId;
    }

    public String getMarkNO() {
        return markNO;
    }

    public void setMarkNO(String markNO) {
        this.markNO = markNO;
    }

    public String getDatetime() {
        return datetime;
    }

    public void setDatetime(String datetime) {
        this.datetime = datetime;
    }

    public List<Product> getProducts() {
        return products;
    }

    public void setProducts(List<Product> products) {
        this.products = products;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }

    public void setSdkRestaurantTables(List<SdkRestaurantTable> sdkRestaurantTables) {
        this.sdkRestaurantTables = sdkRestaurantTables;
    }

    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    public int getCnt() {
        return cnt;
    }

    public void setCnt(int cnt) {
        this.cnt = cnt;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public Integer getFlag() {
        return flag;
    }

    public void setFlag(Integer flag) {
        this.flag = flag;
    }

    public int getPayFlag() {
        return payFlag;
    }

    public void setPayFlag(int payFlag) {
        this.payFlag = payFlag;
    }

    public String getPaymentInfo() {
        return paymentInfo;
    }

    public void setPaymentInfo(String paymentInfo) {
        this.paymentInfo = paymentInfo;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public SdkGuider getSdkGuider() {
        return sdkGuider;
    }

    public void setSdkGuider(SdkGuider sdkGuider) {
        this.sdkGuider = sdkGuider;
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getWebOrderNo() {
        return webOrderNo;
    }

    public void setWebOrderNo(String webOrderNo) {
        this.webOrderNo = webOrderNo;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getCashierUid() {
        return cashierUid;
    }

    public void setCashierUid(long cashierUid) {
        this.cashierUid = cashierUid;
    }

    public Integer getDeliverType() {
        return deliverType;
    }

    public void setDeliverType(Integer deliverType) {
        this.deliverType = deliverType;
    }

    public CustomerPromotionInfo getCustomerPromotionInfo() {
        return customerPromotionInfo;
    }

    public void setCustomerPromotionInfo(CustomerPromotionInfo customerPromotionInfo) {
        this.customerPromotionInfo = customerPromotionInfo;
    }

    public List<ExpectedPromotion> getExpectPromotions() {
        return expectPromotions;
    }

    public void setExpectPromotions(List<ExpectedPromotion> expectPromotions) {
        this.expectPromotions = expectPromotions;
    }

    /**
     * A copy of this receipt that shares nothing with it and has an empty product list.
     */
    public HangReceipt deepCloneWithoutProducts() {
        HangReceipt shallow;
        try {
            // Object.clone copies each field by reference, so at this point shallow still shares
            // products, customer, tables and every other object with this receipt.
            shallow = (HangReceipt) super.clone();
        } catch (CloneNotSupportedException e) {
            // HangReceipt implements Cloneable, so this branch is not expected to run; the checked
            // exception is wrapped so callers need not declare it.
            throw new IllegalStateException(e);
        }
        // Clearing products on the clone, not on this receipt, leaves this receipt's list
        // untouched and gives the deep copy no products to copy.
        shallow.products = null;
        // Copying the clone rather than this receipt is what lets products be dropped without
        // changing this receipt.
        HangReceipt copy = SerializeUtils.deepCopy(shallow);
        // A new empty ArrayList rather than null, so callers can add products to the copy at once.
        copy.products = new ArrayList<>();
        return copy;
    }
}
