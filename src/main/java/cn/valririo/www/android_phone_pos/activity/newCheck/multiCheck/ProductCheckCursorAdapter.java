/*
 * Shows stock-taking product rows from a Cursor and lets a row refresh only its quantities when it
 * still shows the same product and batch. newView inflates the row and keeps a ViewHolder in the
 * view's tag. bindView reads columns by name, where most are optional and checked with
 * getColumnIndex, then either updates the stock text or rebinds the whole row.
 * ViewHolder.bindStock picks the text and the selected/activated states from stockMode,
 * stockDiffEnabled and the original, counted and real stock. setStockMode and setArrowMode are
 * read only at bind time.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.content.Context;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.SpannableTextBuilder;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;

import java.math.BigDecimal;

public class ProductCheckCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private Context context;

    /**
     * 1 switches bindStock to the adjust-style display; any other value uses the check-count
     * display.
     */
    private int stockMode = 0;
    private boolean arrowMode = false; // 是否使用箭头
    /**
     * Compared with each row's product uid in bindView; null means no row is highlighted.
     */
    private Long selectedUid; // 选中的基础商品的id,用来高亮显示
    private int layoutResId;
    /**
     * Evaluated once in the constructor from RamStatic.hasAuth, so a permission change shows up
     * only in a new adapter.
     */
    private boolean stockDiffEnabled;

    public ProductCheckCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        stockDiffEnabled = RamStatic.hasAuth(1369619075620456481L);
    }


    /**
     * Does not refresh the list itself; rows change only when they are next bound.
     */
    public void setStockMode(int stockMode) {
        this.stockMode = stockMode;
    }


    public void setArrowMode(boolean arrowMode) {
        this.arrowMode = arrowMode;
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Falls back to adapter_check_simple_product on the first inflate while layoutResId is
        // still 0, and keeps that value afterwards.
        if (layoutResId == 0) {
            layoutResId = R.layout.adapter_check_simple_product;
        }
        View view = inflater.inflate(layoutResId, parent, false);
        ViewHolder holder = new ViewHolder(view);
        // bindView reads the holder back from this untagged slot; the batch number later goes into
        // a keyed tag, so the two do not clash.
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // The product uid is read from fixed column index 2, so every query used with this adapter
        // must put it in that position.
        long productUid = cursor.getLong(2);
        int batchNo_C = cursor.getColumnIndex("batchNo");
        String batchNo = null;
        if (batchNo_C > -1) {
            batchNo = cursor.getString(batchNo_C);
        }
        // Quick path: when the recycled holder already shows this uid and the same non-null batch,
        // only the stock figures are rebound. A row with a null batch always takes the full path.
        if (holder.uid == productUid && holder.batchNo != null && holder.batchNo.equals(batchNo)) {
            // 刷新数量相关的信息
            BigDecimal qty = null;
            int qtyPos = cursor.getColumnIndex("updateStock");
            // A missing or null updateStock leaves qty null, which bindStock shows as not yet
            // checked.
            if (qtyPos > -1 && !cursor.isNull(qtyPos)) {
                qty = NumberUtils.parseOrZero(cursor.getString(qtyPos));
            }

            String productUnit = null;
            qtyPos = cursor.getColumnIndex("productUnitName");
            if (qtyPos > -1) {
                productUnit = cursor.getString(qtyPos);
            }

            // 找到原库存和实盘数量，供显示时参考
            BigDecimal originStock = null;
            BigDecimal realStock = null;
            String baseUnitName = null;
            // realStock and baseUnitName are read only when oldStock is present, so neither is
            // used without an original stock to compare against.
            qtyPos = cursor.getColumnIndex("oldStock");
            if (qtyPos > -1 && !cursor.isNull(qtyPos)) {
                originStock = NumberUtils.parseOrZero(cursor.getString(qtyPos)); // 库存
                qtyPos = cursor.getColumnIndex("realStock");
                if (qtyPos > -1 && !cursor.isNull(qtyPos)) {
                    realStock = NumberUtils.parseOrZero(cursor.getString(qtyPos));   // 实盘数量
                }
                qtyPos = cursor.getColumnIndex("baseUnitName");
                if (qtyPos > -1 && !cursor.isNull(qtyPos)) {
                    baseUnitName = cursor.getString(qtyPos);
                }
            }

            holder.bindStock(qty, productUnit, originStock, realStock, baseUnitName);
        } else {
            // The full path needs the product.barcode and product.name columns, which are read
            // without an existence check.
            String barcode = cursor.getString(cursor.getColumnIndex("product.barcode"));
            String name = cursor.getString(cursor.getColumnIndex("product.name"));

            BigDecimal qty = null;
            String productUnit = null;
            BigDecimal originStock = null;
            BigDecimal realStock = null;
            String baseUnitName = null;
            int qtyPos = cursor.getColumnIndex("oldStock");
            if (qtyPos > -1 && !cursor.isNull(qtyPos)) {
                originStock = NumberUtils.parseOrZero(cursor.getString(qtyPos)); // 库存
                qtyPos = cursor.getColumnIndex("realStock");
                if (qtyPos > -1 && !cursor.isNull(qtyPos)) {
                    realStock = NumberUtils.parseOrZero(cursor.getString(qtyPos));   // 实盘数量
                }
                qtyPos = cursor.getColumnIndex("baseUnitName");
                if (qtyPos > -1 && !cursor.isNull(qtyPos)) {
                    baseUnitName = cursor.getString(qtyPos);
                }
            }
            qtyPos = cursor.getColumnIndex("updateStock");
            // Unlike the quick path, productUnitName is looked up only when the updateStock column
            // exists.
            if (qtyPos > -1) {
                if (cursor.isNull(qtyPos)) {
                    qty = null;
                } else {
                    qty = NumberUtils.parseOrZero(cursor.getString(qtyPos));// 盘点数量
                }

                qtyPos = cursor.getColumnIndex("productUnitName");
                if (qtyPos > -1) {
                    productUnit = cursor.getString(qtyPos);// 单位名
                }
            }

            // For one specific industry value, a non-empty attribute4 replaces the barcode text
            // through the goods_number_ph format.
            if (RamStatic.sdkUser.getIndustry().equals("\u670d\u88c5\u978b\u5e3d")) {
                int attr4Pos = cursor.getColumnIndex("attribute4");
                if (attr4Pos > -1) {
                    String attr4 = cursor.getString(attr4Pos);
                    if (StringUtils.isNotEmpty(attr4)) {
                        barcode = context.getString(R.string.goods_number_ph, attr4);
                    }
                }
            }

            StringBuilder sb = new StringBuilder(64).append(name);

            Logger.logValues(new Object[]{"ProductCheckCursorAdapter batchNo = ", batchNo});
            // The name is passed to createBatchSuffixText with a flag telling whether the batch
            // number is non-empty.
            holder.bindRow(productUid, barcode, SpannableTextBuilder.createBatchSuffixText(
                    name, StringUtils.isNotEmpty(batchNo)), qty, productUnit, originStock, realStock, baseUnitName, batchNo);
        }

        // Only attribute1 is checked, so a cursor that has attribute1 must also have attribute2.
        if (cursor.getColumnIndex("attribute1") > -1) {
            String attribute1 = cursor.getString(cursor.getColumnIndex("attribute1"));
            String attribute2 = cursor.getString(cursor.getColumnIndex("attribute2"));
            holder.bindExtInfo(attribute1, attribute2);
        }

        // Every branch sets the activated state explicitly, because a recycled row could otherwise
        // keep the highlight from an earlier product.
        if (selectedUid != null) {
            if (productUid == selectedUid) {  // 是选中元素 高亮显示
                view.setActivated(true);
            } else {        // 非选中元素 设默认
                view.setActivated(false);
            }
        } else {  // 没有选中元素 设默认
            view.setActivated(false);
        }

        // Stores the batch under the R.id.batch_no key so it can be read back from the row view
        // alone.
        view.setTag(R.id.batch_no, batchNo);
    }


    /**
     * Holds one row's views, plus the uid and batch it last showed, which bindView compares to
     * choose the quick refresh.
     */
    class ViewHolder {
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.checked_stock_tv)
        TextView stockTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;
        @Bind(R.id.batch_no_tv)
        TextView batch_no_tv;
        @Bind(R.id.batch_arrow_iv)
        ImageView batch_arrow_iv;


        /**
         * Starts at -1 with a null batch, so the first bind of a fresh holder always takes the
         * full path.
         */
        long uid = -1;
        String batchNo = null;
        BigDecimal qty;
        String productUnitName;
        /**
         * Saved in the constructor so bindStock can restore the normal colour after a not-checked
         * row turns it gray.
         */
        ColorStateList defaultStockColors;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
            defaultStockColors = stockTv.getTextColors();
        }

        /**
         * Records the row identity and sets the barcode and name. It then shows either the batch
         * arrow or the batch text, and finishes with bindStock.
         */
        void bindRow(long uid, String barcode, SpannableStringBuilder name, BigDecimal qty,
                     String productUnit, BigDecimal originStock, BigDecimal realStock, String baseUnitName, String batchNo) {
            this.uid = uid;
            this.batchNo = batchNo;
            barcodeTv.setText(barcode);
            nameTv.setText(name);

            // In arrow mode, the arrow appears only when a batch exists and the batch text is
            // always hidden; otherwise the batch text uses batch_no_ph and the arrow is hidden.
            if (arrowMode) { // 显示批次箭头
                if (StringUtils.isNullOrEmpty(batchNo)) {
                    batch_arrow_iv.setVisibility(View.GONE);
                } else {
                    batch_arrow_iv.setVisibility(View.VISIBLE);
                }
                batch_no_tv.setVisibility(View.GONE);
            } else { // 显示批次号
                if (StringUtils.isNullOrEmpty(batchNo)) {
                    batch_no_tv.setVisibility(View.GONE);
                } else {
                    String batchStr = ViewHelper.getString(R.string.batch_no_ph, batchNo);
                    batch_no_tv.setText(batchStr);
                    batch_no_tv.setVisibility(View.VISIBLE);
                }
                batch_arrow_iv.setVisibility(View.GONE);
            }

            this.qty = qty;
            this.productUnitName = productUnit;
            bindStock(qty, productUnit, originStock, realStock, baseUnitName);
        }

        /**
         * When qty is null, the row shows has_not_check in gray. With stockMode 1 and no original
         * stock, it shows check_patch above the quantity. With stockMode 1 and diffs enabled, it
         * shows realStock minus originStock, so real 12 against 10 gives "+2" activated and 8
         * gives "-2" selected. In the other mode, the counted quantity shows, and when diffs are
         * enabled and real differs from original, the original stock appears with the del_line
         * background.
         */
        void bindStock(BigDecimal qty, String productUnit,
                       BigDecimal originStock, BigDecimal realStock, String baseUnitName) {
            this.qty = qty;
            this.productUnitName = productUnit;
            if (qty != null) {
                stockTv.setTextColor(defaultStockColors);
                // Replaced with an empty string so the concatenation below does not print "null".
                if (productUnit == null) {
                    productUnit = "";
                }
                if (stockMode == 1) {
                    if (originStock == null) { // 没有原始库存做参考
                        stockTv.setSelected(false);
                        stockTv.setActivated(false);
                        stockTv.setText(R.string.check_patch);
                        originalStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatDefault(qty) + productUnit));
                        originalStockTv.setVisibility(View.VISIBLE);
                    } else { // 有库存做参考
                        if (stockDiffEnabled && realStock != null) {
                            BigDecimal diff = realStock.subtract(originStock);
                            // signum returns only -1, 0 or 1, so these three cases cover every
                            // diff.
                            switch (diff.signum()) {
                                case 0:
                                    stockTv.setSelected(false);
                                    stockTv.setActivated(false);
                                    stockTv.setText("0");
                                    break;
                                case 1:
                                    stockTv.setSelected(false);
                                    stockTv.setActivated(true);
                                    stockTv.setText("+" + NumberUtils.formatDefault(diff) + (baseUnitName == null ? "" : baseUnitName));
                                    break;
                                case -1:
                                    stockTv.setSelected(true);
                                    stockTv.setActivated(false);
                                    stockTv.setText(NumberUtils.formatDefault(diff) + (baseUnitName == null ? "" : baseUnitName));
                                    break;
                            }
                            originalStockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatDefault(qty) + productUnit));
                            originalStockTv.setVisibility(View.VISIBLE);

                        } else {
                            stockTv.setSelected(false);
                            stockTv.setActivated(false);
                            stockTv.setText(context.getString(R.string.adjust_item_cnt, NumberUtils.formatDefault(qty) + productUnit));
                            originalStockTv.setVisibility(View.GONE);
                        }
                    }
                } else {
                    stockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.formatDefault(qty) + productUnit));
                    if (stockDiffEnabled) {
                        // Equal real and original stock is treated the same as having no
                        // reference, so only the quantity shows.
                        if (originStock == null || realStock == null || realStock.compareTo(originStock) == 0) { // 没有库存可以做参考，只显示数量
                            stockTv.setSelected(false);
                            stockTv.setActivated(false);
                            originalStockTv.setVisibility(View.GONE);
                        } else {
                            if (realStock.compareTo(originStock) > 0) { // 实盘量超过了原库存
                                stockTv.setSelected(false);
                                stockTv.setActivated(true);
                                originalStockTv.setText(ViewHelper.getString(R.string.adapter_stock, NumberUtils.formatDefault(originStock) + (baseUnitName == null ? "" : baseUnitName)));
                                originalStockTv.setBackgroundResource(R.drawable.del_line);
                                originalStockTv.setVisibility(View.VISIBLE);
                            } else { // 实盘量少于了原库存
                                stockTv.setSelected(true);
                                stockTv.setActivated(false);
                                originalStockTv.setText(ViewHelper.getString(R.string.adapter_stock, NumberUtils.formatDefault(originStock) + (baseUnitName == null ? "" : baseUnitName)));
                                originalStockTv.setBackgroundResource(R.drawable.del_line);
                                originalStockTv.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        stockTv.setSelected(false);
                        stockTv.setActivated(false);
                        originalStockTv.setVisibility(View.GONE);
                    }
                }
            } else {
                stockTv.setText(context.getString(R.string.has_not_check));
                stockTv.setTextColor(ViewHelper.getColor(R.color.pp_gray));
                stockTv.setSelected(false);
                stockTv.setActivated(false);
                originalStockTv.setVisibility(View.GONE);
            }
        }

        /**
         * Joins attribute1 and attribute2 with "-", skipping any value that is null, empty, or
         * "y"/"n" in any case. For example, "Red" and "L" give "Red-L", "y" and "L" give "L", and
         * if both are skipped the line is hidden.
         */
        void bindExtInfo(String attribute1, String attribute2) {
            StringBuilder stringBuilder = new StringBuilder(32);
            if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
                stringBuilder.append(attribute1);
            }

            if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
                if (stringBuilder.length() == 0) {
                    stringBuilder.append(attribute2);
                } else {
                    stringBuilder.append("-").append(attribute2);
                }
            }

            if (stringBuilder.length() > 0) {
                extTv.setText(stringBuilder.toString());
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }

        }
    }
}
