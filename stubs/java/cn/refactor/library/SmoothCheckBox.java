/*
 * Stand-in for cn.refactor.library.SmoothCheckBox (SmoothCheckBox library), which Maven Central does
 * not serve: a round check box that toggles on click and tells its listener; drawn without the
 * library's animation.
 */
package cn.refactor.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

public class SmoothCheckBox extends View implements Checkable {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked);
    }

    private boolean checked;
    private OnCheckedChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path tick = new Path();

    public SmoothCheckBox(Context context) {
        this(context, null);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes go only to View, so the library's own layout settings, such as its checked
     * and unchecked colors or stroke width, have no effect in this stub. The colors and stroke in
     * onDraw are fixed instead.
     */
    public SmoothCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
        if (listener != null) {
            listener.onCheckedChanged(this, checked);
        }
    }

    /** The animate flag only matters for the library's animation, which this stand-in has not. */
    public void setChecked(boolean checked, boolean animate) {
        setChecked(checked);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (25 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = Math.min(w, h) / 2f - 2f;
        paint.setStrokeWidth(Math.max(2f, radius / 6f));
        if (checked) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF009688);
            canvas.drawCircle(w / 2f, h / 2f, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            tick.reset();
            tick.moveTo(w / 2f - radius / 2f, h / 2f);
            tick.lineTo(w / 2f - radius / 8f, h / 2f + radius / 3f);
            tick.lineTo(w / 2f + radius / 2f, h / 2f - radius / 3f);
            canvas.drawPath(tick, paint);
        } else {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFDFDFDF);
            canvas.drawCircle(w / 2f, h / 2f, radius, paint);
        }
    }
}
