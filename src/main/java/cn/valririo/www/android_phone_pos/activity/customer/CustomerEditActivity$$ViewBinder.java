/*
 * Wires each view of the customer edit screen to a field of a CustomerEditActivity, and detaches
 * them again later. bind finds every id in the given source, casts the view to the field's
 * declared type and stores it on the target. Six of those views also get a click listener that
 * forwards to the target's one onClick handler, which tells them apart by view id. unbind clears
 * the same fields, so bind has to run before any field is read and unbind after the last use.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * The bound on T lets bind and unbind write the activity's fields directly, so those fields cannot
 * be private.
 */
public class CustomerEditActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.customer.CustomerEditActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * The finder decides how an id is resolved inside source, so the layout holding these ids must
   * already be in place when this runs. The single local view is reused for every lookup, and each
   * listener is attached to the view found just before it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent, and the quoted text names the field in that
    // error. castView also fails if the view cannot be assigned to the field's type.
    view = finder.findRequiredView(source, R.id.card_num_et, "field 'cardNumEt'");
    target.cardNumEt = finder.castView(view, R.id.card_num_et, "field 'cardNumEt'");
    // This description names both the field and the handler, because a missing view would leave
    // both unusable.
    view = finder.findRequiredView(source, R.id.ctg_tv, "field 'ctgTv' and method 'onClick'");
    target.ctgTv = finder.castView(view, R.id.ctg_tv, "field 'ctgTv'");
    // ButterKnife's DebouncingOnClickListener ignores further clicks on any such listener until a
    // reset it has posted has run. A quick double tap therefore opens one picker or starts one
    // save rather than two.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        // p0 is the clicked view, and the activity's onClick switches on its id to choose the
        // action.
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.name_et, "field 'nameEt'");
    target.nameEt = finder.castView(view, R.id.name_et, "field 'nameEt'");
    view = finder.findRequiredView(source, R.id.tel_et, "field 'telEt'");
    target.telEt = finder.castView(view, R.id.tel_et, "field 'telEt'");
    view = finder.findRequiredView(source, R.id.psw_et, "field 'pswEt'");
    target.pswEt = finder.castView(view, R.id.psw_et, "field 'pswEt'");
    view = finder.findRequiredView(source, R.id.birthday_tv, "field 'birthdayTv' and method 'onClick'");
    target.birthdayTv = finder.castView(view, R.id.birthday_tv, "field 'birthdayTv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.expiryDate_tv, "field 'expiryDateTv' and method 'onClick'");
    target.expiryDateTv = finder.castView(view, R.id.expiryDate_tv, "field 'expiryDateTv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.addr_et, "field 'addrEt'");
    target.addrEt = finder.castView(view, R.id.addr_et, "field 'addrEt'");
    view = finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'");
    target.remarkEt = finder.castView(view, R.id.remark_et, "field 'remarkEt'");
    view = finder.findRequiredView(source, R.id.action_tv, "field 'actionTv' and method 'onClick'");
    target.actionTv = finder.castView(view, R.id.action_tv, "field 'actionTv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
    target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
    view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
    target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
    view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
    target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
    view = finder.findRequiredView(source, R.id.credit_sp, "field 'creditSp'");
    target.creditSp = finder.castView(view, R.id.credit_sp, "field 'creditSp'");
    view = finder.findRequiredView(source, R.id.credit_down_iv, "field 'creditDownIv'");
    target.creditDownIv = finder.castView(view, R.id.credit_down_iv, "field 'creditDownIv'");
    // The two clear icons use the same forwarding. In onClick they empty the matching date text
    // and hide themselves.
    view = finder.findRequiredView(source, R.id.birthday_clear_iv, "field 'birthdayClearIv' and method 'onClick'");
    target.birthdayClearIv = finder.castView(view, R.id.birthday_clear_iv, "field 'birthdayClearIv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.exp_clear_iv, "field 'expClearIv' and method 'onClick'");
    target.expClearIv = finder.castView(view, R.id.exp_clear_iv, "field 'expClearIv'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.qq_et, "field 'qqEt'");
    target.qqEt = finder.castView(view, R.id.qq_et, "field 'qqEt'");
    view = finder.findRequiredView(source, R.id.email_et, "field 'emailEt'");
    target.emailEt = finder.castView(view, R.id.email_et, "field 'emailEt'");
    view = finder.findRequiredView(source, R.id.psw_ll, "field 'pswLl'");
    target.pswLl = finder.castView(view, R.id.psw_ll, "field 'pswLl'");
    view = finder.findRequiredView(source, R.id.card_num_ll, "field 'cardNumLl'");
    target.cardNumLl = finder.castView(view, R.id.card_num_ll, "field 'cardNumLl'");
    view = finder.findRequiredView(source, R.id.credit_ll, "field 'creditLl'");
    target.creditLl = finder.castView(view, R.id.credit_ll, "field 'creditLl'");
    view = finder.findRequiredView(source, R.id.content_ll, "field 'content_ll'");
    target.content_ll = finder.castView(view, R.id.content_ll, "field 'content_ll'");
    view = finder.findRequiredView(source, R.id.sex_sp, "field 'sex_sp'");
    target.sex_sp = finder.castView(view, R.id.sex_sp, "field 'sex_sp'");
    view = finder.findRequiredView(source, R.id.sex_iv, "field 'sex_iv'");
    target.sex_iv = finder.castView(view, R.id.sex_iv, "field 'sex_iv'");
    view = finder.findRequiredView(source, R.id.sex_str_tv, "field 'sex_str_tv'");
    target.sex_str_tv = finder.castView(view, R.id.sex_str_tv, "field 'sex_str_tv'");
    view = finder.findRequiredView(source, R.id.birthday_str_tv, "field 'birthday_str_tv'");
    target.birthday_str_tv = finder.castView(view, R.id.birthday_str_tv, "field 'birthday_str_tv'");
    view = finder.findRequiredView(source, R.id.qq_str_tv, "field 'qq_str_tv'");
    target.qq_str_tv = finder.castView(view, R.id.qq_str_tv, "field 'qq_str_tv'");
    view = finder.findRequiredView(source, R.id.email_str_tv, "field 'email_str_tv'");
    target.email_str_tv = finder.castView(view, R.id.email_str_tv, "field 'email_str_tv'");
    view = finder.findRequiredView(source, R.id.addr_str_tv, "field 'addr_str_tv'");
    target.addr_str_tv = finder.castView(view, R.id.addr_str_tv, "field 'addr_str_tv'");
    view = finder.findRequiredView(source, R.id.remark_str_tv, "field 'remark_str_tv'");
    target.remark_str_tv = finder.castView(view, R.id.remark_str_tv, "field 'remark_str_tv'");
  }

  /**
   * Sets all 31 fields assigned in bind back to null, so the activity no longer refers to these
   * views. The click listeners stay attached to the views themselves.
   */
  @Override public void unbind(T target) {
    target.cardNumEt = null;
    target.ctgTv = null;
    target.nameEt = null;
    target.telEt = null;
    target.pswEt = null;
    target.birthdayTv = null;
    target.expiryDateTv = null;
    target.addrEt = null;
    target.remarkEt = null;
    target.actionTv = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.creditSp = null;
    target.creditDownIv = null;
    target.birthdayClearIv = null;
    target.expClearIv = null;
    target.qqEt = null;
    target.emailEt = null;
    target.pswLl = null;
    target.cardNumLl = null;
    target.creditLl = null;
    target.content_ll = null;
    target.sex_sp = null;
    target.sex_iv = null;
    target.sex_str_tv = null;
    target.birthday_str_tv = null;
    target.qq_str_tv = null;
    target.email_str_tv = null;
    target.addr_str_tv = null;
    target.remark_str_tv = null;
  }
}
