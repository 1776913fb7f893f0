package com.braledor.sas4manager2.Interfaces;

/** What a camera frame held: a QR code's text, or none. */
public interface QRCodeFoundListener {
    void onQRCodeFound(String qrCode);

    void qrCodeNotFound();
}
