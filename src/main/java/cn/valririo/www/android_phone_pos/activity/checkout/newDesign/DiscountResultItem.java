/*
 * Mutable holder for one discount outcome: a name, an info text, the resulting amount, an int
 * type, a position index, a DiscountType, a coupon name and a discount id, all read and written
 * through plain accessors. The result amount has no default, so it must be set before it is read.
 * The type starts at -1 and the discount type starts at DiscountType.NONE until their setters run.
 */
package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

import cn.garravan.valririo.checkout.vo.DiscountType;

import java.math.BigDecimal;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DiscountResultItem {
    public static final Companion Companion = new Companion(null);
    /**
     * Public and initially null, yet getResult throws while it is null and setResult refuses null,
     * so any code writing this field directly must not leave it null.
     */
    public BigDecimal result;
    private long discountId;
    private String couponName;
    private int index;
    private String info;
    private String name;
    private int type = -1;
    /**
     * setDiscountType rejects null, so this NONE default means getDiscountType never returns null.
     */
    private DiscountType discountType = DiscountType.NONE;

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final String getInfo() {
        return this.info;
    }

    public final void setInfo(String str) {
        this.info = str;
    }

    public final void setResult(BigDecimal bigDecimal) {
        Intrinsics.checkNotNullParameter(bigDecimal, "<set-?>");
        this.result = bigDecimal;
    }

    public final BigDecimal getResult() {
        BigDecimal bigDecimal = this.result;
        // Reading before any setResult call, or after the public field was set to null, throws
        // Kotlin's UninitializedPropertyAccessException instead of returning null.
        if (bigDecimal == null) {
            Intrinsics.throwUninitializedPropertyAccessException("result");
        }
        return bigDecimal;
    }

    public final int getType() {
        return this.type;
    }

    public final void setType(int i) {
        this.type = i;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int i) {
        this.index = i;
    }

    public final DiscountType getDiscountType() {
        return this.discountType;
    }

    public final void setDiscountType(DiscountType discountType) {
        Intrinsics.checkNotNullParameter(discountType, "<set-?>");
        this.discountType = discountType;
    }

    public final String getCouponName() {
        return this.couponName;
    }

    public final void setCouponName(String str) {
        this.couponName = str;
    }

    public final long getDiscountId() {
        return this.discountId;
    }

    public final void setDiscountId(long j) {
        this.discountId = j;
    }

    /**
     * Carries no members of its own; the public constructor taking a marker only delegates to the
     * private no-argument one.
     */
    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }
    }
}
