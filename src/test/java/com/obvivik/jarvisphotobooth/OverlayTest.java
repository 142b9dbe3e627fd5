/*
 * Tests of the image editor's overlays on a 200x150 picture, red on the left and blue on the
 * right. The editor's flEditor container starts with one child, and each text sticker, sticker or
 * frame preview is added as a further child. Tests count these children and render single overlays
 * to check real pixels. User actions go through Host's click, touch, drag, slide and colour-wheel
 * helpers. Expected colours are worked out from asset pixels and the chosen tint, within a small
 * tolerance.
 */
package com.obvivik.jarvisphotobooth;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import com.obvivik.jarvisphotobooth.stickerview.StickerView;
import com.obvivik.jarvisphotobooth.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.obvivik.jarvisphotobooth.Host.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Text stickers, sticker categories with the sticker dialog, and frames, on real pixels. */
@RunWith(RobolectricTestRunner.class)
public class OverlayTest {
    /**
     * A fresh editor for each test, created in setUp.
     */
    private ImageEditorActivity editor;
    /**
     * Holds the picture as its first child and one more child for each overlay added.
     */
    private FrameLayout container;

    @Before
    public void setUp() throws Exception {
        phone();
        // With width 200, columns 0 to 99 are red and 100 to 199 blue.
        editor = editor(200, 150);
        container = editor.findViewById(R.id.flEditor);
    }

    /**
     * Leaves the dialog open, so the caller can set font, style and colour before pressing OK.
     */
    private Dialog textDialog(String text) {
        click(editor.findViewById(R.id.editimage_textButton));
        Dialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.tatootext)).setText(text);
        return dialog;
    }

    private int resourceOf(Dialog dialog, int id) {
        // The drawable resource the dialog's image button currently shows.
        return shadowOf(((ImageView) dialog.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void textDialogAddsATextStickerInTheChosenFontStyleAndColour() {
        // OK with empty text closes the dialog but adds no sticker, so the container still has
        // only its first child.
        Dialog empty = textDialog("");
        click(empty.findViewById(R.id.llokbutton));
        assertFalse(empty.isShowing());
        assertEquals(1, container.getChildCount());

        Dialog plain = textDialog("Hi");
        click(plain.findViewById(R.id.imgtextcolor));
        int colour = pickColour(0.9f, 0.5f);
        click(plain.findViewById(R.id.llokbutton));
        assertEquals(2, container.getChildCount());
        // Rendering only the new sticker and counting exact matches of the picked colour shows the
        // text was drawn in that colour.
        int plainPixels = count(render(container.getChildAt(1)), colour, 0);
        assertTrue(plainPixels > 0);

        Dialog styled = textDialog("Hi");
        ((Spinner) styled.findViewById(R.id.buttonchange)).setSelection(1);
        idle();
        click(styled.findViewById(R.id.textstypebold));
        assertEquals(R.drawable.boldclicked, resourceOf(styled, R.id.textstypebold));
        assertTrue(((EditText) styled.findViewById(R.id.tatootext)).getTypeface().isBold());
        click(styled.findViewById(R.id.imgtextcolor));
        // The same wheel point gives the same colour, so the two pixel counts differ only by font
        // and style.
        assertEquals(colour, pickColour(0.9f, 0.5f));
        click(styled.findViewById(R.id.llokbutton));
        assertEquals(3, container.getChildCount());
        int styledPixels = count(render(container.getChildAt(2)), colour, 0);
        assertTrue(styledPixels > 0 && styledPixels != plainPixels);
    }

    @Test
    public void stickerTabsSwitchCategoriesAndTheDialogTintsTheAddedSticker() throws Exception {
        click(editor.findViewById(R.id.editimage_stickerButton));
        ViewPager pager = editor.findViewById(R.id.pager);
        ImageView robotic = editor.findViewById(R.id.sticker_roboticButton);
        ImageView characters = editor.findViewById(R.id.sticker_characterButton);
        // Five category pages; each tab image swaps between its _on and _off drawable as its page
        // is selected.
        assertEquals(5, pager.getAdapter().getCount());
        click(characters);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.sticker_character_on, shadowOf(characters.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.sticker_robotic_off, shadowOf(robotic.getDrawable()).getCreatedFromResId());
        // Changing the page in code also updates the tab images, so page changes drive the tabs as
        // well as the other way round.
        pager.setCurrentItem(3);
        idle();
        assertEquals(R.drawable.sticker_accesory_on, shadowOf(((ImageView) editor.findViewById(R.id.sticker_accessoryButton)).getDrawable()).getCreatedFromResId());
        click(robotic);
        assertEquals(0, pager.getCurrentItem());

        RecyclerView grid = pager.getChildAt(0).findViewById(R.id.rv_fullscore);
        // The first page's grid holds roboticCount stickers.
        assertEquals(AppUtils.roboticCount, grid.getAdapter().getItemCount());
        click(grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.stickerimage));
        // The tint dialog appears only after the tapped sticker is handled, so the test waits for
        // it.
        waitFor(() -> dialog() != null);
        Dialog dialog = dialog();
        View picker = dialog.findViewById(R.id.picker);
        // Touches halfway across the picker (5.5 of 11 parts) and halfway down.
        touch(picker, MotionEvent.ACTION_DOWN, picker.getWidth() * 5.5f / 11, picker.getHeight() / 2f);
        touch(picker, MotionEvent.ACTION_UP, picker.getWidth() * 5.5f / 11, picker.getHeight() / 2f);
        // Brightness set to 50 on its 0 to 100 range.
        slide(dialog.findViewById(R.id.seekbarbrightness), 0, 100, 50);
        Spinner blend = dialog.findViewById(R.id.blendmode_spinner);
        // A touch on the spinner comes before the selection, as it would when a user opens it.
        touch(blend, MotionEvent.ACTION_DOWN, 1, 1);
        blend.setSelection(1);
        idle();
        click(dialog.findViewById(R.id.llokbutton));

        assertEquals(2, container.getChildCount());
        StickerView sticker = (StickerView) container.getChildAt(1);
        Bitmap asset = BitmapFactory.decodeStream(editor.getAssets().open("stickers/robotic/robotic1.png"));
        int source = asset.getPixel(asset.getWidth() / 2, asset.getHeight() / 2);
        int tint = Color.parseColor("#0091EA");
        int shown = render(sticker).getPixel(container.getWidth() / 2, container.getHeight() / 2);
        // The centre pixel comes out about half transparent, 127 within 2.
        assertEquals(127, Color.alpha(shown), 2);
        // Each colour channel is the asset's channel times the tint's, divided by 255; for
        // example, a source of 200 and a tint of 145 give 200 * 145 / 255 = 113, within 3.
        assertEquals(Color.red(source) * Color.red(tint) / 255, Color.red(shown), 3);
        assertEquals(Color.green(source) * Color.green(tint) / 255, Color.green(shown), 3);
        assertEquals(Color.blue(source) * Color.blue(tint) / 255, Color.blue(shown), 3);

        int centreX = container.getWidth() / 2, centreY = container.getHeight() / 2;
        // Dragging from the centre moves the sticker by (40, 20). The area just inside its old
        // top-left corner turns transparent, and its new centre shows the same pixel as before.
        drag(container, centreX, centreY, centreX + 40, centreY + 20);
        assertEquals(0, Color.alpha(render(sticker).getPixel(centreX - asset.getWidth() / 2 + 5, centreY - asset.getHeight() / 2 + 5)));
        assertEquals(shown, render(sticker).getPixel(centreX + 40, centreY + 20));

        // The moved sticker's bottom-right corner, assuming it is drawn at the asset's size around
        // its centre.
        float right = centreX + 40 + asset.getWidth() / 2f, bottom = centreY + 20 + asset.getHeight() / 2f;
        int area = count(render(sticker), shown, 0);
        drag(container, right, bottom, right + 30, bottom + 30);
        // Dragging that corner 30 pixels out should grow the area of matching pixels by a ratio
        // between 2.0 and 2.5, which is about 1.5 times on each side.
        assertEquals(2.25, count(render(sticker), shown, 0) / (double) area, 0.25);

        // A text sticker now sits above the sticker; tapping inside the sticker brings it back to
        // the top, the last child.
        click(textDialog("Hi").findViewById(R.id.llokbutton));
        touch(container, MotionEvent.ACTION_DOWN, right - 10, bottom);
        touch(container, MotionEvent.ACTION_UP, right - 10, bottom);
        assertSame(sticker, container.getChildAt(2));

        // A point 30 pixels up and left of the moved sticker's top-left corner, from before it was
        // scaled; a tap there removes one overlay, and the child count falls from three to two.
        float left = centreX + 40 - asset.getWidth() / 2f - 30, top = centreY + 20 - asset.getHeight() / 2f - 30;
        touch(container, MotionEvent.ACTION_DOWN, left, top);
        touch(container, MotionEvent.ACTION_UP, left, top);
        assertEquals(2, container.getChildCount());
    }

    @Test
    public void framePreviewIsDroppedOnBackOrBlendedIntoTheImageOnApply() throws Exception {
        // With lower memory on, frame thumbnails come out 200 pixels wide.
        AppUtils.setUseLowerMemory(RuntimeEnvironment.getApplication(), true);
        click(editor.findViewById(R.id.editimage_frameButton));
        RecyclerView frames = editor.findViewById(R.id.frame_recyclerview);
        assertEquals(AppUtils.frameCount, frames.getAdapter().getItemCount());
        ImageView thumbnail = frames.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_photo);
        // Thumbnails load in the background; the assertion below only runs once the wait ends.
        waitFor(() -> thumbnail.getDrawable() != null && thumbnail.getDrawable().getIntrinsicWidth() == 200);
        assertEquals(200, thumbnail.getDrawable().getIntrinsicWidth());

        // Choosing a frame adds a preview child and shows the apply control.
        click(frames.findViewHolderForAdapterPosition(0).itemView);
        assertEquals(2, container.getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.applyframe_text).getVisibility());
        // Back asks for confirmation; confirming drops the preview and brings back the bottom
        // toolbar.
        editor.onBackPressed();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, container.getChildCount());
        assertEquals(View.VISIBLE, editor.findViewById(R.id.ll_bottomview).getVisibility());

        click(editor.findViewById(R.id.resetButton));
        answer(DialogInterface.BUTTON_POSITIVE);
        ImageView image = editor.findViewById(R.id.userimage);
        Bitmap before = shownBitmap(image);
        // Row 75 is half of the 150 height; x = 2 is in the red half, x = 198 in the blue half,
        // and x = 100 is the first blue column.
        int redBefore = before.getPixel(2, 75), blueBefore = before.getPixel(198, 75), middleBefore = before.getPixel(100, 75);
        click(editor.findViewById(R.id.editimage_frameButton));
        click(frames.findViewHolderForAdapterPosition(0).itemView);
        ImageView overlay = (ImageView) container.getChildAt(1);
        slide(editor.findViewById(R.id.frameopacity_Seekbar), 0, 100, 50);
        // Opacity 50 out of 100 gives the preview an alpha of 0.5.
        assertEquals(0.5f, overlay.getAlpha(), 0.01f);
        click(editor.findViewById(R.id.frameColor_button));
        int tint = pickColour(0.9f, 0.5f);
        assertNotNull(overlay.getColorFilter());
        click(editor.findViewById(R.id.frameflipX_button));
        click(editor.findViewById(R.id.frameflipY_button));
        assertEquals(-1f, overlay.getScaleX(), 0);
        // Flipping both ways mirrors the preview through a scale of -1 on each axis.
        assertEquals(-1f, overlay.getScaleY(), 0);
        click(editor.findViewById(R.id.frameBlendmode_button));
        ListView modes = ((AlertDialog) dialog()).getListView();
        // Picks the second blend mode from the list dialog.
        modes.performItemClick(modes.getChildAt(1), 1, 1);
        idle();
        click(editor.findViewById(R.id.applyframe_text));
        answer(DialogInterface.BUTTON_POSITIVE);

        // Applying merges the preview into the picture and removes the preview child.
        assertEquals(1, container.getChildCount());
        Bitmap after = shownBitmap(image);
        // The frame leaves the pixel at (100, 75) unchanged.
        assertEquals(middleBefore, after.getPixel(100, 75));
        int red = after.getPixel(2, 75), blue = after.getPixel(198, 75);
        // The frame asset is sampled at (2, 150) to compare with the picture's pixel at (2, 75).
        int frame = BitmapFactory.decodeStream(editor.getAssets().open("frame/frame0.png")).getPixel(2, 150);
        // At 50% opacity, the result is the mean of the old channel and old × frame × tint / 255².
        // For example, old red 200, frame red 255 and tint red 128 give 200 * 255 * 128 / 255 /
        // 255 = 100, then (200 + 100) / 2 = 150.
        assertEquals((Color.red(redBefore) + Color.red(redBefore) * Color.red(frame) * Color.red(tint) / 255 / 255) / 2, Color.red(red), 3);
        assertEquals((Color.blue(blueBefore) + Color.blue(blueBefore) * Color.blue(frame) * Color.blue(tint) / 255 / 255) / 2, Color.blue(blue), 3);

        click(editor.findViewById(R.id.editimage_frameButton));
        click(frames.findViewHolderForAdapterPosition(0).itemView);
        // At opacity 0, applying the frame leaves the picture as it was after the previous apply.
        slide(editor.findViewById(R.id.frameopacity_Seekbar), 0, 100, 0);
        click(editor.findViewById(R.id.applyframe_text));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(red, shownBitmap(image).getPixel(2, 75));
    }
}
