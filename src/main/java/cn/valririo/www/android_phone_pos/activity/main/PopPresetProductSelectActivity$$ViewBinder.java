/*
 * Wires the preset product picker to its views. bind stores the barcode text, the list (id
 * data_ls) in field ls, and the cancel button, whose clicks call the target's onClick. unbind sets
 * all three fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopPresetProductSelectActivity$$ViewBinder<T extends PopPresetProductSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.barcode_tv, "field 'barcodeTv'");
        target.barcodeTv = finder.castView(view, R.id.barcode_tv, "field 'barcodeTv'");
        view = finder.findRequiredView(source, R.id.data_ls, "field 'ls'");
        target.ls = finder.castView(view, R.id.data_ls, "field 'ls'");
        // This one lookup supplies both the cancelBtn field and the click handler set just below.
        view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.barcodeTv = null;
        target.ls = null;
        target.cancelBtn = null;
    }
}
