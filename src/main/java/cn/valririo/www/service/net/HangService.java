/*
 * Holds one shared volatile error text, which SocketSender sets on failure and clears on success.
 */
package cn.valririo.www.service.net;

/**
 * 挂单通讯状态：最近一次与主机通讯失败的错误信息
 */
public class HangService {
    public static volatile String errorMsg;
}
