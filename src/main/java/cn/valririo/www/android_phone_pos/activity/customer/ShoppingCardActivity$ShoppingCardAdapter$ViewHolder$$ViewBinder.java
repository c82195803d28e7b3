/*
 * Connects one shopping-card list row to its ViewHolder. bind finds each of the four required text
 * views by id in the row and casts it into its field, and unbind nulls the same fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ShoppingCardActivity$ShoppingCardAdapter$ViewHolder$$ViewBinder<T extends ShoppingCardActivity.ShoppingCardAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
    target.nameTv = finder.<TextView>castView(view, R.id.name_tv, "field 'nameTv'");
    // The id and the field differ here: the ntf_msg_tv view fills infoTv, which shows the card's
    // category list.
    view = finder.findRequiredView(source, R.id.ntf_msg_tv, "field 'infoTv'");
    target.infoTv = finder.<TextView>castView(view, R.id.ntf_msg_tv, "field 'infoTv'");
    view = finder.findRequiredView(source, R.id.exp_date_tv, "field 'expDateTv'");
    target.expDateTv = finder.<TextView>castView(view, R.id.exp_date_tv, "field 'expDateTv'");
    view = finder.findRequiredView(source, R.id.remain_balance_tv, "field 'remainBalanceTv'");
    target.remainBalanceTv = finder.<TextView>castView(view, R.id.remain_balance_tv, "field 'remainBalanceTv'");
  }

  @Override public void unbind(T target) {
    target.nameTv = null;
    target.infoTv = null;
    target.expDateTv = null;
    target.remainBalanceTv = null;
  }
}
