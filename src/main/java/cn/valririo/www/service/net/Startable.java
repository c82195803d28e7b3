/*
 * A start and stop contract for background services; PrintService implements it.
 */
package cn.valririo.www.service.net;

/**
 * 可启动、停止的后台服务
 */
public interface Startable {
    void start();

    void stop();
}
