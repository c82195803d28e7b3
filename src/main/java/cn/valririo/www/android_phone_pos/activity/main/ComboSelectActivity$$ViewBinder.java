/*
 * Connects ComboSelectActivity's annotated view fields to its layout, and releases them again.
 * bind finds each required view by id in source, casts it to the field's declared type and stores
 * it on target. The three tappable views (guider, remark and choose) also get a click listener,
 * and each of those listeners forwards to target.onClick. unbind sets all eighteen fields back to
 * null. The field and id pairs here must match the @Bind and @OnClick annotations in
 * ComboSelectActivity.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.view.NonScrollListView;
import cn.valririo.www.view.StaticExpandableListView;

import me.grantland.widget.AutofitTextView;

public class ComboSelectActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.main.ComboSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // Every lookup is required: if the layout lacks an id, binding fails with the quoted
        // description, so a layout change surfaces here instead of as a null field later.
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.current_symbol_tv, "field 'currentSymbolTv'");
        target.currentSymbolTv = finder.castView(view, R.id.current_symbol_tv, "field 'currentSymbolTv'");
        view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
        target.currentPriceTv = finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");
        view = finder.findRequiredView(source, R.id.original_symbol_tv, "field 'originalSymbolTv'");
        target.originalSymbolTv = finder.castView(view, R.id.original_symbol_tv, "field 'originalSymbolTv'");
        view = finder.findRequiredView(source, R.id.original_price_tv, "field 'originalPriceTv'");
        target.originalPriceTv = finder.castView(view, R.id.original_price_tv, "field 'originalPriceTv'");
        // delLineV is a plain View field, so it is stored without a castView call.
        view = finder.findRequiredView(source, R.id.del_line_v, "field 'delLineV'");
        target.delLineV = view;
        view = finder.findRequiredView(source, R.id.original_rl, "field 'originalRl'");
        target.originalRl = finder.castView(view, R.id.original_rl, "field 'originalRl'");
        view = finder.findRequiredView(source, R.id.current_ll, "field 'currentLl'");
        target.currentLl = finder.castView(view, R.id.current_ll, "field 'currentLl'");
        view = finder.findRequiredView(source, R.id.regular_nls, "field 'regularNls'");
        target.regularNls = finder.castView(view, R.id.regular_nls, "field 'regularNls'");
        view = finder.findRequiredView(source, R.id.option_product_elv, "field 'optionProductElv'");
        target.optionProductElv = finder.castView(view, R.id.option_product_elv, "field 'optionProductElv'");
        // The description names both the field and onClick because this single view feeds the
        // guiderTv field and the click handler.
        view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
        target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
        target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        // This listener drives the confirm flow in onClick, so debouncing here also keeps a double
        // tap from submitting the combo twice.
        view = finder.findRequiredView(source, R.id.choose_btn, "field 'chooseBtn' and method 'onClick'");
        target.chooseBtn = finder.castView(view, R.id.choose_btn, "field 'chooseBtn'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            android.view.View p0
                    ) {
                        target.onClick(p0);
                    }
                });
        view = finder.findRequiredView(source, R.id.guider_flag_iv, "field 'guiderFlagIv'");
        target.guiderFlagIv = finder.castView(view, R.id.guider_flag_iv, "field 'guiderFlagIv'");
        view = finder.findRequiredView(source, R.id.remark_flag_iv, "field 'remarkFlagIv'");
        target.remarkFlagIv = finder.castView(view, R.id.remark_flag_iv, "field 'remarkFlagIv'");
    }

    /**
     * Nulling the fields stops the activity from holding views once it is unbound; the list must
     * stay in step with the fields that bind sets.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.nameTv = null;
        target.currentSymbolTv = null;
        target.currentPriceTv = null;
        target.originalSymbolTv = null;
        target.originalPriceTv = null;
        target.delLineV = null;
        target.originalRl = null;
        target.currentLl = null;
        target.regularNls = null;
        target.optionProductElv = null;
        target.guiderTv = null;
        target.remarkTv = null;
        target.chooseBtn = null;
        target.guiderFlagIv = null;
        target.remarkFlagIv = null;
    }
}
