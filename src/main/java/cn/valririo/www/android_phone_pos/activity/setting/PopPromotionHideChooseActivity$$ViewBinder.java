package cn.valririo.www.android_phone_pos.activity.setting;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.valririo.www.android_phone_pos.newland.R;

import me.grantland.widget.AutofitTextView;

public class PopPromotionHideChooseActivity$$ViewBinder<T extends PopPromotionHideChooseActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) finder.castView(view, R.id.left_iv, "field 'leftIv'");
        view = (View) finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) finder.castView(view, R.id.title_tv, "field 'titleTv'");
        view = (View) finder.findRequiredView(source, R.id.right_iv, "field 'rightIv'");
        target.rightIv = (ImageView) finder.castView(view, R.id.right_iv, "field 'rightIv'");
        view = (View) finder.findRequiredView(source, R.id.item_ls, "field 'itemLs'");
        target.itemLs = (ListView) finder.castView(view, R.id.item_ls, "field 'itemLs'");
        view = (View) finder.findRequiredView(source, R.id.promotion_null_tv, "field 'promotionNullTv'");
        target.promotionNullTv = (TextView) finder.castView(view, R.id.promotion_null_tv, "field 'promotionNullTv'");
        view = (View) finder.findRequiredView(source, R.id.notice_tv, "field 'noticeTv'");
        target.noticeTv = (TextView) finder.castView(view, R.id.notice_tv, "field 'noticeTv'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field bound above so the activity no longer holds its views. A new @Bind
        // field needs a line here and in bind.
        target.leftIv = null;
        target.titleTv = null;
        target.rightIv = null;
        target.itemLs = null;
        target.promotionNullTv = null;
        target.noticeTv = null;
    }
}
