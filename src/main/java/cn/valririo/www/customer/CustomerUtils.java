/*
 * Builds and queues HTTP requests for customer search, customer details, attached info, shopping
 * cards, pass product validation, coupons, gift packages and a file upload, and filters and sorts
 * the customer data those calls deal with. Request methods copy HttpConfig.defaultParams into a
 * fresh map, add their own fields, then either add an ApiRequest to the shared RequestQueue or
 * call ApiClient.post. The local helpers read shared in-memory state in RamStatic (pass product
 * catalog, promotion coupons, point exchange rules), and several of them change the list they are
 * given in place. Date and time checks use String.compareTo, so they only order correctly when all
 * values share one text format.
 */
package cn.valririo.www.customer;

import android.content.Context;
import android.text.TextUtils;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeAmount;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.PromotionRuleDao;
import cn.valririo.www.hardware.payment_equipment.PaymentCallback;
import cn.valririo.www.hardware.payment_equipment.PaymentEquipment;
import cn.valririo.www.hardware.payment_equipment.ThirdPayRequest;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.FileUploadRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CustomerAttachedInfo;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.GiftPackageSellInfo;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkCustomerSearch;
import cn.valririo.www.vo.SdkPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionRule;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.ValidateCustomerPassProduct;

import com.android.volley.AuthFailureError;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Static-only helper with no fields of its own; all shared state it reads or writes lives in
 * RamStatic and SettingsLoader.
 */
public class CustomerUtils {
    public static void searchCustomers(String search, String tag) {
        String url;
        // The endpoint depends on whether SettingsLoader.scaleDeviceId is 5; both endpoints
        // receive the search text under the key number.
        if (SettingsLoader.scaleDeviceId == 5) {
            url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/queryCustomerPageByPetName");
        } else {
            url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/queryCustomerPage");
        }

        // A new map is built from the defaults on each call, so the put below never changes the
        // shared HttpConfig.defaultParams.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("number", search);
        ApiRequest req = new ApiRequest<>(
                url, params, SdkCustomerSearch.class, tag);
        // Uses the query retry policy, while queryCustomerByUid uses the detail policy.
        req.setRetryPolicy(ApiRequest.getQueryRetryPolicy());
        RequestQueue.getRequestQueue().add(req);
    }

    /**
     * Unlike searchCustomers this always uses the queryCustomerPage endpoint, whatever
     * scaleDeviceId is. The Context is cast to ApiCallback, so the object passed must implement
     * both or the cast throws; request code 121 is passed to ApiClient.post unchanged.
     */
    public static void searchCustomerWithCallback(String number, Context callback) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/queryCustomerPage");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("number", number);
        ApiClient.post(url, callback,
                params, SdkCustomerSearch.class, 121, (ApiCallback) callback);
    }

    /**
     * 匹配顾客次卡以及市场活动中的次卡产品
     *
     * @return 符合条件的次卡产品列表
     */
    public static List<PassProduct> matchPassProducts(SyncCustomerPassProduct[] customerPassProducts) {
        // Joins the customer's owned pass products with the in-memory catalog in
        // RamStatic.passProducts and returns one entry per match, carrying the customer's
        // remaining times, uid, expiry, start time and pay method.
        List<PassProduct> customerPassProductList = new ArrayList<>();
        // An empty catalog, a null array or an empty array all give an empty list, never null.
        if (RamStatic.passProducts.size() > 0 && customerPassProducts != null && customerPassProducts.length > 0) {
            for (SyncCustomerPassProduct customerPassProduct : customerPassProducts) {
                for (PassProduct passProduct : RamStatic.passProducts) {
                    // Matched by catalog uid; a customer pass product with no catalog match is
                    // dropped, and a uid listed twice in the catalog yields two entries.
                    if (passProduct.getUid() == customerPassProduct.getPassProductUid()) {
                        // The setters below act on the object returned by copy(), not on the
                        // catalog entry held in RamStatic.passProducts.
                        PassProduct ownedPassProduct = passProduct.copy();
                        Logger.debug("passProduct = " + passProduct.getProductName());
                        Logger.debug("clonePassProduct = " + ownedPassProduct.getProductName());
                        ownedPassProduct.setAvailableTimes(customerPassProduct.getAvailableTimes());
                        ownedPassProduct.setCustomerPassProductUid(customerPassProduct.getUid());

                        if (customerPassProduct.getExpireDate() != null) {
                            // The expiry is stored as text in the label field; sortPassProducts
                            // and collectLimitedPassProductUids later read getLabel() as the
                            // expiry and compare it as a string.
                            ownedPassProduct.setLabel(customerPassProduct.getExpireDate().toString());
                        } else {
                            ownedPassProduct.setLabel(null);
                        }

                        if (customerPassProduct.getValidStartTime() != null) {
                            ownedPassProduct.setValidStartTime(customerPassProduct.getValidStartTime().toString());
                        } else {
                            ownedPassProduct.setValidStartTime(null);
                        }

                        ownedPassProduct.setPayMethod(customerPassProduct.getPayMethod());
                        customerPassProductList.add(ownedPassProduct);
                    }
                }
            }
        }

        return customerPassProductList;
    }

    /**
     * 请求顾客购物卡
     *
     * @param customerUid 顾客UID
     * @param tag         请求标签
     * @param priority    优先级，0 表示直接加入默认请求队列
     */
    public static void requestShoppingCards(long customerUid, String tag, int priority) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/shoppingCard/queryCustomerShoppingCards");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("customerUid", customerUid);

        // SdkShoppingCard[].class is passed as the response type, so the endpoint is expected to
        // return an array.
        ApiRequest req = new ApiRequest<>(url, params, SdkShoppingCard[].class, tag);

        // Priority 0 uses the default request queue. Any other value goes through
        // RequestQueue.addRequest with that priority.
        if (priority == 0) {
            RequestQueue.getRequestQueue().add(req);
        } else {
            RequestQueue.getInstance().addRequest(req, priority);
        }
    }

    /****
     * 加载购物卡
     * @param customerUid 顾客UID
     * @param tag         请求标签
     */
    public static void loadShoppingCards(long customerUid, String tag) {
        // Always takes the default-queue path by passing priority 0.
        requestShoppingCards(customerUid, tag, 0);
    }

    /**
     * 有效(未过期、额度大于0)在前，其次是失效的
     *
     * @param shoppingCards 需要被排序的顾客购物卡
     */
    public static void sortShoppingCards(List<SdkShoppingCard> shoppingCards) {
        // Dereferences RamStatic.sdkUser for logging, so it must be non-null whenever this runs.
        Logger.debug("sortShoppingCards userId = " + RamStatic.sdkUser.getUserId());
        List<SdkShoppingCard> needRemove = new ArrayList<>();
        // Current date-time text; start and expiry strings are compared against it
        // lexicographically.
        String now = DateUtils.getDateTimeString();
        for (SdkShoppingCard shoppingCard : shoppingCards) {
            Logger.debug("sortShoppingCards shoppingCard.getShoppingCardRuleUserId() = " + shoppingCard.getShoppingCardRuleUserId());
            String expire = shoppingCard.getExpireDateTime();
            String startDate = shoppingCard.getStartUseDateTime();

            // A card is unusable when disabled, when its balance is zero or negative, when its
            // start time is after now, or when its expiry is before now; an empty start or expiry
            // sets no limit. getBalance() must not be null.
            if (shoppingCard.getEnable() == 0
                    || (shoppingCard.getBalance().compareTo(BigDecimal.ZERO) <= 0)
                    || (!StringUtils.isNullOrEmpty(startDate) && startDate.compareTo(now) > 0)
                    || (!StringUtils.isNullOrEmpty(expire) && expire.compareTo(now) < 0)) {
                needRemove.add(shoppingCard);
                Logger.debug("sortShoppingCards disable");
            }
        }

        // Unusable cards are taken out before sorting and appended again afterwards, so they end
        // up at the tail in the order they were found.
        shoppingCards.removeAll(needRemove);

        // Usable cards sort by expiry ascending, and a card without an expiry sorts after dated
        // ones. Example: cards A and B with A's expiry earlier and card C with none give A, B, C.
        Collections.sort(shoppingCards, new Comparator<SdkShoppingCard>() {
            @Override
            public int compare(SdkShoppingCard shoppingCard1, SdkShoppingCard shoppingCard2) {
                String expire1 = shoppingCard1.getExpireDateTime();
                String expire2 = shoppingCard2.getExpireDateTime();

                if (StringUtils.isNullOrEmpty(expire1)) {
                    return 1;
                }

                if (StringUtils.isNullOrEmpty(expire2)) {
                    return -1;
                }

                return expire1.compareTo(expire2);
            }
        });

        shoppingCards.addAll(needRemove);
    }

    /**
     * 有效(未过期、数量大于0)在前，其次是失效的
     *
     * @param preOrderSubmitProducts 需要被排序的顾客次卡
     */
    public static void sortPassProducts(List<PassProduct> preOrderSubmitProducts) {
        List<PassProduct> disableProducts = new ArrayList<>();
        // Full date-time text, compared against the expiry held in each product's label.
        String today = DateUtils.getDateTimeString();
        for (PassProduct passProduct : preOrderSubmitProducts) {
            String expire = passProduct.getLabel();

            // A product is invalid when disabled, when it has no times left, or when its label
            // expiry is before now; an empty label means no expiry.
            if (passProduct.getEnable() == 0
                    || passProduct.getAvailableTimes() <= 0
                    || (!StringUtils.isNullOrEmpty(expire) && expire.compareTo(today) < 0)) {
                disableProducts.add(passProduct);
                Logger.debug("disableProduct = " + passProduct.getProductName());
            }
        }

        preOrderSubmitProducts.removeAll(disableProducts);

        // Ordered the opposite way to sortShoppingCards for undated items: products without an
        // expiry label come first, then dated ones earliest first. Example: labels empty, later,
        // earlier sort as empty, earlier, later.
        Collections.sort(preOrderSubmitProducts, new Comparator<PassProduct>() {
            @Override
            public int compare(PassProduct passProduct1, PassProduct passProduct2) {
                String value1 = passProduct1.getLabel();
                String value2 = passProduct2.getLabel();

                if (StringUtils.isNullOrEmpty(value1) && StringUtils.isNullOrEmpty(value2)) {
                    return 0;
                }

                if (StringUtils.isNullOrEmpty(value1)) {
                    return -1;
                }

                if (StringUtils.isNullOrEmpty(value2)) {
                    return 1;
                }

                return value1.compareTo(value2);
            }
        });

        // Invalid products go to the end in the order found, which suits
        // collectLimitedPassProductUids, since that method stops at the first invalid entry.
        preOrderSubmitProducts.addAll(disableProducts);

        for (PassProduct passProduct : preOrderSubmitProducts) {
            Logger.debug("order passProduct = " + passProduct.getProductName());
        }
    }

    /**
     * Uses the one-argument buildUrl without HttpConfig.apiRoot and sets no retry policy, so
     * whatever ApiRequest sets by default applies.
     */
    public static void validatePromotionCoupon(String code, String tag) {
        String url = HttpConfig.buildUrl("auth/promotioncoupon/validate/");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("code", code);

        ApiRequest req = new ApiRequest<>(
                url, params, SdkPromotionCoupon.class, tag);
        RequestQueue.getRequestQueue().add(req);
    }

    /**
     * Marks a coupon code as used: sends the code and coupon uid, the logged-in member uid, and
     * RamStatic.shared.externalOrderUid as ticketUid, with no response class.
     */
    public static void usePromotionCoupon(CustomerPromotionCoupon cpc, String tag) {
        String url = HttpConfig.buildUrl("auth/promotioncouponcode/use/");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("code", cpc.getCode());
        // With no member logged in the customer uid is sent as 0L rather than left out.
        params.put("customerUid", RamStatic.shared.sellingData.loginMember == null ? 0L : RamStatic.shared.sellingData.loginMember.getUid());
        params.put("ticketUid", RamStatic.shared.externalOrderUid);
        params.put("promotionCouponUid", cpc.getPromotionCouponUid());

        ApiRequest req = new ApiRequest<>(
                url, params, null, tag);
        RequestQueue.getRequestQueue().add(req);
    }

    /****
     * 用UID请求顾客详情
     * @param uid 顾客编号
     * @param tag 调用者标签
     */
    public static void queryCustomerByUid(String uid, String tag) {
        // Asks for the full record by fixing needFullInfo at 1; the uid travels as a string.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/queryCustomerByUid");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("needFullInfo", 1);
        params.put("customrUid", uid);

        ApiRequest req = new ApiRequest<>(
                url, params, SdkCustomer.class, tag);
        // Detail retry policy, distinct from the query policy used by the search methods.
        req.setRetryPolicy(ApiRequest.getDetailRetryPolicy());
        RequestQueue.getRequestQueue().add(req);
    }

    /****
     * 用UID请求顾客详情
     * @param uid      顾客编号
     * @param callback 接口回调
     */
    public static void queryCustomerByUidWithCallback(String uid, Context context, ApiCallback callback) {
        // Same endpoint and parameters as queryCustomerByUid, but sent through ApiClient.post with
        // request code 121111 and the given callback instead of a tagged queue request.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/queryCustomerByUid");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("needFullInfo", 1);
        params.put("customrUid", uid);

        ApiClient.post(url, context,
                params, SdkCustomer.class, 121111, callback);
    }

    /****
     * 请求顾客附属信息
     * @param tag                     调用者标签
     * @param customerUid             顾客编号
     * @param needPassProduct         是否包含PassProduct
     * @param needShoppingCard        是否包含ShoppingCard
     * @param needCouponCode          是否包含CouponCode
     * @param needCustomerTag         是否包含CustomerTag
     * @param needCustomerPet         是否包含CustomerPet
     * @param countConsumeTimesStart  读取于日期
     * @param countConsumeTimesEnd    读取至日期
     * @param needCustomerArchives    是否包含CustomerArchive
     */
    public static void requestAttachedInfoFull(String tag, long customerUid,
                                               Integer needPassProduct,
                                               Integer needShoppingCard,
                                               Integer needCouponCode,
                                               Integer needCustomerTag,
                                               Integer needCustomerPet,
                                               String countConsumeTimesStart,
                                               String countConsumeTimesEnd,
                                               Integer needCustomerArchives) {
        // Sends every flag and both consume-count bounds exactly as given; null values are still
        // put into the map, and the two bounds are null unless requestAttachedInfoAuto fills them.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/queryAttachedInfo");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("customerUid", customerUid);
        params.put("needPassProduct", needPassProduct);
        params.put("needShoppingCard", needShoppingCard);
        params.put("needCouponCode", needCouponCode);
        params.put("needCustomerTag", needCustomerTag);
        params.put("needCustomerPet", needCustomerPet);
        params.put("countConsumeTimesStartTime", countConsumeTimesStart);
        params.put("countConsumeTimesEndTime", countConsumeTimesEnd);
        params.put("needCustomerArchives", needCustomerArchives);

        // The request tag is the caller's tag with customerAttachedInfo appended, so code that
        // matches responses by tag must use the combined string.
        ApiRequest req = new ApiRequest(url, params, CustomerAttachedInfo.class, tag + "customerAttachedInfo");
        RequestQueue.getRequestQueue().add(req);
    }

    /**
     * 请求顾客附加信息（只有PassProduct）
     */
    public static void requestAttachedInfo(String tag, long customerUid) {
        // Flags 1,0,0,0,0,0 ask only for pass products, and no consume-count window is sent.
        requestAttachedInfoWithFlags(tag, customerUid, 1, 0, 0, 0, 0, 0);
    }

    /**
     * 请求顾客附加信息，包含选定的值
     * @param tag                  调用者标签
     * @param customerUid          顾客编号
     * @param needPassProduct      是否包含PassProduct
     * @param needShoppingCard     是否包含ShoppingCard
     * @param needCouponCode       是否包含CouponCode
     * @param needCustomerTag      是否包含CustomerTag
     * @param needCustomerPet      是否包含CustomerPet
     * @param needCustomerArchives 是否包含CustomerArchive
     */
    public static void requestAttachedInfoWithFlags(String tag, long customerUid, Integer needPassProduct,
                                                    Integer needShoppingCard, Integer needCouponCode,
                                                    Integer needCustomerTag, Integer needCustomerPet, Integer needCustomerArchives) {
        // Passes null for both consume-count bounds, so no consumption window is requested.
        requestAttachedInfoFull(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode,
                needCustomerTag, needCustomerPet, null, null, needCustomerArchives);
    }

    /**
     * Each flag becomes 1 only when local state shows there is something to attach: a non-empty
     * in-memory pass product catalog, rows in the shopping card rule, customer tag or customer
     * attribute tables, promotion coupons with a later end date, or scaleDeviceId equal to 5.
     */
    public static void requestAttachedInfoAuto(String tag, long customerUid, boolean needConsumeInfo) {
        Integer needPassProduct = 0, needShoppingCard = 0, needCouponCode = 0, needCustomerTag = 0, needCustomerPet = 0, needCustomerArchives = 0;
        if (RamStatic.passProducts.size() > 0) {
            needPassProduct = 1;
        }

        String da = null, db = null;
        if (DatabaseHelper.countRows("shoppingcardrule", null, null) > 0) {
            needShoppingCard = 1;
        }

        // Only promotionCoupon rows whose endDate text is greater than the current day string are
        // counted.
        if (DatabaseHelper.countRows("promotionCoupon", "endDate>?",
                new String[]{DateUtils.getDayString()}) > 0) {
            needCouponCode = 1;
        }

        if (DatabaseHelper.countRows("customertag", null, null) > 0) {
            needCustomerTag = 1;
        }

        if (SettingsLoader.scaleDeviceId == 5) {
            needCustomerPet = 1;
        }

        if (DatabaseHelper.countRows("UserCustomerAttribute", null, null) > 0) {
            needCustomerArchives = 1;
        }

        // With needConsumeInfo the window runs from 30 days before now up to now; otherwise both
        // bounds stay null.
        if (needConsumeInfo) {
            da = DateUtils.addDaysFromNowWithTime(-30);
            db = DateUtils.getDateTimeString();
        }

        requestAttachedInfoFull(tag, customerUid, needPassProduct, needShoppingCard, needCouponCode, needCustomerTag,
                needCustomerPet, da, db, needCustomerArchives);
    }

    /**
     * 请求顾客附加信息（根据本地数据决定需要的项）
     */
    public static void requestAttachedInfoSimple(String tag, long customerUid) {
        // Same as requestAttachedInfoAuto, always without the consume-count window.
        requestAttachedInfoAuto(tag, customerUid, false);
    }

    /**
     * 获取当前有效的优惠券
     *
     * @param customerCoupons 顾客的优惠券
     * @return 有效的优惠券列表（无效电子券会从原列表中删除）
     */
    public static List<CustomerPromotionCoupon> filterValidCoupons(List<CustomerCoupon> customerCoupons) {
        // Supplies fresh lists for the disabled and expired outputs and discards them; the
        // caller's list still loses its invalid coupons. Returns null for a null or empty input.
        return classifyCoupons(customerCoupons, new ArrayList<CustomerPromotionCoupon>(), new ArrayList<CustomerPromotionCoupon>());
    }

    /**
     * 分类电子券，存在无效电子优惠券
     *
     * @param customerCoupons             顾客的优惠券
     * @param disabledPromotionCouponList 无效优惠券
     * @param expiredCouponList           过期优惠券
     * @return 过滤无效优惠券后的结果
     */
    public static List<CustomerPromotionCoupon> classifyCoupons(List<CustomerCoupon> customerCoupons,
                                                                List<CustomerPromotionCoupon> disabledPromotionCouponList,
                                                                List<CustomerPromotionCoupon> expiredCouponList) {
        // Returns null, not an empty list, when customerCoupons is null or empty. Either output
        // list may be null, in which case coupons of that kind are only removed and not collected.
        if (ListUtil.isNotEmpty(customerCoupons)) {
            // dateEndString is the current date-time with .0 appended, the same trailing form as
            // the far-future default used in the comparators below; start and expiry dates are
            // compared with it, while timeString is used only for the daily usage window.
            String dateEndString = DateUtils.getDateTimeString() + ".0";
            String timeString = DateUtils.getTimeString();

            List<CustomerCoupon> removeCouponList = new ArrayList<>();
            List<CustomerPromotionCoupon> validCouponList = new ArrayList<>();

            for (CustomerCoupon customerCoupon : customerCoupons) {
                SdkPromotionCoupon promotionCoupon = null;
                // The first catalog coupon with the same uid wins; a coupon with no match is
                // marked invalid and removed without being added to either output list.
                for (SdkPromotionCoupon promotionCouponItem : RamStatic.promotionCoupons) {
                    if (promotionCouponItem.getUid() == customerCoupon.getPromotionCouponUid()) {
                        promotionCoupon = promotionCouponItem;
                        break;
                    }
                }

                if (promotionCoupon == null) {
                    customerCoupon.setValid(false);
                    removeCouponList.add(customerCoupon);
                    continue;
                }

                //判断优惠券是否过期
                String exprieDate = customerCoupon.getExpiredDate();
                // This first expiry check looks only at the customer's own expiry and compares it
                // with the plain date-time string.
                if (!TextUtils.isEmpty(exprieDate) && DateUtils.getDateTimeString().compareTo(exprieDate) > 0) {
                    customerCoupon.setValid(false);
                    removeCouponList.add(customerCoupon);
                    if (expiredCouponList != null) {
                        expiredCouponList.add(new CustomerPromotionCoupon.Builder(customerCoupon, promotionCoupon).create());
                    }
                    continue;
                }

                //判断优惠券生效期
                String couponStartDate = customerCoupon.getStartDate();
                // The effective start is the later of the customer's start date and the
                // promotion's; an empty customer start falls back to the promotion's.
                if (TextUtils.isEmpty(couponStartDate)) {
                    couponStartDate = promotionCoupon.getStartDate();
                } else if (couponStartDate.compareTo(promotionCoupon.getStartDate()) < 0) {
                    couponStartDate = promotionCoupon.getStartDate();
                }

                // A start after now means the coupon is not usable yet, so it goes to the disabled
                // list rather than the expired one.
                if (couponStartDate.compareTo(dateEndString) > 0) {
                    customerCoupon.setValid(false);
                    removeCouponList.add(customerCoupon);
                    if (disabledPromotionCouponList != null) {
                        disabledPromotionCouponList.add(new CustomerPromotionCoupon.Builder(customerCoupon, promotionCoupon).create());
                    }
                    continue;
                }

                promotionCoupon.getStartDate();
                // With no customer expiry, the promotion's end date serves as the expiry.
                String couponExpireDate = exprieDate;
                if (TextUtils.isEmpty(exprieDate)) {
                    couponExpireDate = promotionCoupon.getEndDate();
                }

                //计算有效的时间段
                String availableDateTimeStart = promotionCoupon.getAvaliableBeginTime();
                String availableDateTimeEnd = promotionCoupon.getAvaliableEndTime();
                //判断优惠券有限使用期
                if (!StringUtils.isNullOrEmpty(couponExpireDate) && couponExpireDate.compareTo(dateEndString) < 0) {
                    customerCoupon.setValid(false);
                    removeCouponList.add(customerCoupon);
                    if (expiredCouponList != null) {
                        expiredCouponList.add(new CustomerPromotionCoupon.Builder(customerCoupon, promotionCoupon).create());
                    }
                    continue;
                }

                // If either bound of the daily window is missing, the coupon may be used at any
                // time of day.
                if (StringUtils.isNullOrEmpty(availableDateTimeStart) || StringUtils.isNullOrEmpty(availableDateTimeEnd)) {
                    //无优惠券使用时间段表示优惠可以全天使用
                } else {
                    // Start before end is a window within one day, usable only when start <= now
                    // <= end. Example: window 09:00:00 to 18:00:00 rejects 20:00:00 because the
                    // end compares less than it.
                    if (availableDateTimeStart.compareTo(availableDateTimeEnd) < 0) {
                        //同一天时间段
                        if (availableDateTimeStart.compareTo(timeString) > 0 || availableDateTimeEnd.compareTo(timeString) < 0) {
                            customerCoupon.setValid(false);
                            removeCouponList.add(customerCoupon);
                            if (disabledPromotionCouponList != null) {
                                disabledPromotionCouponList.add(new CustomerPromotionCoupon.Builder(customerCoupon, promotionCoupon).create());
                            }
                            continue;
                        }
                    } else {
                        //跨天时间段
                        if ((availableDateTimeStart.compareTo(timeString) > 0 || "23:59:59".compareTo(timeString) < 0)
                                && ("00:00:00".compareTo(timeString) > 0 || availableDateTimeEnd.compareTo(timeString) < 0)) {
                            customerCoupon.setValid(false);
                            removeCouponList.add(customerCoupon);
                            if (disabledPromotionCouponList != null) {
                                disabledPromotionCouponList.add(new CustomerPromotionCoupon.Builder(customerCoupon, promotionCoupon).create());
                            }
                            continue;
                        }
                    }
                }

                // Only coupons that pass every check reach the returned list.
                validCouponList.add(new CustomerPromotionCoupon.Builder(customerCoupon, promotionCoupon).create());
            }
            // Invalid coupons are removed from the caller's list in place.
            customerCoupons.removeAll(removeCouponList);

            // The remaining customer coupons are sorted by their promotion's end date, then by
            // daily window end; the catalog lookup runs again on every comparison, so cost grows
            // with the size of RamStatic.promotionCoupons.
            Collections.sort(customerCoupons, new Comparator<CustomerCoupon>() {
                @Override
                public int compare(CustomerCoupon coupon1, CustomerCoupon coupon2) {
                    SdkPromotionCoupon promotionCoupon1 = null;
                    for (SdkPromotionCoupon promotionCouponItem : RamStatic.promotionCoupons) {
                        if (promotionCouponItem.getUid() == coupon1.getPromotionCouponUid()) {
                            promotionCoupon1 = promotionCouponItem;
                            break;
                        }
                    }
                    SdkPromotionCoupon promotionCoupon2 = null;
                    for (SdkPromotionCoupon promotionCouponItem : RamStatic.promotionCoupons) {
                        if (promotionCouponItem.getUid() == coupon2.getPromotionCouponUid()) {
                            promotionCoupon2 = promotionCouponItem;
                            break;
                        }
                    }
                    // A coupon whose promotion cannot be found sorts after one that has it.
                    if (promotionCoupon1 == null) {
                        return 1;
                    }

                    if (promotionCoupon2 == null) {
                        return -1;
                    }

                    String endDate1 = promotionCoupon1.getEndDate();
                    String availableEndTime1 = promotionCoupon1.getAvaliableEndTime();

                    String endDate2 = promotionCoupon2.getEndDate();
                    String availableEndTime2 = promotionCoupon2.getAvaliableEndTime();

                    // A missing end date counts as a far-future date and a missing window end as
                    // the end of the day, so coupons with no end sort after dated ones.
                    if (StringUtils.isNullOrEmpty(endDate1)) {
                        endDate1 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtils.isNullOrEmpty(availableEndTime1)) {
                        availableEndTime1 = "23:59:59";
                    }

                    if (StringUtils.isNullOrEmpty(endDate2)) {
                        endDate2 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtils.isNullOrEmpty(availableEndTime2)) {
                        availableEndTime2 = "23:59:59";
                    }

                    int dateCompare = endDate1.compareTo(endDate2);
                    return dateCompare == 0 ? availableEndTime1.compareTo(availableEndTime2) : dateCompare;
                }
            });

            // All three lists are sorted the same way; sortCouponsByEndDate does nothing for null
            // or empty lists, so null output lists are fine here.
            sortCouponsByEndDate(validCouponList);
            sortCouponsByEndDate(disabledPromotionCouponList);
            sortCouponsByEndDate(expiredCouponList);
            return validCouponList;
        }
        return null;
    }

    /**
     * 根据优惠券的结束时间排序,升序
     *
     * @param couponList 原数据
     */
    public static void sortCouponsByEndDate(List<CustomerPromotionCoupon> couponList) {
        // Ascending by the linked promotion's end date, with ties broken by daily window end; an
        // empty end date counts as far future and an empty window end as the end of the day.
        // Example: equal end dates with window ends 12:00:00 and empty put the 12:00:00 coupon
        // first. Null or empty lists are left untouched.
        if (ListUtil.isNotEmpty(couponList)) {
            Collections.sort(couponList, new Comparator<CustomerPromotionCoupon>() {
                @Override
                public int compare(CustomerPromotionCoupon coupon1, CustomerPromotionCoupon coupon2) {
                    SdkPromotionCoupon promotionCoupon1 = coupon1.getPromotionCoupon();
                    SdkPromotionCoupon promotionCoupon2 = coupon2.getPromotionCoupon();

                    // Coupons without a promotion sort after those with one.
                    if (promotionCoupon1 == null) {
                        return 1;
                    }

                    if (promotionCoupon2 == null) {
                        return -1;
                    }

                    String endDate1 = promotionCoupon1.getEndDate();
                    String availableEndTime1 = promotionCoupon1.getAvaliableEndTime();

                    String endDate2 = promotionCoupon2.getEndDate();
                    String availableEndTime2 = promotionCoupon2.getAvaliableEndTime();

                    if (StringUtils.isNullOrEmpty(endDate1)) {
                        endDate1 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtils.isNullOrEmpty(availableEndTime1)) {
                        availableEndTime1 = "23:59:59";
                    }

                    if (StringUtils.isNullOrEmpty(endDate2)) {
                        endDate2 = "3099-01-01 00:00:00.0";
                    }

                    if (StringUtils.isNullOrEmpty(availableEndTime2)) {
                        availableEndTime2 = "23:59:59";
                    }

                    int dateCompare = endDate1.compareTo(endDate2);
                    return dateCompare == 0 ? availableEndTime1.compareTo(availableEndTime2) : dateCompare;
                }
            });
        }
    }

    /**
     * Returns null for a null coupon or for one whose promotionCouponUid is not in
     * RamStatic.promotionCoupons; otherwise pairs it with the first matching catalog coupon.
     */
    public static CustomerPromotionCoupon toPromotionCoupon(CustomerCoupon customerCoupon) {
        if (customerCoupon != null) {
            SdkPromotionCoupon promotionCoupon = null;

            for (SdkPromotionCoupon promotionCouponItem : RamStatic.promotionCoupons) {
                if (promotionCouponItem.getUid() == customerCoupon.getPromotionCouponUid()) {
                    promotionCoupon = promotionCouponItem;
                    break;
                }
            }

            return promotionCoupon != null ? new CustomerPromotionCoupon.Builder(customerCoupon, promotionCoupon).create() : null;
        } else {
            return null;
        }
    }

    /**
     * 根据UID获取优惠券适用对象信息
     *
     * @param uid 优惠券UID
     * @return 适用对象文案
     */
    public static String getCouponScopeText(long uid) {
        // Only the first rule returned is read; the uid is passed as a string bind argument.
        List<SdkPromotionRule> rules = PromotionRuleDao.getInstance().query("promotionCouponUid=?", new String[]{
                "" + uid});

        StringBuilder sb = new StringBuilder();
        if (ListUtil.isNotEmpty(rules)) {
            SdkPromotionRule rule = rules.get(0);
            int forShop = rule.getForShop();
            int forEShop = rule.getForEShop();
            int forCustomer = rule.getForCustomer();//适用所有会员配置
            int enjoyCustomerDiscount = rule.getEnjoyCustomerDiscount(); //参与会员折扣配置

            // Each flag equal to 1 adds its localized text followed by the one-character separator
            // 、.
            if (forShop == 1) {
                sb.append(RequestQueue.getInstance().getString(R.string.coupon_for_shop));
                sb.append("、");
            }

            if (forEShop == 1) {
                sb.append(RequestQueue.getInstance().getString(R.string.coupon_for_eshop));
                sb.append("、");
            }

            if (forCustomer == 1) {
                sb.append(RequestQueue.getInstance().getString(R.string.coupon_for_member));
                sb.append("、");
            }

            if (enjoyCustomerDiscount == 1) {
                sb.append(RequestQueue.getInstance().getString(R.string.coupon_enjoy_customer_discount));
                sb.append("、");
            }

            // Drops the trailing separator. Example: with forShop and forCustomer set the result
            // is the shop text, 、 and the member text. No rules, or no flags set, give an empty
            // string.
            if (sb.toString().length() > 0) {
                return sb.toString().substring(0, sb.toString().length() - 1);
            }
        }

        return "";
    }

    /**
     * 格式化优惠券的有效期
     *
     * @param customerCoupon 具体的优惠券
     * @return 有效期文案
     */
    public static String formatCouponValidity(CustomerPromotionCoupon customerCoupon) {
        // The start date is the later of the customer's and the promotion's start dates, the same
        // rule classifyCoupons uses.
        SdkPromotionCoupon promotionCoupon = customerCoupon.getPromotionCoupon();
        String couponStartDate = customerCoupon.getStartDate();
        if (TextUtils.isEmpty(couponStartDate)) {
            couponStartDate = promotionCoupon.getStartDate();
        } else if (couponStartDate.compareTo(promotionCoupon.getStartDate()) < 0) {
            couponStartDate = promotionCoupon.getStartDate();
        }

        // Values longer than 10 characters keep only their first 10 characters; hyphens then
        // become slashes in the returned text.
        if (!StringUtils.isNullOrEmpty(couponStartDate) && couponStartDate.length() > 10) {
            couponStartDate = couponStartDate.substring(0, 10);
        }

        String couponExpireDate = promotionCoupon.getEndDate();
        // The customer's own expiry takes precedence and the promotion end date is the fallback; a
        // null result prints as nothing after the dash.
        String couponDate = customerCoupon.getExpiredDate();
        if (TextUtils.isEmpty(couponDate)) {
            couponDate = couponExpireDate;
        }

        if (!StringUtils.isNullOrEmpty(couponDate) && couponDate.length() > 10) {
            couponDate = couponDate.substring(0, 10);
        }

        // couponStartDate must be non-null here, since replaceAll is called on it directly.
        return couponStartDate.replaceAll("-", "/") + " - " + (couponDate == null ? "" : couponDate.replaceAll("-", "/"));
    }

    /**
     * 计算当前可用的可使用优惠券数量
     *
     * @param customerCoupons 顾客优惠券列表
     * @return 当前可用的可使用优惠券数量
     */
    public static Integer countValidCoupons(List<CustomerCoupon> customerCoupons) {
        // Works on a copy so the caller's list is left unchanged; filterValidCoupons removes the
        // invalid coupons from the copy, and the copy's size is the count. Null or empty input
        // gives 0.
        List<CustomerCoupon> rsCoupons = new ArrayList<>();
        if (ListUtil.isNotEmpty(customerCoupons)) {
            rsCoupons.addAll(customerCoupons);
            filterValidCoupons(rsCoupons);
        }

        return rsCoupons.size();
    }

    /**
     * 验证顾客次卡
     *
     * @param tag                   调用者标签
     * @param customerUid           顾客编号
     * @param customerPassProductUids 顾客次卡Uids
     */
    public static void validateCustomerPassProducts(String tag, long customerUid, List<Long> customerPassProductUids) {
        // Reads the account from RamStatic.loginAccount, which must be set; the request tag gets
        // VALIDATE_CUSTOMER_PASS_PRODUCT appended.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/passProduct/validateCustomerPassProduct");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("customerUid", customerUid);
        params.put("customerPassProductUids", customerPassProductUids);
        params.put("account", RamStatic.loginAccount.getAccount());

        ApiRequest req = new ApiRequest(url, params, ValidateCustomerPassProduct[].class,
                tag + "VALIDATE_CUSTOMER_PASS_PRODUCT");
        RequestQueue.getRequestQueue().add(req);
    }

    /**
     * Expects a list ordered like sortPassProducts output, with invalid products at the end: the
     * loop stops at the first invalid product instead of skipping it. From the valid prefix it
     * collects the customer pass product uids of products whose usage limit type is not 0.
     * Example: valid limited, valid unlimited, invalid limited yields only the first uid.
     */
    public static ArrayList<Long> collectLimitedPassProductUids(List<PassProduct> passProducts) {
        ArrayList<Long> list = new ArrayList<>(passProducts.size());
        String today = DateUtils.getDayString();
        for (int i = 0; i < passProducts.size(); i++) {
            PassProduct passProduct = passProducts.get(i);
            String expire = passProduct.getLabel();
            if (passProduct.getEnable() == 0
                    || passProduct.getAvailableTimes() <= 0
                    || (!StringUtils.isNullOrEmpty(expire) && expire.compareTo(today) < 0)) {
                //当前产品无效
                break;
            }

            // Products with usage limit type 0 stay out of the result.
            if (passProduct.getUsageLimitType() != 0) {
                list.add(passProducts.get(i).getCustomerPassProductUid());
            }
        }

        return list;
    }

    /**
     * Acts only when the pay method code is 1 or 2; any other code, or a terminal that returns no
     * payment equipment, does nothing. The order number is sent as its decimal string.
     */
    public static void payByThirdParty(BigDecimal payAmount, SdkCustomerPayMethod payMethod, long orderNo, String tag) {
        Integer code = payMethod.getCode();
        if (code == 1 || code == 2) {
            ThirdPayRequest req = new ThirdPayRequest();
            req.setAmount(payAmount);
            req.setOrderNo(orderNo + "");
            Logger.debug("chl", "callThirdPay orderNo== " + orderNo);
            req.setRequestTag(tag);
            req.setPayMethod(payMethod);

            PaymentEquipment paymentEquipment = RequestQueue.terminal.createPaymentEquipment(RequestQueue.getInstance());
            if (paymentEquipment != null) {
                paymentEquipment.pay(req, new PaymentCallback() {
                });
            }
        }
    }

    /**
     * 根据会员号查询会员信息
     *
     * @param number 会员号
     * @param tag    调用者标签
     */
    public static void getCustomerByNumber(String number, String tag) {
        // Uses the one-argument buildUrl, passes no response class and applies the query retry
        // policy.
        String url = HttpConfig.buildUrl("auth/customer/get/");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("number", number);

        ApiRequest req = new ApiRequest(url, params, null, tag);
        req.setRetryPolicy(ApiRequest.getQueryRetryPolicy());
        RequestQueue.getRequestQueue().add(req);
    }

    /****
     * 带文件上传
     * @param url    Url
     * @param path   文件路径
     * @param md5    文件MD5
     * @param date   日期
     * @param sign   签名
     * @param listen 接口回调
     */
    public static void uploadFileWithHeaders(String url, String path, String md5, String date, String sign, ApiCallback listen) {
        // If getHeaders() throws AuthFailureError, the stack trace is printed, the headers after
        // the failing call are not set, and the request is still queued.
        FileUploadRequest req = new FileUploadRequest(
                url, null, null, null, listen);
        req.setFilePath(path);
        try {
            req.getHeaders().put("mkdir", "true");
            req.getHeaders().put("Content-MD5", md5);
            req.getHeaders().put("Authorization", sign);
            req.getHeaders().put("Date", date);
        } catch (AuthFailureError e) {
            e.printStackTrace();
        }

        RequestQueue.getRequestQueue().add(req);
    }

    /**
     * 购买礼包
     *
     * @param giftPackageSellInfo 礼包出售信息
     * @param tag                 调用者
     */
    public static void buyGiftPackage(GiftPackageSellInfo giftPackageSellInfo, String tag) {
        // The whole sell info object goes in as a single parameter value; no response class is
        // given.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/buyGiftPackage");

        HashMap params = new HashMap<>(HttpConfig.defaultParams);
        params.put("giftPackageSellInfo", giftPackageSellInfo);
        ApiRequest req = new ApiRequest(
                url, params, null, tag);
        RequestQueue.getRequestQueue().add(req);
    }

    /**
     * 使用新会员积分规则时，获取当前会员可以支付的最大金额
     *
     * @param orignalAmount 当前未支付的实付金额
     * @return 计算后的可以支付的实际金额
     */
    public static BigDecimal capPointExchangeAmount(BigDecimal orignalAmount) {
        /*
         * 新会员积分规则下，如果不能部分兑换，支付金额不超过最大的积分兑换金额
         */
        if (SettingsLoader.isUseNewPointRuler && RamStatic.pointExchangeRule != null) {
            // The cap applies only with the new point rule on, an exchange rule loaded, and
            // shortfallExchangeable exactly 0; a null value leaves the amount unchanged.
            Integer exchangable = RamStatic.pointExchangeRule.getShortfallExchangeable();
            if (exchangable != null && exchangable == 0) {
                BigDecimal maxPointExchangeAmount = orignalAmount;
                // Finds the largest configured exchange amount; an empty list leaves the maximum
                // at orignalAmount, so nothing is capped. Example: amounts 20 and 50 with 80 owed
                // return 50, and with 30 owed return 30.
                for (int i = 0; i < RamStatic.pointExchangeAmounts.size(); i++) {
                    SyncCustomerPointExchangeAmount item = RamStatic.pointExchangeAmounts.get(i);
                    if (i == 0) {
                        maxPointExchangeAmount = item.getPointExchangeAmount();
                    } else if (item.getPointExchangeAmount().compareTo(maxPointExchangeAmount) > 0) {
                        maxPointExchangeAmount = item.getPointExchangeAmount();
                    }
                }

                return orignalAmount.compareTo(maxPointExchangeAmount) > 0 ? maxPointExchangeAmount : orignalAmount;
            }
        }

        return orignalAmount;
    }

    /**
     * 带默认分组
     *
     * @param groups 原始的分组列表
     * @return 带有默认分组的分组数据
     */
    public static SdkCustomerCategory[] withDefaultCategory(SdkCustomerCategory[] groups) {
        // groups must be non-null, since its length is read directly.
        List<SdkCustomerCategory> tempCategories = new ArrayList<>(groups.length);

        Collections.addAll(tempCategories, groups);

        //去掉升级的分组
        for (Iterator<SdkCustomerCategory> iterator = tempCategories.iterator(); iterator.hasNext(); ) {
            if (iterator.next().getPayUpgrade() == 1) {
                iterator.remove();
            }
        }

        int index = 0;
        // Slot 0 holds a new category with uid 0, the null_str name, discount NumberUtils.HUNDRED
        // and isPoint 1; the kept categories follow in input order. Example: three groups with one
        // upgrade category give an array of three.
        SdkCustomerCategory[] customerCategories = new SdkCustomerCategory[tempCategories.size() + 1];
        SdkCustomerCategory nullCategory = new SdkCustomerCategory(0L);
        nullCategory.setName(RequestQueue.getInstance().getString(R.string.null_str));
        nullCategory.setDiscount(NumberUtils.HUNDRED);
        nullCategory.setIsPoint(1);
        customerCategories[index] = nullCategory;

        for (SdkCustomerCategory item : tempCategories) {
            // A null isPoint is set to 1 on the caller's own object, so the input array's items
            // change too.
            if (item.getIsPoint() == null) {
                item.setIsPoint(1);
            }
            // Pre-increment places the first kept category at index 1, after the default entry.
            customerCategories[++index] = item;
        }

        return customerCategories;
    }
}
