/*
 * An Overlay describing a zoomable image: a level count, the original size as a float array and an
 * image extension. All three are plain stored values.
 */
package com.calvevio.buttonview.LayoutModels;

public class Zoom extends Overlay {

    private int _levelsOfDetail;
    /**
     * Stored by reference, so the array passed to set_origImageSize is the same one
     * get_origImageSize returns, and a change made through either is seen by both.
     */
    private float[] _origImageSize;
    private String _imageExtension;


    /*****************************
     * Getters
     *****************************/
    public int get_levelsOfDetail() {
        return _levelsOfDetail;
    }

    public float[] get_origImageSize() {
        return _origImageSize;
    }

    public String get_imageExtension() {
        return _imageExtension;
    }

    /*****************************
     * Setters
     *****************************/
    public void set_levelsOfDetail(int _levelsOfDetail) {
        this._levelsOfDetail = _levelsOfDetail;
    }

    public void set_origImageSize(float[] _origImageSize) {
        this._origImageSize = _origImageSize;
    }

    public void set_imageExtension(String _imageExtension) {
        this._imageExtension = _imageExtension;
    }
}
