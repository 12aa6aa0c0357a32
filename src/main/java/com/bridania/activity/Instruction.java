/*
 * Shows a swipeable full-screen walkthrough of the images in the "helpimage" asset folder, with a
 * row of circle indicators that tracks the current page. onCreate fills images from the asset
 * listing, attaches the page listener, then calls initializeView, which builds one CircleView per
 * image, so the list must be complete before the indicators are made. The listener and
 * initializeView share btnSkip, imgViewArrow and circleViews. Main is opened through startMain,
 * from the adapter's finish callback or a click on the skip button.
 */
package com.bridania.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.adapter.FullScreenAdapter;
import com.bridania.midasapp.Main;
import com.bridania.midasapp.R;
import com.bridania.util.CircleView;
import com.bridania.util.ScreenSize;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;

public class Instruction extends Activity implements FullScreenAdapter.ButtonAction, View.OnClickListener {

    private Button btnSkip,btnStart;
    private FrameLayout mainFrame;
    private ScreenSize screenSize;
    /**
     * Screen size in pixels, read once in onCreate; every size in initializeView is a fraction of
     * one of these, so they must be set before it runs.
     */
    private int width, hieght;
    private ImageView imgViewArrow;
    private FrameLayout fLNavigation;
    private FrameLayout fLCircleHolder;
    /**
     * One indicator per image in page order, so index n here matches pager position n.
     */
    private ArrayList<CircleView> circleViews;
    private int hoveredColor = Color.WHITE;
    private int notHoveredColor = Color.parseColor("#da251c");
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.image_view_pager);
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        mainFrame = (FrameLayout) findViewById(R.id.MainFrame);
        screenSize = new ScreenSize(Instruction.this);
        images = new ArrayList<>();
        circleViews = new ArrayList<>();
        width = screenSize.getWidth();
        hieght = screenSize.getHeight();

        try {
            String[] allFilesInPackage;
            allFilesInPackage = getResources().getAssets().list("helpimage");
            int sizeOfAsset = allFilesInPackage.length;
            for (int i = 0; i < sizeOfAsset; i++) {
                System.out.println("file:///android_asset/helpimage/" + allFilesInPackage[i]);

                images.add("file:///android_asset/helpimage/" + allFilesInPackage[i]);
            }
            pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Hide skip controls on the last page, show them again elsewhere
                    if (images.size() - 1 == position) {
                        btnSkip.setVisibility(View.GONE);
                        imgViewArrow.setVisibility(View.GONE);
                    } else if (imgViewArrow.getVisibility() == View.GONE) {

                        imgViewArrow.setVisibility(View.VISIBLE);
                        btnSkip.setVisibility(View.VISIBLE);
                    }
                    // Highlight the current page indicator and reset its neighbours
                    if (position == 0) {
                        // On the first page only the right neighbour exists and on the last only
                        // the left, so these branches keep indexes in range; otherwise both
                        // neighbours are reset. For example, selecting position 2 of 4 whitens
                        // circle 2 and resets circles 1 and 3.
                        circleViews.get(position).setColor(hoveredColor);
                        circleViews.get(position + 1).setColor(notHoveredColor);
                    } else if (position == circleViews.size() - 1) {
                        circleViews.get(position).setColor(hoveredColor);
                        circleViews.get(position - 1).setColor(notHoveredColor);
                    } else {

                        circleViews.get(position).setColor(hoveredColor);
                        circleViews.get(position - 1).setColor(notHoveredColor);
                        circleViews.get(position + 1).setColor(notHoveredColor);
                    }


                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
            initializeView();
        } catch (IOException e) {
            // If the asset listing fails, onCreate returns here, so no indicators are built and no
            // adapter is attached.
            return;
        }
        FullScreenAdapter adapter = new FullScreenAdapter(this, images);
        // Registers this activity as the adapter's ButtonAction, so the adapter's button leads to
        // onStartApp and then startMain.
        adapter.setBtnFinish(this);
        pager.setAdapter(adapter);
    }

    public void initializeView() {
        imgViewArrow = new ImageView(this);
        btnSkip = new Button(this);
        btnStart = new Button(this);
        fLCircleHolder = new FrameLayout(this);

        btnSkip.setBackgroundColor(Color.TRANSPARENT);
        btnSkip.setText("Skip");
        btnSkip.setTextColor(Color.WHITE);
        btnSkip.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
        btnSkip.setOnClickListener(this);

        btnStart.setGravity(Gravity.CENTER);
        btnStart.setText("Start Now");

        fLNavigation = new FrameLayout(this);
        FrameLayout.LayoutParams param =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        param.gravity = Gravity.BOTTOM;
        System.out.println(width);
        // Margins scale with height; at 1920 px, integer division gives 106 px on the left and
        // right and 32 px on top.
        param.setMargins(hieght / 18, hieght / 60, hieght / 18, 0);
        fLNavigation.setLayoutParams(param);

        FrameLayout.LayoutParams circleHolderParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        circleHolderParam.gravity = Gravity.CENTER;

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(circleHolderParam);
        for (int i = 0; i < images.size(); i++) {
            CircleView circleView = new CircleView(this);
            // Only the first circle starts highlighted, matching page 0, which the pager shows
            // first.
            int circleColor = i == 0 ? hoveredColor : notHoveredColor;
            // Sizes scale with width; at 1080 px the radius is 1080/115 = 9 px after truncation,
            // and each circle's box is 1080/19 = 56 px square.
            circleView.setRadius(width / 115);
            circleView.setColor(circleColor);
            circleView.setLayoutParams(new LinearLayout.LayoutParams(width / 19, width / 19));
            linearLayout.addView(circleView);
            circleViews.add(circleView);
        }


        FrameLayout.LayoutParams backArrowParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        backArrowParam.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;


        // Loads the arrow drawable scaled to a square of width/16, which is 67 px at a width of
        // 1080.
        Picasso.with(this).load(R.drawable.back).resize(width / 16, width / 16).into(imgViewArrow);
        imgViewArrow.setLayoutParams(backArrowParam);
        imgViewArrow.setAdjustViewBounds(true);
        // Alpha runs from 0 to 255, so 70 draws the arrow mostly transparent.
        imgViewArrow.setImageAlpha(70);

        fLNavigation.addView(linearLayout);
        mainFrame.addView(fLNavigation);


    }

    /**
     * Takes a View, so it is an overload and not the lifecycle onStart; it and onSkip only close
     * this screen without opening Main.
     */
    public void onStart(View view) {
        finish();

    }

    public void onSkip(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onStartApp() {
        startMain();
    }

    @Override
    public void onClick(View v) {
        startMain();
    }
    /**
     * Starts Main without calling finish, so this walkthrough stays on the back stack beneath it.
     */
    private void startMain(){
        Intent i = new Intent(this, Main.class);

        startActivity(i);
    }
}
