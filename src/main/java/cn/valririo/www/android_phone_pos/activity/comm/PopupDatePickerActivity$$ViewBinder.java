/*
 * Binds PopupDatePickerActivity's title, close button, date picker and time picker fields to their
 * views by id through ButterKnife's Finder; findRequiredView fails if an id is missing from the
 * layout. Close button taps reach the activity's onClick through a DebouncingOnClickListener,
 * which collapses rapid repeated clicks. unbind nulls the same four fields.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopupDatePickerActivity$$ViewBinder<T extends PopupDatePickerActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onClick'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The close button is the only view here that is wired to a click handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.date_picker, "field 'datePicker'");
        target.datePicker = finder.castView(view, R.id.date_picker, "field 'datePicker'");
        view = finder.findRequiredView(source, R.id.time_picker, "field 'timePicker'");
        target.timePicker = finder.castView(view, R.id.time_picker, "field 'timePicker'");
    }

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.closeIb = null;
        target.datePicker = null;
        target.timePicker = null;
    }
}
