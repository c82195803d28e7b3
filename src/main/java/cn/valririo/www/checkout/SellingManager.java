/*
 * Keeps the state of one sale at the checkout and turns its cart lines into priced display rows.
 * Most methods that add, change, split, merge or remove lines edit sellingData.products and then
 * call recalculateDiscount. That call cancels any earlier AsyncTask and, off the main thread, runs
 * calculateDiscount (the discount engine over a snapshot of the lines) and then buildSellingList,
 * which uses buildGroupProducts and convertBasketItem to turn the engine's groups into rows,
 * writes group indexes back onto the lines and ends in a posted CaculateEvent. Only sell modes 1,
 * 2 and 6 are priced; other modes just copy the lines. The rest loads categories, combos and
 * pass-product promotions into RamStatic, checks stock, picks recommended products, prints,
 * reverses and reloads tickets and builds third-party payment JSON, and several of its lists are
 * static or reached through RamStatic.shared, so they are shared beyond one instance.
 */
package cn.valririo.www.checkout;

import android.database.Cursor;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LongSparseArray;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.discount3.CronMatcher;
import cn.garravan.valririo.checkout.discount4.BasketItemUtil;
import cn.garravan.valririo.checkout.discount4.MoneyUtil;
import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.checkout.promotion.PointExchangeProduct;
import cn.garravan.valririo.checkout.vo.AdditionalPriceItem;
import cn.garravan.valririo.checkout.vo.BasketItem;
import cn.garravan.valririo.checkout.vo.BasketItemDiscount;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountGroup;
import cn.garravan.valririo.checkout.vo.BasketItemDiscountMergeType;
import cn.garravan.valririo.checkout.vo.DiscountComposite;
import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.PropertyBag;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.sync.entity.SyncCate;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncPromotionOptionPackage;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ProductDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.PromotionComboGroupDao;
import cn.valririo.www.database.PromotionComboGroupManager;
import cn.valririo.www.database.PromotionRuleDao;
import cn.valririo.www.database.ProductTagMappingDao;
import cn.valririo.www.database.RecommendationCriteriaDao;
import cn.valririo.www.database.RecommendationProductDao;
import cn.valririo.www.database.RecommendationRuleDao;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.database.TicketDao;
import cn.valririo.www.hardware.led.LedHelper;
import cn.valririo.www.hardware.socket.DelayedTask;
import cn.valririo.www.hardware.receipt.KitchenTicketTask;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.hardware.receipt.TicketPrintedEvent;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.manager.CheckoutHelper;
import cn.valririo.www.helper.ProductCacheUtil;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.GroupProduct;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.KitchenOrder;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.RepertoryUser;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.mo.SdkSaleGuider;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CaculateEvent;
import cn.valririo.www.otto.ClientDisplayEvent;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.service.net.EventService;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkCurrentPrice;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPassProductCost;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkProductTagMapping;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkPromotionComboGroup;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkRecommenDationCriteria;
import cn.valririo.www.vo.SdkRecommenDationProduct;
import cn.valririo.www.vo.SdkRecommenDationRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;
import cn.valririo.www.vo.SdkTicketPayment;
import cn.valririo.www.vo.TicketItemPackage;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import static java.math.BigDecimal.ONE;
import static java.math.BigDecimal.ZERO;

public class SellingManager implements Serializable {

    private static final long serialVersionUID = 8478252279650498993L;
    public static int defaultSellMode = 1;
    /**
     * Mode code that steers most branches: 1, 2 and 6 are priced by the discount engine (see
     * isSellMode), 2 also drives the return-split handling in splitNegativeProducts and
     * checkStock, and 3, 4, 5, 7 and 9 affect the quick-sale and update rules.
     */
    public int sellMode = 1;
    /**
     * Read by addFunProduct, where a line whose quantity equals the stock is dropped, and, through
     * RamStatic.shared, by loadCategories and isQuickSaleMode.
     */
    public boolean stockLimitEnabled = false;
    /**
     * Transient, so Java serialization does not write it and a deserialized manager holds null
     * here until it is set again.
     */
    public transient DiscountCalculator discountEngine = DiscountCalculator.getDefaultInstance();
    /**
     * Static flag that the recalculation task sets in onPreExecute and clears in onPostExecute;
     * while it is set, recalculateDiscount ignores new requests in sell mode 2 with return split
     * mode.
     */
    public static boolean recalculating;
    public static List<Product> clearedProducts = new LinkedList<>();
    /**
     * The sale's working data: raw cart lines in products, priced rows in resultPlus, totals,
     * member, coupons and the discount result.
     */
    public CheckoutSession sellingData = new CheckoutSession();
    /**
     * The line most recently added, updated or removed; addProduct keeps the caller's object here,
     * not the deepCopy it puts in the cart.
     */
    public Product currentProduct;
    public Product pendingProduct;
    public int selectedPosition;
    public String orderStatus = "0";
    public boolean initialized = false;
    public List<SdkTicketPayment> ticketPayments;

    public long pendingCustomerUid = 0;
    public String pendingRemark = "";
    public boolean pendingFlag = false;
    /**
     * Per-product price overrides matched by product uid; applyCurrentPrice reads them, and
     * removing a line or deducting it fully drops its override.
     */
    public List<SdkCurrentPrice> currentPrices = new ArrayList<>();
    /**
     * Both flags are set by loadTicket from the ticket and reset by clearSellingList.
     */
    public boolean fromTicket = false;
    public boolean isHangTicket = false;
    /**
     * Written as text into the third-party payment order, so the default -1 goes out as the string
     * -1.
     */
    public long externalOrderUid = -1;
    public long sellTicketUid = 0;
    // Uid of the ticket being paid, set when a payment starts.
    public long ticketUid;

    /**
     * When false, recalculateDiscount returns at once; skipped requests are not queued, so a
     * caller that turns it off must turn it on again and call refreshDiscount itself.
     */
    public boolean recalcEnabled = true;
    /**
     * Filled by loadCategoryOptions only when combos are shown; loadCategories reads its size, so
     * that call has to come first.
     */
    public List<SdkPromotionComboGroup> comboGroups;
    /**
     * Products sold through pass-product promotions, each tagged with its pass product uid;
     * refilled by loadCategoryOptions outside sell mode 2.
     */
    public List<Product> passProducts = new ArrayList<>();
    public List<HangReceipt> hangReceipts;
    public HangReceipt hangReceipt;
    public boolean discountSaved = false;
    /**
     * Copied into positiveQty by addProduct, and read through RamStatic.shared by checkStock.
     */
    public boolean pendingMerge = false;
    /**
     * Chooses which side splitNegativeProducts keeps: true keeps lines with quantity zero or more,
     * false keeps the negative lines turned positive.
     */
    public boolean positiveQty = false;
    public boolean lockedFlag = false;
    public boolean reservationEnabled = false;
    public boolean canCheckoutWithoutCustomer = false;
    public boolean customerCheckPending = false;
    public boolean autoOpenBilling = false;
    public boolean authSkipped = false;
    /** Set while an activity is being recreated in place (for example after a language change). */
    public boolean restarting = false;
    /** Set when a checkout started from a web order or takeout screen has come back. */
    public boolean checkoutReturned = false;

    /**
     * Snapshot written by saveSellingState and read back by restoreSellingState, together with the
     * other saved fields and savedProducts.
     */
    private BigDecimal savedPointMoney;
    private int savedUseFlag;
    private List<SdkShoppingCard> savedShoppingCards;
    private ShoppingCard shoppingCard;

    public static RepertoryUser currentRepertoryUser;
    /**
     * Engine final money minus any ticket payment, written by calculateDiscount; buildSellingList
     * subtracts pass-product amounts from it to get sellingData.amount.
     */
    private BigDecimal amount = ZERO;
    /**
     * Sum of row quantities rebuilt by each buildSellingList run and copied into
     * sellingData.paidAmount.
     */
    private BigDecimal totalQty = ZERO;

    /**
     * Lines kept by addFunProduct for the stock-taking flow; getFunProductQty sums them and the
     * clear methods empty the list.
     */
    public List<Product> funProducts = new LinkedList<>();


    /**
     * Priced rows copied from resultPlus by saveSellingState; restoreSellingState puts them back
     * as cart lines and then replaces this list with a new one.
     */
    private List<Product> savedProducts = new ArrayList<>();
    public SdkCustomer savedCustomer = null;
    /**
     * Rows from the last buildSellingList run, one per single line or per combo;
     * getRecommendProducts reads it, and calculateDiscount clears it when the cart is empty.
     */
    public CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();

    public static List<Product> mergedProducts = new ArrayList<>();
    /**
     * Copy of sellingData.products taken by calculateDiscount; buildSellingList matches rows
     * against this snapshot, so edits made while a run is in flight do not change the list it
     * walks.
     */
    public List<Product> currentProducts;
    /**
     * The most recently started recalculation; the next recalculateDiscount call cancels it before
     * starting another.
     */
    private transient AsyncTask<Void, Void, List<Product>> discountTask;
    /**
     * Static list of product uids of the cart's single rows, rebuilt by getRecommendProducts and
     * used to leave out products already in the cart.
     */
    public static List<Long> mainProductUids = new ArrayList<>();
    /**
     * Static list emptied by clearSellingList and clearWarnings.
     */
    public static LinkedList<String> warningMessages = new LinkedList<>();

    private int savedUseEx;
    private int savedUsePassProductOption;

    /**
     * Working lists of getRecommendProducts, reset at the start of each call: category uids in the
     * cart, products found, rules loaded and tag uids of cart products.
     */
    private List<Long> categoryUids = new ArrayList<>();
    private List<SdkProduct> recommendProducts = new ArrayList<>();
    private List<SdkRecommenDationRule> recommendRules = new ArrayList<>();
    private List<Long> productTagUids = new ArrayList<>();

    public void setRecalcEnabled(boolean boo) {
        recalcEnabled = boo;
    }

    public void setRestarting(boolean restarting) {
        this.restarting = restarting;
    }

    public void setCheckoutReturned(boolean checkoutReturned) {
        this.checkoutReturned = checkoutReturned;
    }

    /**
     * Collapses equal lines into one by adding quantities, only when
     * SettingsLoader.isShowTicketCode is on. Group lines (groupUid above 0) and lines with
     * disableMergeAndSplit 1 are kept apart. Lines A(2), B(1), A(3) become A(5), B(1): the first A
     * object gets the sum and order follows first appearance. The result is a new LinkedList
     * assigned to sellingData.products.
     */
    private void mergeSameProducts() {
        if (!SettingsLoader.isShowTicketCode) {
            return;
        }

        List<Product> result = new LinkedList<>();
        for (Product product : sellingData.products) {
            Logger.debug("XXXXXX salingPlu = " + product.getSdkProduct().getName());
            if (product.getGroupUid() > 0) {
                result.add(product);
            } else {
                if (product.getDisableMergeAndSplit() == 1) {
                    result.add(product);
                    continue;
                }

                // indexOf relies on Product.equals, so what counts as the same line is decided
                // there; the quantity is added onto the earlier line object itself.
                int pos = result.indexOf(product);
                if (pos > -1) {
                    Product existProduct = result.get(pos);
                    existProduct.setQty(existProduct.getQty().add(product.getQty()));
                } else {
                    result.add(product);
                }
            }
        }
        sellingData.products = result;
    }

    private void addProductCopy(Product product) {
        sellingData.products.add(product.deepCopy());
    }

    /**
     * Adds a deepCopy of the product as a new line, applies the return split and starts a
     * recalculation; the result is always true. In stock-flow mode the line is inserted at the
     * front, otherwise it is appended.
     */
    public boolean addProduct(Product product) {
        currentProduct = product;
        if (RamStatic.isStockFlowMode()) {
            sellingData.products.add(0, product.deepCopy());
        } else {
            sellingData.products.add(product.deepCopy());
        }

        // positiveQty comes from pendingMerge here, not from the new line's sign as in
        // updateProductAt and removeProductAt.
        positiveQty = pendingMerge;
        splitNegativeProducts();

        recalculateDiscount();
        return true;
    }

    /**
     * Adds one step quantity of the product as a cart line; deductProduct takes one step off.
     */
    public boolean addProduct(SdkProduct sdkProduct) {
        return addProduct(new Product(sdkProduct, RamStatic.getQtyStep(sdkProduct)));
    }

    /**
     * Acts only in sell mode 2 with return split mode. Lines are split into negative quantities
     * (selectedProducts) and zero or positive ones (giftProducts), both used here only as scratch
     * lists, then the cart keeps one side: positiveQty true keeps the non-negative lines, false
     * keeps the negative lines with quantity and amount negated. Lines +2 and -1 with positiveQty
     * false leave one line of quantity 1; the lines on the other side leave the cart.
     */
    public void splitNegativeProducts() {
        if (sellMode == 2 && RamStatic.isReturnSplitMode()) {
            sellingData.selectedProducts.clear();
            sellingData.giftProducts.clear();

            for (Product product : sellingData.products) {
                if (product.getQty().compareTo(BigDecimal.ZERO) < 0) {
                    sellingData.selectedProducts.add(product);
                } else {
                    sellingData.giftProducts.add(product);
                }
            }

            sellingData.products.clear();

            if (positiveQty) {
                sellingData.products.addAll(sellingData.giftProducts);
            } else {
                for (Product product : sellingData.selectedProducts) {
                    // Negation changes the Product objects in place, so the kept lines now carry
                    // positive quantities and amounts.
                    product.setQty(product.getQty().negate());
                    if (product.getAmount() != null) {
                        product.setAmount(product.getAmount().negate());
                    }
                }
                sellingData.products.addAll(sellingData.selectedProducts);
            }
        }
    }

    /**
     * Both branches add a deepCopy of each product; neither merges equal lines nor applies the
     * return split, unlike addProduct and updateProductAt. currentProduct ends as the last item of
     * the given list.
     */
    public boolean addProducts(List<Product> products) {
        for (Product product : products) {
            Logger.log("chl", "addPlu qty ==" + product.getQty());
            currentProduct = product;

            if (SettingsLoader.isShowTicketCode) {
                addProductCopy(product);
            } else {
                Product copy = product.deepCopy();
                sellingData.products.add(copy);
            }
        }

        // 由于涉及到批量添加，故只在一次批量添加完毕之后 再去计算
        recalculateDiscount();
        return true;
    }

    public boolean setProductAt(Product product, int position) {
        // Replaces or appends with recalculation, and with the merge-and-split flag recomputed
        // from the product.
        return updateProductAt(product, position, true, true);
    }

    /**
     * A position of -1 or below appends instead of replacing. When needSetDisableMergeAndSplit is
     * set, the flag becomes 1 if the SdkProduct ignores merging or splitting, else 0. With
     * isRecalculate false neither merging nor recalculation runs, so the caller must trigger them
     * later; the split step still runs.
     */
    public boolean updateProductAt(Product product, int position, boolean isRecalculate, boolean needSetDisableMergeAndSplit) {

        if (needSetDisableMergeAndSplit) {
            product.setDisableMergeAndSplit(product.getSdkProduct().ignoreMergeOrSplit() ? 1 : 0);
        }

        currentProduct = product;

        Logger.debug("QQQQQ pos = " + position);

        List<Product> targetList = sellingData.products;
        if (SettingsLoader.isShowTicketCode || sellMode == 3
                || sellMode == 4
                || sellMode == 9) {

            if (position > -1) {
                targetList.set(position, product);
            } else {
                targetList.add(product);
            }
        } else {
            if (position > -1) {
                targetList.set(position, product);
            } else {
                targetList.add(product);
            }
        }

        // Until a recalculation finishes, paidAmount holds the sum of absolute line quantities:
        // lines of 2 and -1 give 3. buildSellingList later overwrites it with the row total.
        sellingData.paidAmount = ZERO;
        for (Product sallingProduct : targetList) {
            sellingData.paidAmount = sellingData.paidAmount.add(sallingProduct.getQty().abs());
        }

        // A zero quantity counts as not positive, so splitNegativeProducts then keeps the negated
        // negative lines.
        positiveQty = product.getQty().compareTo(BigDecimal.ZERO) > 0;
        splitNegativeProducts();

        if (isRecalculate) {
            mergeSameProducts();
            recalculateDiscount();
        }

        return true;
    }

    /**
     * Replaces the first cart line whose groupIndex matches; buildSellingList writes those indexes
     * onto the lines. Returns false when no line has the index.
     */
    public boolean updateGroupProduct(Product removeProduct, int groupIndex) {
        int size = sellingData.products.size();
        for (int i = 0; i < size; i++) {
            Product product = sellingData.products.get(i);

            if (product.getGroupIndex() == groupIndex) {
                return setProductAt(removeProduct, i);
            }
        }

        return false;
    }

    /**
     * Like updateGroupProduct, but the line must also have the given groupPosition.
     */
    public boolean updateGroupProductAt(Product removeProduct, int groupIndex, int position) {
        Logger.debug("setGroupProduct groupIndex = " + groupIndex + ", position = " + position);
        int size = sellingData.products.size();
        for (int i = 0; i < size; i++) {
            Product product = sellingData.products.get(i);
            Logger.debug("product groupIndex = " + product.getGroupIndex() + ", groupPosition = " + product.getGroupPosition());

            if (product.getGroupIndex() == groupIndex && product.getGroupPosition() == position) {
                return setProductAt(removeProduct, i);
            }
        }

        return false;
    }

    /**
     * Removes the line at pos; List.get throws IndexOutOfBoundsException for a position outside
     * the list. The removed line's sign sets positiveQty for the split, its price override is
     * dropped, then lines are merged and recalculated.
     */
    public void removeProductAt(int pos) {
        currentProduct = sellingData.products.get(pos);
        sellingData.products.remove(pos);

        positiveQty = currentProduct.getQty().compareTo(BigDecimal.ZERO) > 0;
        splitNegativeProducts();

        removeCurrentPrice(currentProduct.getSdkProduct());


        mergeSameProducts();
        recalculateDiscount();
    }

    /**
     * Removes only the first line with the index; any other line with the same index stays.
     */
    public void removeGroupAt(int groupIndex) {
        int size = sellingData.products.size();
        for (int i = 0; i < size; i++) {
            Product product = sellingData.products.get(i);

            if (product.getGroupIndex() == groupIndex) {
                removeProductAt(i);
                break;
            }
        }
    }

    /**
     * Removes every line with the given groupIndex and drops the expected match for the promotion
     * of one of them; recalculates only when asked and when something was removed.
     */
    public void removeGroup(int groupIndex, boolean isRecalculate) {
        Logger.debug("delGroup = " + groupIndex);
        List<Integer> delPositions = new ArrayList<>();
        int size = sellingData.products.size();
        // Positions are collected from the end so removing one does not shift those still to be
        // removed: matches at 1 and 3 are removed as 3, then 1.
        for (int n = size - 1; n > -1; n--) {
            Product product = sellingData.products.get(n);
            if (product.getGroupIndex() == groupIndex) {
                delPositions.add(n);
            }
        }


        Logger.debug("delGroup delPositions = " + delPositions.size());

        if (delPositions.size() > 0) {

            // delPositions.get(0) is the highest matching position, so that line's promotion uid
            // is the one removed from expectedRule.
            long promotionUid = sellingData.products.get(delPositions.get(0)).getPromotionUid();
            sellingData.expectedRule.removeExpectMatch(promotionUid);

            for (Integer pos : delPositions) {
                // intValue makes this remove(int index); passing the Integer would call
                // remove(Object) and look for an equal Product instead.
                sellingData.products.remove(pos.intValue());
            }

            if (isRecalculate) {
                mergeSameProducts();
                recalculateDiscount();
            }
        }
    }

    public void removeGroupProduct(int groupIndex, int position) {
        Logger.debug("delGroupProduct groupIndex = " + groupIndex + ", position = " + position);
        int size = sellingData.products.size();
        for (int i = 0; i < size; i++) {
            Product product = sellingData.products.get(i);
            Logger.debug("product groupIndex = " + product.getGroupIndex() + ", groupPosition = " + product.getGroupPosition());

            if (product.getGroupIndex() == groupIndex && product.getGroupPosition() == position) {
                removeProductAt(i);
                break;
            }
        }
    }

    /**
     * Same as recalculateDiscount, so it does nothing while recalcEnabled is false.
     */
    public void refreshDiscount() {
        recalculateDiscount();
    }

    /**
     * Runs on the recalculation task's background thread and is synchronized, so two runs never
     * price at once. An empty cart clears groupProducts and returns, leaving the previous
     * discountResult in place. In sell modes 1, 2 and 6 the engine prices the snapshot with the
     * member and coupons; other modes copy the snapshot into removedProducts.
     */
    public synchronized void calculateDiscount(boolean autoMatchCoupon) {
        currentProducts = new LinkedList<>(sellingData.products);
        if (currentProducts.size() == 0) {
            groupProducts.clear();
            return;
        }

        if (sellMode == 1 || sellMode == 2 || sellMode == 6) {
            sellingData.discountResult = discountEngine.calculateDiscountWithCoupons(currentProducts, sellingData.loginMember,
                    sellingData.promotionCoupons, autoMatchCoupon);
            // amount is the engine's final money less an existing ticket payment: 100 with a
            // ticket payment of 30 gives 70.
            amount = sellingData.discountResult.getFinalMoney();

            if (sellingData.ticketPayment != null) {
                amount = amount.subtract(sellingData.ticketPayment.getAmount());
            }

            Logger.log("chl", "===point ===  " + NumberUtils.formatDefault(sellingData.discountResult.getCustomerRewardPoint()));

            // With a member, roundingAdjust receives the applied customer point value and
            // appliedMoneyFromCustomerPoint the matching money; without one both are zero.
            if (sellingData.loginMember != null) {
                sellingData.roundingAdjust = sellingData.discountResult.getAppliedCustomerPoint();
                sellingData.appliedMoneyFromCustomerPoint = sellingData.discountResult.getAppliedMoneyFromCustomerPoint();
            } else {
                sellingData.roundingAdjust = ZERO;
                sellingData.appliedMoneyFromCustomerPoint = ZERO;
            }
        } else {
            sellingData.removedProducts.clear();
            sellingData.removedProducts.addAll(currentProducts);
        }
    }

    /**
     * Builds one display row from a priced basket item, copying price, quantity, tags, hang data,
     * guiders, discounts, tax, service fee and pass-product cost. The cart line is found by
     * product uid, first match, so lines of the same product supply the same raw data. Returns
     * null when no line or no SdkProduct is found, and buildGroupProducts then skips the item.
     */
    public static Product convertBasketItem(BasketItemDiscount basketItemDiscount,
                                            BasketItem basketItem,
                                            List<Product> fullArray,
                                            BigDecimal groupQuantity) {
        Product rawProduct = findProductByUid(basketItem, fullArray);
        if (rawProduct == null) {
            return null;
        }

        SdkProduct sdkProduct = rawProduct.getSdkProduct();
        if (sdkProduct == null) {
            return null;
        }


        // The SdkProduct comes from the cart line found, and its sell price is set to the basket
        // item's price before it is wrapped.
        sdkProduct.setSellPrice(basketItem.getSellPrice());
        Product product = new Product(sdkProduct, basketItem.getQuantity());

        setProductTags(product, basketItem);

        PropertyBag propertyBag = basketItem.getPropertyBag();

        // Hang uids, guiders and the hang flag come from the basket item's property bag, with 0 as
        // the default for the uids and the flag.
        product.setHangItemUid((long) propertyBag.getProperty("hang_item_uid", Integer.valueOf(0)));
        product.setHangReceiptUid((long) propertyBag.getProperty("hang_ticket_uid", Integer.valueOf(0)));
        product.setSdkGuiders((List<SdkGuider>) propertyBag.getProperty("guider"));
        product.setFlag((Integer) propertyBag.getProperty("hang_item_flag", Integer.valueOf(0)));
        product.setIsNoCode(rawProduct.getIsNoCode());
        product.setPromotionPassProductUid(rawProduct.getPromotionPassProductUid());

        product.setDiscountTypes(basketItemDiscount.getDiscountTypes());

        setDiscountDetails(product, basketItem);

        BigDecimal sellMoneyWithTax = basketItem.getTotalMoney(null);

        product.setAmount(sellMoneyWithTax);

        // A null promotion rule uid is stored as 0.
        product.setPromotionUid(basketItemDiscount.getPromotionRuleUid() == null ? 0 : basketItemDiscount.getPromotionRuleUid());
        product.setPromotionDiscount(basketItemDiscount.getDiscount());

        // The manual discount is copied only for manual discounts; pass-product discounts instead
        // record the discounted money with tax as the pass-product amount, which buildSellingList
        // subtracts from the total.
        if (hasEffectiveDiscount(product, basketItemDiscount)) {
            List<DiscountType> discountTypes = product.getDiscountTypes();
            if (discountTypes.contains(DiscountType.ITEM_MANUAL_DISCOUNT)) {
                product.setManualDiscount(basketItem.getManualDiscount());
            } else if (discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                product.setPassProductAmount(basketItem.getSellMoneyAfterDiscountWithTax());
            }

            // No-code products take the discounted unit price as their buy price.
            if (product.getIsNoCode()) {
                sdkProduct.setBuyPrice(basketItem.getSellPriceAfterDiscount());
            }
        }

        product.setRemarks(propertyBag.getProperty("remarks", String.class));

        product.setTaxFee(basketItem.getTaxFee());

        setServiceFee(product, basketItem);
        product.setDisableMergeAndSplit(basketItem.getDisableMergeAndSplit());
        product.setBatchAddUid(basketItem.getBatchUid());

        // The package uid comes from the group page's rule page only when the discount has a group
        // page.
        if (basketItemDiscount.getGroupPage() != null) {
            product.setPackageUid(basketItemDiscount.getGroupPage().getRulePageInGroup());
        }
        setPassProductCost(product, basketItemDiscount, basketItem, groupQuantity);
        product.setScaleWeighing(basketItem.isScaleWeighing());
        product.setNextConsumptionReminder(propertyBag.getProperty("consume_reminder", SdkNextConsumptionReminder.class));
        product.setShowSellPrice(propertyBag.getProperty("new_wholesale_show_price", BigDecimal.class));
        product.setBatchId((long) propertyBag.getProperty("new_wholesale_batch_id", Long.class));
        return product;
    }

    /**
     * Records how many uses of a customer pass product the row consumes, only when one was applied
     * (uid neither null nor 0). Combo rows use the group quantity, others the item quantity, both
     * cut to int by intValue: 2.5 becomes 2.
     */
    private static void setPassProductCost(Product product, BasketItemDiscount basketItemDiscount, BasketItem basketItem, BigDecimal groupQuantity) {
        Long appliedCustomerPassProductUid = basketItemDiscount.getAppliedCustomerPassProductUid();
        if (appliedCustomerPassProductUid != null && appliedCustomerPassProductUid != 0) {
            SdkCustomerPassProductCost sdkCustomerPassProductCost = new SdkCustomerPassProductCost();
            sdkCustomerPassProductCost.setUid(appliedCustomerPassProductUid);

            List<DiscountType> discountTypes = product.getDiscountTypes();
            if (discountTypes != null && discountTypes.contains(DiscountType.PROMOTION_COMBO)) {
                sdkCustomerPassProductCost.setUseTime(groupQuantity.intValue());
            } else {
                sdkCustomerPassProductCost.setUseTime(basketItem.getQuantity().intValue());
            }
            product.setSdkCustomerPassProductCost(sdkCustomerPassProductCost);
        }
    }

    /**
     * Service fee per row, with the rate taken as a percentage: money × rate / 100 kept to five
     * places, half-even, so a base of 80 at rate 10 gives 8.00000. With isShowDeliveryFee the base
     * is the total money, otherwise the total original money; a null or zero rate gives zero.
     */
    private static void setServiceFee(Product product, BasketItem basketItem) {

        BigDecimal serviceFeeRate = RamStatic.userOption.getServiceFeeRate();
        if (serviceFeeRate == null || serviceFeeRate.compareTo(ZERO) == 0) {
            product.setServiceFee(ZERO);
        } else {
            BigDecimal serviceFee;
            if (SettingsLoader.isShowDeliveryFee) {
                serviceFee = basketItem.getTotalMoney(null)
                        .multiply(serviceFeeRate)
                        .divide(NumberUtils.HUNDRED, 5, BigDecimal.ROUND_HALF_EVEN);
            } else {
                serviceFee = basketItem.getTotalOriginalMoney(null)
                        .multiply(serviceFeeRate)
                        .divide(NumberUtils.HUNDRED, 5, BigDecimal.ROUND_HALF_EVEN);
            }

            product.setServiceFee(serviceFee);
        }
    }

    /**
     * Decides whether the row carries a discount worth copying into the manual or pass-product
     * fields. An empty list gives false. The first type other than NONE gives true; a NONE with a
     * discount rate other than 100 also gives true, so [NONE] at 90 is true and [NONE] at 100 is
     * false.
     */
    private static boolean hasEffectiveDiscount(Product product, BasketItemDiscount basketItemDiscount) {
        List<DiscountType> discoutTypes = product.getDiscountTypes();
        if (discoutTypes.isEmpty()) {
            return false;
        }

        for (DiscountType discountType : discoutTypes) {
            if (!discountType.equals(DiscountType.NONE)) {
                return true;
            }

            if (basketItemDiscount.getDiscount().compareTo(NumberUtils.HUNDRED) != 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * One SdkDiscountDetail per grouped composite, carrying unit and total amounts for the
     * discount and the credential, the rate and the type name; the rule uid is copied only when
     * present. With no composites the row's details are left unset.
     */
    private static void setDiscountDetails(Product product, BasketItem basketItem) {
        List<DiscountComposite> discountComposites = basketItem.groupDiscountComposites();
        if (ListUtil.isNotEmpty(discountComposites)) {
            List<SdkDiscountDetail> discountDetails = new ArrayList<>(discountComposites.size());
            for (int i = 0; i < discountComposites.size(); i++) {
                DiscountComposite discountComposite = discountComposites.get(i);
                SdkDiscountDetail sdkDiscountDetail = new SdkDiscountDetail();
                sdkDiscountDetail.setDiscountAmount(discountComposite.getDiscountPrice());
                sdkDiscountDetail.setDiscountTotalAmount(discountComposite.getDiscountMoney());
                sdkDiscountDetail.setCredentialAmount(discountComposite.getCredentialPrice());
                sdkDiscountDetail.setCredentialTotalAmount(discountComposite.getCredentialMoney());
                sdkDiscountDetail.setDiscountRate(discountComposite.getDiscount());
                sdkDiscountDetail.setDiscountType(discountComposite.getDiscountType().name());

                if (discountComposite.getPromotionRuleUid() != null) {
                    sdkDiscountDetail.setDiscountRuleUid(discountComposite.getPromotionRuleUid());
                }

                discountDetails.add(sdkDiscountDetail);
            }

            product.setDiscountDetails(discountDetails);
        }
    }

    /**
     * Keeps only the property-bag tags that have a matching additional price item, and sets each
     * kept tag's value to the per-unit extra money with tax, rounded half-up to two places: 3.00
     * over quantity 2 gives 1.50. Copies go on the row; with no tags the row gets an empty list.
     */
    private static void setProductTags(Product product, BasketItem basketItem) {
        // 设置商品属性
        List<SdkProductAttribute> tags = (List<SdkProductAttribute>) basketItem.getPropertyBag().getProperty("tags");
        List<SdkProductAttribute> productAttributes = new ArrayList<>();
        if (ListUtil.isNotEmpty(tags)) {
            for (AdditionalPriceItem additionalPriceItem : basketItem.getAdditionalPriceItems()) {
                // Keys are taken as tag uids; Long.parseLong throws NumberFormatException when a
                // key is not a number.
                long attr_uid = Long.parseLong(additionalPriceItem.getKey());

                for (SdkProductAttribute sdkProductAttribute : tags) {
                    if (sdkProductAttribute.getUid() == attr_uid) {
                        BigDecimal totalAdditionalMoneyWithTax = basketItem.getTotalAdditionalMoneyWithTax(null, additionalPriceItem.getKey());
                        BigDecimal sdkProductAttributePrice = totalAdditionalMoneyWithTax.divide(basketItem.getQuantity(), 2, RoundingMode.HALF_UP);
                        sdkProductAttribute.setAttributeValue(MoneyUtil.toPlainText(sdkProductAttributePrice));
                        productAttributes.add(sdkProductAttribute.deepCopy());
                        break;
                    }
                }
            }
        }
        product.setTags(productAttributes);
    }

    /**
     * Matches by product uid only and returns the first match, or null.
     */
    private static Product findProductByUid(BasketItem basketItem, List<Product> sellingPlus) {
        long productUid = basketItem.getProductUid();
        for (Product product : sellingPlus) {
            if (productUid == product.getSdkProduct().getUid()) {
                return product;
            }
        }
        return null;
    }


    /**
     * Runs on the background thread after calculateDiscount and turns the engine result into
     * display rows. Returns an empty list for an empty cart, and null for modes other than 1, 2
     * and 6 or once the task is cancelled; onPostExecute zeroes the totals for both. Each row's
     * groupIndex is its position in groupProducts, and single rows pass that index back to the
     * matching cart line.
     */
    public List<Product> buildSellingList() {
        Logger.debug("sallingData.salingPlus.size() = " + sellingData.products.size());
        List<Product> result = new LinkedList<>();
        if (sellingData.products.size() == 0) {
            return result;
        }

        if (sellMode != 1 && sellMode != 2 && sellMode != 6) {
            return null;
        }

        List<Product> cartLines = currentProducts;
        groupProducts = buildGroupProducts(sellingData.discountResult, cartLines);
        if (discountTask.isCancelled()) {
            return null;
        }

        // totalQty and passPromotionAmount are rebuilt from zero on each run.
        totalQty = ZERO;
        BigDecimal passPromotionAmount = ZERO;
        for (int i = 0, j = groupProducts.size(); i < j; i++) {
            GroupProduct groupProduct = groupProducts.get(i);
            Product mainProduct = groupProduct.getMainProduct();
            if (mainProduct != null) {
                mainProduct.setGroupIndex(i);
                mainProduct.setGroupPosition(0);
                // The cart line this row was made from (the first alike, as the line detail's
                // Modify finds it) takes the index too: updateGroupProduct and removeGroupAt look
                // it up by it.
                for (Product line : cartLines) {
                    if (line.isAllSameProduct(mainProduct)) {
                        line.setGroupIndex(i);
                        break;
                    }
                }
                result.add(mainProduct);
                totalQty = totalQty.add(mainProduct.getQty());

                // Non-zero pass-product amounts are totaled so they can be taken off the amount to
                // pay.
                BigDecimal passProductAmount = mainProduct.getPassProductAmount();
                if (passProductAmount != null && passProductAmount.compareTo(BigDecimal.ZERO) != 0) {
                    passPromotionAmount = passPromotionAmount.add(passProductAmount);
                }

            } else {
                // A combo row: every sub product gets the row index, its position k inside the
                // combo, the combo group uid, and one batch id and uuid shared by all subs of this
                // row.
                List<Product> subProducts = groupProduct.getGroupProducts();

                long groupBatchUId = NumberUtils.generateTimestampId();
                String uuid = UUID.randomUUID().toString();
                SdkPromotionComboGroup promotionComboGroup = groupProduct.getPromotionComboGroup();

                for (int k = 0; k < subProducts.size(); k++) {
                    Product subProduct = subProducts.get(k);
                    subProduct.setGroupIndex(i);
                    subProduct.setGroupPosition(k);
                    subProduct.setGroupUid(groupProduct.getGroupUid());
                    subProduct.setGroupBatchUId(groupBatchUId);
                    // A TicketItemPackage is created for each sub product from the combo's group,
                    // quantity, shared uuid and subtotal.
                    TicketItemPackage ticketItemPackage = TicketItemPackage.createTicketItemPackage(promotionComboGroup, groupProduct.getGroupQty(), uuid, groupProduct.getGroupSubtotal());
                    subProduct.setTicketItemPackage(ticketItemPackage);
                    result.add(subProduct);
                    totalQty = totalQty.add(subProduct.getQty());

                    BigDecimal passProductAmount = subProduct.getPassProductAmount();
                    if (passProductAmount != null && passProductAmount.compareTo(BigDecimal.ZERO) != 0) {
                        passPromotionAmount = passPromotionAmount.add(passProductAmount);
                    }
                }
            }
        }

        // Checked again before the totals are written, so a run cancelled while building rows
        // leaves the totals untouched.
        if (discountTask == null || discountTask.isCancelled()) {
            return null;
        }

        // sellingData.amount is the amount less pass-product amounts, so 50 with a pass row of 20
        // gives 30; paidAmount gets the summed row quantity.
        sellingData.amount = amount.subtract(passPromotionAmount);
        sellingData.paidAmount = totalQty;
        sellingData.passProductAmount = passPromotionAmount;
        Logger.log("chl", "sellingData.passProductAmount ==" + sellingData.passProductAmount);

        return result;
    }

    /**
     * Maintains funProducts, matching lines by Product.equals. With stockLimitEnabled, the auth
     * check passing and a quantity equal to the product's stock, the line is taken out of the
     * list; otherwise it replaces the equal line or is appended. Stock 5 with quantity 5 removes
     * the line.
     */
    public void addFunProduct(Product product) {
        Logger.debug("CCCCC funProduct.qty = " + product.getQty());

        if (stockLimitEnabled && RamStatic.hasAuth(1369619075620456481L) && product.getQty().compareTo(product.getSdkProduct().getStock()) == 0) {
            int pos = funProducts.indexOf(product);
            if (pos > -1) {
                funProducts.remove(pos);
            }
        } else {
            int pos = funProducts.indexOf(product);
            if (pos > -1) {
                funProducts.set(pos, product);
            } else {
                funProducts.add(product);
            }
        }
    }

    /**
     * Records a checked product: the check record is stored and the line is kept in funProducts.
     */
    public void addOrUpdateProduct(Product product) {
        saveFunProduct(product);
        addFunProduct(product);
    }

    /**
     * Same as addOrUpdateProduct for the zero-check mode, whose check records carry the default
     * (-1) plan and category.
     */
    public void addZeroProduct(Product product) {
        saveFunProductWithDefault(product);
        addFunProduct(product);
    }

    /**
     * Converts the line with null for both arguments of productConvert2Ck and hands the record to
     * StockTakingCheckDao.replace; saveFunProductWithDefault passes -1 for both.
     */
    public void saveFunProduct(Product product) {
        Logger.debug("CCCCC saveOrUpdateFunProduct.qty = " + product.getQty());
        SdkProductCK sdkProductCK = product.productConvert2Ck(null, null);
        StockTakingCheckDao.getInstance().replace(sdkProductCK);
    }

    public void saveFunProductWithDefault(Product product) {
        Logger.debug("CCCCC saveOrUpdateFunProduct.qty = " + product.getQty());
        SdkProductCK sdkProductCK = product.productConvert2Ck(-1L, -1L);
        StockTakingCheckDao.getInstance().replace(sdkProductCK);
    }


    /**
     * Sum of the quantities in funProducts; zero when the list is empty.
     */
    public BigDecimal getFunProductQty() {
        BigDecimal qty = BigDecimal.ZERO;
        for (Product funProduct : funProducts) {
            qty = qty.add(funProduct.getQty());
        }

        return qty;
    }



    /**
     * Starts an asynchronous recalculation: any earlier task is cancelled with interrupt, and a
     * new AsyncTask runs calculateDiscount(true), which lets the engine match coupons, then
     * buildSellingList. Nothing happens when recalcEnabled is false, or in sell mode 2 with return
     * split mode while a run is in progress.
     */
    public void recalculateDiscount() {
        if (!recalcEnabled) {
            return;
        }

        Logger.debug("XXXXXX delayRecaculateDiscount");

        if (sellMode == 2 && RamStatic.isReturnSplitMode() && recalculating) {
            return;
        }

        if (discountTask != null) {
            // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so only a run that
            // finishes uncancelled resets recalculating, updates the display and posts the event.
            discountTask.cancel(true);
        }

        discountTask = new AsyncTask<Void, Void, List<Product>>() {
            @Override
            protected void onPreExecute() {
                recalculating = true;
                super.onPreExecute();
            }

            @Override
            protected List<Product> doInBackground(Void... voids) {
                Logger.debug("delayRecaculateDiscount doInBackground");
                calculateDiscount(true);
                // Once cancelled, buildSellingList is skipped and the result is null.
                return discountTask == null || discountTask.isCancelled() ? null : buildSellingList();
            }

            @Override
            protected void onPostExecute(List<Product> products) {
                Logger.debug("delayRecaculateDiscount onPostExecute");

                // A null or empty result zeroes the totals, clears the priced rows and the payment
                // fields; the event is still posted unless the discountTask field holds a
                // cancelled task.
                if (products == null || products.size() == 0) {
                    sellingData.paidAmount = ZERO;
                    sellingData.amount = ZERO;
                    sellingData.resultPlus.clear();

                    clearDiscountResult();
                }

                super.onPostExecute(products);
                recalculating = false;

                // This reads the discountTask field, which holds the most recently started task.
                if (discountTask == null || discountTask.isCancelled()) {
                    return;
                }

                // The LED customer display shows the new total, as the selling screen does.
                LedHelper.sendLedData("num", NumberUtils.formatDefault(sellingData.amount), null);
                // Subscribers get the new rows; the list may be null or empty.
                BusProvider.getInstance().post(new CaculateEvent(products));
            }
        };
        discountTask.execute();
    }

    /**
     * Applies the first override whose product uid matches by setting the product's sell price;
     * returns whether one was found.
     */
    public boolean applyCurrentPrice(SdkProduct product) {
        for (SdkCurrentPrice currentPrice : currentPrices) {
            if (currentPrice.getProductUid() == product.getUid()) {
                product.setSellPrice(currentPrice.getCurrentPrice());
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the first override for the product; a null product or an empty list does
     * nothing.
     */
    public void removeCurrentPrice(SdkProduct product) {
        if (product != null && ListUtil.isNotEmpty(currentPrices)) {
            for (int i = 0; i < currentPrices.size(); i++) {
                if (currentPrices.get(i).getProductUid() == product.getUid()) {
                    currentPrices.remove(i);
                    return;
                }
            }
        }
    }

    /**
     * Pass products of the logged-in member that can pay for this product now. A pass qualifies
     * when it is for this product uid, enabled, not expired, has at least one use left and is
     * marked usable, and never in sell mode 2. Usage limit type 0 adds no limit; other types need
     * uses since the count start below the limit: limit 3 with 2 used qualifies, with 3 used it
     * does not. No member gives an empty list.
     */
    public List<PassProduct> getUsablePassProducts(SdkProduct product) {
        ArrayList<PassProduct> usablePassProducts = new ArrayList<>(4);
        if (sellingData.loginMember != null) {
            List<CheckedPassProduct> checkedPassProducts = sellingData.passProducts;
            if (checkedPassProducts != null && checkedPassProducts.size() > 0) {
                for (CheckedPassProduct checkedPassProduct : checkedPassProducts) {
                    PassProduct passProduct = checkedPassProduct.getPassProduct();
                    String expireDateTime = passProduct.getExpireDateTime();
                    // Expiry is compared as text with DateUtils.getDateTimeString(), so both must
                    // share one format that sorts as text; an empty expiry never expires.
                    if (passProduct.getProductUid().longValue() == product.getUid() && passProduct.getEnable() == 1
                            && (StringUtils.isNullOrEmpty(expireDateTime) || expireDateTime.compareTo(DateUtils.getDateTimeString()) >= 0)
                            && sellMode != 2
                            && passProduct.getAvailableTimes() >= 1 && checkedPassProduct.getCanUse() == 1) {
                        if (passProduct.getUsageLimitType().intValue() == 0) {
                            usablePassProducts.add(passProduct);
                            continue;
                        }

                        if (checkedPassProduct.getUseTimesFromCountStartTime() < passProduct.getUsageLimitTimes().intValue()) {
                            usablePassProducts.add(passProduct);
                        }
                    }
                }
            }
        }
        return usablePassProducts;
    }

    /**
     * True only when a member is logged in, point exchange is enabled with type 2, the member's
     * points reach the rule's single-product threshold, and the product is in the exchange list
     * with its own threshold also reached. Points 500, rule threshold 100 and product threshold
     * 600 give false; a product not in the list gives false.
     */
    public boolean canExchangeByPoint(SdkProduct product) {
        if (sellingData.loginMember != null && RamStatic.pointExchangeRule != null
                && RamStatic.pointExchangeRule.getEnablePointExchange() == 1
                && RamStatic.pointExchangeRule.getPointExchangeType() == 2
                && sellingData.loginMember.getPoint().compareTo(RamStatic.pointExchangeRule.getPointExchangeOneProduct()) >= 0) {
            for (PointExchangeProduct exchangeProduct : RamStatic.pointExchangeProducts) {
                if (exchangeProduct.getProductUid() == product.getUid()) {
                    return sellingData.loginMember.getPoint().compareTo(exchangeProduct.getPointExchangeOneProduct()) >= 0;
                }
            }
        }
        return false;
    }

    /**
     * True only in sell modes 1, 2 and 6 while the user is a master account, and then a message
     * code is sent through RequestQueue before returning. Other modes and non-master users give
     * false.
     */
    public boolean isManagerAccountSelling() {
        if (sellMode != 1 && sellMode != 6 && sellMode != 2 || !RamStatic.sdkUser.getIsMaster()) {
            return false;
        }

        RequestQueue.getInstance().sendCode(R.string.manager_account_can_not_sale);
        return true;
    }

    /**
     * Answers whether productQty more of the product may be sold, checking in order. Sell mode 2
     * with return split mode, no pendingMerge and isShowRefund off allows it, as do time products.
     * For scale device 1, any matching local product row with sellState 1 refuses. Stock is
     * compared only in modes 1 and 6 and only when stockBelowZero is 1 or isShowRefund is on;
     * otherwise the answer is true.
     */
    public boolean checkStock(SdkProduct currentProduct, BigDecimal productQty) {
        if (sellMode == 2 && RamStatic.isReturnSplitMode() && !RamStatic.shared.pendingMerge && !SettingsLoader.isShowRefund) {
            return true;
        }

        if (currentProduct.isTimeProduct()) {
            return true;
        }

        if (SettingsLoader.scaleDeviceId == 1) {
            if (ProductDao.getInstance().query("productUid=? AND sellState=?", new String[]{"" + currentProduct.getUid(), "1"}).size() > 0) {
                return false;
            }
        }

        if (sellMode == 1 || sellMode == 6) {


            int stockBelowZero = RamStatic.userOption.getStockBelowZero();
            if (stockBelowZero == 1 || SettingsLoader.isShowRefund) {

                BigDecimal sellQty = getSellingQty(currentProduct);


                // Case products are checked per component: component quantity × requested quantity
                // plus what the cart already uses must not exceed the component stock. A case of 6
                // requested twice, with 4 units in the cart and stock 15, needs 16 and fails.
                List<Product> caseProductList = currentProduct.getCaseProducts();
                if (ListUtil.isNotEmpty(caseProductList)) {

                    Logger.debug("caseProducts = " + caseProductList);

                    for (Product caseProduct : caseProductList) {
                        SdkProduct caseSdkProduct = caseProduct.getSdkProduct();
                        Logger.debug("caseProduct.getSdkProduct().name = " + caseSdkProduct.getName() + ", stock=" + caseProduct.getSdkProduct().getStock());

                        boolean result = caseProduct.getQty().multiply(productQty)
                                .add(getCaseQty(caseSdkProduct))
                                .compareTo(caseSdkProduct.getStock()) <= 0;

                        Logger.debug("result = " + result);

                        if (!result) {
                            return false;
                        }
                    }
                } else {
                    // noStock 1 skips the limit. Otherwise a null stock refuses, and cart quantity
                    // plus request above stock refuses: stock 10, 8 in the cart and 3 requested
                    // gives false.
                    if (currentProduct.getNoStock() == 1) {
                        return true;
                    }

                    BigDecimal qty = sellQty.add(productQty);
                    if (currentProduct.getStock() == null || qty.compareTo(currentProduct.getStock()) > 0) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * Quantity of the product already in the priced rows: direct rows add their quantity, case
     * rows add component quantity × row quantity for the first matching component. 2 loose units
     * plus 3 cases of 6 give 20. A row equal to the product counts directly even when it has case
     * components.
     */
    public BigDecimal getSellingQty(SdkProduct product) {
        BigDecimal sellQty = ZERO;

        for (Product resultProduct : sellingData.resultPlus) {
            SdkProduct resultSdkProduct = resultProduct.getSdkProduct();


            if (resultSdkProduct.equals(product)) {
                sellQty = sellQty.add(resultProduct.getQty());
            } else {
                List<Product> resultCaseList = resultSdkProduct.getCaseProducts();
                if (ListUtil.isNotEmpty(resultCaseList)) {
                    for (Product resultCaseProduct : resultCaseList) {
                        if (resultCaseProduct.getSdkProduct().equals(product)) {
                            sellQty = sellQty.add(resultCaseProduct.getQty().multiply(resultProduct.getQty()));
                            break;
                        }
                    }
                }
            }
        }

        return sellQty;
    }

    /**
     * Like getSellingQty, but a row with case components counts only through its components, and
     * only rows without components can match directly. Equality comes from SdkProduct.equals.
     */
    public BigDecimal getCaseQty(SdkProduct product) {
        BigDecimal sellQty = ZERO;

        for (Product resultProduct : sellingData.resultPlus) {
            SdkProduct resultSdkProduct = resultProduct.getSdkProduct();

            List<Product> resultCaseList = resultSdkProduct.getCaseProducts();
            if (ListUtil.isNotEmpty(resultCaseList)) {
                for (Product resultCaseProduct : resultCaseList) {
                    if (resultCaseProduct.getSdkProduct().equals(product)) {
                        sellQty = sellQty.add(resultCaseProduct.getQty().multiply(resultProduct.getQty()));
                        break;
                    }
                }
            } else {
                if (product.equals(resultProduct.getSdkProduct())){
                    sellQty = sellQty.add(resultProduct.getQty());
                }
            }
        }

        return sellQty;
    }


    /**
     * Uses the line's own quantity as the amount to add on top of what the cart holds.
     */
    public boolean checkProductStock(Product currentProduct) {
        return checkStock(currentProduct.getSdkProduct(), currentProduct.getQty());
    }



    /**
     * Loads combo groups whose rule is an enabled promotioncombo inside its start and end times,
     * compared as text with the current date-time string; shoppingCarMode also needs
     * showInCategory 1. The price shown depends on whether the rule can be used now, and the
     * result is sorted by the rule's sort value.
     */
    public List<SdkPromotionComboGroup> loadPromotionComboGroups(boolean shoppingCarMode) {
        List<SdkPromotionComboGroup> groups = new ArrayList<>();

        String sql = "select * from promotioncombogroup inner join promotionrule pr where promotionRuleUid = pr.uid "
                + (shoppingCarMode ? "AND showInCategory = 1 " : "") + "AND pr.type like 'promotioncombo'"
                + " AND pr.enable = 1 AND pr.startDatetime <= ? AND pr.endDatetime >= ?";
        String todayStr = DateUtils.getDateTimeString();

        Cursor c = DatabaseHelper.getDatabase().rawQuery(sql, new String[]{todayStr, todayStr});
        try {
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();


            PromotionRuleDao promotionRuleDao = PromotionRuleDao.getInstance();
            while (!c.isAfterLast()) {
                // Columns are read by position, so they must match the column order of the select
                // * join; positions 1 and 3 to 7 carry the group uid, rule uid, name, price,
                // showInCategory and image path.
                long promotionComboGroupUid = c.getLong(1);
                long promotionRuleUid = c.getLong(3);
                String comboName = c.getString(4);
                String comboPriceStr = c.getString(5);
                int showInCategory = c.getInt(6);
                String defaultImagePath = c.getString(7);

                Logger.debug("comboName = " + comboName);

                SdkPromotionRule sdkPromotionRule = null;
                List<SdkPromotionRule> sdkPromotionRules = promotionRuleDao.query("uid=?", new String[]{"" + promotionRuleUid});
                if (sdkPromotionRules.size() > 0) {
                    sdkPromotionRule = sdkPromotionRules.get(0);
                }
                SdkPromotionComboGroup sdkPromotionComboGroup = new SdkPromotionComboGroup();
                sdkPromotionComboGroup.setUid(promotionComboGroupUid);
                sdkPromotionComboGroup.setSdkPromotionRule(sdkPromotionRule);
                sdkPromotionComboGroup.setComboName(comboName);
                sdkPromotionComboGroup.setShowInCategory(showInCategory);
                sdkPromotionComboGroup.setComboPrice(new BigDecimal(comboPriceStr));
                sdkPromotionComboGroup.setDefaultImagePath(defaultImagePath);
                Logger.debug("sdkPromotionRule = " + sdkPromotionRule);

                PromotionComboGroupDao promotionComboGroupDao = PromotionComboGroupDao.getInstance();

                // When the rule is missing, disabled, bound to a coupon, for customers only or
                // outside its cron schedule now, the price range is built from the products;
                // otherwise the stored combo price is used as both bounds.
                if (sdkPromotionRule == null
                        || sdkPromotionRule.getEnable() == 0
                        || sdkPromotionRule.getPromotionCouponUid() != 0
                        || sdkPromotionRule.getForCustomer() == 1
                        || !CronMatcher.matchesSchedule(new Date(), sdkPromotionRule.getCronExpression(), sdkPromotionRule.getExcludeDateTime())) {
                    Logger.debug("!!!canUseRuleAtTheTime");

                    List<SdkPromotionCombo> promotionCombos = promotionComboGroupDao.query("promotionComboGroupUid=?", new String[]{"" + promotionComboGroupUid});

                    BigDecimal normalPrice = ZERO;
                    // Option packages are map keys, so grouping follows SyncPromotionOptionPackage
                    // equals and hashCode.
                    Map<SyncPromotionOptionPackage, BigDecimal> minPrices = new HashMap<>(3);
                    Map<SyncPromotionOptionPackage, BigDecimal> maxPrices = new HashMap<>(3);
                    // Fixed items add sell price × quantity to both bounds. Items of an option
                    // package record the lowest and highest sell price per package; the low bound
                    // adds lowest × option quantity and the high bound highest × option quantity.
                    // Fixed 10 plus one option of prices 3 and 5 gives 13 to 15. Items without an
                    // SdkProduct are skipped.
                    for (SdkPromotionCombo sdkPromotionCombo : promotionCombos) {
                        SdkProduct sdkProduct = sdkPromotionCombo.getSdkProduct();
                        if (sdkProduct != null) {
                            SyncPromotionOptionPackage promotionOptionPackage = sdkPromotionCombo.getSyncPromotionOptionPackage();
                            if (promotionOptionPackage == null || promotionOptionPackage.getOptionQuantity() == null || promotionOptionPackage.getOptionQuantity().signum() == 0) {
                                normalPrice = normalPrice.add(sdkProduct.getSellPrice().multiply(sdkPromotionCombo.getProductQuantity()));
                            } else {
                                BigDecimal minPrice = minPrices.get(promotionOptionPackage);
                                BigDecimal maxPrice = maxPrices.get(promotionOptionPackage);

                                Logger.debug("promotionCombo uid = " + sdkPromotionCombo.getUid() + ", sdkProduct = " + sdkProduct);

                                if (minPrice == null) {
                                    minPrices.put(promotionOptionPackage, sdkProduct.getSellPrice());
                                } else if (minPrice.compareTo(sdkProduct.getSellPrice()) > 0) {
                                    minPrices.put(promotionOptionPackage, sdkProduct.getSellPrice());
                                }

                                if (maxPrice == null) {
                                    maxPrices.put(promotionOptionPackage, sdkProduct.getSellPrice());
                                } else if (maxPrice.compareTo(sdkProduct.getSellPrice()) < 0) {
                                    maxPrices.put(promotionOptionPackage, sdkProduct.getSellPrice());
                                }
                            }
                        }
                    }

                    Logger.debug("comboError = " + false);

                    BigDecimal comboPrice = normalPrice;
                    if (minPrices.keySet().size() > 0) {
                        for (SyncPromotionOptionPackage promotionOptionPackage : minPrices.keySet()) {
                            comboPrice = comboPrice.add(minPrices.get(promotionOptionPackage).multiply(promotionOptionPackage.getOptionQuantity()));
                        }
                    }

                    if (maxPrices.keySet().size() > 0) {
                        for (SyncPromotionOptionPackage promotionOptionPackage : maxPrices.keySet()) {
                            normalPrice = normalPrice.add(maxPrices.get(promotionOptionPackage).multiply(promotionOptionPackage.getOptionQuantity()));
                        }
                    }

                    sdkPromotionComboGroup.setComboPrice(comboPrice);
                    sdkPromotionComboGroup.setComboPriceMax(normalPrice);
                } else {
                    promotionComboGroupDao.query("promotionComboGroupUid=?", new String[]{"" + promotionComboGroupUid});
                    Logger.debug("canUseRuleAtTheTime");

                    sdkPromotionComboGroup.setComboPrice(new BigDecimal(comboPriceStr));
                    sdkPromotionComboGroup.setComboPriceMax(new BigDecimal(comboPriceStr));
                }

                groups.add(sdkPromotionComboGroup);
                c.moveToNext();
            }
        }
        } finally {
            // The cursor is closed even when reading a row throws.
            if (c != null) {
                c.close();
            }
        }

        if (ListUtil.isNotEmpty(groups)) {
            Collections.sort(groups, new Comparator<SdkPromotionComboGroup>() {

                @Override
                public int compare(SdkPromotionComboGroup g1, SdkPromotionComboGroup g2) {


                    // Ascending by the rule's sort value; a null value on the first group makes it
                    // come first.
                    Integer g1SortValue = g1.getSdkPromotionRule().getSortValue();
                    Integer g2SortValue = g2.getSdkPromotionRule().getSortValue();

                    if (g1SortValue == null) {
                        return -1;
                    }

                    if (g2SortValue == null) {
                        return 1;
                    }

                    return g1SortValue - g2SortValue;
                }

            });
        }

        return groups;
    }

    //加载商品分类
    public List<SdkCategoryOption> loadCategoryOptions(boolean showCombo, boolean showAll) {
        // Builds the top-level category list. With showCombo, a combo pseudo-category (uid -998)
        // is put first when combo groups exist, and outside sell mode 2 a pass-product
        // pseudo-category (uid -997) follows when pass-product promotions exist; both carry
        // category uid 0, order -1 and discount 100. Root categories from CategoryDao come after.
        // This also refreshes the comboGroups and passProducts fields.
        List<SdkCategoryOption> categoryOptions = new LinkedList<>();

        if (showCombo) {
            comboGroups = loadPromotionComboGroups(true);
            if (comboGroups.size() > 0) {
                SdkCategory comboCategory = new SdkCategory(-998L);
                comboCategory.setEnable(1);
                comboCategory.setName(RequestQueue.getInstance().getString(R.string.combo_ctg));

                SdkCategoryOption comboCategoryOption = new SdkCategoryOption();
                comboCategoryOption.setSdkCategory(comboCategory);
                comboCategoryOption.setDiscount(NumberUtils.HUNDRED);
                comboCategoryOption.seteShopDisplayName(RequestQueue.getInstance().getString(R.string.combo_ctg));
                comboCategoryOption.setHideFromClient(false);
                comboCategoryOption.setCategoryOrder(-1);
                comboCategoryOption.setHideFromEShop(false);
                comboCategoryOption.setCategoryUid(0L);

                categoryOptions.add(0, comboCategoryOption);
            }

            if (sellMode != 2) {
                passProducts = queryPassProductPromotions();
                if (passProducts.size() > 0) {
                    SdkCategory passProductCategory = new SdkCategory(-997L);
                    passProductCategory.setEnable(1);
                    passProductCategory.setName(RequestQueue.getInstance().getString(R.string.pay_type_pass_product));

                    SdkCategoryOption passProductOption = new SdkCategoryOption();
                    passProductOption.setSdkCategory(passProductCategory);
                    passProductOption.setDiscount(NumberUtils.HUNDRED);
                    passProductOption.seteShopDisplayName(RequestQueue.getInstance().getString(R.string.pay_type_pass_product));
                    passProductOption.setHideFromClient(false);
                    passProductOption.setCategoryOrder(-1);
                    passProductOption.setHideFromEShop(false);
                    passProductOption.setCategoryUid(0L);

                    categoryOptions.add(passProductOption);
                }
            }

        }

        // The second argument is true when the user holds this auth, otherwise it follows
        // isShowRefund.
        boolean hideFromEShop = RamStatic.hasAuth(1393235727077015344L) ? true : SettingsLoader.isShowRefund;
        categoryOptions.addAll(CategoryDao.getInstance().queryRootOptions(showAll, hideFromEShop));

        Logger.debug("XXXXXXX categoryOptions = " + categoryOptions.size());


        for (SdkCategoryOption categoryOption : categoryOptions) {
            Logger.debug("categoryOption = " + categoryOption);
            Logger.debug("categoryOption.category = " + categoryOption.getSdkCategory());
            Logger.debug("categoryOption.category.name = " + categoryOption.getSdkCategory().getName());
        }


        return categoryOptions;
    }

    public List<SdkCategoryOption> getCategoryOptions(long categoryUid, boolean showAll) {
        List<SdkCategoryOption> categoryOptions = new LinkedList<>();
        categoryOptions.addAll(CategoryDao.getInstance().queryChildOptions(categoryUid, showAll));

        return categoryOptions;
    }

    /**
     * Replaces RamStatic.showProducts with the products of one category for the given sell mode;
     * loadCategories reads the list size right after to see whether the category has products.
     */
    public void loadCategoryProducts(SdkCategoryOption categoryOption, int sellMode) {
        long categoryUid = categoryOption.getSdkCategory().getUid();
        long[] uids = {categoryUid};
        List<SdkProduct> products = ProductDb.getInstance().queryProductsByCategories(sellMode,
                isQuickSaleMode(), uids);

        addProductsToShowList(products);
    }

    /**
     * Fills RamStatic.showProducts with one tile per product, folding variants. Products sharing a
     * non-empty attribute5 fold into the existing tile, and one with attribute7 "1" becomes the
     * tile's product, price and barcode. Otherwise a barcode with a dash folds into a tile whose
     * barcode starts with the text up to and including the last dash, widening the tile's price
     * range: "123-S" at 10 and "123-M" at 12 give one tile "123-" from 10 to 12.
     */
    private void addProductsToShowList(List<SdkProduct> products) {
        RamStatic.showProducts.clear();

        for (SdkProduct product : products) {
            BigDecimal price = product.getSellPrice();
            String barcode = product.getBarcode();
            int dashPos = barcode.lastIndexOf("-");
            String attribute5 = product.getAttribute5();

            if (dashPos > -1 || !TextUtils.isEmpty(attribute5)) {
                boolean isExisted = false;
                int pCount = RamStatic.showProducts.size();
                for (int n = 0; n < pCount; n++) {
                    Product lastProduct = RamStatic.showProducts.get(n);
                    if (!TextUtils.isEmpty(attribute5)) {
                        String existAttribute5 = lastProduct.getSdkProduct().getAttribute5();
                        String attribute7 = product.getAttribute7();
                        if (existAttribute5 != null && attribute5.equals(existAttribute5)) {
                            if (attribute7 != null && attribute7.equals("1")) {
                                lastProduct.setSdkProduct(product);
                                lastProduct.setShowMinPrice(price);
                                lastProduct.setShowMaxPrice(price);
                                lastProduct.setShowBarcode(barcode);
                            }
                            // The attribute5 loop does not break, so every tile with the same
                            // attribute5 is marked and updated.
                            lastProduct.setHasMore(true);
                            isExisted = true;
                        }

                    } else {
                        // The prefix keeps the dash, so "12-" does not match a tile whose barcode
                        // is "123-M".
                        String firstPart = barcode.substring(0, dashPos + 1);
                        if (lastProduct.getSdkProduct().getBarcode().startsWith(firstPart)) {
                            // A price below the minimum lowers it; only otherwise is it checked
                            // against the maximum.
                            if (price.compareTo(lastProduct.getShowMinPrice()) < 0) {
                                lastProduct.setShowMinPrice(price);
                            } else if (price.compareTo(lastProduct.getShowMaxPrice()) > 0) {
                                lastProduct.setShowMaxPrice(price);
                            }

                            lastProduct.setShowBarcode(firstPart);
                            lastProduct.setHasMore(true);
                            isExisted = true;
                            break;
                        }
                    }
                }

                if (isExisted) {
                    continue;
                }
            }

            // Products that did not fold start a tile with quantity 1 and their own price as both
            // bounds.
            Product wrappedProduct = new Product(product, BigDecimal.ONE);
            wrappedProduct.setShowMinPrice(price);
            wrappedProduct.setShowMaxPrice(price);
            wrappedProduct.setShowBarcode(barcode);
            wrappedProduct.setHasMore(false);
            RamStatic.showProducts.add(wrappedProduct);
        }

        Logger.debug("result.size = " + RamStatic.showProducts.size());
    }

    /**
     * Clears the sale and blanks the LED display.
     */
    public void clearSelling(boolean holdCustomer) {

        clearSellingList(holdCustomer, true);

    }


    /**
     * Resets the sale to an empty state: new line and row lists, cleared stock-check lines, hang
     * data, totals, pending values, overrides, coupons, combos, group rows, expected promotions
     * and pass-product uids, payments and warnings. Customer data is cleared only when
     * holdCustomer is true, which also resets customerDiscount to 100; with false the member
     * stays. clearLed false leaves the LED as it is. Client displays get a ClientDisplayEvent with
     * code 4 on the bus and through EventService.
     */
    public void clearSellingList(boolean holdCustomer, boolean clearLed) {
        Logger.debug("SellingMrg clearSellingList");

        initialized = false;
        fromTicket = false;
        isHangTicket = false;
        sellingData.products = new LinkedList<>();
        sellingData.resultPlus = new LinkedList<>();
        funProducts.clear();
        clearedProducts.clear();
        sellingData.removedProducts = new LinkedList<>();
        sellingData.productsByGroup = new LongSparseArray<>();
        hangReceipt = null;
        sellingData.paidAmount = ZERO;
        sellingData.amount = ZERO;
        sellingData.modeFlag = "0";
        pendingCustomerUid = 0L;
        pendingRemark = "";
        pendingFlag = false;
        currentPrices.clear();

        if (holdCustomer) {
            clearCustomerInfo();
            sellingData.customerDiscount = NumberUtils.HUNDRED;
        }

        currentProduct = null;
        sellingData.sdkRestaurantTables = null;
        sellingData.roundingAdjust = ZERO;
        sellingData.appliedMoneyFromCustomerPoint = ZERO;
        pendingProduct = null;
        selectedPosition = -1;
        sellingData.usePointEx = 0;
        sellingData.usePassProductOption = 0;
        sellingData.pointMode = 0;
        sellingData.passProductAmount = ZERO;
        sellingData.payPoint = ZERO;
        sellingData.promotionCoupons = null;
        sellingData.entireDiscount = NumberUtils.HUNDRED;
        sellingData.promotionCombos = null;
        sellingData.modeFlag = "0";
        sellingData.remark = null;
        sellTicketUid = 0;
        ticketPayments = new ArrayList<>(2);
        sellingData.customerNote = null;
        groupProducts.clear();
        sellingData.expectPromotions.clear();
        sellingData.expectedRule = new ExpectedMatchingRule();
        sellingData.cnt = 0;
        sellingData.guider = null;

        clearDiscountState();
        sellingData.expectedCustomerPassProductUids.clear();
        sellingData.selfServiceOrder = null;
        sellingData.entirePrice = null;
        hangReceipts = null;
        lockedFlag = false;
        sellingData.shoppingCard = null;
        clearDiscountResult();
        warningMessages.clear();

        if (clearLed) {
            LedHelper.sendLedData("cls", null, null);
        }

        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(clientDisplayEvent);
        EventService.post(clientDisplayEvent);
    }

    /**
     * Resets the payment figures derived from a discount result; extraFee becomes zero while the
     * others become null.
     */
    public void clearDiscountResult() {
        sellingData.totalAmount = null;
        sellingData.changeAmount = null;
        sellingData.deposit = null;
        sellingData.extraFee = BigDecimal.ZERO;
        sellingData.currentProduct = null;
    }

    /**
     * Drops the member and everything loaded for them, and resets the point and pass-product
     * options to 0.
     */
    public void clearCustomerInfo() {
        sellingData.loginMember = null;
        sellingData.passProducts = null;
        sellingData.sdkShoppingCards = null;
        sellingData.customerCoupons = null;
        sellingData.promotionCoupons = null;
        sellingData.customerTagMappings = null;
        sellingData.customerPets = null;
        sellingData.usePointEx = 0;
        sellingData.usePassProductOption = 0;
        sellingData.pointMode = 0;
    }

    /**
     * Clears lines and rows but keeps customer, discount and payment state; unlike
     * clearSellingData it also clears the expected pass-product uids and leaves customerDiscount
     * as it is. Both blank the LED and send event code 4.
     */
    public void clearSellingDataExceptDiscount() {
        sellingData.products = new LinkedList<>();
        sellingData.resultPlus = new LinkedList<>();
        funProducts.clear();
        sellingData.removedProducts = new LinkedList<>();
        sellingData.passProductAmount = ZERO;
        sellingData.expectedCustomerPassProductUids.clear();

        LedHelper.sendLedData("cls", null, null);
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(clientDisplayEvent);
        EventService.post(clientDisplayEvent);
    }

    /**
     * Clears lines and rows and resets customerDiscount to 100, keeping the member and the
     * expected pass-product uids.
     */
    public void clearSellingData() {
        sellingData.products = new LinkedList<>();
        sellingData.resultPlus = new LinkedList<>();
        funProducts.clear();
        sellingData.removedProducts = new LinkedList<>();
        sellingData.passProductAmount = ZERO;

        sellingData.customerDiscount = NumberUtils.HUNDRED;

        LedHelper.sendLedData("cls", null, null);
        ClientDisplayEvent clientDisplayEvent = new ClientDisplayEvent(4);
        BusProvider.getInstance().post(clientDisplayEvent);
        EventService.post(clientDisplayEvent);
    }

    /**
     * 搜索商品
     */
    public List<SdkProduct> searchProducts(String keyword, int firstResult) {
        // Searches with the sell mode of RamStatic.shared rather than this instance's sellMode,
        // passing firstResult through and 0 as the third argument.
        return ProductDb.getInstance().searchProductsDefault(keyword, firstResult, 0, RamStatic.shared.sellMode);
    }

    /**
     * Stores the current sale aside and empties the cart for restoreSellingState to bring back.
     * Priced rows from resultPlus are appended to savedProducts, member, point and card data are
     * copied, and the line and row lists are emptied in place. Calling it twice before restoring
     * appends the rows twice.
     */
    public void saveSellingState() {
        final List<Product> resultPlus = sellingData.resultPlus;
        if (resultPlus != null && resultPlus.size() > 0) {
            for (Product pt : resultPlus) {
                savedProducts.add(pt);
            }
        }

        savedCustomer = sellingData.loginMember;
        savedUseEx = sellingData.usePointEx;
        savedUsePassProductOption = sellingData.usePassProductOption;
        savedPointMoney = sellingData.roundingAdjust;
        savedUseFlag = sellingData.pointMode;
        savedShoppingCards = sellingData.sdkShoppingCards;

        sellingData.products.clear();
        sellingData.resultPlus.clear();

        shoppingCard = sellingData.shoppingCard;
    }


    /**
     * Brings back the stored sale: the saved priced rows become the cart lines, the member, point,
     * pass-product and card fields are restored, and the saved fields are cleared. Subscribers
     * first get a CaculateEvent with the restored lines, then a recalculation starts. Without an
     * earlier save the member, point money and cards become null and the point mode and options 0.
     */
    public void restoreSellingState() {
        sellingData.products.clear();
        sellingData.resultPlus.clear();
        if (savedProducts.size() > 0) {
            for (Product pt : savedProducts) {
                sellingData.products.add(pt);
            }
            savedProducts.clear();
        }

        sellingData.loginMember = savedCustomer;
        sellingData.usePointEx = savedUseEx;
        sellingData.usePassProductOption = savedUsePassProductOption;
        sellingData.roundingAdjust = savedPointMoney;
        sellingData.pointMode = savedUseFlag;
        sellingData.sdkShoppingCards = savedShoppingCards;
        savedPointMoney = ZERO;

        sellingData.shoppingCard = shoppingCard;
        savedProducts = new ArrayList<>();
        savedCustomer = null;
        savedPointMoney = null;
        savedShoppingCards = null;


        BusProvider.getInstance().post(new CaculateEvent(sellingData.products));

        refreshDiscount();
    }


    /**
     * Rebuilds a Product from a stored ticket item: quantity, amount, discount types and details,
     * tags, pass-product cost, old quantity, kitchen item uid, tax, service fee and package uid.
     * Returns null when the item has no SdkProduct. Products without a barcode take the item's
     * name when it has one.
     */
    public static final Product convertTicketItem(SdkTicketItem sdkTicketItem) {
        SdkProduct sdkProduct = sdkTicketItem.getSdkProduct();
        if (sdkProduct == null) {
            return null;
        }

        if (TextUtils.isEmpty(sdkProduct.getBarcode())) {
            if (!TextUtils.isEmpty(sdkTicketItem.getName())) {
                sdkProduct.setName(sdkTicketItem.getName());
            }
        }

        Product product = new Product(sdkProduct, sdkTicketItem.getQuantity());

        product.setAmount(sdkTicketItem.getTotalAmount());
        product.setSdkGuiders(sdkTicketItem.getSdkGuiders());

        List<String> discountTypeStrs = sdkTicketItem.getDiscountTypes();
        List<DiscountType> discountTypes = new ArrayList<>();
        if (discountTypeStrs != null && discountTypeStrs.size() > 0) {
            for (int i = 0; i < discountTypeStrs.size(); i++) {
                // Enum.valueOf throws IllegalArgumentException for a name that is not a
                // DiscountType, so stored names must match the enum.
                DiscountType discountType = DiscountType.valueOf(discountTypeStrs.get(i));
                if (discountType != null) {
                    discountTypes.add(discountType);
                }
            }
        }

        List<SdkDiscountDetail> discountDetails = sdkTicketItem.getDiscountDetails();
        if (ListUtil.isNotEmpty(discountDetails)) {
            product.setDiscountDetails(discountDetails);
        }

        product.setDiscountTypes(discountTypes);
        product.setPromotionDiscount(sdkTicketItem.getDiscount());

        product.setRemarks(sdkTicketItem.getRemarks());

        product.setTags(sdkTicketItem.getSdkProductAttributes());

        product.setSdkCustomerPassProductCost(sdkTicketItem.getSdkCustomerPassProductCost());

        product.setOldQty(sdkTicketItem.getOldQty());
        product.setHangItemUid(sdkTicketItem.getKitchenOrderItemUid());
        product.setTaxFee(sdkTicketItem.getTaxFee());
        product.setServiceFee(sdkTicketItem.getServiceFee());
        product.setPackageUid(sdkTicketItem.getPackageUid());


        // Guiders stored on the item win; otherwise sale guider uids are matched against
        // RamStatic.sdkGuiders and uids not found are skipped. With neither, the row keeps the
        // item's empty or null guider list.
        List<SdkGuider> sdkGuiders = sdkTicketItem.getSdkGuiders();
        if (ListUtil.isNotEmpty(sdkGuiders)) {
            product.setSdkGuiders(sdkGuiders);
        } else {
            List<SdkSaleGuider> sdkSaleGuiders = sdkTicketItem.getSdkSaleGuiders();
            if (ListUtil.isNotEmpty(sdkSaleGuiders)) {
                sdkGuiders = new ArrayList<>(sdkSaleGuiders.size());
                for (SdkSaleGuider sdkSaleGuider : sdkSaleGuiders) {
                    for (SdkGuider sdkGuider : RamStatic.sdkGuiders) {
                        if (sdkSaleGuider.getGuiderUid() == sdkGuider.getUid()) {
                            sdkGuiders.add(sdkGuider);
                            break;
                        }
                    }
                }
            }

            product.setSdkGuiders(sdkGuiders);
        }
        return product;
    }

    /**
     * printType 4 skips the receipt. With function mode 4 and category printing enabled, each item
     * goes to every printer listed in its category rows. A printer uid missing from
     * RamStatic.userPrinters gets nothing.
     */
    public static void printTicket(Ticket ticket, List<SdkTicketItem> sdkTicketItems, int printType) {
        final PrintService printService = PrintService.getInstance();
        if (printType != 4) {
            if (SettingsLoader.funMode == 4 && SettingsStore.isCategoryPrintEnabled()) {
                ProductDao sdkCateProductDao = ProductDao.getInstance();
                Map<Long, List<SdkTicketItem>> printerTicketItemsMap = new HashMap<>();
                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {

                    // Printers come from every category row of the product; an item under several
                    // rows that name the same printer is added to that printer's list once per
                    // mention.
                    List<SyncCate> sdkCateProducts = sdkCateProductDao.query("productUid=?", new String[]{"" + sdkTicketItem.getSdkProduct().getUid()});
                    if (sdkCateProducts.size() > 0) {
                        for (SyncCate sdkCateProduct : sdkCateProducts) {

                            String printerIds = sdkCateProduct.getPrinterUids();
                            if (printerIds == null || printerIds.equals("")) {
                                continue;
                            }

                            // Printer uids are stored as comma-separated numbers; Long.parseLong
                            // throws NumberFormatException on any other text, spaces included.
                            String[] ids = printerIds.split(",");
                            for (String id : ids) {
                                Long userPrinterUid = Long.parseLong(id);
                                List<SdkTicketItem> items = printerTicketItemsMap.get(userPrinterUid);
                                if (items == null) {
                                    items = new ArrayList<>(5);
                                }

                                items.add(sdkTicketItem);
                                printerTicketItemsMap.put(userPrinterUid, items);
                            }
                        }
                    }
                }

                for (Long userPrinterUid : printerTicketItemsMap.keySet()) {
                    List<SdkTicketItem> items = printerTicketItemsMap.get(userPrinterUid);
                    if (items == null || items.size() == 0) {
                        continue;
                    }

                    for (LocalUserPrinter userPrinter : RamStatic.userPrinters) {
                        if (userPrinter.getSyncUserPrinter().getUid() == userPrinterUid) {
                            printService.addPrintJob(new PrintTicketEvent(ticket, items, printType, null, userPrinter.getSyncUserPrinter().getName()));
                            break;
                        }
                    }
                }

            } else {
                // Without category printing, one receipt job carries all items.
                printService.addPrintJob(new PrintTicketEvent(ticket, sdkTicketItems, printType, null));
            }

        }


        // Kitchen printing runs for print types other than 0 and 5, and types 1, 3 and 6 need
        // isShowDiscount as well. Type 2 always qualifies; type 1 with isShowDiscount off does
        // not.
        if ((printType != 1 && printType != 6 && printType != 3 || SettingsLoader.isShowDiscount)
                && printType != 0 && printType != 5) {
            // A type 6 print of a hang receipt stops here, before the kitchen jobs and the printed
            // event.
            if (printType == 6 && ticket.getIsHangReceipt() == 1) {
                return;
            }

            int kitchenType;
            int labelType;
            // Print mode and label type per print type: 1 gives mode 1 and label -1, 3 gives mode
            // 8 and label 0, 6 gives mode 1 and one of two label codes chosen by whether the
            // ticket has a web order number, and any other type gives 0 and 0.
            if (printType == 1) {
                labelType = -1;
                kitchenType = 1;
            } else if (printType != 6) {
                if (printType == 3) {
                    labelType = 0;
                    kitchenType = 8;
                } else {
                    labelType = 0;
                    kitchenType = 0;
                }
            } else {
                labelType = !TextUtils.isEmpty(ticket.getSdkTicket().getWebOrderNo()) ? -164135 : -164134;
                kitchenType = 1;
            }

            // Without isUseNetKitchenPrinter, items flagged "y" in attribute2, 3 and 4 go to kitchen printers
            // 1, 2 and 3. Items with none of these flags are not sent anywhere.
            if (!SettingsLoader.isUseNetKitchenPrinter) {
                List<SdkTicketItem> orderPrintProducts = new ArrayList<>();
                List<SdkTicketItem> kitchenPrintProducts1 = new ArrayList<>();
                List<SdkTicketItem> kitchenPrintProducts2 = new ArrayList<>();
                List<SdkTicketItem> kitchenPrintProducts3 = new ArrayList<>();

                // Each item is checked against all three flags, so one item can reach up to three
                // kitchen printers but enters orderPrintProducts at most once.
                for (SdkTicketItem pt : sdkTicketItems) {
                    boolean isThisProductAdd = false;//这样就不会把同一个商品加到不同的打印机中去
                    String att2 = pt.getSdkProduct().getAttribute2();
                    if (att2 != null && att2.equalsIgnoreCase("y")) {
                        kitchenPrintProducts1.add(pt);
                        orderPrintProducts.add(pt);
                        isThisProductAdd = true;
                    }

                    String att3 = pt.getSdkProduct().getAttribute3();
                    if (att3 != null && att3.equalsIgnoreCase("y")) {
                        kitchenPrintProducts2.add(pt);

                        if (!isThisProductAdd) {
                            orderPrintProducts.add(pt);
                            isThisProductAdd = true;
                        }
                    }

                    String att4 = pt.getSdkProduct().getAttribute4();
                    if (att4 != null && att4.equalsIgnoreCase("y")) {
                        kitchenPrintProducts3.add(pt);

                        if (!isThisProductAdd) {
                            orderPrintProducts.add(pt);
                            isThisProductAdd = true;
                        }
                    }
                }

                // Two probe tasks, one per job kind, start at index 1; a kitchen order and a
                // kitchen ticket are each sent only when hasPrinter answers yes for that kind, so
                // both can print the same items.
                DelayedTask kitchenOrderTask = new DelayedTask(KitchenTicketTask.class, 1L);
                DelayedTask kitchenOrder = new DelayedTask(KitchenOrder.class, 1L);

                if (kitchenPrintProducts1.size() > 0) {
                    if (printService.hasPrinter(kitchenOrder)) {
                        CheckoutHelper.printKitchenOrder(ticket, null, kitchenPrintProducts1, 1L, labelType, null, null);
                    }
                    if (printService.hasPrinter(kitchenOrderTask)) {
                        KitchenTicketTask kitchenTask = new KitchenTicketTask(ticket, kitchenPrintProducts1, 1L, true);
                        kitchenTask.setPrintMode(kitchenType);
                        printService.addIndexedPrintJob(kitchenTask, 1L);
                    }
                }

                if (kitchenPrintProducts2.size() > 0) {
                    // One DelayedTask pair is reused. Setting its index before each check makes
                    // hasPrinter answer for that printer.
                    kitchenOrderTask.setIndex(2L);
                    kitchenOrder.setIndex(2L);

                    if (printService.hasPrinter(kitchenOrder)) {
                        CheckoutHelper.printKitchenOrder(ticket, null, kitchenPrintProducts2, 2L, labelType, null, null);
                    }
                    if (printService.hasPrinter(kitchenOrderTask)) {
                        KitchenTicketTask kitchenTask = new KitchenTicketTask(ticket, kitchenPrintProducts2, 2L, true);
                        kitchenTask.setPrintMode(kitchenType);
                        printService.addIndexedPrintJob(kitchenTask, 2L);
                    }
                }

                if (kitchenPrintProducts3.size() > 0) {
                    kitchenOrderTask.setIndex(3L);
                    kitchenOrder.setIndex(3L);

                    if (printService.hasPrinter(kitchenOrder)) {
                        CheckoutHelper.printKitchenOrder(ticket, null, kitchenPrintProducts3, 3L, labelType, null, null);
                    }
                    if (printService.hasPrinter(kitchenOrderTask)) {
                        KitchenTicketTask kitchenTask = new KitchenTicketTask(ticket, kitchenPrintProducts3, 3L, true);
                        kitchenTask.setPrintMode(kitchenType);
                        printService.addIndexedPrintJob(kitchenTask, 3L);
                    }
                }

                // Index 0 receives the items flagged for any of the three printers, each once.
                if (orderPrintProducts.size() > 0) {
                    kitchenOrderTask.setIndex(0L);
                    kitchenOrder.setIndex(0L);

                    if (printService.hasPrinter(kitchenOrder)) {
                        CheckoutHelper.printKitchenOrder(ticket, null, orderPrintProducts, 0L, labelType, null, null);
                    }
                    if (printService.hasPrinter(kitchenOrderTask)) {
                        KitchenTicketTask kitchenTask = new KitchenTicketTask(ticket, orderPrintProducts, 0L, true);
                        kitchenTask.setPrintMode(kitchenType);
                        printService.addIndexedPrintJob(kitchenTask, 0L);
                    }
                }

            } else {
                // With isUseNetKitchenPrinter, items follow the printer list of their category. Device type 0
                // gets a kitchen ticket; other devices get a kitchen order.
                ProductDao sdkCateProductDao = ProductDao.getInstance();
                Map<Long, List<SdkTicketItem>> printerTicketItemsMap = new HashMap<>();
                // Same grouping as the receipt path: items collect per printer uid from the
                // printer lists of their category rows.
                for (SdkTicketItem sdkTicketItem : sdkTicketItems) {

                    List<SyncCate> sdkCateProducts = sdkCateProductDao.query("productUid=?", new String[]{"" + sdkTicketItem.getSdkProduct().getUid()});
                    if (sdkCateProducts.size() > 0) {
                        for (SyncCate sdkCateProduct : sdkCateProducts) {

                            String printerIds = sdkCateProduct.getPrinterUids();
                            if (printerIds == null || printerIds.equals("")) {
                                continue;
                            }

                            String[] ids = printerIds.split(",");
                            for (String id : ids) {
                                Long userPrinterUid = Long.parseLong(id);
                                List<SdkTicketItem> items = printerTicketItemsMap.get(userPrinterUid);
                                if (items == null) {
                                    items = new ArrayList<>(5);
                                }

                                items.add(sdkTicketItem);
                                printerTicketItemsMap.put(userPrinterUid, items);
                            }
                        }
                    }
                }

                for (Long userPrinterUid : printerTicketItemsMap.keySet()) {
                    List<SdkTicketItem> items = printerTicketItemsMap.get(userPrinterUid);
                    if (items == null || items.size() == 0) {
                        continue;
                    }

                    // A printer uid with no entry in RamStatic.userPrinters gets nothing; matched
                    // entries use their own uid as the job index.
                    for (LocalUserPrinter userPrinter : RamStatic.userPrinters) {
                        long uid = userPrinter.getSyncUserPrinter().getUid();
                        if (uid == userPrinterUid) {
                            if (userPrinter.getDeviceType() == 0) {
                                KitchenTicketTask kitchenTask = new KitchenTicketTask(ticket, items, userPrinterUid, true);
                                kitchenTask.setPrintMode(kitchenType);
                                printService.addIndexedPrintJob(kitchenTask, userPrinterUid);
                            } else {
                                CheckoutHelper.printKitchenOrder(ticket, null, items, uid, labelType, null, null);
                            }

                            break;
                        }
                    }
                }

            }

            // After the kitchen jobs, every item is converted back to a Product for a
            // TicketPrintedEvent at index 0 in the same print mode, and RamStatic is told the
            // ticket was printed.
            List<Product> printProducts = new ArrayList<>(sdkTicketItems.size());
            for (SdkTicketItem sti : sdkTicketItems) {
                Product product = convertTicketItem(sti);
                printProducts.add(product);

            }
            TicketPrintedEvent ticketPrintedEvent = new TicketPrintedEvent(ticket, printProducts, 0L);
            ticketPrintedEvent.setPrintMode(kitchenType);
            printService.addPrintJob(ticketPrintedEvent);

            RamStatic.notifyPrinted(ticket, printProducts, kitchenType);
            return;
        }
    }


    /**
     * Replaces the cart with lines rebuilt from a stored ticket, sets the member when the ticket's
     * customer uid is non-zero (otherwise the current member stays), marks the sale as loaded from
     * a ticket and whether it is a hang receipt, copies guider and warehouse fields in stock-flow
     * mode, and recalculates. Unlike convertTicketItem, tax, service fee, pass-product cost and
     * package uid are not copied.
     */
    public void loadTicket(Ticket ticket, List<SdkTicketItem> sdkTicketItems) {
        List<Product> products = new LinkedList<>();
        for (SdkTicketItem sticketItem : sdkTicketItems) {
            Product product = new Product(sticketItem.getSdkProduct(), sticketItem.getQuantity());
            product.setAmount(sticketItem.getTotalAmount());

            List<String> discountTypeStrs = sticketItem.getDiscountTypes();
            List<DiscountType> discountTypes = new ArrayList<>();
            if (discountTypeStrs != null && discountTypeStrs.size() > 0) {
                for (String discountTypeStr : discountTypeStrs) {
                    DiscountType discountType = DiscountType.valueOf(discountTypeStr);
                    if (discountType != null) {
                        discountTypes.add(discountType);
                    }
                }
            }
            product.setDiscountTypes(discountTypes);
            product.setPromotionDiscount(sticketItem.getDiscount());
            product.setRemarks(sticketItem.getRemarks());
            product.setSdkGuiders(sticketItem.getSdkGuiders());

            product.setTags(sticketItem.getSdkProductAttributes());
            product.setDisableMergeAndSplit(sticketItem.getDisableMergeAndSplit());
            product.setPromotionPassProductUid(sticketItem.getPromotionPassProductUid());


            products.add(product);
        }

        sellingData.products = products;

        SdkCustomer sdkCustomer = ticket.getSdkTicket().getSdkCustomer();
        if (sdkCustomer != null && sdkCustomer.getUid() != 0) {
            sellingData.loginMember = sdkCustomer;
        }

        fromTicket = true;
        if (ticket.getIsHangReceipt() == 1) {
            isHangTicket = true;
        } else {
            isHangTicket = false;
        }

        if (RamStatic.isStockFlowMode()) {
            sellingData.guider = ticket.getSdkGuider();
            sellingData.stockFlowType = ticket.getStockFlowType();
            sellingData.warehouseUserId = ticket.getWarehouseUserId();
            sellingData.warehouseUserName = ticket.getWarehouseUserName();
        }

        recalculateDiscount();
    }


    /**
     * Reverses a ticket once: a ticket already marked reversed is left alone, and the mark is set
     * before any other step. Stock is restored through ProductCacheUtil, the cashier's receipt
     * totals are saved, the reversing cashier, time and sent state are written to the ticket, and
     * pass-product uses are given back or taken away.
     */
    public void reverseTicket(Ticket ticket, List<SdkTicketItem> sdkTicketItems) {
        if (ticket.getSdkTicket().getReversed() == 1) {
            return;
        }

        ticket.getSdkTicket().setReversed(1);

        Logger.debug("DDDDDD sdkTicketItems.size = " + sdkTicketItems.size());

        ProductCacheUtil.reverseStock(sdkTicketItems, ticket.getSdkTicket().getRefund() == 1);

        List<SdkTicketPayment> payments = ticket.getSdkTicketpayments();
        BigDecimal paidAmount = ZERO;
        // Payments under two fixed payment method names are left out of the paid amount; every
        // other method is added.
        for (SdkTicketPayment payment : payments) {
            String payMethod = payment.getPayMethod();
            if (!payMethod.equals("\u6b21\u5361") && !payMethod.equals("\u8d4a\u8d26")) {
                paidAmount = paidAmount.add(payment.getAmount());

            }
        }
        SdkTicket sdkTicket = ticket.getSdkTicket();

        RamStatic.cashierData.saveReceiptData(true, sdkTicket.getRefund() == 1, paidAmount, payments,
                sdkTicket.getWebOrderNo(), sdkTicket.getTaxFee(), sdkTicket.getServiceFee(), TicketSession.buildPromotionPassDataFromItems(sdkTicketItems));

        Logger.debug("DDDDDD uuuu selectedOrder.getSentState() = " + ticket.getSentState());


        ticket.setReverCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
        ticket.setReverTime(DateUtils.getDateTimeString());
        // A ticket with sent state 0 becomes 5; any other state becomes 1.
        ticket.setSentState(ticket.getSentState() == 0 ? 5 : 1);
        TicketDao.getInstance().update(ticket);


        // Only for a customer with a non-zero uid, and only items with a pass-product discount
        // type: a sale gives the item's quantity back to the pass, a refund takes it away, so 3
        // available with a sale item of 2 becomes 5. Quantities are cut to int, and a pass whose
        // available times are null is left unchanged.
        SdkCustomer reverseCustomer = ticket.getSdkTicket().getSdkCustomer();
        if (reverseCustomer != null && reverseCustomer.getUid() != 0) {
            CustomerPassProductDao customerPassProductDao = CustomerPassProductDao.getInstance();
            for (SdkTicketItem sdkTicketItem : sdkTicketItems) {

                List<String> discountTypes = sdkTicketItem.getDiscountTypes();
                if (discountTypes != null && discountTypes.contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT.name())) {
                    List<SyncCustomerPassProduct> syncCustomerPassProducts = customerPassProductDao.query("uid=?", new String[]{"" + sdkTicketItem.getSdkCustomerPassProductCost().getUid()});
                    if (syncCustomerPassProducts.size() > 0) {
                        SyncCustomerPassProduct syncCustomerPassProduct = syncCustomerPassProducts.get(0);
                        Integer availableTimes = syncCustomerPassProduct.getAvailableTimes();
                        if (availableTimes != null) {
                            if (ticket.getSdkTicket().getRefund() == 0) {
                                syncCustomerPassProduct.setAvailableTimes(availableTimes + sdkTicketItem.getQuantity().intValue());
                            } else {
                                syncCustomerPassProduct.setAvailableTimes(availableTimes - sdkTicketItem.getQuantity().intValue());
                            }
                            customerPassProductDao.update(syncCustomerPassProduct);
                        }
                    }
                }
            }
        }

    }

    /**
     * Builds the spec text shown under a product name. Attribute1 and attribute2 make up the spec
     * unless they are just "y" or "n"; the art-number label followed by attribute5, or attribute4
     * when attribute5 is empty, is added when needArt is set or the flag is on. With the flag on
     * the spec text wins over attribute6; with it off attribute6 wins. Red, L and attribute6 500g
     * with the flag off give "500g"; with it on, "Red,L" and the art part if any.
     */
    public static String getProductAttributeText(SdkProduct sdkProduct, boolean needArt) {

        // && binds tighter than ||, so the flag is on for scale device 2, or when units are shown
        // and art numbers are shown.
        int showProductFlag = SettingsLoader.scaleDeviceId == 2 || SettingsLoader.isShowUnit && RamStatic.isArtNoShown() ? 1 : 0;


        String scaleSpec = sdkProduct.getAttribute6();
        String firstSpec = sdkProduct.getAttribute1();
        String secondSpec = sdkProduct.getAttribute2();

        if (firstSpec != null && (firstSpec.equalsIgnoreCase("y") || firstSpec.equalsIgnoreCase("n"))) {
            firstSpec = null;
        }

        if (secondSpec != null && (secondSpec.equalsIgnoreCase("y") || secondSpec.equalsIgnoreCase("n"))) {
            secondSpec = null;
        }


        String artNo = sdkProduct.getAttribute4();
        String barcode = sdkProduct.getAttribute5();

        StringBuilder item = new StringBuilder();


        if (!StringUtils.isNullOrEmpty(firstSpec) || !StringUtils.isNullOrEmpty(secondSpec) || !TextUtils.isEmpty(artNo) || !TextUtils.isEmpty(barcode)) {
            boolean hasSpec = false;
            if (!StringUtils.isNullOrEmpty(firstSpec)) {
                item.append(firstSpec);
                hasSpec = true;
            }

            // hasSpec follows only the first spec, so the comma is added only when both specs are
            // present.
            if (!StringUtils.isNullOrEmpty(secondSpec)) {
                if (hasSpec) {
                    item.append(",");
                }
                item.append(secondSpec);
            }

            if (showProductFlag == 1 || needArt) {
                if (!TextUtils.isEmpty(barcode) || !TextUtils.isEmpty(artNo)) {
                    if (item.length() > 0) {
                        item.append(",");
                        item.append(RequestQueue.getInstance().getString(R.string.art_no));
                        item.append(": ");
                    } else {
                        item.append(RequestQueue.getInstance().getString(R.string.art_no));
                        item.append(": ");
                    }
                    if (!TextUtils.isEmpty(barcode)) {
                        item.append(barcode);
                    } else {
                        item.append(artNo);
                    }
                }
            }
        }

        if (showProductFlag == 1) {
            if (item.length() > 0) {
                return item.toString();
            } else if (!StringUtils.isNullOrEmpty(scaleSpec)) {
                return scaleSpec;
            }
        } else {
            if (!StringUtils.isNullOrEmpty(scaleSpec)) {
                return scaleSpec;
            } else if (item.length() > 0) {
                return item.toString();
            }
        }

        // With nothing to show the result is an empty string, never null.
        return "";
    }

    public static String getProductAttributeTextSimple(SdkProduct sdkProduct) {

        return getProductAttributeText(sdkProduct, false);
    }


    /**
     * Product name followed, when showAttributes is set, by "(attribute6)" if present, else by
     * "(a1,a2)" with "y" and "n" values left out. Tea with attribute1 Large and attribute2 y gives
     * "Tea(Large)".
     */
    public static String getProductDisplayName(SdkProduct sdkProduct, boolean showAttributes) {
        StringBuilder productName = new StringBuilder(16);
        productName.append(sdkProduct.getName());

        if (showAttributes) {

            String attribute6 = sdkProduct.getAttribute6();
            if (!StringUtils.isNullOrEmpty(attribute6)) {
                productName.append("(");
                productName.append(attribute6);
                productName.append(")");
            } else {
                String attribute1 = sdkProduct.getAttribute1();
                String attribute2 = sdkProduct.getAttribute2();

                if (attribute1 != null && (attribute1.equalsIgnoreCase("y") || attribute1.equalsIgnoreCase("n"))) {
                    attribute1 = null;
                }

                if (attribute2 != null && (attribute2.equalsIgnoreCase("y") || attribute2.equalsIgnoreCase("n"))) {
                    attribute2 = null;
                }

                if (!StringUtils.isNullOrEmpty(attribute1) || !StringUtils.isNullOrEmpty(attribute2)) {
                    productName.append("(");
                    boolean hasAttribute = false;
                    if (!StringUtils.isNullOrEmpty(attribute1)) {
                        productName.append(attribute1);
                        hasAttribute = true;
                    }

                    if (!StringUtils.isNullOrEmpty(attribute2)) {
                        if (hasAttribute) {
                            productName.append(",");
                        }

                        productName.append(attribute2);
                    }

                    productName.append(")");
                }
            }
        }

        return productName.toString();
    }

    /**
     * Turns the engine's discount groups into rows against the cart lines in fullArray. Groups
     * with no promotion rule, or with a rule but no type from GroupProduct.supportDiscountTypes,
     * give one single row per basket item, merged or split according to isShowTicketCode, with
     * group quantity 1. A rule with a supported type gives one combo row whose sub products use
     * merged items and the group quantity. Items that convertBasketItem cannot match are skipped.
     */
    public static CopyOnWriteArrayList<GroupProduct> buildGroupProducts(BasketDiscountCalculator calculator, List<Product> fullArray) {
        Logger.debug("AppConfig.shoppingCarCombined = " + SettingsLoader.isShowTicketCode);
        List<BasketItemDiscountGroup> groups = calculator.getBasketItemDiscountGroupsList();
        CopyOnWriteArrayList<GroupProduct> groupProducts = new CopyOnWriteArrayList<>();
        for (BasketItemDiscountGroup group : groups) {
            Long promotionRuleUid = group.getPromotionRuleUid();
            if (promotionRuleUid == null || promotionRuleUid == 0) {
                List<BasketItemDiscount> discounts = group.getBasketItemDiscounts(SettingsLoader.isShowTicketCode ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT);

                for (BasketItemDiscount itemDiscount : discounts) {
                    List<BasketItem> basketItems = itemDiscount.getBasketItems();
                    for (BasketItem basketItem : basketItems) {
                        Product product = convertBasketItem(itemDiscount, basketItem, fullArray, BigDecimal.ONE);
                        if (product != null) {
                            Logger.debug("product = " + product.getSdkProduct().getName() + ", qty = " + basketItem.getQuantity());
                            GroupProduct ge = new GroupProduct();
                            ge.setMainProduct(product);
                            groupProducts.add(ge);
                        }
                    }
                }
            } else {
                String disountType = null;
                List<BasketItemDiscount> itemDiscounts = group.getBasketItemDiscounts(SettingsLoader.isShowTicketCode ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT);
                BasketItemDiscount itemDiscount = itemDiscounts.get(0);
                List<DiscountComposite> discountComposites = itemDiscount.getDiscountComposites();
                List<SdkPromotionComboGroup> sdkPromotionComboGroups = null;
                // Only the first item discount's composites are looked at. The break leaves only
                // the inner loop, so when several supported types appear, the one latest in
                // supportDiscountTypes order wins, and its rule uid picks the combo groups.
                for (String discountTypeName : GroupProduct.supportDiscountTypes) {
                    for (DiscountComposite discountComposite : discountComposites) {
                        if (discountTypeName.equals(discountComposite.getDiscountType().name())) {
                            sdkPromotionComboGroups = PromotionComboGroupManager.getInstance().query("promotionRuleUid=?", new String[]{discountComposite.getPromotionRuleUid() + ""});
                            disountType = discountTypeName;
                            break;
                        }
                    }
                }

                if (disountType != null) {

                    GroupProduct groupProduct = new GroupProduct();

                    // The first combo group found for the rule names the row.
                    SdkPromotionComboGroup sdkPromotionComboGroup = sdkPromotionComboGroups.get(0);

                    groupProduct.setGroupUid(sdkPromotionComboGroup.getUid());
                    groupProduct.setGroupName(sdkPromotionComboGroup.getComboName());
                    groupProduct.setPromotionComboGroup(sdkPromotionComboGroup);

                    groupProduct.setGroupType(disountType);
                    groupProduct.setGroupQty(group.getQuantity());
                    groupProduct.setGroupSubtotal(group.getTotalMoney(null));

                    List<BasketItemDiscount> basketItemDiscounts = group.getBasketItemDiscounts(BasketItemDiscountMergeType.MERGE);
                    List<Product> subProducts = new ArrayList<>(basketItemDiscounts.size());

                    // Tag extras are summed over sub products as tag value × quantity so the
                    // original price leaves them out: subtotal 30 with a sub of quantity 2 and a
                    // tag of 1.50 gives 27.
                    BigDecimal groupTagTotalAmount = BigDecimal.ZERO;
                    for (BasketItemDiscount basketItemDiscount : basketItemDiscounts) {

                        for (BasketItem basketItem : basketItemDiscount.getBasketItems()) {
                            Product subProduct = convertBasketItem(basketItemDiscount, basketItem, fullArray, group.getQuantity());

                            if (subProduct != null) {
                                subProducts.add(subProduct);

                                List<SdkProductAttribute> tags = subProduct.getTags();
                                if (ListUtil.isNotEmpty(tags)) {
                                    for (SdkProductAttribute tag : tags) {
                                        BigDecimal attrVal = NumberUtils.parseOrZero(tag.getAttributeValue());

                                        if (attrVal.compareTo(BigDecimal.ZERO) != 0) {
                                            groupTagTotalAmount = groupTagTotalAmount.add(attrVal.multiply(subProduct.getQty()));
                                        }
                                    }
                                }
                            }
                        }

                        Logger.debug("subProducts = " + subProducts.size());
                        groupProduct.setGroupProducts(subProducts);
                    }

                    groupProduct.setGroupOriginalPrice(groupProduct.getGroupSubtotal().subtract(groupTagTotalAmount));

                    groupProducts.add(groupProduct);
                } else {
                    List<BasketItemDiscount> discounts = group.getBasketItemDiscounts(SettingsLoader.isShowTicketCode ? BasketItemDiscountMergeType.MERGE : BasketItemDiscountMergeType.SPLIT);

                    for (BasketItemDiscount itemDiscount1 : discounts) {
                        List<BasketItem> basketItems = itemDiscount1.getBasketItems();
                        for (BasketItem basketItem : basketItems) {

                            Product product = convertBasketItem(itemDiscount1, basketItem, fullArray, BigDecimal.ONE);
                            if (product != null) {
                                GroupProduct ge = new GroupProduct();
                                ge.setMainProduct(product);
                                groupProducts.add(ge);
                            }
                        }
                    }
                }
            }
        }

        return groupProducts;
    }

    /**
     * Builds RamStatic.categoryOptions and the child map RamStatic.subCategoryOptions. Combos are
     * shown in sell modes below 3 and in mode 6, and all categories are included then or when
     * stock limit is on. Categories are pruned only for two specific company settings: the combo
     * entry goes when there are no combo groups, the pass-product entry always goes, and other
     * roots are probed by loading their products.
     */
    public void loadCategories() {
        Logger.debug("loadCategory");

        boolean showCombo = RamStatic.shared.sellMode < 3 || RamStatic.shared.sellMode == 6;
        boolean showAll = RamStatic.shared.stockLimitEnabled || showCombo;
        RamStatic.categoryOptions = loadCategoryOptions(showCombo, showAll);

        RamStatic.subCategoryOptions.clear();

        Iterator<SdkCategoryOption> cateIterator = RamStatic.categoryOptions.iterator();

        while (cateIterator.hasNext()) {
            SdkCategoryOption categoryOption = cateIterator.next();
            loadSubCategories(categoryOption, showCombo);

            // Children are looked up after loadSubCategories has stored them under the root's
            // category uid.
            List<SdkCategoryOption> childrenCategories = RamStatic.subCategoryOptions.get(categoryOption.getCategoryUid());
            if (SettingsLoader.company.equalsIgnoreCase("elc")
                    || SettingsLoader.company.equalsIgnoreCase("tyro")) {
                if (categoryOption.getSdkCategory().getUid() == -998L) {
                    if (comboGroups.size() == 0) {
                        cateIterator.remove();
                    }
                } else if (categoryOption.getSdkCategory().getUid() == -997L) {
                    cateIterator.remove();
                } else {
                    // A root with products stays; first-level children without products are
                    // dropped from both the list and the map, and a root with children is removed
                    // when neither it nor any child has products. A root with neither children nor
                    // products is removed. Deeper levels are not probed, and
                    // RamStatic.showProducts ends up holding the last category probed.
                    RamStatic.shared.loadCategoryProducts(categoryOption, RamStatic.shared.sellMode);
                    boolean result = RamStatic.showProducts.size() > 0;

                    if (!ListUtil.isEmpty(childrenCategories) || result) {
                        if (ListUtil.isNotEmpty(childrenCategories)) {
                            Iterator<SdkCategoryOption> subCateIterator = childrenCategories.iterator();
                            while (subCateIterator.hasNext()) {
                                SdkCategoryOption subCateOption = subCateIterator.next();
                                RamStatic.shared.loadCategoryProducts(subCateOption, RamStatic.shared.sellMode);
                                boolean subResult = RamStatic.showProducts.size() > 0;

                                if (subResult) {
                                    result = true;
                                } else {
                                    subCateIterator.remove();
                                    RamStatic.subCategoryOptions.remove(subCateOption.getCategoryUid());
                                }
                            }

                            if (!result) {
                                cateIterator.remove();
                                RamStatic.subCategoryOptions.remove(categoryOption.getCategoryUid());
                            }
                        }
                    } else {
                        cateIterator.remove();
                    }
                }
            }
        }
    }

    /**
     * Depth-first: stores each non-empty child list under its parent's category uid, links each
     * child to its parent and recurses. showCombo is passed as the second argument of
     * queryChildOptions.
     */
    private void loadSubCategories(SdkCategoryOption categoryOption, boolean showCombo) {
        List<SdkCategoryOption> subCateList = CategoryDao.getInstance().queryChildOptions(categoryOption.getCategoryUid(), showCombo);
        if (subCateList.size() > 0) {
            RamStatic.subCategoryOptions.put(categoryOption.getCategoryUid(), subCateList);
        } else {
            return;
        }


        for (SdkCategoryOption subCategoryOption : subCateList) {
            subCategoryOption.setParentCategoryOption(categoryOption);
            loadSubCategories(subCategoryOption, showCombo);
        }
    }

    // 获取收银结账页面的推荐商品
    public List<Product> getRecommendProducts() {

        // Finds products to suggest at checkout from the recommendation rules. The cart's single
        // rows give product uids and distinct category uids, combo rows being skipped; tag uids
        // come from the tag mappings of those products; each rule with criteria is tried by
        // product, category and tag checks. Found products already in the cart are left out, and
        // each remaining one becomes a tile of quantity 1.
        mainProductUids.clear();
        categoryUids.clear();
        recommendProducts.clear();
        recommendRules.clear();
        productTagUids.clear();
        recommendRules = RecommendationRuleDao.getInstance().query(null, null);

        List<Product> result = new ArrayList<>();

        if (ListUtil.isEmpty(recommendRules)) {
            return result;
        }

        //获取购物车中所有商品的UID和商品所在分类的UID
        int size = groupProducts.size();
        for (int i = 0; i < size; i++) {
            if (groupProducts.get(i) != null && groupProducts.get(i).getMainProduct() != null) {
                SdkProduct sdkProduct = groupProducts.get(i).getMainProduct().getSdkProduct();
                mainProductUids.add(sdkProduct.getUid());

                long productCategoryUid = sdkProduct.getCategoryUid();
                if (!categoryUids.contains(productCategoryUid)) {
                    categoryUids.add(productCategoryUid);
                }
            }
        }


        //获取购物车中商品所有的标签
        if (mainProductUids != null && mainProductUids.size() > 0) {
            for (int i = 0; i < mainProductUids.size(); i++) {
                List<SdkProductTagMapping> tagMappings = ProductTagMappingDao.getInstance().query("productUid=?", new String[]{"" + mainProductUids.get(i)});
                for (SdkProductTagMapping tagMapping : tagMappings) {
                    productTagUids.add(tagMapping.getProductTagUid());
                }
            }
        }

        //添加购物车中的商品所关联的推荐商品
        if (recommendRules != null && recommendRules.size() > 0) {
            for (int i = 0; i < recommendRules.size(); i++) {
                SdkRecommenDationRule sdkRecommenDationRule = recommendRules.get(i);
                long ruleUid = sdkRecommenDationRule.getUid();
                List<SdkRecommenDationCriteria> dationCriterias = RecommendationCriteriaDao.getInstance().query("ruleUid=?", new String[]{"" + ruleUid});

                if (dationCriterias == null || dationCriterias.size() <= 0) {
                    continue;
                }

                //买了A商品同时也买了B商品
                applyProductRule(dationCriterias);

                applyCategoryRule(dationCriterias);

                applyProductTagRule(dationCriterias);

            }
        }

        //添加商品
        if (recommendProducts != null && recommendProducts.size() > 0) {
            for (SdkProduct sdkProduct : recommendProducts) {
                if (mainProductUids.contains(sdkProduct.getUid())) {
                    continue;
                }
                Product wrappedProduct = new Product(sdkProduct, BigDecimal.ONE);
                BigDecimal price = sdkProduct.getSellPrice();
                wrappedProduct.setShowMinPrice(price);
                wrappedProduct.setShowMaxPrice(price);
                wrappedProduct.setShowBarcode(sdkProduct.getBarcode());
                wrappedProduct.setHasMore(false);
                result.add(wrappedProduct);
            }
        }

        return result;
    }

    /**
     * A criterion of include type 2 on productTag adds the rule's products when no cart product
     * has that tag; several such criteria add the same products, which addRecommendRuleProducts
     * keeps once.
     */
    private void applyProductTagRule(List<SdkRecommenDationCriteria> dationCriterias) {

        for (int i = 0; i < dationCriterias.size(); i++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = dationCriterias.get(i);
            int includeType = sdkRecommenDationCriteria.getIncludeType();
            String entityType = sdkRecommenDationCriteria.getEntityType();
            long entityKey = sdkRecommenDationCriteria.getEntityKey();
            long ruleUid = sdkRecommenDationCriteria.getRuleUid();

            if (includeType == 2 && "productTag".equalsIgnoreCase(entityType)) {
                if (!productTagUids.contains(entityKey)) {
                    //shopping cart did't have tag
                    addRecommendRuleProducts(ruleUid);
                }
            }
        }

    }

    /**
     * Same as applyProductTagRule for include type 2 on category: the rule fires when no cart
     * product is in that category.
     */
    private void applyCategoryRule(List<SdkRecommenDationCriteria> dationCriterias) {
        for (int i = 0; i < dationCriterias.size(); i++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = dationCriterias.get(i);
            int includeType = sdkRecommenDationCriteria.getIncludeType();
            String entityType = sdkRecommenDationCriteria.getEntityType();
            long entityKey = sdkRecommenDationCriteria.getEntityKey();
            long ruleUid = sdkRecommenDationCriteria.getRuleUid();

            if (includeType == 2 && "category".equalsIgnoreCase(entityType)) {
                if (!categoryUids.contains(entityKey)) {
                    //shopping cart did't have category
                    addRecommendRuleProducts(ruleUid);
                }
            }
        }
    }

    /**
     * Criteria of include type 1 name products that must all be in the cart, and the rule fires
     * only then: criteria A and B with only A in the cart add nothing. The rule uid is taken from
     * the last type 1 criterion, and entity type is not checked here.
     */
    private void applyProductRule(List<SdkRecommenDationCriteria> dationCriterias) {

        List<Long> criteriaProductUids = new ArrayList<>();
        long ruleUid = 0;
        for (int i = 0; i < dationCriterias.size(); i++) {
            SdkRecommenDationCriteria sdkRecommenDationCriteria = dationCriterias.get(i);
            if (sdkRecommenDationCriteria.getIncludeType() == 1) {
                criteriaProductUids.add(sdkRecommenDationCriteria.getEntityKey());
                ruleUid = sdkRecommenDationCriteria.getRuleUid();
            }
        }
        if (criteriaProductUids != null && criteriaProductUids.size() > 0) {
            boolean hasAll = true;
            for (int j = 0; j < criteriaProductUids.size(); j++) {
                if (!mainProductUids.contains(criteriaProductUids.get(j))) {
                    hasAll = false;
                }
            }

            if (hasAll) {
                addRecommendRuleProducts(ruleUid);
            }
        }
    }

    /**
     * Loads the rule's products that are enabled and adds each one once, by SdkProduct.equals.
     */
    private void addRecommendRuleProducts(long ruleUid) {
        List<SdkRecommenDationProduct> sdkRecommenDationProducts = RecommendationProductDao.getInstance().query("ruleUid=?", new String[]{"" + ruleUid});
        if (sdkRecommenDationProducts != null && sdkRecommenDationProducts.size() > 0) {
            for (SdkRecommenDationProduct sdkRecommenDationProduct : sdkRecommenDationProducts) {
                Logger.debug("sdkRecommenDationProduct....." + sdkRecommenDationProduct.toString());
                List<SdkProduct> sdkProducts = ProductDb.getInstance().queryProducts("uid=? AND enable=?", new String[]{"" + sdkRecommenDationProduct.getProductUid(), "1"});
                for (SdkProduct sdkProduct : sdkProducts) {
                    if (1 != sdkProduct.getEnable()) {
                        continue;
                    }

                    if (!recommendProducts.contains(sdkProduct)) {
                        recommendProducts.add(sdkProduct);
                    }
                }
            }
        }
    }

    public SdkProduct getSdkProductByUid(long scanedPluUid) {
        SdkProduct sdkProduct = ProductDb.getInstance().getProductByUid(scanedPluUid);
        if (sdkProduct != null) {
            return sdkProduct;
        }
        return null;
    }

    /**
     * True whenever the product is found in the database, even if no cart line was changed.
     */
    public boolean removeProductByUid(long scanedPluUid) {
        SdkProduct sdkProduct = getSdkProductByUid(scanedPluUid);
        if (sdkProduct != null) {
            deductProduct(sdkProduct);
            return true;
        }
        return false;
    }

    /**
     * Takes one quantity step of the product off the cart. A line matches when it is the same
     * product, or when the probe reports more variants and the line's barcode contains the probe's
     * first barcode part. The first match without remarks or tags is preferred, else the first
     * match. A line at or below the step is removed with its price override, otherwise the step is
     * subtracted: step 1 on quantity 3 leaves 2, on 0.5 removes it. A recalculation runs even with
     * no match.
     */
    public void deductProduct(SdkProduct sdkProduct) {
        BigDecimal stepQty = RamStatic.getQtyStep(sdkProduct);
        Product wrappedProduct = new Product(sdkProduct, stepQty);

        wrappedProduct.setShowBarcode(sdkProduct.getFirstPartBarcode());

        List<Product> salingPlus = sellingData.products;
        int delPosition = -1;
        int firstPosition = -1;
        for (int n = 0, count = salingPlus.size(); n < count; n++) {
            Product product = salingPlus.get(n);
            // && binds tighter than ||, so the barcode test applies only when the probe reports
            // more variants.
            if (wrappedProduct.isHasMore() && product.getSdkProduct().getBarcode().contains(wrappedProduct.getShowBarcode()) || product.isSameProduct(wrappedProduct)) {

                if (StringUtils.isNullOrEmpty(product.getRemarks()) && (product.getTags() == null || product.getTags().size() == 0)) {
                    delPosition = n;
                    Logger.debug("GGGGG delPosition = " + delPosition);
                    break;
                } else if (firstPosition == -1) {
                    firstPosition = n;
                    Logger.debug("GGGGG firstPosition = " + firstPosition);
                }
            }
        }

        if (delPosition == -1 && firstPosition != -1) {
            delPosition = firstPosition;
        }

        Logger.debug("GGGGGG delPosition = " + delPosition);

        if (delPosition != -1) {
            Product delProduct = salingPlus.get(delPosition);
            Logger.debug("GGGGGG delProduct = " + delProduct.getQty());
            if (delProduct.getQty().compareTo(stepQty) <= 0) {
                salingPlus.remove(delPosition);
                removeCurrentPrice(delProduct.getSdkProduct());
            } else {
                delProduct.setQty(delProduct.getQty().subtract(stepQty));
                salingPlus.set(delPosition, delProduct);
            }
        }
        recalculateDiscount();
    }

    /**
     * Removes the first line equal to product by Product.equals, and recalculates only when one
     * was removed.
     */
    public void removeProduct(Product product) {
        if (sellingData.products.remove(product)) {
            recalculateDiscount();
        }
    }

    /**
     * False for scale devices 0 and 2, and for scale device 1 in sell mode 3 with stock limit on.
     * Otherwise true for modes 7 and 3, and for modes 4, 5 and 9 unless the scale device is 1:
     * device 1 with mode 5 gives false, device 3 with mode 5 gives true.
     */
    public boolean isQuickSaleMode() {
        return SettingsLoader.scaleDeviceId == 0
                || SettingsLoader.scaleDeviceId == 2
                || SettingsLoader.scaleDeviceId == 1 && sellMode == 3 && RamStatic.shared.stockLimitEnabled
                ? false :
                sellMode == 7
                        || sellMode == 3
                        || SettingsLoader.scaleDeviceId != 1 && (sellMode == 5
                        || sellMode == 9
                        || sellMode == 4);
    }


    /**
     * Loads products offered through enabled pass-product promotions: product and promotion
     * enabled, showInRshop null or 1, and the pass product's limit end time null or later than
     * now. Each becomes a tile of quantity 1 with its category removed and its pass product uid
     * attached.
     */
    public List<Product> queryPassProductPromotions() {
        List<Product> results = new ArrayList<>();
        // The current time is inserted into the SQL as a quoted text literal and compared as text
        // with limitEndDateTime.
        String sql = "select product.*, passProductPromotion.passProductUid from passProductPromotion INNER JOIN passproduct ON passProductPromotion.passProductUid=passproduct.uid INNER JOIN product ON product.uid=passProductPromotion.productUid" +
                " where passProductPromotion.enable=1 AND (passproduct.showInRshop IS NULL OR passproduct.showInRshop=1) AND product.enable=1 AND (passproduct.limitEndDateTime IS NULL OR passproduct.limitEndDateTime>'" + DateUtils.getDateTimeString() + "')";

        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(
                sql, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                Logger.log("chl", "count >>>>>>>>>>> " + cursor.getCount());
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    SdkProduct sdkProduct = ProductDb.getInstance().readProductFromCursor(cursor, false);
                    long passProductUid = cursor.getLong(cursor.getColumnIndex("passProductUid"));

                    if (sdkProduct != null) {
                        sdkProduct.setSdkCategory(null);
                        Product wrappedProduct = new Product(sdkProduct, BigDecimal.ONE);
                        BigDecimal price = sdkProduct.getSellPrice();
                        wrappedProduct.setShowMinPrice(price);
                        wrappedProduct.setShowMaxPrice(price);
                        wrappedProduct.setShowBarcode(sdkProduct.getBarcode());
                        wrappedProduct.setHasMore(false);
                        wrappedProduct.setPromotionPassProductUid(passProductUid);
                        results.add(wrappedProduct);
                    }

                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return results;
    }

    /**
     * Looks up passProducts by product uid; null when none matches.
     */
    public Product getHangProductByUid(long hangUid) {
        for (Product product : passProducts) {
            if (hangUid == product.getSdkProduct().getUid()) {
                return product;
            }
        }

        return null;
    }

    /**
     * Reads the pass products of RamStatic.shared, not those of this instance.
     */
    public boolean hasPromotionPassProduct(PassProduct passProduct) {
        if (ListUtil.isNotEmpty(RamStatic.shared.passProducts)) {
            for (Product product : RamStatic.shared.passProducts) {
                if (product.getPromotionPassProductUid() == passProduct.getUid()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Pass product uid of the first pass-product tile for this product uid, or 0 when none.
     */
    public long findPromotionPassProductUid(long uid) {
        if (ListUtil.isNotEmpty(RamStatic.shared.passProducts)) {
            for (Product product : RamStatic.shared.passProducts) {
                if (uid == product.getSdkProduct().getUid()) {
                    return product.getPromotionPassProductUid();
                }
            }
        }

        return 0;
    }

    public static boolean isCurrentSellMode() {
        return isSellMode(RamStatic.shared.sellMode);
    }

    /**
     * Modes 1, 2 and 6 are the ones calculateDiscount and buildSellingList price.
     */
    public static boolean isSellMode(int payMode) {
        return (payMode == 1 || payMode == 2 || payMode == 6);
    }

    public void addCustomerPassProductUid(long customerPassProductUid) {
        // The uid is added once; duplicates are ignored.
        if (!sellingData.expectedCustomerPassProductUids.contains(customerPassProductUid)) {
            sellingData.expectedCustomerPassProductUids.add(customerPassProductUid);
        }
    }

    public void addCustomerPassProducts(List<PassProduct> forChoosePassProducts) {
        for (PassProduct passProduct : forChoosePassProducts) {
            addCustomerPassProductUid(passProduct.getCustomerPassProductUid());
        }
    }

    public void removeCustomerPassProductUid(long customerPassProductUid) {
        // Boxing with Long.valueOf selects remove(Object), so the uid is removed by value rather
        // than by position.
        sellingData.expectedCustomerPassProductUids.remove(Long.valueOf(customerPassProductUid));
    }

    public void clearCustomerPassProductUids() {
        sellingData.expectedCustomerPassProductUids.clear();
    }

    /**
     * Builds the JSON order sent to a third-party payment: store account, current time,
     * sellingData.amount as the total and as the single payment under paymethodCode, external
     * order uid as text, rounding when a discount result exists, type SELL and the entire
     * discount. Each priced row becomes an item with name, sell price, quantity, total, product
     * uid and tags.
     */
    public String buildThirdPayOrderJson(String paymethodCode) {
        ThirdPayOrderInfo orderInfo = new ThirdPayOrderInfo();

        orderInfo.setTicketStoreAppIdOrAccount(RamStatic.sdkUser.getAccount());
        orderInfo.setDateTime(DateUtils.getDateTimeString());
        orderInfo.setTotalAmount(sellingData.amount);
        orderInfo.setExternalOrderNo(RamStatic.shared.externalOrderUid + "");

        if (sellingData.discountResult != null) {
            orderInfo.setRounding(sellingData.discountResult.getRounding());
        }
        orderInfo.setTicketType("SELL");
        orderInfo.setDiscount(sellingData.entireDiscount);

        List<ThirdPayOrderInfo.ThirdPayment> thirdPayments = new ArrayList<>(1);
        ThirdPayOrderInfo.ThirdPayment thirdPayment = orderInfo.new ThirdPayment();
        thirdPayment.setAmount(sellingData.amount);
        thirdPayment.setName(paymethodCode);
        thirdPayments.add(thirdPayment);
        orderInfo.setThirdPayments(thirdPayments);

        List<ThirdPayOrderInfo.ThirdProductItem> list = new ArrayList<>(sellingData.resultPlus.size());
        for (Product product : sellingData.resultPlus) {
            SdkProduct sdkProduct = product.getSdkProduct();


            ThirdPayOrderInfo.ThirdProductItem productItem = orderInfo.new ThirdProductItem();
            productItem.setName(sdkProduct.getName());
            productItem.setSellPrice(sdkProduct.getSellPrice());
            productItem.setQuantity(product.getQty());

            List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
            if (ListUtil.isNotEmpty(discountDetails)) {
                // A customer-discount detail sets the customer rate with ratio 1; any other detail
                // sets the item discount, so the last non-customer detail wins.
                for (SdkDiscountDetail detail : discountDetails) {
                    if (detail.getDiscountType().equals(DiscountType.CUSTOMER_DISCOUNT.name())) {
                        productItem.setCustomerDiscount(detail.getDiscountRate());
                        productItem.setCustomerDiscountRatio(ONE);
                    } else {
                        productItem.setDiscount(detail.getDiscountRate());
                    }
                }
            }

            productItem.setTotalAmount(product.getAmount());
            productItem.setProductUid(sdkProduct.getUid());

            List<SdkProductAttribute> productAttributes = product.getTags();
            if (ListUtil.isNotEmpty(productAttributes)) {
                List<ThirdPayOrderInfo.ThirdProductItem.Attribute> tagList = new ArrayList<>(productAttributes.size());
                for (SdkProductAttribute tag : productAttributes) {
                    ThirdPayOrderInfo.ThirdProductItem.Attribute attributeItem = productItem.new Attribute();
                    attributeItem.setAttributeName(tag.getAttributeName());
                    attributeItem.setAttributeValue(tag.getAttributeValue());
                    tagList.add(attributeItem);
                }

                productItem.setAttributes(tagList);
            }
            list.add(productItem);
        }
        orderInfo.setThirdProductItems(list);

        return JsonUtil.getInstance().toJson(orderInfo);
    }

    /**
     * Forgets the saved-discount flag, ticket payment, payment discount and combos.
     */
    public void clearDiscountState() {
        discountSaved = false;
        sellingData.ticketPayment = null;
        sellingData.paymentDiscount = null;
        sellingData.promotionCombos = null;
    }

    /**
     * Turns basket items that belong to combos into expected promotions, one entry per combo
     * bought. Items with combo_group_uid 0 or below are ignored. Items are grouped by batch uid;
     * an item of a product already in its batch adds its quantity to that item and is removed from
     * the given list, which this method therefore changes. With isShowTicketCode, the batch uid
     * property of each grouped item is reset to 0. Group order follows HashMap iteration.
     */
    public List<ExpectedPromotion> groupComboItems(List<BasketItem> items) {
        List<ExpectedPromotion> result = new ArrayList<>();

        Map<Long, List<BasketItem>> basketItemGroup = new HashMap<>();
        for (Iterator<BasketItem> iter = items.iterator(); iter.hasNext(); ) {
            BasketItem basketItem = iter.next();

            long comboUid = (long) basketItem.getPropertyBag().getProperty("combo_group_uid");
            if (comboUid <= 0) {
                continue;
            }

            long batchUid = (long) basketItem.getPropertyBag().getProperty("combo_group_batch_uid");
            if (basketItemGroup.containsKey(batchUid)) {
                if (SettingsLoader.isShowTicketCode) {
                    basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);
                }

                boolean canMerge = false;
                for (BasketItem groupItem : basketItemGroup.get(batchUid)) {
                    if (groupItem.getProductUid() == basketItem.getProductUid()) {
                        groupItem.setQuantity(groupItem.getQuantity().add(basketItem.getQuantity()));
                        canMerge = true;
                        iter.remove();
                        break;
                    }
                }

                if (!canMerge) {
                    basketItemGroup.get(batchUid).add(basketItem);
                }
            } else {
                List<BasketItem> group1 = new ArrayList<>();
                if (SettingsLoader.isShowTicketCode) {
                    basketItem.getPropertyBag().putProperty("combo_group_batch_uid", 0);
                }
                group1.add(basketItem);
                basketItemGroup.put(batchUid, group1);
            }

        }

        for (List<BasketItem> basketItemGroup1 : basketItemGroup.values()) {
            ExpectedPromotion ep = new ExpectedPromotion();
            BasketItem basketItem1 = basketItemGroup1.get(0);
            TicketItemPackage ticketItemPackage = (TicketItemPackage) basketItem1.getPropertyBag().getProperty("combo_group_package");
            BigDecimal comboQty = ticketItemPackage.getQty();
            // A package quantity above 1 uses cloned items with each quantity divided by it to one
            // place, half-even, and adds the same ExpectedPromotion object that many times (cut to
            // int): package quantity 2 with an item of 4 gives clones of 2.0, added twice.
            if (comboQty.compareTo(ONE) > 0) {
                List<BasketItem> multipliedItems = BasketItemUtil.cloneItems(basketItemGroup1);
                for (BasketItem multipliedItem : multipliedItems) {
                    multipliedItem.setQuantity(multipliedItem.getQuantity().divide(comboQty, 1, RoundingMode.HALF_EVEN));
                    basketItem1.getPropertyBag().putProperty("combo_group_package", null);
                }

                ep.setPromotionRuleUid(ticketItemPackage.getGroupPromotionRuleUid());
                ep.setBasketItems(multipliedItems);

                for (int n = 0; n < comboQty.intValue(); n++) {
                    result.add(ep);
                }
            } else {

                ep.setPromotionRuleUid(ticketItemPackage.getGroupPromotionRuleUid());
                ep.setBasketItems(basketItemGroup1);

                result.add(ep);
            }

            // The package property is cleared on every grouped item, so a second call on the same
            // items finds no package.
            for (BasketItem basketItem : basketItemGroup1) {
                basketItem.getPropertyBag().putProperty("combo_group_package", null);
            }
        }

        return result;
    }

    /**
     * Clears the static warnings list when it has entries.
     */
    public static void clearWarnings() {
        if (ListUtil.isNotEmpty(warningMessages)) {
            warningMessages.clear();
        }
    }

    /**
     * Walks the priced rows of RamStatic.shared and returns true when any row carries a
     * pass-product uid. A row without one that matches a pass-product tile by product uid has the
     * tile's uid written onto it, and the loop goes on so every such row is filled.
     */
    public boolean hasPassProductPromotion()
    {
        boolean result = false;
        if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.resultPlus)) {
            for (Product product : RamStatic.shared.sellingData.resultPlus) {
                if (product.getPromotionPassProductUid() == 0) {
                    boolean matched = false;
                    if (ListUtil.isNotEmpty(RamStatic.shared.passProducts)) {
                        for (Product p : RamStatic.shared.passProducts) {
                            if (p.getSdkProduct().getUid() == product.getSdkProduct().getUid()) {
                                product.setPromotionPassProductUid(p.getPromotionPassProductUid());
                                matched = true;
                                break;
                            }
                        }
                    }
                    if (!matched) {
                        continue;
                    }
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Keeps, in the given list itself, only coupons whose code is among the used codes of the last
     * discount result, and returns that list: coupons A, B and C with used code B give [B]. With
     * no discount result or no used codes, the list is returned unchanged.
     */
    public static List<CustomerPromotionCoupon> filterUsedCoupons(List<CustomerPromotionCoupon> customerPromotionCoupons) {
        if (ListUtil.isNotEmpty(customerPromotionCoupons)
                && RamStatic.shared.sellingData.discountResult != null
                && ListUtil.isNotEmpty(RamStatic.shared.sellingData.discountResult.getUsedCouponCodes())) {

            List<String> usedCouponCodes = RamStatic.shared.sellingData.discountResult.getUsedCouponCodes();
            Logger.log("chl", "getUsedCouponCodes size========= " + usedCouponCodes.size());

            List<CustomerPromotionCoupon> usedCoupons = new ArrayList<>();
            for (CustomerPromotionCoupon coupon : customerPromotionCoupons) {

                for (String usedCode : usedCouponCodes) {
                    if (coupon.getCode().equals(usedCode)) {
                        usedCoupons.add(coupon);
                        Logger.log("chl", "used COupon code ============== " + coupon.getCode());
                        break;
                    }
                }
            }

            customerPromotionCoupons.clear();
            customerPromotionCoupons.addAll(usedCoupons);
        }
        return customerPromotionCoupons;
    }

    /**
     * Turns customer pricing on and sets customerDiscount: the customer category's discount when
     * the category has a non-zero uid, else the customer's own; a null customer gives zero, not
     * the 100 that the clear methods use.
     */
    public static void setCustomerDiscount(SdkCustomer sdkCustomer) {
        RamStatic.shared.sellingData.customerPriceEnabled = true;

        if (sdkCustomer != null) {
            SdkCustomerCategory category = sdkCustomer.getSdkCustomerCategory();
            if (category != null && category.getUid() != 0) {
                RamStatic.shared.sellingData.customerDiscount = category.getDiscount();
            } else {
                SdkCustomer customer = sdkCustomer;
                RamStatic.shared.sellingData.customerDiscount = customer.getDiscount();
            }
        } else {
            RamStatic.shared.sellingData.customerDiscount = ZERO;
        }
    }
}
