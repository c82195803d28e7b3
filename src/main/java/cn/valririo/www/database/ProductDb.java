/*
 * Keeps the local product catalogue in SQLite through the WCDB SQLiteDatabase: it creates the
 * product and productoption tables, writes SdkProduct objects into rows, and answers lookups,
 * keyword searches, category listings, counts, stock reads and stock-taking queries. The
 * synchronized write methods first probe for an existing row by uid or barcode. Reads either
 * return an open Cursor for list screens or build SdkProduct objects with readProductFromCursor,
 * which maps product columns by position, so those queries must select the product columns first
 * and in table order. Global settings, the sell mode and per-product rows in productoption decide
 * which rows a query shows and in what order.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.vo.SdkSupplier;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Singleton data-access object for products. Most queries run on the database field. The raw
 * searches fetch the handle from DatabaseHelper again, and the counts go through
 * DatabaseHelper.countRows.
 */
public class ProductDb {

    /**
     * Created lazily by getInstance, which is synchronized on the class so concurrent first calls
     * still build only one object.
     */
    private static ProductDb instance;
    //数据库
    private SQLiteDatabase database;
    /**
     * Category cache shared by readProductFromCursor and readProductList. When loadCategory is
     * true, a row whose categoryUid equals the cached category's uid reuses that object instead of
     * querying again, so rows sorted by category cost one lookup per category. With loadCategory
     * false every row queries. readProductList clears it after each list, so a later read never
     * starts with a category from an earlier cursor.
     */
    private SdkCategory currentCategory = null;

    /**
     * CategoryDao singleton captured once at construction, used for the per-row category lookups
     * in readProductFromCursor.
     */
    CategoryDao categoryDb = CategoryDao.getInstance();

    /**
     * Join fragment that attaches one enabled batch number per product, and only for products
     * whose productcommonattribute row has enableBatch=1. It names that table through the alias
     * pca, so it may only be appended after a join that declares pca, as both stock-taking queries
     * do. GROUP BY batchProductUid collapses several enabled batches into one row, and SQLite then
     * takes batchNo from one row of that group.
     */
    private String batchJoinSql = " LEFT JOIN (SELECT productUid AS batchProductUid, batchNo FROM productBatch WHERE enabled=1 GROUP BY batchProductUid) " +
            "ON (pca.enableBatch=1 AND product.uid=batchProductUid) ";

    /**
     * Private so instances come only from getInstance; the handle read here is replaced again
     * whenever createTables runs.
     */
    private ProductDb() {
        database = DatabaseHelper.getDatabase();
    }

    public synchronized static ProductDb getInstance() {
        if (instance == null) {
            instance = new ProductDb();
        }

        return instance;
    }

    /**
     * Creates the product table, its lookup indexes and the productoption table, and always
     * returns true. Every statement uses IF NOT EXISTS, so calling it on an existing database
     * changes nothing; that also means no columns are added to an older product table. It reloads
     * the database handle first so the statements run on the current DatabaseHelper database.
     */
    public boolean createTables() {
        database = DatabaseHelper.getDatabase();

        // Column order is load-bearing: readProductFromCursor and findFirstProduct read id at
        // index 0, uid at 25, categoryUid at 26 and attribute10 at 37 by position. Columns must
        // therefore not be reordered, and any new one has to go after attribute10. UNIQUE(uid)
        // makes a second row with an existing uid fail to insert.
        String sdkProduct = "CREATE TABLE IF NOT EXISTS product (" +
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
                "noStock INTEGER default 0," +
                "attribute5 TEXT," +
                "attribute6 TEXT," +
                "attribute7 TEXT," +
                "attribute8 TEXT," +
                "attribute9 TEXT," +
                "attribute10 TEXT," +
                "UNIQUE(uid)" +
                ");";

        database.execSQL(sdkProduct);

        //categoryUid 索引
        String hpmUidIndexSql = "CREATE INDEX IF NOT EXISTS `categoryUidIdx` ON `product` (`categoryUid`);";
        // The indexes cover columns used for lookups elsewhere: categoryUid for category listings,
        // barcode for barcode probes and updates, and name, pinyin and attribute4 for searches.
        database.execSQL(hpmUidIndexSql);
        String articleIdIdxSql = "CREATE INDEX IF NOT EXISTS `nameIdx` ON `product` (`name`);";
        database.execSQL(articleIdIdxSql);
        String stockBillTypeIdxSql = "CREATE INDEX IF NOT EXISTS `barcodeIdx` ON `product` (`barcode`);";
        database.execSQL(stockBillTypeIdxSql);
        String remoteCreatedDatetimeIdxSql = "CREATE INDEX IF NOT EXISTS `pinyinIdx` ON `product` (`pinyin`);";
        database.execSQL(remoteCreatedDatetimeIdxSql);

        String categoryCodeidxSql = "CREATE INDEX IF NOT EXISTS `attribute4Idx` ON `product` (`attribute4`);";
        database.execSQL(categoryCodeidxSql);

        // Per-product display options joined by the product searches. No column may share a name
        // with a product column that those searches use unqualified (createdDatetime).
        database.execSQL("CREATE TABLE IF NOT EXISTS productoption ("
                + "productUid BIGINT(19),"
                + "hideFromEShop TINYINT(2),"
                + "hideFromSelfService TINYINT(2),"
                + "productOrder INTEGER,"
                + "UNIQUE(productUid));");

        // Nothing above reports failure through this value; a failing statement surfaces only as
        // an exception from execSQL.
        return true;
    }

    // type: 0 按uid查重, 1 按条码查重
    public synchronized void insertProduct(SdkProduct product, int type, boolean addOrUpdateImage) {
        // A uid of 0 marks a product without a server identity, and this path never stores one.
        if (product.getUid() == 0) {
            return;
        }

        // type picks the duplicate probe: 0 looks for the same uid, 1 for the same barcode. A
        // match aborts the whole call, images included, so an existing row is never overwritten
        // here. With any other type no probe runs and only the UNIQUE(uid) constraint stands in
        // the way. Example: with type 1 and barcode 123 already stored under uid 5, a new product
        // with uid 9 and barcode 123 is skipped.
        if (type == 0) {
            if (this.queryProducts("uid=?", new String[]{product.getUid() + ""}).size() > 0) {
                return;
            }
        } else if (type == 1) {
            if (this.queryProducts("barcode=?", new String[]{product.getBarcode()}).size() > 0) {
                return;
            }
        }

        // userId is always written as 0. The row id is left to AUTOINCREMENT and productOrder to
        // its default of 9999999.
        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("name", product.getName());
        Logger.info("KKKKK barcode = " + product.getBarcode());
        values.put("barcode", product.getBarcode());
        // Decimal fields are stored in the form NumberUtils.formatDefault produces, and the read
        // path turns them back into BigDecimal with NumberUtils.parseOrZero, so both sides must
        // agree on that format.
        values.put("buyPrice", NumberUtils.formatDefault(product.getBuyPrice()));
        values.put("sellPrice", NumberUtils.formatDefault(product.getSellPrice()));
        values.put("stock", NumberUtils.formatDefault(product.getStock()));
        values.put("maxStock", NumberUtils.formatDefault(product.getMaxStock()));
        values.put("minStock", NumberUtils.formatDefault(product.getMinStock()));
        values.put("pinyin", product.getPinyin());
        values.put("sellPrice2", NumberUtils.formatDefault(product.getSellPrice2()));
        values.put("customerPrice", NumberUtils.formatDefault(product.getCustomerPrice()));
        values.put("productionDate", product.getProductionDate());
        values.put("shelfLife", product.getShelfLife());
        values.put("attribute1", product.getAttribute1());
        values.put("attribute2", product.getAttribute2());
        values.put("attribute3", product.getAttribute3());
        values.put("attribute4", product.getAttribute4());
        values.put("isPoint", product.getIsPoint());
        values.put("isCustomerDiscount", product.getIsCustomerDiscount());
        values.put("enable", product.getEnable());
        values.put("description", product.getDescription());
        values.put("createdDatetime", product.getCreatedDatetime());
        values.put("updatedDatetime", product.getUpdatedDatetime());
        values.put("isGift", product.getIsGift());
        values.put("uid", product.getUid());

        // A linked SdkCategory wins over the bare categoryUid field, so a product carrying both is
        // filed under the object's uid.
        values.put("categoryUid", product.getSdkCategory() == null ? product.getCategoryUid() : product.getSdkCategory().getUid());

        SdkSupplier sdkSupplier = product.getSdkSupplier();
        // Without a linked supplier the row stores supplierUid 0; readProductFromCursor still
        // builds an SdkSupplier for uid 0 on the way back.
        values.put("supplierUid", sdkSupplier != null ? sdkSupplier.getUid() : 0);
        values.put("iscaseproduct", product.getIsCaseProduct());
        values.put("quickTick", product.getQuickTick());
        values.put("noStock", product.getNoStock());

        values.put("attribute5", product.getAttribute5());
        values.put("attribute6", product.getAttribute6());
        values.put("attribute7", product.getAttribute7());
        values.put("attribute8", product.getAttribute8());
        values.put("attribute9", product.getAttribute9());
        values.put("attribute10", product.getAttribute10());

        // The insert runs after the probe inside the same synchronized call, so two concurrent
        // insertProduct calls on this object cannot both pass the probe for one uid.
        database.insert("product", null, values);

        // With addOrUpdateImage the product's stored images are replaced: every image row with
        // this productUid is deleted, then the product's current list is saved. A null or empty
        // list therefore leaves the product with no images at all.
        if (addOrUpdateImage) {
            // 先删除已有图片
            ProductImageDao productImageDao = ProductImageDao.getInstance();

            List<SdkProductImage> onlyImageSdkProuctUidUnmeaningExistSdkProductImages = productImageDao.query("productUid=?", new String[]{product.getUid() + ""});
            for (SdkProductImage sdkProductImage : onlyImageSdkProuctUidUnmeaningExistSdkProductImages) {
                productImageDao.delete(sdkProductImage);
            }

            // 保存当前
            List<SdkProductImage> sdkProductImages = product.getSdkProductImages();
            Logger.info("QQQQQQQ sdkProductImages = " + sdkProductImages);
            if (sdkProductImages != null && sdkProductImages.size() > 0) {
                for (SdkProductImage sdkProductImage : sdkProductImages) {
                    // Sets the back-reference before saving so each image row is tied to this
                    // product.
                    sdkProductImage.setSdkProduct(product);
                    productImageDao.save(sdkProductImage);
                }
            }
        }
    }

    /**
     * Insert that always replaces the product's images.
     */
    public synchronized void addProduct(SdkProduct product, int type) {

        insertProduct(product, type, true);
    }

    /**
     * Wraps all inserts in one transaction so the batch commits once instead of once per row. Each
     * product still gets its own duplicate probe, and a skipped product does not stop the rest. A
     * null or empty array returns before a transaction is opened.
     */
    public synchronized void insertProducts(SdkProduct[] productArray, int type, boolean addOrUpdateImage) {
        if (productArray == null || productArray.length == 0) {
            return;
        }

        database.beginTransaction();

        for (SdkProduct product : productArray) {
            insertProduct(product, type, addOrUpdateImage);
        }

        // Marking success before endTransaction is what commits the batch; endTransaction without
        // it rolls every insert back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Flips a product between enabled and disabled using the stored row, not the caller's copy:
     * any enable value other than -1 becomes -1, and -1 becomes 1. Example: stored 1 gives -1,
     * stored 0 also gives -1, stored -1 gives 1. The write goes by uid without touching images. A
     * uid of 0, or one with no row, does nothing.
     */
    public synchronized void toggleEnable(SdkProduct product, int type) {
        if (product.getUid() == 0) {
            return;
        }

        List<SdkProduct> results = this.queryProducts("uid=?", new String[]{product.getUid() + ""});

        if (results.size() == 0) {
            return;
        }

        SdkProduct updateProduct = results.get(0);

        updateProduct.setEnable(updateProduct.getEnable() != -1 ? -1 : 1);

        updateProduct(updateProduct, 0);
    }

    /**
     * Row update by the given type that leaves images alone.
     */
    public synchronized void updateProduct(SdkProduct product, int type) {
        updateProductRow(product, type, false);
    }

    // type: 0 按uid更新, 1 按条码更新
    public synchronized void updateProductRow(SdkProduct product, int type, boolean addOrUpdateImage) {
        // Mirror of insertProduct's probe: a zero uid, or no row matching by uid (type 0) or by
        // barcode (type 1), ends the call without writing. The uid column is not among the written
        // values, so an update never changes a row's uid.
        if (product.getUid() == 0) {
            return;
        }

        if (type == 0) {
            if (this.queryProducts("uid=?", new String[]{product.getUid() + ""}).size() == 0) {
                return;
            }
        } else if (type == 1) {
            if (this.queryProducts("barcode=?", new String[]{product.getBarcode()}).size() == 0) {
                return;
            }
        }

        ContentValues values = new ContentValues();
        values.put("userId", 0);
        values.put("name", product.getName());
        values.put("barcode", product.getBarcode());
        values.put("buyPrice", NumberUtils.formatDefault(product.getBuyPrice()));
        values.put("sellPrice", NumberUtils.formatDefault(product.getSellPrice()));
        values.put("stock", NumberUtils.formatDefault(product.getStock()));
        values.put("maxStock", NumberUtils.formatDefault(product.getMaxStock()));
        values.put("minStock", NumberUtils.formatDefault(product.getMinStock()));
        values.put("pinyin", product.getPinyin());
        values.put("sellPrice2", NumberUtils.formatDefault(product.getSellPrice2()));
        values.put("customerPrice", NumberUtils.formatDefault(product.getCustomerPrice()));
        values.put("productionDate", product.getProductionDate());
        values.put("shelfLife", product.getShelfLife());
        values.put("attribute1", product.getAttribute1());
        values.put("attribute2", product.getAttribute2());
        values.put("attribute3", product.getAttribute3());
        values.put("attribute4", product.getAttribute4());

        values.put("isPoint", product.getIsPoint());
        values.put("isCustomerDiscount", product.getIsCustomerDiscount());
        values.put("enable", product.getEnable());
        values.put("description", product.getDescription());
        values.put("createdDatetime", product.getCreatedDatetime());
        values.put("updatedDatetime", product.getUpdatedDatetime());
        values.put("isGift", product.getIsGift());

        values.put("categoryUid", product.getSdkCategory() == null ? product.getCategoryUid() : product.getSdkCategory().getUid());

        SdkSupplier sdkSupplier = product.getSdkSupplier();
        values.put("supplierUid", sdkSupplier != null ? sdkSupplier.getUid() : 0);
        values.put("iscaseproduct", product.getIsCaseProduct());
        values.put("quickTick", product.getQuickTick());
        values.put("noStock", product.getNoStock());

        values.put("attribute5", product.getAttribute5());
        values.put("attribute6", product.getAttribute6());
        values.put("attribute7", product.getAttribute7());
        values.put("attribute8", product.getAttribute8());
        values.put("attribute9", product.getAttribute9());
        values.put("attribute10", product.getAttribute10());

        Logger.info("FFFFFF222 getIsCaseProduct = " + product.getIsCaseProduct());

        // type 1 updates every row sharing the barcode, overwriting each with this product's
        // fields except uid. A type other than 0 or 1 skips both the probe and the row update, but
        // images are still saved when requested.
        if (type == 0) {
            Logger.info("DDDDDD SEARCH_TYPE_UID = " + product.getUid());
            database.update("product", values, "uid=?", new String[]{product.getUid() + ""});
        } else if (type == 1) {
            Logger.info("DDDDDD SEARCH_TYPE_BARCODE = " + product.getBarcode());
            database.update("product", values, "barcode=?", new String[]{product.getBarcode()});
        }

        // Unlike insertProduct, stored images are not deleted first. Only the supplied images are
        // saved, and a null or empty list leaves the stored ones untouched.
        if (addOrUpdateImage) {
            ProductImageDao productImageDao = ProductImageDao.getInstance();

            List<SdkProductImage> sdkProductImages = product.getSdkProductImages();
            Logger.info("QQQQQQQ sdkProductImages = " + sdkProductImages);
            if (sdkProductImages != null && sdkProductImages.size() > 0) {
                for (SdkProductImage sdkProductImage : sdkProductImages) {
                    sdkProductImage.setSdkProduct(product);
                    productImageDao.save(sdkProductImage);
                }
            }
        }
    }

    /**
     * Builds one SdkProduct from the cursor's current row, which the caller must already have
     * positioned. Columns 1 to 37 are read by position in createTables order, and column 0, the
     * row id, is skipped. The cursor must therefore start with the product columns, as product.*
     * or an unprojected query with product first in FROM does. Index 10 holds sellPrice2 and is
     * passed into the constructor's promotion price slot.
     */
    public SdkProduct readProductFromCursor(Cursor cursor, boolean loadCategory) {
        SdkProduct product = null;

        int _id = 0;
        long userId = cursor.getLong(_id + 1);
        String name = cursor.getString(_id + 2);
        String barcode = cursor.getString(_id + 3);
        String buyPrice = cursor.getString(_id + 4);
        String sellPrice = cursor.getString(_id + 5);
        String stock = cursor.getString(_id + 6);
        String maxStock = cursor.getString(_id + 7);
        String minStock = cursor.getString(_id + 8);
        String pinyin = cursor.getString(_id + 9);
        String promotionPrice = cursor.getString(_id + 10);
        String customerPrice = cursor.getString(_id + 11);
        String productionDate = cursor.getString(_id + 12);
        int shelfLife = cursor.getInt(_id + 13);
        String attribute1 = cursor.getString(_id + 14);
        String attribute2 = cursor.getString(_id + 15);
        String attribute3 = cursor.getString(_id + 16);
        String attribute4 = cursor.getString(_id + 17);

        // isPoint is the one flag kept as null when the column is NULL, so callers can tell an
        // unset value from an explicit 0.
        Integer isPoint = null;
        if (!cursor.isNull(_id + 18)) {
            isPoint = cursor.getInt(_id + 18);
        }
        int isCustomerDiscount = cursor.getInt(_id + 19);
        int enable = cursor.getInt(_id + 20);
        // A NULL description becomes an empty string.
        String description = cursor.getString(_id + 21) == null ? "" : cursor.getString(_id + 21);
        String createdDatetime = cursor.getString(_id + 22);
        String updatedDatetime = cursor.getString(_id + 23);
        int isGift = cursor.getInt(_id + 24);

        long uid = cursor.getLong(_id + 25);
        long categoryUid = cursor.getLong(_id + 26);
        long supplierUid = cursor.getLong(_id + 27);
        int order = cursor.getInt(_id + 28);
        int iscaseproduct = cursor.getInt(_id + 29);
        int quickTick = cursor.getInt(_id + 30);
        int noStock = cursor.getInt(_id + 31);

        String attribute5 = cursor.getString(_id + 32);
        String attribute6 = cursor.getString(_id + 33);
        String attribute7 = cursor.getString(_id + 34);
        String attribute8 = cursor.getString(_id + 35);
        String attribute9 = cursor.getString(_id + 36);
        String attribute10 = cursor.getString(_id + 37);

        // brandUid is not a product column. It is read by name only when a joined table supplies a
        // column of that name; otherwise it stays 0.
        long brandUid = 0;
        int brandUidIndex = cursor.getColumnIndex("brandUid");
        if (brandUidIndex > 0) {
            brandUid = cursor.getLong(cursor.getColumnIndex("brandUid"));
        }

        // Category lookup: with loadCategory false the category is queried for every row; with it
        // true the query runs only when the cache is empty or holds a different uid. A uid with no
        // category row leaves the product's category null. That null is cached too, so the next
        // row queries again whatever its categoryUid.
        if (!loadCategory || (loadCategory && (currentCategory == null || currentCategory.getUid() != categoryUid))) {
            List<SdkCategory> sdkCategories = categoryDb.queryCategories("uid=?", new String[]{categoryUid + ""});

            if (sdkCategories.size() > 0) {
                currentCategory = sdkCategories.get(0);
            } else {
                currentCategory = null;
            }
        }

        // The supplier is carried only as its uid; no supplier row is read.
        SdkSupplier sdkSupplier = new SdkSupplier(supplierUid);
        product = new SdkProduct(
                uid, currentCategory, sdkSupplier, null, name, barcode, NumberUtils.parseOrZero(buyPrice),
                NumberUtils.parseOrZero(sellPrice), NumberUtils.parseOrZero(stock),
                NumberUtils.parseOrZero(maxStock), NumberUtils.parseOrZero(minStock),
                pinyin, NumberUtils.parseOrZero(promotionPrice),
                NumberUtils.parseOrZero(customerPrice),
                productionDate, shelfLife,
                attribute1, attribute2, attribute3, attribute4, isPoint, isCustomerDiscount, isGift,
                description, enable, createdDatetime, updatedDatetime);

        // categoryUid is set separately so it survives when no category object was found.
        product.setCategoryUid(categoryUid);
        product.setIsCaseProduct(iscaseproduct);
        product.setQuickTick(quickTick);
        product.setNoStock(noStock);

        product.setAttribute5(attribute5);
        product.setAttribute6(attribute6);
        product.setAttribute7(attribute7);
        product.setAttribute8(attribute8);
        product.setAttribute9(attribute9);
        product.setAttribute10(attribute10);
        product.setBrandUid(brandUid);

        return product;
    }

    /**
     * Single-row read that uses the category cache. Only readProductList clears that cache, so a
     * caller looping over this method reuses a category across rows.
     */
    public SdkProduct readProduct(Cursor cursor) {

        return readProductFromCursor(cursor, true);
    }

    /**
     * Reads every row from the first onward into a LinkedList and always closes the cursor it is
     * given, so that cursor cannot be reused afterwards. A null or empty cursor yields an empty
     * list, never null.
     */
    public List<SdkProduct> readProductList(Cursor cursor, boolean loadCategory) {
        List<SdkProduct> products = new LinkedList<>();

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {

                    SdkProduct product = readProductFromCursor(cursor, loadCategory);
                    products.add(product);

                    cursor.moveToNext();
                }
            }

            cursor.close();
        }

        // Clearing the cache here keeps a category loaded for this list out of the next read.
        currentCategory = null;

        return products;
    }

    /**
     * Direct lookup on the product table alone, with a caller-built WHERE clause and ? arguments,
     * oldest createdDatetime first. The write methods use it as their existence probe. A null
     * selection returns every row.
     */
    public List<SdkProduct> queryProducts(String selection, String[] selectionArgs) {
        Cursor cursor = database.query("product", null, selection, selectionArgs, null, null, "createdDatetime");

        List<SdkProduct> products = readProductList(cursor, false);

        return products;
    }

    /**
     * Same as queryProducts, but the caller supplies the ORDER BY text; a null order leaves the
     * row order to SQLite.
     */
    public List<SdkProduct> queryProductsOrdered(String selection, String[] selectionArgs, String order) {
        Cursor cursor = database.query("product", null, selection, selectionArgs, null, null, order);

        List<SdkProduct> products = readProductList(cursor, false);

        return products;
    }

    // 转义单引号，避免搜索内容破坏SQL语句
    private static String escapeSqlText(String text) {
        // Doubles each single quote so the text stays inside a '...' literal: it's becomes it''s.
        // Only quotes are changed, so % and _ typed by the user still act as LIKE wildcards. Null
        // stays null, and the callers' string concatenation then turns it into the text null.
        return text == null ? null : text.replace("'", "''");
    }

    /**
     * searchType: 0 全部, 1 条码, 2 名称, 4 精确条码, 5 attribute5
     *
     * @param querySelection 搜索范围
     */
    public List<SdkProduct> searchProducts(String searchText, int searchType, String querySelection, int searchSize, int checkoutType) {
        // The search SQL is built by pasting the escaped text into literals rather than binding
        // it. Example: text ab yields the contains pattern '%ab%' and an exact-match subquery on
        // productextbarcodes for ab.
        String escapedText = escapeSqlText(searchText);
        String searchQueryText = "'%" + escapedText + "%'";
        String searchQueryTextExtBarcode = "(select productUid from productextbarcodes where extBarcode='" + escapedText + "')";
        String queryString = null;

        // Type 0 matches the text anywhere in barcode, name or pinyin, or exactly as an extra
        // barcode. When units are shown or the device is in self-service mode, attribute4 is
        // searched as well.
        if (searchType == 0) {
            queryString = SettingsLoader.isShowUnit || RamStatic.isSelfServiceMode()
                    ? "(product.barcode LIKE " + searchQueryText + " OR product.name LIKE " + searchQueryText + " OR product.pinyin LIKE " + searchQueryText
                    + " OR product.attribute4" + " LIKE " + searchQueryText + " OR product.uid in " + searchQueryTextExtBarcode + ")"
                    : "(product.barcode LIKE " + searchQueryText + " OR product.name LIKE " + searchQueryText + " OR product.pinyin LIKE " + searchQueryText + " OR product.uid in " + searchQueryTextExtBarcode + ")";

        } else if (searchType == 1) {
            // Type 1 is the barcode-only form of the same choice: barcode contains the text, or an
            // extra barcode equals it, plus attribute4 under the unit or self-service setting.
            queryString = SettingsLoader.isShowUnit || RamStatic.isSelfServiceMode()
                    ? "(product.barcode LIKE " + searchQueryText
                    + " OR product.attribute4" + " LIKE " + searchQueryText + " OR product.uid in " + searchQueryTextExtBarcode + ")"
                    : "product.barcode LIKE " + searchQueryText + " OR product.uid in " + searchQueryTextExtBarcode;
        } else if (searchType == 2) {
            // Type 2 matches name only, type 4 needs an exact barcode or extra barcode, and type 5
            // needs an exact attribute5.
            queryString = "product.name LIKE " + searchQueryText;
        } else if (searchType == 4) {
            queryString = "product.barcode ='" + escapedText + "' OR product.uid in " + searchQueryTextExtBarcode;
        } else if (searchType == 5) {
            queryString = "product.attribute5 = '" + escapedText + "'";
        }

        String hideFromSelfServiceSelection = "";
        // funMode 4 also drops products hidden from self service, and sell mode drops those
        // hidden from the e-shop. A missing option row leaves these columns null, which counts as
        // visible.
        if (SettingsLoader.funMode == 4) {
            hideFromSelfServiceSelection = " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null) ";
        }

        // The e-shop visibility filter depends on the checkoutType passed in, not on the current
        // global sell mode.
        boolean isSellMode = SellingManager.isSellMode(checkoutType);

        // product.* comes first in the select list so readProductFromCursor's positional reads
        // land on product columns; category.* and passProductUid follow. querySelection is pasted
        // straight before the match clause and must end with AND and a space, as
        // searchProductsByScope's does. Rows with no productoption order sort as 9999999, behind
        // every smaller explicit order, and ties go by createdDatetime. A searchSize of 0 means no
        // LIMIT.
        String searchSql = "select product.*,category.*,passProductPromotion.passProductUid from product LEFT JOIN category ON product.categoryUid=category.uid" +
                " LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN passProductPromotion ON product.uid=passProductPromotion.productUid LEFT JOIN categoryOption ON category.uid=categoryOption.sdkCategoryUid WHERE product.enable=1 "
                + (isSellMode ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : "")
                + hideFromSelfServiceSelection
                + "AND " + querySelection + queryString
                + "ORDER BY " + "IFNULL(productoption.productOrder,9999999), " + "createdDatetime" + (searchSize == 0 ? "" : " LIMIT " + searchSize);
        Cursor resultCursor = DatabaseHelper.getDatabase().rawQuery(searchSql, null);

        // loadCategory false, so each row's category is queried again rather than cached.
        List<SdkProduct> products = readProductList(resultCursor, false);

        return products;
    }

    /**
     * Search that hides out-of-stock products only when the current sell mode is on.
     */
    public List<SdkProduct> searchProductsDefault(String searchText, int searchType, int searchSize, int checkoutType) {
        return searchProductsByScope(searchText, false, searchType, searchSize, checkoutType);
    }

    /**
     * Builds the scope clause for searchProducts. In the current global sell mode it drops
     * products linked to a disabled promotion entry or to a pass product not shown in the shop.
     * Products flagged noStock are dropped when hideNoStock is set or the sell mode is on, and
     * NULL counts as in stock. The clause always ends with AND: hideNoStock false outside sell
     * mode gives product.enable=1 AND.
     */
    public List<SdkProduct> searchProductsByScope(String searchText, boolean hideNoStock, int searchType, int searchSize, int checkoutType) {

        String selection = "product.enable=1 "
                + (!SellingManager.isCurrentSellMode() ? "" : " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ")
                + "AND ";

        if (hideNoStock || SellingManager.isCurrentSellMode()) {
            selection += "(product.noStock=0 OR product.noStock is null) AND ";
        }

        return searchProducts(searchText, searchType, selection, searchSize, checkoutType);
    }

    /**
     * Lists enabled products of the given categories as SdkProduct objects, caching each category
     * while reading. Outside sell mode, products with isTiming set are left out; in sell mode,
     * products hidden from the e-shop are. hasStock additionally drops noStock products.
     */
    public List<SdkProduct> queryProductsByCategories(int checkoutType, boolean hasStock, long... categoryUids) {

        // Builds a quoted, comma-separated IN list: uids 3 and 7 give '3','7'. With no uids the
        // list is empty, which SQLite accepts and which matches no rows.
        StringBuilder stringBuilder = new StringBuilder(64);
        for (long uid : categoryUids) {
            stringBuilder.append("'");
            stringBuilder.append(uid);
            stringBuilder.append("',");
        }

        if (stringBuilder.length() > 0) {
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        }

        Cursor cursor;
        boolean isSellMode = SellingManager.isSellMode(checkoutType);

        // With isShowRefund, the plain JOIN on productcommonattribute keeps only products that
        // have such a row, and no self-service filter applies. Otherwise the funMode 4 branch adds
        // the self-service visibility filter and the remaining branch has neither.
        if (SettingsLoader.isShowRefund) {
            cursor = database.query(
                    "product"
                            + " LEFT JOIN productoption ON product.uid=productoption.productUid"
                            + " JOIN productcommonattribute ON product.uid=productcommonattribute.productUid" + (isSellMode ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid "),
                    new String[]{"product.*"},
                    "product.categoryUid IN (" + stringBuilder + ")" + " AND product.enable=1" + (isSellMode ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : " AND (isTiming IS NULL OR isTiming=0) ")
                            + (!hasStock ? "" : " AND (product.noStock=0 OR product.noStock is null)"),
                    new String[]{},
                    null,
                    null,
                    "IFNULL(productoption.productOrder,9999999), "
                            + "createdDatetime");
        } else if (SettingsLoader.funMode != 4) {

            cursor = database.query(
                    "product"
                            + " LEFT JOIN productoption ON product.uid=productoption.productUid" + (isSellMode ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid "),
                    new String[]{"product.*"},
                    "product.categoryUid IN (" + stringBuilder
                            + ") AND product.enable=1"
                            + (isSellMode ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : " AND (isTiming IS NULL OR isTiming=0) ")
                            + (!hasStock ? "" : " AND (product.noStock=0 OR product.noStock is null)"),
                    new String[]{},
                    null,
                    null,
                    "IFNULL(productoption.productOrder,9999999), "
                            + "createdDatetime");
        } else {
            // funMode 4 also hides products marked hideFromSelfService, and a missing option row
            // counts as visible.
            cursor = database.query(
                    "product"
                            + " LEFT JOIN productoption ON product.uid=productoption.productUid" + (isSellMode ? "" : " LEFT JOIN productcommonattribute ON product.uid=productcommonattribute.productUid "),
                    new String[]{"product.*"},
                    "product.categoryUid IN (" + stringBuilder
                            + ") AND product.enable=1"
                            + " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)"
                            + (isSellMode ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : " AND (isTiming IS NULL OR isTiming=0) ")
                            + (!hasStock ? "" : " AND (product.noStock=0 OR product.noStock is null)"),
                    new String[]{},
                    null,
                    null,
                    "IFNULL(productoption.productOrder,9999999), "
                            + "createdDatetime");
        }

        // Only product.* is selected, so positional reads work; loadCategory true caches
        // categories across rows with the same categoryUid.
        List<SdkProduct> products = readProductList(cursor, true);

        return products;
    }

    /**
     * Returns the oldest matching row as an SdkProduct, or null. LIMIT 1 means the loop body runs
     * at most once. Unlike readProductFromCursor, it loads the category without the cache and sets
     * neither categoryUid nor brandUid on the result.
     */
    public SdkProduct findFirstProduct(String selection, String[] selectionArgs) {
        Cursor cursor = database.query(
                "product",
                null,
                selection, selectionArgs, null, null,
                "createdDatetime",
                "1");
        Logger.info("searchOneData cursor = " + cursor);

        SdkProduct product = null;

        if (cursor != null) {
            if (cursor.getCount() > 0) {

                cursor.moveToFirst();

                CategoryDao categoryDao = CategoryDao.getInstance();
                while (!cursor.isAfterLast()) {

                    int _id = 0;
                    long userId = cursor.getLong(_id + 1);
                    String name = cursor.getString(_id + 2);
                    String barcode = cursor.getString(_id + 3);
                    String buyPrice = cursor.getString(_id + 4);
                    String sellPrice = cursor.getString(_id + 5);
                    String stock = cursor.getString(_id + 6);
                    String maxStock = cursor.getString(_id + 7);
                    String minStock = cursor.getString(_id + 8);
                    String pinyin = cursor.getString(_id + 9);
                    String promotionPrice = cursor.getString(_id + 10);
                    String customerPrice = cursor.getString(_id + 11);
                    String productionDate = cursor.getString(_id + 12);
                    int shelfLife = cursor.getInt(_id + 13);
                    String attribute1 = cursor.getString(_id + 14);
                    String attribute2 = cursor.getString(_id + 15);
                    String attribute3 = cursor.getString(_id + 16);
                    String attribute4 = cursor.getString(_id + 17);

                    Integer isPoint = null;
                    if (!cursor.isNull(_id + 18)) {
                        isPoint = cursor.getInt(_id + 18);
                    }
                    int isCustomerDiscount = cursor.getInt(_id + 19);
                    int enable = cursor.getInt(_id + 20);
                    String description = cursor.getString(_id + 21) == null ? "" : cursor.getString(_id + 21);
                    String createdDatetime = cursor.getString(_id + 22);
                    String updatedDatetime = cursor.getString(_id + 23);
                    int isGift = cursor.getInt(_id + 24);

                    long uid = cursor.getLong(_id + 25);
                    long categoryUid = cursor.getLong(_id + 26);
                    long supplierUid = cursor.getLong(_id + 27);
                    int order = cursor.getInt(_id + 28);
                    int iscaseproduct = cursor.getInt(_id + 29);
                    int quickTick = cursor.getInt(_id + 30);
                    int noStock = cursor.getInt(_id + 31);

                    String attribute5 = cursor.getString(_id + 32);
                    String attribute6 = cursor.getString(_id + 33);
                    String attribute7 = cursor.getString(_id + 34);
                    String attribute8 = cursor.getString(_id + 35);
                    String attribute9 = cursor.getString(_id + 36);
                    String attribute10 = cursor.getString(_id + 37);

                    Logger.info("searchOneData name = " + name);
                    List<SdkCategory> sdkCategories = categoryDao.queryCategories("uid=?", new String[]{categoryUid + ""});
                    Logger.info("searchOneData sdkCategories.size = " + sdkCategories.size());

                    SdkCategory sdkCategory = null;
                    if (sdkCategories.size() > 0) {           // 找到分类
                        sdkCategory = sdkCategories.get(0);
                    } else {                                    // 无分类时，只有存在启用的passProductPromotion才返回
                        PassProductPromotionDb passProductPromotionDb = PassProductPromotionDb.getInstance();
                        List<?> passProductPromotions = passProductPromotionDb.queryPassProductPromotions("productUid=? AND enable=1", new String[]{uid + ""});
                        Logger.debug("chl", "passProductPromotions.size ========== " + passProductPromotions.size());
                        // Because LIMIT 1 fetched a single row, skipping it here makes the method
                        // return null rather than look at a later match.
                        if (passProductPromotions.size() == 0) {
                            cursor.moveToNext();
                            continue;
                        }
                    }

                    SdkSupplier sdkSupplier = new SdkSupplier(supplierUid);
                    product = new SdkProduct(
                            uid, sdkCategory, sdkSupplier, null, name, barcode, NumberUtils.parseOrZero(buyPrice),
                            NumberUtils.parseOrZero(sellPrice), NumberUtils.parseOrZero(stock),
                            NumberUtils.parseOrZero(maxStock), NumberUtils.parseOrZero(minStock),
                            pinyin, NumberUtils.parseOrZero(promotionPrice),
                            NumberUtils.parseOrZero(customerPrice),
                            productionDate, shelfLife,
                            attribute1, attribute2, attribute3, attribute4, isPoint, isCustomerDiscount, isGift,
                            description, enable, createdDatetime, updatedDatetime);

                    product.setIsCaseProduct(iscaseproduct);
                    product.setQuickTick(quickTick);
                    product.setNoStock(noStock);

                    product.setAttribute5(attribute5);
                    product.setAttribute6(attribute6);
                    product.setAttribute7(attribute7);
                    product.setAttribute8(attribute8);
                    product.setAttribute9(attribute9);
                    product.setAttribute10(attribute10);

                    // Stops after the first product that was built.
                    cursor.moveToNext();

                    break;
                }
            }

            // The cursor is closed whether or not a product was built.
            cursor.close();
        }

        return product;
    }


    /**
     * Case-insensitive check among enabled products only: both the stored barcode and the argument
     * are lower-cased before comparing. A null barcode throws from toLowerCase before any query
     * runs.
     */
    public boolean existsBarcode(String barcode) {
        return DatabaseHelper.countRows("product", "enable=1 AND lower(barcode)=?", new String[]{
                barcode.toLowerCase()}) > 0;
    }

    /**
     * Looks up one product by uid and also requires its category row to be enabled. Because that
     * test sits in WHERE, a product whose categoryUid has no category row is not returned either.
     * Product columns come first in the unprojected join, which readProductList relies on. Returns
     * null when nothing matches.
     */
    public SdkProduct getProductByUid(long productUid) {
        Cursor cursor = database.query(
                "product LEFT JOIN category ON product.categoryUid=category.uid ",
                null,
                "category.enable=1 AND product.enable=1 AND product.uid=?",
                new String[]{productUid + ""},
                null, null,
                "createdDatetime",
                "1");
        List<SdkProduct> products = readProductList(cursor, false);

        if (products.size() > 0) {
            return products.get(0);
        } else {
            return null;
        }
    }

    /**
     * Same lookup without the category test, so products in a disabled or missing category are
     * found as long as the product itself is enabled.
     */
    public SdkProduct getEnabledProductByUid(long productUid) {
        Cursor cursor = database.query(
                "product LEFT JOIN category ON product.categoryUid=category.uid ",
                null,
                "product.enable=1 AND product.uid=?",
                new String[]{productUid + ""},
                null, null,
                "createdDatetime",
                "1");
        List<SdkProduct> products = readProductList(cursor, false);

        if (products.size() > 0) {
            return products.get(0);
        } else {
            return null;
        }
    }

    /**
     * Fetches enabled products for a list of uids in one IN query, oldest first. Uids with no
     * enabled row are simply absent, and an empty list matches nothing. Example: uids 4 and 8 give
     * IN ('4','8').
     */
    public List<SdkProduct> getProductsByUids(List<Long> productUidLongs) {
        StringBuilder inBuilder = new StringBuilder();

        for (long uid : productUidLongs) {
            inBuilder.append("'");
            inBuilder.append(uid);
            inBuilder.append("',");
        }

        if (inBuilder.length() > 0) {
            inBuilder.deleteCharAt(inBuilder.length() - 1);
        }

        Cursor cursor = database.query(
                "product LEFT JOIN category ON product.categoryUid=category.uid ",
                null,
                "product.enable=1 AND product.uid IN (" + inBuilder + ")",
                null,
                null, null,
                "createdDatetime");
        List<SdkProduct> products = readProductList(cursor, false);

        return products;
    }

    /**
     * Upsert by uid: an existing row is rewritten by uid and the supplied images are saved on top;
     * otherwise the product is inserted, with its images replacing any stored under its uid. A
     * zero uid does nothing.
     */
    public synchronized void saveProduct(SdkProduct sdkProduct) {
        if (sdkProduct.getUid() == 0) {
            return;
        }

        List<SdkProduct> results = this.queryProducts("uid=?", new String[]{sdkProduct.getUid() + ""});

        if (results.size() > 0) {
            updateProductRow(sdkProduct, 0, true);

        } else {
            addProduct(sdkProduct, 0);
        }
    }

    /**
     * 获取商品数量
     */
    public long countProducts(boolean isHaveCategory, boolean hideFromClient) {
        // Counts enabled products. With hideFromClient false, the count leaves out products whose
        // categoryUid is 0.
        return DatabaseHelper.countRows(
                "product",
                "enable=1"
                        + (hideFromClient ? "" : " AND categoryUid <> 0")
                        + (isHaveCategory ? "" : "  ")
                , null);
    }

    /**
     * 获取有分类商品数量（默认分类除外）
     */
    public long countCategorizedProducts(boolean isHaveCategory) {
        // Passes hideFromClient false, so products with categoryUid 0 are never counted here.
        return countProducts(isHaveCategory, false);
    }


    public long countAllEnabledProducts() {
        // Counts enabled products with a non-zero categoryUid, via countCategorizedProducts.
        return countCategorizedProducts(true);
    }


    /**
     * 统计给定category的商品数量
     *
     * @param categoryUid 商品分类uid
     */
    public long countProductsInCategory(long categoryUid, boolean isHaveTaobaoCategory) {
        // Count for one category; the uid is bound as an argument rather than pasted in.
        return DatabaseHelper
                .countRows("product",
                        "enable=1 AND categoryUid=?"
                                + (isHaveTaobaoCategory ? "" : "  ")
                        , new String[]{categoryUid + ""});
    }

    /**
     * 给对应的category的商品数量
     *
     * @param categoryUid 对应的分类uid
     */
    public long countProductsForCategory(long categoryUid) {
        // -999 表示全部分类
        if (categoryUid == -999L) {
            // Even for all categories, products with categoryUid 0 are left out, via
            // countCategorizedProducts.
            return countCategorizedProducts(false);
        }

        // 指定分类
        return countProductsInCategory(categoryUid, false);
    }


    /**
     * 根据分类uid统计产品数目
     */
    public long countProductsInCategories(boolean isHaveTaobaoCategory, long... categoryUids) {
        // Same quoted IN list as queryProductsByCategories: 2 and 5 give '2','5', and an empty
        // varargs list counts nothing.
        StringBuilder builder = new StringBuilder(256);
        for (long uid : categoryUids) {
            builder.append("'").append(uid).append("'").append(',');
        }

        if (builder.length() > 0) {
            builder.deleteCharAt(builder.length() - 1);
        }

        return DatabaseHelper.countRows("product",
                "enable=1 AND categoryUid IN (" + builder + ")"  //类型总数量
                        + (isHaveTaobaoCategory ? "" : "  ")
                , null);
    }

    /**
     * Writes a new stock value for one product. Returns -1 when no row has the uid. Otherwise it
     * returns the number of rows the update changed, which UNIQUE(uid) keeps at 1 at most.
     */
    public synchronized int updateStock(long productUid, BigDecimal stock) {

        List<SdkProduct> sdkProducts = queryProducts("uid=?", new String[]{productUid + ""});
        if (sdkProducts.size() == 0) {
            return -1;
        }

        ContentValues values = new ContentValues();
        values.put("stock", NumberUtils.formatDefault(stock));

        return database.update("product", values, "uid=?", new String[]{productUid + ""});
    }

    //==========================商品展示的公共部分=========================//

    /**
     * 产品查询的公共字段（分组统计价格区间和数量）
     */
    public String groupedProductColumns() {
        // Select list for grouped display queries. _id is the uid under the name Android cursor
        // adapters expect. prebarcode is the 1-based position of the first '-' in the barcode, or
        // 0 when there is none. lowPrice, highPrice and itemCnt summarise each group using
        // whichever sell price sellPriceColumn picks. Example: barcodes A100-S at 12 and A100-M at
        // 15 in one group give prebarcode 5, lowPrice 12, highPrice 15 and itemCnt 2.
        return "product.*"
                + ",product.uid _id"
                + ",INSTR(barcode, '-') prebarcode"
                + "," + "MIN(" + sellPriceColumn() + ") lowPrice"
                + ", " + "MAX(" + sellPriceColumn() + ") highPrice"
                + ", " + "COUNT(*) itemCnt";
    }


    /**
     * Ungrouped version of the same columns: lowPrice and highPrice both carry the row's own price
     * and there is no itemCnt, so readDisplayProduct does not set hasMore.
     */
    public String productColumns() {
        return "product.*"
                + ",product.uid _id"
                + ",INSTR(barcode, '-') prebarcode"
                + "," + sellPriceColumn() + " lowPrice"
                + ", " + sellPriceColumn() + " highPrice";
    }

    /**
     * Select list for stock-taking cursors. It expects the query to join product_check, the batch
     * join that supplies batchNo, and a productUnit aliased pu for the base unit name. newStock is
     * selected only in plan mode; otherwise a NULL column with the same name keeps the cursor's
     * columns identical in both cases.
     */
    public String productCheckColumns(boolean isPlanMode) {
        return "product.*"
                + ",product.uid _id"
                + "," + sellPriceColumn() + " lowPrice"
                + ", " + sellPriceColumn() + " highPrice"
                + ", updateStock"
                + ", remarks"
                + ", product_check.productUnitUid"
                + ", productUnitName"
                + ", planUid"
                + ", participantUid"
                + ", " + (isPlanMode ? "newStock" : "NULL AS newStock")
                + ", batchNo"
                + ", pu.name AS baseUnitName";
    }


    /**
     * 根据categoryUids 查询
     */
    public Cursor queryProductsForCategories(List<Long> categoryUids) {
        // Returns an open cursor of grouped display rows for the given categories, for
        // readDisplayProduct; the caller closes it. Variants of one item share a group: a
        // non-empty attribute5 is the key, else the barcode up to and including its first '-',
        // else the product's own uid, so it stands alone. Example: A100-S and A100-M group as
        // A100-. Product columns in a group come from one of its rows. Products hidden from the
        // e-shop or tied to a hidden promotion are left out.
        StringBuilder barcodeBuilder = new StringBuilder(64);
        for (long uid : categoryUids) {
            barcodeBuilder.append("'").append(uid).append("',");
        }

        if (barcodeBuilder.length() > 0) {
            barcodeBuilder.deleteCharAt(barcodeBuilder.length() - 1);
        }

        // funMode 4 additionally hides self-service-hidden products; the rest of the query is the
        // same in both branches.
        if (SettingsLoader.funMode != 4) {
            return database.query("product"
                            + " LEFT JOIN productoption ON product.uid=productoption.productUid",
                    new String[]{groupedProductColumns()},
                    "product.categoryUid IN (" + barcodeBuilder + ")"
                            + " AND product.enable=1 "
                            + " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) "
                            + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ",
                    new String[]{},
                    "CASE WHEN attribute5 IS NOT NULL AND attribute5 != '' " +
                            "THEN attribute5 " +
                            "WHEN prebarcode IS NOT NULL AND prebarcode>0 " +
                            "THEN SUBSTR(barcode, 1, prebarcode) " +
                            "ELSE _id END",
                    null,
                    "IFNULL(productoption.productOrder,9999999), "
                            + "createdDatetime");

        } else {

            return database.query("product"
                            + " LEFT JOIN productoption ON product.uid=productoption.productUid",
                    new String[]{groupedProductColumns()},
                    "product.categoryUid IN (" + barcodeBuilder + ")"
                            + " AND product.enable=1"
                            + " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) "
                            + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) "
                            + " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)",
                    new String[]{},
                    "CASE WHEN attribute5 IS NOT NULL AND attribute5 != '' " +
                            "THEN attribute5 " +
                            "WHEN prebarcode IS NOT NULL AND prebarcode>0 " +
                            "THEN SUBSTR(barcode, 1, prebarcode) " +
                            "ELSE _id END",
                    null,
                    "IFNULL(productoption.productOrder,9999999), "
                            + "createdDatetime");
        }
    }


    /**
     * 根据categoryUids 查询
     */
    public Cursor queryProductsForCategoriesSimple(List<Long> categoryUids) {
        // Ungrouped counterpart: every enabled product in the categories, with only the
        // self-service filter under funMode 4 and no e-shop or promotion filter. The cursor is
        // returned open.
        StringBuilder barcodeBuilder = new StringBuilder(64);
        for (long uid : categoryUids) {
            barcodeBuilder.append("'").append(uid).append("',");
        }

        if (barcodeBuilder.length() > 0) {
            barcodeBuilder.deleteCharAt(barcodeBuilder.length() - 1);
        }

        if (SettingsLoader.funMode != 4) {
            return database.query(
                    "product LEFT JOIN productoption ON product.uid=productoption.productUid",
                    new String[]{productColumns()},
                    "product.categoryUid IN (" + barcodeBuilder + ") "
                            + "AND product.enable=1",
                    new String[]{},
                    null,
                    null,
                    "IFNULL(productoption.productOrder,9999999), "
                            + "createdDatetime");
        } else {
            return database.query(
                    "product LEFT JOIN productoption ON product.uid=productoption.productUid",
                    new String[]{productColumns()},
                    "product.categoryUid IN (" + barcodeBuilder + ") "
                            + "AND product.enable=1" + " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null)",
                    new String[]{},
                    null,
                    null,
                    "IFNULL(productoption.productOrder,9999999), "
                            + "createdDatetime");
        }
    }

    /**
     * 查询库存盘点的商品
     */
    public Cursor queryPlanProducts(Long planUid, Long participantUid, boolean joinSummaryTemp, List<Long> categoryUids) {
        // Stock-taking list without the positive-stock filter.
        return queryPlanProductsInStock(planUid, participantUid, joinSummaryTemp, categoryUids, false);
    }

    /**
     * 根据期望是否有库存
     *
     * @param planUid         计划
     * @param participantUid  参与人员
     * @param joinSummaryTemp 是否需要关联临时总表
     * @param categoryUids    展示的类型
     * @param isStock         是否只查询库存大于0的商品
     */
    public Cursor queryPlanProductsInStock(Long planUid, Long participantUid, boolean joinSummaryTemp, List<Long> categoryUids, boolean isStock) {
        // Builds the stock-taking cursor for the given categories. Each product is paired with its
        // product_check row for the plan, its temporary summary row when asked, its batch number
        // and its base unit name.
        StringBuilder barcodeBuilder = new StringBuilder(64);
        for (long uid : categoryUids) {
            barcodeBuilder.append("'").append(uid).append("',");
        }

        if (barcodeBuilder.length() > 0) {
            barcodeBuilder.deleteCharAt(barcodeBuilder.length() - 1);
        }

        String joinStr;
        // The plan condition sits in the LEFT JOIN's ON clause, so products without a check row
        // still appear with NULL check columns. With no plan (null or 0), only check rows with no
        // plan and no participant match; otherwise plan and participant must both match. Example:
        // plan 12 and participant 3 give AND planUid=12 AND participantUid=3.
        if (planUid == null || planUid == 0) {
            joinStr = "AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0)";
        } else {
            joinStr = "AND planUid=" + planUid
                    + " AND participantUid=" + participantUid;
        }

        String joinTempStr;
        // The temporary summary table is joined only on request, and productCheckColumns gets the
        // same flag, so newStock is selected only when that table is present.
        if (joinSummaryTemp) {
            joinTempStr = "LEFT JOIN tempSummaryStockTaking ON (product.uid=tempSummaryStockTaking.productUid)";
        } else {
            joinTempStr = "";
        }

        String isStockStr = "";
        // isStock keeps only products whose stored stock is above zero.
        if (isStock) {
            isStockStr = "AND product.stock > 0";
        }

        // pca must be declared before batchJoinSql, which refers to it; ex and pu pick the unit
        // marked isBase=1.
        return database.query(
                "product"
                        + " LEFT JOIN productoption ON product.uid=productoption.productUid"
                        + " LEFT JOIN product_check ON (product.uid=product_check.uid " + joinStr + ")"
                        + joinTempStr
                        + " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid"
                        + batchJoinSql
                        + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1)"
                        + " LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid",
                new String[]{productCheckColumns(joinSummaryTemp)},
                "product.categoryUid IN (" + barcodeBuilder + ") "
                        + "AND product.enable=1 "
                        + isStockStr + "  ",
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), "
                        + "createdDatetime");
    }


    /**
     * Stock-taking search by text, optionally limited to categories: with no category uids the
     * category filter is left out entirely. The text is matched like search type 0, with
     * attribute4 always included. The summary table is never joined, so newStock is always NULL
     * here.
     */
    public Cursor queryPlanProductsByBarcode(Long planUid, Long participantUid, String searchText, long... categoryUids) {
        StringBuilder barcodeBuilder = new StringBuilder(64);
        if (categoryUids != null && categoryUids.length > 0) {
            for (long uid : categoryUids) {
                barcodeBuilder.append("'").append(uid).append("',");
            }

            if (barcodeBuilder.length() > 0) {
                barcodeBuilder.deleteCharAt(barcodeBuilder.length() - 1);
            }
        }

        String joinStr;
        if (planUid == null || planUid == 0) {
            joinStr = "AND (planUid ISNULL OR planUid=0) AND (participantUid ISNULL OR participantUid=0)";
        } else {
            joinStr = "AND planUid=" + planUid
                    + " AND participantUid=" + participantUid;
        }

        String escapedText = escapeSqlText(searchText);
        String searchQueryText = "'%" + escapedText + "%'";
        String searchQueryTextExtBarcode = "(select productUid from productextbarcodes where extBarcode='" + escapedText + "')";

        String searchStr;
        searchStr = "(product.barcode LIKE " + searchQueryText +
                " OR product.name LIKE " + searchQueryText +
                " OR product.pinyin LIKE " + searchQueryText +
                " OR product.attribute4" + " LIKE " + searchQueryText +
                " OR product.uid in " + searchQueryTextExtBarcode +
                ")";

        return database.query(
                "product LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN "
                        + "product_check ON "
                        + "(product.uid=product_check.uid "
                        + joinStr + ")"
                        + " LEFT JOIN productcommonattribute pca ON pca.productUid=product.uid "
                        + batchJoinSql
                        + " LEFT JOIN productUnitExchange ex ON (product.uid=ex.productUid AND ex.isBase=1)"
                        + " LEFT JOIN productUnit pu ON pu.uid=ex.productUnitUid",
                new String[]{productCheckColumns(false)},
                (barcodeBuilder.length() > 0 ? "product.categoryUid IN (" + barcodeBuilder + ") " + "AND" : "")
                        + " product.enable=1 "
                        + "AND " + searchStr,
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), "
                        + "createdDatetime");
    }

    /**
     * 读取展示用的商品
     */
    public Product readDisplayProduct(Cursor cursor) {
        // Turns one display-cursor row into a Product, starting it at the default quantity
        // RamStatic gives for that product. The summary columns are optional and read by name, so
        // this works on grouped cursors from groupedProductColumns and plain ones from
        // productColumns alike.
        SdkProduct sdkProduct = readProductFromCursor(cursor, true);
        Product product = new Product(sdkProduct, RamStatic.getDefaultQty(sdkProduct));

        int lowPriceIndex = cursor.getColumnIndex("lowPrice");
        if (lowPriceIndex > -1) {
            product.setShowMinPrice(NumberUtils.parseOrZero(cursor.getString(lowPriceIndex)));
        }

        int maxPriceIndex = cursor.getColumnIndex("highPrice");
        if (maxPriceIndex > -1) {
            product.setShowMaxPrice(NumberUtils.parseOrZero(cursor.getString(maxPriceIndex)));
        }


        // More than one row in the group marks the product as having variants.
        int itemCountIndex = cursor.getColumnIndex("itemCnt");
        if (itemCountIndex > -1) {
            product.setHasMore(cursor.getInt(itemCountIndex) > 1);
        }

        // A grouped product shows only its barcode prefix through the first '-': A100-S in a group
        // of 2 shows A100-. Single products, and barcodes without '-', show in full.
        String barcode = sdkProduct.getBarcode();
        if (product.isHasMore() && barcode.contains("-")) {
            product.setShowBarcode(barcode.substring(0, barcode.indexOf("-") + 1));
        } else {
            product.setShowBarcode(barcode);
        }
        return product;
    }


    /**
     * 搜索
     * type: 0 全部, 1 条码, 2 名称, 4 精确条码, 5 attribute5/attribute4, 6 attribute5且attribute8=1, 7 名称或扩展条码
     */
    public Cursor searchProductsCursor(String queryString, int type, String querySelection, int querySize, int checkoutType) {
        // Cursor version of searchProducts, with display columns and more match types. The text is
        // handled the same way: escaped, wrapped as '%text%' for contains matches and used as-is
        // for exact ones. The returned cursor is already moved to its first row and stays open for
        // the caller.
        String columns = productColumns();

        String escapedText = escapeSqlText(queryString);
        String searchQueryText = "'%" + escapedText + "%'";
        String searchQueryTextExtBarcode = "(select productUid from productextbarcodes where extBarcode='" + escapedText + "')";
        String selection = null;
        if (type == 0) {
            selection = SettingsLoader.isShowUnit || RamStatic.isSelfServiceMode()
                    ? "(product.barcode LIKE " + searchQueryText
                    + " OR product.name LIKE " + searchQueryText + " OR product.pinyin LIKE " + searchQueryText
                    + " OR product.attribute4" + " LIKE " + searchQueryText + " OR product.uid in " + searchQueryTextExtBarcode
                    + ")"
                    : "(product.barcode LIKE " + searchQueryText + " OR product.name LIKE " + searchQueryText + " OR product.pinyin LIKE " + searchQueryText
                    + " OR product.uid in " + searchQueryTextExtBarcode
                    + ")";
        } else if (type == 1) {
            selection = SettingsLoader.isShowUnit || RamStatic.isSelfServiceMode()
                    ? "(product.barcode LIKE " + searchQueryText
                    + " OR product.attribute4" + " LIKE " + searchQueryText
                    + " OR product.uid in " + searchQueryTextExtBarcode
                    + ")"
                    : "product.barcode LIKE " + searchQueryText + " OR product.uid in " + searchQueryTextExtBarcode;

        } else if (type == 2) {
            selection = "product.name LIKE " + searchQueryText;
        } else if (type == 4) {
            selection = "product.barcode='" + escapedText + "' OR product.uid in " + searchQueryTextExtBarcode;
        } else if (type == 5) {
            // Type 5 here also accepts an exact attribute4, unlike searchProducts; type 6 needs an
            // exact attribute5 together with attribute8=1.
            selection = "(product.attribute5 = '" + escapedText + "' OR product.attribute4 = '" + escapedText + "')";
        } else if (type == 6) {
            selection = "product.attribute5 = '" + escapedText + "' AND product.attribute8=1";
        } else if (type == 7) {

            // Type 7 compares productextbarcodes.extBarcode directly, a column present only when
            // isShowRefund adds that join below.
            selection = "product.name LIKE " + searchQueryText + " OR productextbarcodes.extBarcode ='" + escapedText + "'";
        }

        String hideFromSelfServiceSelection = "";
        if (SettingsLoader.funMode == 4) {
            hideFromSelfServiceSelection = " AND (productoption.hideFromSelfService=0 OR productoption.hideFromSelfService is null) ";
        }

        StringBuilder groupBuilder = new StringBuilder();
        StringBuilder leftJoinExtBarcodeBuilder = new StringBuilder();
        // With isShowRefund, rows are grouped with the same key as queryProductsForCategories and
        // the extra-barcode table is joined. productColumns has no itemCnt, so readDisplayProduct
        // does not set hasMore for these grouped rows.
        if (SettingsLoader.isShowRefund) {
            groupBuilder.append(" GROUP BY CASE WHEN attribute5 IS NOT NULL AND attribute5 != '' ")
                    .append("THEN attribute5 ")
                    .append("WHEN prebarcode IS NOT NULL AND prebarcode>0 ")
                    .append("THEN SUBSTR(barcode, 1, prebarcode) ")
                    .append("ELSE _id END");

            leftJoinExtBarcodeBuilder.append("LEFT JOIN productextbarcodes ON product.uid=productextbarcodes.productUid ");
        }

        boolean isSellMode = SellingManager.isSellMode(checkoutType);

        // Layout matches searchProducts: product columns first, querySelection ending in AND
        // before the match clause, and ordering by explicit productOrder with 9999999 for none,
        // then by product.createdDatetime. A querySize of 0 means no LIMIT.
        String querySql = "select " + columns + ",passProductPromotion.passProductUid from product LEFT JOIN category ON product.categoryUid=category.uid"
                + " LEFT JOIN productoption ON product.uid=productoption.productUid LEFT JOIN passProductPromotion ON product.uid=passProductPromotion.productUid LEFT JOIN categoryOption ON category.uid=categoryOption.sdkCategoryUid "
                + leftJoinExtBarcodeBuilder + "WHERE product.enable=1 "
                + (isSellMode ? " AND (productoption.hideFromEShop IS NULL OR productoption.hideFromEShop=0) " : "")
                + hideFromSelfServiceSelection + "AND " + querySelection + selection + groupBuilder + " ORDER BY " + "IFNULL(productoption.productOrder,9999999), " + "product.createdDatetime" + (querySize == 0 ? "" : " LIMIT " + querySize);

        Cursor cursor = DatabaseHelper.getDatabase().rawQuery(querySql, null);
        if (cursor != null) {
            // Moved to the first row before returning, so callers can read the first product
            // without moving.
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Whole-catalogue search with no limit. The category must be enabled and not hidden from
     * clients, which also leaves out products whose category row is missing. In the current sell
     * mode, products tied to a hidden promotion are dropped.
     */
    public Cursor searchProductsCursorDefault(String queryText, int type, int checkoutType) {
        int sellMode = RamStatic.shared.sellMode;

        return searchProductsCursor(queryText, type, " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0)) "
                + " AND product.enable=1 " + (!(sellMode == 3) ? "" : "  ")
                + (!SellingManager.isCurrentSellMode() ? "" : " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ")
                + "AND ", 0, checkoutType);
    }

    public Cursor searchProductsCursorByCategory(String queryText, int type, long categoryUid, int checkoutType) {

        // -999 表示全部分类
        if (categoryUid == -999L) {
            // For all categories the checkoutType decides. In sell mode the category must be
            // enabled and client-visible, and hidden promotions are dropped; otherwise only the
            // product must be enabled.
            return searchProductsCursor(queryText, type, SellingManager.isSellMode(checkoutType)
                    ? " (category.enable=1 AND (categoryOption.hideFromClient IS NULL OR categoryOption.hideFromClient=0)) "
                    + " AND product.enable=1 "
                    + " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) AND "
                    : " product.enable=1 AND ", 0, checkoutType);
        }


        int sellMode = RamStatic.shared.sellMode;

        // For one category, the category's own visibility is not checked. The promotion filter
        // follows the current global sell mode, and the uid is pasted in as a number.
        return searchProductsCursor(queryText, type, "product.enable=1 " + (!(sellMode == 3) ? "" : "  ") + (!SellingManager.isCurrentSellMode() ? "" : " AND product.uid NOT IN (SELECT ppp.productUid FROM passProductPromotion ppp LEFT JOIN passproduct ON ppp.passProductUid = passproduct.uid WHERE (ppp.enable = 0 OR passproduct.showInRShop = 0)) ") + " AND product.categoryUid=" + categoryUid + " AND ", 0, checkoutType);
    }


    /**
     * Copies counted stock back onto products: for each row of a stock-taking cursor, it writes
     * the updateStock value into every product row with the same barcode. A barcode with no
     * product row ends the whole pass, leaving later rows unapplied. The cursor is not closed
     * here; the caller keeps it.
     */
    public void updateStockFromCursor(Cursor cursor) {
        if (cursor == null) {
            return;
        }

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {

                String barcode = cursor.getString(cursor.getColumnIndex("barcode"));

                List<SdkProduct> sdkProducts = queryProducts("barcode=?", new String[]{barcode});
                if (sdkProducts.size() == 0) {
                    return;
                }

                // The value is written exactly as read, without NumberUtils.formatDefault.
                String stock = cursor.getString(cursor.getColumnIndex("updateStock"));

                ContentValues values = new ContentValues();
                values.put("stock", stock);

                Logger.info("DDDDDD editStock barCode = " + barcode + "stock = " + stock);
                database.update("product", values, "barcode=?", new String[]{barcode});

                cursor.moveToNext();
            }
        }
    }

    /**
     * Reads one product's stock, or zero when no row has that uid.
     */
    public BigDecimal getStock(long productUid) {
        Cursor cursor = database.query(
                "product"
                , new String[]{"stock"}
                , "uid=?"
                , new String[]{productUid + ""}
                , null, null, null);

        BigDecimal stock = BigDecimal.ZERO;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                stock = NumberUtils.parseOrZero(cursor.getString(0));
            }

            cursor.close();
        }

        return stock;
    }

    /**
     * Picks the price column for display and grouping: sellPrice2 when RamStatic says the second
     * price is in use, else sellPrice.
     */
    private static String sellPriceColumn() {
        return RamStatic.isUseSecondPrice() ? "product.sellPrice2" : "product.sellPrice";
    }

    /**
     * All enabled products as a display cursor, ordered by productOrder, then by createdDatetime.
     */
    public Cursor queryAllProductsCursor(boolean isHaveCategory) {
        return database.query(
                "product LEFT JOIN productoption ON product.uid=productoption.productUid",
                new String[]{productColumns()},
                "product.enable=1 "
                        + (isHaveCategory ? "" : "  "),
                new String[]{},
                null,
                null,
                "IFNULL(productoption.productOrder,9999999), "
                        + "createdDatetime");
    }

    /**
     * Enabled products created strictly between start and end. The bounds are compared as text, so
     * both must use the stored createdDatetime format for the range to be chronological.
     */
    public Cursor queryProductsCreatedBetween(String start, String end) {
        return database.query(
                "product LEFT JOIN category ON product.categoryUid=category.uid ",
                null,
                "product.enable=1 "
                        + "AND product.createdDatetime>?"
                        + " AND product.createdDatetime<?",
                new String[]{start, end},
                null,
                null,
                "createdDatetime",
                null);
    }

    /**
     * Refreshes the wrapped product's stock from the table; a missing row sets it to zero.
     */
    public void fillProductStock(Product product) {
        product.getSdkProduct().setStock(getStock(product.getSdkProduct().getUid()));
    }

    /**
     * Same refresh for a bare SdkProduct.
     */
    public void fillStock(SdkProduct sdkProduct) {
        sdkProduct.setStock(getStock(sdkProduct.getUid()));
    }

    /**
     * 查询指定分类下的全部子分类
     */
    public List<Long> getAllChildCategoryUids(long parentCategoryUid) {
        // Collects every descendant category uid depth-first: each child is listed before its own
        // descendants, and the parent itself is not included. Example: if parent 1 returns
        // children 2 and 4, and 2 has child 3, the result is 2, 3, 4. The category data must not
        // loop back, or the recursion would not end.
        CategoryDao categoryDb = CategoryDao.getInstance();

        List<Long> result = new ArrayList<>();

        List<SdkCategoryOption> childCategoryOptions = categoryDb.queryChildOptions(parentCategoryUid, true);

        for (SdkCategoryOption child : childCategoryOptions) {
            long childCategoryUid = child.getSdkCategory().getUid();
            result.add(childCategoryUid);
            result.addAll(getAllChildCategoryUids(childCategoryUid));
        }

        return result;
    }

    /**
     * 查询指定下的商品
     *
     * @param offset 偏移量
     * @param size   大小
     */
    public List<SdkProduct> queryProductsPage(int offset, int size, List<Long> noFineProductUids, List<Long> noFineProductCategoryUids) {
        // Pages through enabled products, optionally limited. With both lists empty it covers
        // every enabled product. With both non-empty, it unites products in the uid list with
        // products in the categories, and UNION drops rows that match both. With one list
        // non-empty, only that filter applies. Size and offset apply to the combined result:
        // offset 20 and size 10 give its 21st to 30th rows. Uids are bound as ? arguments,
        // collected in args in placeholder order.
        StringBuffer sql = new StringBuffer("select t.* from (");

        List<String> args = new ArrayList<>();
        if (noFineProductUids.isEmpty() && noFineProductCategoryUids.isEmpty()) {
            appendBaseSelect(sql, args);
        } else if (!noFineProductUids.isEmpty() && !noFineProductCategoryUids.isEmpty()) {
            appendProductFilter(sql, args, noFineProductUids);
            sql.append(" union ");
            appendCategoryFilter(sql, args, noFineProductCategoryUids);
        } else {
            if (!noFineProductUids.isEmpty()) {
                appendProductFilter(sql, args, noFineProductUids);
            } else {
                appendCategoryFilter(sql, args, noFineProductCategoryUids);
            }
        }

        sql.append(") t limit " + size + " offset " + offset);

        Cursor cursor = database.rawQuery(sql.toString(), args.toArray(new String[args.size()]));
        List<SdkProduct> sdkProducts = readProductList(cursor, false);

        return sdkProducts;
    }

    /**
     * Appends a full select of enabled products limited to the categories, with one ? per uid and
     * args filled in the same order: [4, 9] gives in (?,?) with arguments 4 and 9.
     * queryProductsPage calls this only for a non-empty list, so in () never appears.
     */
    private void appendCategoryFilter(StringBuffer sql, List<String> args, List<Long> noFineProductCategoryUids) {
        appendBaseSelect(sql, args);

        sql.append(" and p.categoryUid in (");

        int len = noFineProductCategoryUids.size();

        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sql.append(",");
            }

            sql.append("?");
            args.add(noFineProductCategoryUids.get(i).toString());
        }

        sql.append(")");
    }

    /**
     * Same shape as appendCategoryFilter, filtering on product uid instead.
     */
    private void appendProductFilter(StringBuffer sql, List<String> args, List<Long> noFineProductUids) {
        appendBaseSelect(sql, args);

        sql.append(" and p.uid in (");

        int len = noFineProductUids.size();

        for (int i = 0; i < len; i++) {
            if (i > 0) {
                sql.append(",");
            }

            sql.append("?");
            args.add(noFineProductUids.get(i).toString());
        }

        sql.append(")");
    }

    /**
     * Starts every branch with p.* so the positional reads see product columns. It ends after
     * p.enable=1, so the filters can continue with and.
     */
    private void appendBaseSelect(StringBuffer sql, List<String> args) {
        sql.append("select p.* from product p where p.enable=1 ");
    }
}
