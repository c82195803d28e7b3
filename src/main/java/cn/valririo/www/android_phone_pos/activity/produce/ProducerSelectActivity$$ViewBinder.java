/*
 * Binds ProducerSelectActivity's title and producer list views by resource id, and nulls both in
 * unbind.
 */
package cn.valririo.www.android_phone_pos.activity.produce;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class ProducerSelectActivity$$ViewBinder<T extends ProducerSelectActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
        target.producerLv = finder.castView(finder.findRequiredView(source, R.id.producer_lv, "field 'producerLv'"), R.id.producer_lv, "field 'producerLv'");
    }

    @Override
    public void unbind(T target) {
        target.titleTv = null;
        target.producerLv = null;
    }
}
