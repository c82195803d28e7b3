package cn.valririo.www.android_phone_pos.activity.checkout.newDesign;

/**
 * One pay line of the new checkout screen; the screen only keeps a list of them.
 */
public class PayItem {
}
