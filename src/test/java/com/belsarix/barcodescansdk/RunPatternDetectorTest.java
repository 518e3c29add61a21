/*
 * Drives RunPatternDetector with synthetic runs. Every addRun passes a run value and a pixel of a
 * 2 × 1 frame on a CameraHandle, so matchesTrack sees dark at x 0 and light at x 1. The tests
 * cover run classification, opening, hitting and closing a track candidate, the acceptance limits,
 * the cap of three tracks, and reset.
 */
package com.belsarix.barcodescansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RunPatternDetectorTest {
	/**
	 * DARK and LIGHT are x coordinates into the frame, not run values.
	 */
	private static final int DARK = 0, LIGHT = 1, GAP = 4;
	private CameraHandle handle;
	private RunPatternDetector d;

	@Before
	public void frameAndDetector(){
		// a 2x1 frame: dark at x 0, light at x 1
		handle = new CameraHandle(new CameraSession());
		handle.frame = new byte[]{ 10, (byte)200 }; handle.frameWidth = 2; handle.frameHeight = 1;
		d = new RunPatternDetector(); d.allocate(400);
	}

	/**
	 * Each run is at y 0 with gap 4 and the final flag true; only the value and x vary.
	 */
	private void runs(int value, int n, int x){ for(int i = 0; i < n; i++) d.addRun(value, handle, x, 0, GAP, true); }

	/** A 3-run, a streak of four 1-runs, hits pairs of a dark 2-run and a 1-run, and four 1-runs that close the track. */
	private void track(int hits){
		runs(3, 1, DARK); runs(1, 4, DARK);
		for(int i = 0; i < hits; i++){ runs(2, 1, DARK); runs(1, 1, DARK); }
		runs(1, 4, DARK);
	}

	@Test
	public void matchesTrackReadsTheFrame(){
		assertTrue(handle.matchesTrack(0, 0, null));
		assertFalse(handle.matchesTrack(1, 0, null));
		// Points outside the frame, x 2 past the width or y −1, never match.
		assertFalse(handle.matchesTrack(2, 0, null));
		assertFalse(handle.matchesTrack(0, -1, null));
	}

	@Test
	public void classifyRunsGroupsDropsRisesAndFlats(){
		int[] lengths = {5, 2, 2, 6, 9, 9, 9, 9, 9, 9};
		for(int i = 0; i < 9; i++) runs(lengths[i], 1, DARK);
		// Nine runs produce no states; only after the tenth run does classifyRuns group them.
		d.classifyRuns(2);
		assertEquals(0, d.stateIndex);
		runs(lengths[9], 1, DARK);
		d.classifyRuns(2);
		assertEquals(3, d.stateIndex);
		// The three groups cover all ten runs: 1 + 2 + 7.
		int[][] want = {{1, 1}, {2, 2}, {1, 7}};
		for(int i = 0; i < 3; i++){ assertEquals(want[i][0], d.runStates[i].type); assertEquals(want[i][1], d.runStates[i].count); }
	}

	@Test
	public void streakOpensBackdatedTrackAndTwoRunsHitOrEndIt(){
		// Sixteen 3-runs, then three 1-runs: a streak of three is too short to open a track.
		runs(3, 16, DARK); runs(1, 3, DARK);
		assertFalse(d.candidates[0].active);
		runs(1, 1, DARK);
		// The fourth 1-run opens the track, backdated to position 16, where the streak's first
		// 1-run was.
		assertTrue(d.candidates[0].active);
		assertEquals(16, d.candidates[0].startPos);
		// A 2-run on the dark pixel counts as a hit.
		runs(2, 1, DARK);
		assertEquals(1, d.candidates[0].hits);
		// A 2-run on the light pixel closes the track.
		runs(1, 1, DARK); runs(2, 1, LIGHT);
		assertFalse(d.candidates[0].active);
	}

	@Test
	public void acceptanceNeedsMinHitsAndSpan(){
		// 50 hits meet the default limits, so the track in slot 0 is accepted and candidateIndex
		// moves to 1.
		track(50);
		assertEquals(1, d.candidateIndex);
		assertTrue(d.candidates[0].accepted);
		// Needing 51 hits rejects the same track, though maxHits still records the 50 it had.
		d.reset(); d.minHits = 51;
		track(50);
		assertEquals(0, d.candidateIndex);
		assertEquals(50, d.maxHits);
		// Six hits meet minHits 6, yet the track is rejected, so its span also falls short.
		d.reset(); d.minHits = 6;
		track(6);
		assertEquals(0, d.candidateIndex);
		assertFalse(d.candidates[0].active);
		// the rejected slot opens again on the next streak
		runs(3, 1, DARK); runs(1, 4, DARK);
		assertTrue(d.candidates[0].active);
		assertEquals(0, d.candidates[0].hits);
	}

	@Test
	public void threeAcceptedTracksEndTracking(){
		// Three tracks of 1 + 4 + 100 + 4 = 109 runs each, 327 in all.
		track(50); track(50); track(50);
		assertEquals(3, d.candidateIndex);
		int count = d.runCount;
		// Runs are still counted after the third track, but no fourth candidate is opened or
		// accepted.
		runs(1, 4, DARK); runs(2, 1, DARK);
		assertEquals(count + 5, d.runCount);
		assertEquals(3, d.candidateIndex);
	}

	@Test
	public void advanceCandidateAcceptsOrKeepsTheTrack(){
		runs(1, 4, DARK);
		// Four 1-runs open a candidate, which advanceCandidate keeps open without accepting it.
		d.advanceCandidate();
		assertEquals(0, d.candidateIndex);
		assertTrue(d.candidates[0].active);
		for(int i = 0; i < 50; i++){ runs(2, 1, DARK); runs(1, 1, DARK); }
		// After 50 hits it accepts the track and sets endPos to the current run count.
		d.advanceCandidate();
		assertEquals(1, d.candidateIndex);
		assertEquals(d.runCount, d.candidates[0].endPos);
	}

	@Test
	public void resetKeepsArraysAndMinHits(){
		int[] lengths = d.runLengths;
		// classifyRuns(0) fills the states first, so the test shows that reset leaves stateIndex
		// as it is.
		d.minHits = 9; track(50); d.classifyRuns(0);
		int states = d.stateIndex;
		d.reset();
		assertEquals(0, d.runCount);
		assertEquals(0, d.candidateIndex);
		assertFalse(d.candidates[0].active);
		// reset keeps the arrays, minHits and stateIndex, and clears only the run count and the
		// candidates.
		assertSame(lengths, d.runLengths);
		assertEquals(9, d.minHits);
		assertEquals(states, d.stateIndex);
	}
}
