/*
 * Binds the four views of HangGetActivity onto its fields and routes clicks on the clear icon to
 * its onClick; unbind nulls the same fields so the activity no longer holds the views.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class HangGetActivity$$ViewBinder<T extends HangGetActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.keywordEt = finder.castView(finder.findRequiredView(source, R.id.keyword_et, "field 'keywordEt'"), R.id.keyword_et, "field 'keywordEt'");
        View view;
        // findRequiredView fails with this description string when the id is absent from the
        // layout, so every id here must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.clear_iv, "field 'clearIv' and method 'onClick'");
        target.clearIv = finder.castView(view, R.id.clear_iv, "field 'clearIv'");
        // The debouncing listener drops clicks that arrive in quick succession, so a double tap
        // runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onClick(clickedView);
            }
        });
        target.markNoGv = finder.castView(finder.findRequiredView(source, R.id.mark_no_gv, "field 'markNoGv'"), R.id.mark_no_gv, "field 'markNoGv'");
        target.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
    }

    @Override 
    public void unbind(T target) {
        target.keywordEt = null;
        target.clearIv = null;
        target.markNoGv = null;
        target.keyboardFl = null;
    }
}
