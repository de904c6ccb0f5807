/*
 * Draws one bitmap as a movable, resizable sticker and turns its touches into edits.
 * setComponentInfo sets the bitmap, layout size, position and rotation. onDraw insets the bitmap
 * by half a handle on every side so the corner handles fit inside the view. On ACTION_DOWN,
 * onTouchEvent decides whether the touch deletes, resizes or moves the sticker and records raw
 * screen coordinates; each ACTION_MOVE then applies only the step since the previous event. The
 * listener hears each down and up, and hears onDelete after the view has already left its parent.
 */
package teltara.cutpastephoto.autobgchanger.TextSticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import teltara.cutpastephoto.autobgchanger.ImageUtils;

/**
 * A sticker or text picture on the canvas. While its border shows, the top-left handle deletes it
 * and the bottom-right handle resizes it; elsewhere a drag moves it.
 */
public class ResizableStickerView extends View {

    public interface TouchEventListener {
        void onDelete();

        void onEdit(View view, Uri uri);

        void onTouchDown(View view);

        void onTouchUp(View view);
    }

    /**
     * Chosen on each ACTION_DOWN and kept for the rest of that gesture.
     */
    private static final int MOVE = 0, RESIZE = 1;

    /**
     * Handle side in pixels, 20 dp. At density 1 that is 20 px, so the bitmap is inset by 10 px
     * and resizeBy never lets the view drop below 40 px.
     */
    private final int handle;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Bitmap bitmap;
    private boolean borderVisible;
    private TouchEventListener listener;
    private int mode;
    /**
     * Raw screen coordinates of the previous event. Raw values do not shift when the view moves
     * under the finger, so each move adds only its own step.
     */
    private float lastX, lastY;

    public ResizableStickerView(Context context) {
        super(context);
        handle = ImageUtils.dpToPx(context, 20);
    }

    /**
     * Width and height go into layout params, which resizeBy later edits in place. The rotation
     * turns the view around its pivot.
     */
    public void setComponentInfo(ComponentInfo info) {
        bitmap = info.getRES_ID();
        setLayoutParams(new ViewGroup.LayoutParams(info.getWIDTH(), info.getHEIGHT()));
        setX(info.getPOS_X());
        setY(info.getPOS_Y());
        setRotation(info.getROTATION());
    }

    public void setOnTouchCallbackListener(TouchEventListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = handle / 2f;
        // The circle centred at (half, half) with radius half fills the top-left handle square
        // exactly, so the handles lie over the image's corners and are not clipped.
        rect.set(half, half, getWidth() - half, getHeight() - half);
        if (bitmap != null)
            canvas.drawBitmap(bitmap, null, rect, paint);
        // Without the border only the bitmap is drawn, and the handles do not react to touches
        // (see ACTION_DOWN).
        if (!borderVisible)
            return;
        // Style and colour are set before each shape because the one paint is reused for the
        // bitmap and across frames.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        canvas.drawRect(rect, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(half, half, half, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(getWidth() - handle, getHeight() - handle, getWidth(), getHeight(), paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The border state is read before this touch shows it. A first touch on a sticker
                // without a border therefore only selects and moves it and never deletes or
                // resizes.
                boolean handlesShown = borderVisible;
                if (listener != null)
                    listener.onTouchDown(this);
                setBorderVisibility(true);
                // Top-left handle square. The view removes itself from its parent before telling
                // the listener, so onDelete runs with the sticker already gone.
                if (handlesShown && event.getX() < handle && event.getY() < handle) {
                    ((ViewGroup) getParent()).removeView(this);
                    if (listener != null)
                        listener.onDelete();
                    return true;
                }
                // Bottom-right handle square means resize. Anywhere else, including the border,
                // means move.
                mode = handlesShown && event.getX() > getWidth() - handle && event.getY() > getHeight() - handle ? RESIZE : MOVE;
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Step since the last event in screen pixels. For example, the last point (100,
                // 100) and the new one (130, 110) give dx 30 and dy 10.
                float dx = event.getRawX() - lastX;
                float dy = event.getRawY() - lastY;
                lastX = event.getRawX();
                lastY = event.getRawY();
                if (mode == MOVE) {
                    setX(getX() + dx);
                    setY(getY() + dy);
                } else {
                    // The resize takes the mean of both steps, so the 30, 10 step above widens the
                    // view by 20.
                    resizeBy((dx + dy) / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (listener != null)
                    listener.onTouchUp(this);
                break;
        }
        // Every event is consumed, so no touch that starts on the sticker reaches the views
        // beneath it.
        return true;
    }

    /**
     * Grows or shrinks the width by delta, the height in proportion, never below two handles.
     */
    private void resizeBy(float delta) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // The width changes by the rounded delta, with two handles as the floor. The height is
        // computed before params.width is overwritten because it divides by the old width. For
        // example, 140x140 with delta 20 gives width 160 and height 140 * 160 / 140 = 160.
        int width = Math.max(2 * handle, Math.round(params.width + delta));
        params.height = Math.max(2 * handle, Math.round((float) params.height * width / params.width));
        params.width = width;
        setLayoutParams(params);
    }
}
