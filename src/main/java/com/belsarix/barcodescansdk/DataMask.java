/*
 * Base for masks that flip a bit depending on its row and column.
 */
package com.belsarix.barcodescansdk;

abstract class DataMask {
	/**
	 * Returns bit, inverted where the mask applies at row and col.
	 */
	protected abstract int maskBit(int row, int col, int bit);
}
