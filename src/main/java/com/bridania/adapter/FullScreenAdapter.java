/*
 * Shows a list of image paths or URLs full screen in a ViewPager, one inflated image_view layout
 * per page. Each page's image is loaded by Picasso, darkened slightly and stretched to the screen
 * size read in the constructor. A fresh top bar holding a text button is added over each image,
 * and the button calls the registered ButtonAction. The button reads Skip on every page except the
 * last, where it reads Start.
 */
package com.bridania.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bridania.midasapp.R;
import com.bridania.util.ScreenSize;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.gpu.BrightnessFilterTransformation;

//====================================================
//	FULL SCREEN IMAGE ADAPTER
//====================================================

@SuppressLint("NewApi")
public class FullScreenAdapter extends PagerAdapter implements OnClickListener {

	/**
	 * Context for the inflater, Picasso and every view this adapter builds.
	 */
	private Activity mActivity;
	private LayoutInflater inflater;
	/**
	 * Read once from ScreenSize in the constructor; both are the Picasso resize target, and height
	 * also sets the button bar height.
	 */
	private int height, width;
	/**
	 * Held as passed, not copied; its size is the page count, so any change to it must be followed
	 * by notifyDataSetChanged.
	 */
	private ArrayList<String> mDrawable;

	/**
	 * Null until setBtnFinish runs, and the button's click handler calls it directly, so
	 * setBtnFinish must be called before any page button can be tapped.
	 */
	private ButtonAction buttonAction;

	/**
	 * These hold only the views of the most recently instantiated page, because each
	 * instantiateItem call overwrites them.
	 */
	private ImageView imgDisplay;
	private FrameLayout frameHolder, fLNavigation;
	private Button btnFinish;

	public interface ButtonAction {
		public abstract void onStartApp();
	}

	public FullScreenAdapter(Activity activity, ArrayList<String> mPicture) {

		ScreenSize mScreenSize = new ScreenSize(activity);

		mActivity = activity;
		mDrawable = mPicture;

		height = mScreenSize.getHeight();
		width = mScreenSize.getWidth();
	}

	public void setBtnFinish(ButtonAction buttonAction) {
		this.buttonAction = buttonAction;
	}

	/**
	 * Builds a new button and bar on each call because a view can have only one parent; sharing
	 * one bar across pages would make addView throw IllegalStateException.
	 */
	@SuppressWarnings("deprecation")
	private void initializedView() {

		btnFinish = new Button(mActivity);
		fLNavigation = new FrameLayout(mActivity);

		btnFinish.setText("Skip");
		btnFinish.setTextColor(Color.WHITE);
		btnFinish.setBackgroundColor(Color.TRANSPARENT);
		btnFinish.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		// This later call wins over the white set above, so the text is drawn black.
		btnFinish.setTextColor(Color.parseColor("#000000"));

		// The bar is a tenth of the screen height, e.g. 1920 px gives a 192 px bar.
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, height / 10);
		param.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		System.out.println(height);
		fLNavigation.setLayoutParams(param);
		fLNavigation.addView(btnFinish);

		btnFinish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				buttonAction.onStartApp();
			}
		});
	}

	@Override
	public int getCount() {
		return mDrawable.size();
	}

	/**
	 * The page object is the inflated root view of R.layout.image_view.
	 */
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Inflated without attaching, then added explicitly below, so the returned view is the
		// same object isViewFromObject compares.
		inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.image_view, container,
				false);

		imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		frameHolder = (FrameLayout) viewLayout.findViewById(R.id.frameHolder);

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, 100);
		param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		// Loads asynchronously; -0.1f lowers brightness, and resize to the exact screen width and
		// height does not keep the aspect ratio.
		Picasso.with(mActivity)
				.load(mDrawable.get(position))
				.transform(
						new BrightnessFilterTransformation(mActivity, -0.1f))
				.resize(width, height).into(imgDisplay);

		container.addView(viewLayout);

		// Must run before the last-page check, since it replaces btnFinish with a new button
		// reading Skip.
		initializedView();

		// With four pictures, positions run 0 to 3 and only position 3 shows Start; an empty list
		// gives a count of zero, so this method is never called.
		if (position == mDrawable.size() - 1) {
			btnFinish.setText("Start");
		}

		frameHolder.addView(fLNavigation);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Undoes the addView in instantiateItem for the page leaving the pager.
		container.removeView((View) object);
	}

	@Override
	public void onClick(View v) {

		mActivity.finish();
	}
}
