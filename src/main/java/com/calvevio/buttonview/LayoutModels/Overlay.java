/*
 * Base of every layout element model, holding the id, parent id, bounds, alpha and visibility that
 * all overlay kinds share, through plain accessors.
 */
package com.calvevio.buttonview.LayoutModels;

/**
 * One element of an article's layout. landscapeBounds holds x, y, width and height in layout
 * points. visible is false until the overlay's view has been loaded onto the page.
 */
public class Overlay {

    private int _overlayID;
    private int _parentID;
    /**
     * The array is stored and returned as the same reference, so changing it through the getter
     * changes the overlay's bounds.
     */
    private float[] _landscapeBounds;
    private float _alpha;
    private boolean _visible;


    /*****************************
     * Getters
     *****************************/
    public int get_overlayID() {
        return _overlayID;
    }

    public int get_parentID() {
        return _parentID;
    }

    public float[] get_landscapeBounds() {
        return _landscapeBounds;
    }

    public float get_alpha() {
        return _alpha;
    }

    public boolean get_visible() {
        return _visible;
    }

    /*****************************
     * Setters
     *****************************/
    public void set_overlayID(int _overlayID) {
        this._overlayID = _overlayID;
    }

    public void set_parentID(int _parentID) {
        this._parentID = _parentID;
    }

    public void set_landscapeBounds(float[] _landscapeBounds) {
        this._landscapeBounds = _landscapeBounds;
    }

    public void set_alpha(float _alpha) {
        this._alpha = _alpha;
    }

    public void set_visible(boolean _visible) {
        this._visible = _visible;
    }
}
