/*
 * Stand-in for android_serialport_api.SerialPortFinder (JNI serial port library): no serial
 * drivers here, so the only device listed is the NETS terminal stand-in's port.
 */
package android_serialport_api;

import hardware.nets.NetsTerminal;

import java.util.ArrayList;
import java.util.List;

public class SerialPortFinder {
    public List<String> getAllAvailableDevices() {
        List<String> devices = new ArrayList<>();
        devices.add(NetsTerminal.PATH);
        return devices;
    }
}
