/*
 * Lets the user narrow a takeout order list by order source and order state, then returns the
 * choice to the caller. onCreate must run readIntentExtras before loadData, because the state list
 * is built for the incoming source, and both must run before setupRecyclerViews, which marks the
 * incoming selections. Two SourceStateAdapter grids show the options. Tapping a source stores it
 * and refreshes the state counts; tapping a state stores it and may show the batch button; each
 * "all" check box clears its group's selection. onClick packs selectedSource, selectedState and an
 * action code into the result intent.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.refactor.library.SmoothCheckBox;

import java.util.ArrayList;
import java.util.List;

public class TakeOutSelectorActivity extends BaseSlideActivity {

    @Bind(R.id.source_checkbox)
    SmoothCheckBox sourceCheckbox;

    @Bind(R.id.all_source_tv)
    TextView allSourceTv;

    @Bind(R.id.source_recyclerview)
    RecyclerView sourceRecyclerview;

    @Bind(R.id.state_checkbox)
    SmoothCheckBox stateCheckbox;

    @Bind(R.id.all_state_tv)
    TextView allStateTv;

    @Bind(R.id.state_recyclerview)
    RecyclerView stateRecyclerview;

    @Bind(R.id.select_tv)
    TextView selectTv;

    @Bind(R.id.batch_tv)
    TextView batchTv;

    /**
     * These are placeholders only: loadData replaces both lists with the ones OrderHelper builds.
     */
    private List<OrderSource> sources = new ArrayList<>(4);
    private List<OrderState> states = new ArrayList<>(6);
    private SourceStateAdapter stateAdapter;
    public SourceStateAdapter sourceAdapter;
    /**
     * Null stands for the all option: the all check boxes set these fields to null, and a null
     * incoming extra starts that group with all selected.
     */
    private OrderSource selectedSource = null;
    private OrderState selectedState = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_takeout_selector);
        ButterKnife.bind(this);

        readIntentExtras();
        loadData();
        setupRecyclerViews();
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra leaves its field null, which later selects the all option for that
            // group.
            selectedSource = (OrderSource) intent.getSerializableExtra("source");
            selectedState = (OrderState) intent.getSerializableExtra("state");
        }
    }

    private void loadData() {
        sources = OrderHelper.buildOrderSources();
        states = OrderHelper.buildOrderStates(selectedSource);
    }

    private void setupRecyclerViews() {
        sourceRecyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        sourceRecyclerview.setHasFixedSize(true);
        sourceRecyclerview.addItemDecoration(new SpacingDecoration());

        sourceAdapter = new SourceStateAdapter<OrderSource>(sources);
        if (selectedSource != null) {
            sourceAdapter.setAllSelected(false);
            // indexOf relies on OrderSource equality. If the incoming source is not in the list,
            // the position is -1, which matches no row, so no single row is highlighted.
            sourceAdapter.setSelectedPosition(sources.indexOf(selectedSource));
            sourceCheckbox.setChecked(false);
            allSourceTv.setTextColor(ViewHelper.getColor(R.color.takeout_order_text_color));
        } else {
            sourceAdapter.setAllSelected(true);
            sourceCheckbox.setChecked(true);
        }

        // The selection flags are set before the adapter is attached, so the first bind already
        // draws them without a notify.
        sourceRecyclerview.setAdapter(sourceAdapter);

        sourceAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // setSelectedPosition and setAllSelected only change flags; the
                // notifyDataSetChanged call below is what redraws the rows.
                sourceAdapter.setSelectedPosition(position);
                sourceAdapter.setAllSelected(false);
                if (sourceCheckbox.isChecked()) {
                    sourceCheckbox.setChecked(false);
                }
                allSourceTv.setTextColor(ViewHelper.getColor(R.color.takeout_order_text_color));
                sourceAdapter.notifyDataSetChanged();

                // 刷新其他
                selectedSource = sources.get(position);
                // The same state list object is passed with the new source to
                // OrderHelper.refreshOrderCounts. setItems then rebinds the state grid so it shows
                // whatever counts that call left in the list.
                OrderHelper.refreshOrderCounts(states, selectedSource);
                stateAdapter.setItems(states);
            }
        });

        stateRecyclerview.setLayoutManager(new GridLayoutManager(this, 2));
        stateRecyclerview.setHasFixedSize(true);
        stateRecyclerview.addItemDecoration(new SpacingDecoration());

        stateAdapter = new SourceStateAdapter<OrderState>(states);
        if (selectedState != null) {
            stateAdapter.setAllSelected(false);
            int index = states.indexOf(selectedState);
            stateAdapter.setSelectedPosition(index);
            // An index below 4 shows the batch button, labelled with the state's batch name; any
            // other index hides it.
            if (index < 4) {
                batchTv.setVisibility(View.VISIBLE);
                batchTv.setText(selectedState.getBatchName());
            } else {
                batchTv.setVisibility(View.GONE);
            }

            stateCheckbox.setChecked(false);
            allStateTv.setTextColor(ViewHelper.getColor(R.color.takeout_order_text_color));
        } else {
            stateAdapter.setAllSelected(true);
            stateCheckbox.setChecked(true);
        }

        stateRecyclerview.setAdapter(stateAdapter);

        stateAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                stateAdapter.setSelectedPosition(position);
                stateAdapter.setAllSelected(false);
                if (stateCheckbox.isChecked()) {
                    stateCheckbox.setChecked(false);
                }
                allStateTv.setTextColor(ViewHelper.getColor(R.color.takeout_order_text_color));
                stateAdapter.notifyDataSetChanged();

                // This follows the start-up rule, but the label here is the batch prefix string
                // plus the state name without its first character. For example, a name "XABC"
                // gives the prefix followed by "ABC". The name must be non-empty, or substring
                // throws.
                if (position < 4) {
                    batchTv.setVisibility(View.VISIBLE);
                    OrderState selectState = states.get(position);
                    batchTv.setText(getResources().getString(R.string.takeout_order_batch_str) + selectState.getName().substring(1));
                } else {
                    batchTv.setVisibility(View.GONE);
                }

                selectedState = states.get(position);
            }
        });

        sourceCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The source is cleared on every tap, whether the box ends up checked or
                // unchecked.
                selectedSource = null;

                boolean check = !sourceCheckbox.isChecked();
                sourceCheckbox.setChecked(check, true);
                if (check) {
                    sourceAdapter.setAllSelected(true);
                    allSourceTv.setTextColor(ViewHelper.getColor(R.color.takeout_order_3ad));
                    sourceAdapter.notifyDataSetChanged();

                    // 刷新其他
                    OrderHelper.refreshOrderCounts(states, selectedSource);
                    stateAdapter.setItems(states);
                } else {
                    // Unchecking only clears the flag and dims the label. No row is selected, so
                    // selectedSource stays null until a source is tapped.
                    sourceAdapter.setAllSelected(false);
                    allSourceTv.setTextColor(ViewHelper.getColor(R.color.takeout_order_text_color));
                }
            }
        });

        stateCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is cleared and the batch button hidden on every tap, checked or not.
                selectedState = null;
                batchTv.setVisibility(View.GONE);

                boolean check = !stateCheckbox.isChecked();
                stateCheckbox.setChecked(check, true);
                if (check) {
                    stateAdapter.setAllSelected(true);
                    allStateTv.setTextColor(ViewHelper.getColor(R.color.takeout_order_3ad));
                    stateAdapter.notifyDataSetChanged();
                } else {
                    stateAdapter.setAllSelected(false);
                    allStateTv.setTextColor(ViewHelper.getColor(R.color.takeout_order_text_color));
                }
            }
        });
    }

    @OnClick({R.id.close_ib, R.id.select_tv, R.id.batch_tv})
    public void onClick(View view) {
        Intent data;
        switch (view.getId()) {
            case R.id.batch_tv:
                data = new Intent();
                data.putExtra("source", selectedSource);
                data.putExtra("state", selectedState);
                data.putExtra("action", 1);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
            case R.id.close_ib:
                setResult(Activity.RESULT_CANCELED);
                finish();
                break;
            case R.id.select_tv:
                data = new Intent();
                data.putExtra("source", selectedSource);
                data.putExtra("state", selectedState);
                data.putExtra("action", 0);
                setResult(Activity.RESULT_OK, data);
                finish();
                break;
        }
    }

    /**
     * One grid adapter serves both sources and states. Two flags drive highlighting: while
     * allSelected is true every row is activated and white; otherwise only the row at
     * selectedPosition is, and -1 matches no row. The setters change flags only, so callers must
     * notify afterwards.
     */
    class SourceStateAdapter<T> extends RecyclerView.Adapter {
        private List<T> items;
        public OnItemClickListener itemClickListener;
        private int selectedPosition = -1;
        private boolean allSelected = true;

        /**
         * The adapter keeps the caller's list itself, so changes made to that list show up on the
         * next rebind.
         */
        public SourceStateAdapter(List<T> items) {
            this.items = items;
        }

        public void setItems(List<T> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.itemClickListener = listener;
        }

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public void setAllSelected(boolean selected) {
            allSelected = selected;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ViewHolder) holder, position);
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            @Bind(R.id.order_source_tv)
            TextView nameTv;
            @Bind(R.id.order_num_tv)
            TextView numTv;

            public ViewHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * The row is inflated against the parent for its layout params but not attached, because
         * RecyclerView attaches rows itself.
         */
        public ViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.takeout_order_source_state_layout, parent, false);
            return new ViewHolder(v);
        }

        /**
         * Name and count are read by checking the item's runtime class; an item of neither type
         * shows no text and a count of 0.
         */
        public void bindItem(ViewHolder holder, final int position) {
            Object item = items.get(position);
            String text = null;
            int num = 0;
            if (item instanceof OrderSource) {
                OrderSource orderSource = (OrderSource) item;
                text = orderSource.getName();
                num = orderSource.getOrderNum();
            } else if (item instanceof OrderState) {
                OrderState orderState = (OrderState) item;
                text = orderState.getName();
                num = orderState.getOrderNum();
            }

            if (allSelected) {
                holder.itemView.setActivated(true);
                holder.nameTv.setTextColor(ViewHelper.getColor(R.color.white));
                holder.numTv.setTextColor(ViewHelper.getColor(R.color.white));
            } else {
                if (position == selectedPosition) {
                    holder.itemView.setActivated(true);
                    holder.nameTv.setTextColor(ViewHelper.getColor(R.color.white));
                    holder.numTv.setTextColor(ViewHelper.getColor(R.color.white));
                } else {
                    holder.itemView.setActivated(false);
                    holder.nameTv.setTextColor(ViewHelper.getColor(R.color.takeout_order_text_color));
                    holder.numTv.setTextColor(ViewHelper.getColor(R.color.takeout_order_text_color));
                }
            }

            holder.nameTv.setText(text);
            // Concatenating with an empty string turns the count into its decimal text; for
            // example, 12 becomes "12".
            holder.numTv.setText("" + num);
            // The listener reports the position captured at bind time. Each selection change calls
            // notifyDataSetChanged, which rebinds the rows and replaces these listeners.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(position);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return items == null ? 0 : items.size();
        }
    }

    /**
     * Spaces the two-column grids by the dp_10 dimension: every row but the last gets bottom
     * spacing, and left-column items get right spacing.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            int count = state.getItemCount();
            // No bottom spacing for the last row of the two-column grid
            if (count % 2 == 0) {
                // With an even count the last two positions form the bottom row; for example,
                // count 6 gives bottom 0 to positions 4 and 5.
                if (pos == count - 2 || pos == count - 1) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dp_10);
                }
            } else {
                // With an odd count only the lone last item sits in the bottom row; for example,
                // count 5 gives bottom 0 to position 4, while position 3 keeps its spacing.
                if (pos == count - 1) {
                    outRect.bottom = 0;
                } else {
                    outRect.bottom = getResources().getDimensionPixelSize(R.dimen.dp_10);
                }
            }
            // Even positions form the left column, so only they get a right gap, which separates
            // the two columns.
            if (pos % 2 == 0) {
                outRect.right = getResources().getDimensionPixelSize(R.dimen.dp_10);
            } else {
                outRect.right = 0;
            }
        }
    }
}
