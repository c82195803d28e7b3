/*
 * Renders the shift handover statement: header and title, cashier and login time, sale and refund
 * totals with order counts, then one row per payment method that took money, ending with the
 * current time. Everything is read from the object stored at construction, not from the caller's
 * cashierData.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.mo.CashierData;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.SerializeUtils;
import cn.valririo.www.vo.CashierTicketPayment;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 交班对账单：收银员、班次时间、销售与退款金额、单数及各支付方式金额。
 */
public class CashierTask extends PrintJob {
    private CashierData cashierData;
    private boolean autoPrint;

    public CashierTask(CashierData cashierData) {
        // Keeps what SerializeUtils.deepCopy returns rather than the passed cashierData itself.
        this.cashierData = SerializeUtils.deepCopy(cashierData);
    }

    public void setAutoPrint(boolean autoPrint) {
        this.autoPrint = autoPrint;
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        PrinterHelper helper = new PrinterHelper(printer);

        List<String> lines = new ArrayList<>();
        lines.addAll(helper.getPrintHeadLines());
        lines.addAll(helper.getTitleLines("交班对账单"));

        SdkCashier cashier = cashierData.getLoginCashier();
        lines.add(getResourceString(R.string.cashier_str) + cashier.getName() + "(" + cashier.getJobNumber() + ")" + printer.lineSeparator);
        lines.add("上班时间：" + cashierData.getLoginDatetime() + printer.lineSeparator);
        lines.add(helper.getDividerLine());

        lines.addAll(helper.getTwoColumnLines(getResourceString(R.string.all_amount), NumberUtils.formatAmount(cashierData.getSaleAmount())));
        lines.addAll(helper.getTwoColumnLines(getResourceString(R.string.return_money), NumberUtils.formatAmount(cashierData.getBackAmount())));
        // The order count adds the local and web order counts, e.g. 12 plus 3 prints 15.
        lines.addAll(helper.getTwoColumnLines(getResourceString(R.string.all_odd), (cashierData.getOddNum() + cashierData.getNetOddNum()) + ""));
        lines.addAll(helper.getTwoColumnLines("退款单数", cashierData.getBackOddNum() + ""));
        lines.add(helper.getDividerLine());

        List<CashierTicketPayment> payments = cashierData.getCashierTicketPayments();
        if (payments != null) {
            for (CashierTicketPayment payment : payments) {
                BigDecimal amount = payment.getAmount();
                // Methods with a null or zero amount are left out, so unused payment methods add
                // no rows.
                if (amount == null || amount.signum() == 0) {
                    continue;
                }
                // The label carries the method name and its count in brackets, e.g. 4 payments
                // print as name (4).
                lines.addAll(helper.getTwoColumnLines(payment.getSdkCustomerPayMethod().getDisplayName() + " (" + payment.getCount() + ")",
                        NumberUtils.formatAmount(amount)));
            }
        }
        lines.add(helper.getDividerLine());
        // This is the time of rendering, not the login time printed above.
        lines.add(getResourceString(R.string.time_str) + ": " + DateUtils.getDateTimeString() + printer.lineSeparator);
        return lines;
    }
}
