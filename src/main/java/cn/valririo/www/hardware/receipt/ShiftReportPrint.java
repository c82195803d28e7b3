/*
 * Builds a cashier shift report from three sections. The header has the account company and the
 * operator. The amount section has totals, refunds, and amounts and counts per pay method. The
 * category section has per-category sales loaded from the cashier's login time. toPrintStrings
 * creates a PrinterHelper and joins the sections in that order. Each section reads the CashierData
 * object that the constructor obtained through deepCopy.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.mo.CategorySaleStatistics;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.statistics.CategorySaleStatisticsLoader;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkTicketPayment;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ShiftReportPrint
        extends PrintJob {

    private PrinterHelper helper;
    /**
     * The value returned by deepCopy on the constructor argument; every section reads from it.
     */
    private CashierData cashierData;

    @Override
    public List<String> toPrintStrings(Printer printer) {
        helper = new PrinterHelper(printer);
        List<String> text = new ArrayList<>();
        text.addAll(getHeaderLines());
        text.addAll(getAmountLines());
        text.addAll(getCategoryLines());

        Logger.debug("chl", "printStrings size " + text.size());
        return text;
    }

    public ShiftReportPrint(CashierData cashierData) {
        this.cashierData = cashierData.deepCopy();
    }

    public ArrayList<String> getHeaderLines() {
        ArrayList<String> lines = new ArrayList<>();
        String company = "";

        // The company stays blank when no account is logged in.
        if (RamStatic.loginAccount != null) {
            company = RamStatic.loginAccount.getCompany();
        }

        lines.addAll(helper.getTwoColumnLines("列车名称", company));
        lines.addAll(helper.getTwoColumnLines("操作员", cashierData.getLoginCashier().getName()));

        return lines;
    }


    public ArrayList<String> getAmountLines() {
        ArrayList<String> lines = new ArrayList<>();

        lines.add(helper.getDividerLine());
        String saleAmount = NumberUtils.formatDefault(cashierData.getSaleAmount());
        BigDecimal backAmount = cashierData.getBackAmount();
        // When the return amount is nonzero, the sale total gets a suffix noting that returns are
        // not included.
        if (backAmount.compareTo(BigDecimal.ZERO) != 0) {
            saleAmount += getResourceString(R.string.not_contain_return_amount);
        }

        lines.addAll(helper.getTwoColumnLines(getResourceString(R.string.all_amount), saleAmount));
        lines.addAll(helper.getTwoColumnLines(getResourceString(R.string.return_money),
                NumberUtils.formatDefault(backAmount)));

        HashMap<String, BigDecimal> payMethodAmountMap = new HashMap<>();
        HashMap<String, Integer> payMethodCountMap = new HashMap<>();
        List<CashierTicketPayment> cashierTicketPayments = cashierData.getCashierTicketPayments();
        for (CashierTicketPayment cashierTicketPayment : cashierTicketPayments) {
            int payMethodCode = cashierTicketPayment.getSdkCustomerPayMethod().getCode();
            String payMethodName = cashierTicketPayment.getSdkCustomerPayMethod().getDisplayName();
            int payMethodCount = cashierTicketPayment.getCount();
            BigDecimal payMethodAmount = cashierTicketPayment.getAmount();
            // Codes 1, 55, 56, 57 and 59 are always kept, even at zero. Any other code is skipped
            // when its amount is zero or the code is -10001.
            if (!(payMethodCode == 1 || payMethodCode == 56 || payMethodCode == 55 || payMethodCode == 57 || payMethodCode == 59) &&
                    (payMethodAmount.compareTo(BigDecimal.ZERO) == 0 || payMethodCode == -10001)) {
                continue;
            }

            // Keyed by display name. Two methods with the same name are summed into one entry.
            BigDecimal previousAmount = payMethodAmountMap.get(payMethodName);
            // A null result means the name is new, so the value is stored as-is; later entries
            // with that name are added to it.
            payMethodAmountMap.put(payMethodName, previousAmount == null ? payMethodAmount : previousAmount.add(payMethodAmount));
            Integer previousCount = payMethodCountMap.get(payMethodName);
            payMethodCountMap.put(payMethodName, previousCount == null ? payMethodCount : previousCount + payMethodCount);
        }

        // HashMap iteration order is unspecified, so the method rows can appear in any order. The
        // amount rows and the count rows come from separate maps, so their orders need not match.
        Iterator<Map.Entry<String, BigDecimal>> paymentAmountIterator = payMethodAmountMap.entrySet().iterator();
        // 支付方式及其金额
        while (paymentAmountIterator.hasNext()) {
            Map.Entry<String, BigDecimal> pay = paymentAmountIterator.next();
            lines.addAll(helper.getTwoColumnLines(pay.getKey(),
                    NumberUtils.formatDefault(pay.getValue())));
        }

        lines.add(helper.getDividerLine());
        lines.addAll(helper.getTwoColumnLines(getResourceString(R.string.all_odd),
                cashierData.getOddNum() + cashierData.getNetOddNum() + ""));
        lines.addAll(helper.getTwoColumnLines("退款单数", cashierData.getBackOddNum() + ""));

        Iterator<Map.Entry<String, Integer>> paymentCountIterator = payMethodCountMap.entrySet().iterator();
        // 支付方式及其笔数
        while (paymentCountIterator.hasNext()) {
            Map.Entry<String, Integer> pay = paymentCountIterator.next();
            lines.addAll(helper.getTwoColumnLines(pay.getKey(), pay.getValue() + ""));
        }

        return lines;
    }


    private ArrayList<String> getCategoryLines() {

        ArrayList<String> lines = new ArrayList<>();

        // Statistics are loaded from the cashier's login time, passing deepCopy of the login
        // cashier; an empty or missing list adds no lines.
        List<CategorySaleStatistics> categorySaleStatistics = CategorySaleStatisticsLoader.load(cashierData.getLoginDatetime(), cashierData.getLoginCashier().deepCopy());

        if (ListUtil.isNotEmpty(categorySaleStatistics)) {

            for (CategorySaleStatistics categorySaleStatistic : categorySaleStatistics) {

                // Each category block starts with a divider, then its name, sale count, product
                // quantity and amount, and one row per ticket payment.
                lines.add(helper.getDividerLine());
                String parentName = categorySaleStatistic.getSdkCategory().getName();
                lines.addAll(helper.getTwoColumnLines("大类", parentName));
                lines.addAll(helper.getTwoColumnLines("交易笔数", categorySaleStatistic.getSaleCount() + ""));
                lines.addAll(helper.getTwoColumnLines("商品数量", NumberUtils.formatDefault(categorySaleStatistic.getSaleProductQty())));
                lines.addAll(helper.getTwoColumnLines("销售金额", NumberUtils.formatDefault(categorySaleStatistic.getSaleAmount())));
                List<SdkTicketPayment> sdkTicketPayments = categorySaleStatistic.getSdkTicketPayments();
                for (SdkTicketPayment sdkTicketPayment : sdkTicketPayments
                ) {
                    lines.addAll(helper.getTwoColumnLines(sdkTicketPayment.getPayMethod(),
                            NumberUtils.formatDefault(sdkTicketPayment.getAmount())));
                }
            }

        }

        return lines;
    }
}
