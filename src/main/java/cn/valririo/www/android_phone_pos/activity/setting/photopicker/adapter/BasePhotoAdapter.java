/*
 * Base RecyclerView adapter that holds the photo directories, the index of the one on screen, and
 * the photos selected so far. Subclasses render getCurrentPhotos. Selection is kept apart from the
 * shown directory, so choices survive a directory switch. Matching uses PhotoItem equality.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.adapter;

import android.support.v7.widget.RecyclerView;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.model.PhotoDirectory;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.model.PhotoItem;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePhotoAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final String TAG = "c";
    //当前文件夹下标
    public int currentDirIndex = 0;

    /**
     * Subclasses replace this list with the one they are given.
     */
    protected List<PhotoDirectory> directories = new ArrayList<>();
    //已选择的照片
    protected List<PhotoItem> selectedPhotos = new ArrayList<>();

    /**
     * 当前图片是否已经被选择
     * @param photo 图片
     * @return 是否选择
     */
    public boolean isSelected(PhotoItem photo) {
        // contains relies on PhotoItem.equals, so an equal item from another directory counts as
        // selected.
        return getSelectedPhotos().contains(photo);
    }

    /**
     * 选择或取消选中图片
     * @param photo 图片
     */
    public void toggleSelected(PhotoItem photo) {
        // Selection order is insertion order, and toggling off removes the first equal item.
        if (selectedPhotos.contains(photo)) {
            selectedPhotos.remove(photo);
        } else {
            selectedPhotos.add(photo);
        }
    }

    public int getSelectedCount() {
        return selectedPhotos.size();
    }

    public void setCurrentDirIndex(int currentDirIndex) {
        this.currentDirIndex = currentDirIndex;
    }

    /**
     * 获取当前文件夹的图片数据集
     */
    public List<PhotoItem> getCurrentPhotos() {
        // Throws when directories is empty or currentDirIndex is out of range. Callers such as
        // getItemCount check emptiness first.
        return directories.get(currentDirIndex).getPhotos();
    }

    /**
     * 获取当前文件夹下的图片路径
     */
    public List<String> getCurrentPaths() {
        List<String> paths = new ArrayList<>(getCurrentPhotos().size());
        for (PhotoItem photo : getCurrentPhotos()) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    /**
     * 获取已经选择的图片
     * @return 已经选择的图片
     */
    public List<PhotoItem> getSelectedPhotos() {
        return selectedPhotos;
    }
}
