/*
 * Data mask that inverts the bit on every row whose index is divisible by three.
 */
package com.belsarix.barcodescansdk;

class ModThreeMask extends DataMask {
	@Override
	protected int maskBit(int row, int col, int bit) {
		return (row % 3 == 0 ? 1 : 0) ^ bit;
	}
}
