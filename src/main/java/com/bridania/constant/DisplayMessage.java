/*
 * User-facing titles and messages for login, registration, connection, parsing, profile update,
 * sync and permission dialogs, kept together so the wording is edited in one place.
 */
package com.bridania.constant;

//====================================================
//	DISPLAY MESSAGE CONSTANT
//====================================================

public class DisplayMessage {
		
	public final static String LOGIN_ERROR_TITLE = "Login Failed:";
	public final static String LOGIN_ERROR_MSG = "An error occurred while logging in. Please check your internet connection and try again.";
	
	public final static String REGISTRATION_ERROR_TITLE = "Registration Failed:";
	
	public final static String CONNECTION_ERROR_TITLE = "There's no Internet Connection";
	public final static String FAILED_HTTP_REQUEST = "Failed Http Request";
	public final static String FAILED_TO_PARSE = "Unable to Parse Data";
	public final static String INVALID_JSON_FORMAT = "There's an error with the server response";
	public final static String ERROR = "There's Something Wrong";
	
	public final static String UPDATING_ERROR_TITLE = "Updating Profile Failed:";
	public final static String UPDATING_ERROR_MSG = "There's an Error Your Profile";
	public final static String ERROR_SYNCING_MSG = "There's an error while Syncing the data";
	public final static String SYNC_ERROR_TITLE = "Syncing Failed:";
	
	/**
	 * Contains curly apostrophes, so the source must be compiled as UTF-8 for this text to display
	 * correctly.
	 */
	public final static String FAILED_TO_CONNECT = "Oh No! :( We couldn’t connect to our server. Please check your internet connection and try again in a moment.";
	public final static String INTERNET_CONNECTION_PROBLEM = "No internet connection";
	
	/**
	 * Has one %s, filled by String.format with the permission names; formatting it with no
	 * argument throws MissingFormatArgumentException.
	 */
	public final static String LOCATION_CALL_PERMISSION = "Certain features of this app would really run better if you gave us some access to your device’s functions. It would really help if you allowed the %s  permissions by enabling it in the app settings!";
	public final static String TITLE_PERMISSION = "Help us make this app run better";
	
	/**
	 * Unlike the other fields this one is not final and can be reassigned at run time; its two
	 * literals are joined when the class initialises.
	 */
	public static String STORAGE ="We need permission to use your device’s Storage for "
			+ "you to use this app. If you want to earn points, you need to allow this app to use your device’s storage by enabling it in the app settings.";
	
}
