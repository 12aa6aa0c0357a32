/*
 * Sets up the app's WebView: chrome client, AppsWebClient, storage, JavaScript, file access and
 * cache settings. It then exposes two JavaScript bridges, injectedObject and nativeInterface.
 * setWebview must run before the page loads so the clients and bridges are in place.
 */
package com.bridania.midasapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bridania.constant.Constant;

@SuppressLint("NewApi")
public class MyWebview {
	
	private Context mContext;
	
	private Activity mActivity;
	
	private WebView mWebView;

    private UserRequestPermission userRequestPermission;
	
	
	public MyWebview(Activity activity , Context context , UserRequestPermission userRequestPermission ){

		mContext = context;
		
		mActivity = activity;

        this.userRequestPermission = userRequestPermission;
	}
	
	public WebView setWebview(WebView webView){
		
		mWebView = webView;
		
		mWebView.setWebChromeClient(new WebChromeClient());

		// The same WebView is passed in, so AppsWebClient stops loads on this view.
		AppsWebClient appsWebClient = new AppsWebClient(mContext,webView);

		mWebView.setWebViewClient( appsWebClient );

		/** Set scroll bar style */
	    mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	    mWebView.getSettings().setDatabaseEnabled(true);
	    WebSettings webSettings = mWebView.getSettings();
		/** Enable support for DOM storage API */
	    webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setGeolocationEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(false);
		webSettings.setLayoutAlgorithm( WebSettings.LayoutAlgorithm.NORMAL );

		// Applies from Jelly Bean on: file pages may read other file URLs but not content from
		// other origins.
		if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

			webSettings.setAllowFileAccessFromFileURLs(true);

			webSettings.setAllowUniversalAccessFromFileURLs(false);
		}

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// Remote debugging of page content is switched on only for builds flagged debuggable.
			mWebView.setWebContentsDebuggingEnabled((mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		}

		webSettings.setAllowContentAccess(true);
		// Database files go under the package's data directory named by Constant.PACKAGE_NAME.
		mWebView.getSettings().setDatabasePath("/data/data/" + Constant.PACKAGE_NAME + "/databases");

		webSettings.setAppCacheEnabled(true);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.getSettings().setCacheMode( WebSettings.LOAD_DEFAULT );
		mWebView.addJavascriptInterface(new JsObject(), "injectedObject");

        // The permission helper is given to the bridge before it is exposed, so page calls can
        // request permissions at once.
        JSinterface.getInstance(mContext,webView).setUserRequestPermission(userRequestPermission);

        mWebView.addJavascriptInterface( JSinterface.getInstance(mContext , webView) , "nativeInterface"  );

		return mWebView;
		
	}
    
    
    public class JsObject {
		@Override
        @JavascriptInterface
        public String toString() {
			return "injectedObject";
		}
		@JavascriptInterface
		public String getAppName() {
			return Constant.APP_NAME;
		}
	}

    
}
