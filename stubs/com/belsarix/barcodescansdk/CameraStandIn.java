/*
 * Registers one back camera with Robolectric's CameraManager shadow in place of a device, and
 * supplies frames as luminance bytes computed from PNG files rather than from a sensor, waiting on
 * the ring buffer and idling the main looper itself.
 */
package com.belsarix.barcodescansdk;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.TextureView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import org.robolectric.shadows.ShadowCameraCharacteristics;

/**
 * Stand-in for the camera device, for tests and the start command under Robolectric: one back
 * camera with a flash unit, a preview texture made available as the display would, and frames
 * read from PNG files handed to CameraSession as its ImageReader callback does.
 */
public final class CameraStandIn {
	public static final int SENSOR_WIDTH = 4000, SENSOR_HEIGHT = 3000;

	/** Registers the camera; call before the scan screen is created. */
	public static void install(Context ctx){
		CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
		ShadowCameraCharacteristics sc = shadowOf(c);
		sc.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
		sc.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
		sc.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
		sc.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, SENSOR_WIDTH, SENSOR_HEIGHT));
		shadowOf((CameraManager)ctx.getSystemService(Context.CAMERA_SERVICE)).addCamera("0", c);
	}

	/** Makes the preview texture of the scan screen available to its listener. */
	public static void showPreview(ScanActivity activity){
		TextureView tv = activity.getTextureView();
		SurfaceTexture st = new SurfaceTexture(0);
		tv.setSurfaceTexture(st);
		tv.getSurfaceTextureListener().onSurfaceTextureAvailable(st, tv.getWidth(), tv.getHeight());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Hands the image, as luminance, to the camera session of the scan screen as one frame, waits
	 * (10 s at most) until the decoding thread is done with it and runs the main looper.
	 */
	public static void feed(ScanActivity activity, File png) throws IOException, InterruptedException {
		BufferedImage img = ImageIO.read(png);
		if(img == null) throw new IOException("not an image: " + png);
		int w = img.getWidth(), h = img.getHeight();
		byte[] lum = new byte[w * h];
		for(int y = 0; y < h; y++) for(int x = 0; x < w; x++){
			int rgb = img.getRGB(x, y);
			lum[y * w + x] = (byte)((((rgb >> 16) & 0xFF) * 299 + ((rgb >> 8) & 0xFF) * 587 + (rgb & 0xFF) * 114) / 1000);
		}
		CameraSession camera = (CameraSession)activity.getTextureView().getSurfaceTextureListener();
		camera.onFrame(lum, w, h);
		RingBuffer ring = camera.getCameraHandle().ring;
		for(long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5))
			synchronized(ring.lock){ if(ring.slots[0] == null || ring.peekFront() == null) break; }
		shadowOf(Looper.getMainLooper()).idle();
	}
}
