/*
 * Connects CtgCheckProgressActivity to its layout by filling its back icon, title, right icon and
 * list fields, and later clearing them. bind finds each id with findRequiredView, which throws and
 * names the field when the view is missing, then casts it to the field's declared type. unbind
 * nulls the same four fields so that the activity stops holding the views.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class CtgCheckProgressActivity$$ViewBinder<T extends CtgCheckProgressActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Every required view is looked up and then cast with the same id; the quoted string only
    // names the field in errors.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
    target.lv = finder.castView(view, R.id.lv, "field 'lv'");
  }

  @Override public void unbind(T target) {
    // Nulls exactly the fields that bind set; adding a bound field means changing both methods.
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.lv = null;
  }
}
