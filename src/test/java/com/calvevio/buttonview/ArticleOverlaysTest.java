/*
 * Opens the overlays issue, takes the page of its first article and looks up overlay views by id
 * through OverlayTestSupport. It then checks group layout, slideshow snapping, in-page web loading
 * and every button action. Each tap clicks the view and runs 1500 ms of frames so that fades and
 * scrolls have finished before the asserts. Several views are found by their overlay id plus a
 * fixed offset.
 */
package com.calvevio.buttonview;

import static com.calvevio.buttonview.OverlayTestSupport.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvevio.buttonview.Utils.WebViewNavigator;
import com.quavomex.guiaacb.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowWebView;

/** Groups, slideshows, in-page web and every button action, on overlays/0/Article.xml. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h768dp-land")
public class ArticleOverlaysTest {

	private MainScrollActivity activity;
	private VerticalScrollView page;

	@Before
	public void open() {
		activity = ReaderTestSupport.openIssue("overlays");
		// The issue's first article holds the overlays, its second is empty.
		page = page(activity, 0);
	}

	private View view(int overlayId) {
		return OverlayTestSupport.view(page, overlayId);
	}

	private void tap(int button) throws InterruptedException {
		view(button).performClick();
		// 1500 ms of frames gives every fade and scroll started by the click time to reach its end
		// state.
		OverlayTestSupport.frames(page, 1500);
	}

	private static void touch(View v, int action) {
		// A single touch at (10, 10) with down and event times of 0; only the action changes
		// between the down and up calls.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	@Test
	public void groupHoldsItsChildPlacedRelativeToIt() {
		// The group overlay's view takes the overlay id itself, 2.
		View group = page.findViewById(2);
		assertTrue(group instanceof PassthroughView);
		assertSame(group, view(10).getParent());
		AbsoluteLayout.LayoutParams lp = (AbsoluteLayout.LayoutParams) view(10).getLayoutParams();
		// The child's position of 50, 50 is relative to the group, not to the page.
		assertEquals(50, lp.x);
		assertEquals(50, lp.y);
	}

	@Test
	public void horizontalSlideshowLaysOutItsSlidesAndSnapsToTheNextOne() throws Exception {
		// The horizontal slideshow of overlay 0 has the view id 0 + 1111, and its first child
		// holds the slides.
		HorizontalScrollView slides = page.findViewById(0 + 1111);
		assertSame(slides.getChildAt(0), view(31).getParent());
		assertEquals(300, ((AbsoluteLayout.LayoutParams) view(31).getLayoutParams()).x);
		assertEquals(600, ((AbsoluteLayout.LayoutParams) view(32).getLayoutParams()).x);

		touch(slides, MotionEvent.ACTION_DOWN);
		// Released at 350, between the slides at 300 and 600, and the test expects it to settle at
		// 600.
		slides.scrollTo(350, 0);
		touch(slides, MotionEvent.ACTION_UP);
		OverlayTestSupport.frames(page, 1000);
		assertEquals(600, slides.getScrollX());
	}

	@Test
	public void infiniteVerticalSlideshowWrapsFromTheStartToTheEnd() throws Exception {
		// The vertical slideshow of overlay 800 has the view id 800 + 2222.
		ScrollView slides = page.findViewById(800 + 2222);
		assertEquals(200, ((AbsoluteLayout.LayoutParams) view(35).getLayoutParams()).y);
		assertEquals(200, slides.getHeight());

		touch(slides, MotionEvent.ACTION_DOWN);
		// Only a touch-down is sent, at scroll 0. Ending at 200, which is the view's height and
		// slide 35's y, shows it wrapped instead of staying at the start.
		OverlayTestSupport.frames(page, 1000);
		assertEquals(200, slides.getScrollY());
	}

	@Test
	public void inWebLoadsItsPageFromTheIssueWebFolderAndKeepsLinksInside() {
		// An in-page web overlay's WebView has the overlay id + 555444.
		WebView web = page.findViewById(40 + 555444);
		ShadowWebView shadow = shadowOf(web);
		// The page is loaded as data with the issue's web/ folder as base, so relative links such
		// as other.html resolve inside that folder.
		String base = "file://" + page.magPath + "/web/";
		assertEquals(base, shadow.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(shadow.getLastLoadDataWithBaseURL().data.contains("other.html"));

		// The client reports the link as handled and loads it in the same WebView.
		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, base + "other.html"));
		assertEquals(base + "other.html", shadow.getLastLoadedUrl());
		// Overlay 41 names an absolute URL, which is loaded with loadUrl instead of as data.
		assertEquals("http://www.example.com/x.html", shadowOf((WebView) page.findViewById(41 + 555444)).getLastLoadedUrl());
	}

	@Test
	public void toggleFadesItsTargetOutAndIn() throws Exception {
		assertEquals(1f, view(13).getAlpha(), 0);
		// Button 21 toggles overlay 13: each tap switches its alpha between 1 and 0.
		tap(21);
		assertEquals(0f, view(13).getAlpha(), 0);
		tap(21);
		assertEquals(1f, view(13).getAlpha(), 0);
	}

	@Test
	public void flipTurnsTheFrontAwayAndShowsTheBack() throws Exception {
		// The back, 12, starts hidden; flip button 20 hides the front, 11, and shows 12.
		assertEquals(0f, view(12).getAlpha(), 0);
		tap(20);
		assertEquals(0f, view(11).getAlpha(), 0);
		assertEquals(1f, view(12).getAlpha(), 0);
	}

	@Test
	public void radioButtonsShowOneTargetAndTheirOffButton() throws Exception {
		// Built: radio 22 (14, 15) then radioOn 23 (15, 14) leave 15 shown; radioOff 24 (14) hidden.
		assertEquals(0f, view(14).getAlpha(), 0);
		assertEquals(View.GONE, view(24).getVisibility());

		// Radio 22 shows 14 in place of 15 and makes the off button, 24, visible.
		tap(22);
		assertEquals(1f, view(14).getAlpha(), 0);
		assertEquals(0f, view(15).getAlpha(), 0);
		assertEquals(View.VISIBLE, view(24).getVisibility());

		// The off button hides 14 and then hides itself.
		tap(24);
		assertEquals(0f, view(14).getAlpha(), 0);
		assertEquals(View.GONE, view(24).getVisibility());

		// radioOn 23 shows 15 again and leaves 24 hidden.
		tap(23);
		assertEquals(1f, view(15).getAlpha(), 0);
		assertEquals(View.GONE, view(24).getVisibility());

		// Tapping 25 leaves both 14 and 15 hidden.
		tap(25);
		assertEquals(0f, view(14).getAlpha(), 0);
		assertEquals(0f, view(15).getAlpha(), 0);
	}

	@Test
	public void linkPageScrollsToThePage() throws Exception {
		tap(26);
		// Scrolls the article to 2 * 768, two 768 px screens down.
		assertEquals(2 * 768, page.getScrollY());
	}

	@Test
	public void linkAppOpensTheArticleAtThePage() throws Exception {
		tap(27);
		// The pager moves to the second article, which then shows one screen down.
		assertEquals(1, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(768, page(activity, 1).getScrollY());
	}

	@Test
	public void linkWebOpensTheBrowserOrClosesBackToTheSameScroll() throws Exception {
		tap(28);
		// The navigator is the last child added to page.main.
		WebViewNavigator navigator = (WebViewNavigator) page.main.getChildAt(page.main.getChildCount() - 1);
		for (TextView text : OverlayTestSupport.findAll(navigator, TextView.class)) {
			if (text.getText().toString().equals("Open Browser")) {
				text.performClick();
			}
		}
		// The browser is reached through a chooser, whose EXTRA_INTENT holds the ACTION_VIEW
		// intent.
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.example.com/", view.getDataString());

		page.scrollTo(0, 300);
		tap(28);
		navigator = (WebViewNavigator) page.main.getChildAt(page.main.getChildCount() - 1);
		// While the navigator is open the page is at 0; closing it empties the navigator and
		// restores the 300 scrolled before.
		assertEquals(0, page.getScrollY());
		navigator.close.performClick();
		assertEquals(0, navigator.getChildCount());
		assertEquals(300, page.getScrollY());

		// A video link plays in a page of its own.
		tap(29);
		navigator = (WebViewNavigator) page.main.getChildAt(page.main.getChildCount() - 1);
		ShadowWebView web = shadowOf(OverlayTestSupport.findAll(navigator, WebView.class).get(0));
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("<video"));
		// The video page arrives as data containing a video element, not through a URL, so no URL
		// was ever loaded.
		assertNull(web.getLastLoadedUrl());
	}
}
