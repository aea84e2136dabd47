/*
 * Data of a parsed animation: which overlays it moves, its keyframes, its path geometry and its
 * play settings. The lists are public fields filled and read directly, while the settings go
 * through plain getters and setters.
 */
package com.calvevio.buttonview.LayoutModels;

import java.util.List;

/**
 * An animation of the overlays in _targets. An initial animation plays once its page is shown;
 * a vertical one follows the page's scroll (page -1 until it is given one). Each keyframe adds a
 * frame (x, y, width, height) and its alpha; each path point adds an anchor and its right and
 * left direction handles. The ...Original lists keep the values as parsed.
 */
public class Animation extends Overlay {

    /**
     * getType returns the ordinal, so AnimationInitial is 0 and AnimationVertical 1.
     */
    public enum AnimationType {
        AnimationInitial,
        AnimationVertical;

        public static int getType(AnimationType type) {
            return type.ordinal();
        }
    }

    /**
     * Keyframe mapping is 1 and length mapping 2, the values of the mappingType attribute.
     */
    public enum AnimationMappingType {
        AnimationMapToKeyframe,
        AnimationMapToLength;

        public static int getType(AnimationMappingType type) {
            return type.ordinal() + 1;
        }
    }

    /**
     * Targets are overlay ids as integers, unlike the string targets of Button.
     */
    public List<Integer> _targets;
    /**
     * _frames and _alphas are read in step: index i of each belongs to keyframe i.
     */
    public List<float[]> _frames;
    public List<float[]> _framesOriginal;
    public List<Float> _alphas;
    /**
     * _anchors, _rightDirs and _leftDirs are read in step: index i of each belongs to path point
     * i.
     */
    public List<float[]> _anchors;
    public List<float[]> _anchorsOriginal;
    public List<float[]> _rightDirs;
    public List<float[]> _rightDirsOriginal;
    public List<float[]> _leftDirs;
    public List<float[]> _leftDirsOriginal;
    /**
     * One weight per curve between neighbouring anchors.
     */
    public List<Float> _curveLengthWeight;

    /**
     * Type and mapping type are kept as plain ints rather than enum values.
     */
    private int _type;
    private int _mappingType;
    private int _page;
    /**
     * In seconds; only the integer part of the XML value is kept.
     */
    private int _time;
    private boolean _loop;
    private String _easing;
    private boolean _autoRangeToPage;
    private boolean _valuesRelativeToParent;
    /**
     * Both flags start false as field defaults and change only through their setters.
     */
    private boolean _isOn;
    private boolean _alreadyDone;


    /*****************************
     * Getters
     *****************************/
    public int get_type() {
        return _type;
    }

    public int get_mappingType() {
        return _mappingType;
    }

    public int get_page() {
        return _page;
    }

    public int get_time() {
        return _time;
    }

    public boolean get_loop() {
        return _loop;
    }

    public String get_easing() {
        return _easing;
    }

    public boolean get_autoRangeToPage() {
        return _autoRangeToPage;
    }

    public boolean get_isOn() {
        return _isOn;
    }

    public boolean get_alreadyDone() {
        return _alreadyDone;
    }

    /*****************************
     * Setters
     *****************************/
    public void set_type(int _type) {
        this._type = _type;
    }

    public void set_mappingType(int _mappingType) {
        this._mappingType = _mappingType;
    }

    public void set_page(int _page) {
        this._page = _page;
    }

    public void set_time(int _time) {
        this._time = _time;
    }

    public void set_loop(boolean _loop) {
        this._loop = _loop;
    }

    public void set_easing(String _easing) {
        this._easing = _easing;
    }

    public void set_autoRangeToPage(boolean _autoRangeToPage) {
        this._autoRangeToPage = _autoRangeToPage;
    }

    public void set_valuesRelativeToParent(boolean _valuesRelativeToParent) {
        this._valuesRelativeToParent = _valuesRelativeToParent;
    }

    public void set_isOn(boolean _isOn) {
        this._isOn = _isOn;
    }

    public void set_alreadyDone(boolean _alreadyDone) {
        this._alreadyDone = _alreadyDone;
    }
}
