/*
 * Mutable state for one candidate region found by RunPatternDetector: its run span, hit and miss
 * counts, acceptance and activity flags, and gap bookkeeping.
 */
package com.belsarix.barcodescansdk;

class ScanTrack {
	public int startPos = 0, endPos = 0;
	public boolean accepted = false, active = false;
	public int hits = 0, misses = 0, orientation = 0, firstPos = -1, lastIndex = -1;

	public ScanTrack(){ reset(); }

	// angle in radians, normalised to [0, 360) degrees before conversion
	public double computeAngle(int offset) {
		// For example, orientation 45 and offset 0 give 90, then 0, then delta 180, which returns
		// pi.
		int ori = this.orientation * 180 / 90;
		ori -= 90;
		int delta = ori - offset + 180;
		if(delta < 0) delta += 360;
		return delta * Math.PI / 180.0;
	}

	public void reset(){
		this.hits = 0; this.startPos = 0; this.endPos = 0; this.accepted = false; this.active = false; this.orientation = 0; this.misses = 0; this.firstPos = -1; this.lastIndex = -1;
	}
}
