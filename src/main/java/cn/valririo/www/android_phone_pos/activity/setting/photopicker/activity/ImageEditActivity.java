/*
 * Shows one local image and lets the user optionally crop a square cover from it. onCreate reads
 * the path and the caller details from the "bundle" extra and loads the file into the crop view
 * with the overlay hidden. The cover checkbox switches square crop mode on and off. On confirm
 * with the box checked, the cropped bitmap is written under the image cache's cover folder and
 * registered with the media store. An ImageEvent describing the result is then posted on the event
 * bus. With the box unchecked, the activity just closes, returning the item index when fromType is
 * 1.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.ImageEvent;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.config.PathConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.util.ImagePathUtil;
import cn.refactor.library.SmoothCheckBox;

import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;

import me.grantland.widget.AutofitTextView;

public class ImageEditActivity extends BaseActivity {


    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_tv)
    TextView rightTv;
    @Bind(R.id.cropImageView)
    CropImageView cropImageView;
    @Bind(R.id.cb_cover)
    SmoothCheckBox cbCover;
    @Bind(R.id.ok_btn)
    Button okBtn;

    private String path;
    /**
     * Caller name, compared in onClick to choose the ImageEvent type. It must be non-null before a
     * cover is saved.
     */
    private String tag;
    private String coverPath;
    /**
     * When 1, the caller receives a RESULT_OK result carrying ARG_CURRENT_ITEM. It is 0 when the
     * bundle lacks the key.
     */
    private int fromType;
    /**
     * Index of the image in the caller's list, passed back unchanged in the result or the event.
     */
    private int currentItemIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_image);
        ButterKnife.bind(this);

        // Without the bundle no field is set and no image is loaded, so path and tag remain null.
        Bundle bundle = getIntent().getBundleExtra("bundle");
        if (null != bundle) {
            path = bundle.getString("PATHS");
            tag = bundle.getString("ARG_TAG");
            fromType = bundle.getInt("ARG_FROM");
            currentItemIndex = bundle.getInt("ARG_CURRENT_ITEM");

            cbCover.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                    // Checked locks the crop window to 1:1 (200 by 200) and shows it. Unchecked
                    // clears the ratio, reloads the original file so any crop in progress is
                    // dropped, and hides the overlay.
                    if (isChecked) {
                        cropImageView.setAspectRatio(200, 200);
                        cropImageView.setFixedAspectRatio(true);
                        cropImageView.setShowCropOverlay(true);
                    } else {
                        cropImageView.clearAspectRatio();
                        System.out.println("path = " + path);
                        Uri uri = Uri.parse("file://" + path);
                        cropImageView.setImageUriAsync(uri);
                        cropImageView.setShowCropOverlay(false);
                    }
                }
            });

            System.out.println("path = " + path);
            // Loads asynchronously with the overlay off, so the image first appears for plain
            // viewing.
            Uri uri = Uri.parse("file://" + path);
            cropImageView.setImageUriAsync(uri);
            cropImageView.setShowCropOverlay(false);
        }

    }

    @OnClick({R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.ok_btn:
                if (cbCover.isChecked()) {
                    String oldPath = path;
                    Logger.info("oldPath = " + oldPath);
                    // Example: "/sdcard/a/IMG.jpg" gives fileName "IMG.jpg" and dotIndex 3. With
                    // offset 4821 this becomes "IMG_4821_cover.jpg". A name with no dot, such as
                    // "IMG", gets "IMG_4821_cover" with no extension.
                    String fileName = oldPath.substring(oldPath.lastIndexOf('/') + 1);
                    int dotIndex = fileName.lastIndexOf('.');
                    if (-1 == dotIndex) {
                        dotIndex = fileName.length();
                    }
                    // A value from 0 to 9999 taken from the clock. Covers cut from the same source
                    // usually get distinct names, but two saves can still produce the same one.
                    int offset = (int) (System.currentTimeMillis() % 10000);
                    String newFileName = fileName.substring(0, dotIndex) + "_" + offset + "_cover" + fileName.substring(dotIndex);
                    Logger.info("newFileName = " + newFileName);
                    File dir = new File(PathConfig.imageCacheDir + "cover/");
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    coverPath = PathConfig.imageCacheDir + "cover/" + newFileName;
                    Logger.info("coverPath = " + coverPath);

                    cropImageView.setShowProgressBar(true);

                    // Takes the part of the image inside the current crop window.
                    Bitmap bitmap = cropImageView.getCroppedImage();
                    try {
                        File dir11 = new File(
                                Environment.getExternalStorageDirectory(),
                                "/Pictures");
                        // mkdirs is called on the Pictures and DCIM/Camera folders under external
                        // storage when they are missing or their name is a plain file.
                        if (!dir11.exists() || dir11.isFile()) {
                            dir11.mkdirs();
                        }
                        File dirss = new File(
                                Environment.getExternalStorageDirectory(),
                                "/DCIM/Camera");
                        if (!dirss.exists() || dirss.isFile()) {
                            dirss.mkdirs();
                        }
                        ImagePathUtil.saveBitmap(bitmap, coverPath);

                        int y1 = coverPath.lastIndexOf('/');
                        String fileTitle = coverPath.substring(y1 + 1);

                        // insertImage adds the saved file to the media store and returns a content
                        // URI string. The file name is passed as the title.
                        String url = MediaStore.Images.Media.insertImage(getContentResolver(), coverPath, fileTitle, "appCropCover");
                        Logger.info("url = " + url);
                        String realPath = ImagePathUtil.getRealPath(url);
                        Logger.info("realPath = " + realPath);

                        cropImageView.setShowProgressBar(false);


                        ImageEvent imageEvent = new ImageEvent();
                        // The media ID is the number after the URI's last slash; for example,
                        // ".../media/57" gives 57. A null or non-numeric URI throws here and ends
                        // in the catch block.
                        imageEvent.setId(Integer.parseInt(url.substring(url.lastIndexOf('/') + 1)));
                        imageEvent.setPath(realPath);
                        imageEvent.setIndex(currentItemIndex);

                        // Three caller names map to type 2, "AdActivity" maps to type 3, and any
                        // other caller gets type 1.
                        if (tag.equals("ProductAddActivity")
                                || tag.equals("UploadPictureActivity")
                                || tag.equals("SingleProductAddFragment")) {
                            imageEvent.setType(2);
                        } else if (tag.equals("AdActivity")) {
                            imageEvent.setType(3);
                        } else {
                            imageEvent.setType(1);
                        }
                        BusProvider.getInstance().post(imageEvent);

                        onBackPressed();
                    } catch (Exception e) {
                        Logger.error(e);
                        Logger.info("保存图片失败");
                        cropImageView.setShowProgressBar(false);
                        showToast("保存图片失败");
                    }
                } else {
                    // With no cover requested, nothing is written. Only a caller with fromType 1
                    // receives a result.
                    if (fromType == 1) {
                        Intent intent = new Intent();
                        intent.putExtra("ARG_CURRENT_ITEM", currentItemIndex);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        onBackPressed();
                    }
                }
                break;
        }
    }

    /**
     * Finishes without setting a result, so the onBackPressed calls in onClick close the screen
     * and the caller gets no data.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

}
