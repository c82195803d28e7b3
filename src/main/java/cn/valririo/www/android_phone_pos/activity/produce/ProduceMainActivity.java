/*
 * Runs one production batch: the operator picks products and quantities, optionally chooses a
 * producer, then submits. The chosen products live in the shared list
 * RamStatic.getProduceProducts(); other screens edit that list, and this one re-reads it in
 * onResume. On create it requests the produce configuration, which supplies the allowed
 * semi-finished product uids. Adding products is refused until that response arrives. Submitting
 * builds one SdkProduceItem per chosen product and posts the batch. When onHttpRespond sees
 * success, it shows a success message, queues the optional receipt and clears the shared list.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncSemiFinishedProduct;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.hardware.receipt.ProduceTicketEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.ProduceProductVo;
import cn.valririo.www.vo.SdkProduceItem;
import cn.valririo.www.vo.SdkProducer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

public class ProduceMainActivity extends BaseActivity {
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.select_producer_ll)
    LinearLayout selectProducerLl;
    @Bind(R.id.select_producer_tv)
    TextView selectProducerTv;
    @Bind(R.id.list_no_data_ll)
    LinearLayout listNoDataLl;
    @Bind(R.id.produce_product_lv)
    ListView produceProductLv;
    @Bind(R.id.add_product_tv)
    TextView addProductTv;
    @Bind(R.id.produce_total_amount_tv)
    TextView produceTotalAmountTv;
    @Bind(R.id.produce_action_tv)
    TextView produceActionTv;
    private CommonAdapter adapter;
    /**
     * Semi-finished product uids from the configuration response, passed to the add-product
     * screen. It stays null until a successful response with a non-null array.
     */
    private List<Long> semiFinishedUids;
    /**
     * Configuration rows from the same response. submitProduce uses them to map each chosen
     * product's uid to the uid of its configuration row.
     */
    private List<SyncSemiFinishedProduct> semiFinishedProducts;
    private SdkProducer selectedProducer;

    private LoadingDialog loadingDialog;
    private List<SdkProduceItem> produceItems;
    /**
     * Receipt waiting for the submit response. It is queued for printing only on success, then
     * cleared.
     */
    private ProduceTicketEvent pendingTicketEvent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_produce_main);
        ButterKnife.bind(this);
        titleTv.setText(R.string.produce_main);
        // Registration comes before loadProduceConfig, so the bus can deliver that request's
        // response to onHttpRespond.
        registerBus();

        // The adapter is given the shared list from RamStatic.getProduceProducts().
        // notifyDataSetChanged in refreshUi redraws rows from that list after other screens change
        // it.
        adapter = new CommonAdapter<ProduceProductVo>(activeInstance, RamStatic.getProduceProducts(), R.layout.adapter_produce_product) {
            @Override
            public void convert(ViewHolder viewHolder, ProduceProductVo item, int position) {
                viewHolder.setText(R.id.product_name_tv, item.getProduct().getName());
                viewHolder.setText(R.id.price_tv, CurrencyConfig.currencySymbol + NumberUtils.formatDefault(item.getProduct().getSellPrice()));
                viewHolder.setText(R.id.produce_qty_tv, item.getProduceQty().toString());
            }
        };
        produceProductLv.setAdapter(adapter);
        produceProductLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Passes the row position to the quantity screen, so the position has to index the
                // same shared list.
                ActivityLauncher.openProduceQty(activeInstance, position);
            }
        });

        loadProduceConfig();
    }


    @OnClick({R.id.select_producer_ll, R.id.add_product_tv, R.id.produce_action_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.select_producer_ll:
                ActivityLauncher.openProducerSelect(activeInstance);
                break;
            case R.id.add_product_tv:
                // semiFinishedUids is null before the configuration loads, and empty if the server
                // returned no rows. In both cases a message is shown instead of opening the add
                // screen.
                if (!ListUtil.isNotEmpty(semiFinishedUids)) {
                    sendCode(R.string.produce_product_empty);
                    return;
                }

                ActivityLauncher.openProduceAddProduct(activeInstance, semiFinishedUids);
                break;
            case R.id.produce_action_tv:
                // Opens a confirmation screen. Its answer comes back through onActivityResult,
                // where the "checked" extra decides whether a receipt is printed.
                ActivityLauncher.openCheckCommit(activeInstance, ViewHelper.getString(R.string.produce_product_sure_commit));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshing on every resume picks up products and quantities changed on the add or
        // quantity screens.
        refreshUi();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The branch for request code 209 reads the "producer" extra and shows it as "name
        // number". A null extra leaves the previous selection in place.
        if (requestCode == 209) {
            if (resultCode == Activity.RESULT_OK) {
                selectedProducer = (SdkProducer) data.getSerializableExtra("producer");
                if (selectedProducer != null) {
                    selectProducerTv.setText(selectedProducer.getName() + " " + selectedProducer.getNumber());
                }
            }
        } else if (requestCode == 195) {
            if (resultCode == RESULT_OK) {
                // A missing "checked" extra counts as true, so a receipt is printed unless the
                // extra explicitly says false.
                boolean checked = data.getBooleanExtra("checked", true);
                submitProduce(checked);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is routed through doExit, so leaving with unsubmitted products still shows
        // the warning.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            doExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void doExit() {
        // A non-empty batch asks for confirmation first. Confirming clears the shared list, so a
        // later visit starts empty. Cancelling or dismissing leaves the screen and the list
        // untouched.
        if (ListUtil.isNotEmpty(RamStatic.getProduceProducts())) {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.produce_exit_warn);
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent data) {
                    RamStatic.getProduceProducts().clear();
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }

                @Override
                public void onCancelled() {
                }

                @Override
                public void onDismissed() {

                }
            });
            warningDialog.showFromActivity(activeInstance);
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Switches between the empty placeholder and the list, and enables submit only when products
     * exist. It then shows the total as the sum of sell price times quantity, for example 5.00 × 2
     * plus 3.50 × 1 gives 13.50. An empty list shows a total of zero.
     */
    private void refreshUi() {
        if (ListUtil.isNotEmpty(RamStatic.getProduceProducts())) {
            listNoDataLl.setVisibility(View.GONE);
            produceProductLv.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            produceActionTv.setEnabled(true);
        } else {
            listNoDataLl.setVisibility(View.VISIBLE);
            produceProductLv.setVisibility(View.GONE);
            produceActionTv.setEnabled(false);
        }

        BigDecimal totalAmount = BigDecimal.ZERO;
        for (ProduceProductVo productVo : RamStatic.getProduceProducts()) {
            totalAmount = totalAmount.add(productVo.getProduct().getSellPrice().multiply(productVo.getProduceQty()));
        }
        produceTotalAmountTv.setText(String.format(ViewHelper.getString(R.string.produce_total_amount), CurrencyConfig.currencySymbol + NumberUtils.formatDefault(totalAmount)));
    }

    /**
     * Called after a successful submit. It empties the shared list before refreshUi so the screen
     * shows the empty state and a zero total, then clears the producer so the next batch starts
     * unassigned.
     */
    private void resetProduce() {
        RamStatic.getProduceProducts().clear();
        refreshUi();
        selectedProducer = null;
        selectProducerTv.setText("");
    }

    private void loadProduceConfig() {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/queryProduceConfig");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        String requestTag = tag + "getProduceConf";
        ApiRequest request = new ApiRequest(url, params, SyncSemiFinishedProduct[].class, requestTag);
        RequestQueue.getRequestQueue().add(request);
        // Recording the tag lets onHttpRespond accept this response and ignore responses tagged
        // for other screens. The loading indicator shown here is hidden there.
        addHandlerTag(requestTag);
        showLoadingDefault();
    }

    private void submitProduce(boolean printReceipt) {
        // Submission quietly does nothing when no products are chosen or the configuration has not
        // loaded, because items could not be mapped to configuration rows.
        if (!ListUtil.isNotEmpty(RamStatic.getProduceProducts())) {
            return;
        }

        if (!ListUtil.isNotEmpty(semiFinishedProducts)) {
            return;
        }

        produceItems = new ArrayList<>();
        for (ProduceProductVo vo : RamStatic.getProduceProducts()) {
            SdkProduceItem produceItem = new SdkProduceItem();
            produceItem.setUid(NumberUtils.generateTimestampId());
            produceItem.setProduceTime(DateUtils.getDateTimeString());
            produceItem.setCashierUid(RamStatic.cashierData.getLoginCashier().getUid());
            produceItem.setQuantity(vo.getProduceQty());
            // The operation staff type and producer uid are set only when a producer was chosen;
            // otherwise both stay unset on every item.
            if (selectedProducer != null) {
                produceItem.setOperationStaffType(SdkProduceItem.OperationStaffType.PRODUCER);
                produceItem.setProducerUid(selectedProducer.getUid());
            }

            // Finds the configuration row whose semi-finished product uid equals the chosen
            // product uid and records that row's own uid. If no row matches, the item is sent
            // without one.
            for (SyncSemiFinishedProduct semiFinishedProduct : semiFinishedProducts) {
                if (semiFinishedProduct.getSemiFinishedProductUid().longValue() == vo.getProductUid()) {
                    produceItem.setSemiFinishedProductUid(semiFinishedProduct.getUid());
                    break;
                }
            }

            produceItems.add(produceItem);
        }

        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/produce");
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("produceItems", produceItems);

        String requestTag = tag + "produce";
        ApiRequest request = new ApiRequest(url, params, null, requestTag);
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(requestTag);
        loadingDialog = LoadingDialog.newInstanceWithMsg(requestTag, ViewHelper.getString(R.string.produce_product_ing));
        loadingDialog.showFromActivity(this);

        // Clearing first stops a receipt from an earlier, unconfirmed submit from printing with
        // this batch.
        pendingTicketEvent = null;
        if (printReceipt) {
            // The receipt gets a copy of the list, because resetProduce clears the shared list
            // once the submit succeeds.
            List<ProduceProductVo> produceProductVos = new ArrayList<>();
            produceProductVos.addAll(RamStatic.getProduceProducts());
            ProduceTicketEvent produceTicketEvent = new ProduceTicketEvent(selectedProducer, produceProductVos);
            pendingTicketEvent = produceTicketEvent;

        }
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        String tag = respondData.getTag();
        // Only responses whose tag was registered through addHandlerTag are handled here.
        if (!handlerTags.contains(tag)) {
            return;
        }

        // The loading indicator is hidden for every handled response, including failures. A failed
        // submit keeps the batch, and a failed configuration load leaves adding products blocked.
        hideLoading();

        if (respondData.isSuccess()) {
            // The configuration tag is checked first. The second branch accepts any other handled
            // tag that contains "produce".
            if (tag.contains("getProduceConf")) {
                SyncSemiFinishedProduct[] syncSemiFinishedProducts = (SyncSemiFinishedProduct[]) respondData.getResult();
                if (syncSemiFinishedProducts != null) {
                    semiFinishedProducts = Arrays.asList(syncSemiFinishedProducts);

                    semiFinishedUids = new ArrayList<>(syncSemiFinishedProducts.length);
                    for (SyncSemiFinishedProduct syncSemiFinishedProduct : syncSemiFinishedProducts) {
                        semiFinishedUids.add(syncSemiFinishedProduct.getSemiFinishedProductUid());
                    }
                }
            } else if (tag.contains("produce")) {
                // A loading event carrying the submit's tag and status 1 passes the success
                // message to the loading dialog opened in submitProduce.
                LoadingEvent loadingEvent = new LoadingEvent();
                loadingEvent.setTag(tag);
                loadingEvent.setStatus(1);
                loadingEvent.setMsg(ViewHelper.getString(R.string.produce_product_success));
                BusProvider.getInstance().post(loadingEvent);

                if (pendingTicketEvent != null) {
                    PrintService.getInstance().addPrintJob(pendingTicketEvent);
                    pendingTicketEvent = null;
                }

                resetProduce();
            }
        }
    }
}
