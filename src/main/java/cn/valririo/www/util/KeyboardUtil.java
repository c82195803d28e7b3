package cn.valririo.www.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Currency;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Device and input helpers: soft keyboard, click guard, screen, network address, version and
 * feedback sounds.
 */
public class KeyboardUtil {

    private static final long FAST_CLICK_INTERVAL = 500L;

    private static final Pattern IP_PATTERN = Pattern.compile(
            "((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    private static long lastClickTime;

    /** isFastClick's answer for the tap being handled; null between taps. */
    private static Boolean tapAnswer;

    private static final Map<String, Long> lastTagClickTimes = new HashMap<>();

    private static Context context() {
        return RequestQueue.getContext();
    }

    public static void hideKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Hides the soft keyboard of the screen on top of the activity stack.
     */
    public static void hideKeyboard() {
        if (BaseActivity.activityStack.isEmpty()) {
            return;
        }
        Activity activity = BaseActivity.activityStack.get(BaseActivity.activityStack.size() - 1);
        View focus = activity.getCurrentFocus();
        hideKeyboard(focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void showKeyboard(View view) {
        if (view == null) {
            return;
        }
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * True when the previous click came less than half a second ago. One tap is one click: the
     * checks made while a tap is handled (the selling screen's self-service checkout checks once
     * for the screen and once for its button) all get the tap's answer.
     */
    public static synchronized boolean isFastClick() {
        if (tapAnswer != null) {
            return tapAnswer;
        }
        long now = System.currentTimeMillis();
        boolean fast = now - lastClickTime < FAST_CLICK_INTERVAL;
        tapAnswer = fast;
        lastClickTime = now;
        // The main thread runs this once it has handled the tap.
        new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> tapAnswer = null);
        return fast;
    }

    /**
     * Same as {@link #isFastClick()}, timed separately for each tag.
     */
    public static synchronized boolean isFastClick(String tag) {
        long now = System.currentTimeMillis();
        Long last = lastTagClickTimes.get(tag);
        lastTagClickTimes.put(tag, now);
        return last != null && now - last < FAST_CLICK_INTERVAL;
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static boolean hasFlashLight() {
        return context().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getVersionName() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppName() {
        ApplicationInfo info = context().getApplicationInfo();
        return String.valueOf(context().getPackageManager().getApplicationLabel(info));
    }

    /**
     * Whether some activity answers the intent action.
     */
    public static boolean hasActivity(String action) {
        Intent intent = new Intent(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return !context().getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }

    /**
     * Real screen size in pixels: x is the width, y the height.
     */
    public static Point getScreenSize(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        wm.getDefaultDisplay().getRealSize(point);
        return point;
    }

    public static int getStatusBarHeight(Context context) {
        return getDimension(context, "status_bar_height");
    }

    public static int getNavigationBarHeight(Context context) {
        return getDimension(context, "navigation_bar_height");
    }

    private static int getDimension(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static boolean isValidIp(String ip) {
        return ip != null && IP_PATTERN.matcher(ip).matches();
    }

    /**
     * The first IPv4 address of this device that is not a loopback address, or "" when none.
     */
    public static String getLocalIp() {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Start of an address in this device's network: its own address up to the last dot, e.g.
     * "192.168.1.". "" without a network.
     */
    public static String getDefaultIp() {
        String ip = getLocalIp();
        return ip.substring(0, ip.lastIndexOf('.') + 1);
    }

    /**
     * DHCP-style address (first octet in the lowest byte) as its four octets in order.
     */
    public static int[] intToArray(int value) {
        return new int[]{value & 0xFF, (value >> 8) & 0xFF, (value >> 16) & 0xFF, (value >>> 24) & 0xFF};
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    @SuppressWarnings("deprecation")
    public static String getSerialNumber() {
        return Build.SERIAL;
    }

    public static String getDeviceInfo() {
        return Build.MANUFACTURER + " " + Build.MODEL + " Android " + Build.VERSION.RELEASE;
    }

    /**
     * Locale as language_COUNTRY, e.g. "zh_CN".
     */
    public static String getLanguage() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }

    public static boolean isEnLocalVersion() {
        return SettingsLoader.languageCode != null && SettingsLoader.languageCode.startsWith("en");
    }

    /**
     * Currency symbol of the device locale; "¥" when the locale has no currency.
     */
    public static String getCurrencySymbol(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        try {
            return Currency.getInstance(locale).getSymbol(locale);
        } catch (IllegalArgumentException e) {
            return "¥";
        }
    }

    public static boolean isDiscountHidden() {
        return !SettingsLoader.isShowDiscount;
    }

    /**
     * Settings may be opened from the checkout except in self-service mode.
     */
    public static boolean isSettingAllowed() {
        return !RamStatic.isSelfServiceMode();
    }

    public static boolean isNewCheckoutSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Sounds play only while the ringer is in normal mode.
     */
    public static boolean canPlaySound() {
        AudioManager am = (AudioManager) context().getSystemService(Context.AUDIO_SERVICE);
        return am == null || am.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
    }

    public static void notifySearchSuccess() {
        playTone(ToneGenerator.TONE_PROP_BEEP);
    }

    public static void playErrorFeedback() {
        playTone(ToneGenerator.TONE_PROP_NACK);
    }

    private static void playTone(int tone) {
        try {
            final ToneGenerator generator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            generator.startTone(tone, 200);
            new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    generator.release();
                }
            }, 300);
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }

    /**
     * The non-static, non-null fields of the object (its superclasses included) by name.
     */
    public static Map<String, Object> objectToMap(Object object) {
        Map<String, Object> map = new HashMap<>();
        for (Class<?> c = object.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (Modifier.isStatic(field.getModifiers()) || map.containsKey(field.getName())) {
                    continue;
                }
                field.setAccessible(true);
                try {
                    Object value = field.get(object);
                    if (value != null) {
                        map.put(field.getName(), value);
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        return map;
    }

    /**
     * Starts the activity as the root of a new task.
     */
    public static void launch(Class<? extends Activity> activityClass) {
        Intent intent = new Intent(context(), activityClass);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context().startActivity(intent);
    }

    /**
     * Darkens the view with a black overlay: alpha 0.6 leaves 60 % of the brightness.
     */
    public static void applyDim(ViewGroup parent, float alpha) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, parent.getWidth(), parent.getHeight());
        dim.setAlpha((int) (255 * (1 - alpha)));
        parent.getOverlay().clear();
        parent.getOverlay().add(dim);
    }

    public static void clearDim(ViewGroup parent) {
        parent.getOverlay().clear();
    }
}
