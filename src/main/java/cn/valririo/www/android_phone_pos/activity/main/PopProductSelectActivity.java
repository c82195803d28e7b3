/*
 * Shows the products matching a barcode, category or attribute search and returns the row the user
 * taps to the calling activity. onCreate reads the search parameters from the launching intent and
 * opens a database cursor for them. If the cursor has rows, it goes to ProductCursorAdapter; if
 * nothing matched, the screen shows a message and finishes with RESULT_CANCELED. A tapped row is
 * looked up as an enabled product and handed back through returnProduct, except when target is 2.
 * In that case case products open another screen and products outside the stock-taking scope are
 * refused. The activity owns the cursor that the adapter reads, and releases it in onDestroy.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.checkout.SellingManager;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCategoryOption;
import cn.valririo.www.vo.SdkProduct;

import java.util.List;

public class PopProductSelectActivity extends BaseSlideActivity {
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.data_ls)
    ListView ls;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;

    /**
     * Search text from the caller. It is used as the title and in the category search whenever
     * type is neither 5 nor 6.
     */
    private String preBarcode;
    /**
     * Search mode from the caller. Types 5 and 6 search the attribute5 extra instead of
     * preBarcode.
     */
    private int type = 1;
    /**
     * Categories passed by the caller. When this list is non-empty, the adapter can disable rows.
     */
    private List<SdkCategoryOption> categories;
    /**
     * Category filter for the default search. It is -999 when the intent does not carry one.
     */
    private long categoryUid;
    /**
     * Purpose sent by the caller and echoed back in the result. The value 2 switches on the
     * stock-taking checks in the row click handler.
     */
    private int target = 0;
    /**
     * Set only in onCreate and only in sell mode 3. It decides whether rows show the stock figure
     * or a masked value.
     */
    private boolean stockVisible;
    private SdkProduct chooseProduct;

    /**
     * Search result owned by this activity. The adapter reads rows from it, and releaseCursor
     * closes it.
     */
    private android.database.Cursor cursor;

    /**
     * Product database accessor. It serves the search, the row reads in the adapter and the lookup
     * on tap.
     */
    ProductDb dataManager = ProductDb.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_selector);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        preBarcode = intent.getStringExtra("preBarcode");
        type = intent.getIntExtra("searchType", 1);
        categoryUid = intent.getLongExtra("categoryUid", -999);
        categories = (List<SdkCategoryOption>) intent.getSerializableExtra("categories");
        String attribute5 = null;
        // Types 5 and 6 both search on the attribute5 extra, and every other type searches
        // preBarcode within categoryUid. All three pass the current sell mode.
        if (type == 5) {
            attribute5 = intent.getStringExtra("attribute5");
            cursor = dataManager.searchProductsCursorDefault(attribute5, type, RamStatic.shared.sellMode);
        } else if (type == 6) {
            attribute5 = intent.getStringExtra("attribute5");
            cursor = dataManager.searchProductsCursorDefault(attribute5, type, RamStatic.shared.sellMode);
        } else {
            cursor = dataManager.searchProductsCursorByCategory(preBarcode, type, categoryUid, RamStatic.shared.sellMode);
        }
        // In sell mode 3 the stock is shown instead of the price, depending on this permission
        if (RamStatic.shared.sellMode == 3) {
            stockVisible = RamStatic.hasAuth(1369619075620456481L);
        }


        // A null or empty cursor ends the screen at once, so the click listener, title and adapter
        // are only set up when at least one row exists.
        if (cursor != null && cursor.getCount() != 0) {
            chooseProduct = (SdkProduct) intent.getSerializableExtra("chooseProduct");
            target = intent.getIntExtra("target", 0);

            ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row id, which CursorAdapter takes from the cursor's _id column, is
                    // looked up as a product uid. A null result leaves the screen open with
                    // nothing returned.
                    SdkProduct sdkProduct = dataManager.getEnabledProductByUid(id);

                    if (sdkProduct != null) {
                        // With target 2, case products open their own screen without returning a
                        // result here. Other products are returned only if the current
                        // stock-taking session covers them.
                        if (target == 2) {
                            if (sdkProduct.getIsCaseProduct() == 1) {
                                ActivityLauncher.openIsCaseProduct(PopProductSelectActivity.this, new Product(sdkProduct, null));
                            } else {
                                Product product = new Product(sdkProduct, null);
                                if (StockTakingSession.isProductInScope(product)) {
                                    returnProduct(sdkProduct);
                                } else {
                                    sendCode(R.string.product_not_in_scope);
                                }
                            }
                        } else {
                            returnProduct(sdkProduct);
                        }

                    }
                }
            });

            if (type == 5) {
                // Type 5 titles the list with the product name read from the cursor's first row,
                // not with the search text.
                cursor.moveToFirst();
                // readProduct reads the row the cursor is positioned on, which is why the cursor
                // is first moved to the first row.
                SdkProduct product = dataManager.readProduct(cursor);
                barcodeTv.setText(product.getName());
            } else if (type == 6) {
                barcodeTv.setText(getString(R.string.goods_number) + ": " + attribute5);
            } else {
                barcodeTv.setText(getString(R.string.barcode_str, preBarcode));
            }


            // Passing false for autoRequery means the adapter does not requery on content changes,
            // so the list keeps the rows found when the screen opened.
            ProductCursorAdapter adapter = new ProductCursorAdapter(this, cursor, false);
            ls.setAdapter(adapter);
        } else {
            // The empty cursor is closed here because it never reaches an adapter. releaseCursor
            // later skips it because isClosed is then true.
            if (cursor != null) {
                cursor.close();
            }
            sendCode(R.string.product_not_exist);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * Sends the product and the echoed target back as RESULT_OK extras named "chooseProduct" and
     * "target", then closes the screen.
     */
    private void returnProduct(SdkProduct sdkProduct) {
        Intent data = new Intent();
        data.putExtra("chooseProduct", sdkProduct);
        data.putExtra("target", target);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Cancel leaves the caller with RESULT_CANCELED and no data intent.
     */
    @OnClick(R.id.cancel_btn)
    public void onClick() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Binds each search row to an adapter_select_product item. The view holder is kept in the
     * view's tag, and the row text is rewritten only when the row's product changes.
     */
    class ProductCursorAdapter extends CursorAdapter {

        public ProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.adapter_select_product, parent, false);
            ProductViewHolder barcodeViewHolder = new ProductViewHolder(view);
            view.setTag(barcodeViewHolder);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // CursorAdapter has already moved the cursor to this row, so readDisplayProduct reads
            // the product for exactly this position.
            Product product = dataManager.readDisplayProduct(cursor);
            SdkProduct sdkProduct = product.getSdkProduct();
            Logger.debug("holder.img click = " + sdkProduct.getName() + ", hasMore = " + product.isHasMore());

            ProductViewHolder barcodeViewHolder = (ProductViewHolder) view.getTag();
            // A recycled view that already shows an equal product, judged by SdkProduct.equals,
            // keeps its text unchanged.
            if (barcodeViewHolder.sdkProduct == null || !barcodeViewHolder.sdkProduct.equals(sdkProduct)) {
                barcodeViewHolder.bindProduct(sdkProduct);
            }

            // With categories supplied, a row is enabled only when
            // StockTakingSession.isProductInScope accepts its product. Without categories, every
            // row is enabled.
            if (ListUtil.isNotEmpty(categories)) {
                boolean enabled = false;
                for (SdkCategoryOption c : categories) {
                    if (StockTakingSession.isProductInScope(product)) {
                        enabled = true;
                        break;
                    }
                }

                if (enabled) {
                    view.setEnabled(true);
                } else {
                    view.setEnabled(false);
                }
            } else {
                view.setEnabled(true);
            }
        }

        /**
         * Holds the four text views of one row and the product last written into them, which
         * bindView compares against.
         */
        class ProductViewHolder {
            TextView barcodeView;
            TextView nameView;
            TextView attrView;
            TextView sellPriceView;
            SdkProduct sdkProduct;

            ProductViewHolder(View view) {
                barcodeView = view.findViewById(R.id.barcode_tv);
                nameView = view.findViewById(R.id.name_tv);
                attrView = view.findViewById(R.id.attr_tv);
                sellPriceView = view.findViewById(R.id.sell_price_tv);
            }

            void bindProduct(SdkProduct sdkProduct) {
                this.sdkProduct = sdkProduct;
                barcodeView.setText(sdkProduct.getBarcode());
                nameView.setText(sdkProduct.getName());

                // Empty attribute text hides the attribute line with GONE, so rows without
                // attributes take no space for it.
                String attrTxt = SellingManager.getProductAttributeTextSimple(sdkProduct);
                if (!TextUtils.isEmpty(attrTxt)) {
                    attrView.setText(attrTxt);
                    attrView.setVisibility(View.VISIBLE);
                } else {
                    attrView.setText("");
                    attrView.setVisibility(View.GONE);
                }

                // Sell mode 3 shows the stock, or "***" when stockVisible is false. Other modes
                // show the sell price prefixed with CurrencyConfig.currencySymbol.
                if (RamStatic.shared.sellMode == 3) {
                    if (stockVisible) {
                        sellPriceView.setText(getString(R.string.adapter_stock, NumberUtils.formatDefault(sdkProduct.getStock())));
                    } else {
                        sellPriceView.setText(getString(R.string.adapter_stock, "***"));
                    }
                } else {
                    sellPriceView.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on each resume, so immersive mode is applied again when the user comes
        // back from another screen.
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }
    }

    @Override
    protected void onDestroy() {
        // The cursor is released before the base class tears down.
        releaseCursor();
        super.onDestroy();
    }

    private void releaseCursor() {
        // The adapter is detached first so the list no longer reads from a cursor that is about to
        // close. The field is nulled only when this call closes the cursor.
        ls.setAdapter(null);
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
            cursor = null;
        }
    }
}
