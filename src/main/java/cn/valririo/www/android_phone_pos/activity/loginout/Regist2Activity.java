/*
 * Second registration step: it collects the store name, email, industry, area and street address,
 * then fetches the area domain configuration for the account and posts the profile update. One
 * selector panel (selectorLl) serves two modes, tracked by selectorLevel. Mode 0 shows a single
 * industry list. Mode 1 shows three linked province, city and county lists, where picking a row
 * refills the next level and selects its first row. finish_btn copies the adapters' selections
 * into the index fields and the text views. ok_tv validates the form and starts the domain
 * request, whose success triggers updateUserInfo, and a successful update finishes the activity.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Area;
import cn.valririo.www.mo.AreaDomainConfig;
import cn.valririo.www.mo.City;
import cn.valririo.www.mo.County;
import cn.valririo.www.mo.Province;
import cn.valririo.www.util.CityDataLoader;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.vo.SdkVersion;

import com.andreabaccega.widget.FormEditText;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Regist2Activity extends BaseActivity {


    @Bind(R.id.store_name_et)
    FormEditText storeNameEt;
    @Bind(R.id.email_et)
    FormEditText emailEt;
    @Bind(R.id.industry_tv)
    TextView industryTv;
    @Bind(R.id.industry_ll)
    LinearLayout industryLl;
    @Bind(R.id.city_tv)
    TextView cityTv;
    @Bind(R.id.city_ll)
    LinearLayout cityLl;
    @Bind(R.id.address_et)
    FormEditText addressEt;
    @Bind(R.id.ok_tv)
    TextView okTv;
    @Bind(R.id.detail_ll)
    LinearLayout detailLl;
    @Bind(R.id.selector_title_tv)
    TextView selectorTitleTv;
    @Bind(R.id.finish_btn)
    Button finishBtn;
    @Bind(R.id.level_1_ls)
    ListView level1Ls;
    @Bind(R.id.dv1)
    View dv1;
    @Bind(R.id.level_2_ls)
    ListView level2Ls;
    @Bind(R.id.dv2)
    View dv2;
    @Bind(R.id.level_3_ls)
    ListView level3Ls;
    @Bind(R.id.selector_ll)
    LinearLayout selectorLl;


    /**
     * 0 means the panel is in industry mode and 1 means area mode. finish_btn and the two row
     * clicks read it to know which adapters to commit or whether to rebuild.
     */
    private int selectorLevel = 0;

    private String account;
    private String password;
    private String tel;
    private ArrayList<Province> provinces;
    private AreaAdapter provinceAdapter;
    private AreaAdapter cityAdapter;
    private AreaAdapter countyAdapter;
    private IndustryAdapter industryAdapter;
    private String[] industryNames;
    /**
     * These hold the committed choices and change only in finish_btn. Each show method uses them
     * to reselect the last confirmed rows when the panel reopens.
     */
    private int provinceIndex = 0;
    private int cityIndex = 0;
    private int countyIndex = 0;
    private int industryIndex = 0;
    /**
     * These hold the lists of the currently picked province and city. They are replaced on every
     * level 1 or level 2 click, and finish_btn indexes them with cityIndex and countyIndex.
     */
    private ArrayList<County> counties;
    private ArrayList<City> cities;

    /**
     * This suffix is added to this.tag for the domain request, and onHttpRespond recognises that
     * reply by checking whether its tag contains it.
     */
    private final String domainTag = "domain";
    /**
     * Counts down on each failed domain request. Starting from 5, failures one to four each resend
     * the request, and the fifth brings it to 0 and shows the dispatch error, so at most five
     * requests are made.
     */
    private int retryCount = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_regist_2);
        // The fields must be bound before the focus listeners below use them. registerBus is what
        // lets onHttpRespond receive responses.
        ButterKnife.bind(this);
        registerBus();

        account = getIntent().getStringExtra("account");
        password = getIntent().getStringExtra("password");
        tel = getIntent().getStringExtra("tel");

        /**
         * 当输入框获得焦点，且选择区域在显示则将其隐藏
         */
        View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("onFocusChange v = " + v + ", hasFocus = " + hasFocus);
                if (hasFocus) {
                    if (selectorLl.getVisibility() == View.VISIBLE) {
                        selectorLl.setVisibility(View.GONE);
                    }
                }
            }
        };

        // When any of the three text inputs gains focus, the selector panel is closed.
        storeNameEt.setOnFocusChangeListener(focusChangeListener);
        emailEt.setOnFocusChangeListener(focusChangeListener);
        addressEt.setOnFocusChangeListener(focusChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        Logger.debug("accountEt open");

        // The keyboard is opened for the store name field on every resume.
        KeyboardUtil.showKeyboard(storeNameEt);

    }

    @Override
    public void onDestroy() {
        KeyboardUtil.hideKeyboard(storeNameEt);

        super.onDestroy();
    }

    /**
     * Switches the panel into three-column area mode. It registers the level 1 listener again
     * because industry mode replaces it with its own. Province data comes from CityDataLoader only
     * the first time.
     */
    private void showProvinceSelector() {
        selectorTitleTv.setText(R.string.select_area);
        level2Ls.setVisibility(View.VISIBLE);
        level3Ls.setVisibility(View.VISIBLE);
        dv1.setVisibility(View.VISIBLE);
        dv2.setVisibility(View.VISIBLE);
        selectorLevel = 1;
        selectorLl.setVisibility(View.VISIBLE);

        if (provinces == null) {
            provinces = CityDataLoader.loadCities(this);
            Logger.debug("load provinces = " + provinces);
            provinceAdapter = new AreaAdapter(provinces);
        }

        Logger.debug("provinces.size = " + provinces.size());

        // Picking a province marks it, swaps in an adapter for its cities and clicks city 0. That
        // click in turn refills the counties and clicks county 0, so the lower levels always hold
        // a valid choice for the new province.
        level1Ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // setSelection scrolls the list so the picked row is in view.
                        level1Ls.setSelection(position);
                    }
                });

                provinceAdapter.setSelectedIndex(position);
                cities = provinces.get(position).getCities();
                Logger.debug("province = " + provinces.get(position).getAreaName());
                Logger.debug("cities = " + cities);
                for (City city : cities) {
                    Logger.debug("city = " + city.getAreaName());
                }
                cityAdapter = new AreaAdapter(cities);
                level2Ls.setAdapter(cityAdapter);
                level2Ls.performItemClick(null, 0, 0);
            }
        });

        // Same cascade one level down: a city click rebuilds the county list and selects its first
        // county.
        level2Ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        level2Ls.setSelection(position);
                    }
                });

                cityAdapter.setSelectedIndex(position);
                counties = cities.get(position).getCounties();
                Logger.debug("city = " + cities.get(position).getAreaName());
                Logger.debug("counties = " + counties);
                for (County county : counties) {
                    Logger.debug("county = " + county.getAreaName());
                }
                countyAdapter = new AreaAdapter(counties);
                level3Ls.setAdapter(countyAdapter);
                level3Ls.performItemClick(null, 0, 0);
            }
        });

        // The county level ends the cascade and only marks the row.
        level3Ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        level3Ls.setSelection(position);
                    }
                });

                countyAdapter.setSelectedIndex(position);
            }
        });

        // Restores the last committed choice in order. The province click rebuilds cities so that
        // cityIndex indexes the right list, then the city click rebuilds counties before
        // countyIndex is applied. Example: with indices 2, 1, 0 the cascade first selects city 0
        // and county 0 of province 2, then the later clicks override these with city 1 and county
        // 0.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
        /* 恢复以前选择的位置 */
                provinceAdapter = new AreaAdapter(provinces);
                level1Ls.setAdapter(provinceAdapter);
                level1Ls.performItemClick(null, provinceIndex, 0);
                level2Ls.performItemClick(null, cityIndex, 0);
                level3Ls.performItemClick(null, countyIndex, 0);
            }
        });
    }

    /**
     * Industry mode hides the second and third columns and their dividers, so only level1Ls shows.
     * It gets a fresh IndustryAdapter and a listener that only marks the row, and industryIndex
     * reselects the last committed industry.
     */
    private void showIndustrySelector() {
        selectorTitleTv.setText(R.string.select_industry);
        level2Ls.setVisibility(View.GONE);
        level3Ls.setVisibility(View.GONE);
        dv1.setVisibility(View.GONE);
        dv2.setVisibility(View.GONE);
        selectorLevel = 0;
        selectorLl.setVisibility(View.VISIBLE);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                industryAdapter = new IndustryAdapter();
                level1Ls.setAdapter(industryAdapter);
                level1Ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        industryAdapter.setSelectedIndex(position);
                    }
                });

                level1Ls.performItemClick(null, industryIndex, 0);
            }
        });
    }

    @OnClick({R.id.industry_ll, R.id.finish_btn, R.id.ok_tv, R.id.city_ll, R.id.close_ib})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.industry_ll:
                Logger.debug("Regist2Fragment industry_ll");
                // The panel is rebuilt only if it is hidden or showing the other mode, so tapping
                // the row again keeps a selection not yet confirmed with finish_btn.
                if (selectorLl.getVisibility() != View.VISIBLE || selectorLevel != 0) {
                    showIndustrySelector();
                }
                KeyboardUtil.hideKeyboard(storeNameEt);
                break;
            case R.id.city_ll:
                Logger.debug("Regist2Fragment city_ll");
                if (selectorLl.getVisibility() != View.VISIBLE || selectorLevel != 1) {
                    showProvinceSelector();
                }
                KeyboardUtil.hideKeyboard(storeNameEt);
                break;
            case R.id.finish_btn:
                // Commits whichever mode is showing. The selected row indices become the committed
                // indices, the names are written into the text views, and then the panel closes.
                if (selectorLevel == 0) {
                    industryIndex = industryAdapter.getSelectedIndex();
                    industryTv.setText(industryNames[industryIndex]);
                    selectorLl.setVisibility(View.GONE);
                } else if (selectorLevel == 1) {
                    provinceIndex = provinceAdapter.getSelectedIndex();

                    cityIndex = cityAdapter.getSelectedIndex();

                    countyIndex = countyAdapter.getSelectedIndex();

                    StringBuilder areaText = new StringBuilder(12);
                    String provinceName = provinces.get(provinceIndex).getAreaName();
                    // A province name containing 市 or equal to 其他 is left out, so for such a
                    // province the text is just the city name followed by the county name.
                    // Otherwise all three names are joined with no separator.
                    if (!provinceName.contains("市") && !provinceName.equals("其他")) {
                        areaText.append(provinceName);
                    }

                    areaText.append(cities.get(cityIndex).getAreaName());
                    areaText.append(counties.get(countyIndex).getAreaName());

                    cityTv.setText(areaText.toString());
                    selectorLl.setVisibility(View.GONE);
                }
                break;
            case R.id.ok_tv:
                // &= is used rather than && so that testValidity runs on every field and each
                // shows its own error. Example: with an invalid store name, ok is false and the
                // industry and area checks are skipped, but the address is still tested.
                boolean ok = true;
                ok &= storeNameEt.testValidity();
                ok &= emailEt.testValidity();
                if (ok) {
                    // When both text fields are valid, an empty industry or area stops here with a
                    // prompt and no request is sent.
                    if (industryTv.length() == 0) {
                        sendCode(R.string.select_industry_first);
                        break;
                    } else if (cityTv.length() == 0) {
                        sendCode(R.string.select_area_first);
                        break;
                    }
                }
                ok &= addressEt.testValidity();
                if (ok) {
                    requestDomainConfig(account);
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so the user cannot leave this step with it.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * 获取子域名 api
     */
    private void requestDomainConfig(String account) {
        // The account is trimmed and URL-encoded into the query string. The request is keyed by
        // this.tag plus domainTag, and registering that tag is what lets onHttpRespond accept the
        // reply.
        String url = HttpConfig.dispatchHost + "valririo-dispatch/dispatch/queryAreaDomainConfig.do?account=" + Uri.encode(account.trim());
        String tag = this.tag + domainTag;
        ApiRequest apiRequest = new ApiRequest<>(url, new HashMap<String, String>(0), AreaDomainConfig[].class, tag);
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag);
        showLoadingDefault();
    }

    /**
     * Sends the profile fields together with the account and tel from the intent. The params map
     * is serialized to JSON and signed with the password, and the signature goes with the request.
     * regionStr is sent as the address parameter.
     */
    private void updateUserInfo(String companyStr, String emailStr, String industryStr, String regionStr) {
        String url = HttpConfig.buildUrl("auth/user/update/info/");
        Map<String, String> params = new HashMap<>(4);
        params.put("account", account);
        params.put("tel", tel);
        params.put("company", companyStr);
        params.put("email", emailStr);
        params.put("industry", industryStr);
        params.put("address", regionStr);
        params.put("source", "android_pos_" + SettingsLoader.company);
        String sign = Encryptor.sign(JsonUtil.getInstance().toJson(params), password);
        String tag = this.tag + "updateUser";
        ApiRequest apiRequest = new ApiRequest<>(url, params, SdkVersion.class, tag, sign);
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag);
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respond) {
        String respondTag = respond.getTag();
        Logger.debug("onHttpRespond respondTag = " + respondTag);
        // Replies whose tag was not registered through addHandlerTag are dropped.
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        if (respondTag.contains(domainTag)) {
            if (respond.isSuccess()) {
                // The domain list is applied to HttpConfig and persisted before the profile update
                // is sent.
                AreaDomainConfig[] areaDomainConfig = (AreaDomainConfig[]) respond.getResult();
                List<AreaDomainConfig> areaDomainConfigList = Arrays.asList(areaDomainConfig);
                HttpConfig.setAreaDomainConfigs(areaDomainConfigList);

                SettingsStore.saveAreaDomainConfigs(areaDomainConfigList);

                // The address sent is the area text shown in cityTv followed directly by the typed
                // street address.
                updateUserInfo(storeNameEt.getText().toString(),
                        emailEt.getText().toString(),
                        industryTv.getText().toString(),
                        cityTv.getText().toString() + addressEt.getText().toString());
            } else {
                // The loading indicator is hidden before a retry, and requestDomainConfig shows it
                // again.
                hideLoading();
                retryCount--;
                if (retryCount > 0) {
                    requestDomainConfig(account);
                } else {
                    sendCode(R.string.get_dispatch_error);
                }
            }
        } else if (respondTag.contains("updateUser")) {
            hideLoading();
            if (respond.isSuccess()) {
                // RESULT_OK tells the caller that registration finished.
                setResult(RESULT_OK);
                finish();
            } else {
                sendMessage(respond.getAllErrorMessage());
            }
        }
    }

    /**
     * Adapter for one level of the area columns. selectedIndex of -1 means nothing is picked, and
     * the marked row is drawn activated.
     */
    class AreaAdapter extends BaseAdapter {
        private List<? extends Area> areas;
        private int selectedIndex = -1;
        private int itemHeight;

        public AreaAdapter(List<? extends Area> areas) {
            this.areas = areas;
            // Each row is a third of level1Ls's height as measured when the adapter is built, so
            // three rows fill a column.
            itemHeight = level1Ls.getMeasuredHeight() / 3;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            // Redraws the rows so the activated state moves to the new row.
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return areas.size();
        }

        @Override
        public Object getItem(int position) {
            return areas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are, and only new TextViews get the style and fixed
            // height. Every row then gets its name and activated state.
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(Regist2Activity.this);
                tv.setTextSize(16);
                tv.setSingleLine(true);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(ViewHelper.getColorStateList2(R.color.clickable_item_text_blue));
                tv.setBackgroundResource(R.drawable.clickable_item_bg);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                tv.setLayoutParams(lp);
            }
            tv.setText(areas.get(position).getAreaName());
            if (position == selectedIndex) {
                tv.setActivated(true);
            } else {
                tv.setActivated(false);
            }
            return tv;
        }
    }

    /**
     * Works like AreaAdapter but over industryNames, which the first instance loads from the
     * string array resource and later instances reuse.
     */
    class IndustryAdapter extends BaseAdapter {
        private int selectedIndex = -1;
        private int itemHeight;

        public IndustryAdapter() {
            if (industryNames == null) {
                industryNames = ViewHelper.getStringArray(R.array.industry_versions);
            }
            itemHeight = level1Ls.getMeasuredHeight() / 3;
        }

        public int getSelectedIndex() {
            return this.selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return industryNames.length;
        }

        @Override
        public Object getItem(int position) {
            return industryNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) convertView;
            if (tv == null) {
                tv = new TextView(Regist2Activity.this);
                tv.setTextSize(16);
                tv.setSingleLine(true);
                tv.setGravity(Gravity.CENTER);
                tv.setTextColor(ViewHelper.getColorStateList2(R.color.clickable_item_text_blue));
                tv.setBackgroundResource(R.drawable.clickable_item_bg);
                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
                tv.setLayoutParams(lp);
            }
            tv.setText(industryNames[position]);
            if (position == selectedIndex) {
                tv.setActivated(true);
            } else {
                tv.setActivated(false);
            }
            return tv;
        }
    }
}
