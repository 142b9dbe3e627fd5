/*
 * Reads an image in two passes over the same uri. A bounds-only decode gets its size, and a
 * power-of-two sample size is chosen from it. A full decode then reads the pixels at that sample
 * size, and each pass opens and closes its own stream.
 */
package com.obvivik.jarvisphotobooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image from a file or content uri, sampled down by powers of two so that neither side
 * is more than twice maxSize.
 */
public class BitmapLoader {

    public static Bitmap loadBitmap(Context context, Uri uri, int maxSize) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(context, uri, options);
        // A bounds-only pass returns no bitmap, so an unreadable source shows up here as unset
        // sizes.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("Cannot read image " + uri);
        }

        options.inSampleSize = 1;
        // For a 4000x3000 image and maxSize 1000: 4000/2 is 2000, so the sample becomes 2; 4000/4
        // is 1000, so it becomes 4; 4000/8 is 500 and the loop stops, giving a 1000x750 bitmap.
        while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = decode(context, uri, options);
        if (bitmap == null) {
            throw new IOException("Cannot decode image " + uri);
        }
        return bitmap;
    }

    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("Cannot open " + uri);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
