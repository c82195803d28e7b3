/*
 * Binds the views of the customer-add screen to the activity's fields and wires its click
 * handling. bind looks up each view by resource id in the given source, casts it to the field's
 * type and stores it on the target. Seven of the views also get a listener that forwards every
 * click to target.onClick, which then tells them apart by view id. unbind later clears the same
 * fields, so bind must run first and unbind only after the views are no longer needed.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * T is bounded by CustomerAddActivity so this code can write the activity's package-private fields
 * directly; both methods work on the same target instance.
 */
public class CustomerAddActivity$$ViewBinder<T extends CustomerAddActivity>
  implements ButterKnife.ViewBinder<T>
{
  /**
   * source is the object the views are searched in, and finder decides how. findRequiredView fails
   * with an exception naming the quoted field when the id is absent, and castView fails the same
   * way when the view is not of the field's type. A layout change therefore surfaces here rather
   * than as a null later on.
   */
  public void bind(ButterKnife.Finder finder, final T target, Object source)
  {
    target.cardNumEt = finder.castView(finder.findRequiredView(source, R.id.card_num_et, "field 'cardNumEt'"), R.id.card_num_et, "field 'cardNumEt'");
    // For a view that is both a field and a click target, the description names the method too, so
    // a missing view reports both uses.
    View view = finder.findRequiredView(source, R.id.ctg_tv, "field 'ctgTv' and method 'onClick'");
    target.ctgTv = finder.castView(view, R.id.ctg_tv, "field 'ctgTv'");
    // ButterKnife's DebouncingOnClickListener swallows further clicks until it re-enables itself,
    // so a quick double tap reaches onClick once; the listener captures target, which is why
    // target is final.
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        // Every click listener calls the single onClick of the activity, which switches on
        // v.getId(); a new clickable id has to be handled there as well as wired here.
        target.onClick(v);
      }
    });
    target.nameEt = finder.castView(finder.findRequiredView(source, R.id.name_et, "field 'nameEt'"), R.id.name_et, "field 'nameEt'");
    target.telEt = finder.castView(finder.findRequiredView(source, R.id.tel_et, "field 'telEt'"), R.id.tel_et, "field 'telEt'");
    target.pswEt = finder.castView(finder.findRequiredView(source, R.id.psw_et, "field 'pswEt'"), R.id.psw_et, "field 'pswEt'");
    view = finder.findRequiredView(source, R.id.birthday_tv, "field 'birthdayTv' and method 'onClick'");
    target.birthdayTv = finder.castView(view, R.id.birthday_tv, "field 'birthdayTv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.expiryDate_tv, "field 'expiryDateTv' and method 'onClick'");
    target.expiryDateTv = finder.castView(view, R.id.expiryDate_tv, "field 'expiryDateTv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    target.addrEt = finder.castView(finder.findRequiredView(source, R.id.addr_et, "field 'addrEt'"), R.id.addr_et, "field 'addrEt'");
    target.remarkEt = finder.castView(finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
    // The method reuses one local view variable for every click target, so each reassignment
    // must come before that view's setOnClickListener.
    view = finder.findRequiredView(source, R.id.action_tv, "field 'actionTv' and method 'onClick'");
    target.actionTv = finder.castView(view, R.id.action_tv, "field 'actionTv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.exp_clear_iv, "field 'expClearIv' and method 'onClick'");
    target.expClearIv = finder.castView(view, R.id.exp_clear_iv, "field 'expClearIv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.birthday_clear_iv, "field 'birthdayClearIv' and method 'onClick'");
    target.birthdayClearIv = finder.castView(view, R.id.birthday_clear_iv, "field 'birthdayClearIv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    target.qqEt = finder.castView(finder.findRequiredView(source, R.id.qq_et, "field 'qqEt'"), R.id.qq_et, "field 'qqEt'");
    target.emailEt = finder.castView(finder.findRequiredView(source, R.id.email_et, "field 'emailEt'"), R.id.email_et, "field 'emailEt'");
    // Spinners, image views and layouts are bound the same way as text fields; only the declared
    // field type decides what castView checks.
    target.creditSp = finder.castView(finder.findRequiredView(source, R.id.credit_sp, "field 'creditSp'"), R.id.credit_sp, "field 'creditSp'");
    target.creditDownIv = finder.castView(finder.findRequiredView(source, R.id.credit_down_iv, "field 'creditDownIv'"), R.id.credit_down_iv, "field 'creditDownIv'");
    target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
    target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.rightIv = finder.castView(finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
    target.creditLl = finder.castView(finder.findRequiredView(source, R.id.credit_ll, "field 'creditLl'"), R.id.credit_ll, "field 'creditLl'");
    target.ctgLl = finder.castView(finder.findRequiredView(source, R.id.ctg_ll, "field 'ctgLl'"), R.id.ctg_ll, "field 'ctgLl'");
    target.guiderLl = finder.castView(finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl'"), R.id.guider_ll, "field 'guiderLl'");
    view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
    target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
    view.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View v)
      {
        target.onClick(v);
      }
    });
    target.creditlimitEt = finder.castView(finder.findRequiredView(source, R.id.creditlimit_et, "field 'creditlimitEt'"), R.id.creditlimit_et, "field 'creditlimitEt'");
    target.creditlimitLl = finder.castView(finder.findRequiredView(source, R.id.creditlimit_ll, "field 'creditlimitLl'"), R.id.creditlimit_ll, "field 'creditlimitLl'");
    // Fields with underscore names are bound exactly like the others; the quoted strings only
    // appear in error messages.
    target.content_ll = finder.castView(finder.findRequiredView(source, R.id.content_ll, "field 'content_ll'"), R.id.content_ll, "field 'content_ll'");
    target.sex_sp = finder.castView(finder.findRequiredView(source, R.id.sex_sp, "field 'sex_sp'"), R.id.sex_sp, "field 'sex_sp'");
    target.sex_iv = finder.castView(finder.findRequiredView(source, R.id.sex_iv, "field 'sex_iv'"), R.id.sex_iv, "field 'sex_iv'");
    target.sex_str_tv = finder.castView(finder.findRequiredView(source, R.id.sex_str_tv, "field 'sex_str_tv'"), R.id.sex_str_tv, "field 'sex_str_tv'");
    target.birthday_str_tv = finder.castView(finder.findRequiredView(source, R.id.birthday_str_tv, "field 'birthday_str_tv'"), R.id.birthday_str_tv, "field 'birthday_str_tv'");
    target.qq_str_tv = finder.castView(finder.findRequiredView(source, R.id.qq_str_tv, "field 'qq_str_tv'"), R.id.qq_str_tv, "field 'qq_str_tv'");
    target.email_str_tv = finder.castView(finder.findRequiredView(source, R.id.email_str_tv, "field 'email_str_tv'"), R.id.email_str_tv, "field 'email_str_tv'");
    target.addr_str_tv = finder.castView(finder.findRequiredView(source, R.id.addr_str_tv, "field 'addr_str_tv'"), R.id.addr_str_tv, "field 'addr_str_tv'");
    target.remark_str_tv = finder.castView(finder.findRequiredView(source, R.id.remark_str_tv, "field 'remark_str_tv'"), R.id.remark_str_tv, "field 'remark_str_tv'");
  }
  
  /**
   * Sets every bound field back to null so the activity no longer points to its views. The click
   * listeners set in bind stay on the views themselves. This list has to be kept in step with bind
   * when a field is added.
   */
  public void unbind(T target)
  {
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
    target.expClearIv = null;
    target.birthdayClearIv = null;
    target.qqEt = null;
    target.emailEt = null;
    target.creditSp = null;
    target.creditDownIv = null;
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.creditLl = null;
    target.ctgLl = null;
    target.guiderLl = null;
    target.guiderTv = null;
    target.creditlimitEt = null;
    target.creditlimitLl = null;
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
