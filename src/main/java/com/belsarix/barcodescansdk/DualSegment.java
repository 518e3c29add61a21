/*
 * Pairs two Segment objects with repeat counts, so that positions below leftCount map to the left
 * segment and all others to the right, and the pair's weight is each segment's value times its
 * count.
 */
package com.belsarix.barcodescansdk;

class DualSegment
{
	protected Segment leftSegment = null;
	protected Segment rightSegment = null;
	protected int leftCount = 0;
	protected int rightCount = 0;

	protected DualSegment(int leftCount, int initialLeftValue, int minLeftValue, int maxLeftValue,
                          int rightCount, int initialRightValue, int minRightValue, int maxRightValue)
	{
		this.leftCount = leftCount;
		leftSegment = new Segment(initialLeftValue,minLeftValue,maxLeftValue);
		this.rightCount = rightCount;
		rightSegment = new Segment(initialRightValue,minRightValue,maxRightValue);
	}

	protected int getTotalCount() { return leftCount+rightCount; }

	protected int getWeightedSum()
    {
	    // The fields are protected, so package code can set a segment to null, and that side then
	    // adds 0. Example: left value 3 with count 2 and right value 5 with count 4 gives 6 + 20 =
	    // 26.
	    return (leftSegment != null ? leftSegment.value * leftCount : 0)
	        + (rightSegment != null ? rightSegment.value * rightCount : 0);
	}

    protected Segment segmentAt(int n)
	{
		// Any n at or above leftCount, even past getTotalCount(), gets the right segment, and a
		// negative n gets the left.
		return (n < leftCount ? leftSegment : rightSegment);
	}
}
