package teltara.cutpastephoto.autobgchanger;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.widget.ImageView;

/**
 * One cutout on the canvas, with its own contrast, brightness and saturation bar values.
 */
public class FilterImageview extends ImageView {

    // Bar values; the middle of each bar leaves the picture unchanged.
    private int coSeekVal = 50;
    private int brSeekVal = 25;
    private int saSeekVal = 50;

    public FilterImageview(Context context) {
        super(context);
    }

    public void setOrgBit(Bitmap bitmap) {
        setImageBitmap(bitmap);
    }

    public int getCoSeekVal() {
        return coSeekVal;
    }

    public void setCoSeekVal(int coSeekVal) {
        this.coSeekVal = coSeekVal;
    }

    public int getBrSeekVal() {
        return brSeekVal;
    }

    public void setBrSeekVal(int brSeekVal) {
        this.brSeekVal = brSeekVal;
    }

    public int getSaSeekVal() {
        return saSeekVal;
    }

    public void setSaSeekVal(int saSeekVal) {
        this.saSeekVal = saSeekVal;
    }

    /**
     * Draws the original picture through one colour matrix: saturation 0..2 times, contrast 0..2
     * times around grey 128, brightness -255..+255 added. Only the drawing changes, never the
     * original bitmap.
     */
    public void applyFilters() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(saSeekVal / 50f);

        float contrast = coSeekVal / 50f;
        float offset = (1 - contrast) * 128 + (brSeekVal - 25) * 255 / 25f;
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, offset,
                0, contrast, 0, 0, offset,
                0, 0, contrast, 0, offset,
                0, 0, 0, 1, 0}));
        setColorFilter(new ColorMatrixColorFilter(matrix));
    }
}
