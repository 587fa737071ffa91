/*
 * Copies the app's SQLite database file, located through context.getDatabasePath, byte for byte
 * into the folder that FileManager reports, under either a fixed name or one the caller gives.
 * Both overloads follow the same steps: open the source and destination, copy in 1024-byte blocks,
 * flush and close, and return true only when every block was written. An IOException while
 * opening, reading or closing is logged and gives false, while a RuntimeException is wrapped in
 * DataBackupException.
 */
package com.torrarex.fomobility.utils;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.db.FoMobilityDatabase;
import com.torrarex.fomobility.exceptions.DataBackupException;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class DatabaseBackUpUtil {
    private static final String FILE_NAME = "fomobilitybackup.db";
    private static final String TAG = DatabaseBackUpUtil.class.getSimpleName();

    /**
     * A file of the same name is overwritten, since FileOutputStream opens without append.
     */
    public static boolean backupDatabase(Context context) throws DataBackupException {
        String destDbToLocation = FileManager.getDatabaseBackUpLocation() + File.separator + FILE_NAME;
        boolean retVal = false;
        FileInputStream sourceDbFromLocation = null;
        OutputStream destDbDumpLocation = null;

        try {
            boolean completeSuccess = true;
            sourceDbFromLocation = new FileInputStream(context.getDatabasePath(FoMobilityDatabase.DATABASE_NAME));
            destDbDumpLocation = new FileOutputStream(destDbToLocation);

            byte[] buff = new byte[1024];
            int readLength;

            // read returns -1 at end of file, which ends the loop. It does not return 0 here
            // because the buffer is non-empty.
            while ((readLength = sourceDbFromLocation.read(buff)) > 0) {
                try {
                    // A failed write is logged and copying goes on, so the file may be incomplete.
                    // The method still finishes and returns false.
                    destDbDumpLocation.write(buff, 0, readLength);
                } catch (IOException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                    completeSuccess = false;
                }
            }

            // Flushing and closing inside try lets a failure reach the IOException handler. The
            // finally block closes again, which has no effect on an already closed stream.
            destDbDumpLocation.flush();
            destDbDumpLocation.close();
            sourceDbFromLocation.close();

            if (completeSuccess) {
                retVal = true;
            }
        } catch (IOException e) {
            // The failure is only logged, so retVal stays false.
            ExceptionUtil.logException(e, false, IOException.class, "");
        } catch (RuntimeException e) {
            // Runtime failures propagate as DataBackupException, and finally still closes both
            // streams first.
            throw new DataBackupException(e);
        } finally {
            closeQuietly(destDbDumpLocation);
            closeQuietly(sourceDbFromLocation);
        }
        return retVal;

    }

    /**
     * Runs the same copy as the one-argument overload but writes to nameToSave in the backup
     * folder, joined to the path as given.
     */
    public static boolean backupDatabase(Context context, String nameToSave) throws DataBackupException {
        String destDbToLocation = FileManager.getDatabaseBackUpLocation() + File.separator + nameToSave;
        boolean retVal = false;
        FileInputStream sourceDbFromLocation = null;
        OutputStream destDbDumpLocation = null;

        try {
            boolean completeSuccess = true;
            sourceDbFromLocation = new FileInputStream(context.getDatabasePath(FoMobilityDatabase.DATABASE_NAME));
            destDbDumpLocation = new FileOutputStream(destDbToLocation);

            byte[] buff = new byte[1024];
            int readLength;

            while ((readLength = sourceDbFromLocation.read(buff)) > 0) {
                try {
                    destDbDumpLocation.write(buff, 0, readLength);
                } catch (IOException e) {
                    XLog.Log.e(TAG, e.getMessage(), e);
                    completeSuccess = false;
                }
            }

            destDbDumpLocation.flush();
            destDbDumpLocation.close();
            sourceDbFromLocation.close();

            if (completeSuccess) {
                retVal = true;
            }
        } catch (IOException e) {
            ExceptionUtil.logException(e, false, IOException.class, "");
        } catch (RuntimeException e) {
            throw new DataBackupException(e);
        } finally {
            closeQuietly(destDbDumpLocation);
            closeQuietly(sourceDbFromLocation);
        }
        return retVal;

    }

    /**
     * Close failures are logged and swallowed, so they cannot replace the result or an exception
     * already propagating.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                XLog.Log.e(TAG, e.getMessage(), e);
            }
        }
    }
}
