/*
 * Prints what launching the app would show. It builds the launcher activity from its launch
 * intent, then prints its class name. It prints the title, message and button texts of the latest
 * alert dialog if one is showing, and the screen it asked to open next.
 */
package ww.com.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app under Robolectric as a launcher does: the launch intent comes from the manifest,
 * and what the first screen shows is printed. Not part of the test run; README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class name is loaded by reflection and narrowed to Activity so buildActivity accepts
        // it; a class that is not an Activity fails here with ClassCastException.
        Class<? extends Activity> home = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(home, launch).setup().get();
        System.out.println("Started " + home.getSimpleName());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may be null or already dismissed; only a showing one is printed.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getTitle());
            System.out.println(shadowOf(dialog).getMessage());
            for (int which : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
                Button button = dialog.getButton(which);
                // getButton returns null for a button the dialog was not given, so that one is
                // skipped.
                if (button != null) System.out.println("[" + button.getText() + "]");
            }
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) System.out.println("Opens " + next.getComponent().getShortClassName());
    }
}
