package cn.valririo.www.otto;

/**
 * Pending orders exist; the message count should be refreshed.
 */
public class MessageUpdateEvent {
}
