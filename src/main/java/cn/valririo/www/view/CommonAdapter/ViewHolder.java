/*
 * Holds one inflated row view and caches its child views by id in a SparseArray, so each row view
 * runs findViewById once per id. The holder is stored as the row's tag, which lets get return it
 * when the ListView recycles that view. Setters fetch a child through getView, change it and
 * return the holder, so calls can be chained.
 */
package cn.valririo.www.view.CommonAdapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Row of a {@link CommonAdapter}: keeps the row view and finds its child views once.
 */
public class ViewHolder {

    /**
     * Sides for {@link #setTextDrawable}.
     */
    public static final int DRAWABLE_LEFT = 1000;
    public static final int DRAWABLE_RIGHT = 1001;
    public static final int DRAWABLE_TOP = 1002;
    public static final int DRAWABLE_BOTTOM = 1003;

    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, ViewGroup parent, int layoutId) {
        // Passing false gives the row layout params from the parent without attaching it, leaving
        // the ListView to add the row.
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        // A recycled view whose tag is not a ViewHolder is not reused, and a fresh row is
        // inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            return (ViewHolder) convertView.getTag();
        }
        return new ViewHolder(context, parent, layoutId);
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            // An id missing from the row gives null, which is stored and looked up again on the
            // next call.
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }

    /**
     * visibility is View.VISIBLE, INVISIBLE or GONE.
     */
    public ViewHolder setVisible(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolder setSelect(int viewId, boolean selected) {
        getView(viewId).setSelected(selected);
        return this;
    }

    /**
     * Puts the drawable beside the text, on the side given by DRAWABLE_LEFT/RIGHT/TOP/BOTTOM.
     */
    public ViewHolder setTextDrawable(int viewId, int drawableRes, int side) {
        TextView tv = getView(viewId);
        Drawable d = tv.getResources().getDrawable(drawableRes);
        // setCompoundDrawables draws with the drawable's current bounds, so they are set to its
        // intrinsic size first.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        // The other three sides are cleared, and a side value other than the four constants clears
        // all of them.
        tv.setCompoundDrawables(side == DRAWABLE_LEFT ? d : null, side == DRAWABLE_TOP ? d : null,
                side == DRAWABLE_RIGHT ? d : null, side == DRAWABLE_BOTTOM ? d : null);
        return this;
    }
}
