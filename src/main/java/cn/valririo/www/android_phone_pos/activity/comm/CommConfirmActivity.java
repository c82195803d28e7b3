/*
 * Shared confirmation screen that shows the "title" and "msg" extras. Only a tap on the commit
 * view returns RESULT_OK with the "position" extra echoed back, so the caller can match the answer
 * to its request. The close button and the back key just finish, leaving the activity's default
 * canceled result. Views are looked up once through findCachedView and then kept in a map.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;

import java.util.HashMap;

/**
 * 公用的确认弹窗activity的
 */

public final class CommConfirmActivity extends BaseSlideActivity implements View.OnClickListener {

    /**
     * Companion has no members beyond constructors; this single static instance is built with a
     * null marker.
     */
    public static final CommConfirmActivity.Companion Companion = new Companion(null);
    /**
     * Stays -1 when the caller sends no "position" extra; onClick returns it unchanged on commit.
     */
    private int position = -1;
    private HashMap viewCache;


    @Override
    public void onClick(View v) {
        // A null view leaves viewId null, so neither branch runs and the click is ignored.
        Integer viewId;
        if (v != null) {
            viewId = Integer.valueOf(v.getId());
        } else {
            viewId = null;
        }
        if (viewId != null && viewId.intValue() == R.id.close_ib) {
            finish();
        } else if (viewId != null && viewId.intValue() == R.id.commit_tv) {
            Intent intent = new Intent();
            intent.putExtra("position", position);
            setResult(RESULT_OK, intent);
            this.finish();
        }
    }

    @TargetApi(16)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_confirm);
        String title = getIntent().getStringExtra("title");
        String msg = getIntent().getStringExtra("msg");
        // Kept in the field because onClick builds the result later.
        position = getIntent().getIntExtra("position", -1);
        TextView titleTv = (TextView) findCachedView(R.id.title_tv);
        // Throws if title_tv is missing from the layout, before setText is reached.
        Intrinsics.checkExpressionValueIsNotNull(titleTv, "title_tv");
        titleTv.setText(title);
        TextView msgTv = (TextView) findCachedView(R.id.msg_tv);
        Intrinsics.checkExpressionValueIsNotNull(msgTv, "msg_tv");
        msgTv.setText(msg);
        findCachedView(R.id.close_ib).setOnClickListener(this);
        findCachedView(R.id.commit_tv).setOnClickListener(this);
        // Setting even a null listener marks these views clickable, so taps on them are consumed
        // and do nothing.
        findCachedView(R.id.msg_tv).setOnClickListener(null);
        findCachedView(R.id.bottom_rl).setOnClickListener(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A null event throws here, before the back-key check.
        Intrinsics.checkParameterIsNotNull(event, "event");
        // Returning true for every key means no key press falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        return true;
    }

    public CommConfirmActivity() {
    }

    /**
     * Caches by id; a missing id stores null, so that id is searched again on every later call.
     */
    public View findCachedView(int id) {
        if (viewCache == null)
            viewCache = new HashMap();
        // The int id is autoboxed to Integer, matching the key used by put below.
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(final DefaultConstructorMarker marker) {
            this();
        }
    }
}
