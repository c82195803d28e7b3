/*
 * Binds the eleven view fields of a ProgressActivity to the views with matching ids in a layout
 * source, and clears them again. bind looks up each id through the Finder as a required view,
 * casts it to the field's type and uses the field name as the label in any failure message. A
 * layout that lacks one of these ids therefore fails at bind time, not later. unbind sets every
 * field back to null, and bind must run before the activity reads any of these fields.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.view.View;

import butterknife.ButterKnife;

public class ProgressActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress.ProgressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.right_tv, "field 'rightTv'");
    target.rightTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.right_tv, "field 'rightTv'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.check_tv, "field 'checkTv'");
    target.checkTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.check_tv, "field 'checkTv'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.recheck_tv, "field 'recheckTv'");
    target.recheckTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.recheck_tv, "field 'recheckTv'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.finish_tv, "field 'finishTv'");
    target.finishTv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.finish_tv, "field 'finishTv'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.status_dv, "field 'statusDv'");
    // statusDv is declared as a plain View, so it is assigned directly with no cast.
    target.statusDv = view;
    // The id content_ll fills the field contentFl, which the activity types as FrameLayout, so the
    // cast checks the view against that type.
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.content_ll, "field 'contentFl'");
    target.contentFl = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.content_ll, "field 'contentFl'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.title_arrow_iv, "field 'titleArrowIv'");
    target.titleArrowIv = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.title_arrow_iv, "field 'titleArrowIv'");
    view = finder.findRequiredView(source, cn.valririo.www.android_phone_pos.newland.R.id.status_ll, "field 'statusLl'");
    target.statusLl = finder.castView(view, cn.valririo.www.android_phone_pos.newland.R.id.status_ll, "field 'statusLl'");
  }

  @Override public void unbind(T target) {
    // Nulls the same fields that bind sets, one for one, so a field added to bind needs a matching
    // line here.
    target.leftIv = null;
    target.titleTv = null;
    target.rightTv = null;
    target.titleBar = null;
    target.checkTv = null;
    target.recheckTv = null;
    target.finishTv = null;
    target.statusDv = null;
    target.contentFl = null;
    target.titleArrowIv = null;
    target.statusLl = null;
  }
}
