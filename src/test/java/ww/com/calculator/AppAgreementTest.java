/*
 * Checks the agreement screen in two states. Without the stored acceptance flag it offers Agree
 * and Decline, and Agree stores Y and opens Login. With the flag it shows only Done, whose target
 * depends on how recent the stored login date is.
 */
package ww.com.calculator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ww.com.login.LoginUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppAgreementTest {
    private static AppAgreement open() {
        return Robolectric.buildActivity(AppAgreement.class).setup().get();
    }

    @Test
    public void acceptStoresTheFlagAndOpensLogin() {
        AppAgreement agreement = open();
        assertTrue(agreement.findViewById(R.id.btnDecline).isShown());
        assertFalse(agreement.findViewById(R.id.done_btn).isShown());
        agreement.findViewById(R.id.btnAgree).performClick();
        assertEquals("Y", App.prefs().getString("ACCEPT_AGREEMENT_FLAG", ""));
        assertEquals(Login.class.getName(), App.opened());
    }

    @Test
    public void withTheFlagDoneOpensTheCalculatorAfterARecentLoginElseLogin() {
        // A date from LoginUtility.GetLoginDate counts as recent, so Done skips Login; KEY_FROM
        // set to ACTIVITY makes the screen opened the activity calculator.
        App.prefs().edit().putString("ACCEPT_AGREEMENT_FLAG", "Y").putString("KEY_FROM", "ACTIVITY")
                .putString("KEY_LOGIN_DATE", new LoginUtility().GetLoginDate()).commit();
        AppAgreement agreement = open();
        assertFalse(agreement.findViewById(R.id.btnAgree).isShown());
        assertFalse(agreement.findViewById(R.id.btnDecline).isShown());
        agreement.findViewById(R.id.done_btn).performClick();
        assertEquals(ActivityCalculator.class.getName(), App.opened());

        // An old date in the same format sends Done to Login instead.
        App.prefs().edit().putString("KEY_LOGIN_DATE", "01012020").commit();
        open().findViewById(R.id.done_btn).performClick();
        assertEquals(Login.class.getName(), App.opened());
    }
}
