/*
 * Stores product images in productimage, one row per image uid, and finds the cover image for a
 * product by its barcode. save, insert, update and delete each look the uid up through query
 * first. Because of that, insert skips an existing uid, and update and delete skip a missing one.
 * updateCover clears the cover flag on every image with a given barcode and then sets it on one
 * uid; getCoverImage reads the flagged rows back with normalized paths. A shared instance holds
 * the database handle, which createTable refreshes from DatabaseHelper.
 */
package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.log.Logger;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductImage;
import cn.valririo.www.util.ImagePathUtil;

import com.tencent.wcdb.database.SQLiteDatabase;

import java.util.LinkedList;
import java.util.List;

public class ProductImageDao {

    private SQLiteDatabase database;

    private static ProductImageDao instance;

    private ProductImageDao() {
        database = DatabaseHelper.getDatabase();
    }

    public static synchronized ProductImageDao getInstance() {
        if (instance == null) {
            instance = new ProductImageDao();
        }
        return instance;
    }

    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        // UNIQUE(uid) backs the uid lookups made before each write. productUid links an image to
        // its product.
        String createTableSql = "CREATE TABLE IF NOT EXISTS productimage (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER," +
                "uid INTEGER," +
                "productName TEXT," +
                "barcode TEXT," +
                "isReview INTEGER," +
                "isCover INTEGER," +
                "path TEXT," +
                "createdDatetime TEXT," +
                "updatedDatetime TEXT," +
                "productUid INTEGER," +
                "UNIQUE(uid)" +
                ");";
        database.execSQL(createTableSql);
        return false;
    }

    public synchronized void insert(SdkProductImage sdkProductImage) {
        Logger.log("QQQQQQQ sdkProductImages insertData = ");

        List<SdkProductImage> queryList = query("uid=?", new String[]{"" + sdkProductImage.getUid()});
        if (queryList.size() > 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        // userId is always written as 0, not taken from the image.
        cv.put("userId", 0);
        cv.put("uid", sdkProductImage.getUid());
        cv.put("productName", sdkProductImage.getProductName());
        cv.put("barcode", sdkProductImage.getBarcode());
        cv.put("isReview", sdkProductImage.getIsReview());
        cv.put("isCover", sdkProductImage.getIsCover());
        cv.put("path", sdkProductImage.getPath());
        cv.put("createdDatetime", sdkProductImage.getCreatedDatetime());
        cv.put("updatedDatetime", sdkProductImage.getUpdatedDatetime());
        // The image must carry its SdkProduct, whose uid becomes productUid. A null product throws
        // NullPointerException here, before anything is written.
        cv.put("productUid", sdkProductImage.getSdkProduct().getUid());

        // insert returns the new row id, or -1 on failure; the result is only logged.
        long id = database.insert("productimage", null, cv);
        Logger.log("chl", "insert====" + id);
    }

    public synchronized void update(SdkProductImage sdkProductImage) {
        Logger.log("QQQQQQQ sdkProductImages editData = ");
        List<SdkProductImage> queryList = query("uid=?", new String[]{"" + sdkProductImage.getUid()});
        if (queryList.size() == 0) {
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("userId", 0);
        cv.put("uid", sdkProductImage.getUid());
        cv.put("productName", sdkProductImage.getProductName());
        cv.put("barcode", sdkProductImage.getBarcode());
        cv.put("isReview", sdkProductImage.getIsReview());
        cv.put("isCover", sdkProductImage.getIsCover());
        cv.put("path", sdkProductImage.getPath());
        cv.put("createdDatetime", sdkProductImage.getCreatedDatetime());
        cv.put("updatedDatetime", sdkProductImage.getUpdatedDatetime());
        cv.put("productUid", sdkProductImage.getSdkProduct().getUid());
        // Every column is rewritten, so any field that is null on the image becomes NULL in the
        // stored row.
        database.update("productimage", cv, "uid=?", new String[]{"" + sdkProductImage.getUid()});
    }

    public synchronized void delete(SdkProductImage sdkProductImage) {
        List<SdkProductImage> queryList = query("uid=?", new String[]{"" + sdkProductImage.getUid()});
        if (queryList.size() == 0) {
            return;
        }
        // delete returns the number of rows removed, which is at most one because of UNIQUE(uid).
        int result = database.delete("productimage", "uid=?", new String[]{"" + sdkProductImage.getUid()});
        Logger.log("chl", "del====" + result);

    }

    public List<SdkProductImage> query(String searchKeywords, String[] values) {
        List<SdkProductImage> sdkProductImages = new LinkedList<SdkProductImage>();
        // Column indexes 0 to 10 follow the CREATE TABLE order. Each image is built from uid
        // onward with a null SdkProduct, and its product link is kept in productUid.
        Cursor cursor = database.query("productimage", null, searchKeywords, values, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    long id = cursor.getLong(0);
                    long userId = cursor.getLong(1);
                    long uid = cursor.getLong(2);
                    String productName = cursor.getString(3);
                    String barcode = cursor.getString(4);
                    int isReview = cursor.getInt(5);
                    int isCover = cursor.getInt(6);
                    String path = cursor.getString(7);
                    String createdDatetime = cursor.getString(8);
                    String updatedDatetime = cursor.getString(9);
                    long productUid = cursor.getLong(10);
                    SdkProductImage image = new SdkProductImage(uid, null, productName, barcode, path, isCover, isReview, createdDatetime, updatedDatetime);
                    image.setProductUid(productUid);
                    sdkProductImages.add(image);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return sdkProductImages;
    }

    /**
     * The lookup chooses the branch, and insert or update repeat it under the same lock.
     * Synchronized methods on one instance are reentrant, so these nested calls do not block.
     */
    public synchronized void save(SdkProductImage sdkProductImage) {

        List<SdkProductImage> searchList = query("uid=?", new String[]{"" + sdkProductImage.getUid()});
        if (searchList.size() == 0) {
            Logger.log("QQQQDDD insertData");
            insert(sdkProductImage);
        } else {
            Logger.log("QQQQDDD editData");
            update(sdkProductImage);
        }
    }

    /**
     * Sets one cover per barcode in two steps. Example: images 5 and 6 share barcode "A" and 5 is
     * the cover. updateCover("A", 6) first sets isCover 0 on both rows, then, since uid 6 exists,
     * sets it to 1 on image 6. If the uid is absent, the barcode is left with no cover.
     */
    public synchronized void updateCover(String barcode, long uid) {
        String byBarcode = "barcode=?";
        String byUid = "uid=?";
        ContentValues cv = new ContentValues();
        cv.put("isCover", 0);
        int row = database.update("productimage", cv, byBarcode, new String[]{barcode});
        Logger.log("chl", "===row ===" + row);
        List<SdkProductImage> queryList = query(byUid, new String[]{"" + uid});
        if (queryList.size() > 0) {
            // cv is reused here, so the second update writes only isCover = 1.
            cv.put("isCover", 1);
            database.update("productimage", cv, byUid, new String[]{"" + uid});
            Logger.log("chl", "===row ===" + row);
        }
    }

    /**
     * 从本地库里取出产品的封面图
     *
     * @param sdkProduct 产品
     * @return 图片
     */
    public SdkProductImage getCoverImage(SdkProduct sdkProduct) {
        //如果是条码相同的产品使用同一个图片；
        String searchKeywords = "barcode=? AND isCover=?";
        String[] values = {sdkProduct.getBarcode(), "1"};
        ProductImageDao imageSqliteDatebase = ProductImageDao.getInstance();
        List<SdkProductImage> sdkProductImages = imageSqliteDatebase.query(searchKeywords, values);
        SdkProductImage result = null;
        if (sdkProductImages.size() > 0) {
            // When several cover rows qualify, each one replaces the previous, so the last row
            // with a non-empty path is returned. Rows with a null or empty path are skipped, and
            // the result is null if none qualify.
            for (SdkProductImage sdkProductImage : sdkProductImages) {
                if (sdkProductImage.getPath() != null && !sdkProductImage.getPath().equals("")) {
                    String imagePath = sdkProductImage.getPath();
                    // The normalized path is written onto the returned object only; the stored row
                    // is not changed.
                    imagePath = ImagePathUtil.normalizePath(imagePath);
                    sdkProductImage.setPath(imagePath);
                    result = sdkProductImage;
                }
            }
        }
        return result;
    }
}
