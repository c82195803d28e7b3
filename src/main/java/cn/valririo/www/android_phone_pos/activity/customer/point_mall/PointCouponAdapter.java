/*
 * Binds each row of a cursor of point exchange rules to a coupon card. onBindViewHolder reads the
 * rule from the cursor, looks up the coupon whose uid equals the rule's gift uid, and either fills
 * name, validity range, scope and price and enables the exchange button, or shows placeholder text
 * and disables it. Views are found through holder.itemView on every bind, since
 * PointCouponViewHolder keeps no references to them. The Intrinsics checks throw as soon as an
 * argument or looked-up view that must not be null arrives null.
 */
package cn.valririo.www.android_phone_pos.activity.customer.point_mall;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import kotlin.jvm.internal.Intrinsics;

import cn.garravan.valririo.sync.entity.SyncCustomerPointExchangeRule;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.database.PointExchangeRuleDao;
import cn.valririo.www.database.PromotionCouponDao;
import cn.valririo.www.view.CursorRecyclerViewAdapter;
import cn.valririo.www.vo.SdkPromotionCoupon;

import com.tencent.wcdb.Cursor;

import deadline.statebutton.StateButton;

import java.math.BigDecimal;
import java.util.List;

public final class PointCouponAdapter extends CursorRecyclerViewAdapter<PointCouponAdapter.PointCouponViewHolder> {
    @Override
    public void onBindViewHolder(PointCouponViewHolder holder, Cursor cursor) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(cursor, "cursor");
        SyncCustomerPointExchangeRule pointExchangeRule = PointExchangeRuleDao.getInstance().fromCursor(cursor);
        // Only the first match is used; a null or empty result takes the placeholder branch at the
        // end.
        List coupons = PromotionCouponDao.getInstance().query("uid=?",
                new String[]{String.valueOf(pointExchangeRule.getGiftUid())});
        if ((coupons != null) && (coupons.size() > 0)) {
            SdkPromotionCoupon coupon = (SdkPromotionCoupon) coupons.get(0);
            View itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            ((TextView) itemView.findViewById(R.id.name_tv)).setText(coupon.getName());
            String beginTime = coupon.getAvaliableBeginTime();
            String endTime = coupon.getAvaliableEndTime();
            // Either end missing clears the range rather than showing half of it.
            if ((beginTime == null) || (endTime == null)) {
                itemView = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                ((TextView) itemView.findViewById(R.id.datetime_tv)).setText("");
            } else {
                itemView = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                ((TextView) itemView.findViewById(R.id.datetime_tv)).setText(beginTime + " - " + endTime);
            }

            // Scope text is looked up by the coupon uid and shown after a fixed label.
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            ((TextView) itemView.findViewById(R.id.scope_tv)).setText("使用范围: " + CustomerUtils.getCouponScopeText(coupon.getUid()));
            // compareTo rather than equals, so an amount of 0.00 counts as zero and leads to the
            // points-only text.
            if ((pointExchangeRule.getAmountToExchange() != null) && (pointExchangeRule.getAmountToExchange().compareTo(BigDecimal.ZERO) > 0)) {
                // Points plus cash takes three lines: 100 points and 5.00 give "100积分", "+",
                // "5.00元", with 4dp vertical padding against 8dp for the one-line form.
                itemView = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                ((TextView) itemView.findViewById(R.id.pay_info_tv)).setText(String.valueOf(pointExchangeRule.getPointToExchange()) + "积分\n" +
                        "+\n" +
                        pointExchangeRule.getAmountToExchange() + "元");
                itemView = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                ((TextView) itemView.findViewById(R.id.pay_info_tv)).setPadding(0, ViewHelper.dpToPx(4), 0,
                        ViewHelper.dpToPx(4));
            } else {
                // A null, zero or negative amount shows points only.
                itemView = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                ((TextView) itemView.findViewById(R.id.pay_info_tv)).setText(String.valueOf(pointExchangeRule.getPointToExchange()) + "积分");
                itemView = holder.itemView;
                Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
                ((TextView) itemView.findViewById(R.id.pay_info_tv)).setPadding(0, ViewHelper.dpToPx(8), 0,
                        ViewHelper.dpToPx(8));
            }

            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            StateButton exchangeBtn = itemView.findViewById(R.id.exchange_btn);
            Intrinsics.checkExpressionValueIsNotNull(exchangeBtn, "holder.itemView.exchange_btn");
            // Enabled explicitly because a recycled holder may still be disabled from the
            // not-found branch.
            exchangeBtn.setEnabled(true);
        } else {
            // No coupon for the gift uid: every text field gets a placeholder and the exchange
            // button is disabled.
            View itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            ((TextView) itemView.findViewById(R.id.name_tv)).setText("找不到对应的优惠券");
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            ((TextView) itemView.findViewById(R.id.datetime_tv)).setText("--");
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            ((TextView) itemView.findViewById(R.id.scope_tv)).setText("--");
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            ((TextView) itemView.findViewById(R.id.pay_info_tv)).setText("--");
            itemView = holder.itemView;
            Intrinsics.checkExpressionValueIsNotNull(itemView, "holder.itemView");
            StateButton exchangeBtn = itemView.findViewById(R.id.exchange_btn);
            Intrinsics.checkExpressionValueIsNotNull(exchangeBtn, "holder.itemView.exchange_btn");
            exchangeBtn.setEnabled(false);
        }

    }

    @Override
    public PointCouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkParameterIsNotNull(parent, "parent");
        // Inflated from the context held by the base adapter, attached to parent only for its
        // layout parameters.
        View itemView = LayoutInflater.from(this.mContext).inflate(R.layout.adapter_customer_point_mall_coupon, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(itemView, "itemView");
        return new PointCouponViewHolder(itemView);
    }

    public PointCouponAdapter(Context context, Cursor c) {
        // The superclass call has to come first, so the null checks run only after the base
        // adapter already holds context and cursor.
        super(context, c);
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(c, "cursor");
    }

    public final class PointCouponViewHolder extends RecyclerView.ViewHolder {
        public PointCouponViewHolder(View itemView) {
            super(itemView);
            Intrinsics.checkParameterIsNotNull(itemView, "itemView");
        }
    }
}
