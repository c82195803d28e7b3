/*
 * Polls a card reader on a daemon thread and posts each non-empty read on the shared bus as an
 * InputEvent of type 1. getInstance hands out one manager. The constructor keeps the reader only
 * if it has a name and reports a connection, and startReading does nothing without a reader.
 * stopReading ends the loop, after which the thread closes and drops the reader.
 */
package hardware.my_card_reader;

import cn.valririo.www.hardware.device.Device;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.InputEvent;

public class CardReaderManager {
    private static CardReaderManager instance;

    private Device reader;
    private volatile boolean running;
    private Thread thread;

    public static synchronized CardReaderManager getInstance() {
        if (instance == null) {
            instance = new CardReaderManager();
        }

        return instance;
    }

    private CardReaderManager() {
        // NullCardReader.getName returns null, so the check below leaves reader null.
        reader = new NullCardReader();
        String s = reader.getName();
        if (s == null) {
            reader = null;
        } else if (!reader.isConnected()) {
            reader = null;
        }
    }

    public void startReading() {
        if (reader != null) {
            running = true;
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    while (running) {
                        Logger.log("ICCardReader isRunning = " + running);
                        //只有刷卡读取到的数据不为空，则处理
                        if (reader.isReady()) {
                            byte[] data = reader.readData();
                            if (data != null && data.length > 0) {
                                // Decoded with the platform default charset, then spaces are
                                // removed and letters uppercased, e.g. "ab 12 cd" becomes
                                // "AB12CD".
                                String result = new String(data).replace(" ", "").toUpperCase();
                                Logger.log("ICCardReader data = " + result);
                                InputEvent inputEvent = new InputEvent();
                                inputEvent.setType(1);
                                inputEvent.setData(result);
                                BusProvider.getInstance().post(inputEvent);
                            }
                        }

                        // An interrupt is only logged here; the loop keeps running until running
                        // is false.
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (reader != null) {
                        reader.close();
                        reader = null;
                    }
                }
            });
            thread.setDaemon(true);
            thread.start();
        }
    }

    public void stopReading() {
        running = false;
        // Clearing the singleton means the next getInstance builds a new manager instead of
        // returning this stopped one.
        instance = null;
    }
}
