/*
 * Holds a value with its lower and upper bounds, set by the constructor.
 */
package com.belsarix.barcodescansdk;

class Segment
{
	protected int value = 0;
	protected int min = 0;
	protected int max = 0;

	protected Segment(int value, int min, int max) { this.value = value; this.min = min; this.max = max; }
}
