/*
 * Takes run values one at a time through addRun and tracks up to three candidate ScanTrack
 * regions. Runs of value 1 build a low streak, and more than three in a row open a track. Runs of
 * value 2 are checked against the decoder's matchesTrack to count hits, and once a track has more
 * than two hits it may miss up to three times. Any other value closes or drops the open track. A
 * track is accepted only with at least minHits hits and a span of at least 100 runs, which moves
 * candidateIndex on, while rejected tracks go inactive and can reopen. allocate must run before
 * use, and reset clears the counters between passes.
 */
package com.belsarix.barcodescansdk;

class RunPatternDetector {
	public int reservedA =0;
	public int reservedB =0;
	public int reservedC =0;
	public int reservedD =0;
	public int reservedE =0;
	public int reservedF =0;
	public int[] runLengths = null;
	public int runCount = 0;
	public int lowRunStreak = 0;
	public int gapCount = 0;
	public RunLength[] runStates = null;
	public int stateIndex = 0;
	public ScanTrack[] candidates = new ScanTrack[]{new ScanTrack(), new ScanTrack(), new ScanTrack()};
	public int candidateIndex = 0;
	/**
	 * Minimum hits a track needs for acceptance; maxHits keeps the largest hit count recorded when
	 * tracks end.
	 */
	public int minHits = 6;
	public int maxHits = 0;

	public RunPatternDetector(){}

	/**
	 * Closes the current track at the present run count, for example at the end of input. If it is
	 * not accepted it stays active and candidateIndex does not move.
	 */
	public void advanceCandidate(){
		if(this.candidateIndex >= this.candidates.length) return;
		ScanTrack track = this.candidates[this.candidateIndex];
		if(!track.active) return;
		int now = this.runCount; track.endPos = now;
		track.accepted = true;
		if(track.hits < this.minHits || now - track.startPos < 100) track.accepted = false;
		if(track.accepted) this.candidateIndex++;
	}

	/**
	 * Groups runLengths into runStates segments. A drop of more than tol from the previous value
	 * starts or extends a type 2 segment, a rise of more than tol starts a type 1 segment, and
	 * smaller changes extend the current one. With tol 1, the values 5,2,2,6 give a type 1 segment
	 * (5 exceeds tol), then type 2 with count 2, then type 1. Fewer than ten runs leave stateIndex
	 * at 0.
	 */
	public void classifyRuns(int tol){
		this.stateIndex = 0;
		if(this.runCount < 10) return;
		int prev = this.runLengths[0];
		int type = -prev > tol ? 2 : prev > tol ? 1 : 0;
		this.runStates[0].type = type;
		this.runStates[0].count = 1;
		RunLength cur = this.runStates[this.stateIndex];
		int i = 1;
		while(i < this.runCount){
			int val = this.runLengths[i];
			int diff = prev - val;
			if(diff > tol){
				if(2 == cur.type){ cur.count++; } else {
					cur = this.runStates[++this.stateIndex]; cur.type = 2; cur.count = 1;
				}
			} else if(diff >= -tol || 1 == cur.type){
				cur.count++;
			} else {
				cur = this.runStates[++this.stateIndex]; cur.type = 1; cur.count = 1;
			}
			prev = val; i++;
		}
		// Turns the last segment's index into the number of segments.
		this.stateIndex++;
	}

	/**
	 * Precondition: runCount must stay below the capacity given to allocate, because the value is
	 * stored before any check.
	 */
	public void addRun(int value, CameraHandle decoder, int lastX, int lastY, int gapThreshold, boolean horizontal){
		this.runLengths[this.runCount] = value; this.runCount++;
		if(this.candidateIndex >= this.candidates.length) return;
		ScanTrack track = this.candidates[this.candidateIndex];
		if(value == 1){
			this.lowRunStreak++;
			// More than three consecutive 1s either open a track where the streak began or, on an
			// open track, end it once the streak exceeds gapThreshold.
			if(this.lowRunStreak > 3){
				if(!track.active){
					track.hits = 0; track.endPos = 0; track.accepted = false; track.orientation = 0;
					track.misses = 0; track.firstPos = -1; track.lastIndex = -1; track.active = true;
					// For example, runCount 10 with a streak of 4 gives startPos 6, the first run
					// of the streak.
					track.startPos = this.runCount - this.lowRunStreak;
				} else if(this.lowRunStreak > gapThreshold){
					int now = this.runCount; track.endPos = now; track.accepted = true;
					if(track.hits < this.minHits || now - track.startPos < 100) track.accepted = false;
					if(!track.accepted){ track.active = false; if(track.hits > this.maxHits) this.maxHits = track.hits; }
					else this.candidateIndex++;
				}
			} else {
				// A single 1 after at least two 2s checks the neighbouring position one step back
				// across the scan direction. This lets a track with more than two hits remember
				// its smallest gap index.
				if(this.gapCount > 1 && track.active){
					int xi; int yi; if(horizontal){ xi = lastX; yi = lastY - 1; } else { xi = lastX - 1; yi = lastY; }
					if(decoder.matchesTrack(xi, yi, track)){
						if(track.lastIndex < 0 || this.gapCount < track.lastIndex){
							if(track.hits > 2){ track.lastIndex = this.gapCount; track.firstPos = this.runCount - this.gapCount - 1; }
						}
					} else if(track.hits > 2 && track.misses < 3){ track.misses++; }
					else {
						// Too many misses end the track just before the current series of 2s.
						int end = this.runCount - this.gapCount - 1; track.endPos = end; track.accepted = true;
						if(track.hits < this.minHits || end - track.startPos < 100) track.accepted = false;
						if(track.hits > this.maxHits) this.maxHits = track.hits;
						if(!track.accepted) track.active = false; else this.candidateIndex++;
					}
				}
			}
			this.gapCount = 0;
		} else if(value == 2){
			this.lowRunStreak = 0;
			if(track.active){
				// A 2 straight after a non-2 counts as a hit if the decoder matches at lastX,
				// lastY.
				if(this.gapCount == 0){
					if(track.firstPos < 0){ track.firstPos = this.runCount; }
					if(decoder.matchesTrack(lastX, lastY, track)){ track.hits++; }
					else if(track.hits > 2 && track.misses < 3){ track.misses++; }
					else {
						int end = this.runCount - 1; track.endPos = end; track.accepted = true;
						if(track.hits < this.minHits || end - track.startPos < 100) track.accepted = false;
						if(track.hits > this.maxHits) this.maxHits = track.hits;
						if(!track.accepted) track.active = false; else this.candidateIndex++;
					}
				} else if(this.gapCount >= gapThreshold){
					int now = this.runCount - this.gapCount; track.endPos = now; track.hits--; track.accepted = true;
					if(track.hits < this.minHits || now - track.startPos < 100) track.accepted = false;
					if(track.hits > this.maxHits) this.maxHits = track.hits;
					if(!track.accepted) track.active = false; else this.candidateIndex++;
				}
				// count of runs since the last one of type 2
				this.gapCount++;
			}
		} else {
			// Any other value ends an open track. It is judged for acceptance after a low streak
			// of at least three, and is otherwise dropped without updating maxHits.
			if(track.active){
				if(3 <= this.lowRunStreak){
					track.endPos = this.runCount; track.accepted = true;
					if(track.hits < this.minHits || this.runCount - track.startPos < 100) track.accepted = false;
					if(track.accepted) this.candidateIndex++; else track.active = false;
				} else track.active = false;
			}
			this.lowRunStreak = 0; this.gapCount = 0;
		}
	}

	public void reset(){
		// runLengths and runStates stay allocated; only the counters and the tracks are cleared.
		this.lowRunStreak = 0; this.gapCount = 0; this.candidateIndex = 0; this.runCount = 0; this.maxHits = 0;
		int i = 0; while(i < this.candidates.length){ this.candidates[i].reset(); i++; }
	}

	public void allocate(int capacity){
		this.runLengths = new int[capacity]; this.runStates = new RunLength[capacity];
		int i = 0; while(i < capacity){ this.runStates[i] = new RunLength(); i++; }
	}
}
