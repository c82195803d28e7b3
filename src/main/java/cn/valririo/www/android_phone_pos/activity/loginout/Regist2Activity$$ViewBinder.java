/*
 * Connects Regist2Activity's view fields and click handling to the views of its inflated layout.
 * bind looks up each id in the source through the Finder, casts the view to the field's declared
 * type and stores it on the target. The five clickable views (industry row, city row, OK text,
 * finish button and close button) all call the one target.onClick, which tells them apart by view
 * id. unbind clears the stored fields, so the activity can use them only between bind and unbind.
 */
package cn.valririo.www.android_phone_pos.activity.loginout;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class Regist2Activity$$ViewBinder<T extends Regist2Activity> implements ButterKnife.ViewBinder<T> {
    /**
     * findRequiredView throws when the layout lacks an id instead of returning null, and the
     * quoted description names the field or method in that error. castView then checks the view
     * against the field's type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.storeNameEt = finder.castView(finder.findRequiredView(source, R.id.store_name_et, "field 'storeNameEt'"), R.id.store_name_et, "field 'storeNameEt'");
        target.emailEt = finder.castView(finder.findRequiredView(source, R.id.email_et, "field 'emailEt'"), R.id.email_et, "field 'emailEt'");
        target.industryTv = finder.castView(finder.findRequiredView(source, R.id.industry_tv, "field 'industryTv'"), R.id.industry_tv, "field 'industryTv'");
        // The row is looked up once, and that same view is both stored in the field and given the
        // listener, so the field and the listener always refer to one instance.
        View view = finder.findRequiredView(source, R.id.industry_ll, "field 'industryLl' and method 'onClick'");
        target.industryLl = finder.castView(view, R.id.industry_ll, "field 'industryLl'");
        // The debouncing listener drops a second click that arrives while an earlier one is still
        // being handled, so a quick double tap on the row reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.cityTv = finder.castView(finder.findRequiredView(source, R.id.city_tv, "field 'cityTv'"), R.id.city_tv, "field 'cityTv'");
        view = finder.findRequiredView(source, R.id.city_ll, "field 'cityLl' and method 'onClick'");
        target.cityLl = finder.castView(view, R.id.city_ll, "field 'cityLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.addressEt = finder.castView(finder.findRequiredView(source, R.id.address_et, "field 'addressEt'"), R.id.address_et, "field 'addressEt'");
        view = finder.findRequiredView(source, R.id.ok_tv, "field 'okTv' and method 'onClick'");
        target.okTv = finder.castView(view, R.id.ok_tv, "field 'okTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.detailLl = finder.castView(finder.findRequiredView(source, R.id.detail_ll, "field 'detailLl'"), R.id.detail_ll, "field 'detailLl'");
        target.selectorTitleTv = finder.castView(finder.findRequiredView(source, R.id.selector_title_tv, "field 'selectorTitleTv'"), R.id.selector_title_tv, "field 'selectorTitleTv'");
        view = finder.findRequiredView(source, R.id.finish_btn, "field 'finishBtn' and method 'onClick'");
        target.finishBtn = finder.castView(view, R.id.finish_btn, "field 'finishBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.level1Ls = finder.castView(finder.findRequiredView(source, R.id.level_1_ls, "field 'level1Ls'"), R.id.level_1_ls, "field 'level1Ls'");
        // No cast is needed here because dv1 is declared as a plain View.
        target.dv1 = finder.findRequiredView(source, R.id.dv1, "field 'dv1'");
        target.level2Ls = finder.castView(finder.findRequiredView(source, R.id.level_2_ls, "field 'level2Ls'"), R.id.level_2_ls, "field 'level2Ls'");
        target.dv2 = finder.findRequiredView(source, R.id.dv2, "field 'dv2'");
        target.level3Ls = finder.castView(finder.findRequiredView(source, R.id.level_3_ls, "field 'level3Ls'"), R.id.level_3_ls, "field 'level3Ls'");
        target.selectorLl = finder.castView(finder.findRequiredView(source, R.id.selector_ll, "field 'selectorLl'"), R.id.selector_ll, "field 'selectorLl'");
        ((View)finder.findRequiredView(source, R.id.close_ib, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            // close_ib is not kept in any field, so the listener attached just above is its only
            // binding and unbind has nothing to clear for it.
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Only the fields are nulled here. The click listeners stay attached to their views.
     */
    @Override
    public void unbind(T target) {
        target.storeNameEt = null;
        target.emailEt = null;
        target.industryTv = null;
        target.industryLl = null;
        target.cityTv = null;
        target.cityLl = null;
        target.addressEt = null;
        target.okTv = null;
        target.detailLl = null;
        target.selectorTitleTv = null;
        target.finishBtn = null;
        target.level1Ls = null;
        target.dv1 = null;
        target.level2Ls = null;
        target.dv2 = null;
        target.level3Ls = null;
        target.selectorLl = null;
    }
}
