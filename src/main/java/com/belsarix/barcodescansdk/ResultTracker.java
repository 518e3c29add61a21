/*
 * Keeps the last type and data given to submit; isResultFound needs both to be non-null and
 * non-empty. The frame size getters return the stored size, which is zero until set.
 */
package com.belsarix.barcodescansdk;

/**
 * Keeps the last submitted type and data pair and the frame size it belongs to.
 */
class ResultTracker {
	private String type = null;
	private String data = null;
	private int frameWidth = 0, frameHeight = 0;

	public void submit(String type, String data){ this.type = type; this.data = data; }

	public boolean isResultFound(){ return type != null && !type.isEmpty() && data != null && !data.isEmpty(); }

	public int getFrameWidth(){ return frameWidth; }

	public int getFrameHeight(){ return frameHeight; }
}
