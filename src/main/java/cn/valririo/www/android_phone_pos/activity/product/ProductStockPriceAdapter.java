/*
 * Shows one editable row per colour/size variant of a product and writes what the user types
 * straight back into each variant's SdkProduct, so the caller reads the results from the same list
 * it passed in. The constructor fixes a mode that picks which section of the row is shown: stock,
 * sell/buy price with stock, or barcode. Three permission flags, read once at construction, decide
 * whether buy price and stock are shown or masked and whether stock can be edited. For barcode
 * rows, a scan tap records the row in changePosition, and applyBarcode later writes a barcode into
 * that row and redraws it.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.DeviceModeHelper;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.vo.ColorSizeProduct;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * RecyclerView adapter over the caller's list. It does not copy it: edits land in the list's own
 * SdkProduct objects and getColorSizeProducts returns that same list.
 */
public final class ProductStockPriceAdapter
        extends RecyclerView.Adapter<ProductStockPriceAdapter.ItemViewHolder> {

    private final Activity activity;
    private final ArrayList<ColorSizeProduct> colorSizeProducts;
    private final int mode;
    /**
     * Permission flags, each fixed once by RamStatic.hasAuth in the constructor; bindPrice reads
     * them to mask or disable the buy price and second stock fields.
     */
    private boolean stockEditable;
    private boolean showBuyPrice;
    private boolean showStock;
    private OnItemClickListener listener;
    /**
     * Index of the row whose scan icon was tapped last, or -1 before any tap; applyBarcode does
     * nothing while it is -1.
     */
    private int changePosition;

    /*
    mode
    1 设置库存
    2 设置售价
    3 设置条码
    5 设置条码（无默认条码时不可修改）
     */
    public ProductStockPriceAdapter(Activity activity, ArrayList<ColorSizeProduct> colorSizeProducts, int mode) {
        this.activity = activity;
        this.colorSizeProducts = colorSizeProducts;
        this.mode = mode;

        // Each flag is a single RamStatic.hasAuth lookup, so a permission change while the adapter
        // exists only shows up in a new adapter.
        this.stockEditable = RamStatic.hasAuth(1369619075620503731L);
        this.showStock = RamStatic.hasAuth(1369619075620456481L);
        this.showBuyPrice = RamStatic.hasAuth(1376879633495704861L);

        // -1 is the "no row chosen" sentinel that applyBarcode checks with changePosition > -1.
        this.changePosition = -1;
    }


    public final Activity getActivity() {
        return this.activity;
    }

    /**
     * Inflates with attachToRoot false, because the RecyclerView attaches the row itself.
     */
    public ProductStockPriceAdapter.ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_set_stock_price, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProductStockPriceAdapter.ItemViewHolder holder, int position) {
        this.bindItemViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return this.colorSizeProducts.size();
    }

    @Override
    public ProductStockPriceAdapter.ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return this.createItemViewHolder(parent, viewType);
    }

    public final ArrayList<ColorSizeProduct> getColorSizeProducts() {
        return this.colorSizeProducts;
    }

    public final int getMode() {
        return this.mode;
    }

    public final void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Writes a barcode into the row last chosen by a scan tap and redraws only that row. For
     * example, after a tap on row 2, changePosition is 2, so the barcode lands in row 2's
     * SdkProduct and notifyItemChanged(2) rebinds it with the new text and colour. The index is
     * not reset afterwards, so a second call overwrites the same row again.
     */
    public final void applyBarcode(String barcode) {
        if (this.changePosition > -1) {
            ColorSizeProduct colorSizeProduct = this.colorSizeProducts.get(this.changePosition);
            colorSizeProduct.getSdkProduct().setBarcode(barcode);
            this.notifyItemChanged(this.changePosition);
        }
    }

    /**
     * Binding is delegated to the holder, which reads the product at this position from the
     * adapter's list.
     */
    public void bindItemViewHolder(ItemViewHolder holder, int position) {
        holder.bind(position);
    }

    /**
     * Callback for row taps; bind only attaches it in mode 2, so other modes never report clicks.
     */
    public interface OnItemClickListener {

        void onItemClick(int position);
    }

    /**
     * Inner (non-static) holder, so its bind code reads the adapter's list, mode, flags and
     * changePosition directly.
     */
    public final class ItemViewHolder extends RecyclerView.ViewHolder {

        public ItemViewHolder(View itemView) {
            super(itemView);

            // Looks up every view once per holder, whatever the mode. The second stock field uses
            // the stockEt2 id, separate from stockEt, which belongs to the stock-only section.
            this.colorSizeTv = itemView.findViewById(R.id.colorSizeTv);
            this.scanIv = itemView.findViewById(R.id.scanIv);
            this.colorDv = itemView.findViewById(R.id.colorDv);
            this.genDv = itemView.findViewById(R.id.genDv);
            this.barcodeLl = itemView.findViewById(R.id.barcodeLl);
            this.barcodeEt = (com.andreabaccega.widget.FormEditText) itemView.findViewById(R.id.barcodeEt);
            this.stockLl = itemView.findViewById(R.id.stockLl);
            this.stockEt = (com.andreabaccega.widget.FormEditText) itemView.findViewById(R.id.stockEt);
            this.priceLl = itemView.findViewById(R.id.priceLl);
            this.sellPriceTv = itemView.findViewById(R.id.sellPriceTv);
            this.sellPriceEt = (com.andreabaccega.widget.FormEditText) itemView.findViewById(R.id.sellPriceEt);
            this.buyPriceTv = itemView.findViewById(R.id.buyPriceTv);
            this.buyPriceEt = (com.andreabaccega.widget.FormEditText) itemView.findViewById(R.id.buyPriceEt);
            this.secondStockEt = (com.andreabaccega.widget.FormEditText) itemView.findViewById(R.id.stockEt2);
            this.scanDv = itemView.findViewById(R.id.scanDv);
            this.unChangeTv = itemView.findViewById(R.id.unChangeTv);
        }

        private final TextView colorSizeTv;
        private final LinearLayout barcodeLl;
        private final com.andreabaccega.widget.FormEditText barcodeEt;
        private final LinearLayout stockLl;
        private final com.andreabaccega.widget.FormEditText stockEt;
        private final LinearLayout priceLl;
        private final TextView sellPriceTv;
        private final com.andreabaccega.widget.FormEditText sellPriceEt;
        private final TextView buyPriceTv;
        private final com.andreabaccega.widget.FormEditText buyPriceEt;
        private final ImageView scanIv;
        private final com.andreabaccega.widget.FormEditText secondStockEt;
        private final View colorDv;
        private final View genDv;
        private final View scanDv;
        private final TextView unChangeTv;

        @SuppressLint(value = {"SetTextI18n"})
        public final void bind(final int position) {
            ColorSizeProduct product = ProductStockPriceAdapter.this.getColorSizeProducts().get(position);

            SdkProduct sdkProduct = product.getSdkProduct();
            // Builds the label from the two attributes. If both are non-empty it joins them with "
            // -- ", e.g. "Red" and "M" give "Red -- M". If only one is non-empty it shows that
            // one. If attribute1 is null or empty, attribute2 is shown as it is, even when it is
            // empty too.
            if (sdkProduct.getAttribute1() == null || sdkProduct.getAttribute1().length() == 0
                    || sdkProduct.getAttribute2() == null || sdkProduct.getAttribute2().length() == 0) {
                if (sdkProduct.getAttribute1() == null || sdkProduct.getAttribute1().length() == 0) {
                    TextView colorSizeTv = this.colorSizeTv;
                    colorSizeTv.setText(sdkProduct.getAttribute2());
                } else {
                    TextView colorSizeTv = this.colorSizeTv;
                    colorSizeTv.setText(sdkProduct.getAttribute1());
                }
            } else {
                TextView colorSizeTv = this.colorSizeTv;
                colorSizeTv.setText(sdkProduct.getAttribute1() + " -- " + sdkProduct.getAttribute2());
            }

            // Both dividers show only under a variant flagged as last by isLast. The flag comes
            // from the model, so the adapter never works out which row is last.
            if (product.isLast()) {
                this.colorDv.setVisibility(View.VISIBLE);
                this.genDv.setVisibility(View.VISIBLE);
            } else {
                this.colorDv.setVisibility(View.GONE);
                this.genDv.setVisibility(View.GONE);
            }
            int mode = ProductStockPriceAdapter.this.getMode();

            // A mode outside 1, 2, 3 and 5 matches no case, so the row gets only its label and
            // dividers and no section is made visible here.
            switch (mode) {
                case 2:
                    bindPrice(product);
                    // The click reports the bound position captured at bind time, so the listener
                    // must be rebound (as it is on every bind) when rows move.
                    this.itemView.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            OnItemClickListener listener = ProductStockPriceAdapter.this.listener;
                            if (listener != null) {
                                listener.onItemClick(position);
                            }

                        }
                    });
                    break;
                case 1:
                    bindStock(product);
                    break;
                case 3:
                case 5:
                    bindBarcode(product, position);
                    break;
            }

        }

        /**
         * Shows the barcode section, colours the text by its state and wires editing and scanning.
         * position is captured for the scan tap, so it is the index applyBarcode later writes to.
         */
        private void bindBarcode(final ColorSizeProduct colorSizeProduct, final int position) {
            this.barcodeLl.setVisibility(View.VISIBLE);
            SdkProduct sdkProduct = colorSizeProduct.getSdkProduct();
            this.barcodeEt.setText(sdkProduct.getBarcode());
            // Puts the cursor after the existing text, so typing appends instead of inserting at
            // the start.
            this.barcodeEt.setSelection(this.barcodeEt.length());
            // In mode 5 a variant with no default barcode gets a locked, greyed row with the scan
            // icon hidden and unChangeTv shown. A variant that has a default gets an enabled white
            // row with its scan icon.
            if (ProductStockPriceAdapter.this.getMode() == 5) {
                if (colorSizeProduct.getDefaultBarcode() == null) {
                    this.barcodeLl.setEnabled(false);
                    this.barcodeEt.setEnabled(false);
                    this.scanDv.setVisibility(View.GONE);
                    this.scanIv.setVisibility(View.GONE);
                    this.unChangeTv.setVisibility(View.VISIBLE);
                    this.barcodeEt.setTextColor(ViewHelper.getColor(R.color.product_color_size_item_name));
                    this.barcodeLl.setBackgroundColor(ViewHelper.getColor(R.color.product_edit_un_change_item));
                } else {
                    this.barcodeLl.setEnabled(true);
                    this.barcodeEt.setEnabled(true);
                    this.scanDv.setVisibility(View.VISIBLE);
                    this.scanIv.setVisibility(View.VISIBLE);
                    this.unChangeTv.setVisibility(View.GONE);
                    // Colour rule, used in both branches. Red if the barcode is flagged as
                    // repeated or as already existing. Otherwise blue if it differs from the
                    // default barcode and grey if it equals it. For example, default "100" with
                    // current "100" is grey, and current "101" is blue.
                    if (!colorSizeProduct.isBarcodeRepeat() && !colorSizeProduct.isBarcodeExist()) {
                        // Null-aware equality: a null barcode counts as matching only a null
                        // default, and a null default never equals a non-null barcode.
                        if (!(sdkProduct.getBarcode() == null
                                ? colorSizeProduct.getDefaultBarcode() == null
                                : sdkProduct.getBarcode().equals(colorSizeProduct.getDefaultBarcode()))) {
                            this.barcodeEt.setTextColor(ViewHelper.getColor(R.color.pp_blue));
                        } else {
                            this.barcodeEt.setTextColor(ViewHelper.getColor(R.color.pp_disable));
                        }
                    } else {
                        this.barcodeEt.setTextColor(ViewHelper.getColor(R.color.themeRed));
                    }
                    this.barcodeLl.setBackgroundColor(ViewHelper.getColor(R.color.white));
                }
            } else {
                if (!colorSizeProduct.isBarcodeRepeat() && !colorSizeProduct.isBarcodeExist()) {
                    if (!(sdkProduct.getBarcode() == null
                            ? colorSizeProduct.getDefaultBarcode() == null
                            : sdkProduct.getBarcode().equals(colorSizeProduct.getDefaultBarcode()))) {
                        this.barcodeEt.setTextColor(ViewHelper.getColor(R.color.pp_blue));
                    } else {
                        this.barcodeEt.setTextColor(ViewHelper.getColor(R.color.pp_disable));
                    }
                } else {
                    this.barcodeEt.setTextColor(ViewHelper.getColor(R.color.themeRed));
                }
            }

            // Stores the typed text only while the FormEditText validators pass, so invalid input
            // leaves the model's last valid barcode in place. It only switches between blue and
            // grey; the red state set at bind time is not recomputed while typing.
            final TextWatcher barcodeWatcher = new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    if (ProductStockPriceAdapter.ItemViewHolder.this.barcodeEt.testValidity()) {
                        SdkProduct sdkProduct = colorSizeProduct.getSdkProduct();
                        sdkProduct.setBarcode(ProductStockPriceAdapter.ItemViewHolder.this.barcodeEt.getText().toString());
                        if (!(sdkProduct.getBarcode() == null
                                ? colorSizeProduct.getDefaultBarcode() == null
                                : sdkProduct.getBarcode().equals(colorSizeProduct.getDefaultBarcode()))) {
                            ProductStockPriceAdapter.ItemViewHolder.this.barcodeEt.setTextColor(ViewHelper.getColor(R.color.pp_blue));
                        } else {
                            ProductStockPriceAdapter.ItemViewHolder.this.barcodeEt.setTextColor(ViewHelper.getColor(R.color.pp_disable));
                        }
                    }

                }

                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            };
            // The watcher is attached only while the field has focus, so the setText calls made
            // during binding do not fire it. Without this, rebinding a recycled holder would write
            // one row's text into another product.
            this.barcodeEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        ProductStockPriceAdapter.ItemViewHolder.this.barcodeEt.addTextChangedListener((TextWatcher) barcodeWatcher);
                    } else {
                        ProductStockPriceAdapter.ItemViewHolder.this.barcodeEt.removeTextChangedListener((TextWatcher) barcodeWatcher);
                    }
                }
            });

            // Focuses the field, records this row as the target for applyBarcode, then hands the
            // activity to DeviceModeHelper.dispatchDefaultAction. changePosition is set before the
            // dispatch so the row is known by the time a barcode comes back.
            this.scanIv.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    barcodeEt.requestFocus();
                    ProductStockPriceAdapter.this.changePosition = position;
                    DeviceModeHelper.dispatchDefaultAction(ProductStockPriceAdapter.this.getActivity());
                }
            });
        }

        /**
         * Shows the stock-only section and copies edits into SdkProduct.stock while the field has
         * focus.
         */
        private void bindStock(final ColorSizeProduct colorSizeProduct) {
            this.stockLl.setVisibility(View.VISIBLE);
            SdkProduct sdkProduct = colorSizeProduct.getSdkProduct();
            // Only a positive stock is shown as text. A null, zero or negative stock clears the
            // field and shows the hint "0", so a stock of 0 and an unset stock look the same.
            if (sdkProduct.getStock() != null && sdkProduct.getStock().compareTo(BigDecimal.ZERO) > 0) {
                SdkProduct product = colorSizeProduct.getSdkProduct();
                String stock = NumberUtils.formatDefault(product.getStock());
                this.stockEt.setText(stock);
                this.stockEt.setSelection(stockEt.length());
            } else {
                this.stockEt.setText("");
                stockEt.setHint("0");
            }
            // Each change is converted with NumberUtils.parseOrZero and stored as the stock, so
            // the model follows the field keystroke by keystroke while it is focused.
            final TextWatcher stockWatcher = new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    SdkProduct product = colorSizeProduct.getSdkProduct();
                    product.setStock(NumberUtils.parseOrZero(stockEt.getText().toString()));
                }

                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            };
            this.stockEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        stockEt.addTextChangedListener((TextWatcher) stockWatcher);
                    } else {
                        stockEt.removeTextChangedListener((TextWatcher) stockWatcher);
                    }
                }
            });
        }

        /**
         * Shows the price section: sell price, buy price and a second stock field, each filled as
         * in bindStock and each with its own focus-scoped watcher.
         */
        private void bindPrice(final ColorSizeProduct colorSizeProduct) {
            this.priceLl.setVisibility(View.VISIBLE);
            this.sellPriceTv.setText(ViewHelper.getString(R.string.product_sellprice_add));
            this.buyPriceTv.setText(ViewHelper.getString(R.string.product_buyprice_add));
            SdkProduct sdkProduct = colorSizeProduct.getSdkProduct();
            // Same positive-only rule as stock: a sell price of 0 or null appears as an empty
            // field with hint "0".
            if (sdkProduct.getSellPrice() != null && sdkProduct.getSellPrice().compareTo(BigDecimal.ZERO) > 0) {
                SdkProduct product = colorSizeProduct.getSdkProduct();
                String sellPrice = NumberUtils.formatDefault(product.getSellPrice());

                this.sellPriceEt.setText(sellPrice);
                this.sellPriceEt.setSelection(sellPriceEt.length());
            } else {
                this.sellPriceEt.setText("");
                sellPriceEt.setHint("0");
            }

            // Without the buy-price permission, the field shows "***" and is disabled, so it
            // cannot take focus and its watcher never writes into the model.
            if (ProductStockPriceAdapter.this.showBuyPrice) {
                if (sdkProduct.getBuyPrice() != null && sdkProduct.getBuyPrice().compareTo(BigDecimal.ZERO) > 0) {
                    SdkProduct product = colorSizeProduct.getSdkProduct();
                    String buyPrice = NumberUtils.formatDefault(product.getBuyPrice());

                    this.buyPriceEt.setText(buyPrice);
                    this.buyPriceEt.setSelection(buyPriceEt.length());
                } else {
                    this.buyPriceEt.setText("");
                    buyPriceEt.setHint("0");
                }
            } else {
                this.buyPriceEt.setText("***");
                this.buyPriceEt.setEnabled(false);
            }

            // Without the stock-view permission, the second stock field is masked with "***" and
            // disabled, just like the buy price.
            if (ProductStockPriceAdapter.this.showStock) {
                if (sdkProduct.getStock() != null && sdkProduct.getStock().compareTo(BigDecimal.ZERO) > 0) {
                    SdkProduct product = colorSizeProduct.getSdkProduct();
                    String stock = NumberUtils.formatDefault(product.getStock());

                    this.secondStockEt.setText(stock);
                    this.secondStockEt.setSelection(this.secondStockEt.length());
                } else {
                    this.secondStockEt.setText("");
                    secondStockEt.setHint("0");
                }
            } else {
                this.secondStockEt.setText("***");
                this.secondStockEt.setEnabled(false);
            }

            // Runs after the visibility check, so a user who may see stock but not edit it still
            // gets a read-only field.
            if (!ProductStockPriceAdapter.this.stockEditable) {
                this.secondStockEt.setEnabled(false);
            }

            // Writes the parsed sell price into the product on each change, but only while the
            // field has focus (see the listener below).
            final TextWatcher sellPriceWatcher = new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    SdkProduct product = colorSizeProduct.getSdkProduct();

                    product.setSellPrice(NumberUtils.parseOrZero(sellPriceEt.getText().toString()));
                }

                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            };

            // Same focus-scoped attach and detach as the barcode field, so the texts set during
            // binding never reach the model.
            this.sellPriceEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        sellPriceEt.addTextChangedListener((TextWatcher) sellPriceWatcher);
                    } else {
                        sellPriceEt.removeTextChangedListener((TextWatcher) sellPriceWatcher);
                    }

                }
            });

            // Writes the parsed buy price; it is reached only when the field is enabled, because a
            // masked field cannot gain focus.
            final TextWatcher buyPriceWatcher = new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    SdkProduct product = colorSizeProduct.getSdkProduct();
                    product.setBuyPrice(NumberUtils.parseOrZero(buyPriceEt.getText().toString()));
                }

                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            };

            // Focus-scoped like the others, so the "***" or formatted text set during binding is
            // never parsed into the buy price.
            this.buyPriceEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        buyPriceEt.addTextChangedListener((TextWatcher) buyPriceWatcher);
                    } else {
                        buyPriceEt.removeTextChangedListener((TextWatcher) buyPriceWatcher);
                    }

                }
            });

            // Writes into the same SdkProduct.stock that bindStock edits; the field differs only
            // so the price section has its own stock input.
            final TextWatcher secondStockWatcher = new TextWatcher() {
                public void afterTextChanged(Editable editable) {
                    SdkProduct product = colorSizeProduct.getSdkProduct();
                    product.setStock(NumberUtils.parseOrZero(secondStockEt.getText().toString()));
                }

                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                }
            };

            // Focus-scoped attach and detach; a disabled second stock field cannot gain focus, so
            // its watcher stays detached.
            this.secondStockEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public final void onFocusChange(View view, boolean hasFocus) {
                    if (hasFocus) {
                        secondStockEt.addTextChangedListener((TextWatcher) secondStockWatcher);
                    } else {
                        secondStockEt.removeTextChangedListener((TextWatcher) secondStockWatcher);
                    }

                }
            });
        }
    }
}
