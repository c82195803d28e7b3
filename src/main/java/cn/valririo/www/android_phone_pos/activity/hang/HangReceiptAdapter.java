/*
 * Feeds an expandable list in which each group is one HangReceipt from the list given to the
 * constructor and each child is one Product of that receipt. Counts and row contents are read from
 * that list on every call. The list is held by reference, so after changing it the caller must
 * call notifyDataSetChanged to redraw. getGroupView and getChildView reuse recycled rows and cache
 * a view holder in each row's tag; the holder's bind looks up the receipt or product by position
 * and fills the text views. showDelProduct records or clears a selected group and child position
 * and then triggers a redraw.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.HangReceipt;
import cn.valririo.www.mo.Product;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductAttribute;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.List;

public class HangReceiptAdapter extends BaseExpandableListAdapter {
    public static final int ROW_PADDING = ViewHelper.dpToPx(2);
    private List<HangReceipt> receipts;
    private DecimalFormat indexFormat = new DecimalFormat("00.");
    /**
     * Both selection fields hold -1 when nothing is selected; showDelProduct is the only method
     * shown that sets them.
     */
    private int selectedGroupPosition = -1;
    private int selectedChildPosition = -1;

    /**
     * The list is kept by reference, not copied, so edits to it appear only after
     * notifyDataSetChanged.
     */
    public HangReceiptAdapter(List<HangReceipt> hangReceipts) {
        this.receipts = hangReceipts;
    }

    @Override
    public int getGroupCount() {
        Logger.debug("getGroupCount = " + receipts.size());
        return receipts.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Logger.debug("groupPosition = " + groupPosition + ", getChildrenCount = " + receipts.get(groupPosition).getProducts().size());
        return receipts.get(groupPosition).getProducts().size();
    }

    /**
     * getGroup and getChild return null for every position, so the receipt and product are
     * reachable only through the list passed to the constructor.
     */
    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * Ids are plain positions, so a child id repeats across groups; hasStableIds returns false to
     * match that.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Context context = parent.getContext();
        // A recycled row is reused, and a new one is inflated only when the list supplies none.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_hang_order_title, null);
        }

        // The holder is cached in the row's tag, so findViewById runs once per inflated row rather
        // than on every bind.
        GroupViewHolder viewHolder = (GroupViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new GroupViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.bind(groupPosition);

        convertView.setEnabled(false);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, final ViewGroup parent) {
        Context context = parent.getContext();
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.adapter_hang_product, null);
        }

        Product product = receipts.get(groupPosition).getProducts().get(childPosition);
        // A missing flag is written back as 0 on the Product itself, so drawing a row changes the
        // object in the caller's list.
        if (product.getFlag() == null) {
            product.setFlag(0);
        }
        Logger.debug("getChildView product = " + product.getSdkProduct().getName() + ", flag = " + product.getFlag());

        ChildViewHolder viewHolder = (ChildViewHolder) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new ChildViewHolder(convertView);
            convertView.setTag(viewHolder);
        }
        viewHolder.bind(groupPosition, childPosition);

        // The last product of a receipt gets the transparent background and every other product
        // gets setting_item_bg. Rows are recycled, so both branches must set a background or an
        // old one would carry over.
        if (childPosition == receipts.get(groupPosition).getProducts().size() - 1) {
            convertView.setBackgroundResource(R.drawable.transparent_clickable);
        } else {
            convertView.setBackgroundResource(R.drawable.setting_item_bg);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void showDelProduct(int groupPosition, int childPosition) {
        Logger.debug("showDelProduct.groupPos = " + groupPosition + ", childPos = " + childPosition);

        // A -1 in either position, or the pair that is already selected, clears the selection; any
        // other pair replaces it. Calling (1, 2) twice selects that row and then clears it.
        if (groupPosition == -1 || childPosition == -1 || (groupPosition == selectedGroupPosition && childPosition == selectedChildPosition)) {
            this.selectedGroupPosition = -1;
            this.selectedChildPosition = -1;
        } else {
            this.selectedGroupPosition = groupPosition;
            this.selectedChildPosition = childPosition;
        }
        notifyDataSetChanged();
    }

    class GroupViewHolder {
        TextView infoTv;
        TextView guiderInfoTv;

        GroupViewHolder(View itemView) {
            infoTv = itemView.findViewById(R.id.info_tv);
            guiderInfoTv = itemView.findViewById(R.id.guider_info_tv);
        }

        void bind(int position) {
            HangReceipt receipt = receipts.get(position);
            String actionStr = ViewHelper.getString(R.string.hang_list_add);
            // Only the receipt at position 0 gets the commit label; every later receipt gets the
            // add label.
            if (position == 0) {
                actionStr = ViewHelper.getString(R.string.hang_list_commit);
            }
            // Quantities are summed exactly as BigDecimal and cut to an int only for display, so
            // 1.5 and 2 sum to 3.5 and show as 3.
            BigDecimal sum = BigDecimal.ZERO;
            for (Product p : receipt.getProducts()) {
                sum = sum.add(p.getQty());
            }
            // Keeps characters 5 through 15, so a string shaped like yyyy-MM-dd HH:mm:ss becomes
            // MM-dd HH:mm. A string shorter than 16 characters throws
            // StringIndexOutOfBoundsException.
            String datetime = receipt.getDatetime().substring(5, 16);

            String info = String.format(ViewHelper.getString(R.string.sale_info_text), datetime, actionStr, sum.intValue());
            infoTv.setText(info);

            // The guider line is hidden on every bind, so it never shows for any receipt.
            guiderInfoTv.setVisibility(View.GONE);
        }
    }

    private class ChildViewHolder {
        TextView nameTv;
        TextView qtyTv;
        TextView remarkTv;

        ChildViewHolder(View itemView) {
            nameTv = itemView.findViewById(R.id.name_tv);
            qtyTv = itemView.findViewById(R.id.qty_tv);
            remarkTv = itemView.findViewById(R.id.remark_tv);
        }

        void bind(int groupPosition, int childPosition) {
            HangReceipt receipt = receipts.get(groupPosition);
            Product product = receipt.getProducts().get(childPosition);

            SdkProduct sdkProduct = product.getSdkProduct();
            nameTv.setText(sdkProduct.getName());
            qtyTv.setText("x" + NumberUtils.formatDefault(product.getQty()));

            String remarks = product.getRemarks();

            List<SdkProductAttribute> sdkProductAttributes = product.getTags();
            // The remark line is hidden only when there is no remark text and no tag at all. A
            // null or empty tag list counts as having no tags.
            if (StringUtils.isNullOrEmpty(remarks) && !ListUtil.isNotEmpty(sdkProductAttributes)) {
                remarkTv.setText("");
                remarkTv.setVisibility(View.GONE);
            } else {
                StringBuffer tags = new StringBuffer(20);
                if (ListUtil.isNotEmpty(sdkProductAttributes)) {
                    int size = sdkProductAttributes.size();
                    for (int i = 0; i < size; i++) {
                        SdkProductAttribute attribute = sdkProductAttributes.get(i);

                        // Each attribute value is parsed as a price change. A value that is not a
                        // decimal number makes the BigDecimal constructor throw
                        // NumberFormatException.
                        BigDecimal increasePrice = new BigDecimal(attribute.getAttributeValue());
                        String priceStr = "";
                        // A positive change gets a plus sign in parentheses, a negative one keeps
                        // its own minus sign, and zero adds no suffix.
                        if (increasePrice.signum() == 1) {
                            priceStr = "(+" + NumberUtils.formatDefault(increasePrice) + ")";
                        } else if (increasePrice.signum() == -1) {
                            priceStr = "(" + NumberUtils.formatDefault(increasePrice) + ")";
                        }
                        tags.append(attribute.getAttributeName() + priceStr);
                        // Commas go only between tags, never after the last one.
                        if (i != size - 1) {
                            tags.append(",");
                        }
                    }
                }
                // The remark text comes first, followed by a comma and a space, and the tags come
                // after it. For remark r and tags A (value 1) and B (value 0), the line reads r,
                // A(+1),B after the remark label. The 1 is printed as NumberUtils.formatDefault
                // renders it.
                String tagsStr = (StringUtils.isNullOrEmpty(remarks) ? "" : remarks + ", ") + tags;
                remarkTv.setText(ViewHelper.getString(R.string.remark) + ": " + tagsStr);
                remarkTv.setVisibility(View.VISIBLE);
            }
        }
    }
}
