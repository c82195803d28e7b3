package cn.valririo.www.service.net;

/**
 * 局域网主机/副机通讯常量
 */
public class SocketConstants {
    /**
     * 连不上主机时的错误信息
     */
    public static final String FATAL_ERROR_MSG = "No connection to the main device";
}
