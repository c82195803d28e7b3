/*
 * Static helpers that reach resources through the RequestQueue application instance and adjust
 * views and windows. Colour lookups use the theme-aware overload on API 23 and up, and dimension
 * helpers round or truncate to pixels. Reflection reads a LengthFilter's limit and turns off the
 * soft keyboard, and the window helpers set full screen and the status bar colour. The remaining
 * methods map the merchant industry or a delivery company type number to drawable resource ids.
 */
package cn.valririo.www.android_phone_pos.app2;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ViewHelper {
    /**
     * 获取颜色值，兼容23及以上版本和以下版本的写法
     */

    public static final int getColor(int color) {
        // From API 23 the colour is resolved against the app theme, so theme attributes inside a
        // colour resource are honoured; older versions use the one-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return RequestQueue.getInstance().getResources().getColor(color, RequestQueue.getInstance().getTheme());
        } else {
            return RequestQueue.getInstance().getResources().getColor(color);
        }
    }

    public static final ColorStateList getColorStateList2(int color) {
        // Same version split as getColor, returning the whole state list instead of one colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return RequestQueue.getInstance().getResources().getColorStateList(color, RequestQueue.getInstance().getTheme());
        } else {
            return RequestQueue.getInstance().getResources().getColorStateList(color);
        }
    }

    /**
     * Each channel is appended as two hex digits and alpha is dropped, e.g. red 255, green
     * 128, blue 64 gives "#ff8040".
     */
    public static String getColorHex(int param) {
        // The argument is a colour resource id, resolved through getColor before formatting.
        int color = getColor(param);
        StringBuffer sb = new StringBuffer();
        sb.append("#");
        sb.append(String.format("%02x%02x%02x", Color.red(color), Color.green(color), Color.blue(color)));
        return sb.toString();
    }

    /**
     * 获取字符串值
     */

    public static final String getString(int str) {
        return RequestQueue.getInstance().getString(str);
    }

    /**
     * formatArgs fill the format specifiers of the string resource in order.
     */
    public static final String getString(int str, Object... formatArgs) {
        return RequestQueue.getInstance().getString(str, formatArgs);
    }

    public static final String[] getStringArray(int array) {
        return RequestQueue.getInstance().getResources().getStringArray(array);
    }

    /**
     * 获取尺寸值并四舍五入为像素
     */

    public static final int getDimen(int dimen) {
        // getDimension returns fractional pixels; adding 0.5 before the int cast rounds to
        // nearest, so 10.6 becomes 11 and 10.4 becomes 10.
        return (int) (RequestQueue.getInstance().getResources().getDimension(dimen) + 0.5f);
    }

    /**
     * dp转化像素
     */

    public static final int dpToPx(int dp) {
        // Unlike getDimen this truncates: at density 1.5, 3 dp is 4.5 px and returns 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, RequestQueue.getInstance().getResources().getDisplayMetrics());
    }

    /**
     * 获取文本框允许输入最大字符数量
     */

    public static int getMaxLength(TextView et) {
        InputFilter filter = null;
        Field[] declaredFields = null;
        // Stays -1 when no LengthFilter is attached or reflection fails before one is read; with
        // several LengthFilters the last one read wins.
        int length = -1;
        try {
            InputFilter[] filters = et.getFilters();
            for (int j = 0, filterCount = filters.length; j < filterCount; j++) {
                filter = filters[j];
                Class<?> filterClass = filter.getClass();
                // The class is matched by exact name, so subclasses of LengthFilter are not read;
                // the limit comes from its private mMax field, made accessible first.
                if (filterClass.getName().equals("android.text.InputFilter$LengthFilter")) {
                    declaredFields = filterClass.getDeclaredFields();
                    for (Field field : declaredFields) {
                        if (field.getName().equals("mMax")) {
                            field.setAccessible(true);
                            length = (int) field.get(filter);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return length;
    }

    /**
     * 为ListView添加列表结束的Footer
     */

    public static final void addEndFooter(ListView lv, final int code) {
        // Inflated with the ListView as parent but not attached, so the footer gets list layout
        // params and addFooterView does the attaching; a tap shows the list_end message.
        View listEnd = ((LayoutInflater) lv.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_footer, lv, false);
        listEnd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                RequestQueue.getInstance().sendCode(R.string.list_end);
            }
        });

        lv.addFooterView(listEnd);
    }

    public static final void addFooterWithEndHint(ListView lv, final int code, View view, final boolean isEnd) {
        // The caller supplies the footer view; a tap shows list_end only when isEnd is true and
        // otherwise does nothing.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isEnd) {
                    RequestQueue.getInstance().sendCode(R.string.list_end);
                }
            }
        });

        lv.addFooterView(view);
    }

    /**
     * 将传入的颜色代码创建成Drawable
     */

    public static GradientDrawable createRoundedDrawable(int color) {
        GradientDrawable btnDrawable = new GradientDrawable();
        // GradientDrawable takes the radius in pixels, not dp, so the corners look smaller on
        // denser screens.
        btnDrawable.setCornerRadius(4);
        btnDrawable.setColor(color);
        return btnDrawable;
    }

    public static void setFullScreen(Activity activity) {
        // 一定要在setContentView之前调用，否则报错
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题
        // Sets the windows layout params
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        // Below API 21 nothing happens, as setStatusBarColor does not exist there.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = activity.getWindow();
            // The translucent flag must be cleared and system bar background drawing enabled, or
            // the colour set next has no visible effect.
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);// 清除flag
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);// 允许绘制系统栏背景
            window.setStatusBarColor(statusColor);// 设置颜色
            View decorView = window.getDecorView();
            // Zero clears every system UI visibility flag set earlier on the decor view, such as
            // layout-behind-bar or light status bar flags.
            decorView.setSystemUiVisibility(0);
        }
    }

    /**
     * 根据商家类型获取默认小商品图片
     */
    public static int getProductBgSmall() {
        int productImage = R.drawable.product_bg_small_default;
        // The industry of RamStatic.sdkUser is matched against seven fixed strings; a null user, a
        // null industry or any other value keeps the default drawable. getProductBgBig and
        // getComboBgSmall use the same seven keys.
        if (RamStatic.sdkUser != null && RamStatic.sdkUser.getIndustry() != null) {
            switch (RamStatic.sdkUser.getIndustry()) {
                case "\u9910\u996e\u884c\u4e1a":
                    productImage = R.drawable.product_bg_small_food;
                    break;
                case "\u670d\u88c5\u978b\u5e3d":
                    productImage = R.drawable.product_bg_small_clothing;
                    break;
                case "\u5ba0\u7269\u884c\u4e1a":
                    productImage = R.drawable.product_bg_small_pet;
                    break;
                case "\u7f8e\u4e1a\u4f11\u95f2":
                    productImage = R.drawable.product_bg_small_hair;
                    break;
                case "\u751f\u9c9c\u79f0\u91cd":
                    productImage = R.drawable.product_bg_small_fresh;
                    break;
                case "\u70d8\u7119\u884c\u4e1a":
                    productImage = R.drawable.product_bg_small_bake;
                    break;
                case "\u6bcd\u5a74\u884c\u4e1a":
                    productImage = R.drawable.product_bg_small_maternal_supply;
                    break;
            }
        }
        return productImage;
    }

    /**
     * 根据商家类型获取默认大商品图片
     */
    public static int getProductBgBig() {
        int productImage = R.drawable.product_bg_big_default;
        // Same keys as getProductBgSmall, mapped to the large variants.
        if (RamStatic.sdkUser != null && RamStatic.sdkUser.getIndustry() != null) {
            switch (RamStatic.sdkUser.getIndustry()) {
                case "\u9910\u996e\u884c\u4e1a":
                    productImage = R.drawable.product_bg_big_food;
                    break;
                case "\u670d\u88c5\u978b\u5e3d":
                    productImage = R.drawable.product_bg_big_clothing;
                    break;
                case "\u5ba0\u7269\u884c\u4e1a":
                    productImage = R.drawable.product_bg_big_pet;
                    break;
                case "\u7f8e\u4e1a\u4f11\u95f2":
                    productImage = R.drawable.product_bg_big_hair;
                    break;
                case "\u751f\u9c9c\u79f0\u91cd":
                    productImage = R.drawable.product_bg_big_fresh;
                    break;
                case "\u70d8\u7119\u884c\u4e1a":
                    productImage = R.drawable.product_bg_big_bake;
                    break;
                case "\u6bcd\u5a74\u884c\u4e1a":
                    productImage = R.drawable.product_bg_big_maternal_supply;
                    break;
            }
        }
        return productImage;
    }

    /**
     * 根据商家类型获取默认套餐图片
     */
    public static int getComboBgSmall() {
        int productImage = R.drawable.combo_bg_small_default;
        // Same keys again, mapped to the combo drawables.
        if (RamStatic.sdkUser != null && RamStatic.sdkUser.getIndustry() != null) {
            switch (RamStatic.sdkUser.getIndustry()) {
                case "\u9910\u996e\u884c\u4e1a":
                    productImage = R.drawable.combo_bg_small_food;
                    break;
                case "\u670d\u88c5\u978b\u5e3d":
                    productImage = R.drawable.combo_bg_small_clothing;
                    break;
                case "\u5ba0\u7269\u884c\u4e1a":
                    productImage = R.drawable.combo_bg_small_pet;
                    break;
                case "\u7f8e\u4e1a\u4f11\u95f2":
                    productImage = R.drawable.combo_bg_small_hair;
                    break;
                case "\u751f\u9c9c\u79f0\u91cd":
                    productImage = R.drawable.combo_bg_small_fresh;
                    break;
                case "\u70d8\u7119\u884c\u4e1a":
                    productImage = R.drawable.combo_bg_small_bake;
                    break;
                case "\u6bcd\u5a74\u884c\u4e1a":
                    productImage = R.drawable.combo_bg_small_maternal_supply;
                    break;
            }
        }
        return productImage;
    }

    /**
     * 屏蔽自带的键盘
     */
    public static void disableSoftInput(EditText loginEdit) {
        try {
            Class<EditText> cls = EditText.class;
            Method setShowSoftInputOnFocus;
            // The public setShowSoftInputOnFocus is looked up by reflection and called with false,
            // so focusing the field no longer opens the soft keyboard; if the lookup or call
            // fails, the exception is only logged and the keyboard acts as before.
            setShowSoftInputOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
            setShowSoftInputOnFocus.setAccessible(true);
            setShowSoftInputOnFocus.invoke(loginEdit, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 根据快递公司类型获取快递公司logo
     */
    public static int getLogoRes(int type) {
        // Types 0 to 5 map to six logo drawables; any other type returns 0, which names no
        // resource.
        int res = 0;
        switch (type) {
            case 0:
                res = R.drawable.logo_self;
                break;
            case 1:
                res = R.drawable.logo_dada;
                break;
            case 2:
                res = R.drawable.logo_fn;
                break;
            case 3:
                res = R.drawable.logo_kfw;
                break;
            case 4:
                res = R.drawable.logo_sf;
                break;
            case 5:
                res = R.drawable.logo_fnpt;
                break;
        }
        return res;
    }
}
