/*
 * Lists the enabled pass products from RamStatic, copied once in onCreate, and sells one per
 * visit. A tap opens a WarningDialog, and only its OK answer calls requestBuy. requestBuy posts
 * the purchase with a tag so that onHttpResponse, fed by the bus, can pick out its reply. A
 * successful reply is saved row by row to the local table, matched back to pass products, sorted,
 * wrapped and returned, which closes the screen. A failed reply shows the error and keeps the list
 * open.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.garravan.valririo.sync.entity.SyncCustomerPassProduct;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.customer.v2.PassProductHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkCustomer;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sells a pass product to a member: the store's enabled pass products are listed, a tap asks for
 * confirmation and sends the purchase, paid in cash, to the server. The server answers with all the
 * member's passes, which go back to the caller under "passProducts" with RESULT_OK.
 */
public class BuyPassProductActivity extends BaseActivity {

    private SdkCustomer sdkCustomer;
    /**
     * Holds only entries whose enable flag is 1. It is filled once, so later changes to
     * RamStatic.passProducts do not show here.
     */
    private final List<PassProduct> passProducts = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pass_product_expired_or_used);
        registerBus();

        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        ((TextView) findViewById(R.id.title_tv)).setText(R.string.buy_pass_product);
        findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);

        for (PassProduct passProduct : RamStatic.passProducts) {
            if (passProduct.getEnable() == 1) {
                passProducts.add(passProduct);
            }
        }

        ListView passProductLv = findViewById(R.id.pass_product_lv);
        passProductLv.setAdapter(new CommonAdapter<PassProduct>(this, passProducts, R.layout.adapter_pass_product_expired_or_used) {
            @Override
            public void convert(ViewHolder holder, PassProduct item, int position) {
                PassProductHelper.bindPassProductView(BuyPassProductActivity.this, holder, item);
                // The member owns none of these yet, so the remaining-uses line is hidden and the
                // action slot shows the price instead.
                holder.setVisible(R.id.remain_time_tv, View.GONE);
                holder.setText(R.id.action_tv, CurrencyConfig.currencySymbol + NumberUtils.formatDefault(item.getPrice()));
            }
        });
        passProductLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                confirmBuy(passProducts.get(position));
            }
        });
        // An empty list only shows a message; the screen stays open.
        if (passProducts.isEmpty()) {
            sendCode(R.string.no_pass_product);
        }
    }

    private void confirmBuy(final PassProduct passProduct) {
        // Confirmation text: the description, two spaces, then the price with the currency symbol.
        String msg = passProduct.getDescription() + "  " + CurrencyConfig.currencySymbol + NumberUtils.formatDefault(passProduct.getPrice());
        WarningDialog dialog = WarningDialog.newInstance(getString(R.string.buy_pass_product), msg);
        // Cancel and dismiss do nothing, so backing out of the dialog leaves the list as it was.
        dialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onCancelled() {
            }

            @Override
            public void onResult(Intent data) {
                requestBuy(passProduct);
            }

            @Override
            public void onDismissed() {
            }
        });
        dialog.showFromActivity(this);
    }

    private void requestBuy(PassProduct passProduct) {
        // Without a network the purchase is not sent and a warning dialog is shown instead.
        if (!NetworkUtil.isNetworkAvailable()) {
            NetWarningDialog.newInstance().showFromActivity(this);
            return;
        }
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/passProduct/buyCustomerPassProduct");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("customerUid", sdkCustomer.getUid());
        params.put("passProductUid", passProduct.getUid());
        // The price sent is the listed price held in memory.
        params.put("buyPrice", passProduct.getPrice());
        params.put("payMethodCode", 1);
        params.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());

        String buyTag = tag + "buyPassProduct";
        // The reply body is parsed as an array of customer passes, which onHttpResponse casts
        // back.
        ApiRequest request = new ApiRequest<>(url, params, SyncCustomerPassProduct[].class, buyTag);
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(buyTag);
        showLoadingDefault();
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData respondData) {
        if (!handlerTags.contains(respondData.getTag())) {
            return;
        }
        hideLoading();
        if (!respondData.isSuccess()) {
            sendMessage(respondData.getAllErrorMessage());
            return;
        }

        SyncCustomerPassProduct[] customerPassProducts = (SyncCustomerPassProduct[]) respondData.getResult();
        for (SyncCustomerPassProduct customerPassProduct : customerPassProducts) {
            // Each row from the reply is stored locally before the caller's list is built.
            CustomerPassProductDao.getInstance().save(customerPassProduct);
        }
        // CustomerUtils matches the rows to pass products and sorts them before they are wrapped.
        List<PassProduct> matched = CustomerUtils.matchPassProducts(customerPassProducts);
        CustomerUtils.sortPassProducts(matched);
        ArrayList<CheckedPassProduct> checkedPassProducts = new ArrayList<>(matched.size());
        for (PassProduct passProduct : matched) {
            CheckedPassProduct checked = new CheckedPassProduct();
            checked.setPassProduct(passProduct);
            // Every returned pass is marked usable, whatever its state.
            checked.setCanUse(1);
            checkedPassProducts.add(checked);
        }

        Intent intent = new Intent();
        intent.putExtra("passProducts", (Serializable) checkedPassProducts);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
