/*
 * Shows two read-only coupon lists taken from CustomerCouponSelectActivity's last results. Its
 * last valid coupons are rendered with status INVALID and the invalid marker, and its last
 * selected coupons with EXPIRED and the expired marker. Each list gets an adapter only when its
 * source is not empty. Every row goes through fillCoupon to renderCoupon, which hides the code,
 * selection and detail views, fills name, scope and validity text, and makes the row open the
 * coupon detail with its status. Views are found through findCachedView, which keeps findViewById
 * results by id.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import kotlin.jvm.internal.Intrinsics;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.mo.CustomerCouponStatus;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.view.CommonAdapter.CommonAdapter;
import cn.valririo.www.view.CommonAdapter.ViewHolder;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;

import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitTextView;

/**
 * 不可用优惠券
 *
 * @see CustomerCouponSelectActivity
 *
 * @see CustomerCouponStatus
 */
public final class CustomerCouponInvalidActivity extends BaseActivity {
    /**
     * Maps view ids to the views found by findCachedView; it is created on the first lookup.
     */
    private HashMap viewCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_coupon_invalid);

        // The title text view sits inside the title bar view, so it is searched for under that
        // view.
        View titleBar = findCachedView(R.id.title_bar);
        // checkExpressionValueIsNotNull throws if the lookup returned null, naming the quoted
        // expression.
        Intrinsics.checkExpressionValueIsNotNull(titleBar, "title_bar");
        AutofitTextView textView = titleBar.findViewById(R.id.title_tv);
        Intrinsics.checkExpressionValueIsNotNull(textView, "title_bar.title_tv");
        textView.setText(getString(R.string.title_disable_customer_coupon));

        // Coupons from this list are shown here with the INVALID status.
        List<CustomerPromotionCoupon> lastValidCoupons = CustomerCouponSelectActivity.Companion.getLastValidCoupons();
        if (ListUtil.isNotEmpty(lastValidCoupons)) {
            CommonAdapter<CustomerPromotionCoupon> invalidAdapter = new CommonAdapter(activeInstance,
                    lastValidCoupons, R.layout.adapter_checkout_coupon) {
                @Override
                public void convert(ViewHolder holder, Object item, int position) {
                    CustomerPromotionCoupon coupon = (CustomerPromotionCoupon) item;
                    CustomerCouponInvalidActivity.fillCoupon(CustomerCouponInvalidActivity.this, holder, coupon, CustomerCouponStatus.INVALID);
                    if (holder != null) {
                        // Every row in this list shows the invalid marker.
                        holder.setVisible(R.id.invalidTv, View.VISIBLE);
                    }
                }
            };
            ListView invalidListView = (ListView) findCachedView(R.id.invalid_coupons_lv);
            Intrinsics.checkExpressionValueIsNotNull(invalidListView, "invalid_coupons_lv");
            invalidListView.setAdapter(invalidAdapter);
        }
        // The last selected coupons fill the second list and are passed on with the EXPIRED
        // status.
        List<CustomerPromotionCoupon> lastSelectedCoupons = CustomerCouponSelectActivity.Companion.getLastSelectedCoupons();
        if (ListUtil.isNotEmpty(lastSelectedCoupons)) {
            CommonAdapter<CustomerPromotionCoupon> expiredAdapter = new CommonAdapter(activeInstance,
                    lastSelectedCoupons, R.layout.adapter_checkout_coupon) {
                @Override
                public void convert(ViewHolder holder, Object item, int position) {
                    CustomerPromotionCoupon coupon = (CustomerPromotionCoupon) item;
                    CustomerCouponInvalidActivity.fillCoupon(CustomerCouponInvalidActivity.this, holder, coupon, CustomerCouponStatus.EXPIRED);
                    if (holder != null) {
                        holder.setVisible(R.id.expiredTv, View.VISIBLE);
                    }
                }
            };

            ListView expiredListView = (ListView) findCachedView(R.id.expired_coupons_lv);
            Intrinsics.checkExpressionValueIsNotNull(expiredListView, "expired_coupons_lv");
            expiredListView.setAdapter(expiredAdapter);
        }

        // The divider starts hidden and reappears only when both the invalid and
        // the expired lists have entries.
        View divider = findCachedView(R.id.divider);
        Intrinsics.checkExpressionValueIsNotNull(divider, "divider");
        divider.setVisibility(View.GONE);
        if (ListUtil.isNotEmpty(CustomerCouponSelectActivity.Companion.getLastValidCoupons()) && ListUtil.isNotEmpty(CustomerCouponSelectActivity.Companion.getLastSelectedCoupons())) {
            // This is the same id as above, so findCachedView returns the view already cached.
            View centerDivider = findCachedView(R.id.divider);
            Intrinsics.checkExpressionValueIsNotNull(centerDivider, "divider");
            centerDivider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Static entry used by both anonymous adapters; it only forwards to renderCoupon on the given
     * activity.
     */
    public static final void fillCoupon(CustomerCouponInvalidActivity activity, ViewHolder holder,
                                        CustomerPromotionCoupon coupon,
                                        CustomerCouponStatus status) {
        activity.renderCoupon(holder, coupon, status);
    }

    private final void renderCoupon(ViewHolder holder, CustomerPromotionCoupon coupon, CustomerCouponStatus status) {
        // Every holder access is guarded, so a null holder leaves the row untouched and also skips
        // the scope lookup.
        if (holder != null) {
            holder.setVisible(R.id.code_ll, View.GONE);
        }
        if (holder != null) {
            holder.setVisible(R.id.selectIv, View.GONE);
        }
        if (holder != null) {
            holder.setVisible(R.id.detailTv, View.GONE);
        }
        // A null coupon, or one without a promotion coupon, gives null name and scope text.
        SdkPromotionCoupon promotionCoupon = coupon != null ? coupon.getPromotionCoupon() : null;
        String scopeText = null;
        if (holder != null) {
            holder.setText(R.id.nameTv, promotionCoupon != null ? promotionCoupon.getName() : null);
        }
        if (holder != null) {
            if (promotionCoupon != null) {
                scopeText = CustomerUtils.getCouponScopeText(promotionCoupon.getUid());
            }
            holder.setText(R.id.scopeTv, scopeText);
        }
        if (holder != null) {
            holder.setText(R.id.dateTimeTv, CustomerUtils.formatCouponValidity(coupon));
        }
        if (holder != null) {
            View convertView = holder.getConvertView();
            if (convertView != null) {
                // The listener captures this row's coupon and status, so a tap opens the detail
                // for that coupon with its list's status. A reused row gets a new listener on each
                // render.
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View view) {
                        ActivityLauncher.openCouponDetail(CustomerCouponInvalidActivity.this, coupon, status);
                    }
                });
            }
        }
    }

    /**
     * Integer ids are boxed as map keys. A null result from findViewById is stored too, but
     * because a null entry reads as a miss, later calls look it up again.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
