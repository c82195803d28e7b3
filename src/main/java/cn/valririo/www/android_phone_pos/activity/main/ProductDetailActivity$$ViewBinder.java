package cn.valririo.www.android_phone_pos.activity.main;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.view.CustomNetworkImageView;

import me.grantland.widget.AutofitTextView;

public class ProductDetailActivity$$ViewBinder<T extends ProductDetailActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The image is looked up with R.id.image, exactly as the @Bind on
        // image declares it, so the layout must contain a view with that id.
        view = (View) finder.findRequiredView(source, R.id.image, "field 'image'");
        target.image = (CustomNetworkImageView) finder.castView(view, R.id.image, "field 'image'");
        view = (View) finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = (AutofitTextView) finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = (View) finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
        target.currentPriceTv = (TextView) finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");
        view = (View) finder.findRequiredView(source, R.id.old_price_tv, "field 'oldPriceTv'");
        target.oldPriceTv = (TextView) finder.castView(view, R.id.old_price_tv, "field 'oldPriceTv'");
        view = (View) finder.findRequiredView(source, R.id.discount_tv, "field 'discountTv' and method 'onClick'");
        target.discountTv = (TextView) finder.castView(view, R.id.discount_tv, "field 'discountTv'");
        // Debouncing drops a second click that arrives before the first is handled. Without it, a
        // double tap on confirm could run finish and setResult twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.tag_rcv, "field 'tagRcv'");
        target.tagRcv = (RecyclerView) finder.castView(view, R.id.tag_rcv, "field 'tagRcv'");
        view = (View) finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv' and method 'onClick'");
        target.guiderTv = (TextView) finder.castView(view, R.id.guider_tv, "field 'guiderTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
        target.remarkTv = (TextView) finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.choose_btn, "field 'chooseBtn' and method 'onClick'");
        target.chooseBtn = (Button) finder.castView(view, R.id.choose_btn, "field 'chooseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // closeIv gets a field only. Closing is wired through close_ll below.
        view = (View) finder.findRequiredView(source, R.id.close_iv, "field 'closeIv'");
        target.closeIv = (ImageView) finder.castView(view, R.id.close_iv, "field 'closeIv'");
        view = (View) finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv' and method 'onClick'");
        target.subtractIv = (ImageView) finder.castView(view, R.id.subtract_iv, "field 'subtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt' and method 'onClick'");
        target.qtyEt = (EditText) finder.castView(view, R.id.qty_et, "field 'qtyEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.add_iv, "field 'addIv' and method 'onClick'");
        target.addIv = (ImageView) finder.castView(view, R.id.add_iv, "field 'addIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The root view is clickable so a tap outside the fields can hide the keyboard.
        view = (View) finder.findRequiredView(source, R.id.root_ll, "field 'rootLl' and method 'onClick'");
        target.rootLl = (LinearLayout) finder.castView(view, R.id.root_ll, "field 'rootLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.img_rl, "field 'imgRl'");
        target.imgRl = (RelativeLayout) finder.castView(view, R.id.img_rl, "field 'imgRl'");
        view = (View) finder.findRequiredView(source, R.id.discount_flag_iv, "field 'discountFlagIv'");
        target.discountFlagIv = (ImageView) finder.castView(view, R.id.discount_flag_iv, "field 'discountFlagIv'");
        view = (View) finder.findRequiredView(source, R.id.guider_flag_iv, "field 'guiderFlagIv'");
        target.guiderFlagIv = (ImageView) finder.castView(view, R.id.guider_flag_iv, "field 'guiderFlagIv'");
        view = (View) finder.findRequiredView(source, R.id.remark_flag_iv, "field 'remarkFlagIv'");
        target.remarkFlagIv = (ImageView) finder.castView(view, R.id.remark_flag_iv, "field 'remarkFlagIv'");
        view = (View) finder.findRequiredView(source, R.id.not_wholesale_ll, "field 'notWholesaleLl'");
        target.notWholesaleLl = (LinearLayout) finder.castView(view, R.id.not_wholesale_ll, "field 'notWholesaleLl'");
        view = (View) finder.findRequiredView(source, R.id.wholesale_current_price_tv, "field 'wholesaleCurrentPriceTv'");
        target.wholesaleCurrentPriceTv = (TextView) finder.castView(view, R.id.wholesale_current_price_tv, "field 'wholesaleCurrentPriceTv'");
        view = (View) finder.findRequiredView(source, R.id.wholesale_old_price_tv, "field 'wholesaleOldPriceTv'");
        target.wholesaleOldPriceTv = (TextView) finder.castView(view, R.id.wholesale_old_price_tv, "field 'wholesaleOldPriceTv'");
        view = (View) finder.findRequiredView(source, R.id.wholesale_subtract_iv, "field 'wholesaleSubtractIv' and method 'onClick'");
        target.wholesaleSubtractIv = (ImageView) finder.castView(view, R.id.wholesale_subtract_iv, "field 'wholesaleSubtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // The wholesale quantity field needs its own click route to switch its input type on and
        // raise the keyboard.
        view = (View) finder.findRequiredView(source, R.id.wholesale_qty_et, "field 'wholesaleQtyEt' and method 'onClick'");
        target.wholesaleQtyEt = (EditText) finder.castView(view, R.id.wholesale_qty_et, "field 'wholesaleQtyEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.wholesale_add_iv, "field 'wholesaleAddIv' and method 'onClick'");
        target.wholesaleAddIv = (ImageView) finder.castView(view, R.id.wholesale_add_iv, "field 'wholesaleAddIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.wholesale_gift_tv, "field 'wholesaleGiftTv' and method 'onClick'");
        target.wholesaleGiftTv = (TextView) finder.castView(view, R.id.wholesale_gift_tv, "field 'wholesaleGiftTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = (View) finder.findRequiredView(source, R.id.wholesale_ll, "field 'wholesaleLl'");
        target.wholesaleLl = (LinearLayout) finder.castView(view, R.id.wholesale_ll, "field 'wholesaleLl'");
        // close_ll has no field in the activity, only a click route to onClick.
        view = (View) finder.findRequiredView(source, R.id.close_ll, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    /**
     * Only the fields are cleared. The click listeners stay on the views, which still hold the
     * target.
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
