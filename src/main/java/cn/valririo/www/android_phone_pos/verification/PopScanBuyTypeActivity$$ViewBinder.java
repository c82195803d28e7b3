/*
 * Binds msgTv and the camera_btn and sacn_btn buttons of PopScanBuyTypeActivity by id, and sends
 * both buttons' clicks to onViewClicked through a debouncing listener. unbind sets the three
 * fields back to null.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopScanBuyTypeActivity$$ViewBinder<T extends PopScanBuyTypeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        target.msgTv = finder.castView(finder.findRequiredView(source, R.id.msg_tv, "field 'msgTv'"), R.id.msg_tv, "field 'msgTv'");
        view = finder.findRequiredView(source, R.id.camera_btn, "field 'cameraBtn' and method 'onViewClicked'");
        target.cameraBtn = finder.castView(view, R.id.camera_btn, "field 'cameraBtn'");
        // Debouncing keeps a fast double tap from opening the scan screen twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.sacn_btn, "field 'sacnBtn' and method 'onViewClicked'");
        target.sacnBtn = finder.castView(view, R.id.sacn_btn, "field 'sacnBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });

    }

    @Override
    public void unbind(T target) {
        target.msgTv = null;
        target.cameraBtn = null;
        target.sacnBtn = null;
    }
}
