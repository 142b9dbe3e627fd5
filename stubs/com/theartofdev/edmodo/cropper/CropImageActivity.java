// Stand-in for the image cropper library's crop screen: shows the image with its crop window and
// writes the crop to a JPEG in the cache dir.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CropImageActivity extends Activity {
    private CropImageView view;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        Intent in = getIntent();
        Bitmap bmp;
        try {
            bmp = decode((Uri) in.getParcelableExtra(CropImage.SRC));
        } catch (Exception e) {
            fail(e);
            return;
        }
        // The crop window stays where setImage places it; this stub has no dragging or resizing of
        // the window and no rotate or flip menu, which the library's crop screen offers.
        view = new CropImageView(this);
        view.setImage(bmp, in.getBooleanExtra(CropImage.SQ, false), in.getFloatExtra(CropImage.PAD, 0.1f),
                (CropImageView.Guidelines) in.getSerializableExtra(CropImage.GL));
        Button ok = new Button(this), cancel = new Button(this);
        ok.setText("Crop");
        cancel.setText("Cancel");
        ok.setOnClickListener(v -> save());
        cancel.setOnClickListener(v -> { setResult(RESULT_CANCELED); finish(); });
        LinearLayout bar = new LinearLayout(this), root = new LinearLayout(this);
        bar.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    /**
     * Decodes the whole image at full size, unlike the library, which samples large images down
     * before cropping.
     */
    private Bitmap decode(Uri u) throws IOException {
        if (u == null) throw new IOException("No image to crop");
        InputStream s = getContentResolver().openInputStream(u);
        if (s == null) throw new IOException("Cannot open image: " + u);
        try {
            Bitmap b = BitmapFactory.decodeStream(s);
            if (b == null) throw new IOException("Cannot decode image: " + u);
            return b;
        } finally {
            s.close();
        }
    }

    private void save() {
        try {
            File f = File.createTempFile("cropped", ".jpg", getCacheDir());
            FileOutputStream out = new FileOutputStream(f);
            try {
                view.getCroppedImage().compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            setResult(RESULT_OK, new Intent().putExtra(CropImage.OUT, Uri.fromFile(f)));
            finish();
        } catch (Exception e) {
            fail(e);
        }
    }

    private void fail(Exception e) {
        setResult(204, new Intent().putExtra(CropImage.ERR, e));
        finish();
    }
}
