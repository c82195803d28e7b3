/*
 * Persists the line items of a HangReceipt in the hangOrderItem table and rebuilds them as Product
 * objects. insertProducts, updateProducts and updateProduct flatten each Product into the same
 * columns: tags, package and next-consumption reminder are stored as JSON, and the product's sell
 * price is stored as specifiedPrice. queryProducts reads rows back by column position, re-attaches
 * the catalog product found through ProductDb and restores that stored price. All methods share
 * one database handle, which createTable refreshes, and the column order in createTable is the
 * order queryProducts indexes against.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkNextConsumptionReminder;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.TicketItemPackage;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tencent.wcdb.database.SQLiteDatabase;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Hang Receipt Item 数据库层
 */
public class HangOrderItemDao {

    private static HangOrderItemDao dao;
    private SQLiteDatabase database;
    /**
     * Gson taken from JsonUtil once, when the singleton is built; it writes and reads the tags
     * column.
     */
    private final Gson GSON = JsonUtil.getInstance();

    /**
     * The handle captured here is replaced each time createTable runs, so later calls use whatever
     * DatabaseHelper returned last.
     */
    private HangOrderItemDao() {
        database = DatabaseHelper.getDatabase();
    }

    /**
     * Lazily creates the one shared instance; synchronized so that concurrent first calls still
     * build a single object.
     */
    public synchronized static HangOrderItemDao getInstance() {
        if (dao == null) {
            dao = new HangOrderItemDao();
        }

        return dao;
    }

    /**
     * The column order below is a positional contract: queryProducts reads index 0 as id through
     * index 15 as ticketItemNextConsumptionReminder, so columns must be appended at the end or
     * those indexes shifted to match. UNIQUE(uid) allows each hang item uid only once across all
     * receipts.
     */
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        String createSql = "CREATE TABLE IF NOT EXISTS hangOrderItem (id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "hangReceiptUid INTEGER," +
                "productUid INTEGER," +
                "qty decimal(10,5)," +
                "manualDiscount decimal(10,5)," +
                "remarks TEXT," +
                "tags TEXT," +
                "flag TINYINT(2) default 0," +
                "servingTime CHAR(19)," +
                "uid INT(19)," +
                "amount DECIMAL(10,5)," +
                "specifiedPrice DECIMAL(10,5)," +
                "groupUid INTEGER," +
                "groupBatchUid INTEGER," +
                "package TEXT DEFAULT NULL," +
                "ticketItemNextConsumptionReminder TEXT," +
                "UNIQUE(uid));";
        database.execSQL(createSql);

        return true;
    }

    // 插入多个产品
    public synchronized void insertProducts(HangReceipt hangReceipt) {

        List<Product> products = hangReceipt.getProducts();
        // Each product becomes one row under the receipt's uid. The inserts are not wrapped in a
        // transaction, so if insertOrThrow fails on a later product (for example on a uid already
        // stored, which UNIQUE(uid) rejects), the rows for earlier products remain.
        for (Product product : products) {
            ContentValues values = new ContentValues();
            values.put("hangReceiptUid", hangReceipt.getUid());
            values.put("productUid", product.getSdkProduct().getUid());
            values.put("manualDiscount", NumberUtils.formatDefault(product.getManualDiscount()));
            values.put("qty", NumberUtils.formatDefault(product.getQty()));
            values.put("remarks", product.getRemarks());
            values.put("tags", GSON.toJson(product.getTags()));
            // A null flag is stored as 0, matching the column default.
            values.put("flag", product.getFlag() != null ? product.getFlag() : 0);
            // A missing serving time is filled with the current time from DateUtils at write time,
            // so every row written here has one.
            values.put("servingTime", product.getServingTime() == null ? DateUtils.getDateTimeString() : product.getServingTime());
            values.put("uid", product.getHangItemUid());
            values.put("amount", NumberUtils.formatDefault(product.getAmount()));
            // The product's current sell price is snapshotted into specifiedPrice; queryProducts
            // later writes it back over the catalog price.
            values.put("specifiedPrice", NumberUtils.formatDefault(product.getSdkProduct().getSellPrice()));
            values.put("groupUid", product.getGroupUid());
            values.put("groupBatchUid", product.getGroupBatchUId());
            // Gson writes a null object as the text null, which queryProducts decodes back to a
            // null package or reminder.
            values.put("package", JsonUtil.getInstance().toJson(product.getTicketItemPackage()));
            values.put("ticketItemNextConsumptionReminder", JsonUtil.getInstance().toJson(product.getNextConsumptionReminder()));

            database.insertOrThrow("hangOrderItem", null, values);
        }
    }

    //delete product
    public synchronized void deleteProduct(HangReceipt hangReceipt, Product product) {
        // A row is removed only when both the receipt uid and the item uid match; if the item is
        // stored under a different receipt, nothing is deleted.
        database.delete("hangOrderItem",
                ("hangReceiptUid=? AND uid=?"),
                new String[]{hangReceipt.getUid() + "", product.getHangItemUid() + ""});
    }

    /**
     * 更新多个产品，事务
     */
    public synchronized void updateProducts(HangReceipt hangReceipt) {
        // All updates run in one transaction. Any exception is printed and rethrown, and
        // endTransaction then rolls back every row in the batch. Only the columns below are
        // written; the group, package and reminder columns keep their stored values.
        List<Product> products = hangReceipt.getProducts();

        try {
            database.beginTransaction();
            for (Product product : products) {
                ContentValues values = new ContentValues();
                values.put("hangReceiptUid", hangReceipt.getUid());
                values.put("productUid", product.getSdkProduct().getUid());
                values.put("manualDiscount", NumberUtils.formatDefault(product.getManualDiscount()));
                values.put("qty", NumberUtils.formatDefault(product.getQty()));
                values.put("remarks", product.getRemarks());
                values.put("tags", GSON.toJson(product.getTags()));
                values.put("flag", product.getFlag() != null ? product.getFlag() : 0);
                values.put("servingTime", product.getServingTime() == null ? DateUtils.getDateTimeString() : product.getServingTime());
                values.put("uid", product.getHangItemUid());
                values.put("amount", NumberUtils.formatDefault(product.getAmount()));
                values.put("specifiedPrice", NumberUtils.formatDefault(product.getSdkProduct().getSellPrice()));
                // Rows are matched by item uid alone, so hangReceiptUid is rewritten to this
                // receipt's uid. A product with no stored row is not inserted; its update affects
                // zero rows.
                database.update("hangOrderItem", values, "uid=?", new String[]{product.getHangItemUid() + ""});
            }

            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        } finally {
            database.endTransaction();
        }
    }

    // 更新单个产品
    public synchronized void updateProduct(long receiptUid, Product product) {
        // Writes the same columns as updateProducts for a single item, without a transaction.
        // Because the match is on item uid only, passing a different receiptUid moves the row to
        // that receipt, and an unknown uid updates nothing.
        ContentValues values = new ContentValues();
        values.put("hangReceiptUid", receiptUid);
        values.put("productUid", product.getSdkProduct().getUid());
        values.put("manualDiscount", NumberUtils.formatDefault(product.getManualDiscount()));
        values.put("qty", NumberUtils.formatDefault(product.getQty()));
        values.put("remarks", product.getRemarks());
        values.put("tags", GSON.toJson(product.getTags()));
        values.put("flag", product.getFlag() != null ? product.getFlag() : 0);
        values.put("servingTime", product.getServingTime() == null ? DateUtils.getDateTimeString() : product.getServingTime());
        values.put("uid", product.getHangItemUid());
        values.put("amount", NumberUtils.formatDefault(product.getAmount()));
        values.put("specifiedPrice", NumberUtils.formatDefault(product.getSdkProduct().getSellPrice()));
        database.update("hangOrderItem", values, "uid=?", new String[]{product.getHangItemUid() + ""});
    }


    //list 查询
    public List<Product> queryProducts(String selection, String[] selectionArgs) {
        // Returns one Product per matching row in table order; a null selection returns every row,
        // and no match returns an empty list.
        List<Product> hangReceiptList = new LinkedList<Product>();
        Cursor cursor = database.query("hangOrderItem", null, selection, selectionArgs, null, null, null);
        ProductDb productDb = ProductDb.getInstance();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    // Column 0 (id) is read and discarded; the remaining indexes follow the
                    // createTable order.
                    cursor.getLong(0);
                    long hangReceiptUid = cursor.getLong(1);
                    long productUid = cursor.getLong(2);
                    // qty and manualDiscount are parsed from their stored text with the BigDecimal
                    // constructor, whereas amount below goes through NumberUtils.parseOrZero.
                    BigDecimal qty = new BigDecimal(cursor.getString(3));
                    BigDecimal manualDiscount = new BigDecimal(cursor.getString(4));
                    String remarks = cursor.getString(5);
                    String tagsJson = cursor.getString(6);
                    int flag = cursor.getInt(7);
                    String servingTime = cursor.getString(8);
                    long hangItemUid = cursor.getLong(9);
                    BigDecimal amount = NumberUtils.parseOrZero(cursor.getString(10));
                    String specifiedPriceStr = cursor.getString(11);
                    Logger.debug("specifiedPriceStr = " + specifiedPriceStr);
                    long groupUid = cursor.getLong(12);
                    long groupBatch = cursor.getLong(13);
                    String packageJson = cursor.getString(14);
                    String nextConsumtionReminder = cursor.getString(15);

                    SdkNextConsumptionReminder nextConsumptionReminder = null;
                    // The reminder is decoded only for non-empty text; a null or empty column
                    // leaves it null.
                    if (!TextUtils.isEmpty(nextConsumtionReminder)) {
                        Type lType = new TypeToken<SdkNextConsumptionReminder>() {
                        }.getType();
                        nextConsumptionReminder = JsonUtil.getInstance().fromJson(nextConsumtionReminder, lType);
                    }

                    TicketItemPackage ticketItemPackage = null;
                    // The package is decoded for any non-null text, including the null literal
                    // that Gson wrote for a missing package, which decodes to null.
                    if (packageJson != null) {
                        ticketItemPackage = JsonUtil.getInstance().fromJson(packageJson, TicketItemPackage.class);
                    }

                    // Each row triggers its own catalog lookup by product uid through ProductDb.
                    SdkProduct sdkProduct = productDb.findFirstProduct("uid=?", new String[]{productUid + ""});
                    if (sdkProduct != null) {
                        // When the catalog product exists, a non-empty stored price replaces its
                        // sell price: a catalog price of 15 with a specifiedPrice of 12.5 yields a
                        // Product that sells at 12.5.
                        if (specifiedPriceStr != null && !specifiedPriceStr.equals("")) {
                            sdkProduct.setSellPrice(new BigDecimal(specifiedPriceStr));
                        }

                    } else {
                        // 找不到商品时按无码商品处理
                        sdkProduct = new SdkProduct(productUid);
                        // The placeholder keeps the stored product uid, uses the no-code product
                        // name resource, takes both its sell and buy price from the stored
                        // specifiedPrice, and sets an empty barcode, isPoint 0 and a stock of one.
                        sdkProduct.setName(RequestQueue.getContext().getString(R.string.no_code_product));
                        BigDecimal sellPrice = new BigDecimal(specifiedPriceStr);
                        sdkProduct.setSellPrice(sellPrice);
                        sdkProduct.setBuyPrice(sellPrice);
                        sdkProduct.setBarcode("");
                        sdkProduct.setIsPoint(0);
                        sdkProduct.setStock(BigDecimal.ONE);
                    }

                    Product product = new Product(sdkProduct, qty);

                    // A negative stored discount is replaced by its magnitude, so -5 becomes 5;
                    // zero and positive values pass through unchanged.
                    if (manualDiscount.signum() < 0) {
                        manualDiscount = manualDiscount.negate();
                    }

                    product.setManualDiscount(manualDiscount);
                    product.setRemarks(remarks);
                    Type lType = new TypeToken<ArrayList<SdkProductAttribute>>() {
                    }.getType();
                    // Tags are decoded as an ArrayList of SdkProductAttribute from the JSON that
                    // GSON.toJson(product.getTags()) wrote.
                    ArrayList<SdkProductAttribute> tags = GSON.fromJson(tagsJson, lType);
                    product.setTags(tags);
                    product.setFlag(flag);
                    product.setServingTime(servingTime);
                    // The item uid set here is the value that updateProducts, updateProduct and
                    // deleteProduct later match rows on.
                    product.setHangItemUid(hangItemUid);
                    product.setHangReceiptUid(hangReceiptUid);
                    product.setAmount(amount);
                    product.setGroupUid(groupUid);
                    product.setGroupBatchUId(groupBatch);
                    product.setTicketItemPackage(ticketItemPackage);
                    product.setNextConsumptionReminder(nextConsumptionReminder);

                    hangReceiptList.add(product);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed once all rows are read; a null cursor yields the empty list.
            cursor.close();
        }
        return hangReceiptList;
    }
}
