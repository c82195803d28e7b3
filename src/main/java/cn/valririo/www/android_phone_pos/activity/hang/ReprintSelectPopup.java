/*
 * Shows a small popup offering three print choices and reports the one tapped to a listener as an
 * index. The constructor inflates the layout, makes this object the click handler for all three
 * options and creates the wrap-content window. showAbove measures the content and places it
 * centred over an anchor view, directly above it. onClick maps the tapped view to index 0, 1 or 2,
 * calls the listener, then closes the popup.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.CustomPopupWindow;

public final class ReprintSelectPopup implements View.OnClickListener {
    public static final Companion Companion = new Companion();
    private final View contentView;
    private final PopupWindow popupWindow;
    private final ReprintSelectListener selectListener;

    /**
     * Receives 0 for table, 1 for kitchen and 2 for label printing, matching the view ids handled
     * in onClick.
     */
    public interface ReprintSelectListener {
        public void onPrintTypeSelected(int selectIndex);
    }

    public ReprintSelectPopup(Activity activity, ReprintSelectListener rePrintSelectListener) {
        selectListener = rePrintSelectListener;
        contentView = LayoutInflater.from(activity).inflate(R.layout.pop_reprint_select, null);
        TextView tableTv = contentView.findViewById(R.id.table_print_tv);
        TextView kitchenTv = contentView.findViewById(R.id.kitchen_print_tv);
        TextView labelTv = contentView.findViewById(R.id.label_print_tv);
        tableTv.setOnClickListener(this);
        kitchenTv.setOnClickListener(this);
        labelTv.setOnClickListener(this);
        popupWindow = new CustomPopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.popStyle);
        // A background drawable is set together with setOutsideTouchable so that a touch outside
        // the popup can close it while nothing visible is drawn behind the content.
        popupWindow.setBackgroundDrawable(new ColorDrawable(ViewHelper.getColor(android.R.color.transparent)));
        popupWindow.setOutsideTouchable(true);
    }

    /**
     * 显示在某个控件上方
     */
    public final void showAbove(View parent) {
        // Does nothing if the popup is already showing, so repeated taps never stack a second
        // placement.
        if (!popupWindow.isShowing()) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            // The content has not been laid out yet, so it is measured here to know its size;
            // without this the measured width and height would be 0 and the offsets below would be
            // wrong.
            contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int contentWidth = contentView.getMeasuredWidth();
            int contentHeight = contentView.getMeasuredHeight();
            // Example: anchor at screen x 100 and 200 wide, content 120 wide, gives 100 + 100 - 60
            // = 140; anchor top at 800 and content 150 tall gives y 650, so the popup's bottom
            // meets the anchor's top.
            int x = location[0] + parent.getWidth() / 2 - contentWidth / 2;
            int y = location[1] - contentHeight;
            // LEFT|TOP gravity makes x and y absolute offsets from the screen's top-left corner.
            popupWindow.showAtLocation(parent, Gravity.LEFT | Gravity.TOP, x, y);
        }
    }

    public final void close() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        // The listener is notified before close() runs; a click from any other view id does
        // nothing and leaves the popup open.
        switch (v.getId()) {
            case R.id.kitchen_print_tv:
                selectListener.onPrintTypeSelected(1);
                close();
                break;
            case R.id.label_print_tv:
                selectListener.onPrintTypeSelected(2);
                close();
                break;
            case R.id.table_print_tv:
                selectListener.onPrintTypeSelected(0);
                close();
                break;
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
