/*
 * Presents the application agreement, showing either Accept and Decline or a single Done button
 * depending on a stored acceptance flag. Accepting stores "Y" and opens Login. Declining blanks a
 * fixed set of stored keys and ends the process. Done either returns to a calculator or opens
 * Login, based on the stored login date. Every read and write targets the preference file that
 * About and Home name by the same rule.
 */
package ww.com.calculator;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ww.com.login.LoginUtility;

public class AppAgreement extends Activity {

	private String mAgreementText;
	

    /**
     * Static and set in onCreate. Reads go through it, while writes reopen the same file by name.
     */
    private static SharedPreferences settings;
    Resources resources;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.application_agreement);
        AppAgreement.settings = this.getSharedPreferences(this.getSharePreferencesFileName(),
                Activity.MODE_PRIVATE);
        resources = this.getBaseContext().getResources();

        Button btnDecline = (Button) findViewById(R.id.btnDecline);
        btnDecline.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
	        			//Clean data from previous login
	        			AppAgreement.this.setSharedPreferences("KEY_LOGIN_DATE", "");
	        			AppAgreement.this.setSharedPreferences("VERSION_CHECK_MESSAGE", "");
	        			AppAgreement.this.setSharedPreferences("ACCEPT_AGREEMENT_FLAG", "");
	        			AppAgreement.this.setSharedPreferences("LoginStatus", "");
	        			AppAgreement.this.setSharedPreferences("KEY_USERNAME", "");
	        			AppAgreement.this.setSharedPreferences("KEY_WEIGHT", "");
	        			AppAgreement.this.setSharedPreferences("KEY_WEIGHT2", "");
	        			AppAgreement.this.setSharedPreferences("KEY_WEIGHT_STONE", "");
	        			AppAgreement.this.setSharedPreferences("KEY_UNIT_POSITION", "");
	        			AppAgreement.this.setSharedPreferences("KEY_ACTIVITY_INTENSITY", "");
	        			// Each commit() above is synchronous, so the blanked values are on disk
	        			// before the process exits.
	        			System.exit(0);
        	}
        });
        
        Button btnAccept = (Button) findViewById(R.id.btnAgree);
        btnAccept.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        			// Saving the flag first means the next visit shows only Done, and Home no
        			// longer shows its agreement dialog.
        			AppAgreement.this.setSharedPreferences("ACCEPT_AGREEMENT_FLAG", "Y");
        			AppAgreement.this.goToLogin();
        	}
        });
        Button btnDone = (Button) findViewById(R.id.done_btn);
        btnDone.setOnClickListener(new View.OnClickListener(){
        	public void onClick(View v){
        		String loginDate = AppAgreement.this.getPreferencesValue("KEY_LOGIN_DATE");
        		LoginUtility loginUtility = new LoginUtility();
        		// An empty login date means no stored login, so the user goes to Login. Otherwise
        		// NeedReLogin decides, and when it returns false the calculator is chosen by
        		// KEY_FROM: "ACTIVITY" opens the activity calculator, and anything else, including
        		// a missing key, opens the food calculator.
        		if (!"".equals(loginDate)) {
					//Check Re-login or not
					boolean relogin = loginUtility.NeedReLogin(loginDate);
					if (!relogin) {
						if(AppAgreement.this.getPreferencesValue("KEY_FROM").equalsIgnoreCase("ACTIVITY")){
		        			AppAgreement.this.startActivatyCalculator();
		        		}
		        		else{
		        			AppAgreement.this.startFoodCalculator();
		        		}
					} else {
						AppAgreement.this.goToLogin();
					}
				} else {
					AppAgreement.this.goToLogin();
				}
        	}
        });
                
        // Evaluated once per creation and matched without regard to case, so a stored "y" also
        // counts as accepted.
        if(getPreferencesValue("ACCEPT_AGREEMENT_FLAG").equalsIgnoreCase("Y")){
        	btnDone.setVisibility(View.VISIBLE);
        	btnAccept.setVisibility(View.GONE);
        	btnDecline.setVisibility(View.GONE);
        }
        else{
        	btnDone.setVisibility(View.GONE);
        	btnAccept.setVisibility(View.VISIBLE);
        	btnDecline.setVisibility(View.VISIBLE);
        }
    }	
	private void startFoodCalculator() {
	    Intent foodCalculator = new Intent(this, FoodCalculator.class);
		startActivity(foodCalculator);
        this.finish();

	}

    private void startActivatyCalculator() {
    	Intent activityCalculator = new Intent(this, ActivityCalculator.class);
		startActivity(activityCalculator);
		this.finish();
	}
    private String getPreferencesValue(String key) {
        return AppAgreement.settings.getString(key,"" );
   }
    /**
     * Finishing after the start takes this screen off the back stack.
     */
    protected void goToLogin(){
    	Intent intent = new Intent();
		intent.setClass(this, Login.class);
		
		startActivity(intent);
		
		this.finish();
    	
    }
    
    protected void goToHome(){
    	Intent intent = new Intent();
		intent.setClass(this, Home.class);
		
		startActivity(intent);
		
		this.finish();
    	
    }
    
    
    /**
     * Opens the file by the shared name rule and commits synchronously, so a later read in any of
     * the screens sees the value.
     */
    private void setSharedPreferences(String key, String value) {
	    SharedPreferences settings = this.getSharedPreferences(this.getSharePreferencesFileName(),
                MODE_PRIVATE);

	    SharedPreferences.Editor editor = settings.edit();
        editor.putString(key,value );
        editor.commit();
	}

    private String getResouceValue(int id) {
        return resources.getText(id).toString();
}
    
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
