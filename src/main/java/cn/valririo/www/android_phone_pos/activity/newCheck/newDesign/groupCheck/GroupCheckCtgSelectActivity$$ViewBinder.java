package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

/**
 * Binds the activity's views. findRequiredView fails the bind if an id is absent from the inflated
 * layout.
 */
public class GroupCheckCtgSelectActivity$$ViewBinder<T extends GroupCheckCtgSelectActivity> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.leftIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = (AutofitTextView) finder.castView((View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.lv = (ListView) finder.castView((View) finder.findRequiredView(source, R.id.lv, "field 'lv'"), R.id.lv, "field 'lv'");
        target.infoTv = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'"), R.id.info_tv, "field 'infoTv'");
        View view = (View) finder.findRequiredView(source, R.id.create_btn, "field 'createBtn' and method 'onViewClicked'");
        target.createBtn = (TextView) finder.castView(view, R.id.create_btn, "field 'createBtn'");
        // The debouncing listener drops rapid repeat taps, so a double tap opens the confirm
        // screen only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
    }

    /**
     * Clears the view fields so the activity stops referencing the view tree after unbind.
     */
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.lv = null;
        target.infoTv = null;
        target.createBtn = null;
    }
}
