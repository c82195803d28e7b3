/*
 * Maps each kind of Bluetooth peripheral to its stored settings. Each constant overrides four
 * accessors that read or write an enable flag and a device address through static SettingsStore
 * methods, and each carries a Chinese display name. Callers pick a constant and call the accessors
 * on it, so code that handles any device stays the same while the stored settings differ per
 * device.
 */
package cn.valririo.www.mo.BluetoothDevice;

import cn.valririo.www.settings.SettingsStore;

public enum BluetoothDeviceEnum {

    LABEL_PRINTER("蓝牙标签打印机") {
        @Override
        public boolean getBtEnable() {
            return SettingsStore.isBluetoothLabelPrinterUsed();
        }

        @Override
        public void saveBtEnable(boolean value) {
            SettingsStore.setBluetoothLabelPrinterUsed(value);
        }

        @Override
        public String getBtAddress() {
            return SettingsStore.getBluetoothLabelPrinterAddress();
        }

        @Override
        public void saveBtAddress(String address) {
            SettingsStore.saveLabelBtAddress(address);
        }
    },

    POS_PRINTER("蓝牙收银小票机") {
        @Override
        public boolean getBtEnable() {
            return SettingsStore.getBtEnable();
        }

        @Override
        public void saveBtEnable(boolean value) {
            SettingsStore.saveBtEnable(value);

        }

        @Override
        public String getBtAddress() {
            return SettingsStore.getBluetoothPrinterAddress();
        }

        @Override
        public void saveBtAddress(String address) {
            SettingsStore.saveBtPrinterAddress(address);
        }
    },

    /**
     * The scale stores only an address, not an enable flag, so getBtEnable reports false whatever
     * saveBtEnable was given.
     */
    ELE_SCALE("蓝牙电子秤") {
        @Override
        public boolean getBtEnable() {
            return false;
        }

        @Override
        public void saveBtEnable(boolean value) {

        }

        @Override
        public String getBtAddress() {
            return SettingsStore.getBluetoothScaleAddress();
        }

        @Override
        public void saveBtAddress(String address) {
            SettingsStore.saveScaleBtAddress(address);
        }
    };

    BluetoothDeviceEnum(String name) {
        this.name = name;
    }

    public abstract boolean getBtEnable();

    public abstract void saveBtEnable(boolean value);

    public abstract String getBtAddress();

    public abstract void saveBtAddress(String address);

    /**
     * Set once by the constructor and returned by getName; Enum.name() still gives the constant
     * identifier, such as LABEL_PRINTER.
     */
    private String name;

    public String getName() {
        return name;
    }

}
