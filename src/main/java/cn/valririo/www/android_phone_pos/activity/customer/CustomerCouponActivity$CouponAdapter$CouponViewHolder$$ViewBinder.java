/*
 * Fills the five views of one coupon row into a CouponViewHolder. The holder's constructor calls
 * ButterKnife.bind(this, view), so the fields are ready before bindCoupon uses them. Each lookup
 * is required, so a row layout that lacks one of these ids makes bind fail rather than leave a
 * field null. unbind clears the five fields again.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CustomerCouponActivity$CouponAdapter$CouponViewHolder$$ViewBinder<T extends CustomerCouponActivity.CouponAdapter.CouponViewHolder> implements ButterKnife.ViewBinder<T> {

  @Override 
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    target.couponIv = finder.castView(finder.findRequiredView(source, R.id.coupon_iv, "field 'couponIv'"), R.id.coupon_iv, "field 'couponIv'");
    target.couponNameTv = finder.castView(finder.findRequiredView(source, R.id.coupon_name_tv, "field 'couponNameTv'"), R.id.coupon_name_tv, "field 'couponNameTv'");
    target.couponDescTv = finder.castView(finder.findRequiredView(source, R.id.coupon_desc_tv, "field 'couponDescTv'"), R.id.coupon_desc_tv, "field 'couponDescTv'");
    target.couponDateTv = finder.castView(finder.findRequiredView(source, R.id.coupon_date_tv, "field 'couponDateTv'"), R.id.coupon_date_tv, "field 'couponDateTv'");
    target.couponArrow = finder.castView(finder.findRequiredView(source, R.id.coupon_arrow, "field 'couponArrow'"), R.id.coupon_arrow, "field 'couponArrow'");
  }

  @Override public void unbind(T target) {
    target.couponIv = null;
    target.couponNameTv = null;
    target.couponDescTv = null;
    target.couponDateTv = null;
    target.couponArrow = null;
  }
}
