/*
 * Reads combo promotions from the local database in two steps. loadComboGroups lists the enabled
 * combo groups, filtered like the other promotion loaders by time and coupon. loadComboPackages is
 * then called with one group's uid and returns that group's products, grouped into option
 * packages. Products with no package each become a separate mandatory package with quantity 1.
 * Products that share a package uid are collected under one PackageOption.
 */
package cn.garravan.valririo.checkout.db.promotion;

import android.database.Cursor;

import cn.garravan.valririo.checkout.promotion.ComboRule;
import cn.garravan.valririo.checkout.promotion.PackageItem;
import cn.garravan.valririo.checkout.promotion.PackageOption;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ComboDao extends BaseDao {

	/**
	 * Returns one ComboRule per promotionComboGroup row of an enabled combo rule. The groups are
	 * sorted by comboPrice, highest first.
	 */
	public List<ComboRule> loadComboGroups(Integer customerCategoryUid,
			Date queryDate, Long couponUid) {
		String sql = "";
		sql = sql
				+ "select "
				+ ("pcg.promotionRuleUid,pcg.uid as promotionComboGroupUid,pcg.comboPrice,pcg.comboName ")
				+ ",pr.cronExpression,pr.excludeDateTime,pr.promotionCouponUid,pr.forCustomer,pr.startdatetime,pr.enddatetime,pr.shoppingCardRuleUid,pr.useType,pr.name,pr.paymethods ";
		sql += "from promotionrule pr inner join promotionComboGroup pcg on pr.uid = pcg.promotionRuleUid ";
		sql += "where pr.type like 'promotioncombo' and pr.`enable` = 1 ";

		List<String> args = new ArrayList<String>();
		if (queryDate != null) {
			// Same inclusive window as the cash-back loader. The instant is formatted as
			// yyyy-MM-dd HH:mm:ss.SSS text and compared against the stored start and end times.
			sql += "and pr.startDatetime <= ? and pr.endDatetime >= ? ";
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
			String dateStr = sdf.format(queryDate);

			args.add(dateStr);
			args.add(dateStr);
		}
		if (couponUid != null) {
			sql += "and pr.promotionCouponUid = ? ";
			args.add(couponUid.toString());
		}
		// comboPrice is a TEXT column, so this sort compares the stored strings.
		sql += "order by pcg.comboPrice desc";
		Cursor dbCursor = getDatabase().rawQuery(sql,
				args.toArray(new String[args.size()]));

		List<ComboRule> rules = new ArrayList<ComboRule>();
		if (dbCursor != null) {
			if (dbCursor.getCount() > 0) {
				dbCursor.moveToFirst();
				while (!dbCursor.isAfterLast()) {
					ComboRule comboRule = new ComboRule();
					comboRule.setUid(getLongColumn(dbCursor,
							"promotionComboGroupUid"));
					if (!isNullColumn(dbCursor, "comboPrice")) {
						comboRule.setComboPrice(new BigDecimal(
								getStringColumn(dbCursor, "comboPrice")));
					}
					if (!isNullColumn(dbCursor, "comboName")) {
						comboRule.setComboName(getStringColumn(dbCursor,
								"comboName"));
					}
					// The parent promotionrule uid and its schedule, customer and payment fields
					// go onto the product selection rule, not onto the ComboRule itself.
					if (!isNullColumn(dbCursor, "promotionRuleUid")) {
						comboRule.getProductSelectionRule().setUid(
								getLongColumn(dbCursor, "promotionRuleUid"));
					}
					if (!isNullColumn(dbCursor, "useType")) {

						comboRule.getProductSelectionRule().setUseType(
								getIntColumn(dbCursor, "useType"));

					}
					if (!isNullColumn(dbCursor, "forCustomer")) {

						comboRule.getProductSelectionRule().setForCustomer(
								getIntColumn(dbCursor, "forCustomer"));

					}
					if (!isNullColumn(dbCursor, "cronExpression")) {
						comboRule.getProductSelectionRule().setCronExpression(
								getStringColumn(dbCursor, "cronExpression"));
					}
					if (!isNullColumn(dbCursor, "startDateTime")) {
						comboRule.getProductSelectionRule().setStartDateTime(
								getDateColumn(dbCursor, "startDateTime"));
					}
					if (!isNullColumn(dbCursor, "endDateTime")) {
						comboRule.getProductSelectionRule()
								.setEndDateTime(
										getDateColumn(dbCursor, "endDateTime"));
					}
					if (!isNullColumn(dbCursor, "excludeDateTime")) {
						comboRule.getProductSelectionRule().setExcludeDateTime(
								getStringColumn(dbCursor, "excludeDateTime"));
					}
					if (!isNullColumn(dbCursor, "name")) {
						comboRule.getProductSelectionRule().setName(
								getStringColumn(dbCursor, "name"));
					}
					if (!isNullColumn(dbCursor, "paymethods")) {
						comboRule.getProductSelectionRule().setPaymethods(
								getStringColumn(dbCursor, "paymethods"));
					}
					if (!isNullColumn(dbCursor, "promotionCouponUid")) {
						comboRule.getPromotionCoupon().setUid(
								getLongColumn(dbCursor, "promotionCouponUid"));
					}

					if (!isNullColumn(dbCursor, "shoppingCardRuleUid")) {
						comboRule.getShoppingCardRule().setUid(
								getLongColumn(dbCursor, "shoppingCardRuleUid"));
					}
					rules.add(comboRule);
					dbCursor.moveToNext();
				}
			}
			dbCursor.close();
		}

		return rules;
	}

	/**
	 * Turns the product rows of one combo group into a list of options. Example: rows (product A,
	 * package 5), (B, package 5), (C, no package) give [package 5 holding A and B, package 0
	 * holding C]. Packages keep the order in which they first appear.
	 */
	public List<PackageOption> loadComboPackages(
			Integer customerCategoryUid, Long promotionComboGroupUid) {
		String sql = "";

		sql = sql
				+ "select "
				+ "pc.productUid, pc.productQuantity, pc.additionMoney, pop.optionQuantity as packageOptionQuantity, pop.uid as packageUid "
				+ "from promotioncombo pc left join promotionoptionpackage pop on pc.promotionOptionPackageUid = pop.uid ";

		sql += "where pc.promotionComboGroupUid = ? ";

		List<String> args = new ArrayList<String>();
		// promotionComboGroupUid must not be null, since toString would throw a
		// NullPointerException here.
		args.add(promotionComboGroupUid.toString());

		Cursor dbCursor = getDatabase().rawQuery(sql,
				args.toArray(new String[args.size()]));

		List<PackageOption> packages = new ArrayList<PackageOption>();

		// Indexes the packages already built, so later rows of the same package join it. Only uids
		// above 0 are stored here.
		Map<Long, PackageOption> map = new HashMap<Long, PackageOption>();
		if (dbCursor != null) {
			if (dbCursor.getCount() > 0) {
				dbCursor.moveToFirst();
				while (!dbCursor.isAfterLast()) {
					long packageUid = 0; // 包为0意味着“必选项”
					if (!isNullColumn(dbCursor, "packageUid")) {
						packageUid = getLongColumn(dbCursor, "packageUid");
					}
					
					PackageOption pkg = null;
					if (packageUid > 0) { // 包不为0，优先检查此包是否已经创建，否则直接创建必选项
						pkg = map.get(packageUid);
						if (pkg == null) { // 检查包的梯度是否已经创建
							pkg = new PackageOption();
							pkg.setUid(packageUid);
							
							// The option quantity is read from the first row seen for a package.
							// The join gives every row of that package the same value.
							if (!isNullColumn(dbCursor, "packageOptionQuantity")) {
								pkg.setOptionQuantity(new BigDecimal(
										getStringColumn(dbCursor,
												"packageOptionQuantity")));
							}
							map.put(packageUid, pkg);
							packages.add(pkg);
						}
					} else {
						// Mandatory rows are never shared. Two products without a package become
						// two separate options, each with optionQuantity 1 and uid 0.
						pkg = new PackageOption();
						pkg.setUid(packageUid);
						pkg.setOptionQuantity(BigDecimal.ONE);
						packages.add(pkg);
					}

					// 包里的产品
					PackageItem pkgItem = new PackageItem();
					// The item keeps its package uid, which is 0 for mandatory items, so callers
					// can tell which kind it came from.
					pkgItem.setPromotionOptionPackageUid(packageUid);
					if (!isNullColumn(dbCursor, "productUid")) {
						pkgItem.setProductUid(getLongColumn(dbCursor,
								"productUid"));
					}
					if (!isNullColumn(dbCursor, "productQuantity")) {
						pkgItem.setProductQuantity(new BigDecimal(
								getStringColumn(dbCursor, "productQuantity")));
					}
					if (!isNullColumn(dbCursor, "additionMoney")) {
						pkgItem.setAdditionMoney(new BigDecimal(
								getStringColumn(dbCursor, "additionMoney")));
					}
					// pkg is non-null on both branches: it is either the package already in the
					// map or the one just created.
					pkg.getItems().add(pkgItem);
					dbCursor.moveToNext();
				}
			}
			dbCursor.close();
		}

		return packages;
	}

    /**
     * Schema of the tables this DAO reads; DatabaseHelper creates them when missing.
     */
    public static final String[] CREATE_TABLES = {
            "CREATE TABLE IF NOT EXISTS promotionComboGroup (uid INTEGER PRIMARY KEY, userId INTEGER, promotionRuleUid INTEGER, comboPrice TEXT, comboName TEXT)",
            "CREATE TABLE IF NOT EXISTS promotioncombo (uid INTEGER PRIMARY KEY, userId INTEGER, promotionComboGroupUid INTEGER, productUid INTEGER, productQuantity TEXT, additionMoney TEXT, promotionOptionPackageUid INTEGER)",
            "CREATE TABLE IF NOT EXISTS promotionoptionpackage (uid INTEGER PRIMARY KEY, userId INTEGER, packageName TEXT, optionQuantity TEXT)"
    };
}
