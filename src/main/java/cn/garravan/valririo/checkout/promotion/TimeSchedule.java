/*
 * Describes a schedule for a rule as a cron expression string and an exclusion string, together
 * with a user id and the product scope records it applies to. Both strings are stored as given and
 * never parsed here.
 */
package cn.garravan.valririo.checkout.promotion;

import java.util.ArrayList;
import java.util.List;

public class TimeSchedule {
    private long uid;
    private String cronExpression;
    private String excludeDateTime;
    private int userId;
    /**
     * Created empty, exposed by reference and never replaced, so callers add records through
     * getScheduleItems.
     */
    private List<ProductScopeRecord> scheduleItems = new ArrayList<>();

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public String getExcludeDateTime() {
        return excludeDateTime;
    }

    public void setExcludeDateTime(String excludeDateTime) {
        this.excludeDateTime = excludeDateTime;
    }

    public List<ProductScopeRecord> getScheduleItems() {
        return scheduleItems;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }
}
