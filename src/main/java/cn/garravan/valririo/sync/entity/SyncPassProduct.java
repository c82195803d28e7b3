/*
 * Fieldless record that gets Serializable from Entity.
 */
package cn.garravan.valririo.sync.entity;

public class SyncPassProduct extends Entity {
}
