/*
 * Keeps app-wide state in public static fields that any class reads and writes directly, and
 * offers small static helpers: finding or creating a folder for saved files under external
 * storage, storing a lower-memory flag in the default shared preferences, detecting large screens
 * and showing a long snackbar. Field values last only as long as the process and start again from
 * these initial values after a restart.
 */
package com.obvivik.jarvisphotobooth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;

import com.obvivik.jarvisphotobooth.R;

import java.io.File;

public class AppUtils {

    public static int roboticCount = 27;
    public static int characterCount = 20;
    public static int frameCount = 39;
    public static int decorationCount = 42;
    public static int accessoryCount = 26;
    public static int premadeCount = 12;
    public static boolean enabled = true;
    public static Bitmap bitmap;
    public static String filePrefix = "";
    public static String fileSuffix = "";
    public static String lastPath = "";
    public static String lastName = "";
    public static String lastMessage = "";
    public static boolean isProcessing = false;
    public static boolean isSaving = false;
    public static int frameIndex = 0;
    public static double highScale = 1;
    public static double mediumScale = 0.7;
    public static double lowScale = 0.4;

    public static boolean isRunning = false;
    public static boolean isFlipped = false;
    public static String tag = "";

    public static float imageWidth = 460F;
    public static float imageHeight = 460F;

    public static boolean needsRedraw = false;
    public static boolean brushMode = false;
    public static int brushStrokeCount = 0;
    public static boolean imageDeleted = false;
    public static boolean galleryNeedsRefresh = false;
    public static String currentImagePath;
    public static String cachedImagePath;

    static File storageDir;
    static File savedDir;

    /**
     * Joins the external storage root with the saved_file_name string resource and creates the
     * folder and any missing parents when absent. It also keeps both Files in the static fields,
     * and the returned absolute path has no trailing slash.
     */
    public static  String getSavedDirectory(Context context){
        storageDir = Environment.getExternalStorageDirectory();
        String savedDirId = context.getString(R.string.saved_file_name);
        savedDir = new File( storageDir.getAbsolutePath() + "/" + savedDirId + "/" );
        if( !savedDir.exists() ){
            savedDir.mkdirs();
        }
        return savedDir.getAbsolutePath();
    }

    /**
     * Returns false until setUseLowerMemory has stored a value under the same key.
     */
    public static boolean isUseLowerMemory(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("Jarvis_Use_Lower_Memory", false);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so an
     * immediate isUseLowerMemory call already sees the new value.
     */
    public static void setUseLowerMemory(Context context, boolean isLowerMemory) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("Jarvis_Use_Lower_Memory", isLowerMemory);
        editor.apply();
    }

    public static boolean isTablet(Context context) {
        // The masked size values rise from small to normal, large and xlarge, so both large and
        // xlarge screens count as tablets.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void showSnackbar(String message, Activity activity) {
        Snackbar.make(activity.findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
    }
}
