/*
 * Binds the views of HysTableNoInputActivity's layout to its fields and routes their clicks to one
 * handler. bind looks up each id in source and casts it to the field's declared type. For fifteen
 * of the nineteen views it also attaches a DebouncingOnClickListener that passes the tapped view
 * to target.onViewClicked, where the view's id picks the action. ButterKnife.bind(this) in the
 * activity's onCreate reaches this code after setContentView, so every id can be found. unbind
 * nulls all nineteen fields again but leaves the click listeners on the views.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * The type parameter lets the same binder fill any subclass of the activity, since it only touches
 * fields declared on HysTableNoInputActivity.
 */
public class HysTableNoInputActivity$$ViewBinder<T extends HysTableNoInputActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Runs once per bind call, in layout order; each pair of lines first finds the view, then
     * casts and stores it, and clickable views get their listener before the next lookup reuses
     * the local.
     */
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, so each setOnClickListener call must come before
        // the next findRequiredView overwrites it.
        View view;
        // findRequiredView fails when the id is absent from source, and the quoted text only names
        // the field in that failure message; it does not affect binding.
        view = finder.findRequiredView(source, R.id.hys_et, "field 'hysEt'");
        // castView casts to the field's declared type, here EditText, so a layout that changes
        // this view's widget class fails at this line rather than later.
        target.hysEt = finder.castView(view, R.id.hys_et, "field 'hysEt'");
        view = finder.findRequiredView(source, R.id.iv_clear, "field 'ivClear' and method 'onViewClicked'");
        target.ivClear = finder.castView(view, R.id.iv_clear, "field 'ivClear'");
        // Every listener below has this same shape: it forwards the clicked view so onViewClicked
        // can switch on getId, and debouncing drops a repeated tap that arrives while the previous
        // one is still being handled.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_one, "field 'keyOne' and method 'onViewClicked'");
        target.keyOne = finder.castView(view, R.id.key_one, "field 'keyOne'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_two, "field 'keyTwo' and method 'onViewClicked'");
        target.keyTwo = finder.castView(view, R.id.key_two, "field 'keyTwo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_three, "field 'keyThree' and method 'onViewClicked'");
        target.keyThree = finder.castView(view, R.id.key_three, "field 'keyThree'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_four, "field 'keyFour' and method 'onViewClicked'");
        target.keyFour = finder.castView(view, R.id.key_four, "field 'keyFour'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_five, "field 'keyFive' and method 'onViewClicked'");
        target.keyFive = finder.castView(view, R.id.key_five, "field 'keyFive'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_six, "field 'keySix' and method 'onViewClicked'");
        target.keySix = finder.castView(view, R.id.key_six, "field 'keySix'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_seven, "field 'keySeven' and method 'onViewClicked'");
        target.keySeven = finder.castView(view, R.id.key_seven, "field 'keySeven'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_eight, "field 'keyEight' and method 'onViewClicked'");
        target.keyEight = finder.castView(view, R.id.key_eight, "field 'keyEight'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_nine, "field 'keyNine' and method 'onViewClicked'");
        target.keyNine = finder.castView(view, R.id.key_nine, "field 'keyNine'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_zero, "field 'keyZero' and method 'onViewClicked'");
        target.keyZero = finder.castView(view, R.id.key_zero, "field 'keyZero'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.key_delete, "field 'keyDelete' and method 'onViewClicked'");
        target.keyDelete = finder.castView(view, R.id.key_delete, "field 'keyDelete'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // tvPay gets no listener; taps on the pay area are caught by the enclosing keyPay layout
        // bound next.
        view = finder.findRequiredView(source, R.id.tv_pay, "field 'tvPay'");
        target.tvPay = finder.castView(view, R.id.tv_pay, "field 'tvPay'");
        view = finder.findRequiredView(source, R.id.key_pay, "field 'keyPay' and method 'onViewClicked'");
        target.keyPay = finder.castView(view, R.id.key_pay, "field 'keyPay'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        // llKeyboard and rootRl are only stored, with no click handling, for the activity's own
        // use.
        view = finder.findRequiredView(source, R.id.ll_keyboard, "field 'llKeyboard'");
        target.llKeyboard = finder.castView(view, R.id.ll_keyboard, "field 'llKeyboard'");
        view = finder.findRequiredView(source, R.id.tv_back, "field 'tvBack' and method 'onViewClicked'");
        target.tvBack = finder.castView(view, R.id.tv_back, "field 'tvBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.auto_no_tv, "field 'autoNoTv' and method 'onViewClicked'");
        target.autoNoTv = finder.castView(view, R.id.auto_no_tv, "field 'autoNoTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onViewClicked(p0);
            }
        });
        view = finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'");
        target.rootRl = finder.castView(view, R.id.root_rl, "field 'rootRl'");
    }

    /**
     * Clears every bound field so the activity holds no view references after unbinding; any later
     * field access would hit null.
     */
    @Override
    public void unbind(T target) {
        target.hysEt = null;
        target.ivClear = null;
        target.keyOne = null;
        target.keyTwo = null;
        target.keyThree = null;
        target.keyFour = null;
        target.keyFive = null;
        target.keySix = null;
        target.keySeven = null;
        target.keyEight = null;
        target.keyNine = null;
        target.keyZero = null;
        target.keyDelete = null;
        target.tvPay = null;
        target.keyPay = null;
        target.llKeyboard = null;
        target.tvBack = null;
        target.autoNoTv = null;
        target.rootRl = null;
    }
}
