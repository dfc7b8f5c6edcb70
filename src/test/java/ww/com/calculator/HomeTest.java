/*
 * Starts Home under Robolectric and checks the dialog it shows before handing over to Login: the
 * agreement on a first start, a stored update message once the agreement is accepted, and no
 * dialog when neither applies. start() returns the latest dialog Robolectric recorded, which can
 * belong to an earlier start in the same test unless ShadowAlertDialog is reset.
 */
package ww.com.calculator;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /** Starts Home and returns the dialog it shows, or null. */
    private static AlertDialog start() {
        Robolectric.buildActivity(Home.class).setup();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idles the main looper after the click so work posted from it has run before the test
        // reads preferences and started activities.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstStartShowsTheAgreementAndAcceptOpensLogin() {
        AlertDialog agreement = start();
        assertEquals(App.text(R.string.eula_title), shadowOf(agreement).getTitle().toString());
        assertEquals(App.text(R.string.refuse_btn), agreement.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        press(agreement, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Y", App.prefs().getString("ACCEPT_AGREEMENT_FLAG", ""));
        assertEquals(Login.class.getName(), App.opened());
    }

    @Test
    public void updateMessageShowsBeforeLogin() {
        App.prefs().edit().putString("ACCEPT_AGREEMENT_FLAG", "Y").putString("VERSION_CHECK_MESSAGE", "Version 1.1 is out.").commit();
        AlertDialog update = start();
        assertEquals("Version 1.1 is out.", shadowOf(update).getMessage().toString());
        // The negative button opens Login but keeps the message, so the next start shows it again;
        // the positive button below clears it.
        press(update, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(Login.class.getName(), App.opened());
        assertEquals("Version 1.1 is out.", App.prefs().getString("VERSION_CHECK_MESSAGE", ""));

        press(start(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Login.class.getName(), App.opened());
        assertEquals("", App.prefs().getString("VERSION_CHECK_MESSAGE", ""));

        // Without this reset, start() would return the dialog already pressed above instead of
        // null.
        ShadowAlertDialog.reset();
        assertNull(start());
        assertEquals(Login.class.getName(), App.opened());
    }
}
