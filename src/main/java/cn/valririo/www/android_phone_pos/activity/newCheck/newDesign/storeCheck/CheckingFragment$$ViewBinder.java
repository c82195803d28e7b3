/*
 * Binds the views of a CheckingFragment layout to the fragment's fields and clears them again.
 * bind looks up each required id in the given source, casts the view to the field's type and
 * assigns it. For the two buttons it also attaches a click listener that forwards to the
 * fragment's onViewClicked. unbind sets the same ten fields back to null, so the fragment holds no
 * views once it is unbound.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.storeCheck;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.view.StaticListView;

public class CheckingFragment$$ViewBinder<T extends CheckingFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an error naming the quoted field if the id is absent from
        // the layout, so every id used here must exist in the inflated view.
        target.infoTv = finder.castView(finder.findRequiredView(source, R.id.info_tv, "field 'infoTv'"), R.id.info_tv, "field 'infoTv'");
        target.statusTv = finder.castView(finder.findRequiredView(source, R.id.status_tv, "field 'statusTv'"), R.id.status_tv, "field 'statusTv'");
        // One lookup feeds both the field and the click listener, which is why the description
        // names both the field and the method.
        View view = finder.findRequiredView(source, R.id.continue_check_btn, "field 'continueCheckBtn' and method 'onViewClicked'");
        target.continueCheckBtn = finder.castView(view, R.id.continue_check_btn, "field 'continueCheckBtn'");
        // A debouncing listener drops a second click that arrives before the first has been
        // handled, so a double tap runs onViewClicked only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.hintTv = finder.castView(finder.findRequiredView(source, R.id.hint_tv, "field 'hintTv'"), R.id.hint_tv, "field 'hintTv'");
        target.othersCheckTv = finder.castView(finder.findRequiredView(source, R.id.others_check_tv, "field 'othersCheckTv'"), R.id.others_check_tv, "field 'othersCheckTv'");
        target.progressSlv = finder.castView(finder.findRequiredView(source, R.id.progress_slv, "field 'progressSlv'"), R.id.progress_slv, "field 'progressSlv'");
        // No cast is needed here because the field is declared as a plain View.
        target.checkBottomDv = finder.findRequiredView(source, R.id.check_bottom_dv, "field 'checkBottomDv'");
        view = finder.findRequiredView(source, R.id.check_next_btn, "field 'checkNextBtn' and method 'onViewClicked'");
        target.checkNextBtn = finder.castView(view, R.id.check_next_btn, "field 'checkNextBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        target.checkBottomLl = finder.castView(finder.findRequiredView(source, R.id.check_bottom_ll, "field 'checkBottomLl'"), R.id.check_bottom_ll, "field 'checkBottomLl'");
        target.checkLl = finder.castView(finder.findRequiredView(source, R.id.check_ll, "field 'checkLl'"), R.id.check_ll, "field 'checkLl'");
    }

    /**
     * Only the fields are cleared; the listeners set in bind stay on their views.
     */
    public void unbind(T target) {
        target.infoTv = null;
        target.statusTv = null;
        target.continueCheckBtn = null;
        target.hintTv = null;
        target.othersCheckTv = null;
        target.progressSlv = null;
        target.checkBottomDv = null;
        target.checkNextBtn = null;
        target.checkBottomLl = null;
        target.checkLl = null;
    }
}
