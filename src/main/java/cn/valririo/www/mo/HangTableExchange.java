package cn.valririo.www.mo;

/**
 * A table exchange sent to the hang host.
 */
public class HangTableExchange {
    private SocketHangTableExchange socketHangTableExchange;

    public void setSocketHangTableExchange(SocketHangTableExchange socketHangTableExchange) {
        this.socketHangTableExchange = socketHangTableExchange;
    }
}
