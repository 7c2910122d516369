/*
 * Checks the item and cart screens under Robolectric. For the item screen, it covers the cart
 * badge, buttons and links, and the reload after the stored session changes. For the cart screen,
 * it covers the page, its link handling and where its back button leads for each "op" value.
 */
package com.evtalor.genkisushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ItemAndCartTest extends AppTest {

    @Test
    public void itemPageLinksAndCartButton() throws Exception {
        storeSession("s1");
        // One item in the server's record for s1 should show the cart1 image once the count
        // arrives.
        server.session("s1").items = 1;
        String itemPage = page("/item/") + "&iid=12";
        ActivityController<ItemViewController> controller =
                Robolectric.buildActivity(ItemViewController.class, new Intent().putExtra("goto", itemPage)).setup();
        ItemViewController item = controller.get();
        // After the workers finish but before the main looper runs, the image is still the plain
        // cart, which shows the change is posted to the main thread. settle() then applies it.
        waitForWorkers();
        assertEquals("changed off the main thread", R.drawable.cart, image(item.findViewById(R.id.itemToCart)));
        settle();
        WebView web = item.findViewById(R.id.itemWebView);
        assertEquals(itemPage, url(web));
        assertEquals(R.drawable.cart1, image(item.findViewById(R.id.itemToCart)));

        item.findViewById(R.id.itemToCart).performClick();
        Intent cart = nextStarted();
        assertEquals(CartViewController.class.getName(), cart.getComponent().getClassName());
        assertEquals(2, cart.getIntExtra("op", 0));
        assertEquals(itemPage, cart.getStringExtra("back"));

        assertTrue(click(web, "https://localhost/demo/menu/?cat=2"));
        Intent menu = nextStarted();
        assertEquals(MainViewController.class.getName(), menu.getComponent().getClassName());
        assertEquals("https://localhost/demo/menu/?cat=2", menu.getStringExtra("goto"));

        // Switching the stored session and resuming reloads the item page, whose URL page() now
        // builds with s2.
        storeSession("s2");
        controller.pause().resume();
        assertEquals(page("/item/") + "&iid=12", url(web));

        item.findViewById(R.id.itemToMenu).performClick();
        assertTrue(item.isFinishing());
    }

    @Test
    public void cartPageBacksToTheItemItCameFrom() throws Exception {
        storeSession("s1");
        CartViewController cart = Robolectric.buildActivity(CartViewController.class,
                new Intent().putExtra("op", 2).putExtra("back", "https://localhost/demo/item/?iid=12")).setup().get();
        WebView web = cart.findViewById(R.id.cartWebView);
        assertEquals(page("/cart/"), url(web));

        // A cart step link returns false and starts nothing, so the WebView loads it in place.
        assertFalse(click(web, "https://localhost/demo/cart/?step=2"));
        assertEquals(null, nextStarted());
        assertTrue(click(web, "https://localhost/demo/menu/?cat=2"));
        assertEquals("https://localhost/demo/menu/?cat=2", nextStarted().getStringExtra("goto"));

        // With op 2, the back button reopens the item from "back" and finishes the cart.
        cart.findViewById(R.id.back).performClick();
        Intent back = nextStarted();
        assertEquals(ItemViewController.class.getName(), back.getComponent().getClassName());
        assertEquals("https://localhost/demo/item/?iid=12", back.getStringExtra("goto"));
        assertTrue(cart.isFinishing());
    }

    @Test
    public void cartFromTheMenuBacksToTheMenu() throws Exception {
        // With op 1 and no "back" extra, the back button leads to the menu.
        CartViewController cart = Robolectric.buildActivity(CartViewController.class, new Intent().putExtra("op", 1)).setup().get();
        cart.findViewById(R.id.back).performClick();

        assertEquals(MainViewController.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(cart.isFinishing());
    }
}
