package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import com.andreabaccega.widget.FormEditText;

import me.grantland.widget.AutofitTextView;

public class CustomerAddActivity$$ViewBinder<T extends CustomerAddActivity>
  implements ButterKnife.ViewBinder<T>
{
  /**
   * Each findRequiredView fails with the quoted field description when the id is missing from the
   * layout, so a renamed or removed view shows up at bind time rather than as a later null.
   */
  public void bind(ButterKnife.Finder paramFinder, final T paramT, Object paramObject)
  {
    paramT.cardNumEt = ((FormEditText)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.card_num_et, "field 'cardNumEt'"), R.id.card_num_et, "field 'cardNumEt'"));
    // The ids that get a click listener here must match the @OnClick list on
    // CustomerAddActivity.onClick. That method switches on the view id, so a listener added
    // without a matching case does nothing.
    View localView = (View)paramFinder.findRequiredView(paramObject, R.id.ctg_tv, "field 'ctgTv' and method 'onClick'");
    paramT.ctgTv = ((TextView) paramFinder.castView(localView, R.id.ctg_tv, "field 'ctgTv'"));
    // DebouncingOnClickListener drops a second click that arrives right after the first. This
    // comes on top of the isFastClick check that onClick makes for the submit button.
    localView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View paramAnonymousView)
      {
        paramT.onClick(paramAnonymousView);
      }
    });
    paramT.nameEt = ((FormEditText) paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.name_et, "field 'nameEt'"), R.id.name_et, "field 'nameEt'"));
    paramT.telEt = ((FormEditText) paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.tel_et, "field 'telEt'"), R.id.tel_et, "field 'telEt'"));
    paramT.pswEt = ((FormEditText) paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.psw_et, "field 'pswEt'"), R.id.psw_et, "field 'pswEt'"));
    localView = (View)paramFinder.findRequiredView(paramObject, R.id.birthday_tv, "field 'birthdayTv' and method 'onClick'");
    paramT.birthdayTv = ((TextView) paramFinder.castView(localView, R.id.birthday_tv, "field 'birthdayTv'"));
    localView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View paramAnonymousView)
      {
        paramT.onClick(paramAnonymousView);
      }
    });
    localView = (View)paramFinder.findRequiredView(paramObject, R.id.expiryDate_tv, "field 'expiryDateTv' and method 'onClick'");
    paramT.expiryDateTv = ((TextView) paramFinder.castView(localView, R.id.expiryDate_tv, "field 'expiryDateTv'"));
    localView.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View paramAnonymousView)
      {
        paramT.onClick(paramAnonymousView);
      }
    });
    paramT.addrEt = ((FormEditText)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.addr_et, "field 'addrEt'"), R.id.addr_et, "field 'addrEt'"));
    paramT.remarkEt = ((FormEditText)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'"));
    // The submit button gets its own local view variable. The rest of the method reuses it for
    // every later click target, so each reassignment must come before that view's
    // setOnClickListener.
    View localView2 = (View)paramFinder.findRequiredView(paramObject, R.id.action_tv, "field 'actionTv' and method 'onClick'");
    paramT.actionTv = ((TextView)paramFinder.castView(localView2, R.id.action_tv, "field 'actionTv'"));
    localView2.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View paramAnonymousView)
      {
        paramT.onClick(paramAnonymousView);
      }
    });
    localView2 = (View)paramFinder.findRequiredView(paramObject, R.id.exp_clear_iv, "field 'expClearIv' and method 'onClick'");
    paramT.expClearIv = ((ImageView) paramFinder.castView(localView2, R.id.exp_clear_iv, "field 'expClearIv'"));
    localView2.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View paramAnonymousView)
      {
        paramT.onClick(paramAnonymousView);
      }
    });
    localView2 = (View)paramFinder.findRequiredView(paramObject, R.id.birthday_clear_iv, "field 'birthdayClearIv' and method 'onClick'");
    paramT.birthdayClearIv = ((ImageView) paramFinder.castView(localView2, R.id.birthday_clear_iv, "field 'birthdayClearIv'"));
    localView2.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View paramAnonymousView)
      {
        paramT.onClick(paramAnonymousView);
      }
    });
    paramT.qqEt = ((FormEditText)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.qq_et, "field 'qqEt'"), R.id.qq_et, "field 'qqEt'"));
    paramT.emailEt = ((FormEditText)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.email_et, "field 'emailEt'"), R.id.email_et, "field 'emailEt'"));
    paramT.creditSp = ((Spinner)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.credit_sp, "field 'creditSp'"), R.id.credit_sp, "field 'creditSp'"));
    paramT.creditDownIv = ((ImageView)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.credit_down_iv, "field 'creditDownIv'"), R.id.credit_down_iv, "field 'creditDownIv'"));
    paramT.leftIv = ((ImageView)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'"));
    paramT.titleTv = ((AutofitTextView)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'"));
    paramT.rightIv = ((ImageView)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'"));
    paramT.creditLl = ((LinearLayout)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.credit_ll, "field 'creditLl'"), R.id.credit_ll, "field 'creditLl'"));
    paramT.ctgLl = ((LinearLayout)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.ctg_ll, "field 'ctgLl'"), R.id.ctg_ll, "field 'ctgLl'"));
    paramT.guiderLl = ((LinearLayout)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.guider_ll, "field 'guiderLl'"), R.id.guider_ll, "field 'guiderLl'"));
    localView2 = (View)paramFinder.findRequiredView(paramObject, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
    paramT.guiderTv = ((TextView) paramFinder.castView(localView2, R.id.guider_tv, "field 'guiderTv'"));
    localView2.setOnClickListener(new DebouncingOnClickListener()
    {
      public void doClick(View paramAnonymousView)
      {
        paramT.onClick(paramAnonymousView);
      }
    });
    paramT.creditlimitEt = ((FormEditText)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.creditlimit_et, "field 'creditlimitEt'"), R.id.creditlimit_et, "field 'creditlimitEt'"));
    paramT.creditlimitLl = ((LinearLayout)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.creditlimit_ll, "field 'creditlimitLl'"), R.id.creditlimit_ll, "field 'creditlimitLl'"));
    // content_ll is where the activity appends one inflated row per custom attribute and later
    // finds those rows again by tag, so it must be the container bound here.
    paramT.content_ll = ((LinearLayout)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.content_ll, "field 'content_ll'"), R.id.content_ll, "field 'content_ll'"));
    // sex_sp is bound as a plain Spinner. The activity reads its selected position and treats 0 as
    // nothing chosen.
    paramT.sex_sp = ((Spinner)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.sex_sp, "field 'sex_sp'"), R.id.sex_sp, "field 'sex_sp'"));
    paramT.sex_iv = ((ImageView)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.sex_iv, "field 'sex_iv'"), R.id.sex_iv, "field 'sex_iv'"));
    paramT.sex_str_tv = ((TextView)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.sex_str_tv, "field 'sex_str_tv'"), R.id.sex_str_tv, "field 'sex_str_tv'"));
    paramT.birthday_str_tv = ((TextView) paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.birthday_str_tv, "field 'birthday_str_tv'"), R.id.birthday_str_tv, "field 'birthday_str_tv'"));
    paramT.qq_str_tv = ((TextView)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.qq_str_tv, "field 'qq_str_tv'"), R.id.qq_str_tv, "field 'qq_str_tv'"));
    paramT.email_str_tv = ((TextView) paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.email_str_tv, "field 'email_str_tv'"), R.id.email_str_tv, "field 'email_str_tv'"));
    paramT.addr_str_tv = ((TextView) paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.addr_str_tv, "field 'addr_str_tv'"), R.id.addr_str_tv, "field 'addr_str_tv'"));
    paramT.remark_str_tv = ((TextView)paramFinder.castView((View)paramFinder.findRequiredView(paramObject, R.id.remark_str_tv, "field 'remark_str_tv'"), R.id.remark_str_tv, "field 'remark_str_tv'"));
  }
  
  /**
   * Clears only the view fields. The click listeners stay on the views, and any code that runs
   * after this, such as a late network callback, sees these fields as null.
   */
  public void unbind(T paramT)
  {
    paramT.cardNumEt = null;
    paramT.ctgTv = null;
    paramT.nameEt = null;
    paramT.telEt = null;
    paramT.pswEt = null;
    paramT.birthdayTv = null;
    paramT.expiryDateTv = null;
    paramT.addrEt = null;
    paramT.remarkEt = null;
    paramT.actionTv = null;
    paramT.expClearIv = null;
    paramT.birthdayClearIv = null;
    paramT.qqEt = null;
    paramT.emailEt = null;
    paramT.creditSp = null;
    paramT.creditDownIv = null;
    paramT.leftIv = null;
    paramT.titleTv = null;
    paramT.rightIv = null;
    paramT.creditLl = null;
    paramT.ctgLl = null;
    paramT.guiderLl = null;
    paramT.guiderTv = null;
    paramT.creditlimitEt = null;
    paramT.creditlimitLl = null;
    paramT.content_ll = null;
    paramT.sex_sp = null;
    paramT.sex_iv = null;
    paramT.sex_str_tv = null;
    paramT.birthday_str_tv = null;
    paramT.qq_str_tv = null;
    paramT.email_str_tv = null;
    paramT.addr_str_tv = null;
    paramT.remark_str_tv = null;
  }
}
