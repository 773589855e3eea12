package net.cytenix.alphacomm.utils;

import android.content.Context;
import android.support.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An id made once per installation and kept in a file, so it lasts until the app is removed.
 */
public class Installation {

    private static final String INSTALLATION = "INSTALLATION";

    /**
     * Null when the file cannot be read or written.
     */
    @Nullable
    public static synchronized String id(Context context) {
        File file = new File(context.getFilesDir(), INSTALLATION);
        try {
            if (!file.exists()) {
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
                } finally {
                    out.close();
                }
            }
            byte[] bytes = new byte[(int) file.length()];
            FileInputStream in = new FileInputStream(file);
            try {
                int read = in.read(bytes);
                return new String(bytes, 0, Math.max(read, 0), "UTF-8");
            } finally {
                in.close();
            }
        } catch (IOException e) {
            CLogger.logStackTrace(e);
            return null;
        }
    }

    private Installation() {
    }
}
