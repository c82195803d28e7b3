/*
 * Declares no members; all state and behavior come from Entity.
 */
package cn.valririo.www.project;

import cn.garravan.valririo.sync.entity.Entity;

public class ProjectRecordEntity extends Entity {
}
