/*
 * Builds a full-screen overlay with a top bar of buttons above a web view. A URL ending in .mp4
 * plays through an inline HTML video tag, and any other URL loads as a page. Open Browser passes
 * the URL to an external app, and Close blanks the web view. Both then empty this layout, and
 * Close also restores the given scroll position. A touch listener stops parent scroll views from
 * taking touches while a gesture is inside the page.
 */
package com.calvevio.buttonview.Utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavomex.guiaacb.R;
import com.calvevio.buttonview.VerticalScrollView;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewNavigator extends LinearLayout {

	/**
	 * Anonymous listeners need this reference to reach the outer layout, because inside them
	 * `this` is the listener.
	 */
	LinearLayout self = this;
	public TextView close;
	
	/**
	 * screenSize is in pixels, and scale divides those pixel sizes when the video tag is written.
	 * mainScroll may be null, and actualScroll is the position Close restores.
	 */
	public WebViewNavigator(Context context, final Point screenSize, Typeface typeFace, final String url, final float scale, final VerticalScrollView mainScroll, final int actualScroll) {
		super(context);


		final LinearLayout main = new LinearLayout(context);
		main.setOrientation(LinearLayout.VERTICAL);
		main.setGravity(Gravity.CENTER_VERTICAL);
		main.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));		
		
		//Top Bar of the app
		LinearLayout topBar = new LinearLayout(context);
		topBar.setOrientation(LinearLayout.HORIZONTAL);
		topBar.setBackgroundColor(Utilidades.topColor);
		topBar.setGravity(Gravity.CENTER_VERTICAL);
		topBar.setLayoutParams( new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Utilidades.getTopBarHeight(context))); //Max Top Height

		//Add top bar to view 
		main.addView(topBar);
		
		
		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);
		// Places the button row 360 dp left of the right edge. For example, a 1280-pixel width at
		// density 1 gives x = 920.
		buttons.setX(screenSize.x - Utilidades.convertDipToPixels(360, context));
		buttons.bringToFront();
		topBar.addView(buttons);
		
		 //Share button (hidden)
	     TextView share = new TextView(context);
	     share.setText("Share");
	     share.setTypeface(typeFace);
	     share.setBackgroundResource(R.drawable.buttonback);
	     share.setTextColor(Utilidades.textMenuColor);
	     share.setGravity(Gravity.CENTER);
	     share.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Share");
			}
		});
	  	 // Alpha 0 only hides it from view: it still takes up space in the row and still receives
	  	 // clicks.
	  	 share.setAlpha(0); 
		 buttons.addView(share);
		
		//Open in external browser button
	    TextView browser = new TextView(context);
		browser.setText("Open Browser");
		browser.setTypeface(typeFace);
		browser.setBackgroundResource(R.drawable.buttonback);
		browser.setTextColor(Utilidades.textMenuColor);
		browser.setGravity(Gravity.CENTER);
		browser.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				System.out.println("Open Browser");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(Intent.createChooser(intent, "Chose browser"));
				// Removes the overlay's content once the chooser is launched. Unlike Close, this
				// does not restore the scroll position.
				self.removeAllViews();
			}
		});
		buttons.addView(browser);
		
		AbsoluteLayout ll = new AbsoluteLayout(context);
		ll.setBackgroundColor(Color.RED);
		// The height is the screen minus the 60 dp bar, so the bar and this area fill the screen.
		// At 800 pixels high and density 2, that is 120 plus 680.
		ll.setLayoutParams( new LinearLayout.LayoutParams(screenSize.x, screenSize.y - Utilidades.getTopBarHeight(context)));
		
		final WebView browserN = new WebView(getContext());
		browserN.setLayoutParams( new LinearLayout.LayoutParams(screenSize.x, screenSize.y - Utilidades.getTopBarHeight(context)));
		browserN.setBackgroundResource(R.drawable.backgroundrepeat);
		browserN.getSettings().setJavaScriptEnabled(true);
		
		browserN.getSettings().setBuiltInZoomControls(true);

		
		browserN.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				
				 // While a finger is down or moving, ancestors are told not to intercept, so the
				 // page can pan and zoom. Lifting the finger hands control back to them. Returning
				 // false still lets the WebView handle the event itself.
				 if (event.getAction() == MotionEvent.ACTION_UP) {
		                // Allow ScrollView to intercept touch events.
		                browserN.getParent().requestDisallowInterceptTouchEvent(false);
		            }
				
		            else{
		            	 // Disallow ScrollView to intercept touch events.
                        browserN.getParent().requestDisallowInterceptTouchEvent(true);
		            }
				
				return false;
			}
		});

		
		// The suffix check is case-sensitive, so a URL ending in ".MP4" loads as a web page.
		if (url.endsWith(".mp4")) { //Video
			
			browserN.getSettings().setBuiltInZoomControls(false);

			// The multiplication happens before the integer division, so a width of 1280 gives
			// 11520 / 16 = 720.
			int height = screenSize.x * 9/16;
			// Dividing by the float scale gives decimal sizes, so 1280 / 2.0 writes "640.0". The
			// URL is HTML-escaped so quotes cannot break out of the src attribute.
			String htmlLink = "<video autoplay=\"autoplay\" width=\""+screenSize.x/scale+"\" height=\""+height/scale+"\" controls><source src=\""+TextUtils.htmlEncode(url)+"\" type=\"video/mp4\"></video>";  
			browserN.loadDataWithBaseURL(null,htmlLink , "text/html", "utf-8", null);
			browserN.setBackgroundColor(Color.BLACK);
			
		}
		else{//WebPage		

			// A plain WebViewClient keeps link clicks loading inside this WebView rather than
			// passing them to another app.
			browserN.setWebViewClient(new WebViewClient());

			browserN.loadUrl(url);
		}

		
		ll.addView(browserN);
		main.addView(ll);

		
		close = new TextView(context);
		close.setText("X Close");
		close.setTypeface(typeFace);
		close.setTextColor(Color.RED);
		close.setBackgroundResource(R.drawable.buttonback);
		close.setGravity(Gravity.CENTER);
		close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Replaces the current page or video with an empty document before the views are
				// detached.
				browserN.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
				browserN.setBackgroundColor(Color.WHITE);
				self.removeAllViews();	//remove all views
	
				// Only restored when a scroll view was passed in.
				if (mainScroll != null) { //restore scroll if article scroll
					mainScroll.setScrollY(actualScroll);
				}
				
			}
		});
		buttons.addView(close);
		
		// main is the only child, so removeAllViews in the button handlers leaves this layout
		// empty while it stays attached to its parent.
		addView(main);
		
	}
	
	
}
