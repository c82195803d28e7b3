/*
 * A printer that writes over a serial port opened lazily from devicePath at baudRate. Opening,
 * closing and writing are synchronized on the instance, and write opens the port first when
 * needed. getName doubles as an availability check, because it tries to open the port and returns
 * null when that fails.
 */
package cn.valririo.www.hardware.socket;

import android_serialport_api.SerialPort;

import cn.valririo.www.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 串口打印机（内置打印机），设备路径由子类设置。设备打不开时名称为 null。
 */
public class SerialPrinter extends Printer {
    protected String devicePath;
    protected int baudRate = 115200;

    private SerialPort serialPort;
    private OutputStream outputStream;

    public SerialPrinter() {
        name = "serial";
    }

    @Override
    public String getName() {
        // Calling getName may open the port as a side effect.
        if (serialPort == null && !openPrinter()) {
            return null;
        }
        return name;
    }

    @Override
    public synchronized boolean openPrinter() {
        if (serialPort != null) {
            // An open port is reused without reopening.
            return true;
        }
        if (devicePath == null || devicePath.length() == 0) {
            // Without a device path the port cannot be opened; subclasses are expected to set the
            // path.
            return false;
        }
        try {
            serialPort = new SerialPort(new File(devicePath), baudRate, 0);
            outputStream = serialPort.getOutputStream();
            return true;
        } catch (SecurityException | IOException e) {
            Logger.log("SerialPrinter can not open " + devicePath + ": " + e.getMessage());
            // The port stays null after a failure, so the next call tries to open it again.
            serialPort = null;
            return false;
        }
    }

    @Override
    public synchronized void closePrinter() {
        if (serialPort != null) {
            serialPort.close();
            // Clearing both fields lets the next write reopen the port.
            serialPort = null;
            outputStream = null;
        }
    }

    @Override
    protected synchronized boolean write(byte[] data) {
        if (!openPrinter()) {
            return false;
        }
        try {
            outputStream.write(data);
            // The stream is flushed after each job. An IO error is logged and reported as false,
            // and the port stays open.
            outputStream.flush();
            return true;
        } catch (IOException e) {
            Logger.error(e);
            return false;
        }
    }
}
