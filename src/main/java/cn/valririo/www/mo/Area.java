package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A named region read from city.json; Province, City and County extend it.
 */
public class Area implements Serializable {
    private String areaName;

    public String getAreaName() {
        return areaName;
    }
}
