/*
 * Read-only holder of one coupon's id, its issuing company, display images, validity dates, an
 * enable flag, issuance counts and a URL. Nothing in the class assigns these fields, since it has
 * no setters and no constructor arguments.
 */
package cn.valririo.www.vo;

import java.io.Serializable;

/**
 * Alliance promotion coupon offered after a payment, read from the server's JSON.
 */
public class AlliancePromotionCoupon implements Serializable {

    private long commissionUid;
    private String name;
    private String company;
    private String companyLogo;
    private String address;
    private String defaultImagePath;
    /**
     * The start and end dates are kept as unparsed strings, and nothing here checks that they are
     * in order.
     */
    private String startDate;
    private String endDate;
    /**
     * enable is a string, not a boolean, so its value is held exactly as it was assigned.
     */
    private String enable;
    /**
     * Both counts are Integer wrappers, so a missing value stays null rather than becoming 0.
     * Check for null before unboxing or doing arithmetic with them.
     */
    private Integer commissionQuantity;
    private Integer commissionCreatedQuantity;
    private String generateCodeUrl;

    public long getCommissionUid() {
        return commissionUid;
    }

    public String getName() {
        return name;
    }

    public String getCompany() {
        return company;
    }

    public String getCompanyLogo() {
        return companyLogo;
    }

    public String getAddress() {
        return address;
    }

    public String getDefaultImagePath() {
        return defaultImagePath;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getEnable() {
        return enable;
    }

    public Integer getCommissionQuantity() {
        return commissionQuantity;
    }

    public Integer getCommissionCreatedQuantity() {
        return commissionCreatedQuantity;
    }

    public String getGenerateCodeUrl() {
        return generateCodeUrl;
    }
}
