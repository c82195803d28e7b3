/*
 * ButterKnife view binder for the category check activity: bind looks up the title bar views, the
 * category list, and the summary row's name, progress and arrow views by id and assigns them to
 * the activity's fields, failing if any required view is missing. unbind sets all seven fields
 * back to null so the activity no longer holds those views.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.multiCheck;

import android.view.View;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class CheckCtgActivity$$ViewBinder<T extends CheckCtgActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = finder.findRequiredView(source, R.id.lv, "field 'lv'");
        target.lv = finder.castView(view, R.id.lv, "field 'lv'");
        // These three views form the summary row that the activity fills with totals across all
        // listed categories.
        view = finder.findRequiredView(source, R.id.name_tv, "field 'nameTv'");
        target.nameTv = finder.castView(view, R.id.name_tv, "field 'nameTv'");
        view = finder.findRequiredView(source, R.id.check_progress_tv, "field 'checkProgressTv'");
        target.checkProgressTv = finder.castView(view, R.id.check_progress_tv, "field 'checkProgressTv'");
        view = finder.findRequiredView(source, R.id.arrow_iv, "field 'arrowIv'");
        target.arrowIv = finder.castView(view, R.id.arrow_iv, "field 'arrowIv'");
    }

    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.lv = null;
        target.nameTv = null;
        target.checkProgressTv = null;
        target.arrowIv = null;
    }
}
