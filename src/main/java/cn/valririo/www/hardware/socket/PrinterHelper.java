/*
 * Lays out receipt text to a printer's width, measured in print columns by
 * StringUtils.getPrintWidth. Every public method returns lines ending in the printer's separator.
 * Inputs that already end in the separator have it stripped first, so it is never doubled. split
 * is the shared wrapping step: title, centered, right-aligned and wrapped text all use it, and
 * two-column rows fall back to it when both sides do not fit.
 */
package cn.valririo.www.hardware.socket;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 小票排版：按打印机行宽（半角列数，汉字占两列）生成带行尾分隔符的文本行。
 */
public class PrinterHelper {
    private Printer printer;
    private int lineLen;

    public PrinterHelper(Printer printer) {
        this.printer = printer;
        // The width is read once here, so later changes to the printer's width are not seen by
        // this helper.
        this.lineLen = printer.getMaxLineLen();
    }

    private int width(String text) {
        return StringUtils.getPrintWidth(text, printer);
    }

    private String spaces(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Null becomes an empty string, and only one trailing separator is removed.
     */
    private String stripSeparator(String text) {
        if (text == null) {
            return "";
        }
        if (text.endsWith(printer.lineSeparator)) {
            text = text.substring(0, text.length() - printer.lineSeparator.length());
        }
        return text;
    }

    /**
     * 按宽度折行，不加分隔符
     */
    private List<String> split(String text, int maxWidth) {
        List<String> parts = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            String c = text.substring(i, i + 1);
            int cw = width(c);
            // A part is closed before the character that would overflow it, but a part is never
            // left empty. A single character wider than maxWidth therefore still gets its own
            // part. With maxWidth 4 and two-column Chinese characters, "汉字测试" becomes "汉字" and
            // "测试".
            if (w + cw > maxWidth && sb.length() > 0) {
                parts.add(sb.toString());
                sb.setLength(0);
                w = 0;
            }
            sb.append(c);
            w += cw;
        }
        // Empty input still yields one empty part, so callers always emit at least one line.
        if (sb.length() > 0 || parts.isEmpty()) {
            parts.add(sb.toString());
        }
        return parts;
    }

    public String getDividerLine() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < lineLen; i++) {
            sb.append('-');
        }
        return sb + printer.lineSeparator;
    }

    public List<String> wrapText(String text) {
        List<String> lines = new ArrayList<>();
        for (String part : split(stripSeparator(text), lineLen)) {
            lines.add(part + printer.lineSeparator);
        }
        return lines;
    }

    public List<String> getCenterLines(String text) {
        List<String> lines = new ArrayList<>();
        for (String part : split(stripSeparator(text), lineLen)) {
            // The left padding is half the free columns, rounded down; for example, width 32 and a
            // part of width 10 give 11 spaces.
            lines.add(spaces((lineLen - width(part)) / 2) + part + printer.lineSeparator);
        }
        return lines;
    }

    /**
     * 倍宽标题，居中
     */
    public List<String> getTitleLines(String text) {
        List<String> lines = new ArrayList<>();
        // Titles are wrapped and centered in half the width because the [[ ]] markers print at
        // double width and are not printed themselves. For example, width 32 and a title of width
        // 6 give half 16 and 5 spaces.
        int half = lineLen / 2;
        for (String part : split(stripSeparator(text), half)) {
            lines.add(spaces((half - width(part)) / 2) + "[[" + part + "]]" + printer.lineSeparator);
        }
        return lines;
    }

    public List<String> alignRight(String text) {
        List<String> lines = new ArrayList<>();
        for (String part : split(stripSeparator(text), lineLen)) {
            // The padding is the full free width, which pushes the part against the right edge.
            lines.add(spaces(lineLen - width(part)) + part + printer.lineSeparator);
        }
        return lines;
    }

    /**
     * 左右两栏；放不下时左栏折行，右栏右对齐另起一行
     */
    public List<String> getTwoColumnLines(String left, String right) {
        left = stripSeparator(left);
        right = stripSeparator(right);
        List<String> lines = new ArrayList<>();
        // A row needs at least one space between its columns. For example, at width 32 with left
        // 20 and right 4 the gap is 8. With left 28 and right 4 the gap is 0, so the left column
        // is wrapped and the right column goes right-aligned on its own line.
        int gap = lineLen - width(left) - width(right);
        if (gap >= 1) {
            lines.add(left + spaces(gap) + right + printer.lineSeparator);
        } else {
            lines.addAll(wrapText(left));
            // An empty right column adds no line in the wrapped case.
            if (right.length() > 0) {
                lines.addAll(alignRight(right));
            }
        }
        return lines;
    }

    /**
     * 小票抬头：店名
     */
    public List<String> getPrintHeadLines() {
        List<String> lines = new ArrayList<>();
        // No head lines are produced when there is no login account or no company name.
        if (RamStatic.loginAccount != null && RamStatic.loginAccount.getCompany() != null) {
            lines.addAll(getTitleLines(RamStatic.loginAccount.getCompany()));
        }
        return lines;
    }

    public List<String> getFooterLines(boolean chinese) {
        List<String> lines = new ArrayList<>();
        lines.add(getDividerLine());
        lines.addAll(getCenterLines(chinese ? "谢谢惠顾，欢迎再次光临" : "Thank you, welcome back"));
        return lines;
    }
}
