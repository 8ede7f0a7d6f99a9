/*
 * Shows the side menu as its own screen and hands the user's choice back through HomeActivity
 * static fields rather than an activity result. onCreate reads page, league, user and link details
 * from intent extras, builds the expandable list from HomeActivity.headerList and childList,
 * expands the group holding the current page, and fills the bottom action bar from
 * HomeActivity.actionBarButtons. Most actions set HomeActivity.returnedUrl, sometimes with a focus
 * index or flag, then finish(). External links open in another app and leave the menu in place.
 * HomeActivity.comesFromMenu is set true in onCreate.
 */
package com.calnetix.gcamtour.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebStorage;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.calnetix.gcamtour.R;
import com.calnetix.gcamtour.model.MenuModel;
import com.calnetix.gcamtour.service.CircleTransform;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * This class defines our expandable side menu.
 *
 */
public class MenuActivity extends Activity {

	private ExpandableListAdapter expandableListAdapter;
	private ExpandableListView expandableListView;
	private TextView navTerms;
	private TextView navPrivacy;
	/**
	 * The extras fields start as "" but are overwritten in onCreate by getStringExtra, which
	 * returns null for an absent extra.
	 */
	private String registration_page_id = "";
	private String registration_page_link = "";
	private String website_id = "";
    private String page_url = "";
	private String current_league_name = "";
	/**
	 * When true, the "back to directory" row is shown and returns page_url.
	 */
	private boolean back_to_directory = false;
	private LinearLayout mBackToDirectory;
	private TextView mCurrentLeagueName;
	private CircleImageView mSecondPhotoBackground;
	private ImageView mSecondPhoto;
	private ImageView mCloseImage;
	private CircleImageView mCurrentUserPhoto;
	private TextView mCurrentUserName;
	private String current_league_logo = "";
	private String current_user_photo = "";
	private String current_user_name = "";
    /**
     * Compared with the string "true" without a null check, so the launching intent must supply
     * it.
     */
    private String is_user_present = "";
    private String page_id = "";
    /**
     * Filled in populateBottomActionBarButtons; onResume and listener use child index i for
     * HomeActivity.actionBarButtons index i.
     */
    private LinearLayout mBottomActionBar;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has finished the activity, so the flag stops
        // reporting the menu as open.
        HomeActivity.comesFromMenu = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If HomeActivity.comesFromPopUp is set when the menu comes back to the front, the menu
        // closes at once.
        if (HomeActivity.comesFromPopUp) {
            HomeActivity.comesFromMenu = false;
            finish();
        }
        else {
            // defocus all buttons in bottom action bar
            for (int i = 0; i < HomeActivity.actionBarButtons.size() - 1; i++) {
                // Stops one short of the last index. With 4 buttons this darkens 0 to 2, and the
                // call below highlights 3. The list needs at least one button, because index size
                // - 1 must exist.
                focusBottomLayout((LinearLayout)mBottomActionBar.getChildAt(i), R.color.darkgray);
            }

            // focus last button of bottom action bar
            focusBottomLayout((LinearLayout)mBottomActionBar.getChildAt(HomeActivity.actionBarButtons.size() - 1), R.color.focus_color);

        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The tablet layout must provide the same view ids as the phone layout, since both are
        // looked up the same way below.
        if (HomeActivity.isTablet)
            setContentView(R.layout.menu_t);
        else
            setContentView(R.layout.menu);

        // get the listview
        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
		navTerms = ((TextView) findViewById(R.id.nav_terms));
		navPrivacy = ((TextView) findViewById(R.id.nav_privacy));
		mBackToDirectory = (LinearLayout)findViewById(R.id.back_to_directory);
		mCurrentLeagueName = (TextView) findViewById(R.id.current_league_name);
		mSecondPhoto = (ImageView) findViewById(R.id.second_photo);
		mCloseImage = (ImageView) findViewById(R.id.close);
		mCurrentUserPhoto = (CircleImageView) findViewById(R.id.current_user_photo);
		mCurrentUserName = (TextView) findViewById(R.id.current_user_name);
		mSecondPhotoBackground = (CircleImageView)findViewById(R.id.second_photo_background);
        

        // getStringExtra returns null for missing extras. current_league_name, current_user_name
        // and current_league_logo are null-checked below. is_user_present, page_id and, when the
        // user is present, current_user_photo are not, so they must be sent.
        registration_page_id = getIntent().getStringExtra("registration_page_id");
		registration_page_link = getIntent().getStringExtra("registration_page_link");
		website_id = getIntent().getStringExtra("website_id");
        page_url = getIntent().getStringExtra("page_url");
        back_to_directory = getIntent().getBooleanExtra("back_to_directory", false);
        current_league_logo = getIntent().getStringExtra("current_league_logo");
        current_league_name = getIntent().getStringExtra("current_league_name");
        current_user_photo = getIntent().getStringExtra("current_user_photo");
        current_user_name = getIntent().getStringExtra("current_user_name");
        is_user_present = getIntent().getStringExtra("is_user_present");
        page_id = getIntent().getStringExtra("page_id");

		// set adapter to expandable list view
		expandableListAdapter = new ExpandableListAdapter(this, HomeActivity.headerList, HomeActivity.childList, page_id);
		// The adapter shares HomeActivity's lists directly, so the rows show those static
		// collections as they are now.
		expandableListView.setAdapter(expandableListAdapter);

        // set the current header item opened if its child is selected
		boolean is_header_view = true;
		// If a header's own pageId is the current page, the selected row is a group and nothing
		// needs expanding. Otherwise the parent group of the current child page is found and
		// expanded.
		for (int i = 0; i < HomeActivity.headerList.size(); i++) {
		    // Checking for null first means headers without a page id are skipped instead of
		    // throwing.
		    if (HomeActivity.headerList.get(i).pageId != null && HomeActivity.headerList.get(i).pageId.equals(page_id))
		        is_header_view = false;
        }
        if (is_header_view) {
            // Returns -1 when no child has the current page id, for example when the page is not
            // in the menu at all.
            int focusedGroupPosition = findFocusedChildView();
            if (focusedGroupPosition != -1)
                expandableListView.expandGroup(focusedGroupPosition);
        }

        // configure the botton action bar
        HomeActivity.comesFromMenu = true;
        // Must run before onResume, which reads mBottomActionBar's children.
        populateBottomActionBarButtons();

        if (back_to_directory == true)
		    mBackToDirectory.setVisibility(View.VISIBLE);
		if (current_league_name != null) {
			mCurrentLeagueName.setVisibility(View.VISIBLE);
			mCurrentLeagueName.setText(current_league_name);
		}
		// A name equal to "ul" is skipped and the layout's default text stays.
		if (current_user_name != null && !current_user_name.equals("ul")) {
			mCurrentUserName.setText(current_user_name);
		}
		if (current_league_logo != null) {
			// Loads the league logo cropped to a circle; the callback only acts once the image has
			// loaded.
			Picasso.with(getApplicationContext()).load(current_league_logo).transform(new CircleTransform()).into(mSecondPhoto, new Callback() {
				@Override
				public void onSuccess() {
					// "#FFFF" decodes to 0x0000FFFF. Its alpha byte is zero, so this ColorDrawable
					// draws fully transparent over the background circle.
					int color = Integer.decode("#FFFF");

					ColorDrawable drawable = new ColorDrawable(color);
					mSecondPhotoBackground.setImageDrawable(drawable);
				}

				@Override
				public void onError() {
				}
			});
		}

		// Closing by the icon clears comesFromMenu before finishing, the same as a back press.
		mCloseImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                HomeActivity.comesFromMenu = false;
				finish();
			}
		});

		// Without a user the photo view keeps its layout default. With a user, an empty photo URL
		// shows the bundled default image, and any other URL is loaded with a thumbnail
		// placeholder and error image.
		if (is_user_present.equals("true")) {
			if (current_user_photo.equals("")) {
				mCurrentUserPhoto.setImageResource(R.drawable.default_photo);
			}
			else
				Picasso.with(getApplicationContext()).load(current_user_photo).placeholder(R.drawable.thumbnail).error(R.drawable.thumbnail).into(mCurrentUserPhoto);
		}

        // 'Terms of Use' button action
		this.navTerms.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The page is not opened here. The URL is left in HomeActivity.returnedUrl and the
				// menu closes.
				HomeActivity.returnedUrl = "https://www.league-portal.example/terms_and_conditions";
				finish();
			}
		});

        // 'Privacy Policy' button action
        this.navPrivacy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				HomeActivity.returnedUrl = "https://www.league-portal.example/privacy_policy";
				finish();
			}
		});

        // 'Back to directory' button action
		this.mBackToDirectory.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Returns the directory URL from the extras and sets a flag so the two can be told
				// apart from an ordinary page choice.
				HomeActivity.returnedUrl = page_url;
				HomeActivity.backToDirectoryPressed = true;
				finish();
			}
		});

		// set group click listener, if clicked group has not children, then clicked page will be opened
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
				// Ignores positions outside the shared header list, which can differ from what the
				// adapter showed if the list changed.
				if (HomeActivity.headerList.size() > 0 & groupPosition < HomeActivity.headerList.size()) {
					MenuModel headerItem = HomeActivity.headerList.get(groupPosition);
						// Only leaf headers act. Headers with children fall through to return
						// false, so the list view expands or collapses them.
						if (!headerItem.hasChildren) {
							// Special entries are matched by their exact English label text.
							if (headerItem.menuName.equals("Sign In / Register")) {
								HomeActivity.returnedUrl = "https://www.league-portal.example/pages/" + registration_page_id + "?gcat_mobile_app=true";
								finish();
							} else if (headerItem.menuName.equals("Sign In")) {
								HomeActivity.returnedUrl = "https://www.league-portal.example" + registration_page_link;
								finish();
							} else {
                                if (headerItem.menuName.equals("Sign Out")) {
                                    HomeActivity.returnedUrl = "https://www.league-portal.example/websites/" + website_id + "/logout";
                                    // Clears the JavaScript Web Storage data held for the app's
                                    // WebViews as part of signing out.
                                    WebStorage.getInstance().deleteAllData();
									finish();
                                } else {
                                    // An external link opens in another app without finish(), so
                                    // the menu stays on the back stack.
                                    if (headerItem.externalLink != null && !headerItem.externalLink.equals("")) {
                                        Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(headerItem.externalLink));
                                        startActivity(webIntent);
                                    }
                                    else {
                                        HomeActivity.returnedUrl = "https://www.league-portal.example/pages/" + headerItem.pageId + "?gcat_mobile_app=true";
                                        // A top-level page has no parent group, so -1 clears the
                                        // group focus.
                                        HomeActivity.focus_group_position = -1;
                                        finish();
                                    }
                                }
							}
						}
				}
				// Returning false keeps the default expand and collapse handling, including for
				// leaf headers that already called finish().
				return false;
			}
		});

		// tracking child element click, if the clicked element is external link, then moving to external link, otherwise moving to clicked page
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, final long id) {
				MenuModel clickedChild = expandableListAdapter.getChild(groupPosition,childPosition);
				// Setting the same adapter again makes the list rebuild its rows before the child
				// is opened.
				parent.setAdapter(expandableListAdapter);
				if (clickedChild.externalLink != null && !clickedChild.externalLink.equals("")) {
					Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickedChild.externalLink));
					startActivity(webIntent);
				}
				else {
					HomeActivity.returnedUrl = "https://www.league-portal.example/pages/" + clickedChild.pageId + "?gcat_mobile_app=true";
					// Records the parent group so focus_group_position points at the group holding
					// the chosen child.
					HomeActivity.focus_group_position = groupPosition;
					finish();
				}
				// True consumes the click so the list view does no default handling.
				return true;
			}
		});
	}

    /*
    * Populate the buttons of the bottom action bar
    * */
	private void populateBottomActionBarButtons() {
		// removeAllViews keeps child index i matched to HomeActivity.actionBarButtons index i,
		// which onResume and listener depend on.
		mBottomActionBar = (LinearLayout) findViewById(R.id.navigation_bottom);
		mBottomActionBar.removeAllViews();
		for (int i = 0; i < HomeActivity.actionBarButtons.size(); i++) {
			View layout = getLayoutInflater().inflate(R.layout.bottom_action_bar, null);
			// Weight 1 for every button splits the bar evenly; with 4 buttons each takes a
			// quarter.
			LayoutParams params = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, 1f);
			layout.setLayoutParams(params);

			TextView tv = (TextView) layout.findViewById(R.id.name);
			tv.setText(HomeActivity.actionBarButtons.get(i).getName());
			tv.setSingleLine(true);
			tv.setEllipsize(TextUtils.TruncateAt.END);
			ImageView img = (ImageView) layout.findViewById(R.id.image);
			// An empty icon URL skips loading and leaves the layout's default image.
			if (!HomeActivity.actionBarButtons.get(i).getIcon().equals("")){
				Picasso.with(getApplicationContext()).load(HomeActivity.actionBarButtons.get(i).getIcon()).into(img);
			}
			mBottomActionBar.addView(layout);
			// The index is captured per button so its click handler finds its own model and view.
			listener(layout, i);
		}
        // last button of bottom action bar is shown focused
		LinearLayout layout = (LinearLayout) this.mBottomActionBar.getChildAt(HomeActivity.actionBarButtons.size() - 1);
		// Children 1 and 2 of bottom_action_bar are taken to be the icon and the label, as in
		// focusBottomLayout.
		ImageView iv = (ImageView) layout.getChildAt(1);
		TextView tv = (TextView) layout.getChildAt(2);
        iv.setColorFilter(getResources().getColor(R.color.focus_color));
		tv.setTextColor(getResources().getColor(R.color.focus_color));
	}

    /*
    * Find header item position in header list which is parent of the opened page, return -1 if none is found
    * */
	private int findFocusedChildView() {
        // Returns the first header that has a child with the current page id. With headers [A
        // (leaf), B (children x, y)] and page_id y, the result is 1. Every header marked
        // hasChildren needs an entry in childList, and every child a non-null pageId.
        for (int i = 0; i < HomeActivity.headerList.size(); i++) {
            if  (HomeActivity.headerList.get(i).hasChildren) {
                for (int j = 0; j < HomeActivity.childList.get(HomeActivity.headerList.get(i)).size(); j++) {
                    if (HomeActivity.childList.get(HomeActivity.headerList.get(i)).get(j).pageId.equals(page_id)) {
                        return i;
                    }
                }
            }
        }

        return -1;
	}

    /*
    * Click handling for bottom action bar buttons. A button with several links opens the popup list, otherwise its page is opened.
    * */
	private void listener(View layout, final int position) {
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LinearLayout selectedLayout = (LinearLayout) mBottomActionBar.getChildAt(position);
                LinearLayout lastLayout = (LinearLayout) mBottomActionBar.getChildAt(HomeActivity.actionBarButtons.size() - 1);

                // The last button is the one shown focused while the menu is open, so clicks on it
                // do nothing here.
                if (HomeActivity.actionBarButtons.size() - 1 != position) {
                    // More than one link opens PopUp with the parallel id and title lists. The
                    // chosen button is highlighted and the last one darkened, and onResume undoes
                    // this when the menu returns.
                    if (HomeActivity.actionBarButtons.get(position).getLink().size() > 1) {
                        focusBottomLayout(selectedLayout, R.color.focus_color);
                        focusBottomLayout(lastLayout, R.color.darkgray);
                        Intent intent = new Intent(MenuActivity.this, PopUp.class);
                        intent.putStringArrayListExtra("links", HomeActivity.actionBarButtons.get(position).getLink());
                        intent.putStringArrayListExtra("links_name", HomeActivity.actionBarButtons.get(position).getLink_name());
                        startActivity(intent);
                    } else {
                        // A single link opens its page directly: link id 17 gives
                        // .../pages/17?gcat_mobile_app=true. The button must have at least one
                        // link, since get(0) is read.
                        HomeActivity.returnedUrl = "https://www.league-portal.example/pages/" + HomeActivity.actionBarButtons.get(position).getLink().get(0) + "?gcat_mobile_app=true";
                        // Tells HomeActivity which action bar button to show focused after the
                        // menu closes.
                        HomeActivity.focusonElement = position;
                        finish();
                    }
                }
			}
		});
	}

    /*
    * Set the colors of a button in bottom action bar, to make button look selected or not
    * */
	private void focusBottomLayout(LinearLayout layout, int colorId) {
		// Uses the same child indices as populateBottomActionBarButtons: 1 for the icon, tinted
		// through a color filter, and 2 for the label.
		ImageView iv = (ImageView) layout.getChildAt(1);
		TextView tv = (TextView) layout.getChildAt(2);
		iv.setColorFilter(getResources().getColor(colorId));
		tv.setTextColor(getResources().getColor(colorId));
	}
}
