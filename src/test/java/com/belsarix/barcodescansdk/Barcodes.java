package com.belsarix.barcodescansdk;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** Writes test barcodes as PNG files. */
final class Barcodes {
	/** An EAN-13 image of the 12 digits and their check digit. */
	static File ean13(String digits) throws Exception {
		BitMatrix m = new EAN13Writer().encode(digits, BarcodeFormat.EAN_13, 400, 200);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for(int y = 0; y < m.getHeight(); y++) for(int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0 : 0xFFFFFF);
		File f = File.createTempFile("ean13-", ".png"); f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f;
	}
}
