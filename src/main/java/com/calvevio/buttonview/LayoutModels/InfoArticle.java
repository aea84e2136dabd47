package com.calvevio.buttonview.LayoutModels;

/**
 * The overview's information about one article. CentralIndexView only declares a list of them.
 */
public class InfoArticle {
}
