package cn.garravan.valririo.checkout.vo;

/**
 * Rounding of the order total: round to fen, jiao or yuan, or wipe off the fen or jiao.
 */
public enum RoundingType {
    NONE,
    ROUNDING_FEN,
    ROUNDING_JIAO,
    ROUNDING_YUAN,
    WIPE_ZERO_FEN,
    WIPE_ZERO_JIAO
}
