/*
 * Shows a small popup above and horizontally centered on an anchor view, with minus and plus
 * buttons that step a BigDecimal quantity by 1. The value is kept between zero and maxQty. The
 * listener gets the final value only when the popup is dismissed, not on each tap. The constructor
 * inflates and wires the content, and show() measures and positions it.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.NumberUtils;

import java.math.BigDecimal;

public class QtyEditorPopup implements View.OnClickListener {

    private BigDecimal qty;
    private BigDecimal maxQty;
    private View contentView;

    private View anchorView;
    private View subtractView;
    private View addView;
    private TextView qtyTv;

    private QtyChangeListener changeListener;

    public QtyEditorPopup(View anchorView, BigDecimal qty, BigDecimal maxQty, QtyChangeListener changeListener) {
        this.anchorView = anchorView;
        this.qty = qty;
        this.maxQty = maxQty;
        this.changeListener = changeListener;

        // The anchor's context is cast to Activity, so the anchor must belong to an Activity
        // window.
        contentView = LayoutInflater.from((Activity) anchorView.getContext()).inflate(R.layout.pop_qty_edittor, null);
        Logger.debug("PopupNumberKeyboard contentView = " + contentView);
        subtractView = contentView.findViewById(R.id.subtract_v);
        addView = contentView.findViewById(R.id.add_v);
        qtyTv = contentView.findViewById(R.id.qty_tv);
        subtractView.setOnClickListener(this);
        addView.setOnClickListener(this);
        qtyTv.setText(NumberUtils.formatDefault(qty));
    }

    public void show() {
        Logger.debug("PopupQtyEditor show contentView = " + contentView);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // Measuring with UNSPECIFIED gives the content's natural size before any window exists,
        // which the offsets below need.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,

                View.MeasureSpec.UNSPECIFIED));
        int height = contentView.getMeasuredHeight();
        int width = contentView.getMeasuredWidth();
        Logger.debug("height = " + height);
        // showAsDropDown places the window below the anchor, so shifting up by the popup height
        // plus the anchor height sets it on top. E.g. a 100x40 anchor and 200x60 content give
        // offsetX = 50 - 100 = -50 and offsetY = -100.
        int offsetY = -height - anchorView.getHeight();
        int offsetX = anchorView.getWidth() / 2 - width / 2;
        PopupWindow popupWindow = new PopupWindow(contentView, RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT, false);
        // A background drawable is set so outside touches can dismiss the window on older Android
        // versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Reports the quantity on every dismissal, even when it is unchanged.
                changeListener.onQtyChanged(qty);
            }
        });
        popupWindow.showAsDropDown(anchorView, offsetX, offsetY);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.add_v:
                // Steps up by 1 only while the result stays within maxQty.
                if (qty.add(BigDecimal.ONE).compareTo(maxQty) <= 0) {
                    qty = qty.add(BigDecimal.ONE);
                }
                qtyTv.setText(NumberUtils.formatDefault(qty));
                break;
            case R.id.subtract_v:
                // Subtracts only when at least 1 remains, so the value never drops below zero,
                // e.g. 1 becomes 0 while 0.5 stays 0.5.
                if (qty.compareTo(BigDecimal.ONE) >= 0) {
                    qty = qty.subtract(BigDecimal.ONE);
                }
                qtyTv.setText(NumberUtils.formatDefault(qty));
                break;
        }
    }

    public interface QtyChangeListener {
        void onQtyChanged(BigDecimal qty);
    }
}
