/*
 * Connects ProduceMainActivity's view fields to the views in its layout and attaches its click
 * handlers. bind looks up each required view in source by resource id, casts it to the field's
 * type and stores it on target. unbind later clears those same fields.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class ProduceMainActivity$$ViewBinder<T extends ProduceMainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        // Each clickable view is looked up once into the shared local, so the same instance is
        // both stored in the field and given the listener. findRequiredView fails if the id is
        // missing from the layout, and the description string names the field in that error.
        View view = finder.findRequiredView(source, R.id.select_producer_ll, "field 'selectProducerLl' and method 'onViewClicked'");
        target.selectProducerLl = finder.castView(view, R.id.select_producer_ll, "field 'selectProducerLl'");
        // DebouncingOnClickListener forwards taps to target.onViewClicked(v). The producer
        // selector, add-product and submit views all use the same handler, which tells them apart
        // by view id.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.selectProducerTv = finder.castView(finder.findRequiredView(source, R.id.select_producer_tv, "field 'selectProducerTv'"), R.id.select_producer_tv, "field 'selectProducerTv'");
        target.listNoDataLl = finder.castView(finder.findRequiredView(source, R.id.list_no_data_ll, "field 'listNoDataLl'"), R.id.list_no_data_ll, "field 'listNoDataLl'");
        target.produceProductLv = finder.castView(finder.findRequiredView(source, R.id.produce_product_lv, "field 'produceProductLv'"), R.id.produce_product_lv, "field 'produceProductLv'");
        view = finder.findRequiredView(source, R.id.add_product_tv, "field 'addProductTv' and method 'onViewClicked'");
        target.addProductTv = finder.castView(view, R.id.add_product_tv, "field 'addProductTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
        target.produceTotalAmountTv = finder.castView(finder.findRequiredView(source, R.id.produce_total_amount_tv, "field 'produceTotalAmountTv'"), R.id.produce_total_amount_tv, "field 'produceTotalAmountTv'");
        view = finder.findRequiredView(source, R.id.produce_action_tv, "field 'produceActionTv' and method 'onViewClicked'");
        target.produceActionTv = finder.castView(view, R.id.produce_action_tv, "field 'produceActionTv'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked(v);
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field releases the activity's references to the views once binding
        // is undone.
        target.titleTv = null;
        target.selectProducerLl = null;
        target.selectProducerTv = null;
        target.listNoDataLl = null;
        target.produceProductLv = null;
        target.addProductTv = null;
        target.produceTotalAmountTv = null;
        target.produceActionTv = null;
    }
}
