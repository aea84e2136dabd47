/*
 * Holds an asset's size, whether it is landscape and its URL; the class offers only setters, so
 * its values can be written but not read back through it.
 */
package com.calvevio.buttonview.LayoutModels;

public class Asset {

    private float[] _size;
    private boolean _isLandscape;
    private String _assetURL;


    /*****************************
     * Setters
     *****************************/
    public void set_size(float[] _size) {
        this._size = _size;
    }

    public void set_isLandscape(boolean _isLandscape) {
        this._isLandscape = _isLandscape;
    }

    public void set_assetURL(String _assetURL) {
        this._assetURL = _assetURL;
    }
}
