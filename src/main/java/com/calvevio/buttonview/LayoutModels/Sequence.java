/*
 * An Overlay describing an image sequence: the public _targets list supplies the frames, and the
 * flags decide how playback starts, repeats, runs and reacts to touch. Every flag and the float
 * _time are plain stored values. Each getter returns exactly what the matching setter last stored.
 */
package com.calvevio.buttonview.LayoutModels;

import java.util.List;

public class Sequence extends Overlay {

    /**
     * The frame image paths, in play order.
     */
    public List<String> _targets;

    /**
     * Every flag defaults to false, so a Sequence whose setters are never called reports false
     * from every getter.
     */
    private boolean _autoPlay;
    private boolean _loop;
    private boolean _playReverse;
    private boolean _swipeToChange;
    private boolean _tapToPlay;
    /**
     * Defaults to 0 until set_time is called; the class does not check its sign or range.
     */
    private float _time;


    /*****************************
     * Getters
     *****************************/
    public boolean get_autoPlay() {
        return _autoPlay;
    }

    public boolean get_loop() {
        return _loop;
    }

    public boolean get_playReverse() {
        return _playReverse;
    }

    public boolean get_swipeToChange() {
        return _swipeToChange;
    }

    public boolean get_tapToPlay() {
        return _tapToPlay;
    }

    public float get_time() {
        return _time;
    }

    /*****************************
     * Setters
     *****************************/
    public void set_autoPlay(boolean _autoPlay) {
        this._autoPlay = _autoPlay;
    }

    public void set_loop(boolean _loop) {
        this._loop = _loop;
    }

    public void set_playReverse(boolean _playReverse) {
        this._playReverse = _playReverse;
    }

    public void set_swipeToChange(boolean _swipeToChange) {
        this._swipeToChange = _swipeToChange;
    }

    public void set_tapToPlay(boolean _tapToPlay) {
        this._tapToPlay = _tapToPlay;
    }

    public void set_time(float _time) {
        this._time = _time;
    }
}
