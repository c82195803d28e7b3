/*
 * Groups the product-related server calls and a name-to-initials helper as methods on one shared
 * Companion instance. Each request method copies HttpConfig.defaultParams into a new map and adds
 * its own fields. It then builds an ApiRequest or FileUploadRequest tagged with requestTag and
 * adds it to the shared RequestQueue. No request method returns anything to the caller.
 * toPinyinInitials makes no request; it only transforms text locally.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import cn.garravan.valririo.sync.entity.SyncProductColorSizeBase;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.FileUploadRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.ValririoAccount;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.EditProductImageResponse;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.vo.SdkProductGuess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sourceforge.pinyin4j.PinyinHelper;

public final class ProductApi {

    /**
     * The private Companion constructor makes this the only instance.
     */
    public static final Companion companion = new Companion();

    public static final class Companion {
        private Companion() {
        }

        public final void upsertProducts(ArrayList<SdkProduct> sdkProducts, String requestTag) {
            String path = "auth/pad/products/insertorupdate/";
            String url = HttpConfig.buildUrl(path);
            // The HashMap constructor copies the defaults, so the added fields never change
            // HttpConfig.defaultParams.
            Map params = new HashMap(HttpConfig.defaultParams);
            params.put("sdkProducts", sdkProducts);
            ApiRequest request = new ApiRequest(url, params, null, requestTag);
            RequestQueue.getRequestQueue().add(request);
        }

        public final void uploadProductImage(String barcode, String imagePath, String requestTag) {
            String urlPath = "pos/v1/image/sendproductimage";

            String url = HttpConfig.buildUrl(HttpConfig.apiRoot, urlPath);
            // Requires a logged-in account; a null RamStatic.loginAccount fails on getAccount.
            ValririoAccount account = RamStatic.loginAccount;
            // The values are concatenated as they are. Example: barcode 690123 and account shop1
            // give url?barcode=690123&account=shop1, and the same query text is also handed to the
            // request as content.
            String content = "barcode=" + barcode + "&account=" + account.getAccount();
            String fullUrl = url + "?" + content;

            Map params = new HashMap(HttpConfig.defaultParams);
            params.put("barcode", barcode);
            FileUploadRequest request = new FileUploadRequest<EditProductImageResponse>(fullUrl, params, EditProductImageResponse.class, requestTag, content);

            // The file at imagePath is attached as form field uploadImage, named uploadImage.jpg
            // with type image/jpg.
            request.setFileInfo("uploadImage", "uploadImage.jpg", imagePath, "image/jpg");
            RequestQueue.getRequestQueue().add(request);
        }

        public final void queryProductGuess(String barcode, String requestTag) {
            String path = "auth/pad/productguess/get/";
            String url = HttpConfig.buildUrl(path);
            Map params = new HashMap(HttpConfig.defaultParams);
            params.put("barcode", barcode);
            // The reply is mapped to SdkProductGuess.
            ApiRequest request = new ApiRequest(url, params, SdkProductGuess.class, requestTag);
            // Of these requests, only the guess lookup sets ApiRequest.defaultRetryPolicy().
            request.setRetryPolicy(ApiRequest.defaultRetryPolicy());

            RequestQueue.getRequestQueue().add(request);
        }

        public final void queryColorSizeBaseByName(String name, int type, String requestTag) {
            String urlPath = "pos/v1/product/queryProductColorSizeBaseByName";
            // The color/size base endpoints use the main API root like the others.
            String url = HttpConfig.buildUrl(HttpConfig.apiRoot, urlPath);
            Map params = new HashMap(HttpConfig.defaultParams);
            params.put("name", name);
            // The type is boxed so it can go into the parameter map.
            params.put("type", Integer.valueOf(type));

            ApiRequest request = new ApiRequest(url, params, SyncProductColorSizeBase.class, requestTag);
            RequestQueue.getRequestQueue().add(request);
        }

        /**
         * Takes the same parameters and response class as queryColorSizeBaseByName and differs
         * only in its endpoint.
         */
        public final void addColorSizeBaseByName(String name, int type, String requestTag) {
            String urlPath = "pos/v1/product/addProductColorSizeBaseByName";
            String url = HttpConfig.buildUrl(HttpConfig.apiRoot, urlPath);
            Map params = new HashMap(HttpConfig.defaultParams);
            params.put("name", name);
            params.put("type", Integer.valueOf(type));
            ApiRequest request = new ApiRequest(url, params, SyncProductColorSizeBase.class, requestTag);
            RequestQueue.getRequestQueue().add(request);
        }

        // first pinyin letter of each character; characters without pinyin are kept as they are
        public final String toPinyinInitials(String nameStr) {
            // nameStr must not be null. Each input character adds exactly one output character, so
            // the result has the same length. For example, 中国 gives "zg", "A1" stays "A1", and an
            // empty string gives an empty string.
            char[] charArray = nameStr.toCharArray();
            StringBuilder sb = new StringBuilder(nameStr.length());
            int length = charArray.length;
            for (int i = 0; i < length; i++) {
                char ch = charArray[i];
                boolean containsPinyin = false;
                // pinyin4j returns null for a character it has no reading for, and such a
                // character is copied unchanged.
                String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch);
                if (pinyinArray != null) {
                    if (!(pinyinArray.length == 0)) {
                        int pinyinCount = pinyinArray.length;
                        int j = 0;
                        // A character with several readings uses the first non-empty one. Readings
                        // come as forms like "zhong1", so the first character is the initial
                        // letter.
                        while (true) {
                            if (j >= pinyinCount) {
                                break;
                            }
                            String pinyin = pinyinArray[j];
                            if (!StringUtils.isNullOrEmpty(pinyin)) {
                                char firstLetter = pinyin.charAt(0);
                                sb.append(firstLetter);
                                containsPinyin = true;
                                break;
                            }
                            j++;
                        }
                    }
                }
                if (!containsPinyin) {
                    sb.append(ch);
                }
            }
            Logger.debug("pinyinEt pinyin = " + sb);
            return sb.toString();
        }

        public final void updateProductImage(long productImageUid, boolean isCover, String requestTag) {
            // apiRoot is joined by plain concatenation, so the URL is well formed only if apiRoot
            // ends with "/".
            String url = HttpConfig.apiRoot + "pos/v1/image/updateProductImage";
            Map params = new HashMap(HttpConfig.defaultParams);
            // The uid and the cover flag are boxed into the map.
            params.put("productImageUid", Long.valueOf(productImageUid));
            params.put("isCover", Boolean.valueOf(isCover));
            ApiRequest request = new ApiRequest(url, params, null, requestTag);
            RequestQueue.getRequestQueue().add(request);
        }

    }
}
