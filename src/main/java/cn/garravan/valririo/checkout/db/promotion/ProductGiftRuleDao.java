/*
 * Empty subclass of BaseDao that only inherits the shared database access and cursor helpers.
 */
package cn.garravan.valririo.checkout.db.promotion;

public class ProductGiftRuleDao extends BaseDao {
}
