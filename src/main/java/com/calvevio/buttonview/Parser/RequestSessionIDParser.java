/*
 * Scans every start tag and keeps the text of the last status and sessionID elements, at any
 * depth. It then builds a result of one or two elements from them.
 */
package com.calvevio.buttonview.Parser;

import android.util.Xml;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads the server's answer to connectToken:
 * <response><status>1</status><sessionID>...</sessionID></response>, or status 0 when the token
 * gives no session.
 */
public class RequestSessionIDParser {

	private StringReader in;

	public RequestSessionIDParser(StringReader reader) {
		in = reader;
	}

	// {"1", sessionID} or {"0"}; null when the answer is not that XML.
	public String[] parse() {
		String status = null;
		String sessionID = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in);
			int evento = parser.getEventType();
			while (evento != XmlPullParser.END_DOCUMENT) {
				if (evento == XmlPullParser.START_TAG) {
					String etiqueta = parser.getName();
					if (etiqueta.equals("status"))
						status = parser.nextText();
					else if (etiqueta.equals("sessionID"))
						sessionID = parser.nextText();
				}
				evento = parser.next();
			}
		} catch (Exception e) {
			return null;
		}

		// A status of "1" without a sessionID falls through to {"0"}, as does any other status
		// text such as "2". Only a missing status element, or a parse failure, gives null.
		if ("1".equals(status) && sessionID != null)
			return new String[] { "1", sessionID };
		else if (status != null)
			return new String[] { "0" };
		return null;
	}
}
