/*
 * Serves farmer and retailer lists to content resolvers as read-only cursors. A static UriMatcher
 * maps three path segments under AUTHORITY to integer codes, and query dispatches on that code to
 * a helper. Each helper picks a village id, either from the last village held by the application
 * object or from one of two shared preference keys, and asks CustomerDAO for matching rows. Each
 * cursor is registered for change notification on the request URI, so delete and update, which
 * change no data but call notifyChange, make observers re-query. onCreate sets up the database and
 * DAO that every query uses.
 */
package com.torrarex.fomobility.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.elvishew.xlog.XLog;
import com.torrarex.fomobility.app.FoMobilityApplication;
import com.torrarex.fomobility.dao.CustomerDAO;
import com.torrarex.fomobility.db.FoMobSharedPrefs;
import com.torrarex.fomobility.db.Geo;

import java.sql.SQLException;

public class FOMobilityContentProvider extends ContentProvider {


    private static final String TAG = FOMobilityContentProvider.class.getSimpleName();

    public static final String AUTHORITY = "com.torrarex.fomobility.contentprovider";
    public static final String PREFIX = "content://";

    public static final String DATA_TYPE_FARMER = "farmer";
    public static final String DATA_TYPE_RETAILER = "retailer";
    public static final String DATA_TYPE_RETAILER_BY_GEO_CODE = "retailer_by_geo_code";

    /**
     * These are the codes uriMatcher.match returns, so they must stay distinct.
     */
    private static final int FARMER = 1;
    private static final int RETAILER = 2;
    private static final int RETAILER_BY_GEO_CODE = 3;


    /**
     * This matcher is shared by all instances and filled once in the static block.
     */
    private static UriMatcher uriMatcher = null;

    private Context context;
    private CustomerDAO customerDAO;

    static {
        // NO_MATCH makes unregistered paths return -1, which falls to the default branch.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, DATA_TYPE_FARMER, FARMER);
        uriMatcher.addURI(AUTHORITY, DATA_TYPE_RETAILER, RETAILER);
        uriMatcher.addURI(AUTHORITY, DATA_TYPE_RETAILER, RETAILER);
        uriMatcher.addURI(AUTHORITY, DATA_TYPE_RETAILER_BY_GEO_CODE, RETAILER_BY_GEO_CODE);


    }

    @Override
    public boolean onCreate() {
        context = getContext();
        // The database must be set before getDatabase is read for the DAO.
        FoMobilityApplication.setDatabase(context);
        customerDAO = new CustomerDAO(FoMobilityApplication.getDatabase());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        // This stays null for unmatched URIs or failed queries, so callers must handle a null
        // cursor.
        Cursor result = null;

        switch (uriMatcher.match(uri)) {
            case FARMER:
                result = caseFarmer(uri);
                break;

            case RETAILER:
                result = caseRetailer(uri);
                break;
            case RETAILER_BY_GEO_CODE:
                result = caseRetailerPronutriva(uri);
                break;


            default:
                XLog.Log.e(TAG, "Not found");

        }
        return result;
    }

    private Cursor caseFarmer(Uri uri) {
        Cursor farmerCursor = null;
        // Without a last village, the query is run with 0.
        Long villageId = 0L;

        try {
            Geo lastVillage = FoMobilityApplication.getLastVillage();
            if (lastVillage != null) {
                villageId = lastVillage.getId();
            }
            // A SQLException leaves the cursor null, and the null check below then skips
            // notification.
            farmerCursor = customerDAO.getAllFarmersByVillage(villageId);
        } catch (SQLException sqe) {
            XLog.Log.e(TAG, sqe.getMessage(), sqe);
        }
        //set request URI to farmers list
        if (farmerCursor != null)
            farmerCursor.setNotificationUri(context.getContentResolver(), uri);

        return farmerCursor;
    }

    private Cursor caseRetailer(Uri uri) {

        Cursor retailerCursor = null;

        try {
            // The default is boxed to a Long, and the stored value must also be a Long for this
            // cast to succeed.
            Long villageId =  (Long)FoMobSharedPrefs.getInstance().get("selected_geo", (long) 0);
            retailerCursor = customerDAO.getAllRetailersByVillage(villageId);
            retailerCursor.setNotificationUri(context.getContentResolver(), uri);
        } catch (SQLException sqe) {
            XLog.Log.e(TAG, sqe.getMessage(), sqe);
        }

        return retailerCursor;
    }

    private Cursor caseRetailerPronutriva(Uri uri) {

        Cursor retailerCursor = null;

        try {
            // This uses a separate preference key, so this list keeps its own selection apart from
            // RETAILER.
            Long villageId =  (Long)FoMobSharedPrefs.getInstance().get("selected_geo_pronutriva", (long) 0);
            retailerCursor = customerDAO.getAllRetailersByVillage(villageId);
            // If the DAO returns null, the NullPointerException here is caught below and null is
            // returned.
            retailerCursor.setNotificationUri(context.getContentResolver(), uri);
        } catch (NullPointerException | SQLException sqe) {
            XLog.Log.e(TAG, sqe.getMessage(), sqe);
        }

        return retailerCursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The values are ignored, and no row URI is produced.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Passing a null observer notifies every observer of this URI, including cursors from
        // query, and then 0 rows are reported.
        context.getContentResolver().notifyChange(uri, null);
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        // This works like delete: it only triggers a re-query and reports 0 rows changed.
        context.getContentResolver().notifyChange(uri, null);
        return 0;
    }
}
