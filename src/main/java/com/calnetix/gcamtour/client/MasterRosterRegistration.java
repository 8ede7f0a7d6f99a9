package com.calnetix.gcamtour.client;

/**
 * A customer's registration page, as getMasterRoster answers it: the page's id (none when the
 * roster has no registration page) and the link of its sign-in page.
 */
public class MasterRosterRegistration {
    public String registration_page_id;
    public String registration_page_link;
}
