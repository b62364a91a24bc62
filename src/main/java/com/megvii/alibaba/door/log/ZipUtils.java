/*
 * Returns false and writes nothing when the source is not a regular file; otherwise it overwrites
 * zipFilePath with one entry copied in 8 KB chunks, letting I/O errors escape as IOException.
 */
package com.megvii.alibaba.door.log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips one file into a zip archive holding it under its own name.
 */
public class ZipUtils {

    public static boolean zipFile(String srcFilePath, String zipFilePath) throws IOException {
        File src = new File(srcFilePath);
        if (!src.isFile()) return false;
        try (InputStream in = new FileInputStream(src);
             ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFilePath))) {
            out.putNextEntry(new ZipEntry(src.getName()));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            out.closeEntry();
        }
        return true;
    }
}
