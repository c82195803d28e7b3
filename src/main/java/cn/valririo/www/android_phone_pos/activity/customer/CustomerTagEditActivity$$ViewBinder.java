/*
 * Finds the three views that CustomerTagEditActivity's @Bind fields name, casts and assigns each
 * one, and sends taps on the action button to the activity's onClick(); unbind clears the same
 * three fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CustomerTagEditActivity$$ViewBinder<T extends CustomerTagEditActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the layout lacks the id, so removing any of these three ids
        // from the layout makes binding fail when the activity is created.
        view = finder.findRequiredView(source, R.id.tag_rcv, "field 'tag_rcv'");
        target.tag_rcv = finder.castView(view, R.id.tag_rcv, "field 'tag_rcv'");
        view = finder.findRequiredView(source, R.id.action_tv, "field 'actionTv' and method 'onClick'");
        target.actionTv = finder.castView(view, R.id.action_tv, "field 'actionTv'");
        // DebouncingOnClickListener ignores a click that arrives before the previous one has been
        // handled, which keeps one double tap from calling onClick, and so submitting, twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onClick();
            }
        });
        view = finder.findRequiredView(source, R.id.selected_tag_pl, "field 'selected_tag_pl'");
        target.selected_tag_pl = finder.castView(view, R.id.selected_tag_pl, "field 'selected_tag_pl'");
    }

    @Override
    public void unbind(T target) {
        // After unbind these fields are null, so activity code that runs later must not touch
        // them.
        target.tag_rcv = null;
        target.actionTv = null;
        target.selected_tag_pl = null;
    }
}
