package cn.valririo.www.otto;

/**
 * A new order arrived; ring.
 */
public class OrderRingEvent {
}
