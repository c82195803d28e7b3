package cn.valririo.www.checkout;

import android.util.LongSparseArray;

import cn.garravan.valririo.checkout.discount.BasketDiscountCalculator;
import cn.garravan.valririo.checkout.vo.ExpectedMatchingRule;
import cn.garravan.valririo.checkout.vo.ShoppingCard;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.valririo.www.mo.Appointment;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.mo.CustomerPets;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;
import cn.valririo.www.vo.SdkPromotionCombo;
import cn.valririo.www.vo.SdkRestaurantTable;
import cn.valririo.www.vo.SdkShoppingCard;
import cn.valririo.www.vo.SdkTicketPayment;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 收银计算过程中使用的数据
 */
public class CheckoutSession implements Serializable {


    /**
     * Keep this fixed so sessions serialized before a change can still be read.
     */
    private static final long serialVersionUID = -6891101554783502879L;

    public List<Product> products = new LinkedList<>();

    public List<Product> resultPlus = new LinkedList<>();

    public List<Product> removedProducts = new LinkedList<>();

    public String modeFlag = "0";

    // 卖出的总单品数量
    public int cnt;

    // 总金额
    public BigDecimal amount = BigDecimal.ZERO;

    // 支付的总金额
    public BigDecimal paidAmount = BigDecimal.ZERO;

    // 整单折扣
    public BigDecimal entireDiscount = NumberUtils.HUNDRED;

    // 找零金额
    public BigDecimal changeDue = BigDecimal.ZERO;

    // 尾数调整金额
    public BigDecimal roundingAdjust = BigDecimal.ZERO;

    // 应用的会员积分，用积分抵金额
    public BigDecimal appliedMoneyFromCustomerPoint = BigDecimal.ZERO;

    // 对应商品的使用模式，-1为不使用
    public int usePassProductOption = 0;

    // 线上积分的使用方式
    public int usePointEx = 0;

    // 本地积分模式
    public int pointMode = 0;

    /**
     * 使用对应商品时，抵扣的现金金额
     */
    public BigDecimal passProductAmount = BigDecimal.ZERO;

    /**
     * 要扣除对应商品的会员UID
     */
    public List<Long> expectedCustomerPassProductUids = new ArrayList<>(4);

    /**
     * 会员计算积分
     */
    public BigDecimal payPoint = BigDecimal.ZERO;

    /**
     * 选中赠送商品的结果
     */
    public List<ExpectedPromotion> expectPromotions = new ArrayList<>(8);

    /**
     * 规则匹配情况
     */
    public ExpectedMatchingRule expectedRule = new ExpectedMatchingRule();

    // 附加费
    public BigDecimal surcharge = BigDecimal.ZERO;

    //额外费用
    public BigDecimal extraFee = BigDecimal.ZERO;

    /**
     * 会员折扣
     */
    public BigDecimal customerDiscount = NumberUtils.HUNDRED;

    /**
     * 会员特价是否启用
     */
    public boolean customerPriceEnabled = true;

    /**
     * 选中相应会员的商品列表
     */
    public List<Product> selectedProducts = new LinkedList<>();

    /**
     * 记录要赠送的提成商品
     */
    public List<Product> giftProducts = new LinkedList<>();


    public SdkCustomer loginMember;

    /**
     * 顾问
     */
    public SdkGuider guider;

    /**
     * 备注
     */
    public String remark;

    /**
     * 会员
     */
    public SdkCustomer customer;

    public String customerNote;

    public String showName;

    /**
     * Left null until assigned, unlike the lists above; check for null before use.
     */
    public List<SdkPromotionCombo> promotionCombos;

    public List<CheckedPassProduct> passProducts;

    /**
     * Transient: it is not serialized and comes back empty after the session is read.
     */
    public transient LongSparseArray<ArrayList<Product>> productsByGroup = new LongSparseArray<>();

    /**
     * Null until set; nothing here gives it a zero default.
     */
    public BigDecimal entirePrice;

    public BigDecimal totalAmount;

    public BigDecimal changeAmount;

    /**
     * Transient: it is lost when the session is serialized and must be recalculated afterwards.
     */
    public transient BasketDiscountCalculator discountResult;

    public long warehouseUserId;
    public String warehouseUserName;
    public int stockFlowType;

    public SdkTicketPayment ticketPayment;

    public ShoppingCard shoppingCard;

    public SyncSelfServiceOrder selfServiceOrder;

    public List<SdkShoppingCard> sdkShoppingCards;

    public List<CustomerCoupon> customerCoupons;

    public List<CustomerPromotionCoupon> promotionCoupons;

    public List<SdkRestaurantTable> sdkRestaurantTables;

    public Product currentProduct;

    //已付订金
    public BigDecimal deposit;

    /**
     * Products matching a scanned code when several do; the cashier picks one of them.
     */
    public List<Product> presetProducts = new ArrayList<>();

    /**
     * Scale reading taken for the weighed product being added, and the one used for the previous
     * weighed product (subtracted when the scale is not zeroed between items).
     */
    public BigDecimal scaleWeight;
    public BigDecimal lastScaleWeight = BigDecimal.ZERO;

    /**
     * Scale reading waiting to be applied to the next weighed product, as a value and as the raw
     * text received from the scale.
     */
    public BigDecimal pendingScaleValue;
    public String pendingScaleData;

    /**
     * Discount given by the pay method applied to the ticket.
     */
    public BigDecimal paymentDiscount;

    public List<CustomerTagMapping> customerTagMappings;
    public List<CustomerPets> customerPets;
    public Appointment appointment;
    public List<Appointment> appointments;


    /**
     * Static, so it is shared by every session and is never serialized.
     */
    public static int sequenceNo;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        productsByGroup = new LongSparseArray<>();
    }

}
