/*
 * Holds one frame's bytes in an array of fixed size that is allocated once and reused.
 */
package com.belsarix.barcodescansdk;

/**
 * One luminance frame of a RingBuffer; filled is true while the reader owns it.
 */
class FrameSlot {
	protected boolean filled = false;
	protected byte[] data = null;

	protected FrameSlot(int size){ data = new byte[size]; }
}
