/*
 * Fills list rows from a cursor of checked products, showing the name with a batch suffix, the
 * barcode, attribute text and a stock line whose wording depends on the mode. newView inflates the
 * chosen layout and tags the view with a ViewHolder. bindView reads the cursor columns, passes
 * them to ViewHolder.bind, which delegates the stock texts to showStock, and then fills the
 * attribute text. setLayoutId and setMode take effect only for rows built or rebound afterwards.
 * diffEnabled, read once from RamStatic.hasAuth in the constructor, decides whether mode 1 shows
 * counted minus old stock.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;

import java.math.BigDecimal;

/**
 * Cursor adapter listing checked products with their counted stock.
 * Mode 1 shows adjust-stock texts, any other mode shows check texts.
 */

public class CheckSimpleProductCursorAdapter extends CursorAdapter {

    /**
     * Obtained once from the context's layout inflater service and reused by every newView call.
     */
    private LayoutInflater inflater;
    /**
     * Kept for resource string lookups inside ViewHolder.showStock.
     */
    private Context context;

    /**
     * Zero means unset; newView then replaces it with adapter_check_simple_product, and that
     * choice sticks for later rows.
     */
    private int layoutId;
    /**
     * Read by showStock on each bind: 1 selects the adjust-stock texts, any other value the plain
     * counted text; starts at 0.
     */
    private int mode;
    /**
     * A row whose product uid equals this value is shown activated; starts at -1 and is compared
     * with the cursor's third column.
     */
    private long selectedUid;
    /**
     * Fixed at construction; a later change in the hasAuth result is only seen by a newly built
     * adapter.
     */
    private boolean diffEnabled;

    public CheckSimpleProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.selectedUid = -1;

        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        mode = 0;

        diffEnabled = RamStatic.hasAuth(1369619075620456481L);
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        if (layoutId == 0) {
            layoutId = R.layout.adapter_check_simple_product;
        }


        // Inflated with attachToRoot false so the parent adapter view attaches the row itself; the
        // holder binds its fields here so bindView only reads the tag.
        View view = inflater.inflate(layoutId, parent, false);
        ViewHolder holder = new ViewHolder(view);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Relies on the ViewHolder tag set in newView; a view without it would fail this cast.
        ViewHolder holder = (ViewHolder) view.getTag();

        // Column index 2 must hold the product uid, so the query's column order has to keep it
        // there.
        long productUid = cursor.getLong(2);

        BigDecimal oldStock = null;
        BigDecimal realStock = null;
        String baseUnitName = null;
        int oldStockIndex = cursor.getColumnIndex("oldStock");
        // Old stock, real stock and base unit are read only when an oldStock column exists and is
        // non-null. Otherwise all three stay null, which showStock treats as no recorded
        // adjustment.
        if (oldStockIndex > -1 && !cursor.isNull(oldStockIndex)) {
            oldStock = NumberUtils.parseOrZero(cursor.getString(oldStockIndex));

            int realStockIndex = cursor.getColumnIndex("realStock");
            if (realStockIndex > -1 && !cursor.isNull(realStockIndex)) {
                realStock = NumberUtils.parseOrZero(cursor.getString(realStockIndex));
            }

            int bnIndex = cursor.getColumnIndex("baseUnitName");
            if (bnIndex > -1 && !cursor.isNull(bnIndex)) {
                baseUnitName = cursor.getString(bnIndex);
            }
        }

        // These indexes are not checked, so the cursor must contain product.barcode, product.name,
        // batchNo, attribute1 and attribute2.
        String barcode = cursor.getString(cursor.getColumnIndex("product.barcode"));
        String productName = cursor.getString(cursor.getColumnIndex("product.name"));

        BigDecimal stock = null;
        String stockUnitName = null;
        // A missing or null updateStock leaves stock null, which showStock renders as not yet
        // checked. The unit name is still read when only the value is null.
        int updateStockIndex = cursor.getColumnIndex("updateStock");
        if (updateStockIndex > -1) {
            if (!cursor.isNull(updateStockIndex)) {
                stock = NumberUtils.parseOrZero(cursor.getString(updateStockIndex));
            }

            int sun = cursor.getColumnIndex("productUnitName");
            if (sun > -1) {
                stockUnitName = cursor.getString(sun);
            }
        }

        StringBuilder name = new StringBuilder(64);
        name.append(productName);

        // Any non-empty batchNo marks the product as batched and adds the batch suffix to the name
        // text.
        String hasBatches = cursor.getString(cursor.getColumnIndex("batchNo"));
        SpannableStringBuilder text = SpannableTextBuilder.createBatchSuffixText(productName, StringUtils.isNotEmpty(hasBatches));
        holder.bind(productUid, barcode, text, stock, stockUnitName, oldStock, realStock, baseUnitName);
        bindExtAttributes(cursor, holder);

        // Set on every bind because recycled rows may carry a previous row's activated state.
        if (productUid == selectedUid) {
            view.setActivated(true);
        } else {
            view.setActivated(false);
        }

        // Stores the raw batchNo under the batch_no key, apart from the untagged slot holding the
        // ViewHolder.
        view.setTag(R.id.batch_no, hasBatches);
    }

    /**
     * Joins attribute1 and attribute2 with "-", skipping null, empty and y/n values in either
     * case. For "Red" and "XL" the text is "Red-XL"; for "Y" and "XL" it is just "XL". If nothing
     * is left, the view is set to GONE.
     */
    private void bindExtAttributes(Cursor cursor, ViewHolder holder) {
        String attribute1 = cursor.getString(cursor.getColumnIndex("attribute1"));
        String attribute2 = cursor.getString(cursor.getColumnIndex("attribute2"));
        StringBuilder sb = new StringBuilder(32);
        if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
            sb.append(attribute1);
        }
        if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
            if (sb.length() == 0) {
                sb.append(attribute2);
            } else {
                sb.append("-");
                sb.append(attribute2);
            }
        }

        if (sb.length() > 0) {
            holder.extTv.setText(sb.toString());
            holder.extTv.setVisibility(View.VISIBLE);
        } else {
            holder.extTv.setVisibility(View.GONE);
        }
    }

    /**
     * Inner rather than static because showStock reads the adapter's mode, diffEnabled and
     * context; it also keeps the last quantity and unit passed in.
     */
    class ViewHolder {
        String productUnitName;
        BigDecimal qty;

        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_cnt_ll)
        LinearLayout nameCntLl;
        @Bind(R.id.checked_stock_tv)
        TextView checkedStockTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        @Bind(R.id.root_rl)
        RelativeLayout rootRl;

        /**
         * Product uid of the row currently shown, set at the end of bind; -1 before the first
         * bind.
         */
        long uid = -1;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        void bind(long uid, String barcode, SpannableStringBuilder text, BigDecimal stock, String stockUnitName, BigDecimal oldStock, BigDecimal realStock, String baseUnitName) {
            barcodeTv.setText(barcode);
            nameTv.setText(text);
            this.qty = stock;
            this.productUnitName = stockUnitName;
            showStock(stock, stockUnitName, oldStock, realStock, baseUnitName);
            this.uid = uid;
        }

        /**
         * A null stock means not yet checked and grays the text. A mode other than 1 shows the
         * counted quantity with its unit. Mode 1 then splits on whether old stock exists and on
         * diffEnabled. Selected and activated on checkedStockTv mark the sign, so each mode-1
         * branch sets both.
         */
        void showStock(BigDecimal stock, String stockUnitName, BigDecimal oldStock, BigDecimal realStock, String baseUnitName) {
            this.qty = stock;
            this.productUnitName = stockUnitName;
            if (stock != null) {
                // Without this, a null unit would be concatenated as the text "null".
                if (stockUnitName == null) {
                    stockUnitName = "";
                }

                // Restores the normal color, since a recycled row may still hold the gray
                // not-checked color.
                checkedStockTv.setTextColor(ViewHelper.getColor(R.color.check_product_stock_status_tv));

                if (mode == 1) {
                    // With no old stock recorded, shows the check_patch label and puts the counted
                    // quantity on the second line.
                    if (oldStock == null) {
                        checkedStockTv.setSelected(false);
                        checkedStockTv.setActivated(false);
                        checkedStockTv.setText(R.string.check_patch);
                        originalStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatDefault(stock) + stockUnitName));
                        originalStockTv.setVisibility(View.VISIBLE);
                    } else {
                        if (diffEnabled && realStock != null) {
                            // With realStock 8 and oldStock 5, diff is 3: the view is activated
                            // and shows "+", the formatted 3 and the base unit. With 3 and 5, diff
                            // is -2: the view is selected and the sign comes from the formatting.
                            // Equal values show "0" with neither state set.
                            BigDecimal diff = realStock.subtract(oldStock);
                            checkedStockTv.setText(NumberUtils.formatDefault(diff));
                            int sign = diff.signum();
                            if (sign == 0) {
                                checkedStockTv.setSelected(false);
                                checkedStockTv.setActivated(false);
                                checkedStockTv.setText("0");
                            } else if (sign > 0) {
                                checkedStockTv.setSelected(false);
                                checkedStockTv.setActivated(true);
                                checkedStockTv.setText("+" + NumberUtils.formatDefault(diff) + (baseUnitName == null ? "" : baseUnitName));
                            } else {
                                checkedStockTv.setSelected(true);
                                checkedStockTv.setActivated(false);
                                checkedStockTv.setText(NumberUtils.formatDefault(diff) + (baseUnitName == null ? "" : baseUnitName));
                            }
                            originalStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatDefault(stock) + stockUnitName));
                            originalStockTv.setVisibility(View.VISIBLE);
                        } else {
                            // Without the diff flag or a real stock, the counted quantity becomes
                            // the main text and the second line is hidden.
                            checkedStockTv.setSelected(false);
                            checkedStockTv.setActivated(false);
                            checkedStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatDefault(stock) + stockUnitName));
                            originalStockTv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    checkedStockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.formatDefault(stock) + stockUnitName));
                }
            } else {
                checkedStockTv.setSelected(false);
                checkedStockTv.setActivated(false);
                checkedStockTv.setText(context.getString(R.string.has_not_check));
                checkedStockTv.setTextColor(ViewHelper.getColor(R.color.pp_gray));
                // originalStockTv is shown only in mode 1, so only that mode has to hide it here.
                if (mode == 1) {
                    originalStockTv.setVisibility(View.GONE);
                }
            }
        }
    }
}
