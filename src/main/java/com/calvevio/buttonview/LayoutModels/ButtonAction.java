/*
 * The button behaviours: slide, video and audio control, toggles, flips, radio groups, and links
 * to apps, pages and the web.
 */
package com.calvevio.buttonview.LayoutModels;

/**
 * What a button does when pressed; XMLParser maps each action string to one of these.
 */
public enum ButtonAction {
    ButtonActionNextSlide,
    ButtonActionPlayVideo,
    ButtonActionPauseVideo,
    ButtonActionStopVideo,
    ButtonActionToggle,
    ButtonActionFlip,
    ButtonActionRadio,
    ButtonActionRadioAllOff,
    ButtonActionRadioOff,
    ButtonActionRadioOn,
    ButtonActionLinkApp,
    ButtonActionLinkPage,
    ButtonActionLinkWeb,
    ButtonActionPlayAudio,
    ButtonActionPauseAudio,
    ButtonActionStopAudio
}
