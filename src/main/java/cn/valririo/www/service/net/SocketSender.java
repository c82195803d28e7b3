package cn.valririo.www.service.net;

import cn.valririo.www.log.Logger;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.PacketCodec;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 副机向主机发送挂单类消息：在后台线程连接设置中的主机 IP 和端口，发送 4 字节长度头加 JSON。
 * 连不上主机时 HangService.errorMsg 为 SocketConstants.FATAL_ERROR_MSG。
 */
public class SocketSender {

    public static void send(final Object message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host = SettingsStore.getHostIp();
                Socket socket = new Socket();
                try {
                    int port = Integer.parseInt(SettingsStore.getPort());
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    byte[] body = JsonUtil.getInstance().toJson(message).getBytes("UTF-8");
                    OutputStream out = socket.getOutputStream();
                    out.write(PacketCodec.getBytes(body.length));
                    out.write(body);
                    out.flush();
                    HangService.errorMsg = null;
                } catch (Exception e) {
                    Logger.log("SocketSender can not reach host " + host + ": " + e.getMessage());
                    HangService.errorMsg = SocketConstants.FATAL_ERROR_MSG;
                } finally {
                    try {
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }).start();
    }
}
