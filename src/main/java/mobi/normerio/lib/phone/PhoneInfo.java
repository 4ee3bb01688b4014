package mobi.normerio.lib.phone;

/** Who a client is: its user and the app (domain) it belongs to. */
public final class PhoneInfo {
	public final String user;
	public final String domain;

	public PhoneInfo(String user, String domain) {
		this.user = user;
		this.domain = domain;
	}
}
