/*
 * Connects the blind handover dialog's layout to its fragment. bind looks up the amount text view
 * and stores it in the fragment's amountTv field. It then attaches a click listener to each of
 * fourteen views: the ten digit keys, the dot, delete, confirm and close. Every listener forwards
 * to the fragment's single onClick. bind needs the inflated dialog view as its source, so it has
 * to run after inflation; unbind clears only amountTv.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Typed on the fragment class, so bind and unbind can write its package-visible amountTv field
 * directly.
 */
public class BlindHandoverDialogFragment$$ViewBinder<T extends BlindHandoverDialogFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with an error naming field 'amountTv' if the layout has no
        // amount_tv view. castView converts the found view to the field's TextView type.
        target.amountTv = finder.castView(finder.findRequiredView(source, R.id.amount_tv, "field 'amountTv'"), R.id.amount_tv, "field 'amountTv'");
        ((View) finder.findRequiredView(source, R.id.num_1, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            // DebouncingOnClickListener drops clicks that arrive before its re-enable step has
            // run, so rapid repeated taps on a key can be reduced to one entry.
            @Override
            public void doClick(View v) {
                // All fourteen listeners pass the clicked view through unchanged, and the fragment
                // tells the keys apart by view id.
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_4, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_7, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_2, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_5, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_8, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_0, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_3, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_6, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_9, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_dot, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.num_del, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.ok_btn, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        ((View) finder.findRequiredView(source, R.id.close_iv, "method 'onClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only the bound field is cleared; the click listeners stay attached to the views and
        // still hold a reference to target.
        target.amountTv = null;
    }
}
