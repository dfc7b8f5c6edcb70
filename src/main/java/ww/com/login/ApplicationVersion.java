/*
 * A mutable holder for an application's ID and version numbers, its environment name, a message
 * and a supported flag, filled through setters and read by LoginUtility when it builds request
 * XML.
 */
package ww.com.login;

public class ApplicationVersion {
	private String mEnvironment;
	/**
	 * Boxed and null until set; LoginUtility's XML builders call toString on them, so they must be
	 * set first.
	 */
	Integer mAppID, mVersionID, mMajor, mMinor;
	String mBuild,mVersionDescription, mMessage;
	boolean mSupported;


	/*
	 * Set Application ID
	 */
	public void SetAppID(Integer value)
	{
		mAppID = value;
	}

	public Integer GetAppID()
	{
		return mAppID;
	}

	public void SetVersionID(Integer value)
	{
		mVersionID=value;
	}

	public Integer GetVersionID()
	{
		return mVersionID;
	}

	public void SetMajor(Integer value)
	{
		mMajor=value;
	}

	public Integer GetMajor()
	{
		return mMajor;
	}

	public void SetMinor(Integer value)
	{
		mMinor=value;
	}

	public Integer GetMinor()
	{
		return mMinor;
	}

	public void SetBuild(String value)
	{
		mBuild=value;
	}

	public String GetBuild()
	{
		return mBuild;
	}

	public void SetVersionDescription(String value)
	{
		mVersionDescription = value;
	}

	public String GetVersionDescription()
	{
		return mVersionDescription;
	}

	public void SetMessage(String value)
	{
		mMessage=value;
	}

	public String GetMessage()
	{
		return mMessage;
	}

	public void SetSupported(boolean value)
	{
		mSupported=value;
	}

	public boolean GetSupported()
	{
		return mSupported;
	}
	
	/**
	 * authenticate calls equals on this value, so it must be non-null.
	 */
	public void setEnvironment(String environment) {
		mEnvironment = environment;
	}
	public String getEnvironment() {
		return mEnvironment;
	}
}
