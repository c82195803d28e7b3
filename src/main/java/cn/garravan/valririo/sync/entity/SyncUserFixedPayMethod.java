/*
 * Declares no fields or methods of its own; it only extends Entity.
 */
package cn.garravan.valririo.sync.entity;

public class SyncUserFixedPayMethod extends Entity {
}
