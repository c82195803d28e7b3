package cn.valririo.www.mo;

/**
 * A hang host's answer to the probe: its status ("success"), account and device name.
 */
public class SocketHangReceiptRespond {
    private String status;
    private String account;
    private String deviceName;

    public String getStatus() {
        return status;
    }

    public String getAccount() {
        return account;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
