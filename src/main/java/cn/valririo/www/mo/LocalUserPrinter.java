package cn.valririo.www.mo;

import cn.garravan.valririo.sync.entity.SyncUserPrinter;

import java.io.Serializable;

/**
 * A kitchen printer from sync with the settings kept on this device: its ip, and deviceType 1 when it is
 * a kitchen display rather than a printer.
 */
public class LocalUserPrinter implements Serializable {
    private SyncUserPrinter syncUserPrinter;
    private String ip;
    private int deviceType;

    public SyncUserPrinter getSyncUserPrinter() {
        return syncUserPrinter;
    }

    public void setSyncUserPrinter(SyncUserPrinter syncUserPrinter) {
        this.syncUserPrinter = syncUserPrinter;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }
}
