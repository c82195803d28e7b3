/*
 * Wires an activity's view fields to the views in its layout. bind looks up each required view by
 * id through the finder, casts it to the field's type and assigns it, and gives the test button a
 * click listener that calls the target's onClick. unbind sets the same six fields back to null, so
 * the activity holds no views after unbinding.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class KitchenIpInputActivity$$ViewBinder<T extends KitchenIpInputActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.ipEt = finder.castView(
                finder.findRequiredView(source, R.id.ip_et, "field 'ipEt'"),
                R.id.ip_et, "field 'ipEt'"
        );

        // The test button view is looked up once and used for both the field and the listener, so
        // its description names both the field and the method.
        View view = finder.findRequiredView(source, R.id.test_btn, "field 'testBtn' and method 'onClick'");
        target.testBtn = finder.castView(view, R.id.test_btn, "field 'testBtn'");
        // The debouncing listener drops clicks that arrive in quick succession before it forwards
        // one to the target's onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick();
            }
        });

        target.useDspCb = finder.castView(
                finder.findRequiredView(source, R.id.use_dsp_cb, "field 'useDspCb'"),
                R.id.use_dsp_cb, "field 'useDspCb'"
        );

        target.leftIv = finder.castView(
                finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"),
                R.id.left_iv, "field 'leftIv'"
        );

        target.titleTv = finder.castView(
                finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"),
                R.id.title_tv, "field 'titleTv'"
        );

        target.rightIv = finder.castView(
                finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"),
                R.id.right_iv, "field 'rightIv'"
        );
    }

    @Override
    public void unbind(T target) {
        target.ipEt = null;
        target.testBtn = null;
        target.useDspCb = null;
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
    }
}
