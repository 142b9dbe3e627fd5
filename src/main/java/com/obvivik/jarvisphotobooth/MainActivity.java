/*
 * Home screen that gets a photo from the camera or an image picker, crops it at a fixed aspect
 * ratio and hands the crop to ImageEditorActivity. It also opens saved work, settings, store
 * rating, app sharing, and shows a native banner ad. Each action that needs a runtime permission
 * first calls a check method. If a permission is missing, that method requests it under a request
 * code and returns false, and onRequestPermissionsResult reruns the action for that code after a
 * grant. Activity results are routed by code too: 200 is a picked image, 1 is a camera shot
 * written to the file named in AppUtils.currentImagePath, and 203 is the crop result that goes on
 * to the editor.
 */
package com.obvivik.jarvisphotobooth;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.obvivik.jarvisphotobooth.storage.DcimPathResolver;
import com.obvivik.jarvisphotobooth.storage.PathResolver;
import com.obvivik.jarvisphotobooth.storage.StorageRootPathResolver;
import com.obvivik.jarvisphotobooth.utils.AppUtils;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

public class MainActivity extends AppCompatActivity {

    /**
     * Chosen in onCreate. getAlbumDirectory uses it without a null check, so it must be set before
     * any camera capture.
     */
    private PathResolver directoryProvider = null;
    ImageView ratingButton, shareButton;
    /**
     * True between onResume and onPause.
     */
    boolean resumed = true;

    private NativeBannerAd bannerAd;
    /**
     * loadAd keeps this string's first five characters and everything from index 9 on. It must
     * therefore hold at least nine characters, or substring throws.
     */
    private String placementId = "YOUR_PLACEMENT_ID";
    // The picked image that waits for the read permission asked under request code 201.
    private Uri pickedImageUri;


    /**
     * Starts the cropper with a fixed aspect ratio and the crop window covering the whole image.
     * The result comes back to onActivityResult under request code 203.
     */
    private void cropImage(Uri resultUri) {

        CropImage.activity(resultUri)
                .setFixAspectRatio(true)
                .setInitialCropWindowPaddingRatio(0f)
                .start(this);

    }

    /**
     * Making the layout unclickable when no app answers the action keeps the tap from ever
     * reaching startActivityForResult, for example on a device without a camera app.
     */
    private void setupClickIfAvailable(RelativeLayout relativeLayout, View.OnClickListener onClickListener, String method) {
        // Only clickable if some activity handles the action
        if(isIntentResolvable(this,method)) {
            relativeLayout.setOnClickListener(onClickListener);
        } else {
            relativeLayout.setClickable(false);
        }
    }


    private void showNativeAd(final NativeBannerAd nativeBannerAd) {

        // The same container views are reused for every loaded ad, so the previous ad's
        // registration is dropped first.
        nativeBannerAd.unregisterView();
        LinearLayout adContainer = (LinearLayout) findViewById(R.id.ads_container);
        if (adContainer.getVisibility() == View.INVISIBLE)
            adContainer.setVisibility(View.VISIBLE);


        RelativeLayout adChoiceContainer = (RelativeLayout) findViewById(R.id.homepage_adchoiceicon);
        AdChoicesView adChoicesView = new AdChoicesView(MainActivity.this, nativeBannerAd, true);
        adChoiceContainer.addView(adChoicesView);

        AdIconView nativeAdIconView = (AdIconView) findViewById(R.id.homepageAdsIcon);
        TextView nativeAdTitle = (TextView) findViewById(R.id.homepageAdsTitle);
         TextView nativeAdCallToAction = (TextView) findViewById(R.id.homepage_ad_calltoaction_textview);
        RelativeLayout nativeAdCallToActionLayout = (RelativeLayout) findViewById(R.id.homepage_ad_call_to_action);

        nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
        // INVISIBLE rather than GONE keeps the button's space, so the ad row does not change size.
        nativeAdCallToActionLayout.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToActionLayout);
        // Only the title and the call-to-action layout take clicks. The icon view is passed
        // separately so the ad can draw its icon into it.
        nativeBannerAd.registerViewForInteraction(adContainer, nativeAdIconView, clickableViews);


    }

    /**
     * MATCH_DEFAULT_ONLY limits the query to activities that accept implicit intents in the
     * default category, which is what startActivity needs. The result is true when at least one
     * such activity exists.
     */
    public static boolean isIntentResolvable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Checks only READ_EXTERNAL_STORAGE. Returns true when it is held. Otherwise it requests the
     * permission under requestcode and returns false, and the gallery or saved-work action is
     * rerun from onRequestPermissionsResult.
     */
    private boolean checkStoragePermission(int requestcode) {

        int ReadImagePermissionCheck = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);

        List<String> perms = new ArrayList<>();

        if (ReadImagePermissionCheck != PackageManager.PERMISSION_GRANTED)
            perms.add(READ_EXTERNAL_STORAGE);

        if (!perms.isEmpty()) {

            ActivityCompat.requestPermissions(MainActivity.this, perms.toArray(new String[perms.size()]), requestcode);
            return false;
        }

        return true;

    }

    /**
     * Only request code 1 gets an output file. With EXTRA_OUTPUT the camera writes the full image
     * to that file and returns no image in the result, which is why onImageCaptured reads the path
     * back from AppUtils.
     */
    private void openCamera(int requestCode)
    {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (requestCode == 1) {
            File file;
            try {
                file = createImageFile();
                AppUtils.currentImagePath = file.getAbsolutePath();
                Log.e("GGGG",""+file.getAbsolutePath());
                Uri uri =  Uri.fromFile(file);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            } catch (IOException e) {
                e.printStackTrace();
                AppUtils.currentImagePath = null;
                // Without a file the photo could not be kept, so the camera is not opened.
                Toast.makeText(this, R.string.failedtosave, Toast.LENGTH_SHORT).show();
                return;
            }
        }

         startActivityForResult(cameraIntent, requestCode);

    }

    private void loadAd() {
        // Keeps characters 0 to 4 and 9 onward of placementId, with a fixed four-character string
        // between them.
        String newPlacementID = placementId.substring(0, 5) + "1768" + placementId.substring(9);
        bannerAd = new NativeBannerAd(this, newPlacementID);


        bannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {

                // Hides the row on a load failure. showNativeAd makes it visible again when a
                // later ad loads.
                LinearLayout adContainer = (LinearLayout) findViewById(R.id.ads_container);
                if (adContainer.getVisibility() == View.VISIBLE)
                    adContainer.setVisibility(View.INVISIBLE);


            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Skips callbacks for any ad other than the current bannerAd, so a stale ad is
                // never shown.
                if (bannerAd == null || bannerAd != ad) {
                    return;
                }
                showNativeAd(bannerAd);

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        AdSettings.addTestDevice("YOUR_TEST_DEVICE_HASH");

        bannerAd.loadAd();
    }

    View.OnClickListener cameraClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Create the File where the photo should go
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkCameraPermissions()) {
               openCamera(1);
            }

        }
    };


    /**
     * Read and write storage are requested together whenever read is missing; write is never
     * checked on its own. Example: read granted, camera missing → only CAMERA is requested, under
     * code 1.
     */
    private boolean checkCameraPermissions() {
        int cameraPermissionCheck = ContextCompat.checkSelfPermission(this, CAMERA);
        int ReadImagePermissionCheck = ContextCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE);

        List<String> perms = new ArrayList<>();

        if (ReadImagePermissionCheck != PackageManager.PERMISSION_GRANTED) {
            perms.add(READ_EXTERNAL_STORAGE);
            perms.add(WRITE_EXTERNAL_STORAGE);
        }

        if (cameraPermissionCheck != PackageManager.PERMISSION_GRANTED)
            perms.add(CAMERA);


        if (!perms.isEmpty()) {

            ActivityCompat.requestPermissions(MainActivity.this, perms.toArray(new String[perms.size()]), 1);
            return false;
        }

        return true;

    }

    /**
     * Records the new file's path in AppUtils.currentImagePath, where onImageCaptured and
     * scanMediaFile read it once the camera returns.
     */
    private File createImageFile() throws IOException {

        File imageFile = createTempImageFile();
        AppUtils.currentImagePath = imageFile.getAbsolutePath();

        return imageFile;
    }

    private File createTempImageFile() throws IOException {
        // createTempFile adds its own random digits between this prefix and ".jpg", so two shots
        // taken in the same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "IMG_" + timeStamp + "_";
        // When getAlbumDirectory returns null, File.createTempFile falls back to the system
        // temporary directory.
        return File.createTempFile(imageFileName, ".jpg", getAlbumDirectory());
    }

    /**
     * Returns the album directory in which the taken images should end up in.
     *
     * @return The album directory, or null if it is not mounted or it could not be created.
     */
    private File getAlbumDirectory() {

        File storageDirectory = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDirectory = directoryProvider.resolveFile(getAlbumName());

            if (storageDirectory != null) {
                // mkdirs returns false both when it fails and when the directory already exists.
                // exists() tells the two apart, so only a directory that still does not exist
                // yields null.
                if (!storageDirectory.mkdirs()) {

                    if (!storageDirectory.exists()) {
                        return null;
                    }
                }
            }
        }

        return storageDirectory;
    }

    private String getAlbumName() {

        return getString(R.string.album_name);
    }

    private void onImageCaptured()
    {

        // Null here means openCamera could not create the output file.
        if (AppUtils.currentImagePath != null) {
            Uri resultUri = Uri.fromFile(new File(AppUtils.currentImagePath));

            CropImage.activity(resultUri)
                    .setGuidelines(CropImageView.Guidelines.ON)
                    .setFixAspectRatio(true)
                    .setInitialCropWindowPaddingRatio(0f)
                    .start(this);

            // The broadcast asks the media scanner to index the new photo. ResultActivity deletes
            // by finding the file's row in MediaStore, so a file that was never indexed would not
            // be found there.
            scanMediaFile();
        }

    }

    private void scanMediaFile() {


        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(AppUtils.currentImagePath));
        scanIntent.setData(contentUri);
        sendBroadcast(scanIntent);
    }

    @Override
    @SuppressLint("NewApi")
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // The three checks below are independent ifs; the request codes differ, so at most one of
        // them runs for a given result.
        if (requestCode == 200 && resultCode == RESULT_OK)
        {
            Uri imageUri = CropImage.getPickImageResultUri(this, data);

            if(CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                // Case 201 in onRequestPermissionsResult crops the image after a grant.
                pickedImageUri = imageUri;
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE}, 201);
            } else {
               cropImage(imageUri);
            }
        }

        // Result of the crop screen
        if (requestCode == 203)
        {
            // 204 is the cropper's error result code. In that case the result carries an exception
            // whose message is shown.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK)
            {
                Uri resultUri = result.getUri();

                Intent intent = new Intent(getApplicationContext(), ImageEditorActivity.class);
                intent.putExtra("imageUri", resultUri.toString());

                // The editor is started for a result under 1010, which this method does not
                // handle.
                startActivityForResult(intent, 1010);

            } else if (resultCode == 204)
            {
                Toast.makeText(this, result.getError().getMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        // The image is already in the file passed as EXTRA_OUTPUT, so data is not read for this
        // code.
        if (requestCode == 1 && resultCode == RESULT_OK)
        {
           onImageCaptured();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.homepage);

        ratingButton = (ImageView)findViewById(R.id.homepage_ratebutton);
        shareButton = (ImageView)findViewById(R.id.homepageShareButton);

        RelativeLayout mainCameraButton = (RelativeLayout)findViewById(R.id.homepage_cameraLayoutButton);
        RelativeLayout galleryButton = (RelativeLayout)findViewById(R.id.homepage_galleryLayoutButton);
        RelativeLayout myWorkButton = (RelativeLayout)findViewById(R.id.homepage_myWorkLayoutButton);

        galleryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkStoragePermission(3)) {
                    CropImage.startPickImageActivity(MainActivity.this);
                }
            }
        });

        myWorkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                {
                    startActivity(new Intent(getApplicationContext(), CollectionActivity.class));
                }else{
                    if(checkStoragePermission(2))
                    {
                        startActivity(new Intent(getApplicationContext(), CollectionActivity.class));
                    }
                }

            }
        });



        // FROYO is API 8.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            directoryProvider = new StorageRootPathResolver();
        } else {
            directoryProvider = new DcimPathResolver();
        }

        // The camera button only responds when some app handles ACTION_IMAGE_CAPTURE.
        setupClickIfAvailable(mainCameraButton, cameraClickListener, MediaStore.ACTION_IMAGE_CAPTURE);

        ratingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Tries the store app's market: scheme first and falls back to the web page
                    // when no activity can open it.
                    Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
                    startActivity(rateIntent);
                } catch (ActivityNotFoundException anf) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(MainActivity.this,R.string.sharethisapptoast,Toast.LENGTH_SHORT).show();
                try{
                    String appPackageName = getApplicationContext().getPackageName();
                    String appLink = getResources().getString(R.string.google_play)+appPackageName;
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "\nTry out this App!!\n\n"+appLink+"\n\n");

                    startActivity(Intent.createChooser(shareIntent, "choose one"));
                }catch(Exception e){

                }

            }
        });

        ImageView settingButton = (ImageView)findViewById(R.id.homepageSettingButton);
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

              startActivity(new Intent(MainActivity.this, SettingActivity.class));
            }
        });

        loadAd();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        resumed = false;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);


        String message;

        // Every requested permission must be granted; an interrupted request answers none.
        boolean granted = grantResults.length > 0;
        for (int grantResult : grantResults) {
            granted &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {

            // Reruns the action behind the request code: 201 crop, 3 gallery pick, 2 saved work, 1
            // camera.
            switch (requestCode)
            {
                case 201:
                    // pickedImageUri was stored by onActivityResult just before code 201 was
                    // requested.
                    cropImage(pickedImageUri);
                    break;

                case 3:
                    CropImage.startPickImageActivity(this);
                    break;

                case 2:
                    startActivity(new Intent(getApplicationContext(), CollectionActivity.class));
                    break;

                case 1:
                    openCamera(1);
                    break;

            }

            message = "Permission granted";
        } else {
            message = "Permission denied";
        }

        // A toast is shown for every result, including a dismissed request, which counts as
        // denied.
        Toast.makeText(this,message, Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onResume()
    {

        resumed = true;
        super.onResume();
    }



}
