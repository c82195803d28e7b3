/*
 * Event that can be changed after it is built, for a scale reading or state change. type and
 * status are int codes, and weight and tare are null unless the poster sets them, so a subscriber
 * handling a state-only event must not read them as numbers.
 */
package cn.valririo.www.otto;

import java.math.BigDecimal;

/**
 * A reading or state change of the scale.
 */
public class ScaleEvent {
    private int type;
    private int status;
    private BigDecimal weight;
    private BigDecimal tare;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public BigDecimal getWeight() {
        return weight;
    }

    public void setWeight(BigDecimal weight) {
        this.weight = weight;
    }

    public BigDecimal getTare() {
        return tare;
    }

    public void setTare(BigDecimal tare) {
        this.tare = tare;
    }
}
