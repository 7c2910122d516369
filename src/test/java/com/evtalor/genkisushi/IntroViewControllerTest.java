/*
 * Exercises the start screen against the server stub. It checks which location is shown and mapped
 * for a given position, and how the search box, the pickup and delivery buttons and the
 * start-order button behave. It also checks what lands in the server's session record. Each test
 * builds the screen through start() or startNear(), which wait for its background calls and the
 * work they post. Several tests change server.data before or after that start to produce
 * one-location, one-type, failing or "doordash" cases.
 */
package com.evtalor.genkisushi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class IntroViewControllerTest extends AppTest {

    /**
     * settle() runs after setup, so the locations, map and options fetched off the main thread are
     * on screen before any assertion.
     */
    private IntroViewController start(Intent intent) throws InterruptedException {
        IntroViewController intro = Robolectric.buildActivity(IntroViewController.class, intent).setup().get();
        settle();
        return intro;
    }

    /**
     * Supplies the position as the "myLat" and "myLong" extras, so no GPS fix is involved.
     * "Search" goes in as "placeAddress", and the search test then finds "Search" as the box's
     * hint.
     */
    private IntroViewController startNear(double lat, double lng) throws InterruptedException {
        return start(new Intent().putExtra("myLat", lat).putExtra("myLong", lng).putExtra("placeAddress", "Search"));
    }

    private String text(IntroViewController intro, int id) {
        return ((TextView) intro.findViewById(id)).getText().toString();
    }

    @Test
    public void severalLocationsShowTheNearestWithChangeLocation() throws Exception {
        IntroViewController intro = startNear(43.0, -71.4);

        // The screen stored a session in preferences, replacing the "insert" default.
        assertNotEquals("insert", session());
        // From 43.0, -71.4 the location at 42.9956, -71.4548 is the nearest of the three. With
        // more than one location, the address text also offers Change Location.
        assertTrue(text(intro, R.id.textViewAddress).contains("48 Elm Street"));
        assertTrue(text(intro, R.id.textViewAddress).contains("Change Location"));
        intro.findViewById(R.id.textViewAddress).performClick();
        assertEquals(LocationsViewController.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void oneLocationShowsItsAddressWithoutSearch() throws Exception {
        // Removing two of the three locations leaves one, and with a single location no search
        // field is built.
        server.data.remove("location.2");
        server.data.remove("location.3");
        IntroViewController intro = startNear(43.0, -71.4);

        assertTrue(text(intro, R.id.textViewAddress).contains("12 Harbor Road"));
        assertNull(intro.findViewById(R.id.editText));
    }

    @Test
    public void locationComesFromGpsWithoutExtrasWhenPermitted() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.13);
        here.setLongitude(-70.92);
        // The simulated fix at 43.13, -70.92 is closest to the location at 43.134, -70.9264. Once
        // permission is denied, the same empty intent shows the location at 43.0718, -70.7626
        // instead.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(text(start(new Intent()), R.id.textViewAddress).contains("3 Mill Road"));

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(text(start(new Intent()), R.id.textViewAddress).contains("12 Harbor Road"));
    }

    @Test
    public void failedLoadsAreReported() throws Exception {
        IntroViewController intro = startNear(43.0, -71.4);
        // Closing the account after a successful start makes the next options load fail. The fresh
        // start that follows then fails to load locations, and each failure is reported by a
        // toast.
        server.data.setProperty("account", "closed");
        intro.setOptions();
        assertEquals("The ordering options could not be loaded.", ShadowToast.getTextOfLatestToast());

        startNear(43.0, -71.4);
        assertEquals("The locations could not be loaded.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mapCentresOnTheRestaurantWithAMarkerPerLocation() throws Exception {
        IntroViewController intro = startNear(43.0, -71.4);

        String map = text(intro, R.id.map);
        // The map view's text lists its centre, zoom, gesture setting and one marker per location.
        // The centre is the nearest restaurant's position.
        assertTrue(map, map.startsWith("Map at 42.9956, -71.4548, zoom 9.0, gestures off"));
        assertTrue(map, map.contains("Marker: 48 Elm Street\nManchester, NH at 42.9956, -71.4548"));
        assertTrue(map, map.contains("Marker: 12 Harbor Road\nPortsmouth, NH at 43.0718, -70.7626"));
        assertTrue(map, map.contains("Marker: 3 Mill Road\nDurham, NH at 43.134, -70.9264"));
    }

    @Test
    public void searchReopensTheStartAtThePlaceFound() throws Exception {
        IntroViewController intro = startNear(43.0, -71.4);
        TextView search = intro.findViewById(R.id.editText);
        assertEquals("Search", search.getHint().toString());
        ((ViewGroup) intro.findViewById(android.R.id.content)).getChildAt(0).performClick();

        // Searching "mill road" restarts the start screen with the found place's address and
        // coordinates as extras. settle() lets the lookup finish before that intent is read.
        search.setText("mill road");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();

        Intent again = nextStarted();
        assertEquals(IntroViewController.class.getName(), again.getComponent().getClassName());
        assertEquals("3 Mill Road\nDurham, NH", again.getStringExtra("placeAddress"));
        assertEquals(43.134, again.getDoubleExtra("myLat", 0), 1e-9);
        assertEquals(-70.9264, again.getDoubleExtra("myLong", 0), 1e-9);
    }

    @Test
    public void pickupAndDeliveryButtonsSwapTheirImages() throws Exception {
        IntroViewController intro = startNear(43.0, -71.4);
        ImageButton pickup = intro.findViewById(R.id.imageButtonPickup);
        ImageButton delivery = intro.findViewById(R.id.imageButtonDelivery);

        // Each button shows its clicked image and switches the other to unclicked, and choosing
        // alone starts no screen.
        delivery.performClick();
        assertEquals(R.drawable.delivery_clicked, image(delivery));
        assertEquals(R.drawable.takeout_unclicked, image(pickup));
        pickup.performClick();
        assertEquals(R.drawable.takeout_clicked, image(pickup));
        assertEquals(R.drawable.delivery_unclicked, image(delivery));
        assertNull(nextStarted());
    }

    @Test
    public void deliveryOnlyAndPickupOnlyOrderThatType() throws Exception {
        // Each row holds the server's "delivery" value, the label shown and the order type stored.
        // "2" gives delivery only and "0" gives pickup only, and in both cases no pickup button is
        // built.
        for (String[] mode : new String[][] {{"2", "Delivery only", "delivery"}, {"0", "Pickup only", "pickup"}}) {
            server.data.setProperty("delivery", mode[0]);
            IntroViewController intro = startNear(43.0, -71.4);
            assertEquals(mode[1], text(intro, R.id.textView));
            assertNull(intro.findViewById(R.id.imageButtonPickup));

            intro.findViewById(R.id.startOrderFire).performClick();
            settle();
            assertEquals(mode[2], server.session(session()).type);
            // Each pass takes its own menu intent off the queue, so the second pass does not see
            // the first one's.
            assertEquals(MainViewController.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void startOrderWithoutAChoiceAsksForOne() throws Exception {
        IntroViewController intro = startNear(43.0, -71.4);
        intro.findViewById(R.id.startOrderFire).performClick();
        settle();

        // Without a choice the dialog appears, the session's type stays null and no screen starts.
        assertEquals("Please select Pickup or Delivery.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(server.session(session()).type);
        assertNull(nextStarted());
    }

    @Test
    public void startOrderStoresTheChoiceAndOpensTheMenuWhenDismissed() throws Exception {
        IntroViewController intro = startNear(43.0, -71.4);
        intro.findViewById(R.id.imageButtonPickup).performClick();
        intro.findViewById(R.id.startOrderFire).performClick();
        settle();

        // Pickup near 43.0, -71.4 records location id "2", the nearest one, with type pickup.
        assertEquals("2", server.session(session()).lid);
        assertEquals("pickup", server.session(session()).type);
        assertEquals(MainViewController.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void startOrderStaysWhenTheServerDoesNotDismiss() throws Exception {
        server.data.setProperty("delivery", "0");
        IntroViewController intro = startNear(43.0, -71.4);
        // The screen was built for pickup only, and then the server switches to delivery only. The
        // pickup type is still stored, but no menu screen starts.
        server.data.setProperty("delivery", "2");
        intro.findViewById(R.id.startOrderFire).performClick();
        settle();

        assertEquals("pickup", server.session(session()).type);
        assertNull(nextStarted());
    }

    @Test
    public void doordashDeliveryOpensTheEstimateWhoseResetClearsTheChoice() throws Exception {
        server.data.setProperty("doordash", "true");
        IntroViewController intro = startNear(43.0, -71.4);
        ImageButton delivery = intro.findViewById(R.id.imageButtonDelivery);
        delivery.performClick();

        // With "doordash" on, choosing delivery opens the estimate page for a result, with request
        // code 101.
        IntentForResult estimate = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(101, estimate.requestCode);
        assertEquals(page("/modal/ddestimate/"), estimate.intent.getStringExtra("goto"));
        ModalViewController modal = Robolectric.buildActivity(ModalViewController.class, estimate.intent).setup().get();
        // The modal's op=reset link sets its result. Feeding that result back to the start screen
        // turns the delivery button off again, so starting an order asks for a choice.
        click(modal.findViewById(R.id.webView), "https://localhost/dismiss/?op=reset");
        shadowOf(intro).receiveResult(estimate.intent, shadowOf(modal).getResultCode(), shadowOf(modal).getResultIntent());

        assertEquals(R.drawable.delivery_unclicked, image(delivery));
        intro.findViewById(R.id.startOrderFire).performClick();
        assertEquals("Please select Pickup or Delivery.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
