/*
 * Stand-in for the GeTui push SDK's pass-through message (com.igexin.sdk, not served by any registry): the payload
 * bytes that the sender put in the message.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
