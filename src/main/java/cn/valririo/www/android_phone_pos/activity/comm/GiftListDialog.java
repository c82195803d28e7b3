/*
 * Shows a read-only list of gifts and reports a null result to the host when confirmed.
 * newInstance stores the list as a serializable argument under "giftitem". onCreateDialog reads it
 * back, anchors the window to the top center and attaches GiftAdapter, whose view holder turns
 * each gift into one line of text according to its gift type. Card rules and coupons are looked up
 * in the local database for that text.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.garravan.valririo.sync.entity.SyncChargeRuleGiftItem;
import cn.garravan.valririo.sync.entity.SyncShoppingCardRule;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.CurrencyConfig;
import cn.valririo.www.database.PromotionCouponDao;
import cn.valririo.www.database.ShoppingCardDao;
import cn.valririo.www.log.Logger;
import cn.valririo.www.vo.SdkPromotionCoupon;

import java.io.Serializable;
import java.util.List;

public class GiftListDialog extends BaseDialogFragment {

    /**
     * Read from the arguments in onCreateDialog and used by every adapter method, so the dialog
     * must be built through newInstance.
     */
    private List<SyncChargeRuleGiftItem> giftItems;
    private GiftAdapter adapter;

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        // Only the gravity is changed; the attributes are written back otherwise untouched.
        window.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        window.setAttributes(wl);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_gift_list, null, false);

        Button confirmBtn = layout.findViewById(R.id.btn_confirm);
        ListView giftLv = layout.findViewById(R.id.gift_lv);

        // Unchecked cast: the argument must hold the list stored by newInstance.
        giftItems = (List<SyncChargeRuleGiftItem>) getArguments().getSerializable("giftitem");
        adapter = new GiftAdapter();
        giftLv.setAdapter(adapter);

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses before notifying the host; the result is always null because the list
                // is display-only.
                dismiss();
                if (hostActivity != null) {
                    hostActivity.onResult(null);
                }
            }
        });

        dialog.setContentView(layout);
        dialog.setCancelable(true);
        return dialog;
    }

    public static GiftListDialog newInstance(List<SyncChargeRuleGiftItem> contents) {
        GiftListDialog gmFragment = new GiftListDialog();
        Bundle args = new Bundle();
        // The list must be Serializable at runtime (for example an ArrayList), or this cast throws
        // ClassCastException.
        args.putSerializable("giftitem", (Serializable) contents);
        gmFragment.setArguments(args);
        return gmFragment;
    }

    class GiftAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return giftItems.size();
        }

        @Override
        public Object getItem(int position) {
            return giftItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, since rows have no stable ids.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // Recycled views carry their holder in the tag; a newly inflated view gets a new
            // holder.
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.adapter_gift_item, null);
            }
            GiftViewHolder giftViewHolder = (GiftViewHolder) view.getTag();
            if (giftViewHolder == null) {
                giftViewHolder = new GiftViewHolder(view);
            }
            // Binding is skipped when the holder already shows this position. A fresh holder
            // starts at -1, so it always binds once.
            if (giftViewHolder.position != i) {
                giftViewHolder.bind(i);
                view.setTag(giftViewHolder);
            }

            return view;
        }

        class GiftViewHolder {
            /**
             * -1 means the holder is not yet bound to any row.
             */
            int position = -1;
            TextView giftTv, dateTv;

            GiftViewHolder(View view) {
                giftTv = view.findViewById(R.id.gift_tv);
                dateTv = (TextView) view.findViewById(R.id.date_tv);
            }

            void bind(int position) {
                Logger.info("bindView position = " + position);
                String giftStr = "", dateStr = "";
                // Reset first, because a recycled row may still show the date line of an earlier
                // card gift.
                dateTv.setVisibility(View.GONE);
                dateTv.setText(dateStr);
                // Gift types other than 0 to 3 leave the row text empty.
                switch (giftItems.get(position).getGiftType()) {
                    case 0: //余额
                        giftStr = ViewHelper.getString(R.string.customer_gift_remain) + "(" + CurrencyConfig.currencySymbol + giftItems.get(position).getGiftAmount() + ")";
                        break;
                    case 1: //储值卡
                        List<SyncShoppingCardRule> giftRuleList = ShoppingCardDao.getInstance().query("uid=?", new String[]{giftItems.get(position).getGiftShoppingCardRuleUid() + ""});
                        // If the card rule is not found locally, the row text stays empty and no
                        // date line is shown.
                        if (giftRuleList.size() > 0) {
                            giftStr = giftRuleList.get(0).getName() + "(" + CurrencyConfig.currencySymbol + giftItems.get(position).getGiftAmount() + ")";
                            String giftMsg = "";
                            dateTv.setVisibility(View.VISIBLE);
                            // rewardType picks the period unit. Any other value hides the date
                            // line, although its text is still built with an empty unit.
                            switch (giftItems.get(position).getRewardType()) {
                                case 1:
                                    giftMsg = ViewHelper.getString(R.string.customer_gift_day);
                                    break;
                                case 2:
                                    giftMsg = ViewHelper.getString(R.string.customer_gift_week);
                                    break;
                                case 3:
                                    giftMsg = ViewHelper.getString(R.string.customer_gift_month);
                                    break;
                                default:
                                    dateTv.setVisibility(View.GONE);
                                    break;
                            }
                            // The date text joins the use text, rewardTimes, the unit, the back
                            // text, rewardCycle and the unit again. For example, rewardType 2 with
                            // times 3 and cycle 1 puts the week unit after both the 3 and the 1.
                            dateStr = ViewHelper.getString(R.string.customer_gift_use) + giftItems.get(position).getRewardTimes() + giftMsg
                                    + ViewHelper.getString(R.string.customer_gift_back_recle) + giftItems.get(position).getRewardCycle() + giftMsg;
                            dateTv.setText(dateStr);
                        }
                        break;
                    case 2: //积分
                        giftStr = giftItems.get(position).getGiftPoint() + ViewHelper.getString(R.string.customer_gift_point);
                        break;
                    case 3: //优惠券
                        List<SdkPromotionCoupon> giftCoupon = PromotionCouponDao.getInstance().query("uid=?", new String[]{giftItems.get(position).getGiftCouponUid() + ""});
                        // A coupon missing from the local table leaves the row text empty.
                        if (giftCoupon != null && giftCoupon.size() > 0) {
                            giftStr = ViewHelper.getString(R.string.customer_gift_coupons) + "[" + giftCoupon.get(0).getName() + "]";
                        }
                        break;
                }

                giftTv.setText(giftStr);
                // Recorded last so getView can skip rebinding this position.
                this.position = position;
            }
        }
    }
}
