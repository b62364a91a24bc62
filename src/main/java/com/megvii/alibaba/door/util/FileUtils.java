/*
 * Static helpers for small file jobs on external storage: writing a string to a file, reading back
 * an integer setting or a whole file as text, building nested folders from a hash-like string, and
 * dumping logcat to a timestamped file. getSDCardPath and isSDCardExist feed read, which looks for
 * its file under the storage root. The methods catch their own I/O errors, print or log them, and
 * where a value is returned fall back to a default rather than throwing.
 */
package com.megvii.alibaba.door.util;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class FileUtils {
    /**
     * Writes one line to fileName under the storage root: the message, two spaces and the
     * formatted current time, ending in CRLF.
     */
    public static void writeFileData(String fName,String n){
        String str = n + "  "+ DateUtil.formatDateMDHHmm(System.currentTimeMillis()) + "\r\n";
        System.out.println(str);
        String fileName = fName;

        try {

            File file =new File(Environment.getExternalStorageDirectory(),fileName); //在sd卡根目录下创建文件
            //fileName为写入的文件名
            Log.d("FilePath",Environment.getExternalStorageDirectory()+fileName); //输出文件路径
            //判断文件是否存在，若存在则不创建，若不存在则创建
            if (!file.exists()) {
                Log.d("TestFile", "Create the file:" + fileName);
                file.createNewFile();
            }
            // The stream opens without the append flag, so each call replaces the file's whole
            // content with just this one line.
            FileOutputStream outputStream = new FileOutputStream(file);  //创建文件输出流指向file
            try {
                outputStream.write(str.getBytes());  //将字符数组发放到outputStream,written to the file
            } finally {
                outputStream.close();   //关闭文件输出流
            }
            System.out.println("写入成功：");

        }catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("TestFile", "File not found.");
        }catch (IOException e) {
            Log.d("TestFile", "File write error.");
        }
    }

    /**
     * Writes n as the complete content of the file at path using the platform default charset; a
     * null or empty n returns before the file is touched, so an existing file keeps its content.
     */
    public static void write2FileData(String path, String n){
        if (TextUtils.isEmpty(n)) {
            return;
        }

        FileOutputStream outputStream = null;
        try {
            File file =new File(path);
            if (!file.exists()) {
                Log.d("TestFile", "write2FileData:" + path);
                file.createNewFile();
            }
            outputStream = new FileOutputStream(file);  //创建文件输出流指向file
            outputStream.write(n.getBytes());  //将字符数组发放到outputStream,written to the file

            outputStream.flush();


        }catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.d("TestFile", "File not found.");
        }catch (IOException e) {
            Log.d("TestFile", "File write error.");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                    //关闭文件输出流
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }


    //获得SD卡的路径
    public static String getSDCardPath() {
        // The literal "error" is returned when no storage is mounted, so callers always get a
        // non-null string; read then resolves its file under that relative name.
        String sdcardPath = "error";
        boolean sdcardExist = isSDCardExist();
        if (sdcardExist) {
            sdcardPath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        }
        return sdcardPath;
    }
    /*读取文件首行的整数，读取不到时返回5 */
    public static int read(String fileName) {
        String filePath = getSDCardPath();
        File file = new File(filePath,fileName);

        String id = null;
        try {
            FileInputStream instream = new FileInputStream(file);
            InputStreamReader inputreader = new InputStreamReader(instream);
            BufferedReader buffreader = new BufferedReader(inputreader);
            try {
                id = buffreader.readLine();
            } finally {
                buffreader.close();
                inputreader.close();
                instream.close();
            }
        }  catch (FileNotFoundException e) {
            e.printStackTrace();
        }  catch (IOException e) {

            e.printStackTrace();
        }
        // A missing file, a read error or an empty file all leave id null, which gives the default
        // 5.
        if (id == null) {
            return 5;
        } else {
            // Only the first line is read; surrounding whitespace is trimmed before parsing. A
            // line that is no number gives the default 5 too.
            try {
                return Integer.valueOf(id.trim());
            } catch (NumberFormatException e) {
                return 5;
            }
        }
    }

    /*判断当前是否插入内存卡*/
    public static boolean isSDCardExist() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }
    /*创建文件*/
    public static String createFile(String path,String md5,String name,String suffix){
        StringBuilder s = new StringBuilder(path);
        // Integer division means an md5 shorter than 8 characters adds no folder, and the file
        // lands directly under path.
        for(int i = 0;i<md5.length()/8;i++){
            s.append(md5.substring(i*8,8+i*8));
            s.append(File.separator);
        }
        File file  = new File(s.toString());
        if(!file.exists()) {
            file.mkdirs();
        }
        s.append(name);
        if(!TextUtils.isEmpty(suffix)) {
            s.append(suffix);
        }
        File f2 = new File(s.toString());
        // An existing file is reused as it is, so repeated calls with the same arguments return
        // the same path.
        if(f2.exists()){
            return f2.getAbsolutePath();
        }
        try {
            Log.d("createFile","createFile "+f2.toString());
            // createNewFile returns false if the file appeared in the meantime; that case falls
            // through to the empty string.
            boolean b = f2.createNewFile();
            if(b){
                return f2.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Returns the whole file decoded with the platform default charset, or "" when the file is
     * missing or any exception occurs while reading.
     */
    public static String readStringFile(String mPath) {
        File file = new File(mPath);
        if (!file.exists()) {
            return "";
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            // The buffer is sized from available() and filled by a single read call.
            byte[] data = new byte[fileInputStream.available()];
            fileInputStream.read(data);

            String s = new String(data);
            return s;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }finally {

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "";
    }

    /**
     * Dumps the current logcat buffer into koala/<timestamp>_log.txt under the external storage
     * root, starting the process from a background thread rather than the caller's.
     */
    public static void saveLog() {
        String logRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

        String logDirPath = logRootPath + "/koala";

        File file = new File(logDirPath);

        if (!file.exists()) {
            // mkdir creates only the koala level, not any missing parent.
            file.mkdir();
        }

        Calendar cal = Calendar.getInstance();
        Date date = cal.getTime();

        // Timestamps have one-second resolution, so two calls within the same second target the
        // same file name.
        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
        String dateString =  dateFormat.format(date);
        final String logFileString = logDirPath + "/" + dateString + "_log.txt";
        (new Thread(new Runnable() {
            @Override
            public void run() {
                File logFile = new File(logFileString);
                try {
                    // -d dumps what is buffered and exits instead of streaming, -v time prefixes
                    // each line with its time, and -f writes to the given file; exec returns
                    // without waiting for the process.
                    Runtime.getRuntime().exec("logcat -v time -d -f "+
                            logFile.getAbsolutePath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        })).start();
    }

}
