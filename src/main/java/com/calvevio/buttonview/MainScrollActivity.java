/*
 * Shows one magazine issue as a horizontal pager of vertically scrolling articles, one
 * VerticalScrollView per article. onCreate reads the issue folder from the intent, parses each
 * integer-named subfolder's Article.xml, and restores two saved values from SharedPreferences: the
 * pager position, and a comma-separated list of per-article pages. It then builds every page view
 * and a hidden top bar. The lists articles, pages and visiblePages are aligned by index and shared
 * by the pager listener, the scroll callback, link navigation and reset. onStart jumps to the
 * saved place unless onNewIntent has just sent the reader elsewhere, and a quick two-tap gesture
 * toggles the top bar.
 */
package com.calvevio.buttonview;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavomex.guiaacb.R;
import com.calvevio.buttonview.LayoutModels.Article;
import com.calvevio.buttonview.Utils.IndexGenerator;
import com.calvevio.buttonview.Utils.Utilidades;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class MainScrollActivity extends FragmentActivity implements VerticalScrollListener,LinkAppListener,VerticalTouchListener,VerticalEndsLoadImages {

	/**
	 * Preferences file keyed by the issue path: magPath holds the saved 0-based pager position and
	 * magPath + "pages" holds the page list.
	 */
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * 0-based pager position of the current article, used directly as an index into visiblePages.
	 */
	public int actualPage;
	public String issueId;
	public List<Article> articles;
	boolean topBarVisible = false;
	ViewPager viewPager;
	Point _screenSize;
	LinearLayout main;
	MyFragmentStatePagerAdapter adapter;
	/**
	 * 1-based article number, the form didPressLinkButton expects; onCreate, onNewIntent and
	 * onPageSelected keep it in step with the pager.
	 */
	private int initArticle;
	/**
	 * 1-based; the extras carry it 0-based and onCreate and onNewIntent add one.
	 */
	private int initPage;
	/**
	 * Full-screen loading overlay holding the loading image until endLoadImages empties it.
	 */
	private AbsoluteLayout mainAbsolute;
	private int controlPage = 0;
	/**
	 * One string per article giving the vertical page last shown, written back to preferences
	 * joined with commas.
	 */
	private List<String> pages;
	private String magName;
	private String magPath;
	private String magSummary;
	/**
	 * 0-based article of the summary; the Index button adds one to make it a 1-based article
	 * number.
	 */
	private int magSummaryPage;
	/**
	 * Set by onNewIntent so that the next onStart leaves the overview's target alone instead of
	 * jumping back to the saved position.
	 */
	private boolean cameIndex = false;
	/**
	 * Views added in article order by configurePage; the pager adapter reads this same list, so a
	 * view's index here is its pager position.
	 */
	private List<VerticalScrollView> visiblePages;
	/**
	 * Two-tap detection state: time of the first down, and the count of ups since then.
	 */
	private long mFirstDownTime = 0;
	private boolean mSeparateTouches = false;
	private byte mTwoFingerTapCount = 0;
	/**
	 * Window in milliseconds, measured from the first down, within which the second up must land.
	 */
	private static final int TIMEOUT = ViewConfiguration.getDoubleTapTimeout() + 100;
	TextView backTop;
	TextView index;
	TextView resetTop;
	TextView indexTop;
	/**
	 * titles, contents and descriptions run parallel to articles and are handed to the overview
	 * screen.
	 */
	ArrayList<String> titles;
	ArrayList<String> contents;
	ArrayList<String> descriptions;
	/**
	 * Set from onNewIntent extras; the following onResume closes the activity.
	 */
	private Boolean finishActivity = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Portrait layouts lock the orientation; loadView then letterboxes the layout to the
		// screen.
		if(Utilidades.layoutResolutionWidth < Utilidades.layoutResolutionHeight)
		{
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Window features must be requested before setContentView, so these two calls stay above
		// it.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);   

		setContentView(R.layout.pager_layout);

		_screenSize = getSizeScreen();

		mainAbsolute = (AbsoluteLayout)findViewById(R.id.subAbsoluteMain);
		mainAbsolute.setBackgroundColor(Utilidades.backgroundColor);
		mainAbsolute.bringToFront();
		ImageView loading = (ImageView)findViewById(R.id.loadingimage);
		// Centres the loading image using its drawable's intrinsic size.
		loading.setX((_screenSize.x/2) - (loading.getDrawable().getIntrinsicWidth()/2));
		loading.setY((_screenSize.y/2) - (loading.getDrawable().getIntrinsicHeight()/2));
		actualPage = 0;
		initPage = 1;
		visiblePages = new ArrayList<VerticalScrollView>();

		Bundle b = this.getIntent().getExtras();
		try
		{
			// Missing keys read as 0 or null, so without extras the reader starts from defaults.
			initPage = b.getInt("initPage") + 1;
			magName = b.getString("magName");
			magSummary = b.getString("magSummary");
			magSummaryPage = b.getInt("SummaryPage");
		}
		catch (Exception e)
		{

		}
		issueId = b.getString("issueId");
		magPath = b.getString("url");
		File dir = new File(magPath);
		// An article's pager position is its place in this list, sorted so that stored positions
		// keep pointing at the same articles (File.list() gives no fixed order).
		String[] children = dir.list();
		if (children != null){
			sortNumerically(children);
			articles = new ArrayList<Article>();
			for(int i=0; i< children.length; i++){
				String filename = children[i];
				// Only folders whose names parse as integers become articles; other entries in the
				// folder are skipped.
				if(isInteger(filename)){
					String articlePath = b.getString("url") + "/" +filename+"/Article.xml";
					Article newArticle = new Article(articlePath);
					// Each article is parsed here, before setInfoArticle reads its title fields.
					newArticle.startParse();
					articles.add(newArticle);
				}
			}
		}

		setInfoArticle();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// Defaults to 0, the first article, when the issue has never been opened.
		int article = settings.getInt(magPath, 0);

		// The saved value is the 0-based pager position, and initArticle is 1-based. A position past
		// the articles (the issue has fewer now) goes back to the first article.
		initArticle = article < articles.size() ? article + 1 : 1;

		String key = magPath + "pages";
		String stringPages = settings.getString(key,"-1");

		// "-1" is the default returned when nothing was saved, and an empty string is what
		// initPages stores for an issue with no articles.
		if(stringPages.equals("-1") || stringPages.equals("")){
			initPages(key);
		}else{
			// A saved "0,0,0," splits to three entries because split drops trailing empty strings,
			// so it still matches three articles.
			pages = new ArrayList<String>(Arrays.asList(stringPages.split(",")));
			// A list saved for a different number of articles can't be mapped onto them, so it is
			// replaced by zeros.
			if(pages.size() != articles.size()){
				pages = null;
				initPages(key);
			}
		}

		// The order matters: loadView creates viewPager, tilePages then sets its adapter, and
		// addTopBar uses the container loadView has sized.
		loadView();

		tilePages();
		addTopBar();

	}

	/**
	 * True when the whole string parses as an int, so "12" and "-3" pass while "12a" or a number
	 * too large for int fail.
	 */
	public static boolean isInteger(String s) {
		boolean isValidInteger = false;
		try
		{
			Integer.parseInt(s);
			isValidInteger = true;
		}
		catch (NumberFormatException ex)
		{

		}

		return isValidInteger;
	}

	/**
	 * Sorts names by length, then by text: numeric order for non-negative integers without leading
	 * zeros (the article folders), and a fixed order for any names. The overview sorts its strips
	 * the same way.
	 */
	public static void sortNumerically(String[] names) {
		Arrays.sort(names, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// For example "10", "9" and "2" sort as "2", "9", "10", since shorter names come
				// first.
				return a.length() != b.length() ? a.length() - b.length() : a.compareTo(b);
			}
		});
	}


	@Override
	public void onResume(){
		super.onResume();
		// Finishes here because onNewIntent only records the request.
		if(finishActivity)
		{
			finish();
			finishActivity = false;
		}
		if(visiblePages.size() > 0)
		{
			// Reloads the current page's contents when it exists, since they may have been cleared
			// while the activity was away.
			if(actualPage <= visiblePages.size() - 1)
			{
				visiblePages.get(actualPage).refreshContents(true);
			}
		}
	}

	@Override
	public void onPause(){
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();

		if(!cameIndex)
		{
			// The saved page of the article being opened; an empty entry means the top, page 0.
			String checkPaginitaDeLosWevos = pages.get(initArticle - 1);
			if (checkPaginitaDeLosWevos.equals("")){
				didPressLinkButton(initArticle, 0,false);
			}else{
				int paginitaDeLosWevos = Integer.parseInt(checkPaginitaDeLosWevos);
				didPressLinkButton(initArticle, paginitaDeLosWevos,false);
			}

			SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
			String stats = settings2.getString("StatsButton",null);
			if(stats != null)
			{
				if(stats.equals("init"))
				{
				}
			}
		}
	}

	@Override
	public void onNewIntent(Intent intent){
		Bundle b = intent.getExtras();
		// The extras are 0-based and become 1-based here; initPage-1 passes the page back 0-based.
		initArticle = b.getInt("initArticle") + 1;
		initPage = b.getInt("initPage") + 1;
		finishActivity = b.getBoolean("finishActivity", false);
		didPressLinkButton(initArticle, initPage-1,false);
		// Set after the call, because didPressLinkButton clears this flag, so the following
		// onStart keeps this target.
		cameIndex = true;
	}

	@Override
	public void onDestroy() {
		finish();
		super.onDestroy();
	}

	private void setInfoArticle() {
		try
		{
			// Rebuilt from scratch each time, one entry per article in order; an exception part
			// way through leaves the lists shorter than articles.
			titles = new ArrayList<String>();
			descriptions = new ArrayList<String>();
			contents = new ArrayList<String>();
			if(articles != null)
			{
				for (Article article : articles) {
					titles.add(article.titleArticle);
					descriptions.add(article.titleDescription);
					contents.add(article.titleContent);
				}
			}
		}
		catch(Exception e)
		{

		}
	}


	private void initPages(String key) {
		pages = new ArrayList<String>();
		String pagesString = "";
		if(articles != null)
		{
			int articlesSize = articles.size();
			for (int i =0 ; i< articlesSize; i++){
				pages.add(String.valueOf(0));
				// Three articles give "0,0,0,"; onCreate's split discards the trailing comma when
				// the list is read back.
				pagesString +="0,";
			}
		}
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, pagesString);
		editor.commit();
	}

	private void loadView() {
		main = (LinearLayout)findViewById(R.id.mainlinear);
		if(Utilidades.layoutResolutionWidth < Utilidades.layoutResolutionHeight)
		{
			// Scales the layout width to the screen width; maskSize is half of the leftover
			// height, so the black container sits centred with equal bars above and below.
			float scale = _screenSize.x/Utilidades.layoutResolutionWidth;
			float maskSize = (_screenSize.y - (Utilidades.layoutResolutionHeight*scale))/2;
			float layoutSize = _screenSize.y - (maskSize*2);
			AbsoluteLayout absoluteMain = (AbsoluteLayout)findViewById(R.id.absolutemain);
			absoluteMain.setLayoutParams(new FrameLayout.LayoutParams(_screenSize.x, (int)layoutSize));
			absoluteMain.setBackgroundColor(Color.BLACK);
			absoluteMain.setY(maskSize);
		}
		viewPager = (ViewPager) this.findViewById(R.id.pager);
		viewPager.setOffscreenPageLimit(1);
		// Each page change stops media on the page being left, loads the new one, hides the bar
		// and saves the new position.
		viewPager.setOnPageChangeListener(new OnPageChangeListener(){

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int page) {
				// The page left stays alive beside the new one, so its videos and audio are stopped.
				visiblePages.get(actualPage).cleanVideos();
				visiblePages.get(actualPage).cleanAudios();
				actualPage = page;
				// Nothing else loads a page reached by swiping until it is scrolled.
				visiblePages.get(page).refreshContents(true);
				showHideTopBar(false);
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putInt(magPath, actualPage);
				// Kept 1-based so that a later onStart reopens this same article.
				initArticle = actualPage + 1;
				editor.commit();

			}

		});
	}

	public void tilePages() {
		Point screenSize = getSizeScreen();

		int firstNeededPageIndex = actualPage-1;
		int lastNeededPageIndex = actualPage + 1;
		firstNeededPageIndex = Math.max(firstNeededPageIndex, 0);
		lastNeededPageIndex = Math.min(lastNeededPageIndex, articles.size() - 1);

		int articlesSize = articles.size();
		// A view is built for every article; each gets its article, the issue id and this activity
		// as link and touch listener.
		for (int index = 0 ; index < articlesSize ; index++) {
			VerticalScrollView page = new VerticalScrollView(this);
			page.set_theArticle(articles.get(index));
			page._issueId = issueId;
			configurePage(page,index,false,screenSize);
			page.setLinkAppListener(this);
			page.setTouchListener(this);
		}
		// The adapter is created after the loop so that it receives the full visiblePages list.
		adapter = new MyFragmentStatePagerAdapter(getSupportFragmentManager(),visiblePages,issueId);
		viewPager.setAdapter(adapter);
	}

	public void configurePage(VerticalScrollView scrollView, int index, boolean main, Point screenSize) {

		try{
			scrollView.setVerticalScrollBarEnabled(false);
			scrollView.setScrollViewListener(this);
			scrollView.setVerticalEndsLoadImages(this);
			scrollView.index = index;
			// Restores the article's saved vertical page; a failure anywhere in this block is
			// printed and the view is left out of visiblePages.
			scrollView.page = Integer.parseInt(pages.get(index));
			scrollView.setId(index);
			scrollView.magPath = magPath;
			// The article must be set before updateSkeleton lays the view out for the screen size.
			scrollView.set_theArticle(this.articles.get(index));
			scrollView.updateSkeleton(screenSize);
			visiblePages.add(scrollView);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Linear search over the views by their index field, not their list position.
	 */
	public boolean isDisplayingPageForIndex(int index) {
		boolean foundPage = false;
		for (final VerticalScrollView page : visiblePages) {
			if (page.index == index) {
				foundPage = true;
				break;
			}
		}
		return foundPage;
	}


	@Override
	public void onScrollChanged(VerticalScrollView scrollView, int x, int y,
			int oldx, int oldy) {
		// Keeps the article's page, as the view computes it, in the stored list.
		String page = String.valueOf(y / _screenSize.y);
		// Preferences are written only when the page number changes, not on every scrolled pixel.
		if(!page.equals(pages.get(scrollView.index))){
			pages.set(scrollView.index, page);
			SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, 0).edit();
			editor.putString(magPath + "pages", TextUtils.join(",", pages));
			editor.commit();
		}
	}


	@Override
	public void endLoadImages() {
		// A resource id read as a colour: almost transparent, so the pages show through this
		// full-screen overlay. An opaque colour here would hide every page.
		mainAbsolute.setBackgroundColor(android.R.color.black);
		// Removes the centred loading image along with the overlay's other children.
		mainAbsolute.removeAllViews();
	}

	public Point getSizeScreen(){
		// Size of the default display in pixels, used for page height and layout maths.
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}


	@Override
	public void didPressLinkButton(final int article, final int page, boolean animated) {
		// article is 1-based, so the pager item is article - 1; page is 0-based.
		viewPager.setCurrentItem(article -1, animated);
		// Posted a few milliseconds later so the vertical scroll runs after the pager has switched
		// item.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if(article-1 < visiblePages.size())
				{
					// Article 0 would otherwise index -1, so it scrolls the first view instead.
					if(article == 0)
					{
						// Each page is one screen high: page 2 on a 1920-pixel screen scrolls to y
						// = 3840.
						visiblePages.get(article).smoothScrollTo(0,_screenSize.y*page);
					}
					else
					{
						visiblePages.get(article-1).smoothScrollTo(0,_screenSize.y*page);

					}
				}
			}
		}, 5);
		cameIndex = false;
	}


	private void reset(long firstDownTime) {
		mFirstDownTime = firstDownTime;
		mSeparateTouches = false;
		mTwoFingerTapCount = 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			// A down after TIMEOUT, or the very first one, starts a new gesture window from this
			// down time.
			if (mFirstDownTime == 0
					|| ((event.getEventTime() - mFirstDownTime) > TIMEOUT)) {
				reset(event.getDownTime());
			}
			break;
		}
		case MotionEvent.ACTION_UP:

			// The bar toggles only when the second up of a window arrives within TIMEOUT; later
			// ups in the same window do nothing until a new window starts.
			mTwoFingerTapCount++;
			if (mTwoFingerTapCount == 2) {
				if ((event.getEventTime() - mFirstDownTime) < TIMEOUT) {
					mSeparateTouches = true;
					showHideTopBar(true);
				}
			}
			break;

		}

		return true;
	}

	// Animaciones para mostrar y ocultar la barra de navegación
	public void showHideTopBar(boolean mode) {

		// The bar is found by the id addTopBar gives it, and is null until addTopBar has run.
		View topBar = findViewById(987321);
		if(topBar != null){
			topBar.setFocusableInTouchMode(true);
			// false hides the bar only if it is showing; true toggles it either way.
			if(!mode && topBarVisible)
			{
				Animation topDissappear = AnimationUtils.loadAnimation(this, R.anim.top_dissappear);
				topDissappear.setFillAfter(true);
				topBar.clearAnimation();
				topBar.startAnimation(topDissappear);
				topDissappear.setAnimationListener(new AnimationListener(){

					@Override
					public void onAnimationEnd(Animation arg0) {
						// Alpha is dropped only when the hide animation ends, so the bar stays
						// visible while it slides out.
						topBar.setAlpha(0);
					}

					@Override
					public void onAnimationRepeat(Animation arg0) {

					}

					@Override
					public void onAnimationStart(Animation arg0) {

					}
				});
				// The buttons are disabled along with the hide, so the invisible bar takes no
				// taps.
				backTop.setEnabled(false);
				backTop.setClickable(false);
				index.setEnabled(false);
				index.setClickable(false);
				indexTop.setEnabled(false);
				indexTop.setClickable(false);
				resetTop.setEnabled(false);
				resetTop.setClickable(false);
				topBarVisible = false;
			}
			else if (mode)
			{
				if(topBarVisible)
				{
					Animation topDissappear = AnimationUtils.loadAnimation(this, R.anim.top_dissappear);
					topDissappear.setFillAfter(true);
					topBar.clearAnimation();
					topBar.startAnimation(topDissappear);
					topDissappear.setAnimationListener(new AnimationListener(){

						@Override
						public void onAnimationEnd(Animation arg0) {
							topBar.setAlpha(0);
						}

						@Override
						public void onAnimationRepeat(Animation arg0) {

						}

						@Override
						public void onAnimationStart(Animation arg0) {

						}
					});
					backTop.setEnabled(false);
					backTop.setClickable(false);
					index.setEnabled(false);
					index.setClickable(false);
					indexTop.setEnabled(false);
					indexTop.setClickable(false);
					resetTop.setEnabled(false);
					resetTop.setClickable(false);
					topBarVisible = false;
				}
				else
				{
					Animation topAppear = AnimationUtils.loadAnimation(this, R.anim.top_appear);
					topAppear.setFillAfter(true);
					topBar.clearAnimation();
					topBar.startAnimation(topAppear);
					// Showing sets full alpha at once, undoing the 0 left by an earlier hide or by
					// addTopBar.
					topBar.setAlpha(1);
					backTop.setEnabled(true);
					backTop.setClickable(true);
					index.setEnabled(true);
					index.setClickable(true);
					indexTop.setEnabled(true);
					indexTop.setClickable(true);
					resetTop.setEnabled(true);
					resetTop.setClickable(true);
					topBarVisible = true;
				}
			}
		}
	}

	private void addTopBar() {

		AbsoluteLayout absoluteMain = (AbsoluteLayout)findViewById(R.id.absolutemain);

		RelativeLayout top = new RelativeLayout(this);
		top.setBackgroundColor(Utilidades.topColor);
		top.setId(987321);
		top.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,Utilidades.getTopBarHeight( MainScrollActivity.this )));
		top.setGravity(Gravity.CENTER_VERTICAL);
		// Starts invisible with disabled buttons, matching topBarVisible = false.
		top.setAlpha(0.0f);
		absoluteMain.addView(top);


		// The issue title is added only when the screen's shorter side is over 800 pixels.
		if(Math.min(getSizeScreen().x, getSizeScreen().y) > 800){
			TextView titleMag = new TextView(this);
			titleMag.setText(magName.toUpperCase());
			Typeface typeFaceBold = Typeface.createFromAsset(getAssets(),"fonts/ReplicaBold.otf");
			titleMag.setTypeface(typeFaceBold);
			titleMag.setTextSize(20);
			titleMag.setX(Utilidades.convertDipToPixels(50, this));
			titleMag.setGravity(Gravity.CENTER_VERTICAL);
			titleMag.setTextColor(Utilidades.textColor);
			top.addView(titleMag);
		}

		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// The button row is placed 480dp in from the right edge of the screen.
		buttons.setX((_screenSize.x) - Utilidades.convertDipToPixels(480, this));
		top.addView(buttons);

		Typeface typeFace=Typeface.createFromAsset(getAssets(),"fonts/ReplicaRegular.otf");

		backTop = new TextView(this);
		backTop.setText("Home");
		backTop.setTypeface(typeFace);
		backTop.setBackgroundResource(R.drawable.buttonback);
		backTop.setTextColor(Utilidades.textMenuColor);
		backTop.setGravity(Gravity.CENTER);
		backTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					// Leaving the issue resets the shared index counter and stops each page's task
					// and animations.
					IndexGenerator.getInstance().resetCounter();
					finish();
					for (VerticalScrollView page : visiblePages) {
						page.cancelTask();
						page.endAnimations = true;
					}
					System.gc();

				} catch (Throwable e) {
					e.printStackTrace();
				}

				showHideTopBar(false);
			}
		});
		buttons.addView(backTop);

		index = new TextView(this);
		index.setText("Index");
		index.setTypeface(typeFace);
		index.setBackgroundResource(R.drawable.buttonback);
		index.setTextColor(Utilidades.textMenuColor);
		index.setGravity(Gravity.CENTER);
		index.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the summary article at its first page.
				didPressLinkButton(magSummaryPage+1, 0,true);
			}
		});
		buttons.addView(index);

		indexTop = new TextView(this);
		indexTop.setText("Overview");
		indexTop.setTypeface(typeFace);
		indexTop.setBackgroundResource(R.drawable.buttonback);
		indexTop.setTextColor(Utilidades.textMenuColor);
		indexTop.setGravity(Gravity.CENTER);
		indexTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				//LIMPIAR ANIMACIONES
				if(actualPage == 0){
					try {
						visiblePages.get(actualPage).cleanScrollView();
						visiblePages.get(actualPage+1).cleanScrollView();
					} catch (final Exception e ) {}
				}else if(actualPage == visiblePages.size()-1){
					try {
						visiblePages.get(actualPage).cleanScrollView();
						visiblePages.get(actualPage-1).cleanScrollView();
					} catch (final Exception e ) {}
				}else{
					try {
						visiblePages.get(actualPage).cleanScrollView();
						visiblePages.get(actualPage-1).cleanScrollView();
						visiblePages.get(actualPage+1).cleanScrollView();
					} catch (final Exception e ) {}
				}

				//CANCEL THREADS
				for (VerticalScrollView page : visiblePages) {
					try{
						page.cancelThreads();
					}catch (final Exception e ) {}

				}

				Intent intent = new Intent(MainScrollActivity.this, CentralIndexView.class);
				// CLEAR_TOP brings back an existing overview instead of stacking another copy.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				Bundle b = new Bundle();
				// The current article goes as a 0-based string.
				b.putString("article",String.valueOf(actualPage));
				// initPage is 1-based; the overview hands it back as the 0-based "initPage".
				b.putInt("page", initPage - 1);
				b.putString("url", magPath);
				b.putStringArrayList("titles", titles);
				b.putStringArrayList("contents", contents);
				b.putStringArrayList("descriptions", descriptions);
				b.putString("magName", magName);
				b.putString("magSummary", magSummary);
				intent.putExtras(b);
				startActivity(intent);
				showHideTopBar(false);
			}
		});
		buttons.addView(indexTop);

		resetTop = new TextView(this);
		resetTop.setText("Reset");
		resetTop.setTypeface(typeFace);
		resetTop.setBackgroundResource(R.drawable.buttonback);
		resetTop.setTextColor(Utilidades.textMenuColor);
		resetTop.setGravity(Gravity.CENTER);
		resetTop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes to the first article, then clears all saved positions.
				didPressLinkButton(1,0,true);
				resetPrefsIndexs();
			}
		});
		buttons.addView(resetTop);



		backTop.setEnabled(false);
		backTop.setClickable(false);
		index.setEnabled(false);
		index.setClickable(false);
		indexTop.setEnabled(false);
		indexTop.setClickable(false);
		resetTop.setEnabled(false);
		resetTop.setClickable(false);
	}

	public void resetPrefsIndexs(){

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();
		// Saved pager position back to the first article.
		editor.putInt(magPath, 0);

		// Every view is reset to page 0 and scrolled to its top, not only the visible ones.
		for (final VerticalScrollView page : visiblePages) {
			page.page = 0;
			page.scrollTo(0,0);
		}


		String key = magPath + "pages";
		for(int i = 0 ; i < pages.size() ; i++){
			pages.set(i, "0");
		}

		// Joins without a trailing comma, for example "0,0,0" for three articles, which onCreate
		// splits back into three entries.
		String pagesString = "";
		for(int i = 0 ; i < pages.size() ; i++){
			if(pagesString != ""){
				pagesString = pagesString + "," + pages.get(i);
			}else{
				pagesString = pages.get(i);
			}
		}

		editor.putString(key,pagesString);
		editor.commit();
	}

}
