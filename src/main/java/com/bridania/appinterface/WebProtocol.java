/*
 * Three callbacks that take an email address, a phone number, or a URL to load in a browser.
 */
package com.bridania.appinterface;

//====================================================
//	WEB PROTOCOL INTERFACE
//====================================================

public interface WebProtocol {
	public abstract void mail(String email);
	public abstract void tel(String number);
	public abstract void loadHtmlInBrowser(String url);
}
