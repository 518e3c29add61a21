/*
 * A Dialog that exposes a CustomTextureView and a TextureView for the scanner preview; ScanSession
 * consults it whenever its dialog field is set.
 */
package com.belsarix.barcodescansdk;

import android.app.Dialog;
import android.view.TextureView;

public class PreviewDialog extends Dialog {
	public CustomTextureView getPreviewView(){ throw null; }

	public TextureView getTextureView(){ throw null; }

	@Override
	public void dismiss(){ throw null; }

	protected PreviewDialog(){ super(null); }
}
