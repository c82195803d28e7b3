/*
 * Implements ButterKnife's ViewBinder for LabelPrinterFormatActivity. bind looks up each annotated
 * view by its resource id inside source and assigns it to the matching field of target, and unbind
 * sets the same six fields back to null. Every lookup goes through findRequiredView, which fails
 * with the quoted field description if the layout lacks that id, so layout ids and field names
 * must stay in step.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Finds and binds the views annotated in a class.
 */
public class LabelPrinterFormatActivity$$ViewBinder<T extends LabelPrinterFormatActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.leftIv = finder.castView(finder.findRequiredView(source,R.id.left_iv,"field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
    target.titleTv = finder.castView(finder.findRequiredView(source,R.id.title_tv,"field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.rightIv = finder.castView(finder.findRequiredView(source,R.id.right_iv,"field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
    target.widthEt = finder.castView(finder.findRequiredView(source,R.id.width_et,"field 'widthEt'"), R.id.width_et, "field 'widthEt'");
    target.heightEt = finder.castView(finder.findRequiredView(source,R.id.height_et,"field 'heightEt'"), R.id.height_et, "field 'heightEt'");
    target.gapEt = finder.castView(finder.findRequiredView(source,R.id.gap_et,"field 'gapEt'"), R.id.gap_et, "field 'gapEt'");
  }

  /**
   * Clears exactly the fields that bind assigned, so the activity stops holding those views.
   */
  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.widthEt = null;
    target.heightEt = null;
    target.gapEt = null;
  }
}
