/*
 * Stand-in for QuickQRcodeEncoder, a QR code helper of a zxing Android build that
 * zxing-android-embedded does not have (its one method keeps the caller's obfuscated name v): makes
 * a square QR code bitmap with zxing-android-embedded's BarcodeEncoder.
 */
package com.google.zxing.client.android.encode;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public final class QuickQRcodeEncoder {

    private QuickQRcodeEncoder() {
    }

    /** A size x size QR code of the text, or null when the text cannot be encoded. */
    public static Bitmap v(String contents, int size) {
        try {
            return new BarcodeEncoder().encodeBitmap(contents, BarcodeFormat.QR_CODE, size, size);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
