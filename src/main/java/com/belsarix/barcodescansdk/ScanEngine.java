/*
 * Pluggable decoder, started with the activity, a frame width and height, and a listener to call
 * back.
 */
package com.belsarix.barcodescansdk;

import android.app.Activity;

/**
 * An outside decoder that a ScanSession subclass may hand in as trackerHelper.
 */
public interface ScanEngine {
	interface ScanEngineListener {}

	void start(Activity activity, int width, int height, ScanEngineListener listener);
}
