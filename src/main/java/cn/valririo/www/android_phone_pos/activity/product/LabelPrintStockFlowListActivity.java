/*
 * Shows a paged list of stock flow records between a chosen start date and end date, and opens a
 * label-print product selection for a tapped record. Dates are picked through openDatePicker and
 * come back in onActivityResult. Once both dates are set, the list is reset and requestStockFlow
 * sends a query tagged with the current rangeVersion. Replies arrive on the event bus in
 * onHttpRespond, which drops any reply whose tag is not the latest range's, appends pages to
 * stockFlows and tells the adapter whether more rows can be loaded. The adapter is built on the
 * stockFlows list, so each list change is followed by notifyDataSetChanged.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.EmptyView;
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration;
import cn.valririo.www.customer.StockFlowRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.KeyboardUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkStockFlowDetail;
import cn.valririo.www.vo.SdkStockFlowItemExtVariance;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 标签打印出入库列表
 */

public class LabelPrintStockFlowListActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.start_date_tv)
    TextView startDateTv;
    @Bind(R.id.end_date_tv)
    TextView endDateTv;
    @Bind(R.id.product_ls)
    RecyclerView productLs;
    @Bind(R.id.empty_view)
    EmptyView emptyView;

    /**
     * Set by onClick before the picker opens, then read in onActivityResult to decide which of the
     * two dates the returned calendar fills.
     */
    private boolean selectingStartDate = false;
    /**
     * Both dates start null, and no query is sent until each has been picked once.
     */
    private Calendar startDate;
    private Calendar endDate;
    private String currencySymbol;

    private List<SdkStockFlowDetail> stockFlows = new ArrayList<>();
    /**
     * Offset of the next page to fetch. It advances by defaultPageSize only after a full page
     * arrives and goes back to 0 when the range changes.
     */
    private int pageOffset = 0;
    private int defaultPageSize = 20;
    /**
     * Bumped on every range change and appended to the request tag, so replies to requests made
     * for an older range no longer match and are ignored.
     */
    private int rangeVersion = 0;

    private StockFlowAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_print_stock_flow);
        ButterKnife.bind(this);
        // Registering on the bus is what lets onHttpRespond receive the query replies.
        registerBus();
        initViews();
    }

    private void initViews() {
        currencySymbol = KeyboardUtil.getCurrencySymbol(this);
        titleTv.setText(R.string.stock_flow_list);
        emptyView.setEmptyText(getString(R.string.no_stock_flow_list));

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productLs.setLayoutManager(layoutManager);
        productLs.addItemDecoration(new ListDividerDecoration(2, ViewHelper.getDimen(R.dimen.main_product_padding)));

        // The adapter receives the stockFlows list itself, and the click listener below indexes
        // stockFlows by the tapped position.
        adapter = new StockFlowAdapter(stockFlows, productLs);
        adapter.setShowFooter(true);
        adapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // Tapping a record whose items are null does nothing.
                SdkStockFlowDetail stockFlow = stockFlows.get(position);
                if (stockFlow.getItems() != null) {
                    ActivityLauncher.openLabelPrintProductSelectByDetail(LabelPrintStockFlowListActivity.this, 2, stockFlow);
                }
            }
        }
        );
        adapter.setOnLoadMoreListener(new BaseRecyclerViewAdapter.OnLoadMoreListener() {
                                          @Override
                                          public void onLoadMore() {
                                              // loadMoreStart comes before the page request is
                                              // sent; the request is later closed by
                                              // loadMoreSuccess, loadMoreEnd or loadMoreFail in
                                              // onHttpRespond.
                                              adapter.loadMoreStart();
                                              requestStockFlow();
                                          }
                                      }
        );

        productLs.setAdapter(adapter);
    }

    private void requestStockFlow() {
        // The tag joins the activity tag, the query name and rangeVersion, so with rangeVersion 3
        // it ends in queryStockFlow3, and only that exact tag is accepted in onHttpRespond.
        // addHandlerTag records the tag so the reply passes the handlerTags check.
        String loadMoreTag = tag + "queryStockFlow" + rangeVersion;
        // Both dates are sent formatted to seconds. startDate has its time set to midnight when it
        // is picked, while endDate keeps whatever time the picker returned.
        StockFlowRequest.queryStockFlowPages(pageOffset, defaultPageSize, DateUtils.formatSecond(startDate), DateUtils.formatSecond(endDate), loadMoreTag);
        addHandlerTag(loadMoreTag);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // date picker
            case 160:
                if (resultCode == RESULT_OK) {
                    // The picker returns its choice as a serialized Calendar under the "calendar"
                    // extra, and that same instance is stored as the date.
                    Calendar selectDate = (Calendar) data.getSerializableExtra("calendar");
                    String showDate = DateUtils.formatDay(selectDate);
                    if (selectingStartDate) {
                        startDate = selectDate;
                        // Setting hour, minute and second to zero makes the range begin at the
                        // start of the chosen day.
                        startDate.set(Calendar.HOUR_OF_DAY, 0);
                        startDate.set(Calendar.MINUTE, 0);
                        startDate.set(Calendar.SECOND, 0);
                        startDateTv.setText(showDate);
                    } else {
                        endDate = selectDate;
                        endDateTv.setText(showDate);
                    }

                    // A new range restarts paging. The offset goes back to 0, and a new
                    // rangeVersion makes in-flight replies for the old range get dropped. The old
                    // rows are cleared and shown as cleared before the first page is requested.
                    if (startDate != null && endDate != null) {
                        pageOffset = 0;
                        rangeVersion++;
                        stockFlows.clear();
                        adapter.notifyDataSetChanged();
                        showLoadingDefault();
                        requestStockFlow();
                    }
                }
                break;
            // product selection opened from a stock flow detail
            case 161:
                if (resultCode == RESULT_OK) {
                    // A successful product selection ends this screen too, passing RESULT_OK back
                    // to the caller.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // The loading indicator is hidden for every reply on the bus, before its tag is checked.
        hideLoading();

        String tag = respondData.getTag();
        // handlerTags holds only the tags this screen registered, so replies to other requests are
        // ignored here.
        if (!handlerTags.contains(tag)) {
            return;
        }

        if (tag.contains("queryStockFlow")) {
            // A queryStockFlow reply from an earlier rangeVersion is discarded, so its rows are
            // not mixed into the current list.
            if (!tag.equals(this.tag + "queryStockFlow" + rangeVersion)) {
                return;
            }
            if (respondData.isSuccess()) {
                List<SdkStockFlowDetail> stockFlowDetails = Arrays.asList((SdkStockFlowDetail[]) respondData.getResult());
                if (ListUtil.isNotEmpty(stockFlowDetails)) {
                    // A full page of defaultPageSize rows means more may follow, so the offset
                    // advances and loading stays enabled; 20 rows at offset 40 moves the offset to
                    // 60. A shorter or empty page ends paging for this range and leaves the offset
                    // unchanged.
                    if (stockFlowDetails.size() == defaultPageSize) {
                        pageOffset = pageOffset + defaultPageSize;
                        stockFlows.addAll(stockFlowDetails);
                        adapter.notifyDataSetChanged();
                        adapter.loadMoreSuccess();
                    } else {
                        stockFlows.addAll(stockFlowDetails);
                        adapter.notifyDataSetChanged();
                        adapter.loadMoreEnd();
                    }
                } else {
                    adapter.loadMoreEnd();
                }
                // The empty view is hidden when rows exist and shown otherwise.
                if (stockFlows.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                return;
            } else {
                // On failure the footer is marked failed. A reply without a network error has its
                // error message shown as text. A network error shows the warning dialog while the
                // screen is resumed, and a short message otherwise.
                adapter.loadMoreFail();
                if (respondData.getVolleyError() == null) {
                    sendMessage(respondData.getAllErrorMessage());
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

    @OnClick({R.id.start_date_ll, R.id.end_date_ll})
    public void onClick(View view) {
        // Each row sets selectingStartDate before the picker opens and passes in the current value
        // of its date, which may still be null.
        switch (view.getId()) {
            case R.id.start_date_ll:
                selectingStartDate = true;
                ActivityLauncher.openDatePicker(this, 2, getString(R.string.start_date), startDate);
                break;
            case R.id.end_date_ll:
                selectingStartDate = false;
                ActivityLauncher.openDatePicker(this, 2, getString(R.string.end_date), endDate);
                break;
        }
    }


    class StockFlowAdapter extends BaseRecyclerViewAdapter<SdkStockFlowDetail> {

        public StockFlowAdapter(List<SdkStockFlowDetail> dataList, RecyclerView rv) {
            super(dataList, rv);
        }

        @Override
        public int getViewType(int position) {
            // Every position reports the same view type, so all rows are created by createHolder
            // with one layout.
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(LabelPrintStockFlowListActivity.this).inflate(R.layout.adapter_label_print_stock_flow, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void bindHolder(RecyclerView.ViewHolder holder, int position) {
            // Only this class's ViewHolder is filled; holders of any other class are left
            // untouched here.
            if (holder instanceof ViewHolder) {
                ((ViewHolder) holder).bindDetail(position);
            }
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            @Bind(R.id.source_tv)
            AutofitTextView sourceTv;
            @Bind(R.id.detail_tv)
            AutofitTextView detailTv;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }

            private void bindDetail(int position) {
                SdkStockFlowDetail flowItem = (SdkStockFlowDetail) mDataList.get(position);
                StringBuilder source = new StringBuilder();
                String operatorUserCompany = flowItem.getOperatorUserCompany();

                int stockflowTypeNumber = flowItem.getStockflowTypeNumber();
                // Types 12, 13 and 14 each add a bracketed label, so type 13 gives "(" plus the
                // stock_flow_out text plus ") ". Any other type adds no label.
                if (stockflowTypeNumber == 12) {
                    source.append("(");
                    source.append(getString(R.string.flow_in_show));
                    source.append(") ");
                } else if (stockflowTypeNumber == 13) {
                    source.append("(");
                    source.append(getString(R.string.stock_flow_out));
                    source.append(") ");
                } else if (stockflowTypeNumber == 14) {
                    source.append("(");
                    source.append(getString(R.string.return_goods));
                    source.append(") ");
                }

                // The operator company, when present, is appended after the type label through the
                // stock_flow_from format.
                if (!TextUtils.isEmpty(operatorUserCompany)) {
                    source.append(getString(R.string.stock_flow_from, operatorUserCompany));
                }

                // With neither a listed type nor a company the source line is hidden. Visibility
                // is set in both branches because a recycled holder keeps the previous row's
                // state.
                if (TextUtils.isEmpty(source.toString())) {
                    sourceTv.setVisibility(View.GONE);
                } else {
                    sourceTv.setText(source.toString());
                    sourceTv.setVisibility(View.VISIBLE);
                }

                String createdDateTime = flowItem.getCreatedDateTime();
                StringBuilder detail = new StringBuilder();
                detail.append(createdDateTime);
                List<SdkStockFlowItemExtVariance> stockFlowItems = flowItem.getItems();
                if (ListUtil.isNotEmpty(stockFlowItems)) {
                    // kindNumber counts item lines. The totals add up updateStock, and updateStock
                    // times sellPrice; items of 2 at 5.00 and 3 at 1.50 give quantity 5 and value
                    // 14.50.
                    int kindNumber = stockFlowItems.size();
                    BigDecimal totalQuantity = BigDecimal.ZERO;
                    BigDecimal totalValue = BigDecimal.ZERO;
                    for (SdkStockFlowItemExtVariance stockFlowItem : stockFlowItems) {
                        totalQuantity = totalQuantity.add(stockFlowItem.getUpdateStock());
                        totalValue = totalValue.add(stockFlowItem.getUpdateStock().multiply(stockFlowItem.getSellPrice()));
                    }
                    // The quantity is cut to an int for display, so 2.5 shows as 2, while the
                    // value is formatted with the currency symbol in front.
                    detail.append(getString(R.string.stock_flow_detail, kindNumber, totalQuantity.intValue(), (currencySymbol + NumberUtils.formatDefault(totalValue))));
                    detailTv.setText(detail.toString());
                } else {
                    // With no items the detail text is cleared entirely, so the created time is
                    // not shown either.
                    detailTv.setText("");
                }
            }
        }

    }
}
