package cn.garravan.valririo.sync.entity;

/**
 * Synced record (ShoppingCardRule); only the fields the app reads or writes.
 */
public class SyncShoppingCardRule extends Entity {
    private String name;
    private Integer durationInDays;

    public String getName() {
        return name;
    }

    public Integer getDurationInDays() {
        return durationInDays;
    }
}
