/*
 * Shows a magazine's articles as a row of vertical thumbnail strips, one strip per numbered
 * article folder under url, with an info panel for the centred article and a top bar of buttons.
 * onCreate builds gray placeholder thumbnails from image bounds, lays the strips out in a
 * horizontal scroller and scrolls to the opening article. It then starts LoadBitmaps to decode the
 * images of nearby articles. While sliderSub scrolls, onScrollChanged turns the offset into the
 * centred strip index (actualMini), highlights that strip and restores each strip's vertical
 * position from a page list kept in SharedPreferences. When scrolling stops, the view snaps to
 * that strip, rebuilds the info panel and decodes images around it, and taps on thumbnails or
 * buttons open MainScrollActivity.
 */
package com.calvevio.buttonview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.quavomex.guiaacb.R;
import com.calvevio.buttonview.LayoutModels.InfoArticle;
import com.calvevio.buttonview.Utils.Utilidades;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CentralIndexView extends Activity implements CentralIndexListener,
		CentralIndexListenerEndDecelerating {
	/**
	 * Name of the SharedPreferences file that holds the per-url page list read by readPages and
	 * written by Reset.
	 */
	public final static String PREFS_NAME = "MyPrefsFile";
	/**
	 * The activity itself, used as the Context of every view built here.
	 */
	private Context _context = this;
	/**
	 * Display size in pixels, read once in onCreate and used for centring padding, the info line
	 * width and button placement.
	 */
	private Point _screenSize;
	/**
	 * Index of the article the view opens on; it picks the highlighted strip, the first info text
	 * and the LoadBitmaps window.
	 */
	private int article;
	private String magName;
	private String magSummary;
	private ArrayList<String> titles;
	private ArrayList<String> contents;
	private ArrayList<String> descriptions;
	/**
	 * Passed back unchanged as initPage by the Home and Overview buttons.
	 */
	private int page;
	private String url;
	/**
	 * Index of the centred strip, set by onScrollChanged and Reset; it starts at 0 even when
	 * article is not 0.
	 */
	private int actualMini;
	/**
	 * Pixel width of a thumbnail (300 dip as laid out by getMiniatures). One strip step is
	 * miniWidth plus 30 dip, and the value stays 0 until a thumbnail is seen.
	 */
	private int miniWidth;
	private AbsoluteLayout slider;
	private CentralObservableScrollView sliderSub;
	private LinearLayout tirasMinis;
	/**
	 * Vertical scrollers in strip order, so entry i matches entry i of pages and of myMinisCache.
	 */
	private List<ScrollView> tiresScrolls;
	/**
	 * Per-strip thumbnail views; a thumbnail id of -1 marks a gray placeholder and 1 a decoded
	 * image.
	 */
	private List<List<ImageView>> myMinisCache;
	/**
	 * Per-strip page indices as strings, null until first read.
	 */
	private List<String> pages;
	private List<InfoArticle> infoArticles;
	LinearLayout info;
	LinearLayout descriptionLayout;
	LinearLayout articleLayout;
	LinearLayout contentLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait is locked only when the layout resolution is taller than wide; otherwise
		// orientation is left to the system.
		if (Utilidades.layoutResolutionWidth < Utilidades.layoutResolutionHeight)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// This layout is replaced by slider at the end of onCreate.
		setContentView(R.layout.activity_central_index_view);
		_screenSize = getSizeScreen();
		miniWidth = 0;
		tiresScrolls = new ArrayList<ScrollView>();
		Bundle b = getIntent().getExtras();
		// "article" arrives as a string extra, so a non-numeric value makes parseInt throw
		// NumberFormatException.
		article = Integer.parseInt(b.getString("article"));
		magName = b.getString("magName");
		magSummary = b.getString("magSummary");
		page = b.getInt("page");
		url = b.getString("url");
		actualMini = 0;

		// These three lists are indexed by article, as the setInfo calls read them.
		titles = b.getStringArrayList("titles");
		contents = b.getStringArrayList("contents");
		descriptions = b.getStringArrayList("descriptions");

		slider = new AbsoluteLayout(_context);
		slider.setBackgroundResource(R.drawable.backgroundrepeat);

		// sliderSub is the horizontal scroller; this activity receives its scroll and end-of-fling
		// callbacks.
		sliderSub = new CentralObservableScrollView(_context);
		sliderSub.setScrollViewListener(this);
		sliderSub.setScrollViewEndDecelerating(this);

		tirasMinis = new LinearLayout(_context);
		sliderSub.addView(tirasMinis);
		// The 140 dip top padding leaves room above the strips for the top bar and info panel.
		sliderSub.setPadding(0, Utilidades.convertDipToPixels(140, _context),
				0, 0);

		slider.addView(sliderSub);

		// Obtenim les miniatures de l'arxiu

		myMinisCache = getMiniatures();
		int myMinisCacheSize = myMinisCache.size();
		for (int i = 0; i < myMinisCacheSize; i++) {
			ScrollView tiraScroll = new ScrollView(_context);
			tiraScroll.setVerticalScrollBarEnabled(false);
			// v's parent is tirasMinis and its parent is sliderSub. Disallowing interception there
			// keeps a vertical drag on this strip from being taken over by the horizontal
			// scroller, and returning false lets the ScrollView still handle the event.
			tiraScroll.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					v.getParent().getParent()
							.requestDisallowInterceptTouchEvent(true);
					return false;
				}
			});

			LinearLayout tira = new LinearLayout(_context);
			// Strip i gets id i + 100 so onScrollChanged can find a strip from its index with
			// findViewById.
			tira.setId(i + 100);

			// Only the opening article's strip is fully opaque; the others start at half alpha.
			if (article == i)
				tira.setAlpha(1.0f);
			else
				tira.setAlpha(0.5f);
			tira.setOrientation(LinearLayout.VERTICAL);

			// Strip 0 has no left gap; every later strip carries the 30 dip gap as left padding,
			// with all strips 60 dip from the top.
			if (i == 0)
				tira.setPadding(0, Utilidades.convertDipToPixels(60, _context),
						0, 0);
			else
				tira.setPadding(Utilidades.convertDipToPixels(30, _context),
						Utilidades.convertDipToPixels(60, _context), 0, 0);
			// A strip is as wide as its 300 dip thumbnails even when it has none, so strip n still
			// starts n * (miniWidth + 30 dip) in.
			tira.setMinimumWidth(tira.getPaddingLeft()
					+ Utilidades.convertDipToPixels(300, _context));
			final int miniArticle = i;
			int minisSize = myMinisCache.get(i).size();
			for (int j = 0; j < minisSize; j++) {
				ImageView mini = myMinisCache.get(i).get(j);
				mini.setPadding(1, 0, 1, 0);
				// miniWidth ends as the width of the last thumbnail laid out.
				miniWidth = mini.getLayoutParams().width;
				final int miniPage = j;

				// A tap opens the reader at this strip's article, with the thumbnail's position j
				// in the strip as the page.
				mini.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(CentralIndexView.this,
								MainScrollActivity.class);
						Bundle b = new Bundle();
						b.putString("url", url);
						b.putInt("initArticle", miniArticle);
						b.putInt("initPage", miniPage);
						intent.putExtras(b);
						startActivity(intent);
						overridePendingTransition(0, R.anim.zoome_exit);
					}
				});
				tira.addView(mini);
				// After the last thumbnail a 125 dip spacer lets that thumbnail scroll further up;
				// its empty listener makes it clickable, so taps on it are consumed.
				if (j == myMinisCache.get(i).size() - 1) {
					View finalView = new View(_context);
					finalView.setLayoutParams(new ViewGroup.LayoutParams(
							miniWidth, Utilidades.convertDipToPixels(125,
									_context)));
					finalView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

						}
					});

					tira.addView(finalView);
				}

			}
			tiraScroll.addView(tira);
			tiresScrolls.add(tiraScroll);
			tirasMinis.addView(tiraScroll);
		}

		// Equal side padding lets scroll offset 0 centre the first thumbnail; e.g. a 1080 px
		// screen with miniWidth 600 gives 240 px on each side.
		tirasMinis.setPadding(_screenSize.x / 2 - miniWidth / 2, 0,
				_screenSize.x / 2 - miniWidth / 2, 0);

		// Moves to the opening strip's offset, e.g. article 2 with miniWidth 600 and 30 dip = 60
		// px gives (600 + 60) * 2 = 1320.
		sliderSub.scroll((miniWidth + Utilidades.convertDipToPixels(30, _context))
				* article);

		// drawInfoView must run first because it creates the three column layouts setInfo fills.
		drawInfoView();
		setInfo(titles.get(article), contents.get(article),
				descriptions.get(article));
		RelativeLayout topBar = getTopBar();
		topBar.setY(0);
		slider.addView(topBar);
		// Placeholders stay gray until this task posts the decoded bitmaps.
		new LoadBitmaps().execute();
		setContentView(slider);
	}

	@Override
	protected void onDestroy() {
		// Releases the strip lists only now, so image updates keep finding them while the
		// activity lives. LoadBitmaps goes through its own copy.
		myMinisCache.clear();
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_central_index_view, menu);
		return true;
	}

	/**
	 * Builds the top bar with an optional magazine title and four text buttons in a row.
	 */
	public RelativeLayout getTopBar() {

		RelativeLayout mainTopBar = new RelativeLayout(this._context);

		mainTopBar.setBackgroundColor(Utilidades.topColor);
		mainTopBar.setGravity(Gravity.CENTER_VERTICAL);

		mainTopBar.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, Utilidades.getTopBarHeight(this._context)));

		// The title is shown only when the shorter screen side exceeds 800 px.
		if (Math.min(getSizeScreen().x, getSizeScreen().y) > 800) {
			TextView titleMag = new TextView(this._context);
			titleMag.setText(magName.toUpperCase());
			Typeface typeFaceBold = Typeface.createFromAsset(getAssets(),
					"fonts/ReplicaBold.otf");
			titleMag.setTypeface(typeFaceBold);
			titleMag.setTextSize(20);
			titleMag.setX(Utilidades.convertDipToPixels(50, _context));
			titleMag.setGravity(Gravity.CENTER_VERTICAL);
			titleMag.setTextColor(Utilidades.textColor);
			mainTopBar.addView(titleMag);
		}

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaRegular.otf");

		LinearLayout buttonsLayout = new LinearLayout(_context);
		// The button row starts 480 dip left of the screen's right edge.
		buttonsLayout.setX(_screenSize.x
				- Utilidades.convertDipToPixels(480, _context));
		mainTopBar.addView(buttonsLayout);

		TextView backTop = new TextView(_context);
		backTop.setText("Home");
		backTop.setTypeface(typeFace);
		backTop.setBackgroundResource(R.drawable.buttonback);
		backTop.setTextColor(Utilidades.textColor);
		backTop.setGravity(Gravity.CENTER);
		backTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				try {
					// Home finishes this activity, then starts the reader with finishActivity set,
					// at the centred strip actualMini and the original page.
					CentralIndexView.this.finish();

					Intent intent = new Intent(CentralIndexView.this,
							MainScrollActivity.class);
					Bundle b = new Bundle();
					b.putBoolean("finishActivity", true);
					b.putString("url", url);
					b.putInt("initArticle", actualMini);
					b.putInt("initPage", page);

					intent.putExtras(b);
					startActivity(intent);
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		});
		buttonsLayout.addView(backTop);

		TextView index = new TextView(_context);
		index.setText("Index");
		index.setTypeface(typeFace);
		index.setBackgroundResource(R.drawable.buttonback);
		index.setTextColor(Utilidades.textColor);
		index.setGravity(Gravity.CENTER);
		// The Index button has no action.
		index.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

			}
		});
		buttonsLayout.addView(index);

		TextView indexTop = new TextView(_context);
		indexTop.setText("Overview");
		indexTop.setTypeface(typeFace);
		indexTop.setBackgroundResource(R.drawable.buttonback);
		indexTop.setTextColor(Utilidades.textColor);
		indexTop.setGravity(Gravity.CENTER);
		// Overview starts the reader without finishing this activity, using the zoom exit
		// transition.
		indexTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CentralIndexView.this,
						MainScrollActivity.class);
				Bundle b = new Bundle();
				b.putString("url", url);
				b.putInt("initArticle", actualMini);
				b.putInt("initPage", page);
				intent.putExtras(b);
				startActivity(intent);
				overridePendingTransition(0, R.anim.zoome_exit);
			}
		});
		buttonsLayout.addView(indexTop);

		TextView resetTop = new TextView(_context);
		resetTop.setText("Reset");
		resetTop.setTypeface(typeFace);
		resetTop.setBackgroundResource(R.drawable.buttonback);
		resetTop.setTextColor(Utilidades.textColor);
		resetTop.setGravity(Gravity.CENTER);
		resetTop.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Scrolls back to the first strip and rebuilds the info for article 0; the strips'
				// vertical positions follow from the zeroed pages on the next onScrollChanged.
				sliderSub.smoothScrollTo(0, 0);
				actualMini = 0;
				updateImagesAndInfo(0);
				// reset de pages. Before any scroll callback pages is still unread, so it is read
				// here as onScrollChanged reads it.
				if (pages == null)
					pages = readPages();
				String pagesString = "";
				// Writes "0" for every stored entry in the same comma format onScrollChanged reads,
				// e.g. three entries give "0,0,0".
				for (int i = 0; i < pages.size(); i++) {
					pages.set(i, String.valueOf(0));
					if (pagesString != "")
						pagesString += "," + 0;
					else
						pagesString = "" + 0;
				}

				SharedPreferences settings = getSharedPreferences(PREFS_NAME,
						MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// This is the same key readPages reads.
				String key = url + "pages";
				editor.putString(key, pagesString);
				editor.commit();

			}
		});
		buttonsLayout.addView(resetTop);

		return mainTopBar;

	}

	/**
	 * Builds one list of gray placeholder thumbnails per article folder, read from
	 * url/<n>/miniatures/, in the reader's article order.
	 */
	public List<List<ImageView>> getMiniatures() {

		List<List<ImageView>> tirasMinis = new ArrayList<List<ImageView>>();
		String path = url + "/";

		File dir = new File(path);
		String[] chld = dir.list();
		// File.list returns null when url is not a listable directory, and the process exits.
		if (chld == null) {
			System.exit(0);
		} else {

			// Strip i is the reader's article i: the names are sorted as the reader sorts them, only
			// article folders count, and one without miniatures gets an empty strip.
			MainScrollActivity.sortNumerically(chld);
			for (int i = 0; i < chld.length; i++) {
				String fileName = chld[i];
				if (!MainScrollActivity.isInteger(fileName))
					continue;

				String fileArticle = path + fileName + "/miniatures/";
				try {

					File checkfile = new File(fileArticle);
					String[] minis = checkfile.list();
					// An article folder without a miniatures folder adds an empty strip.
					if (minis != null) {
						List<ImageView> miniBitmapsCache = new ArrayList<ImageView>();
						for (int j = 0; j < minis.length; j++) {
							String mini = fileArticle + minis[j];
							// decode image size
							try {
								BitmapFactory.Options options = new BitmapFactory.Options();

								// Turn on flag to get only the bounds of image
								// and not the image itself
								options.inJustDecodeBounds = true;

								BitmapFactory.decodeFile(mini, options);

								// With inJustDecodeBounds, outHeight is -1 when the file cannot be
								// decoded as an image, so that file gets no thumbnail.
								if (options.outHeight != -1) {
									ImageView grayImage = new ImageView(_context);
									// An id of -1 flags a placeholder, and the tag keeps the file
									// path for the later full decode.
									grayImage.setId(-1);
									grayImage.setTag(mini);
									// Heights are only scaled up, never down, and width is always
									// 300 dip; e.g. a 2048 px screen with a layout height of 1024
									// gives scale 2, so a 200 px image is laid out 400 px high.
									float scale = _screenSize.y
											/ Utilidades.layoutResolutionHeight;

									if (scale > 1f) {
										grayImage
												.setLayoutParams(new ViewGroup.LayoutParams(
														Utilidades.convertDipToPixels(300, _context),
														(int) (options.outHeight * scale)));
									} else {
										grayImage
												.setLayoutParams(new ViewGroup.LayoutParams(
														Utilidades.convertDipToPixels(300, _context),
														options.outHeight));
									}

									grayImage.setBackgroundColor(Color.GRAY);

									miniBitmapsCache.add(grayImage);
								}

							} catch (Exception e) {
								System.out
										.println("ERROR: on BitmapFactory.decodeFile(mini)");
							}

						}

						// The list is added even when empty, so strip indices stay aligned with
						// article folders.
						tirasMinis.add(miniBitmapsCache);

					} else {
						System.out
								.println("No existeixen miniatures al directori "
										+ fileArticle);
						tirasMinis.add(new ArrayList<ImageView>());
					}
				} catch (Exception e) {

				}
			}
		}
		return tirasMinis;
	}

	/**
	 * Builds the info panel of three equal columns under the top bar, plus an arrow line at 160
	 * dip; setInfo fills the columns.
	 */
	private void drawInfoView() {

		View line = new View(_context);
		line.setBackgroundResource(R.drawable.toparrow);
		// The line spans the screen width and is 17 px high (pixels, not dip).
		line.setLayoutParams(new RelativeLayout.LayoutParams(_screenSize.x, 17));
		line.setY(Utilidades.convertDipToPixels(160, _context));

		info = new LinearLayout(_context);
		info.setBackgroundResource(R.drawable.backgroundcentralindexinforepeat);
		info.setOrientation(LinearLayout.HORIZONTAL);
		info.setLayoutParams(new LayoutParams(
				LayoutParams.FILL_PARENT, Utilidades.convertDipToPixels(100, _context)));
		info.setY(Utilidades.getTopBarHeight(_context));
		info.setId(222);

		// Description Layout
		descriptionLayout = new LinearLayout(_context);
		descriptionLayout.setPadding(
				Utilidades.convertDipToPixels(50, _context),
				Utilidades.convertDipToPixels(25, _context), 0, 0);
		descriptionLayout.setOrientation(LinearLayout.VERTICAL);
		// TableRow.LayoutParams is a LinearLayout.LayoutParams, so weight 1 on each column splits
		// info's width three ways.
		descriptionLayout.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
		info.addView(descriptionLayout);

		// Article Layout
		articleLayout = new LinearLayout(_context);
		articleLayout
				.setPadding(0, Utilidades.convertDipToPixels(10, _context), 0, 0);
		articleLayout.setOrientation(LinearLayout.VERTICAL);
		articleLayout.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
		articleLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		info.addView(articleLayout);

		// Content Layout
		contentLayout = new LinearLayout(_context);
		contentLayout.setPadding(0,
				Utilidades.convertDipToPixels(25, _context),
				Utilidades.convertDipToPixels(85, _context), 0);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		contentLayout.setLayoutParams(new TableRow.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1f));
		contentLayout.setGravity(Gravity.RIGHT);
		info.addView(contentLayout);

		// line is added after info so it is drawn over it.
		slider.addView(info);
		slider.addView(line);
	}

	/**
	 * Appends six TextViews with fixed ids to the three columns; cleanInfo must run first or the
	 * texts stack up. Article strings are URL-decoded, e.g. "Hello+World%21" becomes "Hello
	 * World!".
	 */
	private void setInfo(String titleArticle, String contentArticle,
			String descriptionArticle) {
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaRegular.otf");
		Typeface typeFace2 = Typeface.createFromAsset(getAssets(),
				"fonts/ReplicaBold.otf");

		// Description
		TextView descriptionLabel = new TextView(_context);
		descriptionLabel.setTextColor(Utilidades.textColor);
		descriptionLabel.setTypeface(typeFace2);
		descriptionLabel.setText("Description");
		descriptionLabel.setId(444);
		descriptionLayout.addView(descriptionLabel);

		TextView description = new TextView(_context);
		description
				.setMaxWidth(Utilidades.convertDipToPixels(80, _context));
		description.setTextColor(Utilidades.textColor);
		description.setLines(3);
		description.setTypeface(typeFace);
		try {
			description.setText(URLDecoder.decode(descriptionArticle,
					"ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		description.setId(777);
		descriptionLayout.addView(description);

		// TitleIssue
		TextView titleIssue = new TextView(_context);
		titleIssue.setTextColor(Utilidades.textColor);
		titleIssue.setTypeface(typeFace);
		// The middle column shows the magazine name above the article title.
		titleIssue.setText(magName.toUpperCase());
		titleIssue.setId(999);
		titleIssue.setGravity(Gravity.CENTER_HORIZONTAL);
		articleLayout.addView(titleIssue);

		// Title
		TextView titleText = new TextView(_context);
		titleText.setTextColor(Utilidades.textColor);
		try {
			titleText.setTypeface(typeFace2);
			titleText.setText(URLDecoder.decode(titleArticle, "ISO-8859-1")
					.toUpperCase());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		titleText.setId(555);
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		articleLayout.addView(titleText);

		// Content
		TextView contentLabel = new TextView(_context);
		contentLabel.setTextColor(Utilidades.textColor);
		contentLabel.setTypeface(typeFace2);
		contentLabel.setText("Copyright");
		contentLabel.setId(888);
		contentLabel.setGravity(Gravity.RIGHT);
		contentLayout.addView(contentLabel);

		TextView contentText = new TextView(_context);
		contentText.setTextColor(Utilidades.textColor);
		contentText.setTypeface(typeFace);
		contentText.setLines(3);
		contentText.setGravity(Gravity.RIGHT);
		try {
			contentText.setText(URLDecoder.decode(contentArticle, "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		contentText.setId(666);
		contentLayout.addView(contentText);

	}

	/**
	 * Removes the six TextViews by the ids setInfo gives them; findViewById searches the
	 * activity's content view, which is slider once onCreate has finished.
	 */
	private void cleanInfo() {
		View title = findViewById(555);
		View titleIssue = findViewById(999);

		View content = findViewById(666);
		View contentLabel = findViewById(888);

		View description = findViewById(777);
		View descriptionLabel = findViewById(444);

		descriptionLayout.removeView(description);
		descriptionLayout.removeView(descriptionLabel);
		articleLayout.removeView(title);
		articleLayout.removeView(titleIssue);
		contentLayout.removeView(content);
		contentLayout.removeView(contentLabel);
	}

	public Point getSizeScreen() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	/**
	 * Returns the stored comma list for this url, e.g. "2,0,5" gives three entries; with nothing
	 * stored the default gives the single entry "-1".
	 */
	private List<String> readPages() {
		SharedPreferences settings2 = getSharedPreferences(PREFS_NAME,
				MODE_PRIVATE);
		String key = url +"pages";
		String stringPages = settings2.getString(key, "-1");
		return new ArrayList<String>(Arrays.asList(stringPages.split(",")));
	}

	@Override
	public void onScrollChanged(CentralObservableScrollView scrollView, int x,
			int y, int oldx, int oldy) {
		// Reread on every scroll event, so values written by Reset apply on the next callback.
		pages = readPages();
		int pagesSize = pages.size();
		
		// Strip i is scrolled down by its page times 225 dip, e.g. page 2 at density 2 gives y =
		// 900 px; non-numeric entries or entries beyond the strip count throw and are skipped.
		for (int i = 0; i < pagesSize; i++) {
			try {
				tiresScrolls.get(i).scrollTo(
						0,
						Integer.parseInt(pages.get(i))
								* Utilidades.convertDipToPixels(225, _context));
				
			} catch (Exception e) {
			}
		}

		// This uses the previous actualMini to correct for the gaps. With miniWidth 600 and a 60
		// px gap, at actualMini 0 an x of 350 gives (600 + 350 - 300) / 600 = 1, and at actualMini
		// 1 an x of 980 gives (600 + 980 - 360) / 600 = 2.
		int miniNum = (miniWidth + x - (miniWidth / 2 + (Utilidades
				.convertDipToPixels(30, _context) * actualMini)))
				/ miniWidth;

		if (actualMini != miniNum) {

			try {
				// findViewById returns null when no strip has that id, and the resulting exception
				// is caught.
				View image = findViewById(miniNum + 100);
				image.setAlpha(1.0f);
			} catch (Exception e) {
			}

			int dx = x - oldx;
			try {

				// Scrolling left dims the strip to the right of the new one; otherwise the strip
				// to its left is dimmed, and only one that is fully opaque is changed.
				if (dx < 0) {
					View image3 = findViewById(miniNum + 1 + 100);
					if (image3.getAlpha() == 1.0f)
						image3.setAlpha(0.5f);

				} else if (x / Utilidades.convertDipToPixels(30, _context) >= 0) {
					View image2 = findViewById(miniNum - 1 + 100);
					if (image2.getAlpha() == 1.0f)
						image2.setAlpha(0.5f);

				}
			} catch (Exception e) {

			}
			actualMini = miniNum;
		}

	}

	/**
	 * Decodes full images for strips article - 2 through article + 2, clipped to the strip range,
	 * e.g. strips 0 to 2 when article is 0. Each decode runs in the background and each bitmap is
	 * posted to the UI thread.
	 */
	class LoadBitmaps extends AsyncTask<Void, Void, Void> {

		// Copied on the UI thread when the task is made, so a clear of myMinisCache cannot change
		// the list while this task goes through it.
		private final List<List<ImageView>> minisCache = new ArrayList<List<ImageView>>(myMinisCache);

		@Override
		protected Void doInBackground(Void... params) {

			int myminiCacheSize = minisCache.size();
			for (int m = -2; m < 3; m++) {
				if ((article + m < myminiCacheSize) && (article + m >= 0)) {
					List<ImageView> imageViewList = minisCache.get(article
							+ m);
					for (int i = 0; i < imageViewList.size(); i++) {
						final ImageView imageTMP = imageViewList.get(i);
						// The tag holds the image path set by getMiniatures.
						String miniURL = imageTMP.getTag().toString();

						try {
							final Bitmap bitmap = BitmapFactory
									.decodeFile(miniURL);

							runOnUiThread(new Runnable() {
								public void run() {
									imageTMP.setBackgroundColor(0);
									imageTMP.setImageBitmap(bitmap);
									// An id of 1 marks the thumbnail as loaded, so
									// updateImagesAndInfo skips it.
									imageTMP.setId(1);
								}
							});

						} catch (Exception e) {

						}

					}
				}
			}
			return null;
		}

	}

	@Override
	public void onScrollEndDecelerating() {
		// Snaps to the centred strip's offset, e.g. actualMini 2 with miniWidth 600 and a 60 px
		// gap gives 1320.
		int calculateX = actualMini * miniWidth + Utilidades
				.convertDipToPixels(30, _context)
				* actualMini;

		updateImagesAndInfo(calculateX);
	}

	/**
	 * Centres the strip at x, rebuilds the info panel and decodes placeholders in the five-strip
	 * window around actualMini. Decoding here runs on the calling thread, and only the view
	 * changes are posted to the UI thread.
	 */
	private void updateImagesAndInfo(final int x) {

		runOnUiThread(new Runnable() {
			public void run() {
				sliderSub.smoothScrollTo(x, 0);

				// For x = actualMini * (miniWidth + gap) this gives actualMini, e.g. (1320 + 600 -
				// (300 + 120)) / 600 = 2; Reset's x of 0 with actualMini 0 gives 0.
				int miniNum = (x + miniWidth - (miniWidth / 2 + (Utilidades
						.convertDipToPixels(30, _context) * actualMini)))
						/ miniWidth;
				cleanInfo();
				setInfo(titles.get(miniNum), contents.get(miniNum),
						descriptions.get(miniNum));
			}
		});

		// Actualitzem les imatges...
		int myminiCacheSize = myMinisCache.size();
		for (int m = -2; m < 3; m++) {
			if (((actualMini) + m < myminiCacheSize)
					&& ((actualMini) + m >= 0)) {
				List<ImageView> imageViewList = myMinisCache.get((actualMini)
						+ m);
				for (int i = 0; i < imageViewList.size(); i++) {
					final ImageView imageTMP = imageViewList.get(i);
					// Only placeholders are decoded; thumbnails already loaded by LoadBitmaps or
					// an earlier call are skipped.
					if (imageTMP.getId() == -1) {
						String miniURL = imageTMP.getTag().toString();

						try {
							final Bitmap bitmap = BitmapFactory
									.decodeFile(miniURL);

							runOnUiThread(new Runnable() {
								public void run() {
									imageTMP.setBackgroundColor(0);
									imageTMP.setImageBitmap(bitmap);
									imageTMP.setId(1);
								}
							});

						} catch (Exception e) {
						}

					}
				}
			}
		}
	}
}
