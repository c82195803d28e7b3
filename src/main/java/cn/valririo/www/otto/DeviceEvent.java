package cn.valririo.www.otto;

/**
 * State of a device (device kind, its index and name) changing; type says what happened.
 */
public class DeviceEvent {
    private int device;
    private int type;
    private String deviceName;
    private int index;

    public int getDevice() {
        return device;
    }

    public void setDevice(int device) {
        this.device = device;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Events for the same device (kind, index and name) are equal whatever their type, so the
     * main screen's list keeps one entry per device.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DeviceEvent)) {
            return false;
        }
        DeviceEvent other = (DeviceEvent) o;
        return device == other.device && index == other.index
                && (deviceName == null ? other.deviceName == null : deviceName.equals(other.deviceName));
    }

    @Override
    public int hashCode() {
        return (device * 31 + index) * 31 + (deviceName == null ? 0 : deviceName.hashCode());
    }
}
