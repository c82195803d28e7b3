/*
 * Wires StoreSelectorActivity's eight view fields to their layout views and sends clicks on the
 * add-remark and commit views to the activity's onViewClicked. bind has to run after the
 * activity's content view is set, because every lookup here is a required one. unbind clears every
 * field again.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import cn.valririo.www.android_phone_pos.newland.R;

public class StoreSelectorActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.StoreSelectorActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Each view is found with findRequiredView and then cast to the field's type. The quoted
        // text names the field in the error raised when the id is absent from the layout.
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.close_ib, "field 'closeIb'");
        target.closeIb = finder.castView(view, R.id.close_ib, "field 'closeIb'");
        view = finder.findRequiredView(source, R.id.store_ls, "field 'storeLs'");
        target.storeLs = finder.castView(view, R.id.store_ls, "field 'storeLs'");
        view = finder.findRequiredView(source, R.id.null_tv, "field 'nullTv'");
        target.nullTv = finder.castView(view, R.id.null_tv, "field 'nullTv'");
        view = finder.findRequiredView(source, R.id.null_ll, "field 'nullLl'");
        target.nullLl = finder.castView(view, R.id.null_ll, "field 'nullLl'");
        // The description mentions both the field and the click method because this one view feeds
        // both.
        view = finder.findRequiredView(source, R.id.tv_add_remark, "field 'tvAddRemark' and method 'onViewClicked'");
        target.tvAddRemark = finder.castView(view, R.id.tv_add_remark, "field 'tvAddRemark'");
        // A debouncing listener forwards the click to onViewClicked, which tells add-remark and
        // commit apart by view id.
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onViewClicked(p0);
            }
        });
        // Commit shares the same onViewClicked handler as add-remark.
        view = finder.findRequiredView(source, R.id.tv_commit, "field 'tvCommit' and method 'onViewClicked'");
        target.tvCommit = finder.castView(view, R.id.tv_commit, "field 'tvCommit'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
            @Override
            public void doClick(
                    android.view.View p0
            ) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'");
        target.keywordEt = finder.castView(view, R.id.keyword_et, "field 'keywordEt'");
    }

    @Override
    public void unbind(T target) {
        // Nulls every bound field so the activity stops holding view references after unbinding.
        target.titleTv = null;
        target.closeIb = null;
        target.storeLs = null;
        target.nullTv = null;
        target.nullLl = null;
        target.tvAddRemark = null;
        target.tvCommit = null;
        target.keywordEt = null;
    }
}
