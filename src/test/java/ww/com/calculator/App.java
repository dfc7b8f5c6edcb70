package ww.com.calculator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import ww.com.login.ApplicationConstants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app's preferences file, its strings, its keypad and its screens. */
final class App {
    static SharedPreferences prefs() {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        return RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationConstants.WWPC_PREFS_NAME
                + r.getString(R.string.support_locale) + r.getString(R.string.AppID) + r.getString(R.string.VersionID)
                + r.getString(R.string.Major) + r.getString(R.string.Minor), 0);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static String shown(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Presses keypad keys: digits, '.' the separator, 'x' delete, 'c' clear, '>' next, '<' previous. */
    static void keys(Activity activity, String keys) {
        String names = "0123456789.xc><";
        int[] ids = {R.id.btnzero, R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7,
                R.id.btn8, R.id.btn9, R.id.btndot, R.id.btnx, R.id.btnclean, R.id.btnnext, R.id.btnprev};
        for (char key : keys.toCharArray()) {
            activity.findViewById(ids[names.indexOf(key)]).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Picks a spinner item as a user does; the spinner reports it after layout. */
    static void select(Activity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The field has the focus, its highlight colour and its row's highlighted background. */
    static void assertHighlighted(Activity screen, int field, int row, int background) {
        View view = screen.findViewById(field);
        assertTrue(view.isFocused());
        assertEquals(0xffcae7f6, ((ColorDrawable) view.getBackground()).getColor());
        assertEquals(background, shadowOf(screen.findViewById(row).getBackground()).getCreatedFromResId());
    }

    /** The US options menu: Mobile site opens the site, About opens About and records the caller. */
    static void assertMenu(Activity screen, String from) {
        RoboMenu menu = new RoboMenu();
        screen.onCreateOptionsMenu(menu);
        assertEquals(2, menu.size());
        screen.onOptionsItemSelected(menu.getItem(1));
        assertEquals(text(R.string.mobile_site_url), opened());
        screen.onOptionsItemSelected(menu.getItem(0));
        assertEquals(About.class.getName(), opened());
        assertEquals(from, prefs().getString("KEY_FROM", ""));
    }

    /** The screen that the app asked to open last, or null. */
    static String opened() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next == null ? null : next.getComponent() == null ? next.getDataString() : next.getComponent().getClassName();
    }
}
