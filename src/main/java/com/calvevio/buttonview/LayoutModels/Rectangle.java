/*
 * An Overlay that carries a colour as three float channels, red, green and blue, each stored
 * exactly as its setter receives it, with no range check.
 */
package com.calvevio.buttonview.LayoutModels;

public class Rectangle extends Overlay {

    private float _red;
    private float _green;
    private float _blue;


    /*****************************
     * Setters
     *****************************/
    public void set_red(float _red) {
        this._red = _red;
    }

    public void set_green(float _green) {
        this._green = _green;
    }

    public void set_blue(float _blue) {
        this._blue = _blue;
    }
}
