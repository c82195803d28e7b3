/*
 * Shows a store check in progress inside one fragment: a status area, a progress list and two
 * bottom buttons. onCreateView inflates the layout and binds the views, and onDestroyView releases
 * them. The bound fields are therefore usable only between those two calls.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.storeCheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.view.StaticListView;

public class CheckingFragment extends BaseFragment {

    @Bind(R.id.info_tv)
    TextView infoTv;
    @Bind(R.id.status_tv)
    TextView statusTv;
    @Bind(R.id.continue_check_btn)
    Button continueCheckBtn;
    @Bind(R.id.hint_tv)
    TextView hintTv;
    @Bind(R.id.others_check_tv)
    TextView othersCheckTv;
    @Bind(R.id.progress_slv)
    StaticListView progressSlv;
    @Bind(R.id.check_bottom_dv)
    View checkBottomDv;
    @Bind(R.id.check_next_btn)
    Button checkNextBtn;
    @Bind(R.id.check_bottom_ll)
    LinearLayout checkBottomLl;
    @Bind(R.id.check_ll)
    RelativeLayout checkLl;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing false for attachToRoot leaves the attaching to the fragment manager, which adds
        // the returned view to the container itself.
        rootView = inflater.inflate(R.layout.fragment_group_sub_check_ing, container, false);
        // Binding must happen before progressSlv is used on the next lines, or that field is still
        // null.
        ButterKnife.bind(this, rootView);


        progressSlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super clears the view fields, so the fragment does not keep a destroyed
        // view hierarchy reachable.
        ButterKnife.unbind(this);
    }

    /**
     * Both buttons share this handler and are told apart by view id.
     */
    @OnClick({R.id.continue_check_btn, R.id.check_next_btn})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.continue_check_btn:
                break;
            case R.id.check_next_btn:
                break;
        }
    }
}
