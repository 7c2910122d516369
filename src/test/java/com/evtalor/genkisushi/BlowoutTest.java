/*
 * Checks the blowout screen and its full-screen game page under Robolectric. It covers which
 * screen each kind of link starts, with which extras and flags, and which links load in place. It
 * also checks that a "/pop" link closes the game page and that the blowout screen reloads its page
 * when it resumes.
 */
package com.evtalor.genkisushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class BlowoutTest extends AppTest {

    /**
     * Start URL handed to the blowout screen as its "goto" extra in both tests.
     */
    private static final String GAME = "https://localhost/demo/blowout/?show=game";

    @Test
    public void blowoutLinksOpenTheirScreens() {
        Activity blowout = Robolectric.buildActivity(SettingsBlowoutViewController.class, new Intent().putExtra("goto", GAME)).setup().get();
        WebView web = blowout.findViewById(R.id.profileWebView);
        assertEquals(GAME, url(web));

        // nextStarted() takes started intents in order, so each click is checked before the next
        // one. The menu link with op=startgame opens the cart with op 1.
        click(web, "https://localhost/demo/menu/?op=startgame");
        Intent cart = nextStarted();
        assertEquals(CartViewController.class.getName(), cart.getComponent().getClassName());
        assertEquals(1, cart.getIntExtra("op", 0));
        click(web, "https://localhost/demo/blowout/?op=startgame");
        Intent game = nextStarted();
        assertEquals(BlowoutExpandViewController.class.getName(), game.getComponent().getClassName());
        assertEquals("https://localhost/demo/blowout/?op=startgame", game.getStringExtra("goto"));
        click(web, "https://localhost/demo/unwind/");
        Intent main = nextStarted();
        assertEquals(MainViewController.class.getName(), main.getComponent().getClassName());
        // Masking with the flag checks that CLEAR_TASK is set whatever other flags the intent
        // carries.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        click(web, "https://localhost/demo/dismiss/");
        assertEquals(IntroViewController.class.getName(), nextStarted().getComponent().getClassName());

        // False means the WebView loads these itself. The about link returns true yet starts
        // nothing, and only the "/pop" link finishes the screen.
        assertFalse(click(web, "https://localhost/demo/blowout/?show=leaderboard"));
        assertFalse(click(web, "https://localhost/demo/blowout/?show=redeem"));
        assertFalse(click(web, "https://localhost/demo/game/level2"));
        assertTrue(click(web, "https://localhost/demo/about/"));
        assertEquals(null, nextStarted());
        assertFalse(blowout.isFinishing());
        click(web, "https://localhost/demo/pop/");
        assertTrue(blowout.isFinishing());
    }

    @Test
    public void gamePageClosesOnPopAndTheBlowoutReloadsIt() {
        ActivityController<SettingsBlowoutViewController> blowout =
                Robolectric.buildActivity(SettingsBlowoutViewController.class, new Intent().putExtra("goto", GAME)).setup();
        WebView blowoutWeb = blowout.get().findViewById(R.id.profileWebView);
        Activity game = Robolectric.buildActivity(BlowoutExpandViewController.class,
                new Intent().putExtra("goto", "https://localhost/demo/blowout/?op=startgame")).setup().get();
        WebView web = game.findViewById(R.id.webView);
        assertEquals("https://localhost/demo/blowout/?op=startgame", url(web));

        // An in-game link loads in place and leaves the game page open.
        assertFalse(click(web, "https://localhost/demo/blowout/?op=throw"));
        assertTrue(click(web, "https://localhost/demo/pop/"));
        assertTrue(game.isFinishing());
        // The count is read after the pop, so the assertion isolates the single reload done by
        // pause and resume.
        int reloads = shadowOf(blowoutWeb).getReloadInvocations();
        blowout.pause().resume();
        assertEquals(reloads + 1, shadowOf(blowoutWeb).getReloadInvocations());
    }
}
