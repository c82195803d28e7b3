/*
 * Binds the eight title-bar, summary, pager and torch views of CheckingModeActivity's layout to
 * its fields, and clears them again, as ButterKnife's ViewBinder for the activity or any subclass
 * of it. ButterKnife.bind(this) in the activity's onCreate runs bind right after setContentView.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.checkMode;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckingModeActivity$$ViewBinder<T extends CheckingModeActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at bind time if the layout lacks the id, and the quoted label names
    // the field in that error. castView then casts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.commit_tv, "field 'commitTv'");
    target.commitTv = finder.castView(view, R.id.commit_tv, "field 'commitTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.summary_tv, "field 'summaryTv'");
    target.summaryTv = finder.castView(view, R.id.summary_tv, "field 'summaryTv'");
    view = finder.findRequiredView(source, R.id.svp, "field 'svp'");
    target.svp = finder.castView(view, R.id.svp, "field 'svp'");
    view = finder.findRequiredView(source, R.id.light_iv, "field 'lightIv'");
    target.lightIv = finder.castView(view, R.id.light_iv, "field 'lightIv'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every field that bind assigned, so the target keeps no references to these views after
    // unbinding.
    target.leftIv = null;
    target.titleTv = null;
    target.commitTv = null;
    target.rightIv = null;
    target.titleBar = null;
    target.summaryTv = null;
    target.svp = null;
    target.lightIv = null;
  }
}
