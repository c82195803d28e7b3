/*
 * Ties every view field of an AboutActivity to the view with the matching id in the layout, and
 * sends clicks on six row containers to the activity's single onClick method. bind looks up each
 * view through the ButterKnife Finder, which throws with the given description if a required id is
 * missing. It then casts the view to the field's type and stores it on the target. unbind sets the
 * same fields back to null. bind has to run after the activity's content view is set, because
 * every lookup goes through the source passed in.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * T is bounded by AboutActivity so the binder can write the activity's package-private fields
 * directly and call its onClick.
 */
public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The quoted description is used only in the error message for a missing id. castView then
        // casts to the field's declared type, so a layout view of another type fails here rather
        // than later.
        target.leftIv = finder.castView(finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.rightIv = finder.castView(finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
        target.logoIv = finder.castView(finder.findRequiredView(source, R.id.logo_iv, "field 'logoIv'"), R.id.logo_iv, "field 'logoIv'");
        target.appNameTv = finder.castView(finder.findRequiredView(source, R.id.app_name_tv, "field 'appNameTv'"), R.id.app_name_tv, "field 'appNameTv'");
        target.versionTv = finder.castView(finder.findRequiredView(source, R.id.version_tv, "field 'versionTv'"), R.id.version_tv, "field 'versionTv'");
        target.websiteTv = finder.castView(finder.findRequiredView(source, R.id.website_tv, "field 'websiteTv'"), R.id.website_tv, "field 'websiteTv'");
        // One local is reused for each clickable row, because the found view is both stored in a
        // field and given a listener.
        View view;
        view = finder.findRequiredView(source, R.id.website_ll, "field 'websiteLl' and method 'onClick'");
        target.websiteLl = finder.castView(view, R.id.website_ll, "field 'websiteLl'");
        // DebouncingOnClickListener ignores clicks that arrive before the first one has been
        // handled on the main thread, so a quick double tap runs the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                // All six rows call the same method, which tells them apart by the clicked view's
                // id.
                target.onClick(v);
            }
        });
        target.helpTv = finder.castView(finder.findRequiredView(source, R.id.help_tv, "field 'helpTv'"), R.id.help_tv, "field 'helpTv'");
        view = finder.findRequiredView(source, R.id.help_ll, "field 'helpLl' and method 'onClick'");
        target.helpLl = finder.castView(view, R.id.help_ll, "field 'helpLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.protocolTv = finder.castView(finder.findRequiredView(source, R.id.protocol_tv, "field 'protocolTv'"), R.id.protocol_tv, "field 'protocolTv'");
        view = finder.findRequiredView(source, R.id.protocol_ll, "field 'protocolLl' and method 'onClick'");
        target.protocolLl = finder.castView(view, R.id.protocol_ll, "field 'protocolLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.telTv = finder.castView(finder.findRequiredView(source, R.id.tel_tv, "field 'telTv'"), R.id.tel_tv, "field 'telTv'");
        view = finder.findRequiredView(source, R.id.tel_ll, "field 'telLl' and method 'onClick'");
        target.telLl = finder.castView(view, R.id.tel_ll, "field 'telLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.qqTv = finder.castView(finder.findRequiredView(source, R.id.qq_tv, "field 'qqTv'"), R.id.qq_tv, "field 'qqTv'");
        view = finder.findRequiredView(source, R.id.qq_ll, "field 'qqLl' and method 'onClick'");
        target.qqLl = finder.castView(view, R.id.qq_ll, "field 'qqLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // qq_dv is not cast, because the field is declared as a plain View.
        target.qq_dv = finder.findRequiredView(source, R.id.qq_dv, "field 'qq_dv'");
        target.detailLl = finder.castView(finder.findRequiredView(source, R.id.detail_ll, "field 'detailLl'"), R.id.detail_ll, "field 'detailLl'");
        target.companyIv = finder.castView(finder.findRequiredView(source, R.id.company_iv, "field 'companyIv'"), R.id.company_iv, "field 'companyIv'");
        target.aboutLl = finder.castView(finder.findRequiredView(source, R.id.about_ll, "field 'aboutLl'"), R.id.about_ll, "field 'aboutLl'");
        target.reddotIv = finder.castView(finder.findRequiredView(source, R.id.reddot_iv, "field 'reddotIv'"), R.id.reddot_iv, "field 'reddotIv'");
        target.versionNumTv = finder.castView(finder.findRequiredView(source, R.id.version_num_tv, "field 'versionNumTv'"), R.id.version_num_tv, "field 'versionNumTv'");
        // This row's id must also appear as a case in onClick; otherwise the click reaches the
        // default branch and does nothing.
        view = finder.findRequiredView(source, R.id.version_ll, "field 'versionLl' and method 'onClick'");
        target.versionLl = finder.castView(view, R.id.version_ll, "field 'versionLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Clears every field that bind set, in the same order. After this, code that reads a view
     * field must check for null, as the version callback does with reddotIv.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.logoIv = null;
        target.appNameTv = null;
        target.versionTv = null;
        target.websiteTv = null;
        target.websiteLl = null;
        target.helpTv = null;
        target.helpLl = null;
        target.protocolTv = null;
        target.protocolLl = null;
        target.telTv = null;
        target.telLl = null;
        target.qqTv = null;
        target.qqLl = null;
        target.qq_dv = null;
        target.detailLl = null;
        target.companyIv = null;
        target.aboutLl = null;
        target.reddotIv = null;
        target.versionNumTv = null;
        target.versionLl = null;
    }
}
