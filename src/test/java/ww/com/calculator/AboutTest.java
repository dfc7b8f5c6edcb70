/*
 * Drives the About screen under Robolectric and checks where its buttons lead, reading each
 * started activity or opened URL through App.opened. With no KEY_FROM stored, Done returns to
 * FoodCalculator. In landscape with KEY_FROM set to ACTIVITY, four link buttons each open their
 * URL string, the agreement button shows a dialog with the EULA text and a Done button, and Done
 * returns to ActivityCalculator.
 */
package ww.com.calculator;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static ww.com.calculator.App.shown;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private static About open() {
        return Robolectric.buildActivity(About.class).setup().get();
    }

    @Test
    public void showsTheVersionAndDoneGoesBackToTheFoodCalculator() {
        About about = open();
        assertEquals("Version 1.0", shown(about, R.id.versionInfo));
        about.findViewById(R.id.done_btn).performClick();
        assertEquals(FoodCalculator.class.getName(), App.opened());
    }

    @Test
    @Config(qualifiers = "land")
    public void linksAgreementAndDoneBackToTheActivityCalculator() {
        // Written and committed before open() so the screen is built with the caller already
        // recorded as the activity calculator; the portrait test stores nothing and Done goes to
        // the food calculator instead.
        App.prefs().edit().putString("KEY_FROM", "ACTIVITY").commit();
        About about = open();
        int[] buttons = {R.id.subscription_agreement_btn, R.id.terms_conditions_btn, R.id.privacy_policy_btn, R.id.help_btn};
        int[] urls = {R.string.subs_agreement_url, R.string.terms_condition_url, R.string.privacy_url, R.string.help_url};
        // buttons and urls are parallel arrays: the i-th click must open the i-th URL string, so
        // both keep the same order and length.
        for (int i = 0; i < buttons.length; i++) {
            about.findViewById(buttons[i]).performClick();
            assertEquals(App.text(urls[i]), App.opened());
        }
        about.findViewById(R.id.application_agreement_btn).performClick();
        AlertDialog agreement = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(App.text(R.string.eula_text), shadowOf(agreement).getMessage().toString());
        assertEquals(App.text(R.string.done_lbl), agreement.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        about.findViewById(R.id.done_btn).performClick();
        assertEquals(ActivityCalculator.class.getName(), App.opened());
    }
}
