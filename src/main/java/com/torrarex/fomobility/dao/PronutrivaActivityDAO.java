/*
 * Fetches activity records for a farmer detail: the active one, the active harvest one, or all
 * active ones newest first. It can also fetch one record that matches a resource id and type.
 * Callers get null or an empty list when nothing matches, or when a SQLException is caught and
 * logged.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torrarex.fomobility.db.PronutrivaActivity;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads PronutrivaActivity rows through one query builder that the single-row lookups share; the
 * list lookup builds its own. Each method sets a new where clause on it before querying.
 */
public class PronutrivaActivityDAO extends BaseDAO {

    private final String TAG = getClass().getSimpleName();

    private Dao<PronutrivaActivity, String> dao;
    private QueryBuilder<PronutrivaActivity, String> qb;

    /**
     * If getDao throws, the error is logged and dao and qb stay null.
     */
    public PronutrivaActivityDAO(OrmLiteSqliteOpenHelper dbHelper) {
        super(dbHelper);
        try {
            dao = dbHelper.getDao(PronutrivaActivity.class);
            qb = dao.queryBuilder();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    public PronutrivaActivity getPronutrivaCampaignActivity(final Long farmerDetailId) {
        PronutrivaActivity activity = null;
        try {
            // Returns the first active row for the farmer detail. No order is set, so when several
            // rows match, the database decides which one comes first.
            qb.where()
                    .eq("farmer_detail_id", farmerDetailId)
                    .and()
                    .eq("active", true);
            activity = dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        return activity;
    }

    public List<PronutrivaActivity> getPronutrivaActivities(final Long farmerDetailId) {
        List<PronutrivaActivity> activities = new ArrayList<PronutrivaActivity>();
        try {
            // The ordering set on this local builder stays off the shared one, so the single-row
            // lookups remain unordered.
            QueryBuilder<PronutrivaActivity, String> qb = dao.queryBuilder();
            qb.where()
                    .eq("farmer_detail_id", farmerDetailId)
                    .and()
                    .eq("active", true);
            // Passing false makes the order descending, so the latest time_of_activity comes
            // first.
            qb.orderBy("time_of_activity", false);
            activities = dao.query(qb.prepare());
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
        return activities;
    }

    public PronutrivaActivity getPronutrivaHarvestActivity(final Long farmerDetailId) {
        PronutrivaActivity activity = null;
        try {
            // Adds the type "HARVEST" to the same farmer-detail and active filters that
            // getPronutrivaCampaignActivity uses.
            qb.where()
                    .eq("farmer_detail_id", farmerDetailId)
                    .and().eq("active", true)
                    .and().eq("type", "HARVEST");
            activity = dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        return activity;
    }

    public PronutrivaActivity getPronutrivaActivityByTypeAndResourceId(final Long resourceId, final String type) {
        PronutrivaActivity activity = null;
        try {
            // Unlike the other lookups, this one does not filter on active, so inactive rows can
            // be returned.
            qb.where()
                    .eq("resource_id", resourceId)
                    .and()
                    .eq("type", type);
            activity = dao.queryForFirst(qb.prepare());
        } catch (SQLException e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        return activity;
    }
}
