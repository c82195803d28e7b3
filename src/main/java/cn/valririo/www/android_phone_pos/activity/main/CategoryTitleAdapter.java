/*
 * Shows one title per entry of RamStatic.categoryOptions and keeps the tapped title highlighted. A
 * tap forwards to the given ListView as a simulated item click, records the index, and rebinds
 * every title so only the chosen one stays bright.
 */
package cn.valririo.www.android_phone_pos.activity.main;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;

public class CategoryTitleAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Index of the highlighted title. It starts at the first category.
     */
    private int pos = 0;
    private ListView ctgLs;

    public CategoryTitleAdapter(Context context, ListView listView) {
        this.context = context;
        this.ctgLs = listView;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createTitleHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        bindTitle((CategoryTitleViewHolder) holder, position);
    }

    public CategoryTitleViewHolder createTitleHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.hys_main_title_item, parent, false);
        return new CategoryTitleViewHolder(view);
    }

    public void bindTitle(final CategoryTitleViewHolder holder, final int position) {
        // With no category options the holder is left unbound.
        if (RamStatic.categoryOptions == null || RamStatic.categoryOptions.size() <= 0) {
            return;
        }
        final int location = position;
        holder.titleTv.setText(RamStatic.categoryOptions.get(position).getSdkCategory().getName());
        // The selected title is opaque white, and the others are white at about half alpha in ARGB
        // form.
        holder.titleTv.setTextColor((location == pos) ? Color.parseColor("#ffffff") : Color.parseColor("#7fffffff"));
        holder.itemView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                holder.titleTv.setTextColor(Color.parseColor("#ffffff"));
                // Drives the ListView's own item-click handling for the same index, so selecting
                // here behaves as if that list row were tapped.
                ctgLs.performItemClick(null, position, 0);
                pos = position;
                // A full rebind dims the previously highlighted title and brightens the new one
                // from pos.
                notifyDataSetChanged();

            }
        });
    }

    @Override
    public int getItemCount() {
        return RamStatic.categoryOptions.size();
    }


    class CategoryTitleViewHolder extends RecyclerView.ViewHolder {
        public TextView titleTv = null;

        public CategoryTitleViewHolder(View itemView) {
            super(itemView);
            try {
                titleTv = itemView.findViewById(R.id.tv_name);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
