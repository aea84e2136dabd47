/*
 * A standard button view that also holds the data of its overlay, so a tap handler can act on it.
 */
package com.calvevio.buttonview;

import android.content.Context;
import android.widget.Button;

import com.calvevio.buttonview.LayoutModels.ButtonAction;

import java.util.List;

/**
 * The view of a Button overlay. It carries the overlay's target ids, action and parameter, which
 * VerticalScrollView.buttonPressed reads when the button is tapped.
 */
public class DCButton extends Button {

	/**
	 * Public and assigned directly, unlike action and parameter which go through accessors; it is
	 * null until assigned.
	 */
	public List<String> _targets;
	private ButtonAction _action;
	/**
	 * A float here, wider than the int the Button model keeps.
	 */
	private float _parameter;

	public DCButton(Context context) {
		super(context);
	}

	public ButtonAction get_action() {
		return _action;
	}

	public void set_action(ButtonAction _action) {
		this._action = _action;
	}

	public float get_parameter() {
		return _parameter;
	}

	public void set_parameter(float _parameter) {
		this._parameter = _parameter;
	}
}
