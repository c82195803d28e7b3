/*
 * Connects the payment configuration screen's fields to its layout views, and clears them again.
 * bind looks up each required view by id, casts it to the field's type and assigns it, and unbind
 * sets the same four fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import com.mobeta.android.dslv.DragSortListView;

import me.grantland.widget.AutofitTextView;

public class PaymentConfigActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.setting.PaymentConfigActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the layout has no view with this id,
    // so a renamed id surfaces as that error.
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.payment_config_ls, "field 'paymentConfigLs'");
    target.paymentConfigLs = finder.castView(view, R.id.payment_config_ls, "field 'paymentConfigLs'");
  }

  @Override
  public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.paymentConfigLs = null;
  }
}
