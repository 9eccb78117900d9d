package com.vellario.gttax.utils.qrcode.decoder;

/**
 * The settings screen's name for decoding a QR code image file.
 */
public class QrCodeDecoder {

    /**
     * Returns the decoded text, or null when the image holds no readable QR code.
     */
    public static String decode(String imagePath) {
        return QrDecoder.syncDecodeQrCode(imagePath);
    }
}
