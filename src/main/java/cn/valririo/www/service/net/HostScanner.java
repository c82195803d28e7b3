/*
 * Finds other hosts on the local IPv4 subnet that answer on the configured port with a reply for
 * the logged-in account. The scanner thread reads its own address and netmask from Wi-Fi DHCP
 * data, or parses `ifconfig` output if Wi-Fi gives nothing. It lists candidate addresses in the
 * subnet and opens one non-blocking connection per candidate on a selector. Each connection goes
 * connect, then write a length-prefixed JSON probe, then read a length-prefixed JSON reply.
 * Matching replies collect into `foundHosts`, and the callback gets them once the worker finishes
 * or times out.
 */
package cn.valririo.www.service.net;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.HangDetect;
import cn.valririo.www.mo.SocketHangReceiptRespond;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.PacketCodec;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class HostScanner extends Thread {
    /**
     * Set by startScan and used only to log the total scan time when a worker ends.
     */
    long startTime;//开始扫描的时间

    public interface ScanCallback {
        void onHostsFound(Set<String> hosts, String ip, int port);

        void onNoHostsFound(String ip, int port);
    }

    /**
     * Stays -1 only if the constructor never ran; startScan starts nothing unless the port is
     * positive.
     */
    private int port = -1;
    /**
     * Shell command run only when readWifiInfo leaves the address or mask null; its output is fed
     * to parseIfconfig.
     */
    private String command = "ifconfig";
    private ScanCallback callback = null;
    /**
     * Filled in run with every candidate address except this device's own, then handed out to the
     * workers in startWorkers.
     */
    private Vector<String> hosts = new Vector<>();
    /**
     * Written by the workers as matching replies arrive and passed as-is to onHostsFound.
     */
    private Set<String> foundHosts = new HashSet<>();
    /**
     * Both stay null until readWifiInfo or the ifconfig fallback creates them; run checks them for
     * null before scanning.
     */
    private IpAddress ipAddress;
    private IpMask netMask;

    /**
     * no use now
     */
    private int workerCount = 0;
    /**
     * 扫描超时时间，连接扫描过程中20秒没有反应，认为本次扫描已经超时
     */
    private long timeoutMillis = 20000;
    /**
     * Checked by every SelectWorker loop and before the final callback; startScan sets it to true
     * before starting the thread.
     */
    private boolean running = true;

    /**
     * The port is parsed before the callback is checked, so a non-numeric setting throws
     * NumberFormatException even when the callback is valid.
     */
    public HostScanner(ScanCallback callback) {
        port = Integer.parseInt(SettingsStore.getPort());
        if (callback == null) {
            throw new IllegalArgumentException("Params callback can't be null!");
        }
        this.callback = callback;
    }

    /**
     * A HostScanner can run only once, because Thread.start throws IllegalThreadStateException on
     * a second call. With a port of zero or less, nothing starts and no callback fires.
     */
    public void startScan() {
        this.running = true;
        startTime = SystemClock.uptimeMillis();
        if (this.port > 0 && this.callback != null) {
            this.start();
        }
    }

    private boolean isPrivateAddress(String addrStr) {
        /*
        * 10.0.0.0 ~ 10.255.255.255
        * 172.16.0.0 ~ 172.31.255.255
        * 192.168.0.0 ~ 192.168.255.255
        * */
        return "10".equals(addrStr) || "192".equals(addrStr) || "172".equals(addrStr);
    }

    private void parseIfconfig(InputStream in, IpAddress ip, IpMask mask) {
        BufferedReader reader = null;
        Logger.debug("HangHostScanner parser");
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder ipBuffer = new StringBuilder();
            StringBuilder maskBuffer = new StringBuilder();
            line = reader.readLine();
            Logger.debug("HangHostScanner line = " + line);
            while (line != null) {
                line = line.toLowerCase();
                // Once the address is full, later lines are searched only for the mask.
                if (!ip.isFull()) {
                    int index;
                    final String token = "inet ";
                    if ((index = line.indexOf(token)) >= 0) {
                        index = index + token.length();
                        String logicPrefix = null;
                        for (; index < line.length(); index++) {
                            char c = line.charAt(index);
                            //空格以后的换行忽略掉
                            if (ipBuffer.length() == 0 && (Character.isWhitespace(c) || !Character.isDigit(c))) {
                                continue;
                            }
                            if (c == '.') {
                                final String term = ipBuffer.toString();
                                ipBuffer.delete(0, ipBuffer.length());
                                // Only the first octet is checked, so a non-private address
                                // abandons the rest of this line and leaves `ip` unchanged.
                                if (logicPrefix == null && !isPrivateAddress(term)) {
                                    break;
                                }
                                logicPrefix = term;
                                if (!ip.isFull()) {
                                    ip.addWord(term);
                                } else {
                                    ip.reset();
                                    break;
                                }
                            } else {
                                if (!Character.isDigit(c)) {
                                    // A non-digit ends the address only after three octets have
                                    // been added (position 2). It then commits the fourth octet;
                                    // in any other state the partial address is reset.
                                    if (ip.position == 2) {
                                        if (ipBuffer.length() <= 0) {
                                            ip.reset();
                                            break;
                                        }
                                        final String term = ipBuffer.toString();
                                        ipBuffer.delete(0, ipBuffer.length());
                                        ip.addWord(term);
                                    } else {
                                        ip.reset();
                                        ipBuffer.delete(0, ipBuffer.length());
                                    }
                                    break;
                                } else {
                                    ipBuffer.append(c);
                                }
                            }
                        }

                    }
                }

                // The mask is looked for from the line where the address became full onward, which
                // lets "inet … netmask …" lines be handled in one pass.
                if (ip.isFull() && !mask.isFull()) {
                    try {
                        boolean ok = false;
                        int index;
                        final String token = "mask";
                        if ((index = line.indexOf(token)) >= 0) {
                            index = index + token.length();
                            for (; index < line.length(); index++) {
                                //mask之后的第一个数字
                                final char c = line.charAt(index);
                                //mask之后，跳过回车和非数字
                                if (maskBuffer.length() == 0 && (Character.isWhitespace(c) || !Character.isDigit(c))) {
                                    continue;
                                }
                                if (Character.isDigit(c)) {
                                    // A leading "0" can only start the hex form. "0x" copies the
                                    // next eight characters for parseHex, and "0" followed by
                                    // anything else resets the mask.
                                    if (mask.position < 0 && maskBuffer.length() == 0 && c == '0') {
                                        // 0xffffff00  形式
                                        index++;
                                        final char x = line.charAt(index);
                                        if (x == 'x') {
                                            index++;
                                            // substring throws if fewer than eight characters
                                            // follow "0x"; the catch below then resets the mask.
                                            maskBuffer.append(line.substring(index, index + 8));
                                            ok = true;
                                            break;
                                        } else {
                                            maskBuffer.delete(0, maskBuffer.length());
                                            mask.reset();
                                            break;
                                        }

                                    } else {
                                        maskBuffer.append(c);
                                    }
                                } else if ('.' == c) {
                                    //一段结束
                                    final String term = maskBuffer.toString();
                                    maskBuffer.delete(0, maskBuffer.length());
                                    mask.addWord(term);
                                } else if (Character.isDigit(c)) {
                                    maskBuffer.append(c);
                                } else if (mask.position == 2) {
                                    if (maskBuffer.length() > 0) {
                                        final String term = maskBuffer.toString();
                                        maskBuffer.delete(0, maskBuffer.length());
                                        mask.addWord(term);
                                        break;
                                    } else {
                                        throw new IllegalArgumentException();
                                    }
                                } else {
                                    throw new IllegalArgumentException();
                                }
                            }
                            if (!ok && mask.position == 2 && maskBuffer.length() > 0) {
                                final String term = maskBuffer.toString();
                                maskBuffer.delete(0, maskBuffer.length());
                                mask.addWord(term);
                            }
                            // The hex form is complete in one step, so the line loop ends here.
                            if (ok && maskBuffer.length() > 0) {
                                mask.parseHex(maskBuffer.toString());
                                break;
                            }
                        }
                    } catch (Exception e) {
                        //重置
                        Logger.error(e);
                        maskBuffer.delete(0, maskBuffer.length());
                        mask.reset();
                    }
                }
                // Both values are ready, so the remaining output is not read.
                if (ip.isFull() && mask.isFull()) {
                    break;
                }
                line = reader.readLine();
                Logger.debug("HangHostScanner line2 = " + line);
            }
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * Leaves both fields null when Wi-Fi is off or unavailable, which makes run fall back to
     * ifconfig. Otherwise it creates both objects, so the fallback is skipped even if the address
     * turns out to be empty.
     */
    private void readWifiInfo() {
        WifiManager wifiManager = (WifiManager) RequestQueue.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return;
        }

        DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();
        if (dhcpInfo != null) {
            ipAddress = new IpAddress();
            netMask = new IpMask();

            // A zero address leaves position at -1, so isFull is false and run reports no hosts.
            if (dhcpInfo.ipAddress != 0) {
                ipAddress.ipBytes = KeyboardUtil.intToArray(dhcpInfo.ipAddress);
                ipAddress.position = 3;
            }

            if (dhcpInfo.netmask != 0) {
                netMask.maskBytes = KeyboardUtil.intToArray(dhcpInfo.netmask);
            } else {
                // Without a DHCP netmask, a /24 mask is assumed, 255.255.255.0.
                netMask.maskBytes[0] = 255;
                netMask.maskBytes[1] = 255;
                netMask.maskBytes[2] = 255;
                netMask.maskBytes[3] = 0;
            }

            // Marks the mask as complete whichever branch set the bytes.
            netMask.position = 3;

            Logger.debug("ip = " + ipAddress);
            Logger.debug("mask = " + netMask);
        }
    }

    @Override
    public void run() {
        readWifiInfo();

        // Reached when readWifiInfo found no Wi-Fi or no DHCP data.
        if (ipAddress == null || netMask == null) {
            try {
                Process process = Runtime.getRuntime().exec(command);
                ipAddress = new IpAddress();
                netMask = new IpMask();
                parseIfconfig(process.getInputStream(), ipAddress, netMask);
                process.destroy();
            } catch (Exception e) {
                Logger.error(e);
                // Reports loopback at once when the command cannot run. It returns when the
                // objects were never created, which is the case when exec itself threw.
                if (callback != null) {
                    callback.onNoHostsFound("127.0.0.1", port);
                }
                if (ipAddress == null || netMask == null) {
                    return;
                }
            }
        }

        String ipHost = ipAddress.toString();

        Logger.debug("HangHostScanner ipHost:" + ipHost);

        // Either value can be partial here when ifconfig gave no matching lines, and toInt would
        // throw, so both must be full.
        if (ipAddress.isFull() && netMask.isFull()) {
            Logger.debug("HangHostScanner host ip:" + ipHost);
            Logger.debug("HangHostScanner host mask:" + netMask.toString());
            int mask = netMask.toInt();
            int ip = ipAddress.toInt();
            int netPart = ip & mask;
            int hostSize = (~mask);
            if (hostSize < 257) {
                for (int i = 2; i < hostSize; i++) {
                    int host = netPart + i;
                    if (host == ip) {
                        continue;
                    }
                    String hostIp = ipAddress.intToString(host);
                    hosts.add(hostIp);
                }
                // Blocks this thread until the scan finishes, because the first worker runs
                // inline.
                startWorkers(ipHost);
            } else {
                /* 此种情况事实上不需要扫描 */
                if (callback != null) {
                    // Subnets larger than 256 addresses are reported as empty rather than scanned.
                    callback.onNoHostsFound("127.0.0.1", port);
                }
            }

        } else {
            /* 没有指定IP,不需要扫描 */
            if (callback != null) {
                callback.onNoHostsFound("127.0.0.1", port);
            }
        }
    }

    /**
     * Creates workerCount + 1 workers. Candidates are spread round-robin, with candidate i going
     * to worker i % workers.length. Workers 1..n get their own threads and worker 0 runs in the
     * current thread. With workerCount 0, one worker handles every host.
     */
    private void startWorkers(String ip) {
        SelectWorker currentNotStart = new SelectWorker(ip, port, 0);
        SelectWorker[] workers = new SelectWorker[workerCount + 1];
        workers[0] = currentNotStart;
        for (int i = 1; i < workerCount + 1; i++) {
            workers[i] = new SelectWorker(ip, port, i);
        }

        for (int i = 0; i < hosts.size(); i++) {
            String host = hosts.get(i);
            // Each worker owns its own selector, so a host's channel must be registered with the
            // worker that will poll it.
            int workIndex = i % workers.length;
            SelectWorker worker = workers[workIndex];
            worker.connectTo(host);
        }

        for (int i = 1; i < workerCount + 1; i++) {
            SelectWorker worker = workers[i];
            worker.start();
        }
        /* 第一个worker在当前线程中运行，不新建线程 */
        currentNotStart.run();
    }


    /**
     * Holds four mask octets, filled one at a time by addWord, all at once by parseHex, or
     * directly by readWifiInfo. position is the index of the last octet set, so 3 means complete.
     */
    public static class IpMask {
        int position = -1;
        int[] maskBytes = new int[4];

        public void addWord(String w) {
            position++;
            if (position < 4) {
                maskBytes[position] = Integer.parseInt(w);
            } else {
                throw new IllegalArgumentException("Mask code only 4 mask word");
            }
        }

        public int toInt() {
            if (!isFull()) {
                throw new IllegalArgumentException("Ip only 4 addr word");
            }
            int ip = 0x00;
            ip |= (maskBytes[0] & 0x00FF) << 24;
            ip |= (maskBytes[1] & 0x00FF) << 16;
            ip |= (maskBytes[2] & 0x00FF) << 8;
            ip |= (maskBytes[3] & 0x00FF);
            return ip;
        }

        /**
         * Example: 'f','f' gives (15 << 4) + 15 = 255.
         */
        private int hexPair(char x, char y) {
            int first = hexDigit(x);
            int second = hexDigit(y);
            return (first << 4) + second;
        }


        private int hexDigit(char x) {
            if (x >= '0' && x <= '9') {
                return x - '0';
            }
            if (x >= 'a' && x <= 'f') {
                return x - 'a' + 10;
            }
            // Any character outside 0-9 and a-f counts as 0; input is already lower-cased by
            // parseIfconfig.
            return 0;
        }

        /**
         * Reads exactly eight characters as four byte pairs. The ++i inside the loop moves i to
         * the second character of each pair, so i >> 1 is the octet index 0..3. Example:
         * "ffffff00" gives 255.255.255.0.
         */
        public void parseHex(String hexMask) {
            char[] hexPair = new char[2];
            for (int i = 0; i < 8; i++) {
                hexPair[0] = hexMask.charAt(i);
                hexPair[1] = hexMask.charAt(++i);
                //设置相应的子网掩码
                maskBytes[i >> 1] = hexPair(hexPair[0], hexPair[1]);
            }
            this.position = 3;
        }

        /**
         * Only position is cleared; old byte values stay in the array until overwritten.
         */
        public void reset() {
            this.position = -1;
        }

        public boolean isFull() {
            return this.position == 3;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= 3; i++) {
                sb.append(maskBytes[i]);
                if (i < 3) {
                    sb.append('.');
                }
            }
            return sb.toString();
        }
    }

    /**
     * Same layout and position rule as IpMask, holding the local address.
     */
    public static class IpAddress {
        int position = -1;
        int[] ipBytes = new int[4];

        public void addWord(String w) {
            position++;
            if (position < 4) {
                ipBytes[position] = Integer.parseInt(w);
            } else {
                throw new IllegalArgumentException("Ip only 4 addr word");
            }
        }

        /**
         * Unpacks a big-endian int into dotted form. Example: for 0xC0A80102 at i = 3, the masked
         * value shifts right arithmetically to -64. The negative branch adds 256, giving 192, and
         * the full result is 192.168.1.2.
         */
        public String intToString(int value) {
            StringBuilder buf = new StringBuilder();
            for (int i = 3; i >= 0; i--) {
                int word = (value & (0x00FF << (8 * i))) >> (8 * i);
                if (word < 0) {
                    word = 256 + word;
                }
                buf.append(word);
                if (i != 0) {
                    buf.append('.');
                }
            }
            return buf.toString();
        }

        public int toInt() {
            if (!isFull()) {
                throw new IllegalArgumentException("Ip only 4 addr word");
            }
            int ip = 0x00;
            ip |= (ipBytes[0] & 0x00FF) << 24;
            ip |= (ipBytes[1] & 0x00FF) << 16;
            ip |= (ipBytes[2] & 0x00FF) << 8;
            ip |= (ipBytes[3] & 0x00FF);
            return ip;
        }

        public void reset() {
            this.position = -1;
        }

        public boolean isFull() {
            return this.position == 3;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= 3; i++) {
                sb.append(ipBytes[i]);
                if (i < 3) {
                    sb.append('.');
                }
            }
            return sb.toString();
        }
    }

    /**
     * Drives many non-blocking probes through one selector. pendingHosts maps each live key to its
     * host string. The worker ends when every host is resolved or its 20-second window passes, and
     * then reports through the shared callback.
     */
    public class SelectWorker implements Runnable {
        String target;
        int port;
        int index;
        /**
         * A key leaves this map when its connect fails or a complete reply is parsed; the loop
         * ends when the map is empty.
         */
        private Map<SelectionKey, String> pendingHosts = new HashMap<>();
        private Selector selector = null;
        private Gson GSON = JsonUtil.getInstance();

        public SelectWorker(String target, int port, int index) {
            super();
            this.target = target;
            this.port = port;
            this.index = index;
            try {
                selector = Selector.open();
            } catch (IOException e) {
                // A failed open leaves selector null, so connectTo and run then fail inside their
                // own catch blocks.
                Logger.error(e);
            }
        }

        public void start() {
            Thread thread = new Thread(this, "Select#" + this.index);
            thread.start();
        }

        /**
         * Registers before connecting so no readiness event is missed. A failure for one host is
         * logged and that host is simply never probed.
         */
        public void connectTo(String host) {
            try {
                SocketChannel sc = SocketChannel.open();
                sc.configureBlocking(false);
                // All three interests are set at first. Connect readiness is checked first in run,
                // and after finishConnect the interest is narrowed to write, then to read.
                int ops = SelectionKey.OP_WRITE | SelectionKey.OP_READ | SelectionKey.OP_CONNECT;
                SelectionKey sKey = sc.register(selector, ops);
                sc.connect(new InetSocketAddress(host, port));
                pendingHosts.put(sKey, host);
            } catch (Exception e1) {
                Logger.error(e1);
            }
        }

        /**
         * Each worker times itself from its own start, not from startScan. Missing the deadline
         * stops the loop with whatever replies have arrived.
         */
        public void run() {
            final long startAt = SystemClock.uptimeMillis();
            while (running) {
                try {
                    // Once the 20000 ms window has passed, the if is skipped and the break below
                    // ends the loop.
                    if (Math.abs(SystemClock.uptimeMillis() - startAt) <= timeoutMillis) {
                        // The 200 ms wait lets the loop check the timeout and pendingHosts
                        // regularly even when no channel is ready.
                        int count = selector.select(200);
                        Logger.debug("HangHostScanner Thread Select#" + this.index + " select over " + count + ":" + pendingHosts.size());
                        if (count != 0) {
                            Iterator<SelectionKey> sKeys = selector.selectedKeys().iterator();
                            while (sKeys.hasNext()) {
                                SelectionKey sKey = sKeys.next();
                                Logger.debug("HangHostScanner ip = " + pendingHosts.get(sKey));
                                if (!sKey.isValid()) {
                                    Logger.debug("HangHostScanner is not Valid!");
                                    continue;
                                } else if (sKey.isConnectable()) {
                                    SocketChannel sc = (SocketChannel) sKey.channel();
                                    try {
                                        // finishConnect throws for refused or unreachable hosts;
                                        // the catch closes the channel and drops the host, which
                                        // is how most empty addresses are cleared.
                                        if (sc.finishConnect()) {
                                            //发送数据
                                            sKey.interestOps(SelectionKey.OP_WRITE);
                                            Logger.debug("HangHostScanner connected!");
                                        } else {
                                            Logger.debug("HangHostScanner disconnected!");
                                            sc.close();
                                            sKey.cancel();
                                            pendingHosts.remove(sKey);
                                        }
                                    } catch (Exception ex) {
                                        sc.close();
                                        sKey.cancel();
                                        pendingHosts.remove(sKey);
                                        Logger.error(ex);
                                    }

                                } else if (sKey.isWritable()) {
                                    //发送查询信息
                                    Logger.debug("HangHostScanner write start!");
                                    SocketChannel sc = (SocketChannel) sKey.channel();
                                    HangDetect detect = new HangDetect();
                                    // The probe is an empty HangDetect serialised by Gson.
                                    byte[] sockBytes = GSON.toJson(detect).getBytes();

                                    ByteBuffer bb = ByteBuffer.allocate(512);
                                    ((Buffer) bb).clear();
                                    // The length header from PacketCodec goes first, then the JSON
                                    // body, each drained fully in its own loop. The reply is read
                                    // with the same framing.
                                    bb.put(PacketCodec.getBytes(sockBytes.length));
                                    ((Buffer) bb).flip();
                                    while (bb.hasRemaining()) {
                                        sc.write(bb);
                                    }
                                    ((Buffer) bb).clear();

                                    bb.put(sockBytes);
                                    ((Buffer) bb).flip();
                                    while (bb.hasRemaining()) {
                                        sc.write(bb);
                                    }
                                    ((Buffer) bb).clear();

                                    // Only a reply is expected now, so the next event for this key
                                    // is a read.
                                    sKey.interestOps(SelectionKey.OP_READ);
                                    Logger.debug("HangHostScanner write end!");
                                } else if (sKey.isReadable()) {
                                    //读取响应数据
                                    Logger.debug("HangHostScanner read start");
                                    SocketChannel sc = (SocketChannel) sKey.channel();
                                    ByteBuffer buffer = ByteBuffer.allocate(512);
                                    // Reads until the peer closes, 512 bytes arrive, the whole
                                    // reply arrives or the timeout passes, polling every 10 ms on
                                    // empty reads. This blocks the whole selector meanwhile.
                                    while (true) {
                                        // The first four bytes hold the body length. The loop
                                        // stops once that many body bytes have arrived after the
                                        // header.
                                        int bytesRead = sc.read(buffer);
                                        if (bytesRead == -1 || !buffer.hasRemaining()) {
                                            break;
                                        }
                                        if (buffer.position() >= 4 && PacketCodec.bytesToInt(Arrays.copyOf(buffer.array(), 4)) <= buffer.position() - 4) {
                                            break;
                                        }
                                        if (Math.abs(SystemClock.uptimeMillis() - startAt) > timeoutMillis) {
                                            break;
                                        }
                                        if (bytesRead == 0) {
                                            SystemClock.sleep(10);
                                        }
                                    }
                                    byte[] bys = buffer.array();
                                    // Decodes the header again from the finished buffer. Example:
                                    // a header of 40 with 44 bytes read passes the check below,
                                    // and bytes 4..43 become the JSON.
                                    int dataLength = PacketCodec.bytesToInt(Arrays.copyOf(bys, 4));

                                    Logger.debug("HangHostScanner dataLength = " + dataLength);
                                    // A short or empty reply skips parsing and leaves the host in
                                    // pendingHosts. The channel is still closed, so the loop keeps
                                    // polling until the timeout.
                                    if (dataLength > 0 && dataLength <= buffer.position() - 4) {
                                        String recvJson = new String(bys, 4, dataLength);
                                        Logger.debug("HangHostScanner read = " + recvJson);
                                        SocketHangReceiptRespond respond = GSON.fromJson(recvJson, SocketHangReceiptRespond.class);
                                        String status = respond.getStatus();
                                        String hostCandidate = pendingHosts.remove(sKey);
                                        // A host counts only if the reply names the same account
                                        // as the logged-in user, ignoring case, and its status is
                                        // exactly "success".
                                        if (respond.getAccount().equalsIgnoreCase(RamStatic.loginAccount.getAccount()) && status != null && status.equals("success")) {
                                            String hostAvlibity = respond.getDeviceName() + ", " + hostCandidate;
                                            foundHosts.add(hostAvlibity);
                                        }

                                    }
                                    ((Buffer) buffer).clear();
                                    sc.close();
                                    sKey.cancel();

                                }
                                // Removing each handled key from the selected set stops it being
                                // seen again on the next select.
                                sKeys.remove();
                                if (!running) {
                                    break;
                                }
                            }
                            Logger.debug("Thread Select#" + this.index + " size = " + pendingHosts.size());
                            // Unresolved hosts keep the loop going; an empty map falls through to
                            // the break and ends the scan early.
                            if (pendingHosts.size() != 0) {
                                continue;
                            }
                        } else {
                            //select得0假如没有连接结束，会一直得0，直到超时
                            if (pendingHosts.size() != 0) {
                                // With nothing ready and hosts still pending, the loop waits
                                // again.
                                continue;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any error in one pass is logged and the loop retries, still bounded by the
                    // timeout.
                    Logger.error(e);
                    continue;
                }
                break;
            }

            // Closes every channel still registered, including hosts that never answered, before
            // the selector itself is closed.
            try {
                Logger.debug("HangHostScanner channels = " + pendingHosts);
                Set<SelectionKey> keySet = selector.keys();
                for (SelectionKey selectionKey : keySet) {
                    Logger.debug("HangHostScanner sKey.channel = " + selectionKey.channel());
                    selectionKey.channel().close();
                    selectionKey.cancel();
                }
                pendingHosts.clear();

                selector.close();
            } catch (Exception e1) {
                Logger.error(e1);
            }
            Logger.debug("scan use time = " + ((SystemClock.uptimeMillis() - startTime) / 1000) + "s");
            // foundHosts is passed without copying, so the callback receives the live set.
            if (running) {
                if (foundHosts.size() > 0) {
                    callback.onHostsFound(foundHosts, this.target, port);
                } else {
                    callback.onNoHostsFound(this.target, port);
                }
            }

            // Only sets the interrupt flag on the current thread, which is the scanner thread for
            // worker 0.
            Thread.currentThread().interrupt();

        }


    }

}
