/*
 * An Overlay describing a video: a URL, a skin configuration string, a control style, an int start
 * delay, and flags for in-context play, full-screen start, looping and autoplay. Each setter
 * stores its argument unchanged. The getters return the URL, the skin string and three of the
 * flags, which read null or false until set.
 */
package com.calvevio.buttonview.LayoutModels;

public class Video extends Overlay {

    /**
     * Null until set_videoURL is called; get_videoURL hands it back unchanged, null included.
     */
    private String _videoURL;
    private boolean _playInContext;
    private String _controlStyle;
    /**
     * An int that defaults to 0; the class places no sign or range rule on it.
     */
    private int _autostartDelay;
    private String _skinConfig;
    private boolean _startFull;
    private boolean _playInLoop;
    private boolean _shouldAutoplay;


    /*****************************
     * Getters
     *****************************/
    public String get_videoURL() {
        return _videoURL;
    }

    public String get_skinConfig() {
        return _skinConfig;
    }

    public boolean get_startFull() {
        return _startFull;
    }

    public boolean get_playInLoop() {
        return _playInLoop;
    }

    public boolean get_shouldAutoplay() {
        return _shouldAutoplay;
    }

    /*****************************
     * Setters
     *****************************/
    public void set_videoURL(String _videoURL) {
        this._videoURL = _videoURL;
    }

    public void set_playInContext(boolean _playInContext) {
        this._playInContext = _playInContext;
    }

    public void set_controlStyle(String _controlStyle) {
        this._controlStyle = _controlStyle;
    }

    public void set_autostartDelay(int _autostartDelay) {
        this._autostartDelay = _autostartDelay;
    }

    public void set_skinConfig(String _skinConfig) {
        this._skinConfig = _skinConfig;
    }

    public void set_startFull(boolean _startFull) {
        this._startFull = _startFull;
    }

    public void set_playInLoop(boolean _playInLoop) {
        this._playInLoop = _playInLoop;
    }

    public void set_shouldAutoplay(boolean _shouldAutoplay) {
        this._shouldAutoplay = _shouldAutoplay;
    }
}
