package cn.valririo.www.otto;

/**
 * A background service reporting that it started: type says which, status how (0 ok).
 */
public class InitEvent {
    private int type;
    private int status;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
