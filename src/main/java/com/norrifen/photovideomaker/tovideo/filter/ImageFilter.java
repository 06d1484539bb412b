/*
 * Makes filtered copies of one bitmap. Each filter is a 4x5 colour matrix that Android's
 * ColorMatrix applies to every pixel, and apply draws the source once through the chosen matrix
 * into a new bitmap of the same size.
 */
package com.norrifen.photovideomaker.tovideo.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

/**
 * Colour filters for the frames and the theme overlay, each a colour matrix; index i of NAMES is
 * the filter that apply(i, ...) draws.
 */
public class ImageFilter {

	public static final String[] NAMES = { "Grayscale", "Sepia", "Invert", "Warm", "Cool", "Bright" };

	/**
	 * Each row of five gives one output channel (R, G, B, then A) as weights of the input channels
	 * plus an offset on the 0 to 255 scale, clamped to that range: under Bright a red of 200
	 * becomes 1.3 × 200 + 20 = 280, which is kept at 255.
	 */
	private static final float[][] MATRICES = {
			{ 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0.299f, 0.587f, 0.114f, 0, 0, 0, 0, 0, 1, 0 },
			{ 0.393f, 0.769f, 0.189f, 0, 0, 0.349f, 0.686f, 0.168f, 0, 0, 0.272f, 0.534f, 0.131f, 0, 0, 0, 0, 0, 1, 0 },
			{ -1, 0, 0, 0, 255, 0, -1, 0, 0, 255, 0, 0, -1, 0, 255, 0, 0, 0, 1, 0 },
			{ 1.2f, 0, 0, 0, 10, 0, 1.05f, 0, 0, 0, 0, 0, 0.8f, 0, 0, 0, 0, 0, 1, 0 },
			{ 0.8f, 0, 0, 0, 0, 0, 1.05f, 0, 0, 0, 0, 0, 1.2f, 0, 10, 0, 0, 0, 1, 0 },
			{ 1.3f, 0, 0, 0, 20, 0, 1.3f, 0, 0, 20, 0, 0, 1.3f, 0, 20, 0, 0, 0, 1, 0 } };

	Context context;
	Bitmap source;

	public ImageFilter(Context context, Bitmap source) {
		this.context = context;
		this.source = source;
	}

	/**
	 * Returns a new bitmap of the source drawn through filter index; an index outside NAMES gives
	 * a plain copy, a null source gives null. With recycleSource the source is recycled.
	 */
	public Bitmap apply(int index, boolean recycleSource) {
		if (source == null)
			return null;
		// ARGB_8888 keeps the alpha channel, which every matrix passes through unchanged.
		Bitmap out = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
		if (index >= 0 && index < MATRICES.length)
			paint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(MATRICES[index])));
		new Canvas(out).drawBitmap(source, 0, 0, paint);
		if (recycleSource)
			source.recycle();
		return out;
	}
}
