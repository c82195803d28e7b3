package cn.valririo.www.android_phone_pos.activity.customer;

/**
 * Has no members, so instances hold no state.
 */
public class CustomerPlaceholder {
}
