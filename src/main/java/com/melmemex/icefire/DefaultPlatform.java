/*
 * Fallback channel adapter that does no platform work: action methods are empty, availability
 * checks return fixed values, and account details come from fields the game sets itself. The user
 * id and session are written through setUserID and setSessionId and read back by the matching
 * getters. Channel and platform ids are fetched on each call, from the application object and the
 * native bridge.
 */
package com.melmemex.icefire;

import android.app.Activity;

/**
 * 默认平台
 *
 */
public class DefaultPlatform implements ChannelPlatformInterface{

	private static final String TAG = "DefaultPlatform->";
	private Activity gameActivity=null;
    private boolean isLogin=false;

    /**
     * Both start empty, so getUserID and getSessionId return an empty string until the setters
     * run; the session id is kept in user_pwd.
     */
    public  String  user_id = "";
    public  String  user_pwd = "";

    public void setUserID(String id) {
		user_id = id;
	}
    
    public void setSessionId(String pwd) {
		user_pwd = pwd;
	}
    
    public DefaultPlatform(Activity activity)
    {
    }
    
	@Override
	public void postinitializeGame() {
	}

	@Override
	public void loginGameCallback() {
		isLogin=false;
	}

	@Override
	public void setValues(String value) {		
	}

	@Override
	public void release() {
	}

	@Override
	public boolean supportFeature(int feature) {
		// Only code 1 is reported as supported: supportFeature(1) is true, while supportFeature(2)
		// falls through to false.
		switch(feature)
		{
			case 1:
				return true;
		}
		return false;
	}

	@Override
	public int getPlatformName() {
		return 0;
	}

	@Override
	public String getChannelID() {
		// Not cached; each call asks the application singleton again.
		return GameApp.getApp().getChannelId();
	}
	
	@Override
	public String getPlatformID() {
		// Read through the native bridge on every call.
		return JniProxy.getPlatformID();
	}

	@Override
	public String getUserID() {
		return user_id;
	}

	@Override
	public String getSessionId() {
		return user_pwd;
	}

	@Override
	public String getUserName() {
		return "";
	}

	@Override
	public boolean IsBindPhone() {
		return false;
	}

	@Override
	public void BindUserPhone() {
	}
	
	@Override
	public String GetBindPhone() {
		return "";
	}
	
	@Override
	public boolean isGuest() {
		return false;
	}

	@Override
	public void guestRegister() {
	}

	@Override
	public void login() {
	}

	@Override
	public void logoutPlatform() {
		isLogin=false;
	}

	@Override
	public void changeAccount() {
	}

	@Override
	public void showPauseScreen() {
	}

	@Override
	public boolean hasPlatformCenter() {
		// Center, forum and feedback all report true, yet their enter methods do nothing, so a
		// shown entry opens nothing.
		return true;
	}

	@Override
	public void enterPlatformCenter() {
	}

	@Override
	public boolean hasPlatformForum() {
		return true;
	}

	@Override
	public void enterPlatformForum() {	
	}

	@Override
	public boolean hasFeedback() {
		return true;
	}

	@Override
	public void enterPlatformFeedback() {
	}

	@Override
	public String getPlatformForumName() {
		return "default text";
	}

	@Override
	public String getPlatformCenterName() {
		return "default text";
	}

	@Override
	public String getPlatformFeedbackName() {
		return "问题反馈";
	}

	public boolean isLogined() {
		return isLogin;
	}

	@Override
	public int purchase(String productId, int product_price, int product_count,
						int vip, String goods_name, String goods_desc,  String goods_attach, String notifyUrl,
						int price_name_id, int role_id, int role_name_id, String server_id, String sdkpayInfo,
						String currency, String orderId, int exchange_rate, String ext1, String ext2) {
		// Ignores every argument and starts no payment, always returning 0.
		return  0;
	}

	@Override
	public boolean showExitScreen() {
		return false;
	}

	@Override
	public void enterService(String server_name, String server_link,
			 String server_qq ) {
		
	}

	public String getPlatformHockeyAppID() {
		return "YOUR_HOCKEYAPP_APP_ID";
	}

}
