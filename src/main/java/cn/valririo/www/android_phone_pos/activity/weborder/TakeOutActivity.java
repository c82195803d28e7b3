/*
 * Shows the take-out order list and keeps it in step with pushed orders, filter results,
 * detail-page edits and batch actions. Background threads query or save orders and hand results to
 * the main thread through TakeOutHandler messages 1 to 6. Each message edits orderList in place
 * and notifies the adapter. Events from the order push, state changes and HTTP responses arrive
 * through Otto subscriptions. When the filter page returns a non-zero action, the reloaded list is
 * processed as a batch: batchOrders is consumed head first, one request or local step per order,
 * and each step is started by the previous one's response or delayed callback until reloadOrders
 * ends it.
 */
package cn.valririo.www.android_phone_pos.activity.weborder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.valririo.www.android_phone_pos.activity.weborder.adapter.ListDividerDecoration;
import cn.valririo.www.android_phone_pos.activity.weborder.adapter.WebOrderAdapter;
import cn.valririo.www.android_phone_pos.base.BaseActivity;
import cn.valririo.www.android_phone_pos.app2.ActivityLauncher;
import cn.valririo.www.android_phone_pos.app2.ViewHelper;
import cn.valririo.www.android_phone_pos.newland.R;
import cn.valririo.www.app.RequestQueue;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.customer.OrderHelper;
import cn.valririo.www.database.CustomerCache;
import cn.valririo.www.database.OrderDataManager;
import cn.valririo.www.hardware.receipt.PrintTicketEvent;
import cn.valririo.www.http.ApiRequest;
import cn.valririo.www.http.HttpConfig;
import cn.valririo.www.http.vo.ApiRespondData;
import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.Product;
import cn.valririo.www.mo.Ticket;
import cn.valririo.www.mo.TicketCustomer;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.OrderRingEvent;
import cn.valririo.www.otto.OrderStateEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderAutoEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.otto.TakeOutPayEvent;
import cn.valririo.www.otto.WebOrderEvent;
import cn.valririo.www.util.ListUtil;
import cn.valririo.www.service.net.PrintService;
import cn.valririo.www.vo.OrderSource;
import cn.valririo.www.vo.OrderState;
import cn.valririo.www.vo.OrderStateResult;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkCustomer;
import cn.valririo.www.vo.SdkCustomerSearch;

import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 外卖订单
 *
 */
public class TakeOutActivity extends BaseActivity {
    /**
     * ButterKnife.bind in onCreate fills these views, so they are null before that call and after
     * the binder's unbind.
     */
    @Bind(R.id.select_result_ll)
    LinearLayout selectResultLl;
    @Bind(R.id.select_result_tv)
    TextView selectResultTv;
    @Bind(R.id.orders_recyclerview)
    RecyclerView ordersRecyclerView;
    @Bind(R.id.order_null_rl)
    RelativeLayout orderNullRl;
    @Bind(R.id.right_tv_select)
    ImageView selectIv;
    @Bind(R.id.right_iv_scan)
    ImageView rightIvScan;

    /**
     * Built in initRecyclerView over the same orderList instance, so every edit to orderList must
     * be followed by the matching notify call on the main thread.
     */
    private WebOrderAdapter ordersAdapter;

    //选中的订单来源
    private OrderSource selectedSource = null;
    //选中的订单状态
    private OrderState selectedState = null;

    //订单状态筛选时所执行的动作
    private int action = 0;
    //订单列表
    private List<ProductOrderAndItems> orderList = new ArrayList<>();
    //更新的订单列表
    private List<ProductOrderAndItems> updateOrders = new ArrayList<>();
    //加载更多的订单列表
    private List<ProductOrderAndItems> loadMoreOrders = new ArrayList<>();
    //筛选动作中满足条件的订单列表
    private List<ProductOrderAndItems> selectedOrders = new ArrayList<>();
    //批处理订单列表
    private List<ProductOrderAndItems> batchOrders = new ArrayList<>();
    //查询的订单列表
    private List<ProductOrderAndItems> queriedOrders = new ArrayList<>();

    //是否有更多的数据
    private boolean hasMore = true;
    //上一次加载的时间
    private long lastLoadTime = -1;
    //是否正在加载更多
    private boolean isLoadingMore = false;

    /**
     * Created in onCreate. Every worker-thread result in this class reaches the views through its
     * messages.
     */
    private TakeOutActivity.TakeOutHandler uiHandler;

    /**
     * All batch tags end in batchSuffix, and onHttpRespond routes by contains(batchSuffix).
     * memberInfoTag must therefore not contain it, or member responses would take the batch path.
     */
    public final String batchSuffix = "batch";
    public final String receivedBatchTag = "receivedOrders_" + batchSuffix;
    public final String deliveryBatchTag = "deliveryOrders_" + batchSuffix;
    public final String checkoutBatchTag = "checkoutOrders_" + batchSuffix;
    public final String memberInfoTag = "memberInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When restored is true the method returns before binding views, registering the bus or
        // creating the handler.
        if (restored) {
            return;
        }

        setContentView(R.layout.activity_takeout_order);
        ButterKnife.bind(this);

        // Registered after ButterKnife.bind, so subscribers that touch views find them already
        // bound.
        registerBus();

        // Turned off for this screen's lifetime and turned back on in onDestroy, so the two calls
        // must stay paired.
        RamStatic.shared.setRecalcEnabled(false);

        uiHandler = new TakeOutActivity.TakeOutHandler(this);
    }

    @Override
    protected boolean shouldInit() {
        refreshSelectionText();
        initRecyclerView();

        showLoadingDefault();
        loadLocalOrders();

        return super.shouldInit();
    }

    @OnClick({R.id.right_tv_select, R.id.right_iv_scan, R.id.right_tv_setting})
    public void onClick(View v) {
        // Each of the three bound ids opens a different screen. Only the selector receives the
        // current source and state, so it can show them preselected.
        switch (v.getId()) {
            case R.id.right_tv_select:
                ActivityLauncher.openTakeOutSelector(this, selectedSource, selectedState);
                break;
            case R.id.right_tv_setting:
                ActivityLauncher.openTakeOutSetting(this);
                break;
            case R.id.right_iv_scan:
                ActivityLauncher.openWebOrderScanSearch(this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // On RESULT_OK, the filter and action are replaced, paging is reset, and a worker thread
        // re-queries up to 15 orders. Message 3 then swaps the list and, if action is non-zero,
        // starts the batch.
        if (requestCode == 88) {//外卖订单筛选页面返回
            if (resultCode == RESULT_OK) {
                selectedSource = (OrderSource) data.getSerializableExtra("source");
                selectedState = (OrderState) data.getSerializableExtra("state");
                // A missing action extra defaults to 0, which means no batch.
                action = data.getIntExtra("action", 0);
                Logger.debug("chl", "action >>>> " + action);
                refreshSelectionText();

                showLoadingDefault();
                // hasMore is reset so that scrolling can page again under the new filter.
                hasMore = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The query restarts from time 0. Message 3 later sets lastLoadTime to the
                        // last returned row's time, which the next load-more uses as its cursor.
                        lastLoadTime = 0;
                        List<ProductOrderAndItems> selectOrderList = OrderQueryHelper.searchOrders(selectedSource, selectedState,
                                lastLoadTime, false, 15);
                        Logger.debug("chl", ">>>>>>  select size >> " + selectOrderList.size());
                        queriedOrders.clear();
                        queriedOrders.addAll(selectOrderList);
                        uiHandler.sendEmptyMessage(3);
                    }
                }).start();
            }
        } else if (requestCode == 90) {            // 更新外卖订单订单详情页面的返回
            if (resultCode == RESULT_OK) {
                // The detail page returns the edited order. It is found in orderList by equals,
                // and the listed instance is updated rather than replaced.
                ProductOrderAndItems order = (ProductOrderAndItems) data.getSerializableExtra("args_order");
                if (orderList.contains(order)) {
                    int index = orderList.indexOf(order);
                    Logger.debug("chl", "index  == " + index);
                    if (index != -1) {
                        int state = order.getState();

                        long logisticsOrderUid = order.getLogisticsOrderUid();
                        int logisticsOrderType = order.getLogisticsOrderType();
                        String logisticsPlatform = order.getLogisticsPlatform();

                        // State and logistics fields are copied only when the state differs. An
                        // edit that changes only logistics data is not reflected in the row.
                        if (orderList.get(index).getState() != state) {
                            Logger.debug("chl", "state have changed!!!!");
                            orderList.get(index).setState(state);

                            orderList.get(index).setLogisticsOrderUid(logisticsOrderUid);
                            orderList.get(index).setLogisticsOrderType(logisticsOrderType);
                            orderList.get(index).setLogisticsPlatform(logisticsPlatform);

                            ordersAdapter.notifyItemChanged(index);
                        }
                    }
                }

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Takes the time of the top row, orderList.get(0), and queries from it
                        // with the flag true and limit 0. Message 6 prepends any results to the
                        // top of the list.
                        long timeStamp = orderList.get(0).getDatetime().getTime();
                        Logger.debug("chl", "timeStamp  >>> " + timeStamp);
                        List<ProductOrderAndItems> selectOrders = OrderQueryHelper.searchOrders(selectedSource, selectedState, timeStamp, true, 0);
                        selectedOrders.clear();
                        // An empty result sends no message, so the list stays unchanged.
                        if (ListUtil.isNotEmpty(selectOrders)) {
                            selectedOrders.addAll(selectOrders);

                            Logger.debug("chl", "selectOrders size >> " + selectOrders.size());
                            uiHandler.sendEmptyMessage(6);
                        }
                    }
                }).start();
            }
        } else if (requestCode == 185) {//外卖订单根据取单号查询页面返回
            // Unlike the filter return, this branch runs for any result code and keeps the current
            // source and state, re-querying exactly as a filter change does.
            showLoadingDefault();
            hasMore = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    lastLoadTime = 0;
                    List<ProductOrderAndItems> selectOrderList = OrderQueryHelper.searchOrders(selectedSource, selectedState,
                            lastLoadTime, false, 15);
                    Logger.debug("chl", ">>>>>>  select size >> " + selectOrderList.size());
                    queriedOrders.clear();
                    queriedOrders.addAll(selectOrderList);
                    uiHandler.sendEmptyMessage(3);
                }
            }).start();
        }
    }

    private void refreshSelectionText() {
        // With neither filter chosen, the header is hidden and the icon shows the unselected
        // image. Otherwise the header spells out both sides, and a side left null is shown as all
        // of its options joined by '、'.
        if (selectedSource == null && selectedState == null) {
            selectResultLl.setVisibility(View.GONE);
            selectIv.setImageResource(R.drawable.takeout_order_unselect);
        } else {
            selectIv.setImageResource(R.drawable.takeout_order_selected);
            selectResultLl.setVisibility(View.VISIBLE);
            StringBuilder selectBuffer = new StringBuilder();
            selectBuffer.append(ViewHelper.getString(R.string.takeout_source));
            if (selectedSource == null) {
                selectBuffer.append(ViewHelper.getString(R.string.order_source_ziying));
                selectBuffer.append("、");
                selectBuffer.append(ViewHelper.getString(R.string.order_source_ele));
                selectBuffer.append("、");
                selectBuffer.append(ViewHelper.getString(R.string.order_source_meituan));
                selectBuffer.append("；");
            } else {
                selectBuffer.append(selectedSource.getName());
                selectBuffer.append("；");
            }

            selectBuffer.append(ViewHelper.getString(R.string.takeout_state));
            if (selectedState == null) {
                selectBuffer.append(ViewHelper.getString(R.string.stay_receive));
                selectBuffer.append("、");
                selectBuffer.append(ViewHelper.getString(R.string.stay_kds));
                selectBuffer.append("、");
                selectBuffer.append(ViewHelper.getString(R.string.stay_ship));
                selectBuffer.append("、");
                selectBuffer.append(ViewHelper.getString(R.string.stay_checkout));
                selectBuffer.append("、");
                selectBuffer.append(ViewHelper.getString(R.string.order_canceled));
                selectBuffer.append("、");
                selectBuffer.append(ViewHelper.getString(R.string.order_completed));
                selectBuffer.append("；");
            } else {
                selectBuffer.append(selectedState.getName());
                selectBuffer.append(";");
            }

            selectResultTv.setText(selectBuffer.toString());
        }
    }

    /**
     * 初始化订单列表RecyclerView
     */
    private void initRecyclerView() {
        // Declared final so the scroll listener can query the last fully visible position.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        ordersRecyclerView.setLayoutManager(layoutManager);
        ordersRecyclerView.addItemDecoration(new ListDividerDecoration(2, ViewHelper.getDimen(R.dimen.dp_10)));
        // The adapter holds orderList itself, so the rest of the class edits the list in place
        // instead of handing the adapter a new list.
        ordersAdapter = new WebOrderAdapter(this, orderList);
        ordersRecyclerView.setAdapter(ordersAdapter);
        // position indexes orderList directly, so the list and the adapter's rows must stay
        // aligned.
        ordersAdapter.setListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //点击订单 进入订单详情
                ActivityLauncher.openTakeOutDetail(TakeOutActivity.this, orderList.get(position));
            }
        });
        // Paging works as follows. While hasMore is true, each scroll-state change shows the
        // footer. A worker thread fetches 15 more rows from lastLoadTime only when scrolling stops
        // with the last item fully visible and no load is running. Message 5 appends the rows and
        // clears isLoadingMore.
        ordersRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Once hasMore is false, the footer is not shown again and no load starts.
                if (!hasMore) {
                    Logger.debug("chl", "加载完了呵呵呵呵呵呵");
                    return;
                }

                ordersAdapter.showFooter();

                // For example, with totalItemCount 15 the last completely visible position must
                // reach 14 before loading starts.
                int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                int totalItemCount = layoutManager.getItemCount();
                // 滚动停止且已滚动到最后一个条目时加载更多
                if (newState == RecyclerView.SCROLL_STATE_IDLE && (lastVisibleItem >= totalItemCount - 1) && !isLoadingMore) {
                    Logger.debug("chl", "加载更多啊啊啊 啊啊啊啊啊啊啊啊");
                    isLoadingMore = true;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            loadMoreOrders.clear();
                            loadMoreOrders = OrderQueryHelper.searchOrders(selectedSource, selectedState, lastLoadTime, false, 15);
                            Logger.debug("chl", "loadMoreOrderList.size() === " + loadMoreOrders.size());
                            //返回数据大于0
                            if (loadMoreOrders.size() > 0) {
                                // lastLoadTime moves to the last returned order's time, the cursor
                                // for the next page. A short page, for example 9 rows, or an empty
                                // one means no further pages, so hasMore becomes false.
                                lastLoadTime = loadMoreOrders.get(0 + (loadMoreOrders.size() - 1)).getDatetime().getTime();
                                if (loadMoreOrders.size() < 15) {
                                    hasMore = false;
                                }
                            } else {
                                hasMore = false;
                            }

                            // Sent whether or not rows came back, so isLoadingMore is always reset
                            // and the footer hidden.
                            uiHandler.sendEmptyMessage(5);
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * 控制显示订单列表或暂无数据
     *
     * @param hasData true 显示订单列表
     *                false 显示暂无数据
     */
    private void showOrderList(boolean hasData) {
        // Visibility is switched only when the list's visibility actually changes, and the empty
        // view is toggled together with it. The two views stay opposite as long as they start
        // opposite.
        if (hasData) {
            if (ordersRecyclerView.getVisibility() == View.GONE) {
                ordersRecyclerView.setVisibility(View.VISIBLE);
                orderNullRl.setVisibility(View.GONE);
            }
        } else {
            if (ordersRecyclerView.getVisibility() == View.VISIBLE) {
                ordersRecyclerView.setVisibility(View.GONE);
                orderNullRl.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 加载本地订单数据
     */
    private void loadLocalOrders() {
        // Reads up to 15 stored orders with no selection and appends them to orderList. Message 1
        // then sets the paging cursor and decides whether more pages exist.
        new Thread(new Runnable() {
            @Override
            public void run() {
                //加载本地订单数据
                List<ProductOrderAndItems> orders = OrderDataManager.getInstance().query(null, null, 15);
                orderList.addAll(orders);

                Logger.debug("chl", "Local Size = " + orderList.size());
                uiHandler.sendEmptyMessage(1);
            }
        }).start();
    }

    /**
     * 接收网络订单
     *
     * @param event
     */
    @Subscribe
    public void onWebOrderEvent(WebOrderEvent event) {
        // Events of type 3 are ignored. All other types are filtered and inserted but not saved.
        if (event.getType() != 3) {
            //将新订单插入列表
            insertWebOrders(event);
        }
    }

    /**
     * 接收外卖订单
     *
     * @param event
     */
    @Subscribe
    public void onTakeOutOrderEvent(TakeOutOrderEvent event) {
        // Pushed take-out orders go through the save path, which, unlike web orders, also stores
        // and caches them.
        saveTakeOutOrders(event.getProductOrderAndItemsList());
    }

    /**
     * 保存外卖订单，并且将新订单插入列表
     */
    public synchronized void saveTakeOutOrders(final List<ProductOrderAndItems> orders) {
        // On a worker thread, splitOrdersByAction uses the current filter to sort the pushed
        // orders into new ones, updates in the shared updateOrders field, and orders to cache. New
        // orders are shown and saved. Updates redraw their rows and are passed on. The cache list
        // is always stored. A ring event is posted only when something new arrived.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<ProductOrderAndItems> cacheList = new ArrayList<>();
                List<ProductOrderAndItems> newOrders = new ArrayList<>();
                //分割 推送订单列表
                OrderQueryHelper.splitOrdersByAction(orders, newOrders, updateOrders, cacheList, selectedSource, selectedState);
                Logger.debug("chl", "takeout insertOrderList size  === " + newOrders.size());
                //存储新订单
                if (ListUtil.isNotEmpty(newOrders)) {
                    // Message 2 only reads the list on the main thread while saving continues here.
                    uiHandler.obtainMessage(2, newOrders).sendToTarget();
                    OrderQueryHelper.saveOrders(newOrders);
                }

                Logger.debug("chl", "takeout updateOrderList size  === " + updateOrders.size());
                if (ListUtil.isNotEmpty(updateOrders)) {
                    // Message 4 replaces each matching row with its pushed instance on the main
                    // thread.
                    uiHandler.sendEmptyMessage(4);
                    syncUpdatedOrders();
                }

                OrderQueryHelper.cacheOrders(cacheList);

                //有新订单则响铃
                if (ListUtil.isNotEmpty(newOrders)) {
                    // Rings only after saving and caching have run for this push.
                    BusProvider.getInstance().post(new OrderRingEvent());
                }
            }
        }).start();
    }

    /**
     * 同步已经操作过的订单状态
     */
    private void syncUpdatedOrders() {
        // Every order in updateOrders is passed to OrderHelper.cancelWebOrder, whatever its new
        // state.
        for (ProductOrderAndItems order : updateOrders) {
            OrderHelper.cancelWebOrder(order);
        }
    }

    /**
     * 保存新互联网订单，并且将新订单插入列表
     */
    public synchronized void insertWebOrders(WebOrderEvent event) {
        final List<ProductOrderAndItems> orders = event.getProductOrderAndItems();
        // A list that ListUtil reports empty starts no thread.
        if (ListUtil.isNotEmpty(orders)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Web orders are filtered into a new list and shown, but not saved here.
                    List<ProductOrderAndItems> newOrders = new ArrayList<>();
                    // Only orders matching the current source and state go into newOrders, so a
                    // filtered view does not receive unrelated orders.
                    OrderQueryHelper.filterOrders(orders, newOrders, selectedSource, selectedState);
                    Logger.debug("chl", "web order insertOrderList size  === " + newOrders.size());
                    //存储新订单
                    if (ListUtil.isNotEmpty(newOrders)) {
                        uiHandler.obtainMessage(2, newOrders).sendToTarget();
                    }
                }
            }).start();
        }
    }

    @Subscribe
    public void onOrderStateEvent(OrderStateEvent event) {
        // The event's position is checked against orderList. An out-of-range position changes no
        // row, but the loading dialog is hidden either way.
        int postion = event.getPostion();
        Logger.debug("chl", "position == " + postion);
        if (postion >= 0 && postion < orderList.size()) {
            int state = event.getState();
            orderList.get(postion).setState(state);
            ordersAdapter.notifyItemChanged(postion);
        }
        hideLoading();
    }

    /**
     * 外卖单自动处理后，更新列表中对应订单的状态
     *
     * @param event
     */
    @Subscribe
    public void onTakeOutOrderAutoEvent(final TakeOutOrderAutoEvent event) {
        // Posted to the handler so the list and adapter are touched on the main thread. The first
        // row whose order number matches receives the state, logistics uid and platform, and the
        // loop stops there.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                showLoadingRes(R.string.takeout_order_auto_processing);

                int state = event.getState();
                String orderNo = event.getOrderNo();
                for (int i = 0; i < orderList.size(); i++) {
                    if (orderNo.equals(orderList.get(i).getOrderNo())) {
                        Logger.debug("chl", "onTakeOutOrderAutoEvent index >>> " + i);
                        orderList.get(i).setState(state);

                        orderList.get(i).setLogisticsOrderUid(event.getLogisticsOrderUid());
                        orderList.get(i).setLogisticsPlatform(event.getPlatform());

                        ordersAdapter.notifyItemChanged(i);

                        break;
                    }
                }
                hideLoading();
            }
        });
    }

    /**
     * 配送状态改变，同步订单
     *
     * @param event
     */
    @Subscribe
    public void OnDeliverComplete(RefreshEvent event) {
        // Handles only refresh type 38, whose content is a logistics order uid. At most one stored
        // order is looked up by it, and the listed row with the same order number is set to state
        // 2 and redrawn.
        if (event.getType() == 38) {
            String logisticsOrderUid = event.getContent();
            OrderDataManager dataManager = OrderDataManager.getInstance();
            List<ProductOrderAndItems> orders = dataManager.query("logisticsOrderUid=?", new String[]{"" + logisticsOrderUid}, 1);
            if (ListUtil.isNotEmpty(orders)) {
                ProductOrderAndItems order = orders.get(0);
                for (int i = 0; i < orderList.size(); i++) {
                    if (orderList.get(i).getOrderNo().equals(order.getOrderNo())) {
                        if (ListUtil.isNotEmpty(orderList) && i < orderList.size()) {
                            orderList.get(i).setState(2);
                            ordersAdapter.notifyItemChanged(i);
                            Logger.info("xxx--->sync刷新网单+position=" + i);
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * 批处理
     * 请求网络处理
     * 请求成功后在网络请求返回逻辑里继续处理
     */
    private void startBatchProcess() {
        // Called from message 3 after a reload. Action 0 means no batch. Otherwise the whole
        // current list is copied into batchOrders, and the selected state's display name picks the
        // first step for its head: accept, local KDS, ship, or checkout. Checkout first looks up
        // the member when the order has a customer number. A state name matching none of these
        // starts nothing.
        if (action == 0) {
            return;
        }

        batchOrders.clear();
        if (ListUtil.isNotEmpty(orderList)) {
            batchOrders.addAll(orderList);

            ProductOrderAndItems order = batchOrders.get(0);
            String orderNo = order.getOrderNo();
            // The state is matched by display name, so these branches depend on the names
            // equalling the string resources exactly.
            String stateName = selectedState.getName();
            if (stateName.equals(ViewHelper.getString(R.string.stay_receive))) {
                showLoadingRes(R.string.takeout_order_batch_receive);
                batchReceive(orderNo);
            } else if (stateName.equals(ViewHelper.getString(R.string.stay_kds))) {
                showLoadingRes(R.string.takeout_order_batch_kds);
                batchKds(order);
            } else if (stateName.equals(ViewHelper.getString(R.string.stay_ship))) {
                showLoadingRes(R.string.takeout_order_batch_delivery);
                batchShip(orderNo);
            } else if (stateName.equals(ViewHelper.getString(R.string.stay_checkout))) {
                showLoadingRes(R.string.takeout_order_batch_checkout);
                String customerNumber = order.getCustomerNumber();
                if (!TextUtils.isEmpty(customerNumber)) {
                    batchCheckoutMember(customerNumber);
                } else {
                    batchComplete(orderNo);
                }
            }
        }
    }

    /**
     * 外卖单支付完成后，继续批量结账下一单
     *
     * @param event
     */
    @Subscribe
    public void onTakeOutPayEvent(TakeOutPayEvent event) {
        // Fires after a checkout payment finishes. It drops the paid head of batchOrders and
        // continues with the next order, or reloads once the batch is empty. With no batch
        // running, only the checkout-returned flag is set.
        RamStatic.shared.setCheckoutReturned(true);
        if (batchOrders.size() > 0) {
            batchOrders.remove(0);
            if (batchOrders.size() > 0) {
                showLoadingRes(R.string.takeout_order_batch_checkout);
                ProductOrderAndItems order = batchOrders.get(0);
                String customerNumber = order.getCustomerNumber();
                if (!TextUtils.isEmpty(customerNumber)) {
                    batchCheckoutMember(customerNumber);
                } else {
                    batchComplete(order.getOrderNo());
                }
            } else {
                reloadOrders();
            }
        }
    }

    /**
     * 待出单处理
     * 逐单在本地处理
     */
    private void batchKds(final ProductOrderAndItems firstOrder) {
        // Handled locally: each order is written to the database, updated in the list and sent to
        // KDS before the next one is started.
        int posOrderId = firstOrder.getId();
        // State 100 is written to the database and to the row before the kitchen dispatch. With
        // three orders the chain takes three 100 ms steps and then reloads.
        OrderDataManager.getInstance().updateState(posOrderId, 100);
        int position = orderList.indexOf(firstOrder);
        Logger.debug("chl", "batch position = " + position);
        if (position != -1) {
            orderList.get(position).setState(100);
            ordersAdapter.notifyItemChanged(position);
        }

        // Waits 100 ms per order through the handler, so the calling thread is not blocked.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OrderQueryHelper.dispatchKitchenOrder(firstOrder);

                // The head is always the order just dispatched, because both startBatchProcess and
                // the chain pass batchOrders.get(0).
                batchOrders.remove(0);
                if (batchOrders.size() > 0) {
                    // Each next order is started from the handler, not by nested calls.
                    batchKds(batchOrders.get(0));
                } else {
                    // reloadOrders also resets action, so the reload's message 3 does not start
                    // the batch again.
                    reloadOrders();
                    hideLoading();
                }
            }
        }, 100);
    }

    /**
     * 批量处理时检查会员信息
     * 请求网络
     * 请求成功后在网络请求返回逻辑里处理
     */
    private void batchCheckoutMember(String memberNumber) {
        // The response returns to onHttpRespond under tag + memberInfoTag. There the matching
        // customer is cached for the order, and batchComplete then continues the checkout.
        String url = HttpConfig.buildUrl(HttpConfig.apiRoot, "pos/v1/customer/queryCustomerPage");
        HashMap<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
        params.put("number", memberNumber);
        ApiRequest<SdkCustomerSearch> request = new ApiRequest(url, params, SdkCustomerSearch.class, tag + memberInfoTag);
        RequestQueue.getRequestQueue().add(request);
        // Without this registration, onHttpRespond would ignore the response and the batch would
        // never continue.
        addHandlerTag(tag + memberInfoTag);
    }

    /**
     * POS确认配送
     * 请求网络
     * 请求成功后在网络请求返回逻辑里处理
     */
    private void batchShip(String orderNo) {
        // The ship response is handled under deliveryBatchTag, where delivery types 0 and 4 also
        // submit an order ticket.
        postOrderRequest(HttpConfig.apiRoot + "pos/v1_02/order/ship", orderNo, tag + deliveryBatchTag);
    }

    /**
     * POS确认完成
     * 请求网络
     * 请求成功后在网络请求返回逻辑里处理
     */
    private void batchComplete(String orderNo) {
        postOrderRequest(HttpConfig.apiRoot + "pos/v1_02/order/complete", orderNo, tag + checkoutBatchTag);
    }

    /**
     * POS接单
     */
    private void batchReceive(String orderNo) {
        postOrderRequest(HttpConfig.apiRoot + "pos/v1_02/order/neworderconfirm", orderNo, tag + receivedBatchTag);
    }

    public void postOrderRequest(String url, String orderNo, String requestTag) {
        // An empty order number sends no request and registers no tag, so no response arrives to
        // continue the batch.
        if (!TextUtils.isEmpty(orderNo)) {
            Map<String, Object> params = new HashMap<>(HttpConfig.defaultParams);
            params.put("orderNo", orderNo);

            // Every request built here expects an OrderStateResult, which onHttpRespond casts on
            // the batch path.
            ApiRequest<OrderStateResult> request = new ApiRequest(url, params, OrderStateResult.class, requestTag);
            RequestQueue.getRequestQueue().add(request);
            Logger.debug("chl", "add request!!!! == " + requestTag);

            addHandlerTag(requestTag);
        }
    }

    /**
     * 批量处理等网路请求返回处理方法
     *
     * @param respondData
     */
    @Subscribe
    public void onHttpRespond(ApiRespondData respondData) {
        // Responses are ignored unless their tag was registered through addHandlerTag. A batch tag
        // always refers to the head of batchOrders. On success, the state from the result goes to
        // the database and the row, tag-specific work runs, and nextBatchStep follows. A
        // member-info response continues the checkout chain instead.
        String respondTag = respondData.getTag();
        if (handlerTags.contains(respondTag)) {
            if (respondTag.contains(batchSuffix)) {
                ProductOrderAndItems currentOrder = batchOrders.get(0);
                int currentPosOrderId = currentOrder.getId();
                // This is -1 when the head is not in orderList. In that case only the database
                // state is updated.
                int needUpdatePosition = orderList.indexOf(currentOrder);
                if (respondData.isSuccess()) {
                    OrderStateResult orderStateResult = (OrderStateResult) respondData.getResult();
                    int nextState = orderStateResult.getState();
                    int isDirty = orderStateResult.getIsDirty();
                    //更新本地订单列表
                    OrderDataManager.getInstance().updateState(currentPosOrderId, nextState);
                    //更新界面显示列表
                    if (needUpdatePosition != -1) {
                        orderList.get(needUpdatePosition).setState(nextState);
                        ordersAdapter.notifyItemChanged(needUpdatePosition);
                    }

                    // For checkout: isDirty 0 with any payType other than 2 loads the order into
                    // the cart and opens its detail, and the batch waits for onTakeOutPayEvent.
                    // PayType 2 prints after one second and then advances. A non-zero isDirty
                    // shows a message and advances.
                    if (respondTag.equals(tag + checkoutBatchTag)) {
                        if (isDirty == 0) {
                            if (currentOrder.getPayType() != 2) {
                                OrderQueryHelper.loadOrderIntoCart(currentOrder);
                                OrderQueryHelper.openOrderDetail(this, currentOrder);
                                hideLoading();
                                return;
                            } else {
                                // The payType 2 path waits one second through the handler before
                                // printing, then advances like every other success.
                                final ProductOrderAndItems paidOrder = currentOrder;
                                final int paidState = nextState;
                                final String paidTag = respondTag;
                                uiHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        Ticket ticket = OrderQueryHelper.buildTicketWithItems(paidOrder, null, false);
                                        List<Product> products = OrderQueryHelper.buildProducts(paidOrder);
                                        PrintTicketEvent event = new PrintTicketEvent(ticket, products, 0, null);
                                        PrintService.getInstance().addPrintJob(event);

                                        OrderHelper.deleteWebReceipt(paidOrder.getDeliveryType(), paidState, paidOrder.getOrderNo());
                                        nextBatchStep(paidTag);
                                    }
                                }, 1000);
                                return;
                            }
                        } else {
                            sendCode(R.string.takeout_order_have_checkouted);
                        }

                        // Only the non-zero isDirty path reaches this line, because both isDirty 0
                        // branches return above.
                        OrderHelper.deleteWebReceipt(currentOrder.getDeliveryType(), nextState, currentOrder.getOrderNo());
                    } else if (respondTag.equals(tag + deliveryBatchTag)) {
                        int deliveryType = currentOrder.getDeliveryType();
                        // Delivery types 0 and 4 also submit an order ticket. Every other ship
                        // response just advances.
                        if (deliveryType == 0 || deliveryType == 4) {
                            OrderQueryHelper.submitOrderTicket(currentOrder);
                        }
                    }

                    //下一个
                    nextBatchStep(respondTag);
                } else {
                    // A failure still advances the batch. The first server message is shown, and
                    // if a result came back, its state is stored like a success, so one failed
                    // order does not stop the rest.
                    Logger.debug("chl", "data status ==== " + respondData.getStatus());
                    String[] messages = respondData.getMessages();
                    if (messages != null && messages.length > 0) {
                        sendMessage(messages[0]);
                    }

                    if (respondData.getResult() != null) {
                        OrderStateResult orderStateResult = (OrderStateResult) respondData.getResult();
                        if (orderStateResult != null) {
                            int insertOrdereState = orderStateResult.getState();
                            //更新本地订单列表
                            OrderDataManager.getInstance().updateState(currentPosOrderId, insertOrdereState);
                            //更新界面显示列表
                            if (needUpdatePosition != -1) {
                                orderList.get(needUpdatePosition).setState(insertOrdereState);
                                ordersAdapter.notifyItemChanged(needUpdatePosition);
                            }
                            OrderHelper.deleteWebReceipt(currentOrder.getDeliveryType(), insertOrdereState, currentOrder.getOrderNo());
                        }
                    }

                    //下一个
                    nextBatchStep(respondTag);
                }
            } else if (respondTag.equals(tag + memberInfoTag)) {
                // The customer whose number equals the order's is cached against the order number.
                // Checkout proceeds through batchComplete even when none matches.
                if (respondData.isSuccess()) {
                    SdkCustomerSearch pageInfo = (SdkCustomerSearch) respondData.getResult();
                    List<SdkCustomer> sdkCustomerList = pageInfo.getSdkCustomers();
                    ProductOrderAndItems order = batchOrders.get(0);
                    for (SdkCustomer customer : sdkCustomerList) {
                        if (customer.getNumber().equals(order.getCustomerNumber())) {
                            TicketCustomer ticketCustomer = new TicketCustomer(customer, order.getOrderNo());
                            CustomerCache.getInstance().saveCustomer(ticketCustomer);
                            break;
                        }
                    }

                    batchComplete(order.getOrderNo());
                } else {
                    //跳过会员信息查询失败的网单
                    batchOrders.remove(0);
                    if (batchOrders.size() > 0) {
                        ProductOrderAndItems order = batchOrders.get(0);
                        String customerNumber = order.getCustomerNumber();
                        if (!TextUtils.isEmpty(customerNumber)) {
                            batchCheckoutMember(customerNumber);
                        } else {
                            batchComplete(order.getOrderNo());
                        }
                    } else {
                        reloadOrders();
                        hideLoading();
                    }
                }
            }
        }
    }

    // 去批处理下一单
    private void nextBatchStep(String respondTag) {
        // Removes the finished head and starts the same kind of step for the new head, chosen by
        // the response tag. For example, with two orders being received, the first response calls
        // batchReceive for the second, and the second response reloads and hides loading.
        if (batchOrders.size() > 0) {
            batchOrders.remove(0);
            if (batchOrders.size() > 0) {
                ProductOrderAndItems nextOrder = batchOrders.get(0);
                if (respondTag.equals(tag + receivedBatchTag)) {
                    batchReceive(nextOrder.getOrderNo());
                } else if (respondTag.equals(tag + deliveryBatchTag)) {
                    batchShip(nextOrder.getOrderNo());
                } else if (respondTag.equals(tag + checkoutBatchTag)) {
                    String customerNumber = nextOrder.getCustomerNumber();
                    if (!TextUtils.isEmpty(customerNumber)) {
                        batchCheckoutMember(customerNumber);
                    } else {
                        batchComplete(nextOrder.getOrderNo());
                    }
                }
            } else {
                reloadOrders();
                hideLoading();
            }
        }
    }

    /**
     * 重新加载订单
     */
    private void reloadOrders() {
        // Resetting action first keeps message 3 from starting another batch on the reloaded list.
        // Unlike the other reloads, this query runs on the calling thread.
        action = 0;
        hasMore = true;
        List<ProductOrderAndItems> selectOrderList = OrderQueryHelper.searchOrders(selectedSource, selectedState,
                0L, false, 15);
        queriedOrders.clear();
        queriedOrders.addAll(selectOrderList);
        uiHandler.sendEmptyMessage(3);
    }

    /**
     * Created in onCreate, so it handles messages on the main thread. The weak reference lets a
     * finished activity be collected while messages are pending, and messages that arrive after
     * that are dropped.
     */
    public static class TakeOutHandler extends Handler {
        private WeakReference<TakeOutActivity> activityRef;

        public TakeOutHandler(TakeOutActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TakeOutActivity activity = activityRef.get();
            if (activity != null) {
                switch (msg.what) {
                    // Message 1, after the local load: lastLoadTime becomes the last row's time.
                    // Fewer than 15 rows, for example 6, means there are no more pages, so the
                    // footer is hidden. Zero rows shows the empty view.
                    case 1:
                        activity.hideLoading();
                        int size = activity.orderList.size();
                        if (size > 0) {
                            activity.lastLoadTime = activity.orderList.get(size - 1).getDatetime().getTime();
                            Logger.debug("chl", "local time >>> " + activity.lastLoadTime);
                            activity.ordersAdapter.notifyDataSetChanged();
                            if (size < 15) {
                                activity.hasMore = false;
                                activity.ordersAdapter.hideFooter();
                            }
                            activity.showOrderList(true);
                        } else {
                            activity.hasMore = false;
                            activity.ordersAdapter.hideFooter();
                            activity.showOrderList(false);
                        }
                        break;
                    case 2://插入新的网络订单列表
                        // The list is shown first so that inserts into an empty screen become
                        // visible. The new orders go above the existing rows, and the view scrolls
                        // to the top.
                        activity.showOrderList(true);
                        List<ProductOrderAndItems> newOrders = (List<ProductOrderAndItems>) msg.obj;
                        activity.orderList.addAll(0, newOrders);
                        activity.ordersAdapter.notifyItemRangeInserted(0, newOrders.size());
                        activity.ordersRecyclerView.scrollToPosition(0);
                        break;
                    case 3://筛选 或者 扫描搜索 返回的新数据
                        // A full replacement: the old rows are removed and notified before
                        // queriedOrders is copied in, so the adapter never sees both sets at once.
                        int preSize = activity.orderList.size();
                        activity.orderList.clear();
                        activity.ordersAdapter.notifyItemRangeRemoved(0, preSize);
                        if (activity.queriedOrders.size() > 0) {
                            activity.orderList.addAll(activity.queriedOrders);
                            size = activity.orderList.size();
                            Logger.debug("chl", "order size >>> " + size);
                            // The paging cursor resets to the last row of the new result.
                            activity.lastLoadTime = activity.orderList.get(size - 1).getDatetime().getTime();

                            activity.ordersAdapter.notifyItemRangeInserted(0, size);
                            activity.ordersRecyclerView.scrollToPosition(0);

                            if (size < 15) {
                                activity.hasMore = false;
                                activity.ordersAdapter.hideFooter();
                            }
                            activity.showOrderList(true);
                            activity.hideLoading();
                            //筛选时选择了批处理动作则启动批处理
                            activity.startBatchProcess();
                        } else {
                            activity.hasMore = false;
                            activity.ordersAdapter.hideFooter();
                            activity.showOrderList(false);
                            activity.hideLoading();
                        }
                        break;
                    case 4://更新列表中已有的订单
                        // Rows are matched by equals and replaced in place by the pushed instance,
                        // so their positions do not move. Orders not in the list are skipped.
                        for (ProductOrderAndItems order : activity.updateOrders) {
                            int index = activity.orderList.indexOf(order);
                            Logger.debug("chl", "index == " + index);
                            if (index != -1) {
                                activity.orderList.remove(index);
                                activity.orderList.add(index, order);
                                activity.ordersAdapter.notifyItemChanged(index);
                            }
                        }
                        break;
                    case 5://加载更多的订单数据
                        // Runs for empty pages too, so the footer hides and the next scroll can
                        // load again.
                        activity.ordersAdapter.hideFooter();
                        activity.isLoadingMore = false;
                        if (activity.loadMoreOrders.size() > 0) {
                            int preAddPos = activity.orderList.size();
                            activity.orderList.addAll(activity.loadMoreOrders);
                            activity.ordersAdapter.notifyItemRangeInserted(preAddPos, activity.loadMoreOrders.size());
                        }
                        break;
                    case 6:
                        // Prepends the orders found after a detail-page return, with the newest
                        // group at the top.
                        activity.orderList.addAll(0, activity.selectedOrders);
                        activity.ordersAdapter.notifyItemRangeInserted(0, activity.selectedOrders.size());
                        activity.ordersRecyclerView.scrollToPosition(0);
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Re-enables what onCreate turned off. The null check covers a shared instance that is
        // already gone.
        if (RamStatic.shared != null) {
            RamStatic.shared.setRecalcEnabled(true);
        }
        super.onDestroy();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
