/*
 * Wires ProductDetailActivity's view fields and click handling to the inflated layout. bind looks
 * up each view by its resource id through the ButterKnife Finder, casts it to the field's declared
 * type and stores it on the target. Views that also take clicks get a DebouncingOnClickListener
 * that forwards to the target's single onClick(View), which tells them apart by id. unbind nulls
 * the stored fields, so it belongs after the activity stops touching its views. bind must run
 * after the content view is set, because every lookup is required.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * T is bounded by ProductDetailActivity, so the field assignments and onClick calls compile
 * against the package-private members declared there; the binder has to stay in the same package
 * as the activity.
 */
public class ProductDetailActivity$$ViewBinder<T extends ProductDetailActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Every lookup uses findRequiredView, so a layout lacking any of these ids makes binding fail
     * with an error carrying the quoted description, such as "field 'nameTv'", rather than leaving
     * a null field behind.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each listener is attached to the view found
        // just before it, so a lookup and its setOnClickListener must stay adjacent.
        View view;
        // The image is looked up with R.id.image, exactly as the @Bind on
        // image declares it, so the layout must contain a view with that id.
        view = finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = finder.castView(view, R.id.image, "field 'image'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
        target.currentPriceTv = finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");
        view = finder.findRequiredView(source, R.id.old_price_tv, "field 'oldPriceTv'");
        target.oldPriceTv = finder.castView(view, R.id.old_price_tv, "field 'oldPriceTv'");
        // The description names both the field and 'onClick' because this id appears both in @Bind
        // and in the @OnClick id list of the activity.
        view = finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv' and method 'onClick'");
        target.discountTv = finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        // The debouncing listener ignores further clicks until the main thread has run its
        // re-enable step, so a rapid double tap normally reaches target.onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.tag_rcv, "field 'tagRcv'");
        target.tagRcv = finder.castView(view, R.id.tag_rcv, "field 'tagRcv'");
        view = finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
        target.guiderTv = finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
        target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.choose_btn, "field 'chooseBtn' and method 'onClick'");
        target.chooseBtn = finder.castView(view, R.id.choose_btn, "field 'chooseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv'");
        target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
        view = finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv' and method 'onClick'");
        target.subtractIv = finder.castView(view, R.id.subtract_iv, "field 'subtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // qtyEt is an EditText, yet it is bound for clicks too; onClick uses the tap to switch its
        // input type and show the keyboard.
        view = finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt' and method 'onClick'");
        target.qtyEt = finder.castView(view, R.id.qty_et, "field 'qtyEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.add_iv, "field 'addIv' and method 'onClick'");
        target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Clicks on the root layout are forwarded as well, so onClick can hide the soft keyboard
        // when it is open.
        view = finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
        target.rootLl = finder.castView(view, R.id.root_ll, "field 'rootLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.img_rl, "field 'imgRl'");
        target.imgRl = finder.castView(view, R.id.img_rl, "field 'imgRl'");
        view = finder.findRequiredView(source, R.id.discount_flag_iv, "field 'discountFlagIv'");
        target.discountFlagIv = finder.castView(view, R.id.discount_flag_iv, "field 'discountFlagIv'");
        view = finder.findRequiredView(source, R.id.guider_flag_iv, "field 'guiderFlagIv'");
        target.guiderFlagIv = finder.castView(view, R.id.guider_flag_iv, "field 'guiderFlagIv'");
        view = finder.findRequiredView(source, R.id.remark_flag_iv, "field 'remarkFlagIv'");
        target.remarkFlagIv = finder.castView(view, R.id.remark_flag_iv, "field 'remarkFlagIv'");
        view = finder.findRequiredView(source, R.id.not_wholesale_ll, "field 'notWholesaleLl'");
        target.notWholesaleLl = finder.castView(view, R.id.not_wholesale_ll, "field 'notWholesaleLl'");
        view = finder.findRequiredView(source, R.id.wholesale_current_price_tv, "field 'wholesaleCurrentPriceTv'");
        target.wholesaleCurrentPriceTv = finder.castView(view, R.id.wholesale_current_price_tv, "field 'wholesaleCurrentPriceTv'");
        view = finder.findRequiredView(source, R.id.wholesale_old_price_tv, "field 'wholesaleOldPriceTv'");
        target.wholesaleOldPriceTv = finder.castView(view, R.id.wholesale_old_price_tv, "field 'wholesaleOldPriceTv'");
        view = finder.findRequiredView(source, R.id.wholesale_subtract_iv, "field 'wholesaleSubtractIv' and method 'onClick'");
        target.wholesaleSubtractIv = finder.castView(view, R.id.wholesale_subtract_iv, "field 'wholesaleSubtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.wholesale_qty_et, "field 'wholesaleQtyEt' and method 'onClick'");
        target.wholesaleQtyEt = finder.castView(view, R.id.wholesale_qty_et, "field 'wholesaleQtyEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.wholesale_add_iv, "field 'wholesaleAddIv' and method 'onClick'");
        target.wholesaleAddIv = finder.castView(view, R.id.wholesale_add_iv, "field 'wholesaleAddIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.wholesale_gift_tv, "field 'wholesaleGiftTv' and method 'onClick'");
        target.wholesaleGiftTv = finder.castView(view, R.id.wholesale_gift_tv, "field 'wholesaleGiftTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Both wholesaleLl and notWholesaleLl are bound; the activity shows one and hides the
        // other depending on wholesale mode.
        view = finder.findRequiredView(source, R.id.wholesale_ll, "field 'wholesaleLl'");
        target.wholesaleLl = finder.castView(view, R.id.wholesale_ll, "field 'wholesaleLl'");
        // close_ll has only a click binding and no field, so nothing for it is assigned here or
        // cleared in unbind.
        view = finder.findRequiredView(source, R.id.close_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Clears each of the twenty-six fields set in bind; the listeners attached in bind stay on the
     * views, so a late click can still reach target.onClick.
     */
    @Override
    public void unbind(final T target) {
        target.image = null;
        target.nameTv = null;
        target.currentPriceTv = null;
        target.oldPriceTv = null;
        target.discountTv = null;
        target.tagRcv = null;
        target.guiderTv = null;
        target.remarkTv = null;
        target.chooseBtn = null;
        target.closeIv = null;
        target.subtractIv = null;
        target.qtyEt = null;
        target.addIv = null;
        target.rootLl = null;
        target.imgRl = null;
        target.discountFlagIv = null;
        target.guiderFlagIv = null;
        target.remarkFlagIv = null;
        target.notWholesaleLl = null;
        target.wholesaleCurrentPriceTv = null;
        target.wholesaleOldPriceTv = null;
        target.wholesaleSubtractIv = null;
        target.wholesaleQtyEt = null;
        target.wholesaleAddIv = null;
        target.wholesaleGiftTv = null;
        target.wholesaleLl = null;
    }
}
