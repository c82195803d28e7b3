/*
 * Holds one queue-number type setting: the party-size range, table prefix and count, project name
 * and time, plus ids and a local flag. Identity is defined by project name alone.
 */
package cn.valririo.www.project;

import cn.garravan.valririo.sync.entity.Entity;

import com.google.gson.annotations.Expose;

public class QueueNumberTypeSetting extends Entity {
    private int minPeopleNumber;
    private int maxPeopleNumber;
    private String tablePrefix;
    private int maxTableCount;
    private String projectName;
    private int projectTime;

    private int type;

    private int id;
    /**
     * transient keeps isDelete out of Java serialization and, by default, out of Gson.
     */
    @Expose(serialize = false, deserialize = false)
    private transient boolean isDelete;
    private int userId;
    private long uid;

    @Expose(serialize = false, deserialize = false)
    private boolean local;

    @Override
    public String toString() {
        return "SyncQueueNumberTypeSetting{" +
                "minPeopleNumber=" + minPeopleNumber +
                ", maxPeopleNumber=" + maxPeopleNumber +
                ", tablePrefix='" + tablePrefix + '\'' +
                ", maxTableCount=" + maxTableCount +
                ", projectName='" + projectName + '\'' +
                ", projectTime=" + projectTime +
                ", type=" + type +
                ", id=" + id +
                ", userId=" + userId +
                ", uid=" + uid +
                ", isDelete=" + isDelete +
                ", isLocal=" + local +
                '}';
    }

    /**
     * Settings with the same projectName are equal even when uid, id or ranges differ, so a
     * HashSet keeps only one of them; hashCode uses the same field to stay consistent with equals.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        QueueNumberTypeSetting that = (QueueNumberTypeSetting) o;
        return projectName != null ? projectName.equals(that.projectName) : that.projectName == null;
    }

    @Override
    public int hashCode() {
        return projectName != null ? projectName.hashCode() : 0;
    }
}
