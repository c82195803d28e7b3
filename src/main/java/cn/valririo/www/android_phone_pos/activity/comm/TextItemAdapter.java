/*
 * Shows an array of strings as right-aligned, clickable text rows built in code rather than
 * inflated from a layout. One flag enables or disables every row at once.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;

public class TextItemAdapter extends BaseAdapter {
    private String[] items;
    private boolean disabled;
    /**
     * Resolved once per adapter from form_item_padding and applied as right padding only.
     */
    private int paddingRight = ViewHelper.getDimen(R.dimen.form_item_padding);

    public TextItemAdapter(String[] items) {
        this.items = items;
        this.disabled = false;
    }

    @Override
    public int getCount() {
        return this.items.length;
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply the positions.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tv = (TextView) convertView;
        // Only newly created views are styled. Recycled views keep that styling and just receive
        // new text and enabled state.
        if (tv == null) {
            tv = new TextView(parent.getContext());
            tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));
            tv.setBackgroundResource(R.drawable.clickable_item_bg);
            tv.setTextColor(ViewHelper.getColorStateList2(R.color.form_clickable_item_text));
            tv.setMinHeight(ViewHelper.dpToPx(60));
            tv.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            tv.setTextSize(16f);
            tv.setPadding(0, 0, paddingRight, 0);
        }
        tv.setText(items[position]);

        // The enabled state is set on every bind because a recycled view may carry the previous
        // value. A change from setDisabled shows on rows bound after it, for example after
        // notifyDataSetChanged.
        if (disabled) {
            tv.setEnabled(false);
        } else {
            tv.setEnabled(true);
        }

        return tv;
    }

    public void setDisabled(boolean yes) {
        this.disabled = yes;
    }
}
