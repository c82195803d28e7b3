/*
 * Connects the welcome fragment's hint title, divider view, bottom button and two layouts to its
 * fields through ButterKnife. Clicks on the bottom button go through a debounced listener to
 * onViewClicked. unbind nulls all five fields, so the fragment drops its references to the
 * torn-down views.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class GroupCheckWelcomeFragment$$ViewBinder<T extends GroupCheckWelcomeFragment> implements ButterKnife.ViewBinder<T> {
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        target.hintTitleTv = finder.castView(finder.findRequiredView(source, R.id.hint_title_tv, "field 'hintTitleTv'"), R.id.hint_title_tv, "field 'hintTitleTv'");
        // checkBottomDv needs no castView because its field is a plain View.
        target.checkBottomDv = finder.findRequiredView(source, R.id.check_bottom_dv, "field 'checkBottomDv'");
        View view = finder.findRequiredView(source, R.id.bottom_btn, "field 'bottomBtn' and method 'onViewClicked'");
        target.bottomBtn = finder.castView(view, R.id.bottom_btn, "field 'bottomBtn'");
        // The debounced listener ignores repeat taps until the current click has been handled, so
        // a quick double tap calls onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked();
            }
        });
        target.checkBottomLl = finder.castView(finder.findRequiredView(source, R.id.check_bottom_ll, "field 'checkBottomLl'"), R.id.check_bottom_ll, "field 'checkBottomLl'");
        target.checkLl = finder.castView(finder.findRequiredView(source, R.id.check_ll, "field 'checkLl'"), R.id.check_ll, "field 'checkLl'");
    }

    public void unbind(T target) {
        target.hintTitleTv = null;
        target.checkBottomDv = null;
        target.bottomBtn = null;
        target.checkBottomLl = null;
        target.checkLl = null;
    }
}
