/*
 * Helpers shared by the Robolectric tests. They prepare the device (mounted storage, a media
 * provider), write two-colour PNGs, open activities and read back the intents those activities
 * start, and act as the user with clicks, touches, drags, pinches and seek-bar slides. They also
 * answer runtime permission requests, find views, render views to bitmaps and count pixels of a
 * colour. Most helpers that act end by idling the main looper, so listeners, posted layout and
 * delivered results have run before the caller asserts. Permission requests are answered by taking
 * the intent the activity started and returning the name and result extras through receiveResult.
 */
package com.obvivik.jarvisphotobooth;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.flask.colorpicker.ColorPickerView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import static org.robolectric.Shadows.shadowOf;

/** What the phone does around the app in the tests: files, the media store, touches, results. */
class Host {
    /** The phone's mounted shared storage and its media store. */
    static void phone() {
        // Makes Environment.getExternalStorageState report a mounted volume.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // "media" is the authority MediaStore uris use, so content resolver calls on them reach
        // this provider.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
    }

    /** Writes a PNG of the given size: the left half in one colour, the right half in another. */
    static File image(File file, int width, int height, int left, int right) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(left);
        Paint paint = new Paint();
        paint.setColor(right);
        // The right half starts at width / 2; for width 200, columns 0 to 99 are the left colour
        // and columns 100 to 199 the right.
        canvas.drawRect(width / 2f, 0, width, height, paint);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so pixels read back with exactly the colours drawn; the quality
            // argument does not apply to PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static File image(File file, int width, int height) throws Exception {
        return image(file, width, height, Color.RED, Color.BLUE);
    }

    /** Starts the activity the given one asked for, with that intent, and shows it. */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Idling after setup runs work the activity posted while launching.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    static Intent nextStarted(Activity activity) {
        // Removes and returns the oldest intent the activity started, or null when there is none
        // left; tests use the null to show nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    static void click(View view) {
        // performClick runs the listener at once; the idle afterwards runs whatever the listener
        // posted.
        view.performClick();
        idle();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A single-pointer event at (x, y), with down time and event time both now, and meta state
        // 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        idle();
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    /** Waits for work the app does off the main thread (image loading, saving). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. Each round gives background threads
        // real time and then advances the main looper by 10 ms so their posted callbacks run. On
        // timeout it returns quietly, and the caller's assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
    }

    /** The host's permission dialog answers the activity's last request. */
    static void answerPermission(Activity activity, boolean grant) {
        // true grants every permission asked for; false denies them all.
        answerPermission(activity, permission -> grant);
    }

    /** The host's permission dialog grants each permission of the last request that the rule picks. */
    static void answerPermission(Activity activity, Predicate<String> grant) {
        Intent request = nextStarted(activity);
        // The activity's last started intent has to be the permission request; the names it asks
        // for come from this extra.
        String[] asked = request.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            boolean granted = grant.test(asked[i]);
            if (granted) {
                // The application's permission state is updated as well, so later
                // checkSelfPermission calls agree with the answer.
                shadowOf(activity.getApplication()).grantPermissions(asked[i]);
            } else {
                shadowOf(activity.getApplication()).denyPermissions(asked[i]);
            }
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        // The same name and result extras the framework hands to onRequestPermissionsResult;
        // results[i] answers asked[i].
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", asked)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        idle();
    }

    /** Opens the editor on a new image, left half red and right half blue. */
    static ImageEditorActivity editor(int width, int height) throws Exception {
        File file = image(new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png"), width, height);
        // Passes the picture the way the home screen does, as a file uri string in the "imageUri"
        // extra.
        return open(ImageEditorActivity.class, new Intent(RuntimeEnvironment.getApplication(), ImageEditorActivity.class)
                .putExtra("imageUri", Uri.fromFile(file).toString()));
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void answer(int button) {
        // The latest dialog must be a support AlertDialog; button is a DialogInterface constant
        // such as BUTTON_POSITIVE.
        click(((AlertDialog) dialog()).getButton(button));
    }

    /** The first view in the tree that matches, depth first. */
    static View find(View view, Predicate<View> match) {
        if (match.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), match);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static TextView findText(View view, String text) {
        // contentEquals compares characters, so styled or spanned text matches as well as a plain
        // String.
        return (TextView) find(view, v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** Touches the colour wheel of the latest dialog at a point and presses OK; returns the colour. */
    static int pickColour(float fractionX, float fractionY) {
        // The fractions are of the wheel's size; for example, 0.9 and 0.5 touch 90% across and
        // halfway down.
        ColorPickerView wheel = (ColorPickerView) find(dialog().getWindow().getDecorView(), v -> v instanceof ColorPickerView);
        touch(wheel, MotionEvent.ACTION_DOWN, wheel.getWidth() * fractionX, wheel.getHeight() * fractionY);
        touch(wheel, MotionEvent.ACTION_UP, wheel.getWidth() * fractionX, wheel.getHeight() * fractionY);
        // The colour is read before OK is pressed, while the dialog still holds the wheel.
        int colour = wheel.getSelectedColor();
        answer(DialogInterface.BUTTON_POSITIVE);
        return colour;
    }

    /** Drags a seek bar's thumb to the value, given the bar's range. */
    static void slide(View bar, int min, int max, int value) {
        // Maps the value linearly onto the padded track. For example, width 300, padding 20 on
        // each side, range 0 to 100 and value 50 give 20 + 260 * 50 / 100 = 150. The float divisor
        // keeps the fraction from being cut off by integer division.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (value - min) / (float) (max - min);
        float y = bar.getHeight() / 2f;
        // Down, move and up at one spot, so the bar jumps to the value, with the move reporting
        // progress as a drag would.
        touch(bar, MotionEvent.ACTION_DOWN, x, y);
        touch(bar, MotionEvent.ACTION_MOVE, x, y);
        touch(bar, MotionEvent.ACTION_UP, x, y);
    }

    static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        // Four equal moves before lifting; from x 100 to 140 they land on 110, 120, 130 and 140.
        for (int step = 1; step <= 4; step++) {
            touch(view, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 4, fromY + (toY - fromY) * step / 4);
        }
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    /** Two fingers about a centre, spreading from one distance apart to another; the first lifts first. */
    static void pinch(View view, float centreX, float centreY, float fromSpan, float toSpan) {
        // Seven frames, 20 ms apart, on one horizontal line. Frame 0 puts the first pointer down
        // and then the second (pointer index 1). Frames 1 to 5 move both pointers. Frame 6 lifts
        // pointer index 0 and then sends UP for the remaining pointer.
        long start = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        for (int step = 0; step <= 6; step++) {
            // Span interpolated per frame; with fromSpan 100 and toSpan 160, frame 3 has span 130,
            // so the pointers sit 65 either side of the centre.
            float half = (fromSpan + (toSpan - fromSpan) * step / 6) / 2;
            MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            coords[0].x = centreX - half;
            coords[1].x = centreX + half;
            coords[0].y = coords[1].y = centreY;
            int[] actions = step == 0 ? new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT)}
                    : step == 6 ? new int[]{MotionEvent.ACTION_POINTER_UP, MotionEvent.ACTION_UP}
                    : new int[]{MotionEvent.ACTION_MOVE};
            for (int action : actions) {
                // DOWN and UP carry one pointer and the others carry two; for UP the slice starts
                // at index 1, so only the second finger, still down, is reported.
                int pointers = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP ? 1 : 2;
                int first = action == MotionEvent.ACTION_UP ? 1 : 0;
                MotionEvent event = MotionEvent.obtain(start, start + step * 20, action, pointers, Arrays.copyOfRange(properties, first, first + pointers),
                        Arrays.copyOfRange(coords, first, first + pointers), 0, 0, 1, 1, 0, 0, 0, 0);
                view.dispatchTouchEvent(event);
                event.recycle();
            }
        }
        idle();
    }

    static Bitmap render(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // The view must already be laid out; a zero width or height makes createBitmap throw.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static Bitmap shownBitmap(ImageView view) {
        // The view's drawable must be a BitmapDrawable, or the cast fails.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** Pixels whose channels all lie within the tolerance of the colour's. */
    static int count(Bitmap bitmap, int colour, int tolerance) {
        // Channels are compared one by one with the same limit; a tolerance of 0 counts only exact
        // matches on all four channels.
        int found = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int pixel = bitmap.getPixel(x, y);
                if (Math.abs(Color.alpha(pixel) - Color.alpha(colour)) <= tolerance && Math.abs(Color.red(pixel) - Color.red(colour)) <= tolerance
                        && Math.abs(Color.green(pixel) - Color.green(colour)) <= tolerance && Math.abs(Color.blue(pixel) - Color.blue(colour)) <= tolerance) {
                    found++;
                }
            }
        }
        return found;
    }
}
