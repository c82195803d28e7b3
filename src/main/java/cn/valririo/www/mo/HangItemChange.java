package cn.valririo.www.mo;

import java.util.List;

/**
 * A batch of item changes sent to the hang host.
 */
public class HangItemChange {
    private List<SocketHangItemChange> socketHangItemChanges;

    public void setSocketHangItemChanges(List<SocketHangItemChange> socketHangItemChanges) {
        this.socketHangItemChanges = socketHangItemChanges;
    }
}
