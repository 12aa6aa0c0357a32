/*
 * Carries out link actions chosen by AppsWebClient through Android intents: placing a call,
 * composing an email, or opening a URL in another app. Failures while building or starting the
 * call and mail intents become toasts instead of exceptions.
 */
package com.bridania.midasapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.webkit.WebView;
import android.widget.Toast;

import com.bridania.appinterface.WebProtocol;
import com.bridania.constant.ProtocolConstant;

public class OnStartProtocol implements WebProtocol {

    private Context context;

    private WebView webView;

    /**
     * Makes action stop the WebView only on its first call. Later calls just record the view.
     */
    private boolean loadFlag = false;

    private AlertDialog dialog;

    public OnStartProtocol(Context context) {
        this.context = context;
    }

    public void action(WebView webView) {

        this.webView = webView;

        if( this.loadFlag == false ){

            webView.stopLoading();

            loadFlag = true;
        }

    }

    @Override
    public void tel(String url) {

        try{

            Toast.makeText( context , url , Toast.LENGTH_LONG ).show();

            // Removes every copy of the ProtocolConstant.TEL marker and prefixes "tel:". For
            // example, marker plus 5551234 becomes tel:5551234.
            Intent intent = new Intent( Intent.ACTION_CALL , Uri.parse( "tel:" + url.replace(ProtocolConstant.TEL, "") ) );
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                // Without the call permission, the request is made and this method returns without
                // calling. Main's permission callback only reports the result, so the user must
                // tap the link again.
                if (context.checkSelfPermission(android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ) {

                    // The context must be a Main activity. Any other context throws
                    // ClassCastException, which the catch turns into the "No telephone number"
                    // toast.
                    ActivityCompat.requestPermissions(  (Main) context ,  new String[]{ android.Manifest.permission.CALL_PHONE } ,  UserRequestPermission.CALL_PHONE_REQUEST_CODE );

                } else {

                    context.startActivity(intent);
                }

            } else {

                context.startActivity(intent);
            }

        }catch ( Throwable e ){

            Toast.makeText(context,"No telephone number was set",Toast.LENGTH_LONG).show();
        }

    }


    @Override
    public void mail(String url) {

        try{

            String array[] = url.split(":");

            String email = array[1].trim();

            Toast.makeText(context,email,Toast.LENGTH_LONG).show();

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // The message/rfc822 type makes the chooser offer email apps.
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
            context.startActivity( Intent.createChooser(emailIntent, "Choose an Email client :") );

        }catch ( Throwable throwable ){

            Toast.makeText(context,"No email was set",Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public void loadHtmlInBrowser(String url) {

        // Opens the URL with whatever app handles ACTION_VIEW for it, usually a browser.
        context.startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse(url)) );
    }
}
