package cn.garravan.valririo.sync.entity;

/**
 * Synced record (ProductReminder); only the fields the app reads or writes.
 */
public class SyncProductReminder extends Entity {
    private int cycleDays;

    public int getCycleDays() {
        return cycleDays;
    }
}
