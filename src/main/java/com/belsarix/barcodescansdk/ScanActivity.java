/*
 * An Android activity that shows a camera layout, starts a ScanSession in onCreate, hands the
 * session's camera controller to the texture view as its surface listener, and registers itself as
 * the listener of a CustomTextureView. onResume keeps the screen on and asks for camera
 * permission; once it is granted, configureAnalyzer gives the session's decoder to the camera
 * view. onPause lets the screen turn off and stops the session. onBarcodeDecoded acts only while
 * toggleMode has switched prototype mode on.
 */
package com.belsarix.barcodescansdk;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class ScanActivity extends AppCompatActivity implements ScanListener
{
    private ScanSession controller = new ScanSession();
    private ResultTracker tracker = new ResultTracker();
    /**
     * Written by processResult and read by configureAnalyzer to decide whether decoding is
     * started.
     */
    private boolean resultFound = false;

    /**
     * Read once in onCreate, so assigning it after onCreate does not change the layout.
     */
    public int layoutRes = R.layout.activity_camera;

    private void configureAnalyzer()
    {
        // startDecoding runs only when the session is already initialized or a result was
        // recorded, but the analyzer is set in every case.
        if( controller.initialized || resultFound )
            controller.startDecoding();
        getCameraView().setAnalyzer(controller.getDecoder());
    }

    private void keepScreenOn()
    {
        // Any failure is swallowed, so a window problem never stops the activity.
        try { getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); } catch(Throwable t) {}
    }

    private void allowScreenOff()
    {
        try { getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); } catch(Throwable t) {}
    }

    public void startScanning() { setScanning(true); }

    /**
     * Off by default, which makes onBarcodeDecoded return at once until toggleMode flips it.
     */
    private boolean prototypeMode = false;

    @Override
    public void onBarcodeDecoded(String code, String type)
    {
        if( !prototypeMode || code==null || type==null ) return;
        if( !type.startsWith("EAN") ) return;
        // in prototype mode only EAN prefixes 400-449 count as valid
        int prefix = Integer.parseInt(code.substring(0,3));
        boolean valid = prefix>=400 && prefix<450;
        controller.setFormatEnabled(valid, valid ? "Valid" : "Fail");
    }

    /**
     * Scanning on or off is passed to the session only as its auto-focus flag.
     */
    public void setScanning(boolean b) { controller.setAutoFocus(b); }

    public void showToast(String text)
    {
        try { Toast.makeText(this,text,Toast.LENGTH_LONG).show(); } catch(Throwable t) {}
    }

    public boolean processResult(String type, String data)
    {
        tracker.submit(type,data);
        // Overwritten with the tracker's current answer on each call, so a later submission can
        // set it back to false.
        resultFound = tracker.isResultFound();
        // The session's frame size is refreshed from the tracker after each submission.
        controller.setFrameSize( tracker.getFrameWidth(), tracker.getFrameHeight() );
        return resultFound;
    }

    public void forwardResult(String type, String data)
    {
        try
        {
            if( controller==null ) return;
            controller.showOverlayMessage(type, data);
        } catch(Throwable t) {}
    }

    @Override
    public String getToggleLabel() { return "Prototipe On/Off"; }

    @Override
    public void toggleTorch() { CameraHandle d = controller.getDecoder(); if( d!=null ) controller.setTorchOn(!d.torch); }

    @Override
    public String getTargetLabel() { return "Target"; }

    @Override
    public void toggleMode()
    {
        prototypeMode = !prototypeMode;
    }

    @Override
    public void onCreate(Bundle savedState)
    {
        super.onCreate(savedState);
        // Must come before the findViewById lookups below, which would otherwise return null.
        setContentView(layoutRes);

        keepScreenOn();

        controller.attachActivity(this);
        controller.start();
        startScanning();

        // Surface texture events from the texture view go straight to the session's camera
        // controller.
        getTextureView().setSurfaceTextureListener(controller.getCameraController());

        CustomTextureView cv = this.getCameraView();
        cv.setSDKListener(this);
        cv.attach(this,controller);
        // Torch availability is taken from isReady once, at creation time.
        cv.setHasTorch(controller.isReady());

        // Submits a fixed type and data pair at startup, so the tracker state and frame size are
        // set before any scan.
        processResult("Examplecam","Sampletown, Exampleland");

        try { setVolumeControlStream(AudioManager.STREAM_MUSIC); } catch(Throwable t) {}
    }

    @Override
    public void onDestroy()
    {
        try
        {
            // The listener is cleared before super.onDestroy; a throw from either call is
            // swallowed.
            getCameraView().setSDKListener(null);
            super.onDestroy();
        } catch(Throwable t) {}
    }

    @Override
    public void onPause()
    {
        try {
            allowScreenOff();
            controller.stop();
        } catch(Throwable t) {}
        // Outside the try, so the superclass pause always runs even if stopping the session fails.
        super.onPause();
    }

    protected void requestCameraPermission()
    {
        // 100 must match the check in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
        else configureAnalyzer();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only request code 100, as sent by requestCameraPermission, is handled; all others are
        // ignored.
        if (requestCode != 100) return;
        // An empty grantResults array counts as a denial and shows the toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) configureAnalyzer();
        else showToast("No permission to use the camera!");
    }

    /**
     * Looks the view up on every call and returns null if the current layout has no such id.
     */
    protected CustomTextureView getCameraView() { return findViewById(R.id.custom); }

    protected TextureView getTextureView() { return findViewById(R.id.texture); }

    @Override
    public void onResume()
    {
        super.onResume();
        try
        {
            keepScreenOn();
            // Runs on every resume, so the analyzer is configured again after each pause once
            // permission is held.
            requestCameraPermission();
        } catch(Throwable t) {}
    }
}
