/*
 * Plain holder for the completed, pending and unassigned tallies that
 * StockTakingSession.calcPlanProgress fills.
 */
package cn.valririo.www.android_phone_pos.activity.newCheck;

/**
 * 盘点进度统计结果
 */
public class StockTakingCounts {
    public int completedCount;
    public int pendingCount;
    public int unassignedCount;
}
