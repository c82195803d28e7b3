/*
 * Connects a WholeSaleListAdapter row holder to the views of one inflated row. bind looks up ten
 * views by id and stores each in its matching holder field, and unbind sets the same ten fields
 * back to null. No listeners are attached here, because the holder sets its own when a product is
 * bound.
 */
package cn.valririo.www.android_phone_pos.activity.wholesale;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class WholeSaleListAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.wholesale.WholeSaleListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the row layout lacks the id. castView converts the view to the
        // field's declared type, so qty_ll must be a LinearLayout, gift_tv an AutofitTextView and
        // the two icons ImageViews.
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.subtract_iv, "field 'subtractIv'");
        target.subtractIv = finder.castView(view, R.id.subtract_iv, "field 'subtractIv'");
        view = finder.findRequiredView(source, R.id.qty_ll, "field 'qtyLl'");
        target.qtyLl = finder.castView(view, R.id.qty_ll, "field 'qtyLl'");
        view = finder.findRequiredView(source, R.id.qty_et, "field 'qtyEt'");
        target.qtyEt = finder.castView(view, R.id.qty_et, "field 'qtyEt'");
        view = finder.findRequiredView(source, R.id.add_iv, "field 'addIv'");
        target.addIv = finder.castView(view, R.id.add_iv, "field 'addIv'");
        view = finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'");
        target.attrsTv = finder.castView(view, R.id.attrs_tv, "field 'attrsTv'");
        view = finder.findRequiredView(source, R.id.stock_tv, "field 'stockTv'");
        target.stockTv = finder.castView(view, R.id.stock_tv, "field 'stockTv'");
        view = finder.findRequiredView(source, R.id.current_price_tv, "field 'currentPrice'");
        target.currentPrice = finder.castView(view, R.id.current_price_tv, "field 'currentPrice'");
        view = finder.findRequiredView(source, R.id.old_price_tv, "field 'oldPrice'");
        target.oldPrice = finder.castView(view, R.id.old_price_tv, "field 'oldPrice'");
        view = finder.findRequiredView(source, R.id.gift_tv, "field 'giftTv'");
        target.giftTv = finder.castView(view, R.id.gift_tv, "field 'giftTv'");
    }

    @Override
    public void unbind(T target) {
        // This drops every view reference the holder got from bind, and the holder's product field
        // is left as it is.
        target.nameTv = null;
        target.subtractIv = null;
        target.qtyLl = null;
        target.qtyEt = null;
        target.addIv = null;
        target.attrsTv = null;
        target.stockTv = null;
        target.currentPrice = null;
        target.oldPrice = null;
        target.giftTv = null;
    }
}
