package cn.valririo.www.android_phone_pos.activity.setting.photopicker.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TableRow;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.listener.PhotoClickListener;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.listener.PhotoSelectListener;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.model.PhotoDirectory;
import cn.valririo.www.android_phone_pos.activity.setting.photopicker.model.PhotoItem;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for the photos in the current directory, with an optional camera tile before them.
 * Position 0 is the camera only when isCameraShown holds, and photo positions then shift by one.
 * Tiles are square, sized from the screen width and column count. Taps on a photo go to
 * clickListener. Taps on its selection mark go to checkListener, which can veto the toggle before
 * the item is rebound.
 */
public class PhotoGridAdapter extends BasePhotoAdapter<RecyclerView.ViewHolder> {

    /**
     * Optional veto for selection toggles. When null, every toggle is allowed.
     */
    private PhotoSelectListener checkListener = null;
    private PhotoClickListener clickListener = null;
    private View.OnClickListener cameraClickListener = null;
    private LayoutInflater layoutInflater;
    private RequestManager requestManager;
    /**
     * Requested visibility of the camera tile. isCameraShown also requires the first directory to
     * be shown.
     */
    private boolean showCamera = true;
    private int columnCount = 3;

    /**
     * The delegated constructor sizes tiles for 3 columns. This call then recomputes them for the
     * requested count, which must not be 0.
     */
    public PhotoGridAdapter(Context context, List<PhotoDirectory> directories, int columnCount) {
        this(context, directories);
        computeItemSize(context, columnCount);
    }

    public PhotoGridAdapter(Context context, List<PhotoDirectory> dirs) {
        this.directories = dirs;
        this.requestManager = Glide.with(context);
        this.layoutInflater = LayoutInflater.from(context);
        computeItemSize(context, columnCount);
    }

    @Override
    public int getItemViewType(int position) {
        // 100 marks the camera tile and 101 a photo tile. Both use the same item layout.
        if (isCameraShown() && position == 0) {
            //相机item
            return 100;
        }

        //图片item
        return 101;
    }

    /**
     * 每个Item的宽高
     */
    private int itemSize;

    /**
     * 计算每个item的宽高 即为正方形的边长
     * @param columnCount       列数
     */
    private void computeItemSize(Context context, int columnCount) {
        this.columnCount = columnCount;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // The screen width minus 30dp, divided evenly. Example: 1080 px wide, with 30dp converting
        // to 90 px, in 3 columns gives (1080 - 90) / 3 = 330.
        itemSize = (metrics.widthPixels - ViewHelper.dpToPx(30)) / columnCount;
    }

    /**
     * 创建ViewHolder
     * @param parent   parent
     * @param viewType viewType 类型
     * @return PhotoViewHolder
     */
    public PhotoViewHolder createHolder(final ViewGroup parent, int viewType) {
        View itemView = layoutInflater.inflate(R.layout.item_photo, parent, false);
        final PhotoViewHolder holder = new PhotoViewHolder(itemView);
        //图片item的事件交由adapter在onBindViewHolder中设置
        if (viewType == 100) {
            //摄像头item不显示选择标签，图片居中显示
            holder.selectedMark.setVisibility(View.GONE);
            holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cameraClickListener != null) {
                        cameraClickListener.onClick(v);
                    }
                }
            });
        }
        return holder;
    }

    /**
     * 绑定ViewHolder
     * @param holder   holder
     * @param position position
     */
    public void bindHolder(PhotoViewHolder holder, final int position) {
        if (getItemViewType(position) == 101) {
            final PhotoItem photo;
            final List<PhotoItem> photos = getCurrentPhotos();
            if (isCameraShown()) {
                photo = photos.get(position - 1);//因为多了相机
            } else {
                photo = photos.get(position);
            }

            Logger.info("position = " + position + ", photo id = " + photo.getId()
                    + ", path = " + photo.getPath());

            requestManager
                    .load(new File(photo.getPath())).centerCrop()
                    .dontAnimate()
                    .thumbnail((float) 0.5)
                    .override(itemSize, itemSize)
                    .placeholder(R.drawable.ic_photo_black_48dp)
                    .error(R.drawable.ic_broken_image_black_48dp)
                    .into(holder.photoView);

            final boolean selected = isSelected(photo);

            Logger.info("isChecked = " + selected);
            //设置指定大小
            ViewGroup.LayoutParams lp = holder.photoView.getLayoutParams();
            if (lp == null) {
                lp = new TableRow.LayoutParams(itemSize, itemSize);
            } else {
                lp.height = (itemSize);
                lp.width = (itemSize);
            }
            holder.photoView.setLayoutParams(lp);

            holder.selectedMark.setSelected(selected);
            holder.photoView.setSelected(selected);

            Logger.info("holder.vSelected = " + holder.selectedMark.isSelected() + ", ivPhoto = " + holder.photoView.isSelected());

            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        // The raw adapter position is passed together with isCameraShown, so the
                        // listener can remove the camera offset itself.
                        clickListener.onClick(v, position, isCameraShown(), getSelectedPhotos().size());
                    }
                }
            });

            holder.selectedMark.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selected is the state captured at bind time. After a toggle,
                    // notifyItemChanged rebinds the tile so the captured state and the drawn marks
                    // are refreshed.
                    boolean enable = true;
                    if (checkListener != null) {
                        enable = checkListener.onSelect(position, photo, selected, getSelectedPhotos().size());
                    }
                    if (enable) {
                        toggleSelected(photo);
                        notifyItemChanged(position);
                    }
                }
            });
        } else {
            // Camera tiles only need the fixed camera icon, centred by the scale type set in
            // createHolder.
            holder.photoView.setImageResource(R.drawable.__picker_camera);
        }
    }

    @Override
    public int getItemCount() {
        // With no directories there are no photos, but the camera tile is still counted when
        // shown.
        int photosCount = directories.size() == 0 ? 0 : getCurrentPhotos().size();
        if (isCameraShown()) {
            return photosCount + 1;
        }
        return photosCount;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public void setClickListener(PhotoClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setCheckListener(PhotoSelectListener listener) {
        this.checkListener = listener;
    }

    public void setCameraClickListener(View.OnClickListener cameraClickListener) {
        this.cameraClickListener = cameraClickListener;
    }

    /**
     * Paths in selection order, including photos picked in directories other than the current one.
     */
    public ArrayList<String> getSelectedPaths() {
        ArrayList<String> paths = new ArrayList<>(getSelectedCount());
        for (PhotoItem photo : selectedPhotos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    /**
     * 是否显示相机
     * @param showCamera 是否显示
     */
    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /**
     * 返回真正的是否显示相机
     * 只有当showCamera为true，并且当前文件夹下标为0时才显示
     * @return 真正的是否显示相机
     */
    public boolean isCameraShown() {
        // Example: with showCamera true, the tile appears for directory 0 and disappears after
        // switching to directory 2.
        return showCamera && currentDirIndex == 0;
    }

    /**
     * Plain holder for the photo and selection-mark views. The adapter reaches its private fields
     * directly as the enclosing class.
     */
    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        private ImageView photoView;
        private ImageView selectedMark;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_photo);
            selectedMark = itemView.findViewById(R.id.v_selected);
        }
    }

}
