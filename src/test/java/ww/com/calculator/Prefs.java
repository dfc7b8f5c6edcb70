package ww.com.calculator;

import android.content.SharedPreferences;
import android.content.res.Resources;

import org.robolectric.RuntimeEnvironment;

import ww.com.login.ApplicationConstants;

/** The preferences file that every screen of the app reads, for the locale under test. */
final class Prefs {
    static SharedPreferences get() {
        Resources r = RuntimeEnvironment.getApplication().getResources();
        return RuntimeEnvironment.getApplication().getSharedPreferences(ApplicationConstants.WWPC_PREFS_NAME
                + r.getString(R.string.support_locale) + r.getString(R.string.AppID) + r.getString(R.string.VersionID)
                + r.getString(R.string.Major) + r.getString(R.string.Minor), 0);
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
