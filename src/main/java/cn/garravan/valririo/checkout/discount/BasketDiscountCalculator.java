/*
 * Computes one basket's discounted totals and discount reports on a working item list that is
 * built from the context basket at construction. Discount strategies run against that list through
 * applyModel, which narrows it for the duration of the run, and they record their effects as
 * discount composites on each item. Money getters sum the items' amounts and add the service fee,
 * its tax and any additional rate charges on top. Report getters collect the distinct composite
 * groups and fold them into per-rule-set configurations, from which coupon codes, shopping card
 * balances and promotion amounts are read. The helper objects receive this instance and so share
 * its state.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount.chain.DiscountChain;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.DiscountUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.checkout.promotion.PromotionRuleSet;
import cn.garravan.valririo.checkout.promotion.SpecialOfferRule;
import cn.garravan.valririo.checkout.vo.AdditionalRatePriceItem;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountCompositeGroup;
import cn.garravan.valririo.checkout.vo.DiscountConfiguration;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountMode;
import cn.garravan.valririo.checkout.vo.DiscountModel;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.DiscountSwitch;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchedRuleItem;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.RedemptionBasketItem;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BasketDiscountCalculator {
   private BigDecimal totalDiscount;
   private List<BasketItemDiscountGroup> basketItemDiscountGroups;
   private Coupon coupon;
   private List<BasketItem> basketItems;
   private BigDecimal customerRewardPoint;
   private BigDecimal redemptionPrice;
   private BigDecimal shippingFee;
   /**
    * Starts empty and is handed out as this same list by its getter, so callers fill it in place.
    */
   private List<RedemptionBasketItem> redemptionBasketItems = new ArrayList();
   /**
    * Field initializers run before the constructor body, so these helpers and the chain receive
    * this while discountContext and discountModels are still null.
    */
   private CouponRewarder couponProcessor = new CouponRewarder(this);
   private CustomerPointResolver discountConfigurator = new CustomerPointResolver(this);
   private PointRewardCalculator rewardPointCalculator = new PointRewardCalculator(this);
   private DiscountChain modelLinker = new DiscountChain(this);
   private PropertyBag propertyBag = new PropertyBag();
   private boolean discounted = false;
   private DiscountContext discountContext;
   private List<DiscountStrategy> discountModels;

   /**
    * discountModels is the list that findModel and applyModel search. initDiscounted runs last, so
    * the working item list exists before any getter is used.
    */
   public BasketDiscountCalculator(DiscountContext discountContext, List<DiscountStrategy> discountModels) {
      this.discountContext = discountContext;
      this.discountModels = discountModels;
      this.initDiscounted();
   }

   public DiscountChain getModelLinker() {
      return this.modelLinker;
   }

   public void setModelLinker(DiscountChain modelLinker) {
      this.modelLinker = modelLinker;
   }

   public boolean isDiscounted() {
      return this.discounted;
   }

   public void setDiscounted(boolean discounted) {
      this.discounted = discounted;
   }

   public List<BasketItem> getBasketItems() {
      return this.basketItems;
   }

   public void setBasketItems(List<BasketItem> basketItems) {
      this.basketItems = basketItems;
   }

   public void setTotalDiscount(BigDecimal totalDiscount) {
      this.totalDiscount = totalDiscount;
   }

   /**
    * Runs rewardCoupon on every read before returning the field, so each call goes through the
    * rewarder, not only the first.
    */
   public Coupon getCoupon() {
      this.couponProcessor.rewardCoupon();
      return this.coupon;
   }

   public void setCoupon(Coupon coupon) {
      this.coupon = coupon;
   }

   public List<RedemptionBasketItem> getRedemptionBasketItems() {
      return this.redemptionBasketItems;
   }

   public void setRedemptionPrice(BigDecimal redemptionPrice) {
      this.redemptionPrice = redemptionPrice;
   }

   public CustomerPointResolver getDiscountConfigurator() {
      return this.discountConfigurator;
   }

   public DiscountContext getDiscountContext() {
      return this.discountContext;
   }

   public PropertyBag getPropertyBag() {
      return this.propertyBag;
   }

   public Basket getBasket() {
      return this.discountContext.getBasket();
   }

   /**
    * Rebuilds the working list from the context basket by passing its items through cloneItems and
    * then mergeItems, and calls initDiscounted on each result. When the basket or its item list is
    * null, the working list is left as it was, which right after construction means null. Calling
    * this again replaces the current working list.
    */
   public void initDiscounted() {
      if (this.discountContext.getBasket() != null && this.discountContext.getBasket().getBasketItems() != null) {
         this.basketItems = BasketItemUtil.cloneItems(this.discountContext.getBasket().getBasketItems());
         this.basketItems = BasketItemUtil.mergeItems(this, this.basketItems);
         Iterator iterator = this.basketItems.iterator();

         while(iterator.hasNext()) {
            BasketItem basketItem = (BasketItem)iterator.next();
            basketItem.initDiscounted();
         }
      }

   }

   public List<BasketItem> getItemsForModel(DiscountModel model) {
      return BasketItemUtil.filterByDiscountModel(this.basketItems, model);
   }

   public List<BasketItem> getItemsForModels(DiscountModel model, List<DiscountModel> excludedModels) {
      return BasketItemUtil.filterByDiscountModels(this.basketItems, model, excludedModels);
   }

   public List<BasketItem> getMatchedItems(DiscountModel model) {
      return BasketItemUtil.filterByExceptDiscountModel(this.basketItems, model);
   }

   /**
    * Final amount is the grand total less rounding. getRounding computes the grand total again, so
    * every fee sum is evaluated twice per call.
    */
   public BigDecimal getFinalMoney() {
      return this.getGrandTotal().subtract(this.getRounding());
   }

   /**
    * A null item name makes getAdditionalRateMoney add every rate item. The null mode is passed to
    * BasketItemUtil as is.
    */
   public BigDecimal getGrandTotal() {
      return this.getTotalMoneyWithTax((DiscountMode)null).add(this.getServiceFeeWithTax()).add(this.getAdditionalRateMoney((String)null));
   }

   /**
    * Tax is item tax plus service fee tax; additional rate money adds no tax here.
    */
   public BigDecimal getTaxFee() {
      return this.getTotalTaxMoney((DiscountMode)null).add(this.getServiceFeeTax());
   }

   public BigDecimal getTotalMoneyWithTax(DiscountMode discountMode) {
      return BasketItemUtil.sumMoneyWithTax(discountMode, this.basketItems);
   }

   public BigDecimal getTotalMoney(DiscountMode discountMode) {
      return BasketItemUtil.sumMoney(discountMode, this.basketItems);
   }

   public BigDecimal getTotalOriginalMoney(DiscountMode discountMode) {
      return BasketItemUtil.sumOriginalMoney(discountMode, this.basketItems);
   }

   public BigDecimal getTotalTaxMoney(DiscountMode discountMode) {
      return BasketItemUtil.sumTaxMoney(discountMode, this.basketItems);
   }

   public BigDecimal getServiceFeeWithTax() {
      return this.getServiceFee().add(this.getServiceFeeTax());
   }

   /**
    * The base is the discounted or the original item total, chosen per user by DiscountSwitch.
    * Example: a base of 200.00 at rate 10 gives 200.00 × 10 / 100 = 20.00 before toPrice. With no
    * rate set, the fee is zero.
    */
   public BigDecimal getServiceFee() {
      BigDecimal serviceFee = BigDecimal.ZERO;
      if (this.discountContext.getServiceFeeRate() == null) {
         return serviceFee;
      } else {
         BigDecimal totalAmount = BigDecimal.ZERO;
         if (DiscountSwitch.serviceFeeBaseOnDiscountResult(this.discountContext.getUserId())) {
            totalAmount = this.getTotalMoney((DiscountMode)null);
         } else {
            totalAmount = this.getTotalOriginalMoney((DiscountMode)null);
         }

         serviceFee = MoneyUtil.toPrice(totalAmount.multiply(this.discountContext.getServiceFeeRate()).divide(MoneyUtil.ONE_HUNDRED));
         return serviceFee;
      }
   }

   /**
    * Tax is charged only when the per-user switch is on and a tax rate is set; otherwise the
    * result is zero. It calls getServiceFee again, so a fee of 20.00 at tax rate 6 gives 20.00 × 6
    * / 100 = 1.20 before toPrice.
    */
   public BigDecimal getServiceFeeTax() {
      BigDecimal serviceFeeTax = BigDecimal.ZERO;
      if (!DiscountSwitch.serviceFeeLevyTax(this.discountContext.getUserId())) {
         return serviceFeeTax;
      } else if (this.discountContext.getTaxFeeRate() == null) {
         return serviceFeeTax;
      } else {
         serviceFeeTax = MoneyUtil.toPrice(this.getServiceFee().multiply(this.discountContext.getTaxFeeRate()).divide(MoneyUtil.ONE_HUNDRED));
         return serviceFeeTax;
      }
   }

   /**
    * Each rate item adds a percentage of the discounted item total without tax, and each share is
    * passed through toPrice before summing. A null name takes every item; otherwise only items
    * whose name equals it are used. Example: a total of 100.00 with rates 5 and 3 and a null name
    * gives 5.00 + 3.00 = 8.00. A null or empty item list gives zero.
    */
   public BigDecimal getAdditionalRateMoney(String itemName) {
      BigDecimal additionalRateMoney = BigDecimal.ZERO;
      if (this.discountContext.getAdditionalRatePriceItems() != null && !this.discountContext.getAdditionalRatePriceItems().isEmpty()) {
         BigDecimal totalAmount = this.getTotalMoney((DiscountMode)null);
         Iterator iterator = this.discountContext.getAdditionalRatePriceItems().iterator();

         while(true) {
            AdditionalRatePriceItem item;
            do {
               if (!iterator.hasNext()) {
                  return additionalRateMoney;
               }

               item = (AdditionalRatePriceItem)iterator.next();
            } while(itemName != null && !itemName.equals(item.getName()));

            additionalRateMoney = additionalRateMoney.add(MoneyUtil.toPrice(totalAmount.multiply(item.getRate()).divide(MoneyUtil.ONE_HUNDRED)));
         }
      } else {
         return additionalRateMoney;
      }
   }

   public void setShippingFee(BigDecimal shippingFee) {
      this.shippingFee = shippingFee;
   }

   /**
    * Linear scan that returns the first strategy whose type is the same (==) as the one asked for,
    * or null when none matches, so list order decides between duplicates.
    */
   public DiscountStrategy findModel(DiscountModelType discountModelType) {
      Iterator iterator = this.discountModels.iterator();

      DiscountStrategy model;
      do {
         if (!iterator.hasNext()) {
            return null;
         }

         model = (DiscountStrategy)iterator.next();
      } while(discountModelType != model.getDiscountModelType());

      return model;
   }

   // Runs the model on the given items only, then restores the full item list with any new items appended.
   public void applyModel(DiscountModelType discountModelType, List<BasketItem> items) {
      // A type with no strategy in discountModels returns before the swap and leaves the working
      // list untouched.
      DiscountStrategy discountModel = this.findModel(discountModelType);
      if (discountModel == null) {
         return;
      }

      // Models read and modify whatever getBasketItems returns, so swapping the list limits the
      // model to the given items.
      List<BasketItem> oldItems = this.getBasketItems();
      this.setBasketItems(items);
      discountModel.apply(this.getDiscountContext(), this);
      // Items the model added to the given list are appended to the full list. contains uses
      // equals, so items already present are not duplicated, and items the model removed from the
      // given list stay in the full list. If apply throws, the narrowed list stays set.
      Iterator iterator = items.iterator();

      while(iterator.hasNext()) {
         BasketItem item = (BasketItem)iterator.next();
         if (!oldItems.contains(item)) {
            oldItems.add(item);
         }
      }

      // Puts back the original list object, now extended, so later getters see all items again.
      this.setBasketItems(oldItems);
   }

   /**
    * Collects each distinct composite group across all items' composites in first-seen order, with
    * List.contains deciding distinctness by equals. Items without composites are skipped, and the
    * list is built anew on every call.
    */
   public List<DiscountCompositeGroup> getDiscountCompositeGroups() {
      List<DiscountCompositeGroup> discountCompositeGroups = new ArrayList();
      Iterator itemIterator = this.basketItems.iterator();

      nextItem:
      while(true) {
         BasketItem item;
         do {
            if (!itemIterator.hasNext()) {
               return discountCompositeGroups;
            }

            item = (BasketItem)itemIterator.next();
         } while(item.getDiscountComposites().isEmpty());

         Iterator compositeIterator = item.getDiscountComposites().iterator();

         while(true) {
            DiscountComposite discountComposite;
            do {
               if (!compositeIterator.hasNext()) {
                  continue nextItem;
               }

               discountComposite = (DiscountComposite)compositeIterator.next();
            } while(discountCompositeGroups.contains(discountComposite.getDiscountCompositeGroup()));

            discountCompositeGroups.add(discountComposite.getDiscountCompositeGroup());
         }
      }
   }

   // Groups the composite groups into one configuration per rule set and model type.
   public List<DiscountConfiguration> getDiscountConfigurations() {
      List<DiscountConfiguration> configurations = new ArrayList();
      List<DiscountCompositeGroup> groups = this.getDiscountCompositeGroups();
      Iterator groupIterator = groups.iterator();

      while(groupIterator.hasNext()) {
         DiscountCompositeGroup group = (DiscountCompositeGroup)groupIterator.next();
         DiscountConfiguration configuration = null;
         DiscountModel model = group.getDiscountModel();
         PromotionRuleSet configurationFilter = model.getPromotionRuleConfiguration();
         Iterator configurationIterator = configurations.iterator();

         // A match needs equal rule-set uids and the same model type. The loop does not break, so
         // if several match, the last one is used.
         while(configurationIterator.hasNext()) {
            DiscountConfiguration configuration2 = (DiscountConfiguration)configurationIterator.next();
            if (configuration2.getConfiguration().equalsByUids(configurationFilter) && configuration2.getDiscountModelType() == model.getDiscountModelType()) {
               configuration = configuration2;
            }
         }

         if (configuration == null) {
            configuration = new DiscountConfiguration(this.discountContext, this, model.getDiscountModelType(), configurationFilter);
            configurations.add(configuration);
         }

         // Adds the group's use count to the configuration's count. Example: two groups with use
         // counts 1 and 2 on the same rule set and type add 3. Configurations are rebuilt on each
         // call, so nothing carries over between calls.
         configuration.setUsedCount(configuration.getUsedCount() + group.getUseCount());
         configuration.getDiscountCompositeGroups().add(group);
      }

      return configurations;
   }

   /**
    * Merges the expected rule items of all groups, keyed by identity (==) of the expected rule
    * item, and sums their counts. Example: counts 2 and 1 for the same rule item give one entry
    * with count 3. New objects are created, so the groups' own items keep their counts.
    */
   public List<ExpectedMatchedRuleItem> getMergedExpectedRuleItems() {
      List<DiscountCompositeGroup> groups = this.getDiscountCompositeGroups();
      List<ExpectedMatchedRuleItem> ruleItems = new ArrayList();
      Iterator groupIterator = groups.iterator();

      while(groupIterator.hasNext()) {
         DiscountCompositeGroup group = (DiscountCompositeGroup)groupIterator.next();
         Iterator groupRuleItemIterator = group.getExpectedRuleItems().iterator();

         while(groupRuleItemIterator.hasNext()) {
            ExpectedMatchedRuleItem groupRuleItem = (ExpectedMatchedRuleItem)groupRuleItemIterator.next();
            ExpectedMatchedRuleItem ruleItem = null;
            Iterator ruleItemIterator = ruleItems.iterator();

            while(ruleItemIterator.hasNext()) {
               ExpectedMatchedRuleItem existingRuleItem = (ExpectedMatchedRuleItem)ruleItemIterator.next();
               if (groupRuleItem.getExpectedRuleItem() == existingRuleItem.getExpectedRuleItem()) {
                  ruleItem = existingRuleItem;
                  break;
               }
            }

            if (ruleItem != null) {
               ruleItem.setExpectedCount(ruleItem.getExpectedCount() + groupRuleItem.getExpectedCount());
            } else {
               ruleItems.add(new ExpectedMatchedRuleItem(groupRuleItem.getExpectedRuleItem(), groupRuleItem.getExpectedCount()));
            }
         }
      }

      return ruleItems;
   }

   /**
    * Grouped on first call and cached. Later changes to the working list do not show here or in
    * getBasketItemDiscounts.
    */
   public List<BasketItemDiscountGroup> getBasketItemDiscountGroupsList() {
      if (this.basketItemDiscountGroups != null) {
         return this.basketItemDiscountGroups;
      } else {
         this.basketItemDiscountGroups = (new BasketItemDiscountGrouper(this)).groupItems();
         return this.basketItemDiscountGroups;
      }
   }

   public List<BasketItemDiscount> getBasketItemDiscounts() {
      List<BasketItemDiscount> list = new ArrayList();
      List<BasketItemDiscountGroup> discountGroups = this.getBasketItemDiscountGroupsList();
      Iterator iterator = discountGroups.iterator();

      while(iterator.hasNext()) {
         BasketItemDiscountGroup discountGroup = (BasketItemDiscountGroup)iterator.next();
         list.addAll(discountGroup.getBasketItemDiscounts());
      }

      return list;
   }

   /**
    * Reads codes from the coupon keys of each configuration's used-money map. There is no
    * deduplication across configurations, so a coupon recorded in two configurations yields its
    * code twice.
    */
   public List<String> getUsedCouponCodes() {
      List<String> list = new ArrayList();
      List<DiscountConfiguration> discountConfigurations = this.getDiscountConfigurations();
      Iterator configurationIterator = discountConfigurations.iterator();

      while(configurationIterator.hasNext()) {
         DiscountConfiguration configuration = (DiscountConfiguration)configurationIterator.next();
         Set<Coupon> coupons = configuration.getUsedCouponDiscountMoneys().keySet();
         Iterator couponIterator = coupons.iterator();

         while(couponIterator.hasNext()) {
            Coupon coupon = (Coupon)couponIterator.next();
            list.add(coupon.getCode());
         }
      }

      return list;
   }

   /**
    * Sums this card's unpaid amount over all configurations, counting a configuration without an
    * entry for the card as zero.
    */
   public BigDecimal getShoppingCardUnpayMoney(ShoppingCard shoppingCard) {
      BigDecimal unpayMoney = BigDecimal.ZERO;
      List<DiscountConfiguration> discountConfigurations = this.getDiscountConfigurations();
      Iterator iterator = discountConfigurations.iterator();

      while(iterator.hasNext()) {
         DiscountConfiguration configuration = (DiscountConfiguration)iterator.next();
         BigDecimal subUnpayMoney = configuration.getUsedShoppingCardUnpayMoneys().get(shoppingCard);
         if (subUnpayMoney == null) {
            subUnpayMoney = BigDecimal.ZERO;
         }

         unpayMoney = unpayMoney.add(subUnpayMoney);
      }

      return unpayMoney;
   }

   /**
    * A null rule set sums the promotion discount money of every configuration; otherwise only
    * configurations whose rule set matches by uids are summed.
    */
   public BigDecimal getPromotionDiscountMoney(PromotionRuleSet promotionRuleSet) {
      BigDecimal promotionDiscountMoney = BigDecimal.ZERO;
      List<DiscountConfiguration> discountConfigurations = this.getDiscountConfigurations();
      Iterator iterator = discountConfigurations.iterator();

      while(iterator.hasNext()) {
         DiscountConfiguration discountConfiguration = (DiscountConfiguration)iterator.next();
         if (promotionRuleSet == null || promotionRuleSet.equalsByUids(discountConfiguration.getConfiguration())) {
            promotionDiscountMoney = promotionDiscountMoney.add(discountConfiguration.getUsedPromotionDiscountMoney());
         }
      }

      return promotionDiscountMoney;
   }

   /**
    * Counts per composite group rather than per configuration, adding the use count of each group
    * whose model's rule set matches by uids.
    */
   public int getPromotionUseCount(PromotionRuleSet promotionRuleSet) {
      int promotionUseCount = 0;
      List<DiscountCompositeGroup> discountCompositeGroups = this.getDiscountCompositeGroups();
      Iterator iterator = discountCompositeGroups.iterator();

      while(iterator.hasNext()) {
         DiscountCompositeGroup discountCompositeGroup = (DiscountCompositeGroup)iterator.next();
         PromotionRuleSet promotionRuleConfiguration = discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration();
         if (promotionRuleConfiguration.equalsByUids(promotionRuleSet)) {
            promotionUseCount += discountCompositeGroup.getUseCount();
         }
      }

      return promotionUseCount;
   }

   /**
    * Adds the use counts of groups whose special offer rule uid equals the pass product's uid,
    * compared with ==.
    */
   public int getCustomerPassUseCount(PassProduct passProduct) {
      int customerPassUseCount = 0;
      List<DiscountCompositeGroup> discountCompositeGroups = this.getDiscountCompositeGroups();
      Iterator iterator = discountCompositeGroups.iterator();

      while(iterator.hasNext()) {
         DiscountCompositeGroup discountCompositeGroup = (DiscountCompositeGroup)iterator.next();
         PromotionRuleSet promotionRuleConfiguration = discountCompositeGroup.getDiscountModel().getPromotionRuleConfiguration();
         SpecialOfferRule specialOfferRule = promotionRuleConfiguration.getSpecialOfferRule();
         if (passProduct.getCustomerPassProductUid() == specialOfferRule.getUid()) {
            customerPassUseCount += discountCompositeGroup.getUseCount();
         }
      }

      return customerPassUseCount;
   }

   /**
    * Sums discounted sell money with tax for items that carry the customer pass product discount.
    * getRounding leaves this amount out of its base.
    */
   public BigDecimal getCustomerPassProductMoney() {
      BigDecimal customerPassProductMoney = BigDecimal.ZERO;
      Iterator iterator = this.basketItems.iterator();

      while(iterator.hasNext()) {
         BasketItem basketItem = (BasketItem)iterator.next();
         if (basketItem.hasDiscountType(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
            customerPassProductMoney = customerPassProductMoney.add(basketItem.getSellMoneyAfterDiscountWithTax());
         }
      }

      return customerPassProductMoney;
   }

   /**
    * Computed by the reward point calculator on the first call and cached. A null result is
    * computed again on the next call.
    */
   public BigDecimal getCustomerRewardPoint() {
      if (this.customerRewardPoint == null) {
         this.customerRewardPoint = this.rewardPointCalculator.calculateRewardPoints();
      }

      return this.customerRewardPoint;
   }

   /**
    * Rounding is taken from the grand total minus pass product money, using the context's rounding
    * type. Example: a grand total of 120.30 with 20.00 of pass product money rounds the 100.30
    * part, and getFinalMoney subtracts that result from 120.30.
    */
   public BigDecimal getRounding() {
      return DiscountUtil.roundDiscountAmount(this.getGrandTotal().subtract(this.getCustomerPassProductMoney()), this.discountContext.getRoundingType());
   }

   /**
    * Totals customer points over every composite on every item, with no grouping, so points are
    * counted once per composite.
    */
   public BigDecimal getAppliedCustomerPoint() {
      BigDecimal appliedCustomerPoint = BigDecimal.ZERO;
      Iterator itemIterator = this.basketItems.iterator();

      while(itemIterator.hasNext()) {
         BasketItem basketItem = (BasketItem)itemIterator.next();
         Iterator compositeIterator = basketItem.getDiscountComposites().iterator();

         while(compositeIterator.hasNext()) {
            DiscountComposite discountComposite = (DiscountComposite)compositeIterator.next();
            appliedCustomerPoint = appliedCustomerPoint.add(discountComposite.getCustomerPoint());
         }
      }

      return appliedCustomerPoint;
   }

   /**
    * Same traversal as getAppliedCustomerPoint, but it sums the money obtained from customer
    * points.
    */
   public BigDecimal getAppliedMoneyFromCustomerPoint() {
      BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;
      Iterator itemIterator = this.basketItems.iterator();

      while(itemIterator.hasNext()) {
         BasketItem basketItem = (BasketItem)itemIterator.next();
         Iterator compositeIterator = basketItem.getDiscountComposites().iterator();

         while(compositeIterator.hasNext()) {
            DiscountComposite discountComposite = (DiscountComposite)compositeIterator.next();
            appliedMoneyFromCustomerPoint = appliedMoneyFromCustomerPoint.add(discountComposite.getMoneyFromCustomerPoint());
         }
      }

      return appliedMoneyFromCustomerPoint;
   }
}
