/*
 * Acts as a startup dispatcher. It reads the acceptance flag, a pending version message and the
 * login date from the shared preference file. It then either asks for agreement, shows the version
 * message, or goes straight to Login. Every dialog choice except refusal ends in Login, and
 * refusal exits the process. The preferences field must be set in onCreate before any read or
 * write, because both helpers use it.
 */
package ww.com.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;

import ww.com.login.LoginUtility;

public class Home extends Activity {
    private String mAgreementText;
    

    /**
     * This is the SharedPreferences object used to read and store the user preferences.
     */
    private static SharedPreferences settings;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);

        // Must come before the reads below and before any dialog button calls
        // setSharedPreferences, which writes through this static field.
        Home.settings = this.getSharedPreferences(this.getSharePreferencesFileName(),
                Activity.MODE_PRIVATE);

        String mAcceptAgreement = getPreferencesValue("ACCEPT_AGREEMENT_FLAG");
        String mLoginMessage = getPreferencesValue("VERSION_CHECK_MESSAGE");
        String loginDate = getPreferencesValue("KEY_LOGIN_DATE");

        // Any value other than "Y" (ignoring case), including the "" returned for a missing key,
        // shows the agreement dialog.
        if(!mAcceptAgreement.equalsIgnoreCase("Y")){
        	this.showEULA(R.string.eula_text);
        }
        else{
        	LoginUtility loginUtility = new LoginUtility();
			
			// With no stored message, every path goes to Login, whatever NeedReLogin returns and
			// even when no login date is stored.
			if (mLoginMessage.equalsIgnoreCase("")) {				
				if (!"".equals(loginDate)) {
					//Check Re-login or not
					boolean relogin = loginUtility.NeedReLogin(loginDate);
					if (relogin) {
						goToLogin();
					} else {
						goToLogin();
					}
				} else {
					goToLogin();
				}			
			}
			else{
				this.showLoginMessage(mLoginMessage);
			}
		}
    }
    
    protected void goToCalculator() {
		Intent intent = new Intent();
		intent.setClass(this, FoodCalculator.class);
		
		startActivity(intent);
		
		this.finish();
	}
    
    protected void goToLogin(){
    	Intent intent = new Intent();
		intent.setClass(this, Login.class);
		
		startActivity(intent);
		
		this.finish();
    	
    }
    
    protected void goToAppAgreement(){
    	Intent intent = new Intent();
		intent.setClass(this, AppAgreement.class);
		
		startActivity(intent);
		
		this.finish();
    	
    }
    
    protected void showEULA(int Message) {
	        
		mAgreementText = getBaseContext().getResources().getText(R.string.eula_text).toString();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.eula_title);
		builder.setMessage(mAgreementText);
		// Refusing leaves the flag unchanged, so the dialog appears again on the next launch.
		builder.setNegativeButton(R.string.refuse_btn, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
					System.exit(0);
				}
				});
			builder.setPositiveButton(R.string.accept_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
					    // The flag is committed before navigating, so the next launch skips this
					    // dialog.
					    Home.this.setSharedPreferences("ACCEPT_AGREEMENT_FLAG", "Y");
					    Home.this.goToLogin();
					    
					    dialog.dismiss();

					}
				});			
				
				AlertDialog alert = builder.create();
				alert.show();
	}

    protected void showLoginMessage(String Message) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.version_message_title);
		builder.setMessage(Message);
		builder.setPositiveButton(R.string.update_now_btn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// Clearing the message means the next launch goes straight to Login instead of
				// showing this dialog again.
				Home.this.setSharedPreferences("VERSION_CHECK_MESSAGE", "");
				Home.this.goToLogin();

				dialog.dismiss();

					}
				});	
		// Leaves the message stored, so this dialog appears again on the next launch.
		builder.setNegativeButton(R.string.update_later_btn, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {

			Home.this.goToLogin();

			dialog.dismiss();
		}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
    /**
     * Writes through the static settings field, so it needs onCreate to have set that field first.
     */
    private void setSharedPreferences(String key, String value) {
        // We need an editor object to make changes
        SharedPreferences.Editor editor = Home.settings.edit();

        // Set/store the setting
        editor.putString(key,value );
        // Commit the edits!
        editor.commit();
    }

    private String getPreferencesValue(String key) {
        return Home.settings.getString(key,"" );
    }
    
    /**
     * Uses the same prefix-plus-resources rule as About and AppAgreement, so all three screens
     * share one file.
     */
    private String getSharePreferencesFileName() {
	        Resources resources = this.getBaseContext().getResources();
	        StringBuffer sb = new StringBuffer();
	        sb.append("WeightwatchersCalcu");
	        sb.append(resources.getText(R.string.support_locale).toString());
	        sb.append(resources.getText(R.string.AppID).toString());
	        sb.append(resources.getText(R.string.VersionID).toString());
	        sb.append(resources.getText(R.string.Major).toString());
	        sb.append(resources.getText(R.string.Minor).toString());

	        return sb.toString();
     }
}
