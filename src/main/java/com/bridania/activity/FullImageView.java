package com.bridania.activity;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bridania.midasapp.R;

/**
 * Shows full screen the picture sent as the Base64 extra "dataUrl" (the payload of a data URL,
 * without its "data:image/...;base64," prefix).
 */
public class FullImageView extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.image_view);

        ImageView imgDisplay = (ImageView) findViewById(R.id.imgDisplay);

        try {
            byte[] imageBytes = Base64.decode(getIntent().getStringExtra("dataUrl"), Base64.DEFAULT);
            imgDisplay.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
        } catch (IllegalArgumentException e) {
            // The page sent no valid Base64: there is nothing to show
            e.printStackTrace();
            finish();
        }
    }
}
