/*
 * Checks that ButtonModel reads a JSON array of name, link list and icon: each link's title goes
 * to getLink_name and its numeric id to getLink as a string, in order.
 */
package com.calnetix.gcamtour.model;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonParser;

import org.junit.Test;

import java.util.Arrays;

public class ButtonModelTest {

    @Test
    public void parsesNameLinksAndIcon() {
        ButtonModel button = new ButtonModel(new JsonParser().parse(
                "[\"Events\", [{\"title\": \"Tournaments\", \"id\": 101}, {\"title\": \"Camps\", \"id\": 102}], \"https://img.example/e.png\"]").getAsJsonArray());
        assertEquals("Events", button.getName());
        assertEquals(Arrays.asList("Tournaments", "Camps"), button.getLink_name());
        assertEquals(Arrays.asList("101", "102"), button.getLink());
        assertEquals("https://img.example/e.png", button.getIcon());
    }
}
