// Stand-in for the image cropper library's CropImage: starts the image pick and the crop
// screen and reads their results.
package com.theartofdev.edmodo.cropper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import java.io.File;

public final class CropImage {
    static final String SRC = "crop.src", SQ = "crop.square", PAD = "crop.pad", GL = "crop.guides", OUT = "crop.out", ERR = "crop.error";

    private static Uri captureUri(Context c) {
        File d = c.getExternalCacheDir();
        return Uri.fromFile(new File(d != null ? d : c.getCacheDir(), "pickImageResult.jpeg"));
    }

    /** Opens a chooser over the gallery with the camera offered as an extra choice; result on 200. */
    public static void startPickImageActivity(Activity act) {
        // Offers one camera intent with no target app, whereas the library adds one intent per
        // installed camera app.
        Intent cam = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, captureUri(act));
        Intent ch = Intent.createChooser(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), "Select source");
        ch.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{cam});
        act.startActivityForResult(ch, 200);
    }

    public static Uri getPickImageResultUri(Context c, Intent data) {
        boolean cam = data == null || data.getData() == null || MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction());
        return cam ? captureUri(c) : data.getData();
    }

    public static boolean isReadExternalStoragePermissionsRequired(Context c, Uri u) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && u != null && "content".equals(u.getScheme())
                && c.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
    }

    public static ActivityBuilder activity(Uri src) {
        return new ActivityBuilder(src);
    }

    public static ActivityResult getActivityResult(Intent i) {
        return i == null ? null : new ActivityResult((Uri) i.getParcelableExtra(OUT), (Exception) i.getSerializableExtra(ERR));
    }

    public static final class ActivityBuilder {
        private final Uri src;
        private CropImageView.Guidelines gl;
        private boolean sq;
        private float pad = 0.1f;

        ActivityBuilder(Uri src) { this.src = src; }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines g) { gl = g; return this; }

        /** true fixes the crop window to a square. */
        public ActivityBuilder setFixAspectRatio(boolean square) { sq = square; return this; }

        /** Margin left on each side of the initial crop window, as a fraction of the image size. */
        public ActivityBuilder setInitialCropWindowPaddingRatio(float padding) { pad = padding; return this; }

        /** Starts the crop screen; result on 203. */
        public void start(Activity act) {
            act.startActivityForResult(new Intent(act, CropImageActivity.class).putExtra(SRC, src)
                    .putExtra(SQ, sq).putExtra(PAD, pad).putExtra(GL, gl), 203);
        }
    }

    public static final class ActivityResult {
        private final Uri uri;
        private final Exception err;

        ActivityResult(Uri uri, Exception err) { this.uri = uri; this.err = err; }

        /** The cropped image. */
        public Uri getUri() { return uri; }

        public Exception getError() { return err; }
    }
}
