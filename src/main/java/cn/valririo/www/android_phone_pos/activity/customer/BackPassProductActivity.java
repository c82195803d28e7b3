/*
 * Runs one return at a time through three steps that share state. A tap stores the pass in
 * selectedPassProduct, the quantity screen's answer sets refundTimes, and the confirm screen's
 * answer sends the request using both. The Otto bus, registered in onCreate, delivers the server's
 * answer to onHttpResponse. Only that answer lowers the pass's remaining uses, saves the pass
 * locally and records it as changed. Passes left with no uses drop out of the list but stay in the
 * changed set handed back on exit.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garravan.valririo.checkout.promotion.PassProduct;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.customer.v2.PassProductHelper;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.CustomerPassProductDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.CheckedPassProduct;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkGuider;

import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Returns uses of a member's pass products. A tap on a pass asks how many uses to return
 * (PopPassProductInputActivity), then for guider, remark and print (PopBackPassProductActivity), then
 * sends the return to the server. The refund is the pass price times the returned uses over the
 * pass's total uses. Back gives the changed passes under "passProducts" with RESULT_OK.
 */
public class BackPassProductActivity extends BaseActivity {

    private SdkCustomer sdkCustomer;
    private List<CheckedPassProduct> passProducts;
    /**
     * Each pass with at least one confirmed return, added once. This list, not the full one, is
     * what the caller receives.
     */
    private final ArrayList<CheckedPassProduct> changedPassProducts = new ArrayList<>();
    /**
     * Set on each tap. The quantity check, the request and the server reply all read it.
     */
    private CheckedPassProduct selectedPassProduct;
    /**
     * Uses to return, taken from the quantity screen. It is kept until the reply so that the same
     * number is subtracted locally.
     */
    private int refundTimes;
    private ListView passProductLv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_pass_product_expired_or_used);
        // Needed so that onHttpResponse receives ApiRespondData events from the bus.
        registerBus();

        sdkCustomer = (SdkCustomer) getIntent().getSerializableExtra("sdkCustomer");
        List<CheckedPassProduct> list = (List<CheckedPassProduct>) getIntent().getSerializableExtra("passProducts");
        // A local copy, so removing used-up passes never changes the list object taken from the
        // intent. A missing extra gives an empty list.
        passProducts = list == null ? new ArrayList<CheckedPassProduct>() : new ArrayList<>(list);

        ((TextView) findViewById(R.id.title_tv)).setText(R.string.back_pass_product);
        findViewById(R.id.right_tv).setVisibility(View.INVISIBLE);

        passProductLv = findViewById(R.id.pass_product_lv);
        passProductLv.setAdapter(new CommonAdapter<CheckedPassProduct>(this, passProducts, R.layout.adapter_pass_product_expired_or_used) {
            @Override
            public void convert(ViewHolder holder, CheckedPassProduct item, int position) {
                PassProductHelper.bindPassProductView(BackPassProductActivity.this, holder, item.getPassProduct());
                holder.setText(R.id.action_tv, getString(R.string.back_pass_product));
            }
        });
        passProductLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectedPassProduct = passProducts.get(position);
                // The pass's remaining uses are handed to the quantity screen.
                ActivityLauncher.openPassProductInput(BackPassProductActivity.this, selectedPassProduct.getPassProduct().getAvailableTimes());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 231 && resultCode == RESULT_OK && data != null) {
            refundTimes = data.getIntExtra("refundTimes", 0);
            // Accepts only 1 through the remaining uses. With 5 left, 0 (also the value when the
            // extra is missing) and 6 are refused with qty_error, and nothing is sent.
            if (refundTimes <= 0 || refundTimes > selectedPassProduct.getPassProduct().getAvailableTimes()) {
                sendCode(R.string.qty_error);
                return;
            }
            // The confirm screen shows the refund of the uses handed to it: those being returned.
            PassProduct returned = selectedPassProduct.getPassProduct().copy();
            returned.setAvailableTimes(refundTimes);
            // The original pass stays untouched until the server confirms.
            ActivityLauncher.openPopBackPassProduct(this, returned);
        } else if (requestCode == 36 && resultCode == RESULT_OK && data != null) {
            SdkGuider guider = (SdkGuider) data.getSerializableExtra("singleGuider");
            // The guider may be absent; requestRefund then sends guider uid 0.
            requestRefund(guider, data.getStringExtra("remark"));
        }
    }

    private void requestRefund(SdkGuider guider, String remark) {
        if (!NetworkUtil.isNetworkAvailable()) {
            NetWarningDialog.newInstance().showFromActivity(this);
            return;
        }

        PassProduct passProduct = selectedPassProduct.getPassProduct();
        // The refund is price × returned uses ÷ total uses, rounded half up to 2 places. For
        // example, price 100 with 3 total uses, returning 2, gives 200 ÷ 3 = 66.67. The total uses
        // must be non-zero, because divide throws ArithmeticException on a zero divisor.
        BigDecimal refundAmount = passProduct.getPrice().multiply(new BigDecimal(refundTimes))
                .divide(new BigDecimal(passProduct.getTimes()), 2, RoundingMode.HALF_UP);

        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/passProduct/refundCustomerPassProduct");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("customerUid", sdkCustomer.getUid());
        params.put("customerPassProductUid", passProduct.getCustomerPassProductUid());
        params.put("refundTimes", refundTimes);
        params.put("refundAmount", refundAmount);
        params.put("cashierUid", RamStatic.cashierData.getLoginCashier().getUid());
        params.put("guiderUid", guider == null ? 0L : guider.getUid());
        params.put("remark", remark);

        // The tag is registered before loading starts, so onHttpResponse can tell this reply apart
        // from others on the shared bus.
        String refundTag = tag + "refundPassProduct";
        ApiRequest request = new ApiRequest<>(url, params, null, refundTag);
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(refundTag);
        showLoadingDefault();
    }

    @Subscribe
    public void onHttpResponse(ApiRespondData respondData) {
        // Ignores replies to requests this activity did not tag.
        if (!handlerTags.contains(respondData.getTag())) {
            return;
        }
        hideLoading();
        // On failure nothing local changes; only the error text is shown.
        if (!respondData.isSuccess()) {
            sendMessage(respondData.getAllErrorMessage());
            return;
        }

        PassProduct passProduct = selectedPassProduct.getPassProduct();
        // For example, 5 left with 2 returned leaves 3. The change is saved to the local pass
        // table before the list updates.
        passProduct.setAvailableTimes(passProduct.getAvailableTimes() - refundTimes);
        CustomerPassProductDao.getInstance().save(passProduct);
        if (!changedPassProducts.contains(selectedPassProduct)) {
            changedPassProducts.add(selectedPassProduct);
        }
        // A pass with nothing left leaves the shown list but stays in changedPassProducts with 0
        // uses, so the caller still learns of it.
        if (passProduct.getAvailableTimes() <= 0) {
            passProducts.remove(selectedPassProduct);
        }
        ((CommonAdapter) passProductLv.getAdapter()).notifyDataSetChanged();
        sendCode(R.string.back_pass_product_success);
    }

    @Override
    public void onTitleLeftClick(View view) {
        Intent intent = new Intent();
        // The result is RESULT_OK even when nothing changed; the list is then empty.
        intent.putExtra("passProducts", (Serializable) changedPassProducts);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gives the same result as the title's back arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
