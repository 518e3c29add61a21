/*
 * Overlay drawn over the preview. onDraw draws the last message's title and text in two lines
 * above the SoftKeyBar, then the bar itself. Touches go to the bar, which calls onButtonClicked
 * with the key's action code: close dismisses the session, and the centre and right keys call the
 * listener's toggleMode and toggleTorch. CameraHandle posts decoded results to onDecoded on the
 * main thread, which tells the listener and shows the format as title and the text beneath it.
 * setSDKListener must come before attach and setHasTorch, or those keys get no labels.
 */
package com.belsarix.barcodescansdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Overlay drawn over the camera preview: the last message as two lines above a SoftKeyBar along
 * the bottom edge, whose keys it forwards to the session and the listener.
 */
public class CustomTextureView extends View implements SoftKeyBar.ButtonListener {
	/**
	 * 203 is also the code SoftKeyBarTest finds on the close key of a fresh bar.
	 */
	private static final int CENTER_KEY = 201, RIGHT_KEY = 202, CLOSE_KEY = 203;

	private SoftKeyBar bar = new SoftKeyBar();
	private ScanListener listener = null;
	private ScanSession session = null;
	private String messageTitle = null, messageText = null;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CustomTextureView(Context ctx, AttributeSet attrs){ super(ctx, attrs); bar.setListener(this); paint.setColor(Color.WHITE); paint.setShadowLayer(2, 1, 1, Color.BLACK); }

	public void setSDKListener(ScanListener l){ listener = l; }

	public void attach(Activity act, ScanSession s){
		session = s; bar.start(act);
		// The centre key is added only when a listener is already set.
		if(listener != null) bar.setCenterButton(listener.getToggleLabel(), CENTER_KEY);
	}

	/**
	 * The right key needs both a torch and a listener.
	 */
	public void setHasTorch(boolean hasTorch){ if(hasTorch && listener != null) bar.setRightButton(listener.getTargetLabel(), RIGHT_KEY); invalidate(); }

	/**
	 * The handle reports its results to this view from now on.
	 */
	public void setAnalyzer(CameraHandle h){ if(h != null) h.view = this; }

	public void showMessage(String title, String text){ messageTitle = title; messageText = text; invalidate(); }

	void onDecoded(String text, String format){
		if(listener != null) listener.onBarcodeDecoded(text, format);
		showMessage(format, text);
	}

	/**
	 * The bar takes the bottom eighth of the shorter side: at 1080 × 1920 it spans y 1785 to 1920.
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){ bar.setBounds(new Rect(0, h - Math.min(w, h) / 8, w, h)); }

	@Override
	protected void onDraw(Canvas canvas){
		// Text height is a thirtieth of the view height: 64 px at 1920.
		int line = getHeight() / 30; paint.setTextSize(line);
		// The text baseline sits one line above the bar, and the title 1.5 lines above that: with
		// a bar 135 high and lines of 64, y = 1721 and the title is at 1625.
		int y = getHeight() - bar.getHeight() - line;
		if(messageTitle != null) canvas.drawText(messageTitle, line, y - line * 3 / 2, paint);
		if(messageText != null) canvas.drawText(messageText, line, y, paint);
		bar.draw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event){ return bar.handleTouch(event); }

	@Override
	public void onButtonClicked(int actionCode){
		// Close works without a listener; the other keys do nothing without one.
		if(actionCode == CLOSE_KEY){ if(session != null) session.dismissView(); }
		else if(listener == null) return;
		else if(actionCode == CENTER_KEY) listener.toggleMode();
		else if(actionCode == RIGHT_KEY) listener.toggleTorch();
	}

	@Override
	public void onStateChanged(){ invalidate(); }
}
