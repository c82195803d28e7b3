/*
 * List adapter that shows USB devices, highlights one selected device and offers a test button on
 * that row only. getView reuses rows through a ViewHolder2 stored as the view's tag. The holder is
 * rewired whenever a row shows a different device, and bind refreshes the name and selection
 * state. Test clicks go to the OnTestClickListener given at construction and carry the device the
 * row was set up for.
 */
package cn.valririo.www.android_phone_pos.activity.setting.usb_printer;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.ListUtil;

import java.util.List;

public class UsbPrinterAdapter extends BaseAdapter {

    private Context context;
    private List<UsbDevice> devices;
    private LayoutInflater layoutInflater;
    private UsbDevice selectedDevice;
    private OnTestClickListener listener;

    public UsbPrinterAdapter(Context context, List<UsbDevice> devices, OnTestClickListener testClickListener) {
        this.devices = devices;
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listener = testClickListener;
    }

    /**
     * Only stores the device. The caller must call notifyDataSetChanged, or set the adapter again,
     * before rows redraw with the new selection.
     */
    public void setSelectedDevice(UsbDevice selectedDevice) {
        this.selectedDevice = selectedDevice;
    }

    @Override
    public int getCount() {
        return ListUtil.isNotEmpty(devices) ? devices.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change whenever the list order changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_usb_printer, parent, false);
        }

        // A recycled row carries its holder in the tag; a freshly inflated row has none and gets a
        // new holder.
        ViewHolder2 holder2 = (ViewHolder2) convertView.getTag();
        if (holder2 == null) {
            holder2 = new ViewHolder2();
        }

        UsbDevice device = devices.get(position);
        // Compared by reference. A different device instance triggers setup, which finds the views
        // again and replaces the click listener so the button acts on this device rather than the
        // one the row showed last.
        if (holder2.device == null || holder2.device != device) {
            holder2.setup(convertView, device);
            convertView.setTag(holder2);
        }

        holder2.bind(device);

        return convertView;
    }

    private class ViewHolder2 {
        private UsbDevice device;
        private ImageView iconView;
        private TextView nameView;
        private Button testButton;

        /**
         * The listener captures boundDevice as a final value, which is why setup must run again
         * whenever the row's device changes.
         */
        public void setup(View rootView, final UsbDevice boundDevice) {
            iconView = rootView.findViewById(R.id.usb_iv);
            nameView = rootView.findViewById(R.id.usb_name_tv);
            testButton = rootView.findViewById(R.id.test_btn);

            testButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onTestClick(boundDevice);
                }
            });
        }

        public void bind(UsbDevice newDevice) {
            device = newDevice;
            nameView.setText(newDevice.getDeviceName());
            // Uses UsbDevice equals. A null selectedDevice matches nothing, so every row is then
            // inactive with its test button hidden.
            if (newDevice.equals(selectedDevice)) {
                iconView.setActivated(true);
                testButton.setVisibility(View.VISIBLE);
            } else {
                iconView.setActivated(false);
                testButton.setVisibility(View.GONE);
            }
        }

    }

    public interface OnTestClickListener {
        void onTestClick(UsbDevice usbDevice);
    }
}
