/*
 * Wires the fragment's layout into its fields and its click handling. bind looks up each view by
 * id in source, casts it to the field's declared type and stores it on target. Five of those views
 * (recheck button, recheck row, next, direct commit, zero commit) also get a click listener that
 * forwards to target.onViewClicked, which tells them apart by view id. unbind clears the same
 * twenty fields; the fragment triggers it from onDestroyView through ButterKnife.unbind.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.progress;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class RecheckAndFinishFragment$$ViewBinder<T extends RecheckAndFinishFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // target is declared final so the anonymous listeners below can capture it; every listener
        // calls back into this same fragment instance. view is reused as a scratch holder for each
        // lookup before the cast.
        View view;
        // findRequiredView fails with an error containing the quoted description when the id is
        // absent from source, so every id used here must exist in the inflated layout.
        view = finder.findRequiredView(source, R.id.data_ls, "field 'dataLs'");
        target.dataLs = finder.castView(view, R.id.data_ls, "field 'dataLs'");
        // The divider fields are declared as plain View, so they are stored straight from the
        // lookup without a castView step.
        target.recheckTopDv = finder.findRequiredView(source, R.id.recheck_top_dv, "field 'recheckTopDv'");
        view = finder.findRequiredView(source, R.id.recheck_btn, "field 'recheckBtn' and method 'onViewClicked'");
        target.recheckBtn = finder.castView(view, R.id.recheck_btn, "field 'recheckBtn'");
        // DebouncingOnClickListener shares one enabled flag across all its instances and re-arms
        // it on the next main-thread post, so a second tap on any of these buttons inside that
        // window is ignored.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        // The whole recheck row is clickable as well; onViewClicked handles recheck_ll separately
        // from recheck_btn.
        view = finder.findRequiredView(source, R.id.recheck_ll, "field 'recheckLl' and method 'onViewClicked'");
        target.recheckLl = finder.castView(view, R.id.recheck_ll, "field 'recheckLl'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.checkBottomDv = finder.findRequiredView(source, R.id.check_bottom_dv, "field 'checkBottomDv'");
        view = finder.findRequiredView(source, R.id.next_hint_tv, "field 'nextHintTv'");
        target.nextHintTv = finder.castView(view, R.id.next_hint_tv, "field 'nextHintTv'");
        view = finder.findRequiredView(source, R.id.check_next_btn, "field 'checkNextBtn' and method 'onViewClicked'");
        target.checkNextBtn = finder.castView(view, R.id.check_next_btn, "field 'checkNextBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.check_text_bottom_ll, "field 'checkTextBottomLl'");
        target.checkTextBottomLl = finder.castView(view, R.id.check_text_bottom_ll, "field 'checkTextBottomLl'");
        view = finder.findRequiredView(source, R.id.check_ll, "field 'checkLl'");
        target.checkLl = finder.castView(view, R.id.check_ll, "field 'checkLl'");
        target.directCommitDv = finder.findRequiredView(source, R.id.direct_commit_dv, "field 'directCommitDv'");
        view = finder.findRequiredView(source, R.id.direct_commit_btn, "field 'directCommitBtn' and method 'onViewClicked'");
        target.directCommitBtn = finder.castView(view, R.id.direct_commit_btn, "field 'directCommitBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.direct_commit_ll, "field 'directCommitLl'");
        target.directCommitLl = finder.castView(view, R.id.direct_commit_ll, "field 'directCommitLl'");
        target.zeroCommitDv = finder.findRequiredView(source, R.id.zero_commit_dv, "field 'zeroCommitDv'");
        view = finder.findRequiredView(source, R.id.zero_commit_btn, "field 'zeroCommitBtn' and method 'onViewClicked'");
        target.zeroCommitBtn = finder.castView(view, R.id.zero_commit_btn, "field 'zeroCommitBtn'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        view = finder.findRequiredView(source, R.id.zero_commit_ll, "field 'zeroCommitLl'");
        target.zeroCommitLl = finder.castView(view, R.id.zero_commit_ll, "field 'zeroCommitLl'");
        view = finder.findRequiredView(source, R.id.finish_bottom_rl, "field 'finishBottomRl'");
        target.finishBottomRl = finder.castView(view, R.id.finish_bottom_rl, "field 'finishBottomRl'");
        view = finder.findRequiredView(source, R.id.detail_tv, "field 'detailTv'");
        target.detailTv = finder.castView(view, R.id.detail_tv, "field 'detailTv'");
        view = finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'");
        target.arrowIv = finder.castView(view, R.id.arrow_iv, "field 'arrowIv'");
        view = finder.findRequiredView(source, R.id.lack_hint_tv, "field 'lackHintTv'");
        target.lackHintTv = finder.castView(view, R.id.lack_hint_tv, "field 'lackHintTv'");
        view = finder.findRequiredView(source, R.id.lack_status_tv, "field 'lackStatusTv'");
        target.lackStatusTv = finder.castView(view, R.id.lack_status_tv, "field 'lackStatusTv'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field set in bind, so after onDestroyView any access to these views from
        // the fragment sees null instead of a detached view.
        target.dataLs = null;
        target.recheckTopDv = null;
        target.recheckBtn = null;
        target.recheckLl = null;
        target.checkBottomDv = null;
        target.nextHintTv = null;
        target.checkNextBtn = null;
        target.checkTextBottomLl = null;
        target.checkLl = null;
        target.directCommitDv = null;
        target.directCommitBtn = null;
        target.directCommitLl = null;
        target.zeroCommitDv = null;
        target.zeroCommitBtn = null;
        target.zeroCommitLl = null;
        target.finishBottomRl = null;
        target.detailTv = null;
        target.arrowIv = null;
        target.lackHintTv = null;
        target.lackStatusTv = null;
    }
}
