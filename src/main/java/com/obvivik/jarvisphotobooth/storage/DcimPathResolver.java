/*
 * Resolves a relative path under a dcim folder at the external storage root; "a.jpg" becomes
 * <root>/dcim/a.jpg.
 */
package com.obvivik.jarvisphotobooth.storage;

import android.os.Environment;

import java.io.File;

/**
 * Strategy implementing path resolution in /dcim directory.
 */
public final class DcimPathResolver extends PathResolver {
    @Override
    public File resolveFile(String relativePath) {
        return new File(Environment.getExternalStorageDirectory() + "/dcim/" + relativePath);
    }


}
