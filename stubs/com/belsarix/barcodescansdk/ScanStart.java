package com.belsarix.barcodescansdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Start command: opens the scan screen under Robolectric with the camera stand-in, grants the
 * camera permission, feeds each image and prints what the listener got and the overlay shows:
 *   mvn -q test -Dtest=ScanStart -Dimage=first.png,second.png
 * A screenshot of the window after each image goes to target/scan-N.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanStart {
	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		CameraStandIn.install(app);
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
		ScanActivity activity = Robolectric.buildActivity(ScanActivity.class).setup().get();
		CustomTextureView overlay = activity.getCameraView();
		overlay.setSDKListener(new ScanListener(){
			public void onBarcodeDecoded(String code, String type){ System.out.println("listener: " + type + " " + code); activity.onBarcodeDecoded(code, type); }
			public String getToggleLabel(){ return activity.getToggleLabel(); }
			public void toggleTorch(){ activity.toggleTorch(); }
			public String getTargetLabel(){ return activity.getTargetLabel(); }
			public void toggleMode(){ activity.toggleMode(); }
		});
		CameraStandIn.showPreview(activity);
		String[] images = System.getProperty("image", "").split(",");
		for(int i = 0; i < images.length; i++){
			if(images[i].isEmpty()) continue;
			CameraStandIn.feed(activity, new File(images[i]));
			System.out.println(images[i] + " -> overlay: " + Overlay.texts(activity));
			View window = activity.getWindow().getDecorView();
			Bitmap layer = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			window.draw(new Canvas(layer));
			// the preview is left clear here: shown black, as before a camera's first frame
			Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
			shot.eraseColor(android.graphics.Color.BLACK);
			new Canvas(shot).drawBitmap(layer, 0, 0, null);
			File out = new File("target/scan-" + (i + 1) + ".png");
			try(FileOutputStream os = new FileOutputStream(out)){ shot.compress(Bitmap.CompressFormat.PNG, 100, os); }
			System.out.println("screenshot: " + out);
		}
	}
}
