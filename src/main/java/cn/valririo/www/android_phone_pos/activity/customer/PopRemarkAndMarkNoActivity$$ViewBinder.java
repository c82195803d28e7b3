/*
 * Binds the hang-order input screen's seven view fields by id, and sends taps on commit_tv to the
 * activity's onClick. Every field lookup is required, so a layout missing any of these ids fails
 * at bind time; unbind clears those same seven fields.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;

public class PopRemarkAndMarkNoActivity$$ViewBinder<T extends PopRemarkAndMarkNoActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.rootView = finder.castView(finder.findRequiredView(source, R.id.root_ll, "field 'rootView'"), R.id.root_ll, "field 'rootView'");
    target.marknoLl = finder.castView(finder.findRequiredView(source, R.id.markno_ll, "field 'marknoLl'"), R.id.markno_ll, "field 'marknoLl'");
    // remarkDv is declared as a plain View, so the found view is assigned without a cast.
    target.remarkDv = finder.findRequiredView(source, R.id.remark_dv, "field 'remarkDv'");
    target.titleTv = finder.castView(finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.markNoEt = finder.castView(finder.findRequiredView(source, R.id.markno_et, "field 'markNoEt'"), R.id.markno_et, "field 'markNoEt'");
    target.remarkEt = finder.castView(finder.findRequiredView(source, R.id.remark_et, "field 'remarkEt'"), R.id.remark_et, "field 'remarkEt'");
    target.markNoHeaderTv = finder.castView(finder.findRequiredView(source, R.id.markno_header_tv, "field 'markNoHeaderTv'"), R.id.markno_header_tv, "field 'markNoHeaderTv'");
    // commit_tv gets a listener but no field, which is why unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.commit_tv, "method 'onClick'");
    // Debouncing collapses rapid repeated taps into a single onClick, so one burst of taps cannot
    // submit the result twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.rootView = null;
    target.marknoLl = null;
    target.remarkDv = null;
    target.titleTv = null;
    target.markNoEt = null;
    target.remarkEt = null;
    target.markNoHeaderTv = null;
  }
}
