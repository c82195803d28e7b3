/*
 * Redeems a group-buy code against the server and shows the outcome on the coupon verification
 * layout. onCreate wires the close actions, registers on the event bus and starts verifyCode with
 * the code from the intent. verifyCode switches the screen to its loading state, queues an
 * ApiRequest and records the request's tag. onHttpRespond is called through the bus, acts only on
 * responses whose tag was recorded, and switches the screen to success or failure.
 */
package cn.valririo.www.android_phone_pos.verification;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import java.util.HashMap;
import java.util.Map;

/**
 * Redeems the group-buy code passed in the "code" extra and shows success or failure with a sound
 * and an icon, on the same screen layout as the coupon verification.
 */
public class TuanGouVerificationActivity extends BaseSlideActivity {

    private ImageView checkState;
    private ProgressBar hexiaoPb;
    private TextView loadingTv;
    private View backBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class flags a restored instance, no layout, listener or request is set up
        // here.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_coupon_hexiao);
        ((TextView) findViewById(R.id.title_tv)).setText(getString(R.string.verification_tuangou));
        checkState = findViewById(R.id.check_state);
        hexiaoPb = findViewById(R.id.hexiao_pb);
        loadingTv = findViewById(R.id.loading_tv);
        backBtn = findViewById(R.id.back_btn);
        // The back button and the left icon both finish the screen. verifyCode hides the back
        // button while the request runs, but the left icon stays clickable throughout.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backBtn.setOnClickListener(closeListener);
        findViewById(R.id.left_iv).setOnClickListener(closeListener);
        // Registered before the request is queued, so the response event can reach onHttpRespond.
        registerBus();
        verifyCode(getIntent().getStringExtra("code"));
    }

    private void verifyCode(String code) {
        // The loading state hides the icon and the back button and shows the progress bar;
        // onHttpRespond reverses each of these.
        checkState.setVisibility(View.GONE);
        loadingTv.setText(getString(R.string.verification_goin));
        backBtn.setVisibility(View.GONE);
        hexiaoPb.setVisibility(View.VISIBLE);
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/groupPurchase/verifyCode");
        // Copied into a new map so the code entry is not added to the shared default parameters.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("code", code);
        // The activity's own tag plus a fixed suffix, so this request's response can be told apart
        // from responses to other requests.
        String tag = this.tag + "verify_tuangou";
        ApiRequest request = new ApiRequest(url, params, null, tag);
        request.setRetryPolicy(ApiRequest.defaultRetryPolicy());
        RequestQueue.getRequestQueue().add(request);
        // Without this, onHttpRespond would ignore the response for this request.
        addHandlerTag(tag);
    }

    @Subscribe
    public void onHttpRespond(final ApiRespondData data) {
        String respondTag = data.getTag();
        Logger.debug("respondTag = " + respondTag + ", isSuccess = " + data.isSuccess());
        // The bus delivers every ApiRespondData; this screen leaves alone any whose tag it did not
        // record.
        if (!handlerTags.contains(respondTag)) {
            return;
        }
        // Leaves the loading state whatever the outcome.
        backBtn.setVisibility(View.VISIBLE);
        hexiaoPb.setVisibility(View.GONE);
        checkState.setVisibility(View.VISIBLE);
        if (data.isSuccess()) {
            SoundPlayer.playShortMedia(this, "audio/verification_success.mp3");
            checkState.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_success));
            loadingTv.setText(R.string.verification_success);
        } else {
            SoundPlayer.playShortMedia(this, "audio/verification_error.mp3");
            String errorMsg = data.getAllErrorMessage();
            // A null or empty server message falls back to the generic check error text.
            if (!StringUtils.isNotEmpty(errorMsg)) {
                errorMsg = getString(R.string.coupon_check_error);
            }
            checkState.setBackgroundDrawable(getResources().getDrawable(R.drawable.check_fail));
            loadingTv.setText(errorMsg);
        }
    }
}
