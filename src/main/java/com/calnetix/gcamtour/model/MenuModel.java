package com.calnetix.gcamtour.model;

/**
 * One side menu row: a section (header) or one of its pages (child). A row opens its page, or its
 * external link outside the app when it has one.
 */
public class MenuModel {

    public String menuName;
    public String pageId;
    public String externalLink;
    public boolean hasChildren;

    public MenuModel(String menuName, String pageId, String externalLink, boolean hasChildren) {
        this.menuName = menuName;
        this.pageId = pageId;
        this.externalLink = externalLink;
        this.hasChildren = hasChildren;
    }
}
