/*
 * Holds an external order number and its pay method as two public string fields.
 */
package cn.valririo.www.customer;

public class ExternalPayInfo {
    public String externalOrderNo;
    public String paymethod;
}
