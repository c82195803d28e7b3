/*
 * Keeps one shared list of printers, filled from the settings and by addPrinter callers, and
 * drains a single unbounded job queue on one daemon worker thread. start runs initPrinters and
 * then startPrinters. stop ends the worker and drops only the printers built from settings, so
 * printers registered only through addPrinter survive a restart. Each queued job goes to every
 * printer whose name equals the job's printer name; a job without a name goes to every printer
 * that accepts its class and index. Tracked jobs report status 2 before printing and 3 or 4
 * afterwards.
 */
package cn.valririo.www.service.net;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.printer.receipt.CustomerRechargeReceipt;
import cn.valririo.www.hardware.receipt.AllocationOrderPrintJob;
import cn.valririo.www.hardware.receipt.CashInOutPrint;
import cn.valririo.www.hardware.receipt.CashierTask;
import cn.valririo.www.hardware.receipt.CouponPrint;
import cn.valririo.www.hardware.receipt.DiscardProductEvent;
import cn.valririo.www.hardware.receipt.FlowOutPrintJob;
import cn.valririo.www.hardware.receipt.GiftPackagePrint;
import cn.valririo.www.hardware.receipt.KitchenTicketTask;
import cn.valririo.www.hardware.receipt.LabelPrintJob;
import cn.valririo.www.hardware.receipt.LoadingSuccessEvent;
import cn.valririo.www.hardware.receipt.PassProductPrint;
import cn.valririo.www.hardware.receipt.PriceLabelTemplate;
import cn.valririo.www.hardware.receipt.PrintJob;
import cn.valririo.www.hardware.receipt.PrintTask;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.hardware.receipt.ProduceTicketEvent;
import cn.valririo.www.hardware.receipt.ProductListUpdateEvent;
import cn.valririo.www.hardware.receipt.PromotionCouponTemplate;
import cn.valririo.www.hardware.receipt.QueueNumberPrint;
import cn.valririo.www.hardware.receipt.ReceiptTemplate;
import cn.valririo.www.hardware.receipt.ShiftReportPrint;
import cn.valririo.www.hardware.receipt.SortingTaskPrintJob;
import cn.valririo.www.hardware.receipt.StockFlowInEvent;
import cn.valririo.www.hardware.receipt.SyncCashierPrintJob;
import cn.valririo.www.hardware.socket.BluetoothPrinterConnection;
import cn.valririo.www.hardware.socket.DelayedTask;
import cn.valririo.www.hardware.socket.DeviceType;
import cn.valririo.www.hardware.socket.NetPrinterConnection;
import cn.valririo.www.hardware.socket.Printer;
import cn.valririo.www.hardware.socket.UsbPrinterConnection;
import cn.valririo.www.hardware.socket.UsbPrinterConnectionV2;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.LocalUserPrinter;
import cn.valririo.www.mo.SdkUsbInfo;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.PrintEvent;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.DateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * 打印服务：持有已注册的打印机，按任务类别和打印机序号把打印任务排队送到打印机。
 * 需要跟踪的任务（标签）在开始、完成、失败时发出 PrintEvent（状态 2、3、4）。
 */
public class PrintService implements Startable, Runnable {
    /**
     * Job classes handed to configure for receipt printers. Together with KITCHEN_JOBS and
     * LABEL_JOBS these are the three lists a printer is configured with, alongside its type, index
     * and width.
     */
    private static final List<Class<?>> RECEIPT_JOBS = Arrays.<Class<?>>asList(
            PrintTicketEvent.class, CashierTask.class, ShiftReportPrint.class, CashInOutPrint.class,
            CouponPrint.class, GiftPackagePrint.class, PassProductPrint.class, PromotionCouponTemplate.class,
            QueueNumberPrint.class, SyncCashierPrintJob.class, SortingTaskPrintJob.class,
            AllocationOrderPrintJob.class, CustomerRechargeReceipt.class, LoadingSuccessEvent.class,
            ProductListUpdateEvent.class, DiscardProductEvent.class, ProduceTicketEvent.class,
            StockFlowInEvent.class, FlowOutPrintJob.class);
    private static final List<Class<?>> KITCHEN_JOBS = Arrays.<Class<?>>asList(KitchenTicketTask.class);
    private static final List<Class<?>> LABEL_JOBS = Arrays.<Class<?>>asList(
            LabelPrintJob.class, PrintTask.class, ReceiptTemplate.class, PriceLabelTemplate.class);

    private static PrintService instance;

    /**
     * 所有打印机；settingsPrinters 为按设置建立、重启服务时重建的那部分
     */
    private final List<Printer> printers = new CopyOnWriteArrayList<>();
    /**
     * Holds only the printers that initPrinters built, so that initPrinters and stop can close and
     * unlist exactly those. It is a plain ArrayList, changed from the synchronized initPrinters
     * and stop and from addPrinter's same-name sweep.
     */
    private final List<Printer> settingsPrinters = new ArrayList<>();
    /**
     * Unbounded, so offer never refuses a job. Jobs queued while the worker is stopped wait here,
     * survive stop, and print after the next start.
     */
    private final LinkedBlockingQueue<QueuedJob> queue = new LinkedBlockingQueue<>();
    /**
     * volatile because the worker loop reads it while start and stop set it from other threads.
     */
    private volatile boolean running;
    private Thread worker;

    /**
     * Pairs a job with the printer index it was queued for; addPrintJob always uses 0.
     */
    private static class QueuedJob {
        PrintJob job;
        long index;

        QueuedJob(PrintJob job, long index) {
            this.job = job;
            this.index = index;
        }
    }

    /**
     * Lazily created under the class lock; the constructor is private, so this is the only way to
     * get the service.
     */
    public static synchronized PrintService getInstance() {
        if (instance == null) {
            instance = new PrintService();
        }
        return instance;
    }

    private PrintService() {
    }

    /**
     * Width from the paper size text. Text containing 110 or 针式 gives 64, text containing 80 gives
     * 48, and anything else, including null, gives 32. The first matching test wins, so 80mm gives
     * 48, 58mm gives 32, and a text holding both 80 and 针式 gives 64.
     */
    private static int receiptWidth() {
        String size = SettingsLoader.receiptPaperSize;
        if (size != null && (size.contains("110") || size.contains("针式"))) {
            return 64;
        }
        if (size != null && size.contains("80")) {
            return 48;
        }
        return 32;
    }

    /**
     * 48 unless SettingsLoader.isW58Kitchen is set, then 32; it is read at call time, so each
     * initPrinters picks up the current value.
     */
    private static int kitchenWidth() {
        return SettingsLoader.isW58Kitchen ? 32 : 48;
    }

    /**
     * Whitespace-only text counts as empty, so a setting holding only spaces builds no printer.
     */
    private static boolean notEmpty(String s) {
        return s != null && s.trim().length() > 0;
    }

    /**
     * 注册打印机；未设置种类的（USB、内置串口打印机）作为小票打印机。同名打印机被替换。
     */
    public void addPrinter(Printer printer) {
        // A printer that arrives unconfigured becomes a receipt printer at index 0 with the
        // current receipt width and the receipt job list.
        if (!printer.isConfigured()) {
            printer.configure(Printer.TYPE_RECEIPT, 0L, receiptWidth(), RECEIPT_JOBS);
        }
        // The loop walks a snapshot of the copy-on-write list, so removing inside it is allowed
        // and every same-named printer is closed and dropped, not just the first. A null name
        // never matches, so unnamed printers are never replaced.
        for (Printer p : printers) {
            if (p.getName() != null && p.getName().equals(printer.getName())) {
                p.closePrinter();
                printers.remove(p);
                // Also dropped from settingsPrinters, so a later initPrinters or stop does not
                // close or remove this replaced printer again.
                settingsPrinters.remove(p);
            }
        }
        // Added after the sweep, so after the call this is the only printer of its name, provided
        // the name is not null.
        printers.add(printer);
        Logger.log("PrintService addPrinter " + printer.getName());
    }

    /**
     * Matches UsbPrinterConnection instances whose device equals the one described by info. Each
     * match is closed before it is unlisted.
     */
    public void removeUsbPrinter(SdkUsbInfo info) {
        for (Printer p : printers) {
            if (p instanceof UsbPrinterConnection && info.isSameDevice(((UsbPrinterConnection) p).getUsbDevice())) {
                p.closePrinter();
                printers.remove(p);
            }
        }
    }

    /**
     * addPrinter runs first, so an older printer of the same name is closed and unlisted before
     * the new one is tracked as settings-built.
     */
    private void addSettingsPrinter(Printer printer) {
        addPrinter(printer);
        settingsPrinters.add(printer);
    }

    /**
     * 按设置建立网络、蓝牙打印机：小票、厨房 0~3、用户（分类）厨房打印机、标签
     */
    public synchronized void initPrinters() {
        // Drops the printers built from the previous settings first, so an IP that has been
        // cleared leaves no stale printer behind.
        for (Printer p : settingsPrinters) {
            p.closePrinter();
            printers.remove(p);
        }
        settingsPrinters.clear();
        // The built-in and USB receipt printers stay registered: they take the receipt template's width too.
        for (Printer p : printers) {
            if (p.getType() == Printer.TYPE_RECEIPT) {
                // Each receipt printer keeps its index; only the width and job list are refreshed.
                // For example, after the paper size changes to 80mm these printers get width 48.
                p.configure(Printer.TYPE_RECEIPT, p.getIndex(), receiptWidth(), RECEIPT_JOBS);
            }
        }

        Context context = RequestQueue.getContext();
        String receiptIp = SettingsStore.getReceiptIp();
        // Network receipt printer named receipt, at index 0 with the receipt width.
        if (notEmpty(receiptIp)) {
            addSettingsPrinter(new NetPrinterConnection(context, receiptIp, "receipt")
                    .configure(Printer.TYPE_RECEIPT, 0L, receiptWidth(), RECEIPT_JOBS));
        }

        String btAddress = SettingsStore.getBluetoothPrinterAddress();
        // Needs both the Bluetooth switch and a non-blank address; a stored address alone adds
        // nothing.
        if (SettingsStore.getBtEnable() && notEmpty(btAddress)) {
            addSettingsPrinter(new BluetoothPrinterConnection(context, btAddress, "bluetooth")
                    .configure(Printer.TYPE_RECEIPT, 0L, receiptWidth(), RECEIPT_JOBS));
        }

        String[] kitchenIps = {SettingsStore.getKitchenIp0(), SettingsStore.getKitchenIp1(),
                SettingsStore.getKitchenIp2(), SettingsStore.getKitchenIp3()};
        // Slot i becomes a kitchen printer named DeviceType.NAME + i with index i. For example, a
        // non-blank kitchen_ip2 gives a kitchen printer configured with index 2 and the kitchen
        // width.
        for (int i = 0; i < kitchenIps.length; i++) {
            if (notEmpty(kitchenIps[i])) {
                addSettingsPrinter(new NetPrinterConnection(context, kitchenIps[i], DeviceType.NAME + i)
                        .configure(Printer.TYPE_KITCHEN, i, kitchenWidth(), KITCHEN_JOBS));
            }
        }

        if (RamStatic.userPrinters != null) {
            for (LocalUserPrinter userPrinter : RamStatic.userPrinters) {
                // Only user printers with device type 0 and an IP are built. The back-office
                // printer's uid becomes the index and its name becomes the printer name, so a name
                // equal to another printer's replaces that printer in addPrinter.
                if (userPrinter.getDeviceType() == 0 && notEmpty(userPrinter.getIp())) {
                    addSettingsPrinter(new NetPrinterConnection(context, userPrinter.getIp(), userPrinter.getSyncUserPrinter().getName())
                            .configure(Printer.TYPE_KITCHEN, userPrinter.getSyncUserPrinter().getUid(), kitchenWidth(), KITCHEN_JOBS));
                }
            }
        }

        String labelIp = SettingsStore.getLabelPrinterIp();
        if (notEmpty(labelIp)) {
            // Label printers always get width 32, whatever the receipt paper size is.
            addSettingsPrinter(new NetPrinterConnection(context, labelIp, "label")
                    .configure(Printer.TYPE_LABEL, 0L, 32, LABEL_JOBS));
        }

        String btLabelAddress = SettingsStore.getBluetoothLabelPrinterAddress();
        if (SettingsStore.isBluetoothLabelPrinterUsed() && notEmpty(btLabelAddress)) {
            // Bluetooth label printer named bluetooth-label; it needs both
            // isBluetoothLabelPrinterUsed and a non-blank address.
            addSettingsPrinter(new BluetoothPrinterConnection(context, btLabelAddress, "bluetooth-label")
                    .configure(Printer.TYPE_LABEL, 0L, 32, LABEL_JOBS));
        }
    }

    /**
     * 打开所有打印机并开始处理打印队列
     */
    public synchronized void startPrinters() {
        // A printer that fails to open is logged and stays registered, so process still sends jobs
        // to it.
        for (Printer p : printers) {
            if (!p.openPrinter()) {
                Logger.log("PrintService can not open " + p.getName());
            }
        }
        // At most one worker runs at a time. Further calls while it is running only call
        // openPrinter again on each printer.
        if (!running) {
            running = true;
            worker = new Thread(this, "PrintService");
            // Daemon, so the worker never keeps the process alive on its own.
            worker.setDaemon(true);
            worker.start();
        }
    }

    /**
     * 重新读取打印机设置并启动
     */
    @Override
    public void start() {
        // initPrinters and startPrinters each hold the lock, but not across both calls, so another
        // synchronized call can run between them.
        initPrinters();
        startPrinters();
    }

    @Override
    public synchronized void stop() {
        // Clearing the flag stops the loop within one 500 ms poll, even if the interrupt lands
        // while a job is printing.
        running = false;
        if (worker != null) {
            // An interrupt during a poll throws InterruptedException, which ends run at once;
            // nulling the field lets the next startPrinters create a new worker.
            worker.interrupt();
            worker = null;
        }
        // Printers registered only through addPrinter stay listed and are not closed here.
        for (Printer p : settingsPrinters) {
            p.closePrinter();
            printers.remove(p);
        }
        settingsPrinters.clear();
    }

    /**
     * True after startPrinters while at least one printer is listed; it does not report whether
     * any printer actually opened.
     */
    public boolean isReady() {
        return running && !printers.isEmpty();
    }

    /**
     * Checks only the class and index; unlike process, a job's printer name plays no part here.
     */
    public boolean hasPrinter(Class<?> clazz, long index) {
        for (Printer p : printers) {
            if (p.accepts(clazz, index)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the delayed task's stored class and index, the same pair process checks for jobs
     * without a printer name.
     */
    public boolean hasPrinter(DelayedTask task) {
        return hasPrinter(task.getClazz(), task.getIndex());
    }

    /**
     * 打印到序号 0 的打印机（或任务指定名称的打印机）
     */
    public void addPrintJob(PrintJob job) {
        // Queued with index 0, so a job without a printer name reaches the printers that accept
        // its class at index 0.
        queue.offer(new QueuedJob(job, 0L));
    }

    /**
     * 打印到给定序号的打印机。不是打印任务的（如厨显单 KitchenOrder）没有接收设备，只记日志。
     */
    public void addIndexedPrintJob(Object job, long index) {
        // job must not be null: a null fails the instanceof test, and getClass() in the log line
        // then throws NullPointerException.
        if (job instanceof PrintJob) {
            queue.offer(new QueuedJob((PrintJob) job, index));
        } else {
            Logger.log("PrintService no device for " + job.getClass().getSimpleName() + " index " + index);
        }
    }

    /**
     * 测试网络打印机，deviceType 1 为标签打印机
     */
    public void testPrint(String ip, int deviceType) {
        Context context = RequestQueue.getContext();
        // The test printer is never added to printers, so queued jobs never reach it; both its
        // address and its name are the IP.
        Printer printer = new NetPrinterConnection(context, ip, ip);
        // deviceType 1 gives a label printer with width 32; any other value gives a receipt
        // printer with the current receipt width.
        if (deviceType == 1) {
            printer.configure(Printer.TYPE_LABEL, 0L, 32, LABEL_JOBS);
        } else {
            printer.configure(Printer.TYPE_RECEIPT, 0L, receiptWidth(), RECEIPT_JOBS);
        }
        printTestPage(printer);
    }

    /**
     * 测试 USB 打印机，protocolType 1 用 V2 连接
     */
    public void testPrint(UsbDevice usbDevice, int protocolType) {
        Context context = RequestQueue.getContext();
        // protocolType 1 selects UsbPrinterConnectionV2; any other value selects
        // UsbPrinterConnection.
        Printer printer = protocolType == 1 ? new UsbPrinterConnectionV2(context, usbDevice) : new UsbPrinterConnection(context, usbDevice);
        printer.configure(Printer.TYPE_RECEIPT, 0L, receiptWidth(), RECEIPT_JOBS);
        printTestPage(printer);
    }

    private void printTestPage(final Printer printer) {
        // Runs on a new thread on each call, so the caller never blocks. If openPrinter fails,
        // nothing is printed and nothing is logged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (printer.openPrinter()) {
                    printer.print(new TestPage());
                    // Closed right after printing because this printer is not in printers, and
                    // stop or initPrinters would never close it.
                    printer.closePrinter();
                }
            }
        }).start();
    }

    /**
     * Three lines, each ending in the printer's own line separator: a fixed title, the printer
     * name, and the current date and time.
     */
    private static class TestPage extends PrintJob {
        @Override
        public List<String> toPrintStrings(Printer printer) {
            List<String> lines = new ArrayList<>();
            lines.add("[[打印测试]]" + printer.lineSeparator);
            lines.add(printer.getName() + printer.lineSeparator);
            lines.add(DateUtils.getDateTimeString() + printer.lineSeparator);
            return lines;
        }
    }

    /**
     * 蓝牙设备主类为成像设备（打印机）
     */
    public static boolean isPrinterDevice(BluetoothDevice device) {
        BluetoothClass bluetoothClass = device.getBluetoothClass();
        // A device that reports no Bluetooth class counts as not a printer.
        return bluetoothClass != null && bluetoothClass.getMajorDeviceClass() == BluetoothClass.Device.Major.IMAGING;
    }

    @Override
    public void run() {
        while (running) {
            QueuedJob queued;
            try {
                // The 500 ms timeout lets the loop notice running turning false even when no
                // interrupt arrives.
                queued = queue.poll(500, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                // An interrupt ends the worker; any job still in the queue waits for the next
                // start.
                break;
            }
            if (queued != null) {
                process(queued.job, queued.index);
            }
        }
    }

    private void process(PrintJob job, long index) {
        List<Printer> targets = new ArrayList<>();
        String printerName = job.getPrinterName();
        for (Printer p : printers) {
            // A job that names a printer goes only to the printers with exactly that name,
            // whatever their type or index. Otherwise it goes to every printer that accepts its
            // class and queued index.
            if (printerName != null ? printerName.equals(p.getName()) : p.accepts(job.getClass(), index)) {
                targets.add(p);
            }
        }

        // Status 2 is posted before printing starts, even when no printer matches.
        postTrace(job, 2);
        // With no target, ok starts as false, so the job ends with status 4.
        boolean ok = !targets.isEmpty();
        for (Printer p : targets) {
            try {
                // &= still calls print on every target after a failure, so one failing printer
                // does not stop the others. For example, two targets returning false and then true
                // both print, and the job ends with status 4.
                ok &= p.print(job);
            } catch (Exception e) {
                Logger.error(e);
                ok = false;
            }
        }
        if (targets.isEmpty()) {
            Logger.log("PrintService no printer for " + job.getClass().getSimpleName() + " index " + index);
        }
        postTrace(job, ok ? 3 : 4);
    }

    /**
     * Only jobs that ask for tracing post events. The event's index is always 0, whatever index
     * the job was queued with.
     */
    private void postTrace(PrintJob job, int status) {
        if (!job.isHaveToTrace()) {
            return;
        }
        PrintEvent event = new PrintEvent();
        event.setUid(job.getUid());
        event.setClazz(job.getClass());
        event.setQty(job.getCnt());
        event.setIndex(0);
        event.setStatus(status);
        BusProvider.getInstance().post(event);
    }
}
