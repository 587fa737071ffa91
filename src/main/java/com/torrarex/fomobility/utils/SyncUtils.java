/*
 * Looks up rows that have not been synced yet, with one public finder per entity type, through
 * ORMLite DAOs obtained from the helper passed to the constructor. Every finder delegates to one
 * generic query that filters on the resource_id column. As a result, all entity types share the
 * same unsynced rule and the same null-on-error result.
 */
package com.torrarex.fomobility.utils;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.FollowUp;
import com.torrarex.fomobility.db.Meeting;
import com.torrarex.fomobility.db.PronutrivaActivity;
import com.torrarex.fomobility.db.PronutrivaFarmer;
import com.torrarex.fomobility.db.PronutrivaMedia;
import com.torrarex.fomobility.db.Retailer;
import com.torrarex.fomobility.db.SfdcIssue;

import java.sql.SQLException;
import java.util.List;

public class SyncUtils {
    private static final String LOG_TAG = SyncUtils.class.getSimpleName();
    /**
     * Shared by every query; DAOs are requested from it on each call rather than stored.
     */
    private OrmLiteSqliteOpenHelper dbHelper;

    public SyncUtils(OrmLiteSqliteOpenHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    /**
     * A Farmer with resource_id 0 is returned, while one with resource_id 17 is not.
     */
    public List<Farmer> findUnsyncedFarmers() {
        return findUnsyncedData(Farmer.class, "resource_id");
    }

    public List<Retailer> findUnsyncedRetailers() {
        return findUnsyncedData(Retailer.class, "resource_id");
    }

    public List<Meeting> findUnsyncedMeeting() {
        return findUnsyncedData(Meeting.class, "resource_id");
    }

    public List<FollowUp> findUnsyncedFollowUp() {
        return findUnsyncedData(FollowUp.class, "resource_id");
    }

    public List<SfdcIssue> findUnsyncedSfdcIssues() {
        return findUnsyncedData(SfdcIssue.class, "resource_id");
    }

    public List<PronutrivaFarmer> findUnsyncedPronutrivaFarmers() {
        return findUnsyncedData(PronutrivaFarmer.class, "resource_id");
    }

    public List<PronutrivaActivity> findUnsyncedPronutrivaActivities() {
        return findUnsyncedData(PronutrivaActivity.class, "resource_id");
    }

    public List<PronutrivaMedia> findUnsyncedPronutrivaMedia() {
        return findUnsyncedData(PronutrivaMedia.class, "resource_id");
    }

    // Rows whose given column is still 0 have not been synced; returns null on a query failure.
    private <T> List<T> findUnsyncedData(Class<T> tClass, String primaryColumn) {
        List<T> unsyncedData = null;
        try {
            // The DAO is typed with a String id for every entity class passed in.
            Dao<T, String> dao = dbHelper.getDao(tClass);

            QueryBuilder<T, String> queryBuilder = dao.queryBuilder();
            Where<T, String> where = queryBuilder.where();
            where.eq(primaryColumn, 0L);
            queryBuilder.setWhere(where);

            PreparedQuery<T> preparedQuery = queryBuilder.prepare();
            // When no rows match, the result is an empty list rather than null, so callers can
            // tell a failed query apart from having nothing to sync.
            unsyncedData = dao.query(preparedQuery);
        } catch (SQLException e) {
            // The SQLException is logged and not rethrown.
            XLog.Log.e(LOG_TAG, e.getMessage(), e);
        }
        return unsyncedData;
    }


}
