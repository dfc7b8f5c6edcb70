/*
 * Tests the Login screen against a local HTTP server from SignInStub, which answers the version
 * check and the sign-in request from a Properties object that each test may change before serve().
 * signIn types the credentials, clicks Login and polls the main looper until the worker thread
 * exposed as progressThread has ended and a next activity was started. failure then opens that
 * Login intent to read its message. The static failure count in Login is reset by reflection
 * before each test, since the repeated-failure test expects it to start at zero.
 */
package ww.com.calculator;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import signin.SignInStub;
import ww.com.login.LoginUtility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Settings read from the properties file; a test changes them before serve() so the server
     * answers with them.
     */
    private Properties stub;
    /**
     * Null unless serve() ran; tearDown stops it so the next test can bind the same host and port
     * again.
     */
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        stub = SignInStub.load(SignInStub.SETTINGS);
        // mLoginCount is static, hence setInt(null, 0); without the reset, a count left by an
        // earlier test would change which failure message the first failed sign-in shows.
        java.lang.reflect.Field failures = Login.class.getDeclaredField("mLoginCount");
        failures.setAccessible(true);
        failures.setInt(null, 0);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void serve() throws Exception {
        // The server listens on the host and port of the url in the app's settings.xml.
        server = SignInStub.start(stub, SignInStub.appUrl(SignInStub.APP_SETTINGS));
    }

    private static Login open(Intent intent) {
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    private static Login type(Login login, String user, String password) {
        ((EditText) login.findViewById(R.id.username_edit)).setText(user);
        ((EditText) login.findViewById(R.id.password_edit)).setText(password);
        login.findViewById(R.id.Login_button).performClick();
        return login;
    }

    /** Signs in as a user does and waits until the sign-in is over and has opened a screen. */
    private static Intent signIn(String user, String password) throws InterruptedException {
        // progressThread is read right after the click, so it is the thread that this click
        // started.
        Thread worker = type(open(null), user, password).progressThread;
        Intent next = null;
        // Polls up to 200 times with 50 ms sleeps, about 10 s; the loop only ends early once a
        // started activity was seen and the worker has ended, so the intent and the worker's last
        // posted work are both in place before the checks.
        for (int i = 0; i < 200 && (next == null || worker.isAlive()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (next == null) {
                // Only the first started activity is taken; getNextStartedActivity removes what it
                // returns, which is why App.opened later finds nothing left.
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            Thread.sleep(50);
        }
        // One more idle runs anything the worker posted just before it ended.
        shadowOf(Looper.getMainLooper()).idle();
        if (next == null) {
            throw new AssertionError("the sign-in opened no screen");
        }
        return next;
    }

    /** The message that the Login screen reopened by a failed sign-in shows. */
    private static String failure(String user, String password) throws InterruptedException {
        // A failed sign-in starts Login again; the screen built from that intent is the one that
        // shows the failure message.
        Intent again = signIn(user, password);
        assertEquals(Login.class.getName(), again.getComponent().getClassName());
        return ((TextView) open(again).findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void signInOpensTheFoodCalculatorAndStoresTheLogin() throws Exception {
        // Accounts are keyed as account.<name> in the properties; the non-ASCII password checks
        // that it reaches the server unchanged, and the message is expected back in
        // VERSION_CHECK_MESSAGE.
        stub.setProperty("message", "Version 1.1 is out.");
        stub.setProperty("account.jsmith", "пароль1");
        serve();
        Intent next = signIn("jsmith", "пароль1");
        assertEquals(FoodCalculator.class.getName(), next.getComponent().getClassName());
        // signIn already took the food calculator intent, so nothing else was started.
        assertNull(App.opened());
        SharedPreferences prefs = App.prefs();
        assertEquals("jsmith", prefs.getString("KEY_USERNAME", ""));
        assertEquals(new LoginUtility().GetLoginDate(), prefs.getString("KEY_LOGIN_DATE", ""));
        assertEquals("LOGIN_SUCCESS", prefs.getString("LoginStatus", ""));
        assertEquals("Version 1.1 is out.", prefs.getString("VERSION_CHECK_MESSAGE", ""));
    }

    @Test
    public void turningTheScreenDuringTheSignInLeavesItToTheNewScreen() throws Exception {
        serve();
        CountDownLatch turned = new CountDownLatch(1);
        AtomicInteger checks = new AtomicInteger();
        // The version-check handler is replaced by one that counts calls and blocks until the
        // screen has turned, so the worker is still waiting for the answer during the
        // configuration change.
        String versionCheck = "/httpservices/Global/VersionCheckService.aspx";
        server.removeContext(versionCheck);
        server.createContext(versionCheck, exchange -> {
            checks.incrementAndGet();
            try {
                turned.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
            // Status 0 is the supported answer, which lets the sign-in go on.
            byte[] supported = "<SoftwareApplicationStatus><status>0</status></SoftwareApplicationStatus>".getBytes();
            exchange.sendResponseHeaders(200, supported.length);
            exchange.getResponseBody().write(supported);
            exchange.close();
        });
        ActivityController<Login> screen = Robolectric.buildActivity(Login.class).setup();
        Thread worker = type(screen.get(), "jsmith", "secret1").progressThread;

        Configuration landscape = new Configuration(screen.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // configurationChange destroys and rebuilds the activity; from here screen.get() returns
        // the new instance.
        screen.configurationChange(landscape);
        // Android shows the progress dialog again on the rebuilt screen; Robolectric's showDialog
        // keeps nothing that a rebuilt screen restores, so the test shows it as Android does.
        screen.get().showDialog(Login.PROGRESS_DIALOG);
        // Releases the blocked version check only now, so the sign-in finishes after the rebuild.
        turned.countDown();
        worker.join(10000);
        // The rebuilt screen's progressThread is joined too; with checks at 1, the new screen
        // carried on the sign-in without sending the version check again.
        Thread rebuilt = screen.get().progressThread;
        rebuilt.join(10000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, checks.get());
        // Exactly one food calculator start, and a finishing screen: the sign-in opened the next
        // screen once.
        assertEquals(FoodCalculator.class.getName(), App.opened());
        assertNull(App.opened());
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void failedSignInsReopenLoginWithTheirMessage() throws Exception {
        serve();
        // Two failures of the same account give different messages, which depends on mLoginCount
        // starting at zero.
        assertEquals(App.text(R.string.login_fail), failure("jsmith", "wrong1"));
        assertEquals(App.text(R.string.second_login_fail_message), failure("jsmith", "wrong1"));
        // Relies on the settings file giving this account an answer that the app shows as the
        // register message.
        assertEquals(App.text(R.string.login_register_user_message), failure("newuser", "secret2"));
        server.stop(0);
        // With only 7.2.0 listed, the version the app sends is expected to be unsupported, so the
        // server answers status 2.
        stub.setProperty("versions", "7.2.0");
        serve();
        assertEquals(App.text(R.string.login_version_not_support), failure("jsmith", "secret1"));
        server.stop(0);
        // With no server listening the request fails and the app shows its time-out message;
        // server is set to null so tearDown does not stop it a second time.
        server = null;
        assertEquals(App.text(R.string.login_time_out), failure("jsmith", "secret1"));
    }

    @Test
    public void tooShortEntryShowsThePopupAndSendsNothing() {
        // Four characters in each field are expected to be too short: the popup shows and no
        // ProgressDialog appears, so no request is started.
        type(open(null), "abcd", "1234");
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(App.text(R.string.login_invalid_entry),
                ((TextView) popup.findViewById(R.id.message)).getText().toString());
        for (Object dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog instanceof ProgressDialog);
        }
    }

    @Test
    public void storedLoginDateSkipsOrPrefillsTheScreen() {
        // With the date that LoginUtility.GetLoginDate returns, Login starts the food calculator
        // straight away.
        App.prefs().edit().putString("KEY_USERNAME", "jsmith")
                .putString("KEY_LOGIN_DATE", new LoginUtility().GetLoginDate()).commit();
        Login recent = open(null);
        assertEquals(FoodCalculator.class.getName(),
                shadowOf(recent).getNextStartedActivity().getComponent().getClassName());

        // An old date keeps the screen and prefills the stored user name.
        App.prefs().edit().putString("KEY_LOGIN_DATE", "01012020").commit();
        Login old = open(null);
        assertNull(shadowOf(old).getNextStartedActivity());
        assertEquals("jsmith", ((TextView) old.findViewById(R.id.username_edit)).getText().toString());

        // A date cleared to "" and read back from the file is a new String object.
        App.prefs().edit().putString("KEY_LOGIN_DATE", new String("")).commit();
        // Here the empty date also keeps the screen, but leaves the user name field empty.
        Login cleared = open(null);
        assertNull(shadowOf(cleared).getNextStartedActivity());
        assertEquals("", ((TextView) cleared.findViewById(R.id.username_edit)).getText().toString());
    }
}
