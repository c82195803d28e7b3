/*
 * Fills a list row's ViewHolder: bind finds the name, original-stock and stock TextViews under the
 * row view passed as source and stores them in the holder's fields, and unbind nulls the same
 * three fields. The holder's constructor calls ButterKnife.bind with its row view, and that call
 * runs this binding.
 */
package cn.valririo.www.android_phone_pos.activity.product;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class CheckProductListActivity$ProductCheckCursorAdapter$ViewHolder$$ViewBinder<T extends CheckProductListActivity.ProductCheckCursorAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.original_stock_tv, "field 'originalStockTv'");
        target.originalStockTv = finder.castView(view, R.id.original_stock_tv, "field 'originalStockTv'");
        view = finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
        target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.originalStockTv = null;
        target.stockTv = null;
    }
}
