/*
 * Drives camera2 for one ScanSession. init picks the first camera id and reads its flash, maximum
 * digital zoom and active array. startPreview starts the CameraHandle thread and an ImageReader,
 * then opens the camera. createSession proceeds only once the device is open and the TextureView
 * surface is available, so it is tried from both onOpened and onSurfaceTextureAvailable.
 * updateRequest rebuilds the repeating request from the handle's torch and focus flags, the
 * owner's lensFocus and the zoom. Each image has its Y plane packed into luminance and copied into
 * the handle's ring for the decoding thread; stop ends that thread first, then closes the session,
 * device, reader and surface.
 */
package com.belsarix.barcodescansdk;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * The camera2 side of a ScanSession: opens the first camera, previews it on the session's
 * TextureView and feeds the Y plane of each frame to the CameraHandle's ring.
 */
class CameraSession implements TextureView.SurfaceTextureListener {
	/**
	 * The same size serves as the preview buffer and the ImageReader frame.
	 */
	private static final int WIDTH = 640, HEIGHT = 480;

	/**
	 * Stays false when there is no camera, no flash unit, or init throws.
	 */
	protected boolean ready = false;
	protected ScanSession owner = null;
	private CameraHandle handle = null;
	private String cameraId = null;
	/**
	 * zoom 1 crops nothing; maxZoom stays 1 when the characteristic is absent, and applyZoom then
	 * always yields 1.
	 */
	private float zoom = 1, maxZoom = 1;
	private Rect sensor = null;
	/**
	 * Written by setScanning and stop, and checked by onFrame for every frame.
	 */
	private volatile boolean scanning = false;
	private Thread thread = null;
	/**
	 * The camera callbacks and the image listener all run on the main looper.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private CameraDevice device = null;
	private ImageReader reader = null;
	private Surface preview = null;
	private CameraCaptureSession capture = null;
	// the repeating request last issued
	protected CaptureRequest request = null;
	/**
	 * Reused between frames and reallocated only when the frame size changes.
	 */
	private byte[] luminance = null;

	/**
	 * Picks the first camera; ready tells whether it has a flash unit.
	 */
	protected void init(ScanSession s){
		// The handle is created before any camera query, so getCameraHandle is non-null even when
		// no camera is found.
		owner = s; handle = new CameraHandle(this);
		try{
			// With no cameras, cameraId stays null and initialized stays false, so startPreview
			// does nothing.
			CameraManager m = s.getCameraManager(); String[] ids = m.getCameraIdList(); if(ids.length == 0) return;
			cameraId = ids[0];
			CameraCharacteristics c = m.getCameraCharacteristics(cameraId);
			// A missing value reads as false.
			ready = Boolean.TRUE.equals(c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE));
			Float z = c.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM); if(z != null) maxZoom = z;
			sensor = c.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			// Set only after every characteristic was read without throwing.
			s.initialized = true;
		}catch(Throwable t){ t.printStackTrace(); }
	}

	protected CameraHandle getCameraHandle(){ return handle; }

	protected void startPreview(){
		// thread stays non-null until stop, so a second call while running is ignored.
		if(cameraId == null || thread != null) return;
		// Both flags are set before the thread starts, so its loop does not exit at once and the
		// first frames are not dropped.
		scanning = true; handle.running = true;
		thread = new Thread(handle, "barcode-decoder"); thread.start();
		reader = ImageReader.newInstance(WIDTH, HEIGHT, ImageFormat.YUV_420_888, 2);
		reader.setOnImageAvailableListener(this::onImageAvailable, handler);
		try{
			owner.getCameraManager().openCamera(cameraId, new CameraDevice.StateCallback(){
				// createSession returns early if the surface is not ready yet;
				// onSurfaceTextureAvailable then tries again.
				@Override public void onOpened(CameraDevice d){ device = d; createSession(); }
				@Override public void onDisconnected(CameraDevice d){ d.close(); }
				@Override public void onError(CameraDevice d, int error){ d.close(); }
			}, handler);
		}catch(Throwable t){ t.printStackTrace(); }
	}

	private void createSession(){
		TextureView tv = owner.getSurfaceView();
		// Needs the device and an available surface, and skips the work once a session exists.
		if(device == null || capture != null || tv == null || !tv.isAvailable()) return;
		// The preview buffer must match the size the request targets.
		SurfaceTexture st = tv.getSurfaceTexture(); st.setDefaultBufferSize(WIDTH, HEIGHT);
		preview = new Surface(st);
		try{
			// Both the preview and the reader surfaces are registered here, so every request can
			// target both.
			device.createCaptureSession(Arrays.asList(preview, reader.getSurface()), new CameraCaptureSession.StateCallback(){
				// The first repeating request goes out as soon as the session is configured.
				@Override public void onConfigured(CameraCaptureSession s){ capture = s; updateRequest(); }
				@Override public void onConfigureFailed(CameraCaptureSession s){}
			}, handler);
		}catch(Throwable t){ t.printStackTrace(); }
	}

	/**
	 * Re-issues the repeating request with the current focus, torch and zoom.
	 */
	protected void updateRequest(){
		// Before configuration the setters only store their values; onConfigured applies them.
		if(capture == null) return;
		try{
			CaptureRequest.Builder b = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
			b.addTarget(preview); b.addTarget(reader.getSurface());
			// With autofocus off, the manual distance comes from owner.lensFocus.
			if(handle.autoFocus) b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			else { b.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF); b.set(CaptureRequest.LENS_FOCUS_DISTANCE, owner.lensFocus); }
			b.set(CaptureRequest.FLASH_MODE, handle.torch ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
			if(sensor != null){
				// The crop is the active array divided by zoom and centred: on 4000 × 3000 with
				// zoom 4, w = 1000 and h = 750, x = 1500 and y = 1125, which gives Rect(1500,
				// 1125, 2500, 1875).
				int w = (int)(sensor.width() / zoom), h = (int)(sensor.height() / zoom);
				int x = sensor.left + (sensor.width() - w) / 2, y = sensor.top + (sensor.height() - h) / 2;
				b.set(CaptureRequest.SCALER_CROP_REGION, new Rect(x, y, x + w, y + h));
			}
			// Kept in request before issuing; the tests read focus, flash and crop back from it.
			request = b.build(); capture.setRepeatingRequest(request, null, handler);
		}catch(Throwable t){ t.printStackTrace(); }
	}

	protected void setZoom(float z){ zoom = z; updateRequest(); }

	/**
	 * Maps progress 0..1 onto 1..the camera's maximum digital zoom.
	 */
	protected void applyZoom(float progress){ setZoom(1 + progress * (maxZoom - 1)); }

	/**
	 * The value is stored on the owner, which ScanSessionTest shows carrying lensFocus into a
	 * later session.
	 */
	protected void setLensFocus(float v){ owner.lensFocus = v; updateRequest(); }

	/**
	 * Only gates onFrame; the camera keeps streaming meanwhile.
	 */
	protected void setScanning(boolean b){ scanning = b; }

	protected void stop(){
		// Scanning is turned off first, so frames arriving during teardown are dropped.
		scanning = false;
		if(handle != null) handle.running = false;
		// After the interrupt, join makes stop return only once the decoding loop has ended.
		if(thread != null){ thread.interrupt(); try{ thread.join(); }catch(InterruptedException ignored){} thread = null; }
		if(capture != null){ capture.close(); capture = null; }
		if(device != null){ device.close(); device = null; }
		if(reader != null){ reader.close(); reader = null; }
		if(preview != null){ preview.release(); preview = null; }
	}

	private void onImageAvailable(ImageReader r){
		// acquireLatestImage skips older queued images and returns null when there are none.
		Image img = r.acquireLatestImage(); if(img == null) return;
		try{
			Image.Plane p = img.getPlanes()[0]; ByteBuffer buf = p.getBuffer();
			// The row stride may exceed the width because of padding.
			int w = img.getWidth(), h = img.getHeight(), stride = p.getRowStride();
			if(luminance == null || luminance.length != w * h) luminance = new byte[w * h];
			// Copies row by row to drop the padding: with width 640 and stride 704, row y starts
			// at 704·y in the buffer and at 640·y in luminance.
			for(int y = 0; y < h; y++){ buf.position(y * stride); buf.get(luminance, y * w, w); }
			// luminance is reused, but onFrame copies it into the ring before the next image
			// arrives.
			onFrame(luminance, w, h);
		}finally{ img.close(); }
	}

	/**
	 * Copies one luminance frame into the ring for the decoding thread. Frames are dropped while
	 * scanning is off or the ring is full.
	 */
	void onFrame(byte[] lum, int w, int h){
		if(!scanning) return;
		RingBuffer ring = handle.ring;
		synchronized(ring.lock){
			// On the first frame or a size change the slots are reallocated under the lock; run()
			// reads width under the same lock, so it never sees a size without matching slots.
			if(handle.width != w || handle.height != h){ ring.initSlots(w * h); handle.width = w; handle.height = h; }
			// When the ring is full, peekBack returns null and the frame is dropped.
			FrameSlot slot = ring.peekBack(); if(slot == null) return;
			System.arraycopy(lum, 0, slot.data, 0, w * h);
			// notifyAll wakes a decoding thread waiting on the lock.
			ring.publish(); ring.lock.notifyAll();
		}
	}

	/**
	 * This is the second trigger for createSession, for when the surface becomes available after
	 * the camera has opened.
	 */
	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h){ createSession(); }

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h){}

	/**
	 * Returning true lets the TextureView release the SurfaceTexture itself.
	 */
	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture st){ return true; }

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture st){}
}
