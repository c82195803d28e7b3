/*
 * Builds the text lines of a receipt for a cash income or expense entry at the till. The
 * constructor keeps the entry details and captures the logged-in cashier. toPrintStrings stores
 * the printer, creates a PrinterHelper for it, and emits a centred title, the date-time, a divider
 * and then the detail block from getDetailLines. getDetailLines reads the printer and helper
 * fields set just before it.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.PrinterHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 收银员收银台款项收支打印
 */

public class CashInOutPrint
        extends PrintJob {

    private PrinterHelper helper;
    private String dateTime;
    private String type;
    private BigDecimal amount;
    private String remark;
    private SdkCashier sdkCashier;

    public CashInOutPrint(String dateTime, String type, BigDecimal amount, String remark) {
        this.dateTime = dateTime;
        this.type = type;
        this.amount = amount;
        this.remark = remark;

        // The cashier is read once here, so the receipt shows whoever was logged in when the job
        // was created, not when it prints.
        sdkCashier = RamStatic.cashierData.getLoginCashier();
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        // 初始化打印机参数
        this.printer = printer;
        // The helper must exist before getDetailLines runs, because that method draws its second
        // divider with it.
        this.helper = new PrinterHelper(printer);

        // 构造打印文本行
        List<String> text = new ArrayList<>();

        /* 添加打印抬头 */
        text.addAll(helper.getCenterLines(getResourceString(R.string.cash_income_expense_print_title)));

        /* 添加时间 */
        text.addAll(helper.getCenterLines(dateTime));

        /* 添加分割线 */
        text.add(helper.getDividerLine());

        text.addAll(getDetailLines());

        return text;
    }

    private ArrayList<String> getDetailLines() {
        ArrayList<String> resultLines = new ArrayList<>();

        String cashier = getResourceString(R.string.cash_income_expense_cashier) + sdkCashier.getName() + "(" + sdkCashier.getJobNumber() + ")" + printer.lineSeparator;
        resultLines.add(cashier);

        String typeStr = getResourceString(R.string.cash_income_expense_type) + type + printer.lineSeparator;
        resultLines.add(typeStr);

        // Only strictly positive amounts print under the income label. Zero and negative amounts
        // take the expense branch, which negates the value: -50 prints as an expense of 50, and 0
        // prints as an expense of 0.
        if (amount.compareTo(BigDecimal.ZERO) > 0) {
            String amountStr = getResourceString(R.string.cash_income_expense_income_amount) + NumberUtils.formatDefault(amount) + printer.lineSeparator;
            resultLines.add(amountStr);
        } else {
            String amountStr = getResourceString(R.string.cash_income_expense_expense_amount) + NumberUtils.formatDefault(BigDecimal.ZERO.subtract(amount)) + printer.lineSeparator;
            resultLines.add(amountStr);
        }

        /* 添加分割线 */
        resultLines.add(helper.getDividerLine());

        // The remark is printed after the divider as a plain line with no label.
        String remarkStr = remark + printer.lineSeparator;
        resultLines.add(remarkStr);
        return resultLines;
    }

}
