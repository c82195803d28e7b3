/*
 * Base for print jobs: subclasses set the printer in toPrintStrings and return lines, and
 * fillTemplate turns a template and value maps into lines ending with the printer's line
 * separator. The remaining getters are defaults a subclass may override.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.socket.Printer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 打印任务基类。子类把要打印的内容转换成文本行（行内可带打印标记）。
 */
public abstract class PrintJob {
    /**
     * Set at the start of each toPrintStrings. fillTemplate reads its lineSeparator, so it must be
     * set before fillTemplate is called.
     */
    protected Printer printer;
    /**
     * 每行可打印的半角字符数；为 0 时由打印机在打印前填入
     */
    protected int maxLineLen;
    /**
     * 需要跟踪时用于回报打印状态的标识（如标签商品 uid）及份数
     */
    protected long uid;
    /**
     * The copy count defaults to one until a subclass such as the label job sets it.
     */
    protected int cnt = 1;
    protected boolean haveToTrace;

    public abstract List<String> toPrintStrings(Printer printer);

    public String getResourceString(int resId, Object... args) {
        // With no extra arguments the plain getString is used; otherwise the formatting overload
        // receives them.
        if (args.length == 0) {
            return RequestQueue.getInstance().getString(resId);
        }
        return RequestQueue.getInstance().getString(resId, args);
    }

    public int getMaxLineLen() {
        return maxLineLen;
    }

    public void setMaxLineLen(int maxLineLen) {
        this.maxLineLen = maxLineLen;
    }

    public long getUid() {
        return uid;
    }

    public int getCnt() {
        return cnt;
    }

    public boolean isHaveToTrace() {
        return haveToTrace;
    }

    public void setHaveToTrace(boolean haveToTrace) {
        this.haveToTrace = haveToTrace;
    }

    /**
     * 只打印到该名称的打印机；为 null 时按任务类别分配
     */
    public String getPrinterName() {
        return null;
    }

    public boolean getReversePrint() {
        return false;
    }

    public int getLabelGap() {
        return SettingsLoader.labelGap;
    }

    public int getLabelMargin() {
        return 0;
    }

    /**
     * 按小票模板生成文本行：#{名称} 取 values 中的值（无值为空），两行 "#item" 之间的部分对
     * items 中的每一项重复一次。
     */
    protected List<String> fillTemplate(String template, Map<String, String> values, List<Map<String, String>> items) {
        List<String> lines = new ArrayList<>();
        if (template == null) {
            return lines;
        }

        // Carriage returns are removed first, so CRLF and LF templates split into the same rows.
        String[] rows = template.replace("\r", "").split("\n");
        List<String> itemRows = null;
        for (String row : rows) {
            if (row.trim().equals("#item")) {
                // The first #item opens a buffer and the second flushes it once per item. An empty
                // items list prints the block zero times, and a block that is never closed prints
                // nothing.
                if (itemRows == null) {
                    itemRows = new ArrayList<>();
                } else {
                    for (Map<String, String> item : items) {
                        for (String itemRow : itemRows) {
                            // Item rows look up the item's own map first and fall back to the
                            // ticket values, so ticket totals can appear inside item rows.
                            lines.add(fillRow(itemRow, item, values) + printer.lineSeparator);
                        }
                    }
                    itemRows = null;
                }
                continue;
            }

            if (itemRows != null) {
                itemRows.add(row);
            } else {
                lines.add(fillRow(row, values, null) + printer.lineSeparator);
            }
        }

        return lines;
    }

    private String fillRow(String row, Map<String, String> values, Map<String, String> fallback) {
        StringBuilder sb = new StringBuilder();
        int start = 0;
        int open;
        while ((open = row.indexOf("#{", start)) >= 0) {
            // Example: 单号：#{单据号} with 单据号 = A1 gives 单号：A1. An unknown key gives an empty value,
            // and a #{ with no closing brace is copied through as text.
            int close = row.indexOf('}', open);
            if (close < 0) {
                break;
            }
            sb.append(row, start, open);
            String key = row.substring(open + 2, close);
            String value = values.get(key);
            if (value == null && fallback != null) {
                value = fallback.get(key);
            }
            sb.append(value == null ? "" : value);
            start = close + 1;
        }
        sb.append(row.substring(start));
        return sb.toString();
    }
}
