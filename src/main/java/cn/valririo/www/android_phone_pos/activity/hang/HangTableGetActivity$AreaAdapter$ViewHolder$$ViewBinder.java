/*
 * Fills the two text-view fields of an area row holder from a row view, then clears them. bind
 * finds name_tv and num_tv in source, casts each to its field type and stores it on the holder.
 * unbind sets both fields back to null.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class HangTableGetActivity$AreaAdapter$ViewHolder$$ViewBinder<T extends HangTableGetActivity.AreaAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.num_tv, "field 'numTv'");
        target.numTv = finder.castView(view, R.id.num_tv, "field 'numTv'");
    }

    @Override
    public void unbind(T target) {
        target.nameTv = null;
        target.numTv = null;
    }
}
