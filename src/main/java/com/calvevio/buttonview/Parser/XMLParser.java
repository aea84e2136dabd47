/*
 * Reads a local XML layout file with Android's pull parser and turns it into Asset and Overlay
 * model objects, plus article-wide values. The whole job runs in one loop in parse. A start tag
 * either opens a new current asset or overlay, or fills fields on whichever one is open, so child
 * tags must appear inside the asset or overlay they configure. The matching end tag moves the open
 * object into its list and clears it. Title, description and content text go to static fields
 * shared by every instance, and content size and paging go to public fields. Callers read overlays
 * through getParsedOverlays once parse returns.
 */
package com.calvevio.buttonview.Parser;

import android.net.Uri;
import android.util.Xml;

import com.calvevio.buttonview.LayoutModels.Animation;
import com.calvevio.buttonview.LayoutModels.Article;
import com.calvevio.buttonview.LayoutModels.Asset;
import com.calvevio.buttonview.LayoutModels.Audio;
import com.calvevio.buttonview.LayoutModels.Button;
import com.calvevio.buttonview.LayoutModels.ButtonAction;
import com.calvevio.buttonview.LayoutModels.Group;
import com.calvevio.buttonview.LayoutModels.Image;
import com.calvevio.buttonview.LayoutModels.InMap;
import com.calvevio.buttonview.LayoutModels.InWeb;
import com.calvevio.buttonview.LayoutModels.Overlay;
import com.calvevio.buttonview.LayoutModels.Rectangle;
import com.calvevio.buttonview.LayoutModels.Scroll;
import com.calvevio.buttonview.LayoutModels.Sequence;
import com.calvevio.buttonview.LayoutModels.Slideshow;
import com.calvevio.buttonview.LayoutModels.Video;
import com.calvevio.buttonview.LayoutModels.Zoom;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Each instance holds the state of one parse of one file path, and that state accumulates across
 * calls to parse.
 */
public class XMLParser {

	/**
	 * Set by parse from the title element after URL-decoding. These three fields are static, so
	 * the most recent parse in any instance overwrites them.
	 */
	public static String titleArticle;
	public static String titleContent;
	public static String titleDescription;
	static Integer kCountForNotification = 10;
	
	// Values
	static String kValue_True = "true";
	/**
	 * Text of playInContext, playInLoop and autoStart elements is compared case-sensitively with
	 * "true", so "TRUE" or "YES" counts as false.
	 */
	static String kValue_False = "false";
	/**
	 * Used for startFull and the slideshow flags. Several attribute checks compare against the
	 * literal "YES" directly instead of this field.
	 */
	static String kValue_Yes = "YES";
	static String kValue_No = "NO";

	// Main elements
	static String kName_Metadata = "metadata";
	/**
	 * Tag names are matched exactly with equals, so a differently cased tag falls through every
	 * branch and is ignored.
	 */
	static String kName_Title = "title";
	static String kName_Description = "description";
	static String kName_ContentArticle = "contentArticle";
	static String kName_Content = "content";

	// Content elements
	static String kAttr_PagingEnabled = "pagingEnabled";
	/**
	 * Attribute names read from the content tag. Width and height are required, while the page
	 * sizes may be absent.
	 */
	static String kAttr_ArticleWidth = "totalWidth";
	static String kAttr_ArticleHeight = "totalHeight";
	static String kAttr_ArticlePageWidth = "pageWidth";
	static String kAttr_ArticlePageHeight = "pageHeight";

	// Asset elements
	static String kName_Asset = "asset";
	/**
	 * Shared by the asset, rectangle and keyframe tags, which all carry width and height
	 * attributes.
	 */
	static String kAttr_Width="width";
	static String kAttr_Height="height";
	/**
	 * The attribute is literally named "landscape". Its value goes through Boolean.parseBoolean,
	 * so only "true" in any case turns the flag on.
	 */
	static String kAttr_Orientation="landscape";
	static String kName_ImageUrl = "imageUrl";

	// Overlay elements
	static String kName_Overlay = "overlay";
	/**
	 * Overlay ids are parsed with isInteger. A non-numeric id makes both the id and the parent id
	 * -1.
	 */
	static String kAttr_Id = "id";
	static String kAttr_ParentId = "parentId";
	/**
	 * The type attribute of an overlay tag chooses which Overlay subclass parse creates.
	 * animation_init and animation_vertical both produce an Animation.
	 */
	static String kAttr_Type = "type";
	static String kAttr_Type_Video = "video";
	static String kAttr_Type_Audio = "audio";
	static String kAttr_Type_Button = "button";
	static String kAttr_Type_Slideshow = "slideshow";
	static String kAttr_Type_Scroll = "scroll";
	static String kAttr_Type_Image = "image";
	static String kAttr_Type_Text = "text";
	static String kAttr_Type_Rectangle = "rect";
	static String kAttr_Type_Group = "group";
	static String kAttr_Type_InMap = "map";
	static String kAttr_Type_InWeb = "in_web";
	static String kAttr_Type_Sequence = "sequence";
	static String kAttr_Type_Zoom = "zoom";
	static String kAttr_Type_AnimInit = "animation_init";
	static String kAttr_Type_AnimVert = "animation_vertical";

	static String kName_LandscapeBounds = "landscapeBounds";
	/**
	 * Only this nested rectangle tag is matched; its x, y, width and height become the current
	 * overlay's landscape bounds.
	 */
	static String kName_Rectangle = "rectangle";
	static String kAttr_XCoord = "x";
	static String kAttr_YCoord = "y";

	/**
	 * Each keyframe adds one frame rectangle and one alpha value to the current Animation.
	 */
	static String kName_Keyframe = "keyframe";
	static String kAttr_Alpha = "alpha";

	static String kName_Data = "data";
	/**
	 * Attributes of the rectFillColor tag, parsed as floats with no range check.
	 */
	static String kAttr_Red = "red";
	static String kAttr_Green = "green";
	static String kAttr_Blue = "blue";

	// Video
	static String kName_VideoUrl = "videoUrl";
	/**
	 * Video settings come from element text read with nextText, not from attributes.
	 */
	static String kName_PlayInContext = "playInContext";
	static String kName_ShowControlsByDefault = "showControlsByDefault";
	static String kName_AutostartDelay = "autoStartDelay";
	static String kName_SkinConfig = "skinConfig";
	static String kName_StartFull = "startFull";
	static String kName_PlayInLoop = "playInLoop";
	static String kName_Autostart = "autoStart";

	// Audio
	static String kName_AudioUrl = "audioUrl";

	// Button
	static String kName_TargetId = "targetID";
	/**
	 * The button action must appear before its targetID elements, because the action decides
	 * whether target text is URI-decoded.
	 */
	static String kName_Action = "action";
	static String kName_InitEnabled = "initEnabled";
	static String kName_Animated = "animated";

	// Slideshow
	static String kName_OverlayAsset = "overlayAsset";
	/**
	 * The tag is matched so that it reaches no other branch, but its value is never read.
	 */
	static String kName_SwipeEnabled = "swipeEnabled";
	/**
	 * Same text as kAttr_PagingEnabled. Here it is an element inside a slideshow overlay, not the
	 * attribute on the content tag.
	 */
	static String kName_PagingEnabled = "pagingEnabled";
	static String kName_IsHorizontal = "isHorizontal";
	static String kName_IsInfinite = "isInfinite";

	// Url
	static String kName_Url = "url";

	// Rectangle
	static String kName_RectFillColor = "rectFillColor";

	// Common
	static String kName_Alpha = "alpha";


	// Animation Initial
	static String kName_AnimationInit = "animationInit";
	/**
	 * Attributes of animationInit: the time is truncated to an integer, the page is an integer,
	 * and loop is on only for "YES".
	 */
	static String kAttr_AnimationTime = "time";
	static String kAttr_AnimationPage = "page";
	static String kAttr_AnimationLoop = "loop";
	static String kAttr_AnimationEasing = "easing";

	// Animation Vertical
	static String kName_AnimationVert = "animationVert";
	/**
	 * autoRangeToPage is on only for "YES". mappingType switches to length mapping only for "2".
	 */
	static String kAttr_AnimationAutoRange = "autoRangeToPage";
	static String kAttr_AnimationMappingType = "mappingType";

	// Path Point
	static String kName_PathPoint = "pathPoint";
	/**
	 * Each pathPoint gives three two-value points: an anchor, a right direction and a left
	 * direction.
	 */
	static String kAttr_PathPointAnchor0 = "anchor0";
	static String kAttr_PathPointAnchor1 = "anchor1";
	static String kAttr_PathPointLeftDir0 = "leftDir0";
	static String kAttr_PathPointLeftDir1 = "leftDir1";
	static String kAttr_PathPointRightDir0 = "rightDir0";
	static String kAttr_PathPointRightDir1 = "rightDir1";

	// InMap Configuration
	static String kName_InMapConf = "mapConf";
	/**
	 * Latitude and longitude are parsed as floats and given to the current InMap.
	 */
	static String kAttr_InMapLatitude = "lat";
	static String kAttr_InMapLongitude = "lon";

	// InWeb Configuration
	static String kName_InWebConf = "inWebConf";
	/**
	 * The web URL is URL-decoded; scaleToFit is applied only when it is exactly "YES" or "NO".
	 */
	static String kAttr_InWebUrl = "url";
	static String kAttr_InWebScaleToFit = "scaleToFit";

	// Sequence Configuration
	static String kName_SequenceConf = "sequenceConf";
	/**
	 * Each sequence flag is set only on exactly "YES" or "NO", so any other value leaves the
	 * Sequence default in place.
	 */
	static String kAttr_SequenceAutoPlay = "autoPlay";
	static String kAttr_SequenceLoop = "loop";
	static String kAttr_SequenceReverse = "reverse";
	static String kAttr_SequenceSwipeToChange = "swipeToChange";
	static String kAttr_SequenceTapToPlay = "tapToPlay";
	static String kAttr_SequenceTime = "time";

    // Zoom Configuration
	static String kName_ZoomConf = "zoomConf";
	/**
	 * levels is parsed as an int, imgWidth and imgHeight as floats, and ext is passed through as
	 * text.
	 */
	static String kAttr_ZoomLevels = "levels";
	static String kAttr_ZoomImgWidth = "imgWidth";
	static String kAttr_ZoomImgHeight = "imgHeight";
	static String kAttr_ZoomImgExt = "ext";

	/**
	 * Incremented once for each finished asset and each finished overlay.
	 */
	private int countOfParsedItems;

	/**
	 * Stored by the constructor; nothing in parse reads it.
	 */
	private Article anArticle;
	private List<Overlay> parsedOverlays;
	private List<Asset> parsedAssets;
	/**
	 * The overlay whose child tags are being read. It is null before the first overlay tag and
	 * after each overlay end tag.
	 */
	private Overlay currentOverlay;
	/**
	 * Non-null only between an asset start tag and its end tag. That lets imageUrl tell an asset
	 * URL from a Scroll URL.
	 */
	private Asset currentAsset;
	/**
	 * Holds the text of the last element read, reset to empty for the title-like elements, and
	 * appears in the unknown-type error message.
	 */
	private String currentString;
	// Path of the XML file to parse
	private String xmlPath;
	/**
	 * Filled from the content tag. pageWidth and pageHeight stay 0 on a new instance if their
	 * attributes are missing.
	 */
	public float pageWidth, pageHeight, width, height;
	/**
	 * Null until a content tag is parsed. After that it is true only when pagingEnabled is exactly
	 * "YES".
	 */
	public Boolean pagingEnabled;

	/**
	 * path is a local file, opened directly, not fetched.
	 */
	public XMLParser(String path, Article article) {
        // The lists start empty here, and parse only ever appends to them.
        xmlPath = path;
        parsedOverlays = new ArrayList<Overlay>();
		parsedAssets = new ArrayList<Asset>();
		anArticle = article;
	}

	/**
	 * Walks the whole file once, dispatching on event type. Start tags build or fill model
	 * objects; asset and overlay end tags finish them. Exceptions not handled locally are rethrown
	 * as RuntimeException.
	 */
	public void parse() {

		XmlPullParser parser = Xml.newPullParser();
		
		try {
			String etiqueta;
			
			File f = new File(xmlPath);
		
			// Opening fails with FileNotFoundException if the path does not exist, and that
			// becomes a RuntimeException.
			FileInputStream fis= new FileInputStream (f);
				 
			// InputStreamReader uses the platform default charset, and the XML encoding
			// declaration does not change it.
			parser.setInput( new InputStreamReader(fis) );
						
			int evento = parser.getEventType();
			
			while (evento != XmlPullParser.END_DOCUMENT) 
			{
				switch (evento)
				{
					case XmlPullParser.START_DOCUMENT:
						break;
					case XmlPullParser.START_TAG:
						etiqueta = parser.getName();
						// Branch order matters only where tag names repeat. The first matching
						// equals wins.
						if (etiqueta.equals(kName_Asset))
						{
							currentAsset = new Asset();
							String assetWidth = parser.getAttributeValue(null, kAttr_Width);
							String assetHeight = parser.getAttributeValue(null, kAttr_Height);
							// A missing width or height gives a null to parseFloat and aborts the
							// parse. For example, width="1024" height="768" gives size {1024,
							// 768}.
							currentAsset.set_size(new float[]{Float.parseFloat(assetWidth), Float.parseFloat(assetHeight)});
							String isLandscape = parser.getAttributeValue(null, kAttr_Orientation);
							// Here a value of "YES" gives false, unlike the YES-based flags
							// elsewhere in this file.
							currentAsset.set_isLandscape(Boolean.parseBoolean(isLandscape));
						}
						else if (etiqueta.equals(kName_Title))
						{
							currentString = new String();
							try {
								// nextText returns the element text and leaves the parser on its
								// end tag, so the next call to next skips past it. URLDecoder
								// turns "+" into a space and %XX into bytes read as ISO-8859-1, so
								// "Hello+World%21" becomes "Hello World!". A decoding failure is
								// printed and the static field keeps its earlier value.
								titleArticle = java.net.URLDecoder.decode(parser.nextText(), "ISO-8859-1");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if (etiqueta.equals(kName_Description))
						{
							currentString = new String();
							try {
								titleDescription =  java.net.URLDecoder.decode(parser.nextText(), "ISO-8859-1");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if (etiqueta.equals(kName_ContentArticle))
						{
							currentString = new String();
							try {
								titleContent =  java.net.URLDecoder.decode(parser.nextText(), "ISO-8859-1");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else if (etiqueta.equals(kName_Overlay))
						{
							// A missing type attribute returns null, and the equals call on it
							// aborts the parse.
							String oType = parser.getAttributeValue(null, kAttr_Type);
							if (oType.equals(kAttr_Type_Video))
							{
								currentOverlay = new Video();
							}
							else if (oType.equals(kAttr_Type_Audio))
							{
								currentOverlay = new Audio();
							}
							else if (oType.equals(kAttr_Type_Button))
							{
								currentOverlay = new Button();
								((Button) currentOverlay)._targets = new ArrayList<String>();
							}
							else if (oType.equals(kAttr_Type_Slideshow))
							{
								currentOverlay = new Slideshow();
								((Slideshow) currentOverlay)._overlayAssets = new ArrayList<Integer>();
							}
							else if (oType.equals(kAttr_Type_Scroll))
							{
								currentOverlay = new Scroll();
							}
							else if (oType.equals(kAttr_Type_Image))
							{
								currentOverlay = new Image();
							}
							else if (oType.equals(kAttr_Type_Rectangle))
							{
								currentOverlay = new Rectangle();
							}
							else if (oType.equals(kAttr_Type_Group))
							{
								currentOverlay = new Group();
							}
							else if (oType.equals(kAttr_Type_InMap))
							{
								currentOverlay = new InMap();
							}
							else if (oType.equals(kAttr_Type_InWeb))
							{
								currentOverlay = new InWeb();
							}
							else if (oType.equals(kAttr_Type_Sequence))
							{
								currentOverlay = new Sequence();
								((Sequence) currentOverlay)._targets = new ArrayList<String>();
							}
							else if (oType.equals(kAttr_Type_Zoom))
							{
								currentOverlay = new Zoom();
							}
							else if (oType.equals(kAttr_Type_AnimInit) || oType.equals(kAttr_Type_AnimVert))
							{
								currentOverlay = new Animation();
								((Animation) currentOverlay).set_type(Animation.AnimationType.getType(Animation.AnimationType.AnimationInitial));
								if (oType.equals(kAttr_Type_AnimVert))
								{
									((Animation) currentOverlay).set_type(Animation.AnimationType.getType(Animation.AnimationType.AnimationVertical));
									((Animation) currentOverlay).set_page(-1);
								}
								((Animation) currentOverlay).set_autoRangeToPage(false);
								((Animation) currentOverlay).set_valuesRelativeToParent(false);
								((Animation) currentOverlay)._frames = new ArrayList<float[]>();
								((Animation) currentOverlay)._framesOriginal = new ArrayList<float[]>();
								((Animation) currentOverlay)._alphas = new ArrayList<Float>();
								((Animation) currentOverlay)._targets = new ArrayList<Integer>();
								((Animation) currentOverlay)._anchors = new ArrayList<float[]>();
								((Animation) currentOverlay)._anchorsOriginal = new ArrayList<float[]>();
								((Animation) currentOverlay)._rightDirs = new ArrayList<float[]>();
								((Animation) currentOverlay)._rightDirsOriginal = new ArrayList<float[]>();
								((Animation) currentOverlay)._leftDirs = new ArrayList<float[]>();
								((Animation) currentOverlay)._leftDirsOriginal = new ArrayList<float[]>();
								((Animation) currentOverlay)._curveLengthWeight = new ArrayList<>();
							}
							else
							{
								// No new overlay is created for an unknown type, so currentOverlay
								// keeps whatever it held, which is null after a completed overlay.
								System.out.println("ERROR: Unknown overlay type: " + oType + " in XML " + currentString);
							}
							
							String oId;
							try {
								oId = parser.getAttributeValue(null, kAttr_Id);
								int parentID;
								// When id is numeric, a missing or non-numeric parentId gives parent
								// -1. A non-numeric or missing id sets both IDs to -1.
								if (isInteger(oId))
								{
									currentOverlay.set_overlayID(Integer.parseInt(oId));
									String oParentId = parser.getAttributeValue(null, kAttr_ParentId);
									parentID = isInteger(oParentId) ? Integer.parseInt(oParentId) : -1;
									currentOverlay.set_parentID(parentID);
								}
								else
								{
									currentOverlay.set_overlayID(-1);
									currentOverlay.set_parentID(-1);
								}
								// Default opacity. An alpha child element later overrides it.
								currentOverlay.set_alpha(1.0f);
							}
							catch (Exception e) {
								e.printStackTrace();
							}
							
						}
						else if (etiqueta.equals(kName_Rectangle))
						{
							String x = parser.getAttributeValue(null, kAttr_XCoord);
							String y = parser.getAttributeValue(null, kAttr_YCoord);
							String w = parser.getAttributeValue(null, kAttr_Width);
							String h = parser.getAttributeValue(null, kAttr_Height);
							
							// The order is x, y, width, height. A parse failure here happens
							// before the try, so it aborts the whole parse instead of being
							// printed.
							float[] bounds = new float[]{Float.parseFloat(x), Float.parseFloat(y), Float.parseFloat(w), Float.parseFloat(h)};
							try {
								currentOverlay.set_landscapeBounds(bounds);
							}
							catch (Exception e) {
								System.out.println("ERROR: Rectangle set bounds");
							}
						}
						else if (etiqueta.equals(kName_Keyframe))
						{
							float[] rect = new float[4];
							
							rect[0] = Float.parseFloat(parser.getAttributeValue(null, kAttr_XCoord));
							rect[1] = Float.parseFloat(parser.getAttributeValue(null, kAttr_YCoord));
							rect[2] = Float.parseFloat(parser.getAttributeValue(null, kAttr_Width));
							rect[3] = Float.parseFloat(parser.getAttributeValue(null, kAttr_Height));
							((Animation) currentOverlay)._frames.add(rect);
							((Animation) currentOverlay)._framesOriginal.add(rect);
							
							float alfa = Float.parseFloat(parser.getAttributeValue(null, kAttr_Alpha));
							((Animation) currentOverlay)._alphas.add(alfa);
						}
						else if (etiqueta.equals(kName_RectFillColor))
						{
							float r = Float.parseFloat(parser.getAttributeValue(null, kAttr_Red));
							float g = Float.parseFloat(parser.getAttributeValue(null, kAttr_Green));
							float b = Float.parseFloat(parser.getAttributeValue(null, kAttr_Blue));
							
							((Rectangle) currentOverlay).set_red(r);
							((Rectangle) currentOverlay).set_green(g);
							((Rectangle) currentOverlay).set_blue(b);
						}
						else if (etiqueta.equals(kName_Content)) 
						{
							width = Float.parseFloat(parser.getAttributeValue(null, kAttr_ArticleWidth));
							height = Float.parseFloat(parser.getAttributeValue(null, kAttr_ArticleHeight));
							String paging = parser.getAttributeValue(null, kAttr_PagingEnabled);
							// Exact, case-sensitive match. "yes" or "true" turns paging off, and a
							// missing attribute aborts the parse.
							if (paging.equals("YES")) 
							{
								pagingEnabled = true;
							}
							else
							{
								pagingEnabled = false;
							}
							
							try {
								// The page size is optional. A missing or bad value is printed,
								// and the field keeps its previous value.
								pageWidth = Float.parseFloat(parser.getAttributeValue(null, kAttr_ArticlePageWidth));
							} catch (Exception e) {
								System.out.println("ERROR: Not Exists pageWith on XML");
							}
							
							try {
								pageHeight = Float.parseFloat(parser.getAttributeValue(null, kAttr_ArticlePageHeight));
							} catch ( Exception e) {
								System.out.println("ERROR: Not Exists pageHeight on XML");
							}
						}
						else if (etiqueta.equals(kName_AnimationInit))
						{					
							int time;
							String attr = parser.getAttributeValue(null, kAttr_AnimationTime);
							// All whitespace is removed, then everything from the first dot on is
							// dropped. For example, " 2.75 " becomes "2.75", then "2", and time is
							// 2. A value such as ".5" leaves an empty string, and parseInt then
							// aborts the parse.
							attr = attr.replaceAll("\\s+","");
							// Only the integer part of the time is used
							String attrSubstring;
							if(attr.indexOf(".") == -1)
								attrSubstring = attr;
							else
								attrSubstring=attr.substring(0,attr.indexOf("."));
							time=Integer.parseInt(attrSubstring);
							
							((Animation) currentOverlay).set_time(time);
							// The page must be a plain integer; this value replaces the default
							// set when the overlay was created.
							int page = Integer.parseInt(parser.getAttributeValue(null, kAttr_AnimationPage));
							((Animation) currentOverlay).set_page(page);
							String loop = parser.getAttributeValue(null, kAttr_AnimationLoop);
							// Exact "YES" enables looping; any other string disables it; a missing
							// attribute aborts the parse.
							if (loop.equals("YES")) 
							{
								((Animation) currentOverlay).set_loop(true);
							}
							else
							{
								((Animation) currentOverlay).set_loop(false);
							}
							((Animation) currentOverlay).set_easing(parser.getAttributeValue(null, kAttr_AnimationEasing));
						}
						else if (etiqueta.equals(kName_AnimationVert)) 
						{
							String autoR = parser.getAttributeValue(null, kAttr_AnimationAutoRange);
							if (autoR.equals("YES")) 
							{
								((Animation) currentOverlay).set_autoRangeToPage(true);
							}
							else
							{
								((Animation) currentOverlay).set_autoRangeToPage(false);
							}
							((Animation) currentOverlay).set_mappingType(Animation.AnimationMappingType.getType(Animation.AnimationMappingType.AnimationMapToKeyframe));
							String mapType = parser.getAttributeValue(null, kAttr_AnimationMappingType);
							if (mapType.equals("2")) 
							{
								((Animation) currentOverlay).set_mappingType(Animation.AnimationMappingType.getType(Animation.AnimationMappingType.AnimationMapToLength));
							}
							((Animation) currentOverlay).set_easing(parser.getAttributeValue(null, kAttr_AnimationEasing));
						}
						else if (etiqueta.equals(kName_PathPoint)) 
						{
							// Each of the three pairs is read only when an overlay is open. Each
							// pair goes into both its working list and its original list as the
							// same array.
							if (currentOverlay!=null) 
							{							
								float[] anchor = new float[] { Float.parseFloat(parser.getAttributeValue(null, kAttr_PathPointAnchor0)), Float.parseFloat(parser.getAttributeValue(null, kAttr_PathPointAnchor1)) };							
								((Animation) currentOverlay)._anchors.add(anchor);
								((Animation) currentOverlay)._anchorsOriginal.add(anchor);
							}
							if (currentOverlay!=null) 
							{
								float[] rightDir = new float[] { Float.parseFloat(parser.getAttributeValue(null, kAttr_PathPointRightDir0)), Float.parseFloat(parser.getAttributeValue(null, kAttr_PathPointRightDir1)) };
								((Animation) currentOverlay)._rightDirs.add(rightDir);
								((Animation) currentOverlay)._rightDirsOriginal.add(rightDir);
							}
							if (currentOverlay!=null) 
							{
								float[] leftDir = new float[] { Float.parseFloat(parser.getAttributeValue(null, kAttr_PathPointLeftDir0)), Float.parseFloat(parser.getAttributeValue(null, kAttr_PathPointLeftDir1)) };
								((Animation) currentOverlay)._leftDirs.add(leftDir);
								((Animation) currentOverlay)._leftDirsOriginal.add(leftDir);
							}
						}
						else if (etiqueta.equals(kName_InMapConf)) 
						{
							float lat = Float.parseFloat(parser.getAttributeValue(null, kAttr_InMapLatitude));
							((InMap) currentOverlay).set_latitude(lat);
							float lon = Float.parseFloat(parser.getAttributeValue(null, kAttr_InMapLongitude));
							((InMap) currentOverlay).set_longitude(lon);
						}
						else if (etiqueta.equals(kName_InWebConf)) 
						{
							String scaleToFit = parser.getAttributeValue(null, kAttr_InWebScaleToFit);  
							// Values other than "YES" or "NO" skip the setter, leaving the InWeb
							// default.
							if (scaleToFit.equals("YES")) 
							{
								((InWeb) currentOverlay).set_scaleToFit(true);
							}
							else if (scaleToFit.equals("NO"))
							{
								((InWeb) currentOverlay).set_scaleToFit(false);
							}
							// Decoded the same way as the title, with "+" becoming a space and %XX
							// read as ISO-8859-1.
							String url = java.net.URLDecoder.decode(parser.getAttributeValue(null, kAttr_InWebUrl),"ISO-8859-1");   
							((InWeb) currentOverlay).set_url(url);
						}
						else if (etiqueta.equals(kName_SequenceConf)) 
						{
							String autoP = parser.getAttributeValue(null, kAttr_SequenceAutoPlay);
							if (autoP.equals("YES")) 
							{
								((Sequence) currentOverlay).set_autoPlay(true);
							}
							else if (autoP.equals("NO"))
							{
								((Sequence) currentOverlay).set_autoPlay(false);
							}
							String loop = parser.getAttributeValue(null, kAttr_SequenceLoop);
							if (loop.equals("YES")) 
							{
								((Sequence) currentOverlay).set_loop(true);
							}
							else if (loop.equals("NO"))
							{
								((Sequence) currentOverlay).set_loop(false);
							}
							String reverse = parser.getAttributeValue(null, kAttr_SequenceReverse);
							if (reverse.equals("YES")) 
							{
								((Sequence) currentOverlay).set_playReverse(true);
							}
							else if (reverse.equals("NO"))
							{
								((Sequence) currentOverlay).set_playReverse(false);
							}
							String swipe = parser.getAttributeValue(null, kAttr_SequenceSwipeToChange);    
							if (swipe.equals("YES")) 
							{
								((Sequence) currentOverlay).set_swipeToChange(true);
							}
							else if (swipe.equals("NO"))
							{
								((Sequence) currentOverlay).set_swipeToChange(false);
							}
							String tapToPl = parser.getAttributeValue(null, kAttr_SequenceTapToPlay);
							if (tapToPl.equals("YES")) 
							{
								((Sequence) currentOverlay).set_tapToPlay(true);
							}
							else if (tapToPl.equals("NO"))
							{
								((Sequence) currentOverlay).set_tapToPlay(false);
							}
							// The sequence time stays a float, unlike the animation time, which is
							// truncated to an int.
							float time = Float.parseFloat(parser.getAttributeValue(null,kAttr_SequenceTime));
							((Sequence) currentOverlay).set_time(time);
						}
						else if (etiqueta.equals(kName_ZoomConf)) 
						{
							int levels = Integer.parseInt(parser.getAttributeValue(null, kAttr_ZoomLevels)); 
							((Zoom) currentOverlay).set_levelsOfDetail(levels);
							((Zoom) currentOverlay).set_origImageSize(new float[]{Float.parseFloat(parser.getAttributeValue(null, kAttr_ZoomImgWidth)), Float.parseFloat(parser.getAttributeValue(null, kAttr_ZoomImgHeight))});
							String ext = parser.getAttributeValue(null, kAttr_ZoomImgExt);
							((Zoom) currentOverlay).set_imageExtension(ext);
						}
						else if (etiqueta.equals(kName_VideoUrl)) 
						{
							// Video, skin and audio URLs are stored as raw text, without URL
							// decoding.
							currentString = parser.nextText();
							((Video) currentOverlay).set_videoURL(currentString);
						}
						else if (etiqueta.equals(kName_SkinConfig))
						{
							currentString = parser.nextText();
							((Video) currentOverlay).set_skinConfig(currentString);
						}
						else if (etiqueta.equals(kName_StartFull))
						{
							currentString = parser.nextText();
							((Video) currentOverlay).set_startFull(currentString.equals(kValue_Yes));
						}
						else if (etiqueta.equals(kName_AudioUrl))
						{
							currentString = parser.nextText();
							((Audio) currentOverlay).set_audioURL(currentString);
						}
						else if (etiqueta.equals(kName_PlayInContext))
						{
							currentString = parser.nextText();
							((Video) currentOverlay).set_playInContext(currentString.equals(kValue_True));
						}
						else if (etiqueta.equals(kName_PlayInLoop))
						{
							// Chosen by simple class name. For any other overlay type, nextText is
							// not called and the element's text is skipped as an ignored event.
							if (currentOverlay.getClass().getSimpleName().equals("Video")) {
								currentString = parser.nextText();
								((Video) currentOverlay).set_playInLoop(currentString.equals(kValue_True));
							} else if (currentOverlay.getClass().getSimpleName().equals("Audio")) {
								currentString = parser.nextText();
								((Audio) currentOverlay).set_playInLoop(currentString.equals(kValue_True));
							}
						}
						else if (etiqueta.equals(kName_ShowControlsByDefault))
						{
							currentString = parser.nextText();
							// Exactly "true" selects embedded controls; any other text selects
							// none.
							if(currentString.equals(kValue_True))
							{
								((Video) currentOverlay).set_controlStyle("MPMovieControlStyleEmbedded");
							}
							else
							{
								((Video) currentOverlay).set_controlStyle("MPMovieControlStyleNone");
							}
						}
						else if (etiqueta.equals(kName_Autostart))
						{
							if (currentOverlay.getClass().getSimpleName().equals("Video")) {
								currentString = parser.nextText();
								((Video) currentOverlay).set_shouldAutoplay(currentString.equals(kValue_True));
							} else if (currentOverlay.getClass().getSimpleName().equals("Audio")) {
								currentString = parser.nextText();
								((Audio) currentOverlay).set_shouldAutoplay(currentString.equals(kValue_True));
							}
						}
						else if (etiqueta.equals(kName_AutostartDelay))
						{
							// Only a Video overlay takes a delay; the text must be a plain integer
							// or the parse aborts.
							if (currentOverlay.getClass().getSimpleName().equals("Video")) {
								currentString = parser.nextText();
								((Video) currentOverlay).set_autostartDelay(Integer.parseInt(currentString));
							}
						}
						else if (etiqueta.equals(kName_TargetId))
						{
							// Animation targets are parsed as integer ids, Sequence targets stay
							// as text, and any other overlay is treated as a Button.
							if (currentOverlay.getClass().getSimpleName().equals("Animation"))
							{
								currentString = parser.nextText();
								((Animation) currentOverlay)._targets.add(Integer.parseInt(currentString));
							}
							else if (currentOverlay.getClass().getSimpleName().equals("Sequence"))
							{
								currentString = parser.nextText();
								((Sequence) currentOverlay)._targets.add(currentString);
							}
							else
							{
								String targetIDString;
								// Only a button whose action was already set to linkWeb gets its
								// target URI-decoded. If the action element comes after targetID,
								// the text stays encoded.
								if (((Button) currentOverlay).get_action() == ButtonAction.ButtonActionLinkWeb)
								{
									targetIDString = Uri.decode(parser.nextText());
								}
								else
								{
									targetIDString = parser.nextText();
								}
								currentString = targetIDString;
								((Button) currentOverlay)._targets.add(targetIDString);
							}
						}
						else if (etiqueta.equals(kName_Action))
						{
							currentString = parser.nextText();
							// An unrecognised action name matches no branch and leaves the
							// button's action unchanged.
							if (currentString.equals("nextSlide"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionNextSlide);
							}
							else if (currentString.equals("playVideo"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionPlayVideo);
							}
							else if (currentString.equals("pauseVideo"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionPauseVideo);
							}
							else if (currentString.equals("stopVideo"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionStopVideo);
							}
							else if (currentString.equals("toggle"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionToggle);
							}
							else if (currentString.equals("flip"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionFlip);
							}
							else if (currentString.equals("radio"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionRadio);
							}
							else if (currentString.equals("radioAllOff"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionRadioAllOff);
							}
							else if (currentString.equals("radioOff"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionRadioOff);
							}
							else if (currentString.equals("radioOn"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionRadioOn);
							}
							else if (currentString.equals("linkApp"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionLinkApp);
							}
							else if (currentString.equals("linkPage"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionLinkPage);
							}
							else if (currentString.equals("linkWeb"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionLinkWeb);
							}
							else if (currentString.equals("playAudio"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionPlayAudio);
							}
							else if (currentString.equals("pauseAudio"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionPauseAudio);
							}
							else if (currentString.equals("stopAudio"))
							{
								((Button) currentOverlay).set_action(ButtonAction.ButtonActionStopAudio);
							}
						}
						else if (etiqueta.equals(kName_SwipeEnabled))
						{
							// swipeEnabled is ignored
						}
						else if (etiqueta.equals(kName_InitEnabled))
						{
							// initEnabled and animated write the same parameter, with "ON" giving
							// 1 and anything else 0. When both appear, the later element wins.
							currentString = parser.nextText();
							((Button) currentOverlay).set_parameter(currentString.equals("ON")?1:0);
						}
						else if (etiqueta.equals(kName_Animated))
						{
							currentString = parser.nextText();
							((Button) currentOverlay).set_parameter(currentString.equals("ON")?1:0);
						}
						else if (etiqueta.equals(kName_OverlayAsset))
						{
							currentString = parser.nextText();
							// Each overlayAsset is an integer appended in document order, and
							// non-numeric text aborts the parse.
							int i = Integer.parseInt(currentString);
							((Slideshow) currentOverlay)._overlayAssets.add(i);
						}
						else if (etiqueta.equals(kName_PagingEnabled))
						{
							// These slideshow flags are on only for exact "YES", matched through
							// kValue_Yes.
							currentString = parser.nextText();
							((Slideshow) currentOverlay).set_pagingEnabled(currentString.equals(kValue_Yes));
						}
						else if (etiqueta.equals(kName_IsHorizontal))
						{
							currentString = parser.nextText();
							((Slideshow) currentOverlay).set_isHorizontal(currentString.equals(kValue_Yes));
						}
						else if (etiqueta.equals(kName_IsInfinite))
						{
							currentString = parser.nextText();
							((Slideshow) currentOverlay).set_isInfinite(currentString.equals(kValue_Yes));
						}
						else if ((etiqueta.equals(kName_ImageUrl)))
						{
							// An open asset takes priority. Outside an asset, the URL is given to
							// the current overlay as a Scroll image.
							if (currentAsset!=null)
							{
								currentString = parser.nextText();
								currentAsset.set_assetURL(currentString);
							}
							else
							{
								currentString = parser.nextText();
								((Scroll) currentOverlay).set_imageURL(currentString);
							}
						}
						else if (etiqueta.equals(kName_Url))
						{
							currentString = parser.nextText();
							((Image) currentOverlay).set_url(currentString);
						}
						else if (etiqueta.equals(kName_Alpha))
						{
							currentString = parser.nextText();
							float alpha = Float.parseFloat(currentString);
							// Replaces the 1.0 default set when the overlay was created.
							currentOverlay.set_alpha(alpha);
						}
						
						// Any other start tag, including metadata, falls through every branch and
						// is ignored.
						break;
					case XmlPullParser.END_TAG:
						etiqueta = parser.getName();
						// Only asset and overlay end tags matter. End tags of elements read with
						// nextText are consumed by that call and never reach this switch.
						if (etiqueta.equals(kName_Asset))
						{
							finishedCurrentAsset();				
						}
						else if (etiqueta.equals(kName_Overlay))
						{
							finishedCurrentOverlay();
						}
				}
				
				// Advances to the next event. Text and other event types go through the switch
				// without action.
				evento = parser.next();
			}
			// The stream is closed only when the loop reaches END_DOCUMENT without an exception.
			fis.close();
			// parseEnded does nothing, so parse has finished all its work by the time it is
			// called.
			parseEnded();
		}
		catch (Exception e)
		{
			// Wraps any checked or runtime failure so callers see a single unchecked exception
			// type.
			throw new RuntimeException(e);
		}
	}


	private void parseEnded() {
	}

	/**
	 * Stores the open asset and clears it, so later imageUrl tags outside an asset go to the
	 * Scroll branch.
	 */
	private void finishedCurrentAsset() {
		parsedAsset(currentAsset);
		currentAsset = null;
        countOfParsedItems++;
	}
	/**
	 * Stores the open overlay, even one whose id fell back to -1, then clears it so the pathPoint
	 * null checks skip stray tags.
	 */
	private void finishedCurrentOverlay() 
	{
		parsedOverlay(currentOverlay);
		currentOverlay = null;
        countOfParsedItems++;
	}
	
	private void parsedAsset(Asset asset) {
		parsedAssets.add(asset);
	}

	private void parsedOverlay(Overlay overlay) {
		parsedOverlays.add(overlay);
		
	}
	
	/**
	 * Returns the internal list itself, so changes by the caller show up in this parser.
	 */
	public List<Overlay> getParsedOverlays() {
		return parsedOverlays;
	}
	
	/**
	 * True only when Integer.parseInt accepts the whole string. "12" and "-3" pass; "1.0", " 5",
	 * an out-of-range value like "99999999999", and null (which makes parseInt throw
	 * NumberFormatException) all give false.
	 */
	public boolean isInteger(String input)  
	{  
	   try  
	   {  
	      Integer.parseInt( input );  
	      return true;  
	   }  
	   catch( NumberFormatException e)  
	   {  
	      return false;  
	   }  
	}
}
