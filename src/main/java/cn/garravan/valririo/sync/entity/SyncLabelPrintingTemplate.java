/*
 * Record with no fields of its own; Serializable only through Entity.
 */
package cn.garravan.valririo.sync.entity;

public class SyncLabelPrintingTemplate extends Entity {
}
