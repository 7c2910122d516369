package com.evtalor.genkisushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SettingsTest extends AppTest {

    private static final int CLEAR_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    private SettingsViewController settings;
    private WebView web;

    private void open() {
        settings = Robolectric.buildActivity(SettingsViewController.class).setup().get();
        web = settings.findViewById(R.id.profileWebView);
    }

    @Test
    public void settingsPageLinksAndMenu() {
        storeSession("s1");
        open();
        assertEquals(page("/settings/") + "&game=enabled&rewards=enabled&opts=u", url(web));

        click(web, "https://localhost/demo/location/");
        Intent locations = nextStarted();
        assertEquals(LocationsViewController.class.getName(), locations.getComponent().getClassName());
        assertEquals("settings", locations.getStringExtra("from"));
        click(web, "https://localhost/demo/blowout/?show=game");
        assertEquals("https://localhost/demo/blowout/?show=game", nextStarted().getStringExtra("goto"));
        click(web, "https://ordering-host.example/order");
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());

        settings.findViewById(R.id.profileToMenu).performClick();
        Intent menu = nextStarted();
        assertEquals(MainViewController.class.getName(), menu.getComponent().getClassName());
        assertEquals(CLEAR_TASK, menu.getFlags() & CLEAR_TASK);
        assertTrue(settings.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(CLEAR_TASK, nextStarted().getFlags() & CLEAR_TASK);
    }

    @Test
    public void sessionSetAndRefreshStoreTheSessionAndReload() {
        storeSession("s1");
        open();

        assertTrue(click(web, "https://localhost/demo/session/set/?session=abc"));
        assertEquals("abc", session());
        assertEquals(page("/settings/") + "&game=enabled&rewards=enabled&opts=u", url(web));
        assertTrue(click(web, "https://localhost/demo/session/set/?session="));
        assertEquals("", session());

        click(web, "https://localhost/demo/session/refresh/");
        assertNotEquals("abc", session());
        assertEquals(36, session().length());
        assertEquals(page("/settings/") + "&game=enabled&rewards=enabled&opts=u", url(web));
    }
}
