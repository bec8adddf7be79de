/*
 * Launches MainActivity under Robolectric, types the money property into the amount field, then
 * clicks each id named in clicks in turn, draining the main looper after every step. Each drain
 * prints the newest toast when the count has grown and the newest dialog when it differs from the
 * last one printed, so each is printed once.
 */
package com.demo.sdk;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The demo's start, out of the default test run: launches MainActivity under Robolectric, types
 * -Dmoney into ed_demo_money, clicks the views that -Dclicks names (comma-separated ids) in order,
 * and prints every toast and dialog shown.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {
    private int toasts;
    private Dialog dialog;

    @Test
    public void run() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        ((EditText) activity.findViewById(R.id.ed_demo_money)).setText(System.getProperty("money", ""));
        // Empty entries, from an unset property or doubled commas, are skipped.
        for (String view : System.getProperty("clicks", "").split(",")) {
            if (view.isEmpty()) {
                continue;
            }
            System.out.println("click: " + view);
            // getIdentifier turns the id's name into its resource number.
            activity.findViewById(activity.getResources().getIdentifier(view, "id", activity.getPackageName())).performClick();
            settle();
        }
    }

    private void settle() {
        shadowOf(getMainLooper()).idle();
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (ShadowDialog.getLatestDialog() != dialog) {
            dialog = ShadowDialog.getLatestDialog();
            // Every dialog is taken to be an AlertDialog so its message can be read.
            System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage());
        }
    }
}
