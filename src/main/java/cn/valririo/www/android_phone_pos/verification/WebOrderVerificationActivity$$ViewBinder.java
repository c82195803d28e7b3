/*
 * Binds the activity's views by resource id. bind looks up each required view in the source, casts
 * it to the field's type and assigns it to the target. Clicks on the close button, the confirm
 * text and the content layout are routed to the target's onViewClicked. unbind clears every field
 * that bind set, so the activity no longer holds the views.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class WebOrderVerificationActivity$$ViewBinder<T extends WebOrderVerificationActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The description string names the field, so the error raised when the id is absent from
        // the layout points to that field.
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        View view;
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb' and method 'onViewClicked'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        // The debouncing listener suppresses a second click that arrives before the first has been
        // handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.orderDayseq = finder.castView(finder.findRequiredView(source, R.id.order_dayseq, "field 'orderDayseq'"), R.id.order_dayseq, "field 'orderDayseq'");
        target.orderTimeTv = finder.castView(finder.findRequiredView(source, R.id.order_time_tv, "field 'orderTimeTv'"), R.id.order_time_tv, "field 'orderTimeTv'");
        target.orderContentTv = finder.castView(finder.findRequiredView(source, R.id.order_content_tv, "field 'orderContentTv'"), R.id.order_content_tv, "field 'orderContentTv'");
        // One lookup serves both the field and the click listener, so the view is found only once.
        view = finder.findRequiredView(source, R.id.confirm_tv, "field 'confirmTv' and method 'onViewClicked'");
        target.confirmTv = finder.castView(view, R.id.confirm_tv, "field 'confirmTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.content_rl, "field 'contentRl' and method 'onViewClicked'");
        target.contentRl = finder.castView(view, R.id.content_rl, "field 'contentRl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // These are the same fields that bind fills; a field added to bind needs a matching line
        // here.
        target.nameTv = null;
        target.closeIb = null;
        target.orderDayseq = null;
        target.orderTimeTv = null;
        target.orderContentTv = null;
        target.confirmTv = null;
        target.contentRl = null;
    }
}
