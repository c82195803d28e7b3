/*
 * Shows a payment-success screen that fetches promotion coupons, displays up to three of them and
 * lets the user claim one, which queues a printed coupon code. onCreate sends one signed type 1
 * request per entry of the shared distribution list. success and error both count finished
 * requests in successCoupon, and once that count reaches TotalCoupon they render the gathered
 * coupons through showCoupons. Each claim button posts a type 2 request with its own callback, and
 * isGeting lets only one claim run at a time. The handler closes the screen after 30 s, or 5 s
 * after scheduleFinish.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.hardware.receipt.PromotionCouponTemplate;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.api.ApiClient;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.SoundPlayer;
import cn.valririo.www.util.json.JsonParser;
import cn.valririo.www.view.AvatarView;
import cn.valririo.www.vo.AllianceDistributeInfo;
import cn.valririo.www.vo.AlliancePromotionCode;
import cn.valririo.www.vo.AlliancePromotionCoupon;

import com.android.volley.toolbox.NetworkImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class HysPaySuccessActivity extends BaseSlideActivity implements ApiCallback {
    @Bind(R.id.back_home_tv)
    TextView backTv;
    @Bind(R.id.coupon_hint_tv)
    TextView hintTv;
    @Bind(R.id.coupon_content_ll)
    LinearLayout llContent;
    @Bind(R.id.success_icon)
    ImageView successIcon;

    /**
     * 总的优惠券获取请求
     */
    private int TotalCoupon = 0;

    /**
     * 完成的优惠券请求
     * */
    private int successCoupon = 0;

    /**
     * Collects the coupons of every successful type 1 reply in arrival order; only the first three
     * entries can be shown.
     */
    private List<AlliancePromotionCoupon> promotionCoupons;

    /**
     * Shared by all claim buttons, so a tap on any coupon is ignored while a claim request is
     * running; both claim callbacks reset it.
     */
    private boolean isGeting = false;


    /**
     * Message 666 closes the screen. The 30 s and 5 s timers both use it, so one removeMessages
     * call in onDestroy cancels both.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 666) {
                // A screen already closing, for example through the back button, is not finished a
                // second time.
                if (!isFinishing()) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        ButterKnife.bind(this);

        if (SettingsStore.isCompactMode()) {
            successIcon.setVisibility(View.GONE);
        }

        promotionCoupons = new ArrayList<>();
        // With no distribution entries no request goes out, the coupon list is never filled, and
        // only the 30 s timer closes the screen.
        if (ListUtil.isNotEmpty(RamStatic.distributeInfos)) {

            TotalCoupon = RamStatic.distributeInfos.size();

            for (AllianceDistributeInfo distributeInfo : RamStatic.distributeInfos) {
                String url = distributeInfo.getLoadCouponDetailUrl();
                // Each body is a fresh copy of the shared default parameters, and the auth value
                // signs that body's JSON with the logged-in account's password.
                HashMap<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
                String json = JsonUtil.getInstance().toJson(params);
                String auth = Encryptor.sign(json, RamStatic.loginAccount.getPassword());
                // Type 1 tags the reply so that success and error can tell coupon-list loads
                // apart.
                ApiClient.post(url, this, params, null, Integer.valueOf(1), auth, this);
            }
        }
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Fallback close, so the screen ends even if the user never taps back or claims anything.
        handler.sendEmptyMessageDelayed(666, 30000);
    }

    @Override
    protected boolean shouldInit() {
        // Plays the payment-success sound, then returns whatever the base class decides.
        SoundPlayer.playShortMedia(HysPaySuccessActivity.this, "audio/elc_pay_success.mp3");
        return super.shouldInit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyImmersiveMode();
    }

    @Override
    public void success(ApiRespondData respondData) {

        // Only type 1 replies are handled; any other type is ignored.
        switch (respondData.getRequestType()) {
            case 1:
                // Counted before parsing, so a reply without usable data still counts toward
                // TotalCoupon. Example: with two entries, the list is shown when the second reply
                // arrives, whether each one succeeded or failed.
                successCoupon++;
                List<AlliancePromotionCoupon> coupons = JsonParser.parseList(respondData.getRaw(), "data", AlliancePromotionCoupon.class);
                if (coupons != null) {
                    promotionCoupons.addAll(coupons);
                }

                // If every reply was empty, nothing is scheduled on this path, so the 30 s timer
                // closes the screen.
                if (successCoupon >= TotalCoupon) {
                    if (promotionCoupons != null && promotionCoupons.size() > 0) {
                        showCoupons(promotionCoupons);
                        hintTv.setVisibility(View.VISIBLE);
                    }
                }
                break;
        }
    }

    @Override
    public void error(ApiRespondData errorRespond) {
        Logger.error("error..." + errorRespond);
        switch (errorRespond.getRequestType()) {
            case 1:
                successCoupon++;
                // Uses the same completion count as success; when no coupon arrived from any
                // request, the screen closes after 5 s instead of 30 s.
                if (successCoupon >= TotalCoupon) {
                    if (promotionCoupons.size() > 0) {
                        showCoupons(promotionCoupons);
                        hintTv.setVisibility(View.VISIBLE);
                    } else {
                        scheduleFinish();
                    }
                }
                break;
        }
    }

    private void showCoupons(final List<AlliancePromotionCoupon> promotionCouponList) {

        // Clears earlier items so that a repeated call does not duplicate them.
        llContent.removeAllViews();
        for (int i = 0; i < promotionCouponList.size(); i++) {

            // Only list positions 0 to 2 are considered, and a skipped coupon among them is not
            // replaced by a later one. Example: of five coupons with the second disabled, only
            // positions 0 and 2 appear.
            if (i > 2) {
                return;
            }

            final AlliancePromotionCoupon coupon = promotionCouponList.get(i);
            // Remaining stock is the quantity minus those already created; quantity 10 with 10
            // created gives 0, so the coupon is hidden, as is any coupon whose enable flag is not
            // "1".
            int availableCount = coupon.getCommissionQuantity().intValue() - coupon.getCommissionCreatedQuantity().intValue();
            if (coupon.getEnable().equalsIgnoreCase("1") && availableCount > 0) {

                View itemView = LayoutInflater.from(HysPaySuccessActivity.this).inflate(R.layout.hys_coupon_item, null);
                RelativeLayout backgroundRl = itemView.findViewById(R.id.bg_rl);
                TextView nameTv = itemView.findViewById(R.id.name_tv);
                TextView timeTv = itemView.findViewById(R.id.avaliable_time_tv);
                TextView addressTv = itemView.findViewById(R.id.address_tv);
                TextView companyTv = itemView.findViewById(R.id.company_tv);
                NetworkImageView couponIv = itemView.findViewById(R.id.iv);
                AvatarView logo = itemView.findViewById(R.id.logo_img);
                Button getCoupon = itemView.findViewById(R.id.receive_btn);
                couponIv.setImageUrl(coupon.getDefaultImagePath(), RequestQueue.getImageLoader());
                logo.setImageUrl(coupon.getCompanyLogo(), RequestQueue.getImageLoader());


                // Colour follows list position rather than shown order: red for 0, yellow for 1,
                // green for 2.
                switch (i) {
                    case 0:
                    default:
                        backgroundRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_red));
                        break;
                    case 1:
                        backgroundRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_yellow));
                        break;
                    case 2:
                        backgroundRl.setBackgroundDrawable(getResources().getDrawable(R.drawable.coupon_board_green));
                        break;
                }

                final String startDate = coupon.getStartDate();
                final String endDate = coupon.getEndDate();
                // Both ends are reformatted by formatDate and joined with a hyphen, both for the
                // screen and for the printed coupon.
                final String strStartTime = formatDate(startDate);
                final String strEndTime = formatDate(endDate);

                String dateRange = strStartTime + "-" + strEndTime;
                nameTv.setText(coupon.getName());
                addressTv.setText(coupon.getAddress());
                companyTv.setText(coupon.getCompany());
                timeTv.setText(dateRange);

                //优惠券的立即领取按钮
                getCoupon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Returns at once while another claim is running; otherwise it takes the
                        // flag before sending.
                        if (isGeting) {
                            return;
                        } else {
                            isGeting = true;
                        }


                        // Neither callback enables the tapped button again, so that coupon cannot
                        // be claimed a second time from this screen.
                        getCoupon.setEnabled(false);
                        getCoupon.setAlpha(0.5f);

                        String url = coupon.getGenerateCodeUrl();
                        HashMap<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
                        // Requests one code for this coupon, identified by its commissionUid.
                        params.put("commissionUid", coupon.getCommissionUid());
                        params.put("codeNum", Integer.valueOf(1));
                        String json = JsonUtil.getInstance().toJson(params);

                        String auth = Encryptor.sign(json, RamStatic.loginAccount.getPassword());
                        // Type 2 with its own callback, so this reply never reaches the activity's
                        // success or error.
                        ApiClient.post(url, HysPaySuccessActivity.this, params, null, Integer.valueOf(2), auth, new ApiCallback() {
                            @Override
                            public void success(ApiRespondData respondData) {
                                AlliancePromotionCode promotionCode = JsonParser.parseObject(respondData.getRaw(), "data", AlliancePromotionCode.class);
                                // A reply without a parsable code prints nothing, but the flag is
                                // still cleared below.
                                if (promotionCode != null) {
                                    //收到优惠券码，将打印任务加入打印队列
                                    PromotionCouponTemplate promotionCouponTemplate = new PromotionCouponTemplate(promotionCode, coupon, strStartTime + "-" + strEndTime);
                                    PrintService.getInstance().addPrintJob(promotionCouponTemplate);
                                    // Measured on the whole fetched list, not on the shown items:
                                    // with one coupon, a claim closes the screen after 5 s; with
                                    // more, the screen stays open for further claims until the 30
                                    // s timer.
                                    if (promotionCouponList.size() < 2) {
                                        scheduleFinish();
                                    }
                                }

                                isGeting = false;
                            }

                            @Override
                            public void error(ApiRespondData errorRespond) {
                                // Shows the server's error text through sendMessage only when
                                // there is one.
                                if (errorRespond.getAllErrorMessage() != null) {
                                    sendMessage(errorRespond.getAllErrorMessage());
                                }
                                isGeting = false;

                            }
                        });
                    }
                });


                llContent.addView(itemView);
            }
        }
    }

    public String formatDate(String oldTime) {
        // A missing date shows as empty, and one in another format is shown as it came.
        if (oldTime == null) {
            return "";
        }
        // Parses the full date-time pattern and re-emits only year.month.day, so the time of day
        // is dropped.
        SimpleDateFormat oldSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date newTime = null;
        try {
            newTime = oldSdf.parse(oldTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (newTime == null) {
            return oldTime;
        }
        long time = newTime.getTime();
        SimpleDateFormat newSdf = new SimpleDateFormat("yyyy.MM.dd");
        return newSdf.format(new Date(time));
    }

    private void scheduleFinish() {
        // Shares message 666 with the 30 s timer, so whichever fires first closes the screen;
        // extra messages are absorbed by the isFinishing check.
        handler.sendEmptyMessageDelayed(666, 5000);
    }


    @Override
    protected void onDestroy() {
        // Close timers and pending requests are dropped only when the screen is destroyed.
        handler.removeMessages(666);
        // Asks ApiClient to cancel requests tied to this activity before the base class tears the
        // screen down.
        ApiClient.cancelRequests(this);
        super.onDestroy();
    }
}
