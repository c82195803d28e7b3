/*
 * Shows a warning screen that sums up device and network problems recorded in the shared
 * RamStatic.deviceEvents list. onCreate registers on the event bus, wires the confirm button to
 * doExit, and builds the message once. Each DeviceEvent delivered to onDeviceChange rebuilds the
 * message on the UI thread unless the activity is finishing. updateMessage walks the list and
 * joins one text per problem with commas, or shows net_ok when nothing was added. Views are
 * fetched through getCachedView, which keeps findViewById results in a map keyed by id.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.socket.DeviceType;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.DeviceEvent;

import com.squareup.otto.Subscribe;

import java.util.HashMap;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PopNetWarning extends BaseSlideActivity {

    public static final Companion companion = new Companion(null);
    /**
     * Created lazily by getCachedView; maps an Integer view id to the View found for it.
     */
    private HashMap warningViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_net_warning);

        registerBus();
        ((Button) getCachedView(R.id.confirm_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                doExit();
            }
        });
        updateMessage();
    }

    private final void updateMessage() {
        StringBuilder sb = new StringBuilder(64);
        // The size is read once before the loop, and events are then fetched by index from the
        // shared list.
        int cnt = RamStatic.deviceEvents.size();
        boolean hasNet = true;
        for (int i = 0; i < cnt; i++) {
            DeviceEvent event = RamStatic.deviceEvents.get(i);
            Integer num = event != null ? event.getDevice() : null;
            // Events with device 5 go to the network branch below and device 0 events to the
            // hardware branch. Null events and every other device are skipped.
            if (num == null || num.intValue() != 5) {
                if (num == null || num.intValue() != 0) {
                    continue;
                }
                int type = event.getType();
                // A device-0 event of type 1 adds nothing; every other type adds the device name.
                if (type == 1) {
                    continue;
                }
                String name = event.getDeviceName();
                // For names equal to DeviceType.NAME the event index is appended, e.g. index 2
                // gives that name followed by "2", so several such devices can be told apart.
                if (Intrinsics.areEqual(name, DeviceType.NAME)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append(name);
                    stringBuilder.append(event.getIndex());
                    name = stringBuilder.toString();
                }
                sb.append(name);
                String str = "";
                // Only type 4 adds the printer_part_disable text after the name; other types add
                // an empty suffix.
                if (type == 4) {
                    str = getString(R.string.printer_part_disable);
                }
                sb.append(str);
                sb.append(", ");
                hasNet = false;
            } else {
                int type = event.getType();
                if (type != 5) {
                    // Network type 3 writes net_error and breaks out, so later events are not
                    // listed. Type 5 writes net_lan and continues, and other network types are
                    // ignored.
                    if (type == 3) {
                        sb.append(getString(R.string.net_error));
                        sb.append(", ");
                        hasNet = false;
                        break;
                    }
                } else {
                    sb.append(getString(R.string.net_lan));
                    sb.append(", ");
                    hasNet = false;
                }
            }
        }
        Logger.debug("sb = " + sb);
        // hasNet is still true only when no event appended any text.
        if (hasNet) {
            ((TextView) getCachedView(R.id.msg_tv)).setText(R.string.net_ok);
            return;
        }
        // Every appended entry ends in ", ", so the last two characters are cut, e.g. "A, B, "
        // becomes "A, B".
        if (sb.length() > 0) {
            sb.delete(sb.length() - 2, sb.length());
        }
        TextView textView = (TextView) getCachedView(R.id.msg_tv);
        textView.setText(sb.toString());
    }

    @Subscribe
    public final void onDeviceChange(DeviceEvent deviceEvent) {
        // The rebuild touches views, so it is posted to the UI thread. isFinishing skips updating
        // a screen that is already closing.
        runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                if (!isFinishing()) {
                    updateMessage();
                }
            }
        });
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }

    /**
     * Calls findViewById only when the map has no non-null entry for the id. A missing id is
     * stored as null and searched again on the next call, because a null entry counts as a miss.
     */
    public View getCachedView(int i) {
        if (this.warningViews == null) {
            this.warningViews = new HashMap();
        }
        View view =  (View) this.warningViews.get(Integer.valueOf(i));
        if (view == null) {
            view = findViewById(i);
            this.warningViews.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
