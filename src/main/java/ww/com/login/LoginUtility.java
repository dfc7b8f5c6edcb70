/*
 * Sends form-encoded POST requests to a version-check service and a login service, wrapping client
 * and user details in XML, and turns the responses into status codes through XmlParser. Both
 * request methods build their own form parameters and headers, then share one static HttpClient.
 * authenticate rebuilds that client with createNaiveHttpClient in the dev, devstage and qa
 * environments, while CheckVersion and the prod path create it lazily through
 * maybeCreateHttpClient only when none exists. GetLoginDate and NeedReLogin share the MMddyyyy
 * format, so a string saved from the first can be checked later by the second.
 */
package ww.com.login;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.KeyStoreException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

public class LoginUtility {
	
	public static final String USER_AGENT = "AuthenticationService/1.0";
	private static final String TAG = "LoginUtilities";
	/** The timeout in milliseconds for connecting to the
	 * registration server. */
	public static final int REGISTRATION_TIMEOUT = 30 * 1000; // ms
	
	/**
	 * Shared by every instance and both request methods; whichever builder ran last decides its
	 * settings.
	 */
	private static HttpClient mHttpClient;
	
	private static SSLSocketFactory sslSocketFactory;
	
	public static final String PARAM_XML = "xml";
	public static final String PARAM_CLIENT_INFO = "ClientInfo";
	public static final String PARAM_TARGET = "xmlTarget";
	public static final String PARAM_USER_DATA = "xmlUserData";
	public static final String PARAM_UPDATED = "timestamp";
	public static final String PARAM_USERNAME = "username";
	public static final String PARAM_PASSWORD = "password";
	
	/**
	 * Always replaces the shared client, whether or not one exists, so each call drops the earlier
	 * client and its pool.
	 */
	public static void createNaiveHttpClient() 
			throws KeyStoreException, UnrecoverableKeyException, 
			CertificateException, IOException {
		    
		    HttpParams params = new BasicHttpParams();
		    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		    HttpProtocolParams.setContentCharset(params, "utf-8");
		    // Disables Expect: 100-continue so the POST body is sent at once instead of waiting
		    // for an interim reply.
		    params.setBooleanParameter("http.protocol.expect-continue", false);

		    SchemeRegistry schemeRegistry = new SchemeRegistry();
		    schemeRegistry.register(new Scheme("http",
		        PlainSocketFactory.getSocketFactory(), 80));
		    schemeRegistry.register(new Scheme("https",
		        SSLSocketFactory.getSocketFactory(), 443));

		    // A thread-safe connection manager lets the one static client serve requests from
		    // several threads.
		    ThreadSafeClientConnManager cm = 
		    		new ThreadSafeClientConnManager(params, schemeRegistry);
		    mHttpClient = new DefaultHttpClient(cm, params);
		    HttpParams h_params = mHttpClient.getParams();
		    HttpConnectionParams.setConnectionTimeout(h_params, REGISTRATION_TIMEOUT);
		    HttpConnectionParams.setSoTimeout(h_params, REGISTRATION_TIMEOUT);
		    ConnManagerParams.setTimeout(h_params, REGISTRATION_TIMEOUT);
		}
	
	/**
	 * Creates a client only when the field is null, so after createNaiveHttpClient has run this
	 * keeps that client rather than building a default one.
	 */
	public static void maybeCreateHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
     
            HttpParams params = mHttpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(params, REGISTRATION_TIMEOUT);
            HttpConnectionParams.setSoTimeout(params, REGISTRATION_TIMEOUT);
            ConnManagerParams.setTimeout(params, REGISTRATION_TIMEOUT);
        
        }
    }
	
	/**
	 * AppID, Major and Minor must be non-null since toString is called on each; Build is always
	 * sent as an empty element whatever GetBuild holds.
	 */
	public static String buildClinetXML(ApplicationVersion nApplicationVersion)
	{
		String xmlClientInfo="<ClientInfo type=\"SoftwareApplication\">" +
                "<AppID>"+nApplicationVersion.GetAppID().toString() +"</AppID>" +
        		"<Versions><ApplicationVersion type=\"ApplicationVersion\">" +
                        "<Major>"+nApplicationVersion.GetMajor().toString() +"</Major>" +
                        "<Minor>"+nApplicationVersion.GetMinor().toString() +"</Minor>" +
                        "<Build/>" +
                "</ApplicationVersion></Versions></ClientInfo>";
		return xmlClientInfo;
	}
	
	/**
	 * Both values go inside CDATA, so characters such as < and & need no entity escaping; a null
	 * value becomes the text null through string concatenation.
	 */
	public static String buildUserXML(String username, String password)
	{
		String xmlUser = "<User type=\"User\">" +
                "<Username><![CDATA["+escapeCData(username)+"]]></Username>" +
                "<Password><![CDATA["+escapeCData(password)+"]]></Password>" +
                "<AutoLogin>true</AutoLogin>" +
                "</User>";
		return xmlUser;
	}
	
	/*
	 * Splits any "]]>" so the value cannot close the surrounding CDATA section
	 */
	private static String escapeCData(String value)
	{
		// For example a]]>b becomes a]]]]><![CDATA[>b, which a parser joins back into a]]>b across
		// two CDATA sections.
		return value == null ? null : value.replace("]]>", "]]]]><![CDATA[>");
	}
	
	public static boolean authenticate(String activationCode) {
		
		return true;
	}
	
	/**
	 * Like BuildXMLData it also needs a non-null VersionID; the two differ only in the Description
	 * element, which here is empty.
	 */
	public static String buildClinetInfoXML(ApplicationVersion nApplicationVersion)
	{
		String xmlClientInfo="<SoftwareApplication><AppID>"+nApplicationVersion.GetAppID().toString()+"</AppID>" +
				"<Description /><Versions><ApplicationVersion type=\"ApplicationVersion\">"+
				"<AppID>"+nApplicationVersion.GetAppID().toString()+"</AppID>"+
				"<VersionID>"+nApplicationVersion.GetVersionID().toString()+"</VersionID>"+
				"<Major>"+nApplicationVersion.GetMajor().toString()+"</Major>"+
				"<Minor>"+nApplicationVersion.GetMinor().toString()+"</Minor>"+
                "<Build/></ApplicationVersion></Versions></SoftwareApplication>";
		return xmlClientInfo;
	}
	
	public static String BuildXMLData (ApplicationVersion nApplicationVersion)
	{			
		String xmlData = "<SoftwareApplication>"+
			"<AppID>"+nApplicationVersion.GetAppID().toString()+"</AppID>"+
			"<Description>IPhone Application</Description>"+
			"<Versions>"+
			"<ApplicationVersion type=\"ApplicationVersion\">"+
			"<AppID>"+nApplicationVersion.GetAppID().toString()+"</AppID>"+
			"<VersionID>"+nApplicationVersion.GetVersionID().toString()+"</VersionID>"+
			"<Major>"+nApplicationVersion.GetMajor().toString()+"</Major>"+
			"<Minor>"+nApplicationVersion.GetMinor().toString()+"</Minor>"+
			"<Build/>"+
			"</ApplicationVersion>"+
			"</Versions>"+
			"</SoftwareApplication>";
		return xmlData;
	}
			
	/**
	 * Returns the parser's result on HTTP 200, which carries status 4 if parsing failed, and a
	 * fresh status with code 3 on any other HTTP code or an IOException.
	 */
	public SoftwareApplicationStatus CheckVersion(String httpURL, ApplicationVersion appVer) {
	
		SoftwareApplicationStatus softwareApplicationStatus = new SoftwareApplicationStatus();
		String VERSION_CHECK_URI = httpURL;
		VERSION_CHECK_URI += "/httpservices/Global/VersionCheckService.aspx";
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(PARAM_CLIENT_INFO, buildClinetInfoXML(appVer)));
		params.add(new BasicNameValuePair(PARAM_XML, BuildXMLData(appVer)));
        params.add(new BasicNameValuePair("method", "CheckVersion"));		
		
		HttpEntity entity = null;
		try {
			// Uses the library's default charset, unlike authenticate, which asks for UTF-8.
			entity = new UrlEncodedFormEntity(params);
		} catch (UnsupportedEncodingException e1) {
			// The encoding is treated as always available, so a failure is raised as an
			// AssertionError rather than handled.
			throw new AssertionError(e1);
		}

		HttpPost post = new HttpPost(VERSION_CHECK_URI);
		post.addHeader("Referer", null);
		post.addHeader("Content-Type",
		        "application/x-www-form-urlencoded");
		post.addHeader("Accept", "*/*");
		post.addHeader("Accept-Language", "en-us");
		post.addHeader("Pragma", "no-cache");
		post.setEntity(entity);

		// Called after the request is built so the shared client exists before execute.
		maybeCreateHttpClient();

		try {
		    // Execute HTTP Post Request
		    HttpResponse resp = mHttpClient.execute(post);
		    if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    	String mVersionMessage = EntityUtils.toString(resp.getEntity());
		    	

		        if (Log.isLoggable(TAG, Log.VERBOSE)) {
		            Log.v(TAG, "Successful authentication");
		        }
		        
		        XmlParser parser = new XmlParser();
		        softwareApplicationStatus = parser.getVersionStatus(mVersionMessage); 
		    } else {
		    	softwareApplicationStatus.setStatus(3);
		        if (Log.isLoggable(TAG, Log.VERBOSE)) {
		            Log.v(TAG, "Error authenticating" + resp.getStatusLine());

		        }
		    }
		} catch (final IOException e) {
		    if (Log.isLoggable(TAG, Log.VERBOSE)) {
		        Log.v(TAG, "IOException when getting authtoken", e);
		    }
		    softwareApplicationStatus.setStatus(3);
		} finally {
		    if (Log.isLoggable(TAG, Log.VERBOSE)) {
		        Log.v(TAG, "getAuthtoken completing");
		    }
		}
		return softwareApplicationStatus;
	}
	
	
	
	/**
	 * Returns 1, 0 or -1 passed through from GetLoginStatus, -3 when the parser reports any other
	 * value such as its -2 parse error, and -2 for a non-200 reply or an IOException.
	 */
	public int authenticate(String httpURL, ApplicationVersion nApplicationVersion, String strUserName, String strPassword) {
		XmlParser parser = new XmlParser();
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		String AUTH_URI = httpURL;
		AUTH_URI += "/httpservices/Login/LoginService.aspx?method=Login";
		params.add(new BasicNameValuePair(PARAM_CLIENT_INFO, buildClinetXML(nApplicationVersion)));
		// The client XML is sent twice, under both the client-info and target parameter names.
		params.add(new BasicNameValuePair(PARAM_TARGET, buildClinetXML(nApplicationVersion)));
		params.add(new BasicNameValuePair(PARAM_USER_DATA, buildUserXML(strUserName, strPassword)));
		params.add(new BasicNameValuePair("method", "Login"));

		HttpEntity entity = null;
		try {
			entity = new UrlEncodedFormEntity(params, "UTF-8");
		} catch (UnsupportedEncodingException e1) {
			throw new AssertionError(e1);
		}

		HttpPost post = new HttpPost(AUTH_URI);
		post.addHeader("Referer", null);
		post.addHeader("Content-Type",
		        "application/x-www-form-urlencoded");
		post.addHeader("Accept", "*/*");
		post.addHeader("Accept-Language", "en-us");
		post.addHeader("Pragma", "no-cache");
		post.setEntity(entity);

		// getEnvironment must be non-null here since equals is called on it; prod and any unlisted
		// name fall through to maybeCreateHttpClient.
		if (nApplicationVersion.getEnvironment().equals("dev") || nApplicationVersion.getEnvironment().equals("devstage") || nApplicationVersion.getEnvironment().equals("qa") ){
			try {
				createNaiveHttpClient();
				
			} catch (Exception e) {
				if (Log.isLoggable(TAG, Log.VERBOSE)) {
		            Log.v(TAG, "Exception in createNaiveHttpClient()");
		        }
			}
		}else{
			maybeCreateHttpClient();
		}

		int LoginSuccess = -3;
		try {
		    // Execute HTTP Post Request
		    HttpResponse resp = mHttpClient.execute(post);
		    if (resp.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
		    	String loginMessage = EntityUtils.toString(resp.getEntity());
		        if (Log.isLoggable(TAG, Log.VERBOSE)) {
		            Log.v(TAG, "Successful authentication");
		        }
		        int loginStatus = parser.GetLoginStatus(loginMessage);
		        if(loginStatus == 1){
		        	LoginSuccess = 1;
		        }else if(loginStatus == 0){
		        	LoginSuccess = 0;
		        }else if(loginStatus == -1){
		        	LoginSuccess = -1;
		        }else{
		        	LoginSuccess = -3;
		        }
		        
		    } else {
		    	LoginSuccess = -2;
		        if (Log.isLoggable(TAG, Log.VERBOSE)) {
		            Log.v(TAG, "Error authenticating" + resp.getStatusLine());

		        }
		    }
		} catch (final IOException e) {
		    if (Log.isLoggable(TAG, Log.VERBOSE)) {
		        Log.v(TAG, "IOException when getting authtoken", e);
		    }
		    // Returns from inside the catch; the finally block still logs before the method exits.
		    return -2;
		} finally {
		    if (Log.isLoggable(TAG, Log.VERBOSE)) {
		        Log.v(TAG, "getAuthtoken completing");
		    }
		}
		return LoginSuccess;
}

	
	/**
	 * Uses the default time zone, so the day written depends on the device setting; the MMddyyyy
	 * form must match NeedReLogin's parser.
	 */
	public String  GetLoginDate(){
		
		Date dateNow = new Date ();
		SimpleDateFormat dateformatMMDDYYYY= new SimpleDateFormat("MMddyyyy");

		return dateformatMMDDYYYY.format(dateNow);
	}
	
	/**
	 * Returns false when the string does not parse, so a bad or empty date never forces a new
	 * login.
	 */
	public boolean NeedReLogin(String LoginDate){
		SimpleDateFormat dateformatMMDDYYYY= new SimpleDateFormat("MMddyyyy");
		Date DateOfLogin = null;
		boolean needRelogin = false;
		try {
			DateOfLogin = dateformatMMDDYYYY.parse(LoginDate);
			
			Calendar cal = Calendar.getInstance();
			Calendar currentcal = Calendar.getInstance();
			cal.setTime(DateOfLogin);
			Date today = new Date();
			currentcal.setTime(today);
			// The parsed login date is midnight of that day while this cutoff keeps the current
			// time, so a login 28 days ago counts as older and returns true, while one 27 days ago
			// returns false.
			currentcal.add(Calendar.DATE, -28);
			// a login older than 28 days requires logging in again
			if(cal.before(currentcal))
			{

				needRelogin = true;;
			}else{
				needRelogin = false;;
			}
		}
		 catch (ParseException e) {
			 e.printStackTrace();
		 }
		return needRelogin;
	}
}
