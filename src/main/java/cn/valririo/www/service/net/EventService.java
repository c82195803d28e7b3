/*
 * Logs each posted event's simple class name, or null, at debug level and does nothing else with
 * it.
 */
package cn.valririo.www.service.net;

import cn.valririo.www.log.Logger;

/**
 * 向局域网内的客显等设备转发事件。这里没有连接的设备，事件只记入日志。
 */
public class EventService {

    public static void post(Object event) {
        Logger.debug("EventService post " + (event == null ? null : event.getClass().getSimpleName()));
    }
}
