/*
 * Polls a card reader from one daemon thread every 300 ms and posts each non-empty read, as
 * trimmed text, on the event bus as an InputEvent of type 1. The singleton creates the reader once
 * and drops it when it is not connected, after which startReading does nothing. startReading and
 * stopReading share the volatile running flag and readingThread, which the loop checks on each
 * pass.
 */
package hardware.my_card_reader;

import cn.valririo.www.hardware.device.Device;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

/**
 * 非 M1 卡的读卡器：连接时轮询读卡数据，读到后以 InputEvent（类型 1）发出。
 */
public class DefaultCardReader {
    private static DefaultCardReader instance;

    private Device reader;
    private volatile boolean running;
    private volatile Thread readingThread;

    public static synchronized DefaultCardReader getInstance() {
        if (instance == null) {
            instance = new DefaultCardReader();
        }
        return instance;
    }

    private DefaultCardReader() {
        // A reader that is not connected at construction is never retried, so reader stays null
        // for the singleton's whole life.
        reader = new CardReader();
        if (!reader.isConnected()) {
            reader = null;
        }
    }

    public void startReading() {
        if (reader == null || running) {
            return;
        }
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checking the current thread as well as running makes an older loop exit once a
                // newer thread has been stored in readingThread.
                while (running && readingThread == Thread.currentThread()) {
                    if (reader.isReady()) {
                        byte[] data = reader.readData();
                        if (data != null && data.length > 0) {
                            // The bytes are decoded with the platform default charset, and the
                            // text is trimmed before it is logged and posted.
                            String result = new String(data).trim();
                            Logger.log("DefaultCardReader data = " + result);
                            InputEvent inputEvent = new InputEvent();
                            inputEvent.setType(1);
                            inputEvent.setData(result);
                            BusProvider.getInstance().post(inputEvent);
                        }
                    }

                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        });
        thread.setDaemon(true);
        readingThread = thread;
        thread.start();
    }

    public void stopReading() {
        running = false;
    }
}
