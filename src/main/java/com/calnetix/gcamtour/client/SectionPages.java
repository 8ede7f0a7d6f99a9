package com.calnetix.gcamtour.client;

import java.util.ArrayList;

/**
 * A section's pages, as getPages answers it.
 */
public class SectionPages {
    public ArrayList<Page> pages;

    public static class Page {
        public String id;
        public String name;
        public String external_link;
    }
}
