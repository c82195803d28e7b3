/*
 * Adapts a list of VideoInfo entries to a list widget, with one adapter_item_video row per video
 * showing its cover image, display name and duration. Rows are recycled through a holder stored in
 * each row's tag, so view lookups run once per row view.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
    /**
     * The empty initial list is replaced by the constructor argument, which is held by reference
     * rather than copied.
     */
    private List<VideoInfo> videos = new ArrayList<>();

    public VideoAdapter(List<VideoInfo> videos) {
        this.videos = videos;
    }

    @Override
    public int getCount() {
        return videos.size();
    }

    @Override
    public Object getItem(int position) {
        return getVideo(position);
    }

    public VideoInfo getVideo(int position) {
        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from VideoInfo.hashCode, so entries with equal hash codes share an id.
        return videos.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_video, parent, false);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        VideoInfo video = videos.get(position);
        holder.nameTv.setText(video.getDisplayName());
        // The cover comes as a ready Bitmap from VideoInfo, so no image loading happens during
        // binding.
        holder.coverIv.setImageBitmap(video.getBitmap());
        holder.durationTv.setText(video.getDuration());

        return convertView;
    }

    private class ViewHolder2 {
        public ImageView coverIv;
        public TextView nameTv;
        public TextView durationTv;

        public ViewHolder2(View parent) {
            coverIv = parent.findViewById(R.id.iv_vid_cover);
            nameTv = parent.findViewById(R.id.tv_vid_name);
            durationTv = parent.findViewById(R.id.tv_vid_duration);
        }
    }
}
