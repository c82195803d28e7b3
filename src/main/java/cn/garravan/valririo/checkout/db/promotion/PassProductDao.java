/*
 * Lists the pass cards a customer can still use, read from the local database. One query joins the
 * customer's purchased cards to their card definitions and keeps only cards that still have uses
 * left and fall within their validity window. Each row is then mapped to a PassProduct. An
 * optional PassProductFilter, set beforehand through setFilter, gets the final say on the returned
 * list.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import cn.garravan.valririo.checkout.promotion.PassProduct;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PassProductDao extends BaseDao {

	/**
	 * Kept between calls. When it is null, loadPassProducts returns the rows unchanged.
	 */
	private PassProductFilter filter;

	/**
	 * 获取顾客可用的次卡产品
	 */
	public List<PassProduct> loadPassProducts(long customerUid) {
		SQLiteDatabase db = getDatabase();
		// The uid is bound as text, and SQLite's type affinity compares it with the INTEGER
		// customerUid column.
		String[] args = { "" + customerUid };
		// A card qualifies when 0 < availableTimes <= times, it has no expiry or its expiry is
		// after the local now, and it has no start time or its start is not in the future. These
		// date checks compare text against datetime()'s yyyy-MM-dd HH:mm:ss form. The oldest
		// purchase comes first.
		Cursor resultCursor = db.rawQuery("SELECT "
				+ "c.availableTimes, " + "p.description, " + "p.enable, "
				+ "p.price, " + "p.productUid, " + "p.times, " + "p.uid,"
				+ "c.uid as customerPassProductUid, " + "p.usageLimitType,"
				+ "p.promotionRuleUid," + "c.buyPrice,"
				+ "p.timeLimitType," + "p.limitBeginDateTime,"
				+ "p.limitEndDateTime," + "p.durationInDays,"
				+ "c.validStartTime " + "FROM " + "customerPassProduct c "
				+ "INNER JOIN passproduct p ON c.[passProductUid]=p.[uid] "
				+ "WHERE c.[customerUid] = ? AND "
				+ "c.availableTimes<=p.times AND "
				+ "c.availableTimes > 0 AND "
				+ "(c.expireDate is null OR c.expireDate > datetime('now', 'localtime')) AND "
				+ "(c.validStartTime is null OR c.validStartTime <= datetime('now', 'localtime')) "
				+" order by c.buyDate asc", args);

		List<PassProduct> passProducts = new ArrayList<PassProduct>();
		if (resultCursor != null) {
			if (resultCursor.getCount() > 0) {
				resultCursor.moveToFirst();
				for (; !resultCursor.isAfterLast(); resultCursor.moveToNext()) {
					PassProduct passProduct = new PassProduct();
					if (!isNullColumn(resultCursor, "availableTimes")) {
						passProduct.setAvailableTimes(getIntColumn(
								resultCursor, "availableTimes"));
					}
					if (!isNullColumn(resultCursor, "description")) {
						passProduct.setDescription(getStringColumn(
								resultCursor, "description"));
					}
					if (!isNullColumn(resultCursor, "enable")) {
						passProduct.setEnable(getIntColumn(resultCursor,
								"enable"));
					}
					if (!isNullColumn(resultCursor, "price")) {
						passProduct.setPrice(new BigDecimal(getStringColumn(
								resultCursor, "price")));
					}
					if (!isNullColumn(resultCursor, "productUid")) {
						passProduct.setProductUid(getLongColumn(resultCursor,
								"productUid"));
					}
					if (!isNullColumn(resultCursor, "times")) {
						passProduct.setTimes(getIntColumn(resultCursor, "times"));
					}
					if (!isNullColumn(resultCursor, "uid")) {
						passProduct.setUid(getLongColumn(resultCursor, "uid"));
					}

					if (!isNullColumn(resultCursor, "customerPassProductUid")) {
						passProduct.setCustomerPassProductUid(getLongColumn(
								resultCursor, "customerPassProductUid"));
					}

					if (!isNullColumn(resultCursor, "usageLimitType")) {
						passProduct.setUsageLimitType(getIntColumn(
								resultCursor, "usageLimitType"));
					}

					if (!isNullColumn(resultCursor, "promotionRuleUid")) {
						passProduct.setPromotionRuleUid(getLongColumn(
								resultCursor, "promotionRuleUid"));
					}

					// buyPrice is what the customer paid and goes to actualPrice. The list price
					// is kept separately in price.
					if (!isNullColumn(resultCursor, "buyPrice")) {
						passProduct.setActualPrice(new BigDecimal(
								getStringColumn(resultCursor, "buyPrice")));
					}
					if (!isNullColumn(resultCursor, "timeLimitType")) {
						passProduct.setTimeLimitType(getIntColumn(
								resultCursor, "timeLimitType"));
					}
					if (!isNullColumn(resultCursor, "limitBeginDateTime")) {
						// Timestamp.valueOf accepts only yyyy-[m]m-[d]d hh:mm:ss[.f...]. Other
						// text makes it throw IllegalArgumentException.
						passProduct.setLimitBeginDateTime(Timestamp.valueOf(getStringColumn(
								resultCursor, "limitBeginDateTime")));
					}
					if (!isNullColumn(resultCursor, "limitEndDateTime")) {
						passProduct.setLimitEndDateTime(Timestamp.valueOf(getStringColumn(resultCursor,
								"limitEndDateTime")));
					}
					if (!isNullColumn(resultCursor, "durationInDays")) {
						passProduct.setDurationInDays(getIntColumn(resultCursor,
								"durationInDays"));
					}
					if (!isNullColumn(resultCursor, "validStartTime")) {
						// Unlike the limit dates, the start time is kept as the raw stored text.
						passProduct.setValidStartTime(getStringColumn(resultCursor,
								"validStartTime"));
					}
					passProducts.add(passProduct);
				}
			}
			resultCursor.close();
		}
		
		// The filter runs after the cursor is closed, and the list it returns replaces the loaded
		// one.
		if (filter != null){
			return filter.applyFilter(passProducts);
		}
		return passProducts;
	}

	/**
	 * Affects every later loadPassProducts call on this instance. Passing null turns filtering
	 * off.
	 */
	public void setFilter(PassProductFilter filter) {
		this.filter = filter;
	}

    /**
     * Schema of the tables this DAO reads; DatabaseHelper creates them when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS customerPassProduct (uid INTEGER PRIMARY KEY, userId INTEGER, customerUid INTEGER, passProductUid INTEGER, availableTimes INTEGER, buyPrice TEXT, buyDate TEXT, expireDate TEXT, validStartTime TEXT, payMethod TEXT)",
            "CREATE TABLE IF NOT EXISTS passproduct (uid INTEGER PRIMARY KEY, userId INTEGER, description TEXT, enable INTEGER, price TEXT, productUid INTEGER, times INTEGER, usageLimitType INTEGER, promotionRuleUid INTEGER, timeLimitType INTEGER, limitBeginDateTime TEXT, limitEndDateTime TEXT, durationInDays INTEGER)"
    };
}
