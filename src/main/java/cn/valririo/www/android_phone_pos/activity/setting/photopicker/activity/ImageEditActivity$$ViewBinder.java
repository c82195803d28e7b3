/*
 * Binds the ImageEditActivity view fields from a source by resource ID and wires the confirm
 * button to the activity's click handler. bind must run before the fields are used. unbind clears
 * the same six fields. In between, the target holds direct references to the found views.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.refactor.library.SmoothCheckBox;

import com.theartofdev.edmodo.cropper.CropImageView;

import me.grantland.widget.AutofitTextView;

public class ImageEditActivity$$ViewBinder<T extends ImageEditActivity> implements ButterKnife.ViewBinder<T> {
    /**
     * Each field is looked up with findRequiredView, which fails with an error naming the quoted
     * field when the ID is absent from the source. The result is then cast to the field's declared
     * type. The fields are filled in declaration order.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.left_iv, "field 'leftIv'");
        view = finder.castView(view, R.id.left_iv, "field 'leftIv'");
        target.leftIv = (ImageView) view;
        view = finder.findRequiredView(source, R.id.title_tv, "field 'titleTv'");
        view = finder.castView(view, R.id.title_tv, "field 'titleTv'");
        target.titleTv = (AutofitTextView) view;
        view = finder.findRequiredView(source, R.id.right_tv, "field 'rightTv'");
        view = finder.castView(view, R.id.right_tv, "field 'rightTv'");
        target.rightTv = (TextView) view;
        view = finder.findRequiredView(source, R.id.cropImageView, "field 'cropImageView'");
        view = finder.castView(view, R.id.cropImageView, "field 'cropImageView'");
        target.cropImageView = (CropImageView) view;
        view = finder.findRequiredView(source, R.id.cb_cover, "field 'cbCover'");
        view = finder.castView(view, R.id.cb_cover, "field 'cbCover'");
        target.cbCover = (SmoothCheckBox) view;
        view = finder.findRequiredView(source, R.id.ok_btn, "field 'okBtn' and method 'onClick'");
        view = finder.castView(view, R.id.ok_btn, "field 'okBtn'");
        target.okBtn = (Button) view;
        // Only ok_btn gets a listener. DebouncingOnClickListener ignores clicks that arrive in
        // quick succession. It passes the clicked view to target.onClick, whose switch on the view
        // ID picks the confirm branch.
        view.setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override
                    public void doClick(
                            View v
                    ) {
                        target.onClick(v);
                    }
                }
        );
    }

    /**
     * Nulls every bound field so the activity stops referencing its views. ImageEditActivity
     * triggers this through ButterKnife.unbind in onDestroy.
     */
    @Override
    public void unbind(T target) {
        target.leftIv = null;
        target.titleTv = null;
        target.rightTv = null;
        target.cropImageView = null;
        target.cbCover = null;
        target.okBtn = null;
    }
}
