/*
 * Binds the label-tail input box and the commit text from the layout into the activity, and sends
 * commit clicks to onClick, which checks the view id. Both lookups are required, so bind fails if
 * either id is missing. unbind clears both fields but leaves the click listener attached.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopLabelTailInputActivity$$ViewBinder<T extends PopLabelTailInputActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.input_et, "field 'inputEt'");
        target.inputEt = finder.castView(view, R.id.input_et, "field 'inputEt'");
        view = finder.findRequiredView(source, R.id.commit_tv, "field 'commitTv' and method 'onClick'");
        target.commitTv = finder.castView(view, R.id.commit_tv, "field 'commitTv'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View v
            ) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        target.inputEt = null;
        target.commitTv = null;
    }
}
