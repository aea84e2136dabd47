/*
 * A plain holder for one issue's data: its identity (id, version, zip, language, title, url),
 * summary text and page, cover and preview image names, and the paths of their cached copies. It
 * does no parsing and no checks of its own. Every setter stores its argument unchanged, and every
 * getter returns the last value stored. Date, number, magazine, token and the newsstand image can
 * be set but have no getter here.
 */
package com.calvevio.buttonview;

/**
 * One issue of the publisher's list, as MagazineXMLParser reads it from the issues XML or
 * MenuActivity builds it for an offline issue. The ...Saved fields hold the paths of the images
 * once they are kept in the cache dir.
 */
public class MagazineXML {

	/**
	 * Kept as a String, like version, so this class applies no numeric ordering or comparison to
	 * it.
	 */
	private String magazineID;
	private String version;
	private String zip;
	private String language;
	private String title;
	private String url;
	private String date;
	private String number;
	private String magazine;
	private String token;
	private String summary;
	/**
	 * An int that reads 0 until setSummaryPage is called, including for issues whose list gives no
	 * summary page.
	 */
	private int summaryPage;
	// "" until the list names a cover: MenuActivity compares these with "" to know there is none.
	private String cover_thumb = "";
	private String cover_thumb_vertical = "";
	private String newsstand_img;
	private String previewImage1;
	private String previewImage2;
	private String previewImage3;
	/**
	 * The cached-path fields start null, unlike the two cover fields above, which start as "". A
	 * caller therefore has to test for null here, not for "".
	 */
	private String cover_thumb_saved;
	private String cover_thumb_vertical_saved;
	private String previewImage1Saved;
	private String previewImage2Saved;
	private String previewImage3Saved;
	// Only offline issues set it; it stays null for the ones the server lists.
	private Boolean isDebug;

	public String getMagazineID() {
		return magazineID;
	}

	public void setMagazineID(String magazineID) {
		this.magazineID = magazineID;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setMagazine(String magazine) {
		this.magazine = magazine;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getSummaryPage() {
		return summaryPage;
	}

	public void setSummaryPage(int summaryPage) {
		this.summaryPage = summaryPage;
	}

	public String getCover_thumb() {
		return cover_thumb;
	}

	/**
	 * Stores whatever it receives, null included, so passing null replaces the "" default and a
	 * later call to equals on the value would throw.
	 */
	public void setCover_thumb(String cover_thumb) {
		this.cover_thumb = cover_thumb;
	}

	public String getCover_thumb_vertical() {
		return cover_thumb_vertical;
	}

	public void setCover_thumb_vertical(String cover_thumb_vertical) {
		this.cover_thumb_vertical = cover_thumb_vertical;
	}

	public void setNewsstand_img(String newsstand_img) {
		this.newsstand_img = newsstand_img;
	}

	public String getPreviewImage1() {
		return previewImage1;
	}

	public void setPreviewImage1(String previewImage1) {
		this.previewImage1 = previewImage1;
	}

	public String getPreviewImage2() {
		return previewImage2;
	}

	public void setPreviewImage2(String previewImage2) {
		this.previewImage2 = previewImage2;
	}

	public String getPreviewImage3() {
		return previewImage3;
	}

	public void setPreviewImage3(String previewImage3) {
		this.previewImage3 = previewImage3;
	}

	public String getCover_thumb_saved() {
		return cover_thumb_saved;
	}

	/**
	 * Holds a path in the cache dir; the setter does not check that the file exists.
	 */
	public void setCover_thumb_saved(String cover_thumb_saved) {
		this.cover_thumb_saved = cover_thumb_saved;
	}

	public String getCover_thumb_vertical_saved() {
		return cover_thumb_vertical_saved;
	}

	public void setCover_thumb_vertical_saved(String cover_thumb_vertical_saved) {
		this.cover_thumb_vertical_saved = cover_thumb_vertical_saved;
	}

	public String getPreviewImage1Saved() {
		return previewImage1Saved;
	}

	public void setPreviewImage1Saved(String previewImage1Saved) {
		this.previewImage1Saved = previewImage1Saved;
	}

	public String getPreviewImage2Saved() {
		return previewImage2Saved;
	}

	public void setPreviewImage2Saved(String previewImage2Saved) {
		this.previewImage2Saved = previewImage2Saved;
	}

	public String getPreviewImage3Saved() {
		return previewImage3Saved;
	}

	public void setPreviewImage3Saved(String previewImage3Saved) {
		this.previewImage3Saved = previewImage3Saved;
	}

	/**
	 * Returns the boxed value, which is null for issues listed by the server; unboxing it in a
	 * condition throws NullPointerException there.
	 */
	public Boolean getIsDebug() {
		return isDebug;
	}

	public void setIsDebug(Boolean isDebug) {
		this.isDebug = isDebug;
	}
}
