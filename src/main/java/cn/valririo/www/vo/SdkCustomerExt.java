/*
 * Carries a customer's credit limit as a serializable value that can be set but has no getter
 * here.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Extra data of a customer.
 */
public class SdkCustomerExt implements Serializable {

    private BigDecimal creditLimit;

    public void setCreditLimit(BigDecimal creditLimit) {
        this.creditLimit = creditLimit;
    }
}
