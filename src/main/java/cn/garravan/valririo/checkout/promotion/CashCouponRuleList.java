/*
 * Holds a list of entries, and each entry pairs a TimeSchedule with the basket items it covers;
 * the list starts empty and callers add to it through the reference that getItems returns.
 */
package cn.garravan.valririo.checkout.promotion;

import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

public class CashCouponRuleList {
    /**
     * Never null after construction, and getItems hands out this same list, so changes made by
     * callers show up here.
     */
    private List<ScheduledRuleEntry> items = new ArrayList<>();

    public List<ScheduledRuleEntry> getItems() {
        return items;
    }

    /**
     * Both fields start null until set, and the basket item list is stored as the reference passed
     * in.
     */
    public static class ScheduledRuleEntry {
        private TimeSchedule timeSchedule;
        private List<BasketItem> basketItems;

        public TimeSchedule getTimeSchedule() {
            return timeSchedule;
        }

        public void setTimeSchedule(TimeSchedule timeSchedule) {
            this.timeSchedule = timeSchedule;
        }

        public List<BasketItem> getBasketItems() {
            return basketItems;
        }

        public void setBasketItems(List<BasketItem> basketItems) {
            this.basketItems = basketItems;
        }
    }
}
