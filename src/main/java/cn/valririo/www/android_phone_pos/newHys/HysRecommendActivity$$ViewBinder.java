/*
 * Wires the activity's layout views to its fields and click handler. bind finds each required view
 * by id in the source, casts it to the field's type and assigns it on the target. It also gives
 * the close and choose views click listeners, and both forward to the target's single onClick.
 * unbind clears the same fields, so it belongs after bind, and afterwards the target no longer
 * refers to those views.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class HysRecommendActivity$$ViewBinder<T extends HysRecommendActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with an exception instead of returning null when the id is
        // absent, and the text argument names the field and method so that error shows which
        // binding broke. The view stays in the local so the listener below goes onto the same
        // object that was cast into the field.
        view = finder.findRequiredView(source, R.id.close_tv, "field 'close_tv' and method 'onClick'");
        target.close_tv = finder.castView(view, R.id.close_tv, "field 'close_tv'");
        // The debouncing listener collapses rapid repeated taps into one call and passes the
        // tapped view on, so onClick can branch on its id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Fields without a click handler are found and cast in one expression, and castView fails
        // if the view's type does not match the field's declared type.
        target.amountTv = finder.castView(finder.findRequiredView(source, R.id.tv_total_amount, "field 'amountTv'"), R.id.tv_total_amount, "field 'amountTv'");
        view = finder.findRequiredView(source, R.id.choose_tv, "field 'chooseTv' and method 'onClick'");
        target.chooseTv = finder.castView(view, R.id.choose_tv, "field 'chooseTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.tvDelivery = finder.castView(finder.findRequiredView(source, R.id.tv_delivery, "field 'tvDelivery'"), R.id.tv_delivery, "field 'tvDelivery'");
        target.llDelivery = finder.castView(finder.findRequiredView(source, R.id.ll_delivery, "field 'llDelivery'"), R.id.ll_delivery, "field 'llDelivery'");
        target.deliveryTypeCb = finder.castView(finder.findRequiredView(source, R.id.cb_delivery_type, "field 'deliveryTypeCb'"), R.id.cb_delivery_type, "field 'deliveryTypeCb'");
        target.recommendRv = finder.castView(finder.findRequiredView(source, R.id.recommend_rv, "field 'recommendRv'"), R.id.recommend_rv, "field 'recommendRv'");
        target.deliveryLeftTv = finder.castView(finder.findRequiredView(source, R.id.tv_delivery_type_left, "field 'deliveryLeftTv'"), R.id.tv_delivery_type_left, "field 'deliveryLeftTv'");
        target.deliveryRightTv = finder.castView(finder.findRequiredView(source, R.id.tv_delivery_type_right, "field 'deliveryRightTv'"), R.id.tv_delivery_type_right, "field 'deliveryRightTv'");
        target.recommendTv = finder.castView(finder.findRequiredView(source, R.id.tv_recommend, "field 'recommendTv'"), R.id.tv_recommend, "field 'recommendTv'");
        target.takeOutCost = finder.castView(finder.findRequiredView(source, R.id.tv_takeout_cost, "field 'takeOutCost'"), R.id.tv_takeout_cost, "field 'takeOutCost'");
        target.llRecommend = finder.castView(finder.findRequiredView(source, R.id.ll_recommend, "field 'llRecommend'"), R.id.ll_recommend, "field 'llRecommend'");
        target.llDinner = finder.castView(finder.findRequiredView(source, R.id.ll_dinner, "field 'llDinner'"), R.id.ll_dinner, "field 'llDinner'");
        target.deliveryFl = finder.castView(finder.findRequiredView(source, R.id.delivery_fl, "field 'deliveryFl'"), R.id.delivery_fl, "field 'deliveryFl'");
    }

    @Override
    public void unbind(T target) {
        target.close_tv = null;
        target.amountTv = null;
        target.chooseTv = null;
        target.tvDelivery = null;
        target.llDelivery = null;
        target.deliveryTypeCb = null;
        target.recommendRv = null;
        target.deliveryLeftTv = null;
        target.deliveryRightTv = null;
        target.recommendTv = null;
        target.takeOutCost = null;
        target.llRecommend = null;
        target.llDinner = null;
        target.deliveryFl = null;
    }
}
