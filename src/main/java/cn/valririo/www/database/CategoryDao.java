package cn.valririo.www.database;

import android.database.Cursor;

import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkCategoryOption;

import java.util.ArrayList;
import java.util.List;

/**
 * Product categories (table category) and the shop's display options of each category (table
 * categoryOption, joined to its category by sdkCategoryUid). A category whose parentUid is null or
 * 0 is a root category.
 */
public class CategoryDao extends BaseDao {
    private static CategoryDao instance;

    private static final String OPTION_FROM = "categoryOption co JOIN category c ON co.sdkCategoryUid=c.uid";

    private CategoryDao() {
        tableName = "category";
    }

    public static synchronized CategoryDao getInstance() {
        if (instance == null) {
            instance = new CategoryDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS category ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "parentUid BIGINT(19),"
                + "name varchar(64),"
                + "enable TINYINT(2),"
                + "UNIQUE(uid));");
        database.execSQL("CREATE TABLE IF NOT EXISTS categoryOption ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "userId INTEGER,"
                + "sdkCategoryUid BIGINT(19),"
                + "categoryOrder INT(10),"
                + "discount decimal(10,5),"
                + "hideFromClient TINYINT(2),"
                + "hideFromEShop TINYINT(2),"
                + "eShopDisplayName varchar(64),"
                + "UNIQUE(sdkCategoryUid));");
        return true;
    }

    public ArrayList<SdkCategory> queryCategories(String selection, String[] selectionArgs) {
        return queryRows(SdkCategory.class, selection, selectionArgs);
    }

    /**
     * Options of the enabled root categories, in display order. Without showAll the options hidden
     * from the client are left out; with hideFromEShop the options hidden from the e-shop are too.
     */
    public List<SdkCategoryOption> queryRootOptions(boolean showAll, boolean hideFromEShop) {
        return queryOptions("(c.parentUid IS NULL OR c.parentUid=0)" + visibility(showAll)
                + (hideFromEShop ? " AND (co.hideFromEShop IS NULL OR co.hideFromEShop=0)" : ""), null);
    }

    /** Options of the enabled child categories of a category, in display order. */
    public List<SdkCategoryOption> queryChildOptions(long parentCategoryUid, boolean showAll) {
        return queryOptions("c.parentUid=?" + visibility(showAll), new String[]{parentCategoryUid + ""});
    }

    /** The option of the category's parent, or null for a root category. */
    public SdkCategoryOption queryParentOption(long categoryUid) {
        List<SdkCategoryOption> options = queryOptions(
                "c.uid=(SELECT parentUid FROM category WHERE uid=?)", new String[]{categoryUid + ""});
        return options.isEmpty() ? null : options.get(0);
    }

    /** Options of the enabled categories whose name contains the keyword. */
    public List<SdkCategoryOption> searchCategories(String keyword) {
        return queryOptions("c.name LIKE ?", new String[]{"%" + keyword + "%"});
    }

    /** The category's option, or a new option that only carries the category. */
    public static SdkCategoryOption toCategoryOption(SdkCategory category) {
        List<SdkCategoryOption> options = getInstance().queryOptions("c.uid=?", new String[]{category.getUid() + ""});
        if (!options.isEmpty()) {
            return options.get(0);
        }
        SdkCategoryOption option = new SdkCategoryOption();
        option.setCategoryUid(category.getUid());
        option.setSdkCategory(category);
        return option;
    }

    private static String visibility(boolean showAll) {
        return showAll ? "" : " AND (co.hideFromClient IS NULL OR co.hideFromClient=0)";
    }

    private List<SdkCategoryOption> queryOptions(String selection, String[] selectionArgs) {
        List<SdkCategoryOption> options = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getDatabase().query(OPTION_FROM, new String[]{"co.*"},
                "c.enable=1 AND " + selection, selectionArgs, null, null, "co.categoryOrder, c.uid");
        try {
            while (cursor.moveToNext()) {
                SdkCategoryOption option = readRow(cursor, SdkCategoryOption.class);
                long categoryUid = cursor.getLong(cursor.getColumnIndex("sdkCategoryUid"));
                option.setCategoryUid(categoryUid);
                List<SdkCategory> categories = queryCategories("uid=?", new String[]{categoryUid + ""});
                option.setSdkCategory(categories.isEmpty() ? null : categories.get(0));
                options.add(option);
            }
        } finally {
            cursor.close();
        }
        return options;
    }
}
