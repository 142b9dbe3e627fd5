// Stand-in for the host's media store images provider (absent on the test host): gives image
// files ids by path, opens them by id and deletes them by id.
package com.android.providers.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaProvider extends ContentProvider {
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<Long, String> paths = new HashMap<>();
    private long next = 1;

    @Override
    public boolean onCreate() { return true; }

    /** Whether u is external/images/media, followed by extra segments. */
    private static boolean images(Uri u, int extra) {
        List<String> s = u.getPathSegments();
        return s.size() == 3 + extra && "external".equals(s.get(0)) && "images".equals(s.get(1)) && "media".equals(s.get(2));
    }

    private long id(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = next++;
            ids.put(path, id);
            paths.put(id, path);
        }
        return id;
    }

    /**
     * "scan_file" (sent by the framework for a file:// camera output on older target SDKs) indexes
     * the file and returns its content uri as EXTRA_STREAM.
     */
    @Override
    public synchronized Bundle call(String method, String arg, Bundle extras) {
        if (!"scan_file".equals(method) || arg == null) return null;
        Bundle b = new Bundle();
        b.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id(arg)));
        return b;
    }

    /**
     * Ignores the projection and sort: the cursor only ever has _id, whereas the real provider
     * returns the requested columns.
     */
    @Override
    public synchronized Cursor query(Uri u, String[] proj, String sel, String[] args, String sort) {
        MatrixCursor c = new MatrixCursor(new String[]{"_id"});
        if (images(u, 0) && "_data = ?".equals(sel) && args != null && args.length > 0 && args[0] != null && new File(args[0]).exists()) {
            c.addRow(new Object[]{id(args[0])});
        }
        return c;
    }

    @Override
    public synchronized int delete(Uri u, String sel, String[] args) {
        if (!images(u, 1)) return 0;
        long id;
        try {
            id = Long.parseLong(u.getLastPathSegment());
        } catch (NumberFormatException e) {
            return 0;
        }
        String path = paths.remove(id);
        if (path == null) return 0;
        ids.remove(path);
        new File(path).delete();
        return 1;
    }

    /** Opens the file behind content://media/external/images/media/<id>, as a camera app writes it. */
    @Override
    public synchronized ParcelFileDescriptor openFile(Uri u, String mode) throws FileNotFoundException {
        String path = images(u, 1) ? paths.get(Long.parseLong(u.getLastPathSegment())) : null;
        if (path == null) throw new FileNotFoundException(u.toString());
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    /**
     * Stores nothing and returns null; the real provider adds a row and returns its uri.
     */
    @Override
    public Uri insert(Uri u, ContentValues v) { return null; }

    @Override
    public int update(Uri u, ContentValues v, String sel, String[] args) { return 0; }

    @Override
    public String getType(Uri u) { return null; }
}
