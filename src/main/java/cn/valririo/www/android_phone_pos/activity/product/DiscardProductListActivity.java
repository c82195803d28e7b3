/*
 * Shows the products picked for a discard, lets the cashier edit or remove them, and submits them
 * to the server as one discard record. The rows live in the shared list
 * RamStatic.shared.funProducts, which the adapter, the totals, the upload and the receipt all
 * read. A search result (request 18) opens product detail, a detail result (108) inserts, updates
 * or removes a row, and the submit button gets a remark (107), then asks for confirmation and
 * calls uploadDiscard. The reply arrives on the Otto bus, and a success triggers printing and
 * local stock updates; the screen closes only when a matching LoadingEvent with callBackCode 1
 * comes back.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncDiscardReason;
import cn.valririo.www.android_phone_pos.activity.comm.CommRemarkInputActivity;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.MessageDialogFragment;
import cn.valririo.www.android_phone_pos.activity.comm.NetWarningDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.hardware.receipt.DiscardProductEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.DiscardInventoryItem;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 报损商品列表
 */

public class DiscardProductListActivity extends BaseActivity {
    @Bind(R.id.keyword_tv)
    TextView keywordTv;
    @Bind(R.id.clear_iv)
    ImageView clearIv;
    @Bind(R.id.discard_list_view)
    ListView discardListView;
    @Bind(R.id.discard_type_quantity_tv)
    TextView discardTypeQuantityTv;
    @Bind(R.id.discard_quantity_tv)
    TextView discardQuantityTv;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;
    @Bind(R.id.discard_list_btn)
    Button discardListBtn;
    @Bind(R.id.discard_bottom_ll)
    LinearLayout discardBottomLl;

    /**
     * The adapter keeps no copy of its rows. It reads RamStatic.shared.funProducts directly,
     * so every change to that list must be followed by notifyDataSetChanged and refreshSummary.
     */
    private DiscardProductListAdapter discardAdapter;
    // 报损备注
    private String remarks;
    /**
     * Assigned only in uploadDiscard. The network-error branch of onHttpRespond dismisses it, so
     * that branch expects an upload to have been started first.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_discard_result);
        // Binding must happen before any of the view fields below are used.
        ButterKnife.bind(this);
        registerBus();

        discardListBtn.setText(R.string.menu_discard);
        discardAdapter = new DiscardProductListAdapter();
        discardListView.setAdapter(discardAdapter);

        discardListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter shows funProducts in list order, so the clicked position indexes
                // that list directly.
                openProductDetail(RamStatic.shared.funProducts.get(position));
            }
        });

        discardListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only the dialog's positive result deletes the row; cancelling or dismissing
                // leaves the list unchanged.
                WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.discard_delete_warning);
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // The index captured at long-press time is removed. The adapter and the
                        // totals are then refreshed, because the adapter holds no copy of the
                        // list.
                        RamStatic.shared.funProducts.remove(position);
                        discardAdapter.notifyDataSetChanged();
                        refreshSummary();
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                warningDialog.showFromActivity(DiscardProductListActivity.this);
                // Returning true consumes the long press, so the normal item click does not also
                // fire.
                return true;
            }
        });

        refreshSummary();
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);
        // This differs from the keyword_tv search only by the toQrCode extra set to 1.
        Intent intent = new Intent(this, CodeSearchActivity.class);
        intent.putExtra("toQrCode", 1);
        ActivityLauncher.startForResult18(this, intent);
    }

    @OnClick({R.id.discard_list_btn, R.id.keyword_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.keyword_tv:
                ActivityLauncher.startForResult18(DiscardProductListActivity.this, new Intent(DiscardProductListActivity.this, CodeSearchActivity.class));
                break;
            case R.id.discard_list_btn:
                // The bottom bar is hidden and the remark screen opens 100 ms later. Every path of
                // the 107 branch in onActivityResult makes the bar visible again.
                discardBottomLl.setVisibility(View.GONE);
                discardBottomLl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent cashierIntent = new Intent(DiscardProductListActivity.this, CommRemarkInputActivity.class);
                        // The last remark is passed back in, so reopening the remark screen starts
                        // from the text entered before.
                        cashierIntent.putExtra("remark", remarks);
                        ActivityLauncher.startForResult107(DiscardProductListActivity.this, cashierIntent);
                    }
                }, 100);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 108) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal qty = product.getQty();
                // 设置显示数据
                int pos = RamStatic.shared.funProducts.indexOf(product);
                // A positive quantity replaces the matching entry or appends a new one at the end.
                // Zero or a negative quantity removes any match, so returning qty 0 for a product
                // not in the list changes nothing. Matching goes through indexOf and therefore
                // Product.equals.
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    if (pos > -1) {
                        RamStatic.shared.funProducts.set(pos, product);
                    } else {
                        RamStatic.shared.funProducts.add(product);
                    }
                } else {
                    if (pos > -1) {
                        RamStatic.shared.funProducts.remove(pos);
                    }
                }
                discardAdapter.notifyDataSetChanged();
                refreshSummary();
            }
        } else if (requestCode == 107) {
            // With no result Intent, only the bottom bar is restored and remarks keeps its
            // previous value.
            if (data == null) {
                discardBottomLl.setVisibility(View.VISIBLE);
                return;
            }

            remarks = data.getStringExtra("remark");
            remarks = StringUtils.filterText(remarks, "");
            // The remark is stored either way, but the confirm dialog appears only for RESULT_OK
            // with at least one entry.
            if (resultCode == RESULT_OK && RamStatic.shared.funProducts.size() > 0) {
                BigDecimal quantity = BigDecimal.ZERO;
                BigDecimal amount = BigDecimal.ZERO;
                // billType counts entries, not units. For example, entries with qty 2 and 0.5 give
                // billType 2 and quantity 2.5, and amount is 2 × buyPrice₁ + 0.5 × buyPrice₂.
                int billType = RamStatic.shared.funProducts.size();
                for (Product sp : RamStatic.shared.funProducts) {
                    quantity = quantity.add(sp.getQty());
                    amount = amount.add(sp.getSdkProduct().getBuyPrice().multiply(sp.getQty()));
                }

                String amountStr;
                // The amount is shown only when the logged-in cashier passes this hasAuth check;
                // otherwise it is masked as "***", the same rule updateSummary uses.
                if (RamStatic.cashierData.getLoginCashier().hasAuth(1376879633495704861L)) {
                    amountStr = NumberUtils.formatDefault(amount);
                } else {
                    amountStr = "***";
                }
                String msg = getString(R.string.discard_product_confirm, billType, NumberUtils.formatDefault(quantity), amountStr);
                MessageDialogFragment dialog = MessageDialogFragment.newInstanceWithMessage(msg);
                dialog.setPositiveText(getString(R.string.discard_product_commit));
                dialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // 上传报损单
                        long cashierUid = RamStatic.cashierData.getLoginCashier().getUid();

                        // Builds one item per list entry, copying prices and the category name
                        // from the SdkProduct at confirm time. Reason fields stay unset when no
                        // reason was chosen.
                        List<DiscardInventoryItem> itemList = new ArrayList<>();
                        for (Product product : RamStatic.shared.funProducts) {
                            DiscardInventoryItem item = new DiscardInventoryItem();
                            SdkProduct sdkProduct = product.getSdkProduct();
                            item.setProductUid(sdkProduct.getUid());
                            item.setBarcode(sdkProduct.getBarcode());
                            item.setName(sdkProduct.getName());
                            item.setBuyPrice(sdkProduct.getBuyPrice());
                            item.setSellPrice(sdkProduct.getSellPrice());
                            item.setCategory(sdkProduct.getSdkCategory().getName());
                            item.setQuantity(product.getQty());
                            SyncDiscardReason reason = product.getSyncDiscardReason();
                            if (reason != null) {
                                item.setReason(reason.getDetail());
                                item.setReasonUid(reason.getUid());
                            }
                            itemList.add(item);
                        }
                        // Sends the remark stored above and the current date-time string as the
                        // creation time.
                        uploadDiscard(cashierUid, remarks, DateUtils.getDateTimeString(), itemList);
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                dialog.showFromActivity(DiscardProductListActivity.this);
            }

            discardBottomLl.setVisibility(View.VISIBLE);
        } else if (requestCode == 18) {
            if (resultCode == RESULT_OK) {
                // If the list already holds an entry with an equal SdkProduct, that entry is
                // opened instead, so the detail screen starts from its existing quantity and
                // reason.
                Product product = (Product) data.getSerializableExtra("product");
                for (Product p : RamStatic.shared.funProducts) {
                    if (p.getSdkProduct().equals(product.getSdkProduct())) {
                        product = p;
                        break;
                    }
                }

                openProductDetail(product);
            }
        }
        // The superclass still receives every result after it is handled here.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        String tag = apiRespondData.getTag();
        // Responses whose tag is not in handlerTags are ignored; uploadDiscard adds its tag to
        // that set.
        if (!handlerTags.contains(tag)) {
            return;
        }
        if (apiRespondData.isSuccess()) {
            // Matches the tag built in uploadDiscard exactly.
            if (tag.equals(this.tag + "upload-discard")) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(1);
                loadingEvent.setMsg(ViewHelper.getString(R.string.finish_discard));
                // The activity does not finish here. It closes later in onLoadingEvent when a
                // LoadingEvent for this tag comes back with callBackCode 1.
                BusProvider.getInstance().post(loadingEvent);
                // 打印小票
                DiscardProductEvent discardProductEvent = new DiscardProductEvent(RamStatic.shared.funProducts, remarks);
                PrintService.getInstance().addPrintJob(discardProductEvent);
                // 更新商品库存
                ProductDb productDb = ProductDb.getInstance();
                SdkProduct sdkProduct;
                for (Product product : RamStatic.shared.funProducts) {
                    sdkProduct = product.getSdkProduct();
                    // Local stock is lowered by each entry's quantity, for example stock 10 with
                    // qty 2.5 becomes 7.5, and the product is then written back through ProductDb.
                    sdkProduct.setStock(sdkProduct.getStock().subtract(product.getQty()));
                    productDb.updateProduct(sdkProduct, 0);
                }
            }
        } else {
            hideLoading();
            // A missing VolleyError means the request was answered with an error, so the message
            // goes out as a LoadingEvent with status 2. Otherwise the dialog is dismissed
            // directly, and a network warning is shown if the activity is resumed or sent as a
            // code if not.
            if (apiRespondData.getVolleyError() == null) {
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(2);
                loadingEvent.setMsg(apiRespondData.getAllErrorMessage());
                BusProvider.getInstance().post(loadingEvent);
            } else {
                loadingDialog.dismissAllowingStateLoss();
                if (resumed) {
                    NetWarningDialog.newInstance().showFromActivity(this);
                } else {
                    sendCode(R.string.net_error_warning);
                }
            }
        }
    }

    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String tag = loadingEvent.getTag();
        if (!handlerTags.contains(tag)) {
            return;
        }

        int callBackCode = loadingEvent.getCallBackCode();
        // Only upload tags with callBackCode 1 end the screen, returning RESULT_OK to the caller.
        if (tag.contains("upload-discard") && callBackCode == 1) {
            // 报损成功
            setResult(RESULT_OK);
            finish();
        }
    }

    private void refreshSummary() {
        BigDecimal quantity;
        BigDecimal amount;
        int billType;
        // An empty list reports zeros, which disables the submit button through updateSummary.
        if (RamStatic.shared.funProducts.size() > 0) {
            quantity = BigDecimal.ZERO;
            amount = BigDecimal.ZERO;
            billType = RamStatic.shared.funProducts.size();
            for (Product sp : RamStatic.shared.funProducts) {
                quantity = quantity.add(sp.getQty());
                amount = amount.add(sp.getSdkProduct().getBuyPrice().multiply(sp.getQty()));
            }
            updateSummary(billType, quantity, amount);
        } else {
            updateSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }

    private void updateSummary(int type, BigDecimal qty, BigDecimal amount) {
        // The submit button is enabled only when there is at least one entry.
        if (type > 0) {
            discardListBtn.setEnabled(true);
        } else {
            discardListBtn.setEnabled(false);
        }

        String amountStr = null;
        String typeStr;
        String qtyStr;
        String none = "***";

        if (RamStatic.cashierData.getLoginCashier().hasAuth(1376879633495704861L)) {
            // discard_text receives a value and a unit label, and the result is parsed as HTML, so
            // the resource may carry markup; "***" passes through unchanged.
            amountStr = getString(R.string.discard_text, NumberUtils.formatDefault(amount), getString(R.string.discard_amount));
        } else {
            amountStr = none;
        }

        // The count becomes a string, so discard_text receives text for every value.
        typeStr = getString(R.string.discard_text, type + "", getString(R.string.cnt_kuan));
        qtyStr = getString(R.string.discard_text, NumberUtils.formatDefault(qty), getString(R.string.cnt_jian));

        discardTypeQuantityTv.setText(Html.fromHtml(typeStr));
        discardQuantityTv.setText(Html.fromHtml(qtyStr));
        discardAmountTv.setText(Html.fromHtml(amountStr));
    }

    public void uploadDiscard(long cashierUid, String remarks, String createdDateTime, List<DiscardInventoryItem> items) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/discardInventory/add");
        // Copying defaultParams into a new map keeps the per-request fields out of the shared
        // defaults.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("cashierUid", cashierUid);
        params.put("remarks", remarks);
        params.put("createdDateTime", createdDateTime);
        params.put("items", items);

        String uploadTag = tag + "upload-discard";
        ApiRequest apiRequest = new ApiRequest(url, params, null, uploadTag);
        RequestQueue.getRequestQueue().add(apiRequest);
        // The tag is registered so that onHttpRespond and onLoadingEvent accept events for this
        // upload.
        handlerTags.add(uploadTag);
        // The dialog uses the same tag, so the LoadingEvents it posts or receives match this
        // upload.
        loadingDialog = LoadingDialog.newInstanceWithMsg(uploadTag, ViewHelper.getString(R.string.discard_commit_ing));
        loadingDialog.showFromActivity(this);
    }

    private void openProductDetail(Product product) {
        ActivityLauncher.openProductDiscard(this, product);
    }

    /**
     * 报损商品适配器
     */
    class DiscardProductListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return RamStatic.shared.funProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return RamStatic.shared.funProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids shift whenever a row is removed.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A ViewHolder is created once per inflated row view and found again through the tag
            // when the view is recycled.
            if (convertView == null) {
                convertView = LayoutInflater.from(DiscardProductListActivity.this).inflate(R.layout.discard_product_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Each call rebinds, so a recycled view always shows the entry at its current
            // position.
            viewHolder.bindProduct(RamStatic.shared.funProducts.get(position));
            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.barcode_tv)
            TextView barcodeTv;
            @Bind(R.id.name_tv)
            TextView nameTv;
            @Bind(R.id.reason_tv)
            TextView reasonTv;
            @Bind(R.id.qty_tv)
            TextView qtyTv;
            @Bind(R.id.ext_tv)
            TextView extTv;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            public void bindProduct(Product product) {
                SdkProduct sdkProduct = product.getSdkProduct();
                SdkProductUnit sdkProductUnit = sdkProduct.getBaseUnit();
                String unit;
                // Without a base unit, the count label from cnt_jian is used; the quantity text is
                // the formatted number followed by the unit.
                if (sdkProductUnit != null) {
                    unit = sdkProductUnit.getSyncProductUnit().getName();
                } else {
                    unit = ViewHelper.getString(R.string.cnt_jian);
                }

                barcodeTv.setText(sdkProduct.getBarcode());
                nameTv.setText(sdkProduct.getName());
                SyncDiscardReason syncDiscardReason = product.getSyncDiscardReason();
                // Visibility is set in both branches because a recycled view may still carry the
                // previous row's state.
                if (syncDiscardReason != null) {
                    reasonTv.setVisibility(View.VISIBLE);
                    reasonTv.setText(syncDiscardReason.getDetail());
                } else {
                    reasonTv.setVisibility(View.GONE);
                }
                qtyTv.setText(NumberUtils.formatDefault(product.getQty()) + unit);

                String ext = SellingManager.getProductAttributeTextSimple(product.getSdkProduct());
                // The attribute line is shown only when SellingManager returns non-empty text.
                if (!TextUtils.isEmpty(ext)) {
                    extTv.setText(ext);
                    extTv.setVisibility(View.VISIBLE);
                } else {
                    extTv.setVisibility(View.GONE);
                }
            }
        }
    }
}
