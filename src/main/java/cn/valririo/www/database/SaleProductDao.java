package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.SdkSaleProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * The products sold in the current shift, summed per product from the receipt lines (tables
 * ticketitem and ticket). It has no table of its own.
 */
public class SaleProductDao {
    private static SaleProductDao instance;

    private SaleProductDao() {
    }

    public static synchronized SaleProductDao getInstance() {
        if (instance == null) {
            instance = new SaleProductDao();
        }
        return instance;
    }

    /**
     * One row per product sold since the shift's login, on receipts that were not reversed. The
     * selection (null for none) further limits the receipt lines, e.g. "ti.productUid=?".
     */
    public List<SdkSaleProduct> query(String selection, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        args.add(RamStatic.cashierData.getLoginDatetime());
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                args.add(arg);
            }
        }
        List<SdkSaleProduct> products = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getDatabase().query("ticketitem ti JOIN ticket t ON ti.ticketUid=t.uid",
                new String[]{"ti.name", "SUM(ti.quantity)", "SUM(ti.totalAmount)"},
                "t.reversed=0 AND t.datetime>=?" + (selection == null ? "" : " AND (" + selection + ")"),
                args.toArray(new String[args.size()]), "ti.productUid", null, "MIN(ti.id)");
        try {
            while (cursor.moveToNext()) {
                SdkSaleProduct product = new SdkSaleProduct();
                product.setName(cursor.getString(0));
                product.setQty(new BigDecimal(cursor.getString(1)));
                product.setAmount(new BigDecimal(cursor.getString(2)));
                products.add(product);
            }
        } finally {
            cursor.close();
        }
        return products;
    }
}
