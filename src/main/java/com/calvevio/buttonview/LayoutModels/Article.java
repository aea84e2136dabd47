/*
 * Holds one article's parsed layout data: its XML path, page size, paging flag, overlays and
 * titles. startParse creates an XMLParser over the path, passing this article in, then copies the
 * parser's results into the fields. Call startParse before reading the size, paging flag, overlays
 * or titles, since until then they keep their constructor defaults.
 */
package com.calvevio.buttonview.LayoutModels;

import com.calvevio.buttonview.Parser.XMLParser;

import java.util.ArrayList;
import java.util.List;

public class Article {
    /** Post object for the article
     * To init a new article first:
     * Article newArticle = new Article(xml_xmlPath)
     * Call->newArticle.startParse();
     * Get the assets:
     * newArticle.get_overlays();
     * newArticle.get_assets();
     **/

    private XMLParser _parser;
    private String _path;
    private int _readPosition;
    private List<Overlay> _overlays;
    private List<Asset> _assets;
    private Boolean _pagingEnabled;
    /**
     * Index 0 holds the width and index 1 the height, both written by setInitWidth.
     */
    private float[] _size = new float[2];

    /**
     * Stay null until startParse copies them from XMLParser's static title fields.
     */
    public String titleArticle, titleContent, titleDescription;


    public Article(String thePath) {
        _path = thePath;
        _readPosition = 0;
        _overlays = new ArrayList<Overlay>();
        _assets =  new ArrayList<Asset>();
        // Paging stays on until startParse passes in the parser's own flag.
        _pagingEnabled = true;
    }


    /*****************************
     * Getters
     *****************************/
    public XMLParser get_parser() {
        return _parser;
    }

    public String get_path() {
        return _path;
    }

    public int get_readPosition() {
        return _readPosition;
    }

    public List<Overlay> get_overlays() {
        return _overlays;
    }

    public List<Asset> get_assets() {
        return _assets;
    }

    public Boolean get_pagingEnabled() {
        return _pagingEnabled;
    }

    /**
     * Returns the live array, so writes through it change this article's size.
     */
    public float[] get_size() {
        return _size;
    }

    /*****************************
     * Setters
     *****************************/
    public void set_parser(XMLParser _parser) {
        this._parser = _parser;
    }

    public void set_path(String _path) {
        this._path = _path;
    }

    public void set_readPosition(int _readPosition) {
        this._readPosition = _readPosition;
    }

    public void set_overlays(List<Overlay> _overlays) {
        this._overlays = _overlays;
    }

    public void set_assets(List<Asset> _assets) {
        this._assets = _assets;
    }

    public void set_pagingEnabled(Boolean _pagingEnabled) {
        this._pagingEnabled = _pagingEnabled;
    }

    public void set_size(float[] _size) {
        this._size = _size;
    }


    /**
     * The order matters: parse must run before width, height, paging and overlays are read from
     * the parser.
     */
    public void startParse() {
        _parser = new XMLParser(_path, this);
        _parser.parse();
        setInitWidth(_parser.width, _parser.height, _parser.pagingEnabled);
        // Replaces the empty list built in the constructor with the parser's own list.
        _overlays = _parser.getParsedOverlays();
        // These are static fields on XMLParser, shared by all parser instances, so they hold
        // whatever the last parse left there.
        titleArticle = XMLParser.titleArticle;
        titleContent = XMLParser.titleContent;
        titleDescription = XMLParser.titleDescription;
    }


    public void setInitWidth(float width, float height, Boolean pagingEnabled) {
        // Writes into the existing array in place, so an array already returned by get_size shows
        // the new values.
        _size[0] = width; _size[1] = height;
        _pagingEnabled = pagingEnabled;
    }

}
