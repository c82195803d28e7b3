/*
 * Clips the network image's drawing to a rounded rectangle the size of the view. The radius comes
 * from getCornerRadius, which subclasses may override. The path and rect are fields that are
 * reused and rebuilt on every draw.
 */
package cn.valririo.www.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Network image with rounded corners (radius 8dp).
 */
public class RoundAngleImageView extends NetworkImageView {

    private final Path clip = new Path();
    private final RectF bounds = new RectF();

    public RoundAngleImageView(Context context) {
        super(context);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundAngleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Converts 8dp to pixels; for example, density 2.0 gives a radius of 16px.
     */
    protected float getCornerRadius() {
        return 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = getCornerRadius();
        bounds.set(0, 0, getWidth(), getHeight());
        clip.reset();
        clip.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Restoring to this save count removes the clip once the image has drawn, so later drawing
        // on the same canvas is not clipped.
        int save = canvas.save();
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
