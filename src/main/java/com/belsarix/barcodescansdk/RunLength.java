/*
 * Pairs a run type with a count, both zero at first.
 */
package com.belsarix.barcodescansdk;

class RunLength {
	public int type = 0;
	public int count = 0;
}
