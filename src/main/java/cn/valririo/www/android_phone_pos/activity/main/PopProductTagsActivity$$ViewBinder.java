/*
 * Binds the popup's views to the activity's fields by resource id, and sends clicks on five of
 * them (close, minus, quantity field, plus, choose) to the activity's single onClick method.
 * unbind clears the same fields again. Each lookup uses findRequiredView, so bind fails at once if
 * the layout lacks one of these ids. The quoted text names the field in that failure message.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Binder for PopProductTagsActivity. target is the activity instance whose package-private fields
 * are assigned, so those fields must stay non-private for this class to compile.
 */
public class PopProductTagsActivity$$ViewBinder<T extends PopProductTagsActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        // view is reused for every lookup. Each block first finds the view by id, then casts it to
        // the type declared on the target field.
        View view;
        view = finder.findRequiredView(source, R.id.img, "field 'image'");
        target.image = finder.castView(view, R.id.img, "field 'image'");

        view = finder.findRequiredView(source, R.id.out_of_store_iv, "field 'outOfStoreIv'");
        target.outOfStoreIv = finder.castView(view, R.id.out_of_store_iv, "field 'outOfStoreIv'");

        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");

        view = finder.findRequiredView(source, R.id.close_iv, "field 'closeIv' and method 'onClick'");
        target.closeIv = finder.castView(view, R.id.close_iv, "field 'closeIv'");
        // The debouncing listener ignores a second click that arrives while the first is still
        // being dispatched, so a rapid double tap on close runs onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPriceTv'");
        target.currentPriceTv = finder.castView(view, R.id.current_price_tv, "field 'currentPriceTv'");

        view = finder.findRequiredView(source, R.id.old_price_tv, "field 'oldPriceTv'");
        target.oldPriceTv = finder.castView(view, R.id.old_price_tv, "field 'oldPriceTv'");

        view = finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv' and method 'onClick'");
        target.subtractIv = finder.castView(view, R.id.subtract_iv, "field 'subtractIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        // qtyEt is an EditText but also gets a click listener; the activity uses that click to
        // switch the field to decimal input and open the keyboard.
        view = finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt' and method 'onClick'");
        target.qtyEt = finder.castView(view, R.id.qty_et, "field 'qtyEt'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.add_iv, "field 'addIv' and method 'onClick'");
        target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });

        view = finder.findRequiredView(source, R.id.tag_rcv, "field 'tagRcv'");
        target.tagRcv = finder.castView(view, R.id.tag_rcv, "field 'tagRcv'");

        view = finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'");
        target.amountTv = finder.castView(view, R.id.amount_tv, "field 'amountTv'");

        view = finder.findRequiredView(source, R.id.caculate_tv, "field 'caculateTv'");
        target.caculateTv = finder.castView(view, R.id.caculate_tv, "field 'caculateTv'");

        // chooseBtn is the confirm action; its click runs the required-tag and stock checks in
        // onClick.
        view = finder.findRequiredView(source, R.id.choose_btn, "field 'chooseBtn' and method 'onClick'");
        target.chooseBtn = finder.castView(view, R.id.choose_btn, "field 'chooseBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    /**
     * Nulls exactly the thirteen fields assigned in bind, so the target stops holding its views.
     * The click listeners stay attached to the views themselves.
     */
    @Override
    public void unbind(T target) {

        target.image = null;
        target.outOfStoreIv = null;
        target.nameTv = null;
        target.closeIv = null;
        target.currentPriceTv = null;
        target.oldPriceTv = null;
        target.subtractIv = null;
        target.qtyEt = null;
        target.addIv = null;
        target.tagRcv = null;
        target.amountTv = null;
        target.caculateTv = null;
        target.chooseBtn = null;

    }
}
