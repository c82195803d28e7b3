/*
 * On create, the activity copies the shared funProducts list into its own products list, which the
 * adapter draws, and fills the totals bar. A search result (request 18) or a tapped row opens the
 * product check screen, and its answer (request 22) replaces, appends or removes the entry in
 * funProducts. A long press removes an entry after confirmation. After each change,
 * refreshProducts recopies the list, redraws it and recomputes the totals. Row positions are
 * looked up in funProducts while the adapter shows products, so both lists must stay in the same
 * order.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.WarningDialog;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * Shows the products held in RamStatic.shared.funProducts for a stock flow. It lets the
 * user add, edit and delete lines and shows count, quantity and amount totals. Labels, prices and
 * the submit target depend on the platform value (4, 9 or other).
 */
public class FlowListActivity extends BaseActivity {

    @Bind(R.id.product_ls)
    ListView productLs;
    @Bind(R.id.null_tv)
    TextView nullTv;
    @Bind(R.id.null_ll)
    LinearLayout nullLl;
    @Bind(R.id.discard_type_quantity_tv)
    TextView discardTypeQuantityTv;
    @Bind(R.id.discard_quantity_tv)
    TextView discardQuantityTv;
    @Bind(R.id.discard_amount_tv)
    TextView discardAmountTv;
    @Bind(R.id.discard_list_btn)
    Button discardListBtn;
    @Bind(R.id.ll_search)
    LinearLayout llSearch;
    private ProductAdapter adapter;

    /**
     * A copy of funProducts that the adapter counts and draws from; whenever funProducts changes
     * it must be recopied and notifyDataSetChanged called.
     */
    public List<Product> products = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_list);
        // Must run after setContentView and before any @Bind field is used below, since it fills
        // those fields from the inflated layout.
        ButterKnife.bind(this);

        registerBus();

        adapter = new ProductAdapter();

        // Filled before setAdapter so the first layout pass already shows the rows.
        products.addAll(RamStatic.shared.funProducts);
        productLs.setAdapter(adapter);

        computeSummary();

        // Only the label changes here; onViewClicked checks the mode again to pick the action.
        if (RamStatic.shared.sellMode == 9) {
            discardListBtn.setText(getString(R.string.flow_in_btn));
        } else {
            discardListBtn.setText(getString(R.string.flow_out));
        }

        productLs.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                WarningDialog warningDialog = WarningDialog.newInstanceWithMessageRes(R.string.flow_out_delete_warning);
                warningDialog.setCallback(new BaseDialogFragment.DialogCallback() {
                    @Override
                    public void onResult(Intent data) {
                        // position is the adapter row, which matches the index in funProducts
                        // because products is a straight copy; refreshProducts then copies the
                        // shortened list back.
                        RamStatic.shared.funProducts.remove(position);
                        refreshProducts();
                    }

                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onDismissed() {

                    }
                });
                warningDialog.showFromActivity(FlowListActivity.this);
                return true;
            }
        });

        productLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the check screen for the tapped entry; its answer is handled in
                // onActivityResult as request 22.
                Intent intent = new Intent(FlowListActivity.this, PopProductCheckActivity.class);
                intent.putExtra("tag_from", "FlowOut");
                intent.putExtra("product", RamStatic.shared.funProducts.get(position));
                ActivityLauncher.startForResult22(FlowListActivity.this, intent);
            }
        });
    }

    private void refreshProducts() {
        // Both branches clear products and notify the adapter; the empty branch also shows the
        // placeholder layout. Totals are recomputed last so they match the redrawn list.
        if (RamStatic.shared.funProducts.size() > 0) {
            products.clear();
            products.addAll(RamStatic.shared.funProducts);
            adapter.notifyDataSetChanged();
            nullLl.setVisibility(View.GONE);
        } else {
            products.clear();
            adapter.notifyDataSetChanged();
            nullLl.setVisibility(View.VISIBLE);
        }
        computeSummary();
    }

    @Override
    public void onTitleRightClick(View v) {
        super.onTitleRightClick(v);

        // Mode 4 opens a scan search; other modes open CodeSearchActivity with toQrCode set.
        if (RamStatic.shared.sellMode == 4) {
            ActivityLauncher.openFlowTransferScanSearch(this);
        } else {
            Intent intent = new Intent(this, CodeSearchActivity.class);
            intent.putExtra("toQrCode", 1);
            ActivityLauncher.startForResult18(this, intent);
        }
    }

    @OnClick(R.id.ll_search)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_search:
                Intent intent = new Intent(this, CodeSearchActivity.class);
                ActivityLauncher.startForResult18(this, intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 18 carries a picked product, which is passed straight on to the check screen;
        // the list and totals change only after that screen answers with request 22.
        if (requestCode == 18) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                Logger.debug("productproduct...." + product.getSdkProduct().getName());
                Intent intent = new Intent(FlowListActivity.this, PopProductCheckActivity.class);
                intent.putExtra("tag_from", "FlowOut");
                intent.putExtra("product", product);
                ActivityLauncher.startForResult22(this, intent);
            }
        } else if (requestCode == 22) {
            if (resultCode == RESULT_OK) {
                Product product = (Product) data.getSerializableExtra("product");
                BigDecimal qty = product.getQty();
                // indexOf finds an existing entry through Product's equals, so editing a product
                // already in the list replaces it instead of adding a second line.
                int pos = RamStatic.shared.funProducts.indexOf(product);

                // A positive quantity keeps the line and zero or less drops it. For example, qty 3
                // on a product at pos 1 overwrites index 1, qty 0 on it removes index 1, and qty 0
                // on a product not in the list changes nothing and shows no toast.
                if (qty.compareTo(BigDecimal.ZERO) > 0) {
                    if (pos > -1) {
                        RamStatic.shared.funProducts.set(pos, product);
                    } else {
                        RamStatic.shared.funProducts.add(product);
                    }
                    showToast(R.string.flow_out_add_success);
                } else {
                    if (pos > -1) {
                        RamStatic.shared.funProducts.remove(pos);
                    }
                }

                refreshProducts();
            }
        } else if (requestCode == 112) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 111) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        } else if (requestCode == 206) {
            if (resultCode == RESULT_OK) {
                refreshProducts();
            }
        }
    }

    @OnClick(R.id.discard_list_btn)
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.discard_list_btn:
                // Mode 4 goes to store selection and mode 9 to the advance check; in any other
                // mode the button does nothing.
                if (RamStatic.shared.sellMode == 4) {
                    ActivityLauncher.openStoreSelector(FlowListActivity.this);
                } else if (RamStatic.shared.sellMode == 9) {
                    ActivityLauncher.openAdvanceCheck(FlowListActivity.this);
                }
                break;
        }
    }


    /**
     * Wraps text in a colored font tag for Html.fromHtml, with a space marker on each side. For
     * example, qty 2 with unit "box" becomes &nbsp<font color="#0099cc">2box&nbsp</font>.
     */
    private String wrapHighlight(String content) {
        return "&nbsp<font color=\"#0099cc\">" + content + "&nbsp</font>";
    }

    /**
     * Gray font tag used for the attribute line under the product name.
     */
    private String wrapGray(String content) {
        return "<font color=\"#666666\">" + content + "</font>";
    }

    /**
     * Walks funProducts, not products, summing quantities and amounts; the price and the quantity
     * it multiplies depend on the mode. For example, in mode 4 lines of qty 2 at buy price 5 and
     * qty 1 at buy price 3 give count 2, quantity 3 and amount 2×5 + 1×3 = 13.
     */
    private void computeSummary() {
        if (RamStatic.shared.funProducts.size() > 0) {
            BigDecimal totalQuantity = BigDecimal.ZERO;
            BigDecimal totalAmount = BigDecimal.ZERO;
            int count = RamStatic.shared.funProducts.size();

            for (Product product : RamStatic.shared.funProducts) {
                totalQuantity = totalQuantity.add(product.getQty());
                SdkProduct sdkProduct = product.getSdkProduct();

                if (RamStatic.shared.sellMode == 9) {
                    // with this permission the amount is counted at buy price
                    if (RamStatic.hasAuth(1376879633495704861L)) {
                        totalAmount = totalAmount.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                    } else {
                        // Without the permission, mode 9 values a line at sell price times the
                        // base-unit quantity, as the default branch does, while the buy-price
                        // branches multiply by qty.
                        totalAmount = totalAmount.add(sdkProduct.getSellPrice().multiply(product.getBaseUnitQty()));
                    }
                } else if (RamStatic.shared.sellMode == 4) {
                    totalAmount = totalAmount.add(sdkProduct.getBuyPrice().multiply(product.getQty()));
                } else {
                    totalAmount = totalAmount.add(sdkProduct.getSellPrice().multiply(product.getBaseUnitQty()));
                }
            }

            showSummary(count, totalQuantity, totalAmount);
        } else {
            // An empty list still calls showSummary, so the labels read zero and the button is
            // disabled.
            showSummary(0, BigDecimal.ZERO, BigDecimal.ZERO);
        }
    }

    private void showSummary(int count, BigDecimal totalQuantity, BigDecimal totalAmount) {
        // The submit button is usable only while at least one line exists.
        if (count > 0) {
            discardListBtn.setEnabled(true);
        } else {
            discardListBtn.setEnabled(false);
        }

        String totalAmountStr;
        // The amount label follows the same choice computeSummary made: in mode 9 the permission
        // picks the in-amount or sell-amount label, and every other mode uses the out-amount
        // label.
        if (RamStatic.shared.sellMode == 9) {
            if (RamStatic.hasAuth(1376879633495704861L)) {
                totalAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(totalAmount), getString(R.string.flow_in_amount));
            } else {
                totalAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(totalAmount), getString(R.string.flow_sell_amount));
            }
        } else {
            totalAmountStr = getString(R.string.discard_text, NumberUtils.formatDefault(totalAmount), getString(R.string.flow_out_amount));
        }
        // Each label fills discard_text with a value and a unit string, then goes through
        // Html.fromHtml so any markup in that resource is rendered.
        String totalCountStr = getString(R.string.discard_text, "" + count, getString(R.string.cnt_kuan));
        String totalQuantityStr = getString(R.string.discard_text, NumberUtils.formatDefault(totalQuantity), getString(R.string.cnt_jian));

        discardTypeQuantityTv.setText(Html.fromHtml(totalCountStr));
        discardQuantityTv.setText(Html.fromHtml(totalQuantityStr));
        discardAmountTv.setText(Html.fromHtml(totalAmountStr));
    }

    class ProductAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return products.size();
        }

        @Override
        public Object getItem(int position) {
            return products.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates only when no recycled row is offered; a recycled row is rebound below with
            // the new position's data.
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_flow_list_product, null);
            }

            // A holder stored as the view's tag is reused; otherwise a new one looks up the three
            // text views.
            ViewHolder2 holder = (ViewHolder2) convertView.getTag();
            if (holder == null) {
                holder = new ViewHolder2(convertView);
            }

            Product product = products.get(position);
            SdkProduct sdkProduct = product.getSdkProduct();

            String value1 = sdkProduct.getAttribute1();
            String value2 = sdkProduct.getAttribute2();

            // "y"/"n" flags are not shown as attributes
            if (value1 != null && (value1.equalsIgnoreCase("y") || value1.equalsIgnoreCase("n"))) {
                value1 = null;
            }
            if (value2 != null && (value2.equalsIgnoreCase("y") || value2.equalsIgnoreCase("n"))) {
                value2 = null;
            }

            // Joins the remaining attributes with a comma. For example, attribute1 "Red" and
            // attribute2 "L" give "Red,L", and "Red" with "y" gives just "Red". If both are null,
            // empty or flags, nothing is added under the name.
            StringBuilder sb = new StringBuilder(10);

            if (!StringUtils.isNullOrEmpty(value1) || !StringUtils.isNullOrEmpty(value2)) {
                boolean hasFirst = false;
                if (!StringUtils.isNullOrEmpty(value1)) {
                    sb.append(value1);
                    hasFirst = true;
                }

                if (!StringUtils.isNullOrEmpty(value2)) {
                    if (hasFirst) {
                        sb.append(",");
                    }
                    sb.append(value2);
                }
            }

            String extra = "";
            if (sb.length() > 0) {
                extra = wrapGray("<br/>" + sb.toString());
            }

            // The name and the gray attribute text pass through Html.fromHtml together, so the
            // break tag puts the attributes on a second line.
            holder.nameTv.setText(Html.fromHtml(sdkProduct.getName() + extra));

            String unit = "";
            // Falls back to a generic count string when the line has no unit name.
            if (!StringUtils.isNullOrEmpty(product.getProductUnitName())) {
                unit = product.getProductUnitName();
            } else {
                unit = getString(R.string.flow_out_num);
            }

            holder.qtyTv.setText(Html.fromHtml(wrapHighlight(product.getQty() + unit)));

            // Mode 4 shows the buy price, matching what computeSummary multiplies in that mode;
            // all other modes show the sell price.
            if (RamStatic.shared.sellMode == 4) {
                holder.priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getBuyPrice()));
            } else {
                holder.priceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(sdkProduct.getSellPrice()));
            }

            return convertView;
        }

        /**
         * Holds the three text views of one row so getView can set them without looking them up by
         * id.
         */
        class ViewHolder2 {
            TextView nameTv;
            TextView qtyTv;
            TextView priceTv;

            ViewHolder2(View v) {
                nameTv = v.findViewById(R.id.name_tv);
                qtyTv = v.findViewById(R.id.qty_tv);
                priceTv = v.findViewById(R.id.price_tv);
            }
        }

    }
}
