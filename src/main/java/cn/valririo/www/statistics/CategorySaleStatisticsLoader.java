package cn.valririo.www.statistics;

import android.database.Cursor;

import cn.valririo.www.database.CategoryDao;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.mo.CategorySaleStatistics;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCategory;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Sales per product category for the shift report, summed from the receipt lines (tables
 * ticketitem and ticket) of receipts that were not reversed.
 */
public class CategorySaleStatisticsLoader {

    /**
     * One entry per category with sales since loginDatetime: receipts, quantity and amount. The
     * receipts are those saved on this device during the shift, so they are the cashier's.
     */
    public static List<CategorySaleStatistics> load(String loginDatetime, SdkCashier cashier) {
        List<CategorySaleStatistics> statistics = new ArrayList<>();
        Cursor cursor = DatabaseHelper.getDatabase().query(
                "ticketitem ti JOIN ticket t ON ti.ticketUid=t.uid JOIN product p ON ti.productUid=p.uid",
                new String[]{"p.categoryUid", "COUNT(DISTINCT ti.ticketUid)", "SUM(ti.quantity)", "SUM(ti.totalAmount)"},
                "t.reversed=0 AND t.datetime>=?", new String[]{loginDatetime}, "p.categoryUid", null, "p.categoryUid");
        try {
            while (cursor.moveToNext()) {
                CategorySaleStatistics statistic = new CategorySaleStatistics();
                List<SdkCategory> categories = CategoryDao.getInstance().queryCategories("uid=?",
                        new String[]{cursor.getLong(0) + ""});
                SdkCategory category = categories.isEmpty() ? new SdkCategory() : categories.get(0);
                statistic.setSdkCategory(category);
                statistic.setSaleCount(cursor.getInt(1));
                statistic.setSaleProductQty(new BigDecimal(cursor.getString(2)));
                statistic.setSaleAmount(new BigDecimal(cursor.getString(3)));
                statistic.setSdkTicketPayments(new ArrayList<SdkTicketPayment>());
                statistics.add(statistic);
            }
        } finally {
            cursor.close();
        }
        return statistics;
    }
}
