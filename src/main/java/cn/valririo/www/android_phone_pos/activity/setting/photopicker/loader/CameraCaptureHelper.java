/*
 * Creates a timestamped JPEG file in the shared public Pictures directory, builds a camera capture
 * intent that writes into that file, and afterwards asks the media scanner to index it. photoPath
 * is the shared state: createImageFile sets it, scanMediaFile and getPhotoPath read it, and the
 * save and restore pair carries it across activity recreation. scanMediaFile must therefore come
 * after a file was created or a path was restored.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.loader;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraCaptureHelper {

    private Context context;
    private String photoPath;

    public CameraCaptureHelper(Context context) {
        this.context = context;
    }

    public File createImageFile() throws IOException {
        // Second-resolution timestamp, so the prefix has the shape JPEG_yyyyMMdd_HHmmss_.
        // createTempFile adds its own unique characters after the prefix, so two calls in the same
        // second still get distinct names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        if (!storageDir.exists()) {
            if (!storageDir.mkdir()) {
                throw new IOException();
            }
        }

        File imageFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        // Remembered here because the intent only carries a Uri, and the caller needs the path to
        // read or scan the photo once the camera app returns.
        photoPath = imageFile.getAbsolutePath();
        return imageFile;
    }

    public Intent createCaptureIntent() throws IOException {
        Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (captureIntent.resolveActivity(context.getPackageManager()) != null) {
            // A file is created only when some activity can handle the capture intent. Otherwise
            // the intent is returned without EXTRA_OUTPUT and no file is made.
            File file = createImageFile();
            if (file != null)
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        }

        return captureIntent;
    }


    public void scanMediaFile() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Precondition: photoPath must already be set, because new File(null) throws
        // NullPointerException.
        File file = new File(photoPath);
        Uri contentUri = Uri.fromFile(file);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void onSaveInstanceState(Bundle bundle) {
        if (bundle != null && photoPath != null) {
            // Uses the same key that onRestoreInstanceState reads. A null path is not written, so
            // a later restore leaves the field unchanged.
            bundle.putString("mCurrentPhotoPath", photoPath);
        }
    }

    public void onRestoreInstanceState(Bundle bundle) {
        if (bundle != null && bundle.containsKey("mCurrentPhotoPath")) {
            photoPath = bundle.getString("mCurrentPhotoPath");
        }
    }
}
