/*
 * Plays an add-to-cart effect: a 100 by 100 pixel copy of the product image is added to
 * rootLayout, flown along a curve from productView to shoppingCart in 500 ms, then removed when
 * the animation ends.
 */
package cn.valririo.www.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CartAnimator {
    public static void flyToCart(
            View productView,           // 起点控件
            ImageView productImage,     // 提供动画图片的控件
            Activity activity,
            ViewGroup rootLayout,       // 承载动画视图的布局
            View shoppingCart           // 终点控件
    ) {
        // Only these two are checked; rootLayout and shoppingCart must be non-null.
        if (productView == null || productImage == null) return;
        // 1. 创建动画图片视图
        ImageView animView = new ImageView(activity);
        animView.setImageDrawable(productImage.getDrawable());
        int width = 100;
        int height = 100;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        rootLayout.addView(animView, params);

        // 2. 获取起始位置
        int[] location = new int[2];
        rootLayout.getLocationInWindow(location);  // 父 root 坐标
        int[] startXY = new int[2];
        productView.getLocationInWindow(startXY);
        // Subtracting rootLayout's window origin turns window coordinates into its local ones,
        // which is what translation uses: a product at window (150, 400) inside a root at (0, 100)
        // starts at (150, 300). The point sets the image's top-left corner, not its centre.
        float startX = startXY[0] - location[0];
        float startY = startXY[1] - location[1];

        // 3. 获取结束位置
        int[] endXY = new int[2];
        shoppingCart.getLocationInWindow(endXY);
        float endX = endXY[0] - location[0];
        float endY = endXY[1] - location[1];

        // 4. 创建轨迹路径
        Path path = new Path();
        path.moveTo(startX, startY);
        // Putting the control point at the horizontal midpoint and the start height makes the
        // image leave level and bend toward the cart: from (40, 300) to (400, 50), the control
        // point is (220, 300).
        path.quadTo((startX + endX) / 2, startY, endX, endY);  // 抛物线路径

        PathMeasure pathMeasure = new PathMeasure(path, false);
        float[] position = new float[2];

        // 5. 执行贝塞尔动画
        ValueAnimator animator = ValueAnimator.ofFloat(0, pathMeasure.getLength());
        animator.setDuration(500); // 飞行时长
        animator.setInterpolator(new AccelerateInterpolator()); // 加速感

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                pathMeasure.getPosTan(value, position, null);
                animView.setTranslationX(position[0]);
                animView.setTranslationY(position[1]);
            }
        });

        animator.start();

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                rootLayout.removeView(animView); // 动画结束删除 View
            }
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {}
            @Override public void onAnimationRepeat(Animator animation) {}
        });
    }
}
