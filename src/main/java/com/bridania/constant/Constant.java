/*
 * Gathers app-wide constants: request codes, project identity, server base addresses, preference
 * keys and API URLs built from them. The static fields initialise in textual order, so each
 * derived string is fixed from what its inputs hold at that moment.
 */
package com.bridania.constant;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//====================================================
//	CONSTANTS
//====================================================

public class Constant {
	
	// ==========RESULT FROM CAMERA AND GALLERY ====================================================
	
	public static final int CAMERA_REQUEST = 999;
	/**
	 * The request codes 977, 988, 999, 1000 and 1001 are all distinct, so each result can be told
	 * apart.
	 */
	public static final int GALLERY_INTENT_CALLED = 1000;
	public static final int GALLERY_KITKAT_INTENT_CALLED = 1001;
	public static final int SCAN_RESULT = 988;
	public static final int SCAN_NEW_CARD_RESULT = 977;
	
	// ==========FUNCTION JSON OBJECT ====================================================
	
	public static String FUNC_JSON;
	
	// ==========GOOGLE PROJECT ID ====================================================
	public final static String SENDER_ID = "YOUR_SENDER_ID";
	
	// ================ PROJECT DETAILS =======================
	
	public static String PACKAGE_NAME = "com.bridania.midasapp";
	public static String APP_NAME = "Midas";
	public static String PROJECT_NAME = "Midas";
	
	//DO NOT FORGET TO CHANGE THIS PART
	public static String APP_BRIDANIA = "http://api.example/";
	public static String TESTSERVER = "http://203.0.113.10/";
	// Address that TimerToLogIn probes for a working connection
	public static String CONNECTIVITY_PROBE = "https://google.com";
	/**
	 * PACKAGE_NAME is not final, so this is joined at class initialisation and does not follow
	 * later reassignment of PACKAGE_NAME.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = PACKAGE_NAME
			+ ".DISPLAY_MESSAGE";
	
	public static String JSONPATH = "";
	
	public static String ROOT_FOLDER = "project/midas";
	
	// ============== SERVER ADDRESS =========================
	
	// Test Server
	public static String HOST_SERVER = TESTSERVER;
	
	public static String TABLE_LOYAL = "profile";
	public static String PREF_FIRSTUSE = "firstopen";
	public static String PREF_VERSION = "version";
	public static String PREF_CLEAR = "cache";

	public static String MESSAGE = "message";
	public static String NOTIFICATION = "notification";

	// ================= Construction ========================

	public static String URL_API = HOST_SERVER
			+ "havaianas/api.php?category=services";

	/**
	 * URL_API and this string are concatenated from HOST_SERVER once; assigning HOST_SERVER
	 * afterwards does not update them.
	 */
	public static String URL_API_CORE = HOST_SERVER
			+ "havaianas/api.php?category=core";

	/**
	 * Meant for String.format with four arguments in order gcmid, platform, appname, deviceid;
	 * passing fewer throws MissingFormatArgumentException.
	 */
	public static String URL_REGISTER_GCM = URL_API
			+ "&function=tokenizer&gcmid=%s&platform=%s&appname=%s&deviceid=%s";

	/**
	 * The wrapper throws UnsupportedOperationException on add or remove, and iteration yields
	 * loctable, producttable, then posttable.
	 */
	public static final List<String> ITEMTOSYNC = Collections
			.unmodifiableList(new ArrayList<String>() {
				{
					add("loctable");
					add("producttable");
					add("posttable");
				}
			});

}
