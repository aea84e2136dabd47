/*
 * Map overlay data: a latitude and longitude pair, kept as floats, on top of the common Overlay
 * fields.
 */
package com.calvevio.buttonview.LayoutModels;

public class InMap extends Overlay {

    /**
     * Float precision gives about seven significant digits for each coordinate.
     */
    private float _latitude;
    private float _longitude;


    /*****************************
     * Getters
     *****************************/
    public float get_latitude() {
        return _latitude;
    }

    public float get_longitude() {
        return _longitude;
    }

    /*****************************
     * Setters
     *****************************/
    public void set_latitude(float _latitude) {
        this._latitude = _latitude;
    }

    public void set_longitude(float _longitude) {
        this._longitude = _longitude;
    }
}
