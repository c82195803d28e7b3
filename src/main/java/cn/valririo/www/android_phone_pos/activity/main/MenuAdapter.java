/*
 * Backs a three-column menu grid. Each entry's icon, enabled state and badge count are chosen by
 * comparing its text with string resources and reading settings flags and database counts. The
 * item count is padded up to a full row with blank, disabled cells.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.log.Logger;

public class MenuAdapter extends BaseAdapter {
    private BaseActivity activity;
    private String[] menuItems;
    private int columnCount = 3;

    public MenuAdapter(BaseActivity activity, String[] menuItems) {
        this.activity = activity;
        this.menuItems = menuItems;
    }

    @Override
    public int getCount() {
        // Rounds up to a whole number of rows, e.g. 7 items give 7 + (3 - 1) = 9 cells, 9 stays 9,
        // and 0 stays 0.
        int count = menuItems.length;
        if (count % columnCount != 0) {
            count += columnCount - count % columnCount;
        }
        return count;
    }

    @Override
    public Object getItem(int i) {
        return menuItems[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View childView = null;
        if (convertView == null) {
            childView = LayoutInflater.from(activity).inflate(R.layout.adapter_menu, viewGroup, false);
        } else {
            childView = convertView;
        }
        // A recycled view may already carry a holder in its tag, and a new holder is made only
        // when none is found.
        MenuViewHolder holder = (MenuViewHolder) childView.getTag();
        if (holder == null) {
            holder = new MenuViewHolder(childView);
        }
        holder.bind(i);
        if (holder.position != i) {
            childView.setTag(holder);
        }
        return childView;
    }

    @Override
    public boolean isEnabled(int position) {

        // Padding cells are never clickable. The order-goods entry is clickable only while
        // isChildStore is set. This matches the rootLayout state set in bind().
        if (position < menuItems.length) {
            boolean canEdit = true;
            if (menuItems[position].equals(ViewHelper.getString(R.string.menu_order_goods))) {
                if (!SettingsLoader.isChildStore) {
                    canEdit = false;
                }
            }
            return canEdit;
        } else {
            return false;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list consult isEnabled for each position, so padding cells and
        // disabled entries ignore taps.
        return false;
    }

    class MenuViewHolder {
        int position = -1;

        RelativeLayout rootLayout;
        ImageView icon;
        TextView nameTv;
        TextView countTv;

        public MenuViewHolder(View view) {
            rootLayout = view.findViewById(R.id.root_rl);
            icon = view.findViewById(R.id.menu_iv);
            nameTv = view.findViewById(R.id.menu_tv);
            countTv = view.findViewById(R.id.cnt_tv);
        }

        /**
         * Sets the cell's name, icon, badge and enabled state for the given index. Padding indexes
         * beyond menuItems get an empty cell.
         */
        void bind(int pos) {
            position = pos;
            // The enabled state is reset first because the rootLayout may have been disabled by an
            // earlier bind.
            rootLayout.setEnabled(true);
            if (pos < menuItems.length) {
                String item = menuItems[pos];
                // Each comparison below runs independently against the localized string. Text
                // matching none of them keeps whatever icon the view already had.
                nameTv.setText(item);
                if (item.equals(ViewHelper.getString(R.string.menu_handover))) {
                    icon.setImageResource(R.drawable.menu_handover);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_open_cash_box))) {
                    icon.setImageResource(R.drawable.menu_open_cashbox);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_product_back))) {
                    icon.setImageResource(R.drawable.menu_return_product);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_add_customer))) {
                    icon.setImageResource(R.drawable.menu_customer);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_ticket_history))) {
                    icon.setImageResource(R.drawable.menu_history_receipt);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_product_add))) {
                    //商品添加
                    icon.setImageResource(R.drawable.menu_add_product);
                    // The product-add entry is greyed out unless isShowProductCode is set.
                    if (!SettingsLoader.isShowProductCode) {
                        rootLayout.setEnabled(false);
                    }
                }
                if (item.equals(ViewHelper.getString(R.string.menu_product_check))) {
                    icon.setImageResource(R.drawable.menu_check);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_product_check_zero))) {
                    icon.setImageResource(R.drawable.menu_check_zero);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_stock_taking_plans))) {
                    icon.setImageResource(R.drawable.menu_stock_taking_plans);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_product_request))) {
                    icon.setImageResource(R.drawable.menu_flow_request);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_product_flow_in))) {
                    icon.setImageResource(R.drawable.menu_flow_in);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_product_flow_out))) {
                    icon.setImageResource(R.drawable.menu_flow_out);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_product_flow_sync))) {
                    icon.setImageResource(R.drawable.menu_flow_sync);
                    // Badge counts SyncDao rows whose confirmed column is 0 and is hidden at zero.
                    int syncCnt = SyncDao.getInstance().count("confirmed=?", new String[]{"0"});
                    countTv.setText(String.valueOf(syncCnt));
                    if (syncCnt > 0) {
                        countTv.setVisibility(View.VISIBLE);
                    } else {
                        countTv.setVisibility(View.GONE);
                    }
                }
                if (item.equals(ViewHelper.getString(R.string.menu_web_order))) {
                    icon.setImageResource(R.drawable.menu_web_order);
                    // Badge counts orders whose state is neither 4 nor 3 and is hidden at zero.
                    int cnt = OrderDataManager.getInstance().count("state!=? and state!=?", new String[]{"4", "3"});
                    countTv.setText(String.valueOf(cnt));
                    if (cnt > 0) {
                        countTv.setVisibility(View.VISIBLE);
                    } else {
                        countTv.setVisibility(View.GONE);
                    }
                }
                if (item.equals(ViewHelper.getString(R.string.menu_msg_center))) {
                    icon.setImageResource(R.drawable.menu_msg_center);
                    // The message-center badge always shows 1.
                    int msgCnt = 1;
                    Logger.debug("msgUnreadCnt = " + msgCnt);
                    countTv.setText(String.valueOf(msgCnt));
                    countTv.setVisibility(View.VISIBLE);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_produce))) {
                    icon.setImageResource(R.drawable.menu_produce);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_discard))) {
                    icon.setImageResource(R.drawable.menu_discard);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_setting))) {
                    icon.setImageResource(R.drawable.menu_setting);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_hang_get))) {
                    icon.setImageResource(R.drawable.menu_web_order);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_serving))) {
                    icon.setImageResource(R.drawable.menu_produce);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_label_print))) {
                    icon.setImageResource(R.drawable.menu_label_print);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_order_goods))) {
                    icon.setImageResource(R.drawable.menu_flow_request);
                    if (!SettingsLoader.isChildStore) {
                        rootLayout.setEnabled(false);
                    }
                }
                // Hides the badge for every entry except the three above. It runs before the
                // wholesale check, which then sets its own badge visibility afresh.
                if (!item.equals(ViewHelper.getString(R.string.menu_product_flow_sync)) && !item.equals(ViewHelper.getString(R.string.menu_web_order)) && !item.equals(ViewHelper.getString(R.string.menu_msg_center))) {
                    countTv.setVisibility(View.GONE);
                }
                if (item.equals(ViewHelper.getString(R.string.cash_income_expense))) {
                    icon.setImageResource(R.drawable.menu_cash_income_expense);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_whole_sale_order))) {
                    icon.setImageResource(R.drawable.menu_web_order);
                    int cnt = OrderDataManager.getInstance().count("state!=? and state!=?", new String[]{"4", "3"});
                    countTv.setText(String.valueOf(cnt));
                    if (cnt > 0) {
                        // The wholesale badge shows only when there are pending orders and the
                        // logged-in cashier holds this permission.
                        if ((RamStatic.cashierData.getLoginCashier().hasAuth(1369619075620180713L))) {
                            countTv.setVisibility(View.VISIBLE);
                        } else {
                            countTv.setVisibility(View.GONE);
                        }
                    } else {
                        countTv.setVisibility(View.GONE);
                    }
                }
                if (item.equals(ViewHelper.getString(R.string.menu_stock_search))) {
                    icon.setImageResource(R.drawable.menu_stock_search);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_product_edit))) {
                    icon.setImageResource(R.drawable.menu_edit_product);
                    // The product-edit entry is greyed out unless isShowTotal is set.
                    if (!SettingsLoader.isShowTotal) {
                        rootLayout.setEnabled(false);
                    }
                }
                if (item.equals(ViewHelper.getString(R.string.menu_order_hexiao))) {
                    icon.setImageResource(R.drawable.menu_hexiao);
                }
                if (item.equals(ViewHelper.getString(R.string.menu_cashier_log_out))) {
                    icon.setImageResource(R.drawable.menu_handover);
                }
            } else {
                // Padding cell: no text, the grid_px image and no badge.
                nameTv.setText("");
                icon.setImageResource(R.drawable.grid_px);
                countTv.setVisibility(View.GONE);
            }
        }
    }
}
