/*
 * Lets the user pick one entry from the shared list RamStatic.shared.sellingData.presetProducts.
 * onCreate reads preBarcode and target from the launching intent, shows the barcode in the header,
 * and fills the list with ProductAdapter. The adapter reads the shared list directly on every call
 * and keeps no copy. Tapping a row finishes with RESULT_OK, the row index under "choosePosition"
 * and the unchanged target. Only an index is returned, so the caller must resolve it against that
 * same shared list. Cancel finishes with RESULT_CANCELED.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.util.List;

public class PopPresetProductSelectActivity extends BaseSlideActivity {
    @Bind(R.id.barcode_tv)
    TextView barcodeTv;
    @Bind(R.id.cancel_btn)
    TextView cancelBtn;
    @Bind(R.id.data_ls)
    ListView ls;
    /**
     * Used only to format the header text.
     */
    private String preBarcode;
    /**
     * Read from the launching intent, default 0, and passed back unchanged in the result.
     */
    private int target = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_selector);
        ButterKnife.bind(this);
        Intent intent = getIntent();
        preBarcode = intent.getStringExtra("preBarcode");
        target = intent.getIntExtra("target", 0);

        // The clicked position is the index into presetProducts, because getItemId and getItem
        // both use position.
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                finishWithSelection(position);
            }
        });


        barcodeTv.setText(getString(R.string.barcode_str, preBarcode));
        ProductAdapter productAdapter = new ProductAdapter();
        ls.setAdapter(productAdapter);
    }

    /**
     * Count, items and rows all come straight from the shared presetProducts list, so any change
     * to that list shows once the list view redraws.
     */
    class ProductAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public ProductAdapter() {
            this.inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return RamStatic.shared.sellingData.presetProducts.size();
        }

        @Override
        public Object getItem(int position) {
            return RamStatic.shared.sellingData.presetProducts.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, since the shared list has no separate key used here.
            return position;
        }

        /**
         * Holds one row's text views and the Product last drawn into them, so getView can skip a
         * redraw when the same object comes back.
         */
        class ViewHolder2 {
            TextView barcodeTv;
            TextView nameTv;
            TextView attrTv;
            TextView tagTv;
            TextView sellPriceTv;

            Product product;

            ViewHolder2(View view) {
                barcodeTv = view.findViewById(R.id.barcode_tv);
                nameTv = view.findViewById(R.id.name_tv);
                attrTv = view.findViewById(R.id.attr_tv);
                tagTv = view.findViewById(R.id.tag_tv);
                sellPriceTv = view.findViewById(R.id.sell_price_tv);
            }

            void bind(Product product) {
                this.product = product;

                SdkProduct sdkProduct = product.getSdkProduct();
                barcodeTv.setText(sdkProduct.getBarcode());
                nameTv.setText(sdkProduct.getName());

                String attr1 = sdkProduct.getAttribute1();
                String attr2 = sdkProduct.getAttribute2();
                // Attribute values of "y" or "n", in any case, are dropped and not shown.
                if (attr1 != null && (attr1.equalsIgnoreCase("y") || attr1.equalsIgnoreCase("n"))) {
                    attr1 = null;
                }
                if (attr2 != null && (attr2.equalsIgnoreCase("y") || attr2.equalsIgnoreCase("n"))) {
                    attr2 = null;
                }

                StringBuilder attrsSB = new StringBuilder(10);
                // The non-empty attributes are joined with a comma, e.g. "Red" and "L" give
                // "Red,L", and only attr2 "L" gives "L".
                if (!(StringUtils.isNullOrEmpty(attr1) && StringUtils.isNullOrEmpty(attr2))) {
                    boolean separator = false;
                    if (!StringUtils.isNullOrEmpty(attr1)) {
                        attrsSB.append(attr1);
                        separator = true;
                    }

                    if (!StringUtils.isNullOrEmpty(attr2)) {
                        if (separator) {
                            attrsSB.append(",");
                        }

                        attrsSB.append(attr2);
                    }

                }

                if (attrsSB.length() > 0) {
                    attrTv.setText(attrsSB.toString());
                } else {
                    // The text is set even when empty so a recycled row does not keep a previous
                    // product's attributes.
                    attrTv.setText("");
                }

                List<SdkProductAttribute> tags = product.getTags();
                String remarks = product.getRemarks();
                if (ListUtil.isNotEmpty(tags) || !TextUtils.isEmpty(remarks)) {
                    StringBuffer sb = new StringBuffer(20);

                    if (ListUtil.isNotEmpty(tags)) {
                        int size = tags.size();
                        for (int i = 0; i < size; i++) {
                            SdkProductAttribute sdkProductAttribute = tags.get(i);

                            // The tag value is parsed as a number. A positive value gets "(+"
                            // before it, a negative keeps its own minus inside the parentheses,
                            // and zero adds nothing. For example, a tag "Ice" with value 2 shows
                            // "Ice(+2)" when formatDefault prints "2".
                            BigDecimal atv = new BigDecimal(sdkProductAttribute.getAttributeValue());
                            String atStr = "";
                            if (atv.signum() == 1) {
                                atStr = "(+" + NumberUtils.formatDefault(atv) + ")";
                            } else if (atv.signum() == -1) {
                                atStr = "(" + NumberUtils.formatDefault(atv) + ")";
                            }

                            sb.append(sdkProductAttribute.getAttributeName() + atStr);
                            // Commas go only between tags, never after the last one.
                            if (i != size - 1) {
                                sb.append(",");
                            }
                        }
                    }

                    // Remarks follow the tags, with a comma only when tags already wrote
                    // something.
                    if (!TextUtils.isEmpty(remarks)) {
                        if (sb.length() > 0) {
                            sb.append(",");
                        }
                        sb.append(remarks);
                    }
                    tagTv.setText(sb.toString());
                } else {
                    // Cleared so a recycled row does not show another product's tags.
                    tagTv.setText("");
                }

                // The price column shows the Product's amount, not the SdkProduct's sell price,
                // after the currency symbol.
                sellPriceTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(product.getAmount()));
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only a null convertView is inflated, with attachToRoot
            // false because the list attaches the view itself.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_select_same_product, parent, false);
            }
            // A fresh view has no tag, so each row view gets its holder once and keeps it when
            // recycled.
            ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder2(convertView);
                convertView.setTag(viewHolder);
            }
            Product product = RamStatic.shared.sellingData.presetProducts.get(position);
            // Binding is skipped only when the holder already shows this exact Product instance
            // (reference equality); a recycled holder showing any other product is redrawn.
            if (viewHolder.product == null || viewHolder.product != product) {
                viewHolder.bind(product);
            }

            return convertView;
        }


    }

    @OnClick(R.id.cancel_btn)
    public void onClick() {
        setResult(Activity.RESULT_CANCELED);
        this.finish();
    }

    /**
     * The result carries only the list index and the caller's target, not the Product itself.
     */
    private void finishWithSelection(int position) {
        Intent intent = new Intent();
        intent.putExtra("choosePosition", position);
        intent.putExtra("target", target);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
