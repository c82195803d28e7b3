/*
 * Exposes only getters; nothing in the class sets a field, so each list or map reads null unless
 * it is filled from outside the class.
 */
package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.vo.SdkShoppingCard;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Answer of the member's attached-info query: shopping cards, coupons, tags, archive values and pass products.
 */
public class CustomerAttachedInfo implements Serializable {
    private List<SdkShoppingCard> sdkShoppingCards;
    private List<CustomerCoupon> customerCoupons;
    private List<CustomerTagMapping> customerTagMappings;
    /**
     * Values are untyped Object entries keyed by String, so readers must cast each value to the
     * type they expect.
     */
    private Map<String, Object> customerArchives;
    /**
     * Pass products arrive here as sync entities, without the usage result that a checked pass
     * product carries.
     */
    private List<SyncCustomerPassProduct> passProducts;

    public List<SdkShoppingCard> getSdkShoppingCards() {
        return sdkShoppingCards;
    }

    public List<CustomerCoupon> getCustomerCoupons() {
        return customerCoupons;
    }

    public List<CustomerTagMapping> getCustomerTagMappings() {
        return customerTagMappings;
    }

    public Map<String, Object> getCustomerArchives() {
        return customerArchives;
    }

    public List<SyncCustomerPassProduct> getPassProducts() {
        return passProducts;
    }
}
