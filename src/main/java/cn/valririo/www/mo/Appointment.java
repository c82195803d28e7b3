package cn.valririo.www.mo;

import java.io.Serializable;

/**
 * A reservation attached to the sale: how the goods are picked up and the time window.
 */
public class Appointment implements Serializable {
    private int pickupType;
    private String beginDateTime;
    private String endDateTime;

    public int getPickupType() {
        return pickupType;
    }

    public String getBeginDateTime() {
        return beginDateTime;
    }

    public String getEndDateTime() {
        return endDateTime;
    }
}
