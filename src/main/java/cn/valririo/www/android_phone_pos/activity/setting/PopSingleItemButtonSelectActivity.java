/*
 * Shows a list of SingleItemSelectBean rows passed in the launching intent and lets the user mark
 * one. The chosen index is returned only when the confirm button is pressed. onCreate reads the
 * extras, sets the title and button text, and installs SingleItemAdapter with
 * SingleItemDividerDecoration. The adapter and its view holders share the activity's
 * selectedPosition: a row tap changes it, and binding reads it to style each row. onClick ends the
 * activity with RESULT_OK plus the index and title, or with RESULT_CANCELED from the close button.
 */
package cn.valririo.www.android_phone_pos.activity.setting;

import android.app.Activity;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.util.StringUtils;
import cn.valririo.www.vo.SingleItemSelectBean;

import java.util.ArrayList;

public class PopSingleItemButtonSelectActivity extends BaseSlideActivity {
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.btn_confirm)
    Button btnConfirm;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.recyclerview)
    RecyclerView recyclerView;

    /**
     * Index of the highlighted row, or -1 for none. Row taps write it; row binding and the confirm
     * button read it.
     */
    private int selectedPosition;
    /**
     * Kept from the intent so the result intent carries the same title back.
     */
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_single_item_button_select);
        ButterKnife.bind(this);
        title = getIntent().getStringExtra("title");
        String btnText = getIntent().getStringExtra("btnText");
        // The adapter reads this ArrayList directly for both its count and the content of each
        // row.
        ArrayList<SingleItemSelectBean> values = (ArrayList<SingleItemSelectBean>) getIntent().getSerializableExtra("values");
        // Without a defaultPosition extra nothing starts selected, and confirm is refused until a
        // row is tapped. For example, defaultPosition 2 highlights the third row at once.
        selectedPosition = getIntent().getIntExtra("defaultPosition", -1);

        if (!StringUtils.isNullOrEmpty(title)) {
            titleTv.setText(title);
        }
        if (!StringUtils.isNullOrEmpty(btnText)) {
            btnConfirm.setText(btnText);
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SingleItemDividerDecoration(1, 0, 0));
        SingleItemAdapter adapter = new SingleItemAdapter(values);
        recyclerView.setAdapter(adapter);
    }

    @OnClick({R.id.close_ib, R.id.btn_confirm})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.btn_confirm:
                // The result uses the same defaultPosition key that is read on launch, so one key
                // serves both directions.
                if (selectedPosition != -1) {
                    Intent intent = new Intent();
                    intent.putExtra("defaultPosition", selectedPosition);
                    intent.putExtra("title", title);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    // With nothing chosen, the activity stays open and only reports the
                    // must_select_one_item message.
                    sendMessage(getString(R.string.must_select_one_item));
                }
                break;
        }
    }


    /**
     * Draws a solid line of dividerHeight pixels in the listDivider color under each row. The line
     * is inset by paddingLeft and paddingRight in addition to the row's own padding.
     */
    class SingleItemDividerDecoration extends RecyclerView.ItemDecoration {
        private int dividerHeight;
        private int paddingLeft;
        private int paddingRight;
        private Paint mPaint;

        public SingleItemDividerDecoration(int dividerHeight, int paddingLeft, int paddingRight) {
            this.dividerHeight = dividerHeight;
            this.paddingLeft = paddingLeft;
            this.paddingRight = paddingRight;

            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(ViewHelper.getColor(R.color.listDivider));
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every row except the last gets a bottom offset of dividerHeight to make room for the
            // line. For example, with 4 items, rows 0 to 2 get an offset of 1 and row 3 gets none.
            if (parent.getChildAdapterPosition(view) != state.getItemCount() - 1) {
                outRect.set(0, 0, 0, dividerHeight);
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                int left = child.getPaddingLeft() + paddingLeft;
                int right = child.getWidth() - child.getPaddingRight() - paddingRight;
                // The line starts at the row's bottom edge, past its bottom margin, and follows
                // any vertical translation, so it moves with an animating row. For example, bottom
                // 120, margin 0 and translation 0 give top 120 and bottom 121 when dividerHeight
                // is 1.
                int top = child.getBottom() + params.bottomMargin + Math.round(ViewCompat.getTranslationY(child));
                int bottom = top + dividerHeight;
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    /**
     * Binds the list passed to the activity. Rows are styled from the outer selectedPosition, and
     * each row's holder updates that field when tapped.
     */
    class SingleItemAdapter extends RecyclerView.Adapter {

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
            bindItemView((SingleItemViewHolder) holder, position);
        }

        public SingleItemViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_radio, parent, false);
            return new SingleItemViewHolder(root, this);
        }

        public void bindItemView(SingleItemViewHolder holder, int position) {
            // Runs for each position the list binds, and again after notifyItemChanged from a tap;
            // that rebinding is how a highlight change reaches the screen.
            holder.nameTv.setText(items.get(position).getName());

            int logId = items.get(position).getResId();
            // A resource id of 0 means no icon, so the image view is removed from the layout
            // instead of showing a stale image from a recycled row.
            if (logId == 0) {
                holder.logoIv.setVisibility(View.GONE);
            } else {
                holder.logoIv.setVisibility(View.VISIBLE);
                holder.logoIv.setImageResource(logId);
            }

            // Both branches set every styled property, because a recycled holder may still carry
            // the other state from its previous row.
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

    class SingleItemViewHolder extends RecyclerView.ViewHolder {
        public ImageView logoIv;
        public TextView nameTv;
        public ImageView checkIv;

        public SingleItemViewHolder(View itemView, final SingleItemAdapter adapter) {
            super(itemView);
            logoIv = itemView.findViewById(R.id.logo_iv);
            checkIv = itemView.findViewById(R.id.check_iv);
            nameTv = itemView.findViewById(R.id.name_tv);
            // The listener is set once per holder, so it reads getAdapterPosition at tap time
            // rather than using the position the holder was first bound to.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 单选
                    if (selectedPosition != getAdapterPosition()) {
                        // Reached only when the tapped row is not already selected. The old row,
                        // if any, is rebound so it loses its highlight; for example, moving from 1
                        // to 3 refreshes rows 1 and 3.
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
}
