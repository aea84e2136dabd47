/*
 * Audio overlay data: where the sound file is and whether it plays in a loop and starts by itself,
 * held in fields set and read through plain accessors. All three start as null or false until set.
 */
package com.calvevio.buttonview.LayoutModels;

public class Audio extends Overlay {

    private String _audioURL;
    private boolean _playInLoop;
    private boolean _shouldAutoplay;


    /*****************************
     * Getters
     *****************************/
    public String get_audioURL() {
        return _audioURL;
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
    public void set_audioURL(String _audioURL) {
        this._audioURL = _audioURL;
    }

    public void set_playInLoop(boolean _playInLoop) {
        this._playInLoop = _playInLoop;
    }

    public void set_shouldAutoplay(boolean _shouldAutoplay) {
        this._shouldAutoplay = _shouldAutoplay;
    }
}
