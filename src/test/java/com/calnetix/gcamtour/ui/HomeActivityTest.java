/*
 * Drives HomeActivity with Robolectric against a local PortalServer. Each test launches the
 * activity, plays the page's part by calling the registered JavaScript interface directly, then
 * opens MenuActivity and PopUp from the intents that HomeActivity starts. Answers arrive
 * asynchronously, so the tests poll with waitFor while draining the main looper. A return home is
 * simulated by pausing HomeActivity before a child opens and resuming it after the child finishes;
 * that resume is when onResume acts on the static fields the child set.
 */
package com.calnetix.gcamtour.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnetix.gcamtour.R;
import com.calnetix.gcamtour.model.MenuModel;
import com.google.android.gms.iid.InstanceID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import portal.PortalServer;

/**
 * HomeActivity launched as a user launches it, with the API answered by stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Started once and shared by every test of the run; port 0 lets the system pick a free port.
     */
    private static PortalServer server;
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;
    private int tokensBefore;

    @Before
    public void launch() throws Exception {
        if (server == null)
            server = new PortalServer(0);
        // Set before the build because onCreate reads it for the Retrofit base URL and the
        // directory page.
        HomeActivity.portalUrl = server.url();
        // postedToken waits until the server holds more tokens than this count.
        tokensBefore = server.tokens.size();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
    }

    @Test
    public void startOpensTheDirectory() {
        assertEquals(server.url() + "/?gcat_mobile_app=true", url());
        assertFalse(HomeActivity.isTablet);
        assertEquals("[Menu]", names(bar(home)));
        assertTrue(HomeActivity.headerList.isEmpty());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void startOnATablet() {
        assertTrue(HomeActivity.isTablet);
        // On a tablet-width configuration the menu still opens and stays open.
        assertFalse(openMenu().get().isFinishing());
    }

    @Test
    public void startPostsThePushToken() throws Exception {
        assertEquals("android", server.tokens.get(postedToken()).get("token_type"));
    }

    @Test
    public void leagueLoadsTheBarAndTheMenu() throws Exception {
        openLeague();
        // Two bar buttons come from the portal data, with Menu kept last.
        assertEquals("[Home, Events, Menu]", names(bar(home)));
        List<MenuModel> headers = HomeActivity.headerList;
        assertEquals("Schedule Teams Rules Shop", headers.get(0).menuName + " " + headers.get(1).menuName + " " + headers.get(2).menuName + " " + headers.get(3).menuName);
        // childList is keyed by the header instance, so the lookup uses the object taken from
        // headerList.
        MenuModel page = HomeActivity.childList.get(headers.get(0)).get(1);
        assertEquals("Spring Season 112", page.menuName + " " + page.pageId);
        // Rules has no pages, so it stays a leaf opening its own page 130; Shop is a leaf with an
        // external link.
        assertFalse(headers.get(2).hasChildren);
        assertEquals("130", headers.get(2).pageId);
        assertEquals("https://shop.league-portal.example", headers.get(3).externalLink);
    }

    @Test
    public void homeBarButtons() throws Exception {
        openLeague();
        // Home has one link, so it loads page 100 and is highlighted.
        bar(home).getChildAt(0).performClick();
        assertPage("100");
        assertEquals(home.getColor(R.color.focus_color), text(bar(home), 0).getCurrentTextColor());

        // Events has two links, so it starts PopUp with ids and titles in the same order instead
        // of loading a page.
        bar(home).getChildAt(1).performClick();
        Intent popUp = shadowOf(home).getNextStartedActivity();
        assertEquals("[101, 102] [Tournaments, Camps]", popUp.getStringArrayListExtra("links") + " " + popUp.getStringArrayListExtra("links_name"));

        Intent menu = menuIntent();
        // page_id comes from the loaded page 100; no user has signed in; a league is open.
        assertEquals("100 false true", menu.getStringExtra("page_id") + " " + menu.getStringExtra("is_user_present") + " " + menu.getBooleanExtra("back_to_directory", false));
    }

    @Test
    public void menuShowsTheLeagueAndTheOpenPage() throws Exception {
        openLeague();
        // Loading this URL lets openMenu extract 112, which belongs to the first group.
        webView().loadUrl("https://www.league-portal.example/pages/112?gcat_mobile_app=true");
        MenuActivity menu = openMenu().get();
        assertEquals("Eagles League", ((TextView) menu.findViewById(R.id.current_league_name)).getText().toString());
        ExpandableListView list = menu.findViewById(R.id.expandableListView);
        // Four sections come first, so the sign-in row is group 4; the league has a registration
        // page, hence Sign In / Register.
        assertEquals("Sign In / Register", group(list, 4));
        assertTrue(list.isGroupExpanded(0));
        assertFalse(list.isGroupExpanded(1));
    }

    @Test
    public void menuWithoutRegistrationPageSignsIn() throws Exception {
        // Customer 4 has no registration page id, so the label is plain Sign In, and its single
        // section puts the sign-in row at group 1.
        site().setLeague("4", "8", "6", "Falcons League", null);
        // A non-null registration_page_link shows that the roster answer arrived; each poll clicks
        // Menu and takes the started intent.
        waitFor(() -> !HomeActivity.headerList.isEmpty() && menuIntent().getStringExtra("registration_page_link") != null);
        ActivityController<MenuActivity> menu = openMenu();
        ExpandableListView list = menu.get().findViewById(R.id.expandableListView);
        assertEquals("Sign In", group(list, 1));
        list.performItemClick(null, 1, 1);
        backHome(menu);
        assertEquals("https://www.league-portal.example/websites/6/sign_in", url());
    }

    @Test
    public void menuChoicesLoadTheirPages() throws Exception {
        openLeague();
        ActivityController<MenuActivity> menu = openMenu();
        ExpandableListView list = menu.get().findViewById(R.id.expandableListView);
        // With group 0 expanded, flat position 2 is its second child, page 112.
        list.expandGroup(0);
        list.performItemClick(null, 2, 1);
        backHome(menu);
        assertPage("112");

        menu = openMenu();
        list = menu.get().findViewById(R.id.expandableListView);
        list.performItemClick(null, 5, 3);
        // An external link starts an outside activity with the link as its data and leaves the
        // menu open.
        assertFalse(menu.get().isFinishing());
        assertEquals("https://shop.league-portal.example", shadowOf(menu.get()).getNextStartedActivity().getDataString());
        list.performItemClick(null, 6, 4);
        backHome(menu);
        assertPage("300");
    }

    @Test
    public void backToDirectoryForgetsTheLeague() throws Exception {
        openLeague();
        ActivityController<MenuActivity> menu = openMenu();
        // The menu finishing with back to directory makes onResume forget the league on return.
        menu.get().findViewById(R.id.back_to_directory).performClick();
        backHome(menu);
        assertEquals(server.url() + "/?gcat_mobile_app=true", url());
        assertEquals("[Menu]", names(bar(home)));
        assertTrue(HomeActivity.headerList.isEmpty() && HomeActivity.childList.isEmpty());
    }

    @Test
    public void closeAndBackKeepThePage() throws Exception {
        openLeague();
        String page = url();
        ActivityController<MenuActivity> menu = openMenu();
        menu.get().findViewById(R.id.close).performClick();
        backHome(menu);
        menu = openMenu();
        // Neither close nor back hands a URL back, so the page stays as it was.
        menu.get().onBackPressed();
        backHome(menu);
        assertEquals(page, url());
    }

    @Test
    public void menuBarButtons() throws Exception {
        openLeague();
        ActivityController<MenuActivity> menu = openMenu();
        // The menu's own bar works like home's: its first button loads page 100, and the highlight
        // shows on home's bar.
        bar(menu.get()).getChildAt(0).performClick();
        backHome(menu);
        assertPage("100");
        assertEquals(home.getColor(R.color.focus_color), text(bar(home), 0).getCurrentTextColor());

        menu = openMenu();
        bar(menu.get()).getChildAt(1).performClick();
        menu.pause();
        // Backing out of PopUp hands nothing back, so the menu stays open after resuming.
        Robolectric.buildActivity(PopUp.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get().onBackPressed();
        menu.resume();
        assertFalse(menu.get().isFinishing());

        bar(menu.get()).getChildAt(1).performClick();
        menu.pause();
        PopUp popUp = Robolectric.buildActivity(PopUp.class, shadowOf(menu.get()).getNextStartedActivity()).setup().get();
        // Choosing the second entry hands page 102 back and finishes PopUp; resuming the menu then
        // finishes it too.
        popUp.getListView().performItemClick(null, 1, 1);
        assertTrue(popUp.isFinishing());
        menu.resume();
        backHome(menu);
        assertPage("102");
    }

    @Test
    public void signedInUserAndSignOut() throws Exception {
        openLeague();
        String token = postedToken();
        // An empty photo makes the menu show the default drawable.
        site().setUser("42", "77", "Jane Doe", "");
        waitFor(() -> "77".equals(server.tokens.get(token).get("member_id")) && "42".equals(server.tokens.get(token).get("user_id")));

        ActivityController<MenuActivity> menu = openMenu();
        assertEquals("Jane Doe", ((TextView) menu.get().findViewById(R.id.current_user_name)).getText().toString());
        ImageView photo = menu.get().findViewById(R.id.current_user_photo);
        assertEquals(R.drawable.default_photo, shadowOf(photo.getDrawable()).getCreatedFromResId());
        ExpandableListView list = menu.get().findViewById(R.id.expandableListView);
        assertEquals("Sign Out", group(list, 4));
        // Selecting Sign Out loads the logout page of website 5.
        list.performItemClick(null, 4, 4);
        backHome(menu);
        assertEquals("https://www.league-portal.example/websites/5/logout", url());

        // An empty userId signs out: the server gets an empty user_id, and the menu label returns
        // to Sign In / Register.
        site().setUser("", "", "", "");
        waitFor(() -> "".equals(server.tokens.get(token).get("user_id")));
        assertEquals("false", menuIntent().getStringExtra("is_user_present"));
        assertEquals("Sign In / Register", HomeActivity.headerList.get(4).menuName);
    }

    private void openLeague() throws Exception {
        // Customer 3, league 7, website 5.
        site().setLeague("3", "7", "5", "Eagles League", server.url() + "/logo.png");
        // Waits for all three answers: two bar buttons plus Menu, two sections with pages, and the
        // roster's registration page id.
        waitFor(() -> bar(home).getChildCount() == 3 && HomeActivity.childList.size() == 2
                && menuIntent().getStringExtra("registration_page_id") != null);
    }

    private String postedToken() throws Exception {
        waitFor(() -> server.tokens.size() > tokensBefore);
        // InstanceID keeps one token per install in preferences, so this returns the token that
        // was posted.
        return InstanceID.getInstance(home).getToken(home.getString(R.string.gcm_defaultSenderId), "GCM");
    }

    private Intent menuIntent() {
        // Clicking the last button rebuilds the sign-in row and starts MenuActivity;
        // getNextStartedActivity takes that intent off the queue.
        bar(home).getChildAt(bar(home).getChildCount() - 1).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    private ActivityController<MenuActivity> openMenu() {
        Intent intent = menuIntent();
        // Home is paused as on a real switch, so controller.resume later runs onResume.
        controller.pause();
        return Robolectric.buildActivity(MenuActivity.class, intent).setup();
    }

    private void backHome(ActivityController<MenuActivity> menu) {
        assertTrue(menu.get().isFinishing());
        menu.pause().stop().destroy();
        controller.resume();
    }

    private HomeActivity.WebAppInterface site() {
        // The same object HomeActivity registered as Android, called as the page would call it;
        // its calls post their work to the main looper.
        return (HomeActivity.WebAppInterface) shadowOf(webView()).getJavascriptInterface("Android");
    }

    private WebView webView() {
        return home.findViewById(R.id.webView);
    }

    private void assertPage(String id) {
        assertEquals("https://www.league-portal.example/pages/" + id + "?gcat_mobile_app=true", url());
    }

    private String url() {
        return shadowOf(webView()).getLastLoadedUrl();
    }

    private static String group(ExpandableListView list, int position) {
        return ((MenuModel) list.getExpandableListAdapter().getGroup(position)).menuName;
    }

    private static LinearLayout bar(Activity activity) {
        return activity.findViewById(R.id.navigation_bottom);
    }

    private static TextView text(LinearLayout bar, int button) {
        // Child 2 is the name view, the one focusButton colours.
        return (TextView) ((LinearLayout) bar.getChildAt(button)).getChildAt(2);
    }

    private static String names(LinearLayout bar) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < bar.getChildCount(); i++)
            names.add(text(bar, i).getText().toString());
        return names.toString();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms, about 10 seconds, each draining the main looper so posted UI
        // work and Retrofit callbacks run; the final assert fails if the condition never held.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
