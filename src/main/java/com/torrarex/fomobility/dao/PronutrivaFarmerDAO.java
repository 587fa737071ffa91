/*
 * Reads farmer-detail rows in two ways: as a list of active rows, optionally limited to a
 * village's locations through a join with the farmer table, or as the first active row for a
 * campaign, farmer or farmer resource id. The single-row lookups share one query builder and
 * replace its where clause on each call, while the list lookup builds fresh builders. Errors are
 * caught and logged, which leaves an empty list or null.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torrarex.fomobility.db.Farmer;
import com.torrarex.fomobility.db.PronutrivaFarmer;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class PronutrivaFarmerDAO extends BaseDAO {

    private final String TAG = getClass().getSimpleName();

    private Dao<PronutrivaFarmer, String> dao;
    private QueryBuilder<PronutrivaFarmer, String> qb;

    /**
     * If getDao throws, the error is logged and dao and qb stay null.
     */
    public PronutrivaFarmerDAO(OrmLiteSqliteOpenHelper dbHelper) {
        super(dbHelper);
        try {
            dao = dbHelper.getDao(PronutrivaFarmer.class);
            qb = dao.queryBuilder();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    public List<PronutrivaFarmer> getFarmerDetailList(Long villageId) {
        List<PronutrivaFarmer> farmerDetails = new ArrayList<PronutrivaFarmer>();
        List<Long> locationids = null;

        try {
            // For villageId 0 the geography lookup is skipped, and no location filter is applied.
            if (villageId != 0L) {
                GeoDAO geoDao = new GeoDAO(getDbHelper());
                // The returned location ids become the IN list of the join below. If this lookup
                // returns null, no location filter is applied.
                locationids = geoDao.getLocationsByVillage(villageId);
            }

            QueryBuilder<PronutrivaFarmer, String> qb = dao.queryBuilder();
            qb.where().eq("active", true);
            if (locationids != null) {
                // The joined farmer builder restricts results to farmers whose id_location is in
                // the list. ORMLite links the two builders through a foreign field between the two
                // entity classes.
                QueryBuilder<Farmer, ?> farmerQb = getDbHelper().getDao(Farmer.class).queryBuilder();
                farmerQb.where().in("id_location", locationids);
                qb.join(farmerQb);
            }
            farmerDetails = dao.query(qb.prepare());

        } catch (Exception e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }

        return farmerDetails;
    }

    public PronutrivaFarmer getFarmerDetails(Long campaignId) {
        PronutrivaFarmer farmerDetail = null;
        try {
            // Returns the first active row for the campaign. It returns null when no row matches
            // or when an error is caught.
            qb.where()
                    .eq("campaign_id", campaignId)
                    .and().eq("active", true);
            farmerDetail = dao.queryForFirst(qb.prepare());
        } catch (Exception e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        return farmerDetail;
    }

    public PronutrivaFarmer getFarmerDetailsByFarmerId(Long farmerId) {
        PronutrivaFarmer farmerDetail = null;
        try {
            qb.where().eq("farmer_id", farmerId)
                    .and().eq("active", true);
            farmerDetail = dao.queryForFirst(qb.prepare());
        } catch (Exception e) {
            XLog.e("Error while getting details of " + farmerId, e);
        }
        return farmerDetail;
    }

    public PronutrivaFarmer getFarmerDetailsByFarmerResourceId(Long farmerResourceId) {
        PronutrivaFarmer farmerDetail = null;
        try {
            qb.where().eq("farmer_resource_id", farmerResourceId)
                    .and().eq("active", true);
            farmerDetail = dao.queryForFirst(qb.prepare());
        } catch (Exception e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        return farmerDetail;
    }
}
