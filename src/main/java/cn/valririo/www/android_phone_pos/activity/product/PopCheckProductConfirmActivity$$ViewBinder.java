/*
 * Looks up the confirm dialog's views in a source by resource id and stores them in the activity's
 * fields, where the activity uses them once bind returns; unbind clears those fields again. Four
 * of the views, the remark row and the cancel, ok and confirm buttons, also get a click listener.
 * Each listener passes the clicked view to the activity's single onClick(View), which tells them
 * apart by id.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopCheckProductConfirmActivity$$ViewBinder<T extends PopCheckProductConfirmActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup. Each lookup is required, so a layout lacking any of
    // these ids fails here, and the quoted text names the field in that failure.
    View view;
    view = finder.findRequiredView(source, R.id.msg_tv, "field 'msgTv'");
    target.msgTv = finder.castView(view, R.id.msg_tv, "field 'msgTv'");
    view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'");
    target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
    view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
    target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
    // DebouncingOnClickListener drops a click that comes right after another one, so a quick
    // double tap on the row or a button reaches onClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
    target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
    target.okBtn = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.double_btn_ll, "field 'doubleBtnLl'");
    target.doubleBtnLl = finder.castView(view, R.id.double_btn_ll, "field 'doubleBtnLl'");
    view = finder.findRequiredView(source, R.id.confirm_btn, "field 'confirmBtn' and method 'onClick'");
    target.confirmBtn = finder.castView(view, R.id.confirm_btn, "field 'confirmBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.single_btn_ll, "field 'singleBtnLl'");
    target.singleBtnLl = finder.castView(view, R.id.single_btn_ll, "field 'singleBtnLl'");
  }

  @Override
  public void unbind(T target) {
    // Sets all eight bound fields back to null so the activity stops holding references to its
    // views.
    target.msgTv = null;
    target.remarkTv = null;
    target.remarkLl = null;
    target.cancelBtn = null;
    target.okBtn = null;
    target.doubleBtnLl = null;
    target.confirmBtn = null;
    target.singleBtnLl = null;
  }
}
