package com.calnetix.gcamtour.client;

/**
 * One section of a league's menu, as getAllSections answers it. A section without pages opens
 * page_id, or external_link outside the app.
 */
public class Section {
    public String id;
    public String name;
    public String page_id;
    public String external_link;
}
