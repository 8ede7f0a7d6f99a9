/*
 * Prints what HomeActivity shows after a league is chosen: the loaded page, the bar button names
 * and the menu's groups with their children, using a PortalServer on a free port and calling the
 * page's JavaScript interface directly.
 */
package com.calnetix.gcamtour.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnetix.gcamtour.R;
import com.calnetix.gcamtour.model.MenuModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import portal.PortalServer;

/**
 * The start example, the host's part only: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        HomeActivity.portalUrl = new PortalServer(0).url();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        WebView webView = home.findViewById(R.id.webView);
        // the directory page, when a league is chosen
        ((HomeActivity.WebAppInterface) shadowOf(webView).getJavascriptInterface("Android"))
                .setLeague("3", "7", "5", "Eagles League", null);
        // A fixed 2 seconds, 40 rounds of 50 ms, each draining the main looper so the portal's
        // answers reach the bar and menu; answers slower than that are missing from the printout.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("WebView: " + shadowOf(webView).getLastLoadedUrl());
        LinearLayout bar = home.findViewById(R.id.navigation_bottom);
        for (int i = 0; i < bar.getChildCount(); i++)
            System.out.println("bar: " + ((TextView) bar.getChildAt(i).findViewById(R.id.name)).getText());

        // The last button opens the menu; its started intent builds MenuActivity, whose adapter
        // holds the groups and children printed below.
        bar.getChildAt(bar.getChildCount() - 1).performClick();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        ExpandableListAdapter rows = ((android.widget.ExpandableListView) menu.findViewById(R.id.expandableListView)).getExpandableListAdapter();
        for (int i = 0; i < rows.getGroupCount(); i++) {
            System.out.println("menu: " + ((MenuModel) rows.getGroup(i)).menuName);
            for (int j = 0; j < rows.getChildrenCount(i); j++)
                System.out.println("menu:     " + ((MenuModel) rows.getChild(i, j)).menuName);
        }
    }
}
