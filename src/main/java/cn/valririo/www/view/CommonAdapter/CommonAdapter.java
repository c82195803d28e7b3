/*
 * Binds list data to ListView rows that all share one layout. getView takes the holder from a
 * recycled row view or inflates a new row, then passes the holder, the row's item and its position
 * to the subclass's convert. A null list shows no rows, so getItem is never reached for it.
 */
package cn.valririo.www.view.CommonAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * ListView adapter in which every row uses one layout; subclasses fill a row through its
 * {@link ViewHolder}.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<? extends T> mDatas;
    protected int mLayoutId;

    public CommonAdapter(Context context, List<? extends T> datas, int layoutId) {
        this.mContext = context;
        this.mDatas = datas;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused holder is returned as it is and mLayoutId is not applied again, which is why
        // every row must use the same layout.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder holder, T item, int position);
}
