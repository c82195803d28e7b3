/*
 * Shows a single-choice list in a dialog and reports the chosen row back to the host. newInstance
 * packs the title, button text, items and starting index into the arguments, and onCreateDialog
 * unpacks them, builds the view and wires the buttons. SingleItemAdapter renders the rows and
 * moves the highlight when a row is tapped, sharing the selectedPosition field with the dialog.
 * DividerDecoration draws a thin line between rows. Confirm passes the index to
 * hostActivity.onResult only once a row is selected, while close calls onCancelled.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseDialogFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.vo.SingleItemSelectBean;

import java.util.ArrayList;

/**
 * 只能选择一项的对话框
 */
public class SingleItemSelectDialog extends BaseDialogFragment {

    /**
     * The list goes into the arguments as a Serializable ArrayList. Pass -1 as position to start
     * with no row chosen, which makes the user tap one before confirming.
     */
    public static SingleItemSelectDialog newInstance(String title, String btnText, ArrayList<SingleItemSelectBean> values, int position) {
        SingleItemSelectDialog dialog = new SingleItemSelectDialog();
        Bundle args = new Bundle();
        args.putString("title", title);
        args.putString("btnText", btnText);
        args.putSerializable("values", values);
        args.putInt("defaultPosition", position);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Index of the highlighted row, or -1 for none; bindItem and the confirm button read it, and
     * row clicks change it.
     */
    private int selectedPosition;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A zero vertical offset keeps the window exactly where its gravity places it.
        params.y = 0;
        window.setAttributes(params);

        String title = getArguments().getString("title");
        String btnText = getArguments().getString("btnText");
        final ArrayList<SingleItemSelectBean> values = (ArrayList<SingleItemSelectBean>) getArguments().getSerializable("values");
        // Reloaded from the arguments each time the dialog is built; a missing key also gives -1.
        selectedPosition = getArguments().getInt("defaultPosition", -1);
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rootView = layoutInflater.inflate(R.layout.dialog_single_item_button_select, null, false);
        TextView titleTv = rootView.findViewById(R.id.title_tv);
        Button confirmBtn = rootView.findViewById(R.id.btn_confirm);
        ImageButton closeButton = rootView.findViewById(R.id.close_ib);
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);

        titleTv.setText(title);
        confirmBtn.setText(btnText);
        recyclerView.setLayoutManager(new LinearLayoutManager(dialog.getContext()));
        // One-pixel divider with no side insets.
        recyclerView.addItemDecoration(new DividerDecoration(1, 0, 0));
        recyclerView.setAdapter(new SingleItemAdapter(values));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hostActivity comes from BaseDialogFragment; the host is told of the cancellation
                // before the dialog closes.
                hostActivity.onCancelled();
                dismiss();
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no choice the dialog stays open and only shows the must_select_one_item
                // message.
                if (selectedPosition == -1) {
                    sendMessage(getString(R.string.must_select_one_item));
                } else {
                    Intent data = new Intent();
                    // The result reuses the key defaultPosition, so the host reads the chosen
                    // index under the same name it passed in.
                    data.putExtra("defaultPosition", selectedPosition);
                    hostActivity.onResult(data);
                    dismiss();
                }
            }
        });
        dialog.setContentView(rootView);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the dialog spans the screen width and is
        // as tall as its content. This is applied on every resume, once the window is showing.
        window.setLayout(-1, -2);
    }

    /**
     * Keeps no selection of its own; it reads and writes the dialog's selectedPosition.
     */
    class SingleItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final ArrayList<SingleItemSelectBean> items;

        SingleItemAdapter(ArrayList<SingleItemSelectBean> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        class ItemViewHolder extends RecyclerView.ViewHolder {
            public ImageView logoIv;
            public ImageView checkIv;
            public TextView nameTv;

            public ItemViewHolder(View view, SingleItemAdapter adapter) {
                super(view);
                logoIv = view.findViewById(R.id.logo_iv);
                checkIv = view.findViewById(R.id.check_iv);
                nameTv = view.findViewById(R.id.name_tv);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row already chosen does nothing. Otherwise the old row is
                        // redrawn unselected and the new one selected. For example, moving from
                        // row 2 to row 5 rebinds just those two rows, and when nothing was chosen
                        // (-1) only the new row is redrawn.
                        if (selectedPosition != getAdapterPosition()) {
                            if (selectedPosition != -1) {
                                adapter.notifyItemChanged(selectedPosition);
                            }
                            selectedPosition = getAdapterPosition();
                            adapter.notifyItemChanged(selectedPosition);
                        }
                    }
                });
            }
        }

        public ItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View rootView = inflater.inflate(R.layout.item_single_radio, parent, false);
            return new ItemViewHolder(rootView, this);
        }

        public void bindItem(ItemViewHolder holder, int position) {
            holder.nameTv.setText(items.get(position).getName());
            int resId = items.get(position).getResId();
            // A resId of 0 means no icon; GONE lets the name take the icon's place.
            if (resId == 0) {
                holder.logoIv.setVisibility(View.GONE);
            } else {
                holder.logoIv.setVisibility(View.VISIBLE);
                holder.logoIv.setImageResource(resId);
            }
            // Both branches set every styled property because holders are reused. Otherwise a
            // recycled row that was once selected would keep its bold text, colour and checked
            // icon.
            if (position == selectedPosition) {
                holder.nameTv.setTextColor(ViewHelper.getColor(R.color.deliver_type_color));
                holder.nameTv.getPaint().setFakeBoldText(true);
                holder.checkIv.setImageResource(R.drawable.radio_button_unselected_checked);
                holder.itemView.setBackgroundColor(ViewHelper.getColor(R.color.single_item_select_color));
            } else {
                holder.nameTv.setTextColor(ViewHelper.getColor(R.color.deliver_order_no_color));
                holder.nameTv.getPaint().setFakeBoldText(false);
                holder.itemView.setBackgroundColor(ViewHelper.getColor(R.color.white));
                holder.checkIv.setImageResource(R.drawable.radio_button_unchecked);
            }
        }
    }

    /**
     * Draws a line dividerHeight pixels tall under each row, inset by the given padding plus the
     * row's own padding.
     */
    class DividerDecoration extends RecyclerView.ItemDecoration {
        private int dividerHeight;
        private int paddingLeft;
        private int paddingRight;
        private Paint mPaint;

        public DividerDecoration(int dividerHeight, int paddingLeft, int paddingRight) {
            this.dividerHeight = dividerHeight;
            this.paddingLeft = paddingLeft;
            this.paddingRight = paddingRight;
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(ViewHelper.getColor(R.color.listDivider));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Space is reserved below every row except the last, so the list ends without a
            // trailing gap.
            if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
                outRect.set(0, 0, 0, dividerHeight);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            RecyclerView.LayoutParams layoutParams;
            int top;
            int left;
            int right;
            int bottom;
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();

                // For a 720 px wide row with 16 px padding on each side and no extra padding, the
                // line runs from x 16 to 704.
                left = paddingLeft + child.getPaddingLeft();
                right = child.getWidth() - child.getPaddingRight() - paddingRight;

                // The line starts just below the row and its bottom margin, shifted by the row's
                // translation so it follows rows during item animations. A row ending at y 120
                // gives a line from 120 to 121 when the height is 1.
                top = child.getBottom() + layoutParams.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
                bottom = top + dividerHeight;

                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }
}
