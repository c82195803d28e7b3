/*
 * Settings screen for idle-time advertising. It loads wait and refresh time indices and the video,
 * picture, voice, loop and music flags from SettingsStore into static fields, then shows them as
 * checkboxes and single-choice dialogs. The user can pick one video (from MediaStore and from USB
 * mount points), up to 10 photos through PhotoPickerActivity, and one audio track, and previews
 * are first built from files already under the PathConfig media paths. Background scans hand
 * results to the UI thread through mHandler: message 111 opens the video list and 113 the audio
 * list. saveSettings runs from onDestroy and writes the flags back, copies the chosen media into
 * the PathConfig paths, and releases the lists.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.widget.ListPopupWindow;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.activity.comm.SongAdapter;
import cn.valririo.www.android_phone_pos.activity.comm.VideoAdapter;
import cn.valririo.www.android_phone_pos.activity.comm.VideoInfo;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.config.PathConfig;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Song;
import cn.valririo.www.util.FileUtil;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.SongUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class AdActivity extends SettingBaseActivity {

    private final String TAG = getClass().getSimpleName();

    /**
     * Set only by initData. saveSettings returns early while it is false, so nothing is written
     * unless onCreate got as far as loading the stored values.
     */
    private boolean initialized2 = false;
    /**
     * Static, so these values are shared by every instance of the screen. Each initData reloads
     * them from SettingsStore, and they are used as indices into waitTimeItems and
     * refreshTimeItems.
     */
    private static int waitTimeIndex;
    private static int refreshTimeIndex;
    private static boolean useVideo;
    private static boolean usePicture;
    private static boolean voiceEnabled;
    /**
     * Only read from SettingsStore and written back unchanged; no control on this screen changes
     * it.
     */
    private static boolean loopPlayback;
    private static boolean stillPlayMusic;

    private LinearLayout waitTimeLayout;
    private TextView waitTimeTv;
    private LinearLayout refreshTimeLayout;
    private TextView refreshTimeTv;

    private CheckBox videoCheckBox;
    private CheckBox pictureCheckBox;
    private CheckBox voiceCheckBox;
    private CheckBox stillPlayMusicCheckBox;

    private String[] waitTimeItems;
    private String[] refreshTimeItems;

    private ImageView leftIv;
    private LinearLayout videoLayout;
    private LinearLayout photoLayout;
    private LinearLayout audioLayout;

    /**
     * Full paths of the photos currently chosen. showPhotoPreview fills it from picturePath, a
     * picker result replaces it, and saveSettings sets it to null.
     */
    private ArrayList<String> selectedPhotos = new ArrayList<>();
    /**
     * Snapshot of the paths that were in picturePath when the screen opened. saveSettings compares
     * against it to delete photos the user dropped.
     */
    private ArrayList<String> savedPhotos = new ArrayList<>();
    /**
     * Kept index-aligned with selectedPhotos. Initial entries are each path's hashCode, later
     * entries come from the picker, and the delete handler removes the same index from both lists.
     */
    private ArrayList<Integer> selectedPhotoIds = new ArrayList<>();

    /**
     * Written by MediaScanThread and scanVideos on a background thread and read by the popup on
     * the UI thread. saveSettings sets it to null, and the scanners treat null as a signal to stop
     * adding.
     */
    private List<VideoInfo> videoList = new ArrayList<>();
    private List<Song> audioList = new ArrayList<>();

    /**
     * Set only by a click in the video popup. While it stays null, saveSettings leaves the
     * existing video file untouched.
     */
    private VideoInfo selectedVideo;
    private Song selectedAudio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        // The order matters: initData must load the string arrays and stored indices before
        // setupViews uses them to set the text views.
        initData();
        initViews();
        setupViews();

    }

    /**
     * Persists the screen state and applies media changes. Flags are taken from the checkboxes,
     * and the time indices from the static fields that the dialogs updated. Video and audio copies
     * run on a new thread. Photo deletions and copies run on the calling thread. Afterwards the
     * photo lists and videoList are nulled, and the video thumbnails are recycled.
     */
    public void saveSettings() {
        if (!initialized2) {
            return;
        }

        // The checkboxes, not the static fields, are the source of truth here, because the
        // checkbox listeners change only views, never the fields.
        useVideo = videoCheckBox.isChecked();
        usePicture = pictureCheckBox.isChecked();
        voiceEnabled = voiceCheckBox.isChecked();
        stillPlayMusic = stillPlayMusicCheckBox.isChecked();

        SettingsStore.setWaitTimeIndex(waitTimeIndex);
        SettingsStore.setRefreshTimeIndex(refreshTimeIndex);
        SettingsStore.setLoopPlayback(loopPlayback);
        SettingsStore.setUseVideo(useVideo);
        SettingsStore.setUsePicture(usePicture);
        SettingsStore.setVoiceEnabled(voiceEnabled);
        SettingsStore.setStillPlayMusic(stillPlayMusic);

        // 视频拷贝

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The old target is deleted before the copy so that only the newly chosen file
                // remains. This runs after saveSettings has returned, and it reads selectedVideo
                // and selectedAudio from this worker thread.
                if (selectedVideo != null && selectedVideo.getPath() != null) {
                    //文件拷贝
                    FileUtil.deleteFile(new File(PathConfig.videoPath));
                    FileUtil.copyFile(selectedVideo.getPath(), PathConfig.videoPath, true);
                }
                if (selectedAudio != null && selectedAudio.getFileUrl() != null) {
                    FileUtil.deleteFile(new File(PathConfig.audioPath));
                    FileUtil.copyFile(selectedAudio.getFileUrl(), PathConfig.audioPath, false);
                }
            }
        }).start();

        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();

        // 图片拷贝
        if (selectedPhotos != null) {
            // Removes each previously saved photo whose path is no longer selected, matching full
            // paths exactly. For example, saved ["/p/a.jpg", "/p/b.jpg"] with selected
            // ["/p/a.jpg"] deletes only "/p/b.jpg".
            if (savedPhotos!=null&&savedPhotos.size()>0){
                //判断之前是否有照片在文件下面 没有的话就删除
                for (int i = 0; i < savedPhotos.size(); i++) {
                    boolean needDelet=true;
                    for (int j = 0; j < selectedPhotos.size(); j++) {
                        if (savedPhotos.get(i).equals(selectedPhotos.get(j))){
                            needDelet=false;
                        }
                    }
                    if (needDelet){
                        FileUtil.deleteFile(savedPhotos.get(i));
                    }
                }

            }

            // A selected photo is copied only when no file already in picturePath has the same
            // file name. For example, "/sdcard/DCIM/a.jpg" is skipped if picturePath
            // already holds "a.jpg". needCopy is true when such a match is found, and the copy
            // happens only while it stays false. Unlike the video and audio copy, this loop runs
            // on the calling thread.
            for (int i = 0; i < selectedPhotos.size(); i++) {
                // mkdir creates only the last directory level, so the parent of picturePath must
                // already exist for the copy to have a target.
                File newPicture = new File(PathConfig.picturePath);
                if (!newPicture.exists()) {
                    newPicture.mkdir();
                }
                String url = selectedPhotos.get(i);
                File[] files = newPicture.listFiles();
                // If the directory is empty, or listFiles returns null, there is nothing to
                // compare against, so the photo is copied directly.
                if (files != null && files.length > 0) {
                    boolean needCopy = false;
                    for (int j = 0; j < files.length; j++) {
                        if (new File(url).getName().equals(files[j].getName())) {
                            needCopy = true;
                        }
                    }
                    if (!needCopy) {
                        FileUtil.copyFile(url, PathConfig.picturePath, true);
                    }
                }  else {
                    FileUtil.copyFile(url, PathConfig.picturePath, true);
                }
            }
        }

        // After this point selectedPhotos, selectedPhotoIds and savedPhotos are null. This runs
        // from onDestroy, so nothing on this screen reads them again.
        if (selectedPhotos != null) {
            selectedPhotos.clear();
            selectedPhotos = null;
        }
        if (selectedPhotoIds != null) {
            selectedPhotoIds.clear();
            selectedPhotoIds = null;
        }
        if (savedPhotos != null) {
            savedPhotos.clear();
            savedPhotos = null;
        }

        // Thumbnails are recycled before the list is dropped to free their pixel memory. The null
        // assignment also makes any MediaScanThread still running stop at its next check.
        if (videoList != null && videoList.size() > 0) {
            for (int i = 0; i < videoList.size(); i++) {
                if (videoList.get(i) != null) {
                    Bitmap bitmap = videoList.get(i).getBitmap();
                    if (bitmap != null && !bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                }
            }
            videoList.clear();
            videoList = null;
        }
    }

    protected void initData() {
        // Set first, so that saveSettings runs even if a later step in onCreate fails.
        initialized2 = true;

        waitTimeItems = getResources().getStringArray(R.array.wait_time_items);
        refreshTimeItems = getResources().getStringArray(R.array.refresh_time_items);

        // These indices must fall inside the string arrays above, because setupViews and the
        // dialogs index the arrays without bounds checks.
        waitTimeIndex = SettingsStore.getWaitTimeIndex();
        refreshTimeIndex = SettingsStore.getRefreshTimeIndex();

        useVideo = SettingsStore.isUseVideo();
        usePicture = SettingsStore.isUsePicture();
        voiceEnabled = SettingsStore.isVoiceEnabled();
        loopPlayback = SettingsStore.isLoopPlayback();
        stillPlayMusic = SettingsStore.isStillPlayMusic();
    }

    protected void initViews() {

        leftIv = findViewById(R.id.left_iv);
        waitTimeLayout = this.findViewById(R.id.wait_time_ll);
        waitTimeTv = this.findViewById(R.id.wait_time_tv);
        refreshTimeLayout = this.findViewById(R.id.frush_time_ll);
        refreshTimeTv = this.findViewById(R.id.frush_time_tv);
        videoCheckBox = this.findViewById(R.id.use_video_cb);
        pictureCheckBox = this.findViewById(R.id.use_picture_cb);
        voiceCheckBox = this.findViewById(R.id.use_voice_cb);
        stillPlayMusicCheckBox = this.findViewById(R.id.hys_still_play_music);

        videoLayout = findViewById(R.id.video_mdf_ll);
        photoLayout = findViewById(R.id.photo_mdf_ll);
        audioLayout = findViewById(R.id.audio_mdf_ll);
    }

    protected void setupViews() {

        // The checkbox states are restored before any listener is attached. Because of this, the
        // restore cannot trigger the mutual-exclusion logic below, even if both video and picture
        // were stored as true.
        waitTimeTv.setText(waitTimeItems[waitTimeIndex]);
        refreshTimeTv.setText(refreshTimeItems[refreshTimeIndex]);
        videoCheckBox.setChecked(useVideo);
        pictureCheckBox.setChecked(usePicture);
        voiceCheckBox.setChecked(voiceEnabled);
        stillPlayMusicCheckBox.setChecked(stillPlayMusic);
        // Visibility is only switched on here. An unchecked box leaves its layout's visibility as
        // inflated.
        if (videoCheckBox.isChecked()) {
            videoLayout.setVisibility(View.VISIBLE);
        }
        if (pictureCheckBox.isChecked()) {
            photoLayout.setVisibility(View.VISIBLE);
        }
        if (voiceCheckBox.isChecked()) {
            audioLayout.setVisibility(View.VISIBLE);
        }
        // Video excludes the other two: checking it clears picture and voice. Checking picture or
        // voice clears video, but picture and voice can be on together. Each setChecked(false)
        // fires that box's own listener, which hides its layout.
        videoCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    pictureCheckBox.setChecked(false);
                    voiceCheckBox.setChecked(false);
                    videoLayout.setVisibility(View.VISIBLE);
                } else {
                    videoLayout.setVisibility(View.GONE);
                }
                Logger.debug("1111 b = " + b);
            }
        });
        pictureCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    videoCheckBox.setChecked(false);
                    photoLayout.setVisibility(View.VISIBLE);
                } else {
                    photoLayout.setVisibility(View.GONE);
                }
                Logger.debug("2222 b = " + b);
            }
        });
        voiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                if (b) {
                    videoCheckBox.setChecked(false);
                    audioLayout.setVisibility(View.VISIBLE);
                } else {
                    audioLayout.setVisibility(View.GONE);
                }
                Logger.debug("3333 b = " + b);
            }
        });

        // Picking an item updates the static index and the label at once, but nothing is persisted
        // until saveSettings. setCancelable(false) means the dialog closes only when an item is
        // chosen.
        waitTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new AlertDialog.Builder(AdActivity.this).setTitle(R.string.ad_wait_time).
                        setSingleChoiceItems(waitTimeItems, waitTimeIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                waitTimeIndex = i;
                                waitTimeTv.setText(waitTimeItems[waitTimeIndex]);
                                dialogInterface.dismiss();
                            }
                        })
                        .setCancelable(false)
                        .show();
            }
        });

        // Unlike the wait-time dialog, this one can be cancelled; cancelling keeps the previous
        // refreshTimeIndex.
        refreshTimeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                new AlertDialog.Builder(AdActivity.this).setTitle(R.string.ad_pic_play_time).
                        setSingleChoiceItems(refreshTimeItems, refreshTimeIndex, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Log.i("abc","i"+i);
                                refreshTimeIndex = i;
                                refreshTimeTv.setText(refreshTimeItems[refreshTimeIndex]);
                                dialogInterface.dismiss();
                            }

                        })
                        .show();
            }
        });
        // Each preview either shows the stored media or adds an add button. Whichever it shows
        // becomes the entry point for picking new media.
        showVideoPreview();//显示视频预览
        showPhotoPreview();//显示图片预览
        showAudioPreview();//显示音频预览

    }

    /**
     * With exactly one file, the Song is looked up by that file's name. If no Song matches, the
     * layout stays empty and gets no add button. With several files, the whole audioPath is
     * deleted and the add button shown, so at most one stored audio is kept.
     */
    private void showAudioPreview() {

        List<File> fileList = FileUtil.listFiles(PathConfig.audioPath);
        //获取本地文件的列表
        if (fileList != null && fileList.size() > 0) {
            if (fileList.size() == 1) {
                //获取文件中的音频对象 显示
                Song song = SongUtil.getSongByName(this, fileList.get(0).getName());
                if (song != null) {
                    //显示音频的预览
                    showAudioItem(audioLayout, song);
                }
            } else {
                //如果有多个文件 清空废文件 获取加按钮
                FileUtil.deleteFile(new File(PathConfig.audioPath));
                addAddButton(audioLayout, 3);
            }

        } else {
            //如果文件为空 获取加按钮
            addAddButton(audioLayout, 3);
        }

    }


    /**
     * On entry both lists are empty, so add(i, path) appends. For example, files a.jpg and b.jpg
     * give selectedPhotos [".../a.jpg", ".../b.jpg"], ids of their path hash codes, and an
     * identical savedPhotos snapshot.
     */
    private void showPhotoPreview() {
        List<File> files = FileUtil.listFiles(PathConfig.picturePath);
        if (files != null && files.size() > 0) {


            for (int i = 0; i < files.size(); i++) {

                String path = files.get(i).getPath();
                selectedPhotos.add(i, path);
                selectedPhotoIds.add(i, path.hashCode());

            }
            savedPhotos.addAll(selectedPhotos);
            refreshPhotoViews();
        } else {
            addAddButton(photoLayout, 2);
        }
    }

    /**
     * A single stored file is probed on a worker thread, because MediaPlayer.prepare and thumbnail
     * creation can block. The preview view is then built on the UI thread. If prepare throws
     * IOException, neither a preview nor an add button is shown. Several files are deleted and
     * replaced by the add button.
     */
    private void showVideoPreview() {
        final List<File> fileList = FileUtil.listFiles(PathConfig.videoPath);
        //获取本地文件的列表
        Logger.debug("checkVideoView   fileList  " + fileList.size());
        if (fileList != null && fileList.size() > 0) {
            if (fileList.size() == 1) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        final File file = fileList.get(0);
                        final VideoInfo videoInfo = new VideoInfo();
                        try {
                            Logger.debug("getAbsolutePath   " + file.getAbsolutePath());
                            String path = file.getAbsolutePath();
                            mediaPlayer.setDataSource(file.getAbsolutePath());
                            mediaPlayer.prepare();
                            int duration = mediaPlayer.getDuration();
                            videoInfo.setDuration(formatDuration(Long.valueOf(duration)));
                            videoInfo.setPath(path);
                            videoInfo.setDisplayName(file.getName());
                            videoInfo.setBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MICRO_KIND));
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    //显示视频的预览
                                    showVideoItem(videoLayout, videoInfo);
                                }
                            });
                        } catch (IOException e) {
                            e.printStackTrace();
                        } finally {
                            // Released in finally so the player is freed whether or not prepare
                            // succeeded.
                            mediaPlayer.release();
                        }
                    }
                }).start();
            } else {
                //如果有多个文件 清空废文件 获取加按钮
                FileUtil.deleteFile(new File(PathConfig.videoPath));
                addAddButton(videoLayout, 1);
            }

        } else {
            //如果文件为空 获取加按钮
            addAddButton(videoLayout, 1);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Runs after super.onDestroy, while the view fields still hold their references, so the
        // checkbox states can still be read.
        saveSettings();
    }

    /**
     * Called on the UI thread from mHandler message 111 after MediaScanThread has filled
     * videoList. The modal popup fills the screen around leftIv. A click records selectedVideo and
     * replaces the preview. In both branches the loading indicator started by the click is hidden.
     */
    private void showVideoPicker() {
        if (videoList != null && videoList.size() > 0) {

            for (int i = 0; i < videoList.size(); i++) {
                Logger.debug("video..." + videoList.get(i).toString());
            }

            VideoAdapter adapter = new VideoAdapter(videoList);
            final ListPopupWindow popup = new ListPopupWindow(this);
            popup.setWidth(ListPopupWindow.MATCH_PARENT);
            popup.setHeight(ListPopupWindow.MATCH_PARENT);
            popup.setAnchorView(leftIv);
            popup.setAdapter(adapter);
            popup.setModal(true);
            popup.setDropDownGravity(Gravity.BOTTOM);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popup.dismiss();
                    selectedVideo = videoList.get(position);
                    showVideoItem(videoLayout, selectedVideo);
                }
            });
            popup.show();

            hideLoading();
        } else {
            hideLoading();
            sendCode(R.string.video_can_not_found);
        }
    }

    /**
     * The audio counterpart of showVideoPicker, reached through message 113 after loadAudioList. A
     * click both records selectedAudio and shows its preview.
     */
    private void showAudioPicker(){
        if (audioList != null && audioList.size() > 0) {

            for (int i = 0; i < audioList.size(); i++) {
                Log.i("audioList", audioList.get(i).toString());
            }

            SongAdapter adapter = new SongAdapter(audioList);
            final ListPopupWindow popup = new ListPopupWindow(this);
            popup.setWidth(ListPopupWindow.MATCH_PARENT);
            popup.setHeight(ListPopupWindow.MATCH_PARENT);
            popup.setAnchorView(leftIv);
            popup.setAdapter(adapter);
            popup.setModal(true);
            popup.setDropDownGravity(Gravity.BOTTOM);
            popup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    popup.dismiss();
                    selectedAudio = audioList.get(position);
                    showAudioItem(audioLayout, audioList.get(position));
                }
            });
            popup.show();

            hideLoading();
        } else {
            hideLoading();
            sendCode(R.string.voice_can_not_found);
        }
    }

    /**
     * 添加新增按钮
     *
     * @param linearLayout
     * @param type         视频 1  || 图片 2 || 语音 3
     */
    private void addAddButton(LinearLayout linearLayout, int type) {

        // type selects the label, icon and click action: 1 starts a video scan, 2 opens the photo
        // picker, and 3 loads the audio list. Any other value still adds the inflated view, just
        // without those settings or a listener.
        View addView = LayoutInflater.from(this).inflate(R.layout.item_add_view, null, false);
        ImageView imageView = addView.findViewById(R.id.iv_ad_icon);
        TextView tvAdd = addView.findViewById(R.id.tv_add);
        switch (type) {
            case 1:
                tvAdd.setText(getString(R.string.add_video));
                imageView.setBackgroundResource(R.drawable.icon_ad_video);
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showLoadingDefault();
                        new MediaScanThread().start();
                    }
                });
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.photo_picker_add_photo);
                // With photos selected, the label shows the count against the limit; for example,
                // 3 photos give "3/10".
                if (selectedPhotos != null && selectedPhotos.size() > 0) {
                    tvAdd.setText(selectedPhotos.size() + "/10");
                } else {
                    tvAdd.setText(getString(R.string.add_picture));
                }
                addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The picker receives the current selection so it can show it, and it
                        // returns the new one. onActivityResult accepts the result only for
                        // request code 79.
                        Intent intent = new Intent(AdActivity.this, PhotoPickerActivity.class);
                        intent.putExtra("column", 4);
                        intent.putExtra("MAX_COUNT", 10);
                        intent.putExtra("SHOW_CAMERA", true);
                        intent.putExtra("SHOW_GIF", true);
                        intent.putExtra("SELECTED_PHOTOS", selectedPhotos);
                        intent.putExtra("SELECTED_PHOTO_IDS", selectedPhotoIds);
                        ActivityLauncher.startForResult79(AdActivity.this, intent);
                    }
                });
                break;
            case 3:
                tvAdd.setText(getString(R.string.add_voice));
                imageView.setBackgroundResource(R.drawable.icon_ad_audio);
                addView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        loadAudioList();
                    }
                });
                break;
        }
        linearLayout.addView(addView);
    }

    /**
     * 显示视频预览
     *
     * @param videoLayout
     * @param videoInfo
     */
    private void showVideoItem(LinearLayout videoLayout, VideoInfo videoInfo) {
        // removeAllViews drops the add button or the previous preview, so the layout always holds
        // a single video entry. Tapping it starts a new scan to pick again.
        videoLayout.removeAllViews();
        View videoItem = LayoutInflater.from(this).inflate(R.layout.item_ad_single_show, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        videoItem.setLayoutParams(layoutParams);

        ((RelativeLayout) videoItem.findViewById(R.id.rl_ad_video_bg)).setVisibility(View.VISIBLE);
        ((RelativeLayout) videoItem.findViewById(R.id.rl_ad_audio_bg)).setVisibility(View.GONE);

        ImageView ivAdBg = videoItem.findViewById(R.id.iv_ad_bg);
        ivAdBg.setImageBitmap(videoInfo.getBitmap());
        //设置视频名称
        TextView tvName = videoItem.findViewById(R.id.tv_ad_name);
        tvName.setText(videoInfo.getDisplayName());
        //设置视频时长
        TextView tvDuration = videoItem.findViewById(R.id.tv_duratcion);
        tvDuration.setText(videoInfo.getDuration());

        videoItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoadingDefault();
                new AdActivity.MediaScanThread().start();
            }
        });
        videoLayout.addView(videoItem);
    }


    /**
     * Same single-entry layout as the video preview, but with the audio section visible.
     * song.getDuration is formatted as mm:ss, and a tap reloads the audio list.
     */
    private void showAudioItem(LinearLayout audioLayout, Song song) {
        audioLayout.removeAllViews();
        View audioItem = LayoutInflater.from(this).inflate(R.layout.item_ad_single_show, null, false);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        audioItem.setLayoutParams(layoutParams);

        ((RelativeLayout) audioItem.findViewById(R.id.rl_ad_video_bg)).setVisibility(View.GONE);
        ((RelativeLayout) audioItem.findViewById(R.id.rl_ad_audio_bg)).setVisibility(View.VISIBLE);

        //设置音频名称
        TextView tvName = audioItem.findViewById(R.id.tv_ad_name);
        TextView tvDuration = audioItem.findViewById(R.id.tv_audio_duratcion);
        tvName.setText(song.getTitle());
        tvDuration.setText(formatDuration(Long.valueOf(song.getDuration())));


        audioItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadAudioList();
            }
        });
        audioLayout.addView(audioItem);
    }

    /**
     * Runs the shell command "mount" and keeps the second space-separated field of each line that
     * mentions "fat" or "fuse", skipping lines containing "secure" or "asec". For example,
     * "/dev/fuse /mnt/media_rw/usb1 fuse rw 0 0" yields "/mnt/media_rw/usb1". These are substring
     * tests, so "vfat" also matches "fat".
     */
    public static List<String> getMountPoints() {
        BufferedReader bufferedReader = null;
        InputStreamReader inputStreamReader = null;
        Process process = null;
        InputStream inputStream = null;
        String mountPoints = new String();
        List<String> pointList = new ArrayList<>();
        try {
            process = Runtime.getRuntime().exec("mount");
            inputStream = process.getInputStream();
            inputStreamReader = new InputStreamReader(inputStream);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                if (line.contains("secure")) continue;
                if (line.contains("asec")) continue;
                if (line.contains("fat")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        mountPoints = mountPoints.concat(columns[1] + "\n");
                        pointList.add(columns[1]);
                    }
                } else if (line.contains("fuse")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        mountPoints = mountPoints.concat(columns[1] + "\n");
                        pointList.add(columns[1]);
                    }
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStreamReader != null) {
                try {
                    inputStreamReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Streams are closed before the process is destroyed, and each close has its own try,
            // so one failure does not skip the rest.
            if (process != null) {
                process.destroy();
            }
        }
        return pointList;
    }

    /**
     * The query runs off the UI thread. audioList is replaced as a whole and then message 113 is
     * sent, so showAudioPicker sees the finished list.
     */
    private void loadAudioList() {
        showLoadingDefault();
        new Thread(new Runnable() {
            @Override
            public void run() {
                audioList = SongUtil.getSongs(AdActivity.this);
                mHandler.sendEmptyMessage(113);
            }
        }).start();
    }


    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the activity, so
     * handleMessage runs on the UI thread. The isFinishing check stops a late scan result from
     * opening a popup on a screen that is closing.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {
                case 111:
                    showVideoPicker();
                    break;
                case 113:
                    showAudioPicker();
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both lists are replaced by the picker's. savedPhotos is left unchanged, so saveSettings
        // still compares against what was on disk at startup.
        if (requestCode == 79 && resultCode == Activity.RESULT_OK && data != null) {
            selectedPhotos = data.getStringArrayListExtra("SELECTED_PHOTOS");
            selectedPhotoIds = data.getIntegerArrayListExtra("SELECTED_PHOTO_IDS");
            refreshPhotoViews();
        }

    }

    /**
     * Rebuilds the whole photo row from selectedPhotos. Each image is decoded at inSampleSize 4,
     * which is a quarter of the width and height; for example, 4000x3000 is decoded as 1000x750.
     * While fewer than 10 photos are selected, the add button is appended at the end.
     */
    private void refreshPhotoViews() {
        if (photoLayout != null) {
            photoLayout.removeAllViews();
        }
        if (ListUtil.isNotEmpty(selectedPhotos)) {
            for (int i = 0; i < selectedPhotos.size(); i++) {
                View photoItem = LayoutInflater.from(this).inflate(R.layout.item_photo_show, null, false);
                ImageView ivShow = photoItem.findViewById(R.id.iv_product_add);
                ImageView ivDel = photoItem.findViewById(R.id.iv_product_del);
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inSampleSize = 4;
                Logger.debug("inSampleSize   " + selectedPhotos.get(i) + "  ");
                ivShow.setImageBitmap(BitmapFactory.decodeFile(selectedPhotos.get(i), options));
                // Each delete handler captures its own index. The row is rebuilt after every
                // removal, so the remaining handlers are rebound to the shifted positions. Because
                // finalI is an int, selectedPhotoIds.remove removes by index, not by value.
                final int finalI = i;
                ivDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedPhotos.remove(finalI);
                        selectedPhotoIds.remove(finalI);
                        refreshPhotoViews();
                    }
                });
                photoLayout.addView(photoItem);
            }
        }
        if (selectedPhotos == null || selectedPhotos.size() < 10) {
            addAddButton(photoLayout, 2);
        }
    }

    /**
     * Treats duration as milliseconds since the epoch and formats it in GMT, so no time-zone
     * offset is added. For example, 125000 gives "02:05". Hours are dropped: 3725000 (1 h 2 min 5
     * s) also gives "02:05".
     */
    public static String formatDuration(Long duration) {
        SimpleDateFormat formatter = new SimpleDateFormat("mm:ss");
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+0"));
        return formatter.format(duration);
    }

    /**
     * Rebuilds videoList on a background thread. It reads the MediaStore video table when external
     * storage is mounted, then scans every mount point whose path contains "usb" or "USB". Finally
     * it sends message 111 so the picker opens on the UI thread. It checks for a null videoList or
     * a finishing activity to stop early.
     */
    class MediaScanThread extends Thread {

        @Override
        public void run() {
            if (videoList == null || isFinishing()) {
                return;
            }
            if (ListUtil.isNotEmpty(videoList)) {
                videoList.clear();
            }
            String externalStorageState = Environment.getExternalStorageState();
            if (externalStorageState.equals(Environment.MEDIA_MOUNTED)) {


                Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // 1.获得ContentResolver
                ContentResolver contentResolver = getApplicationContext().getContentResolver();

                // 2.利用ContentReslover的query方法查询数据
                Cursor cursor = contentResolver.query(uri, null, null, null, null);
                if (cursor == null) {
                    return;
                }
                // The cursor is walked from the first row until after the last. Each row's title,
                // full file path and duration become one VideoInfo with a micro thumbnail.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    if (videoList == null || isFinishing()) {
                        break;
                    }
                    String title = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));
                    String displayName = title;
                    // 视频文件的全路径
                    String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

                    // 视频的总时长
                    long duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setDisplayName(displayName);
                    videoInfo.setDuration(formatDuration(Long.valueOf(duration)));
                    videoInfo.setPath(path);
                    videoInfo.setBitmap(ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MICRO_KIND));
                    // The field is read once into a local, so the null check and the add use the
                    // same list even if saveSettings nulls the field meanwhile on the UI thread.
                    List<VideoInfo> currentList = videoList;
                    if (currentList == null || isFinishing()) {
                        break;
                    }
                    currentList.add(videoInfo);
                    cursor.moveToNext();
                }
                if (cursor != null) {
                    cursor.close();
                }
            }

            List<String> pointList = getMountPoints();
            if (pointList != null && pointList.size() > 0) {
                for (int i = 0; i < pointList.size(); i++) {
                    if (pointList.get(i).contains("usb") || pointList.get(i).contains("USB")) {
                        File file = new File(pointList.get(i));
                        scanVideos(file);
                    }
                }
            }
            //隐藏loading动画
            mHandler.sendEmptyMessage(111);
        }
    }

    /**
     * Walks a directory using the listFiles filter as a visitor. accept does the work and its
     * return value is ignored. The extension is taken from the first dot, so "clip.mp4" is added
     * but "clip.final.mp4" yields ".final.mp4" and is skipped. Only names without a dot that are
     * directories are scanned recursively. Each matching file is probed with MediaPlayer for its
     * duration, and files that fail to prepare are left out.
     */
    private void scanVideos(File file) {
        if (videoList == null || isFinishing()) {
            return;
        }
        if (file != null && file.length() > 0) {
            file.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    String fileName = pathname.getName();
                    int dot = fileName.indexOf('.');
                    if (dot != -1) {
                        String substring = fileName.substring(dot);
                        if (substring.equalsIgnoreCase(".mp4") || substring.equalsIgnoreCase(".3gp") || substring.equalsIgnoreCase(".flv") || substring.equalsIgnoreCase(".mov")) {
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.setDisplayName(pathname.getName());
                            videoInfo.setPath(pathname.getAbsolutePath());

                            MediaPlayer mediaPlayer = new MediaPlayer();

                            try {
                                mediaPlayer.setDataSource(pathname.getAbsolutePath());
                                mediaPlayer.prepare();
                                int duration = mediaPlayer.getDuration();
                                videoInfo.setDuration(formatDuration(Long.valueOf(duration)));
                                videoInfo.setBitmap(ThumbnailUtils.createVideoThumbnail(pathname.getAbsolutePath(), MediaStore.Images.Thumbnails.MICRO_KIND));
                                List<VideoInfo> currentList = videoList;
                                if (currentList != null && !isFinishing()) {
                                    currentList.add(videoInfo);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            } finally {
                                mediaPlayer.release();
                            }
                            return true;
                        }
                    } else {
                        if (pathname.isDirectory()) {
                            scanVideos(pathname);
                        }
                    }
                    return false;
                }
            });
        }


    }

}
