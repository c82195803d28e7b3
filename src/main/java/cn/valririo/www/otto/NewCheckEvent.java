package cn.valririo.www.otto;

/**
 * A stock check changed; the check screens reload.
 */
public class NewCheckEvent {
}
