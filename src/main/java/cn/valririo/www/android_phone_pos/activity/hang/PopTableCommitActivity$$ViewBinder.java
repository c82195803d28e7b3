/*
 * Connects PopTableCommitActivity's annotated fields to the views of its layout through
 * ButterKnife's ViewBinder interface. bind looks up each required view by id through the Finder,
 * casts it to the field's type and stores it on the target. Six of those views also get a
 * DebouncingOnClickListener that forwards the click to target.onClick, which then switches on the
 * view id. unbind sets all seventeen fields back to null, so the activity must not touch those
 * views after it runs.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopTableCommitActivity$$ViewBinder<T extends PopTableCommitActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description when the id is missing from the
        // layout. castView fails the same way when the view is not of the field's type. Removing
        // or retyping one of these ids therefore breaks binding at runtime, not at compile time.
        target.nameTv = finder.castView(finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'"), R.id.name_tv, "field 'nameTv'");
        // The view is kept in a local so the listener can be attached after the field is set. The
        // description names both the field and onClick so the error message points to each.
        View view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelBtn' and method 'onClick'");
        target.cancelBtn = finder.castView(view, R.id.cancel_btn, "field 'cancelBtn'");
        // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a
        // fast double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.cntTv = finder.castView(finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'"), R.id.cnt_tv, "field 'cntTv'");
        view = finder.findRequiredView(source, R.id.not_need_input_ll, "field 'notNeedInputLl' and method 'onClick'");
        target.notNeedInputLl = finder.castView(view, R.id.not_need_input_ll, "field 'notNeedInputLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.guiderTv = finder.castView(finder.findRequiredView(source, R.id.guider_tv, "field 'guiderTv'"), R.id.guider_tv, "field 'guiderTv'");
        view = finder.findRequiredView(source, R.id.guider_ll, "field 'guiderLl' and method 'onClick'");
        target.guiderLl = finder.castView(view, R.id.guider_ll, "field 'guiderLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.remarkTv = finder.castView(finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv'"), R.id.remark_tv, "field 'remarkTv'");
        view = finder.findRequiredView(source, R.id.remark_ll, "field 'remarkLl' and method 'onClick'");
        target.remarkLl = finder.castView(view, R.id.remark_ll, "field 'remarkLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.keyboardFl = finder.castView(finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'"), R.id.keyboard_fl, "field 'keyboardFl'");
        target.rootRl = finder.castView(finder.findRequiredView(source, R.id.root_rl, "field 'rootRl'"), R.id.root_rl, "field 'rootRl'");
        target.cntLl = finder.castView(finder.findRequiredView(source, R.id.cnt_ll, "field 'cntLl'"), R.id.cnt_ll, "field 'cntLl'");
        // ext_dv is declared as a plain View, so it is stored without castView.
        target.ext_dv = finder.findRequiredView(source, R.id.ext_dv, "field 'ext_dv'");
        target.ext_ll = finder.castView(finder.findRequiredView(source, R.id.ext_ll, "field 'ext_ll'"), R.id.ext_ll, "field 'ext_ll'");
        view = finder.findRequiredView(source, R.id.wait_ll, "field 'wait_ll' and method 'onClick'");
        target.wait_ll = finder.castView(view, R.id.wait_ll, "field 'wait_ll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.wait_scb = finder.castView(finder.findRequiredView(source, R.id.wait_scb, "field 'wait_scb'"), R.id.wait_scb, "field 'wait_scb'");
        view = finder.findRequiredView(source, R.id.print_ll, "field 'print_ll' and method 'onClick'");
        target.print_ll = finder.castView(view, R.id.print_ll, "field 'print_ll'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        target.print_scb = finder.castView(finder.findRequiredView(source, R.id.print_scb, "field 'print_scb'"), R.id.print_scb, "field 'print_scb'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.cancelBtn = null;
        target.cntTv = null;
        target.notNeedInputLl = null;
        target.guiderTv = null;
        target.guiderLl = null;
        target.remarkTv = null;
        target.remarkLl = null;
        target.keyboardFl = null;
        target.rootRl = null;
        target.cntLl = null;
        target.ext_dv = null;
        target.ext_ll = null;
        target.wait_ll = null;
        target.wait_scb = null;
        target.print_ll = null;
        target.print_scb = null;
    }
}
