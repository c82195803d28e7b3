/*
 * Stand-in for deadline.statebutton.StateButton (StateButton library), which Maven Central does
 * not serve: a Button whose background colour follows its state (normal, pressed, disabled); the
 * code sets the normal colour.
 */
package deadline.statebutton;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

public class StateButton extends AppCompatButton {

    private final GradientDrawable normalBackground = new GradientDrawable();
    private final GradientDrawable pressedBackground = new GradientDrawable();
    private final GradientDrawable unableBackground = new GradientDrawable();

    public StateButton(Context context) {
        super(context);
        setup();
    }

    public StateButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    public StateButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup();
    }

    private void setup() {
        // A plain colour background from the layout becomes the normal colour; pressed is a darker
        // shade of it and disabled a faded one.
        int color = 0xFFFB8C00;
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            color = ((ColorDrawable) background).getColor();
        }
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{-android.R.attr.state_enabled}, unableBackground);
        states.addState(new int[]{android.R.attr.state_pressed}, pressedBackground);
        states.addState(new int[]{}, normalBackground);
        setBackgroundDrawable(states);
        setNormalBackgroundColor(color);
    }

    public void setNormalBackgroundColor(int color) {
        normalBackground.setColor(color);
        pressedBackground.setColor(darker(color));
        unableBackground.setColor((color & 0x00FFFFFF) | 0x66000000);
    }

    private static int darker(int color) {
        int a = color >>> 24;
        int r = ((color >> 16) & 0xFF) * 4 / 5;
        int g = ((color >> 8) & 0xFF) * 4 / 5;
        int b = (color & 0xFF) * 4 / 5;
        return (a << 24) | (r << 16) | (g << 8) | b;
    }
}
