/*
 * Implemented by the host; CustomTextureView calls it for decode results, the soft key labels and
 * the key presses.
 */
package com.belsarix.barcodescansdk;

/**
 * Host callbacks: decode results and the labels and actions of the centre and right soft keys.
 */
public interface ScanListener {
	void onBarcodeDecoded(String code, String type);
	String getToggleLabel();
	void toggleTorch();
	String getTargetLabel();
	void toggleMode();
}
