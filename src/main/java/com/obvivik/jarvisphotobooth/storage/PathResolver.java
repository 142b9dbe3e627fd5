package com.obvivik.jarvisphotobooth.storage;

import java.io.File;

/**
 * Base class for schemes implementing path resolution.
 */
public abstract class PathResolver {
    /** Returns {@link File} object for given relative path. */
    public abstract File resolveFile(String relativePath);
}
