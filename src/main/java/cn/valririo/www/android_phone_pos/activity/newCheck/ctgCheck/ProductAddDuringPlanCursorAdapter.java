/*
 * Lists products from a database cursor, one row each, with barcode, name, stock and up to two
 * extra attributes. newView inflates a row and stores a ViewHolder in its tag. bindView reads the
 * row's columns by name and hands them to that holder. The holder's setStock formats the stock, or
 * masks it without an authority. It then looks up this participant's saved checks for the product
 * in StockTakingCheckDao and, if there are any, shows the adjusted quantity in red instead.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.ctgCheck;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.activity.newCheck.StockTakingSession;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.StockTakingCheckDao;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;

import java.math.BigDecimal;
import java.util.List;

public class ProductAddDuringPlanCursorAdapter extends CursorAdapter {

    private LayoutInflater inflater;
    private Context context;

    public ProductAddDuringPlanCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The holder is created once per inflated row and fetched again from the tag in bindView, so
     * bindView relies on receiving views made here.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View v = inflater.inflate(R.layout.adapter_check_simple_product, viewGroup, false);
        v.setTag(new ViewHolder(v));
        return v;
    }

    @Override
    public void bindView(View v, Context context, Cursor cursor) {
        ViewHolder holder = (ViewHolder) v.getTag();

        // uid
        long uid = cursor.getLong(cursor.getColumnIndex("uid"));

        // 条码
        String barcode = cursor.getString(cursor.getColumnIndex("barcode"));

        // 商品名称
        String name = cursor.getString(cursor.getColumnIndex("name"));

        // The stock column is read as text and turned into a BigDecimal before it is passed to the
        // holder.
        BigDecimal stock = NumberUtils.parseOrZero(cursor.getString(cursor.getColumnIndex("stock")));

        // For a user whose industry equals this fixed literal, a non-empty attribute4 value
        // replaces the barcode with the goods_number_ph text built from it. If the cursor has no
        // attribute4 column (index -1) or the value is empty, the barcode is kept.
        if (RamStatic.sdkUser.getIndustry().equals("\u670d\u88c5\u978b\u5e3d")) {
            int attrIdx = cursor.getColumnIndex("attribute4");
            if (attrIdx > -1) {
                String potNum = cursor.getString(attrIdx);
                if (StringUtils.isNotEmpty(potNum)) {
                    barcode = context.getString(R.string.goods_number_ph, potNum);
                }
            }
        }

        // 绑定
        holder.bind(uid, barcode, name, stock, null);


        // attribute1 and attribute2 are read only when the cursor has an attribute1 column, and
        // attribute2 is expected to exist alongside it.
        int attr1Idx = cursor.getColumnIndex("attribute1");

        if (attr1Idx > -1) {
            String attribute1 = cursor.getString(cursor.getColumnIndex("attribute1"));
            String attribute2 = cursor.getString(cursor.getColumnIndex("attribute2"));

            holder.setExtText(attribute1, attribute2);
        }
    }

    class ViewHolder {
        @Bind(R.id.barcode_tv)
        TextView barcodeTv;
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.ext_tv)
        TextView extTv;
        @Bind(R.id.checked_stock_tv)
        TextView stockTv;
        @Bind(R.id.original_stock_tv)
        TextView originalStockTv;

        /**
         * Stays -1 until bind runs. setStock queries checks by this uid, so bind sets it before
         * calling setStock.
         */
        long uid = -1;
        BigDecimal qty;

        ViewHolder(View v) {
            ButterKnife.bind(this, v);
        }

        /**
         * bindView passes null for unit, so the stock is shown without a suffix.
         */
        void bind(long uid, String barcode, String name, BigDecimal qty, String unit) {
            this.uid = uid;
            this.barcodeTv.setText(barcode);
            this.nameTv.setText(name);
            this.qty = qty;
            setStock(qty, unit);
        }

        void setStock(BigDecimal qty, String unit) {
            this.qty = qty;
            // The default colour is reset on every call because a recycled row may still carry the
            // red colour of a previous product's check.
            stockTv.setTextColor(ViewHelper.getColor(R.color.check_product_stock_status_tv));

            if (qty != null) {
                if (unit == null) {
                    unit = "";
                }

                // Without the authority RamStatic.hasAuth checks for this id, the quantity is
                // shown as '***'.
                if (RamStatic.hasAuth(1369619075620456481L)) {
                    stockTv.setText(NumberUtils.formatDefault(qty) + unit);
                } else {
                    stockTv.setText("***");
                }

                // Activated marks a row whose quantity is known; a null quantity shows '0' and
                // clears the state.
                stockTv.setActivated(true);
            } else {
                stockTv.setText("0");
                stockTv.setActivated(false);
            }

            // Looks up checks saved for this plan, the session's participant and this product uid,
            // passing them as selection arguments. Only the first result counts. For example, an
            // updated stock of 12 turns the text into the check_adjust_stock string holding '12'
            // plus the unit, shown in red.
            List<SdkProductCK> completedChecks = StockTakingCheckDao.getInstance().queryAllChecks("planUid=? AND participantUid=? AND uid=?",
                    new String[]{"" + StockTakingSession.plan.getUid(), "" + StockTakingSession.getParticipantUid(), "" + uid});

            if (ListUtil.isNotEmpty(completedChecks)) {
                BigDecimal usedQty = completedChecks.get(0).getUpdateStock();
                stockTv.setText(context.getString(R.string.check_adjust_stock, NumberUtils.formatDefault(usedQty) + unit));
                stockTv.setTextColor(ViewHelper.getColor(R.color.themeRed));
            }
        }

        /**
         * Joins the two attributes with '-' and hides the view when neither is left. A value is
         * dropped when it is null, empty, or 'y' or 'n' in any case. For example, 'Red' and 'XL'
         * show 'Red-XL', 'Red' and 'Y' show 'Red', and 'n' with '' hides the view.
         */
        void setExtText(String attribute1, String attribute2) {
            StringBuilder builder = new StringBuilder(32);

            if (attribute1 != null && !attribute1.equals("") && !attribute1.equalsIgnoreCase("y") && !attribute1.equalsIgnoreCase("n")) {
                builder.append(attribute1);
            }

            if (attribute2 != null && !attribute2.equals("") && !attribute2.equalsIgnoreCase("y") && !attribute2.equalsIgnoreCase("n")) {
                if (builder.length() == 0) {
                    builder.append(attribute2);
                } else {
                    builder.append("-").append(attribute2);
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
