/*
 * Builds a list of products with quantities and suppliers, shows running totals for it, and passes
 * it on to a check screen. Products come from scanner or keyboard input, barcode search, product
 * search, a scan screen and product creation, and each one is placed in the shared RamStatic list
 * that the adapter displays. Every change is followed by an adapter notification and
 * recalculateSummary, which fills the three summary lines and enables the commit button.
 * supplierType selects one of three modes: no supplier (0), one supplier stamped on every product
 * (1), or a supplier kept and shown per product (2). onActivityResult dispatches the data returned
 * by each launched screen according to its request code.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.BarcodeParser;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.view.ListDividerDecoration;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.SupplierTable;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.otto.InputEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.ProductConverter;
import cn.valririo.www.view.BaseRecyclerViewAdapter;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkSupplier;

import com.squareup.otto.Subscribe;

import java.math.BigDecimal;
import java.util.List;

public class FlowListNewActivity extends BaseActivity {

    /**
     * ButterKnife fills these view fields, so they stay null until ButterKnife.bind runs in
     * onCreate.
     */
    @Bind(R.id.product_ls)
    RecyclerView productLs;
    @Bind(R.id.discard_type_quantity_tv)
    TextView discardTypeQuantityTv;
    @Bind(R.id.discard_quantity_tv)
    TextView discardQuantityTv;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;
    @Bind(R.id.discard_list_btn)
    Button discardListBtn;
    @Bind(R.id.supplier_tv)
    TextView supplierTv;

    /**
     * The adapter is built over the same products list, so list changes only appear on screen
     * after one of its notify calls.
     */
    private FlowInProductAdapter productAdapter;
    /**
     * This is the same list object as RamStatic.shared.funProducts, not a copy, so every add,
     * remove or clear here is visible to other screens that read the shared list.
     */
    private List<Product> products;
    /**
     * The supplier mode: 0 none, 1 one supplier for all products, 2 supplier kept per product. It
     * is read from the launching intent and replaced by the request 163 result.
     */
    private int supplierType = 0;
    /**
     * The single supplier used in mode 1. It comes from the intent or the request 168 result and
     * is stamped onto products on commit, on selection and when a new product is added.
     */
    private SdkSupplier supplier;

    // 商品扫码
    private BarcodeParser.ParsedBarcode parsedBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_list_new);
        // Binding must come before showSupplier and initProductList, because both of them use the
        // view fields.
        ButterKnife.bind(this);
        // Registering with the bus is what lets the @Subscribe method onKeyboardEvent receive
        // input events.
        registerBus();

        products = RamStatic.shared.funProducts;

        // Without these extras the mode stays 0 and the supplier stays null.
        if (getIntent() != null) {
            supplierType = getIntent().getIntExtra("typeSupplier", 0);
            supplier = (SdkSupplier) getIntent().getSerializableExtra("supplier");
        }

        showSupplier();

        discardListBtn.setText(R.string.flow_in_show);

        initProductList();
        // The summary is computed from the shared list, so products already in it are counted.
        recalculateSummary();

        keyFocusEnabled = true;
        focusParam = 1;
    }

    /**
     * This only ever makes the label visible. A null supplier leaves the label as the layout or an
     * earlier call left it.
     */
    private void showSupplier() {
        if (supplier != null) {
            supplierTv.setVisibility(View.VISIBLE);
            String supplierText = getString(R.string.flow_supply_text,
                    getString(R.string.flow_supply_by),
                    supplier.getName(),
                    getString(R.string.flow_supply_uniformly));
            // The formatted text is rendered as HTML, so any markup in the string resource takes
            // effect.
            supplierTv.setText(Html.fromHtml(supplierText));
        }
    }

    private void initProductList() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        productLs.setLayoutManager(layoutManager);

        RecyclerView.ItemDecoration itemDecoration = new ListDividerDecoration(
                1,
                ViewHelper.getDimen(R.dimen.main_product_padding)
        );
        productLs.addItemDecoration(itemDecoration);

        productAdapter = new FlowInProductAdapter(products, productLs);
        // Only mode 2 shows each product's supplier in its row.
        if (supplierType == 2) {
            productAdapter.setShowSupplierInfo(true);
        }
        productLs.setAdapter(productAdapter);

        productAdapter.setOnItemClickListener(new BaseRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                Logger.debug("chl", "position === " + position);
                Product p = products.get(position);
                openProductCheck(p);
            }
        });
    }

    private void openProductCheck(Product product) {
        Intent intent = new Intent(this, PopProductCheckActivity.class);
        intent.putExtra("tag_from", "FlowInNew");
        intent.putExtra("product", product);
        intent.putExtra("typeSupplier", supplierType);

        ActivityLauncher.startForResult22(this, intent);
    }

    /**
     * plu is the number of list entries, so the commit button is enabled only when at least one
     * product is listed.
     */
    private void updateSummary(int plu, BigDecimal quantity, BigDecimal amount) {
        if (plu > 0) {
            discardListBtn.setEnabled(true);
        } else {
            discardListBtn.setEnabled(false);
        }

        String amountAndLabel;
        // The amount label depends on both sellMode 9 and the auth flag. In every other sell mode
        // one fixed label is used.
        if (RamStatic.shared.sellMode == 9) {
            String label;
            // 开启采购价开关
            if (RamStatic.hasAuth(1376879633495704861L)) {
                label = getString(R.string.flow_in_amount);
            } else {
                label = getString(R.string.flow_sell_amount);
            }
            amountAndLabel = getString(R.string.discard_text, NumberUtils.formatDefault(amount), label);
        } else {
            amountAndLabel = getString(R.string.discard_text, NumberUtils.formatDefault(amount), getString(R.string.flow_out_amount));
        }
        // All three lines share the discard_text format, each filled with a value and a unit
        // label.
        String pluStr = getString(R.string.discard_text, plu + "", getString(R.string.cnt_kuan));
        String quantityStr = getString(R.string.discard_text, NumberUtils.formatDefault(quantity), getString(R.string.cnt_jian));

        discardTypeQuantityTv.setText(Html.fromHtml(pluStr));
        discardQuantityTv.setText(Html.fromHtml(quantityStr));
        discardAmountTv.setText(Html.fromHtml(amountAndLabel));
    }

    /**
     * Sums all entries. For example, two products with qty 2 and 3 and buy prices 1.50 and 4 give
     * plu 2, quantity 5 and amount 3.00 + 12 = 15.00 when the auth flag is set.
     */
    private void recalculateSummary() {
        if (ListUtil.isNotEmpty(products)) {

            BigDecimal totalQty = BigDecimal.ZERO;
            BigDecimal totalAmount = BigDecimal.ZERO;
            int totalPlu = products.size();

            for (Product p : products) {
                totalQty = totalQty.add(p.getQty());

                // With the auth flag each product's amount is its buy price times qty. Without it
                // the amount is its sell price times base-unit quantity, so the two totals can
                // differ for products sold in larger units.
                if (RamStatic.hasAuth(1376879633495704861L)) {
                    totalAmount = totalAmount.add(p.getSdkProduct().getBuyPrice().multiply(p.getQty()));
                } else {
                    totalAmount = totalAmount.add(p.getSdkProduct().getSellPrice().multiply(p.getBaseUnitQty()));
                }
            }

            updateSummary(totalPlu, totalQty, totalAmount);
        } else {
            // An empty list shows zeros and disables the commit button.
            updateSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }

    @OnClick({R.id.discard_list_btn, R.id.ll_search, R.id.scanner_iv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_search:
                ActivityLauncher.openProductSearch(this, -999L, 1002);
                break;

            case R.id.discard_list_btn:
                // Committing needs this permission on the logged-in cashier. Otherwise an
                // authorization dialog commits once someone authorizes, and cancelling it leaves
                // the list untouched.
                if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235742745002816L)) {
                    commitProducts();
                } else {
                    AuthDialog dialog = AuthDialog.newInstance(1393235742745002816L);
                    dialog.setCallback(new AuthDialog.AuthCallback() {
                        @Override
                        public void onAuthorized(SdkCashier authCashier) {
                            commitProducts();
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.showFromActivity(this);
                }
                break;

            case R.id.scanner_iv:

                ActivityLauncher.openFlowScanSearch(this, supplierType);
                break;

            default:
                break;
        }
    }

    /**
     * The title back button asks for confirmation when products are listed, because a confirmed
     * exit clears them.
     */
    @Override
    public void onTitleLeftClick(View v) {
        if (ListUtil.isNotEmpty(products)) {
            confirmExit();
        } else {
            super.onTitleLeftClick(v);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here. With an empty list the activity finishes as cancelled, and
        // every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ListUtil.isNotEmpty(products)) {
                confirmExit();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    private void confirmExit() {
        WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(getString(R.string.flow_in_exit2));
        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
            @Override
            public void onResult(Intent intent) {
                // A confirmed exit empties the shared list before finishing. Dismissing the dialog
                // keeps both the list and the screen.
                products.clear();
                setResult(RESULT_CANCELED);
                finish();
            }

            @Override
            public void onCancelled() {

            }

            @Override
            public void onDismissed() {

            }
        });

        warningDialog.showFromActivity(this);
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);

        // Mode 2 does not open the supplier setting screen. It calls sendCode with the description
        // string instead.
        if (supplierType == 2) {
            sendCode(R.string.flow_supplier_type_change_desc);
        } else {
            ActivityLauncher.openFlowSupplierSetting(this, -1);
        }
    }

    /**
     * Mode 1 with a supplier overwrites every product's supplier just before the check screen
     * opens. Other modes keep each product's own supplier.
     */
    private void commitProducts() {
        if (supplierType == 1) {
            if (supplier != null) {
                for (Product product : products) {
                    product.getSdkProduct().setSdkSupplier(supplier);
                }
            }
        }

        ActivityLauncher.openAdvanceCheck(this);
    }

    /**
     * Applies a newly chosen mode. Mode 0 hides the label and strips every supplier, mode 1 opens
     * supplier selection and leaves the products as they are, and mode 2 only turns on the per-row
     * supplier display.
     */
    private void applySupplierType() {
        switch (supplierType) {
            case 0:
                supplierTv.setVisibility(View.GONE);
                productAdapter.setShowSupplierInfo(false);
                productAdapter.notifyDataSetChanged();
                for (Product product : products) {
                    product.getSdkProduct().setSdkSupplier(null);
                }
                break;

            case 1:
                ActivityLauncher.openFlowSupplierSelect(this, -1);
                break;

            case 2:
                supplierTv.setVisibility(View.GONE);
                productAdapter.setShowSupplierInfo(true);
                productAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request 165 means the list may have changed elsewhere, so the whole list is redrawn and
        // the totals are recomputed.
        if (requestCode == 165) {
            if (resultCode == RESULT_OK) {
                productAdapter.notifyDataSetChanged();
                recalculateSummary();
            }
        } else if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                // A RESULT_OK here relies on data carrying the edited Product under "product".
                Product updateProduct = (Product) data.getSerializableExtra("product");
                BigDecimal newQty = updateProduct.getQty();
                // indexOf matches by equals, so the returned product finds its entry even when it
                // is not the same instance. A product no longer in the list gives -1 and is
                // ignored in both branches.
                int index = products.indexOf(updateProduct);

                if (newQty.compareTo(BigDecimal.ZERO) > 0) {
                    if (index > -1) {
                        SdkSupplier updateSupplier = updateProduct.getSdkProduct().getSdkSupplier();
                        // A supplier with uid 0 is treated the same as no supplier.
                        if (updateSupplier == null || updateSupplier.getUid() == 0) {
                            // 返回的商品没有供应商时沿用原有供应商
                            updateProduct.getSdkProduct().setSdkSupplier(products.get(index).getSdkProduct().getSdkSupplier());
                        }

                        products.set(index, updateProduct);

                        // In mode 2 regrouping can move rows, so the whole list is redrawn. Other
                        // modes only redraw the changed row.
                        if (supplierType == 2) {
                            productAdapter.groupBySupplier();
                            productAdapter.notifyDataSetChanged();
                        } else {
                            productAdapter.notifyItemChanged(index);
                        }

                        recalculateSummary();
                    }
                } else {
                    // newQty <= 0 时删除该商品
                    if (index > -1) {
                        // A quantity of zero or less removes the entry. For example, removing
                        // index 2 of 5 leaves 4 entries, and the rows from index 2 on are rebound.
                        products.remove(index);
                        if (supplierType == 2) {
                            productAdapter.groupBySupplier();
                            productAdapter.notifyDataSetChanged();
                        } else {
                            productAdapter.notifyItemRemoved(index);
                            productAdapter.notifyItemRangeChanged(index, products.size());
                        }

                        recalculateSummary();
                    }
                }
            }
        } else if (requestCode == 112) {
            if (resultCode == RESULT_OK) {
                // Request 112 with RESULT_OK empties the shared list and reports RESULT_OK to
                // whoever started this screen.
                RamStatic.shared.funProducts.clear();
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 163) {
            // 更改供应商来源
            if (resultCode == RESULT_OK) {
                int lastSupplierType = supplierType;
                // A missing extra keeps the old mode. For example, old 0 and new 0 do nothing,
                // while old 1 and new 1 still reopen supplier selection.
                supplierType = data.getIntExtra("typeSupplier", lastSupplierType);
                // 来源未改变但为统一供应商时也重新处理
                if (supplierType != lastSupplierType || supplierType == 1) {
                    applySupplierType();
                }
            }

        } else if (requestCode == 168) {
            // 设置统一供应商回调结果
            if (resultCode == RESULT_OK) {
                // The new supplier is stamped on every current product. The adapter is not
                // notified here.
                supplier = (SdkSupplier) data.getSerializableExtra("supplier");
                showSupplier();
                supplierTv.setVisibility(View.VISIBLE);
                for (Product product : products) {
                    product.getSdkProduct().setSdkSupplier(supplier);
                }
            }
        } else if (requestCode == 19) {
            // 扫码进货商品
            if (resultCode == RESULT_OK) {
                // An entry already in the list is moved to the top with its quantity raised by
                // one. A new entry is checked against the supplier table and then placed at the
                // top.
                Product flowInProduct = (Product) data.getSerializableExtra("product");

                if (products.contains(flowInProduct)) {
                    int index = products.indexOf(flowInProduct);
                    Product oldProduct = products.get(index);

                    // 返回的商品供应商不完整时沿用原有供应商
                    SdkSupplier commitSupplier = flowInProduct.getSdkProduct().getSdkSupplier();
                    // Here a missing supplier name also counts as incomplete, not only a null
                    // supplier or uid 0.
                    if (commitSupplier == null || commitSupplier.getUid() == 0 || commitSupplier.getName() == null) {
                        flowInProduct.getSdkProduct().setSdkSupplier(oldProduct.getSdkProduct().getSdkSupplier());
                    }

                    // Example: an entry at index 3 with qty 2 is removed, the returned product
                    // gets qty 3 and is inserted at index 0. An entry already at index 0 only has
                    // its quantity raised in place.
                    if (index == 0) {
                        products.get(index).setQty(oldProduct.getQty().add(BigDecimal.ONE));
                        productAdapter.notifyItemChanged(0);
                    } else {
                        products.remove(index);
                        productAdapter.notifyItemRemoved(index);

                        flowInProduct.setQty(oldProduct.getQty().add(BigDecimal.ONE));
                        products.add(0, flowInProduct);
                        if (supplierType == 2) {
                            productAdapter.groupBySupplier();
                            productAdapter.notifyDataSetChanged();
                        } else {
                            productAdapter.notifyItemInserted(0);
                        }

                        // After inserting at the top, the row that was first now sits at position
                        // 1 and is rebound too.
                        if (products.size() > 1) {
                            productAdapter.notifyItemChanged(1);
                        }
                    }
                } else {
                    // 更新商品自带的供应商
                    SdkSupplier prepareSupplier = flowInProduct.getSdkProduct().getSdkSupplier();
                    // Only a product that carries a supplier with a non-zero uid is checked. It
                    // keeps a supplier only if the table has an enabled row with that uid, and
                    // then it takes the first such row.
                    if (prepareSupplier != null && prepareSupplier.getUid() != 0) {
                        SupplierTable supplierTable = SupplierTable.getInstance();
                        String selection = "uid=? AND enable=?";
                        String[] selectionArgs = new String[]{prepareSupplier.getUid() + "", "1"};
                        List<SdkSupplier> enableSuppliers = supplierTable.query(selection, selectionArgs);

                        if (enableSuppliers.size() > 0) {
                            // 商品自带供应商存在且启用
                            SdkSupplier supplier = enableSuppliers.get(0);
                            flowInProduct.getSdkProduct().setSdkSupplier(supplier);
                        } else {
                            // 商品自带供应商不存在或未启用,清除该商品供应商
                            flowInProduct.getSdkProduct().setSdkSupplier(null);
                        }

                    }

                    // Scanned products go to the top of the list, while addProduct appends to the
                    // end.
                    products.add(0, flowInProduct);

                    if (supplierType == 2) {
                        productAdapter.groupBySupplier();
                        productAdapter.notifyDataSetChanged();
                    } else {
                        productAdapter.notifyItemInserted(0);
                    }
                    if (products.size() > 1) {
                        productAdapter.notifyItemChanged(1);
                    }
                }

                recalculateSummary();
            }
        } else if (requestCode == 8) {
            // 选择搜索到的产品
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Logger.debug("chl", "select " + sdkProduct.getName());

                Product product;
                // A scale barcode left pending by tryHandleScanCode turns the chosen product into
                // a weighed product. Clearing it means later selections get quantity 1.
                if (parsedBarcode != null) {
                    product = ProductConverter.createScaleProduct(sdkProduct, parsedBarcode.weight, parsedBarcode.count);
                    parsedBarcode = null;
                } else {
                    product = new Product(sdkProduct, BigDecimal.ONE);
                }

                addProduct(product);
            }
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                Logger.debug("chl", "add " + sdkProduct.getName());

                // A newly created product is added with quantity 1 and merges with an existing
                // equal entry.
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                addProduct(product);
            }
        }
    }

    /**
     * Time of the last accepted input. For example, events at 1000 ms, 1300 ms and 1600 ms: the
     * second is dropped, being under 500 ms after the first, and the third is accepted.
     */
    private long lastKeyboardTime = 0;

    @Subscribe
    public void onKeyboardEvent(InputEvent event) {
        // Events are ignored unless the inherited resumed flag is set. Types other than 1, 5 and 0
        // are ignored as well.
        if (!resumed) {
            return;
        }

        String data = event.getData();
        int eventType = event.getType();
        if (eventType == 1 || eventType == 5 || eventType == 0) {
            if (cardReaderPaused) {
                return;
            }

            // Dropped events do not move lastKeyboardTime. Only accepted events restart the 500 ms
            // window.
            if (System.currentTimeMillis() - lastKeyboardTime < 500) {
                return;
            }
            lastKeyboardTime = System.currentTimeMillis();

            // Scale barcode parsing gets the first try. A plain barcode search runs only when that
            // declines the code.
            if (data != null && !data.equals("") && !tryHandleScanCode(data)) {
                searchByBarcode(data);
            }
        }
    }

    private void searchByBarcode(String barcode) {
        // The search handles each case differently: no match offers to create the product, one
        // match is added directly, and several matches open a selection screen.
        if (TextUtils.isEmpty(barcode)) {
            return;
        }

        ProductDb productDb = ProductDb.getInstance();
        Cursor c = productDb.searchProductsCursorDefault(barcode, 1, RamStatic.shared.sellMode);
        if (c == null) {
            return;
        }
        if (c.getCount() == 0) {
            WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(getString(R.string.barcode_product_not_found, barcode));
            warningDialog.setCancelText(getString(R.string.skip));
            warningDialog.setOkText(getString(R.string.menu_product_add));
            warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                @Override
                public void onResult(Intent intent) {
                    // Creating the product needs this permission, or another cashier's
                    // authorization through the dialog. Skip or cancel does nothing.
                    if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                        openAddProduct(barcode);
                    } else {
                        AuthDialog authDialog = AuthDialog.newInstance(1393235727077015344L);
                        authDialog.setCallback(new AuthDialog.AuthCallback() {
                            @Override
                            public void onAuthorized(SdkCashier authCashier) {
                                openAddProduct(barcode);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        authDialog.showFromActivity(FlowListNewActivity.this);
                    }
                }

                @Override
                public void onCancelled() {

                }

                @Override
                public void onDismissed() {

                }
            });

            warningDialog.showFromActivity(this);
        } else if (c.getCount() == 1) {
            c.moveToFirst();
            Product product = productDb.readDisplayProduct(c);
            addProduct(product);
        } else {
            Intent intent = new Intent(FlowListNewActivity.this, PopProductSelectActivity.class);
            intent.putExtra("searchType", 1);
            intent.putExtra("preBarcode", barcode);
            intent.putExtra("target", 0);
            ActivityLauncher.openPopProductSelect(this, intent);
        }

        // The cursor is closed on every path that gets one. The dialog callback only uses the
        // barcode string, not the cursor.
        c.close();
    }

    private void addProduct(Product p) {
        // Entries are matched by equals. A match only gains the new quantity, for example 2 + 1 =
        // 3, and keeps its own supplier.
        int index = products.indexOf(p);
        if (index < 0) {
            // The mode 1 supplier is given only to a new entry that has no supplier of its own.
            if (supplierType == 1 && p.getSdkProduct().getSdkSupplier() == null && supplier != null) {
                p.getSdkProduct().setSdkSupplier(supplier);
            }
            products.add(p);
        } else {
            Product product = products.get(index);
            product.setQty(product.getQty().add(p.getQty()));
        }

        // New entries are appended at the end, so a full redraw covers both the append and the
        // merge.
        productAdapter.notifyDataSetChanged();
        recalculateSummary();
    }

    private void openAddProduct(String barcode) {
        ActivityLauncher.openProductAdd(this, barcode);
    }

    /**
     * 商品扫码
     */
    public boolean tryHandleScanCode(String code) {
        // Returns true when the code was handled as a scale barcode. That covers adding a weighed
        // product directly or opening product selection.
        parsedBarcode = BarcodeParser.parseScaleBarcode(code, this);
        if (parsedBarcode != null && parsedBarcode.productCursor != null) {
            if (parsedBarcode.productCursor.getCount() == 1) {
                Cursor cursor = parsedBarcode.productCursor;
                cursor.moveToFirst();

                ProductDb productDb = ProductDb.getInstance();
                SdkProduct sdkProduct = productDb.readProduct(cursor);
                cursor.close();
                Product product = ProductConverter.createScaleProduct(sdkProduct, parsedBarcode.weight, parsedBarcode.count);
                // parsedBarcode is cleared before the null check, so a failed conversion leaves no
                // pending barcode behind.
                parsedBarcode = null;
                if (product == null) {
                    // Returning false makes onKeyboardEvent fall back to a plain barcode search.
                    return false;
                } else {
                    addProduct(product);
                }
            } else {
                // Zero or several matches open the selection screen with the parsed barcode.
                // parsedBarcode stays set so the request 8 branch can build a weighed product from
                // the choice.
                parsedBarcode.productCursor.close();
                Intent intent = new Intent(this, PopProductSelectActivity.class);
                intent.putExtra("preBarcode", parsedBarcode.barcode);
                intent.putExtra("searchType", 1);

                ActivityLauncher.openPopProductSelect(this, intent);
            }
            return true;
        }

        // A code that does not parse, or parses without a product cursor, is left to the plain
        // search.
        return false;
    }
}
