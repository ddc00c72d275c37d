package com.quarevo.shiyan.util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

public class ImageUtil {

    private static final String AUTHORITY = "com.quarevo.shiyan.fileprovider";

    private ImageUtil() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * A new empty file prefix_<time>.jpg in the app's external DCIM directory, for the camera to
     * write into. Null when it cannot be created.
     */
    public static File createImgFile(Context context, String prefix) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        if (dir == null || (!dir.exists() && !dir.mkdirs())) {
            return null;
        }
        try {
            return File.createTempFile(prefix + "_" + System.currentTimeMillis() + "_", ".jpg", dir);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * content:// URI of the file through the app's FileProvider. Throws for a file outside its
     * paths.
     */
    public static Uri getUriFromFile(Context context, File file) {
        return FileProvider.getUriForFile(context, AUTHORITY, file);
    }
}
