package cn.valririo.www.otto;

/**
 * A take-out order was paid.
 */
public class TakeOutPayEvent {
}
