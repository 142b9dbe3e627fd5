package com.obvivik.jarvisphotobooth.storage;

import android.os.Environment;

import java.io.File;

/**
 * Strategy implementing path resolution in storage root directory.
 */
public final class StorageRootPathResolver extends PathResolver {
    @Override
    public File resolveFile(String relativePath) {
        // The two-argument File constructor joins root and relativePath, inserting a separator
        // between them.
        return new File(Environment.getExternalStorageDirectory(), relativePath);
    }
}
