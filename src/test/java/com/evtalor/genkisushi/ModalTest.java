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

public class ModalTest extends AppTest {

    private Activity modal;
    private WebView web;

    private void open() {
        modal = Robolectric.buildActivity(ModalViewController.class, new Intent().putExtra("goto", "https://localhost/demo/modal/ddestimate/")).setup().get();
        web = modal.findViewById(R.id.webView);
    }

    @Test
    public void dismissWithResetReturnsReset() {
        open();
        assertEquals("https://localhost/demo/modal/ddestimate/", url(web));
        assertTrue(click(web, "https://localhost/demo/modal/next/"));
        assertFalse(modal.isFinishing());

        click(web, "https://localhost/demo/dismiss/?op=reset");
        assertTrue(modal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(modal).getResultCode());
        assertEquals("reset", shadowOf(modal).getResultIntent().getStringExtra("op"));
    }

    @Test
    public void dismissWithoutResetReturnsNothing() {
        open();
        click(web, "https://localhost/demo/dismiss/");
        assertTrue(modal.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(modal).getResultCode());
    }
}
