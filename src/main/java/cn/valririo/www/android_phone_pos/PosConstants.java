/*
 * Fixed switches that other code reads as public static fields: six boxed Boolean flags, isOem and
 * extRefundEnabled, plus two one-element int arrays; the final class holds no methods or logic.
 */
package cn.valririo.www.android_phone_pos;

/**
 * 收银机常量类。
 */
public final class PosConstants {
    public static final Boolean flagSh = true;
    public static final Boolean flagSi = false;
    public static final Boolean flagSk = false;

    public static final Boolean flagSl = true;
    public static final Boolean flagSm = false;
    public static final Boolean flagSn = false;

    public static final Boolean isOem = false;
    public static final Boolean extRefundEnabled = true;

    public static final int[] sectorCodeOffsets = {-0x50};

    public static final int[] sectorCodeLimits = {3};
}
