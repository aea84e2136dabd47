/*
 * An Overlay that holds a single image URL, stored unchanged by its setter.
 */
package com.calvevio.buttonview.LayoutModels;

public class Scroll extends Overlay {

    private String _imageURL;


    /*****************************
     * Setters
     *****************************/
    public void set_imageURL(String _imageURL) {
        this._imageURL = _imageURL;
    }
}
