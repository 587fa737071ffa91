package com.torrarex.fomobility.utils;

import android.os.Environment;

import com.elvishew.xlog.XLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;

/**
 * Utility class for reading files as Strings, copying and deleting
 * directories
 *
 */

public class FileUtils {
    private FileUtils() {
    }

    /**
     * Convert a stream input to string.
     * <p>
     * Note: the input stream is closed once it has been read.
     * </p>
     *
     * @param inputStream
     * @return the string converted from the stream contents
     * @throws IOException
     */
    public static String convertStreamToString(InputStream inputStream)
            throws IOException {

        // Uses the platform default charset. Line endings become "\n" and a final newline is
        // always added, so "a\r\nb" gives "a\nb\n"; an empty stream gives "".
        BufferedReader reader = new BufferedReader(
                new InputStreamReader(inputStream));

        StringBuilder sb = new StringBuilder();

        String line;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }

        // Closing the reader also closes the caller's stream.
        reader.close();

        return sb.toString();
    }

    /**
     * Opens the file and returns the contents as a string
     *
     * @param fileName
     * @return the stream contents as a string
     * @throws IOException
     */
    public static String getStringFromFile(String fileName) throws IOException {

        File file = new File(fileName);
        FileInputStream fileInputStream = new FileInputStream(file);

        String string = convertStreamToString(fileInputStream);

        // The stream was already closed by convertStreamToString; a repeated close has no effect.
        fileInputStream.close();

        return string;
    }

    /**
     * Opens the file and returns the contents as a string
     *
     * @param file
     * @return the stream contents as a string
     * @throws IOException
     */
    public static String getStringFromFile(File file) throws IOException {

        FileInputStream fileInputStream = new FileInputStream(file);

        String string = convertStreamToString(fileInputStream);

        fileInputStream.close();

        return string;
    }

    /**
     * Delete a directory
     *
     * @param path
     * @return true or false status
     */
    public static boolean deleteDirectory(File path) {
        // A missing path returns false from the final delete. A plain file or unreadable folder
        // gives a null listing and returns true without deleting anything. Results of child
        // deletes are ignored; only the top-level delete decides the return value.
        if (path.exists()) {
            File[] files = path.listFiles();
            if (files == null) {
                return true;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Transfer files
     *
     * @throws IOException
     */
    public static void transferFiles() throws IOException {
        // Copies the contents of external Fomobility/.temp/ into the app temp folder, and does
        // nothing when the source is absent. FileManager must be initialized first.
        String fromPath = Environment.getExternalStorageDirectory().getPath() + File.separator + "Fomobility"
                + File.separator + ".temp" + File.separator;
        String toPath = FileManager.getTempStorageLocation();

        File fromFile = new File(fromPath);

        if (fromFile.exists()) {
            copyDirectory(new File(fromPath), new File(toPath));
        }
    }

    /**
     * Copying directories
     *
     * @param sourceDir
     * @param destDir
     * @throws IOException
     */
    private static void copyDirectory(File sourceDir, File destDir) throws IOException {

        // Only paths that exist as files are rejected; a missing path passes because isFile is
        // false.
        if (!sourceDir.isFile() && !destDir.isFile()) {

            copyDirectoryImpl(sourceDir, destDir);

        } else {
            throw new IllegalArgumentException(
                    "Either sourceDir or destDir is not a directory");
        }
    }

    /**
     * Implementation for copying directories
     *
     * @param sourceDir
     * @param destDir
     * @throws IOException
     */
    private static void copyDirectoryImpl(File sourceDir, File destDir) throws IOException {

        // An empty or unreadable source copies nothing.
        File[] files = sourceDir.listFiles();

        if (files == null || files.length <= 0)
            return;

        for (File file : files) {

            if (file.isDirectory()) {

                File subDir = new File(destDir, file.getName());
                XLog.Log.e("FileUtils", "copyFiles: Created Dir - " + subDir.getAbsolutePath());
                // mkdir needs destDir to exist; the top-level target is the temp folder made by
                // initialize.
                subDir.mkdir();
                copyDirectory(file, subDir);

            } else {
                copySingleFile(file, new File(destDir, file.getName()));
            }
        }

    }

    /**
     * Copy single file
     *
     * @param sourceFile
     * @param destFile
     * @throws IOException
     */
    private static void copySingleFile(File sourceFile, File destFile) throws IOException {

        XLog.Log.e("FileUtils", "copySingleFile: FROM - " + sourceFile.getAbsolutePath() + " TO - " + destFile.getAbsolutePath());

        FileChannel srcChannel = null, dstChannel = null;

        try {
            // Opening the output truncates any existing destination; closing each channel also
            // closes its stream.
            srcChannel = new FileInputStream(sourceFile).getChannel();
            dstChannel = new FileOutputStream(destFile).getChannel();
            srcChannel.transferTo(0, srcChannel.size(), dstChannel);
        } finally {
            if (srcChannel != null)
                srcChannel.close();
            if (dstChannel != null)
                dstChannel.close();
        }
    }

}
