/*
 * Checks the menu screen under Robolectric. It covers the page it loads, where its buttons, links
 * and the menu key lead, and how resuming reloads after a session change. It also checks which
 * cart image matches the server's item count and that the device's Firebase token reaches the
 * server for the session. start() and cartImageFor() build the screen and wait for its background
 * calls before any assertion.
 */
package com.evtalor.genkisushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ImageButton;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainViewControllerTest extends AppTest {

    private MainViewController start(Intent intent) throws InterruptedException {
        MainViewController main = Robolectric.buildActivity(MainViewController.class, intent).setup().get();
        settle();
        return main;
    }

    /**
     * Each count gets its own session, such as "cart-12", so item counts from earlier calls do not
     * carry over. The plain cart image seen after waitForWorkers shows the update is posted to the
     * main thread.
     */
    private int cartImageFor(int items) throws InterruptedException {
        storeSession("cart-" + items);
        server.session(session()).items = items;
        ImageButton cart = Robolectric.buildActivity(MainViewController.class).setup().get().findViewById(R.id.menuToCart);
        waitForWorkers();
        assertEquals("changed off the main thread", R.drawable.cart, image(cart));
        settle();
        return image(cart);
    }

    @Test
    public void menuPageAndItsButtonsAndLinks() throws Exception {
        storeSession("s1");
        MainViewController main = start(new Intent());
        WebView menu = main.findViewById(R.id.menuWebView);
        assertEquals(page("/menu/"), url(menu));
        // An "op" extra of 1 loads the same menu page.
        assertEquals(page("/menu/"), url(start(new Intent().putExtra("op", 1)).findViewById(R.id.menuWebView)));

        main.findViewById(R.id.menuToProfile).performClick();
        assertEquals(SettingsViewController.class.getName(), nextStarted().getComponent().getClassName());
        main.findViewById(R.id.menuToCart).performClick();
        Intent cart = nextStarted();
        assertEquals(CartViewController.class.getName(), cart.getComponent().getClassName());
        assertEquals(1, cart.getIntExtra("op", 0));

        // An item link opens the item screen even with nav=settings in it, while another page with
        // nav=settings opens settings, so the item path wins over nav=settings.
        assertTrue(click(menu, "https://localhost/demo/item/?iid=12&nav=settings"));
        Intent item = nextStarted();
        assertEquals(ItemViewController.class.getName(), item.getComponent().getClassName());
        assertEquals("https://localhost/demo/item/?iid=12&nav=settings", item.getStringExtra("goto"));
        click(menu, "https://localhost/demo/page/?nav=settings");
        assertEquals(SettingsViewController.class.getName(), nextStarted().getComponent().getClassName());
        click(menu, "https://www.doordash.com/store/1");
        assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
        assertTrue(click(menu, "https://localhost/demo/about/"));
        assertEquals(null, nextStarted());
    }

    @Test
    public void resumeReloadsTheMenuWhenTheSessionChanged() throws Exception {
        storeSession("s1");
        ActivityController<MainViewController> controller = Robolectric.buildActivity(MainViewController.class,
                new Intent().putExtra("goto", page("/menu/") + "&cat=4")).setup();
        settle();
        WebView menu = controller.get().findViewById(R.id.menuWebView);

        // With the same session, resuming keeps the "goto" page with &cat=4. After the session
        // changes to s2, it reloads the plain menu page built with s2.
        controller.pause().resume();
        assertEquals(page("/menu/") + "&cat=4", url(menu));
        storeSession("s2");
        controller.pause().resume();
        assertEquals(page("/menu/"), url(menu));
    }

    @Test
    public void menuKeyOpensTheMenu() throws Exception {
        assertTrue(start(new Intent()).onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)));
        assertEquals(MainViewController.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void cartImageShowsTheServersCount() throws Exception {
        assertEquals(R.drawable.cart, cartImageFor(0));
        assertEquals(R.drawable.cart1, cartImageFor(1));
        // A count of 12 shows the cart10 image.
        assertEquals(R.drawable.cart10, cartImageFor(12));
    }

    @Test
    public void deviceTokenIsRegisteredForTheSession() throws Exception {
        storeSession("s1");
        start(new Intent());

        // The token Firebase reports must equal the one the server recorded for session s1.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertNotNull(token);
        assertEquals(token, server.session("s1").deviceToken);
    }
}
