/*
 * An Overlay describing a set of slides: _overlayAssets lists the slide overlays, and three flags
 * choose paging, direction and wrap-around. Getters return what the setters stored.
 */
package com.calvevio.buttonview.LayoutModels;

import java.util.List;

public class Slideshow extends Overlay {

    /**
     * Ids of the overlays shown as the slides, in order.
     */
    public List<Integer> _overlayAssets;

    private boolean _pagingEnabled;
    private boolean _isHorizontal;
    /**
     * Boxed, unlike the two flags above, so it starts null; unboxing get_isInfinite() into a
     * boolean before set_isInfinite is called throws NullPointerException.
     */
    private Boolean _isInfinite;


    /*****************************
     * Getters
     *****************************/
    public boolean get_pagingEnabled() {
        return _pagingEnabled;
    }

    public boolean get_isHorizontal() {
        return _isHorizontal;
    }

    public Boolean get_isInfinite() {
        return _isInfinite;
    }

    /*****************************
     * Setters
     *****************************/
    public void set_pagingEnabled(boolean _pagingEnabled) {
        this._pagingEnabled = _pagingEnabled;
    }

    public void set_isHorizontal(boolean _isHorizontal) {
        this._isHorizontal = _isHorizontal;
    }

    public void set_isInfinite(Boolean _isInfinite) {
        this._isInfinite = _isInfinite;
    }
}
