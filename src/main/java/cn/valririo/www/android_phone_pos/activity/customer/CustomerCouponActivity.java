/*
 * Shows a customer's coupons in a usable tab and an unusable tab, lets the cashier pick one usable
 * coupon, and has the server validate it before it becomes the sale's coupon. onCreate binds the
 * views and sets up the list. shouldInit reads the coupon list from the intent and splits it with
 * filterCoupons, which checks each coupon against the cached promotion definitions in
 * RamStatic.promotionCoupons and the current date and time; it then opens whichever tab has
 * entries. Tapping a row on the usable tab changes selectedCoupon, and the confirm button sends
 * that coupon's code for validation under a tag. onHttpRespond takes the reply carrying that tag
 * and, on success, replaces the sale's promotion coupons with the validated one and finishes with
 * RESULT_OK. All date and time checks compare strings, so they depend on both sides using the same
 * layout.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.CustomerCoupon;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.CustomerPromotionCoupon;
import cn.valririo.www.vo.SdkPromotionCoupon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class CustomerCouponActivity extends BaseActivity {
    /**
     * Taken once when the activity is constructed. The ".0" suffix matches the trailing fraction
     * of the date-time strings it is compared with, as in the "3099-01-01 00:00:00.0" default used
     * by the sort.
     */
    private final String nowDateTime = DateUtils.getDateTimeString() + ".0";
    /**
     * Current time of day, taken once, and compared as a string with each promotion's daily begin
     * and end times.
     */
    private final String nowTime = DateUtils.getTimeString();
    private final String today = DateUtils.getDayString();
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.coupon_available_tv)
    TextView couponAvailableTv;
    @Bind(R.id.coupon_available_indicator)
    View couponAvailableIndicator;
    @Bind(R.id.coupon_overdue_tv)
    TextView couponOverdueTv;
    @Bind(R.id.coupon_overdue_indicator)
    View couponOverdueIndicator;
    @Bind(R.id.coupon_recyclerview)
    RecyclerView couponRecyclerview;
    @Bind(R.id.coupon_null_rl)
    RelativeLayout couponNullRl;
    @Bind(R.id.coupon_ll)
    LinearLayout couponLl;
    @Bind(R.id.confirm_ll)
    LinearLayout confirmLl;
    @Bind(R.id.confirm_btn)
    Button confirmBtn;

    /**
     * Usable coupons in sorted order, built at the end of filterCoupons. It stays null when the
     * intent list is null or empty.
     */
    private List<CustomerCoupon> validCoupons;//可用优惠券
    /**
     * Holds coupons that are expired, not yet started, outside their daily hours or without a
     * matching promotion definition. Each is marked invalid before it is added here.
     */
    private List<CustomerCoupon> invalidCoupons;//过期or失效优惠券
    private CouponAdapter couponAdapter;
    /**
     * True while the usable tab is shown. Row taps change the selection only when this is true.
     */
    private boolean showingValid;
    /**
     * The chosen coupon. filterCoupons may set it ahead of time, row taps change it, the confirm
     * button and onHttpRespond read it, and bindCoupon uses it to draw the check mark.
     */
    private CustomerCoupon selectedCoupon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_coupon);
        ButterKnife.bind(this);
        registerBus();

        titleTv.setText(R.string.customer_coupons);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayout.VERTICAL);
        couponRecyclerview.setLayoutManager(layoutManager);
        couponRecyclerview.setHasFixedSize(true);
        // Adds the spacing from CouponSpacingDecoration around each row.
        couponRecyclerview.addItemDecoration(new CouponSpacingDecoration());
    }

    /**
     * Builds both lists, writes their counts into the tab labels and picks the tab to show.
     * Returning true lets the base class carry on in every branch.
     */
    @Override
    protected boolean shouldInit() {
        if (getIntent() != null) {
            // A missing extra gives null here. filterCoupons then returns early, both counts come
            // out as 0, and the empty view is shown.
            List<CustomerCoupon> customerCoupons = (List<CustomerCoupon>) getIntent().getSerializableExtra("customerCoupons");
            filterCoupons(customerCoupons);
            int validCount = validCoupons == null ? 0 : validCoupons.size();
            int invalidCount = invalidCoupons == null ? 0 : invalidCoupons.size();
            // Appends the count to the label already in the layout, so a label "X" with 3 usable
            // coupons becomes "X(3)".
            couponAvailableTv.setText(couponAvailableTv.getText() + "(" + validCount + ")");
            couponOverdueTv.setText(couponOverdueTv.getText() + "(" + invalidCount + ")");
            // The usable tab takes priority. The unusable tab opens only when no coupon is usable,
            // and the empty view only when both lists are empty.
            if (ListUtil.isNotEmpty(validCoupons)) {
                couponAdapter = new CouponAdapter(validCoupons);
                couponRecyclerview.setAdapter(couponAdapter);
                setTabSelected(true);
                showingValid = true;
            } else {
                if (ListUtil.isNotEmpty(invalidCoupons)) {
                    couponAdapter = new CouponAdapter(invalidCoupons);
                    couponRecyclerview.setAdapter(couponAdapter);
                    setTabSelected(false);
                    showingValid = false;
                } else {
                    couponLl.setVisibility(View.GONE);
                    confirmLl.setVisibility(View.GONE);
                    couponNullRl.setVisibility(View.VISIBLE);
                }
            }
        } else {
            couponLl.setVisibility(View.GONE);
            confirmLl.setVisibility(View.GONE);
            couponNullRl.setVisibility(View.VISIBLE);
        }
        return true;
    }

    /**
     * Switches the active state and underline between the two tabs. The confirm bar is shown only
     * on the usable tab, because only usable coupons can be confirmed.
     */
    private void setTabSelected(boolean valid) {
        if (valid) {
            couponAvailableTv.setActivated(true);
            couponAvailableIndicator.setVisibility(View.VISIBLE);
            couponOverdueTv.setActivated(false);
            couponOverdueIndicator.setVisibility(View.GONE);
            confirmLl.setVisibility(View.VISIBLE);
        } else {
            couponAvailableTv.setActivated(false);
            couponAvailableIndicator.setVisibility(View.GONE);
            couponOverdueTv.setActivated(true);
            couponOverdueIndicator.setVisibility(View.VISIBLE);
            confirmLl.setVisibility(View.GONE);
        }
    }

    /**
     * Sorts every coupon into invalidCoupons or keeps it as usable, then removes the invalid ones
     * from the given list, sorts what remains and copies it into validCoupons. The list passed in
     * is changed in place. The checks run in order and the first one that fails moves the coupon
     * to the invalid list: the coupon's own expiry, a matching promotion definition, the
     * promotion's end date, the later of promotion start and coupon creation, and the daily time
     * window.
     */
    private void filterCoupons(List<CustomerCoupon> customerCoupons) {
        Logger.debug("dateTimeStr = " + nowDateTime);
        // A null or empty input returns here, so both lists keep their earlier values, which are
        // null on the first call.
        if (!ListUtil.isNotEmpty(customerCoupons)) {
            return;
        }

        invalidCoupons = new ArrayList<>();
        for (Iterator<CustomerCoupon> iter = customerCoupons.iterator(); iter.hasNext(); ) {
            CustomerCoupon customerCoupon = iter.next();
            String expireDate = customerCoupon.getExpiredDate();
            // Compares the coupon's own expiry with the current date-time taken at this moment,
            // without the ".0" suffix.
            if (!TextUtils.isEmpty(expireDate) && DateUtils.getDateTimeString().compareTo(expireDate) > 0) {//当前时间 > expireDate-已过期
                customerCoupon.setValid(false);
                invalidCoupons.add(customerCoupon);
                continue;
            }

            SdkPromotionCoupon sdkPromotionCoupon = null;
            // Looks up the promotion definition by uid in a linear search. When that uid is
            // already among the sale's promotion coupons, this coupon becomes preselected, and a
            // later coupon with a match replaces an earlier one. The preselection happens before
            // the date checks below, so it does not depend on the coupon staying usable.
            for (SdkPromotionCoupon coupon : RamStatic.promotionCoupons) {
                if (coupon.getUid() == customerCoupon.getPromotionCouponUid()) {
                    sdkPromotionCoupon = coupon;
                    if (ListUtil.isNotEmpty(RamStatic.shared.sellingData.promotionCoupons)) {
                        for (CustomerPromotionCoupon promotionCoupon : RamStatic.shared.sellingData.promotionCoupons) {
                            if (customerCoupon.getPromotionCouponUid() == promotionCoupon.getPromotionCouponUid()) {
                                selectedCoupon = customerCoupon;
                            }
                        }
                    }
                    break;
                }
            }

            // A coupon whose promotion is not in the cache cannot be checked further, so it counts
            // as unusable.
            if (sdkPromotionCoupon == null) {//无效优惠券
                customerCoupon.setValid(false);
                invalidCoupons.add(customerCoupon);
            } else {
                String start = sdkPromotionCoupon.getStartDate();
                String end = sdkPromotionCoupon.getEndDate();
                String begin = sdkPromotionCoupon.getAvaliableBeginTime();
                String endtime = sdkPromotionCoupon.getAvaliableEndTime();

                Logger.debug("code = " + customerCoupon.getCode());
                Logger.debug("startDate -- endDate = " + start + " -- " + end);
                Logger.debug("avaliableBeginTime -- avaliableEndTime = " + begin + " -- " + endtime);

                //先判断过期
                if (!StringUtils.isNullOrEmpty(end) && end.compareTo(nowDateTime) < 0) {//已过期
                    customerCoupon.setValid(false);
                    invalidCoupons.add(customerCoupon);
                    continue;
                }

                //最早可用时间 = latest(start, createdDatetime)
                String dateTimeStr = DateUtils.getDateTimeString() + ".0";
                // The coupon becomes usable at the later of the promotion start and the coupon's
                // creation time. A coupon created after the promotion started therefore waits
                // until its own creation time.
                String timeStart = sdkPromotionCoupon.getStartDate();
                String timeCustomer = customerCoupon.getCreatedDateTime();
                String latestStart = timeStart;
                if (!StringUtils.isNullOrEmpty(timeCustomer) && timeCustomer.compareTo(timeStart) > 0) {//取后来的时间
                    latestStart = timeCustomer;
                }
                if (latestStart.compareTo(dateTimeStr) > 0) {//未到使用日期
                    customerCoupon.setValid(false);
                    invalidCoupons.add(customerCoupon);
                    continue;
                }

                // The daily window applies only when both ends are set. If either is empty, the
                // coupon is usable at any hour.
                if (!StringUtils.isNullOrEmpty(begin) && !StringUtils.isNullOrEmpty(endtime)) {
                    // Same-day window, e.g. 09:00:00 to 17:00:00: at 08:30:00 begin > now and the
                    // coupon is rejected, while at 12:00:00 both tests pass.
                    if (begin.compareTo(endtime) < 0) {//正常
                        if ((begin.compareTo(nowTime) > 0 || endtime.compareTo(nowTime) < 0)) {//不在使用时间内
                            customerCoupon.setValid(false);
                            invalidCoupons.add(customerCoupon);
                            continue;
                        }
                    } else {//begin >= end -- 特殊 ex. 18:00 - 02:00
                        if ((begin.compareTo(nowTime) > 0 || "23:59:59".compareTo(nowTime) < 0) &&
                                ("00:00:00".compareTo(nowTime) > 0 || endtime.compareTo(nowTime) < 0)) {//不在使用时间内
                            customerCoupon.setValid(false);
                            invalidCoupons.add(customerCoupon);
                            continue;
                        }
                    }
                }

                Logger.debug("isOK");
            }
        }
        // Drops from the caller's list every coupon that was moved to the invalid list, matched by
        // equals.
        customerCoupons.removeAll(invalidCoupons);

        // Puts coupons that end sooner first. It compares the promotion end dates and, when they
        // are equal, the daily end times. A missing end date counts as a far-future date and a
        // missing daily end as 23:59:59, so coupons without limits sort after limited ones; e.g.
        // equal end dates with daily ends 20:00:00 and 22:00:00 put the 20:00:00 coupon first.
        Collections.sort(customerCoupons, new Comparator<CustomerCoupon>() {
            @Override
            public int compare(CustomerCoupon lhs, CustomerCoupon rhs) {
                SdkPromotionCoupon leftCoupon = null;
                for (SdkPromotionCoupon sdkCoupon : RamStatic.promotionCoupons) {
                    if (sdkCoupon.getUid() == lhs.getPromotionCouponUid()) {
                        leftCoupon = sdkCoupon;
                        break;
                    }
                }

                SdkPromotionCoupon rightCoupon = null;
                for (SdkPromotionCoupon sdkCoupon : RamStatic.promotionCoupons) {
                    if (sdkCoupon.getUid() == rhs.getPromotionCouponUid()) {
                        rightCoupon = sdkCoupon;
                        break;
                    }
                }

                Logger.debug("leftCoupon = " + leftCoupon);
                Logger.debug("rightCoupon = " + rightCoupon);
                // Coupons without a cached definition sort after those with one.
                if (leftCoupon == null) return 1;
                if (rightCoupon == null) return -1;

                String lhsExpireDate = leftCoupon.getEndDate();
                String lhsAvaliableEndTime = leftCoupon.getAvaliableEndTime();
                String rhsExpireDate = rightCoupon.getEndDate();
                String rhsAvaliableEndTime = rightCoupon.getAvaliableEndTime();

                Logger.debug("lhsExpireDate = " + lhsExpireDate);
                Logger.debug("lhsAvlEndTime = " + lhsAvaliableEndTime);
                Logger.debug("rhsExpireDate = " + rhsExpireDate);
                Logger.debug("rhsAvlEndTime = " + rhsAvaliableEndTime);

                if (StringUtils.isNullOrEmpty(lhsExpireDate)) {
                    lhsExpireDate = "3099-01-01 00:00:00.0";
                }
                if (StringUtils.isNullOrEmpty(lhsAvaliableEndTime)) {
                    lhsAvaliableEndTime = "23:59:59";
                }
                if (StringUtils.isNullOrEmpty(rhsExpireDate)) {
                    rhsExpireDate = "3099-01-01 00:00:00.0";
                }
                if (StringUtils.isNullOrEmpty(rhsAvaliableEndTime)) {
                    rhsAvaliableEndTime = "23:59:59";
                }

                int dateCompareResult = lhsExpireDate.compareTo(rhsExpireDate);
                if (dateCompareResult == 0) {
                    dateCompareResult = lhsAvaliableEndTime.compareTo(rhsAvaliableEndTime);
                }

                return dateCompareResult;
            }
        });

        // Copies the filtered, sorted list into validCoupons.
        validCoupons = new ArrayList<>(customerCoupons);
    }

    /**
     * The tab handlers build a new adapter each time, so a switch always shows the current list
     * for that tab. The confirm handler starts server validation of the selected coupon.
     */
    @OnClick({R.id.coupon_available_tv, R.id.coupon_overdue_tv, R.id.confirm_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.coupon_available_tv:
                showingValid = true;
                setTabSelected(showingValid);

                // A tab with no coupons hides the list and shows the empty view instead.
                if (ListUtil.isNotEmpty(validCoupons)) {
                    couponAdapter = new CouponAdapter(validCoupons);
                    couponRecyclerview.setAdapter(couponAdapter);
                    couponLl.setVisibility(View.VISIBLE);
                    couponNullRl.setVisibility(View.GONE);
                } else {
                    couponLl.setVisibility(View.GONE);
                    couponNullRl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.coupon_overdue_tv:
                showingValid = false;
                setTabSelected(showingValid);

                if (ListUtil.isNotEmpty(invalidCoupons)) {
                    couponAdapter = new CouponAdapter(invalidCoupons);
                    couponRecyclerview.setAdapter(couponAdapter);
                    couponLl.setVisibility(View.VISIBLE);
                    couponNullRl.setVisibility(View.GONE);
                } else {
                    couponLl.setVisibility(View.GONE);
                    couponNullRl.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.confirm_btn:
                // With nothing selected, confirm does nothing.
                if (selectedCoupon != null) {
                    // The activity's own tag plus a fixed suffix marks the request. addHandlerTag
                    // registers it, which lets onHttpRespond pick out the matching reply, and the
                    // loading indicator stays up until that reply arrives.
                    String tag = CustomerCouponActivity.this.tag + "valid-coupon";
                    CustomerUtils.validatePromotionCoupon(selectedCoupon.getCode(), tag);
                    addHandlerTag(tag);
                    showLoadingDefault();
                }
                break;
        }
    }

    /**
     * Receives every ApiRespondData posted on the bus this activity registered with in onCreate.
     * Replies whose tag this activity did not register are ignored.
     */
    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData apiRespondData) {
        if (!handlerTags.contains(apiRespondData.getTag())) {
            return;
        }

        hideLoading();
        Logger.debug("onHttpRespond data = " + apiRespondData.isSuccess());
        if (apiRespondData.isSuccess()) {
            // The result of a successful validation is the promotion definition, which is combined
            // with selectedCoupon to build the coupon stored on the sale.
            SdkPromotionCoupon sdkCoupon = (SdkPromotionCoupon) apiRespondData.getResult();
            CustomerPromotionCoupon coupon = new CustomerPromotionCoupon.Builder(selectedCoupon, sdkCoupon).create();

            // The list is created if absent and otherwise cleared, so after a successful
            // validation the sale holds exactly this one coupon.
            if (RamStatic.shared.sellingData.promotionCoupons == null) {
                RamStatic.shared.sellingData.promotionCoupons = new ArrayList<>();
            } else {
                RamStatic.shared.sellingData.promotionCoupons.clear();
            }
            RamStatic.shared.sellingData.promotionCoupons.add(coupon);
            setResult(Activity.RESULT_OK);
            finish();
        } else {
            // A network error gets a generic message. Any other failure shows the error text from
            // the server.
            if (apiRespondData.getVolleyError() != null) {
                sendCode(R.string.net_error_warning);
            } else {
                sendMessage(apiRespondData.getAllErrorMessage());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Gives every row left, right and bottom spacing of dp_10, and only the first row top spacing
     * as well, so neighbouring rows are one space apart rather than two.
     */
    class CouponSpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int space = ViewHelper.getDimen(R.dimen.dp_10);
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.top = space;
            }
            outRect.left = space;
            outRect.right = space;
            outRect.bottom = space;
        }
    }

    /**
     * Shows the list it was given, which the activity replaces by building a new adapter. It keeps
     * that list itself and does not copy it.
     */
    class CouponAdapter extends RecyclerView.Adapter {
        private List<CustomerCoupon> coupons;

        protected CouponAdapter(List<CustomerCoupon> coupons) {
            this.coupons = coupons;
        }

        class CouponViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.coupon_iv)
            ImageView couponIv;
            @Bind(R.id.coupon_name_tv)
            TextView couponNameTv;
            @Bind(R.id.coupon_desc_tv)
            TextView couponDescTv;
            @Bind(R.id.coupon_date_tv)
            TextView couponDateTv;
            @Bind(R.id.coupon_arrow)
            ImageView couponArrow;

            protected CouponViewHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
            }

            /**
             * Draws one row from the coupon and its promotion definition: a check mark for the
             * selected coupon, a date range, an optional daily window and a name line. The name
             * line is prefixed with a status label when the coupon is not valid. A coupon without
             * a cached definition gets only a generic invalid text, with its code shown in the
             * date field.
             */
            protected void bindCoupon(final CustomerCoupon customerCoupon) {
                SdkPromotionCoupon coupon = null;
                for (SdkPromotionCoupon sdkCoupon : RamStatic.promotionCoupons) {
                    if (sdkCoupon.getUid() == customerCoupon.getPromotionCouponUid()) {
                        coupon = sdkCoupon;
                        break;
                    }
                }

                if (coupon != null) {
                    if (selectedCoupon != null && customerCoupon.equals(selectedCoupon)) {
                        couponIv.setImageResource(R.drawable.checked);
                    } else {
                        couponIv.setImageResource(R.drawable.un_checked);
                    }

                    String start = coupon.getStartDate();
                    String cStart = customerCoupon.getCreatedDateTime();
                    // The shown start is the later of the promotion start and the coupon's
                    // creation time, matching the check in filterCoupons.
                    if (!StringUtils.isNullOrEmpty(cStart) && cStart.compareTo(start) > 0) {
                        start = cStart;
                    }
                    // Cuts the date-time to its first 10 characters, the date part.
                    if (!StringUtils.isNullOrEmpty(start) && start.length() > 10) {
                        start = start.substring(0, 10);
                    }
                    String end = coupon.getEndDate();
                    String customerEnd = customerCoupon.getExpiredDate();
                    // The shown end is the earlier of the promotion end and the coupon's own
                    // expiry. If the promotion has no end date, the coupon's expiry is used.
                    if (!TextUtils.isEmpty(customerEnd) && (end == null || end.compareTo(customerEnd) > 0)) {
                        end = customerEnd;
                    }
                    if (!StringUtils.isNullOrEmpty(end) && end.length() > 10) {
                        end = end.substring(0, 10);
                    }
                    String dateStr = start + getString(R.string.takeout_order_zhi) + end;

                    String begin = coupon.getAvaliableBeginTime();
                    String endTime = coupon.getAvaliableEndTime();
                    // The daily window is added only when both ends are present, e.g. "
                    // 18:00:00 -- 02:00:00".
                    if (begin != null && endTime != null) {
                        dateStr = dateStr + "    " + begin + " -- " + endTime;
                    }
                    couponDateTv.setText(dateStr);

                    StringBuilder model = new StringBuilder();
                    // Valid coupons show a check icon and "name(code)". Invalid ones hide the icon
                    // and get a bracketed label: not-yet-usable when the later start is still
                    // ahead, otherwise expired. A coupon rejected only for its daily window
                    // therefore gets the expired label.
                    if (customerCoupon.isValid()) {
                        couponIv.setVisibility(View.VISIBLE);
                        model.append(coupon.getName());
                        model.append("(");
                        model.append(customerCoupon.getCode());
                        model.append(")");
                    } else {
                        couponIv.setVisibility(View.GONE);
                        String dateTimeStr = DateUtils.getDateTimeString() + ".0";
                        String dateStart = coupon.getStartDate();
                        String createdDatetime = customerCoupon.getCreatedDateTime();
                        String latestStart = dateStart;
                        if (!StringUtils.isNullOrEmpty(createdDatetime) && createdDatetime.compareTo(dateStart) > 0) {
                            latestStart = createdDatetime;
                        }
                        if (latestStart.compareTo(dateTimeStr) > 0) {//未到使用日期
                            model.append("[");
                            model.append(getString(R.string.invalid));
                            model.append("]");
                            model.append(" ");
                            model.append(coupon.getName());
                            model.append("(");
                            model.append(customerCoupon.getCode());
                            model.append(")");
                        } else {//已过期
                            model.append("[");
                            model.append(getString(R.string.expired));
                            model.append("]");
                            model.append(" ");
                            model.append(coupon.getName());
                            model.append("(");
                            model.append(customerCoupon.getCode());
                            model.append(")");
                        }
                    }
                    couponNameTv.setText(model.toString());
                } else {
                    couponIv.setVisibility(View.GONE);
                    couponNameTv.setText(R.string.coupon_invalid);
                    couponDateTv.setText(customerCoupon.getCode());
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
            return createCouponViewHolder(parent, viewType);
        }

        public CouponViewHolder createCouponViewHolder(final ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_customer_coupon, parent, false);
            CouponViewHolder viewHolder = new CouponViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCouponViewHolder((CouponViewHolder) holder, position);
        }

        /**
         * Binds the row and sets a tap handler that moves the selection.
         */
        public void bindCouponViewHolder(final CouponViewHolder holder, final int position) {
            final CustomerCoupon customerCoupon = coupons.get(position);
            holder.bindCoupon(customerCoupon);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows on the unusable tab can be viewed but not selected.
                    if (!showingValid) {
                        Logger.log("dbg", "showValid = " + showingValid);
                        return;
                    }
                    // Tapping the row that is already selected does nothing, so the selection
                    // cannot be cleared this way. Tapping another row redraws the old selected
                    // row, found by its index in validCoupons, and the tapped row so the check
                    // mark moves.
                    if (selectedCoupon != null) {//上一次选中不为null
                        if (!selectedCoupon.equals(customerCoupon)) {//选中另一个
                            int index = validCoupons.indexOf(selectedCoupon);
                            if (index > -1) {
                                notifyItemChanged(index);
                            }

                            notifyItemChanged(position);
                            selectedCoupon = customerCoupon;
                        }
                    } else {//上次选择为null
                        selectedCoupon = customerCoupon;
                        notifyItemChanged(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty list.
            return coupons == null ? 0 : coupons.size();
        }
    }
}
