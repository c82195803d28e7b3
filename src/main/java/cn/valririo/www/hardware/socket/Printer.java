/*
 * Turns a print job's text lines into one ESC/POS byte stream and passes it to the subclass's
 * write. print sets the job's width from the printer when the job has none, asks the job for its
 * lines, renders them and writes the bytes. Rendering starts with an initialize command, adds a
 * cash-drawer pulse for one job class, and splits each line into text and barcodes. The text is
 * encoded in GBK with double-size switches, and the stream ends with feed and cut on every printer
 * that is not a label printer. configure decides which index and job classes accept reports a
 * match for.
 */
package cn.valririo.www.hardware.socket;

import cn.valririo.www.hardware.receipt.LoadingSuccessEvent;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.log.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 打印机基类：把打印任务的文本行（含内联标记）转换成 ESC/POS 字节，交给具体连接发送。
 * Markers: ####ABCD…DCBA#### and BR###…### are barcodes, [[…]] and [%…%] are double size,
 * GSKDL is dropped, and "finish" ends one label on a label printer.
 */
public abstract class Printer {
    public static final int TYPE_RECEIPT = 0;
    public static final int TYPE_KITCHEN = 1;
    public static final int TYPE_LABEL = 2;

    private static final Charset GBK = Charset.forName("GBK");
    /**
     * The non-greedy groups make two barcodes on one line match separately. Group 1 holds the code
     * of the first form and group 2 the code of the second, and only one of them is non-null in
     * any match.
     */
    private static final Pattern BARCODE = Pattern.compile("####ABCD(.*?)DCBA####|BR###(.*?)###");

    /**
     * PrinterHelper appends this separator to every line it builds and strips it from the inputs
     * it receives.
     */
    public String lineSeparator = "\n";

    protected String name;
    protected int type = TYPE_RECEIPT;
    protected long index;
    /**
     * This width is given to jobs whose own width is zero or less.
     */
    protected int maxLineLen = 32;
    protected List<Class<?>> jobClasses = new ArrayList<>();

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public long getIndex() {
        return index;
    }

    public int getMaxLineLen() {
        return maxLineLen;
    }

    /**
     * A printer counts as configured only once it has at least one accepted job class; the default
     * empty list means it is not configured.
     */
    public boolean isConfigured() {
        return !jobClasses.isEmpty();
    }

    /**
     * 设置打印机种类、序号（0 为默认，1~3 为厨房打印机，其余为用户打印机 uid）、行宽及接受的任务类别
     */
    public Printer configure(int type, long index, int maxLineLen, List<Class<?>> jobClasses) {
        this.type = type;
        this.index = index;
        this.maxLineLen = maxLineLen;
        // The list is stored as given, not copied.
        this.jobClasses = jobClasses;
        return this;
    }

    /**
     * 此打印机在给定序号下是否接受该类任务
     */
    public boolean accepts(Class<?> clazz, long index) {
        // The index must match exactly. After that, a job class is accepted if any configured
        // class is that class or one of its supertypes. For example, a printer configured with
        // PrintJob accepts every job subclass at its index.
        if (this.index != index) {
            return false;
        }
        for (Class<?> c : jobClasses) {
            if (c.isAssignableFrom(clazz)) {
                return true;
            }
        }
        return false;
    }

    public boolean openPrinter() {
        return true;
    }

    public void closePrinter() {
    }

    /**
     * 发送字节到设备
     */
    protected abstract boolean write(byte[] data);

    /**
     * Synchronized so that two jobs sent to one printer cannot interleave their bytes.
     */
    public synchronized boolean print(PrintJob job) {
        if (job.getMaxLineLen() <= 0) {
            job.setMaxLineLen(maxLineLen);
        }
        // The job lays out its lines against this printer, so it sees this printer's separator and
        // width.
        List<String> lines = job.toPrintStrings(this);
        Logger.debug("Printer " + name + " prints " + job.getClass().getSimpleName());
        // The result is write's result; rendering itself always yields bytes.
        return write(render(job, lines));
    }

    protected byte[] render(PrintJob job, List<String> lines) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1B);
        out.write(0x40); // ESC @ 初始化
        if (job instanceof LoadingSuccessEvent) {
            // ESC p 0 开钱箱
            out.write(0x1B);
            out.write(0x70);
            out.write(0x00);
            out.write(0x19);
            out.write(0xFA);
        }

        // With null or empty lines the output is only the initialize and optional drawer bytes,
        // with no feed or cut.
        if (lines != null && lines.size() > 0) {
            for (String line : lines) {
                if (line == null) {
                    continue;
                }
                // The word "finish" is special only on label printers. On other printers it is
                // printed as text.
                if (type == TYPE_LABEL && line.equals("finish")) {
                    out.write(0x0C); // 一张标签结束
                    continue;
                }
                writeLine(out, line);
                // Label printers get a newline after any line that lacks one. Other printers rely
                // on the separator already inside the line.
                if (type == TYPE_LABEL && !line.endsWith("\n")) {
                    out.write('\n');
                }
            }

            if (type != TYPE_LABEL) {
                // ESC d 4 走纸, GS V 1 切纸
                out.write(0x1B);
                out.write(0x64);
                out.write(0x04);
                out.write(0x1D);
                out.write(0x56);
                out.write(0x01);
            }
        }

        return out.toByteArray();
    }

    private void writeLine(ByteArrayOutputStream out, String line) {
        // The GSKDL marker is removed everywhere in the line before barcodes are searched for.
        line = line.replace("GSKDL", "");
        Matcher m = BARCODE.matcher(line);
        int start = 0;
        // The text before each barcode is written first, then the barcode, and scanning resumes at
        // the match end; the remainder is written after the loop. For example,
        // "A####ABCD123DCBA####B" writes "A", then barcode 123, then "B".
        while (m.find()) {
            writeText(out, line.substring(start, m.start()));
            String code = m.group(1) != null ? m.group(1) : m.group(2);
            writeBarcode(out, code);
            start = m.end();
        }
        writeText(out, line.substring(start));
    }

    private void writeText(ByteArrayOutputStream out, String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // The last character has no pair, so it never starts a marker and is kept as text.
            String two = i + 1 < text.length() ? text.substring(i, i + 2) : "";
            // Either opening marker switches to double width and height, and either closing marker
            // switches back to normal, so "[[" may be closed by "%]". Both marker characters are
            // consumed.
            if (two.equals("[[") || two.equals("[%")) {
                // Pending text is flushed before the size command so that the switch lands at the
                // marker's position.
                flush(out, sb);
                out.write(0x1D);
                out.write(0x21);
                out.write(0x11); // GS ! 倍宽倍高
                i++;
            } else if (two.equals("]]") || two.equals("%]")) {
                flush(out, sb);
                out.write(0x1D);
                out.write(0x21);
                out.write(0x00);
                i++;
            } else {
                sb.append(text.charAt(i));
            }
        }
        flush(out, sb);
    }

    private void flush(ByteArrayOutputStream out, StringBuilder sb) {
        if (sb.length() > 0) {
            byte[] bytes = sb.toString().getBytes(GBK);
            out.write(bytes, 0, bytes.length);
            sb.setLength(0);
        }
    }

    private void writeBarcode(ByteArrayOutputStream out, String code) {
        // A null or empty code writes nothing, not even the surrounding newlines.
        if (code == null || code.length() == 0) {
            return;
        }
        byte[] data = code.getBytes(GBK);
        // The barcode is set off on its own line, with a newline before and after it.
        out.write('\n');
        out.write(0x1D);
        out.write(0x68);
        out.write(0x50); // GS h 高度
        out.write(0x1D);
        out.write(0x48);
        out.write(0x02); // GS H 条码下方显示文字
        out.write(0x1D);
        out.write(0x6B);
        out.write(0x49); // GS k CODE128
        // The length byte counts the two-byte code-set selector "{B" plus the data bytes; for
        // example, code 12345 sends 7.
        out.write(data.length + 2);
        out.write('{');
        out.write('B');
        out.write(data, 0, data.length);
        out.write('\n');
    }
}
