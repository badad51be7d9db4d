package com.sellavo.library.util;

import android.content.Context;
import android.os.Environment;

import com.sellavo.library.exception.FileCreateException;
import com.sellavo.library.exception.FileDeleteException;

import java.io.File;
import java.io.IOException;

/**
 * Files on the phone: the app's storage root, creating and deleting files.
 */
public class FileUtil {

    /**
     * The storage root, without a trailing separator: the external storage when it is mounted,
     * otherwise the app's own files folder.
     */
    public static String getPath(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return Environment.getExternalStorageDirectory().getPath();
        }
        return context.getFilesDir().getPath();
    }

    public static void createFile(String path) throws FileCreateException {
        createFile(new File(path));
    }

    /** Creates the file and its folders; a file that is already there is kept as it is. */
    public static void createFile(File file) throws FileCreateException {
        if (file.isFile()) {
            return;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
            throw new FileCreateException(parent.getPath());
        }
        try {
            if (!file.createNewFile()) {
                throw new FileCreateException(file.getPath());
            }
        } catch (IOException e) {
            throw new FileCreateException(file.getPath() + " " + e.getMessage());
        }
    }

    /**
     * Deletes everything inside the folder, the folder itself staying. A folder that is not
     * there has nothing to delete.
     */
    public static void delAllFile(String path) throws FileDeleteException {
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                delAllFile(child.getPath());
            }
            if (!child.delete()) {
                throw new FileDeleteException(child.getPath());
            }
        }
    }
}
