/*
 * Draws a bar of up to three labelled buttons (close, center and right) inside the rectangle given
 * to setBounds, and handles touches on it. Labelled buttons share the bar's width equally. hitTest
 * walks the buttons left to right, summing their widths, to turn an x position into an action
 * code. handleTouch records the button under ACTION_DOWN and reports a click to the listener only
 * when ACTION_UP lands on that same button. Each press change also calls onStateChanged so the
 * host can redraw. start installs the close button.
 */
package com.belsarix.barcodescansdk;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.view.MotionEvent;

public class SoftKeyBar {

	public interface ButtonListener{
		void onButtonClicked(int actionCode);
		void onStateChanged();
	}

	static class Button{
		public int actionCode=-1;
		public String label = null;
		public int width=0;
		public boolean highlighted = false;
	}

	private String closeText = "Close";
	protected int touchDownX=0;
	protected int touchDownY=0;
	protected boolean pressed = false;
	private Rect bounds = new Rect();
	private Rect cellRect = new Rect();
	private Rect textBounds = new Rect();
	private TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private float textSize = 10;
	private int bgColor = 0xBBFFFFFF;
	private int textColor = Color.WHITE;
	private ButtonListener listener = null;
	private int pressedIndex = -1;
	private Button[] buttons = new Button[3];

	private void layoutButtons(){
		try{
			int n = buttons.length;
			int active = 0;
			for(int i = 0; i < n; i++){
				Button b = buttons[i];
				if(b != null && b.label != null) active++;
			}
			// A lone button still takes only half the bar. For example, a 600-pixel bar with one
			// label gives 300, and three labels give 200 each.
			int divisor = active < 2 ? 2 : active;
			int cellW = bounds.width() / divisor;
			for(int i = 0; i < n; i++){
				Button b = buttons[i];
				if(b == null) continue;
				// Unlabelled buttons get zero width so that hitTest and draw step past them.
				if(b.label != null) b.width = cellW; else b.width = 0;
			}
		}catch(Throwable ignored){}
	}

	private void fillButtons(){
		setCloseButton(closeText);
	}

	public int getHeight(){
		if(null == bounds) return 0;
		return bounds.height();
	}

	/**
	 * Edges count as inside, yet x beyond the summed cell widths returns -1. For example, 601
	 * pixels with three 200-pixel cells leaves the last pixel unmapped.
	 */
	protected int hitTest(int x, int y){
		if(x < bounds.left) return -1;
		if(x > bounds.right) return -1;
		if(y < bounds.top) return -1;
		if(y > bounds.bottom) return -1;
		int acc = bounds.left, n = buttons.length;
		for(int i = 0; i < n; i++){ Button b = buttons[i]; if(b == null || b.label == null) continue; acc += b.width; if(x < acc) return b.actionCode; }
		return -1;
	}

	public void start(Context ctx){ try { fillButtons(); } catch(Throwable t){ t.printStackTrace(); } }

	public void draw(Canvas canvas){
		int x = bounds.left, y = bounds.top, h = bounds.height();
		int n = buttons.length;
		// Integer division gives a stroke of 0, a hairline, for bars under 50 pixels tall.
		float sep = h / 50;
		paint.setColor(0x33000000);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawRect(bounds, paint);
		paint.setColor(bgColor);
		float old = paint.getStrokeWidth();
		paint.setStrokeWidth(sep);
		canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.top, paint);
		paint.setStrokeWidth(old);
		float xf = x;
		// lastB is the right-hand button. A separator always follows the first cell, and follows
		// the middle cell only when the right button has a label.
		int idx = n - 1;
		Button lastB = buttons[idx];
		for(int i = 0; i < n; i++){
			Button b = buttons[i];
			if(b == null) continue;
			cellRect.left = x; cellRect.right = x + b.width; cellRect.top = bounds.top; cellRect.bottom = bounds.bottom;
			// Cells are matched by action code, so buttons that share a code highlight together.
			boolean hl = b.actionCode == pressedIndex;
			if(hl){ paint.setColor(0xFF222222); canvas.drawRect(cellRect, paint); }
			if(i < idx && (i == 0 || lastB != null && lastB.label != null)){
				paint.setColor(bgColor); paint.setStrokeWidth(sep);
				xf += b.width; canvas.drawLine(xf, bounds.top, xf, bounds.bottom, paint); paint.setStrokeWidth(old);
			}
			if(b.label != null){
				paint.setColor(b.highlighted ? textColor : bgColor);
				paint.getTextBounds(b.label, 0, b.label.length(), textBounds);
				// Centres the text in its cell. For example, h 60 with text height 20 puts the
				// baseline at y+40.
				int sx = (b.width - textBounds.width()) / 2; int sy = y + h - (h - textBounds.height()) / 2;
				canvas.drawText(b.label, x + sx, sy, paint);
			}
			x += b.width;
		}
	}

	/**
	 * Text size is a third of the bar height in whole pixels, for example 90 gives 30.
	 */
	public void setBounds(Rect r){ bounds.set(r); int h = bounds.height(); layoutButtons(); textSize = h / 3; paint.setTextSize(textSize); }

	public void setListener(ButtonListener l) { listener = l; }

	public void setCloseButton(String text){
		String label = text == null ? "Close" : text;
		Button b = new Button();
		b.label = label;
		b.width = 10;
		b.actionCode = 203;
		buttons[0] = b;
		layoutButtons();
	}

	/**
	 * Replaces whatever button held this slot. The width of 10 is overwritten by layoutButtons.
	 */
	public void setCenterButton(String text, int id) {
		Button b = new Button();
		b.label = text;
		b.width = 10;
		b.actionCode = id;
		buttons[1] = b;
		layoutButtons();
	}

	public boolean handleTouch(MotionEvent event){
		try{
			int act = event.getActionMasked(); int rx = (int) event.getX(); int ry = (int) event.getY();
			switch(act){
				case MotionEvent.ACTION_DOWN:
					pressed = false; pressedIndex = -1;
					// A press outside the bar leaves pressed false, so the later MOVE, UP and
					// CANCEL events return false and are not consumed.
					if(bounds.contains(rx, ry)){ pressed = true; touchDownX = rx; touchDownY = ry; pressedIndex = hitTest(rx, ry); if(listener != null) listener.onStateChanged(); }
					break;
				case MotionEvent.ACTION_MOVE:
					if(!pressed) return false;
					break;
				case MotionEvent.ACTION_UP:
					if(!pressed) return false;
					// A click fires only when the release is inside the bar on the same button
					// that was pressed; sliding onto another button cancels it.
					if(pressedIndex >= 0 && bounds.contains(rx, ry)){
						int tapped = hitTest(rx, ry);
						if(pressedIndex == tapped){ if(listener != null) listener.onButtonClicked(pressedIndex); }
					}
					pressedIndex = -1; if(listener != null) listener.onStateChanged();
					return true;
				case MotionEvent.ACTION_CANCEL:
					if(!pressed) return false;
					pressed = false; pressedIndex = -1; if(listener != null) listener.onStateChanged();
					return true;
				default:
					break;
			}
			// Stays true while a press that started inside the bar is in progress.
			return pressed;
		}catch(Throwable ignored){ return true; }
	}

	public void setRightButton(String text, int id) {
		Button b = new Button();
		b.label = text;
		b.width = 10;
		b.actionCode = id;
		buttons[2] = b;
		layoutButtons();
	}
}
