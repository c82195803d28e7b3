package cn.valririo.www.otto;

/**
 * Notice that the self-service theme colors changed.
 */
public class HysThemeColorNotifyEvent {
    private final String type;

    public HysThemeColorNotifyEvent(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
