/*
 * Fetches a user list from the server, removes the logged-in account and lets the operator pick
 * one entry from a single-choice list. onCreateView binds the views, registers on the event bus
 * and starts loadStores. The response arrives through onHttpRespond, which fills users and
 * attaches StoreAdapter. Tapping a row sets selectedUser and redraws the list. OK closes the
 * fragment through the activity's back action and then passes selectedUser to the host activity if
 * it implements StoreSelectListener; a failed request shows a message and also closes the
 * fragment.
 */
package cn.valririo.www.android_phone_pos.activity.comm;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.garravan.valririo.sync.entity.SyncUser;
import cn.valririo.www.android_phone_pos.base.BaseFragment;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;

import java.util.Arrays;
import java.util.HashMap;

public class PopupStoreSelector extends BaseFragment implements AdapterView.OnItemClickListener {
    @Bind(R.id.close_ib)
    ImageButton closeIb;
    @Bind(R.id.store_list)
    ListView storeList;
    @Bind(R.id.cancel_btn)
    Button cancelBtn;
    @Bind(R.id.ok_btn)
    Button okBtn;
    @Bind(R.id.root_rl)
    LinearLayout rootRl;

    /**
     * Filtered data behind the adapter. It is null until the request succeeds, and the adapter is
     * created only after it is set.
     */
    private SyncUser[] users;
    /**
     * The chosen entry, compared by reference in getView and by account in bindView.
     */
    private SyncUser selectedUser;
    private StoreAdapter adapter;

    public PopupStoreSelector() {
        this.animationType = 1;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_store_selector, container, false);
        ButterKnife.bind(this, rootView);
        registerBus();
        // The listener comes only from the host activity. If the activity does not implement
        // StoreSelectListener, OK still closes the fragment but reports nothing.
        if (getActivity() instanceof StoreSelectListener) {
            listener = (StoreSelectListener) getActivity();
        }

        storeList.setOnItemClickListener(this);

        // onCreateView already runs on the main thread, so runOnUiThread runs loadStores at once,
        // before the view is returned.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadStores();
            }
        });

        Logger.debug("PopupGuiderSelector onCreateView");
        return rootView;
    }

    @OnClick({R.id.cancel_btn, R.id.close_ib, R.id.ok_btn})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel_btn:
                getActivity().onBackPressed();
                break;
            case R.id.close_ib:
                getActivity().onBackPressed();
                break;
            // Without a selection the fragment stays open and prompts. With one, it closes first
            // and then notifies the listener.
            case R.id.ok_btn:
                if (selectedUser != null) {
                    getActivity().onBackPressed();

                    if (listener != null) {
                        listener.onStoreSelected(selectedUser);
                    }
                } else {
                    sendCode(R.string.select_store_first);
                }
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the filtered users array, which is exactly the adapter's data, so the
        // two stay aligned.
        selectedUser = users[position];
        adapter.notifyDataSetChanged();
    }

    private StoreSelectListener listener;

    @Override
    public void onDestroyView() {
        Logger.debug("PopupGuiderSelector onDestroyView");
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    @Override
    public void onResume() {
        Logger.debug("PopupGuiderSelector onResume");
        super.onResume();
    }

    private void initAdapter() {
        adapter = new StoreAdapter();
        storeList.setAdapter(adapter);
    }

    /**
     * The request tag is the fragment's tag plus get-stores. It is registered through
     * addHandlerTag so that onHttpRespond can recognise its own reply among all bus events.
     */
    private void loadStores() {
        showLoadingDefault();
        String url = HttpConfig.buildUrl("auth/pad/usergroups/users/get/");
        HashMap<String, String> params = new HashMap<>(HttpConfig.defaultParams);
        ApiRequest request = new ApiRequest<>(url, params, SyncUser[].class, tag + "get-stores");
        RequestQueue.getRequestQueue().add(request);
        addHandlerTag(tag + "get-stores");
    }

    @com.squareup.otto.Subscribe
    public void onHttpRespond(ApiRespondData data) {
        String tag = data.getTag();
        // Every subscriber on the bus sees every response, so replies with tags this fragment did
        // not register are ignored.
        if (!handlerTags.contains(tag)) {
            return;
        }

        hideLoading();

        if (tag.equals(this.tag + "get-stores")) {
            if (data.isSuccess()) {
                SyncUser[] tempUsers = (SyncUser[]) data.getResult();
                // The logged-in account is left out of the list
                users = new SyncUser[tempUsers.length];
                int i=0;
                for (SyncUser user : tempUsers) {
                    if (!user.getAccount().equalsIgnoreCase(RamStatic.loginAccount.getAccount())) {
                        users[i] = user;
                        i ++;
                    }
                }
                users = Arrays.copyOf(users, i);

                initAdapter();
            } else {
                // A transport error opens the network dialog while the fragment is resumed and
                // shows a short message otherwise. A server-side failure shows its error text.
                if (data.getVolleyError() != null) {
                    if (resumed) {
                        NetWarningDialog.newInstance().showFromFragment(this);
                    } else {
                        sendCode(R.string.net_error_warning);
                    }
                } else {
                    sendMessage(data.getAllErrorMessage());
                }

                // Both failure paths close the fragment.
                getActivity().onBackPressed();
            }
        }
    }

    public interface StoreSelectListener {
        void onStoreSelected(SyncUser user);
    }

    class StoreAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return users.length;
        }

        @Override
        public Object getItem(int position) {
            return users[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Rows are recycled. The holder kept in the view's tag rebinds the text only when the row
         * shows a new position, but the activated state is set on every call, so a changed
         * selection shows after notifyDataSetChanged.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.adapter_single_radio, null);
            }

            ViewHolder2 viewHolder = (ViewHolder2) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder2(convertView);
            }

            if (viewHolder.position != position) {
                viewHolder.bindView(position);
                convertView.setTag(viewHolder);
            }

            if (users[position] == selectedUser) {
                viewHolder.checkIv.setActivated(true);
                viewHolder.rootLl.setActivated(true);
            } else {
                viewHolder.checkIv.setActivated(false);
                viewHolder.rootLl.setActivated(false);
            }

            return convertView;
        }

        /**
         * Caches the row's views and the position it last showed. The starting -1 forces the first
         * bind.
         */
        class ViewHolder2 {
            int position = -1;

            LinearLayout rootLl;
            TextView nameTv;
            ImageView checkIv;

            ViewHolder2(View view) {
                rootLl = view.findViewById(R.id.root_ll);
                nameTv = view.findViewById(R.id.name_tv);
                checkIv = view.findViewById(R.id.check_iv);
            }

            void bindView(int position) {
                Logger.debug("bindView position = " + position);

                SyncUser user = users[position];

                nameTv.setText(user.getCompany());

                // This sets only the row background. getView then sets both the row and the check
                // icon from its reference comparison, and that later value is what shows.
                if (selectedUser != null && user.getAccount().equals(selectedUser.getAccount())) {
                    rootLl.setActivated(true);
                } else {
                    rootLl.setActivated(false);
                }

                this.position = position;
            }
        }
    }
}
