/*
 * Supplies a list of count rows for a stock-check summary, each row a label and a number taken
 * from counts fixed at construction. The full form shows five rows, labelled by the
 * stock_check_equals, _more, _less, _lack and _add strings, and the first of these is computed
 * from other counts. The short form shows three rows: has_checked, lack and add. getView inflates
 * a row or reuses a recycled one, then a ViewHolder fills its text for the given position.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class SummaryAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Chooses between the five-row and three-row forms and drives both getCount and bindRow, so
     * the two stay in step.
     */
    private boolean isFullSummary;
    /**
     * All counts are set only in the constructor and no setter exists, so new numbers need a new
     * adapter.
     */
    private long checkedCount;
    private long moreCount;
    private long lessCount;
    private long lackCount;
    private long addCount;

    public SummaryAdapter(Activity activity, boolean isFullSummary, long checkedCount, long moreCount, long lessCount, long lackCount, long addCount) {
        this.activity = activity;
        this.isFullSummary = isFullSummary;

        this.checkedCount = checkedCount;
        this.moreCount = moreCount;
        this.lessCount = lessCount;
        this.lackCount = lackCount;
        this.addCount = addCount;

        this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // Must match the cases in ViewHolder.bindRow; a larger count would leave extra rows with
        // their text unset.
        if (isFullSummary) {
            return 5;
        } else {
            return 3;
        }
    }

    @Override
    public Object getItem(int position) {
        // Rows carry no data object, so callers always get null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.adapter_ctg_check_ctg_status, parent, false);
        }

        // Nothing here calls setTag, so each getView call builds a new ViewHolder. Each holder
        // binds the row's own views, so the text still lands on the right row.
        ViewHolder holder = (ViewHolder) rowView.getTag();
        if (holder == null) {
            holder = new ViewHolder(rowView);
        }

        holder.bindRow(position);

        return rowView;
    }

    class ViewHolder {
        @Bind(R.id.name_tv)
        TextView nameTv;
        @Bind(R.id.qty_tv)
        TextView qtyTv;

        ViewHolder(View rowView) {
            ButterKnife.bind(this, rowView);
        }

        /**
         * Sets the label and number for one row by position. Positions outside 0 to 4 in the full
         * form, or 0 to 2 in the short form, leave the row unchanged.
         */
        public void bindRow(int position) {
            if (isFullSummary) {
                switch (position) {
                    case 0:
                        nameTv.setText(R.string.stock_check_equals);
                        // The equal count is checked minus more minus less. Example: 100 checked,
                        // 7 more and 5 less shows 88; lack and add are not subtracted.
                        qtyTv.setText((checkedCount - moreCount - lessCount) + "");
                        break;
                    case 1:
                        nameTv.setText(R.string.stock_check_more);
                        qtyTv.setText(moreCount + "");
                        break;
                    case 2:
                        nameTv.setText(R.string.stock_check_less);
                        qtyTv.setText(lessCount + "");
                        break;
                    case 3:
                        nameTv.setText(R.string.stock_check_lack);
                        qtyTv.setText(lackCount + "");
                        break;
                    case 4:
                        nameTv.setText(R.string.stock_check_add);
                        qtyTv.setText(addCount + "");
                        break;
                }
            } else {
                // The short form shows the raw checked count instead of splitting it.
                switch (position) {
                    case 0:
                        nameTv.setText(R.string.has_checked);
                        qtyTv.setText(checkedCount + "");
                        break;
                    case 1:
                        nameTv.setText(R.string.stock_check_lack);
                        qtyTv.setText(lackCount + "");
                        break;
                    case 2:
                        nameTv.setText(R.string.stock_check_add);
                        qtyTv.setText(addCount + "");
                        break;
                }
            }
        }
    }
}
