/*
 * A floating action button the user can drag around the screen. Touches move it by the finger's
 * raw displacement, clamped so it stays on screen and below the status bar. A touch that never
 * moves is left to the normal button handling, so it still clicks.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cn.valririo.www.util.KeyboardUtil;

public class DragFloatActionButton extends FloatingActionButton {

    /**
     * Screen size and status bar height are read once when the view is built and are not refreshed
     * afterwards.
     */
    private int screenWidth;
    private int screenHeight;
    private int mLastX;
    private int mLastY;
    private int mStatusHeight;
    private boolean dragging = false;

    public DragFloatActionButton(Context context) {
        super(context);
        init();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragFloatActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        screenWidth = KeyboardUtil.getScreenSize(getContext()).x;
        screenHeight = KeyboardUtil.getScreenSize(getContext()).y;
        mStatusHeight = KeyboardUtil.getStatusBarHeight(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int x = (int) event.getRawX();
        int y = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                // Stops the parent from taking over the gesture once it starts moving.
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                // Deltas come from the raw screen coordinates of successive events, so the button
                // moves by the finger's travel.
                int deltaX = x - mLastX;
                int deltaY = y - mLastY;
                float translationX = getX() + deltaX;
                float translationY = getY() + deltaY;
                // For example, with a 1080 px wide screen and a 150 px button, x is held between 0
                // and 930. y likewise stays between the status bar height and screenHeight minus
                // the button height.
                if (translationX < 0) {
                    translationX = 0;
                } else if (translationX > screenWidth - getWidth()) {
                    translationX = screenWidth - getWidth();
                }

                if (translationY < mStatusHeight) {
                    translationY = mStatusHeight;
                } else if (translationY > (screenHeight - getHeight())) {
                    translationY = screenHeight - getHeight();
                }
                setX(translationX);
                setY(translationY);

                mLastX = x;
                mLastY = y;
                break;
            case MotionEvent.ACTION_UP:
                // The down event went to super and set the pressed state. Clearing it here is
                // needed because super never sees this up event after a drag.
                if (dragging) {
                    setPressed(false);
                }
                break;
        }

        // Any move, however small, marks a drag and consumes the events, which suppresses the
        // click.
        return dragging || super.onTouchEvent(event);
    }
}
