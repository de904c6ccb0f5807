/*
 * Touch listener that applies gestures to any view through its translation, scale and rotation
 * rather than its layout position. A one-finger ACTION_MOVE adds the raw step since the previous
 * event to the translation. When a second finger goes down, the current spacing, angle, scale and
 * rotation are recorded; later two-finger moves scale by the ratio of spacings and, if enabled,
 * rotate by the change in angle, both measured from that record. The optional callback hears the
 * first down and the last up. With transparency handling on, a down on a fully transparent pixel
 * returns false so the touch goes to views beneath.
 */
package teltara.cutpastephoto.touchhh;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves a view with one finger, and scales and rotates it with two. Movement is measured in raw
 * screen coordinates, which do not move, scale, flip or turn with the view.
 */
public class MultiTouchListener implements View.OnTouchListener {

    public interface TouchCallbackListener {
        void onTouchCallback(View view);

        void onTouchUpCallback(View view);
    }

    /**
     * Both off by default. The setters return this so they can be chained.
     */
    private boolean rotationEnabled;
    private boolean handleTransparency;
    /**
     * Lower bound for the two-finger scale; there is no upper bound.
     */
    private float minScale = 0.5f;
    private TouchCallbackListener listener;

    private float lastX, lastY;
    /**
     * Taken at ACTION_POINTER_DOWN. Two-finger moves are measured against this record, not the
     * previous event, so rounding does not build up.
     */
    private float startSpacing, startAngle, startScale, startRotation;

    public MultiTouchListener enableRotation(boolean enabled) {
        rotationEnabled = enabled;
        return this;
    }

    public MultiTouchListener setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    public MultiTouchListener setOnTouchCallbackListener(TouchCallbackListener listener) {
        this.listener = listener;
        return this;
    }

    public MultiTouchListener setHandleTransparecy(boolean handle) {
        handleTransparency = handle;
        return this;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch on a see-through pixel is left to the view beneath.
                if (handleTransparency && isTransparentAt(view, event.getX(), event.getY()))
                    return false;
                // The callback runs only for touches this listener keeps, after the transparency
                // check.
                if (listener != null)
                    listener.onTouchCallback(view);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Uses pointers 0 and 1, so a third finger going down restarts the record from the
                // first two fingers.
                startSpacing = spacing(event);
                startAngle = angle(event);
                startScale = view.getScaleX();
                startRotation = view.getRotation();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() > 1) {
                    // Zero spacing, with both fingers on one spot, would divide by zero, so
                    // scaling waits for the next pointer down.
                    if (startSpacing > 0) {
                        // For example, fingers 20 px apart that move to 40 px double the start
                        // scale. Moving to 1 px would give 0.05 times, which is raised to
                        // minScale.
                        float scale = Math.max(minScale, startScale * spacing(event) / startSpacing);
                        view.setScaleX(scale);
                        view.setScaleY(scale);
                    }
                    // Screen y points down, so the angle grows clockwise. A second finger that
                    // moves from the right of the first to below it turns the view by 90 degrees.
                    if (rotationEnabled)
                        view.setRotation(startRotation + angle(event) - startAngle);
                } else {
                    // Raw coordinates keep each step the same size even though the view has moved
                    // under the finger. Setting translation keeps the layout position unchanged.
                    view.setTranslationX(view.getTranslationX() + event.getRawX() - lastX);
                    view.setTranslationY(view.getTranslationY() + event.getRawY() - lastY);
                    lastX = event.getRawX();
                    lastY = event.getRawY();
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger that stays goes on moving the view from where it is now.
                int stays = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getRawX(stays);
                lastY = event.getRawY(stays);
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null)
                    listener.onTouchUpCallback(view);
                break;
        }
        // Returning true keeps the rest of the gesture coming to this listener.
        return true;
    }

    private static float spacing(MotionEvent event) {
        return (float) Math.hypot(event.getRawX(0) - event.getRawX(1), event.getRawY(0) - event.getRawY(1));
    }

    private static float angle(MotionEvent event) {
        // atan2 gives -180 to 180 degrees. A turn across that seam makes the difference jump by
        // 360, which changes the rotation by a full turn and leaves the view looking the same.
        return (float) Math.toDegrees(Math.atan2(event.getRawY(1) - event.getRawY(0), event.getRawX(1) - event.getRawX(0)));
    }

    /**
     * The touch point is in the view's own coordinates; it is mapped onto the bitmap the view shows.
     */
    private static boolean isTransparentAt(View view, float x, float y) {
        // Views not yet laid out and drawables that are not bitmaps count as opaque, so the
        // listener keeps the touch.
        if (!(view instanceof ImageView) || view.getWidth() == 0 || view.getHeight() == 0)
            return false;
        Drawable drawable = ((ImageView) view).getDrawable();
        if (!(drawable instanceof BitmapDrawable))
            return false;
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // Scales the point by bitmap size over view size. For example, x 50 in a 120 px wide view
        // showing a 60 px wide bitmap maps to column 25.
        int bx = (int) (x * bitmap.getWidth() / view.getWidth());
        int by = (int) (y * bitmap.getHeight() / view.getHeight());
        // Points outside the bitmap count as opaque, so the touch is kept.
        return bx >= 0 && by >= 0 && bx < bitmap.getWidth() && by < bitmap.getHeight()
                && Color.alpha(bitmap.getPixel(bx, by)) == 0;
    }
}
