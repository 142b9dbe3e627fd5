/*
 * Robolectric tests of the saved-images grid reached from the home screen's My work button, and of
 * the viewer opened from that grid. Each test first sets up a phone through Host and grants read
 * access to storage. myWork follows the real navigation: it clicks the button and builds the grid
 * from the intent the click started. One test covers an empty folder and a folder path that is a
 * plain file. The other saves two images, opens one, checks share, edit, cancelled delete and
 * confirmed delete, then checks the grid after returning.
 */
package com.obvivik.jarvisphotobooth;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obvivik.jarvisphotobooth.utils.AppUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import static com.obvivik.jarvisphotobooth.Host.click;
import static com.obvivik.jarvisphotobooth.Host.nextStarted;
import static com.obvivik.jarvisphotobooth.Host.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        Host.phone();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Taps My work on the home screen and opens the grid it asks for. */
    private ActivityController<CollectionActivity> myWork() {
        MainActivity home = open(MainActivity.class, new Intent(app, MainActivity.class));
        click(home.findViewById(R.id.homepage_myWorkLayoutButton));
        // Built from the started intent, so any extras the home screen set reach the grid.
        ActivityController<CollectionActivity> grid = Robolectric.buildActivity(CollectionActivity.class, nextStarted(home)).setup();
        Host.idle();
        return grid;
    }

    private static RecyclerView gridOf(CollectionActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.rv_gallery);
        // A RecyclerView creates no view holders until it is measured and laid out, so this gives
        // it a fixed 320x480 size before items are looked up.
        grid.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 320, 480);
        return grid;
    }

    @Test
    public void anEmptyOrUnlistableFolderShowsTheEmptyText() throws Exception {
        CollectionActivity grid = myWork().get();
        assertEquals(0, gridOf(grid).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.txtnotavailable).getVisibility());

        File folder = new File(AppUtils.getSavedDirectory(app));
        // The delete succeeding shows the folder existed and was empty. A plain file then takes
        // its name, so it can no longer be listed as a directory.
        assertTrue(folder.delete() && folder.createNewFile());
        grid = myWork().get();
        assertEquals(0, gridOf(grid).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, grid.findViewById(R.id.txtnotavailable).getVisibility());
    }

    @Test
    public void savedImagesOpenInTheViewerToShareEditAndDelete() throws Exception {
        File folder = new File(AppUtils.getSavedDirectory(app));
        File first = Host.image(new File(folder, "image1.png"), 60, 40, Color.GREEN, Color.YELLOW);
        File second = Host.image(new File(folder, "image2.png"), 40, 60);
        ActivityController<CollectionActivity> controller = myWork();
        CollectionActivity grid = controller.get();
        RecyclerView list = gridOf(grid);
        assertEquals(2, list.getAdapter().getItemCount());
        assertNotEquals(View.VISIBLE, grid.findViewById(R.id.txtnotavailable).getVisibility());

        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.galleryimage));
        Intent viewIntent = nextStarted(grid);
        String shownUri = viewIntent.getStringExtra("imageUri");
        File shown = new File(Uri.parse(shownUri).getPath());
        // The grid's order is not checked, so either saved file may be the one shown.
        assertTrue(shown.equals(first) || shown.equals(second));
        // The grid is paused and stopped as it would be behind the viewer, so that
        // restart().resume() below brings it back to the front.
        controller.pause().stop();
        ResultActivity viewer = open(ResultActivity.class, viewIntent);
        assertNotNull(((android.widget.ImageView) viewer.findViewById(R.id.iv_dis)).getDrawable());

        click(viewer.findViewById(R.id.viewimage_share));
        // The started intent carries the actual send intent in EXTRA_INTENT, as a chooser does.
        Intent share = nextStarted(viewer).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(Uri.parse(shownUri), share.getParcelableExtra(Intent.EXTRA_STREAM));

        click(viewer.findViewById(R.id.viewimage_edit));
        Intent edit = nextStarted(viewer);
        assertEquals(ImageEditorActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(shownUri, edit.getStringExtra("imageUri"));

        click(viewer.findViewById(R.id.viewimage_delete));
        // The negative button cancels: the file stays and the viewer remains open.
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertTrue(shown.exists());
        assertFalse(viewer.isFinishing());

        click(viewer.findViewById(R.id.viewimage_delete));
        click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(shown.exists());
        assertTrue(viewer.isFinishing());

        controller.restart().resume();
        Host.idle();
        // After returning, the grid has reloaded and lists only the other image, and the deletion
        // message is on screen.
        assertEquals(1, gridOf(grid).getAdapter().getItemCount());
        assertTrue(Host.findText(grid.getWindow().getDecorView(), grid.getString(R.string.deleteimagesuccess)).isShown());
    }
}
