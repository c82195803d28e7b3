/*
 * Looks up the customer-specific price of one product in productcustomerprice, matched by product,
 * category and customer. queryPrice reads every matching row and converts the decimal columns from
 * text. It then judges only the first row, which is returned when it has a price and either is
 * salable or RamStatic.requiresSalable() is false; otherwise the result is null. A shared instance
 * made on first use holds the database handle, which createTable refreshes.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.garravan.valririo.sync.entity.SyncProductCustomerPrice;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class ProductCustomerPriceDao {

    private SQLiteDatabase database;

    private static ProductCustomerPriceDao instance;

    private ProductCustomerPriceDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized ProductCustomerPriceDao getInstance() {
        if (instance == null) {
            instance = new ProductCustomerPriceDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) keeps one row per price uid. The schema does not stop two rows from sharing
        // the same product, category and customer, so queryPrice may see several rows for one key.
        String createTableSql = "CREATE TABLE IF NOT EXISTS productcustomerprice (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "uid BIGINT(19) NOT NULL," +
                "userId INT(10) NOT NULL," +
                "productUid BIGINT(19) NOT NULL," +
                "customerUserId INT(10) DEFAULT NULL," +
                "categoryUid BIGINT(19) NOT NULL," +
                "price DECIMAL(13,5)," +
                "customerUid INTEGER," +
                "salable INT," +
                "minQuantity DECIMAL," +
                "baseQuantity DECIMAL," +
                "UNIQUE(uid)" +
                ");";
        database.execSQL(createTableSql);
        return true;
    }

    /**
     * 获取客户价格
     *
     * @param productUid  productUid
     * @param categoryUid categoryUid
     * @param customerUid customerUid
     * @return {@link SyncProductCustomerPrice}
     */
    public SyncProductCustomerPrice queryPrice(long productUid, long categoryUid, long customerUid) {

        // The three ids are bound as decimal text, e.g. customerUid 7 becomes "7". The numeric
        // affinity of the three columns makes these values compare as numbers.
        String where = "productUid=? AND categoryUid=? AND customerUid=?";
        String[] values = new String[3];
        values[0] = productUid + "";
        values[1] = categoryUid + "";
        values[2] = customerUid + "";
        String tbName = "productcustomerprice";
        List<SyncProductCustomerPrice> syncProductCustomerPrices = new ArrayList<>();
        // All eleven columns come back in CREATE TABLE order, which matches the indexes 0 to 10
        // read below.
        Cursor cursor = database.query(tbName, null, where, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(0);
                    long lUid = cursor.getLong(1);
                    int userId = cursor.getInt(2);
                    long lProductUid = cursor.getLong(3);
                    int lCustomerUserId = cursor.getInt(4);
                    long lCategoryUid = cursor.getLong(5);
                    String lPriceStr = cursor.getString(6);
                    long lCustomerUid = cursor.getLong(7);
                    int salable = cursor.getInt(8);
                    String minQuantityStr = cursor.getString(9);
                    String baseQuantityStr = cursor.getString(10);
                    SyncProductCustomerPrice productCustomerPrice = new SyncProductCustomerPrice();
                    productCustomerPrice.setId(id);
                    productCustomerPrice.setUid(lUid);
                    productCustomerPrice.setUserId(userId);
                    productCustomerPrice.setProductUid(lProductUid);
                    productCustomerPrice.setCustomerUserId(lCustomerUserId);
                    productCustomerPrice.setCategoryUid(lCategoryUid);
                    // A NULL price stays null so the checks below can reject the row. Any stored
                    // text goes through NumberUtils.parseOrZero.
                    productCustomerPrice.setPrice(lPriceStr == null ? null : NumberUtils.parseOrZero(lPriceStr));
                    productCustomerPrice.setCustomerUid(lCustomerUid);
                    productCustomerPrice.setSalable(salable);
                    // Missing quantities default to one rather than zero, e.g. a NULL minQuantity
                    // yields BigDecimal.ONE.
                    productCustomerPrice.setMinQuantity(minQuantityStr == null ? BigDecimal.ONE : NumberUtils.parseOrZero(minQuantityStr));
                    productCustomerPrice.setBaseQuantity(baseQuantityStr == null ? BigDecimal.ONE : NumberUtils.parseOrZero(baseQuantityStr));

                    syncProductCustomerPrices.add(productCustomerPrice);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        // A first row that is salable and has a price is returned at once, whatever the salable
        // setting says.
        if (ListUtil.isNotEmpty(syncProductCustomerPrices)) {
            SyncProductCustomerPrice cp = syncProductCustomerPrices.get(0);
            if (cp.getSalable() == 1 && cp.getPrice() != null) {
                return cp;
            }
        }
        // Otherwise the first row is accepted without being salable only when requiresSalable() is
        // false. Example: a row with salable 0 and price 12.5 is returned when the setting is
        // false and gives null when it is true. A NULL price gives null either way. Rows after the
        // first are never considered.
        if (ListUtil.isNotEmpty(syncProductCustomerPrices)) {
            SyncProductCustomerPrice cp = syncProductCustomerPrices.get(0);
            if (RamStatic.requiresSalable()) {
                if (cp.getSalable() == 1 && cp.getPrice() != null) {
                    return cp;
                }
            } else {
                if (cp.getPrice() != null) {
                    return cp;
                }
            }
        }
        return null;
    }
}
