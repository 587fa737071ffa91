/*
 * Lays out the app's private storage tree and hands out paths inside it. initialize must run
 * first: it resolves the package's data directory, stores "<dataDir>/FOMOBILITY_FOLDER" in
 * BASE_FOLDER and creates the standard subfolders. Until then BASE_FOLDER is null, and every
 * location getter would return a path starting with "null". The remaining helpers map MIME types
 * to extensions and copy or delete files. They report I/O errors by logging and returning false,
 * not by throwing.
 */
package com.torrarex.fomobility.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.elvishew.xlog.XLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager  {

    private static final String TAG = FileManager.class.getSimpleName();

    public static String BASE_FOLDER_NAME = "FOMOBILITY_FOLDER";

    public static String BASE_FOLDER;
    private static final String PROFILE_IMAGES_FOLDER = "profiles";
    private static final String COMPANY_IMAGES_FOLDER = "company_images";
    private static final String OTHER_IMAGES_FOLDER = "other";
    public static final String BRAND_IMAGES_FOLDER = "brands";
    public static final String SKU_IMAGES_FOLDER = "skus";
    public static final String ARTIFACTS_IMAGES_FOLDER = "artifacts";
    private static final String CUSTOMER_SIGN_IMAGES_FOLDER = "customer_sign";
    public static final String TEMP_FOLDER = "temp";
    public static final String IMAGES_FOLDER = "images";
    public static final String DATABASE_BACKUP_FOLDER = "databases";
    public static final String LOG_FOLDER = "logs";
    public static final String LOG_TEMP_ZIP_FILE = "tempLogZip.zip";

    public static String localDbPath = "databases/FoMobDatabase.sqlite";
    public static String syncDbPath = "databases/SimplyReliableDB.sqlite";
    public static String tempLogZip = "//data//data//com.torrarex.fomobility//FOMOBILITY_FOLDER//temp//tempLogZip.zip";
    public static String sharedPrefPath = "shared_prefs/FoMobSharedPrefs.xml";
    public static final String BANNER_NAME = "banner.png";
    public static final String BANNER_THANKYOU = "thankyou.png";


    /**
     * Initilize the file system
     *
     * @param context
     * @throws Exception
     */
    public static void initialize(Context context) throws Exception {
        //base folder - <app data dir>/FOMOBILITY_FOLDER
        BASE_FOLDER = getBaseFolder(context);
        createFolderStructure();
    }

    private static String getBaseFolder(Context context) throws Exception {
        String baseFolder;
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            // For example, a data directory of D gives a base folder of "D/FOMOBILITY_FOLDER".
            baseFolder = packageInfo.applicationInfo.dataDir + File.separator + BASE_FOLDER_NAME;
        } catch (PackageManager.NameNotFoundException e) {
            // Only the message of NameNotFoundException is kept; its stack trace is not chained to
            // the new exception.
            throw new Exception("Data dir not found : " + e.getMessage());
        }
        return baseFolder;
    }

    private static void createFolderStructure() {

        File parentFolder = new File(BASE_FOLDER);
        if (!parentFolder.exists()) {
            // Plain mkdir is enough here because the data directory already exists as the parent.
            parentFolder.mkdir();
        }

        // Only images, temp, profiles, other, customer_sign, databases and logs are created here.
        // The company_images and artifacts paths returned below are not created by this method.
        File sampleFolder = new File(BASE_FOLDER + File.separator + IMAGES_FOLDER);
        if (!sampleFolder.exists()) {
            sampleFolder.mkdirs();
        }

        sampleFolder = new File(parentFolder.getPath() + File.separator + TEMP_FOLDER);
        if (!sampleFolder.exists()) {
            sampleFolder.mkdirs();
        }

        sampleFolder = new File(parentFolder.getPath() + File.separator + PROFILE_IMAGES_FOLDER);
        if (!sampleFolder.exists()) {
            sampleFolder.mkdirs();
        }

        sampleFolder = new File(parentFolder.getPath() + File.separator + OTHER_IMAGES_FOLDER);
        if (!sampleFolder.exists()) {
            sampleFolder.mkdirs();
        }


        sampleFolder = new File(parentFolder.getPath() + File.separator + CUSTOMER_SIGN_IMAGES_FOLDER);
        if (!sampleFolder.exists()) {
            sampleFolder.mkdirs();
        }

        sampleFolder = new File(parentFolder.getPath() + File.separator + DATABASE_BACKUP_FOLDER);
        if (!sampleFolder.exists()) {
            // This uses mkdir rather than mkdirs, which relies on the base folder created just
            // above.
            sampleFolder.mkdir();
        }

        sampleFolder = new File(parentFolder.getPath() + File.separator + LOG_FOLDER);
        if (!sampleFolder.exists()) {
            sampleFolder.mkdir();
        }
    }

    /**
     * return artifacts image storage location
     */
    public static String getArtifactsStorageLocation() {
        return BASE_FOLDER + File.separator + ARTIFACTS_IMAGES_FOLDER + File.separator;
    }

    /**
     * return sample image storage location
     */
    public static String getImageStorageLocation() {
        return BASE_FOLDER + File.separator + IMAGES_FOLDER + File.separator;
    }

    public static String getCompanyImageStorageLocation() {
        return BASE_FOLDER + File.separator + COMPANY_IMAGES_FOLDER + File.separator;
    }

    public static String getProfileImageStorageLocation() {
        return BASE_FOLDER + File.separator + PROFILE_IMAGES_FOLDER + File.separator;
    }

    public static String getOtherImageStorageLocation() {
        return BASE_FOLDER + File.separator + OTHER_IMAGES_FOLDER + File.separator;
    }

    public static String getTempStorageLocation() {
        return BASE_FOLDER + File.separator + TEMP_FOLDER + File.separator;
    }

    public static String getDatabaseBackUpLocation() {
        return BASE_FOLDER + File.separator + DATABASE_BACKUP_FOLDER + File.separator;
    }

    public static String getLogStorageLocation() {
        return BASE_FOLDER + File.separator + LOG_FOLDER + File.separator;
    }

    /**
     * For example, this gives "<BASE_FOLDER>/temp/tempLogZip.zip".
     */
    public static String getTempLogZipLocation() {
        return getTempStorageLocation() + LOG_TEMP_ZIP_FILE;
    }

    public static File getLogStorageFile() throws IOException {
        // Returns the logs directory itself, not a file inside it, and recreates it if it has been
        // deleted since initialize.
        File log = new File(BASE_FOLDER + File.separator + LOG_FOLDER + File.separator);
        if (!log.exists()) {
            log.mkdirs();
        }
        return log;
    }


    /**
     * make mime types
     *
     * @param mimeType
     * @return the extension with a leading dot, or an empty string
     */
    public static String getExtensionFromMimeType(String mimeType) {

        String extension;
        // A null mimeType throws at split, outside the try. For "image/png" the result is ".png".
        // For "png" the split has one element, so types[1] throws and an empty string is returned.
        String[] types = mimeType.split("/");
        try {
            extension = "." + types[1];
        } catch (Exception e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            XLog.Log.d(TAG, "String no in proper format for Mimetype or No mimeType Specified, " + mimeType);
            extension = "";
        }
        return extension;
    }


    /**
     * Reads data from a given file and copies it to a destination file
     *
     * @param copyFrom
     * @param copyTo
     * @return boolean
     */
    public static boolean copyFile(File copyFrom, File copyTo)  {

        try {
            boolean isSuccess = false;
            InputStream in = null;

            in = new FileInputStream(copyFrom);
            try {
                isSuccess = copyToFile(in, copyTo);
            } finally {
                // The source stream is closed even when the copy fails. copyToFile itself never
                // closes the stream it is given.
                in.close();
            }
            return isSuccess;
        } catch (IOException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    public static boolean copyToFile(InputStream inputStream, File destination) {
        try {
            // Any existing destination is removed first, so the result holds only the new bytes.
            if (destination.exists()) {
                destination.delete();
            }

            FileOutputStream out = new FileOutputStream(destination);
            try {
                byte[] buf = new byte[4096];
                int len;
                // Reads in 4 KB chunks until read returns -1 at end of stream.
                while ((len = inputStream.read(buf)) >= 0) {
                    out.write(buf, 0, len);
                }
            } finally {
                // flush, then an fsync through clear, then close, so the bytes reach storage
                // before true is returned.
                out.flush();
                clear(out);
                out.close();
            }

            return true;
        } catch (IOException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * A failed sync is only logged and does not change the copy's result.
     */
    private static void clear(FileOutputStream out) {
        try {
            out.getFD().sync();
        } catch (IOException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    public static void deleteFile(String path) {
        try {
            File file = new File(path);
            if(file.exists())
                file.delete();
        } catch (Exception e) {
            // Errors are logged at debug level, and the boolean result of delete is ignored, so
            // callers get no signal of failure.
            XLog.Log.d(TAG, e.getMessage(), e);
        }
    }

    public static void clearFolders() {
        File dir = new File(BASE_FOLDER_NAME);
        deleteRecursive(dir);
    }

    public static void deleteRecursive(File fileOrDirectory) {
        // Children are deleted depth-first, because File.delete fails on a directory that is not
        // empty.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);
        fileOrDirectory.delete();
    }
}
