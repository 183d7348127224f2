/*
 * STAND-IN for ML Kit's BarcodeScanning (com.google.mlkit:barcode-scanning): gives the barcode
 * scanner, which here decodes with zxing (see BarcodeScanner).
 */
package com.google.mlkit.vision.barcode;

public class BarcodeScanning {

    public static BarcodeScanner getClient() {
        return new BarcodeScanner();
    }
}
