/*
 * Walks the XML answer event by event and keeps the text of the last status element it meets. Any
 * exception while reading or parsing makes the result "".
 */
package com.calvevio.buttonview.Parser;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the server's answer to appInstall: <response><status>OK</status></response> when it
 * stored the install, any other status when it did not.
 */
public class CheckAppInstallConnection {

	private StringReader in;

	public CheckAppInstallConnection(StringReader reader) {
		in = reader;
	}

	// The status text; "" when the answer has none or is not XML, which the caller takes as not
	// stored.
	public String parse() {
		String status = "";
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in);
			int evento = parser.getEventType();
			while (evento != XmlPullParser.END_DOCUMENT) {
				// When several status elements appear, the later ones overwrite the earlier; a
				// status holding child elements makes nextText throw, which also ends in "".
				if (evento == XmlPullParser.START_TAG && parser.getName().equals("status"))
					status = parser.nextText();
				evento = parser.next();
			}
		} catch (Exception e) {
			return "";
		}
		return status;
	}
}
