/*
 * Lets the user pick one guider, or several, from the shared list RamStatic.sdkGuiders and returns
 * the choice to the caller. onCreate reads the mode and any preselection from the Intent and shows
 * the list through GuiderAdapter. Each tap updates selectedGuiders, and each keyword change
 * rebuilds visibleGuiders together with a new adapter. The adapter reads the activity's
 * selectedGuiders to mark rows as activated. The ok and back buttons both put the selection into
 * the result Intent. The first entry of sdkGuiders stays visible under any keyword, and in
 * multi-select mode it excludes every other entry.
 */
package cn.valririo.www.android_phone_pos.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseSlideActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.log.Logger;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.vo.SdkGuider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GuiderChooseActivity extends BaseSlideActivity {
    @Bind(R.id.back_iv)
    ImageView back_iv;
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.keyword_et)
    EditText keywordEt;
    @Bind(R.id.item_ls)
    ListView guiderLs;
    @Bind(R.id.search_ll)
    LinearLayout searchLl;
    @Bind(R.id.dv)
    View dv;
    @Bind(R.id.title_tv)
    TextView titleTv;
    @Bind(R.id.ok_tv)
    TextView okTv;
    @Bind(R.id.clear_iv)
    ImageView clearIv;

    private GuiderAdapter adapter;
    /**
     * Either the shared RamStatic.sdkGuiders list itself or a filtered copy of it. It is always
     * replaced together with the adapter, so a click position indexes the list that is on screen.
     */
    private List<SdkGuider> visibleGuiders;
    /**
     * Never null once onCreate has run. Membership tests here rely on SdkGuider.equals.
     */
    private List<SdkGuider> selectedGuiders;
    private boolean singleSelect = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pop_guider_select);
        ButterKnife.bind(this);

        Intent intent = getIntent();
        singleSelect = intent.getBooleanExtra("singleSelect", false);
        if (singleSelect) {
            SdkGuider sdkGuider = (SdkGuider) intent.getSerializableExtra("singleGuider");
            // In single mode, a guider with uid 0 is not taken as a preselection.
            if (sdkGuider != null && sdkGuider.getUid() != 0) {
                selectedGuiders = new ArrayList<>(4);
                selectedGuiders.add(sdkGuider);
            }
        } else {
            selectedGuiders = (List<SdkGuider>) intent.getSerializableExtra("sdkGuiders");
        }
        Logger.debug("selectedGuider = " + selectedGuiders);
        if (selectedGuiders == null) {
            selectedGuiders = new ArrayList<>(4);
        }

        titleTv.setText(R.string.guider_selector_title);

        // This assigns the static list object itself, so visibleGuiders and RamStatic.sdkGuiders
        // are the same list until a filter runs.
        visibleGuiders = RamStatic.sdkGuiders;
        adapter = new GuiderAdapter(visibleGuiders);
        guiderLs.setAdapter(adapter);

        guiderLs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SdkGuider sdkGuider = visibleGuiders.get(position);
                if (singleSelect) {
                    selectedGuiders.clear();
                    selectedGuiders.add(sdkGuider);
                } else {
                    // the first entry can only be selected on its own
                    if (position == 0) {
                        selectedGuiders.clear();
                        selectedGuiders.add(sdkGuider);
                    } else {
                        // If the first entry is the only selection, it is dropped and the tapped
                        // guider is then toggled. Example: with [first] selected, tapping B gives
                        // [B], and tapping B again gives [].
                        if (selectedGuiders.size() == 1 && selectedGuiders.get(0).equals(RamStatic.sdkGuiders.get(0))) {
                            selectedGuiders.remove(0);
                        }

                        if (selectedGuiders.contains(sdkGuider)) {
                            selectedGuiders.remove(sdkGuider);
                        } else {
                            selectedGuiders.add(sdkGuider);
                        }
                    }
                }
                // The activated state is computed in getView, so a refresh is needed for the tap
                // to show.
                adapter.notifyDataSetChanged();
            }
        });

        keywordEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                if (TextUtils.isEmpty(keyword)) {
                    // An empty keyword restores the full shared list.
                    visibleGuiders = RamStatic.sdkGuiders;
                    adapter = new GuiderAdapter(visibleGuiders);
                    guiderLs.setAdapter(adapter);
                } else {
                    visibleGuiders = new ArrayList<>(RamStatic.sdkGuiders.size());
                    // The first entry is always kept, and the loop starts at index 1 so that it is
                    // not added twice. A guider matches when its job number or name contains the
                    // keyword as a case-sensitive substring.
                    visibleGuiders.add(RamStatic.sdkGuiders.get(0));
                    for (int i = 1; i < RamStatic.sdkGuiders.size(); i++) {
                        SdkGuider sdkGuider = RamStatic.sdkGuiders.get(i);
                        if (sdkGuider.getJobNumber().contains(keyword) || sdkGuider.getName().contains(keyword)) {
                            visibleGuiders.add(sdkGuider);
                        }
                    }
                    // A new adapter is set rather than calling notify, because each adapter holds
                    // its own list reference.
                    adapter = new GuiderAdapter(visibleGuiders);
                    guiderLs.setAdapter(adapter);
                }
            }
        });
    }

    @OnClick({R.id.ok_tv, R.id.back_iv, R.id.close_ib, R.id.clear_iv})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_iv:
            case R.id.ok_tv:
                // Back behaves like ok. Both return the current selection, and with nothing
                // selected both show a prompt and leave the screen open.
                if (ListUtil.isNotEmpty(selectedGuiders)) {
                    Intent intent = new Intent();
                    if (singleSelect) {
                        // In single mode, only the first element is returned, under the key it was
                        // received with.
                        intent.putExtra("singleGuider", selectedGuiders.get(0));
                    } else {
                        // a lone entry with uid 0 is returned as an empty selection
                        if (selectedGuiders.size() == 1 && selectedGuiders.get(0).getUid() == 0) {
                            selectedGuiders.clear();
                        }
                        intent.putExtra("sdkGuiders", (Serializable) selectedGuiders);
                    }
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    sendCode(R.string.select_guider_first);
                }
                break;
            case R.id.close_ib:
                // Close returns RESULT_CANCELED with no data, so the caller keeps its previous
                // selection.
                setResult(RESULT_CANCELED);
                finish();
                break;
            case R.id.clear_iv:
                // Setting empty text fires afterTextChanged, which restores the full list.
                keywordEt.setText("");
                break;
        }
    }

    /**
     * Shows one row for each guider in the list it was built with, which is shared by reference.
     * Rows are marked activated from the outer activity's selectedGuiders.
     */
    class GuiderAdapter extends BaseAdapter {
        private List<SdkGuider> guiders;

        public GuiderAdapter(List<SdkGuider> guiders) {
            this.guiders = guiders;
        }

        @Override
        public int getCount() {
            return guiders.size();
        }

        @Override
        public Object getItem(int i) {
            return guiders.get(i);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids are not stable across filter changes.
            return position;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {
                view = View.inflate(viewGroup.getContext(), R.layout.adapter_guider_box, null);
            }

            // The holder is cached in the view's tag, and text is bound again only when the reused
            // row last showed a different position.
            GuiderViewHolder guiderViewHolder = (GuiderViewHolder) view.getTag();
            if (guiderViewHolder == null) {
                guiderViewHolder = new GuiderViewHolder(view);
            }

            if (guiderViewHolder.position != i) {
                guiderViewHolder.bindView(i);
                view.setTag(guiderViewHolder);
            }

            Logger.debug("position = " + i);
            SdkGuider sdkGuider = guiders.get(i);
            // This is recomputed on every call, so a reused row never keeps another guider's
            // activated state.
            if (ListUtil.isNotEmpty(selectedGuiders) && selectedGuiders.contains(sdkGuider)) {
                Logger.debug("has select");
                guiderViewHolder.rootLayout.setActivated(true);
            } else {
                Logger.debug("not select");
                guiderViewHolder.rootLayout.setActivated(false);
            }

            return view;
        }

        class GuiderViewHolder {
            RelativeLayout rootLayout;
            TextView nameTv;
            TextView numTv;
            ImageView checkIv;

            /**
             * -1 means the holder has not shown any row yet, so the first getView always binds it.
             */
            int position = -1;

            GuiderViewHolder(View view) {
                rootLayout = view.findViewById(R.id.root_ll);
                nameTv = view.findViewById(R.id.name_tv);
                numTv = view.findViewById(R.id.num_tv);
                checkIv = view.findViewById(R.id.check_iv);
            }

            void bindView(int position) {
                Logger.debug("bindView position = " + position);
                SdkGuider guider = guiders.get(position);
                nameTv.setText(guider.getName());
                numTv.setText(guider.getJobNumber());

                // Recording the position is what lets getView skip binding again for the same row.
                this.position = position;
            }
        }
    }
}
