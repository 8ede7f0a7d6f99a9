/*
 * Shows the league portal in a WebView and keeps a bottom bar and a side menu in step with the
 * league the page reports. The page calls setLeague and setUser through the JavaScript object
 * named Android; setLeague clears the old league, then fetches the bar buttons, the sections with
 * their pages and the registration page in parallel, and each callback fills the shared static
 * lists. The last bar button always opens MenuActivity with the current state as extras.
 * MenuActivity and PopUp answer by setting the static fields, which onResume reads and resets. The
 * push token is fetched once, on a background thread, and posted at start.
 */
package com.calnetix.gcamtour.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnetix.gcamtour.BuildConfig;
import com.calnetix.gcamtour.R;
import com.calnetix.gcamtour.client.MasterRosterRegistration;
import com.calnetix.gcamtour.client.Section;
import com.calnetix.gcamtour.client.SectionPages;
import com.calnetix.gcamtour.interfaces.RetrofitApi;
import com.calnetix.gcamtour.model.ButtonModel;
import com.calnetix.gcamtour.model.MenuModel;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The start: the portal's website in a WebView, with the bottom action bar.
 *
 */
public class HomeActivity extends Activity {

	// the portal's address, for its API and its start page
	public static String portalUrl = "https://www.league-portal.example";

	// shared with MenuActivity and PopUp, which hand their choices back through it
	public static boolean isTablet = false;
	/**
	 * Read only in onResume, which resets it; with no focusonElement pending it clears the bar
	 * highlight.
	 */
	public static boolean comesFromMenu = false;
	public static boolean comesFromPopUp = false;
	public static boolean backToDirectoryPressed = false;
	/**
	 * A page to load on return; onResume loads it once and sets it back to null.
	 */
	public static String returnedUrl = null;
	/**
	 * Bar button index to highlight on return, -1 meaning none; onResume uses it and then resets
	 * it.
	 */
	public static int focusonElement = -1;
	public static int focus_group_position = -1;
	public static ArrayList<ButtonModel> actionBarButtons = new ArrayList<>();
	/**
	 * Menu groups in arrival order; forgetLeague clears it and openMenu appends the sign-in row at
	 * the end.
	 */
	public static ArrayList<MenuModel> headerList = new ArrayList<>();
	/**
	 * Keyed by the header object itself, since MenuModel has no equals or hashCode, so a lookup
	 * needs the same instance that addSection put in headerList.
	 */
	public static HashMap<MenuModel, ArrayList<MenuModel>> childList = new HashMap<>();

	private static final String TAG = "HomeActivity";
	private WebView mWebView;
	private LinearLayout mBottomActionBar;
	private RetrofitApi api;
	private String page_url, device_token;
	// the open league, null in the directory
	private String league_id, website_id, current_league_name, current_league_logo, registration_page_id, registration_page_link;
	// the signed-in user, "" when none
	private String user_id = "", current_user_name = "", current_user_photo = "";
	/**
	 * The sign-in row added last, kept so openMenu can remove it before adding a fresh one.
	 */
	private MenuModel signInItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A device whose smallest width is 600dp counts as a tablet; one at 599dp does not.
		isTablet = getResources().getConfiguration().smallestScreenWidthDp >= 600;
		setContentView(R.layout.home);
		mWebView = (WebView) findViewById(R.id.webView);
		mBottomActionBar = (LinearLayout) findViewById(R.id.navigation_bottom);

		// Scalars is registered before Gson so calls declared to return String get the raw body;
		// Retrofit asks the factories in order, and Gson would otherwise claim those calls too.
		api = new Retrofit.Builder().baseUrl(portalUrl)
				.addConverterFactory(ScalarsConverterFactory.create())
				.addConverterFactory(GsonConverterFactory.create())
				.build().create(RetrofitApi.class);

		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setWebViewClient(new WebViewClient());
		// The page reaches WebAppInterface as window.Android, which needs the JavaScript enabled
		// above.
		mWebView.addJavascriptInterface(new WebAppInterface(), "Android");

		// the league directory
		page_url = portalUrl + "/?gcat_mobile_app=true";
		// Puts the Menu button in place before any league loads; loadLeague later carries it over
		// as the last button.
		forgetLeague();
		mWebView.loadUrl(page_url);

		// register this device's push token with the portal
		new Thread(() -> {
			// getToken blocks on the push service, so it runs off the main thread, and
			// device_token stays null until it returns.
			device_token = InstanceID.getInstance(this).getToken(getString(R.string.gcm_defaultSenderId), "GCM");
			if (BuildConfig.IS_AUSTRALIA)
				send(api.postDeviceTokenAustralia(device_token, "android", "australia"));
			else
				send(api.postDeviceToken(device_token, "android"));
		}).start();
	}

	// acts on what the menu or the popup handed back
	@Override
	protected void onResume() {
		super.onResume();
		// Handled first, so a returned URL below loads after the league state is gone.
		if (backToDirectoryPressed) {
			backToDirectoryPressed = false;
			forgetLeague();
		}
		if (returnedUrl != null) {
			mWebView.loadUrl(returnedUrl);
			returnedUrl = null;
		}
		// A button handed back takes priority; a plain return from the menu leaves no button
		// highlighted.
		if (focusonElement != -1) {
			focusButton(focusonElement);
			focusonElement = -1;
		} else if (comesFromMenu) {
			// a menu page is open, so no bar button is
			focusButton(-1);
		}
		comesFromMenu = false;
		comesFromPopUp = false;
	}

	// called by the website
	class WebAppInterface {

		// the league that the website shows
		@JavascriptInterface
		public void setLeague(String customerId, String leagueId, String websiteId, String name, String logo) {
			// JavaScript interface methods run on a WebView background thread, so the work, which
			// touches views and fields, is posted to the UI thread.
			runOnUiThread(() -> loadLeague(customerId, leagueId, websiteId, name, logo));
		}

		// the signed-in user; an empty userId when signed out
		@JavascriptInterface
		public void setUser(String userId, String memberId, String name, String photo) {
			runOnUiThread(() -> {
				user_id = userId;
				current_user_name = name;
				current_user_photo = TextUtils.isEmpty(photo) ? "" : photo;
				// Sent on every call, sign-out included, so the portal's record for this device
				// carries the current user and member ids, both empty after sign-out.
				send(api.updateUserId(device_token, userId, memberId));
			});
		}
	}

	/*
	 * Load the league's bar buttons, menu and registration page
	 * */
	private void loadLeague(String customerId, String leagueId, String websiteId, String name, String logo) {
		// Clears the previous league's bar, menu and registration data first, so answers for this
		// league never mix with the old ones.
		forgetLeague();
		league_id = leagueId;
		website_id = websiteId;
		current_league_name = name;
		current_league_logo = logo;

		// The three requests run in parallel; Retrofit on Android calls back on the main thread,
		// so these callbacks can change views and the static lists directly.
		api.getActionBarButtonsUS(customerId, leagueId).enqueue(new Answer<JsonArray>() {
			@Override
			public void onResponse(Call<JsonArray> call, Response<JsonArray> response) {
				if (!response.isSuccessful())
					return;
				ArrayList<ButtonModel> buttons = new ArrayList<>();
				for (JsonElement button : response.body())
					buttons.add(new ButtonModel(button.getAsJsonArray()));
				// Keeps the current last button, the Menu button that forgetLeague added, at the
				// end: answers Home and Events give Home, Events, Menu.
				buttons.add(actionBarButtons.get(actionBarButtons.size() - 1));
				actionBarButtons = buttons;
				populateBottomActionBarButtons();
			}
		});

		api.getAllSections(leagueId).enqueue(new Answer<ArrayList<HashMap<String, Section>>>() {
			@Override
			public void onResponse(Call<ArrayList<HashMap<String, Section>>> call, Response<ArrayList<HashMap<String, Section>>> response) {
				if (!response.isSuccessful())
					return;
				// Each map's values are sections, added in the order iterated; each one starts its
				// own getPages request.
				for (HashMap<String, Section> item : response.body())
					for (Section section : item.values())
						addSection(section);
			}
		});

		api.getMasterRoster(customerId).enqueue(new Answer<MasterRosterRegistration>() {
			@Override
			public void onResponse(Call<MasterRosterRegistration> call, Response<MasterRosterRegistration> response) {
				if (response.isSuccessful()) {
					registration_page_id = response.body().registration_page_id;
					registration_page_link = response.body().registration_page_link;
				}
			}
		});
	}

	/*
	 * Add a section to the menu; once its pages are in, a section with pages is a group of them
	 * */
	private void addSection(Section section) {
		// Added at once as a leaf, so the menu order follows the order of the sections and not the
		// order in which their pages arrive.
		final MenuModel header = new MenuModel(section.name, section.page_id, section.external_link, false);
		headerList.add(header);
		api.getPages(section.id).enqueue(new Answer<HashMap<String, SectionPages>>() {
			@Override
			public void onResponse(Call<HashMap<String, SectionPages>> call, Response<HashMap<String, SectionPages>> response) {
				if (!response.isSuccessful())
					return;
				ArrayList<MenuModel> children = new ArrayList<>();
				for (SectionPages answer : response.body().values())
					if (answer.pages != null)
						for (SectionPages.Page page : answer.pages)
							children.add(new MenuModel(page.name, page.id, page.external_link, false));
				// A section whose answer has no pages stays a leaf that opens page_id or
				// external_link.
				if (!children.isEmpty()) {
					childList.put(header, children);
					header.hasChildren = true;
				}
			}
		});
	}

	/*
	 * Back to the directory: no league, so the bar holds only Menu and the menu is empty
	 * */
	private void forgetLeague() {
		// Chained assignment: all six league fields become null, which openMenu reads as no league
		// open.
		league_id = website_id = current_league_name = current_league_logo = registration_page_id = registration_page_link = null;
		headerList.clear();
		childList.clear();
		actionBarButtons = new ArrayList<>();
		// The Menu button has no links and an empty icon, so populateBottomActionBarButtons skips
		// the image load for it.
		actionBarButtons.add(new ButtonModel("Menu", new ArrayList<String>(), ""));
		populateBottomActionBarButtons();
	}

	private void populateBottomActionBarButtons() {
		// Rebuilds the whole bar; each click listener captures its index, so the indexes match
		// actionBarButtons until the next rebuild.
		mBottomActionBar.removeAllViews();
		for (int i = 0; i < actionBarButtons.size(); i++) {
			final int position = i;
			ButtonModel button = actionBarButtons.get(i);
			View layout = getLayoutInflater().inflate(R.layout.bottom_action_bar, mBottomActionBar, false);
			((TextView) layout.findViewById(R.id.name)).setText(button.getName());
			if (!button.getIcon().equals(""))
				Picasso.with(getApplicationContext()).load(button.getIcon()).into((ImageView) layout.findViewById(R.id.image));
			layout.setOnClickListener(v -> onBottomButtonClick(position));
			mBottomActionBar.addView(layout);
		}
	}

	/*
	 * The last button opens the menu; one with several links opens the popup list, otherwise its page is opened
	 * */
	private void onBottomButtonClick(int position) {
		ButtonModel button = actionBarButtons.get(position);
		// Position is checked before the links, so the last button opens the menu whatever links
		// it holds.
		if (position == actionBarButtons.size() - 1) {
			openMenu();
			return;
		}
		focusButton(position);
		// Several links go to PopUp with ids and names in matching order; a single link loads its
		// page directly.
		if (button.getLink().size() > 1) {
			Intent intent = new Intent(this, PopUp.class);
			intent.putStringArrayListExtra("links", button.getLink());
			intent.putStringArrayListExtra("links_name", button.getLink_name());
			startActivity(intent);
		} else
			mWebView.loadUrl("https://www.league-portal.example/pages/" + button.getLink().get(0) + "?gcat_mobile_app=true");
	}

	private void openMenu() {
		// the last group signs in or out
		headerList.remove(signInItem);
		boolean is_user_present = !TextUtils.isEmpty(user_id);
		if (league_id != null) {
			// A user present gives Sign Out; otherwise an empty registration_page_id gives Sign In
			// and a set one gives Sign In / Register.
			signInItem = new MenuModel(is_user_present ? "Sign Out" : TextUtils.isEmpty(registration_page_id) ? "Sign In" : "Sign In / Register", null, null, false);
			headerList.add(signInItem);
		}
		// /pages/112?gcat_mobile_app=true gives 112; a null URL becomes the string null, which
		// does not match, so the extra is then empty.
		Matcher page = Pattern.compile("/pages/([^/?#]+)").matcher(String.valueOf(mWebView.getUrl()));

		Intent intent = new Intent(this, MenuActivity.class);
		intent.putExtra("page_id", page.find() ? page.group(1) : "");
		intent.putExtra("is_user_present", String.valueOf(is_user_present));
		// True only while a league is open.
		intent.putExtra("back_to_directory", league_id != null);
		intent.putExtra("page_url", page_url);
		intent.putExtra("current_league_name", current_league_name);
		intent.putExtra("current_league_logo", current_league_logo);
		intent.putExtra("website_id", website_id);
		intent.putExtra("current_user_name", current_user_name);
		intent.putExtra("current_user_photo", current_user_photo);
		intent.putExtra("registration_page_id", registration_page_id);
		intent.putExtra("registration_page_link", registration_page_link);
		startActivity(intent);
	}

	/*
	 * Show one bar button selected, the others not; -1 for none
	 * */
	private void focusButton(int position) {
		// Children 1 and 2 are the icon and name views of bottom_action_bar; a position of -1
		// matches no index and greys every button.
		for (int i = 0; i < mBottomActionBar.getChildCount(); i++) {
			LinearLayout layout = (LinearLayout) mBottomActionBar.getChildAt(i);
			int color = getResources().getColor(i == position ? R.color.focus_color : R.color.darkgray);
			((ImageView) layout.getChildAt(1)).setColorFilter(color);
			((TextView) layout.getChildAt(2)).setTextColor(color);
		}
	}

	/**
	 * Fire and forget: only the URL and status code of the answer are logged, and the body is
	 * ignored.
	 */
	private void send(Call<String> call) {
		call.enqueue(new Answer<String>() {
			@Override
			public void onResponse(Call<String> call, Response<String> response) {
				Log.i(TAG, call.request().url() + ": " + response.code());
			}
		});
	}

	/*
	 * An API answer; a failed call is logged
	 * */
	private abstract static class Answer<T> implements Callback<T> {
		/**
		 * Subclasses implement only onResponse; a failed call, such as a network error or a body
		 * that cannot be converted, is logged with its URL and dropped.
		 */
		@Override
		public void onFailure(Call<T> call, Throwable t) {
			Log.w(TAG, call.request().url().toString(), t);
		}
	}
}
