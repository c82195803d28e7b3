/*
 * Adapts a list of Song objects to a list widget, with one adapter_item_song row per song showing
 * its title, singer and formatted duration. Rows are recycled. On first inflation a holder of view
 * references is stored in the row's tag, and later bindings reuse it, so findViewById runs once
 * per row view.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.activity.setting.AdActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.mo.Song;

import java.util.ArrayList;
import java.util.List;

public class SongAdapter extends BaseAdapter {
    /**
     * The empty initial list is replaced by the constructor argument. That list is held by
     * reference, so later changes made by the caller appear once the widget is notified.
     */
    private List<Song> songs = new ArrayList<>();

    public SongAdapter(List<Song> songs) {
        this.songs = songs;
    }

    @Override
    public int getCount() {
        return songs.size();
    }

    @Override
    public Object getItem(int position) {
        return getSong(position);
    }

    public Song getSong(int position) {
        return songs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from Song.hashCode, so two songs with equal hash codes get the same id.
        return songs.get(position).hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder2 holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter_item_song, parent, false);
            holder = new ViewHolder2(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder2) convertView.getTag();
        }
        Song song = songs.get(position);
        holder.titleTv.setText(song.getTitle());
        holder.authorTv.setText(song.getSinger());
        // The duration is boxed to a Long and formatted by AdActivity.formatDuration.
        holder.durationTv.setText(AdActivity.formatDuration(Long.valueOf(song.getDuration())));

        return convertView;
    }

    private class ViewHolder2 {
        public TextView titleTv;
        public TextView authorTv;
        public TextView durationTv;
        public ImageView checkIv;

        public ViewHolder2(View parent) {
            titleTv = parent.findViewById(R.id.tv_song_name);
            authorTv = parent.findViewById(R.id.tv_song_author);
            durationTv = parent.findViewById(R.id.tv_song_duration);
            checkIv = parent.findViewById(R.id.check_iv);
        }
    }
}
