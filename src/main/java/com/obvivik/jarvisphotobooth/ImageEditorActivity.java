/*
 * Runs the photo editor screen: it loads the image passed in the intent, shows it in a drawing
 * view inside a container sized to fit the screen, and layers brush strokes, draggable stickers,
 * text stickers and a frame overlay on top. Brightness and contrast, frames and brush strokes are
 * each edited in a preview mode with its own bar, kept only after a confirm dialog and dropped by
 * onBackPressed. originalBitmap stays the untouched load used by compare and reset, workingBitmap
 * is the base that frame blending replaces, and previewBitmap holds the latest brightness or
 * contrast rendering. Saving captures the whole container from its drawing cache, scales it to the
 * chosen quality and writes a PNG on a background task, after which the file can be shared through
 * a chooser.
 */
package com.obvivik.jarvisphotobooth;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdIconView;
import com.facebook.ads.AdSettings;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.obvivik.jarvisphotobooth.stickerui.StickerFragment;
import com.obvivik.jarvisphotobooth.stickerview.StickerView;
import com.obvivik.jarvisphotobooth.utils.AppUtils;
import com.obvivik.jarvisphotobooth.utils.AutoResizeTextView;
import com.obvivik.jarvisphotobooth.utils.MyView;
import com.obvivik.jarvisphotobooth.utils.ZoomLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import uz.shift.colorpicker.LineColorPicker;
import uz.shift.colorpicker.OnColorChangedListener;

/**
 * The inner dialogs and adapters reach straight into this activity's fields, such as imageView,
 * blendMode, blendColor, blurRadius and workingBitmap. They therefore depend on the state that
 * onCreate and the panel methods set up, and they change that state directly instead of returning
 * results.
 */
public class ImageEditorActivity extends AppCompatActivity {
    /**
     * Static, so it is shared by every instance of the activity and can be cleared through
     * clearActiveSticker without a reference to one. Through setActiveSticker at most one sticker
     * at a time has its edit state switched on.
     */
    private static StickerView activeSticker;
    /**
     * Pixel size of workingBitmap, read in the layout runnable posted in onCreate. Export sizes,
     * quality labels and frame scaling are all derived from these two values, so they stay zero
     * until that runnable has run.
     */
    private int imageHeight;
    private int imageWidth;
    private RelativeLayout imageEditScreen;
    private RelativeLayout saveShareScreen;
    private RelativeLayout brushTopBar;
    private RelativeLayout brushBottomBar;
    private RelativeLayout frameBottomPanel;
    private MyView imageView;
    private FrameLayout editorContainer;
    private String pendingUri = "";
    private boolean resumed = false;
    private boolean stickerPanelOpen = false;
    /**
     * 0, 1 or 2 for the high, medium or low scale factor in AppUtils; the switch in saveImage
     * reads it. It keeps its value between openings of the save screen, since setupSaveShare does
     * not reset it.
     */
    private int saveQuality = 0;
    /**
     * True while the save and share screen replaces the editor; onBackPressed uses it to return to
     * editing instead of offering to exit.
     */
    private boolean showingSaveShare = false;
    /**
     * True from the start of saveImage until onSaved runs; onBackPressed ignores back presses on
     * the save screen meanwhile.
     */
    private boolean exporting = false;
    private String sharedFileUri = "";
    private Random random = new Random();
    /**
     * Blur radius in pixels for the soft brush's mask filter. The third slider of the brush dialog
     * changes it, and it persists for the life of the activity.
     */
    private int blurRadius = 25;
    /**
     * True while the soft brush is chosen, so confirming the brush dialog rebuilds the mask filter
     * with the new radius only for that brush.
     */
    private boolean blurBrush = false;
    private boolean framePanelOpen = false;
    private boolean framePreviewing = false;
    /**
     * Frame opacity in percent, 0 to 100, kept across frames picked later. It drives both the
     * preview view's alpha (value / 100) and the alpha of the paint used when the frame is blended
     * in (value × 2.55).
     */
    private int frameOpacity = 100;
    /**
     * Mirror state of the frame preview. Each frame pick resets both to false, and the flip
     * buttons keep overlayMatrix in step with the pair.
     */
    private boolean frameFlippedX = false;
    private boolean frameFlippedY = false;
    /**
     * Blend mode index chosen in the sticker color dialog: 0 tints with SRC_IN, any other value
     * with MULTIPLY.
     */
    private int blendMode = 0;

    /**
     * Tint color of the sticker color dialog. The code compares against 1234567 to tell whether a
     * tint has been picked, and sets it back to that value when the dialog starts and when the
     * tint is removed.
     */
    private int blendColor = 1234567;
    /**
     * Same split as blendMode, 0 for SRC_IN and any other value for MULTIPLY, but for the frame
     * tint.
     */
    private int frameBlendMode = 0;
    /**
     * Frame tint. White counts as no tint, so changing the frame blend mode reapplies a filter
     * only when another color has been picked.
     */
    private int frameColor = Color.WHITE;
    private ImageView originalImageView;
    private String nativeAdPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID";
    private String interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    private InterstitialAd interstitialAd;

    /**
     * Set before a save that should end in the share chooser; onSaved reads it and clears it.
     */
    private boolean shareAfterSave = false;
    /**
     * Committed slider positions and the factors derived from them. The pending copies follow the
     * sliders live and are copied over only when the user confirms, so backing out can rebuild the
     * preview from the committed values alone.
     */
    private int contrastProgress = 0;
    private int brightnessProgress = 0;
    private int pendingContrastProgress = 0;
    private int pendingBrightnessProgress = 0;
    private float contrastFactor = 1.0F;
    private float pendingContrastFactor = 1.0F;
    private float brightnessOffset = 0.0F;
    private float pendingBrightnessOffset = 0.0F;
    private boolean brightnessPanelOpen = false;
    /**
     * Remembers whether Save or Share was pressed last, so the permission callback can finish the
     * right action once storage access is granted.
     */
    private boolean saveWithoutSharing = true;
    /**
     * Latest brightness and contrast rendering of workingBitmap; picking a frame adopts it as the
     * new base before blending.
     */
    Bitmap previewBitmap;
    private ViewPager stickerViewPager;
    /**
     * Stickers in drawing order, the last one on top; onTop moves entries so the list keeps
     * matching the container's child order.
     */
    private ArrayList<View> stickerViews;
    /**
     * Capture of the container being saved; the background task writes whichever bitmap this field
     * holds when it runs.
     */
    Bitmap exportBitmap;

    private ImageView textButton, brushButton, frameButton, stickerButton, brightnessButton, compareButton, resetButton, frameOverlay;
    ImageView topBackButton;
    private ImageView roboticTabButton, characterTabButton, decorationTabButton, accessoryTabButton, premadeTabButton;
    TextView saveTextView;
    LinearLayout bottomView;
    RelativeLayout fullView;
    /**
     * Measured size of the drawing view, taken once on its first pre-draw pass.
     */
    int viewHeight, viewWidth;
    // native ad views
    private AdIconView adIcon;
    private AutoResizeTextView adTitleText, adCallToActionText;
    private NativeBannerAd nativeBannerAd;
    /**
     * originalBitmap keeps the loaded image for compare and reset; workingBitmap is a separate
     * mutable copy that frame blending later replaces.
     */
    Bitmap originalBitmap, workingBitmap;
    /**
     * Plays the slide-up animation only when the sticker panel was closed, so repeat calls just
     * keep the panel visible without animating again.
     */
    private void showBottomPanel(){
        if (!stickerPanelOpen){
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_up);
            fullView.startAnimation(bottomUp);
        }
        stickerPanelOpen = true;
        fullView.setVisibility(View.VISIBLE);
    }

    /**
     * Stretches bm to exactly newWidth × newHeight without keeping its aspect ratio. The bitmap is
     * placed with its center on the target's center, and the canvas scale about that center pulls
     * its edges to the borders. For 100×50 into 200×200, ratioX is 2 and ratioY is 4; the left
     * edge drawn at x 50 maps to 100 + (50 − 100) × 2 = 0, and the top edge at y 75 maps to 100 +
     * (75 − 100) × 4 = 0.
     */
    private Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {
        Bitmap scaledBitmap = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        float ratioX = newWidth / (float) bm.getWidth();
        float ratioY = newHeight / (float) bm.getHeight();
        float middleX = newWidth / 2.0f;
        float middleY = newHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bm, middleX - bm.getWidth() / 2,
                middleY - bm.getHeight() / 2, new Paint(
                        Paint.FILTER_BITMAP_FLAG));
        return scaledBitmap;
    }

    /**
     * Wraps the bitmap in a StickerView the size of the container, adds it on top of the container
     * and at the end of stickerViews, and makes it the sticker in edit. The listener keeps the
     * list and the container in step when the sticker is deleted, picked or raised, and a repaint
     * follows.
     */
    private void addSticker(Bitmap stickerBitmap) {
        StickerView stickerView = new StickerView(this);
        stickerView.setBitmap(stickerBitmap);


        stickerView.setOperationListener(new StickerView.OperationListener() {
            @Override
            public void onDelete() {
                stickerViews.remove(stickerView);
                editorContainer.removeView(stickerView);
            }

            @Override
            public void onEdit(StickerView view) {
                // activeSticker was set when this sticker was added, so it is not null here. The
                // previous sticker leaves edit mode before the tapped one enters it.
                activeSticker.setInEdit(false);
                activeSticker = view;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onTop(StickerView view) {
                // A sticker already last in the list is already drawn on top, so nothing needs to
                // move.
                int index = stickerViews.indexOf(view);
                if (index == stickerViews.size() - 1) {
                    return;
                }
                // Moves the sticker to the end of the list, making it the last entry, and on top
                // of the container, where it is drawn over the others and takes their touches.
                StickerView stickerView = (StickerView) stickerViews.remove(index);
                stickerViews.add(stickerViews.size(), stickerView);
                view.bringToFront();
            }
        });
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        editorContainer.addView(stickerView, rlParams);
        stickerViews.add(stickerView);
        setActiveSticker(stickerView);

        // needsRedraw is raised together with each invalidate of the drawing view throughout this
        // class.
        AppUtils.needsRedraw = true;
        imageView.invalidate();
    }

    /**
     * Fills the save screen's ad area from a loaded native banner. Any earlier registration is
     * dropped first so the same views can be bound again, the ad area is made visible, an
     * AdChoices view is added, and the call-to-action shows only when the ad has one. The title
     * and call-to-action are the views registered as clickable.
     */
    private void showNativeAd(NativeBannerAd nativeBannerAd) {

        nativeBannerAd.unregisterView();
        RelativeLayout adView = findViewById(R.id.saveshare_overalladslayout);
        if(adView.getVisibility() == View.INVISIBLE || adView.getVisibility() == View.GONE) {
            adView.setVisibility(View.VISIBLE);
        }


        ((RelativeLayout) findViewById(R.id.saveshare_adchoiceicon)).addView(new AdChoicesView(this, nativeBannerAd, true));
        AdIconView adIconView = findViewById(R.id.saveshare_AdsIcon);


        adCallToActionText.setText(nativeBannerAd.getAdCallToAction());
        adCallToActionText.setVisibility(nativeBannerAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

        adTitleText.setText(nativeBannerAd.getAdvertiserName());

        List<View> clickableViews = new ArrayList<>();
        clickableViews.add(adTitleText);
        clickableViews.add(adCallToActionText);
        nativeBannerAd.registerViewForInteraction(adView, adIconView, clickableViews);
    }

    /**
     * Replaces originalBitmap with the image at imgPath, loaded with the screen height passed to
     * BitmapLoader, and gives workingBitmap its own copy so later edits never touch the original.
     * A read failure shows the exception message and finishes the activity; the view is still
     * given whatever originalBitmap holds afterwards.
     */
    private void loadImage(String imgPath, ImageView imageView) {

        DisplayMetrics display = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(display);
        int screenHeight = display.heightPixels;

        if (imgPath != null) {
            try {
                // The old bitmap is recycled before the reference moves on, freeing its pixel
                // memory at once.
                if (originalBitmap!=null){
                    originalBitmap.recycle();
                }
                originalBitmap = BitmapLoader.loadBitmap(getApplicationContext(), Uri.parse(imgPath),
                        screenHeight);
                int width = originalBitmap.getWidth();
                int height = originalBitmap.getHeight();
                originalBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, false);
                // Two separate mutable ARGB_8888 copies: originalBitmap for compare and reset,
                // workingBitmap as the editing base.
                originalBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
                workingBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);

            } catch (IOException e) {
                e.printStackTrace();
                // An image that cannot be read closes the editor with the reason.
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        // If the path is null, whatever is in originalBitmap is shown, which may be nothing.
        imageView.setImageBitmap(originalBitmap);
    }

    /**
     * Returns a new bitmap in which R, G and B are each multiplied by contrast and then shifted by
     * brightness, with alpha unchanged; the color matrix clamps results to 0–255. Contrast scales
     * from zero rather than from mid grey: a red of 100 with contrast 1.5 and brightness 23.5
     * becomes 100 × 1.5 + 23.5 = 173.5, while a red of 200 reaches 323.5 and clamps to 255. The
     * input bitmap is left as it is.
     */
    private static Bitmap adjustBrightnessContrast(Bitmap original, float contrast, float brightness) {
        ColorMatrix cm = new ColorMatrix(new float[]
                {
                        contrast, 0, 0, 0, brightness,
                        0, contrast, 0, 0, brightness,
                        0, 0, contrast, 0, brightness,
                        0, 0, 0, 1, 0
                });

        // Using the input's config keeps the output in the same pixel format as the source.
        Bitmap ret = Bitmap.createBitmap(original.getWidth(), original.getHeight(), original.getConfig());


        Canvas canvas = new Canvas(ret);

        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        canvas.drawBitmap(original, 0, 0, paint);

        return ret;
    }

    /**
     * Keeps at most one sticker in edit mode by switching the previous one off before the new one
     * on.
     */
    private void setActiveSticker(StickerView stickerView) {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        activeSticker = stickerView;
        activeSticker.setInEdit(true);
    }

    /**
     * On press, an ImageView with originalBitmap sized to the container is added last, so it
     * covers the strokes, stickers and any frame preview. On release that view is removed and the
     * drawing view repainted. A release before any press does nothing, since originalImageView is
     * still null then.
     */
    private void showOriginal(boolean isShowOriginal) {
        if (isShowOriginal) {
            compareButton.setImageResource(R.drawable.original_on);
            // A new view is made on each press, so the view removed on release is the one from the
            // latest press.
            originalImageView = new ImageView(this);
            originalImageView.setImageBitmap(originalBitmap);

            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(editorContainer.getWidth(), editorContainer.getHeight());
            editorContainer.addView(originalImageView, params);
        } else {
            if (originalImageView != null) {
                compareButton.setImageResource(R.drawable.original_off);
                editorContainer.removeView(originalImageView);
                AppUtils.needsRedraw = true;
                imageView.invalidate();
            }
        }
    }

    /**
     * Captures the container with image, strokes, stickers and frame preview, scales it by the
     * factor for quality 0, 1 or 2, and writes it as a PNG on a background task. Touch input is
     * blocked and a spinner shown until onSaved undoes both. The capture has the container's
     * on-screen size; scaling to imageWidth × imageHeight × factor brings it back to image
     * proportions, so a 1000×500 container for a 2000×1000 image at a factor of 1 yields
     * 2000×1000.
     */
    private void saveImage(int quality) {
        exporting = true;
        // The spinner is a square of the _100sdp dimension, centred over the whole screen.
        int circle_diameter = (int) getResources().getDimension(R.dimen._100sdp);
        final ProgressBar progressBar = new ProgressBar(ImageEditorActivity.this, null, android.R.attr.progressBarStyleLarge);
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(circle_diameter, circle_diameter);
        progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        RelativeLayout parent_relat = findViewById(R.id.overallscreen);
        parent_relat.addView(progressBar, progressParams);

        progressBar.setVisibility(View.VISIBLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        saveShareScreen.setAlpha(0.3F);
        AppUtils.needsRedraw = true;
        imageView.invalidate();
        editorContainer.setDrawingCacheEnabled(true);
        editorContainer.buildDrawingCache(true);
        exportBitmap = editorContainer.getDrawingCache();
        // The cached bitmap is copied before caching is switched off, because turning the cache
        // off destroys the cached bitmap.
        exportBitmap = Bitmap.createBitmap(exportBitmap);

        editorContainer.setDrawingCacheEnabled(false);
        // A quality outside 0–2 skips scaling and saves the capture at the container's own size.
        switch (quality) {
            case 0:
                exportBitmap = scaleBitmap(exportBitmap, (int) (imageWidth * AppUtils.highScale), (int) (imageHeight * AppUtils.highScale));
                break;
            case 1:
                exportBitmap = scaleBitmap(exportBitmap, (int) (imageWidth * AppUtils.mediumScale), (int) (imageHeight * AppUtils.mediumScale));
                break;
            case 2:
                exportBitmap = scaleBitmap(exportBitmap, (int) (imageWidth * AppUtils.lowScale), (int) (imageHeight * AppUtils.lowScale));
                break;
        }
        AsyncTask task = new AsyncTask() {
            protected Boolean saveInBackground(Bitmap... bitmaps) {
                Boolean result = false;
                // The name comes from the current time in milliseconds, so each save makes a new
                // file instead of overwriting an earlier one.
                String filename = "image" + Calendar.getInstance().getTimeInMillis() + ".png";

                File file = new File(getSaveDirectory(), filename);
                try {
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        // PNG is lossless, so the quality argument of 100 does not change the
                        // output.
                        exportBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    }
                    // The scan registers the new file with the media store so gallery apps can
                    // list it; the completion callback is left empty.
                    MediaScannerConnection.scanFile(getApplicationContext(),new String[] {file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                    result = true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Only a saved file is kept for a later share; after a failure share saves again.
                sharedFileUri = result ? "file://"+file.getAbsolutePath() : "";
                return result;
            }

            // Runs on the main thread after the write. It restores touch input, the screen's alpha
            // and hides the spinner, then either opens the share chooser for a pending share or
            // confirms the save and shows an interstitial if one is ready, loading another
            // otherwise.
            protected void onSaved(Boolean result) {
                exporting = false;
                saveShareScreen.setAlpha(1.0F);
                progressBar.setVisibility(View.GONE);
                getWindow().clearFlags(
                        WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                if (result) {
                    if (shareAfterSave) {
                        shareAfterSave = false;
                        shareImage();
                    } else {
                        Toast.makeText(ImageEditorActivity.this, getString(R.string.successfullysaved), Toast.LENGTH_SHORT).show();
                        if (interstitialAd.isLoaded()) {
                            interstitialAd.show();
                        } else {
                            loadInterstitialAd();
                        }
                    }
                } else {
                    Toast.makeText(ImageEditorActivity.this, getString(R.string.failedtosave), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            protected Object doInBackground(Object[] params) {
                return saveInBackground((Bitmap[]) params);
            }

            @Override
            protected void onPostExecute(Object result) {
                onSaved((Boolean) result);
            }
        };
        task.execute(new Bitmap[0]);

        AppUtils.needsRedraw = true;
        imageView.invalidate();
    }

    /**
     * Static, so code without a reference to the activity can take the current sticker out of edit
     * mode; activeSticker itself stays set.
     */
    public static void clearActiveSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Opens the brightness and contrast bar over the hidden main controls, with the sliders placed
     * at the committed values. Moving a slider renders a new previewBitmap from workingBitmap with
     * both pending values, so each step starts again from the unadjusted base instead of stacking
     * on the last preview. Only the confirm dialog copies the pending values into the committed
     * fields.
     */
    private void showBrightnessPanel() {
        brightnessPanelOpen = true;
        saveTextView.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.INVISIBLE);

        View brightnessBottomRelat = findViewById(R.id.brightness_BottomBarLayout);
        brightnessBottomRelat.setVisibility(View.VISIBLE);

        final TextView brightness_textview = findViewById(R.id.brightness_textview);
        final TextView contrast_textview = findViewById(R.id.contrast_textview);
        DiscreteSeekBar brightness_seekbar = findViewById(R.id.brightness_Seekbar);
        DiscreteSeekBar contrast_seekbar = findViewById(R.id.contrast_Seekbar);
        brightness_seekbar.setProgress(brightnessProgress);
        contrast_seekbar.setProgress(contrastProgress);

        brightness_textview.setText("Brightness: "+brightnessProgress);
        contrast_textview.setText("Contrast: "+contrastProgress);

        TextView applyBrightnessContrastText = findViewById(R.id.applyBrightnessContrast_text);
        applyBrightnessContrastText.setVisibility(View.VISIBLE);

        brightness_seekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                pendingBrightnessProgress=value;
                // Each slider step becomes a per-channel offset of 2.35: a value of 10 adds about
                // 23.5 to R, G and B, and −10 takes about 23.5 away.
                pendingBrightnessOffset = value * 2.35F;

                previewBitmap = adjustBrightnessContrast(workingBitmap, pendingContrastFactor,pendingBrightnessOffset);
                imageView.setImageBitmap(previewBitmap);
                brightness_textview.setText("Brightness: "+value);

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                AppUtils.needsRedraw = true;
                imageView.invalidate();
            }
        });

        contrast_seekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {

            // Maps the slider to a multiplier: 0 and 1 give 1.0, a value above 1 gives value / 2
            // (4 gives 2.0), and a negative value gives 1 − |value| / 20 (−5 gives 0.75, −20 gives
            // 0).
            pendingContrastFactor = value;
            pendingContrastProgress = value;
            // zero keeps the image as it is, negative values reduce the contrast
            if(value == 0) {
                pendingContrastFactor = 1.0F;
            }
            else if (value < 0) {
                pendingContrastFactor = 1.0F - (value * (-1)) / 20.0F;
                if(pendingContrastFactor == 1.0F) {
                    pendingContrastFactor = 0.9F;
                }
            }
            else if (value > 1) {
                pendingContrastFactor = value / 2.0F;
            }
            // Both sliders render from workingBitmap with both pending values, so moving one keeps
            // the other's setting applied.
            previewBitmap = adjustBrightnessContrast(workingBitmap, pendingContrastFactor,pendingBrightnessOffset);
            imageView.setImageBitmap(previewBitmap);
            contrast_textview.setText("Contrast: "+value);

            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                AppUtils.needsRedraw = true;
                imageView.invalidate();

            }

        });

        // Confirming commits the pending values and closes the bar. previewBitmap stays on screen
        // while workingBitmap is left unchanged, so a frame picked later takes the adjusted pixels
        // from previewBitmap.
        applyBrightnessContrastText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditorActivity.this);
                builder.setMessage(getString(R.string.applybrightnesscontrast)).setCancelable(true).setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        View brightnessBottomRelat = findViewById(R.id.brightness_BottomBarLayout);
                        brightnessBottomRelat.setVisibility(View.GONE);
                        View applyBrightnessContrastText = findViewById(R.id.applyBrightnessContrast_text);
                        applyBrightnessContrastText.setVisibility(View.GONE);
                        saveTextView.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                        brightnessPanelOpen = false;
                        // Apart from reset and frame apply, this is the only place the committed
                        // values change.
                        contrastProgress = pendingContrastProgress;
                        brightnessProgress = pendingBrightnessProgress;
                        contrastFactor = pendingContrastFactor;
                        brightnessOffset = pendingBrightnessOffset;

                        AppUtils.needsRedraw = true;
                        imageView.invalidate();


                    }

                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
    }

    /**
     * Closes the frame panel if it is open; otherwise slides it up and builds a two-column grid of
     * frame thumbnails with a new adapter on every opening.
     */
    private void toggleFramePanel() {
        if (framePanelOpen) {
            hideFramePanel();
        } else {
            frameButton.setImageResource(R.drawable.frames_on);
            framePanelOpen = true;
            frameBottomPanel.setVisibility(View.VISIBLE);
            Animation bottomUp = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_up);

            frameBottomPanel.startAnimation(bottomUp);
            RecyclerView frameRecyclerView;
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
            frameRecyclerView = (RecyclerView) findViewById(R.id.frame_recyclerview);
            frameRecyclerView.setHasFixedSize(true);
            frameRecyclerView.setLayoutManager(gridLayoutManager);
            FrameAdapter frameAdapter = new FrameAdapter(this);
            frameRecyclerView.setAdapter(frameAdapter);

        }
    }

    /**
     * The slide-down animation plays only when the sticker panel is not open at the same time; the
     * panel is hidden either way.
     */
    private void hideFramePanel() {
        framePanelOpen = false;
        frameButton.setImageResource(R.drawable.frames_off);
        if (!stickerPanelOpen) {
            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_down);

            frameBottomPanel.startAnimation(bottomDown);
        }
        frameBottomPanel.setVisibility(View.INVISIBLE);
    }

    /**
     * Enters brush mode: the current sticker leaves edit mode, the main controls give way to the
     * brush bars, and the paint is reset to a hard, round, cyan stroke 40 pixels wide. Listeners
     * for undo, redo, apply, hard, soft, color and size are attached anew on each entry.
     * AppUtils.brushMode marks the mode for onBackPressed, and AppUtils.brushStrokeCount holds the
     * stroke count at the last apply so a back press undoes only strokes made since.
     */
    private void showBrushPanel() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
        brushTopBar.setVisibility(View.VISIBLE);
        brushBottomBar.setVisibility(View.VISIBLE);
        saveTextView.setVisibility(View.INVISIBLE);
        compareButton.setVisibility(View.INVISIBLE);
        resetButton.setVisibility(View.INVISIBLE);
        bottomView.setVisibility(View.INVISIBLE);

        final ImageView hardBrushButton = (ImageView) findViewById(R.id.brush_HardBrush);
        final ImageView softBrushButton = (ImageView) findViewById(R.id.brush_SoftBrush);
        final ImageView colorPickerButton = (ImageView) findViewById(R.id.brush_Color);
        final ImageView brushSizeButton = (ImageView) findViewById(R.id.brush_Adjust);
        hardBrushButton.setImageResource(R.drawable.hard_on);
        softBrushButton.setImageResource(R.drawable.soft_button);

        TextView undoButton = (TextView) findViewById(R.id.brush_Undo);
        TextView redoButton = (TextView) findViewById(R.id.brush_Redo);
        TextView applyBrushButton = (TextView) findViewById(R.id.brush_ApplyBrush);
        // Each entry starts with the hard brush: no transfer mode and no blur mask.
        imageView.paint.setXfermode(null);
        imageView.paint.setMaskFilter(null);
        blurBrush = false;

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.undo();
            }
        });
        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageView.redo();
            }
        });
        applyBrushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditorActivity.this);
                builder.setMessage(getString(R.string.applybrushstroke)).setCancelable(true).setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        AppUtils.brushMode = false;
                        brushTopBar.setVisibility(View.GONE);
                        brushBottomBar.setVisibility(View.GONE);
                        saveTextView.setVisibility(View.VISIBLE);
                        bottomView.setVisibility(View.VISIBLE);
                        compareButton.setVisibility(View.VISIBLE);
                        resetButton.setVisibility(View.VISIBLE);
                        // Paths up to this count are kept; a later discard undoes only the paths
                        // beyond it.
                        AppUtils.brushStrokeCount=imageView.paths.size();
                    }

                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();
            }
        });
        hardBrushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hardBrushButton.setImageResource(R.drawable.hard_on);
                softBrushButton.setImageResource(R.drawable.soft_button);
                imageView.paint.setXfermode(null);
                imageView.paint.setMaskFilter(null);
                blurBrush = false;
            }
        });
        softBrushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hardBrushButton.setImageResource(R.drawable.hard_button);
                softBrushButton.setImageResource(R.drawable.soft_on);
                imageView.paint.setXfermode(null);
                // setFlags replaces every paint flag, leaving anti-aliasing as the only one set.
                imageView.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
                imageView.paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                blurBrush = true;
            }
        });

        // The color dialog is built once per brush entry and reused by each press of the color
        // button.
        final AlertDialog colorDialog = ColorPickerDialogBuilder.with(this)
                .initialColor(Color.WHITE)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setOnColorSelectedListener(new OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int newColor) {
                    }
                })
                .setPositiveButton(getString(R.string.colorpickerok), new ColorPickerClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int colorSelected, Integer[] amount) {
                        dialogInterface.dismiss();
                        // setColor also overwrites the paint's alpha with the color's own, so the
                        // opacity set in the brush dialog is saved first and put back after.
                        int currentAlpha = imageView.paint.getAlpha();
                        imageView.paint.setColor(colorSelected);
                        imageView.paint.setAlpha(currentAlpha);
                        imageView.currentPath.reset();
                    }
                })
                .setNegativeButton(getString(R.string.colorpickercancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .build();
        colorPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.choosecolor));
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan)), 0, getString(R.string.choosecolor).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Span to set text color to some RGB value
                colorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.backgroundgreyforcolorwheel)));
                colorDialog.setTitle(builder);
                colorDialog.show();
                colorDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
                colorDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));

            }
        });
        brushSizeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog starts from the paint's current width and alpha; it shows the alpha
                // as a percentage.
                BrushSizeDialog brushDialog = new BrushSizeDialog(ImageEditorActivity.this, (int) imageView.paint.getStrokeWidth(), imageView.paint.getAlpha());
                Window window = brushDialog.getWindow();
                try {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception ex) {
                }
                brushDialog.setCancelable(true);
                brushDialog.show();
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(brushDialog.getWindow().getAttributes());
                // Widening the window to the whole screen after show() lets the dialog's outer
                // layout catch taps around the inner panel and close the dialog.
                wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                brushDialog.getWindow().setAttributes(wlp);
            }
        });
        // From here on a back press is handled as leaving brush mode, with the offer to drop
        // unapplied strokes.
        AppUtils.brushMode = true;

        imageView.drawColor = Color.WHITE;
        imageView.shadowColor = Color.TRANSPARENT;
        imageView.paint.setAntiAlias(true);
        imageView.paint.setDither(true);
        imageView.paint.setColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
        imageView.paint.setStyle(Paint.Style.STROKE);
        imageView.paint.setStrokeJoin(Paint.Join.ROUND);
        imageView.paint.setStrokeCap(Paint.Cap.ROUND);
        imageView.paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        imageView.customColorMode = false;
        imageView.paint.setStrokeWidth(40);
    }

    /**
     * Swaps the editor for the save screen; each call runs setupSaveShare again, which requests a
     * new native ad.
     */
    private void showSaveShare() {
        imageEditScreen.setVisibility(View.INVISIBLE);
        saveShareScreen.setVisibility(View.VISIBLE);
        setupSaveShare();
    }

    /**
     * Creates a new interstitial for the ad unit and starts loading it. When a shown ad is closed
     * it loads again, so the next save can show one without another call here.
     */
    private void loadInterstitialAd() {
        interstitialAd = new InterstitialAd(this);
        String origId = interstitialAdUnitId;
        // the stored id is patched before use
        String adUnitId = origId.substring(0, 14) + "4951" + origId.substring(18);
        interstitialAd.setAdUnitId(adUnitId);
        interstitialAd.loadAd(new AdRequest.Builder().addTestDevice("YOUR_ADMOB_TEST_DEVICE_ID").build());
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                interstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });
    }
    /**
     * Requests a native banner for the save screen; a load error hides the ad area, and a
     * successful load fills it through showNativeAd.
     */
    private void loadNativeAd() {
        String origId = nativeAdPlacementId;
        // the stored id is patched before use
        String adPlacementId = origId.substring(0, 5) + "1768" + origId.substring(9);
        nativeBannerAd = new NativeBannerAd(this, adPlacementId);
        nativeBannerAd.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                RelativeLayout adView = findViewById(R.id.saveshare_overalladslayout);
                adView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A callback for an ad object that has since been destroyed and replaced, or
                // cleared to null on leaving the save screen, is ignored.
                if (nativeBannerAd == null || nativeBannerAd != ad) {
                    return;
                }
                showNativeAd(nativeBannerAd);
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onMediaDownloaded(Ad ad) {
            }
        });
        AdSettings.addTestDevice("YOUR_FACEBOOK_TEST_DEVICE_HASH");
        nativeBannerAd.loadAd();
    }

    /**
     * Prepares the save screen each time it opens: loads ads, labels the three quality rows with
     * their pixel sizes, and wires the quality rows, back, save, share and home buttons. A quality
     * row only changes saveQuality and the check icons; nothing is written until Save or Share is
     * pressed.
     */
    private void setupSaveShare() {

        loadNativeAd();
        // An interstitial that has already loaded is kept rather than replaced.
        if (interstitialAd == null || !interstitialAd.isLoaded()) {
            loadInterstitialAd();
        }
        ImageView backButton = (ImageView) findViewById(R.id.saveshareBack);
        final ImageView imgSelectHigh = (ImageView) findViewById(R.id.imgSelectHigh);
        final ImageView imgSelectMedium = (ImageView) findViewById(R.id.imgSelectMedium);
        final ImageView imgSelectLow = (ImageView) findViewById(R.id.imgSelectLow);
        TextView highText = (TextView) findViewById(R.id.saveshareHighPIXEL);
        TextView mediumText = (TextView) findViewById(R.id.saveshareMediumPIXEL);
        TextView lowText = (TextView) findViewById(R.id.saveshareLowPIXEL);
        ImageView saveButton = (ImageView) findViewById(R.id.imgSaveHdr);
        ImageView saveShareButton = (ImageView) findViewById(R.id.imgShareHdr);
        ImageView backToHomeButton = (ImageView) findViewById(R.id.imgShareHome);

        // Each label is the image size times its AppUtils factor, truncated: with a factor of 1.5,
        // a 1000×750 image reads (1500 x 1125 px).
        int highx = (int) (imageWidth * AppUtils.highScale);
        int highy = (int) (imageHeight * AppUtils.highScale);
        int mediumx = (int) (imageWidth * AppUtils.mediumScale);
        int mediumy = (int) (imageHeight * AppUtils.mediumScale);
        int lowx = (int) (imageWidth * AppUtils.lowScale);
        int lowy = (int) (imageHeight * AppUtils.lowScale);
        highText.setText("(" + highx + " x " + highy + " px)");
        mediumText.setText("(" + mediumx + " x " + mediumy + " px)");
        lowText.setText("(" + lowx + " x " + lowy + " px)");
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RelativeLayout highQualityLayout = (RelativeLayout) findViewById(R.id.highqualityLayout);
        highQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelectHigh.setImageResource(R.drawable.selected);
                imgSelectMedium.setImageResource(R.drawable.unselected);
                imgSelectLow.setImageResource(R.drawable.unselected);
                saveQuality = 0;
            }
        });
        RelativeLayout mediumQualityLayout = (RelativeLayout) findViewById(R.id.mediumqualityLayout);
        mediumQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelectHigh.setImageResource(R.drawable.unselected);
                imgSelectMedium.setImageResource(R.drawable.selected);
                imgSelectLow.setImageResource(R.drawable.unselected);
                saveQuality = 1;
            }
        });
        RelativeLayout lowQualityLayout = (RelativeLayout) findViewById(R.id.lowqualityLayout);
        lowQualityLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imgSelectHigh.setImageResource(R.drawable.unselected);
                imgSelectMedium.setImageResource(R.drawable.unselected);
                imgSelectLow.setImageResource(R.drawable.selected);
                saveQuality = 2;
            }
        });
        TextView backToDesignText = (TextView) findViewById(R.id.saveshare_backtoedittext);
        backToDesignText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save always writes a new file; sharedFileUri is not consulted here.
                saveWithoutSharing = true;
                shareAfterSave = false;
                // Without storage permission the request is made and the save goes on in
                // onRequestPermissionsResult.
                if (checkStoragePermission()) {
                    saveImage(saveQuality);
                }
            }
        });
        saveShareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share reuses the file already written on this screen if there is one; otherwise
                // it saves first and onSaved opens the chooser.
                saveWithoutSharing = false;
                if (checkStoragePermission()) {
                    shareAfterSave = true;
                    Toast.makeText(ImageEditorActivity.this, getString(R.string.loading), Toast.LENGTH_SHORT).show();
                    if (sharedFileUri.equals("")) {
                        saveImage(saveQuality);
                    } else {
                        shareImage();
                    }
                }
            }
        });
        backToHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditorActivity.this);
                builder.setMessage(getString(R.string.returntohome)).setCancelable(true).setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }

                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();

            }
        });
    }


    /**
     * Binds the views, loads the image from the intent and wires the toolbar buttons. The
     * container's size is set in a posted runnable, since the parent's size is only known after
     * layout; that runnable also fills imageWidth and imageHeight, which saving and frames depend
     * on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_editor_activity);


        // A new editing session starts with AppUtils' cached image path cleared and no kept brush
        // strokes.
        AppUtils.cachedImagePath = null;
        AppUtils.brushStrokeCount = 0;

        textButton = findViewById(R.id.editimage_textButton);
        brushButton = findViewById(R.id.editimage_brushButton);
        frameButton = findViewById(R.id.editimage_frameButton);
        stickerButton = findViewById(R.id.editimage_stickerButton);
        brightnessButton = findViewById(R.id.editimage_brightnessButton);

        bottomView = findViewById(R.id.ll_bottomview);
        fullView = findViewById(R.id.ll_fullview);
        imageView = findViewById(R.id.userimage);
        // A software layer is used because blur mask filters, which the soft brush uses, are not
        // drawn on hardware-accelerated canvases on many Android versions.
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        // The drawing view's path and paint are created here, before any brush setup reads them.
        imageView.currentPath = new Path();
        imageView.paint = new Paint();

        saveTextView = findViewById(R.id.imgsvae);

        imageEditScreen = findViewById(R.id.imageeditscreenfull);
        saveShareScreen = findViewById(R.id.savesharescreen);

        brushTopBar = findViewById(R.id.brush_TopBarLayout);
        brushBottomBar = findViewById(R.id.brush_BottomBarLayout);

        topBackButton = findViewById(R.id.top_back_button);

        roboticTabButton = findViewById(R.id.sticker_roboticButton);
        characterTabButton = findViewById(R.id.sticker_characterButton);
        decorationTabButton = findViewById(R.id.sticker_decorationButton);
        accessoryTabButton = findViewById(R.id.sticker_accessoryButton);
        premadeTabButton = findViewById(R.id.sticker_premadeButton);

        compareButton = findViewById(R.id.compareButton);
        resetButton = findViewById(R.id.resetButton);

        frameBottomPanel = findViewById(R.id.framelayout);
        //facebook variables
        adIcon = findViewById(R.id.saveshare_AdsIcon);
        adTitleText = findViewById(R.id.saveshare_AdsTitle);
        adCallToActionText = findViewById(R.id.savesharead_calltoaction_textview);

        Intent intent = getIntent();

        // The image arrives as a string URI extra named imageUri, which loadImage parses.
        loadImage(intent.getStringExtra("imageUri"), imageView);
        editorContainer = (FrameLayout) findViewById(R.id.flEditor);
        stickerViewPager = (ViewPager) findViewById(R.id.pager);
        stickerViews = new ArrayList<>();


        // Closes any open sticker or frame panel, then opens the text dialog full-screen; its OK
        // turns the typed text into a sticker through addSticker.
        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerPanelOpen) {
                    hideStickerPanel();
                }
                if (framePanelOpen) {
                    hideFramePanel();
                }
                TextStickerDialog textDialog = new TextStickerDialog(ImageEditorActivity.this);

                Window window = textDialog.getWindow();
                try {
                    window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                } catch (Exception ex) {
                }
                textDialog.setCancelable(true);
                textDialog.show();
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(textDialog.getWindow().getAttributes());
                wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                textDialog.getWindow().setAttributes(wlp);
            }
        });

        brushButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerPanelOpen) {
                    hideStickerPanel();
                }
                if (framePanelOpen){
                    hideFramePanel();
                }
                showBrushPanel();
            }
        });

        frameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFramePanel();
                if (stickerPanelOpen){
                    hideStickerPanel();
                }
            }
        });

        brightnessButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (stickerPanelOpen){
                    hideStickerPanel();
                }
                if (framePanelOpen){
                    hideFramePanel();
                }
                showBrightnessPanel();
            }
        });

        // Holding the button shows the original on top and releasing hides it; every event is
        // consumed so the release reaches this listener.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    showOriginal(true);
                    return true;
                } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    showOriginal(false);
                    return true;
                } else {
                    return true;
                }
            }
        });

        // After confirmation, removes every child of the container, including stickers, the frame
        // overlay and the compare view, then puts the drawing view back alone with its strokes
        // cleared and the original image shown. An open frame preview is closed, and brightness
        // and contrast go back to neutral, with the open sliders set to zero.
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditorActivity.this);
                builder.setMessage(getString(R.string.resetimage)).setCancelable(true).setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        editorContainer.removeAllViews();
                        imageView.setImageBitmap(originalBitmap);
                        // workingBitmap shares the originalBitmap object from here; frame blends
                        // and brightness previews draw into new bitmaps, so the original is not
                        // painted over.
                        workingBitmap = originalBitmap;
                        previewBitmap = originalBitmap;
                        imageView.clearAll();
                        editorContainer.addView(imageView);

                        // The frame overlay already went with the other children, so only the
                        // preview bar and flags need setting back.
                        if (framePreviewing) {
                            final TextView applyFrameText = findViewById(R.id.applyframe_text);
                            applyFrameText.setVisibility(View.GONE);
                            saveTextView.setVisibility(View.VISIBLE);
                            bottomView.setVisibility(View.VISIBLE);
                            HorizontalScrollView horizontalScroll = findViewById(R.id.framepreview_bottompanel);
                            horizontalScroll.setVisibility(View.GONE);
                            if (frameOverlay != null) {
                                editorContainer.removeView(frameOverlay);
                            }
                            framePreviewing = false;
                        }
                        AppUtils.brushStrokeCount=0;
                        contrastProgress = 0;
                        brightnessProgress = 0;
                        contrastFactor = 1.0F;
                        pendingContrastFactor = 1.0F;
                        brightnessOffset = 0.0F;
                        pendingBrightnessOffset = 0.0F;
                        if(brightnessPanelOpen) {
                            TextView brightness_textview = findViewById(R.id.brightness_textview);
                            TextView contrast_textview = findViewById(R.id.contrast_textview);
                            DiscreteSeekBar brightness_seekbar = findViewById(R.id.brightness_Seekbar);
                            DiscreteSeekBar contrast_seekbar = findViewById(R.id.contrast_Seekbar);
                            brightness_textview.setText("Brightness: 0");
                            contrast_textview.setText("Contrast: 0");
                            brightness_seekbar.setProgress(0);
                            contrast_seekbar.setProgress(0);
                        }
                    }

                }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
            }
        });

        stickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleStickerPanel();
                if (framePanelOpen){
                    hideFramePanel();
                }
            }
        });

        // The sticker in edit leaves edit mode before the save screen opens; the capture is later
        // taken from the container as it is drawn.
        saveTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (activeSticker != null) {
                    activeSticker.setInEdit(false);
                }
                showingSaveShare = true;
                showSaveShare();
            }
        });



        //taking the imageview dimensions
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        // Removes itself on the first pass, so the size is taken once; returning true lets that
        // frame draw.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                imageView.getViewTreeObserver().removeOnPreDrawListener(this);
                viewHeight = imageView.getMeasuredHeight();
                viewWidth = imageView.getMeasuredWidth();
                return true;
            }
        });

        //make editorcontainer fit into the parent view for brush strokes and stickers
        editorContainer.post(new Runnable() {
            @Override
            public void run() {
                // Posting to the container defers this until after layout, when the ZoomLayout
                // parent has its measured size.
                imageWidth = workingBitmap.getWidth();
                imageHeight = workingBitmap.getHeight();


                ZoomLayout center = (ZoomLayout) findViewById(R.id.parentViewOfCenter);
                float scalefact= 0;

                // The image's longer side is matched to the parent first, then the factor drops in
                // steps of 0.05 while the other side reaches or passes the parent. For a 2000×1900
                // image in a 1000×800 parent, 0.5 gives a height of 950, 0.45 gives 855 and 0.40
                // gives 760, so the container becomes 800×760.
                if(imageWidth>=imageHeight){
                    scalefact = (float)center.getWidth() / (float)imageWidth;
                    while(scalefact*imageHeight>=center.getHeight()){
                        scalefact-=0.05F;
                    }
                } else{
                    scalefact = (float)center.getHeight() / (float)imageHeight;
                    while(scalefact*imageWidth>=center.getWidth()){
                        scalefact -=0.05F;
                    }
                }




                editorContainer.getLayoutParams().height = (int) (imageHeight*scalefact);
                editorContainer.getLayoutParams().width = (int) (imageWidth*scalefact);
                // AppUtils keeps the on-screen image size as floats, before the int truncation
                // used for the layout parameters.
                AppUtils.imageWidth = imageWidth*scalefact;
                AppUtils.imageHeight = imageHeight*scalefact;
                editorContainer.requestLayout();

            }
        });


        topBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * Sends sharedFileUri as an image stream through a chooser; it expects a save on this screen
     * to have set that address first.
     */
    private void shareImage() {
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        Uri imageUri = Uri.parse(sharedFileUri);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);

        Intent chooserIntent = Intent.createChooser(shareIntent, "Share image using");
        startActivity(chooserIntent);
    }

    /**
     * Returns true when writing to external storage is allowed; otherwise it starts the permission
     * request with code 3 and returns false, leaving the pending action to
     * onRequestPermissionsResult.
     */
    private boolean checkStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 3);
            return false;
        }
        return true;
    }

    /**
     * Handles only request code 3 from checkStoragePermission. A grant resumes the action that
     * asked: Share reuses or writes a file and opens the chooser, Save writes a new file. A
     * denial, or an empty result as when the request is interrupted, shows a toast and does
     * nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(!saveWithoutSharing) {
                        shareAfterSave = true;
                        Toast.makeText(this, getString(R.string.loading), Toast.LENGTH_SHORT).show();

                        if (sharedFileUri.equals("")) {
                            saveImage(saveQuality);
                            return;
                        } else {
                            shareImage();
                            return;
                        }
                    } else {
                        saveImage(saveQuality);
                    }
                    return;
                } else {
                    Toast.makeText(this, "Please grant the permission to write the image to storage.", Toast.LENGTH_SHORT).show();
                    return;
                }

            default:
                return;
        }
    }

    /**
     * Closes the panel if it is open; otherwise attaches a new pager adapter for the sticker
     * categories, links the tab strip, slides the panel up and marks the first tab. Page swipes
     * and the five tab buttons keep the highlighted icon and the current page in step in both
     * directions.
     */
    private void toggleStickerPanel() {
        if (stickerPanelOpen) {
            hideStickerPanel();
        } else {
            stickerButton.setImageResource(R.drawable.stickers_on);
            final StickerPagerAdapter pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager());
            // The listeners of an earlier opening go, so each page change is handled once.
            stickerViewPager.clearOnPageChangeListeners();
            stickerViewPager.setAdapter(pagerAdapter);
            // Keeps up to five pages on each side of the current one alive, so category pages are
            // not rebuilt while swiping.
            stickerViewPager.setOffscreenPageLimit(5);
            TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
            tabLayout.setupWithViewPager(stickerViewPager);
            showBottomPanel();
            resetStickerTabs();
            roboticTabButton.setImageResource(R.drawable.sticker_robotic_on);
            stickerViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    resetStickerTabs();
                    // Positions 0 to 4 match the five tab buttons in order; any other position
                    // leaves every icon off.
                    switch (position){
                        case 0:
                            roboticTabButton.setImageResource(R.drawable.sticker_robotic_on);
                            break;
                        case 1:
                            characterTabButton.setImageResource(R.drawable.sticker_character_on);
                            break;
                        case 2:
                            decorationTabButton.setImageResource(R.drawable.sticker_decoration_on);
                            break;
                        case 3:
                            accessoryTabButton.setImageResource(R.drawable.sticker_accesory_on);
                            break;
                        case 4:
                            premadeTabButton.setImageResource(R.drawable.sticker_premade_on);
                            break;

                    }
                }
            });
            roboticTabButton.setImageResource(R.drawable.sticker_robotic_on);
            roboticTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetStickerTabs();
                    roboticTabButton.setImageResource(R.drawable.sticker_robotic_on);
                    stickerViewPager.setCurrentItem(0);
                }
            });
            characterTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetStickerTabs();
                    characterTabButton.setImageResource(R.drawable.sticker_character_on);
                    stickerViewPager.setCurrentItem(1);
                }
            });
            decorationTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetStickerTabs();
                    decorationTabButton.setImageResource(R.drawable.sticker_decoration_on);
                    stickerViewPager.setCurrentItem(2);
                }
            });
            accessoryTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetStickerTabs();
                    accessoryTabButton.setImageResource(R.drawable.sticker_accesory_on);
                    stickerViewPager.setCurrentItem(3);
                }
            });
            premadeTabButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    resetStickerTabs();
                    premadeTabButton.setImageResource(R.drawable.sticker_premade_on);
                    stickerViewPager.setCurrentItem(4);
                }
            });
        }
    }

    /**
     * Sets all five tab icons to their off state; each caller then switches on the one selected.
     */
    private void resetStickerTabs(){
        roboticTabButton.setImageResource(R.drawable.sticker_robotic_off);
        characterTabButton.setImageResource(R.drawable.sticker_character_off);
        decorationTabButton.setImageResource(R.drawable.sticker_decoration_off);
        accessoryTabButton.setImageResource(R.drawable.sticker_accesory_off);
        premadeTabButton.setImageResource(R.drawable.sticker_premade_off);
    }

    /**
     * Closes the sticker panel and opens the color and opacity dialog full-screen for the chosen
     * image; stickerPath names the asset that is decoded again when the dialog's OK is pressed.
     */
    public void showStickerDialog(Bitmap photo, String stickerPath) {
        hideStickerPanel();
        StickerColorDialog stickerDialog = new StickerColorDialog(this, photo, stickerPath);
        Window window = stickerDialog.getWindow();
        try {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } catch (Exception ex) {
        }
        stickerDialog.setCancelable(true);
        stickerDialog.show();
        WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
        wlp.copyFrom(stickerDialog.getWindow().getAttributes());
        wlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wlp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        stickerDialog.getWindow().setAttributes(wlp);

    }

    public String getSaveDirectory() {
        return AppUtils.getSavedDirectory(this);
    }

    /**
     * Slides the panel down only when the frame panel is not also open, and clears pendingUri.
     */
    public void hideStickerPanel() {
        stickerButton.setImageResource(R.drawable.sticker_button);
        stickerPanelOpen = false;
        pendingUri = "";
        if (!framePanelOpen){
            Animation bottomDown = AnimationUtils.loadAnimation(getApplicationContext(),
                    R.anim.bottom_down);

            fullView.startAnimation(bottomDown);
        }
        fullView.setVisibility(View.INVISIBLE);

    }

    /**
     * Back undoes the innermost open mode in this order: the brightness bar, a frame preview, the
     * frame panel, then, outside brush mode, the save screen or the sticker panel, and last an
     * exit prompt. In brush mode it offers to drop unapplied strokes. While an export runs on the
     * save screen it does nothing.
     */
    @Override
    public void onBackPressed() {
        if (brightnessPanelOpen){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.returnwithoutapplyingbrightnesscontrast)).setCancelable(true).setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    View brightnessBottomRelat = findViewById(R.id.brightness_BottomBarLayout);
                    brightnessBottomRelat.setVisibility(View.GONE);
                    View applyBrightnessContrastText = findViewById(R.id.applyBrightnessContrast_text);
                    applyBrightnessContrastText.setVisibility(View.GONE);
                    saveTextView.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    brightnessPanelOpen = false;
                    // Discarding rebuilds the preview from the committed values, so the image
                    // looks as it did before the bar was opened.
                    previewBitmap = adjustBrightnessContrast(workingBitmap, contrastFactor, brightnessOffset);
                    imageView.setImageBitmap(previewBitmap);
                    AppUtils.needsRedraw = true;
                    imageView.invalidate();
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } else if (framePreviewing){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.returnfromframepreview)).setCancelable(true).setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Only the overlay view goes; workingBitmap already holds any brightness
                    // preview adopted when the frame was picked.
                    framePreviewing = false;
                    final TextView applyFrameText = findViewById(R.id.applyframe_text);
                    applyFrameText.setVisibility(View.GONE);
                    saveTextView.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    HorizontalScrollView horizontalScroll = findViewById(R.id.framepreview_bottompanel);
                    horizontalScroll.setVisibility(View.GONE);
                    if (frameOverlay != null) {
                        editorContainer.removeView(frameOverlay);
                    }
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }else if (framePanelOpen){
            hideFramePanel();
        }else if (!AppUtils.brushMode) {
            if (exporting) {
                return;
            }
            // Leaving the save screen clears sharedFileUri, so edits made afterwards are saved
            // anew before a share, and destroys the native ad so the next opening loads a fresh
            // one.
            if (showingSaveShare) {
                saveShareScreen.setVisibility(View.GONE);
                imageEditScreen.setVisibility(View.VISIBLE);
                sharedFileUri = "";
                showingSaveShare = false;
                AppUtils.needsRedraw = true;
                imageView.invalidate();
                if(nativeBannerAd!=null) {
                    nativeBannerAd.destroy();
                    nativeBannerAd=null;
                }
                return;
            }
            if (stickerPanelOpen) {

                hideStickerPanel();
                return;
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.exitdialog)).setCancelable(true).setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(getString(R.string.returnwithoutapplyingbrushstroke)).setCancelable(true).setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    if (imageView != null) {
                        AppUtils.needsRedraw = true;
                        // Undoes every path added since the last apply: with brushStrokeCount 3
                        // and 7 paths, undo runs 4 times.
                        int currentSize = imageView.paths.size();
                        for (int i=AppUtils.brushStrokeCount; i<currentSize; i++) {
                            imageView.undo();
                        }
                        imageView.invalidate();
                    }
                    brushTopBar.setVisibility(View.GONE);
                    brushBottomBar.setVisibility(View.GONE);
                    saveTextView.setVisibility(View.VISIBLE);
                    bottomView.setVisibility(View.VISIBLE);
                    compareButton.setVisibility(View.VISIBLE);
                    resetButton.setVisibility(View.VISIBLE);
                    AppUtils.brushMode = false;
                }
            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });

            builder.show();
        }
    }

    @Override
    public void onDestroy() {
        if (nativeBannerAd!=null){
            nativeBannerAd.destroy();
        }
        if (interstitialAd!=null){
            interstitialAd=null;
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
    }

    /**
     * Repaints the drawing view whenever the screen comes back to the front.
     */
    @Override
    public void onResume() {
        resumed = true;
        super.onResume();
        if (imageView != null) {
            AppUtils.needsRedraw = true;
            imageView.invalidate();
        }


    }

    /**
     * Lists font file names, each shown in its own typeface loaded from assets/fonts.
     */
    class FontSpinnerAdapter extends BaseAdapter {
        Activity activity;
        List<String> fonts;

        public FontSpinnerAdapter(Activity activity, List fonts) {
            this.activity = activity;
            this.fonts = fonts;
        }

        @Override
        public int getCount() {
            return fonts.size();
        }

        @Override
        public Object getItem(int i) {
            return fonts.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            view = LayoutInflater.from(activity).inflate(R.layout.spinneritem, null);
            TextView textView = (TextView) view.findViewById(R.id.txttype);
            // The label drops the last four characters, such as a dot and a three-letter
            // extension, so each name needs at least four characters.
            textView.setText(fonts.get(i).substring(0, fonts.get(i).length() - 4));
            textView.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/"+fonts.get(i)));
            return view;
        }
    }

    /**
     * Lets the user set brush width, opacity and blur radius. Width and opacity are held in the
     * dialog until Done copies them to the drawing view's paint; Cancel or a tap outside the panel
     * discards them.
     */
    private class BrushSizeDialog extends Dialog {
        DiscreteSeekBar brushSize_seekbar;
        DiscreteSeekBar opacity_seekbar;
        DiscreteSeekBar blur_seekbar;
        private TextView brushSize_text;
        private TextView brushOpacity_text;
        private TextView blurRadius_text;
        private int brushSize;
        private int brushOpacity;
        ImageEditorActivity owner;
        private TextView cancelButton;
        private TextView doneButton;

        private BrushSizeDialog(ImageEditorActivity owner, int brushSize, int brushAlpha) {
            super(owner);

            this.owner = owner;
            this.brushSize = brushSize;
            // Paint alpha 0–255 is shown as a percentage, rounded up: alpha 128 gives ceil(50.2) =
            // 51.
            this.brushOpacity = (int) Math.ceil(brushAlpha / 2.55);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.brushpopupdialog);
            brushSize_seekbar = findViewById(R.id.brush_brushsizeSeekbar);
            opacity_seekbar = findViewById(R.id.brush_opacitySeekbar);
            blur_seekbar = findViewById(R.id.brush_blurradiusSeekbar);

            brushSize_seekbar.setScrubberColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            brushSize_seekbar.setRippleColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            brushSize_seekbar.setThumbColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan),ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            opacity_seekbar.setScrubberColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            opacity_seekbar.setRippleColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            opacity_seekbar.setThumbColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan),ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            blur_seekbar.setScrubberColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            blur_seekbar.setRippleColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            blur_seekbar.setThumbColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan),ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            brushSize_text = (TextView) findViewById(R.id.brush_brushsize_Text);
            brushOpacity_text = (TextView) findViewById(R.id.brush_brushopacity_Text);
            blurRadius_text = (TextView) findViewById(R.id.brush_brushblurradius_Text);
            brushSize_text.setText("" + this.brushSize);
            brushOpacity_text.setText(brushOpacity + "%");
            blurRadius_text.setText("" + blurRadius);
            cancelButton = (TextView) findViewById(R.id.brushCancelButton);
            doneButton = (TextView) findViewById(R.id.brushDoneButton);
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            doneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    imageView.paint.setStrokeWidth(brushSize);
                    // Back to paint alpha, rounded down: 51% gives floor(130.05) = 130.
                    int alpha = (int) Math.floor(brushOpacity * 2.55D);
                    imageView.paint.setAlpha(alpha);
                    // The blur mask is rebuilt only for the soft brush, so a hard brush stays
                    // sharp while the stored radius still changes.
                    if (blurBrush) {
                        imageView.paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
                    }

                    dismiss();
                }
            });
            // The inner panel swallows taps, so only taps on the outer area close the dialog.
            findViewById(R.id.brushdialoginner).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            findViewById(R.id.brushdialogouter).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            brushSize_seekbar.setProgress(brushSize);
            opacity_seekbar.setProgress(brushOpacity);
            blur_seekbar.setProgress(blurRadius);


            brushSize_seekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                    BrushSizeDialog.this.brushSize_text.setText("" + value);
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    // Values are taken when the slider is released; the label follows every move.
                    brushSize = seekBar.getProgress();
                }
            });

            opacity_seekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                    BrushSizeDialog.this.brushOpacity_text.setText("" + value + "%");
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    brushOpacity = seekBar.getProgress();

                }
            });

            blur_seekbar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                    BrushSizeDialog.this.blurRadius_text.setText("" + value);
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                    // blurRadius is written in the activity on release, even if the dialog is
                    // cancelled afterwards, so the next soft-brush selection uses it.
                    blurRadius = seekBar.getProgress();
                }
            });
        }
    }

    /**
     * Collects text with a font, style, size, color and opacity in a preview, and on OK turns what
     * the preview shows into a bitmap sticker on the image. Empty text adds nothing; the dialog
     * closes either way.
     */
    private class TextStickerDialog extends Dialog implements View.OnClickListener {
        private TextView okButton, cancelButton;
        private ImageView colorButton;
        private ImageView boldButton;
        private ImageView italicButton;
        private ImageView boldItalicButton;
        private Spinner fontSpinner; // style of the font
        private EditText textInput;
        private RelativeLayout previewLayout;
        private TextView clearButton;
        DiscreteSeekBar opacitySeekBar;
        DiscreteSeekBar textSizeSeekBar;
        private Typeface typeface;
        private Activity activity;
        private boolean isBold = false, isItalic = false, isBoldItalic = false;

        public TextStickerDialog(Activity a) {
            super(a);
            activity = a;
        }

        private void applyTextColor(int col) {
            textInput.setTextColor(col);
        }
        /**
         * Draws previewLayout into a bitmap of its current size, so the sticker matches the
         * preview as laid out on screen.
         */
        public Bitmap renderText(String editTxt, float fontSize, int fontColor, Typeface typeface) {

            // Create bitmap
            Bitmap bitmap = Bitmap.createBitmap(previewLayout.getWidth(),previewLayout.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            previewLayout.draw(canvas);
            return bitmap;
        }
        /**
         * A confirmed pick becomes the text color; cancel keeps the current one.
         */
        public void showColorPicker() {
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.choosecolor));
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan)), 0, getString(R.string.choosecolor).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Span to set text color to some RGB value
            ColorPickerDialogBuilder colorBuilder = ColorPickerDialogBuilder.with(ImageEditorActivity.this).setTitle("Choose color")
                    .initialColor(Color.WHITE)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {
                        @Override
                        public void onColorSelected(int selectedColor) {

                        }
                    })
                    .setPositiveButton("ok", new ColorPickerClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            applyTextColor(selectedColor);
                        }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

            AlertDialog dialog = colorBuilder.build();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.backgroundgreyforcolorwheel)));
            dialog.setTitle(builder);
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
        }

        /**
         * One handler serves all the buttons, told apart by view id.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llokbutton) {
                if (!textInput.getText().toString().equals("")) {
                    textInput.setCursorVisible(false);
                    addSticker(renderText(textInput.getText().toString(),textInput.getTextSize(),textInput.getCurrentTextColor(),textInput.getTypeface()));
                }
                dismiss();
            } else if (v.getId() == R.id.llcancelbutton) {
                dismiss();
            } else if (v.getId() == R.id.imgtextcolor) {
                showColorPicker();
            } else if (v.getId() == R.id.textstypebold) {
                // Each style button keeps its own flag and sets one whole style on the current
                // typeface, so the last button pressed decides the style shown.
                if (isBold) {
                    textInput.setTypeface(typeface, Typeface.NORMAL);
                    boldButton.setImageResource(R.drawable.boldunclick);
                } else {
                    textInput.setTypeface(typeface, Typeface.BOLD);
                    boldButton.setImageResource(R.drawable.boldclicked);
                }
                isBold = !isBold;
            } else if (v.getId() == R.id.textstypeitalik) {
                if (isItalic) {
                    textInput.setTypeface(typeface, Typeface.NORMAL);
                    italicButton.setImageResource(R.drawable.italicunclick);
                } else {
                    textInput.setTypeface(typeface, Typeface.ITALIC);
                    italicButton.setImageResource(R.drawable.italicclicked);
                }
                isItalic = !isItalic;

            } else if (v.getId() == R.id.textstypebolditalik) {
                if (isBoldItalic) {
                    textInput.setTypeface(typeface, Typeface.NORMAL);
                    boldItalicButton.setImageResource(R.drawable.bolditalicunclick);
                } else {
                    textInput.setTypeface(typeface, Typeface.BOLD_ITALIC);
                    boldItalicButton.setImageResource(R.drawable.bolditalicclicked);
                }
                isBoldItalic = !isBoldItalic;
            } else if (v.getId() == R.id.cleartext) {
                textInput.getText().clear();
            }
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.popupdialogtext);

            // Font names come from a string array resource; each must name a file under
            // assets/fonts.
            final List<String> fonts = Arrays.asList(getResources().getStringArray(R.array.fontcategory));

            previewLayout = findViewById(R.id.imglayout);
            okButton = (TextView) findViewById(R.id.llokbutton);
            textInput = (EditText) findViewById(R.id.tatootext);
            colorButton = (ImageView) findViewById(R.id.imgtextcolor);
            cancelButton = (TextView) findViewById(R.id.llcancelbutton);
            boldButton = (ImageView) findViewById(R.id.textstypebold);
            italicButton = (ImageView) findViewById(R.id.textstypeitalik);
            boldItalicButton = (ImageView) findViewById(R.id.textstypebolditalik);
            clearButton = (TextView) findViewById(R.id.cleartext);

            textInput.setTextSize(40);

            fontSpinner = (Spinner) findViewById(R.id.buttonchange);

            FontSpinnerAdapter adapter = new FontSpinnerAdapter(activity, fonts);
            fontSpinner.setAdapter(adapter);
            // A Spinner reports its first item once laid out, so typeface is set before any style
            // button is pressed.
            fontSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    typeface = Typeface.createFromAsset(getAssets(),"fonts/"+fonts.get(position));
                    textInput.setTypeface(typeface);

                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

            LinearLayout outerLayout = (LinearLayout) findViewById(R.id.dialogtextOuterlayout);
            outerLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });


            // Tapping inside the panel only hides the keyboard; taps on the outer layout close the
            // dialog.
            findViewById(R.id.dialogtextinnerlayout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try{
                        ((InputMethodManager)getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(textInput.getWindowToken(), 0);
                    } catch (Exception ex) {
                    }
                }
            });

            okButton.setOnClickListener(TextStickerDialog.this);
            cancelButton.setOnClickListener(TextStickerDialog.this);

            colorButton.setOnClickListener(TextStickerDialog.this);
            boldButton.setOnClickListener(TextStickerDialog.this);
            italicButton.setOnClickListener(TextStickerDialog.this);
            boldItalicButton.setOnClickListener(TextStickerDialog.this);
            clearButton.setOnClickListener(TextStickerDialog.this);
            textSizeSeekBar = findViewById(R.id.seekbarbrightness);
            textSizeSeekBar.setScrubberColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            textSizeSeekBar.setRippleColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            textSizeSeekBar.setThumbColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan),ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            textSizeSeekBar.setProgress(40);

            textSizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                    // setTextSize takes scaled pixels, so the slider sets the size in sp, starting
                    // at 40.
                    textInput.setTextSize(value);
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });


            opacitySeekBar = findViewById(R.id.edittextOpacity);
            opacitySeekBar.setScrubberColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            opacitySeekBar.setRippleColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            opacitySeekBar.setThumbColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan),ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            opacitySeekBar.setProgress(100);

            opacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                    // Opacity is a percentage: 100 is opaque and 50 gives an alpha of 0.5.
                    textInput.setAlpha((float)value/100);
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });

        }
    }

    /**
     * Shows the picked sticker with a live tint and opacity preview; OK redraws the sticker's
     * asset with the same tint, blend mode and alpha into a new bitmap and adds it to the image.
     */
    private class StickerColorDialog extends Dialog implements View.OnClickListener {
        private TextView okButton, cancelButton;
        private TextView removeColorText;
        private ImageView colorPickerButton;
        private RelativeLayout previewLayout;
        private ImageView mainImage;
        LineColorPicker colorPicker;
        ImageEditorActivity owner;
        Bitmap photoBitmap;
        DiscreteSeekBar opacitySeekBar;
        private String stickerPath;
        private int alpha =255;
        public StickerColorDialog(ImageEditorActivity a, Bitmap photo, String stickerPath) {
            super(a);
            this.owner = a;
            this.photoBitmap = photo;
            this.stickerPath = stickerPath;

        }
        /**
         * Mode 0 uses SRC_IN, which paints the color over the sticker's opaque area so only its
         * shape is kept; any other mode multiplies, so white parts take the full tint and black
         * stays black.
         */
        private void applyColorFilter(int col, int mode) {
            if(mode==0){
                mainImage.setColorFilter(new PorterDuffColorFilter(
                        col, PorterDuff.Mode.SRC_IN));
            }else { // mode==1
                mainImage.setColorFilter(new PorterDuffColorFilter(
                        col, PorterDuff.Mode.MULTIPLY));
            }
        }
        public void showColorPicker() {
            SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.choosecolor));
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan)), 0, getString(R.string.choosecolor).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Span to set text color to some RGB value
            ColorPickerDialogBuilder colorBuilder = ColorPickerDialogBuilder.with(owner).initialColor(Color.WHITE)
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setOnColorSelectedListener(new OnColorSelectedListener() {

                        @Override
                        public void onColorSelected(int selectedColor) {

                        }
                    })
                    .setPositiveButton(getString(R.string.colorpickerok), new ColorPickerClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                            dialog.dismiss();
                            applyColorFilter(selectedColor,blendMode);
                            blendColor = selectedColor;
                        }
                    })
                    .setNegativeButton(getString(R.string.colorpickercancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });

            AlertDialog dialog = colorBuilder.build();
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.backgroundgreyforcolorwheel)));
            dialog.setTitle(builder);
            dialog.show();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
        }
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.llokbutton) {
                // The asset is decoded again at its own size for the sticker; the image in the
                // dialog is only a preview.
                Bitmap bitmap;

                try {
                    InputStream inputStream = getAssets().open(stickerPath);
                    Bitmap stickerBitmap = BitmapFactory.decodeStream(inputStream);
                    Paint paint = new Paint();
                    Canvas canvas;
                    // Both branches draw the same way and differ only in the filter mode; with no
                    // tint picked only the alpha is applied.
                    if (blendMode == 0) {
                        if (blendColor != 1234567) {
                            paint.setColorFilter(new PorterDuffColorFilter(blendColor,
                                    PorterDuff.Mode.SRC_IN));
                        }
                        paint.setAlpha(alpha);
                        bitmap = Bitmap.createBitmap(
                                stickerBitmap.getWidth(),
                                stickerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(bitmap);
                        canvas.drawBitmap(stickerBitmap, 0, 0, paint);
                    } else { // mode==1
                        if (blendColor != 1234567) {
                            paint.setColorFilter(new PorterDuffColorFilter(
                                    blendColor, PorterDuff.Mode.MULTIPLY));
                        }
                        paint.setAlpha(alpha);
                        bitmap = Bitmap.createBitmap(
                                stickerBitmap.getWidth(),
                                stickerBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        canvas = new Canvas(bitmap);
                        canvas.drawBitmap(stickerBitmap, 0, 0, paint);
                    }
                    inputStream.close();
                } catch (Exception ex) {
                    // If anything fails while reading or drawing the asset, the sticker becomes a
                    // snapshot of the dialog's preview area at its on-screen size.
                    bitmap = Bitmap.createBitmap(previewLayout.getWidth(),previewLayout.getHeight(),Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(bitmap);
                    previewLayout.draw(canvas);
                }
                addSticker(bitmap);
                dismiss();
            } else if (v.getId() == R.id.llcancelbutton) {
                dismiss();
            } else if (v.getId() == R.id.imgremove){
                mainImage.setColorFilter(null);
                blendColor = 1234567;
            } else if (v.getId()==R.id.colorpickerInSticker){
                showColorPicker();
            }
        }


        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.popupdialog);
            // Each dialog starts untinted in SRC_IN mode, since these activity fields still hold
            // the values from any earlier dialog.
            blendMode = 0; // source_in
            blendColor = 1234567;
            mainImage = (ImageView) findViewById(R.id.mainimage);
            removeColorText = (TextView) findViewById(R.id.imgremove);
            colorPickerButton =(ImageView) findViewById(R.id.colorpickerInSticker);
            previewLayout = findViewById(R.id.imglayout);
            okButton = (TextView) findViewById(R.id.llokbutton);
            cancelButton = (TextView) findViewById(R.id.llcancelbutton);
            colorPicker = (LineColorPicker) findViewById(R.id.picker);
            opacitySeekBar = findViewById(R.id.seekbarbrightness);
            opacitySeekBar.setScrubberColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            opacitySeekBar.setRippleColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
            opacitySeekBar.setThumbColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan),ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));

            Spinner spinner = (Spinner) findViewById(R.id.blendmode_spinner);
            spinner.getBackground().setColorFilter(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan), PorterDuff.Mode.SRC_ATOP);
            // Create an ArrayAdapter using the string array and a default
            // spinner
            // layout
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.blendmodeforspinner, R.layout.blendmode_spinner);
            // Specify the layout to use when the list of choices appears
            adapter.setDropDownViewResource(R.layout.blendmodespinnerpopuptext);

            spinner.setAdapter(adapter);

            BlendModeListener l = new BlendModeListener();

            // The same listener gets touch and selection events, so it can tell the user's pick
            // from the selection the spinner reports on its own.
            spinner.setOnTouchListener(l);
            spinner.setOnItemSelectedListener(l);

            okButton.setOnClickListener(StickerColorDialog.this);
            cancelButton.setOnClickListener(StickerColorDialog.this);

            removeColorText.setOnClickListener(StickerColorDialog.this);
            colorPickerButton.setOnClickListener(StickerColorDialog.this);

            mainImage.setImageBitmap(photoBitmap);

            LinearLayout outerlayout = (LinearLayout)findViewById(R.id.parentstickerpopup);
            outerlayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            findViewById(R.id.innerstickerpopup).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            opacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                    // Slider percent becomes a 0–255 alpha, truncated: 50 gives 127. The same
                    // value previews on the image and is stored for the final drawing.
                    int imageAlpha = (int) (value * 2.55);
                    mainImage.setImageAlpha(imageAlpha);
                    alpha = imageAlpha;
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

                }
            });


            // Eleven preset tints for the color strip; picking one previews it at once and stores
            // it as blendColor.
            int colors[] = {Color.parseColor("#FFFFFF"), Color.parseColor("#FFFF00"),Color.parseColor("#FF9800"),
                    Color.parseColor("#76FF03"), Color.parseColor("#00ffe4"), Color.parseColor("#0091EA"),
                    Color.parseColor("#009688"), Color.parseColor("#673AB7"), Color.parseColor("#FF4081"),
                    Color.parseColor("#F44336"), Color.parseColor("#000000")};
            colorPicker.setColors(colors);
            colorPicker.setSelectedColor(0);
            colorPicker.setOnColorChangedListener(new OnColorChangedListener() {

                @Override
                public void onColorChanged(int color) {
                    applyColorFilter(color,blendMode);
                    blendColor = color;

                }
            });
        }
        /**
         * A Spinner reports a selection by itself when first laid out; onTouch sets userSelecting
         * so only a choice made after a touch changes blendMode, and the tint is reapplied in the
         * new mode if one was picked. Returning false from onTouch lets the spinner still open its
         * list.
         */
        private class BlendModeListener implements AdapterView.OnItemSelectedListener, View.OnTouchListener{
            boolean userSelecting = false;
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                if(userSelecting){
                    blendMode = position;
                    if(blendColor != 1234567) {
                        applyColorFilter(blendColor, blendMode);
                    }
                    userSelecting = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
                userSelecting = true;
                return false;
            }
        }
    }

    /**
     * Gives each entry of the category string array its own StickerFragment, with the name passed
     * under "category"; the pager asks for a fragment only when that page has none yet. Page 4 has
     * a fixed title, and the others show their category in upper case.
     */
    private class StickerPagerAdapter extends FragmentPagerAdapter {
        String categories[];
        private StickerPagerAdapter(FragmentManager fm) {
            super(fm);
            categories = getResources().getStringArray(R.array.category);
        }

        @Override
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("category", categories[position]);
            StickerFragment sf = new StickerFragment();
            sf.setArguments(bundle);
            return sf;
        }

        @Override
        public int getCount() {
            return categories.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            if (position==4){
                return "PRE-MADE";
            } else {
                return categories[position].toUpperCase();
            }
        }

    }

    /**
     * Lists AppUtils.frameCount frames, where position n is the asset frame/frame{n}.png, shown as
     * thumbnails; tapping one starts the frame preview with its own sliders and buttons.
     */
    private class FrameAdapter extends  RecyclerView.Adapter {
        private Context context;

        public FrameAdapter(Context context) {
            this.context = context;
        }

        public FrameViewHolder onCreateViewHolderImpl(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.frame_image_layout, parent, false);
            return new FrameViewHolder(itemView);
        }

        public void onBindViewHolderImpl(FrameViewHolder holder, int position) {
            int thumbnailSize;
            // Thumbnails are decoded at 200 or 450 pixels square depending on
            // AppUtils.isUseLowerMemory, with a tenth-size image shown while the full one loads.
            if (AppUtils.isUseLowerMemory(ImageEditorActivity.this)) {
                thumbnailSize = 200;
            } else {
                thumbnailSize = 450;
            }
            Glide.with(context).load(Uri.parse("file:///android_asset/frame/frame" + position + ".png")).diskCacheStrategy(DiskCacheStrategy.RESULT).override(thumbnailSize, thumbnailSize).thumbnail(0.1F)
                    .fitCenter().dontAnimate().into(holder.frameImage);
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateViewHolderImpl(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameViewHolder frameViewHolder = (FrameViewHolder) holder;
            onBindViewHolderImpl(frameViewHolder, position);
        }

        @Override
        public int getItemCount() {
            return AppUtils.frameCount;
        }

        /**
         * Holds one thumbnail and, when tapped, sets up the whole preview of that frame.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public ImageView frameImage;
            public FrameViewHolder(View itemView) {
                super(itemView);
                this.frameImage = (ImageView) itemView.findViewById(R.id.iv_photo);
                itemView.setOnClickListener(this);
            }

            /**
             * Starts the preview of the tapped frame: the asset is scaled to the image's pixel
             * size and added as an overlay view on top of the container, and the frame panel gives
             * way to the preview bar. The view shows opacity, tint and flips live, while
             * overlayPaint and overlayMatrix record the same settings for the blend that Apply
             * draws into a new workingBitmap. Opacity carries over from the previous frame; tint,
             * blend mode and flips start fresh.
             */
            @Override
            public void onClick(View v) {
                // The brightness and contrast preview on screen becomes the base the frame is
                // blended onto.
                if (previewBitmap != null) {
                    workingBitmap = previewBitmap;
                }
                final int position = getAdapterPosition();
                frameOverlay = new ImageView(getApplicationContext());
                try {
                    frameBlendMode=0; //SRC_IN mode
                    frameColor = Color.WHITE; //no tint
                    InputStream frameStream = context.getAssets().open("frame/frame" + position + ".png");
                    Drawable d = Drawable.createFromStream(frameStream, null);
                    frameStream.close();
                    Bitmap bit = ((BitmapDrawable) d).getBitmap();
                    // Scaled with filtering to imageWidth × imageHeight so the overlay has the
                    // image's pixel size; the overlay view fills the container and fits that
                    // bitmap into it.
                    Bitmap newBitmap = Bitmap.createScaledBitmap(bit,
                            imageWidth, imageHeight, true);
                    d = new BitmapDrawable(getResources(), newBitmap);
                    hideFramePanel();
                    frameOverlay.setImageDrawable(d);
                    editorContainer.addView(frameOverlay);
                    framePanelOpen = false;
                    saveTextView.setVisibility(View.GONE);
                    final TextView applyFrameText = findViewById(R.id.applyframe_text);
                    applyFrameText.setVisibility(View.VISIBLE);
                    framePreviewing = true;
                    bottomView.setVisibility(View.INVISIBLE);
                    HorizontalScrollView horizontalScroll = findViewById(R.id.framepreview_bottompanel);
                    horizontalScroll.setVisibility(View.VISIBLE);
                    final TextView frameOpacityText = findViewById(R.id.frameopactiy_textview);
                    DiscreteSeekBar frameOpacitySeekBar = findViewById(R.id.frameopacity_Seekbar);
                    frameOpacitySeekBar.setProgress(frameOpacity);
                    // The view alpha shows the percentage at once, so 60 gives 0.6, while the
                    // paint alpha used in the blend is 60 × 2.55 = 153.
                    frameOverlay.setAlpha((float) frameOpacity/100);
                    frameFlippedX = false;
                    frameFlippedY = false;
                    final Paint overlayPaint = new Paint();
                    overlayPaint.setAlpha((int)(frameOpacity * 2.55));
                    final Matrix overlayMatrix = new Matrix();

                    frameOpacitySeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                        @Override
                        public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                        }

                        @Override
                        public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                            frameOpacityText.setText(getString(R.string.opacity)+ " " + value + "%");
                            frameOverlay.setAlpha((float) seekBar.getProgress()/100);
                        }

                        @Override
                        public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                            // The paint follows only on release while the view follows every move,
                            // so the two agree once the slider is let go.
                            frameOpacity = seekBar.getProgress();
                            overlayPaint.setAlpha((int)(frameOpacity * 2.55));
                        }
                    });

                    ImageView frameColorButton = (ImageView) findViewById(R.id.frameColor_button);
                    frameColorButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SpannableStringBuilder sb = new SpannableStringBuilder(getString(R.string.choosecolor));
                            sb.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan)), 0, getString(R.string.choosecolor).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); // Span to set text color to some RGB value
                            ColorPickerDialogBuilder colorBuilder = ColorPickerDialogBuilder.with(ImageEditorActivity.this).setTitle("Choose color")
                                    .initialColor(Color.WHITE)
                                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                                    .density(12)
                                    .setOnColorSelectedListener(new OnColorSelectedListener() {

                                        @Override
                                        public void onColorSelected(int selectedColor) {

                                        }
                                    })
                                    .setPositiveButton("ok", new ColorPickerClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                            // The chosen color tints the overlay view for the
                                            // preview and the paint for the blend, in the current
                                            // frame blend mode.
                                            PorterDuffColorFilter colorFilter = null;
                                            if(frameBlendMode==0){
                                                colorFilter = new PorterDuffColorFilter(
                                                        selectedColor, PorterDuff.Mode.SRC_IN);
                                            }else { // mode==1
                                                colorFilter = new PorterDuffColorFilter(
                                                        selectedColor, PorterDuff.Mode.MULTIPLY);
                                            }
                                            frameOverlay.setColorFilter(colorFilter);
                                            overlayPaint.setColorFilter(colorFilter);
                                            frameColor = selectedColor;
                                        }
                                    })
                                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    });

                            AlertDialog dialog = colorBuilder.build();
                            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getApplicationContext(),R.color.backgroundgreyforcolorwheel)));
                            dialog.setTitle(sb);
                            dialog.show();
                            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));
                            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(getApplicationContext(),R.color.primarycyan));

                        }
                    });

                    ImageView frameFlipXButton = (ImageView) findViewById(R.id.frameflipX_button);
                    frameFlipXButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Each flip mirrors the preview view with a scale of −1 and rebuilds
                            // overlayMatrix from both flags, because setScale replaces the whole
                            // matrix. A mirrored axis needs a shift by the bitmap's size to come
                            // back into place: with width 800, scale −1 sends x 0 to 0 and x 800
                            // to −800, and postTranslate by 800 moves them to 800 and 0.
                            if (frameFlippedX) {
                                frameOverlay.setScaleX(1.0F);
                                if (!frameFlippedY) {
                                    overlayMatrix.setScale(1,1);
                                } else {
                                    overlayMatrix.setScale(1,-1);
                                    overlayMatrix.postTranslate(0, workingBitmap.getHeight());
                                }
                            } else {
                                frameOverlay.setScaleX(-1.0F);
                                if (!frameFlippedY) {
                                    overlayMatrix.setScale(-1,1);
                                    overlayMatrix.postTranslate(workingBitmap.getWidth(),0);
                                } else {
                                    overlayMatrix.setScale(-1,-1);
                                    overlayMatrix.postTranslate(workingBitmap.getWidth(), workingBitmap.getHeight());
                                }
                            }
                            frameFlippedX = !frameFlippedX;
                        }
                    });
                    ImageView frameFlipYButton = (ImageView) findViewById(R.id.frameflipY_button);
                    frameFlipYButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Same as the X flip with the axes swapped; each handler reads the
                            // other axis's flag so the matrix always reflects the pair.
                            if (frameFlippedY) {
                                frameOverlay.setScaleY(1.0F);
                                if (frameFlippedX) {
                                    overlayMatrix.setScale(-1,1);
                                    overlayMatrix.postTranslate(workingBitmap.getWidth(),0);
                                } else {
                                    overlayMatrix.setScale(1,1);
                                }
                            } else {
                                frameOverlay.setScaleY(-1.0F);
                                if (frameFlippedX) {
                                    overlayMatrix.setScale(-1,-1);
                                    overlayMatrix.postTranslate(workingBitmap.getWidth(),workingBitmap.getHeight());
                                } else {
                                    overlayMatrix.setScale(1,-1);
                                    overlayMatrix.postTranslate(0, workingBitmap.getHeight());
                                }
                            }
                            frameFlippedY = !frameFlippedY;
                        }
                    });
                    ImageView frameBlendModeButton = (ImageView) findViewById(R.id.frameBlendmode_button);
                    frameBlendModeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Items 0 and 1 match the 0 and non-zero split of frameBlendMode.
                            final CharSequence[] items = {getString(R.string.normal),getString(R.string.multiply)};
                            AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditorActivity.this);
                            builder.setTitle(getString(R.string.chooseablendmode));
                            builder.setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    frameBlendMode=which;
                                    // White is the starting color and stands for no tint here, so
                                    // changing the mode before a color is picked changes nothing
                                    // on screen.
                                    if (frameColor!=Color.WHITE) {
                                        PorterDuffColorFilter colorFilter = null;
                                        if(frameBlendMode==0) {
                                            colorFilter = new PorterDuffColorFilter(
                                                    frameColor, PorterDuff.Mode.SRC_IN);
                                        } else {
                                            colorFilter = new PorterDuffColorFilter(
                                                    frameColor, PorterDuff.Mode.MULTIPLY);
                                        }
                                        frameOverlay.setColorFilter(colorFilter);
                                        overlayPaint.setColorFilter(colorFilter);
                                    }
                                }
                            });
                            builder.show();
                        }
                    });
                    applyFrameText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(ImageEditorActivity.this);
                            builder.setMessage(getString(R.string.applyframeconfirm)).setCancelable(true).setPositiveButton(getString(R.string.yes),  new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The blend is a new bitmap: workingBitmap first, then the
                                    // frame through the flip matrix and the paint carrying opacity
                                    // and tint. It replaces workingBitmap, so later frames and
                                    // brightness changes build on it.
                                    Bitmap blendedBitmap = Bitmap.createBitmap(workingBitmap.getWidth(), workingBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    Canvas canvas = new Canvas(blendedBitmap);
                                    canvas.drawBitmap(workingBitmap, new Matrix(), null);
                                    // The frame is stretched from the asset bitmap to the working
                                    // size, matching the width and height the flip matrix
                                    // translates by.
                                    canvas.drawBitmap(scaleBitmap(bit, workingBitmap.getWidth(),workingBitmap.getHeight()), overlayMatrix, overlayPaint);
                                    imageView.setImageBitmap(blendedBitmap);
                                    workingBitmap = blendedBitmap;
                                    // The blend is the new base, so an older preview no longer
                                    // stands for the image shown.
                                    previewBitmap = null;
                                    framePreviewing = false;
                                    applyFrameText.setVisibility(View.GONE);
                                    saveTextView.setVisibility(View.VISIBLE);
                                    bottomView.setVisibility(View.VISIBLE);
                                    HorizontalScrollView horizontalScroll = findViewById(R.id.framepreview_bottompanel);
                                    horizontalScroll.setVisibility(View.GONE);
                                    if (frameOverlay != null) {
                                        editorContainer.removeView(frameOverlay);
                                        AppUtils.needsRedraw = true;
                                        imageView.invalidate();
                                    }
                                    // The adjustment is now part of the pixels, so the brightness
                                    // and contrast values go back to neutral and the next bar
                                    // starts from zero instead of applying them twice.
                                    contrastProgress = 0;
                                    brightnessProgress = 0;
                                    contrastFactor = 1.0F;
                                    pendingContrastFactor = 1.0F;
                                    brightnessOffset = 0.0F;
                                    pendingBrightnessOffset = 0.0F;
                                }
                            }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });

                            builder.show();
                        }
                    });

                } catch (IOException e) {
                }
            }

        }
    }
}
