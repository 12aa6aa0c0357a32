/*
 * Builds and toggles a modal, titleless loading spinner. setProgressDialog must run first, because
 * showProgressDialog and dismissProgressDialog use the dialog it creates.
 */
package com.bridania.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

public class DialogSnippet {

    public Dialog mDialog;

    private Context context;

    private AlertDialog.Builder builder;


    public Dialog progressDialog;
    public void setProgressDialog(Context mContext)
    {
        progressDialog = new Dialog(mContext);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent background leaves only the spinner visible, and setCancelable(false)
        // keeps it up until dismissProgressDialog is called.
        progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable
                (android.graphics.Color.TRANSPARENT));
        ProgressBar progressBar = new ProgressBar(mContext);
        progressDialog.setContentView(progressBar);
        progressDialog.setCancelable(false);
    }

    public void showProgressDialog()
    {
        progressDialog.show();
    }

    public void dismissProgressDialog()
    {
        progressDialog.dismiss();
    }

}
