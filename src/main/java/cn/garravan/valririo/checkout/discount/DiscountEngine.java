/*
 * Computes basket discounts through one shared instance. calculateDiscount stops early on an empty
 * basket and may log. Then prepareContext attaches tax rates, customer categories and the rules
 * behind coupons, shopping cards and cash coupons onto the context. buildDiscountResult runs the
 * registry's primary models and inserts the excluding and expected-rule handlers at the front of
 * the calculator's linker. It then runs the tertiary models either in default order or one
 * expected rule at a time, and finishes with the secondary models. Property-bag flags stop tax and
 * category loading from repeating, and applyExpectedRules swaps the expected rule list on the
 * context while it runs.
 */
package cn.garravan.valririo.checkout.discount;

import cn.garravan.valririo.checkout.discount2.CustomerPassProductDiscountStrategy;
import cn.garravan.valririo.checkout.discount2.DiscountStrategy;
import cn.garravan.valririo.checkout.discount.chain.DiscountSnapshot;
import cn.garravan.valririo.checkout.discount.chain.rule.ExcludingDiscountHandler;
import cn.garravan.valririo.checkout.discount.chain.rule.ExpectedRuleHandler;
import cn.garravan.valririo.checkout.promotion.CashCouponRule;
import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.checkout.promotion.Coupon2;
import cn.garravan.valririo.checkout.promotion.ShoppingCardRule;
import cn.garravan.valririo.checkout.repository.PromotionRepository;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.CashCoupon;
import cn.garravan.valririo.checkout.vo.Coupon;
import cn.garravan.valririo.checkout.vo.DiscountContext;
import cn.garravan.valririo.checkout.vo.DiscountModelType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRuleItem;
import cn.garravan.valririo.checkout.vo.ShoppingCard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 促销引擎核心类
 *
 * 提供购物篮促销折扣计算的统一入口，负责协调各折扣模型的执行、
 * 折扣结果的构建以及折扣上下文的初始化准备。
 */
public class DiscountEngine {

    private static DiscountEngine INSTANCE = new DiscountEngine();

    private DiscountEngine()
    {

    }

    public static DiscountEngine getInstance()
    {
        return INSTANCE;
    }

    /**
     * 计算购物篮促销折扣的入口方法
     *
     * 执行流程：
     * 1. 校验购物篮是否有效
     * 2. 记录促销日志（如需要）
     * 3. 准备折扣上下文数据
     * 4. 构建折扣计算结果
     * 5. 按合并/拆分方式处理各分组的购物篮项目折扣
     *
     * @param context 折扣上下文，包含购物篮数据和折扣凭证
     * @return 折扣计算结果，包含所有应用的折扣信息
     */
    public BasketDiscountCalculator calculateDiscount(DiscountContext context)
    {
        //检查购物篮是否有产品数据，如果没有值直接返回
        if (context.getBasket() == null || context.getBasket().getBasketItems() == null || context.getBasket().getBasketItems().isEmpty()) {
            // With no items the calculator gets a null model list, nothing is attached to the
            // context, and no model runs.
            return new BasketDiscountCalculator(context, null);
        }
        //检查是否需要记录促销日志
        if (isLogRequired(context)) {
            logPromotionMessage(context);
        }

        //准备上下文基础数据，例如税率、客户分类、促销券、购物卡、代金券等信息
        prepareContext(context);
        // Preparation comes first because it links rules onto coupons and cards, drops shopping
        // cards without a rule, and fills item tax rates, so every model applied below sees those
        // values.
        BasketDiscountCalculator calculator = buildDiscountResult(context);
        applyBasketItemDiscounts(context, calculator);
        return calculator;
    }

    /**
     * 处理各分组的购物篮项目折扣
     *
     * 遍历所有分组折扣信息，按上下文的合并/拆分方式获取各分组的购物篮项目折扣
     *
     * @param context 折扣上下文
     * @param result 折扣计算结果
     */
    private void applyBasketItemDiscounts(DiscountContext context, BasketDiscountCalculator result) {
        // 获取所有分组折扣列表并逐一处理
        for (BasketItemDiscountGroup group : result.getBasketItemDiscountGroupsList()) {
            // Each group computes its item discounts for the context's merge-or-split type; the
            // returned list is not kept here.
            group.getBasketItemDiscounts(context.getMergeOrSplitType());
        }
    }

    /**
     * 检查是否需要记录促销日志
     *
     * @param context 折扣上下文
     * @return true表示需要记录日志，false表示不需要
     */
    private boolean isLogRequired(DiscountContext context) {
        // The cast expects a Boolean stored under requireLog; any other stored type throws
        // ClassCastException.
        return (Boolean) context.getPropertyBag().getProperty("requireLog", true);
    }

    /**
     * 记录促销计算的日志信息
     *
     * 通过 PromotionRepository 获取日志信息并输出
     *
     * @param context 促销上下文对象
     */
    private void logPromotionMessage(Object context) {
        // 调用 PromotionRepository 获取日志信息
        String logMessage = PromotionRepository.getInstance().getLogMessage(context);

        // 只有当日志信息不为空且长度大于0时才输出
        if (logMessage != null && logMessage.length() > 0) {
            // 记录到日志系统
            PromotionRepository.getInstance().log("acme-promotion log message: " + logMessage);
        }
    }

    /**
     * 构建折扣计算结果的核心方法
     *
     * 执行流程：
     * 1. 获取所有折扣模型
     * 2. 应用初级折扣模型
     * 3. 注册特殊折扣处理器（排除折扣、凭证折扣匹配）
     * 4. 应用凭证折扣匹配规则
     * 5. 应用二级折扣模型
     *
     * @param context 折扣上下文
     * @return 构建完成的折扣计算结果
     */
    public BasketDiscountCalculator buildDiscountResult(DiscountContext context) {
        // 第一步：获取所有折扣模型列表
        List<DiscountStrategy> allModels = DiscountModelRegistry.getInstance().getAllModels(context);
        // The calculator receives the full model list, while the three lists fetched below decide
        // which models apply and in what order: primary, then tertiary, then secondary last.
        BasketDiscountCalculator result = new BasketDiscountCalculator(context, allModels);

        // 第二步：获取并应用初级折扣模型
        List<DiscountStrategy> primaryModels = DiscountModelRegistry.getInstance().getPrimaryModels(context);
        for (DiscountStrategy model : primaryModels) {
            // Primary models apply in registry order directly to result, before any handler has
            // been inserted into the linker.
            model.apply(context, result);
        }

        // 第三步：获取三级折扣模型
        List<DiscountStrategy> tertiaryModels = DiscountModelRegistry.getInstance().getTertiaryModels(context);

        // 第四步：匹配凭证会使用到的折扣模型
        DiscountSnapshot snapshot = DiscountMatcher.getInstance().resolveExcludes(context, result, tertiaryModels);

        // 创建排除折扣处理器（位置0）
        ExcludingDiscountHandler excludingHandler = new ExcludingDiscountHandler();
        // The snapshot is resolved after the primary models have written into result, so it
        // reflects their outcome; inserting at 0 and then 1 puts the excluding handler ahead of
        // the expected-rule handler, and both are in place before any tertiary model runs.
        result.getModelLinker().insertHandler(0, excludingHandler);

        // 创建凭证折扣匹配处理器（位置1）
        ExpectedRuleHandler expectedRuleHandler = new ExpectedRuleHandler(snapshot, tertiaryModels);
        result.getModelLinker().insertHandler(1, expectedRuleHandler);

        // 第五步：应用凭证/排除规则
        if (context.getExpectedRule().getCustomPriority()) {
            // 自定义优先级模式：按排序后的指定槽位顺序逐次实施各优惠模型
            applyExpectedRules(context, result);
        } else {
            // 常规模式：按默认顺序执行所有三级折扣
            for (DiscountStrategy model : tertiaryModels) {
                model.apply(context, result);
            }
        }

        // 第六步：获取并应用二级模型
        List<DiscountStrategy> secondaryModels = DiscountModelRegistry.getInstance().getSecondaryModels(context);
        for (DiscountStrategy model : secondaryModels) {
            // Secondary models run last, after all expected-rule and exclusion handling has been
            // applied to result.
            model.apply(context, result);
        }

        return result;
    }

    /**
     * 应用凭证折扣规则（自定义优先级模式）
     *
     * 当启用自定义优先级时，按排序后的指定槽位顺序逐次实施各优惠模型
     *
     * @param context 折扣上下文
     * @param result 折扣计算结果
     */
    private void applyExpectedRules(DiscountContext context, BasketDiscountCalculator result) {
        // 保存原始的期望规则项列表
        List<ExpectedMatchingRuleItem> originalExpectedRuleItems = context.getExpectedRule().getExpectedRuleItems();

        // 设置折扣进行中的标志
        result.setDiscounted(true);

        // 获取排除列表
        List<ExpectedMatchingRuleItem> excludeList = context.getExpectedRule().getExcludes();

        // 根据排序后的选中规则列表，按优先级逐一应用折扣
        List<ExpectedMatchingRuleItem> sortedRules = context.getExpectedRule().getSelectedExpectedMatchAfterSort();

        // Each pass rebuilds the rule list from scratch: the exclusions, then the selected
        // bind-type-3 items sharing the current rule's uid, then the current item. Example:
        // excludes [E], originals A (selected, bind 3, rule 7) and B (selected, bind 1, rule 7),
        // and current C with rule 7 give [E, A, C].
        for (ExpectedMatchingRuleItem currentRule : sortedRules) {
            // 创建新的规则列表，包含排除规则
            List<ExpectedMatchingRuleItem> newExpectedRuleItems = new ArrayList<>(excludeList);

            // 查找并添加与当前规则同一绑定组的其他选中规则（类型3的绑定）
            for (ExpectedMatchingRuleItem rule : originalExpectedRuleItems) {
                if (rule.getSelected()
                    && rule.getBindType() == 3
                    && rule.getRuleUid() == currentRule.getRuleUid()) {
                    newExpectedRuleItems.add(rule);
                }
            }

            // 添加当前要执行的规则
            newExpectedRuleItems.add(currentRule);

            // 临时替换期望规则列表，执行当前折扣
            context.getExpectedRule().setExpectedRuleItems(newExpectedRuleItems);

            // The model is looked up in the registry's map by the current item's discount uid, so
            // one model can run several times, once per selected item, each time seeing only that
            // pass's rule list; the original list is restored and the discounted flag cleared only
            // after the loop ends.
            DiscountStrategy model = DiscountModelRegistry.getInstance().getModels().get(currentRule.getDiscountUid());
            model.apply(context, result);
        }

        // 恢复原始的期望规则列表
        context.getExpectedRule().setExpectedRuleItems(originalExpectedRuleItems);

        // 清除折扣进行中标志
        result.setDiscounted(false);
    }

    /**
     * 准备折扣上下文的基础数据
     *
     * 执行以下数据加载操作：
     * - 将基础税率分配给购物篮项目
     * - 加载促销规则客户分类
     * - 加载促销券信息
     * - 加载购物卡规则
     * - 加载代金券规则
     *
     * @param context 折扣上下文
     */
    public void prepareContext(DiscountContext context)
    {
        // Tax and category loading are guarded by property-bag flags, so a repeated call skips
        // them, whereas the coupon, shopping card and cash coupon steps query the repository again
        // on every call.
        this.attachBasketItemTaxFeeRate(context);            // 分配税率
        this.attachCustomerCategories(context);              // 加载客户分类
        this.attachCouponPromotions(context);                // 加载促销券
        this.attachShoppingCardRules(context);               // 加载购物卡规则
        this.attachCashCouponRules(context);                 // 加载代金券规则
    }

    /**
     * 将基础税率分配给购物篮中的每个项目
     *
     * 为尚未设置税率的购物篮项目分配上下文中的基础税率
     *
     * @param context 折扣上下文
     */
    private void attachBasketItemTaxFeeRate(DiscountContext context)
    {
        // 检查税率是否有效
        if (context.getTaxFeeRate() == null || context.getTaxFeeRate().compareTo(BigDecimal.ZERO) == 0) {
            // A null or zero context rate leaves every item untouched and sets no flag, so a later
            // call with a real rate can still assign it.
            return;
        }

        // 检查购物篮项目是否为空
        if (context.getBasket().getBasketItems().isEmpty()) {
            return;
        }

        // 检查是否已经分配过税率（避免重复分配）
        if ((Boolean)context.getPropertyBag().getProperty("basketItemTaxFeeRateAttached", false)) {
            // The flag is written only after assignment, so a second prepareContext on the same
            // context skips this step.
            return;
        }

        // 为每个项目设置税率
        for (BasketItem item : context.getBasket().getBasketItems()) {
            // Items that already carry a rate keep it. Example: with a context rate of 0.13, item
            // A with no rate gets 0.13 and item B with 0.06 keeps 0.06.
            if (item.getTaxFeeRate() == null) {
                item.setTaxFeeRate(context.getTaxFeeRate());
            }
        }

        // 标记已完成税率分配
        context.getPropertyBag().putProperty("basketItemTaxFeeRateAttached", true);
    }

    /**
     * 加载用户可享用的促销规则客户分类
     *
     * 根据用户ID从仓储中获取该用户可用的促销规则分类信息
     *
     * @param context 折扣上下文
     */
    private void attachCustomerCategories(DiscountContext context)
    {
        // 检查是否已加载过客户分类信息（避免重复加载）
        if ((Boolean)context.getPropertyBag().getProperty("PromotionRuleCustomerCategoriesAttached", false)) {
            // Categories are loaded once per context; a later call reuses them even if the user id
            // has since changed.
            return;
        }

        // 从仓储获取用户可用的促销规则分类
        context.setPromotionRuleCustomerCategories(PromotionRepository.getInstance().loadPromotionRuleCustomerCategories(context.getUserId()));

        // 标记已完成分类信息加载
        context.getPropertyBag().putProperty("PromotionRuleCustomerCategoriesAttached", true);
    }

    /**
     * 为购物篮加载并关联促销券信息
     *
     * 加载用户可享用的所有促销券，并将其与购物篮中使用的促销券UID进行匹配
     *
     * @param context 折扣上下文
     */
    private void attachCouponPromotions(DiscountContext context)
    {
        // 获取购物篮中使用的所有促销券UID列表
        List<Long> targetCouponUids = new ArrayList<>();
        // Coupons are keyed by promotion coupon uid; with no coupons the method returns before any
        // repository call.
        for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
            targetCouponUids.add(coupon.getPromotionCouponUid());
        }

        // 如果购物篮中没有使用促销券，直接返回
        if (targetCouponUids.size() <= 0) {
            return;
        }

        // 加载用户所有可享用的促销券
        List<Coupon2> promotionCoupons = this.loadPromotionCoupons(context, targetCouponUids);

        // 将加载到的促销券信息关联到对应的购物篮券项目
        for (Coupon coupon : context.getDiscountCredential().getCoupons()) {
            for (Coupon2 promotionCoupon : promotionCoupons) {
                // Each coupon takes the first loaded entry with its uid; a coupon with no match is
                // left as it was rather than removed.
                if (coupon.getPromotionCouponUid() == promotionCoupon.getUid()) {
                    coupon.setPromotionCoupon(promotionCoupon);
                    break;
                }
            }
        }
    }

    /**
     * 加载并关联购物卡规则信息
     *
     * 加载用户可使用的购物卡规则，并将其与购物篮中使用的购物卡进行匹配。
     * 如果某个购物卡的规则不存在或未找到，则从购物篮中移除该购物卡。
     *
     * @param context 折扣上下文
     */
    private void attachShoppingCardRules(DiscountContext context)
    {
        // 获取购物篮中使用的所有购物卡规则UID列表
        List<Long> targetShoppingCardRuleUids = new ArrayList<>();
        for (ShoppingCard shoppingCard : context.getDiscountCredential().getShoppingCards()) {
            targetShoppingCardRuleUids.add(shoppingCard.getShoppingCardRuleUid());
        }

        // 如果购物篮中没有使用购物卡，直接返回
        if (targetShoppingCardRuleUids.size() <= 0) {
            return;
        }

        // 从仓储中加载用户可使用的购物卡规则列表
        List<ShoppingCardRule> shoppingCardRules = PromotionRepository.getInstance().loadShoppingCardRules(context.getUserId(), context.getDiscountDay(), null);

        // 逆序遍历购物卡列表，以便在遍历过程中安全地删除元素
        List<ShoppingCard> shoppingCards = context.getDiscountCredential().getShoppingCards();
        // Walking from the end lets a removal happen without shifting entries still to be visited.
        // A card whose rule uid is not among the rules loaded for the user and discount day is
        // taken out of the credential list, so no later model or allocator sees it.
        for (int i = shoppingCards.size() - 1; i >= 0; i--) {
            ShoppingCard shoppingCard = shoppingCards.get(i);
            boolean ruleFound = false;

            // 遍历规则列表，查找匹配的规则
            for (ShoppingCardRule shoppingCardRule : shoppingCardRules) {
                if (shoppingCard.getShoppingCardRuleUid() == shoppingCardRule.getUid()) {
                    // 找到匹配规则，关联到购物卡并标记为已找到
                    shoppingCard.setShoppingCardRule(shoppingCardRule);
                    ruleFound = true;
                    break;
                }
            }

            // 如果未找到匹配的规则，从购物篮中移除该购物卡
            if (!ruleFound) {
                shoppingCards.remove(shoppingCard);
            }
        }
    }

    /**
     * 加载并关联代金券规则信息
     *
     * 加载用户可使用的代金券规则，并将其与购物篮中使用的代金券进行匹配。
     * 与购物卡不同，代金券不会被移除，即使找不到对应规则也保留在购物篮中。
     *
     * @param context 折扣上下文
     */
    private void attachCashCouponRules(DiscountContext context)
    {
        // 获取购物篮中使用的所有代金券规则UID列表
        List<Long> targetCashCouponRuleUids = new ArrayList<>();
        for (CashCoupon cashCoupon : context.getDiscountCredential().getCashCoupons()) {
            targetCashCouponRuleUids.add(cashCoupon.getCashCouponRuleUid());
        }

        // 如果购物篮中没有使用代金券，直接返回
        if (targetCashCouponRuleUids.size() <= 0) {
            return;
        }

        // 从仓储中加载用户可使用的代金券规则列表
        List<CashCouponRule> cashCouponRules = PromotionRepository.getInstance().loadCashCouponRules(context.getUserId(), context.getDiscountDay(), null);

        // 遍历购物篮中的代金券，关联对应的规则
        List<CashCoupon> cashCoupons = context.getDiscountCredential().getCashCoupons();
        // A cash coupon whose rule is not found stays in the list with its rule unchanged, unlike
        // a shopping card.
        for (CashCoupon cashCoupon : cashCoupons) {
            for (CashCouponRule cashCouponRule : cashCouponRules) {
                if (cashCoupon.getCashCouponRuleUid() == cashCouponRule.getUid()) {
                    // 找到匹配规则，关联到代金券
                    cashCoupon.setCashCouponRule(cashCouponRule);
                    break;
                }
            }
        }
    }

    /**
     * 查找用户通票商品的通票折扣优惠
     *
     * 通过获取客户通票商品折扣模型并加载相关商品规则，
     * 返回用户可享受的通票商品折扣信息。
     *
     * @param context 折扣上下文
     * @return 用户通票商品列表，包含可折扣的商品信息
     */
    public List<PassProduct> getCustomerPassProductDiscounts(DiscountContext context)
    {
        // 根据指定的折扣模型类型，从折扣注册表中获取对应的折扣策略
        CustomerPassProductDiscountStrategy model = (CustomerPassProductDiscountStrategy) DiscountModelRegistry.getInstance().findModelByType(context, DiscountModelType.CUSTOMER_PASS_PRODUCT_DISCOUNT);

        // 调用模型的加载方法，获取用户的通票商品折扣规则列表
        return model.loadPassProducts(context);
    }

    /**
     * 加载促销券信息
     *
     * 从仓储中加载用户可享用的促销券，并根据UID列表精确查找对应促销券。
     * 该方法会先加载所有可用促销券，然后再根据特定UID补充查询。
     *
     * @param context 折扣上下文，包含用户ID和日期信息
     * @param promotionCouponUids 需要查询的促销券UID列表
     * @return 促销券列表，包含所有找到的促销券信息
     */
    public List<Coupon2> loadPromotionCoupons(DiscountContext context, List<Long> promotionCouponUids)
    {
        // 从仓储加载用户可享用的促销券列表
        List<Coupon2> promotionCoupons = PromotionRepository.getInstance().loadPromotionCoupons(context.getUserId(), context.getDiscountDay(), null);

        // 记录已加载的促销券UID，用于后续去重检查
        List<Long> loadedUids = new ArrayList<>();
        // The first pass collects the distinct uids of the coupons available to the user on the
        // discount day.
        for (Coupon2 promotionCoupon : promotionCoupons) {
            long couponUid = promotionCoupon.getUid();
            if (!loadedUids.contains(couponUid)) {
                loadedUids.add(couponUid);
            }
        }

        // 遍历传入的促销券UID，对尚未加载的促销券进行精确查询
        for (Long couponUid : promotionCouponUids) {
            // Only requested uids missing from that set trigger a query by user and uid with no
            // day, and the results are appended to the same list. Example: loaded {1, 2} and
            // requested [2, 5] means one extra query, for 5.
            if (loadedUids.contains(couponUid.longValue())) {
                continue;
            }

            // 根据特定UID从仓储中加载促销券并添加到列表
            promotionCoupons.addAll(PromotionRepository.getInstance().loadPromotionCoupons(context.getUserId(), null, couponUid));
        }

        // The list may also hold coupons that were not requested; attachCouponPromotions matches
        // by uid, so those extras are never attached.
        return promotionCoupons;
    }
}
