package cn.valririo.www.http;

import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.mo.AreaDomainConfig;

/**
 * Server addresses and the parameters sent with every request.
 * <p>
 * Every root comes from one setting: the default SharedPreferences value under "api_host", e.g.
 * "http://127.0.0.1:8080/". It has no default; loadHosts reads it (the app does so at start and
 * when settings are reset). The area-domain lookup done at login may then move apiRoot to the
 * domain it returns for the account.
 */
public class HttpConfig {
    private static final String HOST_SETTING = "api_host";

    /**
     * The main API: auth/..., pos/v1/..., version/get/ and the like.
     */
    public static String apiRoot = "";
    /**
     * The payment gateway (payment/pay, payment/query, ...).
     */
    public static String payBaseUrl = "";
    /**
     * The shop-account service (myshop/...).
     */
    public static String shopHost = "";
    /**
     * The area-domain lookup (valririo-dispatch/...).
     */
    public static String dispatchHost = "";
    public static String splashScreenUrl = "";
    /**
     * The ordering web pages (app/buyer/...).
     */
    public static String orderGoodsHost = "";

    private static String imageBaseUrl = "";

    /**
     * Copied into the params of each request; holds the logged-in "account".
     */
    public static Map<String, String> defaultParams = new HashMap<>();

    /**
     * Points every root at the host setting again, dropping an area-domain override.
     */
    public static void loadHosts() {
        String host = PreferenceManager.getDefaultSharedPreferences(RequestQueue.getContext()).getString(HOST_SETTING, "");
        String root = host == null || host.length() == 0 || host.endsWith("/") ? host : host + "/";
        apiRoot = root;
        payBaseUrl = root;
        shopHost = root;
        dispatchHost = root;
        imageBaseUrl = root;
        orderGoodsHost = root;
        splashScreenUrl = buildUrl(root, "pos/v1/splashScreen/queryClientSplashScreens");
    }

    /**
     * An area-domain config with a domain moves apiRoot there; the first such config is used.
     */
    public static void setAreaDomainConfigs(List<AreaDomainConfig> configs) {
        if (configs == null) {
            return;
        }
        for (AreaDomainConfig config : configs) {
            String domain = config == null ? null : config.getDomain();
            if (domain != null && domain.length() > 0) {
                apiRoot = domain.endsWith("/") ? domain : domain + "/";
                return;
            }
        }
    }

    public static String buildUrl(String path) {
        return buildUrl(apiRoot, path);
    }

    /**
     * Joins root and path with exactly one "/" between them.
     */
    public static String buildUrl(String root, String path) {
        if (root == null) {
            root = "";
        }
        if (path == null) {
            path = "";
        }
        while (root.endsWith("/")) {
            root = root.substring(0, root.length() - 1);
        }
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return root + "/" + path;
    }

    /**
     * Prefix for the relative image and file paths the server hands out.
     */
    public static String getImageBaseUrl() {
        return imageBaseUrl;
    }
}
