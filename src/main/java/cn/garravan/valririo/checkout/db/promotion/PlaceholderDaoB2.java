/*
 * Empty subclass of BaseDao; it adds no queries, fields or methods.
 */
package cn.garravan.valririo.checkout.db.promotion;

public class PlaceholderDaoB2 extends BaseDao {
}
