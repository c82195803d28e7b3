/*
 * Keeps a local table, tempProduct, of product records shaped like the main product table, and
 * reads them back by category. One shared instance holds the database handle, which createTable
 * refreshes before use. insertProducts writes a whole array inside a single transaction by calling
 * insertProduct for each entry. queryByCategories returns an open cursor over those rows, and the
 * caller must close it.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.Logger;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import com.tencent.wcdb.database.SQLiteDatabase;

/**
 * 临时商品表
 *
 */
public class TempProductDao {
    /**
     * Created lazily by the synchronized getInstance, so every caller shares the same DAO and
     * handle.
     */
    private static TempProductDao instance;

    /**
     * Taken at construction time; createTable assigns it again from DatabaseHelper.
     */
    private SQLiteDatabase db = DatabaseHelper.getDatabase();

    private TempProductDao() {
    }

    public static synchronized TempProductDao getInstance() {
        if (instance == null) {
            instance = new TempProductDao();
        }
        return instance;
    }

    /**
     * Always returns true, and existing rows survive repeated calls because of IF NOT EXISTS.
     * UNIQUE(uid) allows one row per product uid. insertProduct never sets productOrder, so every
     * inserted row gets the default 9999999.
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        String sql = "CREATE TABLE IF NOT EXISTS tempProduct (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "name TEXT," +
                "barcode TEXT," +
                "buyPrice decimal(10,5)," +
                "sellPrice decimal(10,5)," +
                "stock decimal(10,5)," +
                "maxStock decimal(10,5)," +
                "minStock decimal(10,5)," +
                "pinyin TEXT," +
                "sellPrice2 decimal(10,5)," +
                "customerPrice TEXT," +
                "productionDate TEXT," +
                "shelfLife INTEGER," +
                "attribute1 TEXT," +
                "attribute2 TEXT," +
                "attribute3 TEXT," +
                "attribute4 TEXT," +
                "isPoint INTEGER," +
                "isCustomerDiscount INTEGER," +
                "enable INTEGER," +
                "description TEXT," +
                "createdDatetime TEXT," +
                "updatedDatetime TEXT," +
                "isGift INTEGER," +
                "uid INTEGER," +
                "categoryUid INTEGER," +
                "supplierUid INTEGER," +
                "productOrder INTEGER default 9999999," +
                "iscaseproduct INTEGER default 0," +
                "quickTick INTEGER default 0," +
                "UNIQUE(uid)" +
                ");";

        db.execSQL(sql);
        return true;
    }

    /**
     * userId is always written as 0. Prices and stocks are stored as strings made by
     * NumberUtils.toDbString. A product whose uid already exists in the table conflicts with
     * UNIQUE(uid) and is not stored.
     */
    public synchronized void insertProduct(SdkProduct product) {
        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        cv.put("name", product.getName());
        Logger.debug("KKKKK barcode = " + product.getBarcode());
        cv.put("barcode", product.getBarcode());
        cv.put("buyPrice", NumberUtils.toDbString(product.getBuyPrice()));
        cv.put("sellPrice", NumberUtils.toDbString(product.getSellPrice()));
        cv.put("stock", NumberUtils.toDbString(product.getStock()));
        cv.put("maxStock", NumberUtils.toDbString(product.getMaxStock()));
        cv.put("minStock", NumberUtils.toDbString(product.getMinStock()));
        cv.put("pinyin", product.getPinyin());
        cv.put("sellPrice2", NumberUtils.toDbString(product.getSellPrice2()));
        cv.put("customerPrice", NumberUtils.toDbString(product.getCustomerPrice()));
        cv.put("productionDate", product.getProductionDate());
        cv.put("shelfLife", product.getShelfLife());
        cv.put("attribute1", product.getAttribute1());
        cv.put("attribute2", product.getAttribute2());
        cv.put("attribute3", product.getAttribute3());
        cv.put("attribute4", product.getAttribute4());
        cv.put("isPoint", product.getIsPoint());
        cv.put("isCustomerDiscount", product.getIsCustomerDiscount());
        cv.put("enable", product.getEnable());
        cv.put("description", product.getDescription());
        cv.put("createdDatetime", product.getCreatedDatetime());
        cv.put("updatedDatetime", product.getUpdatedDatetime());
        cv.put("isGift", product.getIsGift());
        cv.put("uid", product.getUid());
        // A nested category object takes precedence over the plain categoryUid field.
        cv.put("categoryUid", product.getSdkCategory() == null ? product.getCategoryUid() : product.getSdkCategory().getUid());
        SdkSupplier sdkSupplier = product.getSdkSupplier();
        // A product with no supplier is stored with supplierUid 0.
        cv.put("supplierUid", sdkSupplier == null ? 0L : sdkSupplier.getUid());
        cv.put("iscaseproduct", product.getIsCaseProduct());
        cv.put("quickTick", product.getQuickTick());
        Logger.debug("FFFFFF getQuickTick() = " + product.getQuickTick());

        db.insert("tempProduct", null, cv);
    }

    /**
     * All inserts share one transaction, so the whole array is committed together when
     * setTransactionSuccessful and endTransaction run.
     */
    public synchronized void insertProducts(SdkProduct[] products) {
        db.beginTransaction();

        for (SdkProduct product : products) {
            insertProduct(product);
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    //获取某分类下商品，-999 表示全部类别
    public Cursor queryByCategories(long... categoryUids) {
        // Builds a filter such as categoryUid IN ('3','7'). A null or empty argument, or one whose
        // first value is -999, leaves the selection empty, which returns every row. Only the first
        // value is checked, so (-999, 5) also returns every row.
        StringBuilder options = new StringBuilder(256);
        if (categoryUids != null && categoryUids.length > 0 && categoryUids[0] != -999L) {
            options.append(" categoryUid IN (");
            for (long identity : categoryUids) {
                options.append("'");
                options.append(identity);
                options.append("',");
            }
            // Removes the trailing comma before the list is closed.
            options.deleteCharAt(options.length() - 1);
            options.append(")");
        }

        // The table is aliased as product so the selected columns match those of the main product
        // table. The uid is also exposed as _id, the column name Android cursor adapters expect.
        return db.query(
                "tempProduct AS product",
                new String[]{
                        "product.*,product.uid _id"
                },
                options.toString(),
                null,
                null,
                null,
                null,
                null);
    }
}
