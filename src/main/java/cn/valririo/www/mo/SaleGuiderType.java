package cn.valririo.www.mo;

/**
 * How a guider was chosen for a sale; sent by name.
 */
public enum SaleGuiderType {
    RANDOM
}
