package cn.valririo.www.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image of the product detail screen.
 */
public class CustomNetworkImageView extends NetworkImageView {

    public CustomNetworkImageView(Context context) {
        super(context);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomNetworkImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private boolean localImage;

    /**
     * A local image is one set with setImageBitmap: no URL is loaded for it, so the bitmap is not
     * replaced by the default image when the view is laid out.
     */
    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

    /**
     * Shows a bitmap read from a local file as a local image.
     */
    public void setLocalImageBitmap(Bitmap bitmap) {
        setLocalImage(true);
        setImageBitmap(bitmap);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (!localImage) {
            super.onLayout(changed, left, top, right, bottom);
        }
    }
}
