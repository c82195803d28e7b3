package cn.valririo.www.vo;

import cn.valririo.www.mo.ProductStock;

import java.io.Serializable;
import java.util.List;

/**
 * Stock of products in all warehouses, read from the server.
 */
public class TotalProductStock implements Serializable {

    private List<ProductStock> totalProductStockList;

    public List<ProductStock> getTotalProductStockList() {
        return totalProductStockList;
    }
}
