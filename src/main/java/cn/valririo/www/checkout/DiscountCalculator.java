/*
 * Turns a list of Products into discount-engine BasketItems, builds a DiscountContext from the
 * shared selling data in RamStatic and from settings flags, and returns the engine's
 * BasketDiscountCalculator result. There are four fixed instances, chosen by index, and each
 * reuses its own Basket and item list. Every calculateDiscount call clears that list and replaces
 * discountContext, so calls on one instance must not overlap, and a previous context is lost after
 * the next call. The static helpers run DAO queries for each product and also change the Product
 * passed in (its tags and, without a customer, its next-consumption reminder).
 */
package cn.valririo.www.checkout;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount.DiscountEngine;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.Basket;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountMergeType;
import cn.garravan.valririo.checkout.vo.Customer;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.SalesType;
import cn.garravan.valririo.sync.entity.SyncProductAttributePackage;
import cn.garravan.valririo.sync.entity.SyncProductCommonAttribute;
import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.database.ProductAttributeDao2;
import cn.valririo.www.database.ProductCommonAttributeDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductAttributeMapping;
import cn.valririo.www.vo.SdkProductTagMapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DiscountCalculator {

    /**
     * Each checkout screen index gets its own instance so that one screen's basket and context are
     * not overwritten by another's calculation.
     */
    private static DiscountCalculator instanceDefault = new DiscountCalculator();
    private static DiscountCalculator instanceMode1 = new DiscountCalculator();
    private static DiscountCalculator instanceMode2 = new DiscountCalculator();
    private static DiscountCalculator instanceMode3 = new DiscountCalculator();
    /**
     * Reused for every calculation on this instance; it is handed the same basketItems list each
     * time.
     */
    private Basket basket;
    /**
     * Cleared and refilled at the start of each calculateDiscount call, so it holds only the
     * latest product list.
     */
    private ArrayList<BasketItem> basketItems;

    /**
     * Replaced by a new context on each calculateDiscount call; after the call it still holds the
     * context used, for callers to read.
     */
    public DiscountContext discountContext;

    private DiscountCalculator() {
        basket = new Basket();
        basketItems = new ArrayList<BasketItem>();
    }

    /**
     * 获取单实例
     *
     * @param index 分配为各自的结算界面服务
     */
    public static DiscountCalculator getInstance(int index) {
        // Indexes 1 to 3 get dedicated instances; 0, negative or any other value falls back to the
        // default instance.
        if (index == 1) {
            return instanceMode1;
        } else if (index == 2) {
            return instanceMode2;
        } else if (index == 3) {
            return instanceMode3;
        } else {
            return instanceDefault;
        }
    }

    public static DiscountCalculator getDefaultInstance() {
        return getInstance(0);
    }

    /**
     * 获取当前产品的有效tag
     */
    private static List<SdkProductAttribute> getEnableTags(SdkProduct sdkProduct, List<SdkProductAttribute> tags) {
        Logger.debug("CCCCCC getEnableTags start");
        // A fresh list is returned even for null or empty input, so callers can store it without a
        // null check.
        List<SdkProductAttribute> enableTags = new ArrayList<>();
        if (tags == null || tags.size() == 0) {
            return enableTags;
        }
        for (SdkProductAttribute tag : tags) {
            // One DAO query per tag: a tag is kept only if one of its attribute mappings points at
            // this product's uid, and the first match ends the inner scan.
            List<SdkProductAttributeMapping> productAttributeMappings = ProductAttributeDao2.getInstance().query("productAttributeUid=?", new String[]{tag.getUid() + ""});
            for (int j = 0, len = productAttributeMappings.size(); j < len; j++) {
                if (productAttributeMappings.get(j).getProductUid() == sdkProduct.getUid()) {
                    enableTags.add(tag);
                    break;
                }
            }
        }
        Logger.debug("CCCCCC getEnableTags end = " + enableTags);
        return enableTags;
    }

    /**
     * 由商品构建计算用的BasketItem
     *
     * @param product  Product
     * @param customer SdkCustomer
     * @return BasketItem
     */
    public static BasketItem buildBasketItem(Product product, SdkCustomer customer) {
        SdkProduct sdkProduct = product.getSdkProduct();
        Logger.debug("product.getManualDiscount() = " + product.getManualDiscount());
        // A null manual discount becomes 100, the same value passed for the other discount
        // argument below, so items without a manual discount are priced on that default.
        BigDecimal manualDiscount = product.getManualDiscount();
        if (manualDiscount == null) {
            manualDiscount = NumberUtils.HUNDRED;
        }
        Logger.debug("DDDD productDst = " + manualDiscount);

        BigDecimal sellPrice;
        // The settings flag chooses between the product's displayed sell price and the catalogue
        // sell price as the base price given to the engine.
        if (SettingsLoader.isShowRefund) {
            sellPrice = product.getShowSellPrice();
        } else {
            sellPrice = sdkProduct.getSellPrice();
        }

        BasketItem basketItem = new BasketItem(sdkProduct.getUid(), product.getQty(), sellPrice, NumberUtils.HUNDRED, manualDiscount);
        basketItem.setBarcode(sdkProduct.getBarcode());
        basketItem.setIsPoint(sdkProduct.getIsPoint());
        basketItem.setName(sdkProduct.getName());
        // Reward points and customer pricing are only set when a customer is attached; without one
        // the product's next-consumption reminder is cleared instead.
        if (customer != null) {//根据会员判断
            BigDecimal rewardPoint = null;
            BigDecimal rewardPointType = null;

            ArrayList<SyncProductCommonAttribute> productCommonAttributes = ProductCommonAttributeDao.getInstance().query("productUid=?", new String[]{sdkProduct.getUid() + ""});
            // Only the first common-attribute row is read; with no row both reward values stay
            // null on the item.
            if (ListUtil.isNotEmpty(productCommonAttributes)) {
                rewardPoint = productCommonAttributes.get(0).getRewardPoint();
                rewardPointType = productCommonAttributes.get(0).getRewardPointType();
            }

            basketItem.setRewardPoint(rewardPoint);
            basketItem.setRewardPointType(rewardPointType);

            applyCustomerPrice(basketItem, sdkProduct, customer);
        } else {
            product.setNextConsumptionReminder(null);
        }

        // Captured before the tags are filtered below, so the property bag receives the full
        // unfiltered tag list while the Product ends up with the filtered one.
        List<SdkProductAttribute> tags = product.getTags();

        ArrayList<SdkProductTagMapping> maps = ProductTagMappingDao.getInstance().query("productUid=?", new String[]{sdkProduct.getUid() + ""});
        BigDecimal taxFeeRate = sdkProduct.getTaxFeeRate();
        List<Long> productTagUids;
        // Tag uids start with the product's tag mappings; the uids of the selected attributes are
        // appended after them further down.
        if (ListUtil.isNotEmpty(maps)) {
            productTagUids = new ArrayList<>(maps.size());
            for (SdkProductTagMapping map : maps) {
                productTagUids.add(map.getProductTagUid());
            }
        } else {
            productTagUids = new ArrayList<>(0);
        }
        //设置商品税
        basketItem.setTaxFeeRate(taxFeeRate);
        if (ListUtil.isNotEmpty(tags)) {
            for (SdkProductAttribute attribute : tags) {
                productTagUids.add(attribute.getUid());
                // An attribute value that cannot be parsed adds zero, not an error.
                BigDecimal additionalPrice = NumberUtils.parseOrZero(attribute.getOriginalAttributeValue());
                boolean enableDiscount = false;
                // A gift product with a manual discount of exactly zero always lets its add-ons
                // join the discount; otherwise the first attribute package with the matching uid
                // decides, and if none matches the add-on stays out of the discount.
                if (sdkProduct.getIsGift() == 1 && (manualDiscount.compareTo(BigDecimal.ZERO) == 0)) {
                    enableDiscount = true;
                } else {
                    // 由第一个匹配的属性包决定是否参与折扣
                    for (SyncProductAttributePackage spap : RamStatic.productAttributePackages) {
                        if (spap.getUid() == attribute.getPackageUid()) {
                            enableDiscount = spap.getEnjoyDiscount().intValue() == 1;
                            break;
                        }
                    }
                }
                basketItem.addAdditionalPriceItems("" + attribute.getUid(), additionalPrice, enableDiscount);
            }
        }

        //设置商品是否不参与整单折扣
        basketItem.setDisableEntireDiscount(sdkProduct.isDisableDiscountProduct());

        //最后，过滤只属于商品的tag
        product.setTags(getEnableTags(product.getSdkProduct(), product.getTags()));

        // Carries order-side data (hang, combo group, guider, reminder, wholesale) through the
        // engine untouched so it can be read back from the result.
        PropertyBag propertyBag = new PropertyBag();
        propertyBag.putProperty("remarks", product.getRemarks());
        propertyBag.putProperty("tags", tags);

        propertyBag.putProperty("hang_item_uid", product.getHangItemUid());
        propertyBag.putProperty("hang_ticket_uid", product.getHangReceiptUid());
        propertyBag.putProperty("guider", product.getSdkGuiders());
        propertyBag.putProperty("hang_item_flag", product.getFlag());
        propertyBag.putProperty("combo_group_uid", product.getGroupUid());
        propertyBag.putProperty("combo_group_batch_uid", product.getGroupBatchUId());
        propertyBag.putProperty("combo_group_package", product.getTicketItemPackage());
        propertyBag.putProperty("consume_reminder", product.getNextConsumptionReminder());
        propertyBag.putProperty("new_wholesale_show_price", product.getShowSellPrice());
        propertyBag.putProperty("new_wholesale_batch_id", product.getBatchId());

        basketItem.setPropertyBag(propertyBag);

        basketItem.setSellPriceContainsTaxFee(SettingsLoader.isShowChange);

        SdkCategory sdkCategory = sdkProduct.getSdkCategory();
        // A product without a category is given category uid 0.
        if (sdkCategory != null) {
            basketItem.setCategoryUid(sdkCategory.getUid());
        } else {
            basketItem.setCategoryUid(0L);
        }

        basketItem.setGift(sdkProduct.getIsGift() == 1);

        basketItem.setProductTagUids(productTagUids);
        basketItem.setDisableMergeAndSplit(product.getDisableMergeAndSplit());
        basketItem.setScaleWeighing(product.isScaleWeighing());
        // Items without a stored batch uid get a new one on every build, so repeated calculations
        // assign them different batch uids.
        basketItem.setBatchUid(product.getBatchAddUid() == null ? MoneyUtil.newBatchUid() : product.getBatchAddUid());

        return basketItem;
    }

    /**
     * Sets either a fixed customer price or a customer discount on the item, never both within one
     * path.
     */
    private static void applyCustomerPrice(BasketItem basketItem, SdkProduct sdkProduct, SdkCustomer customer) {
        // In customer-category mode a product-specific customer price wins; without one, the
        // customer's category discount is used, or the customer's own discount when there is no
        // category.
        if (RamStatic.useCustomerCategoryDiscount()) {
            SyncProductCustomerPrice productCustomerPrice = RamStatic.findCustomerPrice(sdkProduct, customer);
            if (productCustomerPrice != null) {
                basketItem.setCustomerPrice(productCustomerPrice.getPrice());
            } else {
                if (customer.getSdkCustomerCategory() != null) {
                    basketItem.setCustomerDiscount(customer.getSdkCustomerCategory().getDiscount());
                } else {
                    basketItem.setCustomerDiscount(customer.getDiscount());
                }
            }
        } else {
            // Otherwise a product flagged for customer discount takes the session-wide discount,
            // other products take a matching customer price or else the product's own customer
            // price, and with customer pricing switched off the discount is set to 100.
            if (sdkProduct.getIsCustomerDiscount() == 1) {
                basketItem.setCustomerDiscount(RamStatic.shared.sellingData.customerDiscount);
            } else {
                if (RamStatic.shared.sellingData.customerPriceEnabled) {
                    SyncProductCustomerPrice productCustomerPrice = RamStatic.findCustomerPrice(sdkProduct, customer);
                    if (productCustomerPrice != null) {
                        basketItem.setCustomerPrice(productCustomerPrice.getPrice());
                    } else {
                        basketItem.setCustomerPrice(sdkProduct.getCustomerPrice());
                    }
                } else {
                    basketItem.setCustomerDiscount(NumberUtils.HUNDRED);
                }
            }
        }
    }

    /**
     * @param shouldIgnorePassProduct 该参数暂无实际作用
     */
    public BasketDiscountCalculator calculateDiscount(List<Product> products, SdkCustomer customer, boolean shouldIgnorePassProduct,
                                                      List<CustomerPromotionCoupon> couponCodes, BigDecimal entireDiscount, boolean usePassProduct) {
        //计算所用的销售商品列表
        basketItems.clear();
        int size = products.size();
        for (int i = 0; i < size; i++) {
            Product product = products.get(i);
            // Null entries in the product list are skipped, so the basket can have fewer items
            // than the list.
            if (product != null) {
                BasketItem basketItem = buildBasketItem(product, customer);
                basketItems.add(basketItem);
            }
        }
        basket.setBasketItems(basketItems);

        discountContext = new DiscountContext();

        //设置正在使用的账户ID
        discountContext.setUserId(RamStatic.sdkUser.getUserId());


        discountContext.setBasket(basket);


        // Customer points are applied only when the exchange rule exists, is enabled, and the
        // session's online point mode is 1.
        if (RamStatic.pointExchangeRule != null && RamStatic.pointExchangeRule.getEnablePointExchange() == 1) {
            if (RamStatic.shared.sellingData.usePointEx == 1) {
                discountContext.setApplyCustomerPoint(true);
            } else {
                discountContext.setApplyCustomerPoint(false);
            }
        } else {
            discountContext.setApplyCustomerPoint(false);
        }

        boolean applyPassProduct = false;
        // Any pass-product option other than -1 turns pass-product deduction on, including the
        // default 0.
        if (RamStatic.shared.sellingData.usePassProductOption != -1) {//-1为不使用对应商品
            applyPassProduct = true;
        }
        discountContext.setApplyPassProduct(applyPassProduct);

        discountContext.setEntireDiscount(entireDiscount);
        Logger.log("chl", "entireDiscount === " + entireDiscount);

        discountContext.setRoundingType(RamStatic.roundingType);

        if (couponCodes != null) {
            for (CustomerPromotionCoupon coupon : couponCodes) {
                // Expiry comes from the coupon's own date, else from the promotion's end date;
                // when neither is set the code is added with a null expiry.
                Date expiredDate = null;
                if (coupon.getExpiredDate() != null) {
                    expiredDate = DateUtils.parseDateTime(coupon.getExpiredDate());
                } else {
                    if (coupon.getPromotionCoupon().getEndDate() != null) {
                        expiredDate = DateUtils.parseDateTime(coupon.getPromotionCoupon().getEndDate());
                    }
                }
                discountContext.getDiscountCredential().addCouponCode(coupon.getPromotionCoupon().getUid(), coupon.getCode(), expiredDate);
                Logger.log("chl", "couponUid === " + coupon.getPromotionCoupon().getUid());
            }
        }

        //账户Customer
        if (customer != null) {
            Customer myCustomer = new Customer();
            myCustomer.setCustomerNumber(customer.getNumber());
            myCustomer.setUid(customer.getUid());

            Logger.debug("RamStatic.shared.sellingData.payPoint = " + RamStatic.shared.sellingData.payPoint);
            // A positive payPoint from the session overrides the customer's balance; otherwise the
            // balance is passed through CustomerUtils.capPointExchangeAmount before use.
            if (RamStatic.shared.sellingData.payPoint.compareTo(BigDecimal.ZERO) > 0) {
                myCustomer.setPoint(RamStatic.shared.sellingData.payPoint);
            } else {
                myCustomer.setPoint(CustomerUtils.capPointExchangeAmount(customer.getPoint()));
            }

            SdkCustomerCategory sdkCustomerCategory = customer.getSdkCustomerCategory();
            // A missing category or a category uid of 0 is treated as no category: uid 0 with
            // points enabled (1); a null isPoint on a real category becomes 0.
            if (sdkCustomerCategory != null && sdkCustomerCategory.getUid() != 0) {
                Integer isPoint = sdkCustomerCategory.getIsPoint();
                myCustomer.setCustomerCategoryIsPoint(isPoint == null ? 0 : isPoint);
                myCustomer.setCustomerCategoryUid(sdkCustomerCategory.getUid());
            } else {
                myCustomer.setCustomerCategoryIsPoint(1);
                myCustomer.setCustomerCategoryUid(0L);
            }
            myCustomer.setBirthday(customer.getBirthday());

            discountContext.setCustomer(myCustomer);
        }

        if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.expectedCustomerPassProductUids)) {
            discountContext.setExpectedCustomerPassProductUids(RamStatic.shared.sellingData.expectedCustomerPassProductUids);
        }

        discountContext.setTaxFeeRate(RamStatic.userOption.getTaxFeeRate());
        // The service fee rate is only applied when usePassProduct is true; otherwise it is forced
        // to zero.
        if (usePassProduct) {
            discountContext.setServiceFeeRate(RamStatic.userOption.getServiceFeeRate());
        } else {
            discountContext.setServiceFeeRate(BigDecimal.ZERO);
        }

        //附加费
        if (RamStatic.shared.sellingData.surcharge.compareTo(BigDecimal.ZERO) != 0) {
            discountContext.setAdditionalRatePriceItem("surcharge", RamStatic.shared.sellingData.surcharge);
        }
        List<ExpectedPromotion> cachePromotions;
        // Promotions chosen in the session are reused as they are, and every item's combo batch
        // uid and package info is reset first; with none chosen, combo groups are derived from the
        // new basket items.
        if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.expectPromotions)) {
            cachePromotions = RamStatic.shared.sellingData.expectPromotions;

            for (BasketItem basketItem : basketItems) {
                basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);
                basketItem.getPropertyBag().putProperty("combo_group_package", null);//初始化扩展包的信息
            }
        } else {
            cachePromotions = RamStatic.shared.groupComboItems(basketItems);
        }
        if (cachePromotions.size() > 0) {
            // Counts how many promotions resolve to the same rule item; addExpectMatchIfNotMatch
            // can return an existing item, which then repeats as a key here.
            Map<ExpectedMatchingRuleItem, Integer> itemCount = new HashMap<>();
            for (ExpectedPromotion expectPromotion : cachePromotions) {
                Logger.debug("expectPromotion:" + JsonUtil.getInstance().toJson(expectPromotion.getBasketItems()));
                ExpectedMatchingRuleItem item = RamStatic.shared.sellingData.expectedRule.addExpectMatchIfNotMatch(discountContext, DiscountModelType.PROMOTION_COMBO,
                        expectPromotion.getPromotionRuleUid(), expectPromotion.getBasketItems());
                if (itemCount.containsKey(item)) {
                    itemCount.put(item, itemCount.get(item) + 1);
                } else {
                    itemCount.put(item, 1);
                }
            }

            for (ExpectedMatchingRuleItem item : itemCount.keySet()) {
                int count = itemCount.get(item);
                // The match count is only ever raised: if three promotions resolve to one item
                // whose count is 1, it becomes 3, while a count already at 4 stays 4.
                if (item.getMatchCount() < count) {
                    item.setMatchCount(count);
                }
            }
        }

        discountContext.setExpectedRule(RamStatic.shared.sellingData.expectedRule);
        // sellMode 2 marks the whole basket as a refund; any other mode is a sale.
        discountContext.setSalesType(RamStatic.shared.sellMode == 2 ? SalesType.REFUND : SalesType.SALE);
        discountContext.setEntirePrice(RamStatic.shared.sellingData.entirePrice);

        // A session shopping card turns on card use and is the only card added to the credential.
        if (RamStatic.shared.sellingData.shoppingCard != null) {
            discountContext.getDiscountCredential().setApplyShoppingCard(true);
            discountContext.getDiscountCredential().addShoppingCard(RamStatic.shared.sellingData.shoppingCard);
        }

        discountContext.setRewardRandomCoupon(SettingsLoader.isShowPricingAdjust);
        // The ticket-code setting chooses whether discounted items are merged or split in the
        // result.
        discountContext.setMergeOrSplitType(SettingsLoader.isShowTicketCode ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT);


        // Pass-product calculation method 1 is set only when RamStatic asks for it; otherwise the
        // context keeps its own default.
        if (RamStatic.usePassProductCalMethod()) {
            discountContext.setPassProductCalMethod(1);
        }

        DiscountEngine discountEngine = DiscountEngine.getInstance();

        long startTime = System.currentTimeMillis();
        // The engine is a shared singleton; only the elapsed time is logged around the call.
        BasketDiscountCalculator discountResult = discountEngine.calculateDiscount(discountContext);
        Logger.log("chl", "类库促销耗时：" + (System.currentTimeMillis() - startTime));

        return discountResult;
    }


    /**
     * Runs without coupons, with the session's entire discount and with the service fee rate
     * applied.
     */
    public BasketDiscountCalculator calculateDiscountDefault(List<Product> products, SdkCustomer customer, boolean shouldIgnorePassProduct) {
        return calculateDiscount(products, customer, shouldIgnorePassProduct, null, RamStatic.shared.sellingData.entireDiscount, true);
    }


    public BasketDiscountCalculator calculateDiscountWithCoupons(List<Product> products, SdkCustomer customer,
                                                                 List<CustomerPromotionCoupon> couponCodes, boolean usePassProduct) {
        // Passes the ticket-code setting as shouldIgnorePassProduct, which calculateDiscount does
        // not read; only usePassProduct changes the result, via the service fee rate.
        return calculateDiscount(products, customer, SettingsLoader.isShowTicketCode, couponCodes, RamStatic.shared.sellingData.entireDiscount, usePassProduct);
    }

}
