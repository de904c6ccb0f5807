// Part of a small colour picker that stands in for the com.flask.colorpicker library, which no
// registry here serves.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
