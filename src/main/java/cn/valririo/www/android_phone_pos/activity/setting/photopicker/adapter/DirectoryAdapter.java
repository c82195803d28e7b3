/*
 * ListView adapter showing one row per PhotoDirectory: a cover thumbnail, the directory name and
 * its photo count. Rows are recycled by storing a holder in each view's tag. getView reuses that
 * holder and rebinds it to the directory at the requested position.
 */
package cn.valririo.www.android_phone_pos.activity.setting.photopicker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.setting.photopicker.model.PhotoDirectory;
import cn.valririo.www.android_phone_pos.newland.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class DirectoryAdapter extends BaseAdapter {

    private List<PhotoDirectory> directories = new ArrayList<>();

    /**
     * Stores the caller's list reference, replacing the empty default. Later changes to that list
     * appear after notifyDataSetChanged.
     */
    public DirectoryAdapter(List<PhotoDirectory> directories) {
        this.directories = directories;
    }

    @Override
    public int getCount() {
        return directories.size();
    }

    @Override
    public Object getItem(int i) {
        return getDirectory(i);
    }

    public PhotoDirectory getDirectory(int i) {
        return directories.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The ID is the directory's hashCode, so equal directories give equal IDs.
        return directories.get(i).hashCode();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DirectoryViewHolder vh;
        // A new row is inflated and its holder attached only when there is no view to recycle.
        // Otherwise the holder is read back from the tag.
        if (view == null) {
            Context context = viewGroup.getContext();
            view = LayoutInflater.from(context).inflate(R.layout.adapter_item_directory, viewGroup, false);
            vh = new DirectoryViewHolder(view);

            view.setTag(vh);
        } else {
            vh = (DirectoryViewHolder) view.getTag();
        }

        PhotoDirectory directory = directories.get(i);
        vh.bindDirectory(directory);
        return view;
    }

    private class DirectoryViewHolder {
        public ImageView coverView;
        public TextView nameView;
        public TextView countView;

        public DirectoryViewHolder(View root) {
            coverView = root.findViewById(R.id.iv_dir_cover);
            nameView = root.findViewById(R.id.tv_dir_name);
            countView = root.findViewById(R.id.tv_dir_count);
        }

        public void bindDirectory(PhotoDirectory directory) {
            // Glide first shows a thumbnail at one tenth of the cover's size, then the full image,
            // with no fade animation.
            Glide.with(coverView.getContext()).load(directory.getCoverPath()).dontAnimate().thumbnail((float) 0.1).into(coverView);

            nameView.setText(directory.getName());
            // The photo count is inserted into the __picker_image_count format string.
            countView.setText(countView.getContext().getString(R.string.__picker_image_count, directory.getPhotos().size()));
        }
    }

}
