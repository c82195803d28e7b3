/*
 * Connects the join screen's fields to the views of its inflated layout and wires the join button,
 * so ProjectJoinActivity can use its widgets once bind has run. bind looks up each required view
 * by id and casts it to the field's type, and unbind clears every field again. Keep the two in
 * step whenever a bound field is added to or removed from the activity.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

/**
 * The bound T lets bind write the activity's package-private fields directly.
 */
public class ProjectJoinActivity$$ViewBinder<T extends ProjectJoinActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup uses its quoted description in the error raised when the id is absent
    // from the layout, so a layout missing any of these ids fails at bind time instead of leaving
    // a null field.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
    view = finder.findRequiredView(source, R.id.creator_tv, "field 'creatorTv'");
    target.creatorTv = finder.castView(view, R.id.creator_tv, "field 'creatorTv'");
    view = finder.findRequiredView(source, R.id.create_time_tv, "field 'createTimeTv'");
    target.createTimeTv = finder.castView(view, R.id.create_time_tv, "field 'createTimeTv'");
    // Both divider views are declared as plain View, so they are stored without a cast.
    view = finder.findRequiredView(source, R.id.product_range_dv, "field 'productRangeDv'");
    target.productRangeDv = view;
    view = finder.findRequiredView(source, R.id.range_tv, "field 'rangeTv'");
    target.rangeTv = finder.castView(view, R.id.range_tv, "field 'rangeTv'");
    view = finder.findRequiredView(source, R.id.rang_ll, "field 'rangLl'");
    target.rangLl = finder.castView(view, R.id.rang_ll, "field 'rangLl'");
    view = finder.findRequiredView(source, R.id.check_progress_dv, "field 'checkProgressDv'");
    target.checkProgressDv = view;
    view = finder.findRequiredView(source, R.id.progress_tv, "field 'progressTv'");
    target.progressTv = finder.castView(view, R.id.progress_tv, "field 'progressTv'");
    view = finder.findRequiredView(source, R.id.check_progress_ll, "field 'checkProgressLl'");
    target.checkProgressLl = finder.castView(view, R.id.check_progress_ll, "field 'checkProgressLl'");
    view = finder.findRequiredView(source, R.id.join_btn, "field 'joinBtn' and method 'onViewClicked'");
    target.joinBtn = finder.castView(view, R.id.join_btn, "field 'joinBtn'");
    // The debouncing listener drops a second click that arrives before the first is handled, so a
    // double tap cannot send the join twice. The click then goes to onViewClicked.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    view = finder.findRequiredView(source, R.id.disable_tv, "field 'disableTv'");
    target.disableTv = finder.castView(view, R.id.disable_tv, "field 'disableTv'");
  }

  @Override
  public void unbind(T target) {
    // Only the field references are cleared. The click listener set on the join button stays on
    // that view.
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.nameTv = null;
    target.creatorTv = null;
    target.createTimeTv = null;
    target.productRangeDv = null;
    target.rangeTv = null;
    target.rangLl = null;
    target.checkProgressDv = null;
    target.progressTv = null;
    target.checkProgressLl = null;
    target.joinBtn = null;
    target.disableTv = null;
  }
}
