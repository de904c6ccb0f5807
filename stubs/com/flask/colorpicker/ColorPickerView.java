// Part of a small colour picker that stands in for the com.flask.colorpicker library, which no
// registry here serves: a row of density swatches stepping through the hues; a tap selects one.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {

    /**
     * WHEEL_TYPE offers only FLOWER in this stub, whereas the library also has CIRCLE.
     */
    public enum WHEEL_TYPE {FLOWER}

    private final Paint paint = new Paint();
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private OnColorSelectedListener listener;

    public ColorPickerView(Context context) {
        super(context);
        setMinimumHeight(Math.round(64 * context.getResources().getDisplayMetrics().density));
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }

    private int colorOf(int swatch) {
        return Color.HSVToColor(new float[]{360f * swatch / density, 1f, 1f});
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float swatchWidth = (float) getWidth() / density;
        for (int i = 0; i < density; i++) {
            paint.setColor(colorOf(i));
            canvas.drawRect(i * swatchWidth, 0, (i + 1) * swatchWidth, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0) {
            int swatch = Math.min(density - 1, Math.max(0, (int) (event.getX() * density / getWidth())));
            selectedColor = colorOf(swatch);
            if (listener != null)
                listener.onColorSelected(selectedColor);
        }
        return true;
    }
}
