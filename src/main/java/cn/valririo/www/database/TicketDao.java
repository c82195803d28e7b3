package cn.valririo.www.database;

import android.content.ContentValues;
import android.database.Cursor;

import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.SdkTicketAdd;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Receipts saved at checkout (table ticket). The whole Ticket is kept as JSON text in ticketJson (refund also as a column, for the refund queries);
 * the columns before it hold the values the queries select on. Its lines are kept by
 * TicketItemDao. sentState 1 (new) and 5 (changed after upload) wait for upload, 0 is uploaded.
 */
public class TicketDao extends BaseDao {
    private static TicketDao instance;

    private final Gson gson = JsonUtil.getInstance();

    private TicketDao() {
        tableName = "ticket";
    }

    public static synchronized TicketDao getInstance() {
        if (instance == null) {
            instance = new TicketDao();
        }
        return instance;
    }

    @Override
    public boolean createTable() {
        database = DatabaseHelper.getDatabase();
        database.execSQL("CREATE TABLE IF NOT EXISTS ticket ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "uid BIGINT(19),"
                + "sn varchar(64),"
                + "datetime CHAR(19),"
                + "reversed TINYINT(2) DEFAULT 0,"
                + "sentState INTEGER,"
                + "sellTicketUid BIGINT(19),"
                + "refund TINYINT(2) DEFAULT 0,"
                + "exceedLimit TINYINT(2) DEFAULT 0,"
                + "ticketJson TEXT,"
                + "UNIQUE(uid));");
        return true;
    }

    public ArrayList<Ticket> query(String selection, String[] selectionArgs) {
        ArrayList<Ticket> tickets = new ArrayList<>();
        Cursor cursor = database.query(tableName, new String[]{"ticketJson", "sentState"}, selection, selectionArgs,
                null, null, "datetime DESC");
        try {
            while (cursor.moveToNext()) {
                Ticket ticket = gson.fromJson(cursor.getString(0), Ticket.class);
                ticket.setSentState(cursor.getInt(1));
                tickets.add(ticket);
            }
        } finally {
            cursor.close();
        }
        return tickets;
    }

    /** Stores the ticket; a ticket with the same uid is replaced. */
    public synchronized void save(Ticket ticket) {
        database.replace(tableName, null, toRow(ticket));
    }

    public synchronized void update(Ticket ticket) {
        database.update(tableName, toRow(ticket), "uid=?", new String[]{ticket.getSdkTicket().getUid() + ""});
    }

    public synchronized void delete(Ticket ticket) {
        database.delete(tableName, "uid=?", new String[]{ticket.getSdkTicket().getUid() + ""});
    }

    /**
     * The ticket as the upload sends it: its head, the member's uid and used points, its payments
     * and its lines.
     */
    public List<SdkTicketAdd> queryTicketAdds(long ticketUid) {
        List<SdkTicketAdd> ticketAdds = new ArrayList<>();
        for (Ticket ticket : query("uid=?", new String[]{ticketUid + ""})) {
            JsonObject add = gson.toJsonTree(ticket.getSdkTicket()).getAsJsonObject();
            JsonObject whole = gson.toJsonTree(ticket).getAsJsonObject();
            if (ticket.getSdkTicket().getSdkCustomer() != null) {
                add.addProperty("customerUid", ticket.getSdkTicket().getSdkCustomer().getUid());
            }
            add.add("customerPoint", whole.get("customerPoint"));
            add.add("sdkTicketpayments", whole.get("sdkTicketpayments"));
            add.add("shoppingCardCostList", whole.get("shoppingCardCostList"));
            add.add("ticketItems", gson.toJsonTree(TicketItemDao.getInstance().queryAddItems("ticketUid=?", new String[]{ticketUid + ""})));
            ticketAdds.add(gson.fromJson(add, SdkTicketAdd.class));
        }
        return ticketAdds;
    }

    /** Records the upload answer: exceedLimit 1 when the server refused for its limit. */
    public synchronized void updateAdd(SdkTicketAdd ticketAdd, int exceedLimit, int sentState) {
        ContentValues values = new ContentValues();
        values.put("exceedLimit", exceedLimit);
        values.put("sentState", sentState);
        database.update(tableName, values, "uid=?", new String[]{ticketAdd.getUid() + ""});
    }

    private ContentValues toRow(Ticket ticket) {
        ContentValues values = new ContentValues();
        values.put("uid", ticket.getSdkTicket().getUid());
        values.put("sn", ticket.getSdkTicket().getSn());
        values.put("datetime", ticket.getSdkTicket().getDatetime());
        values.put("reversed", ticket.getSdkTicket().getReversed());
        values.put("sentState", ticket.getSentState());
        values.put("sellTicketUid", ticket.getSellTicketUid());
        values.put("refund", ticket.getSdkTicket().getRefund());
        values.put("ticketJson", gson.toJson(ticket));
        return values;
    }
}
