package ww.com.login;

/**
 * Result of the version check: the status number (0 supported, 2 not supported, 3 no answer,
 * 4 unreadable answer) and the update message the service may send with it.
 */
public class SoftwareApplicationStatus {
	private int mStatus;
	private String mMessage;

	public void setStatus(int status) {
		mStatus = status;
	}

	public int getStatus() {
		return mStatus;
	}

	public void setMessage(String message) {
		mMessage = message;
	}

	public String getMessage() {
		return mMessage;
	}
}
