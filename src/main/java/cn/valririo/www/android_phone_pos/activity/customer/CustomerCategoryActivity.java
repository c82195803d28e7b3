/*
 * Lets the user pick one customer category, returning it as the "category" extra with RESULT_OK,
 * or RESULT_CANCELED through the close button. Categories come from the launching intent or, when
 * that is absent, from an HTTP request whose response arrives on the event bus in onHttpRespond.
 * filterCategories rebuilds filteredCategories from categories for the current keyword and
 * installs a fresh adapter. The adapter rows and the item click both index into
 * filteredCategories, so that list is what the screen shows. The search row appears only when
 * there are more than searchThreshold categories.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.vo.SdkCustomerCategory;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class CustomerCategoryActivity extends BaseSlideActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.item_ls)
    ListView itemLs;

    /**
     * The search row appears only above this count: with exactly 10 categories it stays hidden,
     * and with 11 it shows.
     */
    private static int searchThreshold = 10;

    /**
     * Rows currently on screen, in display order; list positions index straight into this list.
     */
    private List<SdkCustomerCategory> filteredCategories = new ArrayList<>();
    /**
     * Full unfiltered set that every filter pass reads from. It is null until the intent extra or
     * the request response provides it.
     */
    private SdkCustomerCategory[] categories;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_select);
        ButterKnife.bind(this);
        registerBus();

        titleTv.setText(R.string.category);

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit refilters from the full set, so deleting characters widens the result
                // again.
                String keyword = s.toString();
                filterCategories(keyword);
            }
        });

        itemLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps directly into filteredCategories because the adapter shows
                // that list in the same order.
                SdkCustomerCategory customerCategory = filteredCategories.get(position);
                Intent intent = new Intent();
                intent.putExtra("category", customerCategory);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    @OnClick(R.id.close_ib)
    public void onClick() {
        // Closing returns no data, so the caller gets no category.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected boolean shouldInit() {
        // Categories handed in by the caller skip the network request. The extra is cast to an
        // array, so the caller must put a SdkCustomerCategory[] under this key.
        categories = (SdkCustomerCategory[]) getIntent().getSerializableExtra("customerCategories");

        if (categories == null) {
            loadCategories();
        } else {
            filterCategories(null);
        }

        return super.shouldInit();
    }

    private void loadCategories() {
        String url = HttpConfig.buildUrl("auth/customercategories/get/");
        // The default parameters are copied into a new map, so the request gets its own map
        // instead of the shared HttpConfig.defaultParams.
        HashMap headers = new HashMap<>(HttpConfig.defaultParams);
        // The suffix lets onHttpRespond tell this request apart, and addHandlerTag registers the
        // full tag so the response is accepted.
        String tag = this.tag + "getCustomerCategories";

        ApiRequest apiRequest = new ApiRequest<>(url, headers, SdkCustomerCategory[].class, tag);
        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(tag);

        showLoadingRes(R.string.get_customer_category);
    }

    private void filterCategories(String keyword) {
        // With 11 or more categories the search row and dv are made visible; with null or 10 or
        // fewer categories they are hidden.
        if (categories != null && categories.length > searchThreshold) {
            searchLl.setVisibility(View.VISIBLE);
            dv.setVisibility(View.VISIBLE);
        } else {
            searchLl.setVisibility(View.GONE);
            dv.setVisibility(View.GONE);
        }

        filteredCategories.clear();
        // A null or empty keyword shows every category. Otherwise a category matches when the
        // keyword occurs in its name or in its discount's text; for example, keyword "9" matches a
        // discount whose text is "90".
        if (TextUtils.isEmpty(keyword)) {
            filteredCategories.addAll(Arrays.asList(categories));
        } else {
            for (SdkCustomerCategory category : categories) {
                if (category.getName().contains(keyword) || category.getDiscount().toString().contains(keyword)) {
                    filteredCategories.add(category);
                }
            }
        }

        // A new adapter is set on each pass rather than notifying the existing one.
        itemLs.setAdapter(new CategoryAdapter());
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // Only responses whose tag this activity registered are handled; other events on the bus
        // are ignored.
        if (handlerTags.contains(tag)) {
            hideLoading();

            if (respondData.isSuccess()) {
                if (tag.contains("getCustomerCategories")) {
                    SdkCustomerCategory[] cgs = (SdkCustomerCategory[]) respondData.getResult();
                    // The returned array passes through CustomerUtils.withDefaultCategory before
                    // it becomes the full set and is shown unfiltered.
                    categories = CustomerUtils.withDefaultCategory(cgs);
                    filterCategories(null);
                }
            } else {
                if (respondData.getVolleyError() == null) { // 服务器异常
                    // With no Volley error, the error message text is shown and the screen exits
                    // at once.
                    sendMessage(respondData.getAllErrorMessage());
                    doExit();
                } else {
                    // Network failures show the warning dialog only while the activity is resumed.
                    // However that dialog is cancelled, answered or dismissed, it exits the
                    // activity. When not resumed, the loading indicator has been hidden and
                    // nothing else happens.
                    if (resumed) {
                        NetWarningDialog dialog = NetWarningDialog.newInstance();
                        dialog.setCallback(new BaseDialogFragment.DialogCallback() {

                            @Override
                            public void onCancelled() {
                                doExit();
                            }

                            @Override
                            public void onResult(Intent intent) {
                                doExit();
                            }

                            @Override
                            public void onDismissed() {
                                doExit();
                            }
                        });
                        dialog.showFromActivity(CustomerCategoryActivity.this);
                    }
                }
            }
        }
    }

    /**
     * Shows filteredCategories, reading it on every call, so its contents drive the row count and
     * the row text.
     */
    class CategoryAdapter extends BaseAdapter {
        LayoutInflater inflater;

        CategoryAdapter() {
            inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return filteredCategories.size();
        }

        @Override
        public Object getItem(int position) {
            return filteredCategories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_single_arrow, parent, false);
            }

            // The holder is kept in the row's tag, so recycled rows reuse it; a new holder binds
            // its views from the row.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }

            // A fresh holder starts at -1 and so always binds, while a recycled row already
            // showing this position skips rebinding.
            if (holder.position != position) {
                holder.bindPosition(position);
            }

            convertView.setTag(holder);
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.root_ll)
            LinearLayout rootLl;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.select_arrow)
            ImageView selectArrow;

            int position = -1;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int position) {
                // Row text is the name, a slash, then the discount, for example "VIP/90".
                nameTv.setText(filteredCategories.get(position).getName() + "/" + filteredCategories.get(position).getDiscount());
                this.position = position;
            }
        }
    }
}
