/*
 * Screen for creating a new customer: it collects card number, name, phone and optional profile
 * fields, validates them and posts the customer to the server. onCreate builds the form, splitting
 * the stored customer attributes into standard ones, which mark fixed fields as required, and
 * custom ones, which get generated rows; shouldInit fetches the customer categories once. A card
 * number can arrive from typed or scanned input events or from an NFC tag while the screen is in
 * front. Submitting goes from checkAndSubmit to addCustomer, and onHttpRespond and onLoadingEvent
 * pick out their replies by a tag built from the activity's tag plus a suffix, then update the
 * shared selling session and close the screen.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.DatePickerDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.NfcA;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCustomerManagement;
import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.TextItemAdapter;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.NfcCardHelper;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.database.SyncCustomerManagementDao;
import cn.valririo.www.database.UserCustomerAttributeDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.CustomerEvent;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ByteUtils;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;
import cn.valririo.www.vo.SdkCustomerExt;
import cn.valririo.www.vo.SdkGuider;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class CustomerAddActivity
  extends BaseActivity
{
	
	/**
	 * Sex spinner labels loaded from resources in onCreate; they are static, so they hold the
	 * values of the most recently created instance.
	 */
	public static String[] sexOptions;
  /**
   * Labels for the credit spinner, loaded in onCreate; position 1 of this list is the one that
   * opens the credit limit row in guider mode.
   */
  public static String[] optionalItems;
  @Bind(R.id.action_tv)
  TextView actionTv;
  @Bind(R.id.addr_et)
  FormEditText addrEt;
  @Bind(R.id.addr_str_tv)
  TextView addr_str_tv;
  /**
   * Chosen guider. In guider mode onCreate fills it with a placeholder whose uid is 0, and
   * onActivityResult replaces it after a pick. checkAndSubmit copies its uid whenever it is not
   * null.
   */
  private SdkGuider guider;
  
  @Bind(R.id.birthday_clear_iv)
  ImageView birthdayClearIv;
  @Bind(R.id.birthday_tv)
  TextView birthdayTv;
  @Bind(R.id.birthday_str_tv)
  TextView birthday_str_tv;
  @Bind(R.id.card_num_et)
  FormEditText cardNumEt;
  @Bind(R.id.content_ll)
  LinearLayout content_ll;
  @Bind(R.id.credit_down_iv)
  ImageView creditDownIv;
  @Bind(R.id.credit_ll)
  LinearLayout creditLl;
  @Bind(R.id.credit_sp)
  Spinner creditSp;
  @Bind(R.id.creditlimit_et)
  FormEditText creditlimitEt;
  @Bind(R.id.creditlimit_ll)
  LinearLayout creditlimitLl;
  @Bind(R.id.ctg_ll)
  LinearLayout ctgLl;
  @Bind(R.id.ctg_tv)
  TextView ctgTv;
  
  @Bind(R.id.email_et)
  FormEditText emailEt;
  @Bind(R.id.email_str_tv)
  TextView email_str_tv;
  @Bind(R.id.exp_clear_iv)
  ImageView expClearIv;
  @Bind(R.id.expiryDate_tv)
  TextView expiryDateTv;
  @Bind(R.id.guider_ll)
  LinearLayout guiderLl;
  @Bind(R.id.guider_tv)
  TextView guiderTv;
  @Bind(R.id.left_iv)
  ImageView leftIv;
  @Bind(R.id.name_et)
  FormEditText nameEt;
  @Bind(R.id.psw_et)
  FormEditText pswEt;
  @Bind(R.id.qq_et)
  FormEditText qqEt;
  @Bind(R.id.qq_str_tv)
  TextView qq_str_tv;
  @Bind(R.id.remark_et)
  FormEditText remarkEt;
  @Bind(R.id.remark_str_tv)
  TextView remark_str_tv;
  @Bind(R.id.right_iv)
  ImageView rightIv;
  /**
   * Customer built by the last successful validation. It is kept so the same object can be resent
   * after a duplicate-phone warning and stored in the selling session afterwards.
   */
  private SdkCustomer sdkCustomer;
  /**
   * Selected category. It stays null until the user picks one or the server's category list
   * contains the configured default. A null here gives the new customer category uid 0 and a
   * discount of NumberUtils.HUNDRED.
   */
  private SdkCustomerCategory sdkCustomerCategory;
  @Bind(R.id.sex_iv)
  ImageView sex_iv;
  @Bind(R.id.sex_sp)
  Spinner sex_sp;
  @Bind(R.id.sex_str_tv)
  TextView sex_str_tv;
  @Bind(R.id.tel_et)
  FormEditText telEt;
  @Bind(R.id.title_tv)
  AutofitTextView titleTv;
  
  private LoadingDialog loadingDialog;
  private NfcAdapter nfcAdapter;
  private PendingIntent pendingIntent;
  /**
   * Card number last read from NFC; it is a field because the posted Runnables read it after the
   * reading method has returned.
   */
  private String data;
  /**
   * intentFilters and techLists are built only when the device has an NFC adapter, and are handed
   * to enableForegroundDispatch in onResume.
   */
  private IntentFilter[] intentFilters;
  private String[][] techLists;
	
  /**
   * Starts as every stored attribute. onCreate moves the standard ones out, so afterwards it holds
   * only keys containing "attribute", sorted, and each of them has a generated row in content_ll.
   */
  private ArrayList<SyncUserCustomerAttribute> customAttributes;
  private ArrayList<SyncUserCustomerAttribute> standardAttributes;
  /**
   * Category list from the server with a default entry added by CustomerUtils; it is null until
   * the response arrives, which is what makes shouldInit request it.
   */
  private SdkCustomerCategory[] customerCategories;
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_customer_edit);
    ButterKnife.bind(this);
    // The bus must be registered before any request is sent, because replies, input events and
    // loading events all reach this screen through the @Subscribe methods.
    registerBus();
    if (RamStatic.isGuiderMode())
    {
      ctgLl.setVisibility(View.GONE);
      guiderLl.setVisibility(View.VISIBLE);
      // A placeholder guider with uid 0 and the null-string name means submission sends guider uid
      // 0 when no guider has been chosen.
      if (guider == null)
      {
        guider = new SdkGuider(0L);
        guider.setName(getString(R.string.null_str));
        guider.setJobNumber(getString(R.string.null_str));
      }
      
    }
    titleTv.setText(R.string.customer_add);
    actionTv.setText(R.string.ok);
    optionalItems = getResources().getStringArray(R.array.optional);
    
    creditSp.setAdapter(new TextItemAdapter(optionalItems));
    creditSp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      // Only guider mode with the second option opens the credit limit row. Every other choice
      // clears the entered limit and hides the row, so a hidden limit is never kept.
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
      {
        if (RamStatic.isGuiderMode() && position == 1)
        {
          creditlimitEt.requestFocus();
          creditlimitLl.setVisibility(View.VISIBLE);
        }
        else {
          creditlimitEt.setText("");
          creditlimitLl.setVisibility(View.GONE);
        }
      }
      
      public void onNothingSelected(AdapterView<?> parent) {}
    });
    
    sexOptions = getResources().getStringArray(R.array.sex_option);
    sex_sp.setAdapter(new TextItemAdapter(sexOptions));
    sex_sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {}
      
      public void onNothingSelected(AdapterView<?> parent) {}
    });
    // Flags read by the base activity; they are set here, after the views are bound.
    cardReaderEnabled = true;
    keyFocusEnabled = true;
    addrEt.setFilters(StringUtils.getInputFilters());
    remarkEt.setFilters(StringUtils.getInputFilters());

    nfcAdapter = NfcAdapter.getDefaultAdapter(this);
    // Without an NFC adapter the pending intent, filters and tech lists stay null, and
    // isNfcAvailable keeps onResume and onPause from using them.
    if (nfcAdapter != null) { // 如果 NFC 可用
      // 创建 PendingIntent，用于处理发现的 NFC tag
      pendingIntent = PendingIntent.getActivity(this, 0,
      new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
      // Foreground dispatch receives this filter and the tech lists below. Each inner tech array
      // is one alternative, so MifareClassic and NfcA are matched separately.
      IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
      ndef.addCategory("*/*");
      intentFilters = new IntentFilter[] { ndef, };
      
      techLists = new String[][] { 
        new String[] { MifareClassic.class.getName() }, // MifareClassic方式刷卡
        new String[] { NfcA.class.getName()
        }
      };
    }
    
    // Standard attributes are those whose key does not contain "attribute". They are copied out
    // here and then removed from customAttributes, leaving only the custom keys.
    customAttributes = UserCustomerAttributeDao.getInstance().queryCustomerAttributes(null, null);
    standardAttributes = new ArrayList(6);
    Iterator iterator = customAttributes.iterator();
    while (iterator.hasNext())
    {
      SyncUserCustomerAttribute attribute = (SyncUserCustomerAttribute)iterator.next();
      if (!attribute.getAttributeKey().contains("attribute")) {
        standardAttributes.add(attribute);
      }
    }
    customAttributes.removeAll(standardAttributes);
    // Shorter keys come first and equal lengths compare as text, so numbered keys sort by number:
    // attribute2 (10 characters) comes before attribute10 (11 characters), which plain string
    // order would reverse.
    Collections.sort(customAttributes, new Comparator<SyncUserCustomerAttribute>()
    {
      public int compare(SyncUserCustomerAttribute attribute1, SyncUserCustomerAttribute attribute2)
      {
        String key1 = attribute1.getAttributeKey();
        String key2 = attribute2.getAttributeKey();
        if (key1.length() != key2.length()) {
          return key1.length() - key2.length();
        }
        return key1.compareTo(key2);
      }
    });
    // The rows must exist before checkAndSubmit runs, since it finds each custom input by the
    // attribute key set as the row tag.
    if (ListUtil.isNotEmpty(customAttributes))
    {
      addCustomAttributeViews();
    }
  
    // A required standard attribute only gets an asterisk before its fixed label here; the
    // matching check happens in checkAndSubmit, and keys not listed in the switch are ignored.
    iterator = standardAttributes.iterator();
    while (iterator.hasNext())
    {
      SyncUserCustomerAttribute attribute = (SyncUserCustomerAttribute)iterator.next();
      boolean isRequired = attribute.getIsRequire() == 1;
      if (isRequired)
      {
        String key = attribute.getAttributeKey();
      
        switch (key)
        {
          case "birthday":
            birthday_str_tv.setText("*" + birthday_str_tv.getText().toString());
            break;
        
          case "sex":
            sex_str_tv.setText("*" + sex_str_tv.getText().toString());
            break;
        
          case "qq":
            qq_str_tv.setText("*" + qq_str_tv.getText().toString());
            break;
        
          case "email":
            email_str_tv.setText("*" + email_str_tv.getText().toString());
            break;
        
          case "address":
            addr_str_tv.setText("*" + addr_str_tv.getText().toString());
            break;
        
          case "remark":
            remark_str_tv.setText("*" + remark_str_tv.getText().toString());
            break;
        }
      }
    }
  }
  
  /**
   * Adds one row per custom attribute to the end of content_ll, in the sorted order of
   * customAttributes. Required attributes use the forced-input layout and get an asterisk before
   * the label taken from getAttributeValue. Each row is tagged with the attribute key.
   * checkAndSubmit and the archive building both find the row's info_et through that tag; with
   * duplicate keys findViewWithTag returns the first matching row.
   */
  private void addCustomAttributeViews()
  {
    LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
    Iterator iterator = customAttributes.iterator();
    while (iterator.hasNext())
    {
      SyncUserCustomerAttribute attribute = (SyncUserCustomerAttribute)iterator.next();
      View row;
      if (attribute.getIsRequire() == 1) {
        row = inflater.inflate(R.layout.ll_customer_attribute_force_input, content_ll, false);
      } else {
        row = inflater.inflate(R.layout.ll_customer_attribute, content_ll, false);
      }
      row.setTag(attribute.getAttributeKey());
      TextView headerTv = row.findViewById(R.id.header_tv);
      String label = attribute.getAttributeValue();
      if (attribute.getIsRequire() == 1) {
        headerTv.setText("*" + label);
      } else {
        headerTv.setText(label);
      }
      // With this addView overload -1 is the width, MATCH_PARENT, and the height is the
      // customer_add_ll_height dimension.
      content_ll.addView(row, -1, ViewHelper.getDimen(R.dimen.customer_add_ll_height));
    }
  }
  
  // 判断NFC是否可用
  public boolean isNfcAvailable() {
    // NFC counts as available only when an adapter exists, is switched on, and
    // SettingsLoader.company is not the one value excluded here, compared ignoring case. onResume
    // and onPause both use this test, so dispatch is enabled and disabled under the same
    // condition.
    return nfcAdapter != null && nfcAdapter.isEnabled() && (!SettingsLoader.company.equalsIgnoreCase("chinaums"));
  }
  
  /**
   * Validates the form and builds a new SdkCustomer, sending it through addCustomer, only if every
   * check passes. It stops early with a warning dialog when there is no network. Results are
   * combined with &= instead of returning on the first failure, so every invalid field shows its
   * error in one pass.
   */
  private void checkAndSubmit()
  {
    KeyboardUtil.hideKeyboard(cardNumEt);
    
    if (!NetworkUtil.isNetworkAvailable())
    {
      NetWarningDialog.newInstance().showFromActivity(this);
      return;
    }
    
    boolean valid = cardNumEt.testValidity();
    
    Logger.debug("checkResult = " + valid);
    valid &= nameEt.testValidity();
    
    Logger.debug("checkResult = " + valid);
    valid &= telEt.testValidity();
    
    Logger.debug("checkResult = " + valid);
    
    // Optional fields are validated only when something was typed, so an empty password, QQ,
    // email, address, remark or credit limit passes here; emptiness of the required ones is
    // checked against standardAttributes below.
    if (pswEt.length() > 0)
    {
      valid &= pswEt.testValidity();
      Logger.debug("qq checkResult = " + valid);
    }
    
    if (qqEt.length() > 0)
    {
      valid &= qqEt.testValidity();
      Logger.debug("qq checkResult = " + valid);
    }
    
    if (emailEt.length() > 0)
    {
      valid &= emailEt.testValidity();
      Logger.debug("email checkResult = " + valid);
    }
    
    if (addrEt.length() > 0)
    {
      valid &= addrEt.testValidity();
      Logger.debug("checkResult = " + valid);
    }
    
    if (remarkEt.length() > 0)
    {
      valid &= remarkEt.testValidity();
      Logger.debug("checkResult = " + valid);
    }
    
    if (creditlimitEt.length() > 0)
    {
      valid &= creditlimitEt.testValidity();
      Logger.debug("checkResult = " + valid);
    }
    
    String requiredError = getResources().getString(R.string.have_to_input);
    Iterator iterator = standardAttributes.iterator();
    while (iterator.hasNext())
    {
      SyncUserCustomerAttribute attribute = (SyncUserCustomerAttribute)iterator.next();
      
      boolean isRequired = attribute.getIsRequire() == 1;
      if (isRequired)
      {
        String key = attribute.getAttributeKey();
        
        switch (key)
        {
          case "birthday":
            if (birthdayTv.length() == 0)
            {
              valid &= false;
              birthdayTv.setError(requiredError);
            }
            break;
          
          case "sex":
            // Position 0 of the sex spinner means nothing chosen, so a required sex fails there
            // and reports through sendCode instead of a field error.
            if (sex_sp.getSelectedItemPosition() == 0)
            {
              valid &= false;
              sendCode(R.string.have_to_select_sex);
            }
            break;
          
          case "qq":
            if (qqEt.length() == 0)
            {
              valid &= false;
              qqEt.setError(requiredError);
            }
            break;
          
          case "email":
            if (emailEt.length() == 0)
            {
              valid &= false;
              emailEt.setError(requiredError);
            }
            break;
          
          case "address":
            if (addrEt.length() == 0)
            {
              valid &= false;
              addrEt.setError(requiredError);
            }
            break;
          
          case "remark":
            if (remarkEt.length() == 0)
            {
              valid &= false;
              remarkEt.setError(requiredError);
            }
            break;
        }
      }
    }
    // Each custom row's FormEditText applies the validators from its inflated layout, found
    // through the tag set in addCustomAttributeViews.
    if (ListUtil.isNotEmpty(customAttributes)) {
      for (SyncUserCustomerAttribute attribute : customAttributes) {
        valid &= ((FormEditText)content_ll.findViewWithTag(attribute.getAttributeKey()).findViewById(R.id.info_et)).testValidity();
      }
    }
    if (valid)
    {
      // The uid comes from NumberUtils.generateTimestampId; the id passed to the constructor is 0.
      sdkCustomer = new SdkCustomer(0L);
      sdkCustomer.setUid(NumberUtils.generateTimestampId());
      sdkCustomer.setNumber(cardNumEt.getText().toString());
      sdkCustomer.setName(nameEt.getText().toString());
      sdkCustomer.setTel(telEt.getText().toString());
      
      if (sdkCustomerCategory != null)
      {
        sdkCustomer.setSdkCustomerCategory(sdkCustomerCategory);
        sdkCustomer.setCustomerCategoryUid(sdkCustomerCategory.getUid());
        sdkCustomer.setDiscount(sdkCustomerCategory.getDiscount());
      }
      else
      {
        sdkCustomer.setSdkCustomerCategory(null);
        sdkCustomer.setCustomerCategoryUid(0L);
        sdkCustomer.setDiscount(NumberUtils.HUNDRED);
      }
      
      String birthdayStr = birthdayTv.getText().toString();
      // Empty date text is sent as null instead of an empty string; the expiry date below is
      // handled the same way.
      sdkCustomer.setBirthday(StringUtils.isNullOrEmpty(birthdayStr) ? null : birthdayStr);
      
      // Credit is stored as the spinner position itself, so the order of the optional array
      // decides the value sent.
      sdkCustomer.setCredit(creditSp.getSelectedItemPosition());
      
      int sexPosition = sex_sp.getSelectedItemPosition();
      // Spinner position 0 means nothing chosen and gives a null sex. Otherwise the stored value
      // is 2 minus the position: position 1 (male) gives 1 and position 2 (female) gives 0.
      sdkCustomer.setSex(sexPosition == 0 ? null : Short.valueOf((short)(2 - sexPosition)));
      
      sdkCustomer.setCreatedDate(DateUtils.getDateTimeString());
      
      String expiryDate = expiryDateTv.getText().toString();
      if (!StringUtils.isNullOrEmpty(expiryDate))
      {
        // The picker writes only the day, so a time of 00:00:00 is appended to give a full
        // date-time value.
        expiryDate = expiryDate + " 00:00:00";
        sdkCustomer.setExpiryDate(expiryDate);
      }
      else
      {
        sdkCustomer.setExpiryDate(null);
      }
      
      sdkCustomer.setQq(qqEt.getText().toString());
      sdkCustomer.setEmail(emailEt.getText().toString());
      sdkCustomer.setAddress(addrEt.getText().toString());
      sdkCustomer.setRemarks(remarkEt.getText().toString());
      
      sdkCustomer.setName(nameEt.getText().toString());
      sdkCustomer.setPassword(pswEt.getText().toString());
      sdkCustomer.setEnable(1);
      sdkCustomer.setPoint(BigDecimal.ZERO);
      sdkCustomer.setMoney(BigDecimal.ZERO);
      // Outside guider mode guider stays null unless one was picked, so no guider uid is set; in
      // guider mode the placeholder gives uid 0.
      if (guider != null) {
        sdkCustomer.setGuiderUid(guider.getUid());
      }
      if (RamStatic.isGuiderMode())
      {
        SdkCustomerExt customerExt = new SdkCustomerExt();
        // The credit limit is sent only in guider mode, wrapped in SdkCustomerExt; when its row is
        // hidden the spinner listener has cleared it, so the text here is empty.
        customerExt.setCreditLimit(NumberUtils.parseOrZero(creditlimitEt.getText().toString()));
        sdkCustomer.setExtInfo(customerExt);
      }
      if (ListUtil.isNotEmpty(customAttributes))
      {
        // Only non-empty custom values go into the archive map, keyed by attribute key; if every
        // value is empty the map is still set, just empty.
        HashMap archives = new HashMap(30);
        Iterator customIterator = customAttributes.iterator();
        while (customIterator.hasNext())
        {
          String key = ((SyncUserCustomerAttribute)customIterator.next()).getAttributeKey();
          String value = ((FormEditText)content_ll.findViewWithTag(key).findViewById(R.id.info_et)).getText().toString();
          if (StringUtils.isNotEmpty(value)) {
            archives.put(key, value);
          }
        }
        sdkCustomer.setCustomerArchives(archives);
      }
      // The first attempt never ignores a matching phone number; the warning path in onHttpRespond
      // can resend with true.
      addCustomer(sdkCustomer, false);
    }
  }
  
  /**
   * Hides the soft keyboard tied to cardNumEt before the base class handles the title's left
   * button.
   */
  public void onTitleLeftClick(View view)
  {
    KeyboardUtil.hideKeyboard(cardNumEt);
    super.onTitleLeftClick(view);
  }
  
  /**
   * The seven ids listed here are the click targets the view binder forwards to this method; the
   * switch tells them apart.
   */
  @OnClick({R.id.expiryDate_tv, R.id.birthday_tv, R.id.exp_clear_iv, R.id.birthday_clear_iv, R.id.guider_tv, R.id.action_tv, R.id.ctg_tv})
  public void onClick(View view)
  {
    switch (view.getId())
    {
    default: 
      break;
    case R.id.action_tv: 
      // KeyboardUtil.isFastClick drops a submit that follows the previous one too closely, on top
      // of the listener's own debouncing.
      if (KeyboardUtil.isFastClick()) {
        return;
      }
      checkAndSubmit();
      
      break;
    case R.id.birthday_clear_iv: 
      // Clearing the text makes the birthday count as unset, since submission maps empty text to
      // null; the clear icon reappears only after a date is picked.
      birthdayTv.setText("");
      birthdayClearIv.setVisibility(View.GONE);
      break;
    case R.id.birthday_tv: 
    {
      String birthday = birthdayTv.getText().toString();
      // Without a current value the picker opens on 1990, month index 0, day 1. A stored value is
      // split on '-' in the yyyy-MM-dd form written by onDateSet, and one is subtracted from the
      // month because DatePickerDialog counts months from 0.
      int year = 1990;int month = 0;int day = 1;
      if (!StringUtils.isNullOrEmpty(birthday))
      {
        String[] parts = birthday.split("-");
        year = Integer.parseInt(parts[0]);
        month = Integer.parseInt(parts[1]) - 1;
        day = Integer.parseInt(parts[2]);
      }
      DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
      {
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
        {
          DecimalFormat yearFormat = new DecimalFormat("0000");
          DecimalFormat twoDigitFormat = new DecimalFormat("00");
          // The picker's month is zero-based, so one is added. The year is padded to four digits
          // and month and day to two, so month index 2 and day 5 give -03-05, the form the parser
          // above reads back.
          birthdayTv.setText(yearFormat.format(year) + "-" + twoDigitFormat.format(month + 1) + "-" + twoDigitFormat.format(dayOfMonth));
          birthdayClearIv.setVisibility(View.VISIBLE);
        }
      }, year, month, day);
      dialog.setTitle(ViewHelper.getString(R.string.set_birthday));
      dialog.show();
      break;
    }
    case R.id.exp_clear_iv: 
      expClearIv.setVisibility(View.GONE);
      expiryDateTv.setText("");
      break;
    case R.id.expiryDate_tv: 
    {
      int year;int month;int day;
      // Parsing expects exactly three numbers separated by '-', which this text only gets from
      // onDateSet below or loses when cleared to empty.
      String expiryDate = expiryDateTv.getText().toString();
      if (!StringUtils.isNullOrEmpty(expiryDate))
      {
        String[] parts = expiryDate.split("-");
        year = Integer.parseInt(parts[0]);
        month = Integer.parseInt(parts[1]) - 1;
        day = Integer.parseInt(parts[2]);
      }
      else
      {
        // 默认为一年后的今天
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR) + 1;
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
      }
      DatePickerDialog dialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
      {
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
        {
          DecimalFormat yearFormat = new DecimalFormat("0000");
          DecimalFormat twoDigitFormat = new DecimalFormat("00");
          expiryDateTv.setText(yearFormat.format(year) + "-" + twoDigitFormat.format(month + 1) + "-" + twoDigitFormat.format(dayOfMonth));
          expClearIv.setVisibility(View.VISIBLE);
        }
      }, year, month, day);
      dialog.setTitle(ViewHelper.getString(R.string.set_expiry_date));
      dialog.show();
      break;
    }
    case R.id.guider_tv: 
      // The current guider goes to the chooser as the preselected entry with single selection; the
      // result returns in onActivityResult under request code 41.
      Intent intent = new Intent(this, GuiderChooseActivity.class);
      intent.putExtra("singleGuider", guider);
      intent.putExtra("singleSelect", true);
      ActivityLauncher.startForResult41(this, intent);
      break;
    case R.id.ctg_tv: 
      // Passes the current selection and the loaded list, which is still null if the category
      // request has not answered; the choice comes back in onActivityResult with request code 44.
      ActivityLauncher.openCustomerCategory(this, sdkCustomerCategory, customerCategories);
    }
  }
  
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    // Only a confirmed choice replaces the category.
    if ((requestCode == 44) && (resultCode == RESULT_OK))
    {
      // The extra named category replaces the selection, and the label is redrawn.
      sdkCustomerCategory = ((SdkCustomerCategory)data.getSerializableExtra("category"));
      refreshCategoryText();
    }
    // For code 41 a result other than RESULT_OK keeps the current guider. A returned guider that
    // is null or has uid 0 becomes the placeholder again, so guider is not null after a confirmed
    // choice.
    if (requestCode == 41)
    {
      if (resultCode == RESULT_OK)
      {
        guider = ((SdkGuider)data.getSerializableExtra("singleGuider"));
        if ((guider == null) || (guider.getUid() == 0L))
        {
          guider = new SdkGuider(0L);
          guider.setName(getString(R.string.null_str));
          guider.setJobNumber(getString(R.string.null_str));
          guiderTv.setText(getString(R.string.null_str));
        }
        else
        {
          guiderTv.setText(guider.getName());
        }
      }
      return;
    }
  }
  
  /**
   * Posts the customer to the add endpoint with the default parameters, sending ignoreSamePhone as
   * 1 or 0. The tag, this activity's tag plus addCustomer, is registered with addHandlerTag so
   * onHttpRespond accepts the reply; the same tag ties the loading dialog to the LoadingEvent
   * posted later. With the permission checked here the dialog gets type 4 and three function
   * names, the last being NONE; otherwise it only shows the progress message.
   */
  private void addCustomer(SdkCustomer customer, boolean ignoreSamePhone)
  {
    String url = HttpConfig.buildUrl("auth/pad/customer/add/");
    Map params = new HashMap(HttpConfig.defaultParams);
    params.put("sdkCustomer", customer);
    params.put("ignoreSamePhone", Integer.valueOf(ignoreSamePhone ? 1 : 0));
    String myTag = tag + "addCustomer";
    ApiRequest request = new ApiRequest(url, params, null, myTag);
    RequestQueue.getRequestQueue().add(request);
    addHandlerTag(myTag);
    if (RamStatic.hasAuth(1376285462371437378L))
    {
      String[] funNames = new String[] { ViewHelper.getString(R.string.customer_go_back_main), ViewHelper.getString(R.string.customer_go_to_recharge), "NONE" };
      loadingDialog = LoadingDialog.newInstanceWithFunNames(myTag, ViewHelper.getString(R.string.customer_add_ing), 4, funNames);
    }
    else
    {
      loadingDialog = LoadingDialog.newInstanceWithMsg(myTag, ViewHelper.getString(R.string.customer_add_ing));
    }
    // loadingDialog is overwritten on each call; the failure branches of onHttpRespond dismiss
    // whichever dialog is current.
    loadingDialog.showFromActivity(activeInstance);
  }
  
  @Subscribe
  public void onHttpRespond(ApiRespondData respondData)
  {
    // Every ApiRespondData on the bus reaches this method, so replies whose tag was not registered
    // by this screen are dropped before anything else runs.
    String respondTag = respondData.getTag();
    if (!handlerTags.contains(respondTag)) {
      return;
    }
    // hideLoading is called for every accepted reply, whether it succeeded or not.
    hideLoading();
    if (respondData.isSuccess()) {
      if (respondTag.contains("addCustomer"))
      {
        // Success is not finished here: a LoadingEvent with status 1 and the request's tag goes to
        // the bus, with type 4 under the same permission check as addCustomer and 0 otherwise, and
        // the outcome comes back through onLoadingEvent.
        LoadingEvent event = new LoadingEvent();
        event.setTag(respondTag);
        event.setStatus(1);
        if (RamStatic.hasAuth(1376285462371437378L)) {
          event.setType(4);
        } else {
          event.setType(0);
        }
        event.setMsg(ViewHelper.getString(R.string.add_customer_success));
        BusProvider.getInstance().post(event);
      }
      else if (respondTag.contains("getCustomerCategories"))
      {
        // The server list gets a default category added. Then the default category uid of the
        // first stored management record picks the initial selection; with no record, a null uid
        // or no matching category, the selection stays as it was.
        customerCategories = CustomerUtils.withDefaultCategory((SdkCustomerCategory[])respondData.getResult());
        
        List managements = SyncCustomerManagementDao.getInstance().queryManagements(null, null);
        if (ListUtil.isNotEmpty(managements))
        {
          Long defaultCategoryUid = ((SyncCustomerManagement)managements.get(0)).getDefaultCategoryUidForClient();
          
          SdkCustomerCategory[] categories = customerCategories;int count = categories.length;
          for (int index = 0; index < count; index++)
          {
            SdkCustomerCategory category = categories[index];
            if ((defaultCategoryUid != null) && (category.getUid() == defaultCategoryUid.longValue()))
            {
              sdkCustomerCategory = category;
              refreshCategoryText();
              break;
            }
          }
        }
      }
    } else if (respondTag.contains("addCustomer")) {
      // A network-level error closes the dialog and warns, as a dialog while resumed and as a
      // short message otherwise.
      if (respondData.getVolleyError() != null)
      {
        loadingDialog.dismissAllowingStateLoss();
        if (resumed) {
          NetWarningDialog.newInstance().showFromActivity(this);
        } else {
          sendCode(R.string.net_error_warning);
        }
      }
      else if ((respondData.getErrorCode() != null) && (respondData.getErrorCode().intValue() == 2017))
      {
        // Error code 2017 closes the dialog. While resumed, the server message is shown with a
        // continue button whose result resends the stored sdkCustomer with ignoreSamePhone true;
        // cancelling leaves the form as it is. When not resumed only the message is shown, so no
        // resend is offered.
        loadingDialog.dismissAllowingStateLoss();
        if (resumed)
        {
          WarningDialog dialog = WarningDialog.newInstanceWithMessage(respondData.getAllErrorMessage());
          dialog.setOkText(getString(R.string.continue_add));
          dialog.setCallback(new BaseDialogFragment.DialogCallback()
          {
            @Override
            public void onCancelled() {}
            
            @Override
            public void onDismissed() {}
            
            @Override
            public void onResult(Intent intent)
            {
              addCustomer(sdkCustomer, true);
            }
          });
          dialog.showFromActivity(this);
        }
        else
        {
          sendMessage(respondData.getAllErrorMessage());
        }
      }
      else
      {
        // Any other failure is reported through the loading dialog as a LoadingEvent with status 2
        // and the server message.
        LoadingEvent event = new LoadingEvent();
        event.setTag(respondTag);
        event.setStatus(2);
        event.setType(0);
        event.setMsg(respondData.getAllErrorMessage());
        BusProvider.getInstance().post(event);
      }
    }
  }
  
  @Subscribe
  public void onLoadingEvent(LoadingEvent event)
  {
    // Acts only on events carrying this screen's addCustomer tag. A callback code of 1 or action
    // code 6 stores the new customer in the session and closes the screen. Action code 7 does the
    // same and also opens the customer detail screen.
    if ((event.getTag().equals(tag + "addCustomer")) && (event.getCallBackCode() == 1))
    {
      resetCustomerSession();
      finish();
    }
    
    if (event.getTag().equals(tag + "addCustomer")) {
      switch (event.getActionCode())
      {
      case 6: 
        resetCustomerSession();
        finish();
        break;
      case 7: 
        resetCustomerSession();
        
        Intent intent = new Intent(activeInstance, CustomerDetailActivityNew.class);
        // resetCustomerSession has just set loginMember to sdkCustomer, except in guider mode,
        // where that method returns early and the earlier value is passed.
        intent.putExtra("sdkCustomer", RamStatic.shared.sellingData.loginMember);
        intent.putExtra("target", 1);
        
        ActivityLauncher.startForResult28(this, intent);
        finish();
      }
    }
  }
  
  /**
   * In guider mode the selling session is left alone and no event is posted. Otherwise the
   * session's coupons, tag mappings, pets and shopping cards start as new empty lists, the new
   * customer becomes both loginMember and customer, and a CustomerEvent of type 15 is posted for
   * subscribers.
   */
  private void resetCustomerSession()
  {
    if (RamStatic.isGuiderMode()) {
      return;
    }

    RamStatic.shared.sellingData.customerCoupons = new ArrayList();
    
    RamStatic.shared.sellingData.loginMember = sdkCustomer;
    RamStatic.shared.sellingData.customerTagMappings = new ArrayList();
    RamStatic.shared.sellingData.customerPets = new ArrayList();
    RamStatic.shared.sellingData.sdkShoppingCards = new ArrayList();
    
    RamStatic.shared.sellingData.customer = sdkCustomer;
    
    CustomerEvent customerEvent = new CustomerEvent();
    customerEvent.setType(15);
    BusProvider.getInstance().post(customerEvent);
  }
  
  /**
   * Time of the last accepted card input, used to drop inputs that arrive less than 500 ms apart.
   */
  private long lastScanTime = 0L;
  
  @Subscribe
  public void onKeyboardEvent(InputEvent inputEvent)
  {
    // Input events are ignored while the screen is not in front, so a card read elsewhere does not
    // land in this form.
    if (!resumed) {
      return;
    }
    
    final String input = inputEvent.getData();
    int type = inputEvent.getType();
    if ((type == 1) || (type == 5) || (type == 0))
    {
      if (cardReaderPaused) {
        return;
      }
      if (System.currentTimeMillis() - lastScanTime < 500L) {
        return;
      }
      // The timestamp is updated before the null and empty checks, so even an empty input starts a
      // new 500 ms window; an input equal to the current card number leaves the field untouched.
      lastScanTime = System.currentTimeMillis();
      if (input != null)
      {
        if (input.equals("")) {
          return;
        }
        if (cardNumEt.getText().toString().equals(input)) {
          return;
        }
        // The text change is posted to the UI thread, and the cursor is moved to the end of the
        // new number.
        runOnUiThread(new Runnable()
        {
          public void run()
          {
            cardNumEt.setText(input);
            if (cardNumEt.length() > 0) {
              cardNumEt.setSelection(cardNumEt.length());
            }
          }
        });
      }
    }
  }
  
  protected void onResume()
  {
    super.onResume();
    // Foreground dispatch works only while the activity is resumed, so it is enabled here and
    // disabled in onPause under the same availability test.
    if (isNfcAvailable()) {
      nfcAdapter.enableForegroundDispatch(this, pendingIntent, intentFilters, techLists);
    }
  }
  
  protected void onPause()
  {
    super.onPause();
    if (isNfcAvailable()) {
      nfcAdapter.disableForegroundDispatch(this);
    }
  }
  @Override
  public void onNewIntent(Intent intent) {
    Logger.log("onNewIntent", "NFC onNewIntent!!!");
    super.onNewIntent(intent);
    // The first test reads the new intent's action, the second the action of the intent that
    // started the activity. With the company setting PDA the tag is read as a MifareClassic card
    // by its ID. Otherwise NfcCardHelper reads the data, and a non-empty result that differs from
    // the current card number is written to the field on the UI thread.
    if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(intent.getAction()) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(getIntent().getAction())) { // 如果是刷卡时
      Tag tag = (Tag)intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
      if ("PDA".equals(SettingsLoader.company)) {
        readMifareCard(tag, intent);
      } else {
        data = NfcCardHelper.readCardData(tag);
        if (!TextUtils.isEmpty(data)) {
          Logger.log("onNewIntent", "data=" + data);
          if (!cardNumEt.getText().toString().equals(data)) {
            runOnUiThread(new Runnable()
            {
              public void run()
              {
                cardNumEt.setText(data);
                if (cardNumEt.length() > 0) {
                  cardNumEt.setSelection(cardNumEt.length());
                }
              }
            });
          }
        }
      }
    }
  }
  
  /**
   * Looks for MifareClassic among the tag's technologies; on the first match it connects, builds
   * the card number from the ID bytes in the intent and returns. The finally block closes the
   * connection whether reading worked, failed or found nothing. Any exception is only printed,
   * leaving the field unchanged.
   */
  private void readMifareCard(Tag tag, Intent intent) {
    MifareClassic mfc = null;
    String[] techList = tag.getTechList();
    try {
      int length = techList.length;
      
      for (int index = 0; index < length; ++index) {
        String tech = techList[index];
        if (tech.indexOf("MifareClassic") >= 0) {
          mfc = MifareClassic.get(tag);
          // mifareClassic规范卡 
          mfc.connect();
          String id = ByteUtils.bytesToHex(intent.getByteArrayExtra("android.nfc.extra.ID"));
          // The hex ID is parsed as a long and cast to int, which keeps its low 32 bits before the
          // byte order is swapped.
          long cardNum = Long.parseLong(id, 16);
          int newNum = (int) cardNum;
          Logger.log("chl", "before === " + newNum);
          // 反转卡号的字节顺序
          int newLong = (newNum >> 24 & 0xff | newNum >> 8 & 0xff00 | newNum << 8 & 0xff0000 | newNum << 24 & 0xff000000);
          // The swapped int goes through toHexString and back, so a negative int is read as its
          // unsigned value; for example the ID 12345678 in hex becomes 0x78563412, which is
          // 2018915346 in decimal.
          data = String.valueOf(Long.parseLong(Integer.toHexString(newLong), 16));
          // Results shorter than ten digits get leading zeros, so a swapped value of 0x1234, which
          // is 4660, becomes 0000004660; data is not reassigned inside the loop, so the count
          // stays 10 minus the original length.
          if (data.length() < 10) {
            StringBuilder zeroStr = new StringBuilder();
            for (int i = 0; i < 10 - data.length(); i++) {
              zeroStr.append("0");
            }
            data = zeroStr.toString() + data;
          }


          if (!TextUtils.isEmpty(data)) {
            Logger.log("onNewIntent", "data=" + data);
            if (!cardNumEt.getText().toString().equals(data)) {
              runOnUiThread(new Runnable() {
                @Override
                public void run() {
                  cardNumEt.setText(data);
                  if (cardNumEt.length() > 0) {
                    cardNumEt.setSelection(cardNumEt.length());
                  }
                }
              });
            }
          }
          Logger.log("chl", "data === " + data);
          return;
        }
      }
      
      Logger.log("chl", "不支持MifareClassic");
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // 操作完毕后断开连接
      try {
        if (mfc != null) {
          mfc.close();
        }
      } catch (IOException closeError) {
        closeError.printStackTrace();
      }
      
    }
    
  }
  
  @Override
  protected boolean shouldInit() {
    // The category request goes out only while no list has been received, before deferring to the
    // base class's result.
    if (customerCategories == null) {
      requestCustomerCategories();
    }
    
    return super.shouldInit();
  }
  
  /**
   * Requests the category list and asks for the response to be parsed into SdkCustomerCategory[].
   * Its tag is registered so onHttpRespond handles the reply, and a loading message is shown.
   */
  private void requestCustomerCategories() {
    String url = HttpConfig.buildUrl("auth/customercategories/get/");
    HashMap params = new HashMap<>(HttpConfig.defaultParams);
    Class clazz = SdkCustomerCategory[].class;
    
    String myTag = tag + "getCustomerCategories";
    ApiRequest request = new ApiRequest<>(url, params, clazz, myTag);
    RequestQueue.getRequestQueue().add(request);
    addHandlerTag(myTag);
    showLoadingRes(R.string.get_customer_category);
  }
  
  private void refreshCategoryText() {
    if (sdkCustomerCategory != null) {
      // The label shows the category name and its formatted discount separated by a slash; with no
      // selection the previous text stays.
      ctgTv.setText(sdkCustomerCategory.getName() + "/" + NumberUtils.formatDefault(sdkCustomerCategory.getDiscount()));
    }
  }
}
