/*
 * Binds the welcome screen's two views for ButterKnife. bind looks up each required view by id,
 * casts it into the target's field, and routes clicks on the logo through a debouncing listener to
 * target.onClick. unbind nulls both fields so the target no longer holds the views.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

import com.android.volley.toolbox.NetworkImageView;

public class WelcomeActivity$$ViewBinder<T extends WelcomeActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.logo_iv, "field 'logoIv' and method 'onClick'");
        target.logoIv = finder.castView(view, R.id.logo_iv, "field 'logoIv'");
        // DebouncingOnClickListener drops a click that comes too soon after the previous one.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.logo_default = finder.castView(finder.findRequiredView(source, R.id.logo_default, "field 'logo_default'"), R.id.logo_default, "field 'logo_default'");
    }

    @Override
    public void unbind(T target) {
        target.logoIv = null;
        target.logo_default = null;
    }
}
