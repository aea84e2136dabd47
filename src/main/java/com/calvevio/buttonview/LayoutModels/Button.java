/*
 * Layout data for a button overlay, the model whose targets, action and parameter a DCButton view
 * carries.
 */
package com.calvevio.buttonview.LayoutModels;

import java.util.List;

/**
 * A button overlay: its action and the ids (or article/page, or URL) in _targets that the action
 * works on. parameter is 1 for "ON" and 0 otherwise.
 */
public class Button extends Overlay {

    public List<String> _targets;

    private ButtonAction _action;
    /**
     * Held as an int here, while DCButton keeps its copy as a float.
     */
    private int _parameter;


    /*****************************
     * Getters
     *****************************/
    public ButtonAction get_action() {
        return _action;
    }

    public int get_parameter() {
        return _parameter;
    }

    /*****************************
     * Setters
     *****************************/
    public void set_action(ButtonAction _action) {
        this._action = _action;
    }

    public void set_parameter(int _parameter) {
        this._parameter = _parameter;
    }
}
