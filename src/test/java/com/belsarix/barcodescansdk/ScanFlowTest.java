package com.belsarix.barcodescansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Rect;
import android.hardware.camera2.CaptureRequest;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class ScanFlowTest {
	private ScanActivity activity;
	private CameraSession camera;

	@Before
	public void openWithPreview(){
		activity = ScanActivityTest.open(true).get();
		camera = ScanActivityTest.camera(activity);
		CameraStandIn.showPreview(activity);
	}

	private int beeps(){ return ShadowToneGenerator.getPlayedTones().size(); }

	@Test
	public void ean13IsReportedOnOverlayWithBeep() throws Exception {
		CameraStandIn.feed(activity, Barcodes.ean13("400638133393"));
		// The decoded text ends in check digit 1; the overlay draws the format title first, then
		// the text, then the key labels.
		assertEquals("[EAN_13, 4006381333931, Close, Prototipe On/Off, Target]", Overlay.texts(activity).toString());
		assertEquals(1, beeps());
	}

	@Test
	public void modeKeyLetsEanPrefixesReachTheDecoder() throws Exception {
		// Key 1 is the centre key, which toggles the mode.
		Overlay.tap(activity, 1);
		CameraHandle handle = camera.getCameraHandle();
		handle.setFormatEnabled(false, "Valid");
		CameraStandIn.feed(activity, Barcodes.ean13("400000000001"));
		// Feeding a code in that mode removes Valid from the disabled set.
		assertFalse(handle.disabledFormats.contains("Valid"));
	}

	@Test
	public void targetKeyTogglesTorch(){
		// Key 2 is the right key; each tap flips the torch and reissues the request.
		Overlay.tap(activity, 2);
		assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int)camera.request.get(CaptureRequest.FLASH_MODE));
		Overlay.tap(activity, 2);
		assertEquals(CaptureRequest.FLASH_MODE_OFF, (int)camera.request.get(CaptureRequest.FLASH_MODE));
	}

	@Test
	public void eleventhResultOfADayIsNotReported() throws Exception {
		File code = Barcodes.ean13("400638133393");
		for(int i = 0; i < 11; i++) CameraStandIn.feed(activity, code);
		// Ten results are reported, and the eleventh is refused by the same daily limit that
		// ScanSessionTest checks.
		assertEquals(10, beeps());
	}

	@Test
	public void disabledFormatIsNotReported() throws Exception {
		camera.getCameraHandle().setFormatEnabled(false, "EAN_13");
		CameraStandIn.feed(activity, Barcodes.ean13("400638133393"));
		// decode returns before posting, so there is neither a message nor a beep.
		assertEquals("[Close, Prototipe On/Off, Target]", Overlay.texts(activity).toString());
		assertEquals(0, beeps());
	}

	@Test
	public void forwardResultShowsItsStrings(){
		activity.forwardResult("QR_CODE", "hello");
		assertEquals("[QR_CODE, hello, Close, Prototipe On/Off, Target]", Overlay.texts(activity).toString());
	}

	@Test
	public void cameraControlsReachTheRequest() throws Exception {
		ScanSession session = camera.owner;
		session.setZoom(0.5f);
		// setZoom(0.5f) leaves the crop at the whole 4000 × 3000 array.
		assertEquals(new Rect(0, 0, 4000, 3000), camera.request.get(CaptureRequest.SCALER_CROP_REGION));
		session.applyZoom(1);
		assertEquals(new Rect(1500, 1125, 2500, 1875), camera.request.get(CaptureRequest.SCALER_CROP_REGION));
		session.setAutoFocus(false);
		session.setLensScale(2);
		// With autofocus off, the lens scale becomes the manual focus distance.
		assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int)camera.request.get(CaptureRequest.CONTROL_AF_MODE));
		assertEquals(2f, camera.request.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0);
		// While paused, onFrame drops frames, so there is no beep; after resuming, the next frame
		// beeps once.
		session.pauseScan();
		CameraStandIn.feed(activity, Barcodes.ean13("400638133393"));
		assertEquals(0, beeps());
		session.resumeScan();
		CameraStandIn.feed(activity, Barcodes.ean13("400638133393"));
		assertEquals(1, beeps());
	}
}
