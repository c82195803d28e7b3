/*
 * Turns each push payload into stored data and bus events. The payload is parsed as one JSON
 * object and routed by the first key it carries, checked in this order: kitchen items, orders,
 * stock document, then refresh type. The static item lists are shared with any reader of the
 * class. Refresh types that change product data start a product sync and post their RefreshEvent
 * only when a one-shot subscriber sees progress reach 100. Self-service orders, type 32, are
 * written with their items and attributes before their event is posted.
 */
package cn.valririo.www.service.push;

import android.content.Context;

import cn.garravan.valririo.sync.entity.SyncSelfServiceOrder;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItem;
import cn.garravan.valririo.sync.entity.SyncSelfServiceOrderItemAttribute;
import cn.valririo.www.app.RamStatic;
import cn.valririo.www.database.ProductCkDao;
import cn.valririo.www.database.SelfOrderRepository;
import cn.valririo.www.database.SelfServiceOrderItemAttributeSqlDao;
import cn.valririo.www.database.SelfServiceOrderItemSqlDao;
import cn.valririo.www.database.SyncDao;
import cn.valririo.www.http.FirstApiSync;
import cn.valririo.www.mo.SdkKitchenProductItem;
import cn.valririo.www.mo.SdkProductCK;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.NotifyEvent;
import cn.valririo.www.otto.ProgressEvent;
import cn.valririo.www.otto.RefreshEvent;
import cn.valririo.www.otto.TakeOutOrderEvent;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.vo.ProductOrderAndItems;
import cn.valririo.www.vo.SdkSync;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTTransmitMessage;
import com.squareup.otto.Subscribe;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 接收个推消息的服务，保存厨房推送的待上菜、已出菜商品。
 * A message's payload is a JSON object of the app's own objects:
 * {sdkKitchenProductItems} dishes the kitchen finished, to serve (NotifyEvent 0);
 * {productOrderAndItems} web and take-out orders, handed on as the order poller does (TakeOutOrderEvent);
 * {sdkSync, sdkProductCKs} an incoming stock document with its lines, stored for Transfers to sync;
 * else a RefreshEvent {type, content}: type 32 carries syncSelfServiceOrders (each with its items, each item with
 * its attributes), stored before the event; the data-change types sync the product data before the event.
 */
public class GeTuiPushService extends GTIntentService {
    /**
     * servingItems grows with every kitchen push, while servedItems holds only the latest push's
     * items.
     */
    public static final List<SdkKitchenProductItem> servingItems = new ArrayList<>();
    public static final List<SdkKitchenProductItem> servedItems = new ArrayList<>();
    public static final List<SdkKitchenProductItem> servingOrders = new ArrayList<>();

    /**
     * Refresh types that need a product sync before their RefreshEvent is posted; 32 is not among
     * them, so its event is posted at once.
     */
    private static final List<Integer> DATA_CHANGE_TYPES = Arrays.asList(10, 11, 12, 16, 17, 22);

    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        // The payload must be UTF-8 JSON whose top level is an object; an array or a plain value
        // makes getAsJsonObject throw IllegalStateException.
        JsonObject message = JsonParser.parseString(new String(msg.getPayload(), StandardCharsets.UTF_8)).getAsJsonObject();
        Gson gson = JsonUtil.getInstance();
        // Only the first key present is handled, so a payload carrying both sdkKitchenProductItems
        // and sdkSync stores no stock document.
        if (message.has("sdkKitchenProductItems")) {
            List<SdkKitchenProductItem> items = gson.fromJson(message.get("sdkKitchenProductItems"),
                    new TypeToken<List<SdkKitchenProductItem>>() { }.getType());
            // Appended to the running list, while servedItems is cleared and refilled to mirror
            // this push alone. For example, pushes of 2 and then 3 items leave 5 and 3.
            servingItems.addAll(items);
            servedItems.clear();
            servedItems.addAll(items);
            NotifyEvent event = new NotifyEvent();
            event.setType(0);
            BusProvider.getInstance().post(event);
        } else if (message.has("productOrderAndItems")) {
            TakeOutOrderEvent event = new TakeOutOrderEvent();
            event.setProductOrderAndItemsList(gson.<List<ProductOrderAndItems>>fromJson(message.get("productOrderAndItems"),
                    new TypeToken<List<ProductOrderAndItems>>() { }.getType()));
            BusProvider.getInstance().post(event);
        } else if (message.has("sdkSync")) {
            // The document is stored before its lines; the message counter is updated only after
            // both.
            SyncDao.getInstance().insert(gson.fromJson(message.get("sdkSync"), SdkSync.class));
            // A missing sdkProductCKs array stores the document with no lines.
            for (JsonElement line : array(message, "sdkProductCKs")) {
                ProductCkDao.getInstance().insert(gson.fromJson(line, SdkProductCK.class));
            }
            // Recounted from the table rather than incremented. For example, three documents still
            // holding confirmed 0 give 3, however many pushes have arrived.
            RamStatic.messageCounter.setmMsgFlowSyncCount(SyncDao.getInstance().count("confirmed=?", new String[]{"0"}));
        } else {
            final RefreshEvent event = new RefreshEvent();
            // A payload without any of the earlier keys must carry an integer type; without it,
            // get returns null and getAsInt throws NullPointerException.
            event.setType(message.get("type").getAsInt());
            // content is optional; when present it must be a JSON primitive, read as text.
            event.setContent(message.has("content") ? message.get("content").getAsString() : null);
            if (event.getType() == 32) {
                event.setSyncSelfServiceOrders(storeSelfServiceOrders(gson, array(message, "syncSelfServiceOrders")));
                // Recounted after storing: the number of stored self-service orders that have a
                // table name.
                RamStatic.messageCounter.setmMsgSelfServiceOrderCount(SelfOrderRepository.getInstance().query("restaurantTableName IS NOT NULL", null).size());
            }
            if (DATA_CHANGE_TYPES.contains(event.getType())) {
                // Registered before the sync starts, so the subscriber cannot miss the final
                // progress event.
                BusProvider.getInstance().register(new Object() {
                    @Subscribe
                    public void onProgressEvent(ProgressEvent progress) {
                        // Progress from 0 to 99 is ignored. 100 or a negative value ends the wait
                        // and unregisters the subscriber, and only 100 posts the refresh event.
                        if (progress.getProgress() == 100 || progress.getProgress() < 0) {
                            BusProvider.getInstance().unregister(this);
                            if (progress.getProgress() == 100) {
                                BusProvider.getInstance().post(event);
                            }
                        }
                    }
                });
                // The sync's progress events drive the subscriber above; the refresh reaches
                // listeners only after the product data has been reloaded.
                FirstApiSync.sync(null, true, FirstApiSync.getProductClasses());
            } else {
                BusProvider.getInstance().post(event);
            }
        }
    }

    /** Stores the orders with their items and the items' attributes, where the self-order screens read them. */
    private static List<SyncSelfServiceOrder> storeSelfServiceOrders(Gson gson, JsonArray orders) {
        // Returns the orders in payload order, as deserialized. For example, one order with two
        // items of one attribute each writes 1 order row, 2 item rows and 2 attribute rows.
        List<SyncSelfServiceOrder> stored = new ArrayList<>();
        for (JsonElement o : orders) {
            SyncSelfServiceOrder order = gson.fromJson(o, SyncSelfServiceOrder.class);
            SelfOrderRepository.getInstance().insert(order);
            for (JsonElement item : array(o.getAsJsonObject(), "items")) {
                // The order number is added to the item JSON before deserializing, so each stored
                // item carries its order's number.
                item.getAsJsonObject().addProperty("orderNo", order.getOrderNo());
                // insert returns the new item's row id, which the item's attributes below store as
                // productOrderItemId.
                long itemId = SelfServiceOrderItemSqlDao.getInstance().insert(gson.fromJson(item, SyncSelfServiceOrderItem.class));
                for (JsonElement attribute : array(item.getAsJsonObject(), "attributes")) {
                    attribute.getAsJsonObject().addProperty("productOrderItemId", itemId);
                    SelfServiceOrderItemAttributeSqlDao.getInstance().insert(gson.fromJson(attribute, SyncSelfServiceOrderItemAttribute.class));
                }
            }
            stored.add(order);
        }
        return stored;
    }

    private static JsonArray array(JsonObject object, String name) {
        // A missing key gives an empty array, so the callers' loops simply skip it; a key holding
        // a non-array throws ClassCastException.
        return object.has(name) ? object.getAsJsonArray(name) : new JsonArray();
    }
}
