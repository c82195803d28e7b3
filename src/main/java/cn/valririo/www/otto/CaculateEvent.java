package cn.valririo.www.otto;

import java.util.List;

/**
 * Asks for the sale to be recalculated with the given products; resultPlus carries them to the subscribers.
 */
public class CaculateEvent {
    private final List resultPlus;

    public CaculateEvent(List resultPlus) {
        this.resultPlus = resultPlus;
    }

    public List getResultPlus() {
        return resultPlus;
    }
}
