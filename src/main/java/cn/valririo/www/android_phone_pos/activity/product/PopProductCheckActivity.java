/*
 * Shows a dialog-style screen for the Product passed in the "product" intent extra, where the user
 * enters a quantity and, depending on the mode, a buy price or gift quantity, a unit and a
 * supplier. It returns the edited Product with RESULT_OK. onCreate reads the extras and calls
 * setProduct to pick the starting unit and prefill both text fields. It then adds a
 * NumberKeyboardFragment whose key action writes the fields back into the Product and finishes,
 * and adjusts labels and row visibility by the "tag_from" source tag. onClick switches which text
 * field the keyboard edits, opens the unit popup or the supplier picker, or cancels; picking a
 * unit in the popup converts the shown price to that unit.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.NumberKeyboardFragment;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductUnit;
import cn.valririo.www.vo.SdkSupplier;

import java.math.BigDecimal;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class PopProductCheckActivity extends BaseSlideActivity {

    @Bind(R.id.current_stock_tv)
    TextView currentStockTv;
    @Bind(R.id.current_unit_tv)
    TextView currentUnitTv;
    @Bind(R.id.arrow_down)
    ImageView arrowDown;
    @Bind(R.id.unit_ll)
    LinearLayout unitLl;
    @Bind(R.id.keyboard_fl)
    FrameLayout keyboardFl;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.name_tv)
    AutofitTextView nameTv;
    @Bind(R.id.current_stock_ll)
    LinearLayout currentStockLl;
    @Bind(R.id.stock_tv)
    TextView stockTv;
    @Bind(R.id.price_tv)
    TextView priceTv;
    @Bind(R.id.current_price_tv)
    TextView currentPriceTv;
    @Bind(R.id.current_price_ll)
    LinearLayout currentPriceLl;
    @Bind(R.id.dv2)
    View dv2;
    @Bind(R.id.remark_rl)
    RelativeLayout remarkRl;
    @Bind(R.id.remark_tv)
    TextView remarkTv;
    @Bind(R.id.remark_title_tv)
    TextView remarkTitleTv;

    //商品实体
    private Product product;
    //相关信息
    private SdkProduct sdkProduct;
    /**
     * 所有的商品单位集合
     */
    private List<SdkProductUnit> productUnits;
    /**
     * 当前选中的单位
     */
    private SdkProductUnit selectedUnit;
    /**
     * Quantity already stored on the Product when the screen opens; setProduct treats null as a
     * first entry.
     */
    private BigDecimal inputQty;
    /**
     * Writes into whichever TextView was last passed to setInputView; any of its key actions ends
     * the screen.
     */
    private NumberKeyboardFragment keyboardFragment;
    private boolean showStock = false; //是否显示库存信息
    private PopupWindow unitPopup;//商品单位选择
    /**
     * 用来限定调用来源
     * FlowSyncDetialActivity：条形码库存同步
     * FlowOut:库存出货
     * RefundProduct:退货
     * <p>
     * "FlowInNew":开始添加商品(货入)
     */
    private String sourceTag = "";
    /**
     * Supplier attached to the product on confirm. It is taken from the product in supplier mode 2
     * and replaced by the supplier picker's result.
     */
    private SdkSupplier supplier;
    /**
     * Read from the "typeSupplier" extra; only the value 2 shows the supplier row.
     */
    private int supplierMode = 0;

    /**
     * Reads sourceTag and showStock, so onCreate sets both before calling it. It also writes to
     * currentStockTv and currentPriceTv, so the views must already be bound.
     */
    public void setProduct(Product product) {
        this.product = product;
        sdkProduct = product.getSdkProduct();

        inputQty = product.getQty();
        Logger.debug("PopProductCheck lastInputQty = " + inputQty);
        Logger.debug("PopProductCheck checkZero = " + RamStatic.shared.stockLimitEnabled);

        // Unit selection runs only when the product has units. Otherwise selectedUnit stays null
        // and no unit is written back on confirm.
        productUnits = sdkProduct.getSdkProductUnits();
        if (productUnits.size() > 0) {
            Long productUnitUid = product.getProductUnitUid();
            Logger.debug("productUnitUid = " + productUnitUid);

            // A missing or zero unit uid means no unit was saved, so the base unit is used. A uid
            // that matches none of the units also falls back to the base unit below.
            if (productUnitUid == null || productUnitUid == 0) {
                selectedUnit = sdkProduct.getBaseUnit();
            } else {
                for (SdkProductUnit productUnit : productUnits) {
                    if (productUnit.getSyncProductUnit().getUid() == productUnitUid) {
                        selectedUnit = productUnit;
                        break;
                    }
                }

                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getBaseUnit();
                }
            }
        }

        Logger.debug("selectedUnit = " + selectedUnit);
        if (selectedUnit != null) {
            Logger.debug("selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
        }

        // 这里如果是第一次 不是回显数据则不显示
        // 分开两种情况，第一种是会显示库存，第二种是不会显示库存
        String input;
        // Starting quantity: with inputQty null, stock limit off and showStock true, the formatted
        // current stock is shown. With the stock limit on, or without showStock, "0" is shown. Any
        // saved quantity, such as 3, is shown formatted instead.
        if (inputQty == null) {
            if (RamStatic.shared.stockLimitEnabled) {
                input = "0";
            } else if (showStock) {
                input = NumberUtils.formatDefault(sdkProduct.getStock());
            } else {
                input = "0";
            }
        } else {
            input = NumberUtils.formatDefault(inputQty);
        }

        Logger.debug("input = " + input);
        currentStockTv.setText(input);
        // Marks the quantity field active to match the keyboard's initial input view.
        currentStockTv.setActivated(true);

        //当前商品进没进入列表

        boolean isPopSdk = false;
        // isPopSdk is true when some product in RamStatic.shared.funProducts has an equal
        // SdkProduct. The "FlowInNew" tag forces it to true.
        for (Product product2 : RamStatic.shared.funProducts) {
            if (product2.getSdkProduct().equals(product.getSdkProduct())) {
                isPopSdk = true;
                break;
            }
        }
        if ("FlowInNew".equals(sourceTag)) {
            isPopSdk = true;
        }
        BigDecimal buyPrice = product.getSdkProduct().getBuyPrice();
        // In sell mode 4, a product not yet in that list starts from its flow-out price instead of
        // its buy price.
        if (RamStatic.shared.sellMode == 4 && !isPopSdk) {
            buyPrice = sdkProduct.getFlowOutPrice();
        }
        // The field shows the unit price, since onKeyAction parses it back as the buy price.
        currentPriceTv.setText(NumberUtils.formatDefault(buyPrice));
    }

    //初始化view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_product_check);
        // Fields must be bound before setProduct, which writes to the quantity and price text
        // views.
        ButterKnife.bind(this);
        //接收参数
        product = (Product) getIntent().getSerializableExtra("product");
        supplierMode = getIntent().getIntExtra("typeSupplier", 0);
        // getStringExtra gives null when the extra is absent. Every mode check calls equals on a
        // literal, so a null tag matches no mode.
        sourceTag = getIntent().getStringExtra("tag_from");
        // With no product, the screen reports the error and closes before touching any view state.
        if (product == null) {
            sendCode(R.string.product_not_exist);
            finish();
            return;
        }
        sdkProduct = product.getSdkProduct();
        // showStock is set here, before setProduct, because setProduct uses it to choose the
        // starting quantity.
        showStock = RamStatic.hasAuth(1369619075620456481L);
        setProduct(product);

        // 如果单位为空,或者 checkZero 开启,则单位不能选择
        if (productUnits.size() == 0 || RamStatic.shared.stockLimitEnabled) {
            // The unit row is hidden when there are no units or the stock limit is on, so the
            // popup cannot be opened. Otherwise setProduct has already chosen selectedUnit and its
            // name is shown.
            dv.setVisibility(View.GONE);
            unitLl.setVisibility(View.GONE);
        } else {
            currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
            dv.setVisibility(View.VISIBLE);
            unitLl.setVisibility(View.VISIBLE);
        }

        StringBuilder stringBuilder = new StringBuilder(32);
        stringBuilder.append(sdkProduct.getName());
        // With showStock, the name line gets the current stock appended through the original_stock
        // string.
        if (showStock) {
            stringBuilder.append(this.getString(R.string.original_stock, NumberUtils.formatDefault(sdkProduct.getStock())));
        } else {
            this.getString(R.string.original_stock, "***");
        }
        nameTv.setText(stringBuilder.toString());
        keyboardFragment = NumberKeyboardFragment.newInstance();
        // Under the stock limit, the keyboard runs in its mode 2.
        if (RamStatic.shared.stockLimitEnabled) {
            keyboardFragment.setMode(2);
        }
        getFragmentManager().beginTransaction().add(R.id.keyboard_fl, keyboardFragment, keyboardFragment.getClass().getName()).commit();
        // The keyboard starts on the quantity field; onClick can move it to the price field.
        keyboardFragment.setInputView(currentStockTv);
        keyboardFragment.setKeyboardListener(new NumberKeyboardFragment.KeyboardListener() {
            @Override
            public void onKeyAction(String action) {
                // Any key action confirms. Both fields are read back into the product, and the
                // screen returns RESULT_OK with the product in the "product" extra.
                Intent data = new Intent();

                BigDecimal qty = NumberUtils.parseOrZero(currentStockTv.getText().toString());
                product.setQty(qty);
                BigDecimal buyPrice = NumberUtils.parseOrZero(currentPriceTv.getText().toString());
                if ("FlowInNew".equals(sourceTag)) {
                    Logger.debug("chl", "buyPrice === " + buyPrice);
                    Logger.debug("chl", "sdkProduct.getBuyPrice() == " + sdkProduct.getBuyPrice());
                    // This comparison must run before setBuyPrice below, because sdkProduct is the
                    // same object as product.getSdkProduct() and that call overwrites the old
                    // price. For example, with an old price of 5 and a typed 6, 5 is stored as the
                    // last buy price.
                    if (buyPrice.compareTo(sdkProduct.getBuyPrice()) != 0) {
                        product.setLastBuyPrice(sdkProduct.getBuyPrice());
                    }
                }
                // In barcode-sync mode the price field holds the gift quantity, not a price.
                if (!"FlowSyncDetialActivity".equals(sourceTag)) {
                    product.getSdkProduct().setBuyPrice(buyPrice);
                }
                Logger.debug("PopCheckInputFragment qty = " + qty);
                Logger.debug("back selectedUnit = " + selectedUnit);

                // Unit name and uid are written back only when a unit was chosen, so a product
                // with no units keeps its existing unit fields.
                if (selectedUnit != null) {
                    Logger.debug("back selectedUnit.name = " + selectedUnit.getSyncProductUnit().getName());
                    product.setProductUnitName(selectedUnit.getSyncProductUnit().getName());
                    product.setProductUnitUid(selectedUnit.getSyncProductUnit().getUid());
                }
                // supplier is non-null only after supplier mode 2 found one on the product or the
                // picker returned one.
                if (supplier != null) {
                    product.getSdkProduct().setSdkSupplier(supplier);
                }

                data.putExtra("product", product);
                //增加条形码同步时 赠品修改数量 显示对应数量
                if ("FlowSyncDetialActivity".equals(sourceTag)) {
                    // The gift quantity is returned as the raw text of the price field, not
                    // parsed.
                    data.putExtra("giftQty", currentPriceTv.getText().toString());
                }
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        //如果是从条形码库存同步页面进入的  要把上面的库存信息隐藏
        if ("FlowSyncDetialActivity".equals(sourceTag)) {
            // In barcode-sync mode the price row is reused for the gift quantity, prefilled from
            // the "giftQty" extra, and shown only for gifts. The unit row is always hidden, and
            // the name drops the stock suffix.
            boolean isGift = getIntent().getBooleanExtra("gift", false);
            String giftQty = getIntent().getStringExtra("giftQty");
            //赠品要多加一个输入框 显示赠送数量，且库存要显示
            if (isGift) {
                currentPriceLl.setVisibility(View.VISIBLE);
                priceTv.setText(getString(R.string.gift_qty));
                currentPriceTv.setText(giftQty);
            }
            //先把顶部名称的下划线去掉,根据下边是否有赠送数量决定
            dv.setVisibility(isGift ? View.VISIBLE : View.GONE);
            unitLl.setVisibility(View.GONE);
            nameTv.setText(sdkProduct.getName());
            stockTv.setText(getResources().getString(R.string.product_flow_change_qty));
        } else if ("FlowOut".equals(sourceTag)) {
            nameTv.setText(sdkProduct.getName());
            // The label reads flow-out quantity in sell mode 4 and flow-in quantity otherwise.
            stockTv.setText(getString(RamStatic.shared.sellMode == 4 ? R.string.flow_out_qty : R.string.flow_in_qty));
            // In sell mode 9, the price row appears only with the permission checked below. The
            // second divider shows only when the product has units.
            if (RamStatic.shared.sellMode == 9) {
                //显示入货价格
                if (RamStatic.hasAuth(1376879633495704861L)) {
                    currentPriceLl.setVisibility(View.VISIBLE);
                    if (productUnits.size() == 0) {
                        dv.setVisibility(View.VISIBLE);
                        dv2.setVisibility(View.GONE);
                    } else {
                        dv.setVisibility(View.VISIBLE);
                        dv2.setVisibility(View.VISIBLE);
                    }
                } else {
                    currentPriceLl.setVisibility(View.GONE);
                    dv2.setVisibility(View.GONE);
                }
            }
        } else if ("RefundProduct".equals(sourceTag)) {
            // Refund mode only relabels the quantity; the name keeps any stock suffix added above.
            stockTv.setText(getString(R.string.refund_product_qty));
        } else if ("FlowInNew".equals(sourceTag)) {//开始添加商品
            // Uses the same price-row and divider rules as sell mode 9 above, but applies them
            // regardless of sell mode.
            nameTv.setText(sdkProduct.getName());
            stockTv.setText(getString(R.string.flow_in_qty));
            //显示入货价格
            if (RamStatic.hasAuth(1376879633495704861L)) {
                currentPriceLl.setVisibility(View.VISIBLE);
                if (productUnits.size() == 0) {
                    dv.setVisibility(View.VISIBLE);
                    dv2.setVisibility(View.GONE);
                } else {
                    dv.setVisibility(View.VISIBLE);
                    dv2.setVisibility(View.VISIBLE);
                }
            } else {
                currentPriceLl.setVisibility(View.GONE);
                dv2.setVisibility(View.GONE);
            }

        }

        // Supplier mode 2 shows the supplier row, prefilled with the product's supplier or with a
        // prompt to pick one.
        if (supplierMode == 2) {//开启供应商
            remarkRl.setVisibility(View.VISIBLE);
            remarkTitleTv.setText(R.string.supplier);
            supplier = product.getSdkProduct().getSdkSupplier();
            if (supplier != null) {
                remarkTv.setText(supplier.getName());
            } else {
                remarkTv.setText(R.string.select_supplier_first);
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (SettingsLoader.funMode == 4) {
            applyImmersiveMode();
        }

    }

    @Override
    protected boolean shouldInit() {
        // Clicking the quantity row makes it the keyboard input and marks it selected before the
        // base setup continues.
        currentStockLl.performClick();
        return super.shouldInit();
    }


    private void showUnitPopup() {
        // A popup already on screen is left alone rather than stacking a second one.
        if (unitPopup != null && unitPopup.isShowing()) {
            return;
        }

        unitPopup = new PopupWindow(this);

        View view = View.inflate(this, R.layout.pop_discard_reason_selector,
                null);
        ListView listView = view.findViewById(R.id.reason_list);
        listView.setAdapter(new ProductUnitAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Before switching, the uid of the current unit is taken, using the base unit if
                // none is selected. getConvertUnitBuyPrice then converts the price text from that
                // unit to the picked one: for example, a shown 12 is passed with the old and new
                // uids, and the returned value replaces it.
                Long uid = 0L;
                if (selectedUnit == null) {
                    selectedUnit = sdkProduct.getBaseUnit();
                }
                //当前选中的单位Uid
                uid = selectedUnit.getSyncProductUnit().getUid();
                //点击的项目选中的单位
                selectedUnit = productUnits.get(position);
                //点击的选中单位Uid
                Long selectUnitUid = selectedUnit.getSyncProductUnit().getUid();
                //初始原进价
                BigDecimal initSelectPrice = NumberUtils.parseOrZero(currentPriceTv.getText().toString());
                //换算后单价
                BigDecimal afterSelectPrice = sdkProduct.getConvertUnitBuyPrice(uid, selectUnitUid, initSelectPrice);
                //所选择的最终单位
                currentUnitTv.setText(selectedUnit.getSyncProductUnit().getName());
                currentPriceTv.setText(NumberUtils.formatDefault(afterSelectPrice));
                unitPopup.dismiss();
            }
        });

        unitPopup.setContentView(view);
        unitPopup.setWidth(ViewHelper.dpToPx(180));
        unitPopup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        unitPopup.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.white_rect));
        unitPopup.setOutsideTouchable(true);
        // Together with the background drawable set above, these let a tap outside the popup
        // dismiss it.
        unitPopup.setFocusable(true);
        unitPopup.showAsDropDown(unitLl);
    }

    @OnClick({R.id.close_ib, R.id.remark_rl, R.id.unit_ll, R.id.current_stock_ll, R.id.current_price_ll})
    public void onClick(View view) {
        // The quantity and price rows swap their selected and activated states, so only the field
        // the keyboard writes to looks active.
        switch (view.getId()) {
            case R.id.close_ib:
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.unit_ll:
                showUnitPopup();
                break;
            case R.id.current_stock_ll:
                keyboardFragment.setInputView(currentStockTv);
                currentStockLl.setSelected(true);
                currentStockTv.setActivated(true);
                currentPriceLl.setSelected(false);
                currentPriceTv.setActivated(false);
                break;
            case R.id.current_price_ll:
                // In barcode-sync mode the price row holds the gift quantity and cannot become the
                // input. Elsewhere, editing the price needs the permission checked below; without
                // it a message is shown instead.
                if ("FlowSyncDetialActivity".equals(sourceTag)) {
                    return;
                }
                if (!RamStatic.hasAuth(1350603183915852799L)) {
                    sendCode(R.string.no_edit_jurisdiction);
                    return;
                }
                keyboardFragment.setInputView(currentPriceTv);
                currentStockLl.setSelected(false);
                currentStockTv.setActivated(false);
                currentPriceLl.setSelected(true);
                currentPriceTv.setActivated(true);
                break;
            case R.id.remark_rl:
                // The picked supplier comes back through onActivityResult.
                ActivityLauncher.openPopFlowSupplierSelect(this, supplier);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK result with request code 169 reads the "supplier" extra into supplier.
        if (requestCode == 169 && resultCode == RESULT_OK) {
            supplier = (SdkSupplier) data.getSerializableExtra("supplier");
            if (supplier != null) {
                remarkTv.setText(supplier.getName());
            }
        }
    }


    /**
     * Lists productUnits in the unit popup. Adapter positions map straight to productUnits
     * indexes, which onItemClick relies on.
     */
    class ProductUnitAdapter extends BaseAdapter {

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
            View v = convertView;
            if (v == null) {
                v = View.inflate(parent.getContext(), R.layout.adapter_text, null);
            }

            // The holder lives in the view's tag, so recycled rows reuse it. A fresh holder starts
            // at position -1 and is therefore always bound.
            ViewHolder2 vh = (ViewHolder2) v.getTag();
            if (vh == null) {
                vh = new ViewHolder2(v);
            }

            // Rebinding is skipped when the recycled row already shows this position.
            if (vh.position != position) {
                vh.bindPosition(position);
                v.setTag(vh);
            }
            return v;
        }

        class ViewHolder2 {
            int position = -1;
            TextView unitText;

            ViewHolder2(View v) {
                unitText = v.findViewById(R.id.text_tv);
            }

            void bindPosition(int position) {
                SdkProductUnit productUnit = productUnits.get(position);
                unitText.setText(productUnit.getSyncProductUnit().getName());

                this.position = position;
            }
        }
    }

}
