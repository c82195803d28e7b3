/*
 * Describes one expected match: a discount type, a promotion rule, or specific basket lines, each
 * with an optional count. getBindType derives which of the three applies from the fields that are
 * set. getMatchKey produces a canonical string from the discount uid, the rule uid and the
 * per-product quantities, and ExpectedMatchingRule uses that string to deduplicate items. The
 * selected flag separates required matches from prohibited ones.
 */
package cn.garravan.valririo.checkout.vo;

import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一次期望匹配，具体地可以是期望匹配一条规则，指定的次数，也可以是期望匹配一条明细指定的次数。
 */
public class ExpectedMatchingRuleItem implements Cloneable {

    private Integer priority; // 优先级
    private String ruleName; // 规则名称
    private long ruleUid; // 指定折扣规则的uid
    private List<BasketItem> basketItems = new ArrayList<BasketItem>();
    /**
     * Null is allowed; the lookups in ExpectedMatchingRule treat a null count as not yet used up.
     */
    private Integer matchCount;
    private boolean selected = false; // 是否为指定匹配，true 指定匹配 false 禁止匹配
    private boolean display = false; // 是否已经显示
    private boolean effect = false; // 是否已经向有效折扣项中加入过了

    private DiscountModelType discountType; // 期望匹配的折扣类型
    private long discountUid; // 期望匹配某一折扣类型的特定实例

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getRuleName() {
        return ruleName;
    }

    public void setRuleName(String ruleName) {
        this.ruleName = ruleName;
    }

    public long getRuleUid() {
        return ruleUid;
    }

    public void setRuleUid(long ruleUid) {
        this.ruleUid = ruleUid;
    }

    public List<BasketItem> getBasketItems() {
        return basketItems;
    }

    public void setBasketItems(List<BasketItem> basketItems) {
        this.basketItems = basketItems;
    }

    public Integer getMatchCount() {
        return matchCount;
    }

    public void setMatchCount(Integer matchCount) {
        this.matchCount = matchCount;
    }

    public DiscountModelType getDiscountType() {
        return discountType;
    }

    public void setDiscountType(DiscountModelType discountType) {
        this.discountType = discountType;
    }

    public long getDiscountUid() {
        return discountUid;
    }

    public void setDiscountUid(long discountUid) {
        this.discountUid = discountUid;
    }

    public boolean getSelected() {
        return selected;
    }
    
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean getDisplay() {
        return display;
    }

    public void setDisplay(boolean display) {
        this.display = display;
    }

    public boolean getEffect() {
        return effect;
    }

    public void setEffect(boolean effect) {
        this.effect = effect;
    }
    
    public void addBasketItem(BasketItem basketItem) {
        basketItems.add(basketItem);
    }
    
    
    @Override
    public ExpectedMatchingRuleItem clone() {
        ExpectedMatchingRuleItem obj = null;
        try {
            // Shallow copy: the clone shares the same basketItems list and BasketItem objects, so
            // adding a line to one also adds it to the other.
            obj = (ExpectedMatchingRuleItem)super.clone();
        } catch (CloneNotSupportedException e) {
            // The class implements Cloneable, so super.clone does not throw here; on any failure
            // null would be returned.
            e.printStackTrace();
        }
        return obj;
    }
    
    /**
     * <该项期望匹配的绑定对象：1 折扣类型，2 促销规则，3 商品>
     */
    public int getBindType() {
        // 若期望匹配商品明细，则绑定商品
        if(basketItems.size() > 0) {
            // Checked first, so an item that has basket lines is goods-bound even when ruleUid is
            // also set.
            return 3;
        }
        // 若期望匹配折扣规则，则绑定促销规则
        if (ruleUid != 0) {
            return 2;
        }
        // 若期望匹配折扣类型，则绑定折扣类型
        return 1;
    }
    
    /**
     * 
     * 读取期望匹配项对应的具体规则
     */
    public <T extends PromotionRuleSet> T getExpectedPromotion(List<T> rules) {
        for (T ruleSet : rules) {
            // Matches on the uid of each rule set's product selection rule; returns null when no
            // rule set matches.
            if (this.ruleUid == ruleSet.getProductSelectionRule().getUid()) {
                return ruleSet;
            }
        }
        return null;
    }
    
    
    /**
     * 
     * 匹配指示标识
     */
    public String getMatchKey() {
        // Quantities are summed per product first, so lines of 1 and 2 for product 5 give the same
        // key as a single line of 3. With discount uid 9 and rule uid 4 the key is
        // DiscountUid=9;RuleUid=4;UseQuantity=…;BasketItem=5;, where the quantity is 3 as
        // MoneyUtil.toPlainText renders it.
        StringBuilder key = new StringBuilder();
        key.append("DiscountUid=");
        key.append(discountUid);
        key.append(";");
        key.append("RuleUid=");
        key.append(ruleUid);
        key.append(";");
        
        Map<String, BigDecimal> productQuantityMap = new HashMap<String, BigDecimal>();
        for (BasketItem bi : basketItems) {
            String productUid = String.valueOf(bi.getProductUid());
            BigDecimal quantity = productQuantityMap.get(productUid); 
            if (quantity == null) {
                quantity = BigDecimal.ZERO;
            }
            quantity = quantity.add(bi.getQuantity());
            productQuantityMap.put(productUid, quantity);
        }

        // 按商品uid升序排列
        Object[] productUids = productQuantityMap.keySet().toArray();
        // The keys are strings, so the order is lexicographic, e.g. "10" sorts before "9". What
        // matters is that equal contents always produce an equal key.
        Arrays.sort(productUids);

        for (Object productUid : productUids) {
            BigDecimal quantity = productQuantityMap.get(productUid);
            key.append("UseQuantity=");
            key.append(MoneyUtil.toPlainText(quantity));
            key.append(";");
            key.append("BasketItem=");
            key.append(productUid);
            key.append(";");
        }
        return key.toString();
    }


}
