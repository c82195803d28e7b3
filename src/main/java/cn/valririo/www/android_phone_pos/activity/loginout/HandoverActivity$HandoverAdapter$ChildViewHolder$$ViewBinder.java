/*
 * Binds the views of one child row of the handover list into a ChildViewHolder: name and value
 * text, the share bar, and the four third-party scan detail views with their container. The
 * holder's constructor reaches this through ButterKnife.bind, then collects the four detail views
 * into a list. unbind clears the same eight fields.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class HandoverActivity$HandoverAdapter$ChildViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.loginout.HandoverActivity.HandoverAdapter.ChildViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // A missing id in the child row layout makes findRequiredView fail while the row is being
        // created, and the error names the field.
        view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
        target.progress = finder.castView(view, R.id.progress, "field 'progress'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.data_tv, "field 'dataTv'");
        target.dataTv = finder.castView(view, R.id.data_tv, "field 'dataTv'");
        view = finder.findRequiredView(source, R.id.third_pay_scan_layout, "field 'thirdPayScanLayout'");
        target.thirdPayScanLayout = finder.castView(view, R.id.third_pay_scan_layout, "field 'thirdPayScanLayout'");
        view = finder.findRequiredView(source, R.id.third_pay_tv1, "field 'thirdPayTv1'");
        target.thirdPayTv1 = finder.castView(view, R.id.third_pay_tv1, "field 'thirdPayTv1'");
        view = finder.findRequiredView(source, R.id.third_pay_tv2, "field 'thirdPayTv2'");
        target.thirdPayTv2 = finder.castView(view, R.id.third_pay_tv2, "field 'thirdPayTv2'");
        view = finder.findRequiredView(source, R.id.third_pay_tv3, "field 'thirdPayTv3'");
        target.thirdPayTv3 = finder.castView(view, R.id.third_pay_tv3, "field 'thirdPayTv3'");
        view = finder.findRequiredView(source, R.id.third_pay_tv4, "field 'thirdPayTv4'");
        target.thirdPayTv4 = finder.castView(view, R.id.third_pay_tv4, "field 'thirdPayTv4'");
    }

    @Override
    public void unbind(T target) {
        target.progress = null;
        target.nameTv = null;
        target.dataTv = null;
        target.thirdPayScanLayout = null;
        target.thirdPayTv1 = null;
        target.thirdPayTv2 = null;
        target.thirdPayTv3 = null;
        target.thirdPayTv4 = null;
    }
}
