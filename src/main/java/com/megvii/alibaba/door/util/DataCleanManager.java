package com.megvii.alibaba.door.util;

import java.io.File;

/**
 * File and folder deletion.
 */
public class DataCleanManager {

    /**
     * Deletes a plain file; false when it is missing or can't be deleted.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return file.isFile() && file.delete();
    }

    /**
     * Deletes everything under path and, when deleteThisPath is true, the folder itself.
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        if (path == null) return;
        File file = new File(path);
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) deleteFolderFile(child.getAbsolutePath(), true);
        }
        if (deleteThisPath) file.delete();
    }
}
