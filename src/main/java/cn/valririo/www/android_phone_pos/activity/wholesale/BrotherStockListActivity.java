/*
 * Shows one product's stock across the stores or warehouses that the server returns. onCreate
 * reads the Product from the "product" extra; shouldInit then sets the title and posts the stock
 * query. success parses the "data" list, sorts it by stock with the highest first, and shows it
 * through StoreAdapter, whose view holders show each company name and formatted stock. A failed
 * call only hides the loading indicator, while an unsuccessful response shows the server's
 * messages or a generic JSON error.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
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
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.util.json.JsonParser;
import cn.valririo.www.vo.StockInBrotherStore;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrotherStockListActivity extends BaseSlideActivity implements ApiCallback {

    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.store_ls)
    ListView storeLs;
    @Bind(R.id.close_ib)
    ImageButton closeIb;

    /**
     * Null when the extra is missing; shouldInit then skips loading and the list stays empty.
     */
    private Product product;

    private StoreAdapter storeAdapter;

    /**
     * Shared with StoreAdapter and null until a successful response, which getCount treats as zero
     * rows.
     */
    List<StockInBrotherStore> stores;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brother_stock_list);
        ButterKnife.bind(this);
        registerBus();

        Intent intent = getIntent();
        this.product = (Product) intent.getSerializableExtra("product");
    }

    @Override
    protected boolean shouldInit() {
        if (product != null) {
            titleTv.setText(product.getSdkProduct().getName());
            loadStockList();
        }

        return super.shouldInit();
    }

    private void loadStockList() {
        showLoadingDefault();

        // RamStatic.queryAllWarehouses chooses between the all-warehouse endpoint and the
        // brother-store endpoint; both receive the same parameters.
        String apiUrl = RamStatic.queryAllWarehouses() ? HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/queryStockInAllWareHouse") : HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/queryStockInBrotherStore");
        // Copying the defaults into a new HashMap keeps the added productUid out of
        // HttpConfig.defaultParams.
        Map params = new HashMap<>(HttpConfig.defaultParams);
        params.put("productUid", product.getSdkProduct().getUid());

        // Sent with tag 111, and the response comes back to this activity's success or error.
        ApiClient.post(apiUrl, this, params, null, 111, this);
    }

    @Override
    public void success(ApiRespondData data) {
        hideLoading();
        if (data.isSuccess()) {
            Logger.debug("response...." + data.getRaw());

            stores = JsonParser.parseList(data.getRaw(), "data", StockInBrotherStore.class);
            if (stores != null) {
                // Comparing store2 against store1 sorts in descending order; for example, stocks
                // 5, 20, 12 become 20, 12, 5.
                Collections.sort(stores, new Comparator<StockInBrotherStore>() {
                    @Override
                    public int compare(StockInBrotherStore store1, StockInBrotherStore store2) {
                        return store2.getStock().compareTo(store1.getStock());
                    }
                });
                // A new adapter is set for each response, so the list redraws from the freshly
                // parsed stores.
                storeAdapter = new StoreAdapter();
                storeLs.setAdapter(storeAdapter);
            }
        } else {
            String allErrorMessage = data.getAllErrorMessage();
            if (StringUtils.isNotEmpty(allErrorMessage)) {
                sendMessage(allErrorMessage);
            } else {
                sendCode(R.string.json_error);
            }
        }
    }

    @Override
    public void error(ApiRespondData data) {
        hideLoading();
    }

    @OnClick(R.id.close_ib)
    public void onViewClicked() {
        finish();
    }

    class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stores == null ? 0 : stores.size();
        }

        @Override
        public Object getItem(int i) {
            return stores.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            if (convertView == null) {
                convertView = View.inflate(viewGroup.getContext(), R.layout.adapter_single_item, null);
            }

            // The holder is kept as the row view's tag and records which position it last showed.
            // A row is rebound only when that position differs: a recycled view last showing row 3
            // is rebound for row 7, while a repeated call for row 3 is skipped.
            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder(convertView);
            }
            if (holder.position != i) {
                holder.bindStore(i);
                convertView.setTag(holder);
            }

            return convertView;
        }

        class ViewHolder {
            TextView warehouseTv;
            TextView stockTv;
            /**
             * -1 marks a holder that has shown nothing yet, so the first getView for a new holder
             * always binds it.
             */
            int position = -1;

            ViewHolder(View v) {
                warehouseTv = v.findViewById(R.id.warehouse_tv);
                stockTv = v.findViewById(R.id.stock_tv);
            }

            void bindStore(int p) {
                Logger.debug("bindView position = " + p);
                StockInBrotherStore item = stores.get(p);

                // Appending "" turns a null company into the text "null" instead of passing null
                // to setText.
                warehouseTv.setText(item.getCompany() + "");
                stockTv.setText(NumberUtils.formatDefault(item.getStock()));

                position = p;
            }
        }
    }
}
