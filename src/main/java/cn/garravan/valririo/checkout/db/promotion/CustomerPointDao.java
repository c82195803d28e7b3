/*
 * Reads the customer points settings from the local database. These are the single global
 * reward/exchange rule, the per-product exchange prices, the per-category point rules, the
 * amount-to-points exchange tiers and the point exchange rules. Each loader runs its own
 * independent query and returns plain rule objects. An empty table gives null or an empty list,
 * never an exception. loadPointExchangeRules reads pointexchangerule twice: once to build the
 * rules, then again through loadPointExchangeCategories to attach each row's customer category.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import com.tencent.wcdb.database.SQLiteDatabase;

import cn.garravan.valririo.checkout.db.sql.SqlResultSet;
import cn.garravan.valririo.checkout.db.sql.SqlRow;
import cn.garravan.valririo.checkout.promotion.CategoryDiscountRule;
import cn.garravan.valririo.checkout.promotion.CustomerCategoryLimit;
import cn.garravan.valririo.checkout.promotion.PointExchangeProduct;
import cn.garravan.valririo.checkout.promotion.PointExchangeRule;
import cn.garravan.valririo.checkout.promotion.PointRewardRule;
import cn.garravan.valririo.checkout.promotion.ProductDiscountRule;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CustomerPointDao extends BaseDao {

	/*
	 * 得出顾客积分规则
	 */
	public PointRewardRule loadCustomerPointRule() {
		// select * with positional reads depends on the column order in CREATE_TABLES. For
		// customerpointrule, index 1 is uid, 3 is enablePointReward, 7 is enablePointExchange, 8
		// is pointExchangeType and 12 is barcodeProductPoint. Adding or reordering columns shifts
		// every index.
		SQLiteDatabase db = getDatabase();
		Cursor pointRuleCursor = db.rawQuery("select * from customerpointrule",
				null);
		if (pointRuleCursor != null) {
			if (pointRuleCursor.getCount() > 0) {
				pointRuleCursor.moveToFirst();
				// The loop body returns on its first pass, so only the first row is used even if
				// the table holds more.
				for (; !pointRuleCursor.isAfterLast(); pointRuleCursor
						.moveToNext()) {
					long uid = pointRuleCursor.getLong(1);
					int pointExchangeFixed = pointRuleCursor.getInt(3);
					int pointRewardType = pointRuleCursor.getInt(4);
					String pointRewardRequiredAmount = pointRuleCursor
							.getString(5);
					String amountExchangePoint = pointRuleCursor.getString(6);
					int pointExchangeLimit = pointRuleCursor.getInt(7);
					int pointExchangeType = pointRuleCursor.getInt(8);
					String pointExchangeAmount = pointRuleCursor.getString(9);
					String amountToExchange = pointRuleCursor.getString(10);
					String pointExchangeOneProduct = pointRuleCursor
							.getString(11);
					int barcodeProductPoint = pointRuleCursor.getInt(12);
					PointRewardRule rule = new PointRewardRule();
					rule.setUid(uid);
					rule.setPointExchangeFixed(pointExchangeFixed);
					rule.setPointRewardType(pointRewardType);
					// A SQL NULL comes back as a null string and becomes a null amount. Any other
					// non-numeric text makes the BigDecimal constructor throw
					// NumberFormatException.
					rule.setPointRewardRequiredAmount(pointRewardRequiredAmount == null ? null
							: new BigDecimal(pointRewardRequiredAmount));
					rule.setAmountExchangePoint(amountExchangePoint == null ? null
							: new BigDecimal(amountExchangePoint));
					rule.setPointExchangeLimit(pointExchangeLimit);
					rule.setPointExchangeType(pointExchangeType);
					rule.setPointExchangeAmount(pointExchangeAmount == null ? null
							: new BigDecimal(pointExchangeAmount));
					rule.setAmountToExchange(amountToExchange == null ? null
							: new BigDecimal(amountToExchange));
					rule.setPointExchangeOneProduct(pointExchangeOneProduct == null ? null
							: new BigDecimal(pointExchangeOneProduct));
					rule.setBarcodeProductPoint(barcodeProductPoint);
					// These two columns are looked up by name, and each is set only when present
					// and non-null.
					if (!isNullColumn(pointRuleCursor, "discountNoPoint")) {
						rule.setPointRewardFixed(getIntColumn(pointRuleCursor,
								"discountNoPoint"));
					}
					if (!isNullColumn(pointRuleCursor, "shortfallExchangeable")) {
						rule.setShortfallExchangeable(getIntColumn(
								pointRuleCursor, "shortfallExchangeable"));
					}

					// The cursor must be closed here, because returning skips the close after the
					// loop.
					pointRuleCursor.close();
					return rule;
				}
			}
			pointRuleCursor.close();
		}
		// Null means no rule row exists, or the cursor was null.
		return null;
	}

	/**
	 * Returns one entry per CustomerPointExchangeProduct row. Index 2 is productUid and index 3 is
	 * the points needed for one unit.
	 */
	public List<PointExchangeProduct> loadPointExchangeProducts(
			long customerCategroyUid) {
		List<PointExchangeProduct> pointExchangeProducts = new ArrayList<PointExchangeProduct>();

		SQLiteDatabase db = getDatabase();
		String sql = "select * from CustomerPointExchangeProduct ";
		Cursor pointExchangeCursor = db.rawQuery(sql, null);
		if (pointExchangeCursor != null) {
			if (pointExchangeCursor.getCount() > 0) {
				pointExchangeCursor.moveToFirst();
				while (!pointExchangeCursor.isAfterLast()) {
					long productUid = pointExchangeCursor.getLong(2);
					String pointExchange = pointExchangeCursor.getString(3);
					BigDecimal pointExchangeOneProduct = null;
					// An empty or unparsable price does not drop the row. The exception is printed
					// and the product is added with a null price.
					if (pointExchange != null && !pointExchange.equals("")) {
						try {
							pointExchangeOneProduct = new BigDecimal(
									pointExchange);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
					PointExchangeProduct pointExchangeProduct = new PointExchangeProduct();
					pointExchangeProduct.setProductUid(productUid);
					pointExchangeProduct
							.setPointExchangeOneProduct(pointExchangeOneProduct);
					pointExchangeProducts.add(pointExchangeProduct);
					pointExchangeCursor.moveToNext();
				}
			}
			pointExchangeCursor.close();
		}
		return pointExchangeProducts;
	}

	/*
	 * 得出分类积分规则明细
	 */
	public List<CategoryDiscountRule> loadCategoryPointRules(
			Integer customerCategoryUid) {
		List<CategoryDiscountRule> categoryRules = new ArrayList<CategoryDiscountRule>();
		SQLiteDatabase db = getDatabase();
		String sql = "select * from CategoryPointRule";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					CategoryDiscountRule categoryDiscountRule = new CategoryDiscountRule();
					categoryDiscountRule.setCategoryUid(getLongColumn(cursor,
							"categoryUid"));
					if (!isNullColumn(cursor, "fixedPoint")) {
						categoryDiscountRule.setFixedPoint(new BigDecimal(
								getStringColumn(cursor, "fixedPoint")));
					}
					categoryDiscountRule.setRuleType(getIntColumn(cursor,
							"ruleType"));
					if (!isNullColumn(cursor, "sellPricePercent")) {
						categoryDiscountRule.setSellPricePercent(new BigDecimal(
								getStringColumn(cursor, "sellPricePercent")));
					}
					categoryRules.add(categoryDiscountRule);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return categoryRules;
	}

	/*
	 * 得出积分换购规则明细
	 */
	public List<PointExchangeRule> loadPointExchangeAmounts(
			Integer customerCategoryUid) {
		List<PointExchangeRule> exchangeRules = new ArrayList<PointExchangeRule>();
		SQLiteDatabase db = getDatabase();
		// The amounts are stored as TEXT, so the cast makes the sort numeric. "100" then comes
		// before "50", while a plain text sort in descending order would put "50" first.
		String sql = "select * from CustomerPointExchangeAmount order by cast(pointExchangeAmount as real) desc";
		Cursor cursor = db.rawQuery(sql, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PointExchangeRule exchangeRule = new PointExchangeRule();
					exchangeRule.setUid(getLongColumn(cursor, "uid"));

					if (!isNullColumn(cursor, "AmountToExchange")) {
						String amountToExchange = getStringColumn(cursor,
								"AmountToExchange");
						exchangeRule.setAmountToExchange(new BigDecimal(
								amountToExchange));
					}
					if (!isNullColumn(cursor, "PointExchangeAmount")) {
						String pointExchangeAmount = getStringColumn(cursor,
								"PointExchangeAmount");
						exchangeRule.setPointExchangeAmount(new BigDecimal(
								pointExchangeAmount));
					}
					exchangeRules.add(exchangeRule);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}
		return exchangeRules;
	}

	/**
	 * Builds one ProductDiscountRule per pointexchangerule row, reusing its fields.
	 * ExchangedQuantity becomes minAmount, RequireMoney becomes discountAmount and RequirePoint
	 * becomes maxAmount.
	 */
	public List<ProductDiscountRule> loadPointExchangeRules() {
		SqlResultSet rs = getDbHelper().query(
				"select * from pointexchangerule");

		List<ProductDiscountRule> rules = new ArrayList<ProductDiscountRule>();

		for (SqlRow sr : rs.getRows()) {
			ProductDiscountRule rule = new ProductDiscountRule();

			rule.setBeginDateTime(sr.getField("BeginDateTime").asDate());
			rule.setEndDateTime(sr.getField("EndDateTime").asDate());
			rule.setMinAmount(sr.getField("ExchangedQuantity").asDecimal());
			rule.setProductUid(sr.getField("ProductUid").asLong());
			rule.setDiscountAmount(sr.getField("RequireMoney").asDecimal());
			rule.setMaxAmount(sr.getField("RequirePoint").asDecimal());
			rule.setRuleUid(sr.getField("uid").asLong());

			rules.add(rule);
		}

		// Second pass over the same table. Each row's CustomerCategoryUid is appended to the
		// productUids list of the rule whose uid matches. This is a linear search, so the cost
		// grows with the square of the row count.
		for (CustomerCategoryLimit limit : loadPointExchangeCategories()) {
			ProductDiscountRule rule = null;

			for (ProductDiscountRule candidate : rules) {
				if (candidate.getRuleUid() == limit.getRuleUid()) {
					rule = candidate;
					break;
				}
			}
			rule.getProductUids().add(limit.getCustomerCategoryUid());
		}

		return rules;
	}

	/**
	 * Pairs each pointexchangerule row's uid with its CustomerCategoryUid, giving one limit per
	 * row.
	 */
	private List<CustomerCategoryLimit> loadPointExchangeCategories() {
		SqlResultSet rs = getDbHelper().query(
				"select * from pointexchangerule");

		List<CustomerCategoryLimit> limits = new ArrayList<CustomerCategoryLimit>();

		for (SqlRow sr : rs.getRows()) {
			CustomerCategoryLimit limit = new CustomerCategoryLimit();

			limit.setCustomerCategoryUid(sr.getField("CustomerCategoryUid").asLong());
			limit.setRuleUid(sr.getField("uid").asLong());

			limits.add(limit);
		}
		return limits;
	}

    /**
     * Schema of the tables this DAO reads; DatabaseHelper creates them when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS customerpointrule (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, userId INTEGER, enablePointReward INTEGER, pointRewardType INTEGER, pointRewardRequiredAmount TEXT, amountExchangePoint TEXT, enablePointExchange INTEGER, pointExchangeType INTEGER, pointExchangeAmount TEXT, amountToExchange TEXT, pointExchangeOneProduct TEXT, barcodeProductPoint INTEGER, discountNoPoint INTEGER, shortfallExchangeable INTEGER)",
            "CREATE TABLE IF NOT EXISTS CustomerPointExchangeProduct (id INTEGER PRIMARY KEY AUTOINCREMENT, uid INTEGER, productUid INTEGER, pointExchangeOneProduct TEXT, userId INTEGER)",
            "CREATE TABLE IF NOT EXISTS CategoryPointRule (uid INTEGER PRIMARY KEY, userId INTEGER, categoryUid INTEGER, ruleType INTEGER, fixedPoint TEXT, sellPricePercent TEXT)",
            "CREATE TABLE IF NOT EXISTS CustomerPointExchangeAmount (uid INTEGER PRIMARY KEY, userId INTEGER, amountToExchange TEXT, pointExchangeAmount TEXT)",
            "CREATE TABLE IF NOT EXISTS pointexchangerule (uid INTEGER PRIMARY KEY, userId INTEGER, BeginDateTime TEXT, EndDateTime TEXT, ExchangedQuantity TEXT, ProductUid INTEGER, RequireMoney TEXT, RequirePoint TEXT, CustomerCategoryUid INTEGER, giftType INTEGER, giftUserId INTEGER, giftUid INTEGER, giftQuantity TEXT, pointToExchange TEXT, maxQuantity INTEGER, exchangePersonLimit INTEGER, createdDateTime TEXT, updateDateTime TEXT, enable INTEGER, description TEXT, amountToExchange TEXT)"
    };
}
