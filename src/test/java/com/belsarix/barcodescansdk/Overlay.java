/*
 * Test helpers for the scan screen: texts draws the camera view into a Canvas that records each
 * drawText call, and tap sends a press and a release on one soft key.
 */
package com.belsarix.barcodescansdk;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

/** Reads and taps the scan screen's overlay. */
final class Overlay {
	/** The texts that the overlay draws, top to bottom as drawn. */
	static List<String> texts(ScanActivity a){
		List<String> out = new ArrayList<>();
		a.getCameraView().draw(new Canvas(){
			@Override public void drawText(String text, float x, float y, Paint paint){ out.add(text); }
		});
		return out;
	}

	/** Taps soft key 0, 1 or 2 of a three-key bar. */
	static void tap(ScanActivity a, int key){
		CustomTextureView v = a.getCameraView();
		// Key k is hit at the centre of its third, (2k + 1) / 6 of the width: 100, 300 and 500 on
		// a view 600 wide. Two pixels above the bottom edge always lies inside the bar.
		float x = v.getWidth() * (key * 2 + 1) / 6f, y = v.getHeight() - 2;
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}
}
