/*
 * Feeds the side menu to an ExpandableListView: group rows come from the header list in order, and
 * each group's child rows come from the map entry keyed by that header object. The page id given
 * at construction marks the current page, and the matching group or child row is drawn with a blue
 * background, white text and a hidden divider. Layout and row height depend on
 * HomeActivity.isTablet. Drawing a matching child also writes its group index into
 * HomeActivity.focus_group_position, so that static changes as a side effect of rendering.
 */
package com.calnetix.gcamtour.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnetix.gcamtour.R;
import com.calnetix.gcamtour.model.MenuModel;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class defines our expandable side menu.
 *
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter{

	private Context context;
	/**
	 * Compared with each row's pageId through equals on this value, so it must not be null.
	 */
	private String page_id;
	private ArrayList<MenuModel> listDataHeader;
	/**
	 * Keyed by the header MenuModel objects, so a lookup matches the exact header object unless
	 * MenuModel overrides equals and hashCode.
	 */
	private HashMap<MenuModel, ArrayList<MenuModel>> listDataChild;

	public ExpandableListAdapter(Context context, ArrayList<MenuModel> headerList, HashMap<MenuModel, ArrayList<MenuModel>> menus, String page_id) {
		this.context = context;
		this.listDataHeader = headerList;
		this.listDataChild = menus;
		this.page_id = page_id;
	}

	@Override
	public MenuModel getChild(int groupPosition, int childPosition) {
		// Needs a map entry for the group; getChildrenCount reports 0 children when the entry is
		// missing, so the list view never asks for a child there.
		return this.listDataChild.get(this.listDataHeader.get(groupPosition))
				.get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are just positions within their group.
		return childPosition;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		final String childText = getChild(groupPosition, childPosition).menuName;
		LayoutInflater layoutInflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh row is always inflated here and convertView is ignored, unlike getGroupView,
		// which reuses it.
		if (!HomeActivity.isTablet) {
			convertView = layoutInflater.inflate(R.layout.list_group_child, null);
			// Heights are raw pixels: 160 on phones, 100 on tablets.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 160);
			convertView.setLayoutParams(params);
		}
		else {
			convertView = layoutInflater.inflate(R.layout.list_group_child_t, null);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100);
			convertView.setLayoutParams(params);
		}
		TextView line_under_element = (TextView) convertView.findViewById(R.id.border);
		TextView txtListChild = (TextView) convertView
				.findViewById(R.id.lblListItem);

		txtListChild.setText(childText);

		// Highlights the child for the current page and records its group index in
		// HomeActivity.focus_group_position.
		if (page_id.equals(getChild(groupPosition, childPosition).pageId)) {
			convertView.setBackgroundColor(Color.parseColor("#457AB2"));
			txtListChild.setTextColor(Color.WHITE);
			HomeActivity.focus_group_position = groupPosition;
			line_under_element.setVisibility(View.GONE);
		}
		else {
			// The else branch resets the colors and divider explicitly.
			convertView.setBackgroundColor(Color.WHITE);
			txtListChild.setTextColor(Color.parseColor("#6c6c6c"));
			line_under_element.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int countChildren;
		// A header with no entry in the map counts as having no children.
		if (this.listDataChild.get(this.listDataHeader.get(groupPosition)) == null) {
			countChildren = 0;
		}
		else {
			countChildren = this.listDataChild.get(this.listDataHeader.get(groupPosition))
					.size();
		}
		return countChildren;
	}

	@Override
	public MenuModel getGroup(int groupPosition) {
		return this.listDataHeader.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return this.listDataHeader.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String headerTitle = getGroup(groupPosition).menuName;
		// A recycled row is reused as-is, so every text, color and visibility below is set on each
		// call rather than only after inflating.
		if (convertView == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (!HomeActivity.isTablet) {
				convertView = layoutInflater.inflate(R.layout.list_group_header, null);
				// Header heights in pixels: 180 on phones, 110 on tablets.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 180);
				convertView.setLayoutParams(params);
			}
			else {
				convertView = layoutInflater.inflate(R.layout.list_group_header_t, null);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 110);
				convertView.setLayoutParams(params);
			}
		}
		TextView lblListHeader = (TextView) convertView
				.findViewById(R.id.lblListHeader);
		TextView line_under_element = (TextView) convertView.findViewById(R.id.border);

		lblListHeader.setText(headerTitle);

		ImageView arrow_image = (ImageView) convertView
				.findViewById(R.id.arrow_image);
		// The arrow is hidden but keeps its space for leaf headers, points up when expanded and
		// down when collapsed.
		if (!getGroup(groupPosition).hasChildren) {
			arrow_image.setVisibility(View.INVISIBLE);
		} else if (isExpanded) {
			arrow_image.setVisibility(View.VISIBLE);
			arrow_image.setImageResource(R.drawable.arrow_up);
		} else {
			arrow_image.setVisibility(View.VISIBLE);
			arrow_image.setImageResource(R.drawable.arrow_down);
		}
		// Same highlight rule as children, but a matching group does not touch
		// HomeActivity.focus_group_position.
		if (page_id.equals(getGroup(groupPosition).pageId)) {
			convertView.setBackgroundColor(Color.parseColor("#457AB2"));
			lblListHeader.setTextColor(Color.WHITE);
			line_under_element.setVisibility(View.GONE);
		}
		else {
			convertView.setBackgroundColor(Color.WHITE);
			lblListHeader.setTextColor(Color.parseColor("#6c6c6c"));
			line_under_element.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Declared stable even though ids are positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
