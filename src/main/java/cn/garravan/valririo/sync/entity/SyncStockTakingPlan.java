/*
 * Holds one stock taking plan as a tree: name, int type and status, creator, times, an adjust data
 * count, scope and participant lists, and child plans of the same type. status and adjustDataCount
 * can only be read, parentPlanUid and startTime can only be set, and the other fields have both.
 */
package cn.garravan.valririo.sync.entity;

import java.util.Date;
import java.util.List;

/**
 * Synced record (StockTakingPlan); only the fields the app reads or writes.
 */
public class SyncStockTakingPlan extends Entity {
    private long uid;
    /**
     * Boxed Long, so null can be stored and is distinct from 0, unlike the primitive uid.
     */
    private Long parentPlanUid;
    private String planName;
    private int planType;
    private int status;
    private Long createCashierUid;
    /**
     * java.util.Date is mutable and getCreateTime and getEndTime return the stored instance, so
     * changing a returned Date changes this plan.
     */
    private Date createTime;
    private Date startTime;
    private Date endTime;
    private Long adjustDataCount;
    private List<SyncStockTakingPlanScope> scopes;
    private List<SyncStockTakingPlanParticipant> participants;
    /**
     * Recursive: each child is itself a SyncStockTakingPlan whose lists are null until set, so
     * code walking the tree must check each level; setChildrenPlans stores the given list without
     * copying it.
     */
    private List<SyncStockTakingPlan> childrenPlans;

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public void setParentPlanUid(Long parentPlanUid) {
        this.parentPlanUid = parentPlanUid;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public int getStatus() {
        return status;
    }

    public Long getCreateCashierUid() {
        return createCashierUid;
    }

    public void setCreateCashierUid(Long createCashierUid) {
        this.createCashierUid = createCashierUid;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public Long getAdjustDataCount() {
        return adjustDataCount;
    }

    public List<SyncStockTakingPlanScope> getScopes() {
        return scopes;
    }

    public void setScopes(List<SyncStockTakingPlanScope> scopes) {
        this.scopes = scopes;
    }

    public List<SyncStockTakingPlanParticipant> getParticipants() {
        return participants;
    }

    public void setParticipants(List<SyncStockTakingPlanParticipant> participants) {
        this.participants = participants;
    }

    public List<SyncStockTakingPlan> getChildrenPlans() {
        return childrenPlans;
    }

    public void setChildrenPlans(List<SyncStockTakingPlan> childrenPlans) {
        this.childrenPlans = childrenPlans;
    }
}
