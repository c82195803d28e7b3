/*
 * Connects DiscardProductListActivity's view fields to views found in source by resource id, and
 * sends clicks on the keyword text and the discard-list button to the activity's onClick. bind
 * must run before the activity uses any of these fields, and unbind sets all eight of them back to
 * null. findRequiredView fails when an id is not in the layout, and the quoted text, which names
 * the field, goes into that failure message.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class DiscardProductListActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.DiscardProductListActivity>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The description names both the field and onClick because this one view supplies the
        // field and triggers the click handler. The text is used only if the lookup fails.
        view = finder.findRequiredView(source, R.id.keyword_tv, "field 'keywordTv' and method 'onClick'");
        target.keywordTv = finder.castView(view, R.id.keyword_tv, "field 'keywordTv'");
        // The debouncing listener ignores a second click that arrives while an earlier one is
        // still being handled, so a quick double tap runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // clear_iv is only stored as a field; no listener is attached to it here.
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv'");
        target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");

        view = finder.findRequiredView(source, R.id.discard_list_view, "field 'discardListView'");
        target.discardListView = finder.castView(view, R.id.discard_list_view, "field 'discardListView'");

        view = finder.findRequiredView(source, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");
        target.discardTypeQuantityTv = finder.castView(view, R.id.discard_type_quantity_tv, "field 'discardTypeQuantityTv'");

        view = finder.findRequiredView(source, R.id.discard_quantity_tv, "field 'discardQuantityTv'");
        target.discardQuantityTv = finder.castView(view, R.id.discard_quantity_tv, "field 'discardQuantityTv'");

        view = finder.findRequiredView(source, R.id.discard_amount_tv, "field 'discardAmountTv'");
        target.discardAmountTv = finder.castView(view, R.id.discard_amount_tv, "field 'discardAmountTv'");

        // This is the second view routed to onClick, and onClick tells the two views apart with
        // view.getId().
        view = finder.findRequiredView(source, R.id.discard_list_btn, "field 'discardListBtn' and method 'onClick'");
        target.discardListBtn = finder.castView(view, R.id.discard_list_btn, "field 'discardListBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.discard_bottom_ll, "field 'discardBottomLl'");
        target.discardBottomLl = finder.castView(view, R.id.discard_bottom_ll, "field 'discardBottomLl'");
    }

    /**
     * Nulls exactly the fields that bind assigned. The click listeners stay attached to the views
     * themselves.
     */
    @Override
    public void unbind(T target) {
        target.keywordTv = null;
        target.clearIv = null;
        target.discardListView = null;
        target.discardTypeQuantityTv = null;
        target.discardQuantityTv = null;
        target.discardAmountTv = null;
        target.discardListBtn = null;
        target.discardBottomLl = null;
    }
}
