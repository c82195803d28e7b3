/*
 * Fieldless record, Serializable because it extends Entity.
 */
package cn.garravan.valririo.sync.entity;

public class SyncPayMethodSwitch extends Entity {
}
