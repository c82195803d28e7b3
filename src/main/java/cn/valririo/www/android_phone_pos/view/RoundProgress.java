/*
 * Draws a circular progress view from one clamped integer field. setProgress stores the value and
 * requests a redraw. onDraw derives the ring size, stroke and text size from the smaller side of
 * the view, then paints the ring, the progress arc and the centred percentage.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: a grey ring, a coloured arc for the progress (0-100) and the percentage in the
 * middle.
 */
public class RoundProgress extends View {

    /**
     * Reused for all three drawing steps; onDraw resets the style and colour before each.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgress(Context context) {
        super(context);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Clamps to 0-100, so 150 shows as 100 and -5 as 0. postInvalidate lets this be called off the
     * UI thread.
     */
    public synchronized void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        postInvalidate();
    }

    public synchronized int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        // For a 240 x 300 view: size 240, stroke 20 and radius 100, so the ring's outer edge sits
        // at 110, inside the 120 half-width.
        float stroke = size / 12f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at 12 o'clock (-90 degrees) and sweeps clockwise; progress 25 sweeps 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of descent plus ascent centres the text vertically on cy.
        canvas.drawText(progress + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
