/*
 * Runs as a background task that packs two database files, a preferences file and, when log
 * compression succeeds, a zip of the logs into one archive. It then uploads that archive to S3
 * using credentials read from shared preferences. onPreExecute and onPostExecute notify the
 * LoadingDialogInterface on the main thread. doInBackground compresses the logs, builds the
 * archive and uploads, in that order. The upload runs only if the archive was written, and the
 * result passed to onLogUploadFinished is true only when both steps succeed.
 */
package com.torrarex.fomobility.utils;

import android.os.AsyncTask;

import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.elvishew.xlog.LogUtils;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.db.FoMobSharedPrefs;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class SyncDatabasesZip extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "SyncDatabasesZip";
    private String localDb, syncDb, sharedPref, zipFilePath, syncCompletedMessage;
    boolean status;
    private LoadingDialogInterface loadingDialogInterface;
    private File logZipFile;

    public SyncDatabasesZip(String localDb, String syncDb, String sharedPref,
                            String zipFilePath,
                            LoadingDialogInterface loadingDialogInterface) {
        this.localDb = localDb;
        this.syncDb = syncDb;
        this.sharedPref = sharedPref;
        this.zipFilePath = zipFilePath;
        this.loadingDialogInterface = loadingDialogInterface;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        loadingDialogInterface.onLogUploadStarted();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // A failed log compression only drops the logs entry. A failed archive short-circuits the
        // && so nothing is uploaded.
        return zip(generateLogZip()) && uploadToS3();

    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        loadingDialogInterface.onLogUploadFinished(aBoolean);
        super.onPostExecute(aBoolean);
    }

    // Packs both databases, the preferences, and the log zip if requested, into zipFilePath.
    private boolean zip(boolean willAddLogZip) {
        boolean status = false;
        ZipOutputStream zipOutputStream = null;
        // Tracks the input stream that is currently open, so the finally block can close it when
        // an exception interrupts a copy.
        BufferedInputStream openStream = null;
        try {
            // The database and preference paths given to the constructor are resolved relative to the app's data
            // directory.
            File dataDirectory = new File(FoMobilityApplication.getContext().getApplicationInfo().dataDir);
            // Creates or overwrites the archive at zipFilePath before any entry is written.
            FileOutputStream fileOutputStream = new FileOutputStream(zipFilePath);
            zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));
            byte data[] = new byte[2048];
            File fLocalDb = new File(dataDirectory, localDb);
            FileInputStream fis = new FileInputStream(fLocalDb);
            BufferedInputStream bufferedInputStream = openStream = new BufferedInputStream(fis, 2048);
            // The database entries get fixed names whatever the source files are called, while the
            // preferences entry keeps its own file name.
            ZipEntry zipEntry = new ZipEntry("local.sqlite");
            zipOutputStream.putNextEntry(zipEntry);
            int lDbCount;
            // Copies in 2048-byte chunks: a 5000-byte file is written as 2048, 2048 and 904 bytes
            // before read returns -1.
            while ((lDbCount = bufferedInputStream.read(data, 0, 2048)) != -1) {
                zipOutputStream.write(data, 0, lDbCount);
            }
            bufferedInputStream.close();

            byte data1[] = new byte[2048];
            File fSyncDb = new File(dataDirectory, syncDb);
            FileInputStream fis1 = new FileInputStream(fSyncDb);
            BufferedInputStream bufferedInputStream1 = openStream = new BufferedInputStream(fis1, 2048);
            ZipEntry zipEntry1 = new ZipEntry("sync.sqlite");
            zipOutputStream.putNextEntry(zipEntry1);
            int sDbCount;
            while ((sDbCount = bufferedInputStream1.read(data1, 0, 2048)) != -1) {
                zipOutputStream.write(data1, 0, sDbCount);
            }
            bufferedInputStream1.close();

            File fSharedPref = new File(dataDirectory, sharedPref);
            BufferedInputStream bufferedInputStreamPref = openStream = new BufferedInputStream(new FileInputStream(fSharedPref), 2048);
            zipOutputStream.putNextEntry(new ZipEntry(fSharedPref.getName()));
            int prefCount;
            while ((prefCount = bufferedInputStreamPref.read(data1, 0, 2048)) != -1) {
                zipOutputStream.write(data1, 0, prefCount);
            }
            bufferedInputStreamPref.close();

            if (willAddLogZip) {
                byte data2[] = new byte[2048];
                logZipFile = new File(FileManager.getTempLogZipLocation());
                FileInputStream fis2 = new FileInputStream(logZipFile);
                BufferedInputStream bufferedInputStream2 = openStream = new BufferedInputStream(fis2, 2048);
                ZipEntry zipEntry2 = new ZipEntry("logs.zip");
                zipOutputStream.putNextEntry(zipEntry2);
                int lgDbCount;
                while ((lgDbCount = bufferedInputStream2.read(data2, 0, 2048)) != -1) {
                    zipOutputStream.write(data2, 0, lgDbCount);
                }
                bufferedInputStream2.close();
                // The temporary log zip is deleted only after it has been copied in. An earlier
                // failure leaves it in place.
                logZipFile.delete();
            }

            // Closing writes the archive's trailing directory, so status becomes true only once
            // the archive is complete.
            zipOutputStream.close();
            status = true;
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage(), e);
        } finally {
            closeQuietly(openStream);
            closeQuietly(zipOutputStream);
        }
        return status;
    }

    /**
     * Null is ignored and an IOException on close is only logged, so cleanup in the finally block
     * does not replace the original error.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            LogUtil.e(TAG, "closeQuietly: " + e.getMessage(), e);
        }
    }

    private boolean uploadToS3() {

        File fileSync = new File(zipFilePath);
        final AwsS3UploadCredentials uploadCredentials = getAwsS3Credentials();
        AWSCredentials credentials = new AWSCredentials() {
            @Override
            public String getAWSAccessKeyId() {
                return uploadCredentials.getAccessId();
            }

            @Override
            public String getAWSSecretKey() {
                return uploadCredentials.getSecretKey();
            }
        };
        AmazonS3Client s3Client = new AmazonS3Client(credentials);
        String key = String.format("%s/%s/%s", "production", FoMobilityApplication.getAppOwner().getCode(),
                fileSync.getName());
        PutObjectRequest putObjectRequest = new PutObjectRequest(uploadCredentials.getBucketName(), key, fileSync);
        LogUtil.e(TAG, "uploadToS3: " + key + " , "+ putObjectRequest.getKey());
        try {
            // putObject is synchronous and runs here on the background thread.
            s3Client.putObject(putObjectRequest);
            LogUtil.e(TAG, "uploadToS3: file uploaded "+ fileSync.getName());

            // The local archive is removed only after a successful upload, and a failed delete is
            // not treated as an error. A failed upload keeps the file and returns false.
            if(fileSync.delete()){
                LogUtil.e(TAG, "uploadToS3: file deleted "+ fileSync.getName());
            }
            return true;
        }  catch (Exception e) {
            LogUtil.e(TAG, "uploadToS3: file upload failed "+ fileSync.getName(), e);
            return false;
        }
    }

    private boolean generateLogZip() {
        try {
            // Compresses the log storage directory into the temporary log zip that zip() later
            // copies in. Only IOException is caught here.
            LogUtils.compress(FileManager.getLogStorageLocation(), FileManager.getTempLogZipLocation());
            LogUtil.e(TAG, "generateLogZip: LogUtil Zip generated");
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, "generateLogZip: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * The callbacks are delivered on the main thread by onPreExecute and onPostExecute. success is
     * false when the archive or the upload failed.
     */
    public interface LoadingDialogInterface {
        void onLogUploadStarted();
        void onLogUploadFinished(Boolean success);
    }

    private AwsS3UploadCredentials getAwsS3Credentials() {
        // Each value defaults to an empty string when its key is missing, and each result is cast
        // to String.
        String accessId = (String) FoMobSharedPrefs.getInstance().get("AWSAccessKey", "");
        String secretKey = (String) FoMobSharedPrefs.getInstance().get("AWSSecretKey", "");
        String bucketName = (String) FoMobSharedPrefs.getInstance().get("S3BucketName", "");
        String regions = (String) FoMobSharedPrefs.getInstance().get("S3RegionName", "");

        return new AwsS3UploadCredentials(accessId, secretKey, bucketName, regions);
    }

}
