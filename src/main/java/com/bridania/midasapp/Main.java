/*
 * Single activity hosting the app's WebView, which shows a bundled HTML page wired to the native
 * JSinterface bridge. onCreate sets up the WebView, Facebook and Google sign-in callbacks,
 * push-registration receivers and, on first launch, a background sync of every item in
 * Constant.ITEMTOSYNC. Receivers are registered in onResume and removed in onPause, except the
 * push message receiver, which lives from onCreate to onDestroy. Results from the gallery, camera,
 * Google sign-in and card scanner come back through onActivityResult and are pushed into the page
 * by calling JavaScript functions. Permission results are re-checked and turned into a toast, a
 * settings dialog or a repeat request.
 */
package com.bridania.midasapp;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.bridania.constant.Constant;
import com.bridania.constant.FunctionAndParameter;
import com.bridania.pushnotification.RecieveMessage;
import com.bridania.pushnotification.RegistrationIntentService;
import com.bridania.util.AppPreference;
import com.bridania.util.DialogSnippet;
import com.bridania.util.FileUtils;
import com.bridania.util.GalleryAndCameraHelper;
import com.bridania.util.GlobalAlert;
import com.bridania.util.ImageUploader;
import com.bridania.util.Util;
import com.bridania.webservicetask.TaskFinish;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;

public class Main extends FragmentActivity implements RecieveMessage.Callback , TaskFinish , GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set to the live activity in onCreate so other classes can reach the WebView and permission
     * helper through it.
     */
    public static Main instance;

    private AsyncTask<Void, Void, Void> mRegisterTask;

    private CallbackManager callbackManager ;

    private JSinterface jSinterface;

    private FbLogin fbLogin ;

    public WebView webView;

    public UserRequestPermission userRequestPermission;

    IntentFilter mIntentFilter;

    BroadcastReceiver mReceiver;

    /**
     * Fixed file default.jpg in the app's image folder. It is rewritten by each picked or captured
     * photo and later reported to the page once the upload finishes.
     */
    private File profilePicPath;

    private GlobalAlert globalAlert;

    public ImageView imageView3;

    private DialogSnippet dialogSnippet ;

    private BroadcastReceiver registrationBroadcastReceiver;

    private RecieveMessage recieveMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        instance = this;

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The Facebook SDK is initialised before the layout is inflated and before FbLogin's
        // callback manager is fetched below.
        FacebookSdk.sdkInitialize(getApplicationContext());

        setContentView(R.layout.activity_main);

        // Lifts every StrictMode thread check, so disk and network calls made on the main thread
        // by this app are not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

        StrictMode.setThreadPolicy(policy);

        userRequestPermission = UserRequestPermission.getInstance(this);

        // Trailing slash lets callers append a file name directly to the JSON folder path.
        Constant.JSONPATH = Util.getDataApplicationFolder(this,Constant.PROJECT_NAME, "json").getAbsolutePath() + "/";

        webView = (WebView) findViewById(R.id.webViewMain);

        imageView3 = (ImageView) findViewById(R.id.imageView3);

        MyWebview myWebview = new MyWebview(this, this, userRequestPermission);

        globalAlert = new GlobalAlert(this);

        // setWebview returns the same view after attaching clients, settings and the JavaScript
        // bridges.
        webView = myWebview.setWebview(webView);

        dialogSnippet = new DialogSnippet();

        dialogSnippet.setProgressDialog(this);

        System.out.println("file:///android_asset/defaultpage/index.html");

        webView.loadUrl("file:///android_asset/defaultpage/index.html");

        // Preferences must be set up before onFirstLoad reads the first-use flag.
        AppPreference.SetPref(this);

        webView.setFocusable(true);

         jSinterface = JSinterface.getInstance(this , webView);

        // Runs after jSinterface is assigned, because it shows the message through it.
        showMessageFromNotification();

        onFirstLoad();

        fbLogin = FbLogin.getInstance();

        fbLogin.setCallback(jSinterface);

        GoogleSignIn.getInstance(this).setCallback(jSinterface);

        // Kept so onActivityResult can forward Facebook login results.
        callbackManager = fbLogin.getCallbackManager();

        // Creates registrationBroadcastReceiver, which onResume registers and onPause unregisters.
        registerCallBack();

        // Shows any title and body broadcast with the OPEN_NEW_ACTIVITY action as a plain dialog
        // while the activity is resumed.
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                String title = intent.getStringExtra("title");
                String body = intent.getStringExtra("body");

                showNotification(title, body);
            }
        };

        mIntentFilter = new IntentFilter("OPEN_NEW_ACTIVITY");
    }

    // Shows the message carried by a notification that opened this activity
    private void showMessageFromNotification(){

        Bundle bundle = null;

        // Only an intent whose action matches the whole pattern, OPEN_MAIN_ACTIVITY or
        // Constant.NOTIFICATION, is read. A launch with no action or another action shows nothing.
        if(getIntent().getAction() != null){

            if(getIntent().getAction().matches("OPEN_MAIN_ACTIVITY|" + Constant.NOTIFICATION)){

                bundle =  getIntent().getExtras();

            }else{

                return;
            }
        }else{

            return;
        }

        String message = bundle.getString("message");
        String title = bundle.getString("title");

        jSinterface.msgBox(message,title);
    }

    private void showNotification(String title , String body){


        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(body)
                        // The dialog is automatically dismissed when a dialog button is clicked.
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }


    /**
     * Returns the activity stored by onCreate, or a new Main object if none has been stored yet.
     */
    public static synchronized Main getInstance(){

        if(instance==null){

            instance = new Main();
        }
        return instance;
    }


    protected void onResume() {

        super.onResume();
        AppEventsLogger.activateApp(this);

        // Paired with the unregister calls in onPause so each receiver is registered only while
        // the activity is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(registrationBroadcastReceiver,
                new IntentFilter("registrationComplete"));

        registerReceiver(mReceiver, mIntentFilter);
    }

    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(registrationBroadcastReceiver);

        if(mReceiver !=null) {

            unregisterReceiver(mReceiver);
        }
    }

    protected void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in registerCallBack during onCreate.
        unregisterReceiver(recieveMessage);
    }

    private void onFirstLoad(){

        // A missing preference counts as first use, so a fresh install syncs once. The flag is
        // cleared as soon as the sync thread starts, before its outcome is known.
        boolean isFirstTimeUse = AppPreference.getBoolean(Constant.PREF_FIRSTUSE,true);

        if(isFirstTimeUse){

            update();

            AppPreference.setBoolean(Constant.PREF_FIRSTUSE,false);

        }
    }

    /**
     * Syncs each name in Constant.ITEMTOSYNC on a worker thread while a progress dialog shows. The
     * Handler is created on the calling thread, onCreate's UI thread, so handleMessage can dismiss
     * the dialog and build the alert there. The worker fills errorSyncing and hands it over by
     * sending the empty message only after the loop ends. Example: 5 items with 2 failing
     * syncNoAlert calls give "There are 2 Item(s) That Were Unable to Sync".
     */
    public void update(){

        final int  size = Constant.ITEMTOSYNC.size();

        final ArrayList<String> errorSyncing = new ArrayList<String>();

        dialogSnippet.showProgressDialog();

        final Handler handler = new Handler(){

            @Override
            public void handleMessage(Message msg) {

                dialogSnippet.dismissProgressDialog();

                int errorSyncingSize = errorSyncing.size();

                if( errorSyncingSize > 0 ){

                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Main.this);

                    alertDialog.create();

                    alertDialog.setTitle("Syncing").setMessage(
                            String.format("There are %s Item(s) That Were Unable to Sync " , String.valueOf( errorSyncingSize )))
                            .setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {}
                            })
                            .show();
                }

            }
        };

        Thread thread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {

                        for( int i = 0 ; i < size ; i++  ){

                            if(!jSinterface.syncNoAlert( Constant.ITEMTOSYNC.get(i)) ){

                               errorSyncing.add( Constant.ITEMTOSYNC.get(i) );
                            }
                        }

                        handler.sendEmptyMessage(0);
                    }
                }
        );
        thread.start();
    }

    /**
     * Empty override, so the back key never closes this activity.
     */
    @Override
    public void onBackPressed() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Facebook login results are forwarded first, whatever the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        // Falls back to an empty member ID when no member is stored.
        String memberID = AppPreference.getString(FunctionAndParameter.MEMBER_ID,"");

        if (resultCode == RESULT_OK) {

            profilePicPath = new File( Util.getDataApplicationFolder(this,Constant.PROJECT_NAME, "image").getAbsolutePath() + "/default.jpg" );

            if (requestCode == Constant.GALLERY_INTENT_CALLED) {

                Uri originalUri = data.getData();

                try {

                    InputStream iStream = getContentResolver().openInputStream(originalUri);

                    Util.getBytes( iStream );

                }catch ( Exception e ){

                    e.printStackTrace();
                }

            } else if (requestCode == Constant.GALLERY_KITKAT_INTENT_CALLED) {

                Uri originalUri = data.getData();
                // Keeps only the read and write grant bits the picker set, so
                // takePersistableUriPermission keeps access to the chosen document.
                final int takeFlags = data.getFlags()
                        & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                getContentResolver().takePersistableUriPermission(originalUri, takeFlags);

                try {

                    // Resolves the content URI to a file path, rotates the image by its
                    // orientation data, writes it to profilePicPath, then uploads that file with
                    // the member ID.
                    GalleryAndCameraHelper.mCurrentPhotoPath = FileUtils.getPath(this, originalUri);

                    Bitmap bitmap = GalleryAndCameraHelper.rotateBitmapOrientation(GalleryAndCameraHelper.mCurrentPhotoPath);

                    GalleryAndCameraHelper.writeExternalToCache(bitmap,profilePicPath);

                    ImageUploader imageUploader = new ImageUploader(this);

                    imageUploader.execute( new Object[][]{  { profilePicPath, memberID }   } );

                    imageUploader.setOnTaskFinish(this);

                }catch ( Exception e ){ e.printStackTrace(); globalAlert.alertError(e,"Error Uploading Image"); }

            } else if (requestCode == Constant.CAMERA_REQUEST) {

                // Reads the photo from the path stored in GalleryAndCameraHelper.mCurrentPhotoPath
                // when the camera was launched.
                Bitmap bitmap = GalleryAndCameraHelper.rotateBitmapOrientation(GalleryAndCameraHelper.mCurrentPhotoPath);

                GalleryAndCameraHelper.writeExternalToCache(bitmap,profilePicPath);

                ImageUploader imageUploader = new ImageUploader(this);

                imageUploader.execute( new Object[][]{  { profilePicPath, memberID }   } );

                imageUploader.setOnTaskFinish(this);

            }else if( requestCode == 9001  ){

                // Request code 9001 is the Google sign-in result. A successful account is passed
                // to the callback registered in onCreate.
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                Log.d("", "handleSignInResult:" + result.isSuccess());

                if (result.isSuccess()) {

                    GoogleSignInAccount acct = result.getSignInAccount();
                    GoogleSignIn.getInstance(this).getCallback().getAccountResult(acct);
                } else {
                    Toast.makeText(this, "Error Google signin", Toast.LENGTH_LONG).show();

                }


            }else if( requestCode ==  Constant.SCAN_RESULT ){

                // String.valueOf turns a missing extra into the text "null" before quoting.
                String scanResult = data.getStringExtra("SCAN_RESULT");

                // Pass the scanned text as a quoted JS string literal
                webView.loadUrl( String.format( "javascript:scanCardCallback(%s)" , JSONObject.quote( String.valueOf( scanResult ) ) ) );

            }else if( requestCode == Constant.SCAN_NEW_CARD_RESULT ){

                String scanResult = data.getStringExtra("SCAN_RESULT");

                // Same quoting as the scan above, e.g. scanned text ab"c becomes the literal
                // "ab\"c".
                webView.loadUrl( String.format( "javascript:scanNewCardCallback(%s)" , JSONObject.quote( String.valueOf( scanResult ) ) ) );

            }
        }

    }


    /**
     * Registers the push message receiver and builds the registration-complete receiver. Then it
     * starts the service that registers the device for push.
     */
    private void registerCallBack(){

        recieveMessage = new RecieveMessage();

        recieveMessage.setCallback(this);

        registerReceiver(recieveMessage, new IntentFilter(Constant.DISPLAY_MESSAGE_ACTION));

        registrationBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

                // Reads whether the token was sent, defaulting to false.
                boolean sentToken = sharedPreferences.getBoolean("sentTokenToServer", false);

                System.out.println(sentToken);
            }
        };

        /** Start the push registration service */
        Intent serviceIntent = new Intent(this, RegistrationIntentService.class);

        startService(serviceIntent);

    }

    @Override
    public void onRecieveMessage(Bundle bundle) {

    }

    @Override
    public void OnTaskFihishedEvent(Object result) {

        // Hands the page the uploaded file's path inside single quotes, for example
        // updateProfileImage('/…/image/default.jpg').
        webView.loadUrl( String.format("javascript:updateProfileImage('%s')" , profilePicPath.getAbsolutePath() ));


    }

    @Override
    public void OnTasKError(Exception result) {

        globalAlert.alertError(result,"Error Uploading Image");
    }

    @Override
    public void OnTaskCancel() {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * grantResults is not read. Each known code maps to one permission and its display name, and
     * the current grant state is checked again. CAMERA_STORAGE_REQUEST_CODE checks only the camera
     * permission.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        switch (requestCode){
            case  UserRequestPermission.CALL_PHONE_REQUEST_CODE:
                this.userPermissionResult( android.Manifest.permission.CALL_PHONE , UserRequestPermission.PHONE , UserRequestPermission.CALL_PHONE_REQUEST_CODE );
                break;
            case  UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                this.userPermissionResult( android.Manifest.permission.WRITE_EXTERNAL_STORAGE , UserRequestPermission.STORAGE , UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                break;
            case  UserRequestPermission.LOCATION_REQUEST_CODE:
                this.userPermissionResult( android.Manifest.permission.ACCESS_FINE_LOCATION , UserRequestPermission.LOCATION , UserRequestPermission.LOCATION_REQUEST_CODE);
                break;
            case  UserRequestPermission.CAMERA_STORAGE_REQUEST_CODE:
                this.userPermissionResult( android.Manifest.permission.CAMERA , UserRequestPermission.CAMERA , UserRequestPermission.CAMERA_STORAGE_REQUEST_CODE);
                break;
        }

    }

    /**
     * A granted permission shows a toast. When denied and the system gives no rationale, as after
     * "don't ask again", the user is sent to the app settings dialog. Otherwise the same
     * permission is requested again with the same code, which comes back to
     * onRequestPermissionsResult.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void  userPermissionResult( String permission , String permissionName , int permissionCode ){

        if( userRequestPermission.isPermissionWasGrandted( permission ) ){

            Toast.makeText(this,"Permission Granted",Toast.LENGTH_SHORT).show();

        }else{

            if (!shouldShowRequestPermissionRationale( permission )) {

                userRequestPermission.showAlertSetting( permissionName );

            } else {

                String[] permision = {  permission };
                ActivityCompat.requestPermissions(this, permision , permissionCode );
            }
        }

    }


}
