/*
 * Shows the device's photos in a grid, one folder at a time, lets the user select up to maxCount
 * of them, and adds photos taken with the camera or received as ImageEvent bus posts. onCreate
 * reads the arguments and starts an asynchronous folder load that refills the shared directories
 * list in place. onCreateView wires the grid, the folder popup anchored on the host activity's
 * title bar, and the selection, preview and camera callbacks. The selection lives in the grid
 * adapter's selected-photo list, which each path here edits directly and then mirrors into the
 * counter text and OK button through updateSelectedCount.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.comm.ImageEvent;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.ImageEditActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.activity.PhotoPickerActivity;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.adapter.DirectoryAdapter;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.adapter.PhotoGridAdapter;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.model.PhotoDirectory;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.model.PhotoItem;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.listener.PhotoClickListener;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.listener.PhotoSelectListener;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.loader.CameraCaptureHelper;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.loader.PhotoFolderLoader;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseFragment2;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.KeyboardUtil;

import com.bumptech.glide.Glide;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of device photos grouped by folder, with selection and camera capture.
 */
public class PhotoPickerFragment extends BaseFragment2 {
    private PhotoGridAdapter photoAdapter;
    private DirectoryAdapter directoryAdapter;
    /**
     * Host activity, set in onCreateView; its title bar, title text and arrow icon are driven from
     * this fragment.
     */
    PhotoPickerActivity pickerActivity;
    private final String TAG = "PhotoPickerFragment";
    /**
     * Upper bound on selected photos, read from the count argument, or 4 when that key is absent.
     */
    int maxCount;
    int column;
    private TextView selectedText;
    private Button okBtn;
    /**
     * Prior selection passed in as two lists; the path and the id at the same index describe one
     * photo.
     */
    private ArrayList<String> selectedPaths;
    private ArrayList<Integer> selectedIds;

    /**
     * Folder list passed to both adapters; it is refilled in place by the loader callback and set
     * to null in onDetach.
     */
    private List<PhotoDirectory> directories;
    /**
     * Vertical scroll distance in pixels, per scroll callback, above which Glide loading is
     * paused.
     */
    private int scrollThreshold = 200;
    private CameraCaptureHelper cameraHelper;
    /**
     * Last ImageEvent whose photo was added to the selection, kept so the next event can replace
     * that photo.
     */
    private ImageEvent currentImage;

    public static PhotoPickerFragment newInstance(boolean showCamera, boolean showGif, int column, int maxCount,
                                                  ArrayList<String> selectedPhotos, ArrayList<Integer> photoIds) {
        Bundle args = new Bundle();
        args.putBoolean("camera", showCamera);
        args.putBoolean("gif", showGif);
        args.putInt("column", column);
        args.putInt("count", maxCount);
        args.putIntegerArrayList("photoIds", photoIds);
        args.putStringArrayList("photos", selectedPhotos);
        PhotoPickerFragment fragment = new PhotoPickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        directories = new ArrayList<>();
        // These defaults apply only when a key is absent; newInstance always stores every key.
        maxCount = getArguments().getInt("count", 4);
        column = getArguments().getInt("column", 3);
        boolean showCamera = getArguments().getBoolean("camera", true);
        selectedPaths = getArguments().getStringArrayList("photos");
        selectedIds = getArguments().getIntegerArrayList("photoIds");
        photoAdapter = new PhotoGridAdapter(getActivity(), directories, column);
        photoAdapter.setShowCamera(showCamera);

        Bundle bundle = new Bundle();
        boolean showGif = getArguments().getBoolean("gif");
        bundle.putBoolean("SHOW_GIF", showGif);
        PhotoFolderLoader.loadFolders(getActivity(), bundle, new PhotoFolderLoader.OnFoldersLoadedListener() {
            @Override
            public void onFoldersLoaded(List<PhotoDirectory> tempFolders) {
                // Contents are swapped with clear and addAll instead of assigning a new list, so
                // the list object handed to both adapters stays the one being updated.
                directories.clear();
                directories.addAll(tempFolders);
                photoAdapter.notifyDataSetChanged();
                directoryAdapter.notifyDataSetChanged();
            }
        });
        cameraHelper = new CameraCaptureHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A retained instance is kept across configuration changes, so onCreate and the folder
        // load do not run again; only the views are rebuilt here.
        setRetainInstance(true);
        pickerActivity = (PhotoPickerActivity) getActivity();
        View photoPickerView = inflater.inflate(R.layout.fragment_photo_picker, container, false);
        registerBus();
        directoryAdapter = new DirectoryAdapter(directories);

        RecyclerView recyclerView = photoPickerView.findViewById(R.id.rv_photos);
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), column));
        recyclerView.setAdapter(photoAdapter);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new GridSpacingDecoration());

        selectedText = photoPickerView.findViewById(R.id.tv_selected);
        okBtn = photoPickerView.findViewById(R.id.ok_btn);

        // Folder chooser shown full size under the title bar; its rows come from directoryAdapter
        // over the same directories list.
        final ListPopupWindow listPopup = new ListPopupWindow(getActivity());
        listPopup.setWidth(ListPopupWindow.MATCH_PARENT);
        listPopup.setHeight(ListPopupWindow.MATCH_PARENT);
        listPopup.setAnchorView(pickerActivity.titleBar);
        listPopup.setAdapter(directoryAdapter);

        View topView = inflater.inflate(R.layout.adapter_item_directory_top, container, false);
        listPopup.setPromptView(topView);
        listPopup.setPromptPosition(ListPopupWindow.POSITION_PROMPT_ABOVE);
        listPopup.setModal(true);
        listPopup.setDropDownGravity(Gravity.BOTTOM);
        listPopup.setBackgroundDrawable(new ColorDrawable(ViewHelper.getColor(android.R.color.transparent)));
        listPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Dismissal by any means, including a tap outside the modal popup, turns the arrow
                // back down.
                updateArrow(false);
            }
        });
        listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                listPopup.dismiss();
                PhotoDirectory directory = directories.get(position);

                pickerActivity.titleTv.setText(directory.getName());

                photoAdapter.setCurrentDirIndex(position);
                photoAdapter.notifyDataSetChanged();
                // Records the folder now shown, so a preview result can look up its photo in the
                // same folder.
                currentIndex = position;
            }
        });
        photoAdapter.setClickListener(new PhotoClickListener() {
            @Override
            public void onClick(View view, int position, boolean showCamera, int ySize) {
                // Once ySize has reached maxCount the tap opens nothing.
                if (ySize >= maxCount) return;
                // With the camera tile at grid position 0, photo indexes are one less: a tap on
                // grid position 3 opens photo 2.
                if (showCamera) {
                    position = position - 1;
                }
                Intent intent = new Intent(getActivity(), ImageEditActivity.class);

                Bundle bundle = new Bundle();
                bundle.putString("PATHS", photoAdapter.getCurrentPaths().get(position));
                // The same index is read back from ARG_CURRENT_ITEM when onActivityResult handles
                // request code 80.
                bundle.putInt("ARG_CURRENT_ITEM", position);
                bundle.putString("ARG_TAG", TAG);
                bundle.putInt("ARG_FROM", 1);
                intent.putExtra("bundle", bundle);
                ActivityLauncher.startFragmentForResult80(PhotoPickerFragment.this, intent);
            }
        });

        photoAdapter.setCameraClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception while building or launching the capture intent shows
                // camera_not_working instead of ending the fragment.
                try {
                    Intent intent = cameraHelper.createCaptureIntent();
                    startActivityForResult(intent, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    sendInt(R.string.camera_not_working);
                }
            }
        });

        pickerActivity.titleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listPopup.isShowing()) {
                    listPopup.dismiss();
                } else if (!getActivity().isFinishing()) {
                    listPopup.show();
                    updateArrow(true);
                }
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((PhotoPickerActivity) getActivity()).confirmSelection();
            }
        });

        // newInstance always stores count, so for fragments built through it this equals maxCount.
        final int countLimit = getArguments().getInt("count");
        selectedText.setText(getString(R.string.photo_picker_selected) + "0/" + countLimit);
        photoAdapter.setCheckListener(new PhotoSelectListener() {
            @Override
            public boolean onSelect(int position, PhotoItem photo, boolean isChecked, int selectedItemCount) {
                // The count after this toggle is the passed count minus one when isChecked is true
                // and plus one otherwise; with 4 selected and a limit of 4, checking another gives
                // 5, which exceeds the limit and is refused.
                selectedItemCount = selectedItemCount + (isChecked ? -1 : 1);
                if (countLimit < 1) {
                    // Without a limit, picking another photo drops the previous selection
                    List<PhotoItem> paths = photoAdapter.getSelectedPhotos();
                    if (!paths.contains(photo)) {
                        paths.clear();
                        // currentImage is cleared as well, so the next ImageEvent does not look
                        // for a photo that is no longer selected; this branch leaves the counter
                        // text untouched.
                        currentImage = null;
                        photoAdapter.notifyDataSetChanged();
                    }
                    return true;
                }
                if (selectedItemCount > countLimit) {
                    sendString(getString(R.string.__picker_over_max_count_tips, countLimit));
                    return false;
                }
                updateSelectedCount(selectedItemCount);
                return true;
            }
        });

        // Fast flings pause image loading and slower movement resumes it, so thumbnails that fly
        // past are not fetched.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (Math.abs(dy) > scrollThreshold) {
                    Glide.with(getActivity()).pauseRequests();
                } else {
                    Glide.with(getActivity()).resumeRequests();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Resumes on idle too, since the last onScrolled call of a fling may have left
                    // requests paused.
                    Glide.with(getActivity()).resumeRequests();
                }
            }
        });

        //恢复已选中的条目
        if (selectedPaths != null && selectedPaths.size() > 0) {
            for (int i = 0; i < selectedPaths.size(); i++) {
                // selectedIds must be non-null and at least as long as selectedPaths, otherwise
                // this loop throws.
                PhotoItem photoItem = new PhotoItem(selectedIds.get(i), selectedPaths.get(i));
                photoAdapter.getSelectedPhotos().add(photoItem);
            }

            photoAdapter.notifyDataSetChanged();
            updateSelectedCount(photoAdapter.getSelectedCount());
        }
        return photoPickerView;
    }

    /**
     * Keeps the OK button half transparent and disabled while nothing is selected, and writes the
     * counter as label plus count/maxCount, for example 2/4.
     */
    private void updateSelectedCount(int selectedItemCount) {
        if (selectedItemCount > 0) {
            okBtn.setAlpha(1f);
            okBtn.setEnabled(true);
        } else {
            okBtn.setAlpha(0.5f);
            okBtn.setEnabled(false);
        }
        selectedText.setText(getString(R.string.photo_picker_selected) + selectedItemCount + "/" + maxCount);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private void updateArrow(boolean isUp) {
        if (isUp) {
            pickerActivity.spreadIcon.setImageResource(R.drawable.photo_picker_up);
        } else {
            pickerActivity.spreadIcon.setImageResource(R.drawable.photo_picker_down);
        }
    }

    /**
     * Index in directories of the folder shown in the grid; set by the folder popup and reset to 0
     * after a camera shot.
     */
    int currentIndex = 0;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // Makes the new file known to the media scanner before it is shown.
                cameraHelper.scanMediaFile();
                // With no folder loaded yet, the new photo is not added to the grid.
                if (directories.size() > 0) {
                    String path = cameraHelper.getPhotoPath();
                    PhotoDirectory directory = directories.get(0);
                    // No media id is known for the fresh file, so the path's hashCode stands as
                    // its id; PhotoItem equality uses only this id.
                    directory.getPhotos().add(0, new PhotoItem(path.hashCode(), path));
                    directory.setCoverPath(path);
                    photoAdapter.notifyDataSetChanged();
                    currentIndex = 0;
                }
            }
        }
        if (requestCode == 80) {
            if (resultCode == Activity.RESULT_OK) {
                // A missing ARG_CURRENT_ITEM extra yields -1, and then nothing is selected.
                int position = data.getIntExtra("ARG_CURRENT_ITEM", -1);
                if (position != -1) {
                    //从预览界面点击图片 判断数量够不够
                    if (photoAdapter.getSelectedPhotos().size() >= maxCount) {
                        sendString(getString(R.string.__picker_over_max_count_tips, maxCount));
                        return;
                    }
                    // position is taken as an index into the photos of folder currentIndex.
                    PhotoItem photoItem = directories.get(currentIndex).getPhotos().get(position);

                    // contains compares by id, so a photo that is already selected is not added a
                    // second time.
                    if (!photoAdapter.getSelectedPhotos().contains(photoItem)) {
                        photoAdapter.getSelectedPhotos().add(photoItem);
                        photoAdapter.notifyDataSetChanged();
                        updateSelectedCount(photoAdapter.getSelectedCount());
                    }
                }
            }
        }
    }

    @Subscribe
    public void onImageGot(ImageEvent event) {
        // Only type 1 events are handled, and only once at least one folder has loaded.
        if (event.getType() == 1 && directories.size() > 0) {
            int id = event.getId();
            String path = event.getPath();
            PhotoItem empty = new PhotoItem(id, path);
            Logger.log("onImageGot id = " + empty.getId() + ", path = " + empty.getPath());
            // The image from the previous event is replaced by the new one
            if (currentImage != null) {
                List<PhotoItem> photoItems = photoAdapter.getSelectedPhotos();
                PhotoItem photoItem = null;
                for (PhotoItem photo : photoItems) {
                    // The earlier event's photo is found by path, not by id.
                    if (photo.getPath().equals(currentImage.getPath())) {
                        photoItem = photo;
                        break;
                    }
                }
                if (photoItem != null) {
                    photoAdapter.getSelectedPhotos().remove(photoItem);
                }
            }
            currentImage = event;
            // The new photo is added without checking maxCount.
            photoAdapter.getSelectedPhotos().add(empty);
            photoAdapter.notifyDataSetChanged();
            updateSelectedCount(photoAdapter.getSelectedPaths().size());
        }
    }

    public ImageEvent getCurrentImage() {
        return currentImage;
    }

    public PhotoGridAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The capture helper writes its state before the superclass and reads it back in
        // onViewStateRestored, so a camera result delivered after recreation can still find its
        // photo path.
        cameraHelper.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        cameraHelper.onRestoreInstanceState(savedInstanceState);
        super.onViewStateRestored(savedInstanceState);
    }

    public ArrayList<Integer> getSelectedIds() {
        List<PhotoItem> selectedPhotos = photoAdapter.getSelectedPhotos();
        ArrayList<Integer> selectIds = new ArrayList<>();
        // Builds a new list of ids in selection order on each call.
        for (int i = 0; i < selectedPhotos.size(); i++) {
            selectIds.add(i, selectedPhotos.get(i).getId());
        }
        return selectIds;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // directories is null after the first detach, so a repeated detach returns here. A
        // configuration change also returns here, since the retained fragment keeps its folders.
        if (directories == null || getActivity().isChangingConfigurations()) {
            return;
        }
        // Each folder's photo list is emptied and then dropped before the list itself is released.
        for (PhotoDirectory directory : directories) {
            directory.getPhotoPaths().clear();
            directory.getPhotos().clear();
            directory.setPhotos(null);
        }
        directories.clear();
        directories = null;
    }

    /**
     * Spaces the grid cells: each cell gets a 5dp gap below, and a 5dp gap to its right except the
     * last cell in a row, which gets the spacing remainder.
     */
    class GridSpacingDecoration extends RecyclerView.ItemDecoration {
        int spacing;

        public GridSpacingDecoration() {
            Point point = KeyboardUtil.getScreenSize(getActivity());
            Logger.log("windowPar.x = " + point.x);

            // contentWidth is the screen width less 30dp; dividing it by five in integers leaves a
            // remainder of 0 to 4 pixels as spacing, for example 993 gives cells of 198 and a
            // spacing of 3.
            int dp20 = ViewHelper.dpToPx(30);
            int contentWidth = point.x - dp20;
            Logger.log("contentWidth = " + contentWidth);

            int itemWith = contentWidth / 5;
            Logger.log("itemWidth = " + itemWith);

            int spaceWidth = contentWidth - (itemWith * 5);
            Logger.log("spaceWidth = " + spaceWidth);
            spacing = spaceWidth;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);

        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,

                                   RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            // Positions count the camera tile as well, since they come straight from the adapter.
            int position = parent.getChildAdapterPosition(view);
            int total = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
            if (isLastInRow(total, position)) {
                outRect.right = spacing;
            } else {
                outRect.right = ViewHelper.dpToPx(5);
            }
            outRect.bottom = ViewHelper.dpToPx(5);
        }

        private boolean isLastInRow(int total, int position) {
            // With three columns, positions 2, 5 and 8 end a row.
            return (position + 1) % total == 0;
        }
    }


}
