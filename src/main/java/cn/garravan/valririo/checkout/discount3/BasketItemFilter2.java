/*
 * Narrows basket items to those allowed by product scope records. Records are split into
 * exclusions (include type 2) and inclusions (any other type), each keyed by product, category or
 * product tag; other entity types are ignored. Exclusions are applied first, then only items
 * matching some inclusion survive. A null scope list yields no items, and an empty list returns
 * the input list itself.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.promotion.ProductScopeRecord;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

public class BasketItemFilter2 {

    /**
     *
     * @param basketItems 当前购物车商品列表
     * @param productScopes 所有可用的产品适用性对象，可以为null
     * @return 可适用的商品；productScopes 为 null 时返回空列表
     */
    public static List<BasketItem> filterItems(List<BasketItem> basketItems, List<ProductScopeRecord> productScopes) {
        // Null means no scope could be applied, so nothing is applicable.
        if (productScopes == null) {
            return new ArrayList<>();
        }
        if (productScopes.size() == 0) {
            return basketItems;
        }

        // Works on a copy, so the caller's list is not changed by the removals below, except when
        // the method returns early.
        List<BasketItem> newBasketItems = new ArrayList<>(basketItems);

        // 分离出包含条件和排除条件
        List<ProductScopeRecord> excludeProductScopes = new ArrayList<>();
        List<ProductScopeRecord> includeProductScopes = new ArrayList<>();
        for (ProductScopeRecord productScope : productScopes) {
            if (productScope.getIncludeType() == 2) {
                // 排除条件
                excludeProductScopes.add(productScope);
            } else {
                // 包含条件
                includeProductScopes.add(productScope);
            }
        }

        // 首先，应用排除条件
        for (ProductScopeRecord excludeProductScope : excludeProductScopes) {
            // Every item whose product uid equals the record's key is removed, not just the first.
            if ("product".equalsIgnoreCase(excludeProductScope.getEntityType())) {
                // 以产品进行排除
                long productUid = excludeProductScope.getEntityKey();
                for (int i = newBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = newBasketItems.get(i);
                    if (basketItem.getProductUid() == productUid) {
                        newBasketItems.remove(i);
                    }
                }
            } else if ("category".equalsIgnoreCase(excludeProductScope.getEntityType())) {
                // 以分类进行排除
                long categoryUid = excludeProductScope.getEntityKey();
                for (int i = newBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = newBasketItems.get(i);
                    if (basketItem.getCategoryUid() == categoryUid) {
                        newBasketItems.remove(i);
                    }
                }
            } else if ("productTag".equalsIgnoreCase(excludeProductScope.getEntityType())) {
                // 以产品标签进行排除
                long productTagUid = excludeProductScope.getEntityKey();
                for (int i = newBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = newBasketItems.get(i);
                    // One matching tag is enough to remove the item; the break stops before the
                    // loop could remove index i twice.
                    for (int j = basketItem.getProductTagUids().size() - 1; j >= 0; j--) {
                        if (basketItem.getProductTagUids().get(j) == productTagUid) {
                            newBasketItems.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        // 然后，如果没有包含条件，则返回newBasketItems，作为可适用的商品
        if (includeProductScopes.size() == 0) {
            return newBasketItems;
        }

        // 然后，应用包含条件
        List<BasketItem> realBasketItems = new ArrayList<>();
        // Example: exclude category 2 and include tag 7 on item B in category 2 with tag 7 gives
        // an empty result, because exclusion runs first.
        for (ProductScopeRecord productScope : includeProductScopes) {
            if ("product".equalsIgnoreCase(productScope.getEntityType())) {
                // 以产品进行包含
                long productUid = productScope.getEntityKey();
                for (int i = newBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = newBasketItems.get(i);
                    if (basketItem.getProductUid() == productUid) {
                        realBasketItems.add(basketItem);
                        // Moving a matched item out of the pool means an item that matches several
                        // inclusions is added only once.
                        newBasketItems.remove(i);
                    }
                }
            } else if ("category".equalsIgnoreCase(productScope.getEntityType())) {
                // 以分类进行包含
                long categoryUid = productScope.getEntityKey();
                for (int i = newBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = newBasketItems.get(i);
                    if (basketItem.getCategoryUid() == categoryUid) {
                        realBasketItems.add(basketItem);
                        newBasketItems.remove(i);
                    }
                }
            } else if ("productTag".equalsIgnoreCase(productScope.getEntityType())) {
                // 以产品标签进行包含
                long productTagUid = productScope.getEntityKey();
                for (int i = newBasketItems.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = newBasketItems.get(i);
                    boolean foundTag = false;
                    for (int j = basketItem.getProductTagUids().size() - 1; j >= 0; j--) {
                        if (basketItem.getProductTagUids().get(j) == productTagUid) {
                            realBasketItems.add(basketItem);
                            foundTag = true;
                            break;
                        }
                    }

                    // The item leaves the pool only after the tag loop, so the tag list is never
                    // walked after removal.
                    if (foundTag) {
                        newBasketItems.remove(i);
                    }
                }
            }
        }

        // Results are grouped by inclusion record in record order, each group in reverse basket
        // order.
        return realBasketItems;
    }
}
