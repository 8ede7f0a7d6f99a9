package com.calnetix.gcamtour.ui;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * Lists the links of an action bar button that has several; a choice hands its page back
 * through HomeActivity's static fields, as the menu does.
 */
public class PopUp extends ListActivity {

    private ArrayList<String> links;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        links = getIntent().getStringArrayListExtra("links");
        setListAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, getIntent().getStringArrayListExtra("links_name")));
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        HomeActivity.returnedUrl = "https://www.league-portal.example/pages/" + links.get(position) + "?gcat_mobile_app=true";
        HomeActivity.comesFromPopUp = true;
        finish();
    }
}
