/*
 * Mutable bean for a store member, holding identity and contact data, a category, balances,
 * credit, and extra archive and extension data. It implements Cloneable, and clone delegates to
 * Object.clone, which copies fields shallowly. A clone therefore shares the same customerArchives
 * map, category object and extension object with the original, and a change made through one shows
 * in the other. The only constructor takes a uid, and setUid can replace it later.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;

/**
 * A customer (member) of the store.
 */
public class SdkCustomer implements Serializable, Cloneable {

    private long uid;
    private String number;
    private String name;
    private String tel;
    private String email;
    private String qq;
    private String address;
    private String birthday;
    /**
     * Boxed Short with only a setter, so it is null until set and cannot be read back through this
     * class.
     */
    private Short sex;
    private String password;
    private String remarks;
    /**
     * Getter only, so no method here changes the photo path.
     */
    private String photoPath;
    /**
     * The category uid and the category object are set separately, and neither setter updates the
     * other, so they can disagree.
     */
    private long customerCategoryUid;
    private SdkCustomerCategory sdkCustomerCategory;
    /**
     * Discount, money and point are BigDecimal and null until set, so arithmetic on them needs a
     * null check.
     */
    private BigDecimal discount;
    private BigDecimal money;
    private BigDecimal point;
    /**
     * credit is an int, separate from creditLimit. creditLimit has no setter, so it holds only
     * what was deserialized, or null.
     */
    private int credit;
    private BigDecimal creditLimit;
    private BigDecimal amountInArrear;
    private int enable;
    /**
     * Dates are kept as strings, so comparing them is textual unless the caller parses them first.
     */
    private String expiryDate;
    private String createdDate;
    private long guiderUid;
    /**
     * Declared as HashMap, not Map. The setter stores the given map itself, so later edits to that
     * map by the caller show here.
     */
    private HashMap<String,String> customerArchives;
    /**
     * Setter only, so the extension data cannot be read back through this class.
     */
    private SdkCustomerExt extInfo;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Never actually throws, because the class implements Cloneable, yet callers must still
        // catch the declared exception and cast the Object result to SdkCustomer.
        return super.clone();
    }

    /**
     * There is no no-argument constructor, so every instance starts with an explicit uid.
     */
    public SdkCustomer(long uid) {
        this.uid = uid;
    }

    public long getUid() {
        return uid;
    }

    /**
     * Replacing the uid on a clone leaves the original's uid alone, but the original and the clone
     * keep sharing the map and the nested objects.
     */
    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getQq() {
        return qq;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setSex(Short sex) {
        this.sex = sex;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public long getCustomerCategoryUid() {
        return customerCategoryUid;
    }

    public void setCustomerCategoryUid(long customerCategoryUid) {
        this.customerCategoryUid = customerCategoryUid;
    }

    public SdkCustomerCategory getSdkCustomerCategory() {
        return sdkCustomerCategory;
    }

    public void setSdkCustomerCategory(SdkCustomerCategory sdkCustomerCategory) {
        this.sdkCustomerCategory = sdkCustomerCategory;
    }

    public BigDecimal getDiscount() {
        return discount;
    }

    public void setDiscount(BigDecimal discount) {
        this.discount = discount;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public BigDecimal getPoint() {
        return point;
    }

    public void setPoint(BigDecimal point) {
        this.point = point;
    }

    public int getCredit() {
        return credit;
    }

    public void setCredit(int credit) {
        this.credit = credit;
    }

    public BigDecimal getCreditLimit() {
        return creditLimit;
    }

    public BigDecimal getAmountInArrear() {
        return amountInArrear;
    }

    public void setAmountInArrear(BigDecimal amountInArrear) {
        this.amountInArrear = amountInArrear;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public long getGuiderUid() {
        return guiderUid;
    }

    public void setGuiderUid(long guiderUid) {
        this.guiderUid = guiderUid;
    }

    public HashMap<String,String> getCustomerArchives() {
        return customerArchives;
    }

    /**
     * Replaces the reference without copying it. After clone, calling this on one instance
     * detaches only that instance from the shared map.
     */
    public void setCustomerArchives(HashMap<String,String> customerArchives) {
        this.customerArchives = customerArchives;
    }

    public void setExtInfo(SdkCustomerExt extInfo) {
        this.extInfo = extInfo;
    }
}
