package cn.garravan.valririo.sync.entity;

/**
 * Synced record (ApiConfig); only the fields the app reads or writes.
 */
public class SyncApiConfig extends Entity {
    private String customJson;

    public String getCustomJson() {
        return customJson;
    }
}
