/*
 * Locations of the bundled web pages and the JSON data folder, partly built from Constant's
 * package and project names at class initialisation.
 */
package com.bridania.constant;

//====================================================
//	FILE URL
//====================================================

public class FileUrl {
	public static final String URLINDEX = "file:///android_asset/defaultpage/index.html";
	public static final String ASSETS = "file:///android_asset/defaultpage/";
	
	public static final String PACKAGENAME = Constant.PACKAGE_NAME;
	public static final String PROJECTNAME = Constant.PROJECT_NAME;
	
	/**
	 * This path is fixed when the class initialises, e.g.
	 * "/data/data/com.bridania.midasapp/app_Midas/json/".
	 */
	public static final String DATAFILE = "/data/data/"+PACKAGENAME+"/app_"+PROJECTNAME+"/json/";
		
	/**
	 * Both page names take three %s values in order: latitude, longitude, then a raw query
	 * fragment placed after the ampersand.
	 */
	public static String URLLOCATIONDETAIL = "location-detail.html?lat=%s&long=%s&%s";
	public static String URLLOCATIONOFFLINE = "location-detail-offline.html?lat=%s&long=%s&%s";
}
