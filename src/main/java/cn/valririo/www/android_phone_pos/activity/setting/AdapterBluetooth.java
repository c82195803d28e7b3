/*
 * List adapter that shows Bluetooth devices as rows with a name, an icon marking printers, and a
 * selection mark. The selected device starts as the remote end of the open Bluetooth socket and
 * can be changed through setSelectedDevice. For scales, a row is also marked when its address
 * matches the stored scale address. Each row's holder caches the device it last displayed so it is
 * only refilled when the device changes.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.mo.BluetoothDevice.BluetoothDeviceEnum;
import cn.valririo.www.service.net.PrintService;

import java.util.List;

public class AdapterBluetooth extends BaseAdapter {

    private LayoutInflater inflater;

    private List<BluetoothDevice> devices;

    /**
     * The mark is shown only while a socket is also open, so a device picked while disconnected
     * stays unmarked.
     */
    private BluetoothDevice selectedDevice;
    /**
     * When null, the electronic-scale address check is skipped.
     */
    private BluetoothDeviceEnum deviceType;

    /**
     * Redraws the list at once so the mark moves to the new device.
     */
    public void setSelectedDevice(BluetoothDevice device) {
        this.selectedDevice = device;
        notifyDataSetChanged();
    }

    public AdapterBluetooth(Context context, List<BluetoothDevice> devices) {
        this(context, devices, null);
    }

    public AdapterBluetooth(Context context, List<BluetoothDevice> devices, BluetoothDeviceEnum deviceType) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.devices = devices;
        this.deviceType = deviceType;

        if (RamStatic.bluetoothSocket != null) {
            this.selectedDevice = RamStatic.bluetoothSocket.getRemoteDevice();
        } else {
            this.selectedDevice = null;
        }
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than failing.
        return devices == null ? 0 : devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BluetoothDevice device = devices.get(position);
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.adapter_bluetooth, parent, false);
        } else {
            view = convertView;
        }
        // Looks for a holder in the view's tag and builds a fresh one, binding its widgets, when
        // none is found.
        holder = (ViewHolder) view.getTag();

        if (holder == null) {
            holder = new ViewHolder(view);
        }

        // The comparison is by reference, so the same device supplied as a different object is
        // rebound.
        if ((holder.boundDevice == null) || (holder.boundDevice != device)) {
            holder.bindDevice(device);
        }

        if (selectedDevice != null) {
            if (selectedDevice.equals(device) && RamStatic.bluetoothSocket != null) {
                holder.selectIv.setActivated(true);
            } else {
                holder.selectIv.setActivated(false);
            }
        } else {
            holder.selectIv.setActivated(false);
        }

        // For ELE_SCALE, a row is marked when its address equals the stored scale address, even if
        // the socket check above left it unmarked. Other types add nothing.
        if (deviceType != null) {
            switch (deviceType) {
                case ELE_SCALE:
                    String selectedAddress = SettingsStore.getBluetoothScaleAddress();
                    if (device.getAddress().equals(selectedAddress)) {
                        holder.selectIv.setActivated(true);
                    }
                    break;
            }
        }

        return view;
    }

    static class ViewHolder {
        @Bind(R.id.icon_iv)
        ImageView iconIv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.select_iv)
        ImageView selectIv;

        BluetoothDevice boundDevice;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * Devices with a null or empty name are listed by address. The printer check decides the
         * icon, and the device is remembered to skip needless rebinding.
         */
        void bindDevice(BluetoothDevice device) {
            String name = device.getName();
            if (name == null || name.equals("")) {
                nameTv.setText(device.getAddress());
            } else {
                nameTv.setText(name);
            }

            if (PrintService.isPrinterDevice(device)) {
                iconIv.setImageResource(R.drawable.icon_printer);
            } else {
                iconIv.setImageResource(R.drawable.icon_unknown);
            }

            boundDevice = device;
        }
    }
}
