/*
 * Narrows basket items to the ones a product-scope rule list covers, matching each rule by product
 * uid, category uid or product tag uid. Rules with include type 2 first remove matching items from
 * a copy of the basket. When include rules exist, only items matched by one of them are returned,
 * so an item matching no include rule is dropped. Entity types other than product, category and
 * productTag are ignored.
 */
package cn.garravan.valririo.checkout.discount3;

import cn.garravan.valririo.checkout.promotion.ProductScopeItem;
import cn.garravan.valririo.checkout.vo.BasketItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 购物车item过滤器
 */
public class BasketItemFilter {
    /**
     * A null or empty rule list returns the same basket list object; any other case returns a new
     * list, and the input is never modified.
     */
    public static List<BasketItem> filterBasketItems(List<BasketItem> basketItems, List<ProductScopeItem> rules) {
        if (rules == null) {
            return basketItems;
        }

        if (rules.isEmpty()) {
            return basketItems;
        }

        List<BasketItem> basketItems2 = new ArrayList<>(basketItems);

        List<ProductScopeItem> excludes = new ArrayList<>();
        List<ProductScopeItem> includes = new ArrayList<>();

        // 分开排除规则和包含规则，类型2为排除
        for(ProductScopeItem rule : rules) {
            if (rule.getIncludeType() == 2) {
                excludes.add(rule);
            } else {
                includes.add(rule);
            }
        }

        // 排除商品
        for(ProductScopeItem rule : excludes) {
            if ("product".equalsIgnoreCase(rule.getEntityType())) {
                long productUid = rule.getEntityKey();

                for (int i = basketItems2.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = basketItems2.get(i);
                    if (basketItem.getProductUid() == productUid) {
                        basketItems2.remove(i);
                    }
                }
            } else if ("category".equalsIgnoreCase(rule.getEntityType())) {
                long categoryUid = rule.getEntityKey();

                for (int i = basketItems2.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = basketItems2.get(i);

                    if (basketItem.getCategoryUid() == categoryUid) {
                        basketItems2.remove(i);
                    }
                }
            } else if ("productTag".equalsIgnoreCase(rule.getEntityType())) {
                long productTagUid = rule.getEntityKey();

                for (int i = basketItems2.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = basketItems2.get(i);

                    if (basketItem.getProductTagUids() != null) {
                        for (int j = basketItem.getProductTagUids().size() - 1; j >= 0; j--) {
                            if (basketItem.getProductTagUids().get(j).equals(productTagUid)) {
                                // The break stops the tag scan once the item is removed, so one
                                // item with two matching tags is removed only once.
                                basketItems2.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }

        // 只有排除
        if (includes.isEmpty()) {
            // With only exclude rules, every item that survived the excludes is returned in basket
            // order.
            return basketItems2;
        }

        // 包含在前面
        List<BasketItem> basketItems3 = new ArrayList<>();

        // 包含商品
        for(ProductScopeItem rule : includes) {
            if ("product".equalsIgnoreCase(rule.getEntityType())) {
                long productUid = rule.getEntityKey();

                for (int i = basketItems2.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = basketItems2.get(i);
                    if (basketItem.getProductUid() == productUid) {
                        // Each match moves the item out of basketItems2, so an item matched by two
                        // include rules is added once. Inserting at the front while walking
                        // backwards keeps one rule's matches in basket order, but later rules'
                        // matches land ahead: basket [a,b,c] with rule 1 matching a and c and rule
                        // 2 matching b gives [b,a,c].
                        basketItems3.add(0, basketItem);
                        basketItems2.remove(i);
                    }
                }
            } else if ("category".equalsIgnoreCase(rule.getEntityType())) {
                long categoryUid = rule.getEntityKey();

                for (int i = basketItems2.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = basketItems2.get(i);

                    if (basketItem.getCategoryUid() == categoryUid) {
                        basketItems3.add(0, basketItem);
                        basketItems2.remove(i);
                    }
                }
            } else if ("productTag".equalsIgnoreCase(rule.getEntityType())) {
                long productTagUid = rule.getEntityKey();

                for (int i = basketItems2.size() - 1; i >= 0; i--) {
                    BasketItem basketItem = basketItems2.get(i);

                    if (basketItem.getProductTagUids() != null) {
                        for (int j = basketItem.getProductTagUids().size() - 1; j >= 0; j--) {
                            if (basketItem.getProductTagUids().get(j).equals(productTagUid)) {
                                basketItems3.add(0, basketItem);
                                basketItems2.remove(i);
                                break;
                            }
                        }
                    }
                }
            }
        }

        return basketItems3;
    }
}
