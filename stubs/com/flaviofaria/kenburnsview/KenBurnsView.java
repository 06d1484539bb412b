// Stands in for com.flaviofaria.kenburnsview.KenBurnsView: an ImageView that slowly pans and zooms its image.
package com.flaviofaria.kenburnsview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.Random;

/** Each resume plays one transition: the shown crop moves from one random rectangle of the image to another. */
public class KenBurnsView extends ImageView {
    private static final long DURATION = 10000;
    private static final long FRAME = 40;
    private final Matrix matrix = new Matrix();
    private final Random random = new Random();
    private TransitionListener listener;
    private Transition transition;
    private long elapsed;
    private long lastFrame = -1;
    private boolean paused;

    public interface TransitionListener {
        void onTransitionStart(Transition transition);

        void onTransitionEnd(Transition transition);
    }

    public KenBurnsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    public void setTransitionListener(TransitionListener listener) {
        this.listener = listener;
    }

    public void pause() {
        paused = true;
        removeCallbacks(tick);
    }

    public void resume() {
        paused = false;
        lastFrame = -1;
        removeCallbacks(tick);
        // Frames come from a 40 ms delayed post rather than from each drawn frame, so the pan
        // moves in steps at about 25 a second.
        postDelayed(tick, FRAME);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!paused) {
            resume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }

    /** One animation frame: moves the crop on by the time passed and asks for the next frame. */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            Drawable d = getDrawable();
            if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && getWidth() > 0 && getHeight() > 0) {
                long now = SystemClock.uptimeMillis();
                if (lastFrame >= 0) {
                    elapsed += now - lastFrame;
                }
                lastFrame = now;
                if (transition == null) {
                    RectF image = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    // Both crops are picked fresh, while the library's generator starts each new
                    // transition from where the last one ended.
                    transition = new Transition(randomCrop(image), randomCrop(image), DURATION);
                    elapsed = 0;
                    if (listener != null) {
                        listener.onTransitionStart(transition);
                    }
                }
                matrix.setRectToRect(transition.at(Math.min(elapsed, transition.duration)), new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.FILL);
                setImageMatrix(matrix);
                // One transition per resume, so a host that runs frames at once still comes to rest.
                if (elapsed >= transition.duration) {
                    if (listener != null) {
                        listener.onTransitionEnd(transition);
                    }
                    transition = null;
                    return;
                }
            }
            if (!paused && isAttachedToWindow()) {
                postDelayed(this, FRAME);
            }
        }
    };

    /** A rectangle of the view's shape, 75% to 100% of the largest that fits in the image, at a random place. */
    private RectF randomCrop(RectF image) {
        float aspect = getWidth() / (float) getHeight();
        float w = Math.min(image.width(), image.height() * aspect);
        float scale = 0.75f + 0.25f * random.nextFloat();
        w *= scale;
        float h = w / aspect;
        float left = random.nextFloat() * (image.width() - w);
        float top = random.nextFloat() * (image.height() - h);
        return new RectF(left, top, left + w, top + h);
    }
}
