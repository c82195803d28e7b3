/*
 * Hands out one shared PushPoller, created on the first getInstance call. Synchronization stops
 * two first callers from each creating one.
 */
package cn.valririo.www.push;

/**
 * 轮询方式的推送客户端
 */
public class PushPoller {
    private static PushPoller instance;

    public static synchronized PushPoller getInstance() {
        if (instance == null) {
            instance = new PushPoller();
        }
        return instance;
    }

    /**
     * 本代码中没有启动推送的调用，停止时无事可做
     */
    public void stop() {
    }
}
