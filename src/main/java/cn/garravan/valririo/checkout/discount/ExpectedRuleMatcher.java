/*
 * Finds which expected matching rule items the calculated discounts satisfy. For each distinct
 * composite group of the calculator whose model type belongs to the given strategies,
 * matchGroupRule asks the ExpectedMatchingRule for a match. matchExpectedRules keeps each distinct
 * result once, in first-seen order. The singleton holds no state.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.promotion.PromotionRule;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ExpectedRuleMatcher {
   private static ExpectedRuleMatcher instance = new ExpectedRuleMatcher();

   private ExpectedRuleMatcher() {
   }

   public static ExpectedRuleMatcher getInstance() {
      return instance;
   }

   public List<ExpectedMatchingRuleItem> matchExpectedRules(DiscountContext discountContext, BasketDiscountCalculator basketDiscountCalculator, List<DiscountStrategy> discountModels, ExpectedMatchingRule expectedMatchingRule) {
      List<DiscountModelType> discountModelTypes = DiscountModelRegistry.getInstance().getModelTypes(discountModels);
      List<ExpectedMatchingRuleItem> ruleItems = new ArrayList();
      List<DiscountCompositeGroup> groups = basketDiscountCalculator.getDiscountCompositeGroups();
      Iterator iterator = groups.iterator();

      while(iterator.hasNext()) {
         DiscountCompositeGroup group = (DiscountCompositeGroup)iterator.next();
         ExpectedMatchedRuleItem ruleItem = this.matchGroupRule(discountContext, basketDiscountCalculator, discountModelTypes, expectedMatchingRule, group);
         // A null result means no match, and contains uses equals to drop repeats.
         if (ruleItem != null && !ruleItems.contains(ruleItem.getExpectedRuleItem())) {
            ruleItems.add(ruleItem.getExpectedRuleItem());
         }
      }

      return ruleItems;
   }

   // Matches by the product selection rule when it has a uid, otherwise by the model's discount rule uid.
   public ExpectedMatchedRuleItem matchGroupRule(DiscountContext discountContext, BasketDiscountCalculator basketDiscountCalculator, List<DiscountModelType> discountModelTypes, ExpectedMatchingRule expectedMatchingRule, DiscountCompositeGroup group) {
      DiscountModel discountModel = group.getDiscountModel();
      // Groups of other model types return null, and the caller skips them.
      if (!discountModelTypes.contains(discountModel.getDiscountModelType())) {
         return null;
      } else {
         PromotionRuleSet promotionRuleSet = discountModel.getPromotionRuleConfiguration();
         PromotionRule promotionRule = promotionRuleSet.getProductSelectionRule();
         // A uid above zero counts as set. The fallback looks the type up in the registry's full
         // model list rather than in the given strategies, so the type must be registered there.
         // Null is passed for the first and third arguments.
         return promotionRule.getUid() > 0L ? expectedMatchingRule.matchExpectedMatchRuleType(null, promotionRule.getUid(), null) : expectedMatchingRule.matchExpectedMatchDiscountType(null, DiscountModelRegistry.getInstance().findModelByType(discountContext, discountModel.getDiscountModelType()).getDiscountRuleUid(), null);
      }
   }
}
