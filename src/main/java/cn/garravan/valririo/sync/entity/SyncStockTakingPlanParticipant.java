/*
 * Read-only record linking one participant to a stock taking plan by stockTakingPlanUid, with an
 * int type and status and join and last-update times.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;

/**
 * Synced record (StockTakingPlanParticipant); only the fields the app reads or writes.
 */
public class SyncStockTakingPlanParticipant extends Entity {
    private long uid;
    private long stockTakingPlanUid;
    private long participantUid;
    private int participantType;
    private int status;
    /**
     * Both times are mutable java.util.Date objects returned as stored, so a caller changing one
     * changes this record.
     */
    private Date joinTime;
    private Date lastUpdateTime;

    public long getUid() {
        return uid;
    }

    public long getStockTakingPlanUid() {
        return stockTakingPlanUid;
    }

    public long getParticipantUid() {
        return participantUid;
    }

    public int getParticipantType() {
        return participantType;
    }

    public int getStatus() {
        return status;
    }

    public Date getJoinTime() {
        return joinTime;
    }

    public Date getLastUpdateTime() {
        return lastUpdateTime;
    }
}
