/*
 * Unit tests of the small helpers: ring order and wrap-around, DualSegment sums and lookup, the
 * two data masks, and ScanTrack.computeAngle.
 */
package com.belsarix.barcodescansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class HelpersTest {
	@Test
	public void ringBufferHandsSlotsOverInOrderAndWraps(){
		RingBuffer ring = new RingBuffer();
		ring.initSlots(1);
		assertNull(ring.peekFront());
		// Five publishes fill the ring; the sixth peekBack returns null until a slot is released.
		for(int i = 0; i < 5; i++){ ring.peekBack().data[0] = (byte)i; ring.publish(); }
		assertNull(ring.peekBack());
		for(int i = 0; i < 3; i++){ assertEquals(i, ring.peekFront().data[0]); ring.release(); }
		// After three releases a write lands in a freed slot, and reads continue in order 3, 4, 5
		// across the wrap.
		ring.peekBack().data[0] = 5; ring.publish();
		assertEquals(3, ring.peekFront().data[0]); ring.release();
		assertEquals(4, ring.peekFront().data[0]); ring.release();
		assertEquals(5, ring.peekFront().data[0]);
		ring.clear();
		assertEquals(0, ring.readIndex);
		assertNull(ring.slots[0]);
	}

	@Test
	public void dualSegmentWeightsAndSplits(){
		DualSegment s = new DualSegment(3, 2, 0, 9, 1, 5, 0, 9);
		// 11 = 3 × 2 + 1 × 5; once the right segment is removed, only 3 × 2 = 6 remains.
		assertEquals(11, s.getWeightedSum());
		// Position 2 still falls in the left segment and position 3 in the right one.
		assertSame(s.leftSegment, s.segmentAt(2));
		assertSame(s.rightSegment, s.segmentAt(3));
		s.rightSegment = null;
		assertEquals(6, s.getWeightedSum());
	}

	@Test
	public void masksFlipTheirRowsAndColumns(){
		DataMask rows = new ModThreeMask(), cols = new ParityMask();
		// Row 3 is a multiple of three, so its 1 flips to 0, while row 4 keeps its 1; even column
		// 4 flips 0 to 1, and odd column 5 keeps 0.
		assertEquals(0, rows.maskBit(3, 1, 1));
		assertEquals(1, rows.maskBit(4, 1, 1));
		assertEquals(1, cols.maskBit(1, 4, 0));
		assertEquals(0, cols.maskBit(1, 5, 0));
	}

	@Test
	public void computeAngleDoublesOrientationAndWrapsOnce(){
		ScanTrack t = new ScanTrack();
		t.orientation = 45;
		// Orientation 45 with 10 gives 170 degrees, and orientation 0 with 300 gives 150, both in
		// radians.
		assertEquals(Math.toRadians(170), t.computeAngle(10), 1e-9);
		t.orientation = 0;
		assertEquals(Math.toRadians(150), t.computeAngle(300), 1e-9);
	}
}
