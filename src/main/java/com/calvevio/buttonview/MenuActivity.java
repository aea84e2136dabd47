/*
 * Shows the catalogue of magazine issues as a grid and takes each issue through download, unzip
 * and opening. onCreate shows a splash and starts Connection, whose background connect() posts to
 * the API, parses the XML into magazines, adds issues found on local storage and starts a thread
 * that caches cover and preview images. Connection.onPostExecute snapshots the list into
 * magazinesCopy and calls refreshMagazines, which rebuilds the whole layout from that snapshot,
 * filtered by language. A cell either opens an extracted issue, unzips a local one, or shows a
 * preview whose button runs DownloadFile and then UnzipMag. Downloaded flags and versions live in
 * SharedPreferences keyed by zip name.
 */
package com.calvevio.buttonview;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputType;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quavomex.guiaacb.R;
import com.calvevio.buttonview.Parser.CheckAppInstallConnection;
import com.calvevio.buttonview.Parser.MagazineXMLParser;
import com.calvevio.buttonview.Parser.RequestSessionIDParser;
import com.calvevio.buttonview.Utils.Utilidades;
import com.calvevio.buttonview.Utils.WebViewNavigator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

public class MenuActivity extends Activity {
	
	/**
	 * Used only by refreshMagazines, to post the scroll restore after the rebuilt grid is
	 * attached.
	 */
	private Handler mHandler = new Handler();	
	
	/**
	 * Indexed like magazines: addMag2Menu inserts each cover view at the magazine's index, and the
	 * image-cache thread later calls coversList.get(i) to swap in the downloaded cover.
	 * coverLoadersList follows the same indexing for the spinner over each cover.
	 */
	private List<ImageView> coversList;
	private List<ProgressBar> coverLoadersList;
	private AbsoluteLayout loadingBackground;
	private ImageView loading;
	/**
	 * The list the grid is built from. filterMagazines replaces it on every refresh with a
	 * filtered copy of magazinesCopy. connect() and getLocalMagazines append to it in the
	 * background, and login/logout set it to null so the next connect() starts a fresh list.
	 */
	public List<MagazineXML> magazines = new ArrayList<MagazineXML>();
	/**
	 * Unfiltered snapshot taken in Connection.onPostExecute. filterMagazines copies from it, so
	 * every refresh starts from the full catalogue and language filters never stack.
	 */
	public List<MagazineXML> magazinesCopy = null;
	private TextView languageTextView;
	private List<String> languages = new ArrayList<String>();
	public static final String PREFS_NAME = "MyPrefsFile";
	/**
	 * Cell click handlers ignore taps while downloading is true; the end of a download and the
	 * cancel button both set it back to false.
	 */
	int descargado = 0;
	Boolean downloading = false;

	// UI
	private int _downloadingMagNum;
	/**
	 * Credentials sent by connect() in viewer builds. setInitUser sets the initial pair; login()
	 * and the stored login in connect() replace them.
	 */
	private String _user;
	private String _pass;
	/**
	 * main and mainScroll are looked up again on every refreshMagazines, because setContentView
	 * inflates a new layout each time.
	 */
	private ScrollView mainScroll;
	private RelativeLayout main;
	DownloadFile downloadFile;
	/**
	 * The smaller screen side in pixels. The 800 threshold selects small-screen layouts
	 * throughout: table margins, two columns in portrait, 11sp cell text, no preview image strip
	 * and narrower top-bar offsets.
	 */
	private int _minRes;
	private Point _screenSize;
	/**
	 * One list of three preview ImageViews per magazine, appended in connect() in magazine order.
	 * savePreviewImages fills them from the background thread, and generatePreviewScroll reuses
	 * them, so images appear whichever of the two runs first.
	 */
	private List<List<ImageView>> previewImagesList;
	/**
	 * Lets connect() call itself at most once to reload with the credentials stored by a previous
	 * login.
	 */
	private boolean _entry = true;
	/**
	 * Written as a side effect of isConnected. checkConnectionAndDownload asks before downloading
	 * when it is false.
	 */
	private boolean _hasWIFI = false;
	/**
	 * Local folders are scanned only on the first connect(), then this is cleared so later
	 * reconnects do not scan them again.
	 */
	private boolean _checkLocalMags = true;
	/**
	 * Allows exactly one retry of the install-stats upload in setStats2Server before giving up.
	 */
	private Boolean repeatConnect = false;
	/**
	 * Scroll offset saved when a preview overlay opens and reapplied after each rebuild, so
	 * closing the overlay returns to the same place in the grid.
	 */
	public int actualScrollY = 0;
	private AbsoluteLayout loadLayout;
	private ImageView loadImage;
	/**
	 * Kept up to date by onConfigurationChanged. addMenu uses it to choose the column count, and
	 * addMag2Menu uses it to choose between vertical and horizontal covers.
	 */
	private int actualOrientation;

	/**
	 * Set by the top-bar buttons just before the context menu opens; onCreateContextMenu reads it
	 * to decide which items to add.
	 */
	private String optionContextMenu; // Variable que configura el tipo de contextMenu a utilizar
	/**
	 * Empty means all languages; any other value is matched exactly against
	 * MagazineXML.getLanguage in filterMagazines.
	 */
	private String languageSelected = "";

	final Handler handler = new Handler();

	// FIN UI

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout set here is replaced almost at once by the splash layout below, and later by
		// refreshMagazines.
		setContentView(R.layout.activity_menu);

		coversList = new ArrayList<ImageView>();
		coverLoadersList = new ArrayList<ProgressBar>();
		previewImagesList = new ArrayList<List<ImageView>>();

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		SharedPreferences.Editor editor = settings.edit();

		// numLaunch counts launches. Stats are sent only while it is still 0 and the build is not
		// the viewer. setStats2Server resets it to 0 after a failed retry, so the upload is
		// attempted again on the next launch.
		int c = settings.getInt("numLaunch", 0);

		if (c == 0 && Utilidades.isViewer == false) {
			// Envio de stats so es la primera vez que se instala la APP
			sendStatsAppInstall();
		}
		c++;
		editor.putInt("numLaunch", c).commit();

		// Creación del folder
		if (Utilidades.isViewer) {
			// Viewer builds keep issues in a folder on external storage, and connect() scans it
			// for local issues. mkdir creates only this last path segment.
			String buttonViewPath = Environment.getExternalStorageDirectory() + "/Gu\u00eda Liga Endesa 14-15";
			File buttonViewFile = new File(buttonViewPath);
			if (!buttonViewFile.exists()) {
				buttonViewFile.mkdir();
			}
		}

		actualOrientation = this.getResources().getConfiguration().orientation;
		_screenSize = new Point();
		_screenSize = getSizeScreen();
		// For example, a 1280x800 screen gives 800, which falls into every "<= 800" branch but not
		// the "< 800" ones.
		_minRes = Math.min(_screenSize.x, _screenSize.y);
		setInitUser();

		try {
			// Full-screen splash shown until Connection finishes and refreshMagazines replaces the
			// content view.
			loadLayout = new AbsoluteLayout(MenuActivity.this);
			AbsoluteLayout.LayoutParams loadLayoutParams = new AbsoluteLayout.LayoutParams(_screenSize.x, _screenSize.y, 0, 0);
			loadLayout.setLayoutParams(loadLayoutParams);
			if (Utilidades.isViewer) {
				loadLayout.setBackgroundResource(R.drawable.splashgradient);
			} else {
				loadLayout.setBackgroundColor(Color.BLACK);
			}

			loadImage = new ImageView(MenuActivity.this);

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
				loadImage.setImageResource(R.drawable.splashlandscape);
				float imageWidth = loadImage.getDrawable().getIntrinsicWidth();
				float imageHeight = loadImage.getDrawable().getIntrinsicHeight();
				// Scales the landscape splash to the screen width but never enlarges it. A
				// 2048-pixel-wide image on a 1280 screen gives 0.625 and is drawn 1280 wide; a
				// 1000-pixel image gives 1.28, which is clamped to 1.
				float ratio = (float) _screenSize.x / imageWidth;

				if (ratio >= 1) {
					ratio = 1;
				}

				imageWidth = imageWidth * ratio;
				imageHeight = imageHeight * ratio;

				loadImage.setX((float) _screenSize.x / 2 - imageWidth / 2);
				// Viewer builds centre the image vertically; other builds pin it to the top.
				float topY = Utilidades.isViewer ? (float) _screenSize.y / 2 - imageHeight / 2 : 0;
				loadImage.setY(topY);

			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				loadImage.setImageResource(R.drawable.splashportrait);
				float imageHeight = loadImage.getDrawable().getIntrinsicHeight();
				float imageWidth = loadImage.getDrawable().getIntrinsicWidth();
				// The portrait splash is never scaled. It is always centred vertically and is
				// centred horizontally only in viewer builds.
				loadImage.setY((float) _screenSize.y / 2 - imageHeight / 2);
				float leftX = Utilidades.isViewer ? (float) _screenSize.x / 2 - imageWidth / 2 : 0;
				loadImage.setX(leftX);
			}

			loadLayout.addView(loadImage);
			setContentView(loadLayout);

			// The catalogue request starts even when offline; the alert below only informs the
			// user, and connect() still loads local issues.
			new Connection().execute();

			// isConnected also sets _hasWIFI, which is read later when a download is requested.
			if (isConnected(MenuActivity.this) == false) {
				AlertDialog.Builder alert = new AlertDialog.Builder(MenuActivity.this, R.style.dialog_light);
				alert.setTitle("B\u00fctton Alert");
				alert.setMessage("No internet connection detected");

				alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// do nothing
					}
				});

				alert.show();
			}
		} catch (Exception e1) {
			// Only failures in building the splash land here; errors inside Connection are handled
			// on its background thread.
			System.out.println("No se ha podido conectar");
		}
	}

	/**
	 * Records the new orientation before rebuilding, because addMenu and addMag2Menu read
	 * actualOrientation rather than the configuration.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			actualOrientation = Configuration.ORIENTATION_LANDSCAPE;
			this.refreshMagazines(null);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			actualOrientation = Configuration.ORIENTATION_PORTRAIT;
			this.refreshMagazines(null);
		}
	}

	/**
	 * Inflates the activity's options menu from resources.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_menu, menu);

		return true;
	}

	/**
	 * Hides the loading overlay that openMag shows, so it is gone on return from the reader. A
	 * "DeleteScreen" flag found in preferences triggers one rebuild, and the flag is cleared so
	 * the rebuild does not repeat.
	 */
	@Override
	public void onResume() {
		super.onResume();

		if (loading != null) {
			loading.setAlpha(0);
			loadingBackground.setAlpha(0);
		}

		SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
		Boolean comeFromDeleteScreen = settings2.getBoolean("DeleteScreen", false);

		if (comeFromDeleteScreen) {
			this.refreshMagazines(null);
			SharedPreferences.Editor editor = settings2.edit();
			editor.putBoolean("DeleteScreen", false);
			editor.commit();
		}
	}

	/**
	 * Sets the initial account used for catalogue requests; logout() calls this again to go back
	 * to it.
	 */
	private void setInitUser() {
		_user = "init@publisher.example";
		_pass = "YOUR_INIT_PASSWORD";
	}

	/**
	 * Checks Wi-Fi first and falls back to mobile; the result is whether the last network looked
	 * up is connected. For example, with Wi-Fi off and mobile data up, it returns true and sets
	 * _hasWIFI to false, which leads to the mobile-data prompt.
	 */
	private boolean isConnected(Context context) {
		boolean connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = null;

		if (connectivityManager != null) {
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			if (!networkInfo.isConnected()) {
				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
				if (networkInfo != null && networkInfo.isAvailable()) {
					_hasWIFI = false;
				}
			} else {
				_hasWIFI = true;
			}
		}

		connected = networkInfo != null ? networkInfo.isConnected() : false;
		return connected;
	}

	/**
	 * Rebuilds the screen from scratch: new content view, top bar, filtered list, table, a hidden
	 * loading overlay, then the scroll restore. The argument is not read. Every state change
	 * (orientation, download, unzip, language, deletion) goes through here.
	 */
	public void refreshMagazines(Object results) {
		setContentView(R.layout.activity_menu);

		_screenSize = getSizeScreen();
		_minRes = Math.min(_screenSize.x, _screenSize.y);

		main = (RelativeLayout) findViewById(R.id.mainLayout);
		main.setBackgroundResource(R.drawable.backgroundrepeat);
		main.addView(getTopBar());
		mainScroll = (ScrollView) findViewById(R.id.mainScrollView);

		TableLayout table = (TableLayout) findViewById(R.id.TableLayout);
		table.setShrinkAllColumns(true);
		table.setStretchAllColumns(true);

		// On small screens the table gets 10px side margins and a 20px bottom margin.
		if (_minRes <= 800) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) table.getLayoutParams();
			lp.setMargins(10, 0, 10, 20);
		}

		// A new loading overlay is created on every rebuild and kept at alpha 0 until openMag
		// shows it over the grid.
		loading = new ImageView(this);
		loading.setImageResource(R.drawable.loading);

		loadingBackground = new AbsoluteLayout(MenuActivity.this);
		AbsoluteLayout.LayoutParams loadLayoutParams = new AbsoluteLayout.LayoutParams(_screenSize.x, _screenSize.y, 0, 0);
		loadingBackground.setLayoutParams(loadLayoutParams);
		loadingBackground.setBackgroundResource(R.drawable.backgroundrepeat);

		// Passed to addMenu, which does not read it.
		Boolean banner=false;

		filterMagazines();

		addMenu(table, banner);

		// Centres the spinner image with integer division, e.g. (1280 - 200) / 2 = 540.
		loading.setX(_screenSize.x / 2 - loading.getDrawable().getIntrinsicWidth() / 2);
		loading.setY(_screenSize.y / 2 - loading.getDrawable().getIntrinsicHeight() / 2);
		loading.setAlpha(0);
		loadingBackground.setAlpha(0);
		loadingBackground.addView(loading);
		main.addView(loadingBackground);

		// Posted rather than called directly, so the scroll runs after the new rows have been laid
		// out and there is height to scroll into.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mainScroll.scrollTo(0, actualScrollY);
			}
		}, 1);
	}

	/**
	 * Starts from a fresh copy of magazinesCopy, then removes every issue whose language differs
	 * from the selection. For example, a copy with languages [es, en, es] and selection "en"
	 * leaves one issue. With an empty selection the full copy is kept.
	 */
	private void filterMagazines() {
		magazines = null;
		magazines = new ArrayList<MagazineXML>(magazinesCopy);
		String languageSelected = this.languageSelected; // Obtenemos el idioma seleccionado por el usuario

		try {
			if (languageSelected != "") { // "" es el caso por defecto, i.e. Todos los idiomas seleccionados
				Iterator<MagazineXML> iterator = magazines.iterator();
				while (iterator.hasNext()) {
					MagazineXML aMag = iterator.next();
					if (!languageSelected.equals(aMag.getLanguage())) {
						iterator.remove();
					}
				}
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Builds rows of cells, padding the count with invisible placeholders so the last row is full.
	 * With 4 issues: 4 % 3 == 1 gives 6. In portrait on a small screen, columns drops to 2 and an
	 * even count gets one more, so 6 becomes 7 and rows hold 2, 2, 2 and 1 cells.
	 */
	private void addMenu(TableLayout table, Boolean banner) {
		if (magazines != null) {
			TableRow row = null;
			int magazinesSize = magazines.size();

			int originalMagsSize = magazines.size();
			int first = 0;
			Boolean inflateTable = false;

			// Pad the last row with empty cells
			if (magazinesSize % 3 == 1) {
				magazinesSize = magazinesSize + 2;
			} else if (magazinesSize % 3 == 2) {
				magazinesSize++;
			}

			int columns = 3;
			if ((_minRes <= 800) && (actualOrientation == Configuration.ORIENTATION_PORTRAIT)) {
				columns = 2;
				if (magazinesSize % 2 != 1) {
					magazinesSize++;
				}
			}

			for (int i = first; i < magazinesSize; i++) {
				// Opens a new row at the first cell and at every multiple of the column count,
				// e.g. i = 0, 3, 6 with three columns.
				if ((i == first) || (i % columns == 0)) {
					row = new TableRow(this);
					final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
					row.setLayoutParams(lp);
					table.addView(row);
				}

				LinearLayout cell = new LinearLayout(this);
				cell.setOrientation(LinearLayout.VERTICAL);
				cell.setPadding(Utilidades.convertDipToPixels(20, this), 0, Utilidades.convertDipToPixels(20, this), 0);
				row.addView(cell);

				// Indices past the real issues are placeholders. Because i only grows, once
				// inflateTable turns true it stays true for all later cells.
				if (i > originalMagsSize - 1) {
					inflateTable = true;
				}
				addMag2Menu(i, cell, originalMagsSize, inflateTable);
			}
		} else {
			// Shown only when magazines is null, not when it is an empty list.
			CharSequence text = "No hay magazines a mostrar";
			int duration = Toast.LENGTH_SHORT;
			Toast toast = Toast.makeText(this, text, duration);
			toast.show();
		}
	}

	/**
	 * Adds a centred row holding the banner drawable for the given orientation. Tapping it opens
	 * url in the in-app web viewer; any other orientation value leaves the row with an empty
	 * image.
	 */
	private void addBannerRow(TableLayout table, int orientation, final String url) {
		TableRow tr = new TableRow(this);
		tr.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		tr.setGravity(Gravity.CENTER);

		table.addView(tr);
		ImageView image = new ImageView(this);
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			try {
				image.setImageResource(R.drawable.bannerlandscape);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getWebViewer(url);
					}
				});
			} catch (Exception e1) {
			}
		}

		else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			try {
				image.setImageResource(R.drawable.bannerportrait);
				image.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						getWebViewer(url);
					}
				});
			} catch (Exception e1) {
			}
		}

		tr.addView(image);
	}

	/**
	 * Builds one cell: price label, title, cover with a spinner, and a hidden size label. It then
	 * picks the cover image and the tap behaviour from the issue's downloaded state. i indexes
	 * magazines; placeholder cells (inflateTable) skip every magazine lookup in the
	 * downloaded-state check and end up invisible.
	 */
	private void addMag2Menu(int i, LinearLayout cell, int originalMagsSize, Boolean inflateTable) {
		final SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
		boolean downloaded = false;

		// Placeholders keep the default true, but the inflateTable branch at the end takes
		// precedence for them.
		Boolean isDebug = true;
		if (!inflateTable) {
			isDebug = magazines.get(i).getIsDebug();
		}

		try {
			// For local issues in viewer builds, an issue counts as downloaded when its extracted
			// folder exists in the app folder, or when the path stored as its url exists.
			// removeExtention is applied twice, e.g. "issue5.zip.zip" → "issue5.zip" → "issue5".
			// All other issues read the boolean preference keyed by their zip name.
			if ((isDebug != null) && (isDebug == true) && Utilidades.isViewer) {
				String zipRemovedExtension = removeExtention(magazines.get(i).getZip());
				zipRemovedExtension = Environment.getExternalStorageDirectory() + "/Gu\u00eda Liga Endesa 14-15/" + removeExtention(zipRemovedExtension);
				File f = new File(zipRemovedExtension);
				if (f.exists()) {
					downloaded = f.exists();
				} else {
					String folder = magazines.get(i).getUrl();

					if ((new File(folder)).exists()) {
						downloaded = true;
					} else {
						downloaded = false;
					}
				}
			} else {
				downloaded = settings2.getBoolean(magazines.get(i).getZip(), false);
			}
		} catch (Exception e1) {
		}	

		// Price
		Typeface typeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/ReplicaBold.otf");
		final TextView price = new TextView(this);
		price.setTypeface(typeFaceBold);
		price.setText("FREE");
		price.setTextColor(Utilidades.textColor);

		// Title
		Typeface typeFaceRegular = Typeface.createFromAsset(getAssets(), "fonts/ReplicaRegular.otf");
		final TextView title = new TextView(this);
		title.setTypeface(typeFaceRegular);
		try {
			title.setText(magazines.get(i).getTitle().toUpperCase());
		} catch (Exception e1) {
			title.setText("NO TITLE");
		}
		title.setPadding(0, Utilidades.convertDipToPixels(4, this), 0, Utilidades.convertDipToPixels(10, this));
		title.setTextColor(Utilidades.textColor);

		// Strictly below 800 here, so an 800-pixel screen keeps the default text size.
		if (_minRes < 800) {
			price.setTextSize(11);
			title.setTextSize(11);
			title.setMaxLines(1);
		}

		// Icon of Magazine
		RelativeLayout miniLayout = new RelativeLayout(this);
		final ImageView mini = new ImageView(MenuActivity.this);
		// Inserted at index i so that downloadImage2Cache's coversList.get(i) reaches this view
		// when the cover arrives later.
		coversList.add(i, mini);
		miniLayout.addView(mini);
		final ProgressBar loaderMini = new ProgressBar(this);
		coverLoadersList.add(i, loaderMini);
		miniLayout.addView(loaderMini);

		try {
			// Two candidate sources: folder is a cache file named after the title with .png, while
			// f is the saved horizontal cover path, falling back to the vertical one, then to "".
			String urlCover = removeExtention(magazines.get(i).getTitle()) + ".png";
			File folder = new File(getExternalCacheDir() + "/" + urlCover);
			String urlCoverD = magazines.get(i).getCover_thumb_saved();
			String verticalCover = magazines.get(i).getCover_thumb_vertical_saved();
			if (urlCoverD == null) {
				if (verticalCover != null) {
					urlCoverD = verticalCover;
				} else {
					urlCoverD = "";
				}
			}

			File f = new File(urlCoverD);

			// Version "9999" marks issues created by getLocalMagazines. When neither file exists,
			// a placeholder is scaled to 1024x768 in landscape or 768x1024 in portrait.
			if (magazines.get(i).getVersion().equals("9999") && !f.exists() && !folder.exists()) { // Noimage
				Bitmap bitmapOrg;

				if (actualOrientation == Configuration.ORIENTATION_LANDSCAPE) {
					bitmapOrg = BitmapFactory.decodeResource(this.getResources(), R.drawable.noimagefull);
					bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 1024, 768, false);
				} else {
					bitmapOrg = BitmapFactory.decodeResource(this.getResources(), R.drawable.noimagefullportrait);
					bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 768, 1024, false);
				}

				mini.setImageBitmap(bitmapOrg);
				loaderMini.setVisibility(View.GONE);
			} else {
				Bitmap myBitmap = null;
				File verticalFolder;
				if (verticalCover != null) {
					verticalFolder = new File(magazines.get(i).getCover_thumb_vertical_saved());
				} else {
					verticalFolder = null;
				}

				// In portrait the vertical cover is preferred whenever its file exists; otherwise
				// the horizontal saved cover is decoded.
				if (f.exists()) {
					if (actualOrientation == Configuration.ORIENTATION_PORTRAIT && verticalFolder != null && verticalFolder.exists()) {
						myBitmap = BitmapFactory.decodeFile(magazines.get(i).getCover_thumb_vertical_saved());
					} else {
						myBitmap = BitmapFactory.decodeFile(magazines.get(i).getCover_thumb_saved());
					}
				} else if (folder.exists()) {
					if (actualOrientation == Configuration.ORIENTATION_PORTRAIT && verticalFolder != null && verticalFolder.exists()) {
						myBitmap = BitmapFactory.decodeFile(magazines.get(i).getCover_thumb_vertical_saved());
					} else {
						myBitmap = BitmapFactory.decodeFile(magazines.get(i).getCover_thumb_saved());
					}
				} else if (verticalFolder.exists()) {
					myBitmap = BitmapFactory.decodeFile(magazines.get(i).getCover_thumb_vertical_saved());
				}

				// Covers with a 1024 side keep their size, except landscape-shaped 1024-wide ones
				// in portrait, which become 768x576 (still 4:3). Everything else is forced to
				// 1024x768; for example, 800x600 is stretched to 1024x768.
				if (myBitmap.getWidth() == 1024 || myBitmap.getHeight() == 1024) {
					if (myBitmap.getWidth() == 1024 && actualOrientation == Configuration.ORIENTATION_PORTRAIT) {
						myBitmap = Bitmap.createScaledBitmap(myBitmap, 768, 576, false);
					} else {
						myBitmap = Bitmap.createScaledBitmap(myBitmap, myBitmap.getWidth(), myBitmap.getHeight(), false);
					}
				} else {
					myBitmap = Bitmap.createScaledBitmap(myBitmap, 1024, 768, false);
				}

				mini.setImageBitmap(myBitmap);
				loaderMini.setVisibility(View.GONE);
			}
		} catch (Exception e1) {
			Bitmap bitmapOrg = BitmapFactory.decodeResource(this.getResources(), R.drawable.noimagefull);
			bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, 1024, 768, false);

			mini.setImageBitmap(bitmapOrg);
			loaderMini.setVisibility(View.GONE);
		}

		mini.setAdjustViewBounds(true);

		// Tamano
		TextView progress = new TextView(this);
		progress.setTypeface(typeFaceRegular);
		progress.setText("0/100 MB");
		progress.setTextColor(Utilidades.textColor);
		progress.setAlpha(0);
		// Tags the size label with i + 5000, e.g. 5003 for the fourth cell.
		progress.setTag(i + 5000);

		cell.addView(price);
		cell.addView(title);
		cell.addView(miniLayout);
		cell.addView(progress);

		// Delayed 100 ms so the cover and spinner have measured sizes; the padding then places the
		// spinner in the cover's centre.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				loaderMini.setPadding((mini.getWidth() / 2) - (loaderMini.getWidth() / 2), (mini.getHeight() / 2) - (loaderMini.getHeight() / 2), 0, 0);
			}
		}, 100);

		// Placeholders are fully transparent but still take up space, so real cells keep the same
		// width as in full rows.
		if (inflateTable) {
			loaderMini.setVisibility(View.GONE);
			price.setAlpha(0);
			title.setAlpha(0);
			mini.setAlpha(0);
		} else {
			// Downloaded issues open on tap and lose the price label; local undownloaded issues
			// unzip on tap; remote ones open the preview with a download button.
			if (downloaded) {
				price.setAlpha(0);
				title.setTypeface(typeFaceBold);
				setViewProperties(mini, i, i, cell);
			} else if (!downloaded) {
				if ((isDebug != null) && (isDebug == true)) {
					setUnzipProperties(mini, i, cell);
				} else {
					setDownloadProperties(mini, i, cell);
				}
			}
		}
	}

	/**
	 * Works out where the issue is extracted. A url starting with http or https maps to the cache
	 * directory plus the zip name without extension; a local path maps to the same path without
	 * its extension. On tap, the stored version is compared with the catalogue version before
	 * opening.
	 */
	private void setViewProperties(final ImageView image, int i, final int aux, LinearLayout linearVertical) {
		AlertDialog.Builder alertVersion = new AlertDialog.Builder(MenuActivity.this, R.style.dialog_light);
		final int indice = i;
		String nameMag = removeExtention(magazines.get(i).getZip());
		String urlCheck = magazines.get(i).getUrl();
		final String urlUnzip;
		if (urlCheck.substring(0, 5).equals("https") || urlCheck.substring(0, 4).equals("http")) {
			urlUnzip = getExternalCacheDir() + "/" + nameMag;
		} else {
			// A local zip is unzipped to its path without the extension, and the zip is deleted.
			urlUnzip = removeExtention(urlCheck);
		}
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!downloading) {
					// Comprobamos version
					int lastSlashPos = urlUnzip.lastIndexOf('/');
					String nameZip = urlUnzip.substring(lastSlashPos + 1, urlUnzip.length());
					String magVersion = nameZip + ".zip_Version";
					SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
					int numVersion = settings2.getInt(magVersion, -1);
					if (numVersion == -1) {
						magVersion = nameZip + ".button_Version";
						numVersion = settings2.getInt(magVersion, -1);
					}

					// Asks only when the stored version differs from the catalogue one and the
					// issue is not a local 9999 issue. Both versions are parsed with
					// Integer.parseInt, so the catalogue version must be numeric.
					if ((numVersion != Integer.parseInt(magazines.get(indice).getVersion())) && (Integer.parseInt(magazines.get(indice).getVersion()) != 9999)) {
						alertVersion.setTitle("B\u00fctton");
						alertVersion.setMessage("A new version of this issue is available, do you want to download it?");

						alertVersion.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Accepting deletes the extracted folder and downloads the issue
								// again; cancelling opens the copy already on disk.
								File file = new File(urlUnzip);
								DeleteRecursive(file);
								DownloadFromUrl(magazines.get(aux));
							}
						});

						alertVersion.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								openMag(urlUnzip, indice);
							}
						});

						alertVersion.show();
					} else {
						openMag(urlUnzip, indice);
					}
				}
			}
		});
	}

	/**
	 * Local issues only: extracts the zip into its own parent folder, e.g. "/sdcard/x/issue.zip"
	 * into "/sdcard/x/". UnzipMag runs in the background, so the immediate rebuild still shows the
	 * old state, and UnzipMag.onPostExecute rebuilds again once extraction ends.
	 */
	private void setUnzipProperties(final ImageView image, final int i, LinearLayout linearVertical) {
		
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!downloading) {
					String urlZip = magazines.get(i).getUrl();
					String urlUnzip = urlZip.substring(0, urlZip.lastIndexOf("/"));
					urlUnzip += "/";
					afterDownloadFileBackground(urlZip, urlUnzip);					
					MenuActivity.this.refreshMagazines(null);
				}
			}
		});
	}

	/**
	 * Builds the preview overlay and its close button when the cell is built; they are attached to
	 * main only when the cover is tapped. Tapping also saves the scroll position and clears the
	 * click listeners of main's direct children. Closing hides the overlay and rebuilds, which
	 * restores the saved scroll.
	 */
	private void setDownloadProperties(final ImageView image, final int aux, LinearLayout linearVertical) {
		removeExtention(magazines.get(aux).getZip());
		final RelativeLayout previewLayout = setPreviewView(magazines.get(aux), aux);
		final ImageView delete = new ImageView(MenuActivity.this);
		delete.setImageResource(R.drawable.close);

		int topBarHeight = Utilidades.getTopBarHeight(this);

		// The overlay panel is inset by the top-bar height, so this places the close icon's centre
		// on the panel's top-right corner.
		delete.setX(_screenSize.x - topBarHeight - (delete.getDrawable().getIntrinsicWidth() / 2));
		delete.setY(topBarHeight - (delete.getDrawable().getIntrinsicHeight() / 2));	
		// The id 654321 + aux lets the preview's download button find and remove this close button
		// with findViewById.
		delete.setId(654321 + aux);
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!downloading) {
					actualScrollY = mainScroll.getScrollY();
					int mainChildsCount = main.getChildCount();
					for (int i = 0; i < mainChildsCount; i++) {
						main.getChildAt(i).setOnClickListener(null);
					}
					delete.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							delete.setAlpha(0);
							previewLayout.setVisibility(View.GONE);
							new Handler().postDelayed(new Runnable() {
								public void run() {
									MenuActivity.this.refreshMagazines(null);
								}
							}, 1);
						}
					});
					delete.setAlpha(1);
					main.addView(previewLayout);
					main.addView(delete);
				}
			}
		});
	}

	/**
	 * Builds a translucent full-screen overlay holding an inset panel with price, title, summary,
	 * an invisible spacer and a download button. The horizontal strip of preview images is added
	 * only on screens whose smaller side is at least 800.
	 */
	private RelativeLayout setPreviewView(final MagazineXML aMag, final int aux) {
		RelativeLayout previewLayout = new RelativeLayout(MenuActivity.this);
		previewLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		previewLayout.setBackgroundColor(Utilidades.backgroundColorTransparent);

		Typeface typeFace = Typeface.createFromAsset(MenuActivity.this.getAssets(), "fonts/ReplicaRegular.otf");
		Typeface typeFaceBold = Typeface.createFromAsset(MenuActivity.this.getAssets(), "fonts/ReplicaBold.otf");

		LinearLayout infoLayout = new LinearLayout(MenuActivity.this);
		int topBarHeight = Utilidades.getTopBarHeight(this);
		infoLayout.setY(topBarHeight);
		infoLayout.setX(topBarHeight);
		infoLayout.setOrientation(LinearLayout.VERTICAL);
		infoLayout.setBackgroundResource(R.drawable.backgroundrepeat);
		infoLayout.setLayoutParams(new ViewGroup.LayoutParams(_screenSize.x - topBarHeight * 2, _screenSize.y - topBarHeight * 2));

		// Price
		final TextView price = new TextView(this);
		price.setText("FREE");
		price.setPadding(topBarHeight, topBarHeight / 2, 0, 0);
		price.setTextColor(Utilidades.textColor);
		price.setTypeface(typeFaceBold);
		infoLayout.addView(price);

		// Title
		final TextView title = new TextView(this);
		title.setText(aMag.getTitle());
		title.setPadding(topBarHeight, Utilidades.convertDipToPixels(5, this), 0, 0);
		title.setTextColor(Utilidades.textColor);
		title.setTypeface(typeFace);
		infoLayout.addView(title);

		final TextView description = new TextView(this);
		description.setText(aMag.getSummary());
		description.setMaxWidth(Utilidades.convertDipToPixels(280, this));
		description.setPadding(topBarHeight, Utilidades.convertDipToPixels(25, this), 0, 0);
		description.setTextColor(Utilidades.textColor);
		description.setTypeface(typeFace);
		infoLayout.addView(description);

		// Espacio transparente
		TextView espacio = new TextView(this);
		espacio.setText("ESPACIO TRANSPARENTE");
		espacio.setTextSize(14);
		espacio.setAlpha(0);
		espacio.setTypeface(typeFace);
		infoLayout.addView(espacio);

		// Download Button
		TextView download = new TextView(this);
		download.setText("Download");
		download.setX(topBarHeight);
		download.setTypeface(typeFace);
		download.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		download.setBackgroundResource(R.drawable.buttonback);
		download.setTextColor(Utilidades.textMenuColor);
		download.setGravity(Gravity.CENTER);
		download.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starts the connection check, then removes the overlay and its close button,
				// whatever the check decides.
				checkConnectionAndDownload(aux);
				main.removeView(previewLayout);
				ImageView delete = (ImageView) findViewById(654321 + aux);
				main.removeView(delete);
			}
		});
		infoLayout.addView(download);

		if (_minRes >= 800) {
			HorizontalScrollView scroll = generatePreviewScroll(topBarHeight, aux, aMag);
			infoLayout.addView(scroll);
		}

		previewLayout.addView(infoLayout);
		return previewLayout;
	}

	/**
	 * Lays out the three preview views stored for this issue between two arrow images. The same
	 * view objects are reused on each rebuild, so any view still attached to an earlier strip is
	 * detached first; an Android view can have only one parent.
	 */
	private HorizontalScrollView generatePreviewScroll(int topBarHeight, int aux, MagazineXML aMag) {
		HorizontalScrollView scroll = new HorizontalScrollView(MenuActivity.this);
		scroll.setPadding(0, Utilidades.convertDipToPixels(25, this), 0, 0);
		scroll.setHorizontalScrollBarEnabled(false);
		LinearLayout scrollLayout = new LinearLayout(MenuActivity.this);
		scrollLayout.setGravity(Gravity.START);
		scrollLayout.setPadding(topBarHeight, 0, topBarHeight, topBarHeight / 2);
		scrollLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		scrollLayout.setOrientation(LinearLayout.HORIZONTAL);
		scrollLayout.setGravity(Gravity.CENTER_VERTICAL);

		ImageView leftArrow = new ImageView(MenuActivity.this);
		leftArrow.setImageResource(R.drawable.leftarrow);
		scrollLayout.addView(leftArrow);

		List<ImageView> previewsImages = previewImagesList.get(aux);
		for (int i = 1; i < 4; i++) {
			ImageView image = previewsImages.get(i - 1);
			// Tags the views -1, -2 and -3 for previews 1 to 3.
			image.setTag(-i);
			if (i == 1) {
				// The saved path is set by savePreviewImages once the image is on disk; until then
				// the placeholder is shown.
				if (aMag.getPreviewImage1Saved() != null) {
					Bitmap myBitmap = BitmapFactory.decodeFile(aMag.getPreviewImage1Saved());
					image.setImageBitmap(myBitmap);
				} else {
					image.setImageResource(R.drawable.noimagefull);
				}
				image.setAdjustViewBounds(true);
				image.setLayoutParams(new ViewGroup.LayoutParams(Utilidades.convertDipToPixels(410, this), Utilidades.convertDipToPixels(308, this)));
				image.setPadding(Utilidades.convertDipToPixels(10, this), Utilidades.convertDipToPixels(10, this), Utilidades.convertDipToPixels(20, this), 0);
			} else if (i == 2) {
				if (aMag.getPreviewImage2Saved() != null) {
					Bitmap myBitmap = BitmapFactory.decodeFile(aMag.getPreviewImage2Saved());
					image.setImageBitmap(myBitmap);
				} else {
					image.setImageResource(R.drawable.noimagefull);
				}
				image.setAdjustViewBounds(true);
				image.setLayoutParams(new ViewGroup.LayoutParams(Utilidades.convertDipToPixels(410, this), Utilidades.convertDipToPixels(308, this)));
				image.setPadding(0, Utilidades.convertDipToPixels(10, this), Utilidades.convertDipToPixels(20, this), 0);
			} else if (i == 3) {
				if (aMag.getPreviewImage3Saved() != null) {
					Bitmap myBitmap = BitmapFactory.decodeFile(aMag.getPreviewImage3Saved());
					image.setImageBitmap(myBitmap);
				} else {
					image.setImageResource(R.drawable.noimagefull);
				}
				image.setAdjustViewBounds(true);
				image.setLayoutParams(new ViewGroup.LayoutParams(Utilidades.convertDipToPixels(410, this), Utilidades.convertDipToPixels(308, this)));
				image.setPadding(0, Utilidades.convertDipToPixels(10, this), Utilidades.convertDipToPixels(10, this), 0);
			}
			if (image.getParent() == null) {
				scrollLayout.addView(image);
			} else {
				((LinearLayout) image.getParent()).removeView(image);
				scrollLayout.addView(image);
			}
		}

		ImageView rightarrow = new ImageView(MenuActivity.this);
		rightarrow.setImageResource(R.drawable.rightarrow);
		scrollLayout.addView(rightarrow);
		scroll.addView(scrollLayout);
		return scroll;
	}

	/**
	 * On Wi-Fi the download starts at once; on mobile data it waits for confirmation; with no
	 * connection only an alert is shown. isConnected is called first because it refreshes
	 * _hasWIFI.
	 */
	private void checkConnectionAndDownload(final int aux) {
		Boolean isConnected = isConnected(this);
		AlertDialog.Builder alert = new AlertDialog.Builder(MenuActivity.this, R.style.dialog_light);
		if (isConnected) {
			if (_hasWIFI) {
				// Descarga
				_downloadingMagNum = aux;
				DownloadFromUrl(magazines.get(aux));
			} else {
				// Descarga con 3G?
				_downloadingMagNum = aux;
				alert.setTitle("B\u00fctton");
				alert.setMessage("Download Magazine with 3G. Are you sure?");

				alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						DownloadFromUrl(magazines.get(aux));
					}
				});

				alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Cancelar
					}
				});

				alert.show();
			}
		} else {
			alert.setTitle("B\u00fctton");
			alert.setMessage("You are not connected to internet, please check your connection");

			alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Cancelar
				}
			});

			alert.show();
		}
	}

	/**
	 * Shows the loading overlay (onResume hides it again on return) and starts the reader with the
	 * issue's extracted path, title, summary, id and summary page.
	 */
	private void openMag(String urlUnzip, int indice) {
		loadingBackground.setAlpha(1);
		loading.setAlpha(1);
		Intent intent = new Intent(MenuActivity.this, MainScrollActivity.class);
		MagazineXML aMag = magazines.get(indice);
		Bundle b = new Bundle();
		b.putString("url", urlUnzip);
		String titleMagazine = aMag.getTitle();
		b.putString("magName", titleMagazine);
		String summaryMagazine = aMag.getSummary();
		b.putString("magSummary", summaryMagazine);
		b.putString("issueId", aMag.getMagazineID());
		b.putInt("SummaryPage", aMag.getSummaryPage());
		intent.putExtras(b);

		try {
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(intent);
		} catch (Exception e) {
			System.out.println("ERROR no se ha encontrado la magazine");
		}
	}

	/**
	 * Opens url in an animated web view added on top of the current layout.
	 */
	private void getWebViewer(String url) {
		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ReplicaRegular.otf");
		WebViewNavigator navegador = new WebViewNavigator(MenuActivity.this, _screenSize, typeFace, url, 1f, null, 0);
		Animation animation = AnimationUtils.loadAnimation(getBaseContext(), R.anim.browseranimation);
		animation.setStartOffset(0);
		navegador.startAnimation(animation);
		main.addView(navegador);
	}

	/**
	 * Every item reuses the anchor view's id, so onContextItemSelected tells items apart only by
	 * their titles.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		if (optionContextMenu == "preferences") {
			menu.setHeaderTitle("Made with B\u00fctton");
			menu.add(0, v.getId(), 0, "Delete issues");
			menu.add(0, v.getId(), 0, "Delete all issues");
		} else if ((optionContextMenu == "languages")) {
			menu.setHeaderTitle("Select Language");
			for (String lang : languages) {
				menu.add(0, v.getId(), 0, lang);
			}
			menu.add(0, v.getId(), 0, "All languages");
		}
	}

	/**
	 * "Delete issues" sends the delete screen a flat list that alternates title and zip name for
	 * each issue extracted in the cache, e.g. [T1, a.zip, T2, b.zip]. Any title other than the
	 * fixed ones is taken as a language to filter by.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getTitle() == "Delete all issues") {
			Toast.makeText(this, "Deleting all issues", Toast.LENGTH_SHORT).show();
			deleteAllIssues();
		} else if (item.getTitle() == "Delete issues") {
			ArrayList<String> magZip = new ArrayList<String>();
			for (int i = 0; i < magazines.size(); i++) {
				String magName = removeExtention(magazines.get(i).getZip());
				File folder = new File(getExternalCacheDir() + "/" + magName);
				if (folder.exists()) {
					magZip.add(magazines.get(i).getTitle());
					magZip.add(magazines.get(i).getZip());
				}
			}

			Intent intent = new Intent(this, DeleteMagsActivity.class);
			Bundle b = new Bundle();
			b.putStringArrayList("magZips", magZip);
			intent.putExtras(b);

			try {
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
				startActivity(intent);
			} catch (Exception e) {

			}
		} else if (item.getTitle() == "All languages") {
			languageSelected = "";
			updateTextUI("Languages");
			refreshMagazines(null);
		} else {
			languageSelected = (String) item.getTitle();
			updateTextUI((String) item.getTitle());
			refreshMagazines(null);
		}
		return true;
	}

	/**
	 * Posts the label change to a handler on the calling thread. languageTextView exists only in
	 * non-viewer builds, where getTopBar creates the language button.
	 */
	private void updateTextUI(final String title){
		Handler textViewHandler = new Handler();
		Runnable updateTextView = new Runnable() {
			@Override
			public void run(){
				languageTextView.setText(title);
			}
		};
		textViewHandler.post(updateTextView);

	}

	/**
	 * Registers v for a context menu and opens it at once; optionContextMenu must already be set
	 * by the caller.
	 */
	public void funcionIniciarContextMenuParaPreferencias(View v) {
		this.registerForContextMenu(v); // Register the view
		this.openContextMenu(v); // Display the context menu
	}

	/**
	 * For every issue whose extracted folder is in the cache: deletes the folder, clears its
	 * downloaded flag, removes the preferences keyed by the folder path and by path + "pages",
	 * resets its version to -1 and rebuilds. The loop keeps walking the list it started with, even
	 * though each refreshMagazines assigns a new list to magazines.
	 */
	public void deleteAllIssues() {
		// 1. delete zip folder
		for (MagazineXML aMag : magazines) {
			String magName = removeExtention(aMag.getZip());
			File folder = new File(getExternalCacheDir() + "/" + magName);
			if (folder.exists()) {
				DeleteRecursive(folder);
				// 2. delete flag on preferences
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(aMag.getZip(), false);

				editor.remove(folder.getAbsolutePath()).commit();
				editor.remove(folder.getAbsolutePath() + "pages").commit();

				// Version
				int lastSlashPos = folder.getAbsolutePath().lastIndexOf('/');
				String nameZip = folder.getAbsolutePath().substring(lastSlashPos + 1, folder.getAbsolutePath().length());
				String magVersion = nameZip + ".zip_Version";
				editor.putInt(magVersion, -1);
				editor.commit();
				this.refreshMagazines(null);
			}
		}
	}

	/**
	 * Builds the translucent top bar. The button row is placed at a fixed dip offset from the
	 * right edge, chosen by build type and screen size. The language button appears only outside
	 * the viewer, and login/logout only in the viewer. The logo is text when Utilidades.logoFrame
	 * is null, otherwise an image sized in dip from logoFrame.x and logoFrame.y.
	 */
	public RelativeLayout getTopBar() {
		RelativeLayout top = new RelativeLayout(MenuActivity.this);
		top.setBackgroundColor(Utilidades.topColor);
		top.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utilidades.getTopBarHeight(this)));
		top.setAlpha(0.9f);

		// Add buttons
		LinearLayout buttons = new LinearLayout(this);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		buttons.setGravity(Gravity.CENTER);		
		//Buttons start position depends on several factors
		if (Utilidades.isViewer){
			if (_minRes <= 800){
				buttons.setX(_screenSize.x-Utilidades.convertDipToPixels(210, this));
			}else{
				buttons.setX(_screenSize.x-Utilidades.convertDipToPixels(270, this));
			}
		}else{
			if (_minRes <= 800){
				buttons.setX(_screenSize.x-Utilidades.convertDipToPixels(201, this));
			}else{
				buttons.setX(_screenSize.x-Utilidades.convertDipToPixels(270, this));
			}
		}
		
		top.addView(buttons);

		Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/ReplicaRegular.otf");

		if (!Utilidades.isViewer) {
			// Button Language
			languageTextView = new TextView(this);
			languageTextView.setText("Languages");
			languageTextView.setTypeface(typeFace);
			languageTextView.setBackgroundResource(R.drawable.buttonback);
			languageTextView.setTextColor(Utilidades.textMenuColor);
			languageTextView.setGravity(Gravity.CENTER);
			this.registerForContextMenu(languageTextView); // Register the view prefs
			languageTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					optionContextMenu = "languages";
					funcionIniciarContextMenuParaPreferencias(v);

				}
			});
			buttons.addView(languageTextView);

		}

		// Button Preferences
		TextView prefs = new TextView(this);
		prefs.setText("Preferences");
		prefs.setTypeface(typeFace);
		prefs.setBackgroundResource(R.drawable.buttonback);
		prefs.setTextColor(Utilidades.textMenuColor);
		prefs.setGravity(Gravity.CENTER);
		this.registerForContextMenu(prefs); // Register the view prefs
		prefs.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				optionContextMenu = "preferences";
				funcionIniciarContextMenuParaPreferencias(v);

			}
		});
		buttons.addView(prefs);

		// Button Login
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		// The "login" preference decides whether the viewer button logs in or out.
		boolean logged = settings.getBoolean("login", false);

		if (Utilidades.isViewer){
			final TextView log = new TextView(MenuActivity.this);
			log.setTypeface(typeFace);
			log.setBackgroundResource(R.drawable.buttonback);
			log.setTextColor(Utilidades.textMenuColor);
			log.setGravity(Gravity.CENTER);
			if (!logged) {
				log.setText("Login");
				log.setClickable(true);
				log.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						login();
					}
				});
			} else {
				log.setText("Logout");
				log.setClickable(true);
				log.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clears the stored login flag before logout() reloads the catalogue with
						// the initial account.
						SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
						SharedPreferences.Editor editor = settings.edit();
						editor.putBoolean("login", false);
						editor.commit();
						logout();
						log.setText("Login");
					}
				});
			}
			buttons.addView(log);
		}

		// Add logo
		if(Utilidades.logoFrame == null){ // If there's no logoFrame display a text
			TextView logoText = new TextView(this);
			logoText.setText(Utilidades.logoText);
			logoText.setTextColor(Utilidades.textColor);
			// A screen of exactly 800 gets the small left offset but keeps the larger 25 text
			// size.
			if (_minRes <= 800) {				
				logoText.setX(Utilidades.convertDipToPixels(22, this));
				if (_minRes<800){					
					logoText.setTextSize(20);
				}
				else{
					logoText.setTextSize(25);
				}
			} else {
				logoText.setX(Utilidades.convertDipToPixels(70, this));
				logoText.setTextSize(25);
			}
			logoText.setTypeface(typeFace);
			top.setGravity(Gravity.CENTER_VERTICAL);
			top.addView(logoText);
		}else{ // If there's logoFrame display the logo image
			ImageView menuLogo = new ImageView(MenuActivity.this);
			menuLogo.setBackgroundResource(R.drawable.logo_menu);
			menuLogo.setLayoutParams(new ViewGroup.LayoutParams(Utilidades.convertDipToPixels(Utilidades.logoFrame.x, this), Utilidades.convertDipToPixels(Utilidades.logoFrame.y, this)));
			if (_minRes <= 800) {
				menuLogo.setX(Utilidades.convertDipToPixels(22, this));
			} else {
				menuLogo.setX(Utilidades.convertDipToPixels(70, this));	
			}			
			top.setGravity(Gravity.CENTER_VERTICAL);
			top.addView(menuLogo);
		}		
		return top;
	}

	/**
	 * Keeps languages free of duplicates, so the language menu lists each language once.
	 */
	private void checkLanguage(String lang) {
		if (!languages.contains(lang)) {
			languages.add(lang);
		}
	}

	/**
	 * Runs on Connection's background thread. It posts for the catalogue (3 s connect timeout, 5 s
	 * read timeout), saves the raw XML, appends the parsed issues, creates three preview views per
	 * issue and starts the image-cache thread. It may then reload once with stored credentials,
	 * deletes leftover zip files, and on the first run scans local folders. resolution is "0" on
	 * every branch.
	 */
	private void connect() {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpConnectionParams.setConnectionTimeout(client.getParams(), 3000);// Timeout Limit
			HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
			String resolution = "0";

			if (_screenSize.x >= 2048) {
				resolution = "0";
			} else if (_screenSize.y >= 2048) {
				resolution = "0";
			}

			HttpPost httppost;
			List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);

			// Viewer builds identify by the em/pw credentials; other builds send the app token and
			// the device type.
			if (Utilidades.isViewer) {
				httppost = new HttpPost(Utilidades.apiURL + "allMagazines/");
				postValues.add(new BasicNameValuePair("em", _user));
				postValues.add(new BasicNameValuePair("pw", _pass));
				postValues.add(new BasicNameValuePair("rt", resolution));
			} else {
				httppost = new HttpPost(Utilidades.apiURL + "issues/");
				postValues.add(new BasicNameValuePair("tk", Utilidades.TOKEN));
				postValues.add(new BasicNameValuePair("rt", resolution));
				postValues.add(new BasicNameValuePair("device", "android"));
			}

			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			HttpResponse response = client.execute(httppost);
			String ret = EntityUtils.toString(response.getEntity());
			String traduction;
			// The body text is turned back into bytes as ISO-8859-1 and decoded as UTF-8, so a
			// UTF-8 body read as Latin-1 yields the right characters.
			traduction = new String(ret.getBytes("8859_1"), "utf-8");

			// Saved as Issues.xml in the cache so that checkMag2XML can later look up ids and
			// summary pages for issues on disk.
			write2File("Issues.xml", traduction);
			StringReader myStringReader = new StringReader(traduction);
			MagazineXMLParser parser = new MagazineXMLParser(myStringReader);

			// Appends to the current list; login and logout null it first so that their reload
			// replaces the list.
			if (magazines != null) {
				magazines.addAll(parser.parse());
			} else {
				magazines = parser.parse();
			}

			// Rebuilt from the loaded issues, so the language menu lists only languages present in
			// the catalogue.
			languages = new ArrayList<String>();

			for (int i = 0; i < magazines.size(); i++) {
				List<ImageView> imagesPreview = new ArrayList<ImageView>();
				for (int j = 0; j < 3; j++) {
					imagesPreview.add(new ImageView(MenuActivity.this));
				}
				previewImagesList.add(imagesPreview);
				checkLanguage(magazines.get(i).getLanguage());
			}

			// CACHE
			new Thread(new Runnable() {
				// Images are fetched on a separate thread so the grid appears first; the thread
				// reaches the views through runOnUiThread.
				@Override
				public void run() {
					downloadImage2Cache();
				}
			}).start();
		} catch (ClientProtocolException e1) {
			Log.d("HTTPCLIENT", e1.getLocalizedMessage());
		} catch (IOException e1) {
			Log.d("HTTPCLIENT", e1.getLocalizedMessage());
		}

		SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
		if (settings.getBoolean("login", false)) {
			// Only the first connect() may reload. When the stored user differs from the current
			// one, it switches credentials and recurses once; the second catalogue is appended to
			// the first.
			if (_entry) {
				_entry = false;
				if (!_user.equals(settings.getString("user", ""))) {
					_user = settings.getString("user", "");
					_pass = settings.getString("pass", "");
					connect();
				}
			}
		}

		if (magazines != null) {
			int magazinesSize = magazines.size();
			// Removes downloaded zip files still sitting in the cache under each issue's zip name.
			for (int i = 0; i < magazinesSize; i++) {
				deleteZips(i);
			}
		}

		if (_checkLocalMags) { // Necessary to check local mags at the beginning
			// The cache directory is scanned with zip = false; in viewer builds the app folder is
			// also scanned with zip = true.
			File folder = new File(getExternalCacheDir() + "/");
			getLocalMagazines(folder, false);
			if (Utilidades.isViewer) { // Solo el Viewer tiene acceso a la memoria interna del SD o el dispositivo
				File folderAux = new File(Environment.getExternalStorageDirectory() + "/Gu\u00eda Liga Endesa 14-15");
				getLocalMagazines(folderAux, true);
			}
			_checkLocalMags = false;
		}
	}

	/**
	 * Runs off the UI thread. For each issue, it downloads the horizontal and vertical covers if
	 * their cache files are missing, records the saved paths and pushes fresh covers into the
	 * grid, then fetches the preview images. An IOException affects only the issue being
	 * processed, and the loop moves on.
	 */
	public void downloadImage2Cache() {
		final File folder = new File(getExternalCacheDir() + "/");
		InputStream in = null;
		int magazinesSize = magazines.size();
		for (int i = 0; i < magazinesSize; i++) {
			try {
				String nameMag = removeExtention(magazines.get(i).getZip());
				// Cache names come from the zip name without extension, e.g. "issue7.zip" gives
				// "issue7.png" and "issue7Vertical.png".
				File file = new File(folder, nameMag + ".png");
				if (!file.exists()) {
					// Cover Cache Horizontal 
					String urlCover = magazines.get(i).getCover_thumb();
					if (!urlCover.equals("")) {
						in = OpenHttpConnection(urlCover);
						final Bitmap bitmap = BitmapFactory.decodeStream(in);

						if (bitmap != null) {
							OutputStream fOut = new FileOutputStream(file);

							// Written as JPEG at quality 85; BitmapFactory decodes by content, so
							// the .png name does not matter when reading it back.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);

							fOut.flush();
							fOut.close();

							final int aux = i;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									coversList.get(aux).setImageBitmap(bitmap);
									coverLoadersList.get(aux).setVisibility(View.GONE);
								}
							});
						}
					}
				}

				// The path is recorded even when nothing was downloaded; addMag2Menu checks that
				// the file exists before decoding it.
				magazines.get(i).setCover_thumb_saved(file.getPath());

				File file1 = new File(folder, nameMag + "Vertical" + ".png");
				if (!file1.exists()) {
					// Cover Cache Vertical 
					String urlCover = magazines.get(i).getCover_thumb_vertical();
					if (!urlCover.equals("")) {
						in = OpenHttpConnection(urlCover);
						final Bitmap bitmap = BitmapFactory.decodeStream(in);				

						if (bitmap != null) {
							OutputStream fOut = new FileOutputStream(file1);

							bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fOut);

							fOut.flush();
							fOut.close();	

							// The vertical cover is pushed to the grid only when the issue has no
							// horizontal cover url.
							if (magazines.get(i).getCover_thumb().equals("")) {
								final int aux = i;
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										coversList.get(aux).setImageBitmap(bitmap);
										coverLoadersList.get(aux).setVisibility(View.GONE);
									}
								});
							}
						}
					}
				}
				magazines.get(i).setCover_thumb_vertical_saved(file1.getPath());				

				if (in != null) {
					in.close();
				}
				// Preview images for the same issue are fetched before moving on to the next
				// issue.
				savePreviewImages(folder, magazines.get(i), i);
			} catch (IOException e1) {
				System.out.println("ERROR DOWNLOADIMAGE!!");
			}
		}
	}

	/**
	 * For previews 1 to 3, uses the cached "<zip base>Preview<i>.png" when present, otherwise
	 * downloads it. When a bitmap is available, it records the saved path on the issue and shows
	 * it in slot i - 1 of the views stored for magIndex.
	 */
	public void savePreviewImages(File folder, final MagazineXML aMag, final int magIndex) {
		for (int i = 1; i < 4; i++) {
			try {
				Bitmap bitmap = null;
				File file = new File(folder, removeExtention(aMag.getZip()) + "Preview" + i + ".png");
				if (!file.exists()) {
					InputStream in = null;
					if (i == 1) {
						in = OpenHttpConnection(aMag.getPreviewImage1());
					} else if (i == 2) {
						in = OpenHttpConnection(aMag.getPreviewImage2());
					} else if (i == 3) {
						in = OpenHttpConnection(aMag.getPreviewImage3());
					}

					bitmap = BitmapFactory.decodeStream(in);

					if (bitmap != null) {
						OutputStream fOut = new FileOutputStream(file);
						// PNG is lossless, so the quality value 85 has no effect here.
						bitmap.compress(Bitmap.CompressFormat.PNG, 85, fOut);
						fOut.flush();
						fOut.close();
					}
				} else {
					bitmap = BitmapFactory.decodeFile(file.getPath());
				}

				if (i == 1 && bitmap != null) {
					aMag.setPreviewImage1Saved(file.getPath());
					final Bitmap auxBitmap = bitmap;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							previewImagesList.get(magIndex).get(0).setImageBitmap(auxBitmap);
						}
					});
				} else if (i == 2 && bitmap != null) {
					aMag.setPreviewImage2Saved(file.getPath());
					final Bitmap auxBitmap = bitmap;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							previewImagesList.get(magIndex).get(1).setImageBitmap(auxBitmap);
						}
					});
				} else if (i == 3 && bitmap != null) {
					aMag.setPreviewImage3Saved(file.getPath());
					final Bitmap auxBitmap = bitmap;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							previewImagesList.get(magIndex).get(2).setImageBitmap(auxBitmap);
						}
					});
				}
			} catch (IOException e1) {
			}

		}
	}

	/**
	 * Turns each folder entry that matches no known issue into an offline MagazineXML. Accepted
	 * entries have no extension or end in .zip, and are not "__MACOSX", "Issues.xml" or
	 * "ButtonView". A match means the entry name equals an issue's zip name without extension. For
	 * example, "issue5.zip" found with zip = true becomes an issue titled "issue5" with zip
	 * "issue5.zip.zip" and its url set to the file path.
	 */
	public void getLocalMagazines(File folder, boolean zip) {
		File[] files = folder.listFiles();

		// Si no existe, se crea
		if (!folder.exists()) {
			// Creates the folder when it is missing; the listing above was already taken before
			// this.
			folder.mkdir();
		}
		// El directorio podria ser null y no ser exists()
		if (folder.exists()) {
			for (File file : files) {
				boolean founded = false;
				String nameFile = file.getName();

				if (magazines != null) {
					for (MagazineXML mag : magazines) {
						String nameMag = removeExtention(mag.getZip());
						if (nameFile.equals(nameMag)) {
							founded = true;
						}
					}
				} else {
					magazines = new ArrayList<MagazineXML>();
				}

				// "EXTENSION" is a marker for names without a dot. "cover.png" gives ".png" and is
				// skipped; "issue5" keeps the marker and is accepted.
				int point = nameFile.lastIndexOf('.');
				String extension = "EXTENSION";
				if (point != -1) {
					extension = nameFile.substring(point);
				}

				if (!founded && !nameFile.equals("__MACOSX") && !nameFile.equals("Issues.xml") && (extension.equals("EXTENSION") || extension.equals(".zip")) && !nameFile.equals("ButtonView")) {
					// Creacion MagazineXML actual
					MagazineXML magazineActual = new MagazineXML();
					nameFile = removeExtention(nameFile);
					// The id comes from the saved Issues.xml when the name matches an issue there;
					// otherwise the file name itself is used.
					String idMag = checkMag2XML(nameFile, "id");

					if (idMag.equals("")) { // Return "" if no id is found
						idMag = nameFile;
					}

					// The doubled ".zip" makes manualZip recognise app-folder issues, and lets
					// addMag2Menu's two removeExtention calls get back to the bare folder name.
					if (zip) { // Wont be the same file so we switch the names
						magazineActual.setMagazineID(idMag);
						magazineActual.setZip(nameFile + ".zip" + ".zip");
					} else {
						magazineActual.setMagazineID(idMag);
						magazineActual.setZip(nameFile + ".zip");
					}
					// Version 9999 makes setViewProperties skip the new-version prompt. isDebug
					// true sends undownloaded entries to setUnzipProperties instead of the
					// download preview.
					magazineActual.setVersion("9999");//se hardcodea la version para que deje acceder siempre
					magazineActual.setIsDebug(true);
					magazineActual.setMagazine(" ");
					magazineActual.setTitle(nameFile);
					magazineActual.setUrl(file.getPath());
					magazineActual.setDate("OFFLINE");
					// Uses cover_thumb.png inside the issue folder when present; otherwise a
					// sibling image named after the entry, e.g. ".../issue5/cover_thumb.png" falls
					// back to ".../issue5.png".
					String coverPath = file.getPath() + "/cover_thumb.png";
					File coverFile = new File(coverPath);
					if (!coverFile.exists()) {
						int lastSlashPos = coverPath.lastIndexOf('/');
						String issuePath = coverPath.substring(0, lastSlashPos);
						coverPath = issuePath + ".png";
					}
					magazineActual.setCover_thumb(coverPath);
					magazineActual.setCover_thumb_saved(coverPath);
					magazineActual.setSummary("OFFLINE");

					// checkMag2XML returns "" when nothing matches; parseInt then throws and the
					// page stays 0.
					int summaryPage = 0;
					try {
						summaryPage = Integer.parseInt(checkMag2XML(nameFile, "summaryPage"));
					} catch (Exception e) {
					}
					magazineActual.setSummaryPage(summaryPage);

					magazines.add(magazineActual);
				}
			}
		} else {
			// Error No existe la carpeta
			System.out.println("No se ha encontrado la carpeta Button en sdCard " + folder);
		}
	}

	/**
	 * Sends a GET that follows redirects and returns the body stream only for HTTP 200. Any other
	 * status, or a failure while connecting, returns null, and BitmapFactory.decodeStream then
	 * returns null, so callers skip that image.
	 */
	private InputStream OpenHttpConnection(String urlString) throws IOException {
		InputStream in = null;
		int response = -1;

		URL url = new URL(urlString);
		URLConnection conn = url.openConnection();

		if (!(conn instanceof HttpURLConnection)) {
			System.out.println("Not an HTTP connection!!");
		}

		try {
			HttpURLConnection httpConn = (HttpURLConnection) conn;
			httpConn.setAllowUserInteraction(false);
			httpConn.setInstanceFollowRedirects(true);
			httpConn.setRequestMethod("GET");
			httpConn.connect();
			response = httpConn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				in = httpConn.getInputStream();
			}
		} catch (Exception e) {
			System.out.println("ERROR OPEN HTTP CONNECTION!!");
		}
		return in;
	}

	/**
	 * A new task each time, kept in downloadFile so the progress dialog's cancel button can stop
	 * it. The file is saved in the cache under the zip name.
	 */
	public void DownloadFromUrl(MagazineXML magazine) {
		downloadFile = new DownloadFile();
		downloadFile.zipName = magazine.getZip();
		downloadFile.execute(magazine.getUrl(), magazine.getZip());
	}

	// AFTER
	public void afterDownloadFileBackground(String urlZip, String urlUnzip) {
		// Decompress zip on this folder
		File fileUnzip = new File(urlUnzip);
		// The target folder is created before UnzipMag starts; nested entry folders are created as
		// the archive is read.
		if (!fileUnzip.exists()) {
			fileUnzip.mkdir();
		}
		UnzipMag unzipMagTask = new UnzipMag();
		unzipMagTask.execute(urlZip, urlUnzip);
	}

	// UNZIP EXTENCION ZIP MANUAL
	private String manualZip(String zipName) {
		// Returns the name minus its last extension only when exactly one more dot remains and it
		// is not at the start: "a.zip.zip" gives "a.zip", while "a.zip" and "a.b.zip.zip" give
		// null. zipName must contain a dot.
		int lastPeriodPos = zipName.lastIndexOf('.');
		String name = zipName.substring(0, lastPeriodPos);
		lastPeriodPos = name.lastIndexOf('.');

		if (lastPeriodPos > 0) {
			String name2 = name.substring(0, lastPeriodPos);
			if (name2.lastIndexOf('.') == -1) {
				return name;
			}
		}

		return null;
	}

	/**
	 * Resolves both paths canonically, which removes ".." segments and links, and rejects entries
	 * that land outside the target folder. For example, base /cache with entry "../x" resolves to
	 * /x and throws, which stops the whole extraction in UnzipMag.
	 */
	private File resolveZipEntry(String urlUnzip, String entryName) throws IOException {
		File base = new File(urlUnzip).getCanonicalFile();
		File target = new File(urlUnzip + entryName).getCanonicalFile();
		if (!target.equals(base) && !target.getPath().startsWith(base.getPath() + File.separator)) {
			throw new IOException("Entry is outside of the target dir: " + entryName);
		}
		return target;
	}

	/**
	 * Creates the entry's folder with any missing parents, so files written later under it have a
	 * place to go.
	 */
	private void _dirChecker(String dir, String urlUnzip) {
		File f = new File(urlUnzip + dir);
		if (!f.isDirectory()) {
			f.mkdirs();
		}
	}

	// To remove file extension
	public static String removeExtention(String filePath) {
		// Strips only the last extension of the last path segment, and leaves existing directories
		// and dot-leading names alone. "/a/b/issue.zip" gives "/a/b/issue", "a.zip.zip" gives
		// "a.zip", and ".hidden" is returned unchanged.
		File f = new File(filePath);
		if (!f.isDirectory()) {
			// if its a file NOT a directory
			// Get file name and file path without its extension.
			String name = f.getName();
			int lastPeriodPos = name.lastIndexOf('.');
			if (lastPeriodPos > 0) {
				File renamed = new File(f.getParent(), name.substring(0, lastPeriodPos));
				filePath = renamed.getPath();
			}
		}
		return filePath;
	}

	// METODO PARA ELIMINAR RECURSIVAMENTE UN DIRECTORIO
	void DeleteRecursive(File dir) {
		// Deletes depth-first, files before their folder; a path that is not a directory is left
		// alone. A failed file delete is only logged.
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File temp = new File(dir, children[i]);
				if (temp.isDirectory()) {
					DeleteRecursive(temp);
				} else {
					boolean b = temp.delete();
					if (b == false) {
						Log.d("DeleteRecursive", "DELETE FAIL");
					}
				}
			}
			dir.delete();
		}
	}

	/**
	 * On OK, drops offline issues, takes the typed credentials, nulls magazines so the reload
	 * replaces the list, starts Connection and stores the login so that later connects reuse it.
	 * The store happens right after the task starts, in the same click.
	 */
	private void login() {
		AlertDialog.Builder alert = new AlertDialog.Builder(MenuActivity.this, R.style.dialog_light);
		alert.setTitle("B\u00fctton Login");
		alert.setMessage("Enter your user and pasword");

		LinearLayout fields = new LinearLayout(this);
		fields.setOrientation(LinearLayout.VERTICAL);
		final EditText user = new EditText(this);
		user.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		final EditText pass = new EditText(this);
		pass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		fields.addView(user);
		fields.addView(pass);
		alert.setView(fields);

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Quitamos las magazines locales antes de volver a conectar
				Iterator<MagazineXML> i = magazines.iterator();
				while (i.hasNext()) {
					MagazineXML s = i.next();
					if (s.getSummary().equals("OFFLINE")) {
						i.remove();
					}
				}
				_user = user.getText().toString();
				_pass = pass.getText().toString();
				magazines = null;
				new Connection().execute();

				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean("login", true);
				editor.putString("user", _user);
				editor.putString("pass", _pass);
				editor.commit();
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Cancelar
			}
		});

		alert.show();
	}

	/**
	 * Same reload as login() but with given credentials and nothing written to preferences.
	 */
	private void autoLogin(String user, String pass) {
		Iterator<MagazineXML> i = magazines.iterator();
		while (i.hasNext()) {
			MagazineXML s = i.next();
			if (s.getSummary().equals("OFFLINE")) {
				i.remove();
			}
		}
		_user = user;
		_pass = pass;
		new Connection().execute();
	}

	/**
	 * Goes back to the initial account and reloads; magazines is set to null before Connection
	 * starts, so the new catalogue replaces the old list.
	 */
	private void logout() {
		SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
		Iterator<MagazineXML> i = magazines.iterator();
		while (i.hasNext()) {
			MagazineXML s = i.next();
			if (s.getSummary().equals("OFFLINE")) {
				i.remove();
			} else if (!settings2.getBoolean(s.getZip(), false)) {
				i.remove();
			}
		}
		magazines = null;
		setInitUser();
		new Connection().execute();
	}

	// HTTP

	private class Connection extends AsyncTask<Object, Object, Object> {
		/**
		 * connect() runs off the UI thread. onPostExecute then runs on it, so the snapshot and the
		 * rebuild never race with a view update.
		 */
		@Override
		protected Object doInBackground(Object... params) {
			connect();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// An empty snapshot replaces a null list, because filterMagazines copies magazinesCopy
			// on every refresh.
			magazinesCopy = magazines != null ? new ArrayList<MagazineXML>(magazines) : new ArrayList<MagazineXML>();
			refreshMagazines(result);
		}
	}

	/**
	 * Downloads one zip into the cache with a progress dialog in whole megabytes, then hands it to
	 * UnzipMag. zipName is set by DownloadFromUrl before execute and keys both the file name and
	 * the downloaded flag.
	 */
	class DownloadFile extends AsyncTask<String, String, Boolean> {
		private ProgressDialog progressDialog;
		private int maxprogress;
		private String zipName = "";

		public DownloadFile() {
			super();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = new ProgressDialog(MenuActivity.this);
			progressDialog.setTitle("Gu\u00eda Liga Endesa 14-15");
			progressDialog.setIcon(R.drawable.ic_launcher);
			progressDialog.setMessage("Downloading Issue... Please wait");
			progressDialog.setIndeterminate(false);
			progressDialog.setMax(100);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setCancelable(false);
			progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling stops the task, deletes the partial file at cache/zipName, clears
					// its downloaded flag and rebuilds.
					downloading = false;
					downloadFile.cancel(true);
					String folder = getExternalCacheDir() + "/" + zipName;
					File f = new File(folder);
					f.delete();
					SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings.edit();
					editor.putBoolean(zipName, false);
					editor.commit();
					refreshMagazines(null);

					int magazinesSize = magazines.size();
					for (int i = 0; i < magazinesSize; i++) {
						if (magazines.get(i).getZip().equals(zipName)) {
							try {
								Integer.parseInt(magazines.get(i).getMagazineID());
							} catch (Exception e) {
							}
						}
					}
					dialog.dismiss();
				}
			});

			progressDialog.show();
		}

		@Override
		protected Boolean doInBackground(String... aurl) {
			try {
				URL url = new URL(aurl[0]);
				URLConnection conexion = url.openConnection();
				conexion.connect();
				// Total size in whole megabytes, e.g. 52,428,800 bytes gives 50. Files under 1 MB,
				// or of unknown length (-1), give 0, so the first update already shows the
				// installing spinner.
				maxprogress = conexion.getContentLength() / 1048576;
				progressDialog.setMax(maxprogress);

				InputStream input = new BufferedInputStream(url.openStream());
				OutputStream output = new FileOutputStream(getExternalCacheDir() + "/" + aurl[1]);

				byte data[] = new byte[1024];
				int count;
				long total = 0;
				while ((count = input.read(data)) > 0) {
					total += count;
					// Progress is published after every 1 KB chunk, as the megabytes read so far.
					publishProgress("" + (int) (total / 1048576));
					output.write(data, 0, count);
				}

				output.flush();
				output.close();
				input.close();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			// Once the megabytes read reach the total, the bar turns into an "INSTALLING" spinner.
			if (Integer.parseInt(progress[0]) < maxprogress) {
				progressDialog.setProgress(Integer.parseInt(progress[0]));
				progressDialog.setProgressNumberFormat("%1d MB / %2d MB");
			} else {
				progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressDialog.setProgressNumberFormat("INSTALLING");
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (progressDialog.isShowing()) {
				progressDialog.hide();
				progressDialog.dismiss();
				progressDialog = null;
			}

			// && skips unzipMag when the download failed. unzipMag always returns true, so
			// resultUnzip equals the download result.
			Boolean resultUnzip = result && unzipMag();
			refreshMagazines(null);
			downloading = false;

			// Si falla la descompresion ponemos la flag a false
			if (!resultUnzip) {
				// A failed download leaves the issue marked as not downloaded.
				SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putBoolean(zipName, false);
				editor.commit();
				refreshMagazines(null);

				for (int i = 0; i < magazines.size(); i++) {
					if (magazines.get(i).getZip().equals(zipName)) {
						try {
							Integer.parseInt(magazines.get(i).getMagazineID());
						} catch (Exception e) {

						}
					}
				}
			}
		}

		/**
		 * Whole megabytes, rounded down: 3,145,728 bytes gives 3.
		 */
		public long byteToMB(long byteTransform) {
			long mb = 1024L * 1024L;
			return byteTransform / mb;
		}

		/**
		 * Marks the zip as downloaded before extraction starts, then picks the paths. A
		 * double-extension name ("a.zip.zip") goes to the app-named folder under the cache; any
		 * other name ("a.zip") unzips straight into the cache directory. It returns true without
		 * waiting for UnzipMag.
		 */
		private Boolean unzipMag() {
			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(zipName, true);
			editor.commit();

			String name;
			String urlZip;
			String urlUnzip;

			name = manualZip(zipName);

			if (name != null) {
				// ZIP EXTENCION POR MACHACONERIA
				urlZip = getExternalCacheDir() + "/Gu\u00eda Liga Endesa 14-15/" + name;
				urlUnzip = getExternalCacheDir() + "/Gu\u00eda Liga Endesa 14-15/";
			} else {
				urlZip = getExternalCacheDir() + "/" + zipName;
				urlUnzip = getExternalCacheDir() + "/";
			}
			afterDownloadFileBackground(urlZip, urlUnzip);
			return true;
		}
	}

	/**
	 * Extracts a zip with a spinner dialog, renames the archive's first folder after the zip,
	 * deletes the zip and records the downloaded flag and version.
	 */
	class UnzipMag extends AsyncTask<String, String, Boolean> {
		private ProgressDialog progressDialogUnzip;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialogUnzip = new ProgressDialog(MenuActivity.this);
			progressDialogUnzip.setTitle("Gu\u00eda Liga Endesa 14-15");
			progressDialogUnzip.setIcon(R.drawable.ic_launcher);
			progressDialogUnzip.setMessage("Installing Issue... Please wait");
			progressDialogUnzip.setIndeterminate(false);
			progressDialogUnzip.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialogUnzip.setCancelable(false);

			progressDialogUnzip.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String urlZip = params[0];
				String urlUnzip = params[1];
				FileInputStream fin = new FileInputStream(urlZip);
				BufferedInputStream bin = new BufferedInputStream(fin);
				ZipInputStream zin = new ZipInputStream(bin);
				ZipEntry ze = null;
				String folderExport = "";
				// Each entry path is checked by resolveZipEntry before anything is created or
				// written. folderExport keeps the first directory entry seen, e.g. "issue/".
				while ((ze = zin.getNextEntry()) != null) {
					if (ze.isDirectory()) {
						resolveZipEntry(urlUnzip, ze.getName());
						_dirChecker(ze.getName(), urlUnzip);
						if (folderExport == "") {
							folderExport = ze.getName();
						}
					} else {
						byte[] buffer = new byte[2048];

						// File entries are written under folders created by earlier directory
						// entries.
						FileOutputStream fout = new FileOutputStream(resolveZipEntry(urlUnzip, ze.getName()));
						BufferedOutputStream bos = new BufferedOutputStream(fout, buffer.length);
						int size;
						while ((size = zin.read(buffer, 0, buffer.length)) != -1) {
							bos.write(buffer, 0, size);
						}
						bos.flush();
						bos.close();
						fout.flush();
						fout.close();
						zin.closeEntry();
					}
				}
				zin.close();
				fin.close();

				// After extraction the first folder is renamed to the zip's base name. For
				// example, cache/a.zip containing "issue/..." ends up as cache/a.
				File dir = new File(urlUnzip + folderExport);
				if (!dir.isDirectory()) {
					dir.mkdirs();
				}

				// Archives without ".zip" in their path are assumed to end in ".button" when
				// taking the base name.
				String extension = ".zip";
				if (urlZip.lastIndexOf(extension) == -1) {
					extension = ".button";
				}

				String idStr = urlUnzip + urlZip.substring(urlZip.lastIndexOf("/") + 1, urlZip.lastIndexOf(extension));
				File newF = new File(idStr);
				if (!newF.isDirectory()) {
					newF.mkdirs();
				}

				dir.renameTo(newF);

				// File deleted
				File fileZipFlag = new File(urlZip);
				fileZipFlag.delete();
				doAfterUnzip(urlZip);
				progressDialogUnzip.dismiss();
			} catch (Exception e) {
				Log.e("Decompress", "unzip", e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			progressDialogUnzip.dismiss();
			// The cell of an unzipped issue now opens it.
			refreshMagazines(null);
		}

		/**
		 * Stores the downloaded flag under the zip's file name and its version under name +
		 * "_Version", e.g. "a.zip" and "a.zip_Version", the keys setViewProperties reads. The
		 * version stays -1 when no issue matches or when its id or version is not numeric.
		 */
		private void doAfterUnzip(String urlZip) {
			int lastSlashPos = urlZip.lastIndexOf('/');
			String nameZip = urlZip.substring(lastSlashPos + 1, urlZip.length());
			int version = -1;
			int magazinesSize = magazines.size();
			for (int i = 0; i < magazinesSize; i++) {
				if (magazines.get(i).getZip().equals(nameZip)) {
					try {
						Integer.parseInt(magazines.get(i).getMagazineID());
						version = Integer.parseInt(magazines.get(i).getVersion());
					} catch (Exception e) {

					}
				}
			}

			SharedPreferences settings = getSharedPreferences(PREFS_NAME, 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean(nameZip, true);
			String magVersion = nameZip + "_Version";
			editor.putInt(magVersion, version);
			editor.commit();
		}
	}

	/**
	 * Overwrites the named file in the cache directory with data, creating the directory first
	 * when needed; failures are only logged.
	 */
	public void write2File(String fileName, String data) {
		File outDir = new File(getExternalCacheDir() + "/");
		if (!outDir.isDirectory()) {
			outDir.mkdir();
		}
		try {
			if (!outDir.isDirectory()) {
				throw new IOException("Unable to create directory Issues.xml. Maybe the SD card is mounted?");
			}
			File outputFile = new File(outDir, fileName);
			Writer writer = new BufferedWriter(new FileWriter(outputFile));
			writer.write(data);
			writer.close();
		} catch (IOException e) {
			Log.w("eztt", e.getMessage(), e);
		}
	}

	/**
	 * Reparses the saved Issues.xml and returns the id or summary page of the issue whose zip name
	 * without extension equals fileName. It returns "" when no issue matches or typeGet is neither
	 * "id" nor "summaryPage".
	 */
	public String checkMag2XML(String fileName, String typeGet) {
		
		String xml = "";
			try {
				xml = getStringFromFile(getExternalCacheDir() + "/" + "Issues.xml");
			} catch (Exception e) {
				e.printStackTrace();
			}
			
	
		StringReader myStringReader = new StringReader(xml);
		MagazineXMLParser parser = new MagazineXMLParser(myStringReader);

		String info = "";
		List<MagazineXML> localMags = new ArrayList<MagazineXML>();
		localMags = parser.parse();
		for (MagazineXML magazineXML : localMags) {
			String compare = removeExtention(magazineXML.getZip());
			if (compare.equals(fileName)) {
				if (typeGet == "id") {
					info = magazineXML.getMagazineID();
					break;
				} else if (typeGet == "summaryPage") {
					info = Integer.toString(magazineXML.getSummaryPage());
					break;					
				}
			}
		}
		return info;
	}

	/**
	 * Reads the stream line by line in the platform charset, ending every line with "\n"
	 * (including the last), then closes the stream.
	 */
	public static String convertStreamToString(InputStream is) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;

		while ((line = reader.readLine()) != null) {
			sb.append(line).append("\n");
		}

		is.close();

		return sb.toString();
	}

	/**
	 * Reads a whole text file into a string through convertStreamToString.
	 */
	public static String getStringFromFile(String filePath) throws Exception {
		File fl = new File(filePath);
		FileInputStream fin = new FileInputStream(fl);
		String ret = convertStreamToString(fin);
		fin.close();
		return ret;
	}

	/**
	 * Deletes cache/<zip name> for issue i; extracted folders carry no extension and are not
	 * matched. File.delete returns false rather than throwing when nothing is there.
	 */
	private void deleteZips(int i) {
		String folder = getExternalCacheDir() + "/" + magazines.get(i).getZip();
		File f = new File(folder);
		try {
			f.delete();
		} catch (Exception e) {

		}
	}

	/**
	 * Starts the install-stats chain: tokenStatsConnect gets a session id, then setStats2Server
	 * posts the device details.
	 */
	private void sendStatsAppInstall() {
		new tokenStatsConnect().execute();
	}

	/**
	 * Posts the app token and returns the session id only when the parsed reply starts with "1";
	 * every other reply or error returns null.
	 */
	private String tokenStatsConnect() {
		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Utilidades.connectTokenUrl);

			List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
			postValues.add(new BasicNameValuePair("token", Utilidades.TOKEN));

			httppost.setEntity(new UrlEncodedFormEntity(postValues));

			HttpResponse response = client.execute(httppost);
			String ret = EntityUtils.toString(response.getEntity());
			String traduction;
			traduction = new String(ret.getBytes("8859_1"), "utf-8");

			StringReader myStringReader = new StringReader(traduction);
			RequestSessionIDParser sessionIDParser = new RequestSessionIDParser(myStringReader);
			String[] respuesta;
			respuesta = sessionIDParser.parse();

			if (respuesta != null) {
				if (respuesta[0].equals("1")) { // logea y tiene sessionID
					return respuesta[1];
				} else if (respuesta[0].equals("0")) { // logea pero no tiene sessionID

				}
			}
		} catch (ClientProtocolException e) {
			Log.d("HTTPCLIENT", e.getLocalizedMessage());
		} catch (IOException e) {
			Log.d("HTTPCLIENT", e.getLocalizedMessage());
		}
		return null;
	}

	private class tokenStatsConnect extends AsyncTask<Object, Object, Object> {
		private String sessionID = null;

		@Override
		protected Object doInBackground(Object... params) {
			sessionID = tokenStatsConnect();
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Runs on the UI thread and starts the upload with the session id, which may be null.
			new setStats2Server().execute(sessionID);
		}
	}

	private class setStats2Server extends AsyncTask<String, Object, Object> {
		@Override
		protected Object doInBackground(String... params) {
			// Runs setStats2Server off the UI thread, since it performs a blocking HTTP post.
			String sessionId = params[0];
			setStats2Server(sessionId);
			return null;

		}
	}

	/**
	 * Posts device model, OS version, language, app version and package name as a small XML
	 * document. An "OK" reply ends the chain. Any other reply restarts the chain once; a second
	 * failure resets numLaunch to 0 so the next launch retries.
	 */
	private void setStats2Server(String sessionId) {
		String model = Utilidades.getModel();
		String version = Utilidades.getVersion();
		String bundleID = getPackageName();// Paquete de la APP
		Utilidades.getTime();
		String language = Utilidades.getLanguage();
		String versionName = null;
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// VERSION
		String xmlAppInstall = "<?xml version='1.0' encoding='UTF-8'?>" 
				+ "<stats>" 
				+ "<platform>Android</platform>"
				+ "<device>" + model + "</device>" 
				+ "<osversion>" + version + "</osversion>"
				+ "<lang>" + language + "</lang>" 
				+ "<version>" + versionName + "</version>" 
				+ "<bundleid>" + bundleID + "</bundleid>"
				+ "</stats>";

		try {
			DefaultHttpClient client = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(Utilidades.appInstall);

			List<NameValuePair> postValues = new ArrayList<NameValuePair>(2);
			postValues.add(new BasicNameValuePair("sessionID", sessionId));
			postValues.add(new BasicNameValuePair("xml", xmlAppInstall));
			// The form body is sent as UTF-8, so non-ASCII values in the stats XML stay intact.
			httppost.setEntity(new UrlEncodedFormEntity(postValues, "UTF-8"));
			HttpResponse response = client.execute(httppost);
			String ret = EntityUtils.toString(response.getEntity());
			String traduction;
			traduction = new String(ret.getBytes("8859_1"), "utf-8");

			StringReader myStringReader = new StringReader(traduction);
			CheckAppInstallConnection checkAppInstall = new CheckAppInstallConnection(myStringReader);
			String checkResponse = checkAppInstall.parse();
			if (checkResponse.equals("OK")) {
				repeatConnect = false;
			} else {
				// Si me respondio cualquier otra cosa quiere decir que no lo
				// guardo bien me conecto algo raro y lo envio otra vez o nada.
				if (repeatConnect == false) { // se puede conectar otra vez
					new tokenStatsConnect().execute();
					repeatConnect = true;
				} else {
					// Me Conecto varias veces por error y no me contesto, cortamos el proceso y ponemos el numeroLaunch a 0
					SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, 0);
					SharedPreferences.Editor editor = settings2.edit();
					editor.putInt("numLaunch", 0).commit();
				}
			}
		} catch (ClientProtocolException e1) {
			Log.d("HTTPCLIENT", e1.getLocalizedMessage());
		} catch (IOException e1) {
			Log.d("HTTPCLIENT", e1.getLocalizedMessage());
		}
	}

	/**
	 * Returns the display size in pixels for the current rotation, as Display.getSize reports it;
	 * the width and height swap when the device turns.
	 */
	public Point getSizeScreen() {
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}
}
