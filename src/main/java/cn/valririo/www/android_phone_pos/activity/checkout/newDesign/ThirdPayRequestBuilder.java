/*
 * Works on the shared CheckoutState and its current CheckoutSession in three separate steps. The
 * first splits the session amount into a part that cannot be discounted, kept as the cash amount,
 * and the rest, kept as the card amount. The second rounds the discount amount according to the
 * first matching flag in the user options. The third turns the session's products, discounts and
 * total into a ThirdPayOrderInfo and returns it as JSON for a third-party payment. Every step
 * except the rounding dereferences the current session and fails with a NullPointerException when
 * there is none. The ticket payment and the two order numbers are plain properties that none of
 * these steps read.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.garravan.valririo.checkout.vo.DiscountType;
import cn.garravan.valririo.sync.entity.SyncUserOption;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.checkout.CheckoutSession;
import cn.valririo.www.hardware.payment_equipment.ThirdPayOrderInfo;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkDiscountDetail;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.vo.SdkCustomerPayMethod;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ThirdPayRequestBuilder {
    private SdkTicketPayment ticketPayment;
    private String payOrderNo;
    private String localOrderNo;

    public final void setTicketPayment(SdkTicketPayment sdkTicketPayment) {
        this.ticketPayment = sdkTicketPayment;
    }

    public final SdkTicketPayment getTicketPayment() {
        return this.ticketPayment;
    }

    public final void setPayOrderNo(String str) {
        this.payOrderNo = str;
    }

    public final String getPayOrderNo() {
        return this.payOrderNo;
    }

    public final String getLocalOrderNo() {
        return this.localOrderNo;
    }

    public final void setLocalOrderNo(String str) {
        this.localOrderNo = str;
    }

    public final void calculateAmountAboutDiscount() {
        // With discounts disabled, the cash and card amounts keep whatever values they held before
        // this call.
        if (RamStatic.isDiscountDisabled()) {
            return;
        }
        Logger.info("KKKKK caculateAmountAboutDiscount");
        // Both totals are reset because the loop below only adds to the cash amount, and the card
        // amount is then derived from it.
        CheckoutState.setCashAmount(BigDecimal.ZERO);
        CheckoutState.setCardAmount(BigDecimal.ZERO);
        CheckoutSession sellingData = CheckoutState.getCheckoutSession();
        if (sellingData == null) {
            Intrinsics.throwNpe();
        }
        for (Product product : sellingData.resultPlus) {
            Intrinsics.checkNotNullExpressionValue(product, "product");
            // A product with CUSTOMER_PASS_PRODUCT_DISCOUNT skips the disable-discount check, so
            // its amount stays discountable even when the product itself is flagged as not
            // discountable.
            if (!product.getDiscountTypes().contains(DiscountType.CUSTOMER_PASS_PRODUCT_DISCOUNT)) {
                SdkProduct sdkProduct = product.getSdkProduct();
                Intrinsics.checkNotNullExpressionValue(sdkProduct, "product.sdkProduct");
                if (sdkProduct.isDisableDiscountProduct()) {
                    SdkProduct sdkProduct2 = product.getSdkProduct();
                    Intrinsics.checkNotNullExpressionValue(sdkProduct2, "product.sdkProduct");
                    Logger.info("KKKKKK product = " + sdkProduct2.getName() + ", amount = " + product.getAmount());
                    CheckoutState.setCashAmount(CheckoutState.getCashAmount().add(product.getAmount()));
                    // Skipping to the next product also skips the tag step, so tag surcharges of a
                    // non-discountable product are not added on top of its amount.
                    continue;
                }
            }
            // Tag surcharges that do not enjoy discount are not discountable
            List<SdkProductAttribute> tags = product.getTags();
            if (ListUtil.isNotEmpty(tags)) {
                BigDecimal bigDecimal = BigDecimal.ZERO;
                for (SdkProductAttribute sdkProductAttribute : tags) {
                    Intrinsics.checkNotNullExpressionValue(sdkProductAttribute, "tag");
                    // Only non-zero values that do not enjoy the discount count. For example, a
                    // tag value of 2.00 on a product with quantity 3 adds 6.00 to the cash amount,
                    // while tags that enjoy the discount add nothing.
                    BigDecimal parseDecimal = NumberUtils.parseOrZero(sdkProductAttribute.getAttributeValue());
                    if (parseDecimal.compareTo(BigDecimal.ZERO) != 0 && !sdkProductAttribute.enjoyDiscount()) {
                        bigDecimal = bigDecimal.add(parseDecimal.multiply(product.getQty()));
                    }
                }
                Logger.info("allTagPrice = " + bigDecimal);
                CheckoutState.setCashAmount(CheckoutState.getCashAmount().add(bigDecimal));
            }
        }
        // When the delivery fee is not shown, the service fee and its tax also become
        // non-discountable. For example, a cash amount of 6.00 with a fee of 1.50 and a tax of
        // 0.50 becomes 8.00. This branch reads discountResult without a null check.
        if (!SettingsLoader.isShowDeliveryFee) {
            BigDecimal cannotDiscountAmount = CheckoutState.getCashAmount();
            CheckoutSession sellingData2 = CheckoutState.getCheckoutSession();
            if (sellingData2 == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkNotNullExpressionValue(sellingData2.discountResult, "sellingData!!.discountResult");
            BigDecimal add = cannotDiscountAmount.add(sellingData2.discountResult.getServiceFee());
            CheckoutSession sellingData3 = CheckoutState.getCheckoutSession();
            if (sellingData3 == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkNotNullExpressionValue(sellingData3.discountResult, "sellingData!!.discountResult");
            BigDecimal add2 = add.add(sellingData3.discountResult.getServiceFeeTax());
            CheckoutState.setCashAmount(add2);
        }
        CheckoutSession sellingData4 = CheckoutState.getCheckoutSession();
        if (sellingData4 == null) {
            Intrinsics.throwNpe();
        }
        // The discountable part is whatever remains of the session amount. For example, 50.00
        // minus 8.00 gives 42.00. No clamp is applied, so the result is negative when the
        // non-discountable total exceeds the session amount.
        CheckoutState.setCardAmount(sellingData4.amount.subtract(CheckoutState.getCashAmount()));
        Logger.info("KKKKKK cannotDiscountAmount = " + CheckoutState.getCashAmount() + ", canDiscountAmount = " + CheckoutState.getCardAmount());
    }

    public final void roundDiscountAmount() {
        // The flags are checked in a fixed order and the first one equal to 1 wins. Taking 12.37
        // as the amount: wipe jiao gives 12, wipe fen gives 12.3, rounding to jiao gives 12.4,
        // rounding to fen gives 12.37 and rounding to yuan gives 12. When no flag is set, it is
        // rounded half-up to two decimals.
        if (RamStatic.userOption != null) {
            SyncUserOption sdkUserOption = RamStatic.userOption;
            Intrinsics.checkNotNullExpressionValue(sdkUserOption, "RamStatic.userOption");
            if (sdkUserOption.getBalanceWipeZeroJiao() == 1) {
                CheckoutState.setDiscountAmount(CheckoutState.getDiscountAmount().setScale(0, RoundingMode.DOWN));
                return;
            }
            sdkUserOption = RamStatic.userOption;
            Intrinsics.checkNotNullExpressionValue(sdkUserOption, "RamStatic.userOption");
            if (sdkUserOption.getBalanceWipeZeroFen() == 1) {
                CheckoutState.setDiscountAmount(CheckoutState.getDiscountAmount().setScale(1, RoundingMode.DOWN));
                return;
            }
            sdkUserOption = RamStatic.userOption;
            Intrinsics.checkNotNullExpressionValue(sdkUserOption, "RamStatic.userOption");
            if (sdkUserOption.getBalanceRoundingJiao() == 1) {
                Logger.info("AAAAAAAAA");
                CheckoutState.setDiscountAmount(CheckoutState.getDiscountAmount().setScale(1, RoundingMode.HALF_UP));
                return;
            }
            sdkUserOption = RamStatic.userOption;
            Intrinsics.checkNotNullExpressionValue(sdkUserOption, "RamStatic.userOption");
            if (sdkUserOption.getBalanceRoundingFen() == 1) {
                Logger.info("BBBBBBBBB");
                CheckoutState.setDiscountAmount(CheckoutState.getDiscountAmount().setScale(2, RoundingMode.HALF_UP));
                return;
            }
            sdkUserOption = RamStatic.userOption;
            Intrinsics.checkNotNullExpressionValue(sdkUserOption, "RamStatic.userOption");
            if (sdkUserOption.getBalanceRoundingYuan() == 1) {
                CheckoutState.setDiscountAmount(CheckoutState.getDiscountAmount().setScale(0, RoundingMode.HALF_UP));
                return;
            }
            Logger.info("CCCCCCCCC");
            CheckoutState.setDiscountAmount(CheckoutState.getDiscountAmount().setScale(2, RoundingMode.HALF_UP));
            return;
        }
        // Without user options, nothing is rounded: the discount amount is replaced by the
        // original amount.
        BigDecimal add = CheckoutState.getOriginalAmount().add(BigDecimal.ZERO);
        Intrinsics.checkNotNullExpressionValue(add, "originalAmount.add(BigDecimal.ZERO)");
        CheckoutState.setDiscountAmount(add);
    }

    /**
     * Reads the logged-in account, the current date and time and the session; the session amount
     * is used both as the order total and as the single payment amount.
     */
    public final String buildThirdPayJson(SdkCustomerPayMethod sdkCustomerPayMethod) {
        ThirdPayOrderInfo thirdPayOrderInfo;
        Intrinsics.checkNotNullParameter(sdkCustomerPayMethod, "sdkCustomerPayMethod");
        thirdPayOrderInfo = new ThirdPayOrderInfo();
        ValririoAccount valririoAccount = RamStatic.loginAccount;
        Intrinsics.checkNotNullExpressionValue(valririoAccount, "RamStatic.loginAccount");
        thirdPayOrderInfo.setTicketStoreAppIdOrAccount(valririoAccount.getAccount());
        thirdPayOrderInfo.setDateTime(DateUtils.getDateTimeString());
        CheckoutSession sellingData = CheckoutState.getCheckoutSession();
        if (sellingData == null) {
            Intrinsics.throwNpe();
        }
        thirdPayOrderInfo.setTotalAmount(sellingData.amount);
        StringBuilder sb = new StringBuilder();
        sb.append(RamStatic.shared.externalOrderUid);
        // The external order number is the string form of the shared external order uid.
        thirdPayOrderInfo.setExternalOrderNo("" + sb.toString());
        CheckoutSession sellingData2 = CheckoutState.getCheckoutSession();
        if (sellingData2 == null) {
            Intrinsics.throwNpe();
        }
        // Rounding is copied only when a discount result exists; otherwise the order info keeps
        // its own default for it.
        if (sellingData2.discountResult != null) {
            CheckoutSession sellingData3 = CheckoutState.getCheckoutSession();
            if (sellingData3 == null) {
                Intrinsics.throwNpe();
            }
            Intrinsics.checkNotNullExpressionValue(sellingData3.discountResult, "sellingData!!.discountResult");
            thirdPayOrderInfo.setRounding(sellingData3.discountResult.getRounding());
        }
        thirdPayOrderInfo.setTicketType("SELL");
        CheckoutSession sellingData4 = CheckoutState.getCheckoutSession();
        if (sellingData4 == null) {
            Intrinsics.throwNpe();
        }
        thirdPayOrderInfo.setDiscount(sellingData4.entireDiscount);
        // Exactly one payment entry is sent, named after the chosen pay method and covering the
        // whole session amount.
        ArrayList arrayList = new ArrayList(1);
        ThirdPayOrderInfo.ThirdPayment thirdPayment = thirdPayOrderInfo.new ThirdPayment();
        CheckoutSession sellingData5 = CheckoutState.getCheckoutSession();
        if (sellingData5 == null) {
            Intrinsics.throwNpe();
        }
        thirdPayment.setAmount(sellingData5.amount);
        thirdPayment.setName(sdkCustomerPayMethod.getName());
        arrayList.add(thirdPayment);
        thirdPayOrderInfo.setThirdPayments((List) arrayList);
        CheckoutSession sellingData6 = CheckoutState.getCheckoutSession();
        if (sellingData6 == null) {
            Intrinsics.throwNpe();
        }
        // Builds one item per product in resultPlus, in the same order.
        ArrayList arrayList2 = new ArrayList(sellingData6.resultPlus.size());
        CheckoutSession sellingData7 = CheckoutState.getCheckoutSession();
        if (sellingData7 == null) {
            Intrinsics.throwNpe();
        }
        for (Product product : sellingData7.resultPlus) {
            Intrinsics.checkNotNullExpressionValue(product, "product");
            SdkProduct sdkProduct = product.getSdkProduct();
            ThirdPayOrderInfo.ThirdProductItem productItem = thirdPayOrderInfo.new ThirdProductItem();
            Intrinsics.checkNotNullExpressionValue(sdkProduct, "sdkProduct");
            productItem.setName(sdkProduct.getName());
            productItem.setSellPrice(sdkProduct.getSellPrice());
            productItem.setQuantity(product.getQty());
            List<SdkDiscountDetail> discountDetails = product.getDiscountDetails();
            if (ListUtil.isNotEmpty(discountDetails)) {
                for (SdkDiscountDetail sdkDiscountDetail : discountDetails) {
                    Intrinsics.checkNotNullExpressionValue(sdkDiscountDetail, "discountDetail");
                    // Detail types are compared by enum name. A customer discount fills the
                    // customer discount with a ratio of 1, and any other type fills the plain
                    // discount. When several details of one kind exist, the last one overwrites
                    // the earlier ones.
                    if (Intrinsics.areEqual(sdkDiscountDetail.getDiscountType(), DiscountType.CUSTOMER_DISCOUNT.name())) {
                        productItem.setCustomerDiscount(sdkDiscountDetail.getDiscountRate());
                        productItem.setCustomerDiscountRatio(BigDecimal.ONE);
                    } else {
                        productItem.setDiscount(sdkDiscountDetail.getDiscountRate());
                    }
                }
            }
            productItem.setTotalAmount(product.getAmount());
            productItem.setProductUid(sdkProduct.getUid());
            List<SdkProductAttribute> tags = product.getTags();
            // Attributes are attached only when the product has tags; each one copies the tag's
            // name and raw value string unchanged.
            if (ListUtil.isNotEmpty(tags)) {
                ArrayList arrayList3 = new ArrayList(tags.size());
                for (SdkProductAttribute sdkProductAttribute : tags) {
                    ThirdPayOrderInfo.ThirdProductItem.Attribute itemAttribute = productItem.new Attribute();
                    Intrinsics.checkNotNullExpressionValue(sdkProductAttribute, "attribute");
                    itemAttribute.setAttributeName(sdkProductAttribute.getAttributeName());
                    itemAttribute.setAttributeValue(sdkProductAttribute.getAttributeValue());
                    arrayList3.add(itemAttribute);
                }
                productItem.setAttributes((List) arrayList3);
            }
            arrayList2.add(productItem);
        }
        thirdPayOrderInfo.setThirdProductItems((List) arrayList2);
        // Serialization happens last, so the JSON reflects every field set above.
        String json = JsonUtil.getInstance().toJson(thirdPayOrderInfo);
        Intrinsics.checkNotNullExpressionValue(json, "GsonUtil.getInstance().toJson(thirdPayOrderInfo)");
        return json;
    }
}
