/*
 * The host's part of running the app under Robolectric (stands in for Android's activity manager and a person at
 * the screen): starts the launcher from the manifest's MAIN/LAUNCHER intent, follows the screens that the app
 * starts and finishes (results go back to the caller), and takes steps: tap, type, keys, back, wait, shot, press,
 * restart, set, network. The device's media player plays every sound the app gives it (its assets' audio) as half a
 * second long. Robolectric's WebView draws nothing: the page a shown web view last loaded is read from its address,
 * for its texts and links, and a tap on a link hands its address to the web view's client.
 */
package cn.valririo.www.host;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

public class AppDriver {

    static class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;
        /** Results of screens it started that closed while another screen was above it: delivered when it is back in front. */
        final List<Runnable> results = new ArrayList<>();

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }

        Activity activity() {
            return controller.get();
        }
    }

    private final List<Screen> stack = new ArrayList<>();
    /** Services the app started and that have not stopped, by class. */
    private final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.LinkedHashMap<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Toast lastToast;
    /** Intents that no screen of the app answers (web pages, installers, other apps). */
    public final List<Intent> external = new ArrayList<>();

    {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        // One back camera (its preview shows nothing; `camera` hands the decoder a code).
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
    }

    /** Starts the screen that the manifest names as MAIN/LAUNCHER, the person having allowed the app's permissions. */
    public AppDriver launch() {
        try {
            String[] perms = app.getPackageManager().getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (perms != null) shadowOf(app).grantPermissions(perms);
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
        main.setComponent(new ComponentName(app.getPackageName(), found.get(0).activityInfo.name));
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        start(main, -1);
        settle();
        return this;
    }

    public Activity current() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).activity();
    }

    /** Runs what is due on the main thread and follows the screens started and finished, until nothing changes. */
    public void settle() {
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!followOnce()) return;
        }
    }

    /** Lets time pass (background work such as network calls runs meanwhile), following the screens. */
    public void waitFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            settle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        } while (System.currentTimeMillis() < end);
        settle();
    }

    /** Lets time pass until the screen in front is of the given class (or the time is up); returns that screen. */
    public Activity waitForScreen(Class<? extends Activity> screen, long maxMillis) {
        long end = System.currentTimeMillis() + maxMillis;
        while (System.currentTimeMillis() < end && (current() == null || current().getClass() != screen)) waitFor(100);
        if (current() == null || current().getClass() != screen) {
            throw new AssertionError("expected " + screen.getSimpleName() + ", but in front: " + describe());
        }
        return current();
    }

    /**
     * From the launcher to the screen after cashier login, as a person does it: the shop account's sign-in (when
     * the device has no saved account), then the cashier's.
     */
    public AppDriver signIn(String account, String password, String jobNumber, String cashierPassword) {
        launch();
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end && (current() == null || current().getClass().getSimpleName().equals("WelcomeActivity")); ) waitFor(200);
        if (current() != null && current().getClass().getSimpleName().equals("AccountLoginActivity")) {
            type("account_name_et", account);
            type("account_psw_et", password);
            tap("login_btn");
            long end = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < end && current().getClass().getSimpleName().equals("AccountLoginActivity")) waitFor(200);
        }
        type("account_tv", jobNumber);
        type("password_tv", cashierPassword);
        tap("login_btn");
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end && current().getClass().getSimpleName().equals("CashierLoginActivity")) waitFor(200);
        waitFor(500);
        return this;
    }

    /** Starts the services the app asked for (once each, later starts deliver the intent) and ends stopped ones. */
    private boolean followServices() {
        boolean changed = false;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            changed = true;
            Class<? extends android.app.Service> cls = serviceClass(i);
            if (cls == null) continue;
            try {
                org.robolectric.android.controller.ServiceController<? extends android.app.Service> c = services.get(cls);
                if (c == null) {
                    c = Robolectric.buildService(cls, i).create();
                    services.put(cls, c);
                }
                c.withIntent(i).startCommand(0, services.size());
            } catch (RuntimeException e) {
                report("starting service " + cls.getSimpleName(), e);
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            changed = true;
            Class<? extends android.app.Service> cls = serviceClass(i);
            if (cls != null && services.containsKey(cls)) destroyService(cls);
        }
        for (Class<?> cls : new ArrayList<>(services.keySet())) {
            if (shadowOf(services.get(cls).get()).isStoppedBySelf()) {
                destroyService(cls);
                changed = true;
            }
        }
        return changed;
    }

    private void destroyService(Class<?> cls) {
        try {
            services.remove(cls).destroy();
        } catch (RuntimeException e) {
            report("stopping service " + cls.getSimpleName(), e);
        }
    }

    private Class<? extends android.app.Service> serviceClass(Intent i) {
        ComponentName c = i.getComponent();
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
            if (ri != null && ri.serviceInfo != null) c = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
        }
        try {
            return c == null ? null : Class.forName(c.getClassName()).asSubclass(android.app.Service.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            return null;
        }
    }

    private boolean followOnce() {
        if (followServices()) return true;
        Intent next = shadowOf(app).getNextStartedActivity();
        int requestCode = -1;
        Activity top = current();
        if (next != null && top != null) {
            ShadowActivity.IntentForResult r = shadowOf(top).peekNextStartedActivityForResult();
            if (r != null && r.intent.filterEquals(next)) {
                shadowOf(top).getNextStartedActivityForResult();
                requestCode = r.requestCode;
            }
        }
        if (next != null) {
            start(next, requestCode);
            return true;
        }
        for (int i = stack.size() - 1; i >= 0; i--) {
            Screen s = stack.get(i);
            if (s.activity().isFinishing() || s.activity().isDestroyed()) {
                finish(i);
                return true;
            }
        }
        return false;
    }

    private void start(Intent intent, int requestCode) {
        ComponentName c = intent.getComponent();
        if (c == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && ri.activityInfo != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                c = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        Class<? extends Activity> cls = null;
        if (c != null) {
            try {
                cls = Class.forName(c.getClassName()).asSubclass(Activity.class);
            } catch (ClassNotFoundException | ClassCastException e) {
                cls = null;
            }
        }
        if (cls == null) {
            external.add(intent);
            System.out.println("-- intent for outside the app: " + intent);
            return;
        }
        Activity top = current();
        if (top != null && !top.isFinishing()) {
            try {
                stack.get(stack.size() - 1).controller.pause();
            } catch (RuntimeException e) {
                report("pausing " + top.getClass().getSimpleName(), e);
            }
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, delivered(intent));
        stack.add(new Screen(controller, requestCode));
        try {
            controller.setup();
            controller.windowFocusChanged(true);
        } catch (RuntimeException e) {
            report("starting " + cls.getSimpleName(), e);
        }
    }

    private void finish(int index) {
        Screen s = stack.remove(index);
        Activity a = s.activity();
        // The result leaves with the finish, as a parcel: what the screen does in its onDestroy can't change it.
        Intent result = s.requestCode >= 0 ? delivered(shadowOf(a).getResultIntent()) : null;
        try {
            if (!a.isDestroyed()) s.controller.pause().stop().destroy();
        } catch (RuntimeException e) {
            report("closing " + a.getClass().getSimpleName(), e);
        }
        if (index > 0 && s.requestCode >= 0) {
            Screen parent = stack.get(index - 1);
            int resultCode = shadowOf(a).getResultCode();
            parent.results.add(() -> {
                // Through the request's record, so that a result for a fragment reaches the fragment.
                try {
                    shadowOf(parent.activity()).receiveResult(s.controller.getIntent(), resultCode, result);
                } catch (RuntimeException notRecorded) {
                    shadowOf(parent.activity()).callOnActivityResult(s.requestCode, resultCode, result);
                }
            });
        }
        if (index > 0 && index == stack.size()) {
            Screen parent = stack.get(index - 1);
            try {
                while (!parent.results.isEmpty()) {
                    parent.results.remove(0).run();
                }
                parent.controller.resume();
                parent.controller.windowFocusChanged(true);
            } catch (RuntimeException e) {
                report("returning to " + parent.activity().getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * The intent as the other screen receives it: Android hands intents between screens as parcels, so the receiver
     * gets copies of the extras, not the sender's objects.
     */
    private static Intent delivered(Intent intent) {
        if (intent == null) return null;
        android.os.Parcel p = android.os.Parcel.obtain();
        try {
            intent.writeToParcel(p, 0);
            p.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(p);
            copy.setExtrasClassLoader(AppDriver.class.getClassLoader());
            if (copy.getExtras() != null) copy.getExtras().size();
            return copy;
        } catch (RuntimeException e) {
            System.out.println("-- intent could not be parcelled, handed on as it is: " + e);
            return intent;
        } finally {
            p.recycle();
        }
    }

    private static void report(String what, RuntimeException e) {
        System.out.println("-- error " + what + ": " + e);
        e.printStackTrace(System.out);
    }

    /** Closes every screen (top first) and ends the running services, as when the app's process ends. */
    public void close() {
        while (!stack.isEmpty()) {
            Screen s = stack.remove(stack.size() - 1);
            try {
                if (!s.activity().isDestroyed()) s.controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                report("closing " + s.activity().getClass().getSimpleName(), e);
            }
        }
        for (Class<?> cls : new ArrayList<>(services.keySet())) destroyService(cls);
    }

    // ---- steps ----

    /** The shown dialog windows, newest last, then the screen's own window. */
    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity a = current();
        if (a != null) roots.add(a.getWindow().getDecorView());
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) roots.add(d.getWindow().getDecorView());
        }
        roots.addAll(popups(a));
        return roots;
    }

    /** The shown popup windows (menus and choices drawn over the screen) of the screen, oldest first. */
    private static List<View> popups(Activity a) {
        List<View> found = new ArrayList<>();
        try {
            Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
            java.lang.reflect.Field views = global.getClass().getDeclaredField("mViews");
            views.setAccessible(true);
            for (Object o : new ArrayList<>((List<?>) views.get(global))) {
                View v = (View) o;
                if (v.getClass().getName().startsWith("android.widget.PopupWindow") && v.isShown() && contextActivity(v.getContext()) == a) {
                    found.add(v);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return found;
    }

    private static Activity contextActivity(android.content.Context c) {
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) c = ((android.content.ContextWrapper) c).getBaseContext();
        return c instanceof Activity ? (Activity) c : null;
    }

    /** The shown view with that id name or text; a list that holds it further on is scrolled to it, as a person does. */
    public View find(String idName) {
        View v = shown(idName);
        if (v == null && scrollTo(idName)) v = shown(idName);
        if (v == null) throw new IllegalArgumentException("no view shown with id or text '" + idName + "' on " + describe());
        return v;
    }

    private static final Pattern NTH = Pattern.compile("(.+)#(\\d+)");

    /** "name#n" as the name and n (1 without "#n"). */
    private static java.util.Map.Entry<String, Integer> nth(String name) {
        Matcher m = NTH.matcher(name);
        return m.matches() ? java.util.Map.entry(m.group(1), Integer.parseInt(m.group(2))) : java.util.Map.entry(name, 1);
    }

    /** The shown view with that id name or text; "name#n" is the n-th of them (cells without text, such as pictures). */
    private View shown(String idName) {
        java.util.Map.Entry<String, Integer> named = nth(idName);
        int nth = named.getValue();
        idName = named.getKey();
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        if (id == 0) id = app.getResources().getIdentifier(idName, "id", "android");
        List<View> roots = roots();
        for (int i = roots.size() - 1; i >= 0; i--) {
            List<View> found = new ArrayList<>();
            final int viewId = id;
            final String text = idName;
            if (id != 0) shownViews(roots.get(i), v -> v.getId() == viewId, found);
            if (found.isEmpty()) shownViews(roots.get(i), v -> v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText())), found);
            if (found.size() >= nth) return found.get(nth - 1);
        }
        return null;
    }

    /** The shown views in the tree that match, in drawing order. */
    private static void shownViews(View v, java.util.function.Predicate<View> match, List<View> out) {
        if (!v.isShown()) return;
        if (match.test(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) shownViews(((ViewGroup) v).getChildAt(i), match, out);
        }
    }

    /** Scrolls the shown lists (down, then back up; sideways for a row) until the view shows; false if none holds it. */
    private boolean scrollTo(String idName) {
        List<View> lists = new ArrayList<>();
        for (View root : roots()) {
            shownViews(root, v -> v instanceof android.widget.AbsListView || v instanceof android.support.v7.widget.RecyclerView, lists);
        }
        for (View list : lists) {
            for (int dir : new int[]{1, -1}) {
                for (int n = 0; n < 200 && (list.canScrollVertically(dir) || list.canScrollHorizontally(dir)); n++) {
                    boolean down = list.canScrollVertically(dir);
                    int by = dir * Math.max(1, (down ? list.getHeight() : list.getWidth()) / 2);
                    if (down && list instanceof android.widget.AbsListView) ((android.widget.AbsListView) list).scrollListBy(by);
                    else if (down) list.scrollBy(0, by);
                    else list.scrollBy(by, 0);
                    settle();
                    if (shown(idName) != null) return true;
                }
            }
        }
        return false;
    }

    /** When the last tap was made: a person's taps are apart, and the app drops a tap within 500 ms of the last. */
    private long lastTap;

    public void tap(String idName) {
        long wait = lastTap + 600 - System.currentTimeMillis();
        if (wait > 0) waitFor(wait);
        lastTap = System.currentTimeMillis();
        if (shown(idName) == null && tapLink(idName)) {
            settle();
            return;
        }
        View v = find(idName);
        if (!v.isEnabled()) throw new IllegalStateException("'" + idName + "' is disabled");
        while (!v.isClickable() && touchListener(v) == null && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof android.widget.AdapterView && !v.isClickable() && touchListener(v) == null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            if (!cellEnabled(list, pos)) throw new IllegalStateException("'" + idName + "' is disabled");
            list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        } else if (!v.isEnabled()) {
            // A turned-off view that takes clicks keeps the touch and does nothing (one that doesn't passes it up).
            throw new IllegalStateException("'" + idName + "' is disabled");
        } else if (!v.hasOnClickListeners() && touchListener(v) != null) {
            // A view that acts on touches only (a kiosk tile): a finger down and up on its middle.
            long t = android.os.SystemClock.uptimeMillis();
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 80, android.view.MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
        } else {
            v.performClick();
        }
        settle();
    }

    /** Whether a list takes a tap on its cell (the cell's own view may be off): the list is on and its adapter, with any headers, has the position on. */
    private static boolean cellEnabled(android.widget.AdapterView<?> list, int pos) {
        return list.isEnabled() && !(list.getAdapter() instanceof android.widget.ListAdapter && !((android.widget.ListAdapter) list.getAdapter()).isEnabled(pos));
    }

    /** The view's own OnTouchListener, or null. */
    private static View.OnTouchListener touchListener(View v) {
        try {
            java.lang.reflect.Field info = View.class.getDeclaredField("mListenerInfo");
            info.setAccessible(true);
            Object li = info.get(v);
            if (li == null) return null;
            java.lang.reflect.Field touch = li.getClass().getDeclaredField("mOnTouchListener");
            touch.setAccessible(true);
            return (View.OnTouchListener) touch.get(li);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A long press on the view (or the list row that holds it). */
    public void press(String idName) {
        View v = find(idName);
        if (!v.isEnabled()) throw new IllegalStateException("'" + idName + "' is disabled");
        while (!v.isLongClickable() && v.getParent() instanceof View && !(v.getParent() instanceof android.widget.AdapterView)) v = (View) v.getParent();
        if (v.getParent() instanceof android.widget.AdapterView && !v.isLongClickable()) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
            int pos = list.getPositionForView(v);
            if (!cellEnabled(list, pos)) throw new IllegalStateException("'" + idName + "' is disabled");
            if (list.getOnItemLongClickListener() != null) list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
        } else if (!v.isEnabled()) {
            throw new IllegalStateException("'" + idName + "' is disabled");
        } else {
            v.performLongClick();
        }
        settle();
    }

    /** Closes the app's screens and services and launches the launcher again, on the same device data. */
    public void restart() {
        close();
        settle();
        launch();
    }

    public void type(String idName, String text) {
        View v = find(idName);
        if (!(v instanceof EditText)) throw new IllegalArgumentException(idName + " is not a text field");
        v.requestFocus();
        ((EditText) v).setText(text);
        settle();
    }

    /** Keys as a barcode scanner or keyboard sends them to the screen, ending with Enter. */
    public void keys(String text) {
        Activity a = current();
        KeyEvent[] events = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(text.toCharArray());
        if (events != null) for (KeyEvent e : events) a.dispatchKeyEvent(e);
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        settle();
    }

    /**
     * Hands the shown camera a code, as its decoder does when it reads one: the barcode view that the screen decodes
     * with (decodeSingle / decodeContinuous), its camera open, gets the text as a decoded code.
     */
    public void camera(String text) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) shownViews(root, v -> v instanceof BarcodeView, found);
        try {
            java.lang.reflect.Field mode = BarcodeView.class.getDeclaredField("decodeMode");
            java.lang.reflect.Field handler = BarcodeView.class.getDeclaredField("resultHandler");
            mode.setAccessible(true);
            handler.setAccessible(true);
            for (int i = found.size() - 1; i >= 0; i--) {
                BarcodeView view = (BarcodeView) found.get(i);
                if ("NONE".equals(String.valueOf(mode.get(view))) || view.getCameraInstance() == null) continue;
                BarcodeFormat format = text.matches("\\d{13}") ? BarcodeFormat.EAN_13 : BarcodeFormat.QR_CODE;
                ((android.os.Handler) handler.get(view)).obtainMessage(com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                        new BarcodeResult(new Result(text, null, null, format), null)).sendToTarget();
                settle();
                return;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalArgumentException("no camera reads codes on " + describe());
    }

    public void back() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                shown.get(i).onBackPressed();
                settle();
                return;
            }
        }
        Activity a = current();
        if (a != null) {
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        }
        settle();
    }

    public void shot(String file) throws IOException {
        List<View> roots = roots();
        View root = roots.get(roots.size() - 1);
        if (root.getWidth() == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
        }
        Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The foreground screen's class, its shown texts, shown dialogs' texts and a new toast. */
    public String describe() {
        StringBuilder sb = new StringBuilder();
        Activity a = current();
        sb.append("screen: ").append(a == null ? "(none)" : a.getClass().getName()).append('\n');
        List<View> roots = roots();
        for (int i = 0; i < roots.size(); i++) {
            List<String> texts = new ArrayList<>();
            texts(roots.get(i), texts);
            sb.append(i == 0 ? "  texts: " : "  dialog: ").append(texts).append('\n');
        }
        for (WebView w : webViews()) {
            String url = shadowOf(w).getLastLoadedUrl();
            if (url == null) continue;
            try {
                String html = html(url);
                List<String> links = new ArrayList<>();
                for (String[] link : links(url, html)) links.add(link[1]);
                sb.append("  page ").append(url).append(": ").append(pageTexts(html)).append('\n');
                sb.append("  links: ").append(links).append('\n');
            } catch (IOException e) {
                sb.append("  page ").append(url).append(": not loaded (").append(e).append(")\n");
            }
        }
        Toast t = ShadowToast.getLatestToast();
        if (t != null && t != lastToast) {
            lastToast = t;
            sb.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return sb.toString();
    }

    /** Texts shown now on the screen and its dialogs, for tests. */
    public List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View r : roots()) texts(r, texts);
        return texts;
    }

    private static void texts(View v, List<String> out) {
        if (!v.isShown()) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) out.add(t.toString());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        }
    }

    // ---- web pages: Robolectric's WebView loads nothing, so the driver reads the page from the address it was sent to ----

    private static final Pattern HIDDEN = Pattern.compile("<(head|script|style)[\\s>][\\s\\S]*?</\\1>", Pattern.CASE_INSENSITIVE);
    private static final Pattern TAG = Pattern.compile("<[^>]*>");
    private static final Pattern LINK = Pattern.compile("<a\\s[^>]*?href=\"([^\"]*)\"[^>]*>([\\s\\S]*?)</a>", Pattern.CASE_INSENSITIVE);

    private List<WebView> webViews() {
        List<View> found = new ArrayList<>();
        for (View root : roots()) shownViews(root, v -> v instanceof WebView, found);
        List<WebView> webs = new ArrayList<>();
        for (View v : found) webs.add((WebView) v);
        return webs;
    }

    /** The page at the address, fetched as the web view would (so it fails while the device's network is off). */
    private static String html(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts a page shows, one a piece of text between tags. */
    private static List<String> pageTexts(String html) {
        List<String> texts = new ArrayList<>();
        for (String piece : TAG.split(HIDDEN.matcher(html).replaceAll(""))) {
            String text = android.text.Html.fromHtml(piece, android.text.Html.FROM_HTML_MODE_LEGACY).toString().trim();
            if (!text.isEmpty()) texts.add(text);
        }
        return texts;
    }

    /** A page's links: {the address as the web view reads it (a relative one against the page's), the link's text}. */
    private static List<String[]> links(String url, String html) throws IOException {
        List<String[]> links = new ArrayList<>();
        Matcher m = LINK.matcher(HIDDEN.matcher(html).replaceAll(""));
        while (m.find()) {
            String href = m.group(1).replace("&amp;", "&");
            if (!href.matches("[A-Za-z][A-Za-z0-9+.-]*:.*")) href = new URL(new URL(url), href).toString();
            links.add(new String[]{href, String.join(" ", pageTexts(m.group(2)))});
        }
        return links;
    }

    /**
     * A tap on the link with that text ("text#n": the n-th) on a shown web view's page: as the web view does, its
     * address goes to the web view's client, and is loaded when the client leaves it. False when no page has it.
     */
    private boolean tapLink(String text) {
        java.util.Map.Entry<String, Integer> named = nth(text);
        int nth = named.getValue();
        text = named.getKey();
        for (WebView w : webViews()) {
            String url = shadowOf(w).getLastLoadedUrl();
            List<String[]> links;
            try {
                links = url == null ? Collections.emptyList() : links(url, html(url));
            } catch (IOException e) {
                continue;
            }
            for (String[] link : links) {
                if (link[1].equals(text) && --nth == 0) {
                    WebViewClient client = shadowOf(w).getWebViewClient();
                    if (client == null || !client.shouldOverrideUrlLoading(w, link[0])) w.loadUrl(link[0]);
                    return true;
                }
            }
        }
        return false;
    }

    // ---- the device's network ----

    /** The JVM's own way out, and none: every connection goes to a closed port (while the device's network is off). */
    private static final ProxySelector ROUTE = ProxySelector.getDefault();
    private static final ProxySelector NO_ROUTE = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            return Collections.singletonList(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 1)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
        }
    };

    /**
     * Takes the device's connection down or up, as a person switching its Wi-Fi off or on: the connectivity manager
     * reports no network (or a connected Wi-Fi), the app's receivers hear of the change, and while it is down every
     * connection the app opens fails.
     */
    public void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
        ProxySelector.setDefault(on ? ROUTE : NO_ROUTE);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, !on));
        settle();
    }

    /** Sends a push message (a JSON payload) through the stand-in cloud server's push side, host/push/send. */
    public void push(String json) throws IOException {
        String root = android.preference.PreferenceManager.getDefaultSharedPreferences(app).getString("api_host", "");
        // The cloud's side, not the device's: it goes out whether the device's network is on or off.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new URL(root + "host/push/send").openConnection(Proxy.NO_PROXY);
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (java.io.OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        }
        try (java.util.Scanner in = new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A")) {
            String answer = in.hasNext() ? in.next() : "";
            if (!answer.contains("\"success\"")) throw new IllegalStateException("push not sent: " + answer);
        }
        settle();
    }

    /** Runs one step line; returns false for an unknown step. */
    public boolean step(String line) throws IOException {
        String[] p = line.trim().split("\\s+", 3);
        switch (p[0]) {
            case "tap":
                tap(line.trim().substring(4).trim());
                return true;
            case "type":
                type(p[1], p.length > 2 ? p[2] : "");
                return true;
            case "keys":
                keys(p.length > 1 ? line.trim().substring(5) : "");
                return true;
            case "camera":
                camera(p.length > 1 ? line.trim().substring(7).trim() : "");
                return true;
            case "back":
                back();
                return true;
            case "wait":
                waitFor(p.length > 1 ? Long.parseLong(p[1]) : 1000);
                return true;
            case "shot":
                shot(p[1]);
                return true;
            case "push":
                push(line.trim().substring(4).trim());
                return true;
            case "press":
                press(line.trim().substring(6).trim());
                return true;
            case "restart":
                restart();
                return true;
            case "set":
                // A stand-in's answer from now on (stub.terminal.answer, stub.scale.weight, stub.paycode.answer,
                // stub.version.offered).
                System.setProperty(p[1], p.length > 2 ? p[2] : "");
                return true;
            case "network":
                if (p.length < 2 || !p[1].matches("on|off")) return false;
                network(p[1].equals("on"));
                return true;
            default:
                return false;
        }
    }
}
