/*
 * Pairs a named area, by uid, with its list of tables. The getter returns the stored list itself,
 * so changes made to that list show in this area.
 */
package cn.valririo.www.vo;

import java.io.Serializable;
import java.util.List;

/**
 * An area of the restaurant with its tables.
 */
public class SdkRestaurantArea implements Serializable {

    private long uid;
    private String name;
    private List<SdkRestaurantTable> sdkRestaurantTables;

    public long getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public List<SdkRestaurantTable> getSdkRestaurantTables() {
        return sdkRestaurantTables;
    }
}
