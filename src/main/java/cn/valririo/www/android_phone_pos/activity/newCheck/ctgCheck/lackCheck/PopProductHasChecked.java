/*
 * Shows a dialog-like screen for a product already counted in the current stock-taking. It
 * displays barcode, name, category and the counted stock, and returns the product to the caller on
 * confirm. onCreate fills the static details from the "product" Intent extra and disables OK.
 * shouldInit then loads the count from session check records, falling back to temporary summary
 * items, and enables OK. Confirming stores the count in the static checkedStockCache before
 * returning. An event-bus subscriber handles stock responses by updating local stock and
 * reloading, or by showing an error and turning OK into a quit button.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck.lackCheck;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncStockTakingItem;
import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.SpannableTextBuilder;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.database.DatabaseHelper;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.database.TempSummaryStockTakingDao;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.ProductStock;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;

import com.squareup.otto.Subscribe;

import deadline.statebutton.StateButton;

import net.frakbot.jumpingbeans.JumpingBeans;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PopProductHasChecked extends BaseSlideActivity {
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;

    @Bind(R.id.name_tv)
    TextView nameTv;

    @Bind(R.id.category_tv)
    TextView categoryTv;

    @Bind(R.id.stock_tv)
    TextView stockTv;

    @Bind(R.id.ok_btn)
    StateButton okBtn;

    @Bind(R.id.stock_str_tv)
    TextView stockStrTv;

    @Bind(R.id.batch_no_tv)
    TextView batch_no_tv;

    /**
     * Animates dots after stockTv while loading; both loadStockInfo and the error path stop it.
     */
    private JumpingBeans stockBlinker;

    private Product product;
    private SdkProduct sdkProduct;

    /**
     * Static and keyed by product uid, so values outlive this screen and are visible to other
     * code. This class only adds entries, on confirm.
     */
    public static LongSparseArray<BigDecimal> checkedStockCache = new LongSparseArray<>(512);
    /**
     * Stays null when neither a check record nor a summary item exists; confirm then adds nothing
     * to the cache.
     */
    private BigDecimal checkedStock = null;
    /**
     * Set at the end of loadStockInfo. The OK branch uses it to choose between RESULT_OK and
     * RESULT_CANCELED.
     */
    private boolean dataLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_ctg_check_product_has_checked);
        ButterKnife.bind(this);
        registerBus();

        // The Intent must carry a serializable Product under "product" whose getSdkProduct is
        // non-null, because every later step reads sdkProduct.
        product = (Product) getIntent().getSerializableExtra("product");
        sdkProduct = product.getSdkProduct();

        barcodeTv.setText(sdkProduct.getBarcode());

        // True when StockTakingProductBatchItem has at least one row for this product uid. It
        // drives both the name suffix and the visibility of the batch link.
        boolean hasBatch = DatabaseHelper.countRows("StockTakingProductBatchItem", "productUid=?", new String[]{sdkProduct.getUid() + ""}) > 0;
        SpannableStringBuilder nameSS = SpannableTextBuilder.createBatchSuffixText(sdkProduct.getName(), hasBatch);
        nameTv.setText(nameSS);

        categoryTv.setText(sdkProduct.getSdkCategory().getName());

        // The view is only ever made visible here; without batches it keeps the visibility set in
        // the layout.
        if (hasBatch) {
            batch_no_tv.setVisibility(View.VISIBLE);
        }

        stockBlinker = JumpingBeans.with(stockTv).appendJumpingDots().build();

        // Kept disabled until loadStockInfo enables it, so confirm cannot run before a load has
        // started.
        okBtn.setEnabled(false);
    }

    @Override
    protected boolean shouldInit() {
        // Loads the stock before delegating, and returns the base class's answer unchanged.
        loadStockInfo();
        return super.shouldInit();
    }

    private void loadStockInfo() {
        stockBlinker.stopJumping();
        okBtn.setEnabled(true);


        // Uses the same plan, participant and product filter as the summary list, so both screens
        // show the same latest adjustment.
        List<SdkProductCK> productChecks = StockTakingCheckDao.getInstance().queryAllChecks(
                "planUid=? AND participantUid=? AND uid=?",
                new String[]{StockTakingSession.plan.getUid() + "",
                        StockTakingSession.getParticipantUid() + "", sdkProduct.getUid() + ""});


        // Falls back to an empty suffix when there is no base unit or sync unit. A count of 5 with
        // unit "kg" shows as "5kg".
        String unitName = "";
        SdkProductUnit baseUnit = sdkProduct.getBaseUnit();
        if (baseUnit != null && baseUnit.getSyncProductUnit() != null) {
            unitName = baseUnit.getSyncProductUnit().getName();
        }


        // A check record wins over the summary data. Its updateStock is shown under the
        // adjust-stock label and kept as checkedStock.
        if (ListUtil.isNotEmpty(productChecks)) {
            stockStrTv.setText(R.string.check_adjust_stock_str);
            stockTv.setText(NumberUtils.formatDefault(productChecks.get(0).getUpdateStock()) + unitName);
            checkedStock = productChecks.get(0).getUpdateStock();
        } else {
            stockStrTv.setText(R.string.checked_stock);
            // Fallback: the first temporary summary item for this product uid. If none exists,
            // stockTv keeps its previous text and checkedStock stays null.
            ArrayList<SyncStockTakingItem> stockTakingItems = TempSummaryStockTakingDao.getInstance().queryItems("productUid=?", new String[]{product.getSdkProduct().getUid() + ""});
            if (ListUtil.isNotEmpty(stockTakingItems)) {
                stockTv.setText(NumberUtils.formatDefault(stockTakingItems.get(0).getNewStock()) + unitName);
                checkedStock = stockTakingItems.get(0).getNewStock();
            }
        }

        dataLoaded = true;
    }

    @OnClick({R.id.ok_btn, R.id.batch_no_tv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.batch_no_tv:
                // Opens the batch product screen for this product with a fixed argument of 1.
                ActivityLauncher.openCheckBatchProduct(this,
                        sdkProduct.getUid(),
                        1);
                break;
            case R.id.ok_btn:
                // OK can be enabled by showQuitButton before any load has completed. In that case
                // dataLoaded is still false and the caller receives RESULT_CANCELED without the
                // product.
                if (dataLoaded) {
                    if (checkedStock != null) {
                        checkedStockCache.put(sdkProduct.getUid(), checkedStock);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("product", product);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    setResult(RESULT_CANCELED);
                    finish();
                }
                break;
        }
    }


    @Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        // The bus may deliver responses while the screen is closing; touching views then is
        // skipped.
        if (isFinishing()) {
            return;
        }

        String respondTag = apiRespondData.getTag();
        Logger.log("respondTag = " + respondTag + ", isSuccess = " +
                apiRespondData.isSuccess());
        // The bus delivers every response, so tags that this screen did not register in
        // handlerTags are ignored.
        if (!handlerTags.contains(respondTag)) {
            return;
        }

        if (apiRespondData.isSuccess()) {
            // The result is cast to ProductStock[]. An empty or null array ends loading with the
            // quit button, and only the first element is applied.
            ProductStock[] result = (ProductStock[]) apiRespondData.getResult();
            if (result == null || result.length <= 0) {
                showQuitButton();
                return;
            }

            // The stock is written to both the local product table and the in-memory sdkProduct
            // before loadStockInfo re-renders.
            ProductDb.getInstance().updateStock(result[0].getProductUid(), result[0].getStock());
            // 继续加载商品信息
            sdkProduct.setStock(result[0].getStock());
            loadStockInfo();
        } else {
            stockBlinker.stopJumping();
            // A response with no network error carries the server's message. Otherwise the generic
            // network-error text is shown.
            if (apiRespondData.getVolleyError() == null) {
                stockTv.setText(apiRespondData.getAllErrorMessage());
            } else {
                stockTv.setText(R.string.net_error);
            }

            showQuitButton();
        }
    }

    /**
     * Restyles OK in theme red with the quit label and enables it. Clicks still go through the
     * ok_btn branch, so dataLoaded decides the result code.
     */
    protected void showQuitButton() {
        okBtn.setNormalBackgroundColor(ViewHelper.getColor(R.color.themeRed));
        okBtn.setText(R.string.quit);
        okBtn.setEnabled(true);
    }
}
