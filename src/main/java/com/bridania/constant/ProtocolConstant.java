/*
 * URL schemes and prefixes the app recognises: custom goto, share, login, generate and sync
 * addresses, plus the standard tel: and mailto: schemes and http.
 */
package com.bridania.constant;

//====================================================
//	PROTOCOL CONSTANT
//====================================================

public class ProtocolConstant {
	/**
	 * GOTO_LOCATION ends in a question mark, while GOTO_LOYALTY and GOTO_MEMBER_ID end in an
	 * underscore.
	 */
	public static String GOTO_LOCATION = "goto://locationID_?";
	public static String GOTO_LOYALTY = "goto://loyaltyID_";
	public static String GOTO_REGISTER = "goto://register";
	public static String GOTO_MEMBER_ID = "goto://memberID_";
	public static String GOTO_REDEEM = "goto://redeem";	
	public static String GOTO_FACEBOOK = "goto://facebook";
	public static String GOTO_HELP = "goto://help";
	public static String GOTO_SOCIAL = "goto://social";
	public static String GOTO_EMAIL = "goto://email";
	public static String SHARE = "share://link";
	public static String LOGIN = "login://app";
	public static String GENERATE = "generate://img";
	public static String SYNC = "sync://";
	public static String TEL = "tel:";
	public static String MAIL = "mailto:";
	/**
	 * Has no colon, so as a prefix it matches https links as well as http.
	 */
	public static String HTTP = "http";
	
}
