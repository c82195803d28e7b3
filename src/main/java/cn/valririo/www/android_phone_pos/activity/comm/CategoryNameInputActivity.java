/*
 * Builds up a list of category names in memory, shows them with a remove icon per row, and posts
 * them all to the batch-add category endpoint. Each name is sent with the parent uid taken from
 * the launching intent. Names enter categoryNames through the add row, CateAdapter reads that same
 * list for display and removal, and the submit button turns it into request maps. A successful
 * response triggers a delayed handler message that ends the screen.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.NumberUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * Collects new category names under one parent and submits them in one batch request. Finishes
 * with RESULT_OK after success and with RESULT_CANCELED on back or title-left.
 */
public class CategoryNameInputActivity extends BaseSlideActivity {

    @Bind({R.id.add_ll})
    LinearLayout addLl;
    private CateAdapter cateAdapter;

    @Bind({R.id.ctg_ls})
    ListView ctgLs;

    @Bind({R.id.input_et})
    EditText inputEt;

    @Bind({R.id.left_iv})
    ImageView leftIv;

    @Bind({R.id.ll_loading})
    LinearLayout llLoading;
    /**
     * Parent category uid sent with every name in the batch; it is read once in onCreate.
     */
    private Long parentUid;

    @Bind({R.id.right_tv})
    TextView rightTv;

    @Bind({R.id.title_bar})
    LinearLayout titleBar;

    @Bind({R.id.title_tv})
    AutofitTextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_name_input);
        ButterKnife.bind(this);
        // Without a parentUid extra the value is 0, which is then sent as each category's parent.
        this.parentUid = Long.valueOf(getIntent().getLongExtra("parentUid", 0L));
        this.inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Handles the add row and the submit text. The add case ends in return on every path, so it
     * never falls through to submit.
     */
    @OnClick({R.id.add_ll, R.id.right_tv})
    public void onClick(View view) {
        String msg;
        switch (view.getId()) {
            case R.id.add_ll:
                // An empty field only shows the hys_add_category_input message. Otherwise the text
                // is taken as typed, without trimming.
                if (this.inputEt.getText().toString() == null || this.inputEt.getText().toString().length() <= 0) {
                    sendMessage(getString(R.string.hys_add_category_input));
                    return;
                }
                String name = this.inputEt.getText().toString();
                // Duplicates are checked by exact string equality, so "Tea" is refused after
                // "Tea", but "tea" is accepted.
                if (this.categoryNames.contains(name)) {
                    sendMessage(getString(R.string.ctg_name_exist));
                    return;
                } else {
                    this.categoryNames.add(this.inputEt.getText().toString());
                    // A fresh adapter is set after each add, and it reads categoryNames directly,
                    // so the list shows the current names.
                    this.cateAdapter = new CateAdapter();
                    this.ctgLs.setAdapter(this.cateAdapter);
                    this.inputEt.setText("");
                    return;
                }
            case R.id.right_tv:
                // Submitting with no names shows hys_add_category_pls and sends nothing.
                if (this.categoryNames != null && this.categoryNames.size() > 0) {
                    // The loading view stays shown until a response arrives.
                    this.llLoading.setVisibility(View.VISIBLE);
                    String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "/pos/v1/product/batchAddCategory");
                    // The shared base parameters are copied so the keys added for this request do
                    // not end up in HttpConfig.defaultParams.
                    Map params = new HashMap(HttpConfig.defaultParams);
                    // Each name becomes one map from buildCategoryMaps, and all the maps are sent
                    // together under productCategorys.
                    params.put("productCategorys", buildCategoryMaps(this.categoryNames));
                    // loginAccount is dereferenced here, so a logged-in account must be set in
                    // RamStatic before submitting.
                    params.put("account", RamStatic.loginAccount.getAccount());
                    ApiClient.post(url, this, params, null, null, new ApiCallback() {
                        @Override
                        public void success(ApiRespondData data) {
                            Logger.info("success...state.." + data.getStatus() + "...errormessage="
                                    + data.getAllErrorMessage() + "...message=" + data.getMessage());
                            // the server may answer successfully with an "error" status
                            if ("error".equalsIgnoreCase(data.getStatus())) {
                                CategoryNameInputActivity.this.sendMessage(data.getAllErrorMessage());
                                CategoryNameInputActivity.this.llLoading.setVisibility(View.GONE);
                                return;
                            }
                            // The screen closes one second later through the handler, and the
                            // loading view stays visible during that delay. The handler does not
                            // read the message code 111.
                            CategoryNameInputActivity.this.handler.sendEmptyMessageDelayed(111, 1000L);
                        }

                        @Override
                        public void error(ApiRespondData data) {
                            Logger.info("error...state.." + data.getStatus() + "...RequestJsonStr..."
                                    + data.getRequestJsonStr());
                            // On a failed request only the loading view is hidden. The names stay
                            // in the list, so the user can submit again.
                            CategoryNameInputActivity.this.llLoading.setVisibility(View.GONE);
                        }
                    });
                    return;
                }
                msg = getString(R.string.hys_add_category_pls);
                sendMessage(msg);
                break;
            default:
                return;
        }
    }

    /**
     * Maps each name, in list order, to a category record. Each record holds a timestamp-based uid
     * from NumberUtils, the parent uid, the name, enable set to 1 and order 0.
     */
    private List buildCategoryMaps(List<String> names) {
        List nameMap = new ArrayList();
        for (String s : names) {
            Map map = new HashMap();
            map.put("categoryUid", NumberUtils.generateTimestampId());
            map.put("categoryParentUid", this.parentUid);
            map.put("categoryName", s);
            map.put("enable", 1);
            map.put("categoryOrder", 0);
            nameMap.add(map);
        }
        return nameMap;
    }

    @Override
    protected void onDestroy() {
        // Hides the soft keyboard opened for the name field before the activity is torn down.
        KeyboardUtil.hideKeyboard(this.inputEt);
        super.onDestroy();
    }

    @Override
    public void onTitleLeftClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back cancels the screen, as the title-left button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Adapter over categoryNames: the count comes from that list, and each row shows one name with
     * a remove icon.
     */
    class CateAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) CategoryNameInputActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        public CateAdapter() {
        }

        @Override
        public int getCount() {
            return CategoryNameInputActivity.this.categoryNames.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = this.inflater.inflate(R.layout.adapter_ctg_add, parent, false);
            }
            // The holder is looked up from the row's tag and is created when none is found.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }
            // A holder's position starts at -1, so a new holder always binds its name on first
            // use.
            if (viewHolder.position != position) {
                viewHolder.bindPosition(position);
            }
            // The listener is replaced on every getView call and captures this call's position, so
            // tapping the icon removes the name shown in that row.
            viewHolder.closeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // remove(int) removes by index. The later names shift up one, and
                    // notifyDataSetChanged redraws the list.
                    CategoryNameInputActivity.this.categoryNames.remove(position);
                    CateAdapter.this.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        class ViewHolder {

            @Bind({R.id.close_iv})
            ImageView closeIv;
            /**
             * -1 marks a holder that has not shown any name yet.
             */
            int position = -1;

            @Bind({R.id.name_tv})
            TextView nameTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindPosition(int position) {
                // Reads the name straight from the activity's list, so position must lie within
                // categoryNames.
                this.nameTv.setText(CategoryNameInputActivity.this.categoryNames.get(position));
                this.position = position;
            }
        }
    }

    /**
     * Names added so far, in entry order. The add action, the adapter and the submit request all
     * share this list.
     */
    private List<String> categoryNames = new ArrayList();
    /**
     * Created during construction on the main thread, so the delayed message is handled there. Any
     * message hides loading and finishes with RESULT_OK.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            CategoryNameInputActivity.this.llLoading.setVisibility(View.GONE);
            CategoryNameInputActivity.this.setResult(RESULT_OK);
            CategoryNameInputActivity.this.finish();
        }
    };
}
