package com.belsarix.barcodescansdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CaptureRequest;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
	static ActivityController<ScanActivity> open(boolean granted){
		CameraStandIn.install(RuntimeEnvironment.getApplication());
		// Granted before setup, so the activity starts with the permission already held.
		if(granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		return Robolectric.buildActivity(ScanActivity.class).setup();
	}

	/**
	 * The cast relies on the activity having registered its CameraSession as the surface listener.
	 */
	static CameraSession camera(ScanActivity a){ return (CameraSession)a.getTextureView().getSurfaceTextureListener(); }

	@Test
	public void opensWithOverlayAndSoftKeys(){
		ScanActivity a = open(false).get();
		assertNotNull(a.getTextureView());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		// Only the three soft key labels, left to right; there are no message lines before a
		// result.
		assertEquals("[Close, Prototipe On/Off, Target]", Overlay.texts(a).toString());
	}

	@Test
	public void deniedPermissionShowsToast(){
		ScanActivity a = open(false).get();
		// Request code 100 with the camera permission denied.
		a.onRequestPermissionsResult(100, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
		assertEquals("No permission to use the camera!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void grantedPermissionAttachesAnalyzerAndOpensCamera(){
		ScanActivity a = open(true).get();
		CameraSession cam = camera(a);
		// The handle reports to the activity's overlay view.
		assertSame(a.getCameraView(), cam.getCameraHandle().view);
		CameraStandIn.showPreview(a);
		// Autofocus is continuous in the first request issued once the preview appears.
		assertEquals(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, (int)cam.request.get(CaptureRequest.CONTROL_AF_MODE));
	}

	@Test
	public void closeKeyFinishesAndStoresPreferences(){
		ScanActivity a = open(true).get();
		camera(a).owner.setLensScale(0.5f);
		// Key 0 is the close key.
		Overlay.tap(a, 0);
		assertTrue(a.isFinishing());
		// The value is read from the activity's private preferences under belsarix_lens_f; 0 is
		// the default when it is absent.
		assertEquals(0.5f, a.getPreferences(Context.MODE_PRIVATE).getFloat("belsarix_lens_f", 0), 0);
	}

	@Test
	public void pauseSavesPreferencesAndClosesCamera(){
		ActivityController<ScanActivity> c = open(true);
		camera(c.get()).owner.setLensScale(0.25f);
		c.pause();
		assertEquals(0.25f, c.get().getPreferences(Context.MODE_PRIVATE).getFloat("belsarix_lens_f", 0), 0);
		// Pausing stops the CameraSession, which clears the handle's running flag.
		assertEquals(false, camera(c.get()).getCameraHandle().running);
	}

	@Test
	public void onlyEanDecodesInPrototypeModeReachTheDecoder(){
		ScanActivity a = open(true).get();
		CameraHandle handle = camera(a).getCameraHandle();
		// Outside prototype mode, an EAN_13 result leaves the set untouched.
		a.onBarcodeDecoded("450000000001", "EAN_13");
		a.toggleMode();
		// After toggleMode, a QR_CODE result, a null text or a null format still change nothing.
		a.onBarcodeDecoded("450000000001", "QR_CODE");
		a.onBarcodeDecoded(null, "EAN_13");
		a.onBarcodeDecoded("450000000001", null);
		assertTrue(handle.disabledFormats.isEmpty());
		a.onBarcodeDecoded("450000000001", "EAN_13");
		// Only a complete EAN_13 result in prototype mode adds the entry Fail.
		assertEquals("[Fail]", handle.disabledFormats.toString());
	}
}
