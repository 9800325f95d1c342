package de.lorvenix.gba.utils;

/**
 * Asks the launcher to start a QR scan; the result is posted as zxing's IntentResult.
 */
public class InitiateScanEvent {
}
