/*
 * Keeps the theme's two gradient colours in static fields and paints views with them.
 * createInstance reloads both colours from preferences under startColorKey and endColorKey,
 * keeping the current value when none is stored. The apply methods read the statics at call time,
 * so they must run after loading and again after a change. postThemeChanged posts a
 * HysThemeColorNotifyEvent on the bus to tell listeners to repaint. The two palettes are parallel
 * arrays, and applyDeliveryTypeIcons picks its icon set by which palette entry startColor equals.
 */
package cn.valririo.www.android_phone_pos.newHys;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HysThemeColorNotifyEvent;
import cn.valririo.www.util.PreferenceUtils;

public class ThemeColors {
    public static String startColorKey = "hysStartColor";
    public static String endColorKey = "hysEndColor";
    /**
     * The defaults equal index 0 of each palette, so an unchanged theme takes the first branch in
     * applyDeliveryTypeIcons.
     */
    public static int startColor = 0xFFFC4366;
    public static int endColor = 0xFFFC5046;

    /**
     * Entry i of startColorPalette pairs with entry i of endColorPalette to form one gradient.
     */
    public static int[] startColorPalette = {0xFFFC4366, 0xFF624130, 0xFF45B649, 0xFFFF9800, 0xFF01B093};
    public static int[] endColorPalette = {0xFFFC5046, 0xFF9C6B50, 0xFF76D100, 0xFFFFB607, 0xFF01C68C};

    // 当前主题
    private static ThemeColors instance;

    /**
     * Writes the shared statics rather than instance fields, so constructing one changes the
     * colours every apply method uses afterwards.
     */
    public ThemeColors(Context context) {
        startColor = PreferenceUtils.getInt(context, startColorKey, ThemeColors.startColor);
        endColor = PreferenceUtils.getInt(context, endColorKey, ThemeColors.endColor);
    }

    /**
     * Rebuilds the instance, which reloads both colours from preferences.
     */
    public static ThemeColors createInstance(Context context) {
        instance = null;
        instance = new ThemeColors(context);
        return instance;
    }

    /**
     * Posts only the event; listeners repaint with whatever colours the statics hold at that
     * moment.
     */
    public static void postThemeChanged() {
        BusProvider.getInstance().post(new HysThemeColorNotifyEvent("ThemeColorNotify"));
    }

    /**
     * titleBar and orderItemLl must already have GradientDrawable backgrounds, which are
     * recoloured in place, or the casts fail. checkoutBtn gets a new state list.
     */
    @TargetApi(16)
    public static void applyButtonBackground(Context context, LinearLayout titleBar, LinearLayout checkoutBtn, LinearLayout orderItemLl) {
        GradientDrawable titleBarDrawable = (GradientDrawable) (titleBar.getBackground());
        titleBarDrawable.setColors(new int[]{ThemeColors.startColor, ThemeColors.endColor});
        GradientDrawable orderItemDrawable = (GradientDrawable) (orderItemLl.getBackground());
        orderItemDrawable.setColors(new int[]{ThemeColors.startColor, ThemeColors.endColor});
        // 更改背景色
        GradientDrawable drawableSelect = new GradientDrawable();
        drawableSelect.setColors(new int[]{ThemeColors.startColor, ThemeColors.endColor});
        drawableSelect.setCornerRadius(context.getResources().getDimension(R.dimen.hys_shap_radius_3_5));
        drawableSelect.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(context.getResources().getColor(R.color.btn_checked_cover));
        pressedDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.hys_shap_radius_3_5));
        // The cover colour is layered on top of the gradient so a pressed button keeps its
        // gradient under the overlay.
        Drawable[] drawables = new Drawable[]{drawableSelect, pressedDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        StateListDrawable sd = new StateListDrawable();
        // A StateListDrawable uses the first matching entry; pressed comes first because a pressed
        // button is also enabled and would otherwise always match the plain gradient.
        sd.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
        sd.addState(new int[]{android.R.attr.state_enabled}, drawableSelect);
        checkoutBtn.setBackground(sd);
    }

    /**
     * A selected view gets a solid fill of endColor and any other enabled view gets light grey,
     * both with the same corner radius.
     */
    @TargetApi(16)
    public static void applyTextViewBackground(Context context, TextView tvBtn) {
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(ThemeColors.endColor);
        pressedDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.hys_shap_radius_3_5));
        // 未选择
        GradientDrawable unPressedDrawable = new GradientDrawable();
        unPressedDrawable.setColor(0xFFF0F0F0);
        unPressedDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.hys_shap_radius_3_5));

        StateListDrawable stateListDrawable = new StateListDrawable();
        // Selected is listed first for the same first-match reason, since a selected view is also
        // enabled.
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, pressedDrawable);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, unPressedDrawable);
        tvBtn.setBackground(stateListDrawable);
    }

    /**
     * Gives a TextView the same pressed and normal gradient backgrounds that applyButtonBackground
     * gives the checkout button.
     */
    @TargetApi(16)
    public static void applyGradientBackground(Context context, TextView tvBtn) {
        // 更改背景色
        GradientDrawable drawableSelect = new GradientDrawable();
        drawableSelect.setColors(new int[]{ThemeColors.startColor, ThemeColors.endColor});
        drawableSelect.setCornerRadius(context.getResources().getDimension(R.dimen.hys_shap_radius_3_5));
        drawableSelect.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        GradientDrawable pressedDrawable = new GradientDrawable();
        pressedDrawable.setColor(context.getResources().getColor(R.color.btn_checked_cover));
        pressedDrawable.setCornerRadius(context.getResources().getDimension(R.dimen.hys_shap_radius_3_5));
        Drawable[] drawables = new Drawable[]{drawableSelect, pressedDrawable};
        LayerDrawable layerDrawable = new LayerDrawable(drawables);
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_pressed}, layerDrawable);
        sd.addState(new int[]{android.R.attr.state_enabled}, drawableSelect);
        tvBtn.setBackground(sd);
    }

    /**
     * startColor must equal one of the five startColorPalette entries; otherwise both selected
     * icons stay null and the getMinimumWidth call below throws NullPointerException.
     */
    @TargetApi(16)
    public static void applyDeliveryTypeIcons(Context context, TextView tvIn, TextView tvTake) {
        Drawable drawableInSelect = null, drawableTakeSelect = null;
        if (ThemeColors.startColor == ThemeColors.startColorPalette[0]) {
            drawableInSelect = context.getResources().getDrawable(R.drawable.hys_delivery_type_in_select);
            drawableTakeSelect = context.getResources().getDrawable(R.drawable.hys_delivery_type_take_select);
        } else if (ThemeColors.startColor == ThemeColors.startColorPalette[1]) {
            drawableInSelect = context.getResources().getDrawable(R.drawable.hys_delivery_type_in_select_coffee);
            drawableTakeSelect = context.getResources().getDrawable(R.drawable.hys_delivery_type_take_select_coffee);
        } else if (ThemeColors.startColor == ThemeColors.startColorPalette[2]) {
            drawableInSelect = context.getResources().getDrawable(R.drawable.hys_delivery_type_in_select_green);
            drawableTakeSelect = context.getResources().getDrawable(R.drawable.hys_delivery_type_take_select_green);
        } else if (ThemeColors.startColor == ThemeColors.startColorPalette[3]) {
            drawableInSelect = context.getResources().getDrawable(R.drawable.hys_delivery_type_in_select_yellow);
            drawableTakeSelect = context.getResources().getDrawable(R.drawable.hys_delivery_type_take_select_yellow);
        } else if (ThemeColors.startColor == ThemeColors.startColorPalette[4]) {
            drawableInSelect = context.getResources().getDrawable(R.drawable.hys_delivery_type_in_select_cyan);
            drawableTakeSelect = context.getResources().getDrawable(R.drawable.hys_delivery_type_take_select_cyan);
        }

        Drawable drawableInUnselect = context.getResources().getDrawable(R.drawable.hys_delivery_type_in_unselect);
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The themed icon shows while the view is activated, so callers mark the chosen delivery
        // type with setActivated.
        stateListDrawable.addState(new int[]{android.R.attr.state_activated}, drawableInSelect);
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawableInUnselect);
        // setCompoundDrawables draws using the drawable's existing bounds, so they are set here
        // from the selected icon's size and used for both states.
        stateListDrawable.setBounds(0, 0, drawableInSelect.getMinimumWidth(), drawableInSelect.getMinimumHeight());
        tvIn.setCompoundDrawables(null, stateListDrawable, null, null);

        Drawable drawableTakeUnselect = context.getResources().getDrawable(R.drawable.hys_delivery_type_take_unselect);
        StateListDrawable stateListDrawableTake = new StateListDrawable();
        stateListDrawableTake.addState(new int[]{android.R.attr.state_activated}, drawableTakeSelect);
        stateListDrawableTake.addState(new int[]{android.R.attr.state_enabled}, drawableTakeUnselect);
        stateListDrawableTake.setBounds(0, 0, drawableTakeSelect.getMinimumWidth(), drawableTakeSelect.getMinimumHeight());
        tvTake.setCompoundDrawables(null, stateListDrawableTake, null, null);
    }

    /**
     * The view's background must already be a GradientDrawable; it is recoloured in place with the
     * current pair.
     */
    @TargetApi(16)
    public static void applyGradientColors(TextView tvConfirm) {
        ((GradientDrawable) (tvConfirm.getBackground())).setColors(new int[]{ThemeColors.startColor, ThemeColors.endColor});
    }
}
