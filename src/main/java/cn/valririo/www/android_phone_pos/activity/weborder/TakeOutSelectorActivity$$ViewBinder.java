/*
 * Attaches TakeOutSelectorActivity's views and click handlers through ButterKnife. bind looks up
 * each required id in the source and casts it into the matching target field. For the select,
 * batch and close views it installs a DebouncingOnClickListener that forwards to target.onClick,
 * so one method handles all three taps. unbind clears the eight view fields so the activity drops
 * its references; the listeners stay on the views.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class TakeOutSelectorActivity$$ViewBinder<T extends TakeOutSelectorActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is missing from the
        // layout passed as source, so every id bound here must exist there.
        view = finder.findRequiredView(source, R.id.source_checkbox, "field 'sourceCheckbox'");
        target.sourceCheckbox = finder.castView(view, R.id.source_checkbox, "field 'sourceCheckbox'");
        view = finder.findRequiredView(source, R.id.all_source_tv, "field 'allSourceTv'");
        target.allSourceTv = finder.castView(view, R.id.all_source_tv, "field 'allSourceTv'");
        view = finder.findRequiredView(source, R.id.source_recyclerview, "field 'sourceRecyclerview'");
        target.sourceRecyclerview = finder.castView(view, R.id.source_recyclerview, "field 'sourceRecyclerview'");
        view = finder.findRequiredView(source, R.id.state_checkbox, "field 'stateCheckbox'");
        target.stateCheckbox = finder.castView(view, R.id.state_checkbox, "field 'stateCheckbox'");
        view = finder.findRequiredView(source, R.id.all_state_tv, "field 'allStateTv'");
        target.allStateTv = finder.castView(view, R.id.all_state_tv, "field 'allStateTv'");
        view = finder.findRequiredView(source, R.id.state_recyclerview, "field 'stateRecyclerview'");
        target.stateRecyclerview = finder.castView(view, R.id.state_recyclerview, "field 'stateRecyclerview'");
        // This view is both a field and a click target, which is why the description names the
        // field and the method.
        view = finder.findRequiredView(source, R.id.select_tv, "field 'selectTv' and method 'onClick'");
        target.selectTv = finder.castView(view, R.id.select_tv, "field 'selectTv'");
        // DebouncingOnClickListener ignores a second tap that arrives before the first has been
        // dispatched, so a quick double tap does not call onClick twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.batch_tv, "field 'batchTv' and method 'onClick'");
        target.batchTv = finder.castView(view, R.id.batch_tv, "field 'batchTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
        // close_ib has no field, so only its listener is installed and unbind has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.close_ib, "method 'onClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View v
            ) {
                target.onClick(v);
            }
        });
    }

    @Override public void unbind(T target) {
        target.sourceCheckbox = null;
        target.allSourceTv = null;
        target.sourceRecyclerview = null;
        target.stateCheckbox = null;
        target.allStateTv = null;
        target.stateRecyclerview = null;
        target.selectTv = null;
        target.batchTv = null;
    }
}
