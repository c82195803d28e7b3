/*
 * Base for scales: subclasses start and stop weighing and publish readings as ScaleEvent on the
 * event bus.
 */
package cn.valririo.www.hardware.scale;

import cn.valririo.www.otto.BusProvider;
import cn.valririo.www.otto.ScaleEvent;

import java.math.BigDecimal;

public abstract class ScaleBase {
    public abstract void startWeighing();

    public abstract void stopWeighing();

    protected void postWeight(BigDecimal weight, BigDecimal tare, int stable) {
        ScaleEvent event = new ScaleEvent();
        // Type 1 marks a weight reading; the stable flag is carried in the status field.
        event.setType(1);
        event.setWeight(weight);
        event.setTare(tare);
        event.setStatus(stable);
        BusProvider.getInstance().post(event);
    }

    protected void postStatus(int status) {
        ScaleEvent event = new ScaleEvent();
        // Type 2 marks a status-only event; weight is set to zero so this event never carries a
        // null weight.
        event.setType(2);
        event.setStatus(status);
        event.setWeight(BigDecimal.ZERO);
        BusProvider.getInstance().post(event);
    }
}
