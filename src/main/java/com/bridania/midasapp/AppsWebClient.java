/*
 * Routes the links a page inside the app's WebView tries to open. Web addresses are stopped and
 * handed to the device's browser. Addresses containing the phone or mail markers from
 * ProtocolConstant go to OnStartProtocol's tel or mail handlers. Anything else, such as the
 * bundled file pages, is left for the WebView to load itself.
 */
package com.bridania.midasapp;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bridania.constant.ProtocolConstant;

public class AppsWebClient extends WebViewClient {

    /**
     * Used only to build the OnStartProtocol helper, which starts the browser, dialer and mail
     * intents.
     */
    Context context;

    OnStartProtocol onStartProtocol;

    /**
     * The WebView this client is attached to, so loads can be stopped on it rather than on the
     * callback's view argument.
     */
    WebView webView;

    public AppsWebClient(Context context,WebView webView) {

        this.context = context;

        onStartProtocol = new OnStartProtocol(context);

        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap facIcon) {

        super.onPageStarted(view, url, facIcon);

        Log.e("onstart",url);
    }

        /**
         * Catches a resource load that is the target of the anchor the user just tapped: the hit
         * test reports an anchor and its extra equals this URL. The load is cancelled and the URL
         * opened outside the app instead.
         */
        @Override
    public void onLoadResource (WebView view, String url) {

        if(view.getHitTestResult() != null && view.getHitTestResult().getType() == WebView.HitTestResult.SRC_ANCHOR_TYPE && url.equals(view.getHitTestResult().getExtra()) ){

            Log.e("URL", view.getUrl());

            view.stopLoading();

            onStartProtocol.loadHtmlInBrowser(url);
        }

    }

    /**
     * Used where the request-based overload below is not called, before Lollipop. Returning true
     * tells the WebView the URL was handled here; false lets it load the page itself.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {

        boolean result = false;

        if( (url.startsWith("http://") || url.startsWith("https://")) ){

            result = true;

            webView.stopLoading();

            onStartProtocol.loadHtmlInBrowser(url);

        }else if( url.contains(ProtocolConstant.TEL) || url.contains(ProtocolConstant.MAIL) ){

            result = true;

            // The mail marker is checked first, so a URL containing both markers goes to mail.
            if(url.contains(ProtocolConstant.MAIL)){

                onStartProtocol.mail(url);

            }else if(url.contains(ProtocolConstant.TEL)){

                onStartProtocol.tel(url);
            }
        }

        return  result;

    }

    /**
     * Same routing as the string overload, reading the URL from the request.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

        boolean result = false;

        String url = request.getUrl().toString();

        if( (url.startsWith("http://") || url.startsWith("https://")) ){

            result = true;

            webView.stopLoading();

            onStartProtocol.loadHtmlInBrowser( url );


        }else if( url.contains(ProtocolConstant.TEL) || url.contains(ProtocolConstant.MAIL) ){

            result = true;

            if(url.contains(ProtocolConstant.MAIL)){

                onStartProtocol.mail(url);

            }else if(url.contains(ProtocolConstant.TEL)){

                onStartProtocol.tel(url);

            }


        }

        return  result;
    }
}
