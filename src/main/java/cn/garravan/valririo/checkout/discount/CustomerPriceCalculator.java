/*
 * Scales a price by the largest multiple a customer qualifies for, drawn from four sources: the
 * category's normal multiple, the customer-day rule, dated category rules and the birthday rule.
 * Each resolver returns one when its rule is missing or does not apply, and calculate keeps the
 * maximum, so the factor never drops below one. The customer-day rule and the category rule list
 * are kept on the instance after loading and reused across calls.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.promotion.CategoryDiscountRule2;
import cn.garravan.valririo.checkout.promotion.CategoryMultipleRule;
import cn.garravan.valririo.checkout.promotion.CustomerDayRule;
import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.discount4.DateFormatUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.vo.Customer;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 按会员适用的最大倍数（普通、会员日、分类时段、生日）计算金额
 */
public class CustomerPriceCalculator {
    private BasketDiscountCalculator discountResult;

    public CustomerPriceCalculator(BasketDiscountCalculator discountResult) {
        this.discountResult = discountResult;
    }

    private Customer getCustomer() {
        return discountResult.getDiscountContext().getCustomer();
    }

    /**
     * Null and zero prices return zero before any repository lookup.
     */
    public BigDecimal calculate(BigDecimal price) {
        if (price == null) {
            return BigDecimal.ZERO;
        }
        if (price.compareTo(BigDecimal.ZERO) == 0) {
            return BigDecimal.ZERO;
        }

        // The multiples are compared, not combined. Normal 1.5, customer day 2, category 1 and
        // birthday 3 give a factor of 3, so a price of 10 becomes 30 before toMoney.
        BigDecimal cg = BigDecimal.ONE;
        BigDecimal cmul = resolveNormalMultiple();
        if (cg.compareTo(cmul) == -1) {
            cg = cmul;
        }

        BigDecimal cdmul = resolveCustomerDayMultiple();
        if (cg.compareTo(cdmul) == -1) {
            cg = cdmul;
        }
        BigDecimal ccmul = resolveCategoryMultiple();
        if (cg.compareTo(ccmul) == -1) {
            cg = ccmul;
        }
        BigDecimal bir = resolveBirthdayMultiple();
        if (cg.compareTo(bir) == -1) {
            cg = bir;
        }

        return MoneyUtil.toMoney(price.multiply(cg));
    }

    private BigDecimal resolveBirthdayMultiple() {
        // A missing or blank birthday, or a customer without a positive category uid, yields one.
        String birthday = getCustomer().getBirthday() == null ? "" : getCustomer().getBirthday().trim();
        if (birthday.isEmpty()) {
            return BigDecimal.ONE;
        }

        Long customerCategoryUid = getCustomer().getCustomerCategoryUid();
        if (customerCategoryUid == null || customerCategoryUid <= 0) {
            return BigDecimal.ONE;
        }

        CategoryDiscountRule2 discountRule = PromotionRepository.getInstance().findCategoryDiscountRule(
                discountResult.getDiscountContext().getUserId(), customerCategoryUid);
        if (discountRule != null && discountRule.getBirthdayMultiple() != null) {
            // A day range of null or 0 needs a same-day match. Both strings are compared from
            // index 5 onward, so they must share the same layout.
            if (discountRule.getDayRange() == null || discountRule.getDayRange() == 0) {
                String today = DateFormatUtil.formatDate(discountResult.getDiscountContext().getDiscountDate());
                if (birthday.substring(5).equalsIgnoreCase(today.substring(5))) {
                    return discountRule.getBirthdayMultiple();
                }
                return BigDecimal.ONE;
            }
            // A day range of 1 compares only the characters at index 5 and 6, a looser match than
            // the same-day case. Any other range yields one.
            if (discountRule.getDayRange() == 1) {
                String today = DateFormatUtil.formatDate(discountResult.getDiscountContext().getDiscountDate());
                if (birthday.substring(5, 7).equalsIgnoreCase(today.substring(5, 7))) {
                    return discountRule.getBirthdayMultiple();
                }
                return BigDecimal.ONE;
            }
            return BigDecimal.ONE;
        }
        return BigDecimal.ONE;
    }

    /**
     * Kept after the first non-null load. While the repository returns null, it is queried again
     * on every call.
     */
    private CustomerDayRule customerDayRule;

    private BigDecimal resolveCustomerDayMultiple() {
        if (customerDayRule == null) {
            customerDayRule = PromotionRepository.getInstance().findCustomerDayRule(discountResult.getDiscountContext().getUserId());
        }

        if (customerDayRule == null || customerDayRule.getCustomerDay() == null) {
            return BigDecimal.ONE;
        } else {
            Integer customerDay = customerDayRule.getCustomerDay();
            Date discountDate = discountResult.getDiscountContext().getDiscountDate();
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(discountDate);

            int currentValue = 0;
            if (customerDayRule.isCustomerDayTypeOne()) {// 每周
                // Calendar numbers Sunday as 1, so subtracting one gives Monday 1 through Saturday
                // 6 and Sunday 0, which is mapped to 7.
                currentValue = calendar.get(Calendar.DAY_OF_WEEK) - 1;
                if (currentValue == 0) {
                    currentValue = 7;
                }
            } else if (customerDayRule.isCustomerDayTypeTwo()) {// 每月尾号
                // This is the last digit of the day of month: the 23rd gives 3, and the 10th, 20th
                // and 30th give 0.
                currentValue = calendar.get(Calendar.DAY_OF_MONTH) % 10;
            } else {
                // Any other rule type compares the full day of month.
                currentValue = calendar.get(Calendar.DAY_OF_MONTH);
            }

            if (MoneyUtil.equals(customerDay.intValue(), currentValue)) {
                // A matching day with no configured multiple still yields one.
                BigDecimal multiple = customerDayRule.getCustomerDayPointMultiple();
                if (multiple == null) {
                    return BigDecimal.ONE;
                } else {
                    return multiple;
                }
            } else {
                return BigDecimal.ONE;
            }
        }
    }

    private BigDecimal resolveNormalMultiple() {
        Long customerCategoryUid = getCustomer().getCustomerCategoryUid();
        CategoryDiscountRule2 discountRule = PromotionRepository.getInstance().findCategoryDiscountRule(
                discountResult.getDiscountContext().getUserId(), customerCategoryUid);
        if (discountRule != null && discountRule.getNomalMultiple() != null) {
            return discountRule.getNomalMultiple();
        } else {
            return BigDecimal.ONE;
        }
    }

    /**
     * Loaded once per instance. An empty list is kept as well, so later calls return one without
     * querying again.
     */
    List<CategoryMultipleRule> categoryMultipleRules;

    private BigDecimal resolveCategoryMultiple() {
        BigDecimal result = BigDecimal.ONE;
        if (getCustomer() == null || getCustomer().getUid() == 0) {
            return result;
        }
        if (categoryMultipleRules == null) {
            categoryMultipleRules = PromotionRepository.getInstance().findCategoryMultipleRules(
                    discountResult.getDiscountContext().getUserId());
        }
        if (categoryMultipleRules.isEmpty()) {
            return result;
        }

        final Long customerCategoryUid = getCustomer().getCustomerCategoryUid();
        if (customerCategoryUid == null || customerCategoryUid <= 0) {
            return result;
        }

        long discountDate = discountResult.getDiscountContext().getDiscountDate().getTime();

        for (CategoryMultipleRule rule : categoryMultipleRules) {
            // Only rules for the customer's category that have both dates and a multiple are
            // considered. The window is inclusive at both ends, compared in milliseconds.
            if (MoneyUtil.isSameId(rule.getCategoryUid(), customerCategoryUid)) {
                if (rule.getBeginDate() == null || rule.getEndDate() == null) {
                    continue;
                }
                BigDecimal value = rule.getMultiple();
                if (value == null) {
                    continue;
                }
                long begin = rule.getBeginDate().getTime();
                long end = rule.getEndDate().getTime();
                if (discountDate >= begin && discountDate <= end) {
                    // Keeps the highest active multiple. For example, active rules of 1.5 and 2
                    // give 2, while a lone active 0.8 leaves the result at one.
                    if (result.compareTo(value) == -1) {
                        result = value;
                    }
                }
            }
        }
        return result;
    }
}
