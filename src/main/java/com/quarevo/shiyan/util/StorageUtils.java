/*
 * Saves a stream as a named file under the app's external Pictures directory and creates the
 * directory first. It throws IOException when that storage is missing or the directory cannot be
 * made.
 */
package com.quarevo.shiyan.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils {

    private StorageUtils() {
        throw new UnsupportedOperationException("工具类无法通过new 创建");
    }

    /**
     * Writes the stream to fileName in the app's external Pictures directory, replacing any file
     * of that name, and closes the stream.
     */
    public static File getFile(Context context, InputStream inputStream, String fileName) throws IOException {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            throw new IOException("external storage is not available");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(dir, fileName);
        // Declaring the caller's stream as a resource closes it on every path, even when the
        // output file cannot be opened; opening the output truncates any existing file.
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        return file;
    }
}
