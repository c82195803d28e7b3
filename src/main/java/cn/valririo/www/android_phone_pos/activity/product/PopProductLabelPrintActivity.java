/*
 * Shows a popup for one product where the user types a label quantity on a number keyboard, then
 * returns the product with that quantity to the caller. onCreate reads the product, a display type
 * and a source code from the intent, setProduct seeds the count field, and refreshNameText fills
 * the title. When the source is 1001 a print-content row is shown and filled from the shared
 * pricing flags, and tapping it opens the label setting screen, whose result redraws that row. A
 * positive quantity finishes with RESULT_OK; the close button finishes with RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;

import me.grantland.widget.AutofitTextView;

/**
 * 标签打印,商品pop
 *
 */
public class PopProductLabelPrintActivity extends BaseSlideActivity {

    private NumberKeyboardFragment keyboardFragment;
    /**
     * Quantity already on the product; null means none was set, and the count is then seeded from
     * stock or "1".
     */
    private BigDecimal lastInputQty;
    private Product product;
    private SdkProduct sdkProduct;
    /**
     * Read from "intentType"; 1 appends the stock figure to the name, any other value shows the
     * name alone.
     */
    private int type = 1;
    /**
     * When false, stock is shown as "*" and never used as the default quantity.
     */
    private boolean stockDefaultEnabled = false;
    /**
     * Read from "args_from"; only 1001 reveals the print-content row.
     */
    private int fromSource = 1002;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.cnt_tv)
    TextView cntTv;
    @Bind(R.id.cnt_ll)
    LinearLayout cntLl;
    @Bind(R.id.content_tv)
    TextView contentTv;
    @Bind(R.id.content_ll)
    LinearLayout contentLl;
    @Bind(R.id.dv)
    View dv;

    public PopProductLabelPrintActivity() {
        // Checked once, at construction, before onCreate runs.
        stockDefaultEnabled = RamStatic.hasAuth(1369619075620456481L);
    }

    /**
     * Seeds cntTv: an existing quantity wins; otherwise positive stock is used when
     * stockDefaultEnabled; otherwise "1". Example: qty null, stock 5 gives "5"; qty null, stock 0
     * gives "1". cntTv must already be bound, so this runs only after ButterKnife.bind.
     */
    public void setProduct(Product key) {
        this.product = key;
        this.sdkProduct = product.getSdkProduct();

        String input = "1";
        lastInputQty = key.getQty();
        Logger.debug("PopProductCheck lastInputQty = " + lastInputQty);
        Logger.debug("PopProductCheck checkZero = " + RamStatic.shared.stockLimitEnabled);

        if (lastInputQty == null) {
            if (stockDefaultEnabled) {
                BigDecimal stock = sdkProduct.getStock();
                // Zero or negative stock keeps the "1" default rather than seeding a non-positive
                // count the keyboard would reject.
                if (stock.compareTo(BigDecimal.ZERO) > 0) {
                    input = NumberUtils.formatDefault(stock);
                }
            }
        } else {
            input = NumberUtils.formatDefault(lastInputQty);
        }
        cntTv.setText(input);
        Logger.debug("input = " + input);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_product_label_print);
        ButterKnife.bind(this);

        product = (Product) getIntent().getSerializableExtra("product");
        type = getIntent().getIntExtra("intentType", 1);
        fromSource = getIntent().getIntExtra("args_from", 1002);
        // Finishing and returning here keeps every later step from dereferencing a null product.
        if (product == null) {
            sendCode(R.string.product_not_exist);
            finish();
            return;
        }

        sdkProduct = product.getSdkProduct();
        setProduct(product);
        refreshNameText();

        if (fromSource == 1001) {
            dv.setVisibility(View.VISIBLE);
            contentLl.setVisibility(View.VISIBLE);
            refreshContentText();
        }

        keyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName())
                .commit();
        keyboardFragment.setInputType(1);
        // The keyboard edits cntTv directly, which is why the listener reads the quantity back
        // from that view.
        keyboardFragment.setInputView(cntTv);
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String key) {
                Intent data = new Intent();

                // Text that does not parse counts as zero, so "" or "0" falls to the error message
                // and the popup stays open.
                BigDecimal inputValue = NumberUtils.parseOrZero(cntTv.getText().toString());
                if (inputValue.compareTo(BigDecimal.ZERO) > 0) {
                    product.setQty(inputValue);
                    Logger.debug("PopCheckInputFragment qty = " + inputValue);
                    data.putExtra("product", product);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    sendCode(R.string.input_qty_error);
                }
            }
        });
    }

    /**
     * Fills the title. For type 1 with the permission, the stock figure is coloured themeRed;
     * without it, "*" is shown and stockStr stays null, so plain text is set.
     */
    private void refreshNameText() {
        String name = sdkProduct.getName();

        if (type == 1) {
            String stockStr = null;
            String nameAndStockStr;
            if (stockDefaultEnabled) {
                BigDecimal stock = sdkProduct.getStock();
                stockStr = NumberUtils.formatDefault(stock);
                nameAndStockStr = name + getString(R.string.stock_count, stockStr);
            } else {
                nameAndStockStr = name + getString(R.string.stock_count, "*");
            }
            if (stockStr != null) {
                // The search starts where the stock_count text begins, so digits inside the name
                // are skipped: for name "Tea 12" with stock 12, only the appended 12 is coloured.
                int keywordStartIndex = nameAndStockStr.indexOf(stockStr, nameAndStockStr.indexOf(getString(R.string.stock_count, stockStr)));
                int keywordLength = stockStr.length();
                SpannableString sStr = new SpannableString(nameAndStockStr);
                sStr.setSpan(new ForegroundColorSpan(ViewHelper.getColor(R.color.themeRed)), keywordStartIndex, keywordStartIndex + keywordLength, Spanned
                        .SPAN_INCLUSIVE_EXCLUSIVE);
                nameTv.setText(sStr);
            } else {
                nameTv.setText(nameAndStockStr);
            }
        } else {
            nameTv.setText(name);
        }
    }

    /**
     * 设置打印内容
     */
    private void refreshContentText() {
        // Joins the label_content entries whose pricing flag is set, with commas, then adds the
        // tail title when a tail exists. Example: flags [true,false,true] over A,B,C gives "A,C",
        // and with a tail "A,C," followed by the tail title. Each index must exist in
        // labelContents.
        StringBuilder conSb = new StringBuilder(16);
        String[] labelContents = getResources().getStringArray(R.array.label_content);
        for (int i = 0; i < SettingsLoader.pricingFlags.length; i++) {
            if (SettingsLoader.pricingFlags[i]) {
                conSb.append(labelContents[i]);
                conSb.append(',');
            }
        }

        if (conSb.length() > 0) {
            // Drops the comma left after the last chosen entry.
            conSb.deleteCharAt(conSb.length() - 1);
        }

        if (StringUtils.isNotEmpty(SettingsLoader.labelTail)) {
            // A separator is added only when something precedes the tail title, so a tail alone
            // shows no leading comma.
            if (conSb.length() > 0) {
                conSb.append(',');
            }

            conSb.append(getString(R.string.tail_title));
        }

        contentTv.setText(conSb.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; a cancelled settings screen just redraws the unchanged
        // flags.
        if (requestCode == 85) {
            refreshContentText();
        }
    }

    @Override
    protected boolean shouldInit() {
        // Simulated tap so the count row starts selected through the same onClick path as a real
        // tap.
        cntLl.performClick();
        return super.shouldInit();
    }

    @OnClick({R.id.close_ib, R.id.cnt_ll, R.id.content_ll})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                setResult(RESULT_CANCELED);
                finish();
                break;

            case R.id.cnt_ll:
                // The row is only ever selected here, never cleared.
                cntLl.setSelected(true);
                break;

            case R.id.content_ll:
                // Returning from this screen leads to onActivityResult, which redraws the content
                // text.
                ActivityLauncher.openProductLabelSetting(this);
                break;
        }
    }
}
