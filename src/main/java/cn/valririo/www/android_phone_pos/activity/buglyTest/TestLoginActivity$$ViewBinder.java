/*
 * Looks up test_btn in the source, stores it in target.testBtn and sends its clicks to
 * target.onClick through a debouncing listener; unbind clears only the field.
 */
package cn.valririo.www.android_phone_pos.activity.buglyTest;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class TestLoginActivity$$ViewBinder<T extends TestLoginActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with this description when the layout has no test_btn.
        view = finder.findRequiredView(source, R.id.test_btn, "field 'testBtn' and method 'onClick'");
        target.testBtn = finder.castView(view, R.id.test_btn, "field 'testBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // The click listener set in bind stays on the view; only the field reference is dropped.
        target.testBtn = null;
    }
}
