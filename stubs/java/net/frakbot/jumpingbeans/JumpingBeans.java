/*
 * Stand-in for net.frakbot.jumpingbeans.JumpingBeans (JumpingBeans), which Maven Central does not
 * serve: appends three dots to a TextView's text that jump one after the other until stopJumping(),
 * which leaves the text with still dots.
 */
package net.frakbot.jumpingbeans;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public final class JumpingBeans {

    private static final int LOOP_DURATION = 1300;

    private final TextView textView;
    private final ValueAnimator animator;

    private JumpingBeans(TextView textView) {
        this.textView = textView;
        CharSequence originalText = textView.getText();
        SpannableStringBuilder text = new SpannableStringBuilder(originalText).append("...");
        int start = originalText.length();
        final JumpingSpan[] dots = new JumpingSpan[3];
        for (int i = 0; i < 3; i++) {
            dots[i] = new JumpingSpan();
            text.setSpan(dots[i], start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        animator = ValueAnimator.ofFloat(0f, 3f);
        animator.setDuration(LOOP_DURATION);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int jumping = (int) (float) (Float) animation.getAnimatedValue();
                for (int i = 0; i < 3; i++) {
                    // Only one dot at a time is raised, by a third of the ascent, as a sudden step
                    // rather than the library's smooth bounce.
                    dots[i].up = i == jumping;
                }
                JumpingBeans.this.textView.invalidate();
            }
        });
        animator.start();
    }

    public static Builder with(TextView textView) {
        return new Builder(textView);
    }

    /** Stops the dots; the text keeps them, without the jumping. */
    public void stopJumping() {
        animator.cancel();
        textView.setText(textView.getText().toString());
    }

    public static final class Builder {
        private final TextView textView;

        Builder(TextView textView) {
            this.textView = textView;
        }

        /**
         * This call does nothing in this stub, because build() always appends the three dots; in
         * the library, this call is what appends them and makes them jump.
         */
        public Builder appendJumpingDots() {
            return this;
        }

        public JumpingBeans build() {
            return new JumpingBeans(textView);
        }
    }

    private static final class JumpingSpan extends MetricAffectingSpan {
        boolean up;

        @Override
        public void updateDrawState(TextPaint tp) {
            if (up) {
                tp.baselineShift += (int) (tp.ascent() / 3);
            }
        }

        @Override
        public void updateMeasureState(TextPaint tp) {
        }
    }
}
