/*
 * Names used to build web API calls: parameter keys such as category, function and table, and the
 * values they carry, such as function and table names. API_URL is joined from
 * Constant.APP_BRIDANIA once at class initialisation. Every field is a non-final static, so any
 * code can reassign it.
 */
package com.bridania.constant;

//====================================================
//	FUNCTIONS AND PARAMETER
//====================================================

public class FunctionAndParameter {
//	URL API
	public static String API_URL = Constant.APP_BRIDANIA + "api.php";
	
//	GENERAL PARAMETER
	public static String CATEGORY = "category";
	/**
	 * CORE equals the category=core value hard-coded in Constant.URL_API_CORE, and CATEGORY and
	 * FUNCTION match the keys used in Constant's URLs.
	 */
	public static String JSON = "json";
	public static String FUNCTION = "function";
	public static String FETCH = "fetch";
	public static String TABLET = "tablet";
	public static String CORE = "core";
	public static String TABLE = "table";
	public static String PLATFORM = "platform";
	public static String DEVICE_ID = "deviceID";
	public static String VERSION = "version";
	public static String LOCID = "locID";
	
//	GENERAL FUNCTION
	public static String APP_LOGIN = "app_login";
	/**
	 * TOKENIZER equals the function value written into Constant.URL_REGISTER_GCM; editing one does
	 * not change the other.
	 */
	public static String TOKENIZER = "tokenizer";
	public static String APP_REGISTRAION = "temp_registration";
	
//	ELEMENT TABLE
	public static String MEMBER_PROFILES = "memberprofile";
	/**
	 * LOYALTY_PROFILE has the same value as Constant.TABLE_LOYAL, and MEMBER_PROFILES
	 * (memberprofile) differs from MEMBER_PROFILE (member_profile) only by the underscore, so pick
	 * by exact string.
	 */
	public static String LOYALTY_PROFILE = "profile";
	public static String SKU_TABLE = "skutable";
	
	public static String MEMBER_ID = "memberID";
	public static String MERCHANT_ID = "merchantID";
	public static String QR_CODE = "qrCode";
	public static String QR_CARD = "qrCard";
	
	public static String EMAIL = "email";
	public static String PASSWORD = "password";
	public static String PUSHID = "pushID";
	public static String LOCATION_CITY = "location_city";
	public static String LOCATION_STREET = "location_street";
	public static String CITY = "city";
	public static String TRAY = "tray";
	
	public static String OLD_PASSWORD = "old_password";
	public static String NEW_PASSWORD = "new_password";
	
//	PRODUCT ORDERING FUNCTION
	public static String PRODUCT = "product";
	public static String PRODUCT_ID = "prodID";
	
//	CARD ACTIVATION
	public static String REG_TYPE = "regtype";
	/**
	 * CARD_ACTIVATION and ACTIVATION_CODE share the value activation, and CARD_ACTIVATION_RESEND
	 * and RESEND_ACTIVATION share resend_activation; they are separate fields, so editing one
	 * leaves its twin unchanged.
	 */
	public static String CARD_ACTIVATION = "activation";
	public static String CARD_ACTIVATION_RESEND = "resend_activation";
	public static String SOCIAL_LOGIN = "social_login";
	public static String PORTAL = "portal";	
	public static String FORGOT_PASSWORD = "reset_password";	
	public static String EMAIL_FROM_FB = "emailFromFB";
		
	public static String DELIVERY = "delivery";
	public static String ID = "id";
	public static String DELIVERY_DETAILS = "delivery_details";
	public static String RESEND_ACTIVATION = "resend_activation";
	public static String FB_LOGIN = "fb_login";
	public static String G_LOGIN = "g_login";

//	LOYALTY PROFILE
	public static String UPDATE_MEMBER_PROFILE = "update_member_profile";
	public static String MY_MERCHANT_LIST = "my_merchant_list";
	public static String COMPLETE_MERCHANT_DATA = "complete_merchant_data";
	public static String COMPLETE_DATA = "complete_data";
	public static String MEMBER_PROFILE = "member_profile";
	public static String MERCHANT_LIST = "merchant_list";
	public static String JOIN_MERCHANT = "join_merchant";
	public static String CHANGE_PASSWORD = "change_password";

	public static String VOUCHER_LIST = "my_voucher_list";
	public static String RESERVE_PRODUCT = "reserve_product";
	public static String CHECK_QR_CARD = "check_qr_card";
	public static String MEMBERCODE = "memberCode";
	public static String MY_CAMPAIGN_LIST = "my_campaign_list";
	
	public static String USERNAME = "username";
	public static String ACTIVATION_CODE = "activation";
	
	public static String OAUTH = "oauth";
	public static String TOKEN = "token";
	
	public static String CHECK_OUT = "checkout";
	public static String RENEWAL = "renewal";
	public static String PID = "pid";
}
