/*
 * Record with no fields of its own, Serializable through Entity.
 */
package cn.garravan.valririo.sync.entity;

public class SyncCustomPayMethod extends Entity {
}
