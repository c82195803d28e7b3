/*
 * Lists the enabled suppliers from the local supplier table and lets the user tap one. On next, it
 * either opens the flow list for that supplier or hands the supplier back to the caller. onCreate
 * reads the fromMain extra, fills supplierList through loadSuppliers, then builds the adapter with
 * that list. Each tap stores selectedSupplier and marks it in the adapter. The keyword box refills
 * the same list from a filtered query, and an Otto subscriber can also replace the rows from an
 * API response whose tag is in handlerTags.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration;
import cn.valririo.www.database.SupplierTable;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkSupplier;

import com.squareup.otto.Subscribe;

import deadline.statebutton.StateButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class FlowSupplierSelectActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.supplier_recycler_view)
    RecyclerView supplierRecyclerView;
    @Bind(R.id.next_btn)
    StateButton nextBtn;
    @Bind(R.id.supplier_content_ll)
    LinearLayout supplierContentLl;
    @Bind(R.id.empty_view)
    EmptyView emptyView;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.keyword_et)
    EditText keywordEt;

    /**
     * Rows shown by the adapter; loadSuppliers replaces the object, while filterSuppliers and
     * onHttpResponse clear and refill it in place.
     */
    private List<SdkSupplier> supplierList = new ArrayList<>();
    private FlowSuppliersAdapter supplierAdapter;
    /**
     * Last tapped supplier; it stays null until a tap, and next refuses to go on while it is null.
     */
    private SdkSupplier selectedSupplier;

    /**
     * Stays 1 unless the caller passes another fromMain value; it decides whether next opens the
     * flow list or returns a result.
     */
    private int fromMain = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_suppliers_select);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            fromMain = getIntent().getIntExtra("fromMain", 1);
        }

        titleTv.setText(R.string.select_supplier);

        // loadSuppliers must run before setupRecyclerView because it replaces supplierList, so the
        // adapter is built with the queried list rather than the initial empty one.
        loadSuppliers();
        setupRecyclerView();
        
        emptyView.setEmptyText(getString(R.string.add_supplier_first));
    }

    private void setupRecyclerView() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        supplierRecyclerView.setLayoutManager(llm);
        supplierRecyclerView.addItemDecoration(new ListDividerDecoration(2, ViewHelper.getDimen(R.dimen.main_product_padding)));
        supplierAdapter = new FlowSuppliersAdapter(supplierList, supplierRecyclerView);
        supplierRecyclerView.setAdapter(supplierAdapter);
        // The tapped position is read against supplierList, so that list and the adapter's rows
        // must stay in step, including after filtering.
        supplierAdapter.setOnItemClickListener(position -> {
            selectedSupplier = supplierList.get(position);
            supplierAdapter.setSelectedSupplier(selectedSupplier);
            // Rebinds every row, so the earlier choice loses its highlight and the new one gains
            // it.
            supplierAdapter.notifyDataSetChanged();
        });
    }

    private void loadSuppliers() {
        supplierList = SupplierTable.getInstance().query("enable=?", new String[]{"1"});
        if (ListUtil.isNotEmpty(supplierList)) {
            supplierContentLl.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            // The search box is only offered for longer supplier lists
            if (supplierList.size() > 15) {
                searchLl.setVisibility(View.VISIBLE);
                keywordEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        filterSuppliers(s.toString());
                    }
                });
            } else {
                searchLl.setVisibility(View.GONE);
            }
        } else {
            supplierContentLl.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }
    
    private void filterSuppliers(String keyword) {
        // If normalizeKeyword returns abc, the pattern becomes '%abc%', which is placed straight
        // into the selection; only the enable flag goes through a bound argument.
        keyword = "'%" + StringUtils.normalizeKeyword(keyword) + "%'";
        // The list is cleared and refilled rather than reassigned, so the object handed to the
        // adapter is the one that changes. selectedSupplier is left untouched, so a supplier the
        // filter hides is still the one next uses.
        supplierList.clear();
        List<SdkSupplier> results = SupplierTable.getInstance().query("enable=? AND name LIKE " + keyword, new String[]{"1"});
        supplierList.addAll(results);
        supplierAdapter.notifyDataSetChanged();
    }

    @OnClick({R.id.next_btn})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next_btn:
                // With fromMain 1, the flow list opens with type 1 and the supplier, and this
                // screen closes. Otherwise the supplier goes back to the caller under the supplier
                // key with RESULT_OK.
                if (selectedSupplier != null) {
                    if (fromMain == 1) {
                        cn.valririo.www.android_phone_pos.app2.ActivityLauncher.openFlowListNew(this, 1, selectedSupplier);
                        finish();
                    } else {
                        Intent i = new Intent();
                        // This putExtra call only compiles if SdkSupplier is Parcelable or
                        // Serializable.
                        i.putExtra("supplier", selectedSupplier);
                        setResult(RESULT_OK, i);
                        finish();
                    }
                } else {
                    sendCode(R.string.select_supplier_first);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When the request with code 164 comes back OK, this screen passes RESULT_OK, with no
        // extras, on to its own caller and closes.
        if (requestCode == 164 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();

        // Responses whose tag is not in handlerTags are ignored here.
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            // A success with a null or empty array shows the empty view; otherwise the array's
            // items replace the list contents in place.
            SdkSupplier[] result = (SdkSupplier[]) apiRespondData.getResult();

            if (result == null || result.length == 0) {
                sendCode(R.string.add_supplier_first);
                supplierContentLl.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                supplierList.clear();
                supplierList.addAll(Arrays.asList(result));
                supplierAdapter.notifyDataSetChanged();

                supplierContentLl.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            hideLoading();
        } else {
            supplierContentLl.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);

            hideLoading();

            // With no Volley error, the server's message is shown. A network error shows the
            // warning dialog while the screen is resumed, and falls back to sendCode with
            // net_error_warning when it is not.
            if (apiRespondData.getVolleyError() == null) {
                sendMessage(apiRespondData.getAllErrorMessage());
            } else {
                if (resumed) {
                    NetWarningDialog.newInstance().showFromActivity(this);
                } else {
                    sendCode(R.string.net_error_warning);
                }
            }
        }
    }
}
