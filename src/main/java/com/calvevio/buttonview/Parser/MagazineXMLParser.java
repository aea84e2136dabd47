/*
 * Turns an XML issue catalogue from a string reader into a list of MagazineXML records, using
 * Android's pull parser. It walks the events one at a time. Each Issue start tag opens a new
 * record filled from its attributes, and the text of later child tags fills its other fields. The
 * record is added to the list when its Issue end tag arrives. Any failure while reading is
 * rethrown as a RuntimeException.
 */
package com.calvevio.buttonview.Parser;

import android.util.Xml;

import com.calvevio.buttonview.MagazineXML;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class MagazineXMLParser {

	/**
	 * The reader is consumed by parse.
	 */
	private StringReader in;

	public MagazineXMLParser(StringReader reader) {
		in = reader;
	}

	public List<MagazineXML> parse() {
		// Created at the START_DOCUMENT event, which is the first event the pull parser reports.
		List<MagazineXML> magazines = null;
		XmlPullParser parser = Xml.newPullParser();
		try {
			parser.setInput(in);
			int evento = parser.getEventType();
			MagazineXML magazineActual = null;
			while (evento != XmlPullParser.END_DOCUMENT) {
				switch (evento) {
				case XmlPullParser.START_DOCUMENT:
					magazines = new ArrayList<MagazineXML>();
					break;

				case XmlPullParser.START_TAG:
					String etiqueta = parser.getName();

					// The preview and summary_page tags below are checked ahead of the null guard
					// and write straight into the current record. The summary_page text goes
					// through Integer.parseInt, so non-numeric text throws, and the catch below
					// wraps that.
					if (etiqueta.equals("Issue")) {
						magazineActual = new MagazineXML();
						// Attributes are looked up with no namespace, and a missing attribute
						// comes back as null.
						String id = parser.getAttributeValue(null, "id");
						magazineActual.setMagazineID(id);
						String version = parser.getAttributeValue(null,
								"version");
						magazineActual.setVersion(version);
						String zip = parser.getAttributeValue(null, "name");
						magazineActual.setZip(zip);
						String lang = parser.getAttributeValue(null, "lang");
						magazineActual.setLanguage(lang);
					} else if (etiqueta.equals("urlpreview1"))
						magazineActual.setPreviewImage1(parser.nextText());
					else if (etiqueta.equals("urlpreview2"))
						magazineActual.setPreviewImage2(parser.nextText());
					else if (etiqueta.equals("urlpreview3"))
						magazineActual.setPreviewImage3(parser.nextText());
					else if (etiqueta.equals("summary_page"))
						magazineActual.setSummaryPage(Integer.parseInt(parser.nextText()));
					else if (magazineActual != null) {
						// These child tags are only applied once an Issue has opened a record, and
						// tags with any other name are ignored.
						if (etiqueta.equals("magazine"))
							magazineActual.setMagazine(parser.nextText());
						else if (etiqueta.equals("token"))
							magazineActual.setToken(parser.nextText());
						else if (etiqueta.equals("title"))
							magazineActual.setTitle(parser.nextText());
						else if (etiqueta.equals("url"))
							magazineActual.setUrl(parser.nextText());
						else if (etiqueta.equals("date"))
							magazineActual.setDate(parser.nextText());
						else if (etiqueta.equals("number"))
							magazineActual.setNumber(parser.nextText());
						else if (etiqueta.equals("cover_thumb"))
							magazineActual.setCover_thumb(parser.nextText());
						else if (etiqueta.equals("coverimage_thumb_vertical"))
							magazineActual.setCover_thumb_vertical(parser
									.nextText());
						else if (etiqueta.equals("newsstand_img"))
							magazineActual.setNewsstand_img(parser.nextText());
						else if (etiqueta.equals("summary"))
							magazineActual.setSummary(parser.nextText());
					}

					break;

				case XmlPullParser.END_TAG:
					etiqueta = parser.getName();

					// Each Issue end tag adds the current record once, so the list keeps the
					// document's order of issues.
					if (etiqueta.equals("Issue") && magazineActual != null)
						magazines.add(magazineActual);
					break;
				}
				// nextText has already moved the parser onto the leaf element's end tag, so this
				// step skips past it and the END_TAG case never sees those leaf tags.
				evento = parser.next();
			}
		} catch (Exception e) {
			// Wraps pull-parser, I/O and number-format errors alike, so callers get one unchecked
			// exception type.
			throw new RuntimeException(e);
		}

		return magazines;
	}
}
