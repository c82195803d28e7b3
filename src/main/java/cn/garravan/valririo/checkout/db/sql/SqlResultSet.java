package cn.garravan.valririo.checkout.db.sql;

import java.util.ArrayList;
import java.util.List;

/**
 * All rows of a query, read into memory so the cursor can be closed at once.
 */
public class SqlResultSet {
    private List<SqlRow> rows = new ArrayList<SqlRow>();

    public List<SqlRow> getRows() {
        return rows;
    }
}
