/*
 * Holds app-wide static settings, which are colors, logo details, the publisher API endpoints and
 * a layout resolution. It also has small helpers that report the current time, device model, OS
 * version, language and API level, and convert dp to pixels. The colors and sizes are read by
 * views such as WebViewNavigator.
 */
package com.calvevio.buttonview.Utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilidades {

    public static final String TOKEN = "YOUR_API_TOKEN";
    public static final String magName = "Sample Magazine 14-15";

    //SETTINGS BASED ON APP
    public static final Boolean isViewer = false;
    public static int backgroundColor = Color.WHITE;
    public static int topColor = Color.rgb(244, 244, 244);
    public static int textColor = Color.rgb(120, 123, 123);
    public static int textMenuColor = Color.rgb(120, 123, 123);
    /**
     * Alpha 200 of 255 over a dark gray.
     */
    public static int backgroundColorTransparent = Color.argb(200,43,43,43);
    public static Point logoFrame = new Point(104, 40);
    public static String logoText = magName;

    //ANALYTICS
    // The publisher.url system property points the app at another server (e.g. the stand-in).
    public static String apiURL = System.getProperty("publisher.url", "https://publisher.example/api/app/");
    /**
     * Built once when the class initializes, so reassigning apiURL later does not change these
     * URLs. The base ends in a slash, so the endpoint name is simply appended.
     */
    public static String appInstall = apiURL+"appInstall";
    public static String connectTokenUrl = apiURL+"connectToken";
    public static String addStatsUrl = apiURL+"addStats";

    //Layout Settings
    public static float layoutResolutionHeight = 768;
	public static float layoutResolutionWidth = 1024;


	public static String getTime(){
		// Uses the default time zone, and a new formatter is made on each call.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd_HH:mm:ss");
		String currentDateandTime = sdf.format(new Date());

		return currentDateandTime;
	}
	
	public static String getSeconds(){
		// Two-digit seconds of the current minute, from "00" to "59".
		SimpleDateFormat sdf = new SimpleDateFormat("ss");
		String actualSeconds = sdf.format(new Date());

		return actualSeconds;
	}

	
	public static String getModel(){
		// Manufacturer and model joined by one space.
		String model = Build.MANUFACTURER+" "+Build.MODEL;
		return model;
	}
	
	public static String getVersion(){
		return Build.VERSION.RELEASE;
	}

	
	public static String getLanguage(){
		return Locale.getDefault().getLanguage();
	}
	
	public static String getAppVersion(){		
		return null;
	}
	
	public static int getAPIVersion(){
		return android.os.Build.VERSION.SDK_INT;
	}


    public static int getTopBarHeight(Context context) {
        // Fixed at 60 dp, so a density of 2.0 gives 120 pixels.
        return convertDipToPixels(60, context);
    }

    public static int convertDipToPixels(float dips, Context context)
    {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 360 dips at density 1.33 gives 478.8, plus 0.5 is 479.3, which truncates to 479.
        return (int) (dips * context.getResources().getDisplayMetrics().density + 0.5f);
    }
	
}
