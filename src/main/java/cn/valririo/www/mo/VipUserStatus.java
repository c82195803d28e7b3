package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * Answer of the VIP service check. An empty upgradeMsg means the check passed; otherwise it is shown and
 * login stops.
 */
public class VipUserStatus implements Serializable {
    private String upgradeMsg;

    public String getUpgradeMsg() {
        return upgradeMsg;
    }
}
