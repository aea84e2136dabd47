/*
 * Web overlay data: the page URL and a scale-to-fit flag, on top of the common Overlay fields.
 */
package com.calvevio.buttonview.LayoutModels;

public class InWeb extends Overlay {

    private String _url;
    private boolean _scaleToFit;


    /*****************************
     * Getters
     *****************************/
    public String get_url() {
        return _url;
    }

    /*****************************
     * Setters
     *****************************/
    public void set_url(String _url) {
        this._url = _url;
    }

    public void set_scaleToFit(boolean _scaleToFit) {
        this._scaleToFit = _scaleToFit;
    }
}
