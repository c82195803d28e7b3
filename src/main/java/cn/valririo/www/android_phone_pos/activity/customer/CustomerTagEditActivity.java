/*
 * Edits the tag set of one customer and sends the result to the server. onCreate reads the
 * customer and its current tag mappings from the Intent and loads the local tag list. shouldInit
 * then relies on those fields: it builds the grouped tag adapter over customerTagMappings and
 * draws the current selection as chips in the PredicateLayout. The chips are rebuilt whenever the
 * adapter reports a change. The action button checks the adapter's required groups and posts the
 * tag uids. The reply comes back on the event bus, and on success the list is handed back to the
 * caller through setResult.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncCustomerTag;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.SpaceItemDecoration;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.CustomerTagDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CustomerTagMapping;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.PredicateLayout;
import cn.valririo.www.vo.SdkCustomer;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CustomerTagEditActivity extends BaseActivity {
    @Bind(R.id.tag_rcv)
    RecyclerView tag_rcv;

    @Bind(R.id.action_tv)
    TextView actionTv;
    @Bind(R.id.selected_tag_pl)
    PredicateLayout selected_tag_pl;


    private TagGroupAdapter tagAdapter;
    /**
     * The current selection, never null after onCreate. The adapter is given this list, and the
     * chips and the submitted uids are both read from it.
     */
    private List<CustomerTagMapping> customerTagMappings;
    /**
     * Kept so that the spacing decoration is added to the RecyclerView only once, even if
     * shouldInit runs again.
     */
    private Drawable spaceDrawable;
    /**
     * The local tags, used only to look up the display name for each selected uid.
     */
    private List<SyncCustomerTag> allTags;
    private LayoutInflater inflater;
    private SdkCustomer sdkCustomer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_tag_edit);
        ButterKnife.bind(this);
        registerBus();

        Intent intent = getIntent();
        sdkCustomer = (SdkCustomer) intent.getSerializableExtra("sdkCustomer");
        customerTagMappings = (List<CustomerTagMapping>) intent.getSerializableExtra("customerTags");
        // If ListUtil reports the list as empty, a new ArrayList replaces it, so the rest of the
        // activity always works on a non-null, mutable list.
        if (!ListUtil.isNotEmpty(customerTagMappings)) {
            customerTagMappings = new ArrayList<>();
        }
        Logger.debug("customerTagMappings = " + customerTagMappings);

        allTags = CustomerTagDao.getInstance().query(null, null);
    }

    @Override
    protected boolean shouldInit() {
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this);
        linearLayoutManager1.setOrientation(LinearLayoutManager.VERTICAL);
        tag_rcv.setLayoutManager(linearLayoutManager1);
        if (spaceDrawable == null) {
            spaceDrawable = getResources().getDrawable(R.drawable.rc_space);
            // Without the guard, each run of shouldInit would stack another decoration and double
            // the spacing.
            tag_rcv.addItemDecoration(new SpaceItemDecoration(this, 0, spaceDrawable));
        }
        tagAdapter = new TagGroupAdapter(this, customerTagMappings);
        tagAdapter.setTagChangeListener(new TagGroupAdapter.TagChangeListener() {
            @Override
            public void onTagChanged() {
                // Each change reported by the adapter redraws the whole chip row from
                // customerTagMappings.
                refreshSelectedTags();
            }
        });
        tag_rcv.setAdapter(tagAdapter);

        // The inflater must be set before the refreshSelectedTags call below, because that method
        // uses it for every chip.
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        refreshSelectedTags();
        return super.shouldInit();
    }

    /**
     * Clears the row, then for each mapping searches allTags for the tag with the same uid and
     * adds an activated chip showing its name. A mapping that matches no tag gets no chip but
     * stays in the list and is still submitted. Example: mappings for uids 5 and 9, with only 5 in
     * allTags, produce one chip.
     */
    private void refreshSelectedTags() {
        selected_tag_pl.removeAllViews();
        for (CustomerTagMapping customerTagMapping : customerTagMappings) {
            // Because attachToRoot is false, the chip gets the PredicateLayout's layout params but
            // is added only once a matching tag is found.
            View childView = inflater.inflate(R.layout.adapter_customer_tag_edit, selected_tag_pl, false);
            TextView tag_tv = childView.findViewById(R.id.tag_tv);
            for (SyncCustomerTag syncCustomerTag : allTags) {
                if (syncCustomerTag.getUid() == customerTagMapping.getCustomerTagUid()) {
                    tag_tv.setText(syncCustomerTag.getName());
                    tag_tv.setActivated(true);
                    selected_tag_pl.addView(childView);
                    break;
                }
            }
        }
    }

    @OnClick(R.id.action_tv)
    public void onClick() {
        // If validation fails, nothing is sent from here.
        if (tagAdapter.validateRequiredGroups()) {
            submitTags();
        }
    }

    private void submitTags() {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/pasteTags");

        // The copy lets the customer fields be added without changing the shared default parameter
        // map.
        Map<String, Object> map = new HashMap<>(HttpConfig.defaultParams);
        map.put("customerUid", sdkCustomer.getUid());
        List<Long> tagUids = new ArrayList<>(customerTagMappings.size());
        for (CustomerTagMapping customerTagMapping : customerTagMappings) {
            tagUids.add(customerTagMapping.getCustomerTagUid());
        }
        map.put("tagUids", tagUids);

        // The tag is registered through addHandlerTag so that onHttpResponse can pick this
        // request's reply out of all the responses on the bus.
        String reqTag = tag + "pasteTag";
        ApiRequest apiRequest = new ApiRequest(url, map, null, reqTag);

        RequestQueue.getRequestQueue().add(apiRequest);
        addHandlerTag(reqTag);
        showLoadingDefault();
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        // The bus delivers every ApiRespondData. Replies carrying a tag this activity never
        // registered are ignored, and so is the loading indicator for them.
        if (!handlerTags.contains(apiRespondData.getTag())) {
            return;
        }
        hideLoading();
        Logger.debug("data.tag = " + apiRespondData.getTag() + ", isSuccess = " + apiRespondData.isSuccess());
        if (apiRespondData.isSuccess()) {
            Intent intent = new Intent();
            // The edited list goes back under the same key it arrived under, so the caller can
            // read it the way it sent it.
            intent.putExtra("customerTags", (Serializable) customerTagMappings);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            // A Volley error means the request failed at the network level. If the activity is
            // resumed a dialog is shown, otherwise a message code is sent. Without a Volley error,
            // the server's own error messages are shown.
            if (apiRespondData.getVolleyError() != null) {
                if (resumed) {
                    NetWarningDialog.newInstance().showFromActivity(this);
                } else {
                    sendCode(R.string.net_error_warning);
                }
            } else {
                sendMessage(apiRespondData.getAllErrorMessage());
            }
        }
    }
}
