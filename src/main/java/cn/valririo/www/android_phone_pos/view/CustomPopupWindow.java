package cn.valririo.www.android_phone_pos.view;

import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup that shows its content view at the given size and never takes the input focus, so the
 * screen below keeps receiving scanner keys.
 */
public class CustomPopupWindow extends PopupWindow {

    public CustomPopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, false);
    }
}
