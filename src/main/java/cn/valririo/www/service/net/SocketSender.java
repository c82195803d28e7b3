/*
 * Runs each send on its own new thread, so callers never block. Every call ends with one HangEvent
 * on the bus: either the host's decoded reply or a locally built failure. Every exception takes
 * the same failure path: port text that is not a number, a connect that takes longer than 5 s, no
 * reply within 10 s, or an undecodable reply. typeOf chooses the failure event's type from the
 * message class.
 */
package cn.valririo.www.service.net;

import cn.valririo.www.log.Logger;
import cn.valririo.www.mo.HangItemChange;
import cn.valririo.www.mo.HangOrderDel;
import cn.valririo.www.mo.HangServing;
import cn.valririo.www.mo.HangTicket;
import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.HangEvent;
import cn.valririo.www.settings.SettingsStore;
import cn.valririo.www.util.JsonUtil;
import cn.valririo.www.util.PacketCodec;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * 副机向主机发送挂单类消息：在后台线程连接设置中的主机 IP 和端口，发送 4 字节长度头加 JSON，
 * 再读主机同样格式的回复（HangEvent）并发到总线。
 * 连不上主机时 HangService.errorMsg 为 SocketConstants.FATAL_ERROR_MSG，并发出该消息类型、带此信息的失败 HangEvent。
 */
public class SocketSender {

    public static void send(final Object message) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String host = SettingsStore.getHostIp();
                Socket socket = new Socket();
                HangEvent reply;
                try {
                    // The port is stored as text, so a value that is not a number throws
                    // NumberFormatException here and ends in the failure event.
                    int port = Integer.parseInt(SettingsStore.getPort());
                    socket.connect(new InetSocketAddress(host, port), 5000);
                    // The 10 s read timeout bounds readInt and readFully below; a host that never
                    // answers ends in the failure path.
                    socket.setSoTimeout(10000);
                    byte[] body = JsonUtil.getInstance().toJson(message).getBytes("UTF-8");
                    OutputStream out = socket.getOutputStream();
                    out.write(PacketCodec.getBytes(body.length));
                    out.write(body);
                    out.flush();
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    // readInt takes the 4-byte big-endian length and allocates exactly that many
                    // bytes; a negative length throws and is handled like any other failure.
                    byte[] answer = new byte[in.readInt()];
                    in.readFully(answer);
                    reply = JsonUtil.getInstance().fromJson(new String(answer, "UTF-8"), HangEvent.class);
                    // Cleared only after a full reply has been decoded, so a later success removes
                    // an earlier error text.
                    HangService.errorMsg = null;
                } catch (Exception e) {
                    Logger.log("SocketSender can not reach host " + host + ": " + e.getMessage());
                    // Set before the failure event is built, so readers of HangService see the
                    // error no later than the event arrives.
                    HangService.errorMsg = SocketConstants.FATAL_ERROR_MSG;
                    reply = new HangEvent();
                    reply.setType(typeOf(message));
                    reply.setMsg(HangService.errorMsg);
                } finally {
                    try {
                        // Closed in every case, including a failed connect; an error on close is
                        // ignored, so the reply is still posted.
                        socket.close();
                    } catch (Exception ignored) {
                    }
                }
                // Posted from the sender thread, not the caller's thread, once per send.
                BusProvider.getInstance().post(reply);
            }
        }).start();
    }

    /** The HangEvent type the screens read for each message kind's reply. */
    private static int typeOf(Object message) {
        // A HangTicket carries its own type. Serving, item change and order deletion map to 3, 4
        // and 5, and any other message maps to 6. For example, a HangItemChange that fails gives a
        // HangEvent of type 4 carrying the error text.
        if (message instanceof HangTicket) {
            return ((HangTicket) message).getType();
        } else if (message instanceof HangServing) {
            return 3;
        } else if (message instanceof HangItemChange) {
            return 4;
        } else if (message instanceof HangOrderDel) {
            return 5;
        }
        return 6; // HangTableExchange
    }
}
