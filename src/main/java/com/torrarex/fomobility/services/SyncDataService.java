/*
 * Downloads a zipped JSON sync payload, unpacks it and hands it to a DataParser, running on the
 * IntentService worker thread. onHandleIntent runs an optional full login sync, then a
 * differential sync. Each pass clears temp storage, streams the zip to syncFilePath and calls
 * parseSyncCall, which picks its parser from the shared syncType field. It then rebuilds beat
 * plans. Progress is reported through the login status in FoMobSharedPrefs and through the
 * application's optional differential listener, which is null-checked before every call.
 */
package com.torrarex.fomobility.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.torrarex.fomobility.R;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dataparser.DataParser;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.exceptions.DataParserException;
import com.torrarex.fomobility.exceptions.VillageNotAssignedException;
import com.torrarex.fomobility.network.AuthHeaderJsonObjectRequest;
import com.torrarex.fomobility.network.NetworkController;
import com.torrarex.fomobility.utils.AuthTokenUtil;
import com.torrarex.fomobility.utils.ExceptionUtil;
import com.torrarex.fomobility.utils.FileManager;
import com.torrarex.fomobility.utils.FileUtils;
import com.torrarex.fomobility.utils.SyncFactory;
import com.torrarex.fomobility.utils.ToastMaker;
import com.torrarex.fomobility.utils.ZipUtils;
import com.torrarex.fomobility.webentities.WeLogin;
import com.torrarex.fomobility.webentities.WeSyncData;
import com.torrarex.fomobility.webentities.WeSyncUrlPath;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.lingala.zip4j.exception.ZipException;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncDataService extends IntentService {
    protected static final String TAG = SyncDataService.class.getSimpleName();
    private FoMobSharedPrefs foMobSharedPrefs;
    private FoMobilityApplication appContext;
    private String syncType;
    /**
     * Zip name inside the temp storage directory; downloadZipFile writes it and parseSyncCall
     * unzips it.
     */
    private String SYNC_FILE_NAME = "sync.zip";
    /**
     * Resolved once when the service instance is built. It lives in the directory that
     * clearStorage empties, so each download starts from a fresh file.
     */
    private String syncFilePath = FileManager.getTempStorageLocation() + SYNC_FILE_NAME;

    public SyncDataService() {
        super(TAG);
    }

    /**
     * Work starts here on the worker thread. A missing "sync_type" extra is treated as
     * "login_sync". Any other value skips the login pass and goes straight to a differential sync
     * with isLoginSync false, so later failures leave the login status untouched.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        appContext = (FoMobilityApplication) getApplicationContext();
        boolean isLoginSync = false;
        foMobSharedPrefs = FoMobSharedPrefs.getInstance();
        syncType = intent.getStringExtra("sync_type");
        if (syncType == null) {
            syncType = "login_sync";
        }
        boolean isSyncingDone = true;
        if (syncType.equals("login_sync")) {
            // Status stays "syncing" after a successful loginSync. Only differentialSync moves it
            // to "synced".
            foMobSharedPrefs.setLoginStatus("syncing");
            isSyncingDone = loginSync();
            isLoginSync = true;
        }
        if (isSyncingDone) {
            // Switched before the differential pass, because parseSyncCall reads this field to
            // choose its parser.
            syncType = "differential_sync";
            differentialSync(isLoginSync);
        } else {
            killService();
        }

    }

    /**
     * Full sync from the stored sync URL: clear storage, download, parse, rebuild beat plans.
     * Returns true only when parseSyncCall returns true and createProgressBeatPlan completes. A
     * failed download, a false parse result and a caught exception all set "not_synced". Each of
     * them also notifies the listener except the false parse result, where parseSyncCall may
     * already have reported the reason.
     */
    private boolean loginSync() {
        XLog.Log.d(TAG, "loginSync: called");
        XLog.Log.e(TAG, "loginSync: SYNC URL : " + foMobSharedPrefs.getSyncUrl());
        clearStorage();

        boolean isDownloadSuccess = downloadZipFile(foMobSharedPrefs.getSyncUrl());

        boolean isSyncingSuccess = false;
        if (isDownloadSuccess) {
            if (appContext.getDifferentialListener() != null) {
                appContext.getDifferentialListener().onDifferentialParseStart();
            }
            String errorMessage;
            try {
                if (parseSyncCall()) {
                    createProgressBeatPlan();
                    isSyncingSuccess = true;
                } else {
                    foMobSharedPrefs.setLoginStatus("not_synced");
                }
            } catch (ZipException | SQLException | VillageNotAssignedException e) {
                foMobSharedPrefs.setLoginStatus("not_synced");
                errorMessage = getMessageFromException(e);
                if (appContext.getDifferentialListener() != null) {
                    appContext.getDifferentialListener().onDifferentialFail(errorMessage);
                }
                ExceptionUtil.logException(e, false, SyncDataService.class, null);
            } catch (DataParserException e) {
                foMobSharedPrefs.setLoginStatus("not_synced");
                if (appContext.getDifferentialListener() != null) {
                    appContext.getDifferentialListener().onDifferentialFail(e);
                }
                ExceptionUtil.logException(e, false, SyncDataService.class, null);
            }

        } else {
            foMobSharedPrefs.setLoginStatus("not_synced");
            if (appContext.getDifferentialListener() != null) {
                appContext.getDifferentialListener().onDifferentialFail();
            }
        }
        return isSyncingSuccess;
    }

    /**
     * Same steps as loginSync, except the boolean from parseSyncCall is not checked. Success is
     * set whenever no listed exception is thrown.
     */
    private boolean secondLoginSync() {
        XLog.Log.e(TAG, "secondLoginSync: SYNC URL : " + foMobSharedPrefs.getSyncUrl());
        clearStorage();

        boolean isDownloadSuccess = downloadZipFile(foMobSharedPrefs.getSyncUrl());

        boolean isSyncingSuccess = false;
        if (isDownloadSuccess) {
            if (appContext.getDifferentialListener() != null) {
                appContext.getDifferentialListener().onDifferentialParseStart();
            }
            String errorMessage;
            try {
                parseSyncCall();
                createProgressBeatPlan();
                isSyncingSuccess = true;
            } catch (ZipException | SQLException | VillageNotAssignedException e) {
                foMobSharedPrefs.setLoginStatus("not_synced");
                errorMessage = getMessageFromException(e);
                if (appContext.getDifferentialListener() != null) {
                    appContext.getDifferentialListener().onDifferentialFail(errorMessage);
                }
                ExceptionUtil.logException(e, false, SyncDataService.class, null);
            } catch (DataParserException e) {
                foMobSharedPrefs.setLoginStatus("not_synced");
                if (appContext.getDifferentialListener() != null) {
                    appContext.getDifferentialListener().onDifferentialFail(e);
                }
                ExceptionUtil.logException(e, false, SyncDataService.class, null);
            }

        } else {
            foMobSharedPrefs.setLoginStatus("not_synced");
            if (appContext.getDifferentialListener() != null) {
                appContext.getDifferentialListener().onDifferentialFail();
            }
        }
        return isSyncingSuccess;
    }

    /**
     * Differential pass. With no stored sync time it reports success without contacting the
     * server, and marks "synced" if it follows a login sync. Otherwise it asks the server for the
     * diff zip path, downloads and parses that zip, and rebuilds beat plans. Status changes and
     * failure callbacks happen only for login syncs, with one exception: a missing village
     * assignment outside login.
     */
    private boolean differentialSync(boolean isLoginSync) {
        XLog.Log.d(TAG, "differentialSync: called");
        Long timeOfLastDataDownload = FoMobSharedPrefs.getInstance().getSyncTime();

        if (timeOfLastDataDownload == null) {
            if (isLoginSync) {
                foMobSharedPrefs.setLoginStatus("synced");
            }
            if (appContext.getDifferentialListener() != null) {
                appContext.getDifferentialListener().onDifferentialSuccess();
            }

            return true;
        }
        try {
            // Stores the returned path as the diff URL in prefs. The next line's download reads it
            // back, so this call must come first.
            getZipFilePathFromServer(FoMobilityApplication.getDifferentialUrl());
            // The download opens its file in append mode, so leftovers from the login pass must be
            // deleted before the diff zip is written.
            clearStorage();
            boolean isDownloadSuccess = downloadZipFile(foMobSharedPrefs.getDiffUrl());

            if (isDownloadSuccess) {
                if (appContext.getDifferentialListener() != null) {
                    appContext.getDifferentialListener().onDifferentialParseStart();
                }

                try {
                    if (!parseSyncCall()) {
                        if (isLoginSync) {
                            foMobSharedPrefs.setLoginStatus("not_synced");
                        }
                        return false;
                    }
                    createProgressBeatPlan();
                    if (isLoginSync) {
                        foMobSharedPrefs.setLoginStatus("synced");

                    }
                    if (appContext.getDifferentialListener() != null) {
                        appContext.getDifferentialListener().onDifferentialSuccess();
                    }
                } catch (Exception e) {
                    // Only the cause is checked here, so a VillageNotAssignedException thrown
                    // directly by parseSyncCall goes to the else branch. In a background sync this
                    // case marks "not_synced", schedules a full data wipe in five seconds and
                    // shows a toast.
                    if ((e.getCause() instanceof VillageNotAssignedException) && !isLoginSync) {
                        foMobSharedPrefs.setLoginStatus("not_synced");
                        if (appContext.getDifferentialListener() != null) {
                            appContext.getDifferentialListener().onDifferentialFail(e);
                        }
                        clearData();
                        ToastMaker.getInstance().createToast(R.string.villages_not_assigned);
                    } else {
                        if (isLoginSync) {
                            foMobSharedPrefs.setLoginStatus("not_synced");
                            if (appContext.getDifferentialListener() != null) {
                                // In a login sync, parser failures pass the exception object to
                                // the listener, while any other exception is turned into a generic
                                // text.
                                if (e instanceof DataParserException) {
                                    appContext.getDifferentialListener().onDifferentialFail((DataParserException) e);
                                } else {
                                    appContext.getDifferentialListener().onDifferentialFail(getMessageFromException(e));
                                }
                            }
                        }
                    }
                    ExceptionUtil.logException(e, false, SyncDataService.class, null);
                    return false;
                }
            } else {
                // A failed diff download is silent outside login. The method still falls through
                // to return true.
                if (isLoginSync) {
                    foMobSharedPrefs.setLoginStatus("not_synced");
                    if (appContext.getDifferentialListener() != null) {
                        appContext.getDifferentialListener().onDifferentialFail();
                    }
                }
            }

        } catch (UnsupportedEncodingException | ExecutionException | InterruptedException | JSONException | TimeoutException e) {
            String messageFromException;
            if (isLoginSync) {
                messageFromException = getMessageFromException(e);
                foMobSharedPrefs.setLoginStatus("not_synced");
                if (appContext.getDifferentialListener() != null) {
                    appContext.getDifferentialListener().onDifferentialFail(messageFromException);
                }
            }
            ExceptionUtil.logException(e, false, SyncDataService.class, null);
            return false;
        }

        return true;
    }

    /**
     * Maps exception types to user-facing texts in the order tested. For example, a JSONException
     * yields "Data parsing error", and any type not listed, such as VillageNotAssignedException,
     * yields the generic retry message.
     */
    private String getMessageFromException(Exception e) {
        String message;
        if (e instanceof ZipException ||
                e instanceof SQLException ||
                e instanceof JSONException) {
            message = "Data parsing error";
        } else if (e instanceof TimeoutException) {
            message = "Network connection time out occurred";
        } else if (e instanceof UnsupportedEncodingException ||
                e instanceof InterruptedException) {
            message = "Data sync process has been interrupted";
        } else if (e instanceof ExecutionException) {
            message = "Problem while connecting server";
        } else {
            message = "Some error occurred please try again later";
        }

        return message;
    }

    /**
     * Sends a GET carrying the JSON form of a new WeLogin through the Volley queue. It then blocks
     * on the future, which is possible only because this runs off the main thread. A token in the
     * reply replaces the saved auth token. A null zip path leaves the previously stored diff URL
     * in place, so the caller downloads that older URL.
     */
    private void getZipFilePathFromServer(String url) throws JSONException, InterruptedException, ExecutionException, TimeoutException {
        XLog.Log.d(TAG, "getZipFilePathFromServer: get diff url:" + url);
        Gson gson = new Gson();
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        final WeLogin weLogin = new WeLogin();
        // Gson serialises the default WeLogin, and org.json parses that text again so Volley can
        // send it as the request body.
        JSONObject jsonObject = new JSONObject(gson.toJson(weLogin));
        AuthHeaderJsonObjectRequest request = new AuthHeaderJsonObjectRequest(Request.Method.GET, url, jsonObject, future, future);
        NetworkController.getInstance().addToRequestQueue(request);
        JSONObject resultObj = future.get(10, TimeUnit.MINUTES); //Long timeout for getting the diff data
        WeSyncUrlPath weSyncUrlPath = gson.fromJson(resultObj.toString(), WeSyncUrlPath.class);

        if (weSyncUrlPath.getJwToken() != null) {
            AuthTokenUtil.saveToken(weSyncUrlPath.getJwToken());
            XLog.Log.e(TAG, "Saving Token");
        }
        String syncPath = weSyncUrlPath.getZippedFilePath();
        XLog.Log.e(TAG, "Differential URL : " + syncPath);
        if (syncPath != null) {
            FoMobSharedPrefs.getInstance().setDiffUrl(syncPath);
        } else {
            XLog.Log.e(TAG, "Invalid zip path");
        }

    }

    /**
     * Deletes only plain files directly inside the temp storage directory, including the previous
     * sync.zip and any extracted files. Nothing happens when the path is not a directory.
     */
    private void clearStorage() {
        String storageLoc = FileManager.getTempStorageLocation();
        File fileLocation = new File(storageLoc);
        if (fileLocation.isDirectory()) {
            File[] files = fileLocation.listFiles();
            for (File file : files) {
                file.delete();
            }
        }

    }

    /**
     * Streams the URL body to syncFilePath in 4096-byte chunks. Any exception during connect, read
     * or write is logged and turns the result false, but bytes already written stay on disk until
     * the next clearStorage.
     */
    private boolean downloadZipFile(final String url) {
        URL fileUrl;
        int bytesRead;
        byte[] buf = new byte[4096];
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        HttpURLConnection urlConnection = null;
        boolean isDownloaded = true;
        try {
            fileUrl = new URL(url);
            XLog.i("url " + url);
            urlConnection = (HttpURLConnection) fileUrl.openConnection();
            bufferedInputStream = new BufferedInputStream(urlConnection.getInputStream());//getting input stream from url

            // The true flag opens the file in append mode, so callers rely on clearStorage having
            // run first.
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(syncFilePath, true));//out put stream for zip file with syncFilePath path
            while ((bytesRead = bufferedInputStream.read(buf)) != -1) {
                bufferedOutputStream.write(buf, 0, bytesRead);
            }

        } catch (final Exception e) {
            isDownloaded = false;
            ExceptionUtil.logException(e, false, SyncDataService.class, null);
        } finally {
            // The output stream is closed first so buffered bytes are flushed. A close failure is
            // only logged and does not change the result.
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }

            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return isDownloaded;
    }

    /**
     * Unzips the downloaded file into temp storage and reads one extracted entry as JSON into
     * WeSyncData. It requires the group to be "FO", ignoring case. Returns false on an IOException
     * or a wrong group. A null WeSyncData skips parsing but still returns true.
     */
    private boolean parseSyncCall() throws ZipException, SQLException, VillageNotAssignedException {
        String zipFileUrl = null;
        WeSyncData WeSyncData;
        try {

            String extractLocation = FileManager.getTempStorageLocation();
            List<String> resultList = ZipUtils.unzip(getApplicationContext(), syncFilePath, extractLocation);
            // The loop keeps overwriting zipFileUrl, so only the last extracted path is read. For
            // example, with two entries only the second is parsed.
            for (int i = 0; i < resultList.size(); i++) {
                zipFileUrl = resultList.get(i);
            }

            String fileContent = FileUtils.getStringFromFile(zipFileUrl);
            Gson gson = new Gson();
            WeSyncData = gson.fromJson(fileContent, WeSyncData.class);
        } catch (IOException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
            return false;
        }

        if (WeSyncData != null) {
            if (WeSyncData.getGroup() != null && WeSyncData.getGroup().equalsIgnoreCase("FO")) {
                // The parser depends on syncType: "login_sync" during the login pass and
                // "differential_sync" after onHandleIntent switches it.
                DataParser parser = SyncFactory.getDataParserByFlag(syncType);
                try {
                    parser.parseSync(WeSyncData);
                } catch (RuntimeException re) {
                    // Runtime failures inside the parser are rethrown as DataParserException,
                    // which the callers catch separately.
                    throw new DataParserException(re);
                }
            } else {
                if (appContext.getDifferentialListener() != null) {
                    appContext.getDifferentialListener().onDifferentialFail("This application is only for FOs");
                }

                return false;
            }

        }

        // Employee image fetching is started only after a successful or skipped parse, never when
        // this method returns false or throws.
        startService(new Intent(getApplicationContext(), GetEmployeeImageService.class));
        return true;
    }

    /**
     * Rebuilds beat plans from the newly parsed data and then loads fortnight data through the
     * application. Callers run it only after parseSyncCall succeeds.
     */
    private void createProgressBeatPlan() {
        FoMobilityApplication.createProgressBeatPlans();
        appContext.getFortNightData();
    }

    private void killService() {
        stopSelf();
    }

    /**
     * Called from differentialSync's village-not-assigned branch, right after the "not_synced"
     * status is set and the toast is requested.
     */
    private void clearData() {
        // The Handler is bound to the main looper. The clear runs 5000 ms after this
        // call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                FoMobilityApplication.clearData(getApplicationContext());
            }
        }, 5000L);
    }
}
