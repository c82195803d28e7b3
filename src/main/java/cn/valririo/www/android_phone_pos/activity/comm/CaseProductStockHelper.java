/*
 * Unpacks the parent case of a case-item product so that its stock can cover the quantity being
 * sold. The unpack goes through a server request when the network is up, and through a local
 * CaseProductUnpacker calculation when it is down or the request errors. checkCaseProductStock
 * decides whether unpacking applies, opens a loading dialog and registers this object on the Otto
 * bus. applyCaseProductResponses writes the returned stock into the selling data and posts a
 * LoadingEvent tagged with this helper's tag, which onLoadingEvent turns into a listener call
 * followed by unregistering. The empty-result and error paths end in dismissLoading, which closes
 * the dialog and unregisters.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.CaseProductUnpacker;
import cn.valririo.www.database.CaseProductItemDao;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.http.ExecutorHolder;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.SdkCaseProductRequest;
import cn.valririo.www.mo.SdkCaseProductResponse;
import cn.valririo.www.network.NetworkUtil;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCaseProductItemForRetail;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helper class for handling case product (大件商品) stock calculations.
 */
public class CaseProductStockHelper {

    /**
     * Used to show the loading dialog, post error messages and hop back to the UI thread from the
     * offline path.
     */
    private BaseActivity activity;
    private LoadingDialog loadingDialog;
    /**
     * Fixed at 9 by the constructor; it is sent with the unpack request and compared with the
     * response's request type, so only this helper's responses are handled.
     */
    private Integer requestType;
    /**
     * String form of requestType ("9"). It tags both the loading dialog and the posted
     * LoadingEvent, and onLoadingEvent ignores events with any other tag.
     */
    private String tag;
    /**
     * Keeps bus registration paired: showDialog registers only while this is false, and unregister
     * acts only while it is true, so dismissLoading and onLoadingEvent can both call unregister.
     */
    private boolean registered = false;
    private ProductReadyListener callback;
    /**
     * Set by applyCaseProductResponses only when a response names the requested product; while it
     * is null onLoadingEvent delivers nothing.
     */
    private Product resultProduct;

    /**
     * Receives the product whose stock was refreshed from the unpack result.
     */
    public interface ProductReadyListener {
        void onProductReady(Product product);
    }

    /**
     * Registers on the event bus when a stock lookup starts. The subscription ends only through dismissLoading or
     * after the listener has been handed a product.
     */
    public CaseProductStockHelper(BaseActivity activity, ProductReadyListener callback) {
        this.activity = activity;
        this.requestType = 9;
        this.tag = String.valueOf(requestType);
        this.callback = callback;
    }

    private void showDialog() {
        // Skips registering again when a second lookup starts on a helper that is still
        // registered.
        if (!registered) {
            register();
        }
        // A new dialog is built on every call and replaces the reference held in loadingDialog.
        loadingDialog = LoadingDialog.newInstanceWithMsg(tag,
                ViewHelper.getString(R.string.case_product_item_for_retail_warning));
        loadingDialog.showFromActivity(activity);
    }

    private void dismissLoading() {
        // Null when no dialog was shown; unregister still runs so the bus subscription is released
        // either way.
        if (loadingDialog != null) {
            loadingDialog.dismissAllowingStateLoss();
        }
        unregister();
    }

    private void register() {
        registered = true;
        BusProvider.getInstance().register(this);
    }

    private void unregister() {
        // The flag makes repeated calls do nothing after the first.
        if (registered) {
            registered = false;
            BusProvider.getInstance().unregister(this);
        }
    }

    /**
     * Checks whether the product is a case item product and, if so, unpacks its case product to obtain stock.
     * Returns true if unpacking was started (asynchronously), false otherwise.
     */
    public boolean checkCaseProductStock(Product product, BigDecimal quantity) {
        // Unpacking applies only when isShowPoints is set, sellMode is 1, and either the
        // stock-below-zero option is 1 or isShowRefund is set; otherwise false is returned and
        // nothing is shown.
        if (product == null || !SettingsLoader.isShowPoints || RamStatic.shared.sellMode != 1
                || (RamStatic.userOption.getStockBelowZero() != 1 && !SettingsLoader.isShowRefund)) {
            return false;
        }

        List<SdkCaseProductItemForRetail> caseProductItems = CaseProductItemDao.getInstance()
                .query("caseItemProductUid=?", new String[]{product.getSdkProduct().getUid() + ""});

        // The product must belong to exactly one case; zero or several case rows mean no unpack.
        if (caseProductItems.size() != 1) {
            return false;
        }

        SdkCaseProductItemForRetail caseProductItem = caseProductItems.get(0);
        long parentCaseProductUid = caseProductItem.getCaseProductUid();
        // A missing or disabled parent case ends the check.
        SdkProduct parentCaseProduct = ProductDb.getInstance().getEnabledProductByUid(parentCaseProductUid);
        if (parentCaseProduct == null) {
            return false;
        }

        SdkProduct unpackProduct = null;
        SdkCaseProductItemForRetail unpackProductItem = null;

        // When the parent case has zero or negative stock, the case that contains the parent is
        // looked up instead, and it must be unique, enabled and have positive stock. When the
        // parent has stock, unpackProduct and unpackProductItem stay null and only the parent is
        // unpacked.
        if (parentCaseProduct.getStock().compareTo(BigDecimal.ZERO) <= 0) {
            List<SdkCaseProductItemForRetail> parentCaseProductItems = CaseProductItemDao.getInstance()
                    .query("caseItemProductUid=?", new String[]{parentCaseProductUid + ""});
            if (parentCaseProductItems.size() == 1) {
                unpackProductItem = parentCaseProductItems.get(0);
                unpackProduct = ProductDb.getInstance()
                        .getEnabledProductByUid(unpackProductItem.getCaseProductUid());
                if (unpackProduct == null || unpackProduct.getStock().compareTo(BigDecimal.ZERO) <= 0) {
                    return false;
                }
            } else {
                return false;
            }
        }

        // From here on the method returns true, and the dialog stays up until results are applied
        // or dismissLoading runs.
        showDialog();

        // The requested stock covers the cart plus the new quantity: cart lines of 2 and 3 for
        // this product with a quantity of 1 give a sumQty of 6.
        BigDecimal sumProductQty = BigDecimal.ZERO;
        for (Product item : RamStatic.shared.sellingData.resultPlus) {
            if (item.getSdkProduct().equals(product.getSdkProduct())) {
                sumProductQty = sumProductQty.add(item.getQty());
            }
        }
        final BigDecimal sumQty = sumProductQty.add(quantity);

        if (NetworkUtil.isNetworkAvailable()) {
            SdkCaseProductRequest caseProductRequest = new SdkCaseProductRequest();
            // Each request gets a fresh timestamp-based unpack id.
            caseProductRequest.setUnPackUid(NumberUtils.generateTimestampId());
            caseProductRequest.setCaseItemProductUid(product.getSdkProduct().getUid());
            caseProductRequest.setAtLeastNeedCaseItemProductStock(sumQty);

            // Effectively final copies so the anonymous callback can capture them.
            SdkProduct finalUnpackProduct = unpackProduct;
            SdkCaseProductItemForRetail finalUnpackProductItem = unpackProductItem;

            CaseProductUnpacker.submitUnpackRequest(caseProductRequest, requestType, new ApiCallback() {
                @Override
                public void success(ApiRespondData apiRespondData) {
                    // Responses carrying another request type are ignored here.
                    if (apiRespondData.getRequestType().equals(requestType)) {
                        if (apiRespondData.isSuccess()) {
                            SdkCaseProductResponse[] caseProductResponsesArr = (SdkCaseProductResponse[]) apiRespondData.getResult();
                            List<SdkCaseProductResponse> list = new ArrayList<>(Arrays.asList(caseProductResponsesArr));
                            // An empty success result leaves nothing to apply, so loading just
                            // closes.
                            if (ListUtil.isNotEmpty(list)) {
                                CaseProductUnpacker.logUnpackResults(list);
                                applyCaseProductResponses(product, list);
                            } else {
                                dismissLoading();
                            }
                        } else {
                            // A failure closes the loading dialog first and then shows the
                            // server's error text.
                            dismissLoading();
                            activity.sendMessage(apiRespondData.getAllErrorMessage());
                            Integer errorCode = apiRespondData.getErrorCode();
                            Logger.debug("chl", "errorCOde >>> " + errorCode);
                            // For these error codes the server may still return unpack results,
                            // which are only logged and never applied to stock.
                            if (errorCode != null
                                    && (errorCode == 5011 || errorCode == 5012 || errorCode == 5013
                                    || errorCode == 5014 || errorCode == 5015 || errorCode == 5016)) {
                                if (apiRespondData.getResult() != null) {
                                    SdkCaseProductResponse[] caseProductResponsesArr = (SdkCaseProductResponse[]) apiRespondData.getResult();
                                    List<SdkCaseProductResponse> list = new ArrayList<>(Arrays.asList(caseProductResponsesArr));
                                    if (ListUtil.isNotEmpty(list)) {
                                        CaseProductUnpacker.logUnpackResults(list);
                                    }
                                }
                                // Code 5014 also deletes this product's local case rows, so later
                                // checks stop at the size check above and return false.
                                if (errorCode == 5014) {
                                    CaseProductItemDao.getInstance()
                                            .delete("caseItemProductUid=?",
                                                    new String[]{product.getSdkProduct().getUid() + ""});
                                }
                            }
                        }
                    }
                }

                @Override
                public void error(ApiRespondData apiRespondData) {
                    // When the request itself fails, the same inputs go to the local calculation
                    // instead.
                    fetchCaseProductResponses(finalUnpackProduct, parentCaseProduct, product, sumQty, caseProductItem, finalUnpackProductItem);
                }
            });
        } else {
            SdkProduct finalUnpackProduct = unpackProduct;
            SdkCaseProductItemForRetail finalUnpackProductItem = unpackProductItem;
            // calculateUnpack runs on a worker thread; its result is posted back with
            // runOnUiThread because applying it and dismissing the dialog touch views.
            ExecutorHolder.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final List<SdkCaseProductResponse> list = CaseProductUnpacker.calculateUnpack(
                            finalUnpackProduct, parentCaseProduct, product, sumQty,
                            caseProductItem, finalUnpackProductItem);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (ListUtil.isNotEmpty(list)) {
                                CaseProductUnpacker.logUnpackResults(list);
                                applyCaseProductResponses(product, list);
                            } else {
                                dismissLoading();
                            }
                        }
                    });
                }
            });
        }
        return true;
    }

    /**
     * Writes each returned stock value into every selling-data product with the same uid and into
     * the requested product, then posts a LoadingEvent with this helper's tag, status 1 and the
     * completion message. With a null product only the selling data is updated, and resultProduct
     * stays unset.
     */
    public void applyCaseProductResponses(Product product, List<SdkCaseProductResponse> caseProductResponses) {
        Logger.debug("chl", "caseProductResponses size >>>> " + caseProductResponses.size());
        for (SdkCaseProductResponse sdkCaseProductResponse : caseProductResponses) {
            long productUid = sdkCaseProductResponse.getProductUid();
            BigDecimal stock = sdkCaseProductResponse.getStock();
            for (Product item : RamStatic.shared.sellingData.products) {
                if (productUid == item.getSdkProduct().getUid()) {
                    item.getSdkProduct().setStock(stock);
                }
            }
            if (product != null && productUid == product.getSdkProduct().getUid()) {
                product.getSdkProduct().setStock(stock);
                resultProduct = product;
            }
        }
        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tag);
        loadingEvent.setStatus(1);
        loadingEvent.setMsg(ViewHelper.getString(R.string.case_product_item_for_retail_complete));
        BusProvider.getInstance().post(loadingEvent);
    }

    /**
     * Otto calls this for every LoadingEvent while the helper is registered, but only events with
     * this helper's tag and callback code 1 count. The listener is called and the helper
     * unregistered only when both resultProduct and callback are set; otherwise the helper stays
     * registered.
     */
    @com.squareup.otto.Subscribe
    public void onLoadingEvent(LoadingEvent loadingEvent) {
        String eventTag = loadingEvent.getTag();
        Logger.debug("chl", "tag  ==== " + eventTag);
        if (eventTag.equals(tag) && loadingEvent.getCallBackCode() == 1) {
            if (resultProduct != null && callback != null) {
                callback.onProductReady(resultProduct);
                unregister();
            }
        }
    }

    /**
     * Local fallback used by the request's error callback. It runs the same calculation as the
     * offline path, but directly on the calling thread, and ends by either applying the results or
     * closing the loading dialog.
     */
    public void fetchCaseProductResponses(SdkProduct totalCaseProduct, SdkProduct caseProduct,
                                          Product product, BigDecimal sumQty,
                                          SdkCaseProductItemForRetail caseProductItem,
                                          SdkCaseProductItemForRetail unpackProductItem) {
        List<SdkCaseProductResponse> list = CaseProductUnpacker.calculateUnpack(
                totalCaseProduct, caseProduct, product, sumQty, caseProductItem, unpackProductItem);
        if (ListUtil.isNotEmpty(list)) {
            CaseProductUnpacker.logUnpackResults(list);
            applyCaseProductResponses(product, list);
        } else {
            dismissLoading();
        }
    }
}
