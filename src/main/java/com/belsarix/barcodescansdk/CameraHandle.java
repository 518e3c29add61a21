/*
 * Runs the decoding loop for one camera. run() takes the front frame of the ring under ring.lock
 * together with its size, then decodes it outside the lock with ZXing and releases the slot. A
 * result is dropped if its format is disabled or the owner's checkTrialPeriod refuses it.
 * Otherwise it is posted to the main thread, where report hands it to the attached view and beeps.
 * The torch and focus setters store a flag and make the CameraSession reissue its request, which
 * reads the flag back.
 */
package com.belsarix.barcodescansdk;

import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Torch, focus, sound and format switches of one camera, and its decoding thread: it takes frames
 * from the ring, decodes them and posts each reported result to the view given by setAnalyzer.
 */
class CameraHandle implements Runnable {
	public boolean soundEnabled = true;
	protected boolean torch = false;
	protected boolean autoFocus = false;
	/**
	 * The decoding loop checks this on every pass; CameraSession.stop clears it, so the loop ends
	 * after the current frame.
	 */
	protected volatile boolean running = false;
	/**
	 * Set by CustomTextureView.setAnalyzer and read on the main thread in report.
	 */
	protected CustomTextureView view = null;
	protected RingBuffer ring = new RingBuffer();
	// size of the ring's frames, set by the writer
	protected int width = 0, height = 0;
	// the frame under analysis
	protected byte[] frame = null;
	/**
	 * Copied together with frame under ring.lock, so the indexing in decode and matchesTrack uses
	 * the size the frame was written at.
	 */
	protected int frameWidth = 0, frameHeight = 0;
	private CameraSession camera = null;
	/**
	 * setFormatEnabled writes this from the caller's thread while decode reads it on the decoding
	 * thread, so the set is a concurrent one.
	 */
	protected Set<String> disabledFormats = ConcurrentHashMap.newKeySet();
	/**
	 * One reader is reused for every frame and is reset after each decode.
	 */
	private MultiFormatReader reader = new MultiFormatReader();
	private Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Created on the first beep.
	 */
	private ToneGenerator tone = null;

	protected CameraHandle(CameraSession camera){ this.camera = camera; }

	public void setTorch(boolean on){ torch = on; camera.updateRequest(); }

	public void setAutoFocus(boolean on){ autoFocus = on; camera.updateRequest(); }

	/**
	 * Results of a disabled format are not reported. Every format is enabled at first.
	 */
	public void setFormatEnabled(boolean enabled, String format){ if(enabled) disabledFormats.remove(format); else disabledFormats.add(format); }

	/**
	 * True when (x, y) lies in the frame under analysis and is dark there.
	 */
	public boolean matchesTrack(int x, int y, ScanTrack track){
		// Reads frame once, so the bounds check and the indexing use the same array.
		byte[] f = frame;
		if(f == null || x < 0 || y < 0 || x >= frameWidth || y >= frameHeight) return false;
		// The pixel is read unsigned and is dark below 128: byte 10 is dark, and (byte)200 reads
		// as 200, which is light.
		return (f[y * frameWidth + x] & 0xFF) < 128;
	}

	@Override
	public void run(){
		while(running){
			FrameSlot slot;
			synchronized(ring.lock){
				// A width of 0 means the writer has not sized the ring yet, so there is nothing to
				// take.
				slot = width == 0 ? null : ring.peekFront();
				if(slot != null){ frame = slot.data; frameWidth = width; frameHeight = height; }
			}
			// Waits, then loops, which also rechecks running.
			if(slot == null){ ring.waitBriefly(); continue; }
			decode();
			// The slot is freed only after decoding, so the writer cannot get this array from
			// peekBack and overwrite it mid-decode.
			synchronized(ring.lock){ ring.release(); }
		}
	}

	private void decode(){
		try{
			// Uses the whole frame as the crop, without a horizontal flip.
			PlanarYUVLuminanceSource src = new PlanarYUVLuminanceSource(frame, frameWidth, frameHeight, 0, 0, frameWidth, frameHeight, false);
			// A frame with no readable code throws ReaderException, which is ignored.
			Result r = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(src)));
			String text = r.getText(), format = r.getBarcodeFormat().name();
			// Because of the short-circuit, checkTrialPeriod is never called for a disabled
			// format, so disabled results use up none of the allowance.
			if(disabledFormats.contains(format) || !camera.owner.checkTrialPeriod()) return;
			// The view and the tone are used on the main thread, so the result is posted there.
			mainHandler.post(() -> report(text, format));
		}catch(ReaderException ignored){
		}finally{ reader.reset(); }
	}

	private void report(String text, String format){
		CustomTextureView v = view;
		if(v != null) v.onDecoded(text, format);
		if(!soundEnabled) return;
		// Volume 100 on the music stream.
		if(tone == null) tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
		tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
	}
}
