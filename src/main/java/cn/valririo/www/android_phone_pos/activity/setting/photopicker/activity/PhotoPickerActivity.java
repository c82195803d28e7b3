/*
 * Hosts a PhotoPickerFragment configured from intent extras and returns the user's selection to
 * the caller as RESULT_OK. The selection is returned when confirmSelection is called, or when back
 * is pressed with one back-stack entry left and the current fragment did not consume it. Before
 * returning, the image the fragment reports as current is moved to the front of both the path list
 * and the id list. Its path is also sent as COVER_PHOTO_PATH.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.comm.ImageEvent;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.fragment.PhotoPickerFragment;
import cn.valririo.www.android_phone_pos.base.BaseActivity2;
import cn.valririo.www.android_phone_pos.base.BaseFragment2;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;

import java.util.ArrayList;

/**
 * This Activity is the external API layer for photo picker.
 */
public class PhotoPickerActivity extends BaseActivity2 {

    public RelativeLayout titleBar;
    public ImageView leftIv;
    public TextView titleTv;
    public ImageView spreadIcon;
    public LinearLayout titleLl;
    private TextView rightTv;

    private PhotoPickerFragment picker;

    private int maxCount = 9;

    private boolean unusedFlag = false;
    private boolean showGif = false;

    /**
     * Paths preselected by the caller. It is null when the extra is absent, and is handed to the
     * fragment as is.
     */
    private ArrayList<String> selectedPaths;

    //传被选中的path的同时，传相对应的图片的id
    private int columnCount = 3;
    /**
     * IDs matching selectedPaths, passed through to the fragment the same way.
     */
    private ArrayList<Integer> selectedPhotoIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults: camera tile shown, GIFs hidden, at most 9 photos, 3 columns.
        boolean showCamera = getIntent().getBooleanExtra("SHOW_CAMERA", true);
        boolean isShowGif = getIntent().getBooleanExtra("SHOW_GIF", false);
        setShowGif(isShowGif);
        setContentView(R.layout.activity_photo_picker);
        titleBar = findViewById(R.id.title_bar);
        leftIv = findViewById(R.id.left_iv);
        titleTv = findViewById(R.id.title_tv);
        titleLl = findViewById(R.id.title_tv_ll);
        spreadIcon = findViewById(R.id.spread_iv);
        rightTv = findViewById(R.id.right_tv);
        maxCount = getIntent().getIntExtra("MAX_COUNT", 9);
        columnCount = getIntent().getIntExtra("column", 3);
        selectedPaths = getIntent().getStringArrayListExtra("SELECTED_PHOTOS");

        selectedPhotoIds = getIntent().getIntegerArrayListExtra("SELECTED_PHOTO_IDS");

        picker = PhotoPickerFragment.newInstance(showCamera, isShowGif, columnCount, maxCount, selectedPaths, selectedPhotoIds);
        startFragment(picker);

    }


    /**
     * confirm your selection
     */
    public void confirmSelection() {
        finishWithSelection();
    }

    @Override
    public void onBackPressed() {
        // The visible fragment gets the first chance to consume back. Only otherwise does the
        // activity either return the selection or pop one level.
        if (currentFragment == null || !currentFragment.handleBackPressed()) {
            FragmentManager manager = getSupportFragmentManager();
            if (manager.getBackStackEntryCount() == 1) {//直接返回当前选择的图片
                finishWithSelection();
            } else {
                //返回上一页
                manager.popBackStackImmediate();
                // After the pop, currentFragment is reread from the content container, so the next
                // back press goes to the fragment now shown.
                currentFragment = (BaseFragment2) manager.findFragmentById(R.id.content_ll);
            }
        }
    }

    private void finishWithSelection() {
        Intent intent = new Intent();
        // Paths come from the adapter in selection order, and ids from the fragment. Both lists
        // are assumed to be aligned by index.
        ArrayList<String> paths = picker.getPhotoAdapter().getSelectedPaths();

        ArrayList<Integer> ids = picker.getSelectedIds();

        ImageEvent currentImage = picker.getCurrentImage();

        int position = 0;


        String coverImagePath = null;

        // The loop keeps the last path equal to the current image's path. With no match, or no
        // current image, position stays 0 and the order is left as is.
        if ((null != currentImage)) {
            for (int i = 0; i < paths.size(); i++) {
                if (currentImage.getPath().equals(paths.get(i))) {
                    coverImagePath = paths.get(i);
                    position = i;
                }
            }
        }

        ArrayList<String> newPaths = new ArrayList<String>();
        // Example: paths [a, b, c] with the current image c gives position 2 and the new order [c,
        // a, b]. A match at index 0 is already first, so nothing moves.
        if (position != 0) {
            newPaths.add(0, coverImagePath);
            paths.remove(position);
            newPaths.addAll(paths);
            paths = newPaths;
        }

        ArrayList<Integer> newIds = new ArrayList<Integer>();
        if (position != 0) {
            // position is an int, so ids.remove(position) removes by index rather than by value.
            // The id moves exactly as its path did, which needs ids to have at least position + 1
            // entries.
            newIds.add(0, ids.get(position));
            ids.remove(position);
            newIds.addAll(ids);
            ids = newIds;
        }

        Logger.debug("dev", "coverImagePath==" + coverImagePath);
        // Set whenever a match was found, including a match already at index 0.
        if (null != coverImagePath) {
            intent.putExtra("COVER_PHOTO_PATH", coverImagePath);
        }


        intent.putStringArrayListExtra("SELECTED_PHOTOS", paths);
        intent.putIntegerArrayListExtra("SELECTED_PHOTO_IDS", ids);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void setShowGif(boolean showGif) {
        this.showGif = showGif;
    }
}
