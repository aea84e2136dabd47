/*
 * Overlay subtype with no fields of its own, adding nothing to Overlay.
 */
package com.calvevio.buttonview.LayoutModels;

public class Group extends Overlay {
}
