/*
 * Image overlay data: the bounds and alpha inherited from Overlay plus the URL of the picture it
 * shows.
 */
package com.calvevio.buttonview.LayoutModels;

public class Image extends Overlay {

    private String _url;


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
}
