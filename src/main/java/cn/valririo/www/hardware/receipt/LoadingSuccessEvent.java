/*
 * Print job with no text: toPrintStrings only records the printer on the base class and returns a
 * new empty list, and create() returns a fresh instance.
 */
package cn.valririo.www.hardware.receipt;

import cn.valririo.www.hardware.socket.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * 现金收款后不打小票时只打开钱箱：没有文本行，打印机只发送开钱箱指令。
 */
public class LoadingSuccessEvent extends PrintJob {

    public static LoadingSuccessEvent create() {
        return new LoadingSuccessEvent();
    }

    @Override
    public List<String> toPrintStrings(Printer printer) {
        this.printer = printer;
        return new ArrayList<>();
    }
}
