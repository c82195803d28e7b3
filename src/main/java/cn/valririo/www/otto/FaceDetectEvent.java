package cn.valririo.www.otto;

/**
 * Asks for a face detection.
 */
public class FaceDetectEvent {
}
