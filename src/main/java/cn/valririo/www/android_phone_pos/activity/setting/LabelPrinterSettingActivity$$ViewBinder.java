/*
 * Implements ButterKnife's ViewBinder for LabelPrinterSettingActivity. bind finds the toolbar
 * views and the top offset, left offset and line height fields by resource id within source and
 * assigns them to target, and unbind sets the same six fields back to null. findRequiredView stops
 * binding with an error naming the field if an id is absent from the inflated layout, so the
 * layout must provide all six ids.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

/**
 * Finds and binds the views annotated in a class.
 */
public class LabelPrinterSettingActivity$$ViewBinder<T extends LabelPrinterSettingActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.leftIv = finder.castView(finder.findRequiredView(source,R.id.left_iv,"field 'leftIv'"), R.id.left_iv, "field 'leftIv'");
    target.titleTv = finder.castView(finder.findRequiredView(source,R.id.title_tv,"field 'titleTv'"), R.id.title_tv, "field 'titleTv'");
    target.rightIv = finder.castView(finder.findRequiredView(source,R.id.right_iv,"field 'rightIv'"), R.id.right_iv, "field 'rightIv'");
    target.topOffsetEt = finder.castView(finder.findRequiredView(source,R.id.top_offset_et,"field 'topOffsetEt'"), R.id.top_offset_et, "field 'topOffsetEt'");
    target.leftOffsetEt = finder.castView(finder.findRequiredView(source,R.id.left_offset_et,"field 'leftOffsetEt'"), R.id.left_offset_et, "field 'leftOffsetEt'");
    target.lineHeightEt = finder.castView(finder.findRequiredView(source,R.id.line_height_et,"field 'lineHeightEt'"), R.id.line_height_et, "field 'lineHeightEt'");
  }

  @Override public void unbind(T target) {
    target.leftIv = null;
    target.titleTv = null;
    target.rightIv = null;
    target.topOffsetEt = null;
    target.leftOffsetEt = null;
    target.lineHeightEt = null;
  }
}
