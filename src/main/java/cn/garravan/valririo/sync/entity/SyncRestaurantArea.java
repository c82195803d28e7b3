/*
 * Has no fields; it is a separate record type that inherits Serializable from Entity.
 */
package cn.garravan.valririo.sync.entity;

public class SyncRestaurantArea extends Entity {
}
