/*
 * Shows the group stock-taking welcome page. onCreateView inflates the layout into rootView and
 * binds the views, and onDestroyView unbinds them so no view references outlive the view. The
 * bottom button starts project creation through ActivityLauncher with the argument 3.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck.newDesign.groupCheck;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;

public class GroupCheckWelcomeFragment extends BaseFragment {

    @Bind(R.id.hint_title_tv)
    TextView hintTitleTv;
    @Bind(R.id.check_bottom_dv)
    View checkBottomDv;
    @Bind(R.id.bottom_btn)
    Button bottomBtn;
    @Bind(R.id.check_bottom_ll)
    LinearLayout checkBottomLl;
    @Bind(R.id.check_ll)
    RelativeLayout checkLl;

    /**
     * Ignores i and sets no arguments bundle; every call returns an identical new fragment.
     */
    public static GroupCheckWelcomeFragment newInstance(int i) {
        return new GroupCheckWelcomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inherited rootView must be set before binding, since ButterKnife searches it for
        // each id.
        rootView = inflater.inflate(R.layout.fragment_group_project_welcome, container, false);
        ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding after super clears the five fields that bind filled.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.bottom_btn)
    public void onViewClicked() {
        ActivityLauncher.openProjectCreateDefault(getActivity(), 3);
    }
}
