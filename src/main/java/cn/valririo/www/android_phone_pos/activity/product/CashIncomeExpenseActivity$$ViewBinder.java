/*
 * Wires the cash income/expense screen's views to the activity. bind looks up each view by id in
 * the source and assigns it to the matching activity field. It also routes clicks on the clickable
 * views to the activity's single onClick handler, which tells them apart by view id. unbind clears
 * the same fields afterwards so the activity no longer holds the views. bind must run before any
 * field is used, and the activity triggers it through ButterKnife.bind right after setContentView.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class CashIncomeExpenseActivity$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.product.CashIncomeExpenseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup. Each findRequiredView call throws with the quoted
        // description if the id is absent, so a layout missing any of these ids fails here at bind
        // time rather than later through a null field.
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        // castView casts to the field's declared type, here the activity's ImageView, and reports
        // the quoted field name if the cast does not fit.
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        target.rightTv = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        // The description names both the field and the handler, so a failed lookup reports both
        // uses of this view.
        view = finder.findRequiredView(source, R.id.expense_tv, "field 'expenseTv' and method 'onClick'");
        target.expenseTv = finder.castView(view, R.id.expense_tv, "field 'expenseTv'");
        // DebouncingOnClickListener drops rapid repeat clicks, so a double tap does not reach
        // onClick twice. Every clickable view forwards to the same target method.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.expense_indicator, "field 'expenseIndicator'");
        // Indicator fields are declared as plain View, so the lookup result is stored without a
        // castView step.
        target.expenseIndicator = view;
        view = finder.findRequiredView(source, R.id.income_tv, "field 'incomeTv' and method 'onClick'");
        target.incomeTv = finder.castView(view, R.id.income_tv, "field 'incomeTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.income_indicator, "field 'incomeIndicator'");
        target.incomeIndicator = view;
        view = finder.findRequiredView(source, R.id.money_tv, "field 'moneyTv' and method 'onClick'");
        target.moneyTv = finder.castView(view, R.id.money_tv, "field 'moneyTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.project_tv, "field 'projectTv'");
        target.projectTv = finder.castView(view, R.id.project_tv, "field 'projectTv'");
        view = finder.findRequiredView(source, R.id.project_arrow, "field 'projectArrow' and method 'onClick'");
        target.projectArrow = finder.castView(view, R.id.project_arrow, "field 'projectArrow'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.print_tv, "field 'printTv' and method 'onClick'");
        target.printTv = finder.castView(view, R.id.print_tv, "field 'printTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.remark_tv, "field 'remarkTv' and method 'onClick'");
        target.remarkTv = finder.castView(view, R.id.remark_tv, "field 'remarkTv'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onClick(clickedView);
                    }
                });
        view = finder.findRequiredView(source, R.id.keyboard_fl, "field 'keyboardFl'");
        target.keyboardFl = finder.castView(view, R.id.keyboard_fl, "field 'keyboardFl'");
        // The commit button is looked up only to attach its click listener and is never stored,
        // which is why unbind has no matching field for it.
        view = finder.findRequiredView(source, R.id.commit_btn, "method 'onClick'");
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View clickedView
                    ) {
                        target.onClick(clickedView);
                    }
                });
    }

    /**
     * Nulls exactly the fields that bind assigned. The click listeners set in bind are not removed
     * here.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.expenseTv = null;
        target.expenseIndicator = null;
        target.incomeTv = null;
        target.incomeIndicator = null;
        target.moneyTv = null;
        target.projectTv = null;
        target.projectArrow = null;
        target.printTv = null;
        target.remarkTv = null;
        target.keyboardFl = null;
    }
}
