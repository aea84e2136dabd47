/*
 * Builds one article as a vertically scrolling page. updateSkeleton turns each overlay model into
 * an Android view inside contentLayout, which is scaled by scale and placed in main, the only
 * child of this ScrollView. Image bitmaps are not loaded up front: scroll changes post
 * refreshContents, whose refreshContents2 queues a DownloadImagesTask on pool for each image near
 * the visible area and starts or stops videos. Buttons, scroll-linked animations, keyframe and
 * path animations and media players find their views through findViewByNewId, which consults
 * viewsIDsSparse for image overlays. Callers create the view with the Context constructor, call
 * set_theArticle, then updateSkeleton, and call cleanScrollView to drop bitmaps and stop media.
 */
package com.calvevio.buttonview;

import android.animation.Animator;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.calvevio.buttonview.DCUI.DCSequenceView;
import com.calvevio.buttonview.DCUI.DCTilingView;
import com.calvevio.buttonview.DCUI.PathAnimation;
import com.calvevio.buttonview.LayoutModels.Animation;
import com.calvevio.buttonview.LayoutModels.Article;
import com.calvevio.buttonview.LayoutModels.Audio;
import com.calvevio.buttonview.LayoutModels.ButtonAction;
import com.calvevio.buttonview.LayoutModels.Image;
import com.calvevio.buttonview.LayoutModels.InMap;
import com.calvevio.buttonview.LayoutModels.InWeb;
import com.calvevio.buttonview.LayoutModels.Overlay;
import com.calvevio.buttonview.LayoutModels.Sequence;
import com.calvevio.buttonview.LayoutModels.Slideshow;
import com.calvevio.buttonview.LayoutModels.Video;
import com.calvevio.buttonview.LayoutModels.Zoom;
import com.calvevio.buttonview.LiveModels.BezierHelper;
import com.calvevio.buttonview.LiveModels.BezierLiveModel;
import com.calvevio.buttonview.Utils.IndexGenerator;
import com.calvevio.buttonview.Utils.Utilidades;
import com.calvevio.buttonview.Utils.WebViewNavigator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Stack;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import ru.cyvavo.android.video.MediaController;
import ru.cyvavo.android.video.VideoView;

/**
 * The lint warning is suppressed because InWeb overlays get a WebView with JavaScript turned on in
 * updateSkeleton.
 */
@SuppressLint("SetJavaScriptEnabled")
public class VerticalScrollView extends ScrollView {

    /**
     * Created on the thread that constructs the view, so every runnable posted through it runs on
     * that thread's looper, where view changes are allowed; the slideshow edge checks and the
     * delayed controller full-screen calls go through it.
     */
    private Handler mHandler = new Handler();
    /**
     * Optional callbacks, each set through its setter and left null until then; the forwarding
     * methods below check for null before calling.
     */
    private VerticalScrollListener scrollViewListener = null;
    private VerticalTouchListener touchListener = null;
    private LinkAppListener linkAppListener = null;
    private PageAdapterCleanMemoryListener pageAdapterCleanMemoryListener = null;
	private VerticalEndsLoadImages verticalEndsLoadImages = null;
	private BezierHelper bezierHelper = null;

	/**
	 * Outer layout that holds contentLayout, the loading miniatures and any web navigator opened
	 * by a LinkWeb button; updateSkeleton adds it as this ScrollView's only child.
	 */
	public AbsoluteLayout main;
	/**
	 * Holds one view per overlay at its layout coordinates; the layout itself is scaled by scale,
	 * so children are positioned in unscaled article units.
	 */
	private AbsoluteLayout contentLayout;

	public Article _theArticle;
	/**
	 * Screen size in pixels, set by updateSkeleton; page arithmetic throughout divides scroll
	 * offsets by its y value.
	 */
	public Point _screenSize;
	private Bitmap bitmap;
	/**
	 * Compared in animateWithAnimation with the integer stored in preferences under magPath;
	 * keyframe animations only advance while the two are equal.
	 */
	public int index = -1;

	/**
	 * The two faces of a Flip button: image1 is the first target and image2 the second, read by
	 * applyRotation.
	 */
	private View image1;
	private View image2;

	public DownloadImagesTask downloadImage;

	/**
	 * Outer scroll offset captured on ACTION_DOWN; onTouchEvent subtracts it from the release
	 * offset to decide whether a drag was long enough to turn the page.
	 */
	int motionY = 0;
	int maxScroll = 0;

	public boolean isThereMiniature = false;

	/**
	 * Last scroll offsets seen by the horizontal and vertical slideshow touch listeners; all
	 * slideshows share these two fields, and the delayed edge checks compare the live offset with
	 * them.
	 */
	int slideShowX = 0;
	int slideShowY = 0;

	Boolean scrolling = false;
    ImageView miniature;
    MediaPlayer mediaPlayer;

	/**
	 * Factor from article layout units to screen pixels, chosen in updateSkeleton; bounds read
	 * from overlays are multiplied by it wherever they are compared with screen or scroll
	 * positions.
	 */
	float scale;

	// Cahce de imagenes y de videos
	private ConcurrentHashMap<String, Bitmap> sBitmapCache = new ConcurrentHashMap<String, Bitmap>();
	/**
	 * Video views keyed by overlay id; refreshContents2, playVideo and stopVideos read them back
	 * by that key rather than searching the view tree.
	 */
	private HashMap<Integer, VideoView> videosCache = new HashMap<Integer, VideoView>();
	/**
	 * Per video overlay id, whether the video starts full screen; playVideo treats a missing entry
	 * as false.
	 */
	private HashMap<Integer, Boolean> videoFullOno = new HashMap<Integer, Boolean>();
	/**
	 * One MediaPlayer per audio overlay id; StopAudio replaces an entry with a fresh player so the
	 * id always maps to a usable object.
	 */
	private HashMap<Integer, MediaPlayer> audioCache = new HashMap<Integer, MediaPlayer>();

	// Animaciones
	private Stack<Object> animations2reset = new Stack<Object>();

	public List<String> miniaturesPaths = new ArrayList<String>();

	// Todos los inweb
    private List<WebView> inWebsList = new ArrayList<WebView>();
	/**
	 * Parallel lists filled together for each Slideshow overlay: the model at position k owns the
	 * container layout at position k, and moveVerticalAnimations relies on that pairing.
	 */
	private List<Slideshow> slideShowList = new ArrayList<Slideshow>();
	private List<AbsoluteLayout> slideShowLayoutList = new ArrayList<AbsoluteLayout>();

	/**
	 * Runs image decodes for DownloadImagesTask. Because the LinkedBlockingQueue is unbounded,
	 * ThreadPoolExecutor never grows past its 3 core threads; further loads wait in the queue,
	 * which cancelThreads drains.
	 */
	ExecutorService pool = new ThreadPoolExecutor(3, 5, 2,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

	/**
	 * Incremented in onPreExecute and decremented in onPostExecute, both on the UI thread.
	 * Reaching 0 signals that image loading has ended.
	 */
	private int countQueue = 0;
    /**
     * When true, download_Image decodes at half width and height through inSampleSize 2.
     */
    private Boolean warning = false;

	/**
	 * Current page index, recomputed on each accepted scroll change as scroll offset divided by
	 * screen height; keyframe animations only run while their own page equals it.
	 */
	public int page;
	private boolean _isPagingEnabled;
	/**
	 * Issue folder: local InWeb pages are read from its web subfolder, and it is also the
	 * preferences key read in animateWithAnimation.
	 */
	public String magPath;
	public String _issueId;

    /**
     * Makes the one-pixel nudge in refreshContents2 happen once; cleanScrollView clears it so the
     * next display nudges again.
     */
    private Boolean _animationScrolled = false;

    /**
     * Cubic segments built for vertical path animations, keyed by the animation overlay id;
     * moveVerticalAnimations picks the segment that matches the scroll position.
     */
    private HashMap<Integer, List<BezierLiveModel>> _bezierModels = new HashMap<Integer, List<BezierLiveModel>>();
	private List<Overlay> overlayArray = new ArrayList<Overlay>();

    /**
     * Only this constructor sets _context, the id map and the radio-off list, which
     * updateSkeleton, findViewByNewId and the button code all read; the background is black so any
     * area outside the scaled page shows black.
     */
    public VerticalScrollView(Context context) {
		super(context);
        _context = context;
		this.setBackgroundColor(Color.BLACK);

		sNextGeneratedId = new AtomicInteger(100);
		viewsIDsSparse = new SparseIntArray();
		endAnimations = false;

        buttonActionRadioOffArray = new ArrayList<Integer>();
	}

	/**
	 * This constructor and the next set none of the fields the single-argument constructor sets,
	 * so updateSkeleton and findViewByNewId need a view built with the Context-only constructor.
	 */
	public VerticalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VerticalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(VerticalScrollListener scrollViewListener) {
		this.scrollViewListener = scrollViewListener;
	}

	public void setTouchListener(VerticalTouchListener touchListener) {
		this.touchListener = touchListener;
	}

	public void setLinkAppListener(LinkAppListener linkAppListener) {
		this.linkAppListener = linkAppListener;
	}

	public void setPageAdapterCleanMemoryListener(PageAdapterCleanMemoryListener pageAdapterCleanMemoryListener) {
		this.pageAdapterCleanMemoryListener = pageAdapterCleanMemoryListener;
	}

	public void setVerticalEndsLoadImages(VerticalEndsLoadImages verticalEndsLoadImages) {
		this.verticalEndsLoadImages = verticalEndsLoadImages;
	}

	public void setBezierHelper(BezierHelper bezierHelper) {
		this.bezierHelper = bezierHelper;
	}

	/**
	 * Reacts only when a scroll listener is registered and the jump is under 768 pixels; larger
	 * jumps such as setScrollY calls are ignored. For an accepted change it notifies the listener,
	 * updates page, repositions scroll-driven animations and posts a content refresh.
	 */
	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy) {
		super.onScrollChanged(x, y, oldx, oldy);
		float alturaPagina = 768;

		if (this.scrollViewListener != null) {

			if(Math.abs(y - oldy) < alturaPagina){
				this.scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);

				// Integer page number, for example y 2000 with a screen height of 800 gives page
				// 2.
				page = y / _screenSize.y;

				// Runs before refreshContents so scroll-linked views are already at their new
				// positions when the deferred visibility checks measure them.
				moveVerticalAnimations();
				refreshContents(true);
			}
		}
	}

	protected void didPressLinkButton(int article, int page, boolean animated) {
		if (this.linkAppListener != null) {
			this.linkAppListener.didPressLinkButton(article, page, animated);
		}
	}

	protected void cleanPage(int page) {
		if (this.pageAdapterCleanMemoryListener != null) {
			this.pageAdapterCleanMemoryListener.cleanPage(page);
		}
	}



    /**
     * Notifies the touch listener, lets ScrollView scroll, then snaps to a page boundary on
     * release when article paging is on; it always reports the event as consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.touchListener != null) {
            this.touchListener.onTouchEvent(ev);
        }

        super.onTouchEvent(ev);

        if (_isPagingEnabled) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                motionY = getScrollY();
            }

            if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {

                int scrollY = this.getScrollY(); // For ScrollView

                // Page height in screen pixels. For portrait layouts the unused band below the
                // scaled page is taken off, which leaves layout height times scale; for example a
                // 1024 unit layout at scale 1.5 gives 1536.
                float layoutSize = _screenSize.y;
                if(Utilidades.layoutResolutionWidth < Utilidades.layoutResolutionHeight) {
                    float maskSize = _screenSize.y - (Utilidades.layoutResolutionHeight * scale);
                    layoutSize = _screenSize.y - maskSize;
                }

                // Page that contains the current top edge; integer truncation means a release part
                // way down page 2 gives 2.
                int pag = (int) (scrollY / layoutSize);

                // A downward drag of more than a tenth of a page moves to the next page, anything
                // else returns to the start of the page containing scrollY. With a 1000 px page
                // and motionY 0, release at 150 goes to 1000 and release at 80 goes back to 0; an
                // upward drag from 1000 to 850 gives pag 0 and lands on 0.
                if ((scrollY - motionY) > layoutSize * 0.1) {
                    this.setSmoothScrollingEnabled(true);
                    this.smoothScrollTo(0, (int) (layoutSize * pag + layoutSize));
                } else {
                    this.setSmoothScrollingEnabled(true);
                    this.smoothScrollTo(0, (int) (layoutSize * pag));
                }
            }
        }

        return true;
    }

    /**
     * Drops cached bitmaps of visible Image overlays whose top edge, scaled to pixels, lies
     * outside the window starting at yPageFrame and one screen tall, and marks them not visible so
     * refreshContents2 queues them again when they come back into range.
     */
    private void freeImagesMemory(float yPageFrame) {
        for (int j = 0; j < _theArticle.get_overlays().size(); j++) {
            Overlay overlay = _theArticle.get_overlays().get(j);

            if(overlay.get_visible()) {
                float yPageFrameMax = yPageFrame + _screenSize.y;

                float imagePosY = overlay.get_landscapeBounds()[1] * scale;

                if (imagePosY < yPageFrame || imagePosY > yPageFrameMax) {
                    if ((overlay.getClass().getSimpleName()
                            .equals("Image"))) {
                        try {
                            // Article folder: the path up to its last separator, or the whole path
                            // when it has none, so "/mag/art/page" gives "/mag/art"; image, audio,
                            // video and sequence URLs are resolved against it the same way
                            // elsewhere.
                            int o = _theArticle.get_path().lastIndexOf(File.separator);
                            String s;
                            if (o > -1) {
                                s = _theArticle.get_path().substring(0, o);
                            } else {
                                s = _theArticle.get_path();
                            }

                            String theUrl = s + "/" + ((Image) overlay).get_url();

                            // The key must match the tag set in updateSkeleton exactly, since that
                            // tag is what download_Image caches under.
                            sBitmapCache.remove(theUrl);

                            overlay.set_visible(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

	public Article get_theArticle() {
		return _theArticle;
	}

	/**
	 * Also copies the article's paging flag, so this must run before any touch handling and before
	 * updateSkeleton, which reads _theArticle throughout.
	 */
	public void set_theArticle(Article theArticle) {
		this._theArticle = theArticle;
		this._isPagingEnabled = _theArticle.get_pagingEnabled();
	}


	/**
	 * Builds the whole page in four steps: size and scale contentLayout, create one view per
	 * overlay, move child overlays under their parent views, then attach contentLayout and the
	 * miniatures to main and main to this view. Overlays can only refer to views created earlier
	 * in the list, because lookups search contentLayout as it stands at that moment.
	 */
	public void updateSkeleton(final Point screenSize) {
		 main = new AbsoluteLayout(_context);
		 FrameLayout.LayoutParams mainLayout = new FrameLayout.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT,
				 ViewGroup.LayoutParams.MATCH_PARENT);
		 main.setLayoutParams(mainLayout);
		 main.setBackgroundColor(Color.BLACK);

		 // Stored before anything else so later steps can clamp video sizes and compute page
		 // positions.
		 this._screenSize = screenSize;
		 contentLayout = new AbsoluteLayout(_context);
         contentLayout.setClipChildren(false);
		 contentLayout.setPivotY(0);

         // Landscape layouts are fitted to screen height and other layouts to screen width; for
         // example a layout 768 units high on a screen 1536 pixels high gives scale 2.
         if(Utilidades.layoutResolutionWidth > Utilidades.layoutResolutionHeight) {
             scale = screenSize.y / Utilidades.layoutResolutionHeight;
         }else {
             scale = screenSize.x / Utilidades.layoutResolutionWidth;
         }

		contentLayout.setScaleX(scale);
		contentLayout.setScaleY(scale);
		contentLayout.setBackgroundColor(Color.WHITE);

		 // When enlarging, the left padding centres the scaled page and the layout params already
		 // hold scaled sizes. For a page 1024 wide at scale 2 on a screen 2200 wide the padding is
		 // 1100 minus 1024, or 76.
		 if(scale > 1){
			 VerticalScrollView.this.setPadding((int)Math.ceil(_screenSize.x/2 - ((_theArticle.get_size()[0]*scale)/2)), 0, 0, 0);
			 contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams((int)(_theArticle.get_size()[0]*scale), (int)Math.ceil(_theArticle.get_size()[1]*scale), 0, 0));
		 }else{
             // When shrinking, scaling happens around the horizontal screen centre and the top
             // edge, because the pivot Y was set to 0 above.
             contentLayout.setPivotX(screenSize.x / 2f);

			 // The negative bottom padding removes the height the shrunken page no longer fills,
			 // so the scroll range matches what is drawn; a page 3072 high at scale 0.5 gets
			 // -1536.
			 VerticalScrollView.this.setPadding((int)Math.ceil(_screenSize.x/2 - (_theArticle.get_size()[0])/2), 0, 0,
			 -(int)Math.ceil(_theArticle.get_size()[1] - (_theArticle.get_size()[1]*scale)));

			 contentLayout.setLayoutParams(new AbsoluteLayout.LayoutParams((int)Math.ceil(_theArticle.get_size()[0]), (int)Math.ceil(_theArticle.get_size()[1]), 0, 0));
		 }

        contentLayout.setY(0);

        // Each overlay with an id other than -1 gets a view chosen by its class simple name; every
        // such overlay starts marked not visible so refreshContents2 treats its content as not yet
        // loaded.
        for (int i = 0; i < _theArticle.get_overlays().size(); i++) {
            final Overlay overlay = _theArticle.get_overlays().get(i);

            if(overlay != null) {
                if (overlay.get_overlayID() != -1) {

                    overlay.set_visible(false);

                    if ((overlay.getClass().getSimpleName()
                            .equals("Video"))) {

                        // Video sizes are capped at the screen size and otherwise multiplied by
                        // scale, while the position stays in unscaled units because contentLayout
                        // applies the scale to it.
                        int width = (int) (overlay.get_landscapeBounds()[2]);
                        int height = (int) (overlay.get_landscapeBounds()[3]);
                        int x = (int) (overlay.get_landscapeBounds()[0]);
                        int y = (int) (overlay.get_landscapeBounds()[1]);

	                     if (width > _screenSize.x) {
                             width = _screenSize.x;
	                     }else{
                             width *= scale;
	                     }

	                     if (height > _screenSize.y) {
                             height = _screenSize.y;
	                     }else{
                             height *= scale;
	                     }

	                     AbsoluteLayout.LayoutParams videoAbs = new AbsoluteLayout.LayoutParams(
	                             width, height, // scale
	                             x, y);

                        int o = _theArticle.get_path().lastIndexOf(
                                File.separator);
                        String s;
                        if (o > -1) {
                            s = _theArticle.get_path().substring(0, o);
                        } else {
                            s = _theArticle.get_path();
                        }

                        // The decoded path is kept as the video view's tag; refreshContents2 reads
                        // it back with setVideoPath when the video first comes into view.
                        String theUrl = s + "/" + ((Video) overlay).get_videoURL();
                        String theUrlDecoded = URLDecoder.decode(theUrl);
                        Boolean fullScreen = ((Video) overlay).get_startFull();
                        videoFullOno.put(overlay.get_overlayID(), fullScreen);

                        FrameLayout frame = new FrameLayout(_context);
                        // The wrapping frame gets the overlay id plus 555555, which playVideo and
                        // playVideoLoop look for among contentLayout's direct children to raise
                        // and show it.
                        frame.setId(overlay.get_overlayID() + 555555);
                        frame.setLayoutParams(videoAbs);
                        frame.setBackgroundColor(Color.TRANSPARENT);
                        frame.setForegroundGravity(Gravity.FILL);

                        VideoView mVideo = new VideoView(_context);
                        mVideo.setId(overlay.get_overlayID());
                        mVideo.setTag(theUrlDecoded);

                        // With a top-left pivot, the shrink below keeps the frame's top-left
                        // corner at its layout position; otherwise it shrinks around its centre.
                        if(scale > 1) {
                            frame.setPivotX(0);
                            frame.setPivotY(0);
                        }

                        // The 1/scale factor cancels contentLayout's scale, so the frame, already
                        // sized in screen pixels, appears at that size: at scale 2 a width of 400
                        // becomes 800 here and stays 800 on screen.
                        frame.setScaleX(1 / scale);
                        frame.setScaleY(1 / scale);

                        mVideo.setBackgroundColor(Color.TRANSPARENT);

                        frame.addView(mVideo);
                        videosCache.put(overlay.get_overlayID(), mVideo);
                        contentLayout.addView(frame);

                    } else if ((overlay.getClass().getSimpleName()
                            .equals("Audio"))) {
                        // Every audio overlay gets a player even without autoplay; the session id
                        // is set to the overlay id, and the PlayAudio button later matches that id
                        // against overlay ids to find the file.
                        MediaPlayer audio = new MediaPlayer();
                        audio.setAudioSessionId(overlay.get_overlayID());
                        audioCache.put(overlay.get_overlayID(), audio);

                        // Autoplay prepares synchronously and starts immediately; a failing source
                        // is printed and the unprepared player stays in the cache.
                        if(((Audio)overlay).get_shouldAutoplay()) {
                            int o = _theArticle.get_path().lastIndexOf(File.separator);
                            String s;
                            if (o > -1) {
                                s = _theArticle.get_path().substring(0, o);
                            } else {
                                s = _theArticle.get_path();
                            }

                            String theUrl = s + "/" + ((Audio) overlay).get_audioURL();

                            try {
                                audio.setLooping(((Audio) overlay).get_playInLoop());
                                audio.setDataSource(theUrl);
                                audio.prepare();
                                audio.start();
                            } catch (IllegalStateException e1) {
                                e1.printStackTrace();
                            } catch (IOException e1) {
                                e1.printStackTrace();
                            }
                        }
                    } else if (overlay.getClass().getSimpleName().equals("Image")) {

                        // Image views use unscaled bounds; their bitmaps arrive later from
                        // DownloadImagesTask, which decodes the file named by the tag set below.
                        AbsoluteLayout.LayoutParams imageAbs = new AbsoluteLayout.LayoutParams(
                                (int) (overlay.get_landscapeBounds()[2]),
                                (int) (overlay.get_landscapeBounds()[3]),
                                (int) (overlay.get_landscapeBounds()[0]),
                                (int) (overlay.get_landscapeBounds()[1]));

                        int o = _theArticle.get_path().lastIndexOf(File.separator);
                        String s;
                        if (o > -1) {
                            s = _theArticle.get_path().substring(0, o);
                        } else {
                            s = _theArticle.get_path();
                        }

                        String theUrl = s + "/" + ((Image) overlay).get_url();


                        ImageView image = new ImageView(_context);

                        // The view id is a generated one recorded in viewsIDsSparse, so later
                        // lookups by overlay id must go through findViewByNewId or getNewId.
                        int newID = generateViewId(overlay.get_overlayID());

                        image.setId(newID);
                        image.setTag(theUrl);

                        // A fully transparent image is made invisible with a tiny nonzero alpha;
                        // the hierarchy check in refreshContents2 skips views whose alpha is
                        // exactly 0, so this one still gets its bitmap loaded.
                        if (overlay.get_alpha() == 0) {
                            image.setVisibility(View.INVISIBLE);
                            image.setAlpha((float) (0.000001));
                        }else{
                            image.setAlpha(overlay.get_alpha());
                        }

                        image.setLayoutParams(imageAbs);

                        // A negative overlay id gives view id minus id plus 1000000, so -5 becomes
                        // 1000005; DownloadImagesTask treats ids above 999999 as video posters and
                        // plays video 5 when tapped, and stopVideos restores the poster through
                        // the same arithmetic.
                        if (overlay.get_overlayID() < 0) {
                            image.setId(-overlay.get_overlayID() + 1000000);
                        }

						this.contentLayout.addView(image);


					} else if (overlay.getClass().getSimpleName().equals("Group")) {
                        // A transparent container; the reparenting pass below moves overlays whose
                        // parent id names it inside it.
                        PassthroughView theRectangle = new PassthroughView(getContext());

						AbsoluteLayout.LayoutParams frame = new AbsoluteLayout.LayoutParams(
								(int) (overlay.get_landscapeBounds()[2]),
								(int) (overlay.get_landscapeBounds()[3]),
								(int) (overlay.get_landscapeBounds()[0]),
								(int) (overlay.get_landscapeBounds()[1]));

                        theRectangle.setLayoutParams(frame);
                        theRectangle.setId(overlay.get_overlayID());
                        theRectangle.setBackgroundColor(Color.TRANSPARENT);

						this.contentLayout.addView(theRectangle);

					} else if (overlay.getClass().getSimpleName().equals("InMap")) {

						AbsoluteLayout.LayoutParams mapFrameLayout = new AbsoluteLayout.LayoutParams(
								(int) (overlay.get_landscapeBounds()[2]),
								(int) (overlay.get_landscapeBounds()[3]),
								(int) (overlay.get_landscapeBounds()[0]),
								(int) (overlay.get_landscapeBounds()[1]));

						// An invisible button over the map area that opens MapActivity with the
						// overlay's latitude and longitude in the extras and its four landscape
						// bound values as the intent's source bounds.
						Button mapbutton = new Button(_context);

						mapbutton.setBackgroundColor(Color.TRANSPARENT);
						mapbutton.setLayoutParams(mapFrameLayout);
						mapbutton.setOnClickListener(new Button.OnClickListener() {

							@Override
							public void onClick(View v) {
								// Built at click time from the captured overlay, so the
								// coordinates come from the model as it is when tapped.
								Intent intent = new Intent(_context,
										MapActivity.class);

								Bundle b = new Bundle();
								b.putDouble("latitude",
										((InMap) overlay).get_latitude());
								b.putDouble("longitude",
										((InMap) overlay).get_longitude());
								intent.putExtras(b);

								intent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

								// Pass rect
								intent.setSourceBounds(new Rect(
										(int) overlay.get_landscapeBounds()[0],
										(int) overlay.get_landscapeBounds()[1],
										(int) overlay.get_landscapeBounds()[2],
										(int) overlay.get_landscapeBounds()[3]));

								try {
									_context.startActivity(intent);
								} catch (Exception e) {
									System.out.println(e.getMessage());
									System.out
											.println("ERROR no se ha podido cargar el mapa");
								}
							}
						});

						this.contentLayout.addView(mapbutton);

					} else if (overlay.getClass().getSimpleName().equals("InWeb")) {
                        // The WebView gets the overlay id plus 555444; the reparenting pass finds
                        // it by that id and then moves its parent frame.
                        final WebView myWebView = new WebView(_context);
                        myWebView.setWebViewClient(new MyWebViewClient());
                        myWebView.setId(overlay.get_overlayID() + 555444);

                        AbsoluteLayout.LayoutParams webFrameLayout = new AbsoluteLayout.LayoutParams(
                                (int) (overlay.get_landscapeBounds()[2]),
                                (int) (overlay.get_landscapeBounds()[3]),
                                (int) (overlay.get_landscapeBounds()[0]),
                                (int) (overlay.get_landscapeBounds()[1]));

                        FrameLayout frame = new FrameLayout(_context);
                        frame.setLayoutParams(webFrameLayout);
                        frame.setBackgroundColor(Color.TRANSPARENT);
                        frame.setForegroundGravity(Gravity.FILL);

                        String inputUrl = ((InWeb) overlay).get_url();
						if (inputUrl.contains("http://")) {
							myWebView.loadUrl(inputUrl);
                        } else {
                            inputUrl = (magPath + "/web/") + inputUrl;

                            String baseUrl = "file://" + magPath + "/web/";

                            FileInputStream fis;
                            try {

                                fis = new FileInputStream(inputUrl);

                                Scanner scanner = new Scanner(fis, "UTF-8");
                                // The "\A" delimiter makes Scanner return the whole file as one
                                // token, so the page is read in a single string.
                                String inputStreamString = scanner.useDelimiter("\\A").next();
                                scanner.close();

                                myWebView.loadDataWithBaseURL(baseUrl, inputStreamString, "text/html", "UTF-8", "");
                            } catch (FileNotFoundException e1) {
                                e1.printStackTrace();
                            }
                        }

                        myWebView.setVerticalScrollBarEnabled(true);
                        myWebView.setHorizontalScrollBarEnabled(true);
                        WebSettings settings = myWebView.getSettings();
                        settings.setJavaScriptEnabled(true);
                        settings.setUseWideViewPort(true);
                        settings.setLoadWithOverviewMode(true);

                        // Stops this ScrollView from taking over the gesture so the page inside
                        // can scroll; returning false lets the WebView handle the touch itself.
                        myWebView.setOnTouchListener(new OnTouchListener() {
                            VerticalScrollView view = VerticalScrollView.this;

                            @Override
                            public boolean onTouch(View v, MotionEvent event) {

                                view.
                                        requestDisallowInterceptTouchEvent(true);
                                return false;
                            }
                        });
                        inWebsList.add(myWebView);
                        frame.addView(myWebView);
						this.contentLayout.addView(frame);

					} else if (overlay.getClass().getSimpleName().equals("Sequence")) {
                        // Frame image names are resolved against the article folder before being
                        // handed to the sequence view.
                        List<String> newTargets = new ArrayList<>();

                        for (int j = 0; j < ((Sequence)overlay)._targets.size(); j++) {
                            String target = ((Sequence)overlay)._targets.get(j);

                            int o = _theArticle.get_path().lastIndexOf(File.separator);
                            String s;
                            if (o > -1) {
                                s = _theArticle.get_path().substring(0, o);
                            } else {
                                s = _theArticle.get_path();
                            }

                            String theUrl = s + "/" + target;

                            newTargets.add(theUrl);
                        }

                        DCSequenceView sequenceView = new DCSequenceView(_context,
                                overlay.get_landscapeBounds(),
                                newTargets,
                                ((Sequence)overlay).get_autoPlay(),
                                ((Sequence)overlay).get_loop(),
                                ((Sequence)overlay).get_playReverse(),
                                ((Sequence)overlay).get_swipeToChange(),
                                ((Sequence)overlay).get_tapToPlay(),
                                ((Sequence)overlay).get_time());

                        sequenceView.setId(overlay.get_overlayID());

                        // Hacer el scroll
                        sequenceView.setHorizontalScrollBarEnabled(false);
                        sequenceView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                        contentLayout.addView(sequenceView);
                    } else if (overlay.getClass().getSimpleName().equals("Zoom")) {
                        int o = _theArticle.get_path().lastIndexOf(File.separator);
                        String s;
                        if (o > -1) {
                            s = _theArticle.get_path().substring(0, o);
                        } else {
                            s = _theArticle.get_path();
                        }

                        float[] imageSize = new float[2];
                        imageSize[0] = ((Zoom)overlay).get_origImageSize()[0];
                        imageSize[1] = ((Zoom)overlay).get_origImageSize()[1];
                        // The tiling view receives the overlay bounds, the name "image" plus the
                        // overlay id, the original image size, extension, level count and the
                        // article folder.
                        DCTilingView tilingView = new DCTilingView(_context,
                                overlay.get_landscapeBounds(),
                                "image" + overlay.get_overlayID(),
                                imageSize,
                                ((Zoom)overlay).get_imageExtension(),
                                ((Zoom)overlay).get_levelsOfDetail(), s);

                         tilingView.setId(overlay.get_overlayID());
                         AbsoluteLayout.LayoutParams zoomFrameLayout = new AbsoluteLayout.LayoutParams(
                                 (int) (overlay.get_landscapeBounds()[2]),
                                 (int) (overlay.get_landscapeBounds()[3]),
                                 (int) (overlay.get_landscapeBounds()[0]),
                                 (int) (overlay.get_landscapeBounds()[1]));
                         tilingView.setLayoutParams(zoomFrameLayout);

                        this.contentLayout.addView(tilingView);
                    } else if (overlay.getClass().getSimpleName().equals("Button")) {
                        // A DCButton takes its targets, action and parameter from the model; the
                        // action then decides the initial alpha of the target views, each looked
                        // up by its id and, failing that, by id plus 99999.
                        DCButton button = new DCButton(getContext());

                        AbsoluteLayout.LayoutParams frame = new AbsoluteLayout.LayoutParams(
                                (int) (overlay.get_landscapeBounds()[2]),
                                (int) (overlay.get_landscapeBounds()[3]),
                                (int) (overlay.get_landscapeBounds()[0]),
                                (int) (overlay.get_landscapeBounds()[1]));

                        button.setLayoutParams(frame);
                        button._targets = ((com.calvevio.buttonview.LayoutModels.Button) overlay)._targets;
                        button.set_action(((com.calvevio.buttonview.LayoutModels.Button) overlay).get_action());
                        button.set_parameter(((com.calvevio.buttonview.LayoutModels.Button) overlay).get_parameter());
                        button.setId(overlay.get_overlayID());


                        if (button.get_action() == ButtonAction.ButtonActionRadio) {

                            for (int j = 0; j < button._targets.size(); j++) {
                                int element = Integer.parseInt(button._targets.get(j));
                                View radioView = findViewByNewId(element);

                                if (radioView == null) {
                                    radioView = findViewByNewId(element + 99999);
                                }

                                // For Radio and RadioOn, the first target shows at the button's
                                // parameter as alpha and every other target is hidden with alpha
                                // 0.
                                if (j == 0 && radioView != null) {
                                    float parameter = ((com.calvevio.buttonview.LayoutModels.Button) overlay).get_parameter();

                                    radioView.setAlpha(parameter);
                                } else if (radioView != null) {
                                    radioView.setAlpha(0);
                                }
                            }
                        } else if (button.get_action() == ButtonAction.ButtonActionRadioOn) {
                            for (int j = 0; j < button._targets.size(); j++) {
                                int element = Integer.parseInt(button._targets.get(j));
                                View radioView = findViewByNewId(element);

                                if (radioView == null) {
                                    radioView = findViewByNewId(element + 99999);
                                }

                                if (j == 0 && radioView != null) {
                                    float parameter = ((com.calvevio.buttonview.LayoutModels.Button) overlay).get_parameter();

                                    radioView.setAlpha(parameter);
                                } else if (radioView != null) {
                                    radioView.setAlpha(0);
                                }
                            }
                        } else if (button.get_action() == ButtonAction.ButtonActionRadioOff) {

                            // RadioOff uses only its first target to decide; with a parameter of 0
                            // the button and the views under its own id and id plus 99999 are
                            // hidden and disabled, and the missing-view errors from those lookups
                            // are ignored.
                            int element = Integer.parseInt(button._targets.get(0));

                            View radioView = findViewByNewId(element);

                            if (radioView == null) {
                                radioView = findViewByNewId(element + 99999);
                            }

                            if (radioView != null && ((com.calvevio.buttonview.LayoutModels.Button) overlay).get_parameter() == 0) {
                                button.setVisibility(View.GONE);

                                button.setEnabled(false);

                                try {
                                    View alphaView = findViewByNewId(button.getId() + 99999);
                                    alphaView.setAlpha(0);
                                } catch (Exception e) {}

                                try {
                                    View alphaView = findViewByNewId(button.getId());
                                    alphaView.setAlpha(0);
                                } catch (Exception e) {}
                            }

                            // Recorded whatever its parameter, so the Radio handlers in
                            // buttonPressed can later show or hide this button alongside its
                            // targets.
                            buttonActionRadioOffArray.add(button.getId());

                        } else if (button.get_action() == ButtonAction.ButtonActionFlip) {

                            // Flip hides its second target so only the front face shows; the first
                            // target keeps its own alpha.
                            int element = Integer.parseInt(button._targets.get(1));
                            View backView = findViewByNewId(element);

                            if (backView == null) {
                                backView = findViewByNewId(element + 99999);
                            }

                            if (backView != null) {
                                backView.setAlpha(0);
                            }
                        } else if (button.get_action() == ButtonAction.ButtonActionToggle) {
                            // Toggle sets every target to the button's parameter as alpha; targets
                            // that cannot be found throw inside the try and are skipped.
                            for (int j = 0; j < button._targets.size(); j++) {
                                int element = Integer.parseInt(button._targets.get(j));

                                try {
                                    View backView = findViewByNewId(element);

                                    if (backView == null) {
                                        backView = findViewByNewId(element + 99999);
                                    }

                                    backView.setAlpha((((com.calvevio.buttonview.LayoutModels.Button) overlay).get_parameter()));
                                } catch (Exception e) {}
                            }
                        }

                        // Only enabled buttons get a click handler here; a RadioOff button
                        // disabled above receives one later when a Radio button shows it.
                        if (button.isEnabled()) {
                            enableButton(button);
                        }

                        button.setBackgroundColor(Color.TRANSPARENT);

                        this.contentLayout.addView(button);

                        // For PlayVideo, the view found under this overlay's id is raised first
                        // and the button second, so the button ends up topmost in contentLayout's
                        // drawing order and keeps receiving taps.
                        if (button.get_action() == ButtonAction.ButtonActionPlayVideo) {
                            View viewButton = findViewByNewId(overlay.get_overlayID());

                            if (viewButton == null) {
                                viewButton = findViewByNewId(overlay.get_overlayID() + 99999);
                            }

                            this.contentLayout.bringChildToFront(viewButton);

                            this.contentLayout.bringChildToFront(button);
                        }
                    } else if (overlay.getClass().getSimpleName().equals("Slideshow")) {

                        // The slideshow container gets the overlay id plus 500000; the reparenting
                        // pass and moveVerticalAnimations reach it through that id or through
                        // slideShowLayoutList.
                        final AbsoluteLayout mainAbsolutLayout = new AbsoluteLayout(_context);
                        mainAbsolutLayout.setId(overlay.get_overlayID() + 500000);

                        slideShowList.add((Slideshow) overlay);
                        slideShowLayoutList.add(mainAbsolutLayout);

                        AbsoluteLayout subAbsolutLayout = new AbsoluteLayout(_context);

                        boolean _isHorizontal = ((Slideshow) overlay).get_isHorizontal();
                        int bounds0 = (int) (overlay.get_landscapeBounds()[0]);
                        int bounds1 = (int) (overlay.get_landscapeBounds()[1]);
                        int bounds2 = (int) (overlay.get_landscapeBounds()[2]);
                        int bounds3 = (int) (overlay.get_landscapeBounds()[3]);

                        //Solo se crea el scroll si el slide está dentro de los límites de la revista
                        if (bounds0 + bounds2 >= 0 && bounds1 + bounds3 >= 0 && bounds0 < _theArticle.get_size()[0] && bounds1 < _theArticle.get_size()[1]) {

                            // Horizontal slideshows get a HorizontalScrollView, vertical ones a
                            // ScrollView; in both cases subAbsolutLayout is the scrolled content
                            // that receives the slide views further down.
                            if(_isHorizontal){
                                HorizontalScrollView horizontalScrollView = new HorizontalScrollView(_context);

                                // The scroller id is derived from the horizontal position, x plus
                                // 1111, not from the overlay id.
                                horizontalScrollView.setId(bounds0 + 1111);

                                //Hacer un scroll horizontal
                                horizontalScrollView.setHorizontalScrollBarEnabled(false);
                                horizontalScrollView.setOverScrollMode(View.OVER_SCROLL_NEVER);

                                mainAbsolutLayout.addView(horizontalScrollView);

                                AbsoluteLayout.LayoutParams layoutSlide = new AbsoluteLayout.LayoutParams(
                                        (int) (overlay.get_landscapeBounds()[2]), (int)(overlay.get_landscapeBounds()[3]), bounds0, bounds1);

                                horizontalScrollView.setLayoutParams(layoutSlide);
                                subAbsolutLayout.setLayoutParams(layoutSlide);

                                // Añadir el absolutLayout que tiene la imagen
                                horizontalScrollView.addView(subAbsolutLayout);

                                horizontalScrollView.setFillViewport(true);
                                horizontalScrollView.setSmoothScrollingEnabled(true);
                                // Paging flag and page width are copied into finals because the
                                // touch listener below uses them after this loop has moved on.
                                final Boolean pagineo = ((Slideshow) overlay).get_pagingEnabled();
                                final int widthScroll = (int) (overlay.get_landscapeBounds()[2]);

                                horizontalScrollView.setOnTouchListener(new OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        // Every touch is forwarded to the listener set through
                                        // setTouchListener before the slideshow handles it.
                                        touchListener.onTouchEvent(event);

                                        // getScrollY here is the outer page's offset, so a tap on
                                        // a slideshow also resets the baseline for page snapping.
                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            motionY = getScrollY();
                                        }

                                        // With paging on, release snaps to a slide using the last
                                        // recorded offset for direction. With 500 px slides,
                                        // moving forward from 500 to 620 exceeds 100 and goes to
                                        // 1000; moving back from 1000 to 880 is not under 100, so
                                        // it settles on 500.
                                        if (pagineo && event.getAction() == MotionEvent.ACTION_UP) {
                                            int scrollX = horizontalScrollView.getScrollX();

                                            int page = scrollX / widthScroll;

                                            if ((slideShowX - scrollX) > 0) {
                                                if (scrollX < widthScroll * 0.2) {
                                                    horizontalScrollView.smoothScrollTo((widthScroll * page + widthScroll), 0);
                                                } else {
                                                    horizontalScrollView.smoothScrollTo(widthScroll * page, 0);
                                                }
                                            } else {
                                                if (scrollX > widthScroll * 0.2) {
                                                    horizontalScrollView.smoothScrollTo((widthScroll * page + widthScroll), 0);
                                                } else {
                                                    horizontalScrollView.smoothScrollTo((widthScroll * page), 0);
                                                }
                                            }

                                            return true;
                                        } else {
                                            // Scroll range of the content, computed now so the
                                            // delayed checks below compare against a fixed value.
                                            int scrollTotalWidth = horizontalScrollView.getChildAt(0).getWidth() - horizontalScrollView.getWidth();

                                            // While the finger is on the slideshow the page itself
                                            // must not scroll, so interception is disallowed until
                                            // an edge check releases it.
                                            v.getParent().requestDisallowInterceptTouchEvent(true);
                                            final View view = v;

                                            // Infinite slideshows wrap 100 ms later: sitting at 0
                                            // with no movement since the last event jumps to the
                                            // end, and sitting at the end jumps back to 0.
                                            if ((((Slideshow) overlay).get_isInfinite() != null && ((Slideshow) overlay).get_isInfinite())) {
                                                Runnable mRunnable = new Runnable() {
                                                    public void run() {
                                                        if (horizontalScrollView.getScrollX() == slideShowX && slideShowX == 0) {
                                                            horizontalScrollView.smoothScrollTo(scrollTotalWidth, 0);
                                                        } else if (horizontalScrollView.getScrollX() == scrollTotalWidth && slideShowX == scrollTotalWidth) {
                                                            horizontalScrollView.smoothScrollTo(0, 0);
                                                        }
                                                    }
                                                };
                                                mHandler.postDelayed(mRunnable, 100);

                                            } else {
                                                // Finite slideshows give the gesture back to the
                                                // page when the offset has not changed since the
                                                // last event, which happens when the user keeps
                                                // dragging against an edge.
                                                Runnable mRunnable = new Runnable() {
                                                    public void run() {
                                                        if (horizontalScrollView.getScrollX() == slideShowX) {
                                                            view.getParent().requestDisallowInterceptTouchEvent(false);
                                                        } else if (horizontalScrollView.getScrollX() == scrollTotalWidth && slideShowX == scrollTotalWidth) {
                                                            view.getParent().requestDisallowInterceptTouchEvent(false);
                                                        }
                                                    }
                                                };
                                                mHandler.postDelayed(mRunnable, 100);
                                            }

                                            // Recorded after the checks are posted, so those
                                            // runnables compare the live offset with the value
                                            // from this event.
                                            slideShowX = horizontalScrollView.getScrollX();

                                            // Slides entering view need their bitmaps; false skips
                                            // initial animations and the nudge scroll.
                                            refreshContents(false);
                                        }

                                        return false;
                                    }
                                });
                            }else{

                                final Boolean pagineo = ((Slideshow) overlay).get_pagingEnabled();

                                // Hacer un scroll
                                ScrollView scroll = new ScrollView(_context);

                                // The vertical scroller id is derived from the vertical position,
                                // y plus 2222.
                                scroll.setId(bounds1 + 2222);

                                scroll.setHorizontalScrollBarEnabled(false);
                                scroll.setVerticalScrollBarEnabled(false);
                                scroll.setOverScrollMode(View.OVER_SCROLL_NEVER);

                                mainAbsolutLayout.addView(scroll);

                                AbsoluteLayout.LayoutParams layoutSlide = new AbsoluteLayout.LayoutParams(
                                        (int) (overlay.get_landscapeBounds()[2]), (int) (overlay.get_landscapeBounds()[3]),
                                        bounds0, bounds1);

                                scroll.setLayoutParams(layoutSlide);

                                // Añadir el absolutLayout que tiene la imagen
                                scroll.addView(subAbsolutLayout);

                                scroll.setFillViewport(true);
                                final int heightScroll = (int) overlay.get_landscapeBounds()[3];

                                scroll.setOnTouchListener(new OnTouchListener() {

                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {

                                        touchListener.onTouchEvent(event);

                                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                            motionY = getScrollY();
                                        }

                                        if (pagineo && event.getAction() == MotionEvent.ACTION_UP) {
                                            int scrollY = scroll.getScrollY();

                                            int page = scrollY / heightScroll;

                                            if ((slideShowY - scrollY) > 0) {
                                                if (scrollY < heightScroll * 0.2) {
                                                    scroll.smoothScrollTo(0, (heightScroll * page + heightScroll));
                                                } else {
                                                    scroll.smoothScrollTo(0, heightScroll * page);
                                                }
                                            } else {
                                                if (scrollY > heightScroll * 0.2) {
                                                    scroll.smoothScrollTo(0, (heightScroll * page + heightScroll));
                                                } else {
                                                    scroll.smoothScrollTo(0, heightScroll * page);
                                                }
                                            }

                                            return true;
                                        } else {
                                            // Tracks whether a vertical slideshow is being
                                            // dragged; only these two actions change it.
                                            if(event.getAction() == MotionEvent.ACTION_DOWN){
                                                scrolling = true;
                                            }else if(event.getAction() == MotionEvent.ACTION_UP) {
                                                scrolling = false;
                                            }

                                            // Vertical scroll range of the slide column, fixed
                                            // here for the delayed checks.
                                            int scrollTotalHeight = scroll.getChildAt(0).getHeight() - scroll.getHeight();

                                            v.getParent().requestDisallowInterceptTouchEvent(true);
                                            final View view = v;

                                            if ((((Slideshow) overlay).get_isInfinite() != null && ((Slideshow) overlay).get_isInfinite())) {
                                                Runnable mRunnable = new Runnable() {
                                                    public void run() {
                                                        if (scroll.getScrollY() == slideShowY && slideShowY == 0) {
                                                            scroll.smoothScrollTo(0, scrollTotalHeight);
                                                        } else if (slideShowY == scroll.getScrollY() && slideShowY == scrollTotalHeight) {
                                                            scroll.smoothScrollTo(0, 0);
                                                        }
                                                    }
                                                };
                                                mHandler.postDelayed(mRunnable, 100);
                                            } else {
                                                // The finite vertical check runs after 90 ms and
                                                // releases the page when the offset is unchanged and
                                                // sits at 0, at the scroller's height, or at the end
                                                // of the content.
                                                Runnable mRunnable = new Runnable() {
                                                    public void run() {
                                                        if (scroll.getScrollY() == slideShowY && (slideShowY == scroll.getHeight() || slideShowY == 0)) {
                                                            view.getParent().requestDisallowInterceptTouchEvent(false);
                                                        } else if (slideShowY == scroll.getScrollY() && slideShowY == scrollTotalHeight) {
                                                            view.getParent().requestDisallowInterceptTouchEvent(false);
                                                        }
                                                    }
                                                };
                                                mHandler.postDelayed(mRunnable, 90);
                                            }

                                            // Recorded for the next event's direction test and
                                            // edge checks.
                                            slideShowY = scroll.getScrollY();

                                            refreshContents(false);

                                            return false;
                                        }
                                    }
                                });
                            }
                        }


                        float acc = 0;

                        // Each listed asset and its id plus 99999 variant is taken from its
                        // current parent and stacked along the slideshow's axis; with widths 300,
                        // 300 and 400 the views land at x 0, 300 and 600. Assets must already
                        // exist, so they must precede the slideshow in the overlay list.
                        for(int j=0; j<((Slideshow) overlay)._overlayAssets.size(); j++){
                            for (int k = 0; k < 2; k++) {
                                int element = ((Slideshow) overlay)._overlayAssets.get(j);
                                // findViewByNewId also resolves image ids through viewsIDsSparse,
                                // so image assets are found under their generated ids.
                                View aView = findViewByNewId(element + (k == 0 ? 0 : 99999));

                                if (aView != null) {
                                    // Remove from parent
                                    ((ViewGroup) aView.getParent()).removeView(aView);

                                    float originX = 0;
                                    float originY = 0;

                                    if (_isHorizontal) {
                                        originX = acc;
                                        acc += aView.getLayoutParams().width;
                                    } else {
                                        originY = acc;
                                        acc += aView.getLayoutParams().height;
                                    }

                                    AbsoluteLayout.LayoutParams imageAbs = new AbsoluteLayout.LayoutParams(
                                            aView.getLayoutParams().width, aView.getLayoutParams().height, (int)originX, (int)originY);

                                    aView.setLayoutParams(imageAbs);

                                    try {
                                        subAbsolutLayout.addView(aView);
                                    } catch (Exception e) {
                                        System.out.println("ERROR: ADDVIEW SLIDE");
                                    }
                                }
                            }
                        }

                        contentLayout.addView(mainAbsolutLayout);
                    } else if (overlay.getClass().getSimpleName().equals("Animation")) {
                        // Each animation starts off and not yet done, so startInitialAnimations
                        // can start it once the page is shown.
                        Animation theAnimation = (Animation) overlay;

                        ((Animation) overlay).set_isOn(false);
                        ((Animation) overlay).set_alreadyDone(false);

                        theAnimation.set_isOn(false);
                        theAnimation.set_alreadyDone(false);

                        float totalLength = 0;

                        if (((Animation) overlay)._anchors.size() > 0) {
                            // Vertical path animations get their curves only while the weight list
                            // is empty, so the cubic segments are built once per animation model.
                            if (((Animation) overlay).get_type() == Animation.AnimationType.getType(Animation.AnimationType.AnimationVertical) && ((Animation) overlay)._curveLengthWeight.size() == 0) {
                                List<BezierLiveModel> curveBeziers = new ArrayList<BezierLiveModel>();
                                List<float[]> pointsArray = new ArrayList<float[]>();

                                // One cubic segment per consecutive anchor pair, from anchor i
                                // through its right handle and the next anchor's left handle to
                                // anchor i plus 1; three anchors give two segments.
                                for (int i1 = 0; i1 < (((Animation) overlay)._anchors.size() - 1); i1++) {
                                    float[] initPoint = ((Animation) overlay)._anchors.get(i1);
                                    pointsArray.add(initPoint);
                                    float[] currentPointRight = ((Animation) overlay)._rightDirs.get(i1);
                                    float[] nextPointLeft = ((Animation) overlay)._leftDirs.get(i1 + 1);
                                    float[] nextPointAnchor = ((Animation) overlay)._anchors.get(i1 + 1);

                                    pointsArray.add(currentPointRight);
                                    pointsArray.add(nextPointLeft);
                                    pointsArray.add(nextPointAnchor);

                                    BezierLiveModel newBezier = new BezierLiveModel(pointsArray);

                                    curveBeziers.add(newBezier);

                                    ((Animation) overlay)._curveLengthWeight.add(newBezier.get_length());
                                    // Raw segment lengths are collected first; the loop after this
                                    // divides each by the total, so lengths 100 and 300 become
                                    // 0.25 and 0.75.
                                    totalLength += newBezier.get_length();

                                    if(i < ((Animation) overlay)._anchors.size() - 2) {
                                        pointsArray.add(nextPointAnchor);
                                    }

                                    pointsArray = new ArrayList<float[]>();
                                }

                                // Normalización
                                for(int j=0; j<((Animation) overlay)._curveLengthWeight.size(); j++){
                                    float currentLength = ((Animation) overlay)._curveLengthWeight.get(j) / totalLength;
                                    ((Animation) overlay)._curveLengthWeight.set(j, currentLength);
                                }

                                _bezierModels.put(overlay.get_overlayID(), curveBeziers);

                                // Cálculo de la ponderación de cada curva en la animación
                                if(((Animation) overlay).get_mappingType() == Animation.AnimationMappingType.getType(Animation.AnimationMappingType.AnimationMapToLength)){
                                    // Mapping to length sets each weight to its share of the total
                                    // curve length, so scroll maps evenly along the path.
                                    for(int j=0; j<(((Animation) overlay)._anchors.size() - 1); j++){

                                        float currentLength = curveBeziers.get(j).get_length() / totalLength;
                                        ((Animation) overlay)._curveLengthWeight.set(j, currentLength);
                                    }
                                }else{
                                    // Otherwise each segment gets an equal share, 1 over the
                                    // segment count, so with three anchors each of the two
                                    // segments gets 0.5 whatever their lengths.
                                    float total = 0;

                                    for(int j=0; j<(((Animation) overlay)._anchors.size() - 1); j++){

                                        float curveLengthWeight = 1f / (((Animation) overlay)._anchors.size() - 1f);
                                        ((Animation) overlay)._curveLengthWeight.set(j, curveLengthWeight);

                                        total+=curveLengthWeight;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /////////////// REPARENTING/////////////////
        for(int i=0; i<_theArticle.get_overlays().size(); i++){
            // Reparenting pass: every overlay whose parent id names an existing layout is moved
            // under that layout with bounds relative to the parent's origin, and animations that
            // target it are rewritten in the parent's coordinates.
            Overlay overlay = _theArticle.get_overlays().get(i);

            if(overlay != null){
                // Both the view's own id and its id plus 99999 are tried, the same pair the button
                // and animation code accepts as targets.
                for (int k = 0; k < 2; k++) {
                    Boolean isSlide = false;
                    View overlayView = findViewByNewId(getNewId(overlay.get_overlayID()) + (k == 0 ? 0 : 99999));

                    // If no view has the id, the overlay may be an InWeb, whose frame, the parent
                    // of the WebView, is what moves, or a slideshow container; horizontal
                    // slideshow containers are dropped here and stay where they are.
                    if(overlayView == null) {
                        overlayView = findViewByNewId(overlay.get_overlayID() + 555444);

                        if (overlayView == null) {
                            overlayView = findViewByNewId(overlay.get_overlayID() + 500000);
                            if(overlayView != null && !((Slideshow)overlay).get_isHorizontal()){
                                isSlide = true;
                            }else {
                                overlayView = null;
                            }
                        } else {
                            overlayView = (View) overlayView.getParent();
                        }
                    }

                    try {
                        // A parent id that does not name an AbsoluteLayout makes the cast throw,
                        // which the surrounding catch absorbs, leaving the overlay where it is.
                        AbsoluteLayout parentView = (AbsoluteLayout)findViewByNewId(overlay.get_parentID());

                        if(overlayView != null && parentView != null) {
                            // The parent overlay is the one whose mapped view id equals this
                            // overlay's parent id; its landscape bounds give the origin to
                            // subtract.
                            for (int j = 0; j < _theArticle.get_overlays().size(); j++) {
                                Overlay parentOverlay = _theArticle.get_overlays().get(j);

                                //Si el id de algún overlay es igual al parentID de el overlay que estamos
                                //recorriendo, entonces añadimos el overlay que estamos recorriendo al
                                //overlay que es igual al parenID.
                                if (parentOverlay != null && getNewId(parentOverlay.get_overlayID()) == overlay.get_parentID()) {
                                    try {
                                        // This test is true only while the view is still a direct
                                        // child of contentLayout, because contentLayout has no
                                        // parent until main.addView runs after this loop. A view
                                        // already moved under another parent has contentLayout as
                                        // grandparent and goes to the else branch. Attaching
                                        // contentLayout before this loop would send every view to
                                        // the else branch.
                                        if (overlayView.getParent().getParent() == null) {

                                            //Añadir la imagen al parent
                                            //Remove child
                                            contentLayout.removeView(overlayView);

                                            // Position becomes relative to the parent: a child at
                                            // 300,500 inside a parent at 200,400 is placed at
                                            // 100,100 with its size unchanged.
                                            if(isSlide){
                                                overlayView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                                                        (int) (overlay.get_landscapeBounds()[2]),
                                                        (int) (overlay.get_landscapeBounds()[3]),
                                                        (int) (overlay.get_landscapeBounds()[0] - parentOverlay.get_landscapeBounds()[0]),
                                                        (int) (overlay.get_landscapeBounds()[1] - parentOverlay.get_landscapeBounds()[1])));
                                            }else {
                                                overlayView.setLayoutParams(new AbsoluteLayout.LayoutParams(
                                                        (int) (overlay.get_landscapeBounds()[2]),
                                                        (int) (overlay.get_landscapeBounds()[3]),
                                                        (int) (overlay.get_landscapeBounds()[0] - parentOverlay.get_landscapeBounds()[0]),
                                                        (int) (overlay.get_landscapeBounds()[1] - parentOverlay.get_landscapeBounds()[1])));
                                            }

                                            parentView.addView(overlayView);

                                            // A button under a fully transparent parent is
                                            // disabled so it cannot be tapped while hidden;
                                            // refreshContents2 repeats this check later.
                                            if(overlayView.getClass().getSimpleName().equals("DCButton")) {
                                                if (parentView.getAlpha() == 0) {
                                                    overlayView.setEnabled(false);
                                                } else {
                                                    overlayView.setEnabled(true);
                                                }
                                            }

                                            // Every Animation that targets the moved overlay is
                                            // switched to parent-relative values and gets its
                                            // frames and path points recomputed against the
                                            // parent's origin.
                                            for (int ovIndex = 0; ovIndex < _theArticle.get_overlays().size(); ovIndex++) {
                                                Overlay animOverlay = _theArticle.get_overlays().get(ovIndex);

                                                if (animOverlay.getClass().getSimpleName().equals("Animation") && ((Animation) animOverlay)._targets.size() > 0) {
                                                    ((Animation) animOverlay).set_valuesRelativeToParent(true);

                                                    for (int l = 0; l < ((Animation) animOverlay)._targets.size(); l++) {
                                                        int element = ((Animation) animOverlay)._targets.get(l);

                                                        if (overlay.get_overlayID() == element || overlay.get_overlayID() == element + 99999) {
                                                            refreshKeyframeValues(animOverlay, parentOverlay);

                                                            int page;
                                                            // If no page was set, it comes from the middle
                                                            // anchor's y: floor(1700 / 800) gives page 2 on an
                                                            // 800 px screen.
                                                            if (((Animation) animOverlay)._anchors.size() > 0) {
                                                                float[] middlePoint = new float[4];
                                                                int index = (int) Math.floor((((Animation) animOverlay)._anchors.size() / 2f));
                                                                System.arraycopy(((Animation) animOverlay)._anchorsOriginal.get(index), 0, middlePoint, 0, ((Animation) animOverlay)._anchorsOriginal.get(index).length);
                                                                page = (int) Math.floor(middlePoint[1] / _screenSize.y);

                                                                if (((Animation) animOverlay).get_page() == -1) {
                                                                    ((Animation) animOverlay).set_page(page);
                                                                }
                                                            } else if (((Animation) animOverlay)._frames.size() > 0) {
                                                                // Keyframe animations use the middle frame's
                                                                // vertical centre after scaling: with y 700 and
                                                                // height 200 at scale 1 on an 800 px screen,
                                                                // ceil(800 / 800) minus 1 gives page 0.
                                                                float[] middleFrame = new float[4];
                                                                int index = (((Animation) animOverlay)._framesOriginal.size() / 2);
                                                                System.arraycopy(((Animation) animOverlay)._framesOriginal.get(index), 0, middleFrame, 0, ((Animation) animOverlay)._framesOriginal.get(index).length);

                                                                middleFrame[1] *= scale;
                                                                middleFrame[3] *= scale;

                                                                page = (int) Math.ceil((middleFrame[1] + middleFrame[3] * 0.5) / _screenSize.y) - 1;

                                                                if (((Animation) animOverlay).get_page() == -1) {
                                                                    ((Animation) animOverlay).set_page(page);
                                                                }
                                                            }

                                                            int q;
                                                            List<BezierLiveModel> beziersArray = _bezierModels.get(getNewId(animOverlay.get_overlayID()));
                                                            if (beziersArray != null) {
                                                                for (int n = 0; n < beziersArray.size(); n++) {
                                                                    BezierLiveModel bezierCurve = beziersArray.get(n);

                                                                    List<float[]> newPoints = bezierCurve._points;
                                                                    for (q = 0; q < newPoints.size(); q++) {
                                                                        float[] thePoint = newPoints.get(q);

                                                                        newPoints.set(q, thePoint);
                                                                    }

                                                                    BezierLiveModel newBezier = new BezierLiveModel(newPoints);
                                                                }
                                                            }

                                                            // Anchors and both handle lists are always rebuilt
                                                            // from the original copies minus the parent origin,
                                                            // so running this for several targets never
                                                            // subtracts the offset twice.
                                                            for (int n = 0; n < ((Animation) animOverlay)._anchors.size(); n++) {
                                                                float[] anchorValue = ((Animation) animOverlay)._anchorsOriginal.get(n).clone();
                                                                anchorValue[0] -= parentOverlay.get_landscapeBounds()[0];
                                                                anchorValue[1] -= parentOverlay.get_landscapeBounds()[1];

                                                                ((Animation) animOverlay)._anchors.set(n, anchorValue);
                                                            }

                                                            for (int n = 0; n < ((Animation) animOverlay)._leftDirs.size(); n++) {
                                                                float[] anchorValue = ((Animation) animOverlay)._leftDirsOriginal.get(n).clone();
                                                                anchorValue[0] -= parentOverlay.get_landscapeBounds()[0];
                                                                anchorValue[1] -= parentOverlay.get_landscapeBounds()[1];

                                                                ((Animation) animOverlay)._leftDirs.set(n, anchorValue);
                                                            }

                                                            for (int n = 0; n < ((Animation) animOverlay)._rightDirs.size(); n++) {
                                                                float[] anchorValue = ((Animation) animOverlay)._rightDirsOriginal.get(n).clone();
                                                                anchorValue[0] -= parentOverlay.get_landscapeBounds()[0];
                                                                anchorValue[1] -= parentOverlay.get_landscapeBounds()[1];

                                                                ((Animation) animOverlay)._rightDirs.set(n, anchorValue);
                                                            }
                                                        }
                                                    }
                                                }
                                            }

                                            parentView.addView(overlayView);
                                        } else {

                                            // For a view already moved under another parent, only
                                            // a vertical slideshow container still sitting
                                            // directly in contentLayout is moved, with its current
                                            // position shifted by the parent's origin.
                                            AbsoluteLayout vistaScroll = (AbsoluteLayout) findViewById(overlay.get_overlayID() + 500000);

                                            if (vistaScroll.getParent() == contentLayout && !((Slideshow) overlay).get_isHorizontal()) {
                                                //Add child
                                                contentLayout.removeView(vistaScroll);

                                                parentView.addView(vistaScroll);
                                                vistaScroll.setLayoutParams(new AbsoluteLayout.LayoutParams(
                                                        vistaScroll.getLayoutParams().width,
                                                        vistaScroll.getLayoutParams().height,
                                                        (int) (vistaScroll.getX() - parentOverlay.get_landscapeBounds()[0]),
                                                        (int) (vistaScroll.getY() - parentOverlay.get_landscapeBounds()[1])));
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        // contentLayout must join main only after the reparenting pass, since that pass relies on
        // contentLayout having no parent. Miniatures are added to main after it, so they cover the
        // page until removeMiniatureFromVertical hides them.
        main.addView(contentLayout);
        // Miniatures are added after contentLayout so they cover the page until
        // removeMiniatureFromVertical makes them transparent.
        setMiniatureToVertical();
        addView(main);
    }

    /**
     * Every click of an enabled button goes to buttonPressed with that button.
     */
    private void enableButton(final DCButton button ) {
        /* SETEAMOS EL LISTENER A LOS BOTONES */
        button.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View v) {
                buttonPressed(button);
            }
        });
    }



    /**
     * Defers the refresh by 500 ms so scroll and layout settle first; each call posts its own
     * runnable, so quick scrolling queues several refreshes.
     */
    public void refreshContents(boolean isMain){
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshContents2(isMain);
            }
        }, 500);
    }

    /**
     * True is used for refreshes after a page scroll: it starts initial animations, nudges the
     * scroll once and handles videos. False, used from touch handlers and buttons, only loads
     * images, refreshes button states and resets finished animations.
     */
    public void refreshContents2(boolean isMain) {
        if(isMain){
            // The one-pixel nudge and return below fire onScrollChanged, whose
            // moveVerticalAnimations places scroll-linked views for the initial position.
            startInitialAnimations();

            //Ajuste de la posición de las animaciones.
            if(!_animationScrolled){
                _animationScrolled = true;
                // On an article's last page the nudge down is blocked, so it goes back to where
                // it started rather than 1 px up.
                final int startY = getScrollY();
                smoothScrollTo(0, getScrollY() + 1);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollTo(0, startY);
                    }
                }, 100);
            }
        }

        // Finished keyframe animations are put back at their starting frames before visibility is
        // reassessed.
        resetAnimations();

        if(_theArticle != null) {
            // Fallback that hides the miniatures 8 s after the refresh even if image loading never
            // reports completion; each call schedules another.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeMiniatureFromVertical();
                }
            }, 8000);

            // Each overlay is handled inside its own try, so a missing or mismatched view for one
            // overlay only skips that overlay.
            final int size = _theArticle.get_overlays().size();
            for (int i = 0; i < size; i++) {
                final Overlay overlayTMP = _theArticle.get_overlays().get(i);
                int scrollY = getScrollY();

                String overlayClass = overlayTMP.getClass().getSimpleName();
                try {
                    if (overlayTMP != null) {
                        int i1 = index * _screenSize.x;
                        int i2 = (index * _screenSize.x)
                                + _screenSize.x;

                        if (overlayTMP.getClass().getSimpleName()
                                .equals("Image")) {

                            // Images already marked visible are skipped; an image is marked
                            // visible once DownloadImagesTask delivers a bitmap for it.
                            if (!overlayTMP.get_visible()) {
                                ImageView image = null;
                                float posY = 0, posX = 0;

                                // The view is found with the same id rule updateSkeleton used:
                                // negative ids map to minus id plus 1000000, others through
                                // findViewByNewId.
                                if (overlayTMP.get_overlayID() < 0) {
                                    image = (ImageView) findViewByNewId(-overlayTMP.get_overlayID() + 1000000);
                                } else if (overlayClass.equals("Image")) {
                                    image = (ImageView) findViewByNewId(overlayTMP.get_overlayID());
                                }

                                boolean horScroll = false;

                                // -1 means no vertical ScrollView lies between the image and this
                                // view, i.e. it is not inside a vertical slideshow.
                                int imageScrollY = getScrollYOfImage(image);
                                View aParent = (View) image.getParent();
                                float parentY = aParent.getY();
                                parentY = (int) parentY;
                                if(parentY < 0){
                                    parentY = 0;
                                }

                                // Inside a vertical slideshow, the position is the parent's y less
                                // that slideshow's scroll offset plus the slideshow's own y times
                                // scale.
                                if(imageScrollY != -1){
                                    posY = parentY - imageScrollY;
                                    posY += getScrollViewY(image) * scale;
                                } else {
                                    // A nearly transparent image uses its layout bounds times
                                    // scale instead of the view position, which an animation may
                                    // have moved.
                                    if(image.getAlpha() <= 0.1f){
                                        posY = overlayTMP.get_landscapeBounds()[1] * scale;
                                    }else {
                                        posY = image.getY();
                                    }
                                }

                                // Inside a horizontal slideshow the x position subtracts that
                                // slideshow's scroll offset.
                                int imageScrollX = getScrollXOfImage(image);
                                if(imageScrollX != -1){
                                    posX = image.getX() - imageScrollX;

                                    // Images in a horizontal slideshow narrower than 1000 units
                                    // load regardless of where they sit.
                                    if(image.getLayoutParams().width < 1000){
                                       horScroll = true;
                                    }
                                }else{
                                    if(image.getAlpha() <= 0.1f){
                                        posX = overlayTMP.get_landscapeBounds()[0] * scale;
                                    }else {
                                        posX = image.getX();
                                    }
                                }

                                    int right = (int) (posX + overlayTMP.get_landscapeBounds()[2] * scale);
                                    int bottom = (int) (posY + overlayTMP.get_landscapeBounds()[3] * scale);

                                    Rect theFrame = new Rect((int) posX, (int) posY, right, bottom);
                                    // The test window starts at the current offset and spans two
                                    // screens, so images on the next page are queued early: with
                                    // an 800 px screen at offset 1600 it covers 1600 to 3200.
                                    Rect pageFrame = new Rect(0, scrollY, _screenSize.x, _screenSize.y * 2 + scrollY);
                                    Rect zeroFrame = new Rect(0, 0, 0, 0);

                                    Rect newFrame = new Rect((int) image.getX() + theFrame.left, (int) image.getY() + theFrame.top, (int) (image.getX() + theFrame.left + image.getWidth()), (int) (image.getY() + theFrame.top + image.getHeight()));

                                    // Either the computed frame or the view's own frame, offset by
                                    // the computed one, may meet the window; horizontal slideshow
                                    // images skip the test.
                                    if (horScroll || pageFrame.intersect(theFrame) || pageFrame.intersect(newFrame)) {
                                        View parentImage = image;
                                        Overlay parentOver = overlayTMP;
                                        Boolean alphaOnHierarchy = false;
                                        // Walks from the image up through parent overlays by
                                        // parent id; an alpha of exactly 0 anywhere on the chain
                                        // means the image is hidden, so its load is skipped. The
                                        // walk ends when no overlay matches the current parent id.
                                        while (parentImage != null) {
                                            if (parentImage.getAlpha() == 0 && !parentOver.getClass().getSimpleName().equals("GROUP")) {
                                                alphaOnHierarchy = true;
                                                break;
                                            }
                                            else {
                                                for (int m = 0; m < size; m++) {
                                                    parentImage = null;

                                                    if (_theArticle.get_overlays().get(m).get_overlayID() == parentOver.get_parentID()) {
                                                        parentOver = _theArticle.get_overlays().get(m);

                                                        try {
                                                            parentImage = findViewByNewId(parentOver.get_overlayID());
                                                            break;
                                                        } catch (Exception e) {
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }

                                        // Images whose tag contains "NaN" are never loaded.
                                        if (alphaOnHierarchy == false && image.getTag().toString().indexOf("NaN") == -1) {

                                            // Each load runs on pool and reports back through
                                            // onPostExecute on the UI thread.
                                            downloadImage = new DownloadImagesTask();
                                            downloadImage.executeOnExecutor(pool, image);

                                            // Touching an image records the outer scroll offset as
                                            // the paging baseline; returning false leaves the
                                            // touch to other handlers.
                                            image.setOnTouchListener(new OnTouchListener() {
                                                @Override
                                                public boolean onTouch(View v, MotionEvent event) {
                                                    motionY = getScrollY();
                                                    return false;
                                                }
                                            });
                                        }
                                    }
                            }
                        } else if (overlayTMP.getClass().getSimpleName().equals("Video") && isMain) {
                            float[] landscapeBounds = overlayTMP.get_landscapeBounds();

                            int x = (int) landscapeBounds[0];
                            int y = (int) (landscapeBounds[1] * scale);
                            int width = (int) landscapeBounds[2];
                            int height = (int) ((int) landscapeBounds[3] + ((int) landscapeBounds[1] * scale));
                            Rect overlayLandscapeBounds = new Rect(x, y, width, height);
                            Rect pageFrame = new Rect(0, scrollY, _screenSize.x, _screenSize.y
                                    + scrollY);

                            // Videos are only handled on main refreshes, when the rectangle built
                            // from their bounds meets the screen-sized rectangle at the current
                            // offset.
                            if (Rect.intersects(pageFrame, overlayLandscapeBounds)) {
                                // Setup runs once per video until stopVideos clears the visible
                                // flag again.
                                if (!overlayTMP.get_visible()) {

                                    VideoView mVideo = videosCache.get(overlayTMP.get_overlayID());
                                    String path = mVideo.getTag().toString();

                                    mVideo.setVideoPath(path);

                                    // The content description carries the controller setting:
                                    // "YES" when the skin config is YES or ON, which playVideo and
                                    // playVideoLoop check before attaching a MediaController.
                                    mVideo.setContentDescription("NO");

                                    if(((Video)overlayTMP).get_skinConfig().equals("YES") ||
                                            ((Video)overlayTMP).get_skinConfig().equals("ON")){
                                        mVideo.setContentDescription("YES");
                                    }

                                    // Autoplay only starts a video that is not already playing,
                                    // looping or single-shot according to the model.
                                    if(((Video)overlayTMP).get_shouldAutoplay()) {
                                        if (!mVideo.isPlaying()) {
                                                if (((Video) overlayTMP).get_playInLoop()) {
                                                    playVideoLoop(overlayTMP.get_overlayID());
                                                } else {
                                                    playVideo(overlayTMP.get_overlayID());
                                                }

                                                overlayTMP.set_visible(true);
                                        }
                                    }

                                    overlayTMP.set_visible(true);
                                }
                            } else if (videosCache.get(overlayTMP.get_overlayID()).isPlaying()) {
                                // A playing video that leaves the screen is stopped, and stopVideos
                                // pauses every other video too.
                                overlayTMP.set_visible(false);

                                videosCache.get(overlayTMP.get_overlayID()).stopPlayback();
                                stopVideos();
                            }
                        } else if (overlayTMP.getClass().getSimpleName().equals("Button")) {
                            // Buttons follow their parent's alpha: enabled when the parent shows,
                            // disabled when it is fully transparent.
                            DCButton button = (DCButton) findViewByNewId(overlayTMP.get_overlayID());

                            if (((View) button.getParent()).getAlpha() != 0) {
                                button.setEnabled(true);
                            } else if (((View) button.getParent()).getAlpha() == 0) {
                                button.setEnabled(false);
                            }
                        }
                    }
                } catch (Exception e) {}
            }
        }
    }


    /**
     * Y position of the nearest ancestor whose class is exactly ScrollView, or 0 when the walk
     * reaches this view first; the image must lie inside this view or the walk runs out of
     * parents.
     */
    public int getScrollViewY(ImageView image){
        int scrollY = 0;
        View aParent = (View) image.getParent();

        while(!aParent.getClass().getSimpleName().equals("VerticalScrollView")){
            if(aParent.getClass().getSimpleName().equals("ScrollView")){
                scrollY = (int)aParent.getY();
                break;
            }

            aParent = (View) aParent.getParent();
        }

        return scrollY;

    }

    /**
     * Scroll offset of the nearest ancestor whose class is exactly ScrollView, or -1 when there is
     * none before this view.
     */
    public int getScrollYOfImage(ImageView image) {
        int scrollY = -1;
        View aParent = (View) image.getParent();

        while(!aParent.getClass().getSimpleName().equals("VerticalScrollView")){
            if(aParent.getClass().getSimpleName().equals("ScrollView")){
                scrollY = aParent.getScrollY();
                break;
            }

            aParent = (View) aParent.getParent();
        }

        return scrollY;

    }


      /**
       * Scroll offset of the nearest HorizontalScrollView ancestor, or -1 when there is none
       * before this view; a vertical ScrollView does not match because the class name must be
       * exactly HorizontalScrollView.
       */
      public int getScrollXOfImage(ImageView image){
          int scrollX = -1;
          View aParent = (View) image.getParent();

          while(!aParent.getClass().getSimpleName().equals("VerticalScrollView")){
              if(aParent.getClass().getSimpleName().equals("HorizontalScrollView")){
                  scrollX = aParent.getScrollX();
                  break;
              }

              aParent = (View) aParent.getParent();
          }

          return scrollX;
       }

    private Context _context;
    private AtomicInteger sNextGeneratedId;
    /**
     * Preferences file read in animateWithAnimation for the stored index under magPath.
     */
    public static final String PREFS_NAME = "MyPrefsFile";
    /**
     * Maps an image overlay id to the generated view id given to its ImageView; findViewByNewId,
     * getNewId and generateViewId all go through it.
     */
    public SparseIntArray viewsIDsSparse;
    /**
     * When true, keyframe animation chains stop at the end of their current step instead of moving
     * to the next frame or looping.
     */
    public boolean endAnimations;
    /**
     * View ids of every RadioOff button created in updateSkeleton, scanned by the Radio handlers
     * to show or hide those buttons.
     */
    private List<Integer> buttonActionRadioOffArray;

    /**
     * Tears down per-display state: drops queued image loads, empties the bitmap cache, resets the
     * pending-load counter and stops every video and audio player. The nudge flag is cleared so
     * the next display nudges again.
     */
    public void cleanScrollView() {
        this._animationScrolled = false;
		cancelThreads();

		// Bitmaps are recycled explicitly only below Jelly Bean; on newer versions the cache is
		// just cleared and the views keep drawing the bitmaps they already hold.
		try {
            for (Map.Entry<String, Bitmap> bitMap : sBitmapCache.entrySet()) {
                if (bitMap != null && !bitMap.getValue().isRecycled() && Utilidades.getAPIVersion() < Build.VERSION_CODES.JELLY_BEAN) {
                    bitMap.getValue().recycle();
                }
            }

			sBitmapCache.clear();
		} catch (Exception e) {
			System.out.println("ERROR RECYCLE IMAGE");
		}

		// Pending loads no longer count, so a load that is still running can bring the counter to
		// 0 or below and trigger the end-of-loading callback.
		countQueue = 0;

		// Only below Jelly Bean are overlays marked not visible, which makes refreshContents2 load
		// their images again after the recycle above.
		if(Utilidades.getAPIVersion() < Build.VERSION_CODES.JELLY_BEAN){
			for (Overlay overlay : _theArticle.get_overlays()) {
				overlay.set_visible(false);
			}
		}

		cleanVideos();
		cleanAudios();
	}

    public void cleanVideos() {
		stopVideos();
	}

	 public void cleanAudios() {
		 stopAudios();
	 }

    /**
     * Reloads every WebView created for InWeb overlays.
     */
    public void refreshInWebs(){
        for (WebView aWebView: inWebsList){
            aWebView.reload();
        }
    }

    /**
     * Detaches background drawable callbacks through the whole subtree and empties each ViewGroup
     * after visiting its children, so only the given view itself remains, without children.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
    }

    /**
     * Carries out a button's action on its targets. Link and audio actions read raw target
     * strings; every other action first resolves each target id to one view.
     */
    private void buttonPressed(final DCButton sender){
        sender.setBackgroundColor(Color.TRANSPARENT);
        // The replacement touch listener returns false, so the click that reached this method
        // keeps working on later taps.
        sender.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });

        final List<List<View>> viewsArray = new ArrayList<List<View>>();

        // Each target resolves to the view under its id or, failing that, under id plus 99999;
        // targets with no view are left out, so with targets "4" and "9" and no view for 4, the
        // first group is 9's view.
        if (sender.get_action() != ButtonAction.ButtonActionLinkApp &&
            sender.get_action() != ButtonAction.ButtonActionLinkWeb &&
            sender.get_action() != ButtonAction.ButtonActionLinkPage &&
            sender.get_action() != ButtonAction.ButtonActionPlayAudio &&
            sender.get_action() != ButtonAction.ButtonActionPauseAudio &&
            sender.get_action() != ButtonAction.ButtonActionStopAudio) {

            for (int i = 0; i < sender._targets.size(); i++) {

                List<View> targetsArray = new ArrayList<View>();
                final int element = Integer.parseInt(sender._targets.get(i));

                for (int k = 0; k < 2; k++) {

                    View aView = findViewByNewId(element + (k == 0 ? 0 : 99999));

                    if (aView != null) {
                        targetsArray.add(aView);
                        break;
                    }
                }

                if (targetsArray.size() != 0) {
                    viewsArray.add(targetsArray);
                }
            }
        }

        // Each case reads viewsArray positions, so they refer to resolved targets, not to raw
        // positions in _targets.
        switch (sender.get_action()) {
            case ButtonActionPlayVideo: {
                // The video id is the first target plus 99999, and the button takes that id plus
                // 666; target 12 gives video 100011 and button 100677, the id stopVideos looks for
                // to make the button clickable again.
                int idVideo = (Integer.parseInt(sender._targets.get(0)));
                idVideo = idVideo + 99999;
                sender.setId(idVideo + 666);
                playVideo(idVideo);

                break;
            }

            case ButtonActionPauseVideo:
                System.out.println("ButtonActionPauseVideo");
                break;

            case ButtonActionStopVideo:
                System.out.println("ButtonActionStopVideo");
                break;

            // Toggle acts on the first resolved target: a visible one fades out over a second and
            // is set to alpha 0 at the end, a hidden one fades in.
            case ButtonActionToggle: {
                if (viewsArray.size() > 0) {
                    List<View> targetsArray = viewsArray.get(0);

                    for (final View target: targetsArray) {

                        if (target.getAlpha() != 0) {

                            android.view.animation.Animation out = new AlphaAnimation(1f, 0f);
                            out.setDuration(1000);

                            target.clearAnimation();
                            target.startAnimation(out);

                            out.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(android.view.animation.Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(android.view.animation.Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(android.view.animation.Animation animation) {
                                    target.setAlpha(0);
                                }
                            });

                        } else {

                            // Tiny alpha first, then a synchronous refresh, so the hierarchy check
                            // sees a nonzero alpha and queues the bitmap before the fade-in
                            // starts.
                            target.setAlpha((float) 0.00001);

                            refreshContents2(false);

                            android.view.animation.Animation in = AnimationUtils.loadAnimation(_context,
                                    android.R.anim.fade_in);
                            in.setDuration(1000);

                            target.clearAnimation();
                            target.startAnimation(in);
                            target.setAlpha(1);
                        }
                    }
                }

                break;
            }

            // Flip needs two resolved targets; the first rotates out from 0 to -90 degrees and
            // DisplayNextView handles the rest. The button is raised either way so it stays
            // tappable over the faces.
            case ButtonActionFlip: {
                if (viewsArray.size() > 1) {
                    List<View> targetArray1 = viewsArray.get(0);
                    List<View> targetArray2 = viewsArray.get(1);

                    boolean firstImage = true;

                    image1 = targetArray1.get(0);
                    image2 = targetArray2.get(0);
                    applyRotation(0, -90, 0, 360, firstImage);
                }

                sender.bringToFront();
                break;
            }

            // Radio and RadioOn show the first group, hide radio-off buttons that share any target
            // with the sender, then show the radio-off buttons whose first target equals the
            // sender's, and fade out every other group.
            case ButtonActionRadio:
            case ButtonActionRadioOn: {
                if(viewsArray.size() >= 1) {
                    List<View> methodViewsArray = viewsArray.get(0);

                    for (final View target : methodViewsArray) {

                        // A hidden target gets a tiny alpha and a synchronous refresh so its
                        // bitmap is queued before the fade-in.
                        if (target.getAlpha() == 0) {
                            target.setAlpha((float) 0.00001);

                            refreshContents2(false);

                            AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                            animation.setInterpolator(new AccelerateInterpolator());
                            animation.setStartOffset(0);
                            animation.setDuration(1000);

                            AnimationSet animSet = new AnimationSet(false);
                            animSet.addAnimation(animation);

                            target.clearAnimation();
                            target.setAnimation(animSet);
                            target.setAlpha(1);

                        } else {

                            AlphaAnimation animation = new AlphaAnimation(1f, 0.5f);
                            animation.setInterpolator(new AccelerateInterpolator());
                            animation.setStartOffset(0);
                            animation.setDuration(500);

                            AnimationSet animSet = new AnimationSet(false);
                            animSet.addAnimation(animation);

                            target.clearAnimation();
                            target.setAnimation(animSet);
                            target.setAlpha(0.5f);

                            AlphaAnimation newAnimation = new AlphaAnimation(0.5f, 1f);
                            newAnimation.setInterpolator(new AccelerateInterpolator());
                            newAnimation.setStartOffset(0);
                            newAnimation.setDuration(500);

                            AnimationSet newAnimSet = new AnimationSet(false);
                            newAnimSet.addAnimation(newAnimation);

                            target.clearAnimation();
                            target.setAnimation(newAnimSet);
                            target.setAlpha(1);
                        }
                    }

                    // Hiding comes first; the loop after it then brings back only the radio-off
                    // buttons tied to the sender's first target.
                    hideAllbuttonActionRadioOff(sender);

                    // Radio-off buttons whose first target matches the sender's are made visible
                    // and get a click handler, since updateSkeleton may have left them disabled
                    // without one.
                    for (final Integer integer : buttonActionRadioOffArray) {
                        final int id = integer;
                        DCButton button = (DCButton) findViewByNewId(id);

                        if(TextUtils.equals(sender._targets.get(0), button._targets.get(0))) {
                            View aView = findViewByNewId(id + 99999);

                            if (aView != null) {
                                aView.setAlpha(1);
                                aView.setVisibility(View.VISIBLE);
                            }

                            if (button != null) {
                                button.setAlpha(1);
                                button.setVisibility(View.VISIBLE);

                                enableButton(button);
                            }
                        }
                    }

                    // Groups after the first fade out over a second and end at alpha 0.
                    for(int i=1; i<viewsArray.size(); i++){
                        List<View> methodViewsArray2 = viewsArray.get(i);

                        for (final View viewToHide: methodViewsArray2) {

                            AlphaAnimation oldAnimation = new AlphaAnimation(1f, 0f);
                            oldAnimation.setInterpolator(new DecelerateInterpolator());
                            oldAnimation.setDuration(1000);

                            AnimationSet oldAnimSet = new AnimationSet(false);
                            oldAnimSet.addAnimation(oldAnimation);

                            viewToHide.clearAnimation();
                            viewToHide.setAnimation(oldAnimSet);

                            oldAnimSet.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(android.view.animation.Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(android.view.animation.Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(android.view.animation.Animation animation) {
                                    viewToHide.setAlpha(0);
                                }
                            });
                        }
                    }
                }

                break;
            }

            // RadioOff fades out its first group and hides every radio-off button whose first
            // target matches, including the sender itself.
            case ButtonActionRadioOff: {
                if (viewsArray.size() >= 1) {
                    List<View> methodViewsArray = viewsArray.get(0);

                    for (final View target : methodViewsArray) {

                        android.view.animation.Animation out = new AlphaAnimation(1f, 0f);
                        out.setDuration(1000);

                        target.clearAnimation();
                        target.startAnimation(out);

                        out.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(android.view.animation.Animation animation) {
                            }

                            @Override
                            public void onAnimationRepeat(android.view.animation.Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(android.view.animation.Animation animation) {
                                target.setAlpha(0f);
                            }
                        });
                    }

                    for (final Integer integer : buttonActionRadioOffArray) {
                        final int id = integer;

                        DCButton button = (DCButton) findViewByNewId(id);

                        if(TextUtils.equals(sender._targets.get(0), button._targets.get(0))) {
                            View aView = findViewByNewId(id + 99999);

                            if (aView != null) {
                                aView.setAlpha(0);
                                aView.setVisibility(View.GONE);
                            }

                            if (button != null) {
                                button.setAlpha(0);
                                button.setVisibility(View.GONE);
                            }
                        }
                    }
                }

                break;
            }

            // RadioAllOff fades out every resolved group over a second, leaving each at alpha 0.
            case ButtonActionRadioAllOff: {
                if (viewsArray.size() >= 1) {
                    List<View> methodViewsArray;

                    int viewsArraySize = viewsArray.size();

                    for(int i=0; i<viewsArraySize; i++) {
                        methodViewsArray = viewsArray.get(i);

                        for (final View viewToHide : methodViewsArray) {
                            viewToHide.clearAnimation();

                            AlphaAnimation oldAnimation = new AlphaAnimation(1f, 0f);
                            oldAnimation.setInterpolator(new DecelerateInterpolator());
                            oldAnimation.setDuration(1000);

                            AnimationSet oldAnimSet = new AnimationSet(false);
                            oldAnimSet.addAnimation(oldAnimation);

                            viewToHide.clearAnimation();
                            viewToHide.setAnimation(oldAnimSet);

                            oldAnimSet.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(android.view.animation.Animation animation) {
                                }

                                @Override
                                public void onAnimationRepeat(android.view.animation.Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(android.view.animation.Animation animation) {
                                    viewToHide.setAlpha(0);
                                }
                            });
                        }
                    }
                }

                break;
            }

            // The first target is the article index, passed on plus 1; the second is the page,
            // with "NaN", a missing entry or a non-number giving 0. Targets "3" and "NaN" call
            // didPressLinkButton(4, 0, ...).
            case ButtonActionLinkApp: {
                int article = (Integer.parseInt(sender._targets.get(0)));
                int page = 0;
                try {
                    if (sender._targets.get(1).equals("NaN")) {
                        page = 0;
                    } else {
                        page = (Integer.parseInt(sender._targets.get(1)));
                    }
                } catch (Exception e) {
                }

                boolean animated = false;
                // A parameter of 0 means no animated transition; any other value means animated.
                if (sender.get_parameter() == 0) {
                    animated = false;
                } else {
                    animated = true;
                }

                didPressLinkButton(article + 1, page, animated);

                break;
            }

            // Scrolls to the target page times screen height: target "2" on an 800 px screen goes
            // to 1600.
            case ButtonActionLinkPage: {

                int y = _screenSize.y;

                this.smoothScrollTo(0,
                        Integer.parseInt(sender._targets.get(0)) * y);

                break;
            }

            // Opens a WebViewNavigator over the page in main, sized to the content width and one
            // screen height.
            case ButtonActionLinkWeb: {

                String url = sender._targets.get(0);
                // The font must exist in the app's assets under that path, or createFromAsset
                // throws before the navigator is built.
                Typeface typeFace = Typeface.createFromAsset(_context
                        .getAssets(), "fonts/ReplicaRegular.otf");
                Point theScrollPoint = new Point(contentLayout.getWidth(), _screenSize.y);
                // The current scroll offset is handed to the navigator before setScrollY(0) below
                // resets it, so the order of these two lines matters.
                WebViewNavigator navegador = new WebViewNavigator(_context, theScrollPoint, typeFace, url,scale, this, getScrollY());
                navegador.setLayoutParams(new FrameLayout.LayoutParams(theScrollPoint.x, theScrollPoint.y));
                this.setScrollY(0);
                navegador.bringToFront();

                main.addView(navegador);

                break;
            }

            // Finds the player by the first target id; when it is not playing, the audio overlay
            // whose id equals the player's session id supplies the file and loop flag.
            case ButtonActionPlayAudio: {
                if (sender._targets.size() > 0) {
                    int id = Integer.parseInt(sender._targets.get(0));

                    MediaPlayer audio = audioCache.get(id);

                    boolean loop = false;

                    if (!audio.isPlaying()) {
                        String theUrl = null;

                        for (int i = 0; i < _theArticle.get_overlays().size(); i++) {
                            Overlay overlay = _theArticle.get_overlays().get(i);

                            if (overlay.get_overlayID() == audio.getAudioSessionId()) {
                                int o = _theArticle.get_path().lastIndexOf(File.separator);
                                String s;
                                if (o > -1) {
                                    s = _theArticle.get_path().substring(0, o);
                                } else {
                                    s = _theArticle.get_path();
                                }

                                theUrl = s + "/" + ((Audio) overlay).get_audioURL();
                                loop = ((Audio) overlay).get_playInLoop();
                            }
                        }

                        // A paused player rejects setDataSource with IllegalStateException, which
                        // is caught, and start() below then resumes it; an idle one is set up and
                        // prepared here first.
                        try {
                            audio.setLooping(loop);
                            audio.setDataSource(theUrl);
                            audio.prepare();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        audio.start();
                    }
                }

                break;
            }

            // Pauses the player for the first target, keeping its position for a later PlayAudio.
            case ButtonActionPauseAudio: {
                if (sender._targets.size() > 0) {
                    int id = Integer.parseInt(sender._targets.get(0));

                    MediaPlayer audio = audioCache.get(id);

                    audio.pause();
                }

                break;
            }

            // Stop and release end the player, and a new idle one with the same session id
            // replaces it, so the next PlayAudio sets its source from scratch.
            case ButtonActionStopAudio: {
                if (sender._targets.size() > 0) {
                    int id = Integer.parseInt(sender._targets.get(0));

                    MediaPlayer audio = audioCache.get(id);

                    audio.stop();
                    audio.release();

                    MediaPlayer audio2 = new MediaPlayer();
                    audio2.setAudioSessionId(id);
                    audioCache.put(id, audio2);
                }

                break;
            }
        }
	}

    /**
     * Hides every radio-off button that shares at least one target with the sender, along with the
     * view under that button's id plus 99999.
     */
    private void hideAllbuttonActionRadioOff(DCButton sender) {
        for (final Integer integer : buttonActionRadioOffArray) {
            final int id = integer;

            DCButton buttonOff = (DCButton) findViewByNewId(id);

            for(String idOff : buttonOff._targets){
                for (String idSender : sender._targets) {
                    if(TextUtils.equals(idOff, idSender)) {
                        View aView = findViewByNewId(id + 99999);

                        if (aView != null) {
                            aView.setAlpha(0);
                            aView.setVisibility(View.GONE);
                        }

                        if (buttonOff != null) {
                            buttonOff.setAlpha(0);
                            buttonOff.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

	/**
	 * Rotates image1 when firstImage is true, otherwise image2, around the centre of image1, for
	 * 500 ms; DisplayNextView receives both faces to continue the flip.
	 */
	private void applyRotation(float start, float end,  float rotateStart, float rotateEnd, boolean firstImage) {

		float centerX = (float)image1.getWidth()/2.0f;
		float centerY = (float)image1.getHeight()/2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final FlipAnimation rotation = new FlipAnimation(start, end, centerX, centerY, rotateStart, rotateEnd);
		rotation.setDuration(500);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(firstImage, image1,
				image2));

		// The face that will be revealed gets a tiny alpha and a synchronous refresh if it was
		// fully hidden, so its bitmap is queued before it shows.
		if (firstImage) {
			image1.startAnimation(rotation);
			if(image2.getAlpha() == 0){
                image2.setAlpha((float)0.00001);

                refreshContents2(false);
            }
		} else {
			image2.startAnimation(rotation);
			if(image1.getAlpha() == 0){
                image1.setAlpha((float)0.00001);

                refreshContents2(false);
            }
		}
	}

    /**
     * Returns the cached bitmap for a path or decodes and caches it; runs on pool threads, which
     * is why the cache is a ConcurrentHashMap.
     */
    private Bitmap download_Image(String url) {

        Bitmap bitmap = sBitmapCache.get(url);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        options.inInputShareable = true;

        // Half-size decoding under the warning flag means a 2000 by 1200 file decodes to 1000 by
        // 600.
        if(warning){
            options.inSampleSize = 2;
        }

        if (bitmap == null || bitmap.isRecycled()) {
            try {
                // Files whose extension is exactly "jpg" request the ALPHA_8 config; other
                // extensions, including "JPG", decode with the default.
                if (url.substring(url.lastIndexOf(".") + 1).equals("jpg")) {
                    options.inPreferredConfig = Bitmap.Config.ALPHA_8;
                }

                bitmap = BitmapFactory.decodeFile(url, options);
                if(bitmap != null) {

                    try {

                        int width, height;

                        // Enlarged pages keep the decoded size, since contentLayout scales it up;
                        // shrunken pages store it at screen size, so a 1000 by 600 bitmap at scale
                        // 0.5 becomes 500 by 300.
                        if (scale > 1) {
                            width = bitmap.getWidth();
                            height = bitmap.getHeight();
                        } else {
                            width = (int) (bitmap.getWidth() * scale);
                            height = (int) (bitmap.getHeight() * scale);
                        }

                        // Sizes that round to 0 become 1, since createScaledBitmap rejects zero; a
                        // 1 pixel width at scale 0.4 would otherwise give 0.
                        if(width == 0){
                            width = 1;
                        }

                        if(height == 0){
                            height = 1;
                        }

                        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                    } catch (Exception e) {
                    }
                }
            } catch (OutOfMemoryError e) {

            }

            // A failed decode or an out-of-memory is not cached, so the next call tries again.
            if (bitmap != null) {
                sBitmapCache.put(url, bitmap);
            }
            bitmap = sBitmapCache.get(url);

        }

        return bitmap;

    }

	 /**
	  * Stops and resets each cached player, which leaves it idle so PlayAudio can give it a source
	  * again; a failure on one player is printed and the loop continues with the rest.
	  */
	 @SuppressWarnings("rawtypes")
	public void stopAudios() {
		 Iterator it = audioCache.entrySet().iterator();
		    while (it.hasNext()) {
		        Map.Entry e = (Map.Entry)it.next();
		        try {
					MediaPlayer tmpAudio = (MediaPlayer) e.getValue();
					tmpAudio.stop();
                    tmpAudio.reset();
		        }catch (Exception e1){
					System.out.println("No se ha podido detener el audio con id: " + e.getKey().toString());
				}
		    }
	 }

	/**
	 * Marks every overlay, not just videos, as not visible, so the next refresh reconsiders all
	 * images. Then pauses and hides each cached video, makes its play button clickable again and
	 * brings back its poster image.
	 */
	@SuppressWarnings("rawtypes")
	public void stopVideos() {

		for (int i = 0; i < _theArticle.get_overlays().size(); i++) {
            Overlay overlay = _theArticle.get_overlays().get(i);

			if (overlay != null) {
				overlay.set_visible(false);

				if ((overlay.getClass().getSimpleName().equals("Video"))) {
					overlay.set_visible(false);
				}
			}
		}


		// Keys are video overlay ids; each video is found again in the view tree under that id.
		Iterator it = videosCache.entrySet().iterator();


        while (it.hasNext()) {
            Map.Entry e = (Map.Entry) it.next();
            VideoView tmpVideo = null;

            try {
                tmpVideo = (VideoView) findViewByNewId(Integer.parseInt(e.getKey().toString()));
            }catch (Exception e1){
                System.out.println("No se ha podido detener el video con id: " + e.getKey().toString());
            }

            if (tmpVideo != null) {
                tmpVideo.setAlpha(0);

                tmpVideo.setMediaController(null);
                tmpVideo.pause();

                try {
                    // The play button was given video id plus 666 by buttonPressed; if no such
                    // button exists the cast or call throws and is ignored.
                    DCButton videoButton = (DCButton) findViewByNewId(tmpVideo.getId() + 666);
                    videoButton.setClickable(true);
                } catch (Exception e1) {
                }

                try {
                    // The poster image, if any, carries video id plus 1000000, per the negative-id
                    // rule in updateSkeleton.
                    ImageView tmpImage = (ImageView) findViewByNewId(tmpVideo.getId() + 1000000);
                    tmpImage.setAlpha(1f);
                    tmpImage.setClickable(true);
                    tmpImage.bringToFront();
                } catch (Exception e1) {

                }
            }
        }
	}

    /**
     * Same cleanup as stopVideos for a single video, except that overlayID is used as a position
     * in the overlay list rather than matched against overlay ids.
     */
    public void stopVideo(VideoView video, int overlayID) {
         Overlay overlay = _theArticle.get_overlays().get(overlayID);

        if (overlay != null) {
            overlay.set_visible(false);

            if ((overlay.getClass().getSimpleName().equals("Video"))) {
                overlay.set_visible(false);
            }
        }

        if (video != null) {
            video.setAlpha(0);

            video.setMediaController(null);
            video.pause();

            try {
                DCButton videoButton = (DCButton) findViewByNewId(video.getId() + 666);
                videoButton.setClickable(true);
            } catch (Exception e1) {
            }

            try {
                ImageView tmpImage = (ImageView) findViewByNewId(video.getId() + 1000000);
                tmpImage.setAlpha(1f);
                tmpImage.setClickable(true);
                tmpImage.bringToFront();
            } catch (Exception e1) {

            }
        }
    }

	/**
	 * Plays one video: every other video is stopped first, a controller is added when the content
	 * description allows it, the frame is raised and shown, and the poster is hidden. Completion
	 * stops all videos again.
	 */
	public void playVideo(final int id) {
		final VideoView mVideo = videosCache.get(id);
        Boolean isFullScreen = videoFullOno.get(id);

        if(isFullScreen == null)
        {
            isFullScreen = false;
        }

        stopVideos();

		if (mVideo != null) {

            // A full-screen video switches the controller to full screen 50 ms later, after it has
            // been attached and shown below.
            if (mVideo.getContentDescription() != null && (mVideo.getContentDescription().toString().equals("YES") || mVideo.getContentDescription().toString().equals("ON"))) {

                final MediaController controller = new MediaController(_context);

                if(isFullScreen){
                    mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                controller.onFullScreen();
                            }
                        },
                        50);
                }

                mVideo.setMediaController(controller);
                controller.bringToFront();
                controller.show();
            }

			mVideo.setAlpha(1);
			mVideo.start();

            // The frame was created with id 555555 plus the video id in updateSkeleton; raising it
            // keeps the video above overlapping views.
            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                View view = contentLayout.getChildAt(i);

                if (view.getId() == (555555 + id)) {
                    view.bringToFront();
                    view.setAlpha(1);
                }
            }

			try {
				ImageView image = (ImageView) findViewByNewId(1000000 + id);

                image.setAlpha(0f);
                image.setClickable(false);
			} catch (Exception e) {

			}

			mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
			    public void onCompletion(MediaPlayer mp) {
					stopVideos();
				}
			});
		}
	}

    /**
     * Like playVideo but without stopping other videos first, and completion calls this method
     * again so the video restarts; videosCache must hold the id.
     */
    public void playVideoLoop(final int id) {
        final VideoView mVideo = videosCache.get(id);
        Boolean isFullScreen = videoFullOno.get(id);

        if(isFullScreen == null)
        {
            isFullScreen = false;
        }

        if (mVideo.getContentDescription() != null && (mVideo.getContentDescription().toString().equals("YES") || mVideo.getContentDescription().toString().equals("ON"))) {

            final MediaController controller = new MediaController(_context);

            if(isFullScreen){
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    controller.onFullScreen();
                }
            },
                    50);
             }


            mVideo.setMediaController(controller);
            controller.bringToFront();
            controller.show();
        }

        mVideo.setAlpha(1);
        mVideo.start();

            for (int i = 0; i < contentLayout.getChildCount(); i++) {
                if (contentLayout.getChildAt(i).getId() == (555555 + id)) {
                    contentLayout.getChildAt(i).setAlpha(1);
                }
            }

        try {
            ImageView image = (ImageView) findViewByNewId(1000000 + id);
            image.setAlpha(0f);
            image.setClickable(false);
        } catch (Exception e) {

        }

        mVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playVideoLoop(id);
            }
        });
    }

	/**
	 * Standard two-phase shutdown: stop accepting work, wait up to 60 s, force-cancel and wait
	 * again. It blocks the calling thread, and afterwards pool rejects new image loads.
	 */
	public void cancelTask() {
		pool.shutdown(); // Disable new
							// tasks from being
							// submitted
		try {
			// Wait a while for existing
			// tasks to terminate
			if (!pool.awaitTermination(60,
					TimeUnit.SECONDS)) {
				// Cancel currently
				// executing tasks
				pool.shutdownNow();
				if (!pool.awaitTermination(60, TimeUnit.SECONDS)) {
					System.err
							.println("Pool did not terminate");
				}
			}
		} catch (InterruptedException ie) {
			// (Re-)Cancel if current
			// thread also interrupted
			pool.shutdownNow();
			// Preserve interrupt
			// status
			Thread.currentThread()
					.interrupt();
		}
	}

	/**
	 * With countQueue at 5 and 3 loads still queued, the counter drops to 2, matching the loads
	 * still running.
	 */
	public void cancelThreads() {

		// Only queued loads are removed, and no longer counted. Running ones finish and still
		// deliver their bitmaps.
		BlockingQueue<Runnable> blockingQueue = ((ThreadPoolExecutor) pool).getQueue();
		countQueue -= blockingQueue.drainTo(new ArrayList<Runnable>());
	}

    // METODOS DE ANIMACIONES

    public void startInitialAnimations() {

        // Starts Initial-type animations whose page equals the current page, computed as scroll
        // offset over screen height, for every target and its id plus 99999 variant; isOn and
        // alreadyDone stop a running one from being started twice.
        if(_theArticle != null) {
            for (int ovIndex = 0; ovIndex < _theArticle.get_overlays().size(); ovIndex++) {
                final Overlay overlay = _theArticle.get_overlays().get(ovIndex);

                if (overlay != null && overlay.getClass().getSimpleName().equals("Animation")) {
                    // The type is compared through AnimationType.getType, the same form
                    // moveVerticalAnimations uses for vertical animations.
                    Boolean animationInitial = (((Animation) overlay).get_type() == Animation.AnimationType.getType(Animation.AnimationType.AnimationInitial));

                    if (((Animation) overlay).get_page() == (getScrollY() / _screenSize.y) && animationInitial) {

                        int i, j;

                        for (i = 0; i < ((Animation) overlay)._targets.size(); i++) {
                            for (j = 0; j < 2; j++) {
                                int element = ((Animation) overlay)._targets.get(i);

                                final View aView = findViewByNewId(element + (j == 0 ? 0 : 99999));

                                if (aView != null) {

                                    // Keyframe animations start at frame 0 from the view's current
                                    // position, and a path animation starts with them when the
                                    // model also has anchors.
                                    if (((Animation) overlay)._frames.size() > 0 && animationInitial && !((Animation) overlay).get_isOn() && !((Animation) overlay).get_alreadyDone()) {
                                        ((Animation) overlay).set_isOn(true);
                                        ((Animation) overlay).set_alreadyDone(true);

                                        animateWithAnimation(overlay, 0, aView, true, aView.getY(), aView.getX());

                                        if (((Animation) overlay)._anchors.size() > 0) {
                                            animateThroughPath(overlay, aView, 0);
                                        }
                                    }

                                    // Animations with Anchor points
                                    if (((Animation) overlay)._anchors.size() > 0 && animationInitial && !((Animation) overlay).get_isOn() && !((Animation) overlay).get_alreadyDone()) {
                                        ((Animation) overlay).set_isOn(true);
                                        ((Animation) overlay).set_alreadyDone(true);

                                        // Path-only animations start here, since the flags set
                                        // just above stop the keyframe branch from starting them
                                        // twice.
                                        animateThroughPath(overlay, aView, 0);
                                    }

                                    List<Overlay> overlaysToCheck = new ArrayList<Overlay>();

                                    for (int k = 0; k < _theArticle.get_overlays().size(); k++) {
                                        Overlay tmpOverlay = _theArticle.get_overlays().get(k);

                                        if (tmpOverlay.get_overlayID() == aView.getId()) {
                                            overlaysToCheck.add(tmpOverlay);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Animates the view along one cubic segment, then chains itself to the next segment, and loops
     * to 0 after the last when the model loops. Points are made relative to the view's position
     * because the path animation moves the view from where it stands.
     */
    private void animateThroughPath(final Overlay overlay, final View aView, final int indice) {
        if (_theArticle.get_overlays().contains(overlay)) {
            if (((Animation) overlay)._anchors.size() > 0) {
                // Every segment gets the total time divided by the anchor count: 3 s over 4
                // anchors gives 750 ms each.
                final long duration = (long) ((float) ((Animation) overlay).get_time() / ((Animation) overlay)._anchors.size() * 1000);
                Interpolator interpolator = getInterpolator(((Animation) overlay).get_easing());

                Path path = new Path();
                float[] initPoint = ((Animation) overlay)._anchors.get(indice);
                path.moveTo(initPoint[0]-aView.getX(), initPoint[1]-aView.getY());

                // When indice plus 1 is the last anchor position, the curve ends at anchor 0 using
                // the first left handle instead of the last anchor.
                if (indice + 1 == ((Animation) overlay)._anchors.size() - 1) {
                    float[] currentPointRight = ((Animation) overlay)._rightDirs.get(indice);
                    float[] nextPointLeft = ((Animation) overlay)._leftDirs.get(0);
                    float[] nextPointAnchor = ((Animation) overlay)._anchors.get(0);

                    path.cubicTo(currentPointRight[0]-aView.getX(), currentPointRight[1]-aView.getY(),
                            nextPointLeft[0]-aView.getX(), nextPointLeft[1]-aView.getY(),
                            nextPointAnchor[0]-aView.getX(), nextPointAnchor[1]-aView.getY());
                } else {
                    float[] currentPointRight = ((Animation) overlay)._rightDirs.get(indice);
                    float[] nextPointLeft = ((Animation) overlay)._leftDirs.get(indice + 1);
                    float[] nextPointAnchor = ((Animation) overlay)._anchors.get(indice + 1);

                    path.cubicTo(currentPointRight[0]-aView.getX(), currentPointRight[1]-aView.getY(),
                            nextPointLeft[0]-aView.getX(), nextPointLeft[1]-aView.getY(),
                            nextPointAnchor[0]-aView.getX(), nextPointAnchor[1]-aView.getY());
                }

                // fillAfter is false, so the view snaps back to its layout position when each
                // segment ends before the next one starts.
                PathAnimation pathAnimation = new PathAnimation(path);
                pathAnimation.setFillAfter(false);
                pathAnimation.setDuration(duration);
                pathAnimation.setInterpolator(interpolator);

                pathAnimation.setAnimationListener(new android.view.animation.Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(android.view.animation.Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(android.view.animation.Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(android.view.animation.Animation animation) {
                        // The chain continues while a following segment exists; without looping it
                        // stops after the segment starting at the second-to-last anchor.
                        if (indice + 1 < (((Animation) overlay)._anchors.size() - 1)) {
                            animateThroughPath(overlay, aView, indice + 1);
                        } else if (((Animation) overlay).get_loop()) {
                            animateThroughPath(overlay, aView, 0);
                        }
                    }
                });

                aView.startAnimation(pathAnimation);
            }
        }
    }

    /**
     * Plays one keyframe step, from the previous frame to frameNumber, and schedules the next, but
     * only while the animation's page equals page and index matches the stored preference. viewX
     * and viewY, the view's position at the first step, are the origin for all translations.
     */
    private void animateWithAnimation(final Overlay overlay, final int frameNumber, final View aView, final Boolean init, final float viewY, final float viewX) {
        if (_theArticle.get_overlays().contains(overlay)) {
            // Starting frame as x, y, width and height, pushed for reset when the chain ends and
            // restored directly when the page does not match.
            final float[] initFrame = {aView.getX(), aView.getY(), aView.getWidth(), aView.getHeight()};
            SharedPreferences sharedpreferences = _context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            int realIndex = sharedpreferences.getInt(magPath, 0);

            if (((Animation) overlay)._frames.size() > frameNumber && ((Animation) overlay).get_page() == this.page && this.index == realIndex) {
                float[] viewFrame = ((Animation) overlay)._frames.get(frameNumber);
                float newAlpha = ((Animation) overlay)._alphas.get(frameNumber);

                // A hidden view about to become visible gets a tiny alpha first, so the refresh
                // hierarchy check will load its bitmap.
                if ((aView.getAlpha() == 0 || aView.getAlpha() == (float) 0.000001) && newAlpha != 0) {
                    aView.setAlpha((float) 0.000001);
                }

                // These Rects carry width and height in their right and bottom fields, not edge
                // coordinates; the code below reads them that way.
                Rect aViewRect = new Rect((int) aView.getX(), (int) aView.getY(), aView.getLayoutParams().width, aView.getLayoutParams().height);
                Rect viewFrameRect = new Rect((int) viewFrame[0], (int) viewFrame[1], (int) viewFrame[2], (int) viewFrame[3]);

                float alphaValue = 1f;
                if (aView.getVisibility() == View.INVISIBLE) {
                    alphaValue = (float) 0.000001;
                }

                // A step that would change nothing is skipped: without anchors, when position,
                // size and alpha already match; with anchors, when the size matches. The chain
                // then waits one step's time before the next frame.
                if (((Animation) overlay)._anchors.size() == 0 && aViewRect.equals(viewFrameRect) && alphaValue == newAlpha ||
                        ((Animation) overlay)._anchors.size() > 0 && viewFrame[3] == aView.getLayoutParams().height
                                && viewFrame[2] == aView.getLayoutParams().width) {

                    // One step lasts the total time divided by the frame count: 2 s over 4 frames
                    // gives 500 ms.
                    if (((Animation) overlay)._frames.size() > (frameNumber + 1)) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateWithAnimation(overlay, frameNumber + 1, aView, false, viewY, viewX);
                            }
                        }, (long) ((float) ((Animation) overlay).get_time() / ((Animation) overlay)._frames.size() * 1000f));
                    } else if (((Animation) overlay).get_loop()) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                animateWithAnimation(overlay, 0, aView, false, viewY, viewX);
                            }
                        }, (long) ((float) ((Animation) overlay).get_time() / ((Animation) overlay)._frames.size() * 1000f));
                    }
                }
                else {
                    long duration = (long) ((float) ((Animation) overlay).get_time() / ((Animation) overlay)._frames.size() * 1000f);
                    Interpolator interpolator = getInterpolator(((Animation) overlay).get_easing());

                    float oldScaleXFactor, oldScaleYFactor;
                    float oldAlpha;
                    Rect oldFrame;
                    int overlayFramesSize = ((Animation) overlay)._frames.size();

                    float[] viewOldFrame;

                    // The start state comes from the previous frame; frame 0 of a multi-frame
                    // animation wraps to the last frame, and a single-frame animation starts from
                    // the view's captured state.
                    if (frameNumber == 0) {
                        if (overlayFramesSize == 1) {
                            oldFrame = new Rect((int) initFrame[0], (int) initFrame[1], (int) initFrame[2], (int) initFrame[3]);

                            oldScaleXFactor = 1;
                            oldScaleYFactor = 1;

                            oldAlpha = aView.getAlpha();
                        } else {
                            // Scale factors are frame size over current view size, so a 200 wide
                            // frame on a 100 wide view gives scale 2.
                            viewOldFrame = ((Animation) overlay)._frames.get(overlayFramesSize - 1);
                            oldFrame = new Rect((int) viewOldFrame[0], (int) viewOldFrame[1], (int) viewOldFrame[2], (int) viewOldFrame[3]);

                            oldScaleXFactor = ((float) oldFrame.right / aView.getWidth());
                            oldScaleYFactor = ((float) oldFrame.bottom / aView.getHeight());

                            oldAlpha = ((Animation) overlay)._alphas.get(overlayFramesSize - 1);
                        }
                    } else {
                        viewOldFrame = ((Animation) overlay)._frames.get(frameNumber - 1);
                        oldFrame = new Rect((int) viewOldFrame[0], (int) viewOldFrame[1], (int) viewOldFrame[2], (int) viewOldFrame[3]);

                        oldScaleXFactor = ((float) oldFrame.right / aView.getWidth());
                        oldScaleYFactor = ((float) oldFrame.bottom / aView.getHeight());

                        oldAlpha = ((Animation) overlay)._alphas.get(frameNumber - 1);
                    }

                    float newScaleXFactor = ((float) viewFrameRect.right / aView.getWidth());
                    float newScaleYFactor = ((float) viewFrameRect.bottom / aView.getHeight());

                    Keyframe initFrameX = null, targetFrameX = null;
                    Keyframe initFrameY = null, targetFrameY = null;
                    Keyframe initScaleX = null, targetScaleX = null;
                    Keyframe initScaleY = null, targetScaleY = null;
                    Keyframe initAlpha = null, targetAlpha = null;

                    // Ancho y X
                    // Alto y Y
                    initFrameX = Keyframe.ofFloat(0, (oldFrame.left-viewX));
                    // Translations are relative to the initial view position, so frame x 350 with
                    // viewX 300 moves the view 50 to the right.
                    targetFrameX = Keyframe.ofFloat(1, (viewFrameRect.left-viewX));

                    initFrameY = Keyframe.ofFloat(0, (oldFrame.top-viewY));
                    targetFrameY = Keyframe.ofFloat(1, (viewFrameRect.top-viewY));

                    initScaleX = Keyframe.ofFloat(0, oldScaleXFactor);
                    targetScaleX = Keyframe.ofFloat(1, newScaleXFactor);

                    initScaleY = Keyframe.ofFloat(0, oldScaleYFactor);
                    targetScaleY = Keyframe.ofFloat(1, newScaleYFactor);

                    aView.setVisibility(View.VISIBLE);
                    initAlpha = Keyframe.ofFloat(0, oldAlpha);
                    targetAlpha = Keyframe.ofFloat(1, newAlpha);

                    // A top-left pivot makes scaling grow right and down from the frame's corner,
                    // matching frame coordinates.
                    aView.setPivotX(0);
                    aView.setPivotY(0);

                    PropertyValuesHolder transX = PropertyValuesHolder.ofKeyframe("translationX", initFrameX, targetFrameX);
                    PropertyValuesHolder transY = PropertyValuesHolder.ofKeyframe("translationY", initFrameY, targetFrameY);
                    PropertyValuesHolder scaleX = PropertyValuesHolder.ofKeyframe("scaleX", initScaleX, targetScaleX);
                    PropertyValuesHolder scaleY = PropertyValuesHolder.ofKeyframe("scaleY", initScaleY, targetScaleY);
                    PropertyValuesHolder alpha = PropertyValuesHolder.ofKeyframe("alpha", initAlpha, targetAlpha);

                    // Translation, scale and alpha run as a single animator so all five properties
                    // share one interpolator and duration.
                    final ObjectAnimator keyframeAnimation = ObjectAnimator.ofPropertyValuesHolder(aView, transX, transY, scaleX, scaleY, alpha);
                    keyframeAnimation.setInterpolator(interpolator);
                    keyframeAnimation.setDuration(duration);
                    keyframeAnimation.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // Continues with the next frame, or restarts at 0 for looping
                            // animations, unless endAnimations is set; a finished chain clears its
                            // flags and queues the view for resetAnimations.
                            if (((frameNumber + 1) <= (overlayFramesSize - 1)) && !endAnimations) {
                                animateWithAnimation(overlay, frameNumber + 1, aView, false, viewY, viewX);

                            } else if (((Animation) overlay).get_loop() && !endAnimations) {
                                animateWithAnimation(overlay, 0, aView, false, viewY, viewX);

                            } else {
                                ((Animation) overlay).set_isOn(false);
                                ((Animation) overlay).set_alreadyDone(false);

                                // The view goes on first and the frame second; resetAnimations
                                // pops them in the reverse order.
                                animations2reset.push(aView);
                                animations2reset.push(initFrame);
                            }
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }
                    });

                    keyframeAnimation.start();
                }
            } else {
                // Off the current page, a single-frame animation puts the view back at its
                // starting frame with its overlay's alpha, and a multi-frame one jumps to frame 0
                // with this step's alpha.
                if (((Animation) overlay)._frames.size() == 1) {
                    float originalAlphaView = 1;

                    for (Overlay ov : _theArticle.get_overlays()) {
                        if (ov.get_overlayID() == aView.getId()) {
                            originalAlphaView = ov.get_alpha();
                            break;
                        }
                    }

                    setParams2View(aView, originalAlphaView, initFrame, 1, 1);
                } else {
                    float newAlpha = ((Animation) overlay)._alphas.get(frameNumber);

                    setParams2View(aView, newAlpha, ((Animation) overlay)._frames.get(0), 1, 1);
                }

                ((Animation) overlay).set_isOn(false);
                ((Animation) overlay).set_alreadyDone(false);
            }
        }
    }

    /**
     * Pops each frame and then its view, the reverse of the pushes in animateWithAnimation, and
     * puts the view back at its starting position with scale 1.
     */
    public void resetAnimations(){
        while (!animations2reset.empty()) {
            float[] initFrame = (float[]) animations2reset.pop();
            View aView = (View) animations2reset.pop();

            setParams2View(aView, 1, initFrame, 1, 1);
        }
    }

    /**
     * Drives vertical-type animations directly from the scroll offset: keyframes are interpolated
     * between the two frames around the scroll position, and anchor paths place the view on the
     * matching curve segment.
     */
    private void moveVerticalAnimations() {
        // Skipped when the content is exactly one screen tall, which would divide by zero below.
        if (contentLayout.getLayoutParams().height - _screenSize.y != 0) {
            int actualScrollY = getScrollY();

            for (int ovIndex = 0; ovIndex < _theArticle.get_overlays().size(); ovIndex++) {
                final Overlay overlay = _theArticle.get_overlays().get(ovIndex);

                // Each target and its id plus 99999 variant is processed; a missing view is
                // skipped.
                if (overlay != null && overlay.getClass().getSimpleName().equals("Animation") && ((Animation) overlay).get_type() == Animation.AnimationType.getType(Animation.AnimationType.AnimationVertical)) {
                    int i, j;

                    for (i = 0; i < ((Animation) overlay)._targets.size(); i++) {
                        for (j = 0; j < 2; j++) {
                            int element = ((Animation) overlay)._targets.get(i);
                            View aView = findViewByNewId(element + (j == 0 ? 0 : 99999));
                            if (aView != null) {
                                // Buscar si es un slide y si hay que cambiar el parent
                                Boolean targetIsSlide = false;
                                Slideshow aSlide = null;

                                // When a slideshow's parent id is the target, the slideshow's
                                // container moves instead and original frames are used.
                                for (int k = 0; k < slideShowList.size(); k++) {
                                    aSlide = slideShowList.get(k);

                                    if (aSlide.get_parentID() == aView.getId() || aSlide.get_parentID() == element + (j == 0 ? 0 : 99999)) {
                                        aView = slideShowLayoutList.get(k);
                                        targetIsSlide = true;
                                        break;
                                    }
                                }

                                Overlay targetOverlay = null;

                                // The last overlay in the list with the target id wins; without
                                // one, only slideshow targets are animated.
                                for (int m = 0; m < _theArticle.get_overlays().size(); m++) {
                                    Overlay tmpOverlay = _theArticle.get_overlays().get(m);

                                    if (tmpOverlay != null && tmpOverlay.get_overlayID() == element + (j == 0 ? 0 : 99999)) {
                                        targetOverlay = tmpOverlay;
                                    }
                                }

                                if (targetOverlay != null || targetIsSlide) {
                                    float newPosition = 0;

                                    if (((Animation) overlay)._frames.size() > 1) {
                                        // Position over the whole article: with content 4000 tall,
                                        // a 1000 px screen and offset 1500 it is 0.5.
                                        float currentPosition = getScrollY() / ((float) contentLayout.getLayoutParams().height - _screenSize.y);

                                        newPosition = currentPosition;

                                        // Page-ranged animations measure from the start of the
                                        // previous page over two screens; page 2 on a 1000 px
                                        // screen at offset 2000 gives 0.5, less 0.5 for non-slide
                                        // targets, which is 0.
                                        if (((Animation) overlay).get_autoRangeToPage()) {
                                            float page = ((Animation) overlay).get_page();

                                            float pageStartPos = (page - 1) * _screenSize.y;

                                            newPosition = (getScrollY() - pageStartPos) / (_screenSize.y * 2);

                                            if(!targetIsSlide) {
                                                newPosition -= 0.5f;
                                            }
                                        }

                                        // To clamp values between 0 and 1
                                        if (newPosition < 0) {
                                            newPosition = 0;
                                        } else if (newPosition > 1) {
                                            newPosition = 1;
                                        }

                                        // Frame pair and blend: with 5 frames at position 0.6, 4
                                        // times 0.6 is 2.4, giving frame 2, the next frame 3 and
                                        // weight 0.4; position 1 is clamped to the last pair.
                                        int numFrame = (int) Math.floor((((Animation) overlay)._frames.size() - 1) * newPosition);

                                        if (numFrame < 0) {
                                            numFrame = 0;
                                        } else if (numFrame >= (((Animation) overlay)._frames.size() - 1)) {
                                            numFrame = (((Animation) overlay)._frames.size() - 2);
                                        }

                                        float[] f1, f2;

                                        if(!targetIsSlide){
                                            f1 = ((Animation) overlay)._frames.get(numFrame);
                                        }else {
                                            f1 = ((Animation) overlay)._framesOriginal.get(numFrame);
                                        }

                                        if(!targetIsSlide){
                                            f2 = ((Animation) overlay)._frames.get(numFrame + 1);
                                        }else {
                                            f2 = ((Animation) overlay)._framesOriginal.get(numFrame + 1);
                                        }

                                        float w1 = f1[2], h1 = f1[3];
                                        float w2 = f2[2], h2 = f2[3];

                                        // Interpolation weight for the second frame, the
                                        // fractional part of the scaled position.
                                        float multiplier = (((Animation) overlay)._frames.size() - 1) * newPosition - numFrame;
                                        float newX = aView.getX(), newY = aView.getY();

                                        if(((Animation) overlay)._anchors.size() == 0) {
                                            float x1 = f1[0], y1 = f1[1];
                                            float x2 = f2[0], y2 = f2[1];

                                            newX = x1 * (1 - multiplier) + x2 * multiplier;

                                            // Horizontal slideshow containers are shifted right by
                                            // the first frame's absolute x.
                                            if (targetIsSlide && aSlide != null && aSlide.get_isHorizontal()) {
                                                newX += Math.abs(x1);
                                            }

                                            newY = y1 * (1 - multiplier) + y2 * multiplier;
                                        }

                                        float newW = w1 * (1 - multiplier) + w2 * multiplier;
                                        float newH = h1 * (1 - multiplier) + h2 * multiplier;

                                        resizeObjectAnimation(aView, w1, h1, w2, h2, newX, newY, newW, newH);

                                        float a1 = ((Animation) overlay)._alphas.get(numFrame);
                                        float a2 = ((Animation) overlay)._alphas.get(numFrame + 1);
                                        float newAlpha = a1 * (1 - multiplier) + a2 * multiplier;

                                        // An interpolated alpha of 0 becomes 0.001 so the view is
                                        // never exactly transparent.
                                        if(newAlpha == 0){
                                            newAlpha = 0.001f;
                                        }

                                        aView.setAlpha(newAlpha);
                                    }

                                    // Path animations map scroll position to a point on the
                                    // curves, using the weights built in updateSkeleton.
                                    if (((Animation) overlay)._anchors.size() > 0) {
                                        float accLength = 0;

                                        int currentCurveIndex = 0;
                                        float curveLength = 0;

                                        float currentPosition = actualScrollY / ((float) contentLayout.getLayoutParams().height - _screenSize.y);

                                        newPosition = currentPosition;

                                        // Page-ranged path animations measure from the previous
                                        // page's start over the full content height.
                                        if (((Animation) overlay).get_autoRangeToPage()) {
                                            float page = ((Animation) overlay).get_page();

                                            float pageStartPos = (page - 1) * _screenSize.y;
                                            newPosition = (getScrollY() - pageStartPos) / (contentLayout.getLayoutParams().height);
                                        }

                                        // To clamp values between 0 and 1
                                        if (newPosition < 0) {
                                            newPosition = 0;
                                        } else if (newPosition > 1) {
                                            newPosition = 1;
                                        }

                                        // Walks the weights until their sum passes the position.
                                        // With weights 0.25 and 0.75 at 0.5, the loop leaves index
                                        // 2 and sum 1.0; stepping back gives segment 1 with start
                                        // 0.25, so t is 0.25 over 0.75, one third.
                                        while(accLength <= newPosition) {
                                            curveLength = ((Animation) overlay)._curveLengthWeight.get(currentCurveIndex);
                                            accLength += curveLength;
                                            currentCurveIndex++;

                                            if(currentCurveIndex >= ((Animation) overlay)._curveLengthWeight.size()){
                                                break;
                                            }
                                        }

                                        currentCurveIndex--;
                                        accLength -= curveLength;

                                        // The segment index is kept within the existing segments,
                                        // anchors minus one.
                                        if (currentCurveIndex < 0) {
                                            currentCurveIndex = 0;
                                        } else if (currentCurveIndex >= ((Animation) overlay)._anchors.size() - 1) {
                                            currentCurveIndex = (((Animation) overlay)._anchors.size() - 2);
                                        }

                                        if(curveLength != 0) {

                                            float[] f2 = new float[]{0, 0};
                                            // Fraction of the way through the chosen segment, from
                                            // 0 to 1.
                                            float t = ((newPosition - accLength) / curveLength);

                                            List<BezierLiveModel> theBezierArray = _bezierModels.get(overlay.get_overlayID());
                                            BezierLiveModel theBezierCurve = theBezierArray.get(currentCurveIndex);
                                            float[] point = theBezierCurve.antiGetPointAtTime(t);

                                            float[] newFrame = new float[4];
                                            newFrame[0] = aView.getX();
                                            newFrame[1] = aView.getY();
                                            newFrame[2] = aView.getLayoutParams().width;
                                            newFrame[3] = aView.getLayoutParams().height;

                                            newFrame[0] = point[0];
                                            newFrame[1] = point[1];

                                            aView.setX(newFrame[0]);
                                            aView.setY(newFrame[1]);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Positions and rescales a view for a scroll-driven frame once it has been measured; the alpha
     * is set to 0 here and the caller sets the real alpha afterwards.
     */
    private void resizeObjectAnimation(View aView, float w1, float h1, float w2, float h2,
            float newX, float newY, float newW, float newH){

        if(aView.getWidth() > 0) {
            aView.setAlpha(0);

            aView.setPivotX(0);
            aView.setPivotY(0);

            /** Modificamos el tamaño dibido al cmabio proporcional del scroll */
            if (w1 <= w2 - 2 || w1 >= w2 + 2) {
                // Scale changes only when the two frames differ by 2 or more units, so widths 100
                // and 101 leave scaleX as it is.
                aView.setScaleX(newW / aView.getWidth());
            }

            if (h1 <= h2 - 2 || h1 >= h2 + 2) {
                aView.setScaleY(newH / aView.getHeight());
            }

            aView.setY(newY);
            aView.setX(newX);
        }
    }

    /**
     * Puts a view at a frame's x and y with the given scale and a top-left pivot. An alpha of 0
     * hides it; any other value only makes it VISIBLE without applying that alpha.
     */
    private void setParams2View(View aView, float newAlpha, float[] viewFrame, float sX, float sY){
        if(newAlpha == 0){
            aView.setVisibility(View.INVISIBLE);
            aView.setAlpha(0);
        }else{
            aView.setVisibility(View.VISIBLE);
        }

        aView.setPivotX(0);
        aView.setPivotY(0);
        aView.setScaleX(sX);
        aView.setScaleY(sY);

        aView.setX(viewFrame[0]);
        aView.setY(viewFrame[1]);
    }

    /**
     * Returns per-axis ratios of the larger to the smaller of frame size and view size, so they
     * are never below 1: a frame 50 wide on a 100 wide view and a frame 200 wide on it both give
     * 2.
     */
    private float[] getScale(float[] viewFrame, View aView) {
        float[] scale = new float[2];
        scale[0] = 1;

        if (viewFrame[2] < aView.getWidth() && viewFrame[2] != 0 && aView.getWidth() != 0) {
            scale[0] = aView.getWidth() / viewFrame[2];
        } else if (viewFrame[2] > aView.getWidth() && viewFrame[2] != 0 && aView.getWidth() != 0) {
            scale[0] = viewFrame[2] / aView.getWidth();
        }

        scale[1] = 1;

        // The height ratio is guarded by the width values, not the height values.
        if (viewFrame[3] < aView.getHeight() && viewFrame[2] != 0 && aView.getWidth() != 0) {
            scale[1] = (aView.getHeight() / viewFrame[3]);
        } else if (viewFrame[3] > aView.getHeight() && viewFrame[2] != 0 && aView.getWidth() != 0) {
            scale[1] = viewFrame[3] / aView.getHeight();
        }

        return scale;
    }

    /**
     * Maps easing codes to interpolators: "I" accelerates, "O" decelerates, "IO" does both, and
     * anything else is linear.
     */
    private Interpolator getInterpolator(String stringInter){
        Interpolator interpolator = new LinearInterpolator();
        if (stringInter.equals("I")) {
            interpolator = new AccelerateInterpolator();
        } else if (stringInter.equals("O")) {
            interpolator = new DecelerateInterpolator();
        } else if (stringInter.equals("IO")) {
            interpolator = new AccelerateDecelerateInterpolator();
        }

        return interpolator;
    }

    /**
     * Rebuilds every frame from its original copy minus the parent's origin, so originals stay
     * untouched and repeated calls give the same result.
     */
    private void refreshKeyframeValues(Overlay animOverlay, Overlay parentOverlay){
        float[] theFrameValue;

        for (int n=0; n < ((Animation) animOverlay)._frames.size(); n++) {
            theFrameValue = new float[4];
            System.arraycopy(((Animation) animOverlay)._framesOriginal.get(n), 0, theFrameValue, 0, ((Animation) animOverlay)._framesOriginal.get(n).length);

            theFrameValue[0]-= parentOverlay.get_landscapeBounds()[0];
            theFrameValue[1]-= parentOverlay.get_landscapeBounds()[1];

            ((Animation) animOverlay)._frames.set(n, theFrameValue);
        }
    }

    // ----- MINIATURE MANAGER ------------
    private ArrayList<ImageView> loadingMiniatures;

    /**
     * Covers the page with the jpg previews from the miniatures folder next to the article while
     * images load. Several previews are stacked one screen tall each; a single one covers the
     * whole content. A missing folder adds none and leaves the list empty.
     */
    private void setMiniatureToVertical() {
        this.loadingMiniatures = new ArrayList<ImageView>();

        // The folder is the article path up to and including its last "/" followed by
        // "miniatures/".
        String miniaturePath = _theArticle.get_path()
                .substring(0, _theArticle.get_path().lastIndexOf("/") + 1)
                + "miniatures/";

        File checkfile = new File(miniaturePath);

        // File.list gives no guaranteed order, so the stacking order of several previews follows
        // whatever order it returns.
        String[] minis = checkfile.list();

        if(minis != null) {

            int count = 0;

            for (String mini : minis) {
                // Any file name containing ".jpg" counts as a preview.
                if (mini.lastIndexOf(".jpg") != -1) {
                    String miniUrl = miniaturePath + mini;
                    Bitmap bitmap = BitmapFactory.decodeFile(miniUrl);
                    ImageView miniView = new ImageView(_context);

                    miniView.setImageBitmap(bitmap);


                    if (minis.length > 1) {
                        miniView.setLayoutParams(new FrameLayout.LayoutParams(this.contentLayout.getLayoutParams().width, _screenSize.y));
                        miniView.setY(_screenSize.y * count);

                    } else {
                        miniView.setAdjustViewBounds(false);
                        miniView.setLayoutParams(new FrameLayout.LayoutParams(this.contentLayout.getLayoutParams().width, this.contentLayout.getLayoutParams().height));
                    }

                    this.main.addView(miniView);
                    loadingMiniatures.add(miniView);

                    count++;
                }
            }
        }
    }

    /**
     * Hides the previews by alpha only; they stay in main, so putMiniatureFromVertical can show
     * them again. Needs setMiniatureToVertical to have run, since the list is created there.
     */
    public void removeMiniatureFromVertical() {
        for(ImageView view : loadingMiniatures){
            view.setAlpha(0);
        }
    }

    public void putMiniatureFromVertical(){
        for(ImageView view : loadingMiniatures){
            view.setAlpha(1);
        }
    }

    /**
     * Searches contentLayout for the id; if the id is a key in viewsIDsSparse, the view under the
     * generated id replaces the result, so overlay 7 mapped to 3005 finds the ImageView with id
     * 3005.
     */
    private View findViewByNewId(int id){
        View myView = contentLayout.findViewById(id);

        if(viewsIDsSparse.indexOfKey(id) >= 0){
            int viewId = viewsIDsSparse.get(id);
            myView = contentLayout.findViewById(viewId);
        }

        return myView;
    }

    /**
     * Returns the generated id for an overlay id, or the id itself when none is stored; the -1
     * default means only non-negative generated ids are treated as present.
     */
    private int getNewId(int id){
        int newId = viewsIDsSparse.get(id, -1);

        if(newId < 0){
            newId = id;
        }

        return newId;
    }

    /**
     * Reuses an existing mapping so repeated calls for one overlay give the same id; new ids come
     * from the shared IndexGenerator.
     */
    public int generateViewId(int overlayID) {
        int generateNextID;

        if(viewsIDsSparse.indexOfKey(overlayID) < 0) {
            IndexGenerator nextIndex = IndexGenerator.getInstance();
            generateNextID = nextIndex.generateNextID();
            viewsIDsSparse.put(overlayID, generateNextID);
        }
        else{
            generateNextID = viewsIDsSparse.get(overlayID);
        }

        return generateNextID;
    }

    /**
     * Decodes one ImageView's bitmap from the path in its tag on pool and installs it on the UI
     * thread, keeping countQueue in step with pending loads.
     */
    public class DownloadImagesTask extends AsyncTask<ImageView, Void, Bitmap> {

        ImageView imageView = null;

        /**
         * Runs on the UI thread before queuing, so counting is done there.
         */
        @Override
        protected void onPreExecute() {
            countQueue++;
        }

        /**
         * Runs on a pool thread and uses the shared cache through download_Image.
         */
        @Override
        protected Bitmap doInBackground(ImageView... imageViews) {
            this.imageView = imageViews[0];

            return download_Image((String) imageView.getTag());
        }

        /**
         * A null result clears the image; the overlay stays not visible so a later refresh queues
         * it again.
         */
        @Override
        protected void onPostExecute(Bitmap result) {
            imageView.setImageBitmap(result);

            // Ids above 999999 are video posters; tapping one hides it and plays the video whose
            // id is the poster id minus 1000000.
            if (imageView.getId() > 999999) {
                imageView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        imageView.setAlpha(0f);
                        imageView.setClickable(false);

                        playVideo(imageView.getId() - 1000000);
                    }

                });

            }

            // When the last counted load finishes, the listener is told loading ended and the
            // previews are hidden; the counter is reset to 0 in case cancelThreads left it
            // negative.
            countQueue--;

            if(countQueue <= 0){

                if (verticalEndsLoadImages != null) {
                    verticalEndsLoadImages.endLoadImages();
                }

                removeMiniatureFromVertical();
                countQueue = 0;
            }

            // Marks the overlay whose mapped view id matches as visible, so refreshContents2 stops
            // queuing it.
            int size = _theArticle.get_overlays().size();
            for (int i = 0; i < size; i++) {
                final Overlay overlayTMP = _theArticle.get_overlays().get(i);

                    if (getNewId(overlayTMP.get_overlayID()) == imageView.getId() && result != null) {
                        overlayTMP.set_visible(true);
                    }
            }
        }
    }
}
