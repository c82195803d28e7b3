/*
 * Fills the five TextView fields of a table row holder from an inflated row view, then clears
 * them. bind looks up the ids in a fixed order: table name, count, the two info lines, then the
 * empty label. It casts each view to TextView and stores it. A missing id stops binding with an
 * error that names the field. unbind sets all five fields back to null and leaves the views
 * themselves untouched.
 */
package cn.valririo.www.android_phone_pos.activity.hang;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

public class HangTableGetActivity$TableAdapter$ViewHolder$$ViewBinder<T extends HangTableGetActivity.TableAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.table_tv, "field 'tableTv'");
        target.tableTv = finder.castView(view, R.id.table_tv, "field 'tableTv'");
        view = finder.findRequiredView(source, R.id.cnt_tv, "field 'cntTv'");
        target.cntTv = finder.castView(view, R.id.cnt_tv, "field 'cntTv'");
        view = finder.findRequiredView(source, R.id.info_1_tv, "field 'info1Tv'");
        target.info1Tv = finder.castView(view, R.id.info_1_tv, "field 'info1Tv'");
        view = finder.findRequiredView(source, R.id.info_2_tv, "field 'info2Tv'");
        target.info2Tv = finder.castView(view, R.id.info_2_tv, "field 'info2Tv'");
        view = finder.findRequiredView(source, R.id.empty_tv, "field 'emptyTv'");
        target.emptyTv = finder.castView(view, R.id.empty_tv, "field 'emptyTv'");
    }

    @Override
    public void unbind(T target) {
        target.tableTv = null;
        target.cntTv = null;
        target.info1Tv = null;
        target.info2Tv = null;
        target.emptyTv = null;
    }
}
