package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.ProductOrderAndItems;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Web and take-out orders received from the server (table productOrder). The whole order is kept
 * as JSON text in orderJson; the columns before it hold the values the queries select on. State 3
 * is cancelled and 4 completed; other states are still open.
 */
public class OrderDataManager extends BaseDao {
    private static OrderDataManager instance;

    private static final int STATE_CANCELLED = 3;

    private final Gson gson = JsonUtil.getInstance();

    private OrderDataManager() {
        tableName = "productOrder";
    }

    public static synchronized OrderDataManager getInstance() {
        if (instance == null) {
            instance = new OrderDataManager();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS productOrder ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "orderNo varchar(64),"
                + "daySeq varchar(32),"
                + "state INTEGER,"
                + "orderSource varchar(64),"
                + "subscribeHangReceipt TINYINT(2) DEFAULT 0,"
                + "logisticsOrderUid BIGINT(19),"
                + "datetime BIGINT(19),"
                + "comment TEXT,"
                + "orderJson TEXT,"
                + "UNIQUE(orderNo));");
        return true;
    }

    public int count(String selection, String[] selectionArgs) {
        return (int) DatabaseHelper.countRows(tableName, selection, selectionArgs);
    }

    /** The newest orders that match, at most limit of them (0 or less: all). */
    public List<ProductOrderAndItems> query(String selection, String[] selectionArgs, int limit) {
        List<ProductOrderAndItems> orders = new ArrayList<>();
        Cursor cursor = database.query(tableName, new String[]{"id", "state", "comment", "orderJson"}, selection,
                selectionArgs, null, null, "id DESC", limit > 0 ? String.valueOf(limit) : null);
        try {
            while (cursor.moveToNext()) {
                ProductOrderAndItems order = gson.fromJson(cursor.getString(3), ProductOrderAndItems.class);
                order.setId(cursor.getInt(0));
                order.setState(cursor.getInt(1));
                order.setComment(cursor.getString(2));
                orders.add(order);
            }
        } finally {
            cursor.close();
        }
        return orders;
    }

    /** The order with this order number, or null (also for no number, as a shop's own sale has). */
    public ProductOrderAndItems queryByOrderNo(String orderNo) {
        if (orderNo == null) {
            return null;
        }
        List<ProductOrderAndItems> orders = query("orderNo=?", new String[]{orderNo}, 1);
        return orders.isEmpty() ? null : orders.get(0);
    }

    /**
     * Stores an order from the server. Returns 1 when it is new, 0 when it was stored before and
     * now comes cancelled, 2 when a stored order was updated.
     */
    public synchronized int saveOrder(ProductOrderAndItems order) {
        ProductOrderAndItems stored = queryByOrderNo(order.getOrderNo());
        if (stored == null) {
            insertOrder(order);
            return 1;
        }
        order.setId(stored.getId());
        updateOrder(order);
        return order.getState() == STATE_CANCELLED ? 0 : 2;
    }

    /**
     * Stores an order from the server. Returns 1 when it is new, 2 when a stored order changed
     * state, -1 when it was stored with this state already.
     */
    public synchronized int getActionCode(ProductOrderAndItems order) {
        ProductOrderAndItems stored = queryByOrderNo(order.getOrderNo());
        if (stored == null) {
            insertOrder(order);
            return 1;
        }
        order.setId(stored.getId());
        if (stored.getState() == order.getState()) {
            return -1;
        }
        updateOrder(order);
        return 2;
    }

    public synchronized void updateOrder(ProductOrderAndItems order) {
        database.update(tableName, toRow(order), "id=?", new String[]{order.getId() + ""});
    }

    public synchronized void updateComment(int id, String comment) {
        ContentValues values = new ContentValues();
        values.put("comment", comment);
        database.update(tableName, values, "id=?", new String[]{id + ""});
    }

    public synchronized void updateState(int id, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        database.update(tableName, values, "id=?", new String[]{id + ""});
    }

    public synchronized void updateState(String orderNo, int state) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        database.update(tableName, values, "orderNo=?", new String[]{orderNo});
    }

    private void insertOrder(ProductOrderAndItems order) {
        order.setId((int) database.insert(tableName, null, toRow(order)));
    }

    private ContentValues toRow(ProductOrderAndItems order) {
        ContentValues values = new ContentValues();
        values.put("orderNo", order.getOrderNo());
        values.put("daySeq", String.valueOf(order.getDaySeq()));
        values.put("state", order.getState());
        values.put("orderSource", String.valueOf(order.getOrderSource()));
        values.put("logisticsOrderUid", order.getLogisticsOrderUid());
        values.put("datetime", order.getDatetime() == null ? null : order.getDatetime().getTime());
        values.put("comment", order.getComment());
        values.put("orderJson", gson.toJson(order));
        return values;
    }
}
