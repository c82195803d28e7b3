/*
 * Carries stock-taking progress for one category as read-only counts: products already counted
 * against the total, the uids of its child categories, and a per-category breakdown in a nested
 * detail type whose counts, unlike the outer ones, can be changed through setters. The record is
 * Serializable through Entity, so Java serialization also writes every object reachable from it,
 * including each detail element.
 */
package cn.garravan.valririo.sync.entity;

import java.util.List;
import java.util.Set;

/**
 * Synced record (CategoryStockTakingStatistics); only the fields the app reads or writes.
 */
public class SyncCategoryStockTakingStatistics extends Entity {
    private long categoryUid;
    private long alreadyStockTakingProductNumber;
    private long totalProductNumber;
    private Set<Long> childrenCategoryUids;
    private List<SyncStatisticsDetail> statisticsDetailList;

    public long getCategoryUid() {
        return categoryUid;
    }

    public long getAlreadyStockTakingProductNumber() {
        return alreadyStockTakingProductNumber;
    }

    public long getTotalProductNumber() {
        return totalProductNumber;
    }

    public Set<Long> getChildrenCategoryUids() {
        return childrenCategoryUids;
    }

    public List<SyncStatisticsDetail> getStatisticsDetailList() {
        return statisticsDetailList;
    }

    /**
     * Counts of one category inside the statistics.
     */
    public static class SyncStatisticsDetail implements java.io.Serializable {
        private long categoryUid;
        private long alreadyStockTakingProductNumber;
        private long totalProductNumber;

        public long getCategoryUid() {
            return categoryUid;
        }

        public long getAlreadyStockTakingProductNumber() {
            return alreadyStockTakingProductNumber;
        }

        public void setAlreadyStockTakingProductNumber(long alreadyStockTakingProductNumber) {
            this.alreadyStockTakingProductNumber = alreadyStockTakingProductNumber;
        }

        public long getTotalProductNumber() {
            return totalProductNumber;
        }

        public void setTotalProductNumber(long totalProductNumber) {
            this.totalProductNumber = totalProductNumber;
        }
    }
}
