/*
 * Robolectric tests that drive the image editor through its buttons, dialogs and touch gestures
 * with the Host helpers, then check the canvas view, its container and the saved files. Each test
 * starts from a new editor opened on a 200x150 image that reads red near its left edge and blue
 * near its right. Strokes are measured by counting CYAN pixels in a rendering of the canvas.
 * Brightness and contrast are checked by reading the shown bitmap at x 2 and x 198. The helpers
 * wrap common sequences: a stroke, an applied stroke, an applied brightness, a text sticker, and
 * reading an image view's drawable resource.
 */
package com.obvivik.jarvisphotobooth;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvivik.jarvisphotobooth.utils.AppUtils;
import com.obvivik.jarvisphotobooth.utils.MyView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.obvivik.jarvisphotobooth.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Brush, brightness and contrast, compare, reset, save and share, back and zoom. */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Colour counted to find brush stroke pixels in renderings and in saved files.
     */
    private static final int CYAN = 0xFF00BCD4;
    private ImageEditorActivity editor;
    private MyView canvas;
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        phone();
        editor = editor(200, 150);
        canvas = editor.findViewById(R.id.userimage);
        container = editor.findViewById(R.id.flEditor);
    }

    private void tap(int id) {
        click(editor.findViewById(id));
    }

    private void stroke() {
        // The same fixed drag each time, so in brush mode each stroke adds one path over the same
        // pixels.
        drag(canvas, 40, 60, 120, 100);
    }

    private void applyStroke() {
        tap(R.id.editimage_brushButton);
        stroke();
        tap(R.id.brush_ApplyBrush);
        // Applying the brush asks for confirmation, and the positive button accepts.
        answer(BUTTON_POSITIVE);
    }

    private void applyBrightness(int value) {
        tap(R.id.editimage_brightnessButton);
        slide(editor.findViewById(R.id.brightness_Seekbar), -50, 50, value);
        tap(R.id.applyBrightnessContrast_text);
        answer(BUTTON_POSITIVE);
    }

    /** Adds a text sticker in a colour picked from the wheel and returns that colour. */
    private int addTextSticker() {
        tap(R.id.editimage_textButton);
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.tatootext)).setText("Hi");
        click(dialog.findViewById(R.id.imgtextcolor));
        // The brush test picks the same wheel point and compares its colour with the brush colour.
        int colour = pickColour(0.9f, 0.5f);
        click(dialog.findViewById(R.id.llokbutton));
        return colour;
    }

    private int resourceOf(int id) {
        // Resource the image view's drawable was created from, used to check on and off icons.
        return shadowOf(((ImageView) editor.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void brushDrawsOnlyInBrushModeWithItsToolsAndBackDropsUnappliedStrokes() throws Exception {
        stroke();
        // Outside brush mode a drag on the canvas adds no path.
        assertEquals(0, canvas.paths.size());

        tap(R.id.editimage_brushButton);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.brush_BottomBarLayout).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.ll_bottomview).getVisibility());
        stroke();
        assertEquals(1, canvas.paths.size());
        // Baseline stroke size for the zoom and apply checks below.
        int strokePixels = count(render(canvas), CYAN, 0);
        assertTrue(strokePixels > 0);
        assertEquals(Color.BLUE, render(canvas).getPixel(175, 200));
        // A pinch zooms the image under the brush without adding a path. Afterwards the stroke
        // covers over 30% more pixels and the point at (175, 200) changes from blue to red.
        pinch(canvas, 80, 80, 180, 300);
        assertEquals(1, canvas.paths.size());
        Bitmap zoomed = render(canvas);
        assertTrue(count(zoomed, CYAN, 0) > strokePixels * 1.3);
        assertEquals(Color.RED, zoomed.getPixel(175, 200));

        tap(R.id.brush_SoftBrush);
        assertNotNull(canvas.paint.getMaskFilter());
        assertEquals(R.drawable.soft_on, resourceOf(R.id.brush_SoftBrush));
        tap(R.id.brush_HardBrush);
        assertNull(canvas.paint.getMaskFilter());
        assertEquals(R.drawable.hard_on, resourceOf(R.id.brush_HardBrush));
        tap(R.id.brush_Color);
        assertEquals(pickColour(0.9f, 0.5f), canvas.paint.getColor());
        tap(R.id.brush_Adjust);
        Dialog sizes = dialog();
        slide(sizes.findViewById(R.id.brush_brushsizeSeekbar), 1, 100, 20);
        slide(sizes.findViewById(R.id.brush_opacitySeekbar), 0, 100, 50);
        click(sizes.findViewById(R.id.brushDoneButton));
        // A size of 20 becomes the stroke width, and opacity at half its range gives alpha 127.
        assertEquals(20f, canvas.paint.getStrokeWidth(), 0);
        assertEquals(127, canvas.paint.getAlpha());

        tap(R.id.brush_Undo);
        assertEquals(0, canvas.paths.size());
        tap(R.id.brush_Redo);
        assertEquals(1, canvas.paths.size());
        tap(R.id.brush_ApplyBrush);
        answer(BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_bottomview).getVisibility());
        // Forces the canvas to redraw. The applied stroke renders with its original pixel count,
        // and a later drag outside brush mode adds nothing.
        AppUtils.needsRedraw = true;
        assertEquals(strokePixels, count(render(canvas), CYAN, 0));
        stroke();
        assertEquals(1, canvas.paths.size());

        tap(R.id.editimage_brushButton);
        stroke();
        stroke();
        // One applied path plus two new ones.
        assertEquals(3, canvas.paths.size());
        tap(R.id.top_back_button);
        answer(BUTTON_POSITIVE);
        // Confirming back discards the two unapplied strokes, keeps the applied one and hides the
        // brush bar.
        assertEquals(1, canvas.paths.size());
        assertEquals(View.GONE, editor.findViewById(R.id.brush_BottomBarLayout).getVisibility());

        // On a new editor with nothing applied, back leaves no paths at all.
        editor = editor(200, 150);
        canvas = editor.findViewById(R.id.userimage);
        tap(R.id.editimage_brushButton);
        stroke();
        stroke();
        tap(R.id.top_back_button);
        answer(BUTTON_POSITIVE);
        assertEquals(0, canvas.paths.size());
    }

    @Test
    public void brightnessAndContrastPreviewApplyAndBackRestoresTheAppliedValues() {
        applyBrightness(20);
        assertEquals(View.GONE, editor.findViewById(R.id.brightness_BottomBarLayout).getVisibility());
        // After brightness 20 is applied, the blue right edge reads 47, 47, 255.
        assertEquals(Color.rgb(47, 47, 255), shownBitmap(canvas).getPixel(198, 75));

        tap(R.id.editimage_brightnessButton);
        slide(editor.findViewById(R.id.contrast_Seekbar), -20, 20, -10);
        Bitmap preview = shownBitmap(canvas);
        // Moving contrast previews on both edges at once, before anything is applied.
        assertEquals(Color.rgb(174, 47, 47), preview.getPixel(2, 75));
        assertEquals(Color.rgb(47, 47, 174), preview.getPixel(198, 75));
        tap(R.id.top_back_button);
        answer(BUTTON_POSITIVE);
        assertEquals(View.GONE, editor.findViewById(R.id.brightness_BottomBarLayout).getVisibility());
        // Confirming back drops the contrast preview and shows the applied brightness again on
        // both edges.
        assertEquals(Color.rgb(255, 47, 47), shownBitmap(canvas).getPixel(2, 75));
        assertEquals(Color.rgb(47, 47, 255), shownBitmap(canvas).getPixel(198, 75));

        tap(R.id.editimage_brightnessButton);
        slide(editor.findViewById(R.id.brightness_Seekbar), -50, 50, -20);
        slide(editor.findViewById(R.id.contrast_Seekbar), -20, 20, 2);
        // A new pair of slider values previews again on the left edge.
        assertEquals(Color.rgb(208, 0, 0), shownBitmap(canvas).getPixel(2, 75));
    }

    @Test
    public void compareShowsTheOriginalWhilePressedAndResetUndoesEverything() {
        applyStroke();
        applyBrightness(20);
        addTextSticker();
        // The container holds the canvas and the text sticker.
        assertEquals(2, container.getChildCount());

        View compare = editor.findViewById(R.id.compareButton);
        touch(compare, MotionEvent.ACTION_DOWN, 5, 5);
        // Pressing compare adds a third child showing the original, whose left edge is still pure
        // red, and switches the icon on; releasing removes it.
        assertEquals(3, container.getChildCount());
        assertEquals(Color.RED, shownBitmap((ImageView) container.getChildAt(2)).getPixel(2, 75));
        assertEquals(R.drawable.original_on, resourceOf(R.id.compareButton));
        touch(compare, MotionEvent.ACTION_UP, 5, 5);
        assertEquals(2, container.getChildCount());
        assertEquals(R.drawable.original_off, resourceOf(R.id.compareButton));

        tap(R.id.resetButton);
        // Declining keeps the sticker.
        answer(BUTTON_NEGATIVE);
        assertEquals(2, container.getChildCount());
        tap(R.id.resetButton);
        answer(BUTTON_POSITIVE);
        // Confirming removes the sticker and the strokes, brings back the original blue and sets
        // the brightness label to 0.
        assertEquals(1, container.getChildCount());
        assertEquals(0, canvas.paths.size());
        assertEquals(Color.BLUE, shownBitmap(canvas).getPixel(198, 75));
        tap(R.id.editimage_brightnessButton);
        assertEquals("Brightness: 0", ((TextView) editor.findViewById(R.id.brightness_textview)).getText().toString());
    }

    @Test
    public void anUnreadableImageClosesTheEditorWithItsError() throws Exception {
        File notAnImage = new File(editor.getFilesDir(), "notes.txt");
        java.nio.file.Files.write(notAnImage.toPath(), "text".getBytes());
        // The uri points at a text file, so the editor finishes during create and its toast names
        // the file.
        ImageEditorActivity unreadable = Robolectric.buildActivity(ImageEditorActivity.class, new Intent(editor, ImageEditorActivity.class)
                .putExtra("imageUri", Uri.fromFile(notAnImage).toString())).create().get();
        assertTrue(unreadable.isFinishing());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("notes.txt"));
    }

    private File[] saved() {
        return new File(AppUtils.getSavedDirectory(editor)).listFiles();
    }

    @Test
    public void saveWritesAPngOfTheChosenSizeWithTheEditsAndShareSavesFirst() throws Exception {
        // Write access is granted up front, so saving does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        applyStroke();
        applyBrightness(20);
        int textColour = addTextSticker();

        tap(R.id.imgsvae);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.savesharescreen).getVisibility());
        assertEquals(View.INVISIBLE, editor.findViewById(R.id.saveshare_overalladslayout).getVisibility());
        // For the 200x150 image, the medium option lists and writes 140x105.
        tap(R.id.mediumqualityLayout);
        assertEquals(R.drawable.selected, resourceOf(R.id.imgSelectMedium));
        assertEquals("(140 x 105 px)", ((TextView) editor.findViewById(R.id.saveshareMediumPIXEL)).getText().toString());
        tap(R.id.imgSaveHdr);
        // Waits for the success toast before reading the folder.
        waitFor(() -> editor.getString(R.string.successfullysaved).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(editor.getString(R.string.successfullysaved), ShadowToast.getTextOfLatestToast());
        File[] files = saved();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().endsWith(".png"));
        Bitmap png = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(140, png.getWidth());
        assertEquals(105, png.getHeight());
        // The saved pixels carry the edits: the brightened blue is present and the original blue
        // is gone, while the stroke and text colours appear.
        assertTrue(count(png, Color.rgb(47, 47, 255), 2) > 0);
        assertEquals(0, count(png, Color.BLUE, 2));
        assertTrue(count(png, CYAN, 8) > 0);
        assertTrue(count(png, textColour, 8) > 0);

        tap(R.id.saveshare_backtoedittext);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.imageeditscreenfull).getVisibility());
        tap(R.id.imgsvae);
        tap(R.id.imgShareHdr);
        // Sharing saves first: a second file appears, and the shared stream points at it rather
        // than at the first one.
        waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Intent share = nextStarted(editor).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(2, saved().length);
        File shared = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(shared.exists() && !shared.equals(files[0]));

        tap(R.id.imgShareHome);
        // Going home with confirmation finishes the editor.
        answer(BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void saveWithoutTheWritePermissionAsksAndWarns() {
        tap(R.id.imgsvae);
        tap(R.id.imgSaveHdr);
        // Denying the request shows the warning and writes no file.
        answerPermission(editor, false);
        assertEquals("Please grant the permission to write the image to storage.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);
    }

    private void later() {
        // Advances the main looper clock by 400 ms between gestures.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private void doubleTap(View view) {
        for (int i = 0; i < 2; i++) {
            // Two down and up pairs at one point, with no clock advance between them.
            touch(view, MotionEvent.ACTION_DOWN, 160, 180);
            touch(view, MotionEvent.ACTION_UP, 160, 180);
        }
    }

    @Test
    public void zoomLayoutZoomsAndPansAndBackAsksToExit() {
        View zoom = editor.findViewById(R.id.parentViewOfCenter);
        // A double tap zooms the container to 2x and a 30 px drag pans it by 30. A second double
        // tap restores scale 1 with no offset, and a pinch zooms above 1.3.
        doubleTap(zoom);
        assertEquals(2f, container.getScaleX(), 0);
        later();
        drag(zoom, 100, 100, 130, 100);
        assertEquals(30f, container.getTranslationX(), 0.5f);
        later();
        doubleTap(zoom);
        assertEquals(1f, container.getScaleX(), 0);
        assertEquals(0f, container.getTranslationX(), 0);
        later();
        pinch(zoom, 160, 180, 180, 300);
        assertTrue(container.getScaleX() > 1.3f);

        tap(R.id.top_back_button);
        // Declining the back prompt keeps the editor open, while confirming it finishes the
        // editor.
        answer(BUTTON_NEGATIVE);
        assertFalse(editor.isFinishing());
        tap(R.id.top_back_button);
        answer(BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }
}
