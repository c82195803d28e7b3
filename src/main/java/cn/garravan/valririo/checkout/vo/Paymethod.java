package cn.garravan.valririo.checkout.vo;

/**
 * A pay method chosen for the order; promotions limited to pay methods compare its numeric code.
 */
public class Paymethod {
    private String code;

    public String getCode() {
        return code;
    }
}
