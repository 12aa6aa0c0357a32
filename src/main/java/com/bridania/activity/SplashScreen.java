/*
 * Shows a splash screen, obtains storage-write permission on API 23 and above, prepares local JSON
 * storage, and opens Main after a delay. Once the permission is held, reached through onCreate,
 * onRequestPermissionsResult or onActivityResult, continueUpdates loads preferences, reads the
 * installed version code, sets Constant.JSONPATH and starts a background thread. That thread waits
 * three seconds, seeds each synced item's JSON file with an empty array when the stored version
 * differs, then signals a main-thread Handler that closes this screen and starts Main. setPath
 * also writes the static Constant.JSONPATH, and createInitialFile builds its paths from whatever
 * value it holds.
 */
package com.bridania.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.bridania.constant.Constant;
import com.bridania.midasapp.Main;
import com.bridania.midasapp.R;
import com.bridania.midasapp.UserRequestPermission;
import com.bridania.util.AppPreference;
import com.bridania.util.Util;

import java.io.File;
import java.util.ArrayList;

public class SplashScreen extends Activity {

    private int mCurrentVersion;
    private int mUpdatedVersion;
    private UserRequestPermission userRequestPermission;
    private String[] manifestPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Refilled on each checkIfPermissionGranted call with the entries of manifestPermissions not
     * yet granted; an empty list means all are held.
     */
    private ArrayList<String> NotGrantedPermissions = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // permitAll switches off StrictMode checks for this thread, so disk or network work on the
        // main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        userRequestPermission = new UserRequestPermission(this);

        setContentView(R.layout.splashscreem);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if ( userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                continueUpdates();
            } else {
                String[] permision = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(this, permision,
                        UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        } else {
            continueUpdates();
        }
        // Runs after the permission branch on every path; it reassigns Constant.JSONPATH and
        // creates the json and image folders, well before the worker thread's three-second wait
        // ends.
        setPath();
    }



    private boolean checkIfPermissionGranted() {
        NotGrantedPermissions.clear();
        for (String manifestPermission : manifestPermissions) {

            if (ContextCompat.checkSelfPermission(getApplicationContext(), manifestPermission) !=
                    PackageManager.PERMISSION_GRANTED) {
                NotGrantedPermissions.add(manifestPermission);
            }
        }
        return NotGrantedPermissions.size() == 0;
    }

    private void continueUpdates() {
        AppPreference.SetPref(getApplicationContext());
        setCurrentVersion();
        setJsonPath();
        initialize();

    }


    public void setJsonPath() {

        // getDir creates the folder if it is missing, and MODE_PRIVATE keeps it private to the
        // app.
        File mydir = this.getBaseContext().getDir(Constant.PROJECT_NAME, Context.MODE_PRIVATE); //Creating an internal dir;
        File file = new File("", mydir.getAbsolutePath());


        File dirofDefault = new File(file.getAbsolutePath(), "json");
        Constant.JSONPATH = dirofDefault.getAbsolutePath()+"/";
        System.out.println(Constant.JSONPATH);

        // Seed files are written only when the json folder is newly made; an existing folder keeps
        // its files.
        if (!dirofDefault.exists()) {
            dirofDefault.mkdirs();
            createInitialFile();
        }
    }


    public void setPath() {
        File dirofDefault = Util.getDataApplicationFolder(SplashScreen.this,Constant.PROJECT_NAME, "json");
        File image = Util.getDataApplicationFolder(SplashScreen.this, Constant.PROJECT_NAME, "image");
        Constant.JSONPATH = Util.getDataApplicationFolder(SplashScreen.this,Constant.PROJECT_NAME, "json").getAbsolutePath()+"/";

        if (!image.exists()) {
            image.mkdirs();
        }

        if (!dirofDefault.exists()) {
            dirofDefault.mkdirs();
        }

    }

    public void createInitialFile() {
        try {
            int size = Constant.ITEMTOSYNC.size();
            for (int i = 0; i < size; i++) {
                // Each name in Constant.ITEMTOSYNC gets "<name>.json" under JSONPATH containing an
                // empty JSON array; because the catch sits outside the loop, one failure skips the
                // remaining items.
                File jsonFile = new File(Constant.JSONPATH + Constant.ITEMTOSYNC.get(i) + ".json");
                Util.writeFile(jsonFile.getAbsolutePath(), "[]");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void setCurrentVersion() {
        try {
            // If the lookup throws, mCurrentVersion keeps its default of 0.
            mCurrentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    private void initialize() {

        // Created on the main thread, so this no-argument Handler binds to the main Looper and
        // handleMessage runs on the UI thread even though the worker thread sends the message.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                String action_name = getIntent().getAction();
                System.out.println("----" + action_name);
                finish();


                Intent intent = new Intent(getApplicationContext(), Main.class);
                // A launch with the NOTIFICATION action passes its MESSAGE extra and the action on
                // to Main; any other launch opens Main without them.
                if (Constant.NOTIFICATION.equals(action_name)) {
                    intent.putExtra(Constant.MESSAGE, getIntent().getStringExtra(Constant.MESSAGE));
                    intent.setAction(Constant.NOTIFICATION);
                }
                startActivity(intent);
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
        };

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mUpdatedVersion = AppPreference.getVersion(Constant.PREF_VERSION, 0);

                // Example: installed 12 and stored 12 only sets the PREF_CLEAR flag, while stored
                // 11, or 0 when nothing was saved, reseeds the files and saves 12. A stored 0 also
                // reseeds because of the nonzero check.
                if (mCurrentVersion == mUpdatedVersion && mUpdatedVersion != 0) {
                    AppPreference.setUpdated(Constant.PREF_CLEAR, true);
                } else {
                    createInitialFile();

                    AppPreference.setVersion(Constant.PREF_VERSION, mCurrentVersion);
                }
                handler.sendEmptyMessage(0);
            }

        };
        thread.start();
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE: {
                if (userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    continueUpdates();
                } else {
                    // After a denial, a false result means the system will not show the prompt
                    // again, so an alert about settings is shown; otherwise the request is
                    // repeated.
                    if (!shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        userRequestPermission.showAlertSetting(UserRequestPermission.STORAGE);
                    } else {
                        String[] permision = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                        ActivityCompat.requestPermissions(this, permision,
                                UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When a result with request code 9999 returns, the same permission check as in onCreate
        // runs again.
        if (requestCode == 9999) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if ( userRequestPermission.isPermissionWasGrandted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    continueUpdates();
                } else {
                    String[] permision = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(this, permision,
                            UserRequestPermission.WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
                }
            } else {
                continueUpdates();
            }
        }

    }
}
