/*
 * Shows a bottom-anchored sheet offering gallery, camera or cancel. onCreate inflates the
 * bottom_sheet layout and binds it through ButterKnife, which wires the three click handlers.
 * Gallery and camera taps are forwarded to the DialogAction set by the caller, and cancel
 * dismisses the dialog.
 */
package com.bridania.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bridania.midasapp.R;

public class ButtomDialog extends Dialog {
    @Bind(R.id.btnCancel)
    Button btnCancel;
    @Bind(R.id.tvGallery)
    TextView tvGallery;
    @Bind(R.id.tvTakePicture)
    TextView tvTakePicture;
    /**
     * Must be set with setDialogAction before the gallery or camera option is tapped, since the
     * handlers call it without a null check.
     */
    DialogAction dialogAction;
    Context context;

    protected ButtomDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.context = context;
    }

    public void setDialogAction(DialogAction dialogAction) {
        this.dialogAction = dialogAction;
    }

    public interface DialogAction {
        void callGallery();

        void callTakePicture();
    }

    public ButtomDialog(Context context) {
        super(context);
    }

    public ButtomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    @OnClick(R.id.tvGallery)
    public void onCallGallery() {
        dialogAction.callGallery();
    }

    @OnClick(R.id.tvTakePicture)
    public void onTakePicture() {
        dialogAction.callTakePicture();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.bottom_sheet, null);
        ButterKnife.bind(this, view);
        setContentView(view);
        // Back press and outside taps do not close the sheet, so the Cancel button is the way to
        // dismiss it from the sheet itself.
        setCancelable(false);
        // The sheet takes the full screen width and a height fitted to its content, and is pinned
        // to the bottom edge.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @OnClick(R.id.btnCancel)
    public void onCancel() {
        dismiss();
    }


    public void showDialog() {
        show();
    }
}
