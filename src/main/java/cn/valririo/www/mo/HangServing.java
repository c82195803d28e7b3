package cn.valririo.www.mo;

import java.util.List;

/**
 * A batch of served items sent to the hang host.
 */
public class HangServing {
    private List<SocketHangServing> socketHangServings;

    public void setSocketHangServings(List<SocketHangServing> socketHangServings) {
        this.socketHangServings = socketHangServings;
    }
}
