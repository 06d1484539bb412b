/*
 * Keeps one sticker's drawable and its box, meaning position and size in layer pixels. setDrawable
 * sizes and centres the box, onDraw paints the drawable into it with a white frame while active,
 * and onTouchEvent moves the box by the finger's deltas. The getters expose the same box to other
 * code.
 */
package com.norrifen.photovideomaker.video.sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norrifen.photovideomaker.tovideo.utils.PreferenceManager;

/**
 * A sticker on the preview: the view covers the sticker layer and draws its drawable at
 * (imageX, imageY) in the layer's pixels, the place the output frames draw it too. One finger drags
 * it; a touch outside the image passes on to the views below.
 */
public class SingleFingerView extends View {

	Drawable drawable;
	float imageX, imageY;
	int imageWidth, imageHeight;
	boolean active;
	String viewTag;
	float lastX, lastY;
	final Paint borderPaint = new Paint();

	public SingleFingerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(3);
		borderPaint.setColor(Color.WHITE);
	}

	/**
	 * Shows the drawable at most a third of the preview wide or high, centred in the square preview.
	 */
	public void setDrawable(Drawable d) {
		drawable = d;
		// Bitmap drawables are measured by their bitmap's pixel size rather than the intrinsic
		// size, which density scaling can alter.
		int w = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : d.getIntrinsicWidth();
		int h = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getHeight() : d.getIntrinsicHeight();
		int side = PreferenceManager.getPreviewSize();
		// Shrinks so the longer side is at most a third of the preview side and never enlarges;
		// e.g. with a 720 preview, a 480x360 bitmap gets scale 0.5, becomes 240x180 and is centred
		// at (240, 270). A zero size gives an infinite ratio, so scale stays 1 and the Math.max(1,
		// …) below keeps each side at least one pixel.
		float scale = Math.min(1f, side / 3f / Math.max(w, h));
		imageWidth = Math.max(1, Math.round(w * scale));
		imageHeight = Math.max(1, Math.round(h * scale));
		imageX = (side - imageWidth) / 2f;
		imageY = (side - imageHeight) / 2f;
		invalidate();
	}

	public Drawable getBitmapDrawable() {
		return drawable;
	}

	public float getImageX() {
		return imageX;
	}

	public float getImageY() {
		return imageY;
	}

	public int getImageWidth() {
		return imageWidth;
	}

	public int getImageHeight() {
		return imageHeight;
	}

	public void setViewTag(String tag) {
		viewTag = tag;
	}

	/** An active sticker shows a frame around it. */
	public void activate() {
		active = true;
		invalidate();
	}

	public void deactivate() {
		active = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (drawable == null)
			return;
		// Bounds are set on every draw because dragging changes the position; the image edges are
		// truncated to ints here while the frame rectangle keeps the floats.
		drawable.setBounds((int) imageX, (int) imageY, (int) imageX + imageWidth, (int) imageY + imageHeight);
		drawable.draw(canvas);
		if (active)
			canvas.drawRect(new RectF(imageX, imageY, imageX + imageWidth, imageY + imageHeight), borderPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false for a touch outside the box, or when there is no drawable, lets the
			// event reach the views beneath, so stacked stickers each claim only their own area.
			if (drawable == null || !new RectF(imageX, imageY, imageX + imageWidth, imageY + imageHeight).contains(event.getX(), event.getY()))
				return false;
			activate();
			lastX = event.getX();
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Moves by the change since the last event rather than to the finger's point, so the
			// image keeps its offset under the finger.
			imageX += event.getX() - lastX;
			imageY += event.getY() - lastY;
			lastX = event.getX();
			lastY = event.getY();
			invalidate();
			return true;
		// Up and cancel also return true and leave the sticker active.
		default:
			return true;
		}
	}
}
