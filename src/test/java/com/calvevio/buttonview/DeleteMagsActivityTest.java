/*
 * Builds the delete activity without extras and checks the labels and font of its top bar, as well
 * as the toast shown when there is nothing to delete.
 */
package com.calvevio.buttonview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.LinearLayout;

import com.quavomex.guiaacb.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeleteMagsActivityTest {

	@Test
	public void startedWithoutExtrasShowsTopBarAndNothingToDelete() {
		// No intent extras, so the activity has no magazines to list.
		DeleteMagsActivity activity = Robolectric.buildActivity(DeleteMagsActivity.class).setup().get();

		RelativeLayout main = (RelativeLayout) activity.findViewById(R.id.mainLayout);
		// The top bar is the last child of the main layout, so it is drawn over the others.
		RelativeLayout top = (RelativeLayout) main.getChildAt(main.getChildCount() - 1);
		// The buttons are in the top bar's first child; the child between Select All and Cancel is
		// not checked.
		LinearLayout buttons = (LinearLayout) top.getChildAt(0);
		assertEquals("Select All", ((TextView) buttons.getChildAt(0)).getText().toString());
		assertEquals("Cancel", ((TextView) buttons.getChildAt(2)).getText().toString());
		assertTrue(((TextView) buttons.getChildAt(0)).getTypeface() != null);
		// The toast is the only sign, besides the empty list, that nothing can be deleted.
		assertEquals("No hay magazines a eliminar", ShadowToast.getTextOfLatestToast());
	}
}
