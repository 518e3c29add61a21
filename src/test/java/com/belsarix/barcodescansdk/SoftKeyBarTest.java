/*
 * Tests SoftKeyBar hit-testing and touch handling on a bar with bounds (0, 400)–(600, 490) whose
 * listener records clicked action codes. A fresh bar already holds the close key, code 203.
 */
package com.belsarix.barcodescansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SoftKeyBarTest {
	private final List<Integer> clicks = new ArrayList<>();

	private SoftKeyBar bar(){
		SoftKeyBar bar = new SoftKeyBar();
		bar.setListener(new SoftKeyBar.ButtonListener(){
			public void onButtonClicked(int actionCode){ clicks.add(actionCode); }
			public void onStateChanged(){}
		});
		bar.start(RuntimeEnvironment.getApplication());
		bar.setBounds(new Rect(0, 400, 600, 490));
		return bar;
	}

	private static MotionEvent event(int action, int x){ return MotionEvent.obtain(0, 0, action, x, 450, 0); }

	@Test
	public void labelsShareTheWidthAndHitTestFindsTheKey(){
		SoftKeyBar bar = bar();
		// With the close key alone, x 299 hits it and x 301 hits nothing.
		assertEquals(203, bar.hitTest(299, 450));
		assertEquals(-1, bar.hitTest(301, 450));
		bar.setCenterButton("Mode", 7);
		assertEquals(7, bar.hitTest(301, 450));
		bar.setRightButton("Target", 8);
		// With three keys, the centre key ends between x 399 and 401, where the right key begins.
		assertEquals(7, bar.hitTest(399, 450));
		assertEquals(8, bar.hitTest(401, 450));
		// Points right of 600 or above y 400 miss every key.
		assertEquals(-1, bar.hitTest(601, 450));
		assertEquals(-1, bar.hitTest(100, 399));
	}

	@Test
	public void pressReleasedInsideClicksAndCancelDoesNot(){
		SoftKeyBar bar = bar();
		// A press above the bar is not handled and returns false.
		assertFalse(bar.handleTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0)));
		bar.handleTouch(event(MotionEvent.ACTION_DOWN, 100));
		// A press at x 100 and a release at x 120, both on the close key, click once.
		bar.handleTouch(event(MotionEvent.ACTION_UP, 120));
		assertEquals(List.of(203), clicks);
		bar.handleTouch(event(MotionEvent.ACTION_DOWN, 100));
		// A cancel ends the press, so the following release clicks nothing.
		bar.handleTouch(event(MotionEvent.ACTION_CANCEL, 100));
		bar.handleTouch(event(MotionEvent.ACTION_UP, 100));
		assertEquals(List.of(203), clicks);
	}
}
