/*
 * Tests the bridge calls that hand off to other apps or device services, and answers each of them
 * as the host would. Scan results come back through receiveResult, and gallery and camera pictures
 * are supplied as rotated JPEG files. A fake media store content provider supplies the Uri for the
 * camera's output. Location providers are switched on the shadow LocationManager, and a data URL
 * is opened in FullImageView. An uploaded photo is checked by comparing the local profile image
 * bytes with what the account details' image URL serves.
 */
package com.bridania.midasapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bridania.AppTestBase;
import com.bridania.activity.FullImageView;
import com.bridania.constant.Constant;
import com.bridania.util.ButtomDialog;
import com.bridania.util.GalleryAndCameraHelper;
import com.bridania.util.Util;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Card scanner, profile photo, location and full-screen image: other apps and devices answered as the host does. */
public class DeviceJobsTest extends AppTestBase {

    @Before
    public void start() {
        startMain();
    }

    /** A 40x20 JPEG whose EXIF says it is turned by 90 degrees. */
    private static File picture(String path) throws Exception {
        // ImageIO writes a black image first, then ExifInterface adds the orientation tag;
        // saveAttributes rewrites the file, so it must already exist as a JPEG.
        File file = new File(path);
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "jpg", file);
        ExifInterface exif = new ExifInterface(path);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    /**
     * Takes and removes the next activity that Main started for a result; returns null if there is
     * none.
     */
    private ShadowActivity.IntentForResult started() {
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /** The device's media store, which is asked for a content Uri of the camera's output file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Ignores method and extras and returns arg wrapped as a file Uri under the key uri.
         * onCreate returns true, query, getType and insert return null, and delete and update
         * return 0.
         */
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle result = new Bundle();
            result.putParcelable("uri", Uri.fromFile(new File(arg)));
            return result;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Test
    public void scannedCardsGoToTheirCallbacks() throws Exception {
        bridge.scanCard();
        ShadowActivity.IntentForResult scan = started();
        // The request code decides which callback gets the scan: SCAN_RESULT goes to
        // scanCardCallback and SCAN_NEW_CARD_RESULT to scanNewCardCallback, each with the code in
        // double quotes.
        assertEquals(Constant.SCAN_RESULT, scan.requestCode);
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CARD-1001"));
        assertEquals("javascript:scanCardCallback(\"CARD-1001\")", lastUrl());
        bridge.scanNewCard();
        scan = started();
        assertEquals(Constant.SCAN_NEW_CARD_RESULT, scan.requestCode);
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "CARD-1003"));
        assertEquals("javascript:scanNewCardCallback(\"CARD-1003\")", lastUrl());
    }

    @Test
    public void picturesAreTurnedUpright() throws Exception {
        // The picture is 40 wide and 20 high, so a 90 degree turn must give a bitmap 20 wide and
        // 40 high.
        Bitmap upright = GalleryAndCameraHelper.rotateBitmapOrientation(picture(app.getCacheDir() + "/turned.jpg").getPath());
        assertEquals(20, upright.getWidth());
        assertEquals(40, upright.getHeight());
    }

    @Test
    public void galleryPictureIsUploadedForTheMember() throws Exception {
        loggedInMember();
        bridge.selectPhoto();
        // selectPhoto shows a bottom-sheet dialog, and its gallery entry starts an
        // ACTION_OPEN_DOCUMENT pick.
        ButtomDialog sheet = (ButtomDialog) ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvGallery).performClick();
        ShadowActivity.IntentForResult pick = started();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File picked = picture(app.getCacheDir() + "/picked.jpg");
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The uploaded picture is saved as default.jpg in the app's image folder, and that path is
        // passed to updateProfileImage.
        String profilePic = Util.getDataApplicationFolder(app, Constant.PROJECT_NAME, "image") + "/default.jpg";
        waitForUrl("javascript:updateProfileImage('" + profilePic + "')");
        bridge.getAccountDetails();
        waitForUrl("javascript:getAccountDetailsCallback()");
        String image = new JSONArray(bridge.getJSON("profile")).getJSONObject(0).getJSONObject("profile").getString("image");
        // The image the server serves at the profile's URL must equal the local file byte for
        // byte.
        assertArrayEquals(Util.getBytes(new FileInputStream(profilePic)), Util.getBytes(new URL(image).openStream()));
    }

    /**
     * Opens the sheet's take-picture entry, checks that a capture intent was started, writes the
     * turned JPEG to the path chosen for the camera output, and then returns an OK result with an
     * empty Intent.
     */
    private void takePicture() throws Exception {
        bridge.selectPhoto();
        ShadowDialog.getLatestDialog().findViewById(R.id.tvTakePicture).performClick();
        ShadowActivity.IntentForResult shot = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The static mCurrentPhotoPath is only read after the click, when the capture intent has
        // been built.
        picture(GalleryAndCameraHelper.mCurrentPhotoPath);
        shadowOf(main).receiveResult(shot.intent, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void cameraPictureIsUploadedOnlyForAMember() throws Exception {
        // Registers the fake media store under MediaStore's authority and adds a camera activity
        // that handles ACTION_IMAGE_CAPTURE, so the capture intent has somewhere to go.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera", "Camera"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera", "Camera"), capture);
        takePicture();
        // Before login the upload ends in an error alert; after login the same steps update the
        // profile image.
        waitForDialog("Error Uploading Image");
        loggedInMember();
        takePicture();
        waitForUrl("javascript:updateProfileImage('" + Util.getDataApplicationFolder(app, Constant.PROJECT_NAME, "image") + "/default.jpg')");
    }

    @Test
    public void locationGoesToTheCallbackOrTheSettingsAlert() throws Exception {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With both the network and GPS providers off, the bridge shows the settings alert; with
        // GPS on and a last known fix, it calls back with latitude and longitude joined by a
        // comma, here 14.5995,120.9842.
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        bridge.getLatLong();
        waitForDialog("Location Settings");
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(14.5995);
        location.setLongitude(120.9842);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
        bridge.getLatLong();
        waitForUrl("javascript:getLatLongCallback('14.5995,120.9842')");
    }

    @Test
    public void dataUrlIsShownFullScreen() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(16, 12, BufferedImage.TYPE_INT_RGB), "png", png);
        // NO_WRAP keeps the base64 text free of line breaks inside the data URL.
        bridge.viewImg("data:image/png;base64," + android.util.Base64.encodeToString(png.toByteArray(), android.util.Base64.NO_WRAP));
        // The intent Main starts is reused to build FullImageView, whose ImageView must show a
        // 16x12 bitmap, the size of the encoded PNG.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FullImageView.class.getName(), intent.getComponent().getClassName());
        FullImageView view = Robolectric.buildActivity(FullImageView.class, intent).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.imgDisplay)).getDrawable()).getBitmap();
        assertEquals(16, shown.getWidth());
        assertEquals(12, shown.getHeight());
    }
}
