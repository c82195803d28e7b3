package cn.valririo.www.alipayface;

/**
 * Only the JD channel's pending notice reaches callers through AlipayFacePayer.
 */
public interface FacePayCallback {
    void payFail(String errorMsg);

    void paySuccess(String payment, String paymentCode, String payTime, String externalOrderNo);

    void onPayPending(String externalOrderNo);

    /**
     * A channel that stops after face verification (JD) hands the face token here; the callback
     * that submits the payment overrides it, the others ignore it.
     */
    default void onFaceVerified(String ftoken) {
    }
}
