package cn.valririo.www.otto;

/**
 * Notice from the self-service product list; type names the screen it is for.
 */
public class HysCoverNotifyEvent {
    private final String type;

    public HysCoverNotifyEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
