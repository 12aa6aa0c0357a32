/*
 * Script URLs that call named callback functions in a page shown by a WebView; the javascript:
 * scheme runs the code instead of navigating. Entries without %s call their callback with no
 * arguments.
 */
package com.bridania.constant;

//====================================================
//	JAVA SCRIPT FUNCTION CALLBACK
//====================================================

public class JavaScriptFunction {

	public static final String RESET_PASSWORD_CALLBACK = "javascript:resetPasswordCallback()";
	public static final String RESEND_ACTIVATION_CALLBACK = "javascript:resendActivationCallback()";
	public static final String VERIFIED_CARD_CALLBACK = "javascript:verifyCardCallback()";
	public static final String GET_ACCOUNT_DETAIL_CALLBACK = "javascript:getAccountDetailsCallback()";
	public static final String UPDATE_ACCOUNT_DETAILS_CALLBACK = "javascript:updateAccountDetailsCallback()";
	public static final String RENEWAL_CALLBACK = "javascript:renewAccountCallback()";
	/**
	 * The six entries with '%s' take one String.format argument that lands inside single quotes,
	 * so it becomes a JavaScript string literal and must not carry an unescaped quote or line
	 * break.
	 */
	public static final String UPDATE_PROFILE_IMAGE = "javascript:updateProfileImage('%s')";
	public static final String MY_VOUCHERS_CALLBACK = "javascript:getMyVouchersCallback('%s')";
	public static final String SHOWEMAIL_CALLBACK = "javascript:showEmailInput()";
	public static final String REGISTRATION_CALLBACK = "javascript:registrationCallback()";
	public static final String LOGIN_CALLBACK = "javascript:loginCallback()";
	public static final String SCAN_CARD_CALLBACK = "javascript:scanCardCallback('%s')";
	public static final String SCAN_NEW_CARD_CALLBACK = "javascript:scanNewCardCallback('%s')";
	public static final String GETLATLONG_CALLBACK = "javascript:getLatLongCallback('%s')";
	public static final String MYCAMPAIGN_LIST = "javascript:getMyCampaignsCallback('%s')";
}
