/*
 * Checks the location selector and the single-location screen. The selector loads its page for the
 * stored session and hands a chosen location's URL and its "from" extra on. The location screen's
 * intro link then leads to the menu or to the start screen depending on "from", clearing the task
 * either way.
 */
package com.evtalor.genkisushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LocationsTest extends AppTest {

    @Test
    public void selectorHandsTheChosenLocationOn() {
        storeSession("s1");
        Activity locations = Robolectric.buildActivity(LocationsViewController.class, new Intent().putExtra("from", "settings")).setup().get();
        WebView web = locations.findViewById(R.id.profileWebView);
        assertEquals(page("/selector/"), url(web));

        assertTrue(click(web, "https://localhost/demo/selectlocation/?lid=3"));
        Intent location = nextStarted();
        assertEquals(LocationViewController.class.getName(), location.getComponent().getClassName());
        assertEquals("https://localhost/demo/selectlocation/?lid=3", location.getStringExtra("goto"));
        // "from" is carried through, and the location screen picks its target from it in the test
        // below.
        assertEquals("settings", location.getStringExtra("from"));
        // A selector paging link loads in place.
        assertFalse(click(web, "https://localhost/demo/selector/?page=2"));
    }

    @Test
    public void introLinkLeadsToTheMenuFromSettingsElseToTheStart() {
        // Only "settings" leads to the menu, and an empty "from" leads to the start screen.
        String[][] cases = {{"settings", MainViewController.class.getName()}, {"", IntroViewController.class.getName()}};
        for (String[] fromAndTarget : cases) {
            Activity location = Robolectric.buildActivity(LocationViewController.class,
                    new Intent().putExtra("goto", "https://localhost/demo/selectlocation/?lid=3").putExtra("from", fromAndTarget[0])).setup().get();
            WebView web = location.findViewById(R.id.profileWebView);
            assertEquals("https://localhost/demo/selectlocation/?lid=3", url(web));

            assertTrue(click(web, "https://localhost/demo/intro/"));
            Intent next = nextStarted();
            assertEquals(fromAndTarget[1], next.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The back button finishes the location screen in both cases.
            location.findViewById(R.id.back).performClick();
            assertTrue(location.isFinishing());
        }
    }
}
