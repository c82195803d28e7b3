/*
 * Finds one product and prices it under the promotions that apply to the signed-in user right now.
 * findFirstProduct loads the active DiscountRule list, turns it into a SelectionCriteria of
 * product, category and tag UIDs, queries one page of matching products from ProductDb, then walks
 * the rules again to set each product's amount. Rules and their items are tried in list order, and
 * a product priced by an earlier item is dropped from the working map so later items do not
 * override it. Tag mappings are read once per call and shared by the matching steps.
 */
package cn.valririo.www.checkout.discount;

import cn.garravan.valririo.checkout.discount3.PromotionLoader;
import cn.garravan.valririo.checkout.promotion.DiscountItem;
import cn.garravan.valririo.checkout.promotion.DiscountRule;
import cn.garravan.valririo.checkout.promotion.ProductScope;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductTagMapping;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description: 优惠搜索引擎
 * 根据当前的查询条件返回产品列表
 */
public class DiscountService {
    /**
     * Created eagerly when the class loads; the private constructor keeps this the single shared
     * instance.
     */
    private static DiscountService instance = new DiscountService();

    private DiscountService() {
    }

    public static DiscountService getInstance() {
        return instance;
    }

    /**
     * 返回应用了优惠后的商品
     *
     * @param productUid 产品 UID
     * @return 应用了优惠后的商品, 没有时返回 null
     */
    public Product findFirstProduct(final long productUid) {
        // Rules are loaded for the current user at the current time, so the same UID can be priced
        // differently between calls.
        final Integer userId = RamStatic.sdkUser.getUserId();
        final Date now = new Date();
        final List<DiscountRule> rules = PromotionLoader.getInstance().loadEntries(userId, now, false);

        // Page 0 with size 1 returns at most one product; a positive UID makes buildCriteria
        // narrow the query to that product alone.
        List<SdkProduct> retrieves = queryProducts(rules, 0, 1, productUid);
        List<Product> products = applyRules(retrieves, rules);
        // An empty result yields null rather than an exception.
        return products.size() > 0 ? products.get(0) : null;
    }

    /**
     * Wraps every retrieved product and returns them all in query order, discounted or not; tmpMap
     * holds only the products still waiting for a discount, keyed by UID.
     */
    private List<Product> applyRules(List<SdkProduct> retrieves, List<DiscountRule> rules) {
        List<Product> products = new ArrayList<>();
        // 应用优惠规则
        Map<Long, Product> tmpMap = new HashMap<>();
        Product tmp;
        for (SdkProduct sdkProduct : retrieves) {
            tmp = new Product(sdkProduct, BigDecimal.ONE);
            products.add(tmp);
            tmpMap.put(sdkProduct.getUid(), tmp);
        }
        // Tags are fetched once for all retrieved UIDs, so tag-based items need no further
        // lookups.
        Map<Long, List<Long>> productTags = loadTagMappings(tmpMap);
        for (DiscountRule rule : rules) {
            List<DiscountItem> items = rule.getItems();
            for (DiscountItem item : items) {
                applyToProducts(item, tmpMap, productTags);
                // Once every product has been priced, the remaining items and rules are skipped.
                if (tmpMap.isEmpty()) {
                    break;
                }
            }

            if (tmpMap.isEmpty()) {
                break;
            }
        }

        return products;
    }

    /**
     * Groups tag UIDs by product UID, e.g. mappings (5,10), (5,11), (6,10) give {5:[10,11],
     * 6:[10]}; products without a mapping get no entry.
     */
    private Map<Long, List<Long>> loadTagMappings(final Map<Long, Product> tmpMap) {
        Map<Long, List<Long>> productTags = new HashMap<>();
        List<SdkProductTagMapping> mappings = ProductTagMappingDao.getInstance().getMappingsByProductUids(new ArrayList<>(tmpMap.keySet()));

        long productUid;
        long tagUid;
        List<Long> tags;
        for (SdkProductTagMapping mapping : mappings) {
            productUid = mapping.getProductUid();
            tagUid = mapping.getProductTagUid();
            tags = productTags.get(productUid);
            if (tags == null) {
                tags = new ArrayList<>();
                productTags.put(productUid, tags);
            }

            tags.add(tagUid);
        }
        return productTags;
    }

    /**
     * Three cases: an item naming a product UID discounts only that product; a scope whose UID is
     * 0 covers all products; otherwise the scope's included and excluded lists decide, and a scope
     * with no items matches nothing.
     */
    private void applyToProducts(DiscountItem item, Map<Long, Product> tmpMap, Map<Long, List<Long>> productTags) {
        long productUid = item.getProductUid();
        ProductScope selection = item.getSelection();
        if (productUid > 0) {
            // remove takes the product out of the waiting map and returns it; a product never
            // retrieved or already priced gives null, which applyDiscount ignores.
            applyDiscount(item, tmpMap.remove(productUid));
        } else if (selection.getUid() == 0) {
            for (Long uid : tmpMap.keySet()) {
                applyDiscount(item, tmpMap.remove(uid));
            }
        } else {
            if (!selection.getItems().isEmpty()) {
                applyToItems(item, tmpMap, productTags, selection);
            }
        }
    }

    /**
     * A sort index of null or 1 means a percentage of the sell price, e.g. price 20.00 with
     * discount 85 gives 20.00 × 85 / 100 = 17.000000, rounded half up to six decimals; any other
     * index sets the item's fixed discount price.
     */
    private void applyDiscount(DiscountItem item, Product product) {
        if (product == null) {
            return;
        }

        Integer promotionType = item.getSortIndex();
        if (promotionType == null || promotionType == 1) {
            BigDecimal price = product.getSdkProduct().getSellPrice()
                    .multiply(item.getDiscount())
                    .divide(NumberUtils.HUNDRED, 6, BigDecimal.ROUND_HALF_UP);
            product.setAmount(price);
        } else {
            product.setAmount(item.getDiscountPrice());
        }
    }

    /**
     * Exclusions win over inclusions: a product excluded by UID, category or tag is left for later
     * items even if it is also included. Among inclusions the product UID is checked first, then
     * category, then tags.
     */
    private void applyToItems(DiscountItem item, Map<Long, Product> tmpMap, Map<Long, List<Long>> productTags, ProductScope selection) {
        List<Long> productUids = selection.getIncludedProductUids();
        List<Long> removeProductUid = selection.getExcludedProductUids();

        List<Long> categoryUids = selection.getIncludedCategoryUids();
        List<Long> removeCateUids = selection.getExcludedCategoryUids();

        List<Long> tagUids = selection.getIncludedProductTagUids();
        List<Long> removeTagUids = selection.getExcludedProductTagUids();
        Product temp;
        SdkProduct sdkProduct;
        long uid;
        long cateUid;
        for (Long key : tmpMap.keySet()) {
            temp = tmpMap.get(key);
            sdkProduct = temp.getSdkProduct();
            uid = sdkProduct.getUid();
            cateUid = sdkProduct.getCategoryUid();
            if (removeProductUid.contains(uid) || removeCateUids.contains(cateUid) || hasMatchingTag(uid, removeTagUids, productTags)) {
                continue;
            }

            if (productUids.contains(uid)) {
                applyDiscount(item, temp);
                tmpMap.remove(key);
            } else if (categoryUids.contains(cateUid)) {
                applyDiscount(item, temp);
                tmpMap.remove(key);
            } else if (hasMatchingTag(uid, tagUids, productTags)) {
                applyDiscount(item, temp);
                tmpMap.remove(key);
            }
        }
    }

    /**
     * True when the product has at least one tag in tagUids; a product absent from productTags or
     * with an empty list never matches.
     */
    private boolean hasMatchingTag(final long uid, final List<Long> tagUids, final Map<Long, List<Long>> productTags) {
        List<Long> tags = productTags.get(uid);
        if (tags == null || tags.isEmpty()) {
            return false;
        }

        for (Long tagUid : tags) {
            if (tagUids.contains(tagUid)) {
                return true;
            }
        }

        return false;
    }

    /**
     * An all-products rule skips filtering and queries the page with empty UID and category lists.
     * Otherwise tag UIDs are resolved to product UIDs and merged into the product list; if neither
     * products nor categories remain, the database is not queried and an empty list is returned.
     */
    private List<SdkProduct> queryProducts(List<DiscountRule> rules, int pageNo, int pageSize, final long productUid) {
        SelectionCriteria criteria = buildCriteria(rules, productUid);
        if (criteria.isDone()) {
            return ProductDb.getInstance().queryProductsPage(pageNo, pageSize, new ArrayList<>(), new ArrayList<>());
        }

        List<Long> productUids = criteria.getProductUids();
        List<Long> cateUids = criteria.getCategoryUids();
        List<Long> tagUids = criteria.getTagUids();
        List<Long> tagMappingUids = ProductTagMappingDao.getInstance().getProductUidsByTagUids(tagUids);
        productUids.addAll(tagMappingUids);
        if (productUids.isEmpty() && cateUids.isEmpty()) {
            return new ArrayList<>();
        }

        return ProductDb.getInstance().queryProductsPage(pageNo, pageSize, productUids, cateUids);
    }

    /**
     * A positive productUid returns a criteria holding only that UID, ignoring the rules' scopes;
     * otherwise each rule's items add their products, categories and tags.
     */
    private SelectionCriteria buildCriteria(final List<DiscountRule> rules, final long productUid) {
        SelectionCriteria criteria = new SelectionCriteria();
        if (productUid > 0) {
            criteria.getProductUids().add(productUid);
            return criteria;
        }

        List<DiscountItem> items;
        for (DiscountRule rule : rules) {
            items = rule.getItems();
            for (DiscountItem item : items) {
                collectCriteria(item, criteria);
                if (criteria.isDone()) {
                    break;
                }
            }
        }
        return criteria;
    }

    /**
     * Same three-way split as applyToProducts, applied to the query instead of to prices.
     */
    private void collectCriteria(DiscountItem item, SelectionCriteria criteria) {
        long productUid = item.getProductUid();
        ProductScope scope = item.getSelection();
        if (productUid > 0) {
            // 加这个产品到列表中, 如果还未加过
            List<Long> productUids = criteria.getProductUids();
            if (!productUids.contains(productUid)) {
                productUids.add(productUid);
            }
        } else if (scope.getUid() == 0) {
            // 所有产品的优惠规则, 无需判断
            criteria.setDone(true);
        } else {
            if (!scope.getItems().isEmpty()) {
                collectFromRule(scope, criteria);
            }
        }
    }

    private void collectFromRule(ProductScope scope, SelectionCriteria criteria) {
        collectProducts(scope, criteria);
        collectCategories(scope, criteria);
        collectTags(scope, criteria);
    }

    /**
     * Adds each included tag UID that this scope does not exclude and that is not already
     * collected, e.g. included [1,2,3], excluded [2], collected [3] adds only 1.
     */
    private void collectTags(ProductScope selection, SelectionCriteria criteria) {
        List<Long> tagUids = selection.getIncludedProductTagUids();
        List<Long> removeTagUids = selection.getExcludedProductTagUids();

        List<Long> sdkTagUids = criteria.getTagUids();
        for (Long uid : tagUids) {
            if (removeTagUids.contains(uid)) {
                continue;
            } else if (sdkTagUids.contains(uid)) {
                continue;
            }

            sdkTagUids.add(uid);
        }

    }

    /**
     * Same filtering as collectTags for category UIDs; exclusions cancel only inclusions of this
     * scope, not UIDs collected from other items.
     */
    private void collectCategories(ProductScope selection, SelectionCriteria criteria) {
        List<Long> categoryUids = selection.getIncludedCategoryUids();
        List<Long> removeCateUids = selection.getExcludedCategoryUids();

        List<Long> sdkCategoryUids = criteria.getCategoryUids();
        for (Long uid : categoryUids) {
            if (removeCateUids.contains(uid)) {
                continue;
            } else if (sdkCategoryUids.contains(uid)) {
                continue;
            }

            sdkCategoryUids.add(uid);
        }
    }

    /**
     * Same filtering for product UIDs, sharing the list that collectCriteria also adds single
     * product UIDs to.
     */
    private void collectProducts(ProductScope selection, SelectionCriteria criteria) {
        List<Long> productUids = selection.getIncludedProductUids();
        List<Long> removeProductUid = selection.getExcludedProductUids();

        List<Long> sdkProductUids = criteria.getProductUids();
        for (Long uid : productUids) {
            if (removeProductUid.contains(uid)) {
                continue;
            } else if (sdkProductUids.contains(uid)) {
                continue;
            }

            sdkProductUids.add(uid);
        }
    }
}
