/*
 * Adds nothing to AbsoluteLayout but its own type, which lets a group's view be told apart with
 * instanceof. With only the Context constructor, it can be built in code but not inflated from an
 * XML layout.
 */
package com.calvevio.buttonview;

import android.content.Context;
import android.widget.AbsoluteLayout;

/**
 * The view of a Group overlay: an AbsoluteLayout that VerticalScrollView's reparenting fills with
 * the group's children, each placed relative to the group. It takes no touches itself, so a tap
 * on the group outside its children passes through to the views below it.
 */
public class PassthroughView extends AbsoluteLayout {

	public PassthroughView(Context context) {
		super(context);
	}
}
