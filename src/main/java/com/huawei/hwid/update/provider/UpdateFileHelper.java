/*
 * init must run first, because both directions compare canonical paths with the canonical roots it
 * stores. getUriForFile finds the root containing the file and encodes the rest of the path with
 * slashes kept. getFileForUri picks the root from the first path segment, resolves the rest under
 * it and refuses any result outside that root.
 */
package com.huawei.hwid.update.provider;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Maps files under the app's own storage (files and cache directories) to content URIs of the form
 * content://authority/root/relative/path and back; a path outside those roots is refused.
 */
public class UpdateFileHelper {
    private static final String ROOT_FILES = "files";
    private static final String ROOT_CACHE = "cache";

    private File filesDir;
    private File cacheDir;

    public void init(Context context) {
        filesDir = canonical(context.getFilesDir());
        cacheDir = canonical(context.getCacheDir());
    }

    public Uri getUriForFile(File file, String authority) {
        String path = canonical(file).getPath();
        for (String root : new String[] {ROOT_FILES, ROOT_CACHE}) {
            String rootPath = getRoot(root).getPath();
            if (path.startsWith(rootPath + File.separator)) {
                return new Uri.Builder().scheme("content").authority(authority).appendPath(root)
                        .appendEncodedPath(Uri.encode(path.substring(rootPath.length() + 1), "/")).build();
            }
        }
        throw new IllegalArgumentException("Failed to find configured root that contains " + path);
    }

    public File getFileForPath(String uriWithPath) {
        return getFileForUri(Uri.parse(uriWithPath));
    }

    public File getFileForUri(Uri uri) {
        List<String> segments = uri.getPathSegments();
        File root = segments.isEmpty() ? null : getRoot(segments.get(0));
        if (root == null) {
            throw new IllegalArgumentException("Unable to find configured root for " + uri);
        }
        File file = canonical(new File(root, uri.getPath().substring(segments.get(0).length() + 1)));
        if (!file.getPath().startsWith(root.getPath() + File.separator)) {
            throw new SecurityException("Resolved path jumped beyond configured root");
        }
        return file;
    }

    private File getRoot(String name) {
        if (ROOT_FILES.equals(name)) {
            return filesDir;
        }
        return ROOT_CACHE.equals(name) ? cacheDir : null;
    }

    private static File canonical(File file) {
        try {
            return file.getCanonicalFile();
        } catch (IOException e) {
            // An I/O failure while resolving a path is reported as an IllegalArgumentException,
            // like the other refused paths.
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file, e);
        }
    }
}
