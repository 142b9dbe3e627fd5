/*
 * Robolectric tests that drive the home screen through its buttons and check what it starts in
 * response: the camera capture, the gallery picker, cropping, the image editor, the store or web
 * rating page, sharing, settings and credits. Each test mounts storage in setUp, then opens
 * MainActivity through Host.open. Clicks go through Host.click, which idles the main looper.
 * Intents the activity starts are read back one at a time with Host.nextStarted and answered with
 * receiveResult, as the system would answer them. registerApp adds made-up apps so that implicit
 * intents resolve, and crop passes the crop screen's result back to the home screen.
 */
package com.obvivik.jarvisphotobooth;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivik.jarvisphotobooth.utils.AppUtils;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static com.obvivik.jarvisphotobooth.Host.click;
import static com.obvivik.jarvisphotobooth.Host.nextStarted;
import static com.obvivik.jarvisphotobooth.Host.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * One application shared by the whole test; its package manager and permission shadows hold
     * what registerApp and the permission answers set.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storage has to be mounted and the media provider created before any activity opens,
        // because the camera test writes through the content resolver and lists the album on
        // external storage.
        Host.phone();
    }

    /**
     * Adds an activity under org.example.<name> that matches the filter, so an implicit intent
     * with that action (and scheme) resolves; for example, "camera" gives org.example.camera/.Main
     * answering ACTION_IMAGE_CAPTURE.
     */
    private void registerApp(String name, IntentFilter filter) {
        ComponentName component = new ComponentName("org.example." + name, "org.example." + name + ".Main");
        // addActivityIfNotPresent lets the same name be registered again; the filter is attached
        // to this component's entry, which is added first.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        // Implicit startActivity intents only match filters that carry CATEGORY_DEFAULT, so it is
        // added here for every registered app.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    /**
     * setup takes the activity through create, start and resume; open also idles, so work the
     * activity posts at launch has run.
     */
    private MainActivity home() {
        return open(MainActivity.class, new Intent(app, MainActivity.class));
    }

    /** Crops in the stand-in crop screen and hands its result back to the home screen. */
    private Intent crop(MainActivity home) {
        // The first intent after the picture arrives must target the cropper library's activity;
        // the assertion catches a home screen that skips cropping.
        Intent cropRequest = nextStarted(home);
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        // Opens the crop screen with the request itself, so it receives the source image and the
        // options the home screen set.
        CropImageActivity cropScreen = open(CropImageActivity.class, cropRequest);
        // If the crop screen already finished during launch, as it does for a file it cannot read
        // in aFailedCropShowsItsError, its result is already set and there is no button to press.
        if (!cropScreen.isFinishing()) {
            View root = cropScreen.findViewById(android.R.id.content);
            // The Crop control is found by its visible text, depth first under the content view.
            click(Host.findText(root, "Crop"));
        }
        // Delivers the crop screen's result code and data to the home screen under the original
        // request, as the system would.
        shadowOf(home).receiveResult(cropRequest, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        Host.idle();
        // Returns the intent the home screen starts next: the editor after a good crop, or null
        // when it starts nothing.
        return nextStarted(home);
    }

    @Test
    public void startShowsButtonsAndHidesTheAdAreaWithoutAnAd() {
        MainActivity home = home();
        for (int id : new int[]{R.id.homepage_cameraLayoutButton, R.id.homepage_galleryLayoutButton, R.id.homepage_myWorkLayoutButton,
                R.id.homepage_ratebutton, R.id.homepageShareButton, R.id.homepageSettingButton}) {
            assertEquals(View.VISIBLE, home.findViewById(id).getVisibility());
        }
        // INVISIBLE rather than GONE: with no ad, the area stays blank but keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.ads_container).getVisibility());
    }

    @Test
    public void cameraCapturesIntoTheAlbumCropsSquareAndOpensTheEditor() throws Exception {
        // Gives ACTION_IMAGE_CAPTURE an app that resolves it.
        registerApp("camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        MainActivity home = home();
        click(home.findViewById(R.id.homepage_cameraLayoutButton));
        // The capture intent is only started after the permission request is answered; here every
        // permission asked for is granted.
        Host.answerPermission(home, true);

        Intent capture = nextStarted(home);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // A 300x200 landscape picture, so the square crop below must cut down the longer side.
        File taken = Host.image(new File(app.getFilesDir(), "taken.png"), 300, 200);
        // Acts as the camera app: writes the picture's bytes into the uri the home screen passed
        // in EXTRA_OUTPUT.
        try (java.io.OutputStream out = app.getContentResolver().openOutputStream(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(java.nio.file.Files.readAllBytes(taken.toPath()));
        }
        // The output uri has to land in the album_name folder on external storage; exactly one
        // file with the same byte count shows that the capture went there.
        File[] album = new File(Environment.getExternalStorageDirectory(), home.getString(R.string.album_name)).listFiles();
        assertEquals(1, album.length);
        assertEquals(taken.length(), album[0].length());
        // Camera apps that were given EXTRA_OUTPUT return RESULT_OK with no data, so the home
        // screen must read the picture from its own uri.
        shadowOf(home).receiveResult(capture, Activity.RESULT_OK, null);
        Host.idle();

        Intent editorIntent = crop(home);
        assertEquals(ImageEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        ImageEditorActivity editor = open(ImageEditorActivity.class, editorIntent);
        ImageView image = editor.findViewById(R.id.userimage);
        android.graphics.Bitmap shown = ((android.graphics.drawable.BitmapDrawable) image.getDrawable()).getBitmap();
        // The 300x200 capture is cropped square and is bounded by its shorter side, so the editor
        // shows 200x200.
        assertEquals(200, shown.getWidth());
        assertEquals(200, shown.getHeight());
    }

    @Test
    public void cameraStaysClosedUnlessEveryPermissionIsGranted() {
        registerApp("camera", new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE));
        MainActivity home = home();
        click(home.findViewById(R.id.homepage_cameraLayoutButton));
        // Grants everything except CAMERA; a single denial is enough to get the toast and no
        // capture.
        Host.answerPermission(home, permission -> !permission.equals(Manifest.permission.CAMERA));
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));

        // CAMERA is still denied, so the second click starts a new permission request.
        click(home.findViewById(R.id.homepage_cameraLayoutButton));
        Intent interrupted = nextStarted(home);
        // RESULT_CANCELED with empty name and result arrays is what an interrupted permission
        // request returns; nothing must start, so empty arrays do not count as a grant.
        shadowOf(home).receiveResult(interrupted, Activity.RESULT_CANCELED, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[0])
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[0]));
        Host.idle();
        assertNull(nextStarted(home));
    }

    @Test
    public void galleryAsksForStorageThenPicksCropsAndOpensTheEditor() throws Exception {
        MainActivity home = home();
        click(home.findViewById(R.id.homepage_galleryLayoutButton));
        // Denying storage gives the same toast as denying the camera, and no picker opens.
        Host.answerPermission(home, false);
        assertEquals("Permission denied", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(home));

        click(home.findViewById(R.id.homepage_galleryLayoutButton));
        Host.answerPermission(home, true);
        Intent pick = nextStarted(home);
        // The gallery pick is wrapped in a chooser rather than started directly.
        assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
        File picked = Host.image(new File(app.getFilesDir(), "picked.png"), 120, 160);
        // Answers like a gallery app: the picked 120x160 picture's file uri as the result data.
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Host.idle();

        Intent editorIntent = crop(home);
        assertEquals(ImageEditorActivity.class.getName(), editorIntent.getComponent().getClassName());
        // The editor receives the cropped picture as the string extra "imageUri", and the file it
        // names has to exist on disk.
        assertTrue(new File(Uri.parse(editorIntent.getStringExtra("imageUri")).getPath()).exists());
    }

    @Test
    public void aFailedCropShowsItsError() throws Exception {
        // Granted up front, so the gallery click starts the picker directly and the first started
        // intent is the pick, not a permission request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity home = home();
        click(home.findViewById(R.id.homepage_galleryLayoutButton));
        Intent pick = nextStarted(home);
        // A text file is picked as the picture, so cropping cannot decode it.
        File notAnImage = new File(app.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(notAnImage.toPath(), "text".getBytes());
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notAnImage)));
        Host.idle();

        // After the failed crop result, the home screen starts nothing, and the toast it shows
        // names the picked file.
        assertNull(crop(home));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("notes.txt"));
    }

    @Test
    public void rateOpensTheStoreOrElseTheWebPage() {
        // With an app that handles market: URIs, the rate button opens the store link for this
        // package.
        registerApp("store", filter(Intent.ACTION_VIEW, "market"));
        MainActivity home = home();
        click(home.findViewById(R.id.homepage_ratebutton));
        assertEquals("market://details?id=" + app.getPackageName(), nextStarted(home).getDataString());

        // Swaps the store for a browser that only handles http.
        shadowOf(app.getPackageManager()).removeActivity(new ComponentName("org.example.store", "org.example.store.Main"));
        registerApp("browser", filter(Intent.ACTION_VIEW, "http"));
        // With checkActivities on, starting an intent that nothing resolves throws
        // ActivityNotFoundException, so the market intent fails and the app has to fall back to
        // the web address.
        shadowOf(app).checkActivities(true);
        click(home.findViewById(R.id.homepage_ratebutton));
        assertEquals("http://play.google.com/store/apps/details?id=" + app.getPackageName(), nextStarted(home).getDataString());
    }

    /**
     * An ACTION_VIEW-style filter for one scheme; registerApp adds the default category.
     */
    private static IntentFilter filter(String action, String scheme) {
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme(scheme);
        return filter;
    }

    @Test
    public void shareTheAppSendsTheStoreLink() {
        MainActivity home = home();
        click(home.findViewById(R.id.homepageShareButton));
        // The share intent is wrapped in a chooser, and the real ACTION_SEND intent sits in its
        // EXTRA_INTENT.
        Intent chooser = nextStarted(home);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text contains the google_play string followed directly by the package name.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(home.getString(R.string.google_play) + app.getPackageName()));
    }

    @Test
    public void settingsStoreTheLowerMemoryToggleAndCreditsLinkOut() {
        MainActivity home = home();
        click(home.findViewById(R.id.homepageSettingButton));
        Intent settingsIntent = nextStarted(home);
        SettingActivity settings = open(SettingActivity.class, settingsIntent);
        ImageView toggle = settings.findViewById(R.id.setting_uselowermemory);
        // getCreatedFromResId shows which drawable resource the toggle displays; it is unchecked
        // on a fresh install.
        assertEquals(R.drawable.checkbox_uncheck, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        click(toggle);
        assertEquals(R.drawable.checkbox_check, shadowOf(toggle.getDrawable()).getCreatedFromResId());
        // The click stores the choice where AppUtils.isUseLowerMemory reads it.
        assertTrue(AppUtils.isUseLowerMemory(app));

        // A new settings screen reads the stored value, which shows the choice persists and is not
        // just view state.
        SettingActivity reopened = open(SettingActivity.class, settingsIntent);
        ImageView shown = reopened.findViewById(R.id.setting_uselowermemory);
        assertEquals(R.drawable.checkbox_check, shadowOf(shown.getDrawable()).getCreatedFromResId());

        click(reopened.findViewById(R.id.setting_creditButton));
        CreditActivity credits = open(CreditActivity.class, nextStarted(reopened));
        for (int id : new int[]{R.id.credit_brushtextlink, R.id.credit_imagetextlink}) {
            TextView text = credits.findViewById(id);
            // Without LinkMovementMethod, taps on the URL spans would not reach them.
            assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
            URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
            // Clicking a URLSpan starts a view intent with its URL, so the started intent's data
            // must equal the span's URL.
            links[0].onClick(text);
            assertEquals(links[0].getURL(), nextStarted(credits).getDataString());
        }
    }
}
