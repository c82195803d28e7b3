package cn.valririo.www.mo;

import cn.valririo.www.vo.SdkTicketDeliveryType;

/**
 * The ticket delivery types, one shared SdkTicketDeliveryType each, so that a ticket's type can be
 * compared by identity with these. NULL means no delivery type was chosen.
 */
public enum SdkTicketDeliveryTypeEnum {
    NULL(0, ""),
    CURRENT(1, "堂食"),
    SEND(2, "外送"),
    TAKE(3, "自提"),
    WEB_ORDER(4, "网店订单"),
    SELF_ORDER(5, "自助点餐"),
    INSTORE_ORDER(6, "店内点餐"),
    SUBSCRIBE_ORDER(7, "预约订单"),
    KOUBEI_ORDER(8, "口碑订单"),
    TAKEOUT_ORDER(9, "外卖订单");

    private final SdkTicketDeliveryType sdkTicketDeliveryType;

    SdkTicketDeliveryTypeEnum(int code, String name) {
        this.sdkTicketDeliveryType = new SdkTicketDeliveryType(code, name);
    }

    public SdkTicketDeliveryType getSdkTicketDeliveryType() {
        return sdkTicketDeliveryType;
    }
}
