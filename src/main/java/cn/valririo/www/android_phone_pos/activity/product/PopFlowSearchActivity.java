/*
 * Screen for choosing one product for a flow record and returning it to the caller. Before a
 * product is loaded, the number keyboard fills the barcode field, and a keyboard action looks the
 * barcode up in ProductDb; a single match is loaded at once, while no match or several matches
 * open other screens whose results come back through onActivityResult. Once a product is loaded,
 * setProduct fills the quantity, price, unit and supplier rows, and the next keyboard action
 * writes those values into the product. It then returns the product to the caller with RESULT_OK.
 * The fields product, sdkProduct, productUnits, selectedUnit and supplier hold that state between
 * these steps.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.AuthDialog;
import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.activity.main.PopProductSelectActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.ProductDb;
import cn.valririo.www.database.SupplierTable;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkCashier;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.util.List;

/**
 * 流水的商品、供应商查询页面，用于选择
 *
 */
public class PopFlowSearchActivity extends BaseSlideActivity {
    @Bind(R.id.input_et)
    TextView inputEt;

    @Bind(R.id.product_name_tv)
    TextView productNameTv;

    @Bind(R.id.current_flow_qty_tv)
    TextView currentFlowQtyTv;

    @Bind(R.id.current_flow_qty_ll)
    LinearLayout currentFlowQtyLl;

    /**
     * Divider that setProduct shows and hides together with the price row.
     */
    @Bind(R.id.dv)
    View dv;

    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;

    @Bind(R.id.current_price_ll)
    LinearLayout currentPriceLl;

    /**
     * Divider that setProduct shows and hides together with the unit row.
     */
    @Bind(R.id.dv2)
    View dv2;

    @Bind(R.id.current_unit_tv)
    TextView currentUnitTv;

    @Bind(R.id.unit_ll)
    LinearLayout unitLl;

    @Bind(R.id.arrow_down)
    ImageView arrowDown;

    @Bind(R.id.supplier_select_rl)
    RelativeLayout supplierSelectRl;

    @Bind(R.id.supplier_tv)
    TextView supplierTv;

    /**
     * One keyboard instance for the whole screen; setInputView retargets it between the barcode,
     * quantity and price fields, and onClick records which field is active.
     */
    private NumberKeyboardFragment keyboardFragment;

    private PopupWindow unitPopup;
    /**
     * Units of the loaded product. They are null when no product is loaded, and UnitAdapter reads
     * this list directly.
     */
    private List<SdkProductUnit> productUnits;
    /**
     * The unit shown in the unit row. Its uid and name are copied into the product on confirm, and
     * it is the "from" unit when the price is converted in the unit popup.
     */
    private SdkProductUnit selectedUnit;

    /**
     * A non-null product switches the keyboard action from barcode search to confirm-and-return.
     */
    private Product product;
    private SdkProduct sdkProduct;
    private SdkSupplier supplier;

    /**
     * Read from the "typeSupplier" intent extra, default 0. Only the value 2 shows the supplier
     * row and lets setProduct write supplierTv.
     */
    private int supplierMode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_flow_search);
        // Binding must come before initKeyboard and setProduct, both of which use the bound views.
        ButterKnife.bind(this);

        initKeyboard();
        // Clears all rows and shows or hides the price row by permission. supplierMode is still 0
        // here, so supplierTv is not touched yet.
        setProduct(null);

        supplierMode = getIntent().getIntExtra("typeSupplier", 0);
        if (supplierMode == 2) {
            supplierSelectRl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The listener ignores the key string it receives. What one keyboard action does depends only
     * on whether a product is already loaded.
     */
    private void initKeyboard() {
        keyboardFragment = NumberKeyboardFragment.newInstance();
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        keyboardFragment.setInputView(inputEt);
        keyboardFragment.setMode(0);

        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String key) {
                // No product yet, so the action is a barcode lookup. An empty barcode field only
                // shows a prompt.
                if (product == null) {
                    final String barcode = inputEt.getText().toString();
                    if (TextUtils.isEmpty(barcode)) {
                        sendCode(R.string.input_first);
                        return;
                    }

                    ProductDb productDb = ProductDb.getInstance();
                    // The search takes the barcode, the argument 1 and the current sell mode. A
                    // null cursor ends the action silently.
                    Cursor productCursor = productDb.searchProductsCursorDefault(barcode, 1, RamStatic.shared.sellMode);
                    if (productCursor == null) {
                        return;
                    }

                    // No match: without the product-code setting only a message is shown.
                    // Otherwise a warning offers to skip or to add a new product with this
                    // barcode.
                    if (productCursor.getCount() == 0) {
                        if (!SettingsLoader.isShowProductCode) {
                            sendCode(R.string.store_has_no_add_product_auth);
                            productCursor.close();
                            return;
                        }

                        WarningDialog warningDialog = WarningDialog.newInstanceWithMessage(PopFlowSearchActivity.this.getString(R.string.barcode_product_not_found, barcode));
                        warningDialog.setCancelText(getString(R.string.skip));
                        warningDialog.setOkText(getString(R.string.menu_product_add));
                        warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                            @Override
                            public void onResult(Intent intentData) {
                                // The add-product page opens directly when the logged-in cashier
                                // has this permission id. Otherwise an AuthDialog asks for a
                                // cashier who has it, and cancelling that dialog does nothing.
                                if (RamStatic.cashierData.getLoginCashier().hasAuth(1393235727077015344L)) {
                                    openProductAddPage(barcode);
                                } else {
                                    AuthDialog authDialog = AuthDialog.newInstance(1393235727077015344L);
                                    authDialog.setCallback(new AuthDialog.AuthCallback() {
                                        @Override
                                        public void onAuthorized(SdkCashier authedCashier) {
                                            openProductAddPage(barcode);
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });

                                    authDialog.showFromActivity(PopFlowSearchActivity.this);
                                }
                            }

                            @Override
                            public void onCancelled() {
                            }

                            @Override
                            public void onDismissed() {
                            }
                        });

                        warningDialog.showFromActivity(PopFlowSearchActivity.this);
                    } else if (productCursor.getCount() == 1) {
                        productCursor.moveToFirst();
                        Product product = productDb.readDisplayProduct(productCursor);
                        setProduct(product);
                    } else {
                        // Several matches open the product picker, preset with the barcode. The
                        // chosen product comes back in onActivityResult under "chooseProduct".
                        Intent intent = new Intent(PopFlowSearchActivity.this, PopProductSelectActivity.class);
                        intent.putExtra("searchType", 1);
                        intent.putExtra("preBarcode", barcode);
                        intent.putExtra("target", 0);
                        ActivityLauncher.openPopProductSelect(PopFlowSearchActivity.this, intent);
                    }

                    // Reached after every branch that does not return early. The null-cursor case
                    // has nothing to close, and the no-auth case closes the cursor before returning.
                    productCursor.close();
                } else {
                    // Confirm step: the quantity, unit, price and supplier shown on screen are
                    // written into product, which is then returned.
                    Intent returnData = new Intent();

                    // The quantity text is parsed with parseOrZero before it is stored on the
                    // product.
                    BigDecimal qty = NumberUtils.parseOrZero(currentFlowQtyTv.getText().toString());
                    product.setQty(qty);
                    // The unit is copied only when one is selected. A product with no units keeps
                    // the unit fields it already had.
                    if (selectedUnit != null) {
                        product.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                        product.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                    }

                    BigDecimal price = NumberUtils.parseOrZero(currentPriceTv.getText().toString());
                    // compareTo ignores scale, so 5.0 and 5.00 count as equal. If the stored buy
                    // price is 5.00 and 6 was entered, lastBuyPrice becomes 5.00 and buyPrice then
                    // becomes 6.
                    if (price.compareTo(sdkProduct.getBuyPrice()) != 0) {
                        product.setLastBuyPrice(sdkProduct.getBuyPrice());
                    }

                    if (supplier != null) {
                        product.getSdkProduct().setSdkSupplier(supplier);
                    }
                    // Must run after the comparison above, because that comparison reads the old
                    // buy price through sdkProduct.
                    product.getSdkProduct().setBuyPrice(price);

                    returnData.putExtra("product", product);

                    setResult(RESULT_OK, returnData);
                    finish();
                }
            }
        });
    }

    /**
     * 打开商品新增页面
     *
     * @param barcode 输入的条码
     */
    private void openProductAddPage(String barcode) {
        ActivityLauncher.openProductAdd(this, barcode);
    }

    /**
     * Called with null to reset the screen, or with a product to load it. Each call first sets the
     * price row's visibility from the permission check, so the price row may be hidden in either
     * state.
     */
    public void setProduct(Product product) {
        if (RamStatic.hasAuth(1376879633495704861L)) {
            currentPriceLl.setVisibility(View.VISIBLE);
            dv.setVisibility(View.VISIBLE);
        } else {
            currentPriceLl.setVisibility(View.GONE);
            dv.setVisibility(View.GONE);
        }

        // Resets all state and every field text. supplierTv is cleared only in supplier mode 2.
        if (product == null) {
            this.product = null;
            this.sdkProduct = null;
            productUnits = null;
            selectedUnit = null;
            inputEt.setText("");
            productNameTv.setText("");

            currentFlowQtyTv.setText("");
            currentFlowQtyTv.setActivated(false);

            currentPriceTv.setText("");

            currentUnitTv.setText("");
            arrowDown.setVisibility(View.GONE);

            supplier = null;

            if (supplierMode == 2) {
                supplierTv.setText("");
            }
        } else {
            this.product = product;
            this.sdkProduct = product.getSdkProduct();

            SdkSupplier productSupplier = sdkProduct.getSdkSupplier();
            // A supplier with a non-zero uid is replaced by the enabled supplier row with that uid
            // from SupplierTable. If no enabled row matches, the product's own supplier object is
            // kept.
            if (productSupplier != null && productSupplier.getUid() != 0) {
                String where = "uid=? AND enable=?";

                List<SdkSupplier> sdkSuppliers = SupplierTable.getInstance().query(where, new String[]{productSupplier.getUid() + "", "1"});
                if (sdkSuppliers.size() > 0) {
                    productSupplier = sdkSuppliers.get(0);
                    this.product.getSdkProduct().setSdkSupplier(productSupplier);
                }
            }

            productUnits = sdkProduct.getSdkProductUnits();
            inputEt.setText(sdkProduct.getBarcode());
            productNameTv.setText(sdkProduct.getName());

            // With no units, the unit row and its divider are hidden and selectedUnit is not
            // changed.
            if (productUnits.size() > 0) {
                unitLl.setVisibility(View.VISIBLE);
                dv2.setVisibility(View.VISIBLE);

                Long productUnitUid = product.getProductUnitUid();
                Logger.debug("productUnitUid = " + productUnitUid);
                // A null or 0 unit uid on the product selects the base unit. Otherwise the unit
                // with the same uid is chosen, and the base unit is used when none of the units
                // matches.
                if (productUnitUid == null || productUnitUid == 0) {
                    selectedUnit = sdkProduct.getBaseUnit();
                } else {
                    for (SdkProductUnit productUnit : productUnits) {
                        if (productUnit.getSyncProductUnit().getUid() == productUnitUid.longValue()) {
                            selectedUnit = productUnit;
                            break;
                        }
                    }

                    if (selectedUnit == null) {
                        selectedUnit = sdkProduct.getBaseUnit();
                    }
                }

                currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
                arrowDown.setVisibility(View.VISIBLE);
            } else {
                unitLl.setVisibility(View.GONE);
                dv2.setVisibility(View.GONE);
            }

            // The quantity always starts at 1, whatever quantity the product already carries.
            currentFlowQtyTv.setText("1");
            currentFlowQtyTv.setActivated(true);

            currentPriceTv.setText(NumberUtils.formatDefault(product.getSdkProduct().getBuyPrice()));

            // The keyboard moves to the quantity field, so the next keys edit the quantity instead
            // of the barcode.
            keyboardFragment.setInputView(currentFlowQtyTv);
            currentFlowQtyLl.setSelected(true);
            currentFlowQtyTv.setActivated(true);


            // Only supplier mode 2 shows the supplier name. When the product has no supplier, the
            // old text is left as it was.
            if (supplierMode == 2) {
                if (product.getSdkProduct().getSdkSupplier() != null) {
                    supplierTv.setText(product.getSdkProduct().getSdkSupplier().getName());
                }
            }
        }
    }

    /**
     * A tap while the popup is already showing does nothing. Otherwise a new popup is built each
     * time, listing productUnits through UnitAdapter and dropping down under the unit row.
     */
    private void showUnitPopup() {
        if (unitPopup != null && unitPopup.isShowing()) {
            return;
        }

        unitPopup = new PopupWindow(this);
        View unitPop = View.inflate(this, R.layout.pop_discard_reason_selector, null);
        ListView listView = unitPop.findViewById(R.id.reason_list);
        UnitAdapter unitAdapter = new UnitAdapter();
        listView.setAdapter(unitAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The unit shown before the tap is the "from" unit of the conversion. When none is
                // selected yet, the base unit is used and becomes selectedUnit.
                Long unitUid = 0L;
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getBaseUnit();
                    unitUid = selectedUnit.getSyncProductUnit().getUid();
                } else {
                    unitUid = selectedUnit.getSyncProductUnit().getUid();
                }

                selectedUnit = productUnits.get(position);
                Long selectedUnitUid = selectedUnit.getSyncProductUnit().getUid();

                BigDecimal productBuyPrice = NumberUtils.parseOrZero(currentPriceTv.getText().toString());

                // The price now on screen is converted from the old unit's uid to the newly tapped
                // unit's uid by getConvertUnitBuyPrice. The result replaces the price text.
                BigDecimal newPrice = sdkProduct.getConvertUnitBuyPrice(unitUid, selectedUnitUid, productBuyPrice);

                currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
                currentPriceTv.setText(NumberUtils.formatDefault(newPrice));

                unitPopup.dismiss();
            }
        });
        unitPopup.setContentView(unitPop);

        unitPopup.setWidth(ViewHelper.dpToPx(180));
        unitPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        unitPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.white_rect));
        // Outside touch together with focusable lets a tap outside the popup close it without
        // choosing a unit.
        unitPopup.setOutsideTouchable(true);
        unitPopup.setFocusable(true);

        unitPopup.showAsDropDown(unitLl);
    }


    /**
     * Every bound view sends clicks here, and the view's id decides the action.
     */
    @OnClick({R.id.back_iv, R.id.close_ib, R.id.scan_iv,
            R.id.current_flow_qty_ll, R.id.current_price_ll,
            R.id.unit_ll, R.id.clear_iv, R.id.input_et, R.id.supplier_select_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            // Back, close and scan all leave the screen with RESULT_CANCELED and return nothing.
            case R.id.back_iv:
            case R.id.close_ib:
            case R.id.scan_iv:
                setResult(RESULT_CANCELED);
                finish();
                break;
            // These three cases move the keyboard to one field and mark only that field's row as
            // selected and activated.
            case R.id.input_et:
                keyboardFragment.setInputView(inputEt);
                currentFlowQtyLl.setSelected(false);
                currentFlowQtyTv.setActivated(false);

                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);
                break;
            case R.id.current_flow_qty_ll:
                keyboardFragment.setInputView(currentFlowQtyTv);
                currentFlowQtyLl.setSelected(true);
                currentFlowQtyTv.setActivated(true);

                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);
                break;
            case R.id.current_price_ll:
                keyboardFragment.setInputView(currentPriceTv);
                currentFlowQtyLl.setSelected(false);
                currentFlowQtyTv.setActivated(false);
                currentPriceLl.setSelected(true);
                currentPriceTv.setActivated(true);
                break;
            case R.id.unit_ll:
                // The unit popup opens only when the loaded product has at least one unit.
                if (ListUtil.isNotEmpty(productUnits)) {
                    showUnitPopup();
                }
                break;
            // Clears the keyboard input, points it back at the barcode field and resets the
            // screen, so the next keyboard action searches again.
            case R.id.clear_iv:
                keyboardFragment.clearInput();
                keyboardFragment.setInputView(inputEt);
                setProduct(null);
                break;
            case R.id.supplier_select_rl:
                // Opens the supplier picker with the current supplier. The chosen supplier comes
                // back in onActivityResult under "supplier".
                ActivityLauncher.openPopFlowSupplierSelect(this, supplier);
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A product picked from the list or a newly added product is wrapped as a Product with
        // quantity 1 and loaded through setProduct.
        if (requestCode == 8) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("chooseProduct");
                Logger.log("dev", "select " + sdkProduct.getName());
                Product product = new Product(sdkProduct, BigDecimal.ONE);
                setProduct(product);
            }
        } else if (requestCode == 20) {
            if (resultCode == RESULT_OK) {
                SdkProduct sdkProduct = (SdkProduct) data.getSerializableExtra("sdkProduct");
                Logger.log("dev", "add " + sdkProduct.getName());

                Product product = new Product(sdkProduct, BigDecimal.ONE);
                setProduct(product);
            }
        } else if (requestCode == 169) {
            if (resultCode == RESULT_OK) {
                // A returned null supplier still replaces the field, but the supplier text is then
                // left unchanged.
                supplier = (SdkSupplier) data.getSerializableExtra("supplier");
                if (supplier != null) {
                    supplierTv.setText(supplier.getName());
                }
            }
        }
    }

    /**
     * Lists the names of productUnits for the unit popup. The list position doubles as the item
     * id, and a tap on position n selects productUnits.get(n).
     */
    class UnitAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return productUnits.size();
        }

        @Override
        public Object getItem(int position) {
            return productUnits.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_text, null);
            }

            // A recycled row reuses its holder from the tag. A new row gets a holder whose
            // position is -1, so it is always bound.
            UnitViewHolder holder = (UnitViewHolder) convertView.getTag();
            if (holder == null) {
                holder = new UnitViewHolder(convertView);
            }

            // Only a row that now shows a different position is rebound, and the holder is stored
            // as the tag at that point.
            if (holder.position != position) {
                holder.bindPosition(position);
                convertView.setTag(holder);
            }

            return convertView;
        }

        class UnitViewHolder {
            TextView nameTv;

            /**
             * -1 is never a valid position, so a new holder always differs from the first position
             * it is asked to show.
             */
            int position = -1;

            UnitViewHolder(View convertView) {
                this.nameTv = convertView.findViewById(R.id.text_tv);
            }

            void bindPosition(final int position) {
                SdkProductUnit productUnit = productUnits.get(position);
                nameTv.setText(productUnit.getSyncProductUnit().getName());

                this.position = position;
            }
        }
    }
}
