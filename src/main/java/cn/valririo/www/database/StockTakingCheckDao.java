/*
 * Stores stock-count records for products in the local product_check table and reads them back,
 * either as model objects or as cursors for list display. Rows are keyed by syncUid, product uid,
 * planUid and participantUid; rows with no plan keep planUid and participantUid NULL or 0, and
 * most queries branch on that. Writes go through insert and delete, which replace pairs to
 * overwrite a record. The cursor queries join batch items, unit exchanges and base units so that
 * each row carries the counted quantity, the stock before counting, and realStock in base units.
 * buildCheckQuery holds the shared filter logic that the count and sum helpers run again.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkStockTakingItem;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 商品盘点单
 */
public class StockTakingCheckDao {

    /**
     * Every write, delete and plain query in this DAO targets this table; the joined queries give
     * it the alias pc.
     */
    private static final String TABLE_NAME = "product_check";

    /**
     * Projection for a plain single-table list cursor. "id _id" provides the _id column that
     * Android cursor adapters need, and the stock stored at insert time is exposed as oldStock.
     */
    public static final String[] checkColumns = {
            "planUid",
            "participantUid",
            "uid",
            "barcode",
            "name",
            "updateStock",
            "remarks",
            "productUnitUid",
            "productUnitName",
            "id _id",
            "attribute1",
            "attribute2",
            "stock AS oldStock",//这个值为复用，表示原始库存
            "attribute4",
    };

    /**
     * Projection that expects a FROM clause giving the aliases pc, sst, ex and pu. oldStock comes
     * from sst.newStock. When a unit is set, realStock is updateStock multiplied by that unit's
     * exchangeQuantity; otherwise it is updateStock unchanged. For example, 2 counted in a unit
     * with exchangeQuantity 6 gives realStock 12.
     */
    public static final String[] checkJoinColumns = {
            "planUid",
            "participantUid",
            "pc.uid",
            "barcode",
            "pc.name",
            "updateStock",
            "remarks",
            "pc.productUnitUid",
            "pc.productUnitName",
            "pc.id AS _id",
            "attribute1",
            "attribute2",
            "sst.newStock AS oldStock",//这个值为复用，表示原始库存
            "(CASE WHEN (pc.productUnitUid IS NULL OR pc.productUnitUid = 0) THEN updateStock ELSE (updateStock * ex.exchangeQuantity) END) AS realStock",
            "pu.name AS baseUnitName",
    };

    /**
     * Projection for queryCheckBatchCursor. When a batch item row from bsi matched, its
     * takingStock and takingStockUnitUid replace the product-level count and unit, and oldStock
     * comes from the batch's currentStock. A missing exchange row counts as a factor of 1. For
     * example, takingStock 3 with exchangeQuantity 12 gives realStock 36, and with no exchange row
     * it gives 3.
     */
    public static final String[] checkJoinBatchColumns = {
            "planUid",
            "pc.participantUid",
            "pc.uid",
            "barcode",
            "pc.name",
            "(CASE WHEN productBatchNo IS NOT NULL THEN takingStock ELSE pc.updateStock END) AS updateStock",
            "pc.remarks",
            "(CASE WHEN productBatchNo IS NOT NULL THEN takingStockUnitUid ELSE pc.productUnitUid END) AS productUnitUid",
            "(CASE WHEN productBatchNo IS NOT NULL THEN pu.name ELSE pc.productUnitName END) AS productUnitName",
            "pc.id AS _id",
            "attribute1",
            "attribute2",
            "(CASE WHEN pb.currentStock IS NOT NULL THEN pb.currentStock ELSE pc.stock END) AS oldStock",//这个值为复用，表示原始库存
            "((CASE WHEN productBatchNo IS NOT NULL THEN takingStock ELSE pc.updateStock END) * (CASE WHEN ex.exchangeQuantity IS NULL THEN 1 ELSE ex.exchangeQuantity END)) AS realStock",
            "pu2.name AS baseUnitName",
            "bsi.productBatchNo AS batchNo",
    };

    /**
     * item is joined through bsi, so for a row without a batch both are NULL and oldStock comes from sst.
     */
    public static final String[] checkSummaryColumns = {
            "planUid",
            "pc.participantUid",
            "pc.uid",
            "barcode",
            "pc.name",
            "(CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStock ELSE pc.updateStock END) AS updateStock",
            "pc.remarks",
            "(CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStockUnitUid ELSE pc.productUnitUid END) AS productUnitUid",
            "(CASE WHEN pu.name IS NOT NULL THEN pu.name ELSE pc.productUnitName END) AS productUnitName",
            "pc.id AS _id",
            "attribute1",
            "attribute2",
            "(CASE WHEN bsi.newStock IS NOT NULL THEN bsi.newStock WHEN item.newStock IS NOT NULL THEN item.newStock ELSE sst.newStock END) AS oldStock",//这个值为复用，表示原始库存
            "((CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStock ELSE pc.updateStock END) * (CASE WHEN ex.exchangeQuantity IS NULL THEN 1 ELSE ex.exchangeQuantity END)) AS realStock",
            "pu2.name AS baseUnitName",
            "bsi.productBatchNo AS batchNo",
    };

    /**
     * Lazily created shared instance; getInstance is synchronized so that concurrent first calls
     * build only one.
     */
    private static StockTakingCheckDao instance;

    /**
     * Obtained in the constructor and fetched again in createTable; every method here runs on it.
     */
    private SQLiteDatabase db;
    /**
     * readProduct uses this once per row to resolve a stored categoryUid into a category object.
     */
    CategoryDao categoryDao = CategoryDao.getInstance();
    /**
     * LEFT JOIN, so a check row without batch items still appears with NULL bsi columns. A check
     * row with several batch items for the same product, plan and participant yields one result
     * row per item.
     */
    private String batchStockJoin = " LEFT JOIN StockTakingPlanProductBatchStockItem bsi ON (pc.uid=bsi.productUid AND pc.planUid=bsi.stockTakingPlanUid AND pc.participantUid=bsi.participantUid) ";
    /**
     * Refers to bsi.productBatchNo, so it must be appended after batchStockJoin. With no batch
     * item, bsi.productBatchNo is NULL and no productBatch row matches.
     */
    private String productBatchJoin = " LEFT JOIN productBatch pb ON (pc.uid=pb.productUid AND bsi.productBatchNo=pb.batchNo) ";

    public static synchronized StockTakingCheckDao getInstance() {
        if (instance == null) {
            instance = new StockTakingCheckDao();
        }

        return instance;
    }

    private StockTakingCheckDao() {
        db = DatabaseHelper.getDatabase();
    }

    /**
     * The column order in this statement fixes the cursor indices that readProduct, queryChecks
     * and queryProducts read (0 is id, 25 is uid, 42 is adjustType), so a new column must go at
     * the end. The UNIQUE key includes nullable planUid and participantUid, and SQLite treats
     * NULLs as distinct, so it does not stop duplicate no-plan rows; replace deletes the old row
     * first for that reason. The result is false on every path.
     */
    public boolean createTable() {
        db = DatabaseHelper.getDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS product_check (" +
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
                "syncUid INTEGER," +
                "updateStock TEXT," +
                "remarks TEXT," +
                "iscaseproduct INTEGER," +
                "productUnitUid INTEGER," +
                "productUnitName TEXT," +
                "planUid BIGINT(19) DEFAULT NULL," +
                "participantUid BIGINT(19) DEFAULT NULL," +
                "attribute5 TEXT," +
                "attribute6 TEXT," +
                "attribute7 TEXT," +
                "attribute8 TEXT," +
                "attribute9 TEXT," +
                "attribute10 TEXT," +
                "adjustType TINYINT DEFAULT 0," +
                "UNIQUE(syncUid, uid, planUid, participantUid)" +
                ");");

        // Supports the many joins and NOT IN subqueries that match product_check.uid against
        // product and unit tables.
        db.execSQL("CREATE INDEX IF NOT EXISTS `productCheckUidIdx` ON `product_check` (`uid`);");

        return false;
    }

    /**
     * Flattens a check record and its product into one row. Price and stock values are written as
     * text produced by NumberUtils.formatDefault. Category and supplier fall back to uid 0 when
     * absent. The result of db.insert is not checked, so callers that overwrite go through
     * replace.
     */
    public synchronized void insert(SdkProductCK sdkProductCK) {
        ContentValues values = new ContentValues();

        SdkProduct sdkProduct = sdkProductCK.getSdkProduct();
        values.put("userId", 0);
        values.put("name", sdkProduct.getName());
        values.put("barcode", sdkProduct.getBarcode());
        values.put("buyPrice", NumberUtils.formatDefault(sdkProduct.getBuyPrice()));
        values.put("sellPrice", NumberUtils.formatDefault(sdkProduct.getSellPrice()));
        values.put("stock", NumberUtils.formatDefault(sdkProduct.getStock()));
        values.put("maxStock", NumberUtils.formatDefault(sdkProduct.getMaxStock()));
        values.put("minStock", NumberUtils.formatDefault(sdkProduct.getMinStock()));
        values.put("pinyin", sdkProduct.getPinyin());
        values.put("sellPrice2", NumberUtils.formatDefault(sdkProduct.getSellPrice2()));
        values.put("customerPrice", NumberUtils.formatDefault(sdkProduct.getCustomerPrice()));
        values.put("productionDate", sdkProduct.getProductionDate());
        values.put("shelfLife", sdkProduct.getShelfLife());
        values.put("attribute1", sdkProduct.getAttribute1());
        values.put("attribute2", sdkProduct.getAttribute2());
        values.put("attribute3", sdkProduct.getAttribute3());
        values.put("attribute4", sdkProduct.getAttribute4());
        values.put("isPoint", sdkProduct.getIsPoint());
        values.put("isCustomerDiscount", sdkProduct.getIsCustomerDiscount());
        values.put("enable", sdkProduct.getEnable());
        values.put("description", sdkProduct.getDescription());
        values.put("createdDatetime", sdkProduct.getCreatedDatetime());
        values.put("updatedDatetime", sdkProduct.getUpdatedDatetime());
        values.put("isGift", sdkProduct.getIsGift());
        values.put("uid", sdkProduct.getUid());
        values.put("categoryUid", sdkProduct.getSdkCategory() == null ? 0 : sdkProduct.getSdkCategory().getUid());
        values.put("supplierUid", sdkProduct.getSdkSupplier() == null ? 0 : sdkProduct.getSdkSupplier().getUid());
        values.put("syncUid", sdkProductCK.getSyncUid());
        values.put("updateStock", NumberUtils.formatDefault(sdkProductCK.getUpdateStock()));
        values.put("remarks", sdkProductCK.getRemarks());
        values.put("iscaseproduct", sdkProduct.getIsCaseProduct());
        values.put("productUnitUid", sdkProductCK.getProductUnitUid());
        values.put("productUnitName", sdkProductCK.getProductUnitName());
        values.put("planUid", sdkProductCK.getPlanUid());
        values.put("participantUid", sdkProductCK.getParticipantUid());
        values.put("attribute5", sdkProduct.getAttribute5());
        values.put("attribute6", sdkProduct.getAttribute6());
        values.put("attribute7", sdkProduct.getAttribute7());
        values.put("attribute8", sdkProduct.getAttribute8());
        values.put("attribute9", sdkProduct.getAttribute9());
        values.put("attribute10", sdkProduct.getAttribute10());
        values.put("adjustType", sdkProductCK.getAdjustType());

        db.insert(TABLE_NAME, null, values);
    }

    /**
     * Selection and arguments pass straight through to the database delete. A null selection
     * removes every row in the table.
     */
    public synchronized void delete(String selection, String[] selectionArgs) {
        db.delete(TABLE_NAME, selection, selectionArgs);
    }

    /**
     * 从游标当前行读取商品信息
     */
    private SdkProduct readProduct(Cursor cursor) {
        // Indices follow the CREATE TABLE column order, so the cursor must come from a full-row
        // query of product_check with no projection.
        long id = cursor.getLong(0);
        long userId = cursor.getLong(1);
        String name = cursor.getString(2);
        String barcode = cursor.getString(3);
        // These price and stock columns must hold numeric text. NULL or non-numeric text makes the
        // BigDecimal constructor throw, which aborts the calling query loop.
        BigDecimal buyPrice = new BigDecimal(cursor.getString(4));
        BigDecimal sellPrice = new BigDecimal(cursor.getString(5));
        BigDecimal stock = new BigDecimal(cursor.getString(6));
        BigDecimal maxStock = new BigDecimal(cursor.getString(7));
        BigDecimal minStock = new BigDecimal(cursor.getString(8));
        String pinyin = cursor.getString(9);
        BigDecimal sellPrice2 = new BigDecimal(cursor.getString(10));
        BigDecimal customerPrice = new BigDecimal(cursor.getString(11));
        String productionDate = cursor.getString(12);
        int shelfLife = cursor.getInt(13);
        String attribute1 = cursor.getString(14);
        String attribute2 = cursor.getString(15);
        String attribute3 = cursor.getString(16);
        String attribute4 = cursor.getString(17);
        // isPoint is the only flag kept nullable; the other int flags read NULL as whatever getInt
        // returns.
        Integer isPoint = cursor.isNull(18) ? null : cursor.getInt(18);
        int isCustomerDiscount = cursor.getInt(19);
        int enable = cursor.getInt(20);
        String description = cursor.getString(21);
        String createdDatetime = cursor.getString(22);
        String updatedDatetime = cursor.getString(23);
        int isGift = cursor.getInt(24);

        // The indices skip 27–30 and 32–35 because those columns belong to the check record, not
        // the product; callers read them separately.
        long productUid = cursor.getLong(25);
        long categoryUid = cursor.getLong(26);
        int isCaseProduct = cursor.getInt(31);
        String attribute5 = cursor.getString(36);
        String attribute6 = cursor.getString(37);
        String attribute7 = cursor.getString(38);
        String attribute8 = cursor.getString(39);
        String attribute9 = cursor.getString(40);
        String attribute10 = cursor.getString(41);

        // One category query per row. A categoryUid with no match, such as the 0 written when the
        // product had none, leaves the category null while categoryUid is still set below.
        List<SdkCategory> sdkCategories = categoryDao.queryCategories("uid=?", new String[]{"" + categoryUid});
        SdkCategory sdkCategory = null;
        if (sdkCategories.size() > 0) {
            sdkCategory = sdkCategories.get(0);
        }

        SdkProduct sdkProduct = new SdkProduct(productUid, sdkCategory, null, null, name, barcode, buyPrice, sellPrice, stock, maxStock, minStock, pinyin,
                sellPrice2, customerPrice, productionDate, shelfLife, attribute1, attribute2, attribute3, attribute4, isPoint, isCustomerDiscount, isGift,
                description, enable, createdDatetime, updatedDatetime);
        sdkProduct.setCategoryUid(categoryUid);
        sdkProduct.setIsCaseProduct(isCaseProduct);
        sdkProduct.setAttribute5(attribute5);
        sdkProduct.setAttribute6(attribute6);
        sdkProduct.setAttribute7(attribute7);
        sdkProduct.setAttribute8(attribute8);
        sdkProduct.setAttribute9(attribute9);
        sdkProduct.setAttribute10(attribute10);
        return sdkProduct;
    }

    /**
     * The SQL LIMIT is "page,limit", and SQLite reads that as offset then count, so page is a row
     * offset, not a page number. For example, page 20 and limit 10 return rows 21 to 30.
     */
    public List<SdkProductCK> queryChecks(String selection, String[] selectionArgs, long limit, long page) {
        List<SdkProductCK> sdkProductCKs = new LinkedList<>();
        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null, page + "," + limit);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SdkProduct sdkProduct = readProduct(cursor);

                    long supplierUid = cursor.getLong(27);
                    long syncUid = cursor.getLong(28);
                    // updateStock is stored as TEXT and must parse as a number here, under the
                    // same rule as the prices in readProduct.
                    String updateStockStr = cursor.getString(29);
                    Logger.debug("XXXXXX updateStockStr = " + updateStockStr);
                    BigDecimal updateStock = new BigDecimal(updateStockStr);
                    Logger.debug("XXXXXX updateStock = " + updateStock);
                    String remarks = cursor.getString(30);
                    long productUnitUid = cursor.getLong(32);
                    String productUnitName = cursor.getString(33);
                    long planUid = cursor.getLong(34);
                    long participantUid = cursor.getLong(35);
                    int adjustType = cursor.getInt(42);

                    SdkProductCK sdkProductCK = new SdkProductCK(sdkProduct, syncUid);
                    sdkProductCK.setUpdateStock(updateStock);
                    sdkProductCK.setRemarks(remarks);
                    sdkProductCK.setProductUnitUid(productUnitUid);
                    // The stored unit name goes into both the update unit name and the product
                    // unit name, because only one name column is persisted.
                    sdkProductCK.setUpdateUnitName(productUnitName);
                    sdkProductCK.setProductUnitName(productUnitName);
                    sdkProductCK.setPlanUid(planUid);
                    sdkProductCK.setParticipantUid(participantUid);
                    sdkProductCK.setAdjustType(adjustType);

                    sdkProductCKs.add(sdkProductCK);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return sdkProductCKs;
    }

    /**
     * Reads from offset 0 with a fixed cap of 100000 rows rather than no limit.
     */
    public List<SdkProductCK> queryAllChecks(String selection, String[] selectionArgs) {
        long page = 0;
        long limit = 100000;
        return queryChecks(selection, selectionArgs, limit, page);
    }


    /**
     * Same row reading as queryChecks, but each row becomes a Product carrying the counted
     * quantity, and the plan and participant columns are not read.
     */
    public List<Product> queryProducts(String selection, String[] selectionArgs, long limit, long page) {
        List<Product> products = new LinkedList<Product>();
        Cursor cursor = db.query(TABLE_NAME, null, selection, selectionArgs, null, null, null, page + "," + limit);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SdkProduct sdkProduct = readProduct(cursor);

                    long supplierUid = cursor.getLong(27);
                    long syncUid = cursor.getLong(28);
                    String updateStockStr = cursor.getString(29);
                    Logger.debug("XXXXXX updateStockStr = " + updateStockStr);
                    BigDecimal updateStock = new BigDecimal(updateStockStr);
                    Logger.debug("XXXXXX updateStock = " + updateStock);
                    String remarks = cursor.getString(30);
                    long productUnitUid = cursor.getLong(32);
                    String productUnitName = cursor.getString(33);
                    int adjustType = cursor.getInt(42);

                    Product product = new Product(sdkProduct, updateStock);
                    product.setRemarks(remarks);
                    product.setProductUnitUid(productUnitUid);
                    product.setProductUnitName(productUnitName);
                    // adjustType 1 leaves oldStock null. Any other value uses the stock copied
                    // into the row when it was inserted.
                    if (adjustType == 1) {
                        product.setOldStock(null);
                    } else {
                        product.setOldStock(sdkProduct.getStock());
                    }
                    products.add(product);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }

        return products;
    }

    /**
     * Overwrites one record by deleting and then inserting. The delete scope must match the way
     * rows are keyed. With a non-zero plan, only the row for that syncUid, plan, participant and
     * product is removed. Otherwise, only the no-plan rows for that syncUid and product are
     * removed, so plan-scoped rows for the same product are kept.
     */
    public synchronized void replace(SdkProductCK sdkProductCK) {
        Long productPlanUid = sdkProductCK.getPlanUid();
        Long participantUid = sdkProductCK.getParticipantUid();

        if (productPlanUid != null && productPlanUid != 0) {
            delete("syncUid=? AND planUid=? AND participantUid=? AND uid=?", new String[]{sdkProductCK.getSyncUid() + "", productPlanUid + "", participantUid + "", sdkProductCK.getSdkProduct().getUid() + ""});

            insert(sdkProductCK);
        } else {
            delete("syncUid=? AND uid=?  AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ", new String[]{sdkProductCK.getSyncUid() + "", sdkProductCK.getSdkProduct().getUid() + ""});

            insert(sdkProductCK);
        }

    }

    /**
     * Converts the UI model into a check record tied to the given plan and participant, then
     * overwrites it through replace.
     */
    public synchronized void saveProduct(Product product, Long planUid, Long participantUid) {
        replace(product.productConvert2Ck(planUid, participantUid));
    }

    /**
     * Newest rows come first because the sort is by id descending. The caller's selection sees the
     * unaliased table.
     */
    public Cursor queryCheckCursor(String sql, String[] args) {
        return db.query(TABLE_NAME, checkColumns, sql, args, null, null, "id DESC");
    }

    /**
     * The caller's selection runs against the joined tables, so ambiguous names such as uid or
     * name need the pc. prefix. The ex join uses the same batch-or-row unit as the projection, so
     * realStock is converted with the unit that was actually counted. ex2 and pu2 pick the enabled
     * base unit for baseUnitName.
     */
    public Cursor queryCheckBatchCursor(String sql, String[] args) {
        return db.query(
                TABLE_NAME + " pc" +
                        batchStockJoin +
                        productBatchJoin +
                        " LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid  AND (CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStockUnitUid ELSE pc.productUnitUid END)=ex.productUnitUid)" +
                        " LEFT JOIN productUnit pu ON (pu.uid=(CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStockUnitUid ELSE NULL END))" +
                        " LEFT JOIN productUnitExchange ex2 ON (pc.uid=ex2.productUid AND ex2.isBase=1 AND ex2.enable=1)" +
                        " LEFT JOIN productUnit pu2 ON (pu2.uid=ex2.productUnitUid)"
                , checkJoinBatchColumns, sql, args, null, null, "pc.id DESC");
    }

    /**
     * Same joins as queryCheckBatchCursor, plus tempSummaryStockTaking (sst) matched on product
     * uid and StockTakingProductBatchItem (item) matched on batch; these feed the oldStock
     * fallback chain in checkSummaryColumns.
     */
    public Cursor queryCheckSummaryCursor(String sql, String[] args) {
        return db.query(
                TABLE_NAME + " pc LEFT JOIN tempSummaryStockTaking sst ON pc.uid=sst.productUid"
                        + batchStockJoin
                        + productBatchJoin
                        + " LEFT JOIN StockTakingProductBatchItem item  ON (bsi.productUid=item.productUid AND bsi.productBatchNo=item.productBatchNo)"
                        + " LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid  AND (CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStockUnitUid ELSE pc.productUnitUid END)=ex.productUnitUid)"
                        + " LEFT JOIN productUnit pu ON (pu.uid=(CASE WHEN bsi.productBatchNo IS NOT NULL THEN bsi.takingStockUnitUid ELSE NULL END))"
                        + " LEFT JOIN productUnitExchange ex2 ON (pc.uid=ex2.productUid AND ex2.isBase=1 AND ex2.enable=1)"
                        + " LEFT JOIN productUnit pu2 ON (pu2.uid=ex2.productUnitUid)"
                , checkSummaryColumns, sql, args, null, null, "pc.id DESC");
    }

    /**
     * Builds the shared filter for list, count and sum queries. syncUid -999 turns the first
     * condition into syncUid<>0, which matches every non-zero syncUid; any other value must match
     * exactly. The plan fragment begins with AND, and its arguments follow the syncUid argument in
     * placeholder order.
     */
    public CheckQueryBuilder buildCheckQuery(long syncUid, Long planUid, Long participantUid, int queryType) {
        String[] selectionArgs;
        String selection;
        if (planUid != null && planUid != 0) {
            selection = " AND planUid=? AND participantUid=? ";
            if (syncUid == -999) {
                selectionArgs = new String[]{"0", "" + planUid, "" + participantUid};
            } else {
                selectionArgs = new String[]{"" + syncUid, "" + planUid, "" + participantUid};
            }
        } else {
            selection = " AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) ";

            if (syncUid == -999) {
                selectionArgs = new String[]{"0"};
            } else {
                selectionArgs = new String[]{syncUid + ""};
            }
        }

        CheckQueryBuilder cqb = new CheckQueryBuilder();

        // Type 2 applies no stock comparison and returns realStock as NULL, so every record in
        // scope is listed.
        if (queryType == 2) {
            cqb.setTables(
                    TABLE_NAME + " pc");

            cqb.setColumns(new String[]{
                    "pc.*, pc.uid _id, NULL AS realStock"
            });

            if (syncUid != -999) {
                cqb.setSelection("syncUid=? " + selection);
            } else {
                cqb.setSelection("syncUid<>? " + selection);
            }

            cqb.setSelectionArgs(selectionArgs);
        } else {
            // 按原库存与换算后盘点数量的比较方式筛选
            String oper = "=";
            // 0 keeps rows whose stored stock equals realStock, 1 keeps rows that differ, 3 keeps
            // rows where stock is below realStock, and 4 keeps rows where it is above. Any other
            // type falls back to equality. For example, stock 10 with 1 case of exchangeQuantity
            // 12 gives realStock 12, and the row appears under types 1 and 3.
            if (queryType == 0) {
                oper = "=";
            } else if (queryType == 1) {
                oper = "<>";
            } else if (queryType == 3) {
                oper = "<";
            } else if (queryType == 4) {
                oper = ">";
            }

            cqb.setTables(
                    TABLE_NAME + " pc LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid AND pc.productUnitUid=ex.productUnitUid)");

            // When a unit is set but no exchange row matches, realStock is NULL. A comparison with
            // NULL is never true in SQLite, so such rows drop out of types 0, 1, 3 and 4.
            String realStockExpr = "(CASE WHEN (pc.productUnitUid IS NULL OR pc.productUnitUid = 0) THEN updateStock ELSE (updateStock * ex.exchangeQuantity) END)";
            cqb.setColumns(new String[]{
                    "pc.*, pc.uid _id",
                    realStockExpr + " AS realStock"
            });
            if (syncUid != -999) {
                cqb.setSelection("syncUid=? " + selection + " AND pc.stock " + oper + " " + realStockExpr);
            } else {
                cqb.setSelection("syncUid<>? " + selection + " AND pc.stock " + oper + " " + realStockExpr);
            }
            cqb.setSelectionArgs(selectionArgs);
        }

        return cqb;

    }

    /**
     * Runs the built query directly, with the same syncUid, plan and queryType rules as
     * buildCheckQuery.
     */
    public Cursor queryCheckCursor(long syncUid, Long planUid, Long participantUid, int queryType) {
        return buildCheckQuery(syncUid, planUid, participantUid, queryType).query(db);
    }

    /**
     * Counts by opening the full result cursor and reading its row count.
     */
    public int countChecks(long syncUid, Long planUid, Long participantUid, int queryType) {
        Cursor cursor = queryCheckCursor(syncUid, planUid, participantUid, queryType);

        int total = cursor.getCount();

        if (cursor != null) {
            cursor.close();
        }

        return total;
    }

    /**
     * Returns a two-element array: index 0 is the row count and index 1 is the summed updateStock.
     * Both start at 0 and stay 0 when a cursor is null or the column is missing.
     */
    public int[] countAndSumStock(long syncUid, Long planUid, Long participantUid, int queryType) {
        int[] spStocks = {0, 0};

        CheckQueryBuilder cqb = buildCheckQuery(syncUid, planUid, participantUid, queryType);


        // 查总数
        Cursor cursor = cqb.query(db);

        if (cursor != null) {
            spStocks[0] = cursor.getCount();
            cursor.close();
        }

        // 查总盈/亏数量
        cqb.setColumns(new String[]{"SUM(updateStock) AS allStock"});
        cursor = cqb.query(db);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int stockIndex = cursor.getColumnIndex("allStock");
                if (stockIndex > -1) {
                    spStocks[1] = cursor.getInt(stockIndex);
                }
            }

            cursor.close();
        }

        return spStocks;
    }

    /**
     * Builds upload items from check rows. newStock receives realStock, the quantity in base
     * units, and takingStock receives the raw count. The unit uid is the row's own unit, and the
     * unit name is left null. page is a row offset, as in queryChecks.
     */
    public List<SdkStockTakingItem> queryTakingItems(String selection, String[] selectionArgs, long limit, long page) {
        List<SdkStockTakingItem> items = new LinkedList<SdkStockTakingItem>();

        Cursor cursor = db.query(
                TABLE_NAME + " pc LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid AND pc.productUnitUid=ex.productUnitUid)"
                , new String[]{"pc.uid", "updateStock", "remarks", "pc.productUnitUid AS productUnitUid", "pc.productUnitName AS productUnitName",
                        "(CASE WHEN (pc.productUnitUid IS NULL OR pc.productUnitUid = 0) THEN updateStock ELSE (updateStock * ex.exchangeQuantity) END) AS realStock"}
                , selection, selectionArgs, null, null, null, page + "," + limit
        );

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    SdkStockTakingItem sdkStockTakingItem = new SdkStockTakingItem();
                    sdkStockTakingItem.setProductUid(cursor.getLong(0));
                    sdkStockTakingItem.setNewStock(NumberUtils.parseOrZero(cursor.getString(5)));//用于存放基础单位盘存数量
                    sdkStockTakingItem.setRemark(cursor.getString(2));
                    sdkStockTakingItem.setTakingStockUnitUid(cursor.getLong(3));
                    sdkStockTakingItem.setProductUnitName(null);
                    sdkStockTakingItem.setTakingStock(NumberUtils.parseOrZero(cursor.getString(1)));

                    items.add(sdkStockTakingItem);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return items;
    }

    /**
     * 查询没有盘存过的item
     *
     * @param categoryUid -999代表全部
     */
    public List<SdkStockTakingItem> queryUnplannedItems(long categoryUid, long limit, long page) {
        List<SdkStockTakingItem> items = new LinkedList<SdkStockTakingItem>();

        Cursor cursor;

        // -999 covers every product whose categoryUid is not 0. It excludes products that already
        // have a no-plan check row under any non-zero syncUid. The LEFT JOIN can repeat a product,
        // so grouping by product.uid returns each product once.
        if (categoryUid == -999) {
            cursor = db.query(
                    "product"
                            + " LEFT JOIN product_check tpc ON product.uid = tpc.uid"
                    , new String[]{"product.uid"}
                    , "product.categoryUid<>? AND product.enable=1 "
                            + "  AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid<>0 AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) )"
                    , new String[]{"0"}
                    , "product.uid", null, null, page + "," + limit
            );
        } else {
            // Here syncUid in product_check is compared with the category uid, so only checks
            // recorded under that category exclude a product.
            cursor = db.query(
                    "product"
                            + " LEFT JOIN product_check tpc ON product.uid = tpc.uid"
                    , new String[]{"product.uid"}
                    , "product.categoryUid=? AND product.enable=1 "
                            + "  AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid=" + categoryUid + " AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) )"
                    , new String[]{"" + categoryUid}
                    , "product.uid", null, null, page + "," + limit
            );
        }


        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    // Unchecked products are returned with zero counts, no unit and no remark, so
                    // they can be submitted as counted zero.
                    SdkStockTakingItem sdkStockTakingItem = new SdkStockTakingItem();
                    sdkStockTakingItem.setProductUid(cursor.getLong(0));
                    sdkStockTakingItem.setNewStock(BigDecimal.ZERO);//用于存放基础单位盘存数量
                    sdkStockTakingItem.setRemark(null);
                    sdkStockTakingItem.setTakingStockUnitUid(null);
                    sdkStockTakingItem.setProductUnitName(null);
                    sdkStockTakingItem.setTakingStock(BigDecimal.ZERO);

                    items.add(sdkStockTakingItem);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return items;
    }

    /**
     * Like queryTakingItems, but the unit uid comes from the product's base unit (ex2 with
     * isBase=1), because newStock is already in base units. takingStock is left null.
     */
    public List<SdkStockTakingItem> queryTakingItemsWithBase(String selection, String[] selectionArgs, long limit, long page) {
        List<SdkStockTakingItem> items = new LinkedList<SdkStockTakingItem>();

        Cursor cursor = db.query(
                TABLE_NAME + " pc LEFT JOIN productUnitExchange ex ON (pc.uid=ex.productUid AND pc.productUnitUid=ex.productUnitUid) LEFT JOIN productUnitExchange ex2 ON (pc.uid=ex2.productUid AND ex2.isBase=1)"
                , new String[]{"pc.uid", "updateStock", "remarks", "ex2.productUnitUid AS productUnitUid", "pc.productUnitName AS productUnitName",
                        "(CASE WHEN (pc.productUnitUid IS NULL OR pc.productUnitUid = 0) THEN updateStock ELSE (updateStock * ex.exchangeQuantity) END) AS realStock"}
                , selection, selectionArgs, null, null, null, page + "," + limit
        );

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    SdkStockTakingItem sdkStockTakingItem = new SdkStockTakingItem();
                    sdkStockTakingItem.setProductUid(cursor.getLong(0));
                    sdkStockTakingItem.setNewStock(NumberUtils.parseOrZero(cursor.getString(5)));//用于存放基础单位盘存数量
                    sdkStockTakingItem.setRemark(cursor.getString(2));
                    sdkStockTakingItem.setTakingStockUnitUid(cursor.getLong(3));
                    sdkStockTakingItem.setProductUnitName(null);
                    sdkStockTakingItem.setTakingStock(null);

                    items.add(sdkStockTakingItem);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        return items;
    }

    /**
     * Lists enabled products not yet counted in the given categories. For example, categoryUids
     * [3, 7] builds the IN list '3','7', which is also compared with product_check.syncUid. The
     * list must not be empty, because get(0) is read, and a first element of -999 selects every
     * category except 0. With both plan ids present, the columns mirror most of checkColumns, with
     * NULL count fields and the plan ids embedded as literal numbers.
     */
    public Cursor queryProductsForPlan(List<Long> categoryUids, Long planUid, Long participantUid) {
        StringBuilder categoryUidS = new StringBuilder(256);
        for (long categUid : categoryUids) {
            categoryUidS.append("'");
            categoryUidS.append(categUid);
            categoryUidS.append("'");
            categoryUidS.append(',');
        }

        if (categoryUidS.length() > 0) {
            categoryUidS.deleteCharAt(categoryUidS.length() - 1);
        }

        if (planUid != null && participantUid != null) {
            if (categoryUids.get(0) == -999) {
                return db.query(
                        "product"
                        , new String[]{planUid + " AS planUid", participantUid + " AS participantUid", "product.uid", "product.barcode", "product.name", "NULL AS updateStock", "NULL AS remarks", "NULL AS productUnitUid", "NULL AS productUnitName", "product.uid _id", "attribute1", "attribute2", "attribute4"}
                        , "product.categoryUid<>? AND product.enable=1  "
                                + " AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid<>0 AND planUid=? AND participantUid=? )"
                        , new String[]{"0", "" + planUid, "" + participantUid}
                        , null, null, null, null
                );
            } else {
                return db.query(
                        "product"
                        , new String[]{planUid + " AS planUid", participantUid + " AS participantUid", "product.uid", "product.barcode", "product.name", "NULL AS updateStock", "NULL AS remarks", "NULL AS productUnitUid", "NULL AS productUnitName", "product.uid _id", "attribute1", "attribute2", "attribute4"}
                        , "product.categoryUid IN (" + categoryUidS + ") AND product.enable=1  "
                                + " AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid IN (" + categoryUidS + ") AND planUid=? AND participantUid=? )"
                        , new String[]{"" + planUid, "" + participantUid}
                        , null, null, null, null
                );

            }
        } else {
            // Without a plan, the full product row is returned with an extra constant column and
            // _id, and exclusion considers only no-plan check rows.
            if (categoryUids.get(0) == -999) {
                return db.query(
                        "product", new String[]{"product.*, 0 AS quickTick, product.uid _id"}
                        , "product.categoryUid<>? AND product.enable=1  "
                                + " AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid<>0 AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) )"
                        , new String[]{"0"}
                        , null, null, null, null
                );
            } else {
                return db.query(
                        "product", new String[]{"product.*, 0, product.uid _id"}
                        , "product.categoryUid IN (" + categoryUidS + ") AND product.enable=1  "
                                + " AND product.uid NOT IN (SELECT tpc.uid FROM product_check tpc WHERE tpc.syncUid IN (" + categoryUidS + ") AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0) )"
                        , null
                        , null, null, null, null
                );
            }
        }
    }

    /**
     * True when at least one check row exists for this plan and participant. The ids are long
     * values inlined into the SQL.
     */
    public boolean hasPlanStock(long planUid, long participantUid) {
        String sql = "SELECT updateStock FROM product_check WHERE planUid=" + planUid + " AND participantUid=" + participantUid;
        Cursor cursor = db.rawQuery(sql, null);

        boolean hasPlan = false;
        if (cursor.getCount() > 0) {
            hasPlan = true;
        }

        cursor.close();

        return hasPlan;
    }

    /**
     * The inner JOIN counts only check rows for this plan and participant whose product has a
     * tempSummaryStockTaking row. A product with several such rows is counted once per row.
     */
    public int countSummaryBatches(long planUid, long participantUid) {
        Cursor cursor = db.query(TABLE_NAME + " pc JOIN tempSummaryStockTaking sst ON pc.uid=sst.productUid",
                new String[]{"pc.uid"},
                "planUid=? AND participantUid=?",
                new String[]{"" + planUid, "" + participantUid},
                null, null, null, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }
}
