/*
 * Reads and writes the first line of files such as sysfs GPIO value nodes, and provides two
 * blocking delays that callers put between such writes. Each call takes a full path, and nothing
 * is kept between calls.
 */
package test.rongyan.com.library;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class ReadWriteFile {
    //节点写入数据
    public static boolean writeSysFileValue(String strParameterFilePath,String value) {
        File file = new File(strParameterFilePath);
        // Cleared only when opening or writing throws; an exception from flush or close in the
        // finally block leaves the result true.
        boolean bResult = true;
        FileOutputStream fos = null;

        try {
            // Opening without append mode truncates the file, so each call replaces the whole
            // content with the value plus a newline; a null value is written as the text "null".
            fos = new FileOutputStream(file);
            fos.write((String.valueOf(value) + "\n").getBytes());
        } catch (FileNotFoundException e) {
            bResult = false;
            e.printStackTrace();
        } catch (IOException e) {
            bResult = false;
            e.printStackTrace();
        } finally	{
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    fos = null;
                }
            }
        }
        return bResult;
    }

    //读取节点数据
    public static String getPathInputStream(String strParameterFilePath) {
        // Returned unchanged, a single space, when the file does not exist or an exception is
        // thrown before the assignment below.
        String strCurrentLine = " ";
        BufferedReader reader = null;

        File file = new File(strParameterFilePath);
        if (file.exists() == true)
        {
            try {
                StringBuffer fileData = new StringBuffer();
                // Only the first line is read, and the buffer size of 8 only sets the read chunk;
                // an empty file or empty first line yields an empty string.
                reader = new BufferedReader(new FileReader(file), 8);
                String line = null;
                line = reader.readLine();
                if(line != null && line.length() != 0)
                    fileData.append(line);
                strCurrentLine = fileData.toString();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return strCurrentLine;
    }

    /***************
     * sleep MS
     * @param MS
     ************************************************************************/
    public static void mSleepMS(int MS) {
        try {
            // Pauses the calling thread; an interruption or a negative argument is swallowed and
            // the method returns early.
            Thread.currentThread().sleep(MS);
        }
        catch (Exception e) {
        }
    }

    /***************
     * sleep PW (100 * PW)
     * @param PW
     ************************************************************************/
    public static void mSleepPW(int PW) {
        // The delay comes from printing 100 * PW blank lines to standard output, so its length
        // depends on output speed rather than a clock; PW of 0 or less returns at once.
        for (int f = 0; f < 100 * PW; f++) {
            System.out.println();
        }
    }
}
