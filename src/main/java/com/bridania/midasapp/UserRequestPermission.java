/*
 * Maps the permission names STORAGE, LOCATION, PHONE and CAMERA to Android permission strings and
 * request codes. It checks, requests and explains runtime permissions for one activity. One shared
 * instance is created by getInstance. Requests made here report back to
 * Main.onRequestPermissionsResult, keyed by these codes. When a permission is denied for good,
 * showAlertSetting explains why and goSetting opens the app's system settings page.
 */
package com.bridania.midasapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bridania.constant.DisplayMessage;

import java.util.HashMap;

public class UserRequestPermission  {

    /**
     * These names are map keys and also the text shown in the settings dialog. CONTACTS has no
     * entry in either map.
     */
    public static String STORAGE = "Storage";

    public static String CONTACTS = "Contacts";

    public static String LOCATION = "Location";

    public static String PHONE = "Phone";

    public static String CAMERA = "Camera";

    /**
     * Main.onRequestPermissionsResult switches on these codes, so each must stay distinct.
     */
    public static final  int CALL_PHONE_REQUEST_CODE = 1;

    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 2;

    public static final int LOCATION_REQUEST_CODE = 3;

    public static final int CAMERA_STORAGE_REQUEST_CODE = 4;

    private Activity activity;

    private String[] manifestPermissions = {

            android.Manifest.permission.ACCESS_FINE_LOCATION,
            android.Manifest.permission.CALL_PHONE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE

    };

    /**
     * Created on the first getInstance call. The Activity passed then is kept, and later arguments
     * are ignored.
     */
    private static UserRequestPermission instance;

    private HashMap<String,String> permission = new HashMap<String,String>();

    private HashMap<String,Integer> permissionResultCode = new HashMap<String,Integer>();

    public UserRequestPermission(Activity a){

        activity = a;

        permission.put( STORAGE , android.Manifest.permission.WRITE_EXTERNAL_STORAGE );

        permission.put( LOCATION , android.Manifest.permission.ACCESS_FINE_LOCATION );

        permission.put( PHONE , android.Manifest.permission.CALL_PHONE );

        permission.put( CAMERA , android.Manifest.permission.CAMERA );

        permissionResultCode.put( PHONE , CALL_PHONE_REQUEST_CODE );

        permissionResultCode.put( STORAGE , WRITE_EXTERNAL_STORAGE_REQUEST_CODE );

        permissionResultCode.put( LOCATION , UserRequestPermission.LOCATION_REQUEST_CODE );

        permissionResultCode.put( CAMERA ,  CAMERA_STORAGE_REQUEST_CODE );

    }


    public static UserRequestPermission getInstance(Activity a) {

        if ( instance == null) {

            instance = new UserRequestPermission(a);

        }

        return instance;

    }


    /**
     * Below Marshmallow it always returns true, since permissions are granted at install time.
     */
    public boolean isPermissionWasGrandted( String permission ){

        boolean flag = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            System.out.println( "permsision Code "  +  ContextCompat.checkSelfPermission(  activity , permission )  );

            if (ContextCompat.checkSelfPermission(  activity.getApplicationContext()  , permission)
                    != PackageManager.PERMISSION_GRANTED) {
                flag = false;
            }
        }

        return flag;
    }

    /**
     * The name must be STORAGE, LOCATION, PHONE or CAMERA. Any other key, CONTACTS included, has
     * no code, and unboxing that null throws NullPointerException.
     */
    public void requestPermission( String toBeRequestPermission ){

        String[] permision = {  permission.get(toBeRequestPermission) };

        System.out.println( permissionResultCode.get(toBeRequestPermission) );

        ActivityCompat.requestPermissions(  activity , permision ,  permissionResultCode.get(toBeRequestPermission) );
    }


    public  void showAlertSetting(String permission){

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Help us make this app run better");

        // Exactly "Storage" gets DisplayMessage.STORAGE. Any other name is placed into the general
        // message, e.g. "allowed the Location  permissions".
        alert.setMessage( String.format( permission.matches(STORAGE) ? DisplayMessage.STORAGE
                : String.format( "Certain features of this app would really run better if you gave us some access to your device\u2019s functions. It would really help if you allowed the %s  permissions by enabling it in the app settings!" , permission ) ) );
        // Not cancelable, so the dialog only closes through Ok, which goes on to the settings
        // page.
        alert.setCancelable(false);

        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int whichButton) {

                dialog.dismiss();

                goSetting();
            }

        });

        alert.create().show();
    }

    public void  goSetting(){

        // Opens this package's app details page in system settings, where permissions can be
        // switched on.
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS) ;
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
        intent.setData(uri);

        activity.startActivityForResult( intent , 9999 );
    }

}
