/*
 * Looks up links between retailers and geographies. One method fetches the link for a retailer and
 * geography pair, and the other joins the geography names of all of a retailer's links into one
 * comma-separated string. Both share the query builder created in the constructor, and each call
 * replaces its where clause before querying.
 */
package com.torrarex.fomobility.dao;

import com.elvishew.xlog.XLog;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.torrarex.fomobility.db.MultiVillageRetailerRel;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MultiVillageRetailerRelDAO extends BaseDAO {

    public static final String TAG = MultiVillageRetailerRelDAO.class.getSimpleName();
    private Dao<MultiVillageRetailerRel, String> dao;
    private QueryBuilder<MultiVillageRetailerRel, String> qb;

    /**
     * Gets the DAO and its query builder from the helper. If getDao throws, the error is logged
     * and both fields stay null.
     */
    public MultiVillageRetailerRelDAO(OrmLiteSqliteOpenHelper dbHelper) {
        super(dbHelper);
        try {
            dao = dbHelper.getDao(MultiVillageRetailerRel.class);
            qb = dao.queryBuilder();
        } catch (SQLException e) {
            XLog.Log.e(TAG, e.getMessage(), e);
        }
    }

    public MultiVillageRetailerRel getVillageRetailerRel(Long retailerId, Long geographyId) {
        MultiVillageRetailerRel velageRetailerRel = null;
        try {
            // Matches on both columns and returns the first row. It returns null when no row
            // matches or when any exception is caught.
            qb.where().eq("retailer_id", retailerId).and()
                    .eq("geo_id", geographyId);
            velageRetailerRel = dao.queryForFirst(qb.prepare());
        } catch (Exception e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        return velageRetailerRel;
    }

    public String getRetailersVillageCode(Long retailerId) {
        StringBuffer villageNames = new StringBuffer("");
        List<MultiVillageRetailerRel> retailerVillageRels = new ArrayList<MultiVillageRetailerRel>();
        try {
            qb.where().eq("retailer_id", retailerId);
            retailerVillageRels = dao.query(qb.prepare());
            // Appends the separator after every name except the last, so names A, B and C give "A,
            // B, C", and no rows give an empty string.
            for (int i = 0; i < retailerVillageRels.size(); i++) {
                villageNames.append(retailerVillageRels.get(i).getGeo().getGeographyName());
                if (i < retailerVillageRels.size() - 1)
                    villageNames.append(", ");
            }
        } catch (Exception e) {
            XLog.e("Some error occurred " + e.getMessage(), e);
        }
        return villageNames.toString();
    }
}
