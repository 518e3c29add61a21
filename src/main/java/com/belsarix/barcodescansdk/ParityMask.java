/*
 * Data mask that inverts the bit in every even-numbered column.
 */
package com.belsarix.barcodescansdk;

class ParityMask extends DataMask {
	@Override
	protected int maskBit(int row, int col, int bit) {
		return (col % 2 == 0 ? 1 : 0) ^ bit;
	}
}
