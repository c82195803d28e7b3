/*
 * Sends a scanned code, taken from the intent extra "code", to the auth/promotioncouponcode/use/
 * endpoint and shows progress followed by a success or failure state. onCreate binds the views and
 * registers on the event bus before sending the request. The result arrives as an ApiRespondData
 * event and is handled only when its tag is one that checkCoupon added to handlerTags. The back
 * button and the left title icon close the screen.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.log.Logger;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.util.SoundPlayer;
import cn.valririo.www.util.StringUtils;

import com.squareup.otto.Subscribe;

import deadline.statebutton.StateButton;

import java.util.HashMap;
import java.util.Map;

public class CouponVerificationActivity extends BaseSlideActivity {

    private String qrCode;

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.title_bar)
    LinearLayout titleBar;
    @Bind(R.id.check_state)
    ImageView checkState;
    @Bind(R.id.hexiao_pb)
    ProgressBar hexiaoPb;
    @Bind(R.id.loading_tv)
    TextView loadingTv;
    @Bind(R.id.back_btn)
    StateButton backBtn;
    @Bind(R.id.hexiao_ll)
    LinearLayout hexiaoLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports a restored instance, the layout, binding, bus registration
        // and request are all skipped.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_coupon_hexiao);
        ButterKnife.bind(this);
        // Registration comes before the request is sent, so this instance is subscribed when the
        // response event is posted.
        registerBus();
        qrCode = getIntent().getStringExtra("code");
        checkCoupon(qrCode);
    }

    /**
     * Puts the screen into its loading state: result icon and back button hidden, progress shown,
     * and the checking text displayed.
     */
    private void checkCoupon(String qrCode) {
        checkState.setVisibility(View.GONE);
        loadingTv.setText(getString(R.string.coupon_checking));
        backBtn.setVisibility(View.GONE);
        hexiaoPb.setVisibility(View.VISIBLE);
        String url = HttpConfig.buildUrl("auth/promotioncouponcode/use/");
        // The default parameters are copied into a new map, so the entries added here do not
        // change the shared HttpConfig.defaultParams.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("code", qrCode);
        params.put("customerUid", 0);
        params.put("ticketUid", 0);
        // The tag is this activity's own tag plus "use_coupon", and registering it with
        // addHandlerTag is what lets onHttpRespond accept the reply.
        String tag = this.tag + "use_coupon";
        ApiRequest request = new ApiRequest(url, params, null, tag);
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(tag);
    }

    @Subscribe
    public void onHttpRespond(final ApiRespondData data) {
        String respondTag = data.getTag();
        backBtn.setVisibility(View.VISIBLE);
        Logger.debug("respondTag = " + respondTag + ", isSuccess = " + data.isSuccess());
        if (handlerTags.contains(respondTag)) {

            if (data.isSuccess()) {
                SoundPlayer.playShortMedia(this, "audio/verification_success.mp3");
                checkState.setVisibility(View.VISIBLE);
                checkState.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_success));
                hexiaoPb.setVisibility(View.GONE);
                loadingTv.setText(R.string.coupon_check_success);

            } else {
                String errorMsg = data.getAllErrorMessage();
                // A null or empty server message falls back to the generic coupon_check_error
                // text.
                if (!StringUtils.isNotEmpty(errorMsg)) {
                    errorMsg = getString(R.string.coupon_check_error);
                }
                checkState.setVisibility(View.VISIBLE);
                checkState.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_fail));
                hexiaoPb.setVisibility(View.GONE);
                loadingTv.setText(errorMsg);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Views are released before the base class finishes its own teardown.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @OnClick({R.id.back_btn, R.id.left_iv})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back_btn:
            case R.id.left_iv:
                finish();
                break;
            default:
                break;
        }
    }
}
