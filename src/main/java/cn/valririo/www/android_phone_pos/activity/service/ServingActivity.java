/*
 * Lets the user pick dishes from the shared list GeTuiPushService.servingItems and report them as
 * served. Row taps toggle items in selectedItems, and the OK button shows a LoadingDialog tagged
 * with eventTag and sends one HangServing message through SocketSender. Replies come over the Otto
 * bus. A HangEvent of type 3 posts a LoadingEvent with that tag, and a LoadingEvent with callback
 * code 1 removes the chosen items from the shared list and closes the screen with RESULT_OK. A
 * NotifyEvent of type 0 refreshes the list.
 */
package cn.valririo.www.android_phone_pos.activity.service;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.comm.LoadingDialog;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.HangServing;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SocketHangServing;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.otto.LoadingEvent;
import cn.valririo.www.otto.NotifyEvent;
import cn.valririo.www.service.net.SocketSender;
import cn.valririo.www.service.push.GeTuiPushService;
import cn.valririo.www.util.DateUtils;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.util.NumberUtils;
import cn.valririo.www.util.StringUtils;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import me.grantland.widget.AutofitTextView;

public class ServingActivity extends BaseActivity {
    @Bind(R.id.left_iv)
    ImageView leftIv;
    @Bind(R.id.title_tv)
    AutofitTextView titleTv;
    @Bind(R.id.right_iv)
    ImageView rightIv;
    @Bind(R.id.list_view)
    ListView listView;
    @Bind(R.id.ok_btn)
    TextView okBtn;

    /**
     * Holds references to items from the shared list; membership is tested with equals.
     */
    private List<SdkKitchenProductItem> selectedItems;
    private ServingAdapter servingAdapter;
    /**
     * Links the LoadingDialog created in onClick to the LoadingEvent posted in onHangEvent.
     */
    private String eventTag = "serveProduct";
    private LoadingDialog loadingFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serving);
        ButterKnife.bind(this);
        registerBus();

        titleTv.setText(R.string.serving_ntf);

        selectedItems = new ArrayList<>(8);
        servingAdapter = new ServingAdapter();
        listView.setAdapter(servingAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the shared list directly, just as the adapter does, so both
                // must see the same list at the moment of the tap.
                SdkKitchenProductItem item = GeTuiPushService.servingItems.get(position);

                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                } else {
                    selectedItems.add(item);
                }

                servingAdapter.notifyDataSetChanged();
            }
        });
    }

    @OnClick(R.id.ok_btn)
    public void onClick() {
        if (ListUtil.isNotEmpty(selectedItems)) {
            // A new dialog is made only when none is shown, so repeated taps do not stack dialogs;
            // the socket message is still sent on every tap.
            if (loadingFragment == null || loadingFragment.isRemoving() || !loadingFragment.isAdded()) {
                loadingFragment = LoadingDialog.newInstanceWithMsg(eventTag, ViewHelper.getString(R.string.hang_product_serving));
                loadingFragment.showFromActivity(this);
            }

            saveServing(selectedItems);
        } else {
            sendCode(R.string.select_product_first);
        }
    }

    private void saveServing(List<SdkKitchenProductItem> items) {
        Logger.log("SocketHangServing.FLAG_SERVED");
        List<SocketHangServing> socketHangServings = new ArrayList<>(items.size());
        SocketHangServing socketHangServing;
        for (SdkKitchenProductItem item : items) {
            socketHangServing = new SocketHangServing();
            socketHangServing.setHangOrderUid(item.getOrderUid());
            socketHangServing.setHangOrderItemUid(item.getUid());
            // Each item gets flag 1 and its own timestamp string, and the order uid and item uid
            // link it back to the hang order. For example, 3 selected items become one HangServing
            // holding 3 entries.
            socketHangServing.setFlag(1);
            socketHangServing.setServingTime(DateUtils.getDateTimeString());
            socketHangServings.add(socketHangServing);
        }

        HangServing hangServing = new HangServing();
        hangServing.setSocketHangServings(socketHangServings);
        SocketSender.send(hangServing);
    }

    @Subscribe
    public void onHangEvent(HangEvent hangEvent) {
        switch (hangEvent.getType()) {
            case 3:
                // The bus may deliver the event off the UI thread, so the LoadingEvent is posted
                // from the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LoadingEvent event = new LoadingEvent();
                        event.setTag(eventTag);
                        event.setStatus(1);
                        event.setMsg(ViewHelper.getString(R.string.kitchenServed));
                        BusProvider.getInstance().post(event);
                    }
                });
                break;
        }
    }

    @Subscribe
    public void onNotifyEvent(NotifyEvent event) {
        switch (event.getType()) {
            case 0:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The shared list has already changed by the time this event arrives; the
                        // refresh redraws it and a message tells the user.
                        sendCode(R.string.new_serving_ntf);
                        servingAdapter.notifyDataSetChanged();
                    }
                });
                break;
        }
    }

    @Subscribe
    public void onLoadingEvent(LoadingEvent event) {
        int code = event.getCallBackCode();
        switch (code) {
            case 1:
                // removeAll drops every element equal to a selected item from the static list, so
                // any other reader of that list sees them gone too.
                GeTuiPushService.servingItems.removeAll(selectedItems);
                loadingFragment.dismissAllowingStateLoss();
                setResult(RESULT_OK);
                finish();
                break;
        }
    }

    class ServingAdapter extends BaseAdapter {
        private LayoutInflater inflater = (LayoutInflater) ServingActivity.this.getSystemService(LAYOUT_INFLATER_SERVICE);

        @Override
        public int getCount() {
            // Count and rows read the static list live, with no copy kept, so a change there
            // appears on the next refresh.
            return GeTuiPushService.servingItems.size();
        }

        @Override
        public Object getItem(int position) {
            return GeTuiPushService.servingItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is just the position, not a property of the item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.adapter_serving, parent, false);
            }

            // The holder is stored as the view's tag at the end of this method, so a freshly
            // inflated view gets a new holder here.
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder == null) {
                viewHolder = new ViewHolder(convertView);
            }

            SdkKitchenProductItem item = GeTuiPushService.servingItems.get(position);

            // Rebinding is skipped when a recycled holder already shows an equal item.
            if (viewHolder.item == null || !viewHolder.item.equals(item)) {
                viewHolder.bindItem(item);
            }

            // Activation is set on every call, because a recycled view still carries the state of
            // the row it showed before.
            if (selectedItems.contains(item)) {
                convertView.setActivated(true);
            } else {
                convertView.setActivated(false);
            }

            convertView.setTag(viewHolder);

            return convertView;
        }

        class ViewHolder {
            @Bind(R.id.table_tv)
            TextView tableTv;
            @Bind(R.id.product_tv)
            TextView productTv;
            @Bind(R.id.time_tv)
            TextView timeTv;

            SdkKitchenProductItem item;

            ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }

            void bindItem(SdkKitchenProductItem item) {
                StringBuilder sb = new StringBuilder(32);
                // Builds the text from the quantity formatted by NumberUtils.formatDefault, then
                // 份, the name and a trailing comma, which the next step deletes. The length is
                // always above zero at that point.
                sb.append(NumberUtils.formatDefault(item.getQty())).append("份").append(item.getName()).append(',');
                if (sb.length() > 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }

                // show only the time part of the cook finish time
                String time = item.getCookFinishTime();
                // For a value in the form yyyy-MM-dd HH:mm:ss, characters 10 to 15 give " HH:mm"
                // with a leading space. Any value longer than 10 characters must have at least 16.
                if (!StringUtils.isNullOrEmpty(time) && time.length() > 10) {
                    time = time.substring(10, 16);
                }

                tableTv.setText(item.getNumberName());
                productTv.setText(sb.toString());
                timeTv.setText(time);

                // Stored so that getView can tell whether this holder already shows the item.
                this.item = item;
            }
        }
    }
}
