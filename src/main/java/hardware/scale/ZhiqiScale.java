/*
 * Drives a serial scale through com.scale.ScaleDriver. startWeighing opens the port and posts
 * status 0 or -1. On success it starts a daemon WeightReader that polls the driver every 70 ms and
 * posts each stable reading as a BigDecimal. stopWeighing sets the stop flag and interrupts the
 * thread, which wakes it from its sleep. Any other exception in the thread posts -1 and ends
 * polling.
 */
package hardware.scale;

import android.text.TextUtils;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.hardware.scale.ScaleBase;
import cn.valririo.www.log.Logger;
import cn.valririo.www.settings.SettingsStore;

import java.math.BigDecimal;

public class ZhiqiScale extends ScaleBase {

    private com.scale.ScaleDriver scaleDriver = null;
    private WeightReader readerThread;
    private BigDecimal weight;//重量

    private boolean stopped = false;//停止标志
    private boolean opened = false; //是否已经连接上设备
    private boolean fromSettings;

    public ZhiqiScale(boolean fromSettings) {
        this.fromSettings = fromSettings;
    }

    @Override
    public void startWeighing() {
        Logger.log("智崎电子秤");

        // The default port removes every "/" and then every "dev" from the configured address and
        // appends ":9600", so "/dev/ttyS1" gives "ttyS1:9600". This runs before the fromSettings
        // check, so SettingsLoader.bluetoothScaleAddress must be non-null in both cases.
        scaleDriver = new com.scale.ScaleDriver();

        // 默认为此方式，波特率为9600
        String port = String.format("%s:%s", SettingsLoader.bluetoothScaleAddress.replaceAll("/", "").replaceAll("dev", ""), "9600");

        //打开串口
        if (fromSettings) {
            // With fromSettings, an empty saved address posts -1 and returns before the driver
            // opens. Otherwise the saved address is used as it is, without the ":9600" suffix.
            if (TextUtils.isEmpty(SettingsStore.getBluetoothScaleAddress())) {
                //串口没有配置
                postStatus(-1);
                return;
            }

            port = SettingsStore.getBluetoothScaleAddress();
        }

        int openResult = scaleDriver.open(port, RequestQueue.getContext());
        if (openResult == 0) {
            opened = true;
        }

        if (!opened) {
            //没连上时停止读取
            stopped = true;
            postStatus(-1);
        } else {
            postStatus(0);

            // Cleared before the thread starts, so an earlier stopWeighing does not end the new
            // loop at once.
            stopped = false;
            readerThread = new WeightReader();
            readerThread.setDaemon(true);
            readerThread.start();
        }
    }

    @Override
    public void stopWeighing() {
        stopped = true;
        if (readerThread != null) {
            readerThread.interrupt();
        }
    }

    private class WeightReader extends Thread {

        @Override
        public void run() {
            super.run();

            // Either the flag or the interrupt status alone ends the loop.
            while (!stopped && !isInterrupted()) {
                try {
                    if (scaleDriver == null) {
                        return;
                    }

                    String[] strReceive = scaleDriver.readWeight();

                    if (strReceive != null) {
                        // Expects at least three elements: code, weight text and unit. A shorter
                        // array throws here and ends polling with status -1.
                        Logger.log("ZhiqiScale", String.format("%s,%s,%s", strReceive[0], strReceive[1], strReceive[2]));
                        // String[] strReceive结果参数定义
                        // strReceive[0]: 代码 :-3~2  strReceive[1]; 重量 ; strReceive[2]: 单位
                        String status = "";
                        String weightNumber = "";
                        String weightUnit = "";

                        // A non-numeric code throws and ends polling with -1. A code outside -3..2
                        // leaves status empty, and the reading is dropped.
                        switch (Integer.valueOf(strReceive[0])) {
                            case -3:
                                status = "Data wrong";
                                break;
                            case -2:
                                status = "Read Data Error";
                                break;
                            case -1:
                                status = "Port Error";
                                break;
                            case 0:
                                status = "OK";
                                weightNumber = strReceive[1];
                                weightUnit = strReceive[2];
                                break;
                            case 1:
                                status = "Weight instability";
                                weightNumber = strReceive[1];
                                weightUnit = strReceive[2];
                                break;
                            case 2:
                                status = "Weight overflow or not ZERO";
                                weightNumber = strReceive[1];
                                weightUnit = strReceive[2];
                                break;
                        }

                        // Only code 0 posts a weight; unstable and overflow readings are
                        // recognised but not posted.
                        if (status.equals("OK")) {
                            // Strips "kg" and spaces, so " 1.250 kg" becomes "1.250". Text that
                            // BigDecimal cannot parse throws and ends polling with -1.
                            String strWeight = weightNumber.replaceAll("kg", "").replaceAll(" ", "");
                            Logger.log("strWeight = " + strWeight);
                            BigDecimal getWeight = new BigDecimal(strWeight);

                            Logger.log("XXXXX getWeight = " + getWeight);
                            weight = getWeight;
                            Logger.log("XXXXX netWeight = " + String.valueOf(weight));

                            postWeight(weight, null, 0);
                        }
                    }

                    Thread.sleep(70);
                } catch (Exception e) {
                    e.printStackTrace();
                    // An interrupt from stopWeighing arrives as an InterruptedException and ends
                    // the thread without posting a status.
                    if (!(e instanceof InterruptedException)) postStatus(-1);
                    return;
                }
            }

            try {
                Thread.sleep(70);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
