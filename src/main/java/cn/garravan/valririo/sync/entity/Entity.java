package cn.garravan.valririo.sync.entity;

import java.io.Serializable;

/**
 * Base of the records synced from the server into the local database. Records are passed
 * between screens in intents, hence Serializable.
 */
public class Entity implements Serializable {
}
