package cn.valririo.www.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.garravan.valririo.sync.entity.Entity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.hardware.base.PosDeviceBase;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.service.SystemService;
import cn.valririo.www.service.net.LogWriter;
import cn.valririo.www.settings.SettingsStore;
import hardware.newland.NewlandScanner;

/**
 * The Application. It owns the volley request queue and image loader, the POS terminal device,
 * the screen in front, and the toasts every screen sends. At start it points HttpConfig at the
 * host setting, restores the saved shop account and loads the settings (SettingsLoader).
 */
public class RequestQueue extends Application {
    private static RequestQueue instance;
    private static com.android.volley.RequestQueue requestQueue;
    private static ImageLoader imageLoader;
    private static BaseActivity currentActivity;

    /**
     * The device this build runs on: its pay methods, serial number, sign-up page, payment
     * equipment and the extra tables it syncs.
     */
    public static PosDeviceBase terminal;

    private Handler handler;
    private boolean terminalStarted;
    private boolean logWriterStarted;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        terminal = new NewlandScanner();
        handler = new Handler(Looper.getMainLooper());
        startQueue();

        HttpConfig.loadHosts();
        RamStatic.loginAccount = SettingsStore.getAccount();
        if (RamStatic.loginAccount != null) {
            HttpConfig.defaultParams.put("account", RamStatic.loginAccount.getAccount());
        }
        // After the hosts: the stored area domains it applies override apiRoot.
        SettingsLoader.loadSettings();
        // The stored shop options it read also set the order rounding.
        RamStatic.applyUserOptions(RamStatic.userOption);
    }

    public static RequestQueue getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance.getApplicationContext();
    }

    public static com.android.volley.RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }

    /**
     * Volley's cancelAll(tag) compares tags by identity; here equal tags match, so a screen can
     * cancel by a tag string it built again.
     */
    private static void startQueue() {
        File cacheDir = new File(instance.getCacheDir(), "volley");
        requestQueue = new com.android.volley.RequestQueue(new DiskBasedCache(cacheDir), new BasicNetwork(new HurlStack())) {
            @Override
            public void cancelAll(final Object tag) {
                if (tag == null) {
                    return;
                }
                cancelAll(new RequestFilter() {
                    @Override
                    public boolean apply(Request<?> request) {
                        return tag.equals(request.getTag());
                    }
                });
            }
        };
        requestQueue.start();
        final LruCache<String, Bitmap> bitmaps = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return bitmaps.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                bitmaps.put(url, bitmap);
            }
        });
    }

    /**
     * Drops every pending request and starts a fresh queue, e.g. after a login.
     */
    public static void restartQueue() {
        clear();
        requestQueue.stop();
        startQueue();
    }

    /**
     * Cancels every pending request.
     */
    public static void clear() {
        requestQueue.cancelAll(new com.android.volley.RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
    }

    /**
     * Request defaults after a settings reset: hosts from the setting, no account parameter.
     */
    public static void initDefaults() {
        HttpConfig.loadHosts();
        HttpConfig.defaultParams.clear();
    }

    public void addRequest(ApiRequest<?> request, int priority) {
        request.setPriority(priority);
        requestQueue.add(request);
    }

    public Handler getHandler() {
        return handler;
    }

    public static void setCurrentActivity(BaseActivity activity) {
        currentActivity = activity;
    }

    public static void clearCurrentActivity() {
        currentActivity = null;
    }

    public static BaseActivity getCurrentActivity() {
        return currentActivity;
    }

    public void sendCode(int code) {
        sendCode(code, 0);
    }

    /**
     * Shows the string resource as a toast; arg 1 shows it long, 0 short.
     */
    public void sendCode(final int code, final int arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RequestQueue.this, code, arg == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void sendMessage(String message) {
        sendMessage(message, 0);
    }

    /**
     * Shows the text as a toast; arg 1 shows it long, 0 short.
     */
    public void sendMessage(final String message, final int arg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(RequestQueue.this, message, arg == 1 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * First screen of a run: starts the terminal device once.
     */
    public void initOnStart() {
        if (!terminalStarted) {
            terminal.onStart();
            terminalStarted = true;
        }
    }

    /**
     * Needs the storage permission: starts the daily log writer and the device's own setup.
     */
    public void initAfterPermissions() {
        if (!logWriterStarted) {
            LogWriter.getInstance().start();
            logWriterStarted = true;
        }
        if (terminal.needsInit()) {
            terminal.onInit();
        }
    }

    /**
     * The settings read at start may have missed storage still locked then; read them again.
     */
    public void onPermissionsGranted() {
        SettingsLoader.loadSettings();
    }

    public void startSystemService() {
        startService(new Intent(this, SystemService.class));
    }

    /**
     * The device's extra tables for the first sync (none for most devices).
     */
    public List<Class<? extends Entity>> getSyncMode() {
        return terminal.getEntityClasses();
    }

    /**
     * Stops the background services and the device and closes every screen.
     */
    public static void exit() {
        SettingsLoader.stopBackgroundServices();
        if (instance.terminalStarted) {
            terminal.exit();
            instance.terminalStarted = false;
        }
        if (instance.logWriterStarted) {
            LogWriter.getInstance().stop();
            instance.logWriterStarted = false;
        }
        for (Activity activity : new ArrayList<>(BaseActivity.activityStack)) {
            activity.finish();
        }
        currentActivity = null;
    }
}
