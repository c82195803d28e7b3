/*
 * Holds on-device paths and the recommendation list for face-based recommendation, and uploads a
 * customer's face photo to cloud storage. saveFacePhoto writes the camera bitmap to one fixed
 * file, which uploadCustomerFace later copies under a unique name into the upload directory.
 * uploadFacePhoto then takes two steps: a signed request to the backend returns an upload URL and
 * authorization headers, and those are used to send the file itself. The outcome of each step
 * reaches an optional callback through notifyResult. saveFacePhoto must run before
 * uploadCustomerFace, or the upload finds no file and stops.
 */
package cn.valririo.www.face;

import android.graphics.Bitmap;
import android.os.Environment;

import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.SettingsLoader;
import cn.valririo.www.customer.CustomerUtils;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.api.ApiCallback;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.FaceDetectEvent;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.Encryptor;
import cn.valririo.www.util.FileUtil;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.json.JsonParser;
import cn.valririo.www.vo.FileAuthSuccessResponse;
import cn.valririo.www.vo.ai.AiRecommendItem;

import com.upload.sdk.util.Md5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaceRecommendManager {
    /**
     * Read once when the class loads, so a later change to the setting is not seen unless this
     * field is reassigned. The same holds for the target size below.
     */
    public static String SERVER_URL = SettingsStore.getFaceServerUrl();
    public static String RECOMMEND_PATH = "saleaid/recommend";
    public static String HIT_PRODUCT_PATH = "saleaid/hit_product";

    public static int TARGET_WIDTH = SettingsStore.getTargetWidth();
    public static int TARGET_HEIGHT = SettingsStore.getTargetHeight();

    public static final String PHOTO_RESIZE_PATH = Environment.getExternalStorageDirectory().toString() + "/photoResize.jpg";
    // 标签图片存放目录
    public static final String LABEL_DIR = Environment.getExternalStorageDirectory().toString() + "/label";
    // 抠图后的商品图片存放目录
    public static final String CUTOUT_PRODUCT_DIR = Environment.getExternalStorageDirectory().toString() + "/cutoutProduct";
    public static final String NEW_LABEL_DIR = Environment.getExternalStorageDirectory().toString() + "/newLabel";
    private static final String FACE_PHOTO_PATH = Environment.getExternalStorageDirectory().toString() + "/face.jpg";
    private static final String UPLOAD_DIR = Environment.getExternalStorageDirectory().toString() + "/upload";
    // 模特图片目录
    public static final String MODEL_PICTURE_PATH = Environment.getExternalStorageDirectory().toString() + "/.modelPicture";

    // 推荐列表
    public static List<AiRecommendItem> recommendItems = new ArrayList<>(3);

    /**
    * 上传顾客脸部图片
    * 根据上云的API， 先拿授权码，然后使用授权码去上传文件到云端
    */
    private static void uploadFacePhoto(String name, String filePath, final String localFilePath, FaceResultCallback callback) {
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1_02/UpyunUpload/AiRestApiAuthCode");

        File file = new File(localFilePath);
        // A missing or empty file reports failure at once, with no network request and a null
        // message.
        if (!file.exists() || !file.isFile() || file.length() <= 0) {
            notifyResult(callback, false, null);
            return;
        }

        // The same MD5 is sent in the signed auth request and with the upload, so the upload must
        // be of this exact file.
        final String fileMd5 = Md5Util.getFileMd5(file);

        HashMap<String, String> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("FilePath", filePath);
        params.put("FileName", name);
        params.put("ContentMd5", fileMd5);
        Logger.debug("xyz---->", "fileMd5 == " + fileMd5);
        String json = JsonUtil.getInstance().toJson(params);
        // The params JSON is encrypted with the logged-in user's password, so RamStatic.loginAccount
        // must be set.
        String sign = Encryptor.sign(json, RamStatic.loginAccount.getPassword());
        ApiRequest request = new ApiRequest(url, params, null, null, sign, new ApiCallback() {
            @Override
            public void success(ApiRespondData data) {
                // An unparseable body or a missing result both end in failure without a message.
                FileAuthSuccessResponse response = JsonParser.parseObject(data.getRaw(), FileAuthSuccessResponse.class);
                if (response != null) {
                    final FileAuthSuccessResponse.Result result = response.getResult();
                    if (result != null) {
                        Logger.debug("xyz---->", "result.getUploadUrl() == " + result.getUploadUrl());
                        CustomerUtils.uploadFileWithHeaders(result.getUploadUrl(), localFilePath, fileMd5, result.getGmtDate(), result.getAuthorization(), new ApiCallback() {
                            @Override
                            public void success(ApiRespondData data) {
                                Logger.debug("xyz---->", "上传成功？ == " + data.isSuccess());
                                notifyResult(callback, data.isSuccess(), data.getAllErrorMessage());
                                // The local copy is deleted after the storage upload finishes,
                                // whether it succeeded or failed. Failures before this point, in
                                // the auth step, leave the copy in the upload directory.
                                FileUtil.deleteFile(localFilePath);
                            }

                            @Override
                            public void error(ApiRespondData data) {
                                Logger.debug("xyz---->", "上传成功？ == " + data.isSuccess());
                                notifyResult(callback, data.isSuccess(), data.getAllErrorMessage());
                                FileUtil.deleteFile(localFilePath);
                            }
                        });
                    } else {
                        notifyResult(callback, false, null);
                    }
                } else {
                    notifyResult(callback, false, null);
                }
            }

            @Override
            public void error(ApiRespondData data) {
                notifyResult(callback, false, null);
            }
        });

        RequestQueue.getRequestQueue().add(request);
    }

    /**
     * Synchronized on the class, so callbacks from the auth and upload steps never run at the same
     * time. With a null callback the result is discarded.
     */
    private static synchronized void notifyResult(FaceResultCallback callback, boolean success, String errorMsg) {
        if (callback != null) {
            callback.onResult(success, errorMsg);
        }
    }

    /**
    * 上传顾客脸部图片，图片先复制到上传目录再上传
    */
    public static void uploadCustomerFace(String customerId) {
        // A customer id of "0" skips the upload entirely.
        if ("0".equals(customerId)) return;

        // For example, account "Shop01" and customer "42" give the name "shop01&42&<seconds>.jpg"
        // and the cloud folder "/customer_faces/faces/shop01/<compact date>/".
        String name = RamStatic.loginAccount.getAccount().toLowerCase() + "&" + customerId + "&" + DateUtils.getTimestampSeconds() + ".jpg";
        String filePath = "/customer_faces/faces/" + RamStatic.loginAccount.getAccount().toLowerCase() + File.separator + DateUtils.getCompactDateString() + File.separator;

        // The timestamp-id prefix keeps local copies apart when uploads overlap. The cloud name
        // stays without it.
        String uploadFileName = NumberUtils.generateTimestampId() + "_" + name;
        FileUtil.copyFile(FACE_PHOTO_PATH, UPLOAD_DIR, uploadFileName, true);
        // No callback is passed, so the result of this upload is only visible in the debug log.
        uploadFacePhoto(name, filePath, UPLOAD_DIR + File.separator + uploadFileName, null);
    }

    public static void saveFacePhoto(Bitmap bitmap) {
        // Each call overwrites the same file at full JPEG quality. Errors are printed and
        // swallowed, so the caller is not told when saving fails.
        try (FileOutputStream fos = new FileOutputStream(FACE_PHOTO_PATH)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void postFaceDetectEvent() {
        // The event is posted only when the loaded company setting is "artTraining". Otherwise the
        // call does nothing.
        if ("artTraining".equals(SettingsLoader.company)) {
            BusProvider.getInstance().post(new FaceDetectEvent());
        }
    }

    public interface FaceResultCallback {
        void onResult(boolean success, String errorMsg);
    }
}
