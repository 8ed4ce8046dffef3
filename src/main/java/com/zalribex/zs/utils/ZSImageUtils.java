package com.zalribex.zs.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.ByteArrayOutputStream;

public class ZSImageUtils {

	private static final int JPEG_QUALITY = 90;

	/**
	 * Dibuja la vista en un bitmap de su tamaño. Una vista sin medir no tiene imagen: null.
	 */
	public static Bitmap loadBitmap(View v) {
		if (v.getWidth() <= 0 || v.getHeight() <= 0) return null;
		Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Bytes del bitmap en JPEG, el formato de los ficheros que guarda ZSFileUtils.
	 */
	public static byte[] getBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		return out.toByteArray();
	}
}
