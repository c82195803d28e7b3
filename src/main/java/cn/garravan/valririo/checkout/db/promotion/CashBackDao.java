/*
 * Loads the enabled cash-back promotion rules from the local database. It joins each promotionrule
 * row to its promotionCashBack rows, optionally narrowing by a moment in time and by coupon. Each
 * row becomes one CashBackRule, with the rule's time, customer and payment fields copied into its
 * product selection rule. The coupon and shopping card ids go onto their own sub-objects.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.CashBackRule;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CashBackDao extends BaseDao {
	/**
	 * Builds the SQL and its bind arguments together, runs one raw query and maps every row. The
	 * result is an empty list when nothing matches or the cursor is null.
	 */
	public List<CashBackRule> loadCashBackRules(Integer customerCategroyUid,
			Date queryDate, Long couponUid) {
		String sql = "";
		sql = sql
				+ "select "
				+ ("pcb.promotionRuleUid, pcb.uid as promotionCashBackUid, pcb.requireAmount, pcb.backAmount, pcb.promotionProductSelectionRuleUid, pcb.stackableQuantity ")
				+ ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.enjoyCustomerDiscount,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods ";
		sql += "from promotionrule pr inner join promotionCashBack pcb on pcb.promotionRuleUid = pr.uid ";
		// LIKE without wildcards matches only this exact text, and SQLite's LIKE ignores ASCII
		// case. Only rows with enable = 1 pass.
		sql += "where pr.type like 'promotioncashback' and pr.`enable` = 1 ";

		// Arguments are appended in the same order as their placeholders are added to the SQL. Any
		// new filter must add its text and its argument together.
		List<String> args = new ArrayList<String>();
		if (queryDate != null) {
			// Bounds are inclusive. The date is compared as text, so stored start and end times
			// must share the yyyy-MM-dd HH:mm:ss.SSS layout.
			sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
			String dateStr = sdf.format(queryDate);

			args.add(dateStr);
			// Both placeholders get the same instant, so a rule matches when start <= instant <=
			// end.
			args.add(dateStr);
		}
		if (couponUid != null) {
			sql += "and pr.promotionCouponUid = ? ";
			args.add(couponUid.toString());
		}
		// requireAmount is declared decimal(10,5), so SQLite sorts it as a number. The rule with
		// the highest threshold comes first.
		sql += "order by pcb.requireAmount desc ";
		Cursor dbCursor = getDatabase().rawQuery(sql,
				args.toArray(new String[args.size()]));

		List<CashBackRule> rules = new ArrayList<CashBackRule>();
		if (dbCursor != null) {
			if (dbCursor.getCount() > 0) {
				dbCursor.moveToFirst();
				while (!dbCursor.isAfterLast()) {
					CashBackRule cashBackRule = new CashBackRule();

					// Each field is set only when its column is non-null, so a null column leaves
					// the rule's own default in place. Amounts are parsed from their text form
					// into BigDecimal, so no floating-point rounding is added.
					if (!isNullColumn(dbCursor, "backAmount")) {
						cashBackRule.setBackAmount(new BigDecimal(
								getStringColumn(dbCursor, "backAmount")));
					}
					if (!isNullColumn(dbCursor, "requireAmount")) {
						cashBackRule.setRequireAmount(new BigDecimal(
								getStringColumn(dbCursor, "requireAmount")));
					}
					// The rule's own uid is the promotionCashBack row id. The parent promotionrule
					// id goes to the product selection rule below.
					if (!isNullColumn(dbCursor, "promotionCashBackUid")) {
						cashBackRule.setUid(getLongColumn(dbCursor,
								"promotionCashBackUid"));
					}
					if (!isNullColumn(dbCursor,
							"promotionProductSelectionRuleUid")) {
						cashBackRule
								.setPromotionProductSelectionRuleUid(getLongColumn(
										dbCursor,
										"promotionProductSelectionRuleUid"));
					}

					if (!isNullColumn(dbCursor, "stackableQuantity")) {
						cashBackRule.setStackableQuantity(getIntColumn(
								dbCursor, "stackableQuantity"));
					}
					if (!isNullColumn(dbCursor, "promotionRuleUid")) {
						cashBackRule.getProductSelectionRule().setUid(
								getLongColumn(dbCursor, "promotionRuleUid"));
					}
					if (!isNullColumn(dbCursor, "useType")) {

						cashBackRule.getProductSelectionRule().setUseType(
								getIntColumn(dbCursor, "useType"));

					}
					if (!isNullColumn(dbCursor, "forCustomer")) {

						cashBackRule.getProductSelectionRule().setForCustomer(
								getIntColumn(dbCursor, "forCustomer"));

					}
					if (!isNullColumn(dbCursor, "cronExpression")) {
						cashBackRule.getProductSelectionRule().setCronExpression(
								getStringColumn(dbCursor, "cronExpression"));
					}
					if (!isNullColumn(dbCursor, "startDateTime")) {
						cashBackRule.getProductSelectionRule().setStartDateTime(
								getDateColumn(dbCursor, "startDateTime"));
					}
					if (!isNullColumn(dbCursor, "endDateTime")) {
						cashBackRule.getProductSelectionRule().setEndDateTime(
								getDateColumn(dbCursor, "endDateTime"));
					}
					if (!isNullColumn(dbCursor, "excludeDateTime")) {
						cashBackRule.getProductSelectionRule().setExcludeDateTime(
								getStringColumn(dbCursor, "excludeDateTime"));
					}
					if (!isNullColumn(dbCursor, "name")) {
						cashBackRule.getProductSelectionRule().setName(
								getStringColumn(dbCursor, "name"));
					}
					// Only a stored 1 turns the flag on; 0 or any other number turns it off.
					if (!isNullColumn(dbCursor, "enjoyCustomerDiscount")) {
						cashBackRule.getProductSelectionRule()
								.setEnjoyCustomerDiscount(
										getIntColumn(dbCursor,
												"EnjoyCustomerDiscount") == 1 ? true
												: false);
					}

					if (!isNullColumn(dbCursor, "paymethods")) {
						cashBackRule.getProductSelectionRule().setPaymethods(
								getStringColumn(dbCursor, "paymethods"));
					}

					if (!isNullColumn(dbCursor, "promotionCouponUid")) {
						cashBackRule.getPromotionCoupon().setUid(
								getLongColumn(dbCursor, "promotionCouponUid"));
					}

					if (!isNullColumn(dbCursor, "shoppingCardRuleUid")) {
						cashBackRule.getShoppingCardRule().setUid(
								getLongColumn(dbCursor, "shoppingCardRuleUid"));
					}

					rules.add(cashBackRule);
					dbCursor.moveToNext();
				}
			}
			// The cursor is closed after all rows are read, including when it held no rows.
			dbCursor.close();
		}

		return rules;
	}

    /**
     * Schema of the table this DAO reads; DatabaseHelper creates it when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS promotionCashBack (uid INTEGER PRIMARY KEY, userId INTEGER, promotionRuleUid INTEGER, requireAmount decimal(10,5), backAmount decimal(10,5), promotionProductSelectionRuleUid INTEGER, stackableQuantity INTEGER)"
    };
}
