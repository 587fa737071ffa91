/*
 * Packs files into a flat ZIP archive and extracts archives, including password-protected ones,
 * with zip4j. zip streams each file through one reused buffer into the JDK ZipOutputStream. unzip
 * first checks every entry name with isInsideFolder and extracts only when all of them resolve
 * inside the target folder, then reports the extracted paths.
 */
package com.torrarex.fomobility.utils;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.db.FoMobSharedPrefs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

public class ZipUtils {
    private static final String TAG = ZipUtils.class.getSimpleName();
    private static int BUFFER_SIZE = 4096; //in bytes

    /**
     * Entry names keep only the part after the last "/", so "/a/b/report.txt" is stored as
     * "report.txt" and folders are lost; two inputs with the same file name become duplicate
     * entries, which ZipOutputStream rejects. The finally blocks close each input and the archive
     * even when a write fails.
     */
    public static void zip(String[] _files, String zipFileName) throws IOException {
        ZipOutputStream zipOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFileName)));
        try {
            byte[] data = new byte[BUFFER_SIZE];
            //iterate over all files in this group, adding them to the ZIP
            for (String file : _files) {
                FileInputStream fi = new FileInputStream(file);
                BufferedInputStream input = new BufferedInputStream(fi, BUFFER_SIZE);
                try {
                    //for ZIP entries -- set the file pointer to the name
                    ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf("/") + 1));
                    zipOut.putNextEntry(entry);
                    int count;
                    while ((count = input.read(data, 0, BUFFER_SIZE)) != -1) {
                        zipOut.write(data, 0, count);
                    }
                } finally {
                    input.close();
                }
            }
        } finally {
            zipOut.close();
        }
    }


    /**
     * The password is read from shared preferences under "zip_password" and applied only when the
     * archive is encrypted. Returned paths join extractedPath and the entry name with no
     * separator, so extractedPath must end with one.
     */
    public static List<String> unzip(Context context, String zippedFile, String extractedPath) throws IOException, ZipException {
        List<String> unzippedFilePaths = new ArrayList<>();
        String zipPassword = (String) FoMobSharedPrefs.getInstance().get("zip_password", "");
        try {
            ZipFile zipFile = new ZipFile(zippedFile);
            if (zipFile.isEncrypted()) {
                zipFile.setPassword(zipPassword);
            }
            List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
            File baseDir = new File(extractedPath).getCanonicalFile();
            // All entries are checked before extractAll, so one escaping entry stops the job
            // before anything is written; that ZipException is caught below and logged, and an
            // empty list is returned.
            for (FileHeader fileHeader : fileHeaderList) {
                if (!isInsideFolder(baseDir, fileHeader.getFileName())) {
                    throw new ZipException("Entry is outside of the target dir: " + fileHeader.getFileName());
                }
            }
            zipFile.extractAll(extractedPath);
            for (int i = 0; i < fileHeaderList.size(); i++) {
                unzippedFilePaths.add(extractedPath + fileHeaderList.get(i).getFileName());
            }

        } catch (ZipException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }

        return unzippedFilePaths;

    }

    /**
     * Canonical paths resolve "..": with base "/data/out", entry "../x" becomes "/data/x" and is
     * rejected. Adding the separator keeps a sibling such as "/data/outside" from matching the
     * prefix "/data/out".
     */
    private static boolean isInsideFolder(File baseDir, String entryName) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String entryPath = new File(baseDir, entryName).getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        return entryPath.equals(basePath) || entryPath.startsWith(prefix);
    }
}
