/*
 * Multiplies a quantity by the exchange ratio of the first enabled row that ProductUnitExchangeDb
 * returns for the product and unit; a null unit id skips the lookup.
 */
package cn.valririo.www.util;

import cn.garravan.valririo.sync.entity.SyncProductUnitExchange;
import cn.valririo.www.database.ProductUnitExchangeDb;

import java.math.BigDecimal;
import java.util.ArrayList;

public class UnitConverter {

    public static BigDecimal applyUnitExchange(Long productUid, Long productUnitUid, BigDecimal quantity) {
        if (productUnitUid != null) {
            ArrayList<SyncProductUnitExchange> productUnitExchanges = ProductUnitExchangeDb.getInstance().queryExchanges("productUid=? AND productUnitUid=? AND enable=1", new String[]{productUid + "", productUnitUid.toString()});
            // No row, a null ratio or a ratio equal to BigDecimal.ONE leaves quantity alone.
            // equals also compares scale, so a stored 1.00 still multiplies. A ratio of 12 turns 3
            // into 36.
            if (ListUtil.isNotEmpty(productUnitExchanges) && productUnitExchanges.get(0).getExchangeQuantity() != null && !productUnitExchanges.get(0).getExchangeQuantity().equals(BigDecimal.ONE)) {
                quantity = quantity.multiply(productUnitExchanges.get(0).getExchangeQuantity());
            }
        }

        return quantity;
    }
}
