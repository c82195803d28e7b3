/*
 * Finds the six views of one combo product row by id inside source and assigns them to the
 * matching OptionProductAdapter.ViewHolder fields, each cast to its declared type; unbind clears
 * the same six fields.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class ComboSelectActivity$OptionProductAdapter$ViewHolder$$ViewBinder<T extends cn.valririo.www.android_phone_pos.activity.main.ComboSelectActivity.OptionProductAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // All lookups are required, so a row layout missing any of these ids fails with the quoted
        // field name.
        view = finder.findRequiredView(source, R.id.qty_tv, "field 'qtyTv'");
        target.qtyTv = finder.castView(view, R.id.qty_tv, "field 'qtyTv'");
        view = finder.findRequiredView(source, R.id.qty_rl, "field 'qtyRl'");
        target.qtyRl = finder.castView(view, R.id.qty_rl, "field 'qtyRl'");
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.attrs_tv, "field 'attrsTv'");
        target.attrsTv = finder.castView(view, R.id.attrs_tv, "field 'attrsTv'");
        view = finder.findRequiredView(source, R.id.price_tv, "field 'priceTv'");
        target.priceTv = finder.castView(view, R.id.price_tv, "field 'priceTv'");
        view = finder.findRequiredView(source, R.id.detail_iv, "field 'detailIv'");
        target.detailIv = finder.castView(view, R.id.detail_iv, "field 'detailIv'");
    }

    /**
     * Clearing the fields releases the holder's references to the row's views.
     */
    @Override
    public void unbind(T target) {
        target.qtyTv = null;
        target.qtyRl = null;
        target.nameTv = null;
        target.attrsTv = null;
        target.priceTv = null;
        target.detailIv = null;
    }
}
