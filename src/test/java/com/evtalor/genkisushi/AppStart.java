package com.evtalor.genkisushi;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The app's start, not a test: it launches the manifest's MAIN/LAUNCHER activity under
 * Robolectric against the ordering server stub, lets its network calls finish and prints what
 * the screen shows. The README's start command runs it; the default test run leaves it out.
 */
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        settle();

        System.out.println("Screen of " + launcher.getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().length() > 0 ? text.getText().toString() : "(hint) " + text.getHint();
            System.out.println("  " + id + ": " + shown.trim().replace("\n", "\n    "));
        } else if (view instanceof ImageButton) {
            System.out.println("  button " + id);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
