/*
 * Holds one user config entry as a numeric type and a string value; userId can be set but has no
 * getter.
 */
package cn.garravan.valririo.sync.entity;

/**
 * Synced record (UserConfig); only the fields the app reads or writes.
 */
public class SyncUserConfig extends Entity {
    /**
     * Integer, so it can stay null, while configTypeNumber defaults to 0.
     */
    private Integer userId;
    private int configTypeNumber;
    private String configValue;

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public int getConfigTypeNumber() {
        return configTypeNumber;
    }

    public void setConfigTypeNumber(int configTypeNumber) {
        this.configTypeNumber = configTypeNumber;
    }

    public String getConfigValue() {
        return configValue;
    }

    public void setConfigValue(String configValue) {
        this.configValue = configValue;
    }
}
