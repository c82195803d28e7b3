/*
 * Feeds an ExpandableListView with read-only ticket history. Each group row sums up one ticket by
 * date, sale or refund label and total quantity. Each child row shows one item's name, quantity,
 * amount and remark text. Group and child lookups index the tickets list and the inner list of
 * ticketItemGroups at the same group position, so the caller keeps both in step. Group views are
 * set disabled and isChildSelectable returns false, so no row can be picked.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProductAttribute;
import cn.valririo.www.vo.SdkTicket;
import cn.valririo.www.vo.SdkTicketItem;

import java.math.BigDecimal;
import java.util.List;

/**
 * Expandable list of a stored sale ticket and the refund tickets made against it. Each ticket is a
 * group and its items are the children; the two lists are parallel (same order and length).
 */
public class HistoryOrderItemAdapter extends BaseExpandableListAdapter {
    /**
     * Both lists are kept by reference as passed in, so the caller's later changes show after the
     * adapter is told the data changed.
     */
    private List<Ticket> tickets;
    private List<List<SdkTicketItem>> ticketItemGroups;

    public HistoryOrderItemAdapter(List<Ticket> tickets, List<List<SdkTicketItem>> ticketItemGroups) {
        this.tickets = tickets;
        this.ticketItemGroups = ticketItemGroups;
    }

    @Override
    public int getGroupCount() {
        return tickets.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The group count comes from tickets alone, so ticketItemGroups needs an entry for every
        // ticket position.
        return ticketItemGroups.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return tickets.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return ticketItemGroups.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Positions serve as ids, which is why hasStableIds reports false: the same id can name a
        // different ticket once the lists change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_hang_order_title, null);
        }
        TextView infoTv = convertView.findViewById(R.id.info_tv);
        TextView guiderInfoTv = convertView.findViewById(R.id.guider_info_tv);

        SdkTicket sdkTicket = tickets.get(groupPosition).getSdkTicket();
        // The sale is labelled as a sale receipt, each refund ticket as a refund receipt.
        String actionStr = ViewHelper.getString(sdkTicket.getRefund() == 1 ? R.string.back_receipt : R.string.sale_receipt);
        // Quantity is summed from the group's items rather than read from the ticket. intValue()
        // drops the fraction, so items of 1.5 and 2 show as 3.
        BigDecimal qty = BigDecimal.ZERO;
        for (SdkTicketItem item : ticketItemGroups.get(groupPosition)) {
            qty = qty.add(item.getQuantity());
        }
        // "yyyy-MM-dd HH:mm:ss" is shown as "MM-dd HH:mm".
        String datetime = sdkTicket.getDatetime();
        // substring(5, 16) drops the year and seconds. A null or shorter string is passed
        // unchanged, and String.format prints a null as "null".
        if (datetime != null && datetime.length() >= 16) {
            datetime = datetime.substring(5, 16);
        }
        infoTv.setText(String.format(ViewHelper.getString(R.string.sale_info_text), datetime, actionStr, qty.intValue()));
        guiderInfoTv.setVisibility(View.GONE);

        convertView.setEnabled(false);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.adapter_hang_product, null);
        }
        TextView nameTv = convertView.findViewById(R.id.name_tv);
        TextView qtyTv = convertView.findViewById(R.id.qty_tv);
        TextView amountTv = convertView.findViewById(R.id.amount_tv);
        TextView remarkTv = convertView.findViewById(R.id.remark_tv);

        SdkTicketItem item = ticketItemGroups.get(groupPosition).get(childPosition);
        String name = item.getName();
        // Falls back to the linked product's name when the item has none. With both missing,
        // setText gets null and the name view shows empty.
        if (StringUtils.isNullOrEmpty(name) && item.getSdkProduct() != null) {
            name = item.getSdkProduct().getName();
        }
        nameTv.setText(name);
        qtyTv.setText("x" + NumberUtils.formatDefault(item.getQuantity()));
        amountTv.setText(CurrencyConfig.currencySymbol + NumberUtils.formatDefault(item.getTotalAmount()));
        amountTv.setVisibility(View.VISIBLE);

        // Remark first, then the attribute names: "spicy, Large,Ice".
        StringBuilder tags = new StringBuilder(20);
        List<SdkProductAttribute> attributes = item.getSdkProductAttributes();
        if (ListUtil.isNotEmpty(attributes)) {
            for (SdkProductAttribute attribute : attributes) {
                // Attributes are joined by a bare comma, unlike the ", " placed between the remark
                // and the attributes.
                if (tags.length() > 0) {
                    tags.append(",");
                }
                tags.append(attribute.getAttributeName());
            }
        }
        String remarks = item.getRemarks();
        // Views are recycled, so both the text and the visibility are reset on every bind;
        // otherwise an old remark could stay visible.
        if (StringUtils.isNullOrEmpty(remarks) && tags.length() == 0) {
            remarkTv.setText("");
            remarkTv.setVisibility(View.GONE);
        } else {
            // Remark "spicy" with no attributes gives "spicy". No remark with tags "Large" gives
            // "Large". The separator is added only when both parts are present.
            String text = (StringUtils.isNullOrEmpty(remarks) ? "" : remarks + (tags.length() > 0 ? ", " : "")) + tags;
            remarkTv.setText(ViewHelper.getString(R.string.remark) + ": " + text);
            remarkTv.setVisibility(View.VISIBLE);
        }

        // Both branches set a background because convertView may come from a row that was last or
        // not last before.
        if (isLastChild) {
            convertView.setBackgroundResource(R.drawable.transparent_clickable);
        } else {
            convertView.setBackgroundResource(R.drawable.setting_item_bg);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
