/*
 * Renders each row of a cursor-backed stock-taking summary list. newView inflates a row and stores
 * a ViewHolder in its tag. bindView reads the current cursor row, tolerates several optional
 * columns, and hands the values to the holder. The holder shows barcode, name, counted stock and
 * extra attributes, and can compare counted stock with original stock depending on a permission
 * read once at construction. It then queries the current session's check records, so a later
 * adjustment replaces the shown count.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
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

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.SpannableTextBuilder;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;

import java.math.BigDecimal;
import java.util.List;

public class SummaryProductCursorAdapter extends CursorAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Read once from RamStatic.hasAuth in the constructor, so a change of permission takes effect
     * only in a newly created adapter.
     */
    private boolean showStockDiff;

    public SummaryProductCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        showStockDiff = RamStatic.hasAuth(1369619075620456481L);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated with attachToRoot false because the list attaches the row itself. The holder
        // kept in the tag lets bindView reuse recycled rows without looking up views again.
        View v = inflater.inflate(R.layout.adapter_check_simple_product, parent, false);

        ViewHolder holder = new ViewHolder(v);
        v.setTag(holder);
        return v;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) view.getTag();

        // The product.uid, product.barcode and product.name columns are read without checking
        // their index, so the cursor must select them under exactly these names. batchNo,
        // oldStock, realStock, attribute4 and attribute1 are optional and checked against -1.
        long productUid = cursor.getLong(cursor.getColumnIndex("product.uid"));
        int columnIndexBatch = cursor.getColumnIndex("batchNo");
        String batch = null;
        if (columnIndexBatch > -1) {
            batch = cursor.getString(columnIndexBatch);
        }
        String barcode = cursor.getString(cursor.getColumnIndex("product.barcode"));
        String name = cursor.getString(cursor.getColumnIndex("product.name"));
        int columnIndexOldStock = cursor.getColumnIndex("oldStock");
        BigDecimal oldStock = null;
        // When oldStock is absent, the value stays null. When it is present, the string goes
        // through parseOrZero before the comparison in updateStock.
        if (columnIndexOldStock > -1) {
            oldStock = NumberUtils.parseOrZero(cursor.getString(columnIndexOldStock));
        }
        String productUnitName = null;
        BigDecimal realStock = null;
        int columnIndexRealStock = cursor.getColumnIndex("realStock");
        // productUnitName is read only when realStock exists, so a cursor that has realStock must
        // also select productUnitName. Without realStock, both stay null and the holder shows the
        // not-checked state.
        if (columnIndexRealStock != -1) {
            productUnitName = cursor.getString(cursor.getColumnIndex("productUnitName"));
            realStock = NumberUtils.parseOrZero(cursor.getString(columnIndexRealStock));
        }
        StringBuilder nameBuilder = new StringBuilder(64).append(name);
        Logger.logValues(new Object[]{"ProductCheckCursorAdapter batchNo = ", batch});
        // The name gets the batch suffix only when the row has a non-empty batch number.
        SpannableStringBuilder nameSS = SpannableTextBuilder.createBatchSuffixText(name, StringUtils.isNotEmpty(batch));

        // For one specific industry value, a non-empty attribute4 replaces the barcode with a
        // goods-number text built from R.string.goods_number_ph. Otherwise the barcode column is
        // shown unchanged.
        if (RamStatic.sdkUser.getIndustry().equals("\u670d\u88c5\u978b\u5e3d")) {
            int index = cursor.getColumnIndex("attribute4");
            if (index > -1) {
                String goodsNumber = cursor.getString(index);
                if (StringUtils.isNotEmpty(goodsNumber)) {
                    barcode = context.getString(R.string.goods_number_ph, goodsNumber);
                }
            }
        }

        holder.bindData(productUid, barcode, nameSS, realStock, productUnitName, oldStock, batch);

        // Extra text is set only when attribute1 exists. attribute2 is then read without an index
        // check, so both columns must be selected together.
        int index = cursor.getColumnIndex("attribute1");
        if (index > -1) {
            holder.setExtText(cursor.getString(index), cursor.getString(cursor.getColumnIndex("attribute2")));
        }

        // Stores the batch number, or null, under the R.id.batch_no tag so that code handling the
        // row view can read it without the cursor.
        view.setTag(R.id.batch_no, batch);
    }


    /**
     * A non-static inner class, so updateStock uses the adapter's context and showStockDiff
     * fields.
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
         * The last counted stock passed in; null means the product has not been counted in this
         * row's data.
         */
        BigDecimal qty;

        /**
         * Stays -1 until the first bindData call sets the product uid.
         */
        long uid = -1;


        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

        /**
         * The batch arrow is shown for rows with a batch number, and also for batchless rows once
         * StockTakingSession.scopeLoaded is true. batch_no_tv is hidden on every bind.
         */
        void bindData(long productUid, String barcode, SpannableStringBuilder productName, BigDecimal qty,
                      String productUnitName, BigDecimal oldStock, String batchNo) {
            uid = productUid;
            barcodeTv.setText(barcode);

            nameTv.setText(productName);
            this.qty = qty;
            updateStock(productUid, qty, productUnitName, oldStock);

            if (StringUtils.isNullOrEmpty(batchNo)) {
                if (StockTakingSession.scopeLoaded) {
                    batch_arrow_iv.setVisibility(View.VISIBLE);
                } else {
                    batch_arrow_iv.setVisibility(View.GONE);
                }
            } else {
                batch_arrow_iv.setVisibility(View.VISIBLE);
            }
            batch_no_tv.setVisibility(View.GONE);
        }


        /**
         * Applies one of three states to stockTv. With qty 12, oldStock 10, unit "kg" and the diff
         * permission, the row shows 12kg, stockTv becomes activated, and originalStockTv shows
         * 10kg struck through. qty 8 selects stockTv instead. Equal values, or no permission, hide
         * originalStockTv. A null qty shows the not-checked text in gray.
         */
        void updateStock(long productUid, BigDecimal stock, String productUnitName, BigDecimal oldStock) {
            qty = stock;
            if (productUnitName == null) {
                // Avoids the text "null" when the unit name is concatenated after the number.
                productUnitName = "";
            }

            if (qty != null) {
                stockTv.setText(context.getString(R.string.check_item_cnt, NumberUtils.formatDefault(qty) + productUnitName));
                stockTv.setTextColor(ViewHelper.getColor(R.color.check_product_stock_status_tv));
                originalStockTv.setText("");

                if (showStockDiff) {
                    // compareTo ignores scale, so 10.0 and 10 count as equal and the original
                    // stock stays hidden.
                    if (qty.compareTo(oldStock) == 0) {
                        stockTv.setSelected(false);
                        stockTv.setActivated(false);
                        originalStockTv.setVisibility(View.GONE);
                    } else if (qty.compareTo(oldStock) > 0) {
                        stockTv.setSelected(false);
                        stockTv.setActivated(true);
                        originalStockTv.setText(ViewHelper.getString(R.string.adapter_stock, NumberUtils.formatDefault(oldStock) + productUnitName));
                        originalStockTv.setBackgroundResource(R.drawable.del_line);
                        originalStockTv.setVisibility(View.VISIBLE);
                    } else {
                        stockTv.setSelected(true);
                        stockTv.setActivated(false);
                        originalStockTv.setText(ViewHelper.getString(R.string.adapter_stock, NumberUtils.formatDefault(oldStock) + productUnitName));
                        originalStockTv.setBackgroundResource(R.drawable.del_line);
                        originalStockTv.setVisibility(View.VISIBLE);
                    }
                } else {
                    stockTv.setSelected(false);
                    stockTv.setActivated(false);
                    originalStockTv.setVisibility(View.GONE);
                }
            } else {
                stockTv.setText(context.getString(R.string.has_not_check));
                stockTv.setTextColor(ViewHelper.getColor(R.color.pp_gray));
                stockTv.setSelected(false);
                stockTv.setActivated(false);
                originalStockTv.setVisibility(View.GONE);
            }

            // Runs on every bind, issuing one database query per shown row. It uses the session's
            // plan and participant ids, so StockTakingSession.plan must be set before the list
            // binds.
            List<SdkProductCK> productChecks = StockTakingCheckDao.getInstance().queryAllChecks(
                            "planUid=? AND participantUid=? AND uid=?",
                            new String[]{StockTakingSession.plan.getUid() + "",
                                    StockTakingSession.getParticipantUid() + "", productUid + ""});

            if (ListUtil.isNotEmpty(productChecks)) {
                // Captures the text composed above before it is overwritten. For example, the
                // counted text plus " " plus the original stock text when that line is visible, or
                // the counted text alone otherwise.
                String text1 = stockTv.getText().toString();
                String text2 = null;
                if (originalStockTv.getVisibility() == View.VISIBLE) {
                    text2 = text1 + " " + originalStockTv.getText().toString();
                } else {
                    text2 = text1;
                }

                // Only the first returned check record is used. Its updateStock becomes the main
                // text in theme red, and the earlier text moves to the struck-through line.
                BigDecimal lastCheckAdjustStock = productChecks.get(0).getUpdateStock();
                Logger.log("lastCheckAdjustStock:" + lastCheckAdjustStock);
                stockTv.setText(context.getString(R.string.check_adjust_stock, NumberUtils.formatDefault(lastCheckAdjustStock) + productUnitName));
                stockTv.setTextColor(ViewHelper.getColor(R.color.themeRed));
                originalStockTv.setText(text2);
                originalStockTv.setBackgroundResource(R.drawable.del_line);
                originalStockTv.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Skips values that are null, empty, "y" or "n" (case-insensitive) and joins the rest with
         * "-". ("Red","L") gives "Red-L", ("Y","L") gives "L", and ("n","") hides extTv.
         */
        void setExtText(String extText0, String extText1) {
            StringBuilder builder = new StringBuilder(32);
            if (extText0 != null && !extText0.equals("") && !extText0.equalsIgnoreCase("y") && !extText0.equalsIgnoreCase("n")) {
                builder.append(extText0);
            }

            if (extText1 != null && !extText1.equals("") && !extText1.equalsIgnoreCase("y") && !extText1.equalsIgnoreCase("n")) {
                if (builder.length() == 0) {
                    builder.append(extText1);
                } else {
                    builder.append("-").append(extText1);
                }
            }

            if (builder.length() > 0) {
                extTv.setText(builder.toString());
                extTv.setVisibility(View.VISIBLE);
            } else {
                extTv.setVisibility(View.GONE);
            }
        }
    }

}
