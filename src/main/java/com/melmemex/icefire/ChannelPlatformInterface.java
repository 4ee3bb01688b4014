/*
 * Defines the contract a distribution-channel adapter implements for the game: lifecycle hooks,
 * read-only account and session details, account and phone-binding actions, optional center, forum
 * and feedback entries with their labels, a payment call, and exit and customer-service hooks. The
 * has-methods and supportFeature let callers check availability before calling the matching
 * action.
 */
package com.melmemex.icefire;

/**
 * 渠道接口
 */

public interface ChannelPlatformInterface {

	void	postinitializeGame();
	void	loginGameCallback();
	
	void	setValues(String value);
	void	release();
	
	/**
	 * Feature codes are plain ints; each implementation decides which codes it answers true for.
	 */
	boolean	supportFeature(int feature);
	/*渠道获取登录信息*/
	int		getPlatformName(); 
	String	getChannelID();
	String	getPlatformID(); 
	String	getUserID();
	String	getUserName();
	String	getSessionId();

	/*渠道管理系统*/
	boolean isGuest();
	boolean isLogined();
	String	getPlatformHockeyAppID();
	void	guestRegister();
	void	login();
	void	logoutPlatform();
	void	changeAccount();
	void	showPauseScreen();
	
	boolean	IsBindPhone();
	void	BindUserPhone();
	String  GetBindPhone();
	
	/*渠道管理中心*/
	boolean	hasPlatformCenter();
	void	enterPlatformCenter(); 
	boolean	hasPlatformForum();
	void 		enterPlatformForum();
	boolean	hasFeedback();
	void 		enterPlatformFeedback();
	
	String getPlatformForumName();
	String	getPlatformCenterName();
	String	getPlatformFeedbackName();

	/*渠道支付接口*/
	int		purchase(String OrderId, int price, int total, int order_type, String product_id, String product_name,
			String product_desc, String upgrade_info, int role_id,
			int role_level, int server_id, String attach, String server_url, String callback_url,
			String role_name, int vip, String m_1, String m_2);
	
	/*
	 * 退出
	 */
	boolean 	showExitScreen();
	
	/*
	 * 渠道客服
	 */
	void 	enterService(String server_name, String server_link, String server_qq);


}
