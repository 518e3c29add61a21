/*
 * Tests ScanSession's daily result limit and stored preferences against a plain Robolectric
 * activity; attached makes a session bound to that activity.
 */
package com.belsarix.barcodescansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScanSessionTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).get();

	private ScanSession attached(){ ScanSession s = new ScanSession(); s.attachActivity(activity); return s; }

	@Test
	public void tenResultsADayAndANewDayRestarts(){
		ScanSession s = attached();
		// Ten results are allowed, and the eleventh is refused.
		for(int i = 0; i < 10; i++) assertTrue(s.checkTrialPeriod());
		assertFalse(s.checkTrialPeriod());
		s.stop();
		// Replacing the stored day_report_belsarix value lets a freshly attached session accept
		// results again.
		activity.getPreferences(Context.MODE_PRIVATE).edit().putInt("day_report_belsarix", 1).commit();
		assertTrue(attached().checkTrialPeriod());
	}

	@Test
	public void strictModeRefusesAfterItsCutoff(){
		ScanSession s = attached();
		// In strict mode even the first check is refused.
		s.strictMode = true;
		assertFalse(s.checkTrialPeriod());
	}

	@Test
	public void preferencesSurviveStopAndAttach(){
		ScanSession s = attached();
		s.lensFocus = 0.7f;
		for(int i = 0; i < 3; i++) s.checkTrialPeriod();
		s.stop();
		// lensFocus and the three uses carry over across stop and attach: the next session gets
		// 0.7 and only seven more results.
		ScanSession next = attached();
		assertEquals(0.7f, next.lensFocus, 0);
		for(int i = 0; i < 7; i++) assertTrue(next.checkTrialPeriod());
		assertFalse(next.checkTrialPeriod());
	}
}
