/*
 * Opens a WebView set up by MyWebview and loads a checkout page by POSTing to the API URL. The
 * category and function go encrypted in the query string. Member ID, delivery details, tray and
 * platform go encrypted in the POST body, together with the key and IV. The tray and delivery
 * details come from intent extras set by the starting activity.
 */
package com.bridania.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Window;
import android.webkit.WebView;

import com.bridania.constant.FunctionAndParameter;
import com.bridania.midasapp.MyWebview;
import com.bridania.midasapp.R;
import com.bridania.midasapp.UserRequestPermission;
import com.bridania.util.AppPreference;
import com.bridania.util.CryptLib;
import com.bridania.webservicetask.WebseriveTaskUtil;

import java.util.HashMap;

public class LoadBrowser extends FragmentActivity {

    UserRequestPermission userRequestPermission;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_call_browser);

        userRequestPermission = new UserRequestPermission(this);

        WebView webView = (WebView) findViewById(R.id.webView);

        MyWebview myWebview = new MyWebview(this,this,userRequestPermission);

        webView = myWebview.setWebview(webView);

        String tray = getIntent().getStringExtra("tray");
        String deliveryDetail = getIntent().getStringExtra("deliveryDetail");

        try {

            CryptLib crypt = new CryptLib();
            // A fresh key and IV are made on each launch, and every value on this screen is
            // encrypted with that same pair; element 0 of each encrypt result is what gets sent.
            String key = CryptLib.SHA256(CryptLib.generateRandomIV(16), 32);
            String iv = CryptLib.generateRandomIV(16);

            HashMap<String, String> postWebserviceParam = new HashMap<>();
            HashMap<String, String> getWebserviceParam = new HashMap<>();
            getWebserviceParam.put(FunctionAndParameter.CATEGORY,crypt.encrypt(FunctionAndParameter.DELIVERY,key,iv)[0]);
            getWebserviceParam.put(FunctionAndParameter.FUNCTION,crypt.encrypt(FunctionAndParameter.CHECK_OUT,key,iv)[0]);


            String memberID = AppPreference.getString(FunctionAndParameter.MEMBER_ID, "");
            postWebserviceParam.put(FunctionAndParameter.MEMBER_ID, crypt.encrypt(memberID, key, iv)[0]);
            postWebserviceParam.put(FunctionAndParameter.DELIVERY_DETAILS, crypt.encrypt(deliveryDetail, key, iv)[0]);
            postWebserviceParam.put(FunctionAndParameter.TRAY, crypt.encrypt(tray, key, iv)[0]);
            postWebserviceParam.put(FunctionAndParameter.PLATFORM, crypt.encrypt("android", key, iv)[0]);
            postWebserviceParam.put(FunctionAndParameter.OAUTH, key);
            postWebserviceParam.put(FunctionAndParameter.TOKEN,iv);

            WebseriveTaskUtil.appendParam(postWebserviceParam);

            String url = FunctionAndParameter.API_URL + "?" + WebseriveTaskUtil.appendParam(getWebserviceParam);
            // getBytes uses the platform default charset to turn the joined body string into the
            // bytes that postUrl sends.
            webView.postUrl(url,  WebseriveTaskUtil.appendParam(postWebserviceParam).getBytes());
        }
        catch (Exception e){
        }


    }
}
