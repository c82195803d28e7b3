/*
 * Edits an existing customer's details and sends the changes to the server. onCreate reads the
 * customer passed in the intent. bindCustomer fills the form, locks card number, password and
 * credit, and splits the locally stored attribute definitions into fixed fields and custom fields,
 * which are shown as inflated rows. onClick opens the date pickers, clears dates, chooses a
 * category behind a permission check, and on save validates the form and posts a CustomerUpdate
 * request. The response comes back through the event bus in onHttpRespond, which posts a
 * LoadingEvent. onLoadingEvent then copies the form into the customer, returns it as the result
 * and closes the screen.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncUserCustomerAttribute;
import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.TextItemAdapter;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.UserCustomerAttributeDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.mo.CustomerUpdate;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerCategory;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 会员信息编辑
 */
public class CustomerEditActivity extends BaseActivity {

    /**
     * Fields marked with Bind are filled by ButterKnife.bind in onCreate and stay null before that
     * call. They must not be private, because the binder writes them directly.
     */
    @Bind(R.id.card_num_et)
    FormEditText cardNumEt;
    @Bind(R.id.ctg_tv)
    TextView ctgTv;
    @Bind(R.id.name_et)
    FormEditText nameEt;
    @Bind(R.id.tel_et)
    FormEditText telEt;
    @Bind(R.id.psw_et)
    FormEditText pswEt;
    @Bind(R.id.birthday_tv)
    TextView birthdayTv;
    @Bind(R.id.expiryDate_tv)
    TextView expiryDateTv;
    @Bind(R.id.addr_et)
    FormEditText addrEt;
    @Bind(R.id.remark_et)
    FormEditText remarkEt;
    @Bind(R.id.action_tv)
    TextView actionTv;
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.credit_sp)
    Spinner creditSp;
    @Bind(R.id.credit_down_iv)
    ImageView creditDownIv;
    @Bind(R.id.birthday_clear_iv)
    ImageView birthdayClearIv;
    @Bind(R.id.exp_clear_iv)
    ImageView expClearIv;
    @Bind(R.id.qq_et)
    FormEditText qqEt;
    @Bind(R.id.email_et)
    FormEditText emailEt;
    @Bind(R.id.psw_ll)
    LinearLayout pswLl;
    @Bind(R.id.card_num_ll)
    LinearLayout cardNumLl;
    @Bind(R.id.credit_ll)
    LinearLayout creditLl;
    /**
     * Holds the form rows. addAttributeViews appends the custom attribute rows here, and save
     * finds them again by tag.
     */
    @Bind(R.id.content_ll)
    LinearLayout content_ll;
    /**
     * Only the selected position is read. When sex is required, position 0 counts as no choice.
     */
    @Bind(R.id.sex_sp)
    Spinner sex_sp;
    @Bind(R.id.sex_iv)
    ImageView sex_iv;
    /**
     * These label fields get a leading "*" in bindCustomer when the matching fixed attribute is
     * marked required.
     */
    @Bind(R.id.sex_str_tv)
    TextView sex_str_tv;
    @Bind(R.id.birthday_str_tv)
    TextView birthday_str_tv;
    @Bind(R.id.qq_str_tv)
    TextView qq_str_tv;
    @Bind(R.id.email_str_tv)
    TextView email_str_tv;
    @Bind(R.id.addr_str_tv)
    TextView addr_str_tv;
    @Bind(R.id.remark_str_tv)
    TextView remark_str_tv;

    /**
     * The customer being edited, taken from the intent. After a successful save its fields are
     * overwritten from the form and it is sent back to the caller.
     */
    private SdkCustomer sdkCustomer;
    /**
     * 客户类别
     */
    private SdkCustomerCategory sdkCustomerCategory;

    /**
     * After bindCustomer this holds only attributes whose key contains "attribute", in sorted
     * order. Each one has an inflated row tagged with its key.
     */
    private ArrayList<SyncUserCustomerAttribute> dynamicAttributes;
    /**
     * Holds every other attribute from the local table. Only the keys sex, birthday, qq, email,
     * address and remark have a required check.
     */
    private ArrayList<SyncUserCustomerAttribute> fixedAttributes;
    /**
     * Built on save from the non-empty custom values. It is assigned only when custom attributes
     * exist, and it is stored on the customer after a successful save.
     */
    private HashMap<String, String> customerArchives;

    /**
     * Kept so that a transport failure in onHttpRespond can dismiss the dialog directly.
     */
    private LoadingDialog loadingDialog;

    /**
     * Labels for the credit spinner, loaded in onCreate. The field is static, so it holds whatever
     * the most recently created instance loaded.
     */
    public static String[] optionalValues;

    /**
     * ButterKnife.bind must follow setContentView, because its lookups run against the content
     * view. registerBus comes before any request is made, so the responses reach onHttpRespond.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_edit);
        ButterKnife.bind(this);
        registerBus();

        // This must be loaded before bindCustomer, which builds the credit spinner's adapter from
        // it.
        optionalValues = getResources().getStringArray(R.array.optional);

        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        // Without a customer there is nothing to edit, so the screen reports an error and closes.
        // The return keeps the rest of onCreate from using a null customer.
        if (sdkCustomer == null) {
            sendCode(R.string.customer_error);
            finish();
            return;
        }

        // The category is held on its own so the category picker can replace it without touching
        // sdkCustomer until a save succeeds.
        sdkCustomerCategory = sdkCustomer.getSdkCustomerCategory();

        bindCustomer(sdkCustomer);
        titleTv.setText(R.string.customer_edit);

        addrEt.setFilters(StringUtils.getInputFilters());
        remarkEt.setFilters(StringUtils.getInputFilters());
    }

    @Override
    public void onTitleLeftClick(View v) {
        KeyboardUtil.hideKeyboard(cardNumEt);

        super.onTitleLeftClick(v);
    }

    /**
     * Fills the form once, from onCreate, and builds the two attribute lists. Card number,
     * password and credit are shown but cannot be changed. The card number is still checked with
     * testValidity on save.
     */
    private void bindCustomer(SdkCustomer sdkCustomer) {
        //会员卡号
        cardNumEt.setText(sdkCustomer.getNumber());
        cardNumEt.setEnabled(false);

        //姓名
        nameEt.setText(sdkCustomer.getName());

        Logger.debug("setCustomerData 111");

        telEt.setText(sdkCustomer.getTel());

        Logger.debug("setCustomerData 333");

        showCategory(sdkCustomer.getSdkCustomerCategory());

        pswEt.setText(sdkCustomer.getPassword());
        pswEt.setFocusable(false);
        cardNumLl.setEnabled(false);
        pswLl.setEnabled(false);
        creditLl.setEnabled(false);
        creditSp.setClickable(false);
        creditSp.setEnabled(false);

        String birthday = sdkCustomer.getBirthday();
        // Text longer than 10 characters keeps only its first 10, so any time part is dropped. The
        // clear icon is shown only when some text is left.
        if (!StringUtils.isNullOrEmpty(birthday) && birthday.length() > 10) {
            birthday = birthday.substring(0, 10);
        }
        birthdayTv.setText(birthday);
        if (StringUtils.isNullOrEmpty(birthday)) {
            birthdayClearIv.setVisibility(View.GONE);
        } else {
            birthdayClearIv.setVisibility(View.VISIBLE);
        }

        String expiryDate = sdkCustomer.getExpiryDate();
        if (!StringUtils.isNullOrEmpty(expiryDate) && expiryDate.length() > 10) {
            expiryDate = expiryDate.substring(0, 10);
        }
        expiryDateTv.setText(expiryDate);
        if (StringUtils.isNullOrEmpty(expiryDate)) {
            expClearIv.setVisibility(View.GONE);
        } else {
            expClearIv.setVisibility(View.VISIBLE);
        }

        emailEt.setText(sdkCustomer.getEmail());

        addrEt.setText(sdkCustomer.getAddress());

        remarkEt.setText(sdkCustomer.getRemarks());

        Logger.debug("setCustomerData 666");

        TextItemAdapter adapter = new TextItemAdapter(optionalValues);
        // The adapter is disabled and the spinner is made non-clickable, so credit is
        // display-only. A credit of 1 selects the second label, and any other value selects the
        // first.
        adapter.setDisabled(true);
        creditSp.setAdapter(adapter);
        if (sdkCustomer.getCredit() == 1) {
            creditSp.setSelection(1);
        } else {
            creditSp.setSelection(0);
        }

        Logger.debug("setCustomerData 777");

        qqEt.setText(sdkCustomer.getQq());

        // Both arguments are null, so every attribute definition is read. The result is then split
        // in place.
        dynamicAttributes = UserCustomerAttributeDao.getInstance().queryCustomerAttributes(null, null);
        fixedAttributes = new ArrayList<>(6);
        for (SyncUserCustomerAttribute attr : dynamicAttributes) {
            String key = attr.getAttributeKey();
            // A key that contains "attribute" is a custom field, and every other key is fixed. For
            // example, "attribute3" stays custom while "email" moves to fixedAttributes.
            if (!(key.contains("attribute"))) {
                fixedAttributes.add(attr);
            }
        }

        // removeAll leaves only the custom entries in dynamicAttributes.
        dynamicAttributes.removeAll(fixedAttributes);

        // 按键长再按字典序排列自定义属性
        Collections.sort(dynamicAttributes, new Comparator<SyncUserCustomerAttribute>() {
            @Override
            public int compare(SyncUserCustomerAttribute syncUserCustomerAttribute, SyncUserCustomerAttribute syncUserCustomerAttribute1) {
                String key1 = syncUserCustomerAttribute.getAttributeKey();
                String key2 = syncUserCustomerAttribute1.getAttributeKey();
                if (key1.length() != key2.length()) {
                    return key1.length() - key2.length();
                } else {
                    return key1.compareTo(key2);
                }
            }
        });

        // Rows are inflated only when custom attributes exist. Save makes the same check before
        // looking the rows up.
        if (ListUtil.isNotEmpty(dynamicAttributes)) {
            addAttributeViews();
        }

        // For a required fixed attribute this loop only marks its label. The actual check happens
        // on save, and keys outside the six cases are ignored.
        for (SyncUserCustomerAttribute dynamic : fixedAttributes) {
            boolean isRequired = dynamic.getIsRequire() == 1;

            if (isRequired) {
                String attributeName = dynamic.getAttributeKey();

                switch (attributeName) {
                    case "sex":
                        sex_str_tv.setText("*" + sex_str_tv.getText().toString());
                        break;
                    case "birthday":
                        birthday_str_tv.setText("*" + birthday_str_tv.getText().toString());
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
     * Shows the name and the formatted discount separated by "/". A null category leaves the
     * previous text unchanged.
     */
    private void showCategory(SdkCustomerCategory ctg) {
        if (ctg != null) {
            ctgTv.setText(ctg.getName() + "/" + NumberUtils.formatDefault(ctg.getDiscount()));
        }
    }

    /**
     * Inflates one row per custom attribute, in sorted order, and appends it to content_ll.
     * Required attributes use the force-input layout and get a "*" before the label. Values
     * already stored in the customer's archives fill in the rows.
     */
    private void addAttributeViews() {
        HashMap<String, String> archives = sdkCustomer.getCustomerArchives();

        LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (SyncUserCustomerAttribute dynamic : dynamicAttributes) {
            View v;
            boolean isRequired = dynamic.getIsRequire() == 1;

            if (isRequired) {
                v = inflate.inflate(R.layout.ll_customer_attribute_force_input, content_ll, false);
            } else {
                v = inflate.inflate(R.layout.ll_customer_attribute, content_ll, false);
            }

            String attrKey = dynamic.getAttributeKey();
            // The tag is the only link between a row and its attribute. findViewWithTag returns
            // the first match, so two attributes with the same key would resolve to the same row.
            v.setTag(attrKey);
            TextView headerTv = v.findViewById(R.id.header_tv);
            FormEditText infoEt = v.findViewById(R.id.info_et);

            // The attribute's value holds the text shown as the row's label.
            String attrHeader = dynamic.getAttributeValue();
            if (isRequired) {
                headerTv.setText("*" + attrHeader);
            } else {
                headerTv.setText(attrHeader);
            }
            if (archives != null && archives.size() > 0) {
                String value = archives.get(attrKey);
                if (StringUtils.isNotEmpty(value)) {
                    infoEt.setText(value);
                    // Puts the cursor after the text that was filled in.
                    infoEt.setSelection(value.length());
                }
            }

            // The row was inflated against content_ll without being attached, so its layout params
            // resolve correctly. It is then added here with full width and a fixed height.
            content_ll.addView(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewHelper.getDimen(R.dimen.customer_add_ll_height));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 44 with RESULT_OK is handled. The new category replaces the held one
        // and its label, while sdkCustomer keeps the old category until a save succeeds.
        if (requestCode == 44 && resultCode == RESULT_OK) {
            SdkCustomerCategory sdkCustomerCategory = (SdkCustomerCategory) data.getSerializableExtra("category");
            this.sdkCustomerCategory = sdkCustomerCategory;
            showCategory(sdkCustomerCategory);
        }
    }

    /**
     * One handler serves all six clickable views and chooses the action by view id.
     */
    @OnClick({R.id.birthday_tv, R.id.ctg_tv, R.id.action_tv, R.id.birthday_clear_iv, R.id.expiryDate_tv, R.id.exp_clear_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birthday_tv: {
                // When the birthday is empty, the picker opens on the first day of the first month
                // of 1990. The month is zero-based here.
                int year = 1990;
                int month = 0;
                int day = 1;

                String birthday = birthdayTv.getText().toString();
                if (!StringUtils.isNullOrEmpty(birthday)) {
                    // For example, parts "05" and "12 08:00" after the year give month 5 - 1 = 4,
                    // because the picker counts months from 0. The day is taken from the first two
                    // characters, 12.
                    String[] date = birthday.split("-");

                    year = Integer.parseInt(date[0]);
                    month = Integer.parseInt(date[1]) - 1;
                    String dayStr = date[2];
                    if (dayStr != null && dayStr.length() > 2) {
                        day = Integer.parseInt(dayStr.substring(0, 2));
                    } else {
                        day = Integer.parseInt(dayStr);
                    }
                }

                DatePickerDialog dpd = new DatePickerDialog(CustomerEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

                        DecimalFormat yearNf = new DecimalFormat("0000");
                        DecimalFormat monthNf = new DecimalFormat("00");
                        // The picker's month is zero-based, so one is added. DecimalFormat pads
                        // month index 2 and day 5 to "03" and "05" and the year to four digits,
                        // and the clear icon is shown again.
                        birthdayTv.setText(yearNf.format(year) + "-" + monthNf.format(month + 1) + "-" + monthNf.format(dayOfMonth));
                        birthdayClearIv.setVisibility(View.VISIBLE);
                    }
                }, year, month, day);

                dpd.setTitle(ViewHelper.getString(R.string.set_birthday));
                dpd.show();
            }
            break;
            case R.id.expiryDate_tv: {
                int year;
                int month;
                int day;

                String expiryDate = expiryDateTv.getText().toString();
                if (!StringUtils.isNullOrEmpty(expiryDate)) {
                    String[] date = expiryDate.split("-");

                    year = Integer.parseInt(date[0]);
                    month = Integer.parseInt(date[1]) - 1;
                    // Unlike the birthday, the day part here is parsed whole, so any text after
                    // the day would fail to parse.
                    day = Integer.parseInt(date[2]);
                } else {
                    // An empty expiry date opens the picker on today's month and day, one year
                    // ahead.
                    Calendar calendar = Calendar.getInstance();
                    year = calendar.get(Calendar.YEAR) + 1;
                    month = calendar.get(Calendar.MONTH);
                    day = calendar.get(Calendar.DATE);
                }

                DatePickerDialog expdpd = new DatePickerDialog(CustomerEditActivity.this, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                        DecimalFormat nf = new DecimalFormat("0000");
                        DecimalFormat monthNf = new DecimalFormat("00");
                        expiryDateTv.setText(nf.format(year) + "-" + monthNf.format(month + 1) + "-" + monthNf.format(dayOfMonth));
                        expClearIv.setVisibility(View.VISIBLE);
                    }
                }, year, month, day);

                expdpd.setTitle(ViewHelper.getString(R.string.set_expiry_date));
                expdpd.show();
            }
            break;
            case R.id.birthday_clear_iv: {
                // The empty text is sent on save as an empty birthday.
                birthdayTv.setText("");
                birthdayClearIv.setVisibility(View.GONE);
            }
            break;
            case R.id.exp_clear_iv: {
                expiryDateTv.setText("");
                expClearIv.setVisibility(View.GONE);
            }
            break;
            case R.id.ctg_tv: {
                // Without this permission, AuthDialog asks for authorization first. On success the
                // category picker opens, and cancelling does nothing. The return stops the direct
                // open below from running as well.
                if (!RamStatic.hasAuth(1565232655475777109L)) {
                    AuthDialog authDialog = AuthDialog.newInstance(-1L);
                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier cashier) {
                            ActivityLauncher.openCustomerCategory(CustomerEditActivity.this, sdkCustomerCategory, null);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });

                    authDialog.showFromActivity(CustomerEditActivity.this);
                    return;
                }

                // Passes in the current category. The chosen one comes back through
                // onActivityResult.
                ActivityLauncher.openCustomerCategory(CustomerEditActivity.this, sdkCustomerCategory, null);
            }
            break;
            case R.id.action_tv: {
                KeyboardUtil.hideKeyboard(nameEt);

                // When offline, a warning is shown and nothing is validated or sent.
                if (!NetworkUtil.isNetworkAvailable()) {
                    NetWarningDialog.newInstance().showFromActivity(this);
                    return;
                }

                // The &= operator on booleans always evaluates its right side. Every field
                // therefore runs testValidity and shows its own error, even after an earlier one
                // has failed.
                boolean checkResult = true;

                checkResult &= cardNumEt.testValidity();
                Logger.debug("checkResult = " + checkResult);
                checkResult &= nameEt.testValidity();
                Logger.debug("checkResult = " + checkResult);
                checkResult &= telEt.testValidity();
                Logger.debug("checkResult = " + checkResult);

                // Address and remark are checked against their rules only when they hold text. An
                // empty value that is required is caught in the loop below.
                if (addrEt.length() > 0) {
                    checkResult &= addrEt.testValidity();
                    Logger.debug("checkResult = " + checkResult);
                }
                if (remarkEt.length() > 0) {
                    checkResult &= remarkEt.testValidity();
                    Logger.debug("checkResult = " + checkResult);
                }
                String requiredMsg = getResources().getString(R.string.have_to_input);

                // Each required fixed field that is empty sets the result to false and gets the
                // "have to input" error. For sex, position 0 instead shows a message.
                for (SyncUserCustomerAttribute dynamic : fixedAttributes) {
                    boolean isRequired = dynamic.getIsRequire() == 1;

                    if (isRequired) {
                        String attributeName = dynamic.getAttributeKey();

                        switch (attributeName) {
                            case "sex":
                                if (sex_sp.getSelectedItemPosition() == 0) {
                                    checkResult = false;
                                    sendCode(R.string.have_to_select_sex);
                                }
                                break;
                            case "birthday":
                                if (birthdayTv.length() == 0) {
                                    checkResult = false;
                                    birthdayTv.setError(requiredMsg);
                                }
                                break;
                            case "qq":
                                if (qqEt.length() == 0) {
                                    checkResult = false;
                                    qqEt.setError(requiredMsg);
                                }
                                break;
                            case "email":
                                if (emailEt.length() == 0) {
                                    checkResult = false;
                                    emailEt.setError(requiredMsg);
                                }
                                break;
                            case "address":
                                if (addrEt.length() == 0) {
                                    checkResult = false;
                                    addrEt.setError(requiredMsg);
                                }
                                break;
                            case "remark":
                                if (remarkEt.length() == 0) {
                                    checkResult = false;
                                    remarkEt.setError(requiredMsg);
                                }
                                break;
                        }

                    }

                }

                // Each custom row is found by its key tag, and the row's own field checks its
                // value.
                if (ListUtil.isNotEmpty(dynamicAttributes)) {
                    for (SyncUserCustomerAttribute dynamic : dynamicAttributes) {
                        String key = dynamic.getAttributeKey();
                        View dynamicLl = content_ll.findViewWithTag(key);
                        FormEditText infoEt = dynamicLl.findViewById(R.id.info_et);
                        checkResult &= infoEt.testValidity();
                    }
                }

                // Nothing is sent if any check failed, and the error marks stay on screen.
                if (checkResult) {
                    CustomerUpdate customerUpdate = new CustomerUpdate();
                    customerUpdate.setCustomerUid(sdkCustomer.getUid());
                    customerUpdate.setName(nameEt.getText().toString());
                    customerUpdate.setTel(telEt.getText().toString());
                    if (sdkCustomerCategory != null) {
                        customerUpdate.setCustomerCategoryUid(sdkCustomerCategory.getUid());
                    } else {
                        // When no category is held, 0 is sent as the category uid.
                        customerUpdate.setCustomerCategoryUid(0L);
                    }
                    customerUpdate.setBirthday(birthdayTv.getText().toString());
                    customerUpdate.setExpiryDate(expiryDateTv.getText().toString());
                    customerUpdate.setQq(qqEt.getText().toString());
                    customerUpdate.setEmail(emailEt.getText().toString());
                    customerUpdate.setAddress(addrEt.getText().toString());
                    customerUpdate.setRemarks(remarkEt.getText().toString());

                    // Only non-empty custom values go into the map, so a field left blank is left
                    // out rather than sent as empty.
                    if (ListUtil.isNotEmpty(dynamicAttributes)) {
                        customerArchives = new HashMap<>(30);
                        for (SyncUserCustomerAttribute dynamic : dynamicAttributes) {
                            String key = dynamic.getAttributeKey();
                            View dynamicLl = content_ll.findViewWithTag(key);
                            FormEditText infoEt = dynamicLl.findViewById(R.id.info_et);

                            String val = infoEt.getText().toString();
                            if (StringUtils.isNotEmpty(val)) {
                                customerArchives.put(key, val);
                            }
                        }

                        customerUpdate.setCustomerArchives(customerArchives);
                    }

                    submitCustomerUpdate(customerUpdate);
                }
            }
            break;
        }
    }

    /**
     * Posts the update and shows a loading dialog under the same tag. addHandlerTag registers that
     * tag so onHttpRespond accepts the response, which means the request tag and loadingTag2 must
     * stay identical strings.
     */
    private void submitCustomerUpdate(CustomerUpdate customerUpdate) {
        String urlUpdate = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/updateCustomer");
        // The request starts from a copy of HttpConfig.defaultParams. Customer fields are added
        // afterwards, so they override any entry with the same key.
        Map params2 = new HashMap<>(HttpConfig.defaultParams);
        params2.putAll(KeyboardUtil.objectToMap(customerUpdate));
        ApiRequest request = new ApiRequest(urlUpdate, params2, null, tag + "customer-update");
        RequestQueue.getRequestQueue().add(request);

        String loadingTag2 = tag + "customer-update";
        addHandlerTag(loadingTag2);
        loadingDialog = LoadingDialog.newInstanceWithMsg(loadingTag2, ViewHelper.getString(R.string.customer_edit));
        loadingDialog.showFromActivity(CustomerEditActivity.this);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        if (!handlerTags.contains(tag)) {
            return;
        }

        hideLoading();

        if (respondData.isSuccess()) {
            if (tag.contains("customer-update")) {
                LoadingEvent event = new LoadingEvent();
                event.setTag(tag);
                event.setStatus(1);
                event.setType(0);
                event.setMsg(ViewHelper.getString(R.string.customer_edit_ok));
                BusProvider.getInstance().post(event);
            }
        } else {
            if (tag.contains("customer-update")) {
                if (respondData.getVolleyError() != null) {
                    loadingDialog.dismissAllowingStateLoss();

                    // When the activity is not resumed, a message is sent instead of the warning
                    // dialog.
                    if (resumed) {
                        NetWarningDialog.newInstance().showFromActivity(CustomerEditActivity.this);
                    } else {
                        sendCode(R.string.net_error_warning);
                    }
                } else {
                    LoadingEvent event = new LoadingEvent();
                    event.setTag(tag);
                    event.setStatus(2);
                    event.setType(0);
                    event.setMsg(respondData.getAllErrorMessage());
                    BusProvider.getInstance().post(event);
                }
            } else {
                // Any other registered tag simply shows the error text.
                sendMessage(respondData.getAllErrorMessage());
            }
        }
    }


    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        String tag = event.getTag();

        if (tag.equals(this.tag + "customer-update")) {
            int code = event.getCallBackCode();
            if (code == 1) {
                Intent data = new Intent();

                sdkCustomer.setName(nameEt.getText().toString());
                sdkCustomer.setTel(telEt.getText().toString());
                sdkCustomer.setSdkCustomerCategory(sdkCustomerCategory);
                sdkCustomer.setBirthday(birthdayTv.getText().toString());
                sdkCustomer.setExpiryDate(expiryDateTv.getText().toString());
                sdkCustomer.setQq(qqEt.getText().toString());
                sdkCustomer.setEmail(emailEt.getText().toString());
                sdkCustomer.setAddress(addrEt.getText().toString());
                sdkCustomer.setRemarks(remarkEt.getText().toString());
                // customerArchives is assigned only on a save where custom attributes existed.
                // Otherwise it is still null when it is stored here.
                sdkCustomer.setCustomerArchives(customerArchives);
                data.putExtra("sdkCustomer", sdkCustomer);

                setResult(RESULT_OK, data);

                finish();
            }
        }
    }
}
