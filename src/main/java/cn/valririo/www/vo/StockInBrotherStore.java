package cn.valririo.www.vo;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Stock of a product in another store of the same company.
 */
public class StockInBrotherStore implements Serializable {

    private String company;
    private BigDecimal stock;

    public String getCompany() {
        return company;
    }

    public BigDecimal getStock() {
        return stock;
    }
}
