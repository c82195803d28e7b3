/*
 * Creates the tag and tag-mapping tables together and answers three lookups over them: the
 * mappings for a batch of products, the distinct products for a batch of tags, and the first tag
 * name of one type for a product. The batch lookups build an IN clause with one bound placeholder
 * per id from the two private helpers, and return an empty list without querying when the id list
 * is empty. The two cursor lookups use the database field that createTable assigns, and close
 * their cursor in finally even when reading throws.
 */
package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkProductTagMapping;

import java.util.ArrayList;
import java.util.List;

/**
 * Product tags (table productTag; tagType is the kind of tag, e.g. a clothing attribute such as
 * season) and which product carries which tag (table productTagMapping).
 */
public class ProductTagMappingDao extends BaseDao {
    private static ProductTagMappingDao instance;

    private ProductTagMappingDao() {
        tableName = "productTagMapping";
    }

    public static synchronized ProductTagMappingDao getInstance() {
        if (instance == null) {
            instance = new ProductTagMappingDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        // Both tables are created here because the DAO reads the join of the two; the instance's
        // tableName names only the mapping table.
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productTag ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "tagType INTEGER,"
                + "name varchar(64),"
                + "UNIQUE(uid));");
        database.execSQL("CREATE TABLE IF NOT EXISTS productTagMapping ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "productUid BIGINT(19),"
                + "productTagUid BIGINT(19),"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<SdkProductTagMapping> query(String selection, String[] selectionArgs) {
        return queryRows(SdkProductTagMapping.class, selection, selectionArgs);
    }

    public ArrayList<SdkProductTagMapping> getMappingsByProductUids(List<Long> productUids) {
        if (productUids.isEmpty()) {
            return new ArrayList<>();
        }
        // For uids [5, 9] the selection becomes "productUid IN (?,?)" with the args {"5", "9"}.
        return query("productUid IN (" + placeholders(productUids.size()) + ")", toArgs(productUids));
    }

    /** Uids of the products carrying any of the tags, each once. */
    public List<Long> getProductUidsByTagUids(List<Long> tagUids) {
        List<Long> productUids = new ArrayList<>();
        if (tagUids.isEmpty()) {
            return productUids;
        }
        // The order of the returned uids is whatever SQLite yields for DISTINCT; no ORDER BY is
        // applied.
        Cursor cursor = database.rawQuery("SELECT DISTINCT productUid FROM productTagMapping WHERE productTagUid IN ("
                + placeholders(tagUids.size()) + ")", toArgs(tagUids));
        try {
            while (cursor.moveToNext()) {
                productUids.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return productUids;
    }

    /** Name of the product's tag of the given type, or "" when it has none. */
    public String getTagName(long productUid, int tagType) {
        // Ordering by m.id and reading only the first row means that when a product carries
        // several tags of one type, the tag mapped earliest, with the lowest mapping id, is
        // returned; a NULL name also yields "".
        Cursor cursor = database.query("productTagMapping m JOIN productTag t ON m.productTagUid=t.uid",
                new String[]{"t.name"}, "m.productUid=? AND t.tagType=?", new String[]{productUid + "", tagType + ""},
                null, null, "m.id");
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : "";
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns "?" for 1, "?,?,?" for 3 and "" for 0; both callers return early before reaching 0.
     */
    private static String placeholders(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(i == 0 ? "?" : ",?");
        }
        return sb.toString();
    }

    /**
     * Each uid becomes its decimal string at the same position, so args line up one to one with
     * the placeholders.
     */
    private static String[] toArgs(List<Long> uids) {
        String[] args = new String[uids.size()];
        for (int i = 0; i < uids.size(); i++) {
            args[i] = String.valueOf(uids.get(i));
        }
        return args;
    }
}
