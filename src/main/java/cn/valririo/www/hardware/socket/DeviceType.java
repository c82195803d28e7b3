/*
 * Holds one device name string as a shared constant.
 */
package cn.valririo.www.hardware.socket;

/**
 * 设备名称。厨房打印机以此名加序号命名。
 */
public class DeviceType {
    public static final String NAME = "kitchen";
}
