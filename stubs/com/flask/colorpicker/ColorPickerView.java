// Stand-in for the QuadFlask colour picker (not served here): only its wheel kinds; the plain dialog offers fixed colours instead.
package com.flask.colorpicker;

public class ColorPickerView {
    public enum WHEEL_TYPE {
        FLOWER, CIRCLE
    }

    private ColorPickerView() {
    }
}
