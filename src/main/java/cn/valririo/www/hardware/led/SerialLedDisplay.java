/*
 * Drives an LED display over a serial port as a lazily created singleton. getInstance records the
 * device path and, on first use, creates the instance and opens the port at 2400 baud. If the port
 * or its stream cannot be obtained, the static instance is cleared, so show does nothing and the
 * next getInstance starts over. show turns a command type into a short control string and writes
 * its bytes to the port. clear closes the port and drops the instance.
 */
package cn.valririo.www.hardware.led;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import android_serialport_api.SerialPort;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.log.Logger;
import cn.valririo.www.android_phone_pos.newland.R;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class SerialLedDisplay implements LedDisplay {
    private static SerialLedDisplay instance;
    private SerialPort serialPort = null;
    private OutputStream outputStream;
    private StringBuffer buffer;
    private Context context;
    /**
     * Replaced on every getInstance call, but read only when openSerialPort runs.
     */
    protected static String devicePath = "/dev/ttyLedDisplays";


    protected SerialLedDisplay() {

    }

    public static synchronized LedDisplay getInstance(String path) {
        SerialLedDisplay.devicePath = path;
        if (instance == null) {
            Logger.info("SerialLedDsp getInstance");
            instance = new SerialLedDisplay();
            instance.init(true);
        }
        return instance;
    }


    /**
     * 打开串口
     */
    public synchronized void openSerialPort() {
        if (serialPort == null) {
            Logger.info("SerialLedDsp getSerialPort = " + devicePath);
            File file = new File(devicePath);
            // A missing or unwritable device file skips opening without any message and leaves
            // serialPort null.
            if (file.exists() && file.canWrite()) {
                Logger.info("SerialLedDsp getSerialPort 222");
                try {
                    serialPort = new SerialPort(new File(devicePath), 2400, 0);
                } catch (SecurityException e) {
                    showErrorToast(context.getString(R.string.led_can_not_connect));
                    e.printStackTrace();
                } catch (IOException e) {
                    showErrorToast(context.getString(R.string.led_can_not_connect));
                    e.printStackTrace();
                }
            }
        }

        Logger.info("SerialLedDsp mSerialPort = " + serialPort);
        // Unless a port was just opened and no stream was held yet, the static instance is
        // cleared; with no port, show then returns early and the next getInstance builds a new
        // instance.
        if (outputStream == null && serialPort != null) {
            outputStream = serialPort.getOutputStream();
        } else {
            instance = null;
        }
        Logger.info("SerialLedDsp instance = " + instance);
    }


    /**
     * 关闭串口
     */
    public synchronized void closeSerialPort() {

        if (serialPort != null) {

            // The stream is closed before the port and both fields end null, so a later
            // openSerialPort can reopen from scratch.
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                outputStream = null;
            }

            try {
                serialPort.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            serialPort = null;
        }
    }


    /**
     * 向串口写入字符串
     */
    private synchronized void writeString(String strWrite) {
        System.out.println("FFFFF strWrite = " + strWrite);
        if (serialPort != null) {
            if (outputStream != null) {
                try {
                    // getBytes uses the default charset, UTF-8 on Android, in which each control
                    // character below 128 becomes one byte.
                    outputStream.write(strWrite.getBytes());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void show(String argsType, String nums, String light) {
        // Checks the static instance, so after clear or a failed open every show call returns
        // without writing, even through an old reference.
        if (instance == null) {
            return;
        }
        // 0x1B 0x51 0x41 0x31 0x30 0x30 0x0D
        buffer = new StringBuffer(10);

        //检测argsType的值，确定作哪种处理
        if (argsType.equals("init")) {
            buffer.append((char) 27);
            buffer.append((char) 64);// 初始化寄存器、清空内存区
        } else if (argsType.equals("cls")) {
            buffer.append((char) 12);// 清空缓存
        } else if (argsType.equals("num")) {
            // Example: nums "100" gives 27, 81, 65, then '1', '0', '0', then 13, the byte sequence
            // noted above.
            buffer.append((char) 27);
            buffer.append((char) 81);
            buffer.append((char) 65);
            buffer.append(nums);
            buffer.append((char) 13);// 显示
        } else if (argsType.equals("light")) {
            buffer.append((char) 27);
            // light is appended as it stands after 27, with no end character.
            buffer.append(light);// 单个光字牌处理
        }
        writeString(buffer.toString());
    }

    @Override
    public void clear() {
        closeSerialPort();
        // The next getInstance then creates and reopens a new display, using whatever path it is
        // given.
        instance = null;
    }

    public void init(boolean clear) {
        // Must be set before openSerialPort, whose error handling reads context for the message
        // string.
        context = RequestQueue.getInstance();
        openSerialPort();
    }

    protected void showErrorToast(final String msg) {
        // The toast is built on the RequestQueue handler's thread, not on whatever thread called
        // getInstance.
        RequestQueue.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                showToast(msg, Toast.LENGTH_LONG);
            }
        });
    }

    protected void showToast(String msg, int duration) {
        if (context != null) {
            Toast toast = new Toast(context);
            View toastView = View.inflate(context, R.layout.toast, null);
            TextView textView = toastView.findViewById(R.id.msg);
            textView.setText(msg);
            toast.setView(toastView);
            toast.setDuration(duration);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        }
    }
}
