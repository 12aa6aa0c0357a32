/*
 * Key names for fields of server JSON replies, kept together so every reader uses the same
 * spelling.
 */
package com.bridania.constant;

//====================================================
//	JSON KEY
//====================================================

public class JsonKey {
	public static String ERROR ="error";
	public static String RETURN = "return";
	public static String RESPONSE = "response";
	public static String DATA = "data";
	public static String DESCRIPTION = "description";
}
