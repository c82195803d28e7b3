/*
 * Edits the images of one product, at most four in all. Some are already stored, read from
 * ProductImageDao by barcode, and the rest are local photos just picked, with one image marked as
 * cover. refreshImages rebuilds the strip from savedImages, selectedPhotoPaths and coverPhotoPath
 * after each change. Confirm starts a chain of requests driven by bus answers in onHttpResponse:
 * it deletes removed images, then compresses and uploads each pending photo, then sets the cover,
 * and finally returns the cover to the caller. Answers are matched by tags registered through
 * addHandlerTag, which carry suffixes such as "uploadImage".
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.ImageEvent;
import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.activity.comm.ProductApi;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.database.ProductImageDao;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.config.PathConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.util.ImagePathUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.EditProductImageResponse;
import cn.valririo.www.vo.SdkProduct;
import cn.valririo.www.view.CustomNetworkImageView;
import cn.valririo.www.vo.SdkProductImage;

import com.android.volley.toolbox.NetworkImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.grantland.widget.AutofitTextView;

/**
 * 上传商品图片
 */
public class UploadPictureActivity extends BaseActivity {

    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.picture_mdf_ll)
    LinearLayout pictureMdfLl;
    @Bind(R.id.btn_confirm)
    Button mBtnConfirm;
    private final String TAG = this.getClass().getSimpleName();
    private SdkProduct sdkProduct;
    /**
     * Images already on the server. Their cover flags are changed here in memory before the server
     * confirms.
     */
    private List<SdkProductImage> savedImages = new ArrayList<>();
    /**
     * Images the user deleted on screen. They are removed on the server only after confirm.
     */
    private List<SdkProductImage> removedImages = new ArrayList<>();
    /**
     * Local photo paths not yet uploaded; picker results replace the list. Once uploads begin,
     * each successful answer removes one entry.
     */
    private ArrayList<String> selectedPhotoPaths;
    /**
     * Picker ids in the same order as selectedPhotoPaths. On-screen deletes and cover moves change
     * both lists at the same index.
     */
    private ArrayList<Integer> selectedPhotoIds;

    private LoadingDialog progressDialog;
    /**
     * Path of the new photo chosen as cover, or null when the cover is a saved image or none is
     * chosen.
     */
    private String coverPhotoPath;
    /**
     * True while a cover change started by tapping a saved image is pending. Its answer then
     * refreshes the screen instead of closing it.
     */
    private boolean settingCover;
    /**
     * Uid of the image to make cover. It is reset to 0 before uploads, and 0 means no uploaded
     * image became cover.
     */
    private long coverUid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the base class reports a restored instance, all setup below is skipped.
        if (restored) {
            return;
        }
        setContentView(R.layout.activity_upload_picture);
        ButterKnife.bind(this);
        registerBus();

        titleTv.setText(getString(R.string.title_upload_picture));

        // The caller must pass the product under "product", since its barcode keys the
        // stored-image query.
        sdkProduct = (SdkProduct) getIntent().getSerializableExtra("product");

        // 查询已经保存的图片
        List<SdkProductImage> list = ProductImageDao.getInstance().query(
                "barcode=?",
                new String[]{sdkProduct.getBarcode()}
        );
        if (list.size() > 0) {
            savedImages.addAll(list);
        }

        selectedPhotoPaths = new ArrayList<>();
        selectedPhotoIds = new ArrayList<>();
        refreshImages();
    }

    private void refreshImages() {
        // The whole strip is rebuilt because the click listeners capture list items and indices,
        // and after any change those are only valid in a fresh build.
        pictureMdfLl.removeAllViews();

        int imageCount = savedImages.size() + selectedPhotoPaths.size();
        if (imageCount > 0) {
            /** 数据库保存的图片（网络图片）**/
            for (final SdkProductImage savedImage : savedImages) {
                View v = LayoutInflater.from(this).inflate(R.layout.item_upload_picture, null, false);
                NetworkImageView productImageView = v.findViewById(R.id.iv_product_image);
                ImageView delIv = v.findViewById(R.id.iv_product_del);
                TextView coverTv = v.findViewById(R.id.tv_cover);

                productImageView.setDefaultImageResId(ViewHelper.getProductBgSmall());
                productImageView.setErrorImageResId(ViewHelper.getProductBgSmall());
                String imagePath = ImagePathUtil.normalizePath(savedImage.getPath());
                productImageView.setImageUrl(HttpConfig.getImageBaseUrl() + imagePath, RequestQueue.getImageLoader());
                productImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a saved image that is not the cover asks the server at once.
                        // Tapping the current cover does nothing.
                        if (savedImage.getIsCover() != 1) {
                            settingCover = true;
                            showLoadingRes(R.string.cover_image_setting);
                            coverUid = savedImage.getUid();
                            setCoverImage(coverUid);
                        }
                    }
                });
                delIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A delete is only recorded here; the server request waits for confirm.
                        removedImages.add(savedImage);
                        savedImages.remove(savedImage);
                        refreshImages();
                    }
                });
                if (savedImage.getIsCover() == 1) {
                    coverTv.setVisibility(View.VISIBLE);
                } else {
                    coverTv.setVisibility(View.INVISIBLE);
                }

                pictureMdfLl.addView(v);
            }

            /** 刚添加的图片（只显示本地图片）**/
            for (int i = 0; i < selectedPhotoPaths.size(); i++) {
                View v = LayoutInflater.from(this).inflate(R.layout.item_upload_picture, null, false);
                CustomNetworkImageView productImageView = v.findViewById(R.id.iv_product_image);
                ImageView delIv = v.findViewById(R.id.iv_product_del);
                TextView coverTv = v.findViewById(R.id.tv_cover);

                if (selectedPhotoPaths.get(i).equals(coverPhotoPath)) {
                    coverTv.setVisibility(View.VISIBLE);
                } else {
                    coverTv.setVisibility(View.INVISIBLE);
                }

                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of the width and height, so a 4000x3000
                // photo becomes 1000x750.
                options.inSampleSize = 4;      //把原图的x分之一显示
                productImageView.setLocalImage(true);
                productImageView.setImageBitmap(BitmapFactory.decodeFile(selectedPhotoPaths.get(i), options));
                final int finalI = i;
                delIv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // finalI is still the right index, because every delete rebuilds the strip
                        // with new indices.
                        String del = selectedPhotoPaths.remove(finalI);
                        selectedPhotoIds.remove(finalI);
                        if (del.equals(coverPhotoPath)) {
                            coverPhotoPath = null;
                        }
                        refreshImages();
                    }
                });
                productImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a local photo clears all saved cover flags, but only locally;
                        // the server learns of it after the upload on confirm.
                        coverPhotoPath = selectedPhotoPaths.get(finalI);
                        for (SdkProductImage savedImage : savedImages) {
                            savedImage.setIsCover(0);
                        }
                        refreshImages();
                    }
                });
                pictureMdfLl.addView(v);
            }
        }

        // 添加按钮设置
        if (imageCount == 0 || imageCount < 4) {
            View v = LayoutInflater.from(this).inflate(R.layout.item_photo_add, null, false);
            pictureMdfLl.addView(v);

            // 绑定点击事件：选择图片
            FrameLayout addLayout = v.findViewById(R.id.fl_photo_add);
            TextView addTv = v.findViewById(R.id.tv_photo_add);
            if (imageCount > 0) {
                // With two images, for example, the tile reads "2/4".
                addTv.setText(imageCount + "/4");
            } else {
                addTv.setText(getString(R.string.product_add_image));
            }
            addLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 最多选择图片个数
                    int unSelectedMax = 4 - savedImages.size();

                    Intent intent = new Intent(activeInstance, PhotoPickerActivity.class);
                    intent.putExtra("column", 4);
                    intent.putExtra("MAX_COUNT", unSelectedMax);
                    intent.putExtra("SHOW_CAMERA", true);
                    intent.putExtra("SHOW_GIF", true);
                    intent.putExtra("SELECTED_PHOTOS", selectedPhotoPaths); //已经选择了的图片地址
                    intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds);    //已经选择了的图片id
                    // Request code 79 is the one onActivityResult accepts.
                    startActivityForResult(intent, 79);
                }
            });
        }
    }

    @OnClick(R.id.btn_confirm)
    public void onViewClicked() {
        // Deletes run first when there are any; a successful delete answer then starts the
        // uploads.
        if (removedImages.size() > 0) {
            // 创建进度条窗口
            progressDialog = LoadingDialog.newInstanceWithMsg(tag + "uploadImage", ViewHelper.getString(R.string.product_image_uploading));
            progressDialog.showFromActivity(this);
            deleteRemovedImages();
        } else if (selectedPhotoPaths.size() > 0) {
            // 创建进度条窗口
            progressDialog = LoadingDialog.newInstanceWithMsg(tag + "uploadImage", ViewHelper.getString(R.string.product_image_uploading));
            progressDialog.showFromActivity(this);
            uploadPendingPhotos();
        } else {
            // Nothing to send, so confirm leaves the screen the same way as back.
            onTitleLeftClick(null);
        }
    }

    /**
     * 压缩后上传本地图片
     */
    private void uploadLocalImage(final String barcode, final String imagePath) {
        // All uploads share this one tag, so every upload answer goes to the same branch.
        final String uploadTag = tag + "uploadImage";

        top.zibin.luban.Luban.with(UploadPictureActivity.this)
                .load(imagePath)
                .ignoreBy(100)
                .setTargetDir(PathConfig.imageCacheDir)
                .setCompressListener(new top.zibin.luban.OnCompressListener() {

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        if (file != null) {
                            // The cover path follows the photo to its compressed file, so it can
                            // match the upload answer later.
                            if (coverPhotoPath != null && coverPhotoPath.equals(imagePath)) {
                                coverPhotoPath = file.getAbsolutePath();
                            }

                            ProductApi.companion.uploadProductImage(barcode, file.getAbsolutePath(), uploadTag);
                            addHandlerTag(uploadTag);
                        } else {
                            // Without a compressed file the original is uploaded, so each pending
                            // photo still sends exactly one upload request.
                            ProductApi.companion.uploadProductImage(barcode, imagePath, uploadTag);
                            addHandlerTag(uploadTag);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A compression error also falls back to the original file, keeping the
                        // upload count equal to the number of pending photos.
                        ProductApi.companion.uploadProductImage(barcode, imagePath, uploadTag);
                        addHandlerTag(uploadTag);
                    }
                }).launch();
    }

    @com.squareup.otto.Subscribe
    public void onHttpResponse(ApiRespondData respondData) {
        String tag = respondData.getTag();
        Logger.log("data.tag = " + tag + ", isSuccess = " + respondData.isSuccess());
        // Answers whose tags were never registered here are ignored.
        if (handlerTags.contains(tag)) {
            if (respondData.isSuccess()) {
                if (tag.contains("uploadImage")) {
                    EditProductImageResponse response = (EditProductImageResponse) respondData.getResult();
                    SdkProductImage image = new SdkProductImage(response.getUid());
                    image.setPath(response.getImagePath());
                    image.setBarcode(sdkProduct.getBarcode());
                    image.setProductName(sdkProduct.getName());
                    image.setSdkProduct(sdkProduct);
                    // Each uploaded image gets its local row as soon as its answer arrives, before
                    // the others finish.
                    ProductImageDao.getInstance().insert(image);

                    // The request string is compared with the cover path to find which upload was
                    // the cover.
                    if (coverPhotoPath != null && coverPhotoPath.equals(respondData.getRequestJsonStr())) {
                        coverUid = response.getUid();
                    }

                    // Each successful upload removes one pending entry. An empty list means every
                    // upload has answered, and only then is the cover set or the screen closed.
                    // A list already emptied by a failed upload leaves this answer at the insert.
                    if (selectedPhotoPaths.size() > 0) {
                        selectedPhotoPaths.remove(0);
                    } else {
                        return;
                    }

                    if (ListUtil.isEmpty(selectedPhotoPaths)) {
                        // When an upload became the cover, the cover request runs next. Its
                        // answer, with settingCover false, then finishes the screen.
                        if (coverUid > 0) {
                            setCoverImage(coverUid);
                        } else {
                            finishWithCover(tag);
                        }
                    }
                } else if (tag.contains("updateProductImages")) {
                    // 图片设置为默认成功
                    ProductImageDao.getInstance().updateCover(sdkProduct.getBarcode(), coverUid);

                    if (settingCover) {
                        settingCover = false;
                        hideLoading();
                        sendMessage(getString(R.string.cover_image_set_ok));

                        coverPhotoPath = null;
                        for (SdkProductImage image : savedImages) {
                            // Only the image with coverUid keeps the flag, so the strip shows one
                            // cover label.
                            image.setIsCover(image.getUid() == coverUid ? 1 : 0);
                        }

                        refreshImages();
                    } else {
                        finishWithCover(tag);
                    }
                } else if (tag.contains("delProductImages")) {
                    // 删除图片成功
                    for (SdkProductImage image : removedImages) {
                        ProductImageDao.getInstance().delete(image);
                    }

                    // Uploads wait for the delete answer, so deletes always reach the server
                    // before any upload.
                    if (selectedPhotoPaths.size() > 0) {
                        uploadPendingPhotos();
                    } else {
                        finishWithCover(tag);
                    }
                }
            } else {
                if (tag.contains("uploadImage")) {
                    // 上传图片失败
                    selectedPhotoPaths.clear();
                    selectedPhotoIds.clear();
                    refreshImages();
                    sendCode(R.string.upload_image_fail);
                    progressDialog.dismissAllowingStateLoss();
                } else if (tag.contains("updateProductImages")) {
                    if (settingCover) {
                        settingCover = false;
                        hideLoading();
                        sendMessage(getString(R.string.cover_image_set_fail));
                    } else {
                        // A failed cover change during confirm still closes the screen, because
                        // the uploads have already succeeded.
                        sendMessage(getString(R.string.cover_image_set_fail));
                        progressDialog.dismissAllowingStateLoss();
                        finish();
                    }
                } else if (tag.contains("delProductImages")) {
                    sendCode(R.string.upload_image_fail);
                    progressDialog.dismissAllowingStateLoss();
                }
            }
        }
    }

    private void finishWithCover(String tag) {
        // A saved cover image takes priority and yields its full URL. Otherwise the local or
        // compressed cover path is returned, which may be null.
        String cover = coverPhotoPath;
        for (SdkProductImage image : savedImages) {
            if (image.getIsCover() == 1) {
                cover = HttpConfig.getImageBaseUrl() + image.getPath();
                break;
            }
        }

        LoadingEvent loadingEvent = new LoadingEvent();
        loadingEvent.setTag(tag);
        loadingEvent.setStatus(1);
        loadingEvent.setType(0);
        loadingEvent.setMsg(ViewHelper.getString(R.string.product_image_upload_success));
        BusProvider.getInstance().post(loadingEvent);

        Intent returnData = new Intent();
        returnData.putExtra("cover_path", cover);
        // RESULT_OK tells the caller that the images changed, with the cover under "cover_path".
        setResult(RESULT_OK, returnData);
        finish();
    }

    private void uploadPendingPhotos() {
        // Cleared so that a cover uid left from an earlier tap cannot be sent again after these
        // uploads.
        coverUid = 0;
        // When no cover is chosen and no saved image is cover, the first pending photo becomes
        // cover. With no saved images and picks A and B, A becomes cover.
        if (coverPhotoPath == null) {
            boolean needSetCover = true;
            for (SdkProductImage savedImage : savedImages) {
                if (savedImage.getIsCover() == 1) {
                    needSetCover = false;
                }
            }
            if (needSetCover) {
                coverPhotoPath = selectedPhotoPaths.get(0);
            }
        }
        // All uploads start at once; their answers may come back in any order and are counted, not
        // matched by path.
        for (String imagePath : selectedPhotoPaths) {
            uploadLocalImage(sdkProduct.getBarcode(), imagePath);
        }
    }

    @com.squareup.otto.Subscribe
    public void onImageGot(ImageEvent event) {
        // Type 2 moves the photo at the given index to the front as cover, under its new path. For
        // paths [A,B,C], index 1 and new path B2, the list becomes [B2,A,C], and ids move the same
        // way.
        if (event.getType() == 2) {
            int index = event.getIndex();
            coverPhotoPath = event.getPath();
            int id = event.getId();

            selectedPhotoPaths.remove(index);
            ArrayList<String> l = new ArrayList<>();
            l.add(0, coverPhotoPath);
            l.addAll(selectedPhotoPaths);
            selectedPhotoPaths = l;

            selectedPhotoIds.remove(index);
            ArrayList<Integer> idList = new ArrayList<>();
            idList.add(0, id);
            idList.addAll(selectedPhotoIds);
            selectedPhotoIds = idList;

            for (SdkProductImage image : savedImages) {
                image.setIsCover(0);
            }
            refreshImages();
        }
    }

    @Override
    public void onTitleLeftClick(View v) {
        // Leaving without confirm discards pending deletes and picks, and returns only the saved
        // cover's URL, or null.
        String cover = null;
        for (SdkProductImage image : savedImages) {
            if (image.getIsCover() == 1) {
                cover = HttpConfig.getImageBaseUrl() + image.getPath();
                break;
            }
        }
        Intent data = new Intent();
        data.putExtra("cover_path", cover);
        setResult(RESULT_CANCELED, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 79 && resultCode == RESULT_OK && data != null) {
            selectedPhotoPaths = data.getStringArrayListExtra("SELECTED_PHOTOS");
            selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
            // A cover picked in the picker takes the place of any saved cover flag.
            coverPhotoPath = data.getStringExtra("COVER_PHOTO_PATH");
            if (!TextUtils.isEmpty(coverPhotoPath)) {
                for (SdkProductImage savedImage : savedImages) {
                    savedImage.setIsCover(0);
                }
            }
            refreshImages();
        }
    }

    @Override
    protected void onDestroy() {
        // Views are unbound before the base class tears down.
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    /**
     * set the picture to be the cover image
     *
     * @param coverUid image UID
     */
    private void setCoverImage(long coverUid) {
        // The tag ends in "updateProductImages", which selects the cover branch of onHttpResponse.
        String tag = this.tag + "updateProductImages";
        ProductApi.companion.updateProductImage(coverUid, true, tag);
        addHandlerTag(tag);
    }

    /**
     * Delete the removed images on the server
     */
    private void deleteRemovedImages() {
        // Sends every removed image in a single request, identified by uid.
        List<Long> imageUids = new ArrayList<>(removedImages.size());
        for (SdkProductImage image : removedImages) {
            imageUids.add(image.getUid());
        }

        String requestUrl = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/product/delImage");
        // The defaults are copied into a new map, so adding imageUids leaves the shared defaults
        // unchanged.
        Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("imageUids", imageUids);

        String tag = this.tag + "delProductImages";
        ApiRequest request = new ApiRequest(requestUrl, params, null, tag);
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(tag);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes through onTitleLeftClick so the caller still gets the saved cover.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onTitleLeftClick(null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
