/*
 * A placeholder view shown in place of empty content. It inflates its own layout holding a text,
 * an image and a background container, and its setters restyle those three children.
 */
package cn.valririo.www.android_phone_pos.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;

public class EmptyView extends RelativeLayout {
    private TextView emptyTv;
    private ImageView emptyImage;
    private RelativeLayout emptyLayout;

    public EmptyView(Context context) {
        // Both shorter constructors chain to the three-argument one, so initViews runs exactly
        // once whichever constructor is used.
        this(context, null);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with this as root attaches the layout as children, which the findViewById
        // calls below depend on.
        inflater.inflate(R.layout.empty_layout, this);
        emptyTv = findViewById(R.id.empty_tv);
        emptyImage = findViewById(R.id.empty_iv);
        emptyLayout = findViewById(R.id.empty_rl);
    }

    /**
     * 设置空view显示的文本内容
     */
    public void setEmptyText(String emptyText) {
        emptyTv.setText(emptyText);
    }

    /**
     * 设置空view显示的图片资源
     */
    public void setEmptyImageResource(int emptyImgRes) {
        emptyImage.setImageResource(emptyImgRes);
    }

    public void setEmptyBgColor(int emptyBgColor) {
        // Takes a color resource id, resolved through ViewHelper.getColor, rather than a packed
        // color value; the same holds for setEmptyTextColor.
        emptyLayout.setBackgroundColor(ViewHelper.getColor(emptyBgColor));
    }

    /**
     * 设置空白View中的提示语的字体大小
     *
     * @param size dp为单位
     */
    public void setEmptyTextSize(float size) {
        // The size is read in dip, so 14 becomes 14 dp, scaled by screen density rather than taken
        // as pixels.
        emptyTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
    }

    public void setEmptyTextColor(int color) {
        emptyTv.setTextColor(ViewHelper.getColor(color));
    }
}
