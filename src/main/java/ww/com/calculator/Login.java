/*
 * Signs a user in before the calculator opens. The form's status line shows whatever outcome a
 * previous attempt left in shared preferences, and a saved login date that NeedReLogin does not
 * reject skips the form entirely. login() reads server addresses from the parsed settings.xml and
 * version numbers from string resources into static fields, checks input lengths, and shows the
 * progress dialog; building that dialog starts ProgressThread. The worker checks the version,
 * authenticates, posts progress values to the main-thread handler, and stores the outcome in
 * preferences. Success at 100 opens the calculator; any failure restarts this screen with
 * REDIRECT_FLAG so onCreate can show the stored message.
 */
package ww.com.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.InputStream;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ww.com.login.ApplicationVersion;
import ww.com.login.LoginUtility;
import ww.com.login.SoftwareApplicationStatus;

public class Login extends Activity {

	private TextView tvUserName;
	ProgressDialog progressDialog;

	/**
	 * Set in onCreate and read by getPreferencesValue; writes go through setSharedPreferences,
	 * which reopens the same file by name.
	 */
	private static SharedPreferences settings;
	private static Properties mConfigSetting;
	/**
	 * These three statics are filled by login() before showDialog starts the worker, which reads
	 * them from its own thread.
	 */
	private static String httpURL;
	private static String httpsURL;
	private static ApplicationVersion appVersion;
	/**
	 * Static, so it survives the screen restarts that follow each failure. Register and mismatch
	 * results add one; time-outs do not. First mismatch gives 1 and shows login_fail; the second
	 * gives 2 and shows the second-failure text.
	 */
	private static int mLoginCount = 0;

	/**
	 * Runs on the main thread. Only the successful login path sends 100, which closes the dialog
	 * and opens the calculator. Once a screen rebuilt by a turn has taken over the sign-in, its
	 * handler gets the messages.
	 */
	final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (progressThread.mLogin != Login.this) {
				progressThread.mLogin.handler.handleMessage(msg);
				return;
			}
			// The worker sends 10, 30, 60, 80 or 100, so only the final success message reaches
			// the branch below.
			int total = msg.getData().getInt("total");
			progressDialog.setProgress(total);
			if (total >= 100) {
				dismissDialog(PROGRESS_DIALOG);
				progressThread.setState(ProgressThread.STATE_DONE);
				goToCalculator();
			}
		}
	};

	ProgressThread progressThread;

	static final int PROGRESS_DIALOG = 0;
	TextView tvMessage;
	private static final String TAG = "Login";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Portrait and square orientations both use the portrait layout.
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
			this.setContentView(R.layout.landscape_login);
		else
			this.setContentView(R.layout.login);

		// Must run before login(), which reads the URLs and environment from it; a bad or missing
		// asset throws here and ends onCreate.
		mConfigSetting = getConfigSetting();
		settings = getSharedPreferences(getSharePreferencesFileName(), MODE_PRIVATE);

		// Absent keys come back as "", so the equalsIgnoreCase checks below cannot meet null.
		String _UserName = getPreferencesValue("KEY_USERNAME");
		String _LoginDate = getPreferencesValue("KEY_LOGIN_DATE");
		String _LoginStatus = getPreferencesValue("LoginStatus");

		tvMessage = (TextView) findViewById(R.id.message);

		// Only one status is stored at a time, so at most one of these checks sets the message.
		if (_LoginStatus.equalsIgnoreCase("USERNAME_PASSWORD_NOT_MATCH")) {
			if (mLoginCount > 1)
				tvMessage.setText(R.string.second_login_fail_message);
			else
				tvMessage.setText(R.string.login_fail);
		}

		if (_LoginStatus.equalsIgnoreCase("VERSION_NOT_SUPPORT")) {
			tvMessage.setText(R.string.login_version_not_support);
		}
		if (_LoginStatus.equalsIgnoreCase("VERSION_CHECK_TIME_OUT")) {
			tvMessage.setText(R.string.system_time_out);
		}
		if (_LoginStatus.equalsIgnoreCase("LOGIN_TIME_OUT")) {
			tvMessage.setText(R.string.login_time_out);
		}
		if (_LoginStatus.equalsIgnoreCase("LOGIN_UNKNOW_ERROR")) {
			tvMessage.setText(R.string.login_unknow_error);
		}
		if (_LoginStatus.equalsIgnoreCase("LOGIN_VERSION_PARSER_ERROR")) {
			tvMessage.setText(R.string.login_unknow_error);
		}
		if (_LoginStatus.equalsIgnoreCase("LOGIN_REGISGTER")) {
			tvMessage.setText(R.string.login_register_user_message);
		}
		// A normal launch carries no REDIRECT_FLAG, so any stored status is blanked; only restarts
		// from goToLogin show it.
		if (!getIntent().hasExtra("REDIRECT_FLAG")) {
			tvMessage.setText(R.string.empty_string);
		}

		// Clear
		setSharedPreferences("LoginStatus", "");

		LoginUtility loginUtility = new LoginUtility();

		// An empty date means no successful sign-in has been saved. goToCalculator finishes this
		// screen, so a user with a still-valid date never sees the form.
		if (!"".equals(_LoginDate)) {
			if (loginUtility.NeedReLogin(_LoginDate)) {
				TextView tvUserName = (TextView) findViewById(R.id.username_edit);
				tvUserName.setText(_UserName);
			} else {
				goToCalculator();
			}
		}

		tvUserName = (TextView) findViewById(R.id.username_edit);
		tvPassword = (TextView) findViewById(R.id.password_edit);

		tvUserName.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					login();
				// Returning false leaves the key for the field's own handling after login() runs.
				return false;
			}
		});
		tvPassword.setOnKeyListener(new View.OnKeyListener() {

			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// If the event is a key-down event on the "enter" button
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					login();
				return false;
			}
		});

		Button b = (Button) findViewById(R.id.Login_button);
		b
				.setOnClickListener(new Button.OnClickListener() {
					public void onClick(View v) {
						login();
					}
				});

	}

	protected void login() {

		String userName = tvUserName.getText().toString();
		String passWord = tvPassword.getText().toString();

		Resources resources = getBaseContext().getResources();

		// getProperty gives null for any key that settings.xml left empty or omitted.
		httpURL = mConfigSetting.getProperty("url");
		httpsURL = mConfigSetting.getProperty("secure_url");

		// parseInt throws NumberFormatException if these resources are not plain integers.
		Integer AppID = Integer.parseInt(resources.getText(R.string.AppID)
				.toString());
		Integer VersionID = Integer.parseInt(resources.getText(
				R.string.VersionID).toString());
		Integer Major = Integer.parseInt(resources.getText(R.string.Major)
				.toString());
		Integer Minor = Integer.parseInt(resources.getText(R.string.Minor)
				.toString());
		String env = mConfigSetting.getProperty("environment");

		// Set Application Version
		appVersion = new ApplicationVersion();
		appVersion.SetAppID(AppID);
		appVersion.SetVersionID(VersionID);
		appVersion.SetMajor(Major);
		appVersion.SetMinor(Minor);
		appVersion.setEnvironment(env);

		// Both fields empty does nothing. Otherwise the user name needs at least 5 characters and
		// the password at least 4; "abcd" with "1234" fails on the name and shows the
		// invalid-entry popup.
		if (userName.length() > 0 && passWord.length() > 0) {
			if (userName.length() > 4 && passWord.length() > 3) {
				// Each failure restarts the screen through goToLogin, so every attempt runs in a
				// fresh instance whose first showDialog builds the dialog and starts a worker.
				showDialog(PROGRESS_DIALOG);
			} else {
				showMessage(R.string.login_invalid_entry);
			}
		}
	}

	protected void goToCalculator() {
		Intent intent = new Intent();
		intent.setClass(this, FoodCalculator.class);
		startActivity(intent);
		// Finishing removes the sign-in screen, so back from the calculator does not return to it.
		finish();
	}

	protected void goToLogin() {
		Intent mIntent = new Intent(this, Login.class);
		// The flag tells the new instance's onCreate to keep the stored status message instead of
		// blanking it.
		mIntent.putExtra("REDIRECT_FLAG", "Y");
		startActivity(mIntent);
		finish();
	}

	protected void showMessage(int Message) {
		LayoutInflater inflater = getLayoutInflater();

		View layout = inflater.inflate(R.layout.popup, null, false);

		TextView textView = (TextView) layout.findViewById(R.id.message);
		textView.setText(Message);

		AlertDialog.Builder builder = new AlertDialog.Builder(Login.this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.popup_title);
		builder.setView(layout);
		builder.setPositiveButton(R.string.ok_button,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		// The built dialog is discarded; show() creates and displays its own.
		builder.create();
		builder.show();
	}

	private TextView tvPassword;

	/**
	 * The worker thread is started here, not in login(), so it runs when showDialog first builds
	 * the progress dialog. A screen rebuilt by a turn rebuilds the dialog too, and takes over the
	 * worker that is still running instead of starting a second one.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// The text is read at dialog build time; on a rebuilt screen these values go unused
		// because the running worker is taken over.
		TextView tvUserName = (TextView) findViewById(R.id.username_edit);
		TextView tvPassword = (TextView) findViewById(R.id.password_edit);

		String userName = tvUserName.getText().toString();
		String passWord = tvPassword.getText().toString();

		switch (id) {
		case PROGRESS_DIALOG:
			progressDialog = new ProgressDialog(Login.this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(getResouceValue(R.string.completing_login));
			// Returns what onRetainNonConfigurationInstance gave before the rebuild, and null on a
			// fresh launch.
			progressThread = (ProgressThread) getLastNonConfigurationInstance();
			if (progressThread != null) {
				progressThread.mLogin = this;
				return progressDialog;
			}
			progressThread = new ProgressThread(handler);
			progressThread.SetUserName(userName);
			progressThread.SetPassword(passWord);
			progressThread.start();
			return progressDialog;
		default:
			return null;
		}
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Hands the worker to the next instance across a configuration change; null when no
		// sign-in has started.
		return progressThread;
	}

	// Get ResouceID's value By ID
	private String getResouceValue(int id) {
		Resources resources = getBaseContext().getResources();
		return resources.getText(id).toString();
	}

	// Thread for Login
	private class ProgressThread extends Thread {

		// Class constants defining state of the thread
		final static int STATE_DONE = 0;
		final static int STATE_RUNNING = 1;

		/**
		 * Always the handler of the screen that started the worker; handleMessage forwards to
		 * mLogin's handler when another screen has taken over.
		 */
		Handler mHandler;
		// The screen that shows the sign-in; a screen rebuilt by a turn takes it over.
		volatile Login mLogin = Login.this;

		// Current state of the thread
		int mState;
		String mUserName;
		String mPassword;
		/**
		 * Last progress value sent, mirrored in each message's "total" entry.
		 */
		int total;

		ProgressThread(Handler h) {
			mHandler = h;
		}

		public void SetUserName(String _userName) {
			mUserName = _userName;
		}

		public void SetPassword(String _password) {
			mPassword = _password;
		}

		@Override
		public void run() {
			mState = STATE_RUNNING;
			total = 0;

			LoginUtility loginUtility = new LoginUtility();

			// Every path ends the loop itself by setting STATE_DONE.
			while (mState == STATE_RUNNING) {

				try {

					// The network calls run here, off the main thread.
					SoftwareApplicationStatus softwareApplicationStatus = loginUtility
							.CheckVersion(httpURL, appVersion);

					if (softwareApplicationStatus.getStatus() == 0) {
						total = 30;
						Message msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("total", total);
						msg.setData(b);
						mHandler.sendMessage(msg);

						// login
						int loginStatus = loginUtility.authenticate(httpsURL,
								appVersion, mUserName, mPassword);

						if (loginStatus == 1) {
							total = 80;
							msg = mHandler.obtainMessage();
							Bundle b1 = new Bundle();
							b1.putInt("total", total);
							msg.setData(b1);
							mHandler.sendMessage(msg);

							// Saved before 100 is sent, so the next launch can skip the form
							// through KEY_LOGIN_DATE.
							setSharedPreferences("KEY_USERNAME", mUserName);
							setSharedPreferences("KEY_LOGIN_DATE", loginUtility
									.GetLoginDate());
							setSharedPreferences("VERSION_CHECK_MESSAGE",
									softwareApplicationStatus.getMessage());
							setSharedPreferences("LoginStatus", "LOGIN_SUCCESS");

							total = 100;
							msg = mHandler.obtainMessage();
							Bundle b2 = new Bundle();
							b2.putInt("total", total);
							msg.setData(b2);
							mHandler.sendMessage(msg);
							// Setting the state ends the loop after this single pass.
							setState(ProgressThread.STATE_DONE);

						} else {
							total = 60;
							Message msg1 = mHandler.obtainMessage();
							Bundle b1 = new Bundle();
							b1.putInt("total", total);
							msg1.setData(b1);
							mHandler.sendMessage(msg1);

							setState(ProgressThread.STATE_DONE);
							// mLogin points at the newest screen, so a rebuilt instance's dialog
							// is the one closed.
							mLogin.progressDialog.dismiss();
							if (loginStatus == 0) {
								setSharedPreferences("LoginStatus",
										"LOGIN_REGISGTER");
								// A register result counts toward the second-failure message just
								// as a mismatch does.
								mLoginCount++;
							} else if (loginStatus == -1) {
								setSharedPreferences("LoginStatus",
										"USERNAME_PASSWORD_NOT_MATCH");
								mLoginCount++;
							} else {
								setSharedPreferences("LoginStatus",
										"LOGIN_TIME_OUT");
							}
							mLogin.goToLogin();

						}

					} else {
						// A version failure reports 10 before the screen restarts.
						total = 10;
						Message msg = mHandler.obtainMessage();
						Bundle b = new Bundle();
						b.putInt("total", total);
						msg.setData(b);
						mHandler.sendMessage(msg);

						// Set State
						setState(ProgressThread.STATE_DONE);
						mLogin.progressDialog.dismiss();

						// Set LoginStatus
						if (softwareApplicationStatus.getStatus() == 2)
							setSharedPreferences("LoginStatus",
									"VERSION_NOT_SUPPORT");
						if (softwareApplicationStatus.getStatus() == 3)
							setSharedPreferences("LoginStatus",
									"LOGIN_TIME_OUT");
						if (softwareApplicationStatus.getStatus() == 4)
							setSharedPreferences("LoginStatus",
									"LOGIN_VERSION_PARSER_ERROR");
						mLogin.goToLogin();
					}
				} catch (Exception e) {
					setState(ProgressThread.STATE_DONE);
					mLogin.progressDialog.dismiss();
					setSharedPreferences("LoginStatus", "LOGIN_UNKNOW_ERROR");
					mLogin.goToLogin();
				}
			}
		}

		/*
		 * sets the current state for the thread, used to stop the thread
		 */
		public void setState(int state) {
			// Called from this worker and from the handler on the main thread; the loop tests the
			// value once per pass.
			mState = state;
		}
	}

	private void setSharedPreferences(String _Key, String _Value) {
		SharedPreferences _settings = getSharedPreferences(
				getSharePreferencesFileName(), MODE_PRIVATE);
		SharedPreferences.Editor editor = _settings.edit();
		editor.putString(_Key, _Value);
		// commit writes synchronously, so the status is stored before goToLogin starts the screen
		// that reads it.
		editor.commit();
	}

	private String getPreferencesValue(String _Key) {
		// Missing keys yield "", the value every status check in onCreate relies on.
		return settings.getString(_Key, "");
	}

	/**
	 * Reads assets/settings.xml. For each settings element, it takes the text of the first url,
	 * secure_url, environment, locale and version child and stores each non-empty value; a later
	 * settings element overwrites an earlier one.
	 */
	public Properties getConfigSetting() {
		Properties properties = new Properties();

		Resources resources = this.getResources();
		AssetManager assetManager = resources.getAssets();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = null;

		try {
			InputStream inputStream = assetManager.open("settings.xml");
			db = dbf.newDocumentBuilder();
			Document doc = null;
			doc = db.parse(inputStream);
			// Example: a settings element with a url child holding text gives properties "url" set
			// to that text, while an empty url element leaves "url" unset.
			NodeList nodes = doc.getElementsByTagName("settings");

			for (int i = 0; i < nodes.getLength(); i++) {
				Element element = (Element) nodes.item(i);

				NodeList nlURL = element.getElementsByTagName("url");
				Element elURL = (Element) nlURL.item(0);
				if (!getCharacterDataFromElement(elURL)
						.equalsIgnoreCase("")) {
					String URL = getCharacterDataFromElement(elURL);
					properties.put("url", URL);
				}
				NodeList nlSURL = element.getElementsByTagName("secure_url");
				Element elSURL = (Element) nlSURL.item(0);
				if (!getCharacterDataFromElement(elSURL).equalsIgnoreCase(
						"")) {
					String SURL = getCharacterDataFromElement(elSURL);
					properties.put("secure_url", SURL);
				}
				NodeList nlENV = element.getElementsByTagName("environment");
				Element elENV = (Element) nlENV.item(0);
				if (!getCharacterDataFromElement(elENV).equalsIgnoreCase(
						"")) {
					String ENV = getCharacterDataFromElement(elENV);
					properties.put("environment", ENV);
				}
				NodeList nlLOCALE = element.getElementsByTagName("locale");
				Element elLOCALE = (Element) nlLOCALE.item(0);
				if (!getCharacterDataFromElement(elLOCALE)
						.equalsIgnoreCase("")) {
					String _Locale = getCharacterDataFromElement(elLOCALE);
					properties.put("locale", _Locale);
				}
				NodeList nlVERSION = element.getElementsByTagName("version");
				Element elVERSION = (Element) nlVERSION.item(0);
				if (!getCharacterDataFromElement(elVERSION).equalsIgnoreCase(
						"")) {
					String _Version = getCharacterDataFromElement(elVERSION);
					properties.put("version", _Version);
				}
			}
		} catch (Exception e) {
			// Any failure, including a missing asset, a parse error or an absent tag, is logged
			// and rethrown unchecked.
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.v(TAG,
						"IOException when getting settings property", e);
			}
			throw new RuntimeException(e);
		}

		return properties;
	}

	public static String getCharacterDataFromElement(Element e) {
		// Only the first child counts: a text or CDATA node gives its data, and an empty element
		// or one whose first child is an element gives "".
		Node child = e.getFirstChild();
		String data = "";
		if (child instanceof CharacterData) {
			CharacterData cd = (CharacterData) child;
			data = cd.getData();
		}
		return data;
	}

	private String getSharePreferencesFileName() {
		// The name joins a fixed prefix with the locale, AppID, VersionID, Major and Minor
		// resources. Each locale and version therefore gets its own file, and changing any of them
		// starts from empty preferences, which means a fresh sign-in.
		Resources _resources = getBaseContext().getResources();
		StringBuffer _SPFileName = new StringBuffer();
		_SPFileName.append("WeightwatchersCalcu");
		_SPFileName.append(_resources.getText(R.string.support_locale)
				.toString());
		_SPFileName.append(_resources.getText(R.string.AppID).toString());
		_SPFileName.append(_resources.getText(R.string.VersionID).toString());
		_SPFileName.append(_resources.getText(R.string.Major).toString());
		_SPFileName.append(_resources.getText(R.string.Minor).toString());
		return _SPFileName.toString();
	}
}
