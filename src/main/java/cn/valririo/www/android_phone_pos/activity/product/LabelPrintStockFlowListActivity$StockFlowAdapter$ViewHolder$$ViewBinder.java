/*
 * Fills a stock flow row holder's two text views by id from the row view that the holder
 * constructor passes to ButterKnife.bind, and nulls both fields again on unbind. Binding fails if
 * either id is missing from the row layout.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class LabelPrintStockFlowListActivity$StockFlowAdapter$ViewHolder$$ViewBinder<T extends LabelPrintStockFlowListActivity.StockFlowAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.sourceTv = finder.castView(finder.findRequiredView(source, R.id.source_tv, "field 'sourceTv'"), R.id.source_tv, "field 'sourceTv'");
        target.detailTv = finder.castView(finder.findRequiredView(source, R.id.detail_tv, "field 'detailTv'"), R.id.detail_tv, "field 'detailTv'");
    }

    @Override
    public void unbind(T target) {
        target.sourceTv = null;
        target.detailTv = null;
    }
}
