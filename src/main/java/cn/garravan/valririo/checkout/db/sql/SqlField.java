package cn.garravan.valririo.checkout.db.sql;

import cn.garravan.valririo.checkout.discount4.DateFormatUtil;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Date;

/**
 * One column value of a SqlRow, kept as the text SQLite returns and converted on request. A null
 * value gives null, or 0 for asLong.
 */
public class SqlField {
    private final String value;

    public SqlField(String value) {
        this.value = value;
    }

    public long asLong() {
        return value == null || value.isEmpty() ? 0L : Long.parseLong(value);
    }

    public BigDecimal asDecimal() {
        return value == null || value.isEmpty() ? null : new BigDecimal(value);
    }

    /**
     * Reads "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; other text throws a RuntimeException wrapping
     * the ParseException.
     */
    public Date asDate() {
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return DateFormatUtil.parseDateTime(value);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }
}
