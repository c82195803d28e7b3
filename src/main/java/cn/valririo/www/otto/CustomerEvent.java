/*
 * Bus event for a customer change: an int type code chosen by the poster, the customer, and that
 * customer's shopping cards. All fields can be changed and start as 0 or null, so a subscriber
 * gets a null card list when the poster sets none.
 */
package cn.valririo.www.otto;

import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkShoppingCard;
import java.util.List;

/**
 * A customer picked or changed; type says how, with the customer and their shopping cards.
 */
public class CustomerEvent {
    private int type;
    private SdkCustomer sdkCustomer;
    private List<SdkShoppingCard> sdkShoppingCards;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public SdkCustomer getSdkCustomer() {
        return sdkCustomer;
    }

    public void setSdkCustomer(SdkCustomer sdkCustomer) {
        this.sdkCustomer = sdkCustomer;
    }

    public List<SdkShoppingCard> getSdkShoppingCards() {
        return sdkShoppingCards;
    }

    public void setSdkShoppingCards(List<SdkShoppingCard> sdkShoppingCards) {
        this.sdkShoppingCards = sdkShoppingCards;
    }
}
