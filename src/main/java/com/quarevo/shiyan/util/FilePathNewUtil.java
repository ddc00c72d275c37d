package com.quarevo.shiyan.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * Turns a picked or captured image URI into a file path that can be read directly.
 */
public class FilePathNewUtil {

    private static final String AUTHORITY = "com.quarevo.shiyan.fileprovider";

    private FilePathNewUtil() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * file:// gives its path; this app's FileProvider URIs map back to their file; other content://
     * URIs give the MediaStore path, or else a copy of their stream in the cache directory.
     * Null when nothing works.
     */
    public static String getFileAbsolutePath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return null;
        }
        if (AUTHORITY.equals(uri.getAuthority())) {
            File file = fromFileProvider(context, uri);
            if (file != null) {
                return file.getAbsolutePath();
            }
        }
        String path = queryDataColumn(context, uri);
        if (!StringUtil.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    /**
     * Reverses the roots of res/xml/file_paths.xml: "external_files" is the external files
     * directory, "cache" the cache directory.
     */
    private static File fromFileProvider(Context context, Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            return null;
        }
        File root;
        if ("external_files".equals(segments.get(0))) {
            root = context.getExternalFilesDir(null);
        } else if ("cache".equals(segments.get(0))) {
            root = context.getCacheDir();
        } else {
            return null;
        }
        if (root == null) {
            return null;
        }
        File file = root;
        for (String segment : segments.subList(1, segments.size())) {
            file = new File(file, segment);
        }
        return file;
    }

    private static String queryDataColumn(Context context, Uri uri) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                if (index >= 0) {
                    return cursor.getString(index);
                }
            }
        } catch (RuntimeException e) {
            // Providers without a _data column may throw instead of leaving it out.
        }
        return null;
    }

    private static String copyToCache(Context context, Uri uri) {
        File file = null;
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            file = File.createTempFile("pick_", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            if (file != null) {
                file.delete();
            }
            return null;
        }
    }
}
