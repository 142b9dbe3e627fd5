/*
 * A smoke test that launches the real home screen and saves a picture of its window; it asserts
 * nothing, so it fails only if launching, drawing or writing the file throws.
 */
package com.obvivik.jarvisphotobooth;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.android.providers.media.MediaProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: Robolectric plays the phone. Registers the host's media store stand-in, launches the
 * real MainActivity and writes a screenshot of its window to target/screens/home.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        // Only the media provider is registered here; the storage state is left at Robolectric's
        // default.
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted at launch, so the window is laid out with a size before it is drawn.
        ShadowLooper.idleMainLooper();
        View root = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // A relative path, resolved against the working directory of the test run.
        File file = new File("target/screens/home.png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Home screen of " + activity.getClass().getName() + " written to " + file.getAbsolutePath());
    }
}
