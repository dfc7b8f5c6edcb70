/*
 * Shows an about screen with a layout picked by orientation and prints a version number read from
 * a bundled XML asset. Its buttons open web pages named by string resources, show an agreement
 * dialog, or return to one of two calculator screens. onCreate has to load the config properties,
 * the preferences and the resources field before any handler runs, because the handlers and the
 * version label read them. The preferences file name is built by the same rule that AppAgreement
 * and Home use, so flags they store can be read here.
 */
package ww.com.calculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

public class About extends Activity {
	private String mAgreementText;
	private final static String TAG = "About";
	/**
	 * Static, so every About instance shares it; each onCreate replaces it with a fresh parse of
	 * the asset.
	 */
	private static Properties mConfigSetting;

    /**
     * This is the SharedPreferences object used to read and store the user preferences.
     */
    private static SharedPreferences settings;
    /**
     * Read by getResouceValue, so it must be set in onCreate before any button handler or the
     * version label uses it.
     */
    Resources resources;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The layout is chosen once, from the orientation at creation time.
        if (getResources().getConfiguration().orientation == Configuration. ORIENTATION_LANDSCAPE) {
        	this.setContentView(R.layout.landscape_about);
        } else {
        	this.setContentView(R.layout.about);
        }
        
        // If the asset cannot be opened or parsed, this throws an unchecked exception and creation
        // stops.
        mConfigSetting = getConfigSetting();
        // Stored in a static field that getPreferencesValue reads; writes reopen the same file by
        // name instead.
        About.settings = this.getSharedPreferences(this.getSharePreferencesFileName(),
                Activity.MODE_PRIVATE);
        resources = this.getBaseContext().getResources();

        Button btnAppAgreement = (Button) findViewById(R.id.application_agreement_btn);
        btnAppAgreement.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
        		About.this.showEULA(R.string.eula_text);
        	}
        });

        Button btnSubsAgreement = (Button) findViewById(R.id.subscription_agreement_btn);
        btnSubsAgreement.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
        		// Hands the resource URL to whatever app handles ACTION_VIEW for it. About itself
        		// stays open.
        		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResouceValue(R.string.subs_agreement_url)));
                About.this.startActivity(myIntent);
        		
        	}
        });
        Button btnTermCondition = (Button) findViewById(R.id.terms_conditions_btn);
        btnTermCondition.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
        		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResouceValue(R.string.terms_condition_url)));
                About.this.startActivity(myIntent);
        	}
        });
        Button btnPrivacy = (Button) findViewById(R.id.privacy_policy_btn);
        btnPrivacy.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
        		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResouceValue(R.string.privacy_url)));
                About.this.startActivity(myIntent);
        	}
        });
        Button btnHelp = (Button) findViewById(R.id.help_btn);
        btnHelp.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
        		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResouceValue(R.string.help_url)));
                About.this.startActivity(myIntent);
        	}
        });
        Button btnDone = (Button) findViewById(R.id.done_btn);
        btnDone.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v){
        		// A missing KEY_FROM reads as "", so any value other than "ACTIVITY" (compared
        		// without regard to case) returns to the food calculator.
        		if(About.this.getPreferencesValue("KEY_FROM").equalsIgnoreCase("ACTIVITY")){
        			About.this.startActivatyCalculator();
        		}
        		else{
        			About.this.startFoodCalculator();
        		}
        	}
        });
        
        // If settings.xml has no non-empty version element, getProperty returns null, and string
        // concatenation shows "null" after the label.
        String lblVersion = getResouceValue(R.string.lblVersion);
        String version =mConfigSetting.getProperty("version");
        TextView tvVersionInfo = (TextView) findViewById(R.id.versionInfo);
        tvVersionInfo.setText(lblVersion + version);
        
    }
    
    /**
     * Finishing after the start takes About off the back stack, so Back does not return here.
     */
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
    
    /**
     * Shows a dialog with the agreement text from resources and one button that only dismisses it.
     * No preference is changed.
     */
    protected void showEULA(int Message) {
	        
		mAgreementText = getBaseContext().getResources().getText(R.string.eula_text).toString();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(R.string.eula_title);
		builder.setMessage(mAgreementText);
		builder.setPositiveButton(R.string.done_lbl, new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int id) {
		    dialog.dismiss();
		}
		});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
    /**
     * Reopens the file by name rather than using the static field. commit() writes synchronously
     * before returning.
     */
    private void setSharedPreferences(String key, String value) {
	    SharedPreferences settings = this.getSharedPreferences(this.getSharePreferencesFileName(),
                MODE_PRIVATE);

	    SharedPreferences.Editor editor = settings.edit();
        editor.putString(key,value );
        editor.commit();
	}
    /**
     * Converts the styled resource text to a plain String. It depends on resources having been set
     * in onCreate.
     */
    private String getResouceValue(int id) {
        return resources.getText(id).toString();
}
    protected void goToAppAgreement(){
    	Intent intent = new Intent();
		intent.setClass(this, AppAgreement.class);
		
		startActivity(intent);
		
		this.finish();
    	
    }
    
    /**
     * A missing key yields "" rather than null, so callers can call equalsIgnoreCase directly.
     */
    private String getPreferencesValue(String key) {
        return About.settings.getString(key,"" );
}
    /**
     * Joins a fixed prefix with five string resources in a fixed order. Changing any of those
     * resources or the order points to a different file, and stored values are no longer found.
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
    
    /**
     * Parses assets/settings.xml. For each settings element, it copies the text of the first url,
     * secure_url, environment, locale and version child into the properties under the same key. A
     * later settings element overwrites earlier values, and empty text is skipped, which leaves
     * that key absent. For example, an empty version element means getProperty("version") returns
     * null.
     */
    public Properties getConfigSetting() {
    	Properties properties = new Properties();
        Resources res = getResources(); 
        AssetManager am = res.getAssets();          
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        
        try {
        	InputStream is = am.open("settings.xml");

        	DocumentBuilder builder;
        	builder = factory.newDocumentBuilder();
        	Document doc = builder.parse(is); 
        	
        	NodeList nodes = doc.getElementsByTagName("settings"); 
        	for (int i = 0; i < nodes.getLength(); i++) { 
        		
        		Element element = (Element) nodes.item(i); 
        		
        		NodeList nlURL = element.getElementsByTagName("url");
        		// item(0) is null when the tag is absent. getCharacterDataFromElement then throws
        		// a NullPointerException, which the catch below turns into a RuntimeException.
        		Element elURL = (Element) nlURL.item(0);
				if (!getCharacterDataFromElement(elURL).equalsIgnoreCase("")) {
					String URL = getCharacterDataFromElement(elURL);									
					properties.put("url", URL);
				}					
					
				NodeList nlSURL = element.getElementsByTagName("secure_url");
				Element elSURL = (Element) nlSURL.item(0);
				if (!getCharacterDataFromElement(elSURL).equalsIgnoreCase("")) {					
					String SURL = getCharacterDataFromElement(elSURL);				
					properties.put("secure_url", SURL);
				}
				
				NodeList nlENV = element.getElementsByTagName("environment");
				Element elENV = (Element) nlENV.item(0);
				if (!getCharacterDataFromElement(elENV).equalsIgnoreCase("")) {					
					String ENV = getCharacterDataFromElement(elENV);				
					properties.put("environment", ENV);
				}
				NodeList nlLOCALE = element.getElementsByTagName("locale");
				Element elLOCALE = (Element) nlLOCALE.item(0);
				if (!getCharacterDataFromElement(elLOCALE).equalsIgnoreCase("")) {					
					String _Locale = getCharacterDataFromElement(elLOCALE);				
					properties.put("locale", _Locale);
				}
				NodeList nlVERSION = element.getElementsByTagName("version");
				Element elVERSION = (Element) nlVERSION.item(0);
				if (!getCharacterDataFromElement(elVERSION).equalsIgnoreCase("")) {					
					String _Version = getCharacterDataFromElement(elVERSION);				
					properties.put("version", _Version);
				}				
        	}
        	             
    	} catch ( Exception e) {
			// Any failure, whether I/O, parser setup or a missing child, is rethrown as unchecked,
			// so the caller never receives a partial result.
			if (Log.isLoggable(TAG, Log.ERROR)) {
				Log.v(TAG, "IOException when getting settings property", e);
			}
			throw new RuntimeException(e);
			
		}        
        return properties;
      }
    
    /**
     * Reads only the first child node, so text split across several nodes is cut to its first
     * part. It returns "" when there is no child or the first child is not character data. The
     * element itself must be non-null.
     */
    public static String getCharacterDataFromElement(Element e) {
	    Node child = e.getFirstChild();
	    String data = "";
	    if (child instanceof CharacterData) {
	      CharacterData cd = (CharacterData) child;
	      data = cd.getData();
	    }
	    return data;	  
	}

}
