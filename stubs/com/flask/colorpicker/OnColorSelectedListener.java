// Stand-in for the QuadFlask colour picker (not served here): told each time a colour is picked in the dialog.
package com.flask.colorpicker;

public interface OnColorSelectedListener {
    void onColorSelected(int selectedColor);
}
