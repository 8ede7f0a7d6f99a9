/*
 * Holds one bottom action bar button: a display name, an icon URL and parallel lists of link ids
 * and link titles. The JSON constructor reads a three-element array in the order name, links,
 * icon, where links is an array of objects with "title" and "id" members. The other constructor
 * sets name, links and icon directly and leaves the title list empty.
 */
package com.calnetix.gcamtour.model;

import com.google.gson.JsonArray;

import java.util.ArrayList;

public class ButtonModel{

    private String name;
    private ArrayList<String> link = new ArrayList<>();
    private ArrayList<String> link_name = new ArrayList<>();
    private String icon;

    public ButtonModel(JsonArray jsonArray) {

        // parse buttons json and create button item
        String text = jsonArray.get(0).toString();
        // toString() on a JSON string keeps its quotes, so the first and last characters are cut;
        // "Home" with quotes becomes Home. Escape sequences inside stay as written.
        name = text.substring(1, text.length() - 1);
        String text_icon = jsonArray.get(2).toString();
        icon = text_icon.substring(1, text_icon.length() - 1);
        JsonArray links = jsonArray.get(1).getAsJsonArray();
        if (links != null) {
            for(int i = 0; i < links.size(); i ++) {
                // Titles get the same quote stripping, and link_name index i lines up with link
                // index i.
                String title = links.get(i).getAsJsonObject().get("title").toString();
                link_name.add(title.substring(1, title.length() - 1));
                // The id is stored as its JSON text with no stripping, so a numeric id 17 is kept
                // as "17", while a string id keeps its quotes.
                link.add(links.get(i).getAsJsonObject().get("id").toString());
            }
        }
    }

    public ButtonModel(String name, ArrayList<String> link, String icon) {
        this.name = name;
        this.link = link;
        this.icon = icon;
    }

    public ArrayList<String> getLink_name(){
        return link_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLink(ArrayList<String> link) {
        this.link = link;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getName() {
        return this.name;
    }

    public ArrayList<String> getLink() {
        return this.link;
    }

    public String getIcon() {
        return this.icon;
    }
}
