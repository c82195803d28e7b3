/*
 * Keeps one eagerly built registry of discount strategies keyed by their discount rule uid, filled
 * once by a static initializer. Callers get fixed, ordered lists of strategies by looking up
 * hard-coded uids in it: primary, secondary and tertiary lists, which getAllModels combines in
 * primary, tertiary, secondary order. findModelByType searches that combined list, so its order
 * decides which strategy a type resolves to. Every caller shares the same strategy instances.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.combo.CashBackPromotion;
import cn.garravan.valririo.checkout.discount.combo.GradientDiscountRule;
import cn.garravan.valririo.checkout.discount.combo.ProductHalfPriceDiscount;
import cn.garravan.valririo.checkout.discount.combo.ProductRedemptionWithOptionPackageDiscount;
import cn.garravan.valririo.checkout.discount.combo.PromotionComboRule;
import cn.garravan.valririo.checkout.discount.combo.PromotionGiftDiscount;
import cn.garravan.valririo.checkout.discount.combo.PromotionProductDiscount;
import cn.garravan.valririo.checkout.discount.combo.RedemptionDiscount;
import cn.garravan.valririo.checkout.discount.pointexchange.PointExchangeMoneyDiscountRule;
import cn.garravan.valririo.checkout.discount.pointexchange.PointExchangeProductAndMoneyRule;
import cn.garravan.valririo.checkout.discount.pointexchange.PointExchangeProductDiscountRule;
import cn.garravan.valririo.checkout.discount.pointexchange.PointExchangeProductRule;
import cn.garravan.valririo.checkout.discount2.CustomerDiscountStrategy;
import cn.garravan.valririo.checkout.discount2.CustomerPassProductDiscountStrategy;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.discount2.EntireDiscountRule;
import cn.garravan.valririo.checkout.discount2.ManualDiscountRule;
import cn.garravan.valririo.checkout.discount2.ShippingFeeRule;
import cn.garravan.valririo.checkout.discount2.ShoppingCardDiscountRule;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DiscountModelRegistry {
   /**
    * Static initializers run in textual order, so the instance exists before the static block
    * fills it, and the private constructor prevents any other instance.
    */
   private static DiscountModelRegistry instance = new DiscountModelRegistry();
   /**
    * Keyed by each strategy's getDiscountRuleUid. Since put overwrites, a second strategy with the
    * same uid would replace the first.
    */
   private Map<Long, DiscountStrategy> modelsByRuleUid = new HashMap();

   static {
      instance.registerModels();
   }

   private DiscountModelRegistry() {
   }

   public static DiscountModelRegistry getInstance() {
      return instance;
   }

   /**
    * Registration order does not affect lookups because the map is keyed by uid; it matters only
    * if two uids collide, in which case the later put wins.
    */
   private void registerModels() {
      PointExchangeProductAndMoneyRule pointExchangeProductAndMoneyRule = new PointExchangeProductAndMoneyRule();
      this.modelsByRuleUid.put(pointExchangeProductAndMoneyRule.getDiscountRuleUid(), pointExchangeProductAndMoneyRule);
      PointExchangeProductDiscountRule pointExchangeProductDiscountRule = new PointExchangeProductDiscountRule();
      this.modelsByRuleUid.put(pointExchangeProductDiscountRule.getDiscountRuleUid(), pointExchangeProductDiscountRule);
      ManualDiscountRule manualDiscountRule = new ManualDiscountRule();
      this.modelsByRuleUid.put(manualDiscountRule.getDiscountRuleUid(), manualDiscountRule);
      PointExchangeProductRule pointExchangeProductRule = new PointExchangeProductRule();
      this.modelsByRuleUid.put(pointExchangeProductRule.getDiscountRuleUid(), pointExchangeProductRule);
      CustomerPassProductDiscountStrategy customerPassProductDiscountStrategy = new CustomerPassProductDiscountStrategy();
      this.modelsByRuleUid.put(customerPassProductDiscountStrategy.getDiscountRuleUid(), customerPassProductDiscountStrategy);
      PromotionGiftDiscount promotionGiftDiscount = new PromotionGiftDiscount();
      this.modelsByRuleUid.put(promotionGiftDiscount.getDiscountRuleUid(), promotionGiftDiscount);
      PromotionComboRule promotionComboRule = new PromotionComboRule();
      this.modelsByRuleUid.put(promotionComboRule.getDiscountRuleUid(), promotionComboRule);
      ProductHalfPriceDiscount productHalfPriceDiscount = new ProductHalfPriceDiscount();
      this.modelsByRuleUid.put(productHalfPriceDiscount.getDiscountRuleUid(), productHalfPriceDiscount);
      PromotionProductDiscount promotionProductDiscount = new PromotionProductDiscount();
      this.modelsByRuleUid.put(promotionProductDiscount.getDiscountRuleUid(), promotionProductDiscount);
      GradientDiscountRule gradientDiscountRule = new GradientDiscountRule();
      this.modelsByRuleUid.put(gradientDiscountRule.getDiscountRuleUid(), gradientDiscountRule);
      ProductRedemptionWithOptionPackageDiscount specialTypeRedemptionDiscount = new ProductRedemptionWithOptionPackageDiscount();
      this.modelsByRuleUid.put(specialTypeRedemptionDiscount.getDiscountRuleUid(), specialTypeRedemptionDiscount);
      RedemptionDiscount redemptionDiscount = new RedemptionDiscount();
      this.modelsByRuleUid.put(redemptionDiscount.getDiscountRuleUid(), redemptionDiscount);
      CashBackPromotion cashBackPromotion = new CashBackPromotion();
      this.modelsByRuleUid.put(cashBackPromotion.getDiscountRuleUid(), cashBackPromotion);
      CustomerDiscountStrategy customerDiscountStrategy = new CustomerDiscountStrategy();
      this.modelsByRuleUid.put(customerDiscountStrategy.getDiscountRuleUid(), customerDiscountStrategy);
      EntireDiscountRule entireDiscountRule = new EntireDiscountRule();
      this.modelsByRuleUid.put(entireDiscountRule.getDiscountRuleUid(), entireDiscountRule);
      PointExchangeMoneyDiscountRule pointExchangeMoneyDiscountRule = new PointExchangeMoneyDiscountRule();
      this.modelsByRuleUid.put(pointExchangeMoneyDiscountRule.getDiscountRuleUid(), pointExchangeMoneyDiscountRule);
      ShippingFeeRule shippingFeeRule = new ShippingFeeRule();
      this.modelsByRuleUid.put(shippingFeeRule.getDiscountRuleUid(), shippingFeeRule);
      ShoppingCardDiscountRule shoppingCardDiscountRule = new ShoppingCardDiscountRule();
      this.modelsByRuleUid.put(shoppingCardDiscountRule.getDiscountRuleUid(), shoppingCardDiscountRule);
   }

   /**
    * Returns the registry's own map, so changes made through it affect every later lookup.
    */
   public Map<Long, DiscountStrategy> getModels() {
      return this.modelsByRuleUid;
   }

   /**
    * Order is primary, then tertiary, then secondary, which differs from the order of the method
    * names; findModelByType relies on this order.
    */
   public List<DiscountStrategy> getAllModels(DiscountContext discountContext) {
      List<DiscountStrategy> list = new ArrayList();
      list.addAll(this.getPrimaryModels(discountContext));
      list.addAll(this.getTertiaryModels(discountContext));
      list.addAll(this.getSecondaryModels(discountContext));
      return list;
   }

   /**
    * Each fixed uid must match one registered in registerModels, because HashMap.get returns null
    * for an unmatched uid and that null would go into the list. The context argument is not read
    * by these list builders.
    */
   public List<DiscountStrategy> getPrimaryModels(DiscountContext discountContext) {
      List<DiscountStrategy> list = new ArrayList();
      list.add(this.modelsByRuleUid.get(4096L));
      list.add(this.modelsByRuleUid.get(8192L));
      list.add(this.modelsByRuleUid.get(12288L));
      list.add(this.modelsByRuleUid.get(20480L));
      list.add(this.modelsByRuleUid.get(24576L));
      return list;
   }

   /**
    * Same fixed-uid lookup as getPrimaryModels; getAllModels places this list last.
    */
   public List<DiscountStrategy> getSecondaryModels(DiscountContext discountContext) {
      List<DiscountStrategy> list = new ArrayList();
      list.add(this.modelsByRuleUid.get(2000020000L));
      list.add(this.modelsByRuleUid.get(2000030000L));
      list.add(this.modelsByRuleUid.get(2000040000L));
      return list;
   }

   /**
    * Same fixed-uid lookup. This list mixes uids from both number ranges, and getAllModels places
    * it between the primary and secondary lists.
    */
   public List<DiscountStrategy> getTertiaryModels(DiscountContext discountContext) {
      List<DiscountStrategy> list = new ArrayList();
      list.add(this.modelsByRuleUid.get(1000010000L));
      list.add(this.modelsByRuleUid.get(1000020000L));
      list.add(this.modelsByRuleUid.get(1000030000L));
      list.add(this.modelsByRuleUid.get(1000040000L));
      list.add(this.modelsByRuleUid.get(1000050000L));
      list.add(this.modelsByRuleUid.get(1000060000L));
      list.add(this.modelsByRuleUid.get(1000070000L));
      list.add(this.modelsByRuleUid.get(1000080000L));
      list.add(this.modelsByRuleUid.get(2000050000L));
      list.add(this.modelsByRuleUid.get(2000010000L));
      return list;
   }

   /**
    * Maps each strategy to its type, keeping order and duplicates.
    */
   public List<DiscountModelType> getModelTypes(List<DiscountStrategy> models) {
      List<DiscountModelType> modelTypes = new ArrayList();
      Iterator iterator = models.iterator();

      while(iterator.hasNext()) {
         DiscountStrategy model = (DiscountStrategy)iterator.next();
         modelTypes.add(model.getDiscountModelType());
      }

      return modelTypes;
   }

   /**
    * Builds the combined list on every call and returns the first strategy whose type is the same
    * (==) as the one given, or null if none is.
    */
   public DiscountStrategy findModelByType(DiscountContext discountContext, DiscountModelType discountModelType) {
      List<DiscountStrategy> models = this.getAllModels(discountContext);
      Iterator iterator = models.iterator();

      DiscountStrategy model;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         model = (DiscountStrategy)iterator.next();
      } while(discountModelType != model.getDiscountModelType());

      return model;
   }
}
