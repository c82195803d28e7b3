/*
 * Hands out one shared PushClient, created on the first getInstance call. Synchronization stops
 * two first callers from each creating one.
 */
package cn.valririo.www.push;

/**
 * 长连接推送客户端
 */
public class PushClient {
    private static PushClient instance;

    public static synchronized PushClient getInstance() {
        if (instance == null) {
            instance = new PushClient();
        }
        return instance;
    }

    /**
     * 本代码中没有启动推送的调用，停止时无事可做
     */
    public void stop() {
    }
}
