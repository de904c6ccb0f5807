/*
 * Plain holder for where a sticker or text item sits on the canvas: its position, width, height,
 * rotation, bitmap and a type string. ResizableStickerView.setComponentInfo reads the position,
 * size, rotation and bitmap to place and draw the item. Any value left unset stays 0, 0f or null.
 */
package teltara.cutpastephoto.autobgchanger.TextSticker;

import android.graphics.Bitmap;

/**
 * Where a sticker or text item sits on the canvas, its size and turn, and its picture.
 */
public class ComponentInfo {

    private float POS_X, POS_Y, ROTATION;
    private int WIDTH, HEIGHT;
    /**
     * Holds the bitmap itself, which the sticker view stretches to fill its drawing area.
     */
    private Bitmap RES_ID;
    private String TYPE;

    public float getPOS_X() {
        return POS_X;
    }

    public void setPOS_X(float POS_X) {
        this.POS_X = POS_X;
    }

    public float getPOS_Y() {
        return POS_Y;
    }

    public void setPOS_Y(float POS_Y) {
        this.POS_Y = POS_Y;
    }

    public int getWIDTH() {
        return WIDTH;
    }

    public void setWIDTH(int WIDTH) {
        this.WIDTH = WIDTH;
    }

    public int getHEIGHT() {
        return HEIGHT;
    }

    public void setHEIGHT(int HEIGHT) {
        this.HEIGHT = HEIGHT;
    }

    public float getROTATION() {
        return ROTATION;
    }

    public void setROTATION(float ROTATION) {
        this.ROTATION = ROTATION;
    }

    public Bitmap getRES_ID() {
        return RES_ID;
    }

    public void setRES_ID(Bitmap RES_ID) {
        this.RES_ID = RES_ID;
    }

    public void setTYPE(String TYPE) {
        this.TYPE = TYPE;
    }
}
