/*
 * Shows enabled suppliers from the local supplier table, lets the user narrow them by name, and
 * returns the tapped supplier to the caller. onCreate reads any preselected supplier from the
 * "supplier" extra and fills the shared suppliers list through loadSuppliers. It then builds the
 * adapter over that same list, so later reloads only need notifyDataSetChanged. A tap returns the
 * chosen supplier in a "supplier" extra with RESULT_OK, while back or close finish with
 * RESULT_CANCELED. onHttpResponse can also replace the list with a network result when the
 * response tag is one this activity handles.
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
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration;
import cn.valririo.www.database.SupplierTable;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkSupplier;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PopFlowSupplierSelectActivity extends BaseSlideActivity {

    private FlowSuppliersAdapter adapter;
    /**
     * This list is shared with the adapter. loadSuppliers and onHttpResponse clear and refill this
     * same instance instead of replacing it, which keeps the adapter's reference current.
     */
    private List<SdkSupplier> suppliers = new ArrayList<>();
    /**
     * Holds the caller's current choice, or null when the extra is absent; it is handed to the
     * adapter before the list is first shown.
     */
    private SdkSupplier selectedSupplier;

    @Bind(R.id.supplier_recycler_view)
    RecyclerView supplierRecyclerView;

    @Bind(R.id.empty_view)
    EmptyView emptyView;

    @Bind(R.id.search_ll)
    LinearLayout searchLl;

    @Bind(R.id.keyword_et)
    EditText keywordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_flow_supplier_select);
        ButterKnife.bind(this);

        if (getIntent() != null) {
            selectedSupplier = (SdkSupplier) getIntent().getSerializableExtra("supplier");
        }

        // Runs before the adapter exists, so this first fill needs no notify. An empty keyword
        // becomes the pattern %%, which matches every enabled supplier.
        loadSuppliers("");
        // Checked once, against the unfiltered count; typing later never changes whether the
        // search row is shown.
        updateSearchVisibility();

        setupRecyclerView();
        emptyView.setEmptyText(getString(R.string.add_supplier_first));

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke requeries the table with the full current text, then redraws the
                // whole list.
                loadSuppliers(s.toString());
                adapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void updateSearchVisibility() {
        // The search row appears only when there are at least ten suppliers: nine hides it, ten
        // shows it.
        if (suppliers.size() < 10) {
            searchLl.setVisibility(View.GONE);
        } else {
            searchLl.setVisibility(View.VISIBLE);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        supplierRecyclerView.setLayoutManager(layoutManager);

        supplierRecyclerView.addItemDecoration(new ListDividerDecoration(
                2, ViewHelper.getDimen(R.dimen.main_product_padding)));

        adapter = new FlowSuppliersAdapter(suppliers, supplierRecyclerView);
        adapter.setSelectedSupplier(selectedSupplier);
        supplierRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position indexes the shared list, which lines up with the rows shown because
                // the adapter was built over this same list.
                SdkSupplier supplier = suppliers.get(position);
                adapter.setSelectedSupplier(supplier);
                adapter.notifyDataSetChanged();
                Intent data = new Intent();
                data.putExtra("supplier", supplier);
                // Returned under the same "supplier" key that onCreate reads, so a caller can pass
                // the result back in as the next preselection.
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    private void loadSuppliers(String keyword) {
        // Matches rows whose enable column is "1" and whose name contains the keyword anywhere;
        // for the keyword "tea" the pattern is %tea%.
        List<SdkSupplier> suppliersInDb = SupplierTable.getInstance().query("enable=? AND name LIKE ?", new String[]{"1", "%" + keyword + "%"});
        suppliers.clear();
        suppliers.addAll(suppliersInDb);

        // Exactly one of the list and the empty view is left visible.
        if (ListUtil.isNotEmpty(suppliers)) {
            supplierRecyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            supplierRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }


    @OnClick({R.id.close_ib, R.id.back_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
            case R.id.back_iv:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Otto delivers every ApiRespondData to each registered subscriber, so a response whose
        // tag is not in handlerTags is skipped.
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            SdkSupplier[] responseSuppliers = (SdkSupplier[]) apiRespondData.getResult();
            // A null or empty result leaves the old entries in the list but hides them behind the
            // empty view and shows the add-supplier prompt.
            if (responseSuppliers == null || responseSuppliers.length == 0) {
                sendCode(R.string.add_supplier_first);
                supplierRecyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            } else {
                suppliers.clear();
                suppliers.addAll(Arrays.asList(responseSuppliers));
                adapter.notifyDataSetChanged();
                supplierRecyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            }

            hideLoading();
        } else {
            supplierRecyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            hideLoading();

            // With no Volley error, the response's own error messages are shown. With one, the
            // warning dialog opens only while the activity is resumed, and a short notice is sent
            // otherwise.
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
